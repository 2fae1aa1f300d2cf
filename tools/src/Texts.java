/*
 * Part of the resource generator: /text.scr, the game's texts in StringTable's layout.
 * A 2-byte count, then 2-byte little-endian offsets from the start of the file (string n runs
 * from offset n to offset n + 1), then the bytes of the strings. '|' starts a new line.
 * Only digits, A-Z, space and the symbols BitmapFont draws are used.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class Texts
{
    static final String[] TEXTS = {
        // 0: under the version on the about page and in the credits
        "COPYRIGHT 2007",
        // 1: help pages
        "HOW TO PLAY|THE FLYER RIDES ON A BOUNCER. PRESS FIRE, 5 OR UP TO JUMP TO THE NEXT BOUNCER ABOVE. "
            + "FALL OFF THE SCREEN AND YOU LOSE A LIFE.|REACH THE GOAL BEFORE THE TIME RUNS OUT."
            + "|SOME BOUNCERS MOVE, SOME THROW YOU FAR UP AND SOME ARE DANGEROUS. "
            + "KEEP AWAY FROM MINES AND BOMBS. PICK UP JEWELS FOR POINTS."
            + "|STORY: CLEAR THE ISLANDS OF THE MAP ONE BY ONE.|ENDLESS: CLIMB AS HIGH AS YOU CAN FOR A HIGH SCORE."
            + "|RIGHT SOFT KEY: MENU.",
        // 2: about page
        "A SMALL ARCADE GAME ABOUT BOUNCING UP INTO THE SKY.",
        // 3: last help page, scrolled at the end of the credits
        "THANK YOU FOR PLAYING! SEE YOU UP IN THE SKY.",
        // 4 to 11: questions and messages of MenuPanel, by its type
        "EXIT THE GAME?",
        "BACK TO THE MAIN MENU?",
        "SEND YOUR HIGH SCORE TO THE ONLINE RANKING?",
        "THERE IS A SAVED GAME. START A NEW GAME AND ERASE IT?",
        "TRY AGAIN?",
        "PLAY AGAIN?",
        "NO SAVED GAME YET.",
        "RESTART THIS STAGE?",
        // 12: menu on the story map, 13: menu in a stage
        "RESUME|SOUND|VIB|MENU|EXIT",
        "RESUME|RESTART|SOUND|VIB|MENU|EXIT",
        // 14, 15: not read
        "",
        "",
        // 16 to 21: intro pages
        "THE SKY ISLANDS WERE A QUIET PLACE, FULL OF SHINING JEWELS.",
        "THE LITTLE FLYER LIVED THERE AND SPENT EACH DAY BOUNCING FROM ISLAND TO ISLAND.",
        "OH NO! A BIG PLANE ROARED BY AND TOOK ALL THE JEWELS OF THE ISLANDS WITH IT!",
        "THE FLYER CANNOT FLY VERY HIGH ALONE, BUT THE BOUNCERS CAN THROW IT UP INTO THE SKY.",
        "JUMP FROM BOUNCER TO BOUNCER, PICK UP THE JEWELS AND KEEP AWAY FROM MINES AND CANNONS.",
        "THE PLANE IS WAITING ABOVE THE LAST ISLAND. LET US GO AND BRING IT DOWN!",
        // 22 to 25: chat on the first visit of the map, two lines a page (1, 1, 2, 1 pages)
        "HA HA! THE JEWELS|ARE ALL MINE NOW!",
        "GIVE THEM BACK!|I AM COMING UP!",
        "YOU CANNOT EVEN|FLY! I WILL WAIT|FOR YOU ABOVE|THE LAST ISLAND.",
        "THE BOUNCERS WILL|TAKE ME THERE!",
        // 26 to 32: chat before the last stage (1, 4, 3, 2, 1, 4, 2 pages)
        "SO YOU MADE IT|ALL THE WAY UP.",
        "I DID. I BOUNCED|OVER THE ISLANDS,|GOT PAST CANNONS|AND MINES, AND|PICKED UP THE|JEWELS YOU LOST.|NOW GIVE BACK|THE REST!",
        "NEVER! MY PLANE|IS FAST AND I|HAVE MINES ALL|AROUND ME. YOU|WILL NOT EVEN|GET CLOSE!",
        "THEN I WILL USE|YOUR OWN MINES.|ONE BOUNCE AND...|BOOM!",
        "YOU WOULD NOT|DARE!",
        "JUST WATCH ME.|EACH MINE I HIT|SHAKES YOUR|PLANE. SOON IT|WILL HAVE TO|LAND, AND THE|JEWELS GO BACK|HOME!",
        "COME ON THEN,|LITTLE FLYER!|CATCH ME IF|YOU CAN!",
        // 33, 34: game over, one of the two
        "THE SKY WAS TOO HIGH THIS TIME. DO NOT GIVE UP!",
        "A GOOD TRY! REST A LITTLE AND JUMP AGAIN.",
        // 35, 36: ending
        "THE PLANE CAME DOWN SLOWLY AND LANDED ON THE LAST ISLAND. THE PILOT CLIMBED OUT AND GAVE BACK EVERY JEWEL.",
        "THE JEWELS WENT BACK TO THE SKY ISLANDS AND SHONE AGAIN. THE LITTLE FLYER BOUNCED HOME, HAPPY AND TIRED.",
        // 37 to 43: options
        "OPTIONS",
        "BACK",
        "VOLUME",
        "SPEED",
        "VIBRATE",
        "ON",
        "OFF",
        // 44 to 50: ranking
        "THAT NAME IS TAKEN. PLEASE CHOOSE ANOTHER ONE.",
        "CANNOT CONNECT TO THE RANKING SERVER.",
        "ENTER YOUR NAME WITH THE NUMBER KEYS. FIRE TO SEND.",
        "YOUR NAME IS REGISTERED AND YOUR SCORE HAS BEEN SENT.",
        "YOUR SCORE WILL BE SENT AS",
        ". PRESS FIRE.",
        "CONNECTING",
    };

    static void write() throws IOException
    {
        int n = TEXTS.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(n);
        out.write(n >> 8);
        int offset = 2 + (n + 1) * 2;
        for (int i = 0; i <= n; i++)
        {
            out.write(offset);
            out.write(offset >> 8);
            if (i < n)
                offset += TEXTS[i].length();
        }
        for (String s : TEXTS)
            out.write(s.getBytes("US-ASCII"));
        Generate.write("text.scr", out.toByteArray());
    }
}
