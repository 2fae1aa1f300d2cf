/*
 * Sets a mid-story save by hand, changes the settings in the options menu and quits the MIDlet
 * through the menu. It then restarts it and checks that the progress, the high score, the name and
 * every changed setting come back. Once past the sound question, the menu's cursor should start on
 * Continue.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Progress and settings are kept in the record sbbdata across a quit and a new start. */
public class SaveTest
{
    @Test
    public void progressAndSettingsComeBackAfterARestart() throws Exception
    {
        Host.toMenu();
        // Row 0 shows that the menu opens on New Game before a save exists.
        assertEquals(0, Host.get(Host.screen(), "selectedRow"));
        // a player part-way through the story (as LevelClearScreen and the ranking leave it)
        Host.set("core.GameState", "clearedStage", 2);
        Host.set("core.GameState", "savedLives", 7);
        Host.set("core.GameState", "highScore", 4321);
        Host.set("core.GameState", "hasSaveData", true);
        Host.set("core.GameState", "storyIntroSeen", true);
        Host.set("core.GameState", "playerName", "ANN");
        // This key sequence in the options menu sets the volume, difficulty, speed and vibration
        // values checked after the restart.
        Host.chooseRow(3);
        Host.press(Host.RIGHT);
        Host.press(Host.RIGHT);
        Host.press(Host.DOWN);
        Host.press(Host.LEFT);
        Host.press(Host.DOWN);
        Host.press(Host.RIGHT);
        Host.press(Host.RIGHT_SOFT);
        // The sixth row quits; LEFT then FIRE accepts.
        Host.chooseRow(6);
        Host.press(Host.LEFT);
        // The MIDlet is captured before FIRE, so the wait can see it replaced once the quit
        // completes.
        Object midlet = MIDletBridge.getCurrentMIDlet();
        Host.press(Host.FIRE);
        Host.waitFor("the MIDlet's end", 10000, () -> MIDletBridge.getCurrentMIDlet() != midlet);

        Host.restart();
        // The screen can be null during startup, hence the null check before reading stage 1, the
        // sound question.
        Host.waitFor("the sound question", 20000, () -> Host.screen() != null && ((Integer) Host.get(Host.screen(), "stage")) == 1);
        assertEquals(2, Host.getInt("core.GameState", "clearedStage"));
        // The current stage comes back as one past the cleared stage, 2 + 1.
        assertEquals(3, Host.getInt("core.GameState", "currentStage"));
        // The lives come back from the saved value, 7.
        assertEquals(7, Host.getInt("core.GameState", "lives"));
        assertEquals(4321, Host.getInt("core.GameState", "highScore"));
        assertTrue((Boolean) Host.get("core.GameState", "storyIntroSeen"));
        assertEquals("ANN", Host.get("core.GameState", "playerName"));
        assertEquals(2, Host.getInt("app.gfx.SoundManager", "volumeStep"));
        assertEquals(2, Host.getInt("core.GameState", "difficulty"));
        assertEquals(100, Host.getInt("core.GameMidlet", "frameDelay"));
        assertFalse((Boolean) Host.get("app.gfx.SoundManager", "vibrationEnabled"));
        Host.press(Host.FIRE);
        Host.waitForScreen("MenuScreen", 20000);
        // Because save data exists, the cursor starts on row 1, Continue.
        assertEquals("the cursor starts on Continue", 1, Host.get(Host.screen(), "selectedRow"));
    }
}
