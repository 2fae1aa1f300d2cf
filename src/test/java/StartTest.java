/*
 * Starts the MIDlet and waits for the sound question, checking that the text table and common
 * sprites have loaded. It toggles and sets the sound answer, then follows the loading screen to
 * the title and from the title to a seven-row menu whose cursor wraps. It also checks that the
 * cheat key changes nothing.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Splash, resources and save load, the SOUND question, loading screen, title, main menu of 7 rows. */
public class StartTest
{
    @Test
    public void startsThroughTheSoundQuestionAndTitleToTheMenu() throws Exception
    {
        Host.start();
        Host.waitForScreen("SoundScreen", 5000);
        // Stage 1 of the sound screen is the point where it asks the question and accepts keys.
        Host.waitFor("the sound question", 20000, () -> ((Integer) Host.get(Host.screen(), "stage")) == 1);
        assertNotNull("text table loaded", Host.get("core.GameMidlet", "texts"));
        assertNotNull("common sprites loaded", Host.get("core.GameMidlet", "commonImages"));
        boolean sound = (Boolean) Host.get("app.gfx.SoundManager", "soundEnabled");
        Host.press(Host.DOWN);
        assertEquals(!sound, Host.get("app.gfx.SoundManager", "soundEnabled"));
        // UP runs only when sound started off; the volume step must be 0 either way.
        if (!sound)
            Host.press(Host.UP);
        assertEquals(0, Host.getInt("app.gfx.SoundManager", "volumeStep"));
        Host.press(Host.FIRE);
        // Either screen is accepted, because the loading screen may already be gone when the
        // condition is checked.
        Host.waitFor("the loading screen", 5000, () -> Host.screenName().equals("LoadingScreen") || Host.screenName().equals("MenuScreen"));
        Host.waitForScreen("MenuScreen", 20000);
        assertEquals("title first", 0, Host.get(Host.screen(), "state"));
        // Waiting for blinkTick to pass 5 lets the title run a few frames before a key leaves it.
        Host.waitFor("the title's prompt", 10000, () -> ((Integer) Host.get(Host.screen(), "blinkTick")) > 5);
        Host.press(Host.RIGHT);
        assertEquals("any key leaves the title", 1, Host.get(Host.screen(), "state"));
        assertEquals("no save: cursor on New Game", 0, Host.get(Host.screen(), "selectedRow"));
        Host.press(Host.UP);
        assertEquals("seven rows, wrapping", 6, Host.get(Host.screen(), "selectedRow"));
        Host.press(Host.DOWN);
        assertEquals(0, Host.get(Host.screen(), "selectedRow"));
        Host.press('*');
        // A cleared stage of -1 means none is cleared; the '*' key must leave it unchanged.
        assertEquals("no cheat with Cheat_Support OFF", -1, Host.getInt("core.GameState", "clearedStage"));
    }
}
