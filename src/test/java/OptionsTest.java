/*
 * Changes volume, difficulty and vibration in the options panel and closes it with the right soft
 * key. It then overwrites those values and calls GameState.load, which shows the record holds the
 * panel's values.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Volume, difficulty and vibration with left/right; the right soft key saves and closes. */
public class OptionsTest
{
    @Test
    public void changesAreSavedByTheRightSoftKey() throws Exception
    {
        Host.toMenu();
        Host.chooseRow(3);
        Object panel = Host.get(Host.screen(), "subScreen");
        assertEquals("OptionsPanel", panel.getClass().getSimpleName());
        Host.press(Host.RIGHT);
        assertEquals("volume up from off", 1, Host.getInt("app.gfx.SoundManager", "volumeStep"));
        Host.press(Host.LEFT);
        Host.press(Host.LEFT);
        // From 1, two LEFT presses go to 0 and then wrap to 5.
        assertEquals("below 0 wraps to the top", 5, Host.getInt("app.gfx.SoundManager", "volumeStep"));
        Host.press(Host.DOWN);
        int difficulty = Host.getInt("core.GameState", "difficulty");
        Host.press(Host.RIGHT);
        assertEquals(difficulty + 1, Host.getInt("core.GameState", "difficulty"));
        // setDifficulty gives frameDelay = 80 - (d - 4) * 10, so moving from 3 to 4 gives 80.
        assertEquals("frame delay follows", 80 - (difficulty + 1 - 4) * 10, Host.getInt("core.GameMidlet", "frameDelay"));
        for (int i = 0; i < 6; i++)
            Host.press(Host.RIGHT);
        assertEquals("at most 5", 5, Host.getInt("core.GameState", "difficulty"));
        Host.press(Host.DOWN);
        Host.press(Host.LEFT);
        assertFalse((Boolean) Host.get("app.gfx.SoundManager", "vibrationEnabled"));
        Host.press(Host.RIGHT_SOFT);
        assertNull("closed", Host.get(Host.screen(), "subScreen"));

        // what was saved comes back from the record
        Host.set("core.GameState", "difficulty", 1);
        Host.type("app.gfx.SoundManager").getMethod("setVolume", int.class).invoke(null, 2);
        Host.type("app.gfx.SoundManager").getMethod("setVibrationEnabled", boolean.class).invoke(null, true);
        // load reads difficulty 5 and reapplies it through setDifficulty, so frameDelay becomes 60
        // even though the field was set to 1 directly, without setDifficulty.
        Host.type("core.GameState").getMethod("load").invoke(null);
        assertEquals(5, Host.getInt("core.GameState", "difficulty"));
        assertEquals(5, Host.getInt("app.gfx.SoundManager", "volumeStep"));
        assertFalse((Boolean) Host.get("app.gfx.SoundManager", "vibrationEnabled"));
    }
}
