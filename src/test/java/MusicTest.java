/*
 * Starts with sound on and follows SoundManager's currentTrack and player through the title, an
 * options panel, a pause, and an endless run up to its game over. Each check waits for both the
 * track number and a started player.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** With SOUND ON, each screen starts and stops its track; a screen waiting for a jingle goes on after it. */
public class MusicTest
{
    static int track() throws Exception
    {
        return Host.getInt("app.gfx.SoundManager", "currentTrack");
    }

    static boolean playing() throws Exception
    {
        Player player = (Player) Host.get("app.gfx.SoundManager", "player");
        // A player counts as playing only when started, so a loaded or closed player reads false.
        return player != null && player.getState() == Player.STARTED;
    }

    @Test
    public void tracksFollowTheScreens() throws Exception
    {
        Host.start();
        Host.waitFor("the sound question", 20000, () -> Host.screen() != null && ((Integer) Host.get(Host.screen(), "stage")) == 1);
        assertTrue("sound is on by default", (Boolean) Host.get("app.gfx.SoundManager", "soundEnabled"));
        Host.press(Host.FIRE);
        Host.waitFor("the menu's loading", 20000, () -> Host.get("app.gfx.SoundManager", "player") != null);
        Player loaded = (Player) Host.get("app.gfx.SoundManager", "player");
        // The player exists before the menu shows but is still unrealized; once the title's track
        // 23 starts, that first player must be closed.
        assertEquals("loaded with the menu, not started", Player.UNREALIZED, loaded.getState());
        Host.waitForScreen("MenuScreen", 20000);
        Host.waitFor("the title track", 5000, () -> track() == 23 && playing());
        assertEquals("the player it replaces is released", Player.CLOSED, loaded.getState());
        Host.waitFor("the title's prompt", 10000, () -> ((Integer) Host.get(Host.screen(), "blinkTick")) > 5);
        Host.press(Host.FIRE);

        // the title track loops on the menu; a sub-menu stops it
        Thread.sleep(1500);
        // After 1.5 s the track still plays, past its one second, so it loops.
        assertTrue("still playing after its one second", playing());
        // Row 3 opens a sub-screen that stops the music; the right soft key closes it and track 23
        // starts again.
        Host.chooseRow(3);
        assertFalse(playing());
        Host.press(Host.RIGHT_SOFT);
        Host.waitFor("the title track again", 3000, () -> track() == 23 && playing());

        // pause stops the music
        MIDletBridge.getMIDletAccess().pauseApp();
        assertFalse(playing());
        // pauseApp stops the player, and a key press afterwards brings track 23 back.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Host.FIRE);
        Host.waitFor("the title track after the pause", 3000, () -> track() == 23 && playing());

        // endless: the stage track, then game over waits for the result jingle before the tally and its track
        Host.chooseRow(2);
        Host.waitForScreen("LevelScreen", 20000);
        Host.waitFor("a stage track", 10000, () -> track() >= 14 && track() <= 16 && playing());
        Host.waitForScreen("GameOverScreen", 120000);
        Host.waitFor("the result jingle", 5000, () -> track() == 22 && playing());
        // On game over, track 22 plays while the screen stays in state 0; state 1 or higher and
        // track 21 follow.
        assertEquals("waits while it plays", 0, Host.get(Host.screen(), "state"));
        Host.waitFor("the tally after the jingle", 5000, () -> ((Integer) Host.get(Host.screen(), "state")) >= 1);
        Host.waitFor("the score track of the tally", 5000, () -> track() == 21);
    }
}
