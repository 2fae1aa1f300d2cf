/*
 * Part of the resource generator: a silent MIDI file for every track SoundManager plays.
 * Standard MIDI File, format 0, one track: a tempo of 120 beats a minute, then the end of the
 * track two beats (one second) later. No notes.
 */
import java.io.IOException;

final class Music
{
    static final String[] TRACKS = {"bgm01", "bgm02", "bgm03", "boss", "ending", "gameover", "opening", "score", "result", "title"};

    static void write() throws IOException
    {
        byte[] mid = {
            'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0x01, (byte) 0xE0, // format 0, 1 track, 480 ticks a beat
            'M', 'T', 'r', 'k', 0, 0, 0, 12,
            0, (byte) 0xFF, 0x51, 3, 0x07, (byte) 0xA1, 0x20, // tempo 500000 us a beat
            (byte) 0x87, 0x40, (byte) 0xFF, 0x2F, 0 // 960 ticks later: end of track
        };
        for (String name : TRACKS)
            Generate.write(name + ".mid", mid);
    }
}
