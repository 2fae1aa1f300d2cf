/*
 * Walks the in-stage menu: resume, a volume step, the vibration toggle, the restart question
 * answered no and then yes, and quitting to the menu. It then opens the shorter menu on the story
 * map, whose last row asks to exit and ends the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The in-stage menu (text 13's rows) and its questions; the shorter menu on the story map. */
public class InStageMenuTest
{
    static Object menu() throws Exception
    {
        // The level keeps its menu in a field named menu; other screens keep it in overlay.
        return Host.get(Host.screen(), Host.screenName().equals("LevelScreen") ? "menu" : "overlay");
    }

    static void row(int row) throws Exception
    {
        // DOWN is pressed until the index matches, so rows are reached by moving down from the
        // current one.
        while ((Integer) Host.get(menu(), "selectedIndex") != row)
            Host.press(Host.DOWN);
    }

    @Test
    public void everyRowDoesWhatItSays() throws Exception
    {
        Host.toMenu();
        Host.newGameToStage();
        Object level = Host.screen();
        Host.press(Host.RIGHT_SOFT);
        assertTrue((Boolean) Host.get(menu(), "expanded"));
        // UP from row 0 wraps to the last row, so index 5 means six rows.
        Host.press(Host.UP);
        assertEquals("six rows", 5, Host.get(menu(), "selectedIndex"));
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        assertNull("resume", menu());

        Host.press(Host.RIGHT_SOFT);
        row(2);
        int volume = Host.getInt("app.gfx.SoundManager", "volumeStep");
        Host.press(Host.RIGHT);
        assertEquals(volume + 1, Host.getInt("app.gfx.SoundManager", "volumeStep"));
        row(3);
        boolean vibration = (Boolean) Host.get("app.gfx.SoundManager", "vibrationEnabled");
        Host.press(Host.FIRE);
        assertEquals(!vibration, Host.get("app.gfx.SoundManager", "vibrationEnabled"));

        row(1);
        Host.press(Host.FIRE);
        // The first fire opens the restart question and the second answers no.
        Host.press(Host.FIRE);
        assertSame("no keeps the stage", level, Host.screen());
        Host.press(Host.FIRE);
        Host.press(Host.LEFT);
        Host.press(Host.FIRE);
        // Yes builds a new LevelScreen, so the wait looks for a different object, not only the
        // same name.
        Host.waitFor("the stage again", 20000, () -> Host.screen() != level && "LevelScreen".equals(Host.screenName()));

        Host.press(Host.RIGHT_SOFT);
        row(4);
        Host.press(Host.FIRE);
        Host.press(Host.LEFT);
        Host.press(Host.FIRE);
        Host.waitForScreen("MenuScreen", 20000);

        // on the story map: the shorter menu, its exit asks, then the copyright screen and the end
        Host.set("core.GameState", "storyIntroSeen", true);
        Host.chooseRow(1);
        Host.waitForScreen("StoryMapScreen", 5000);
        Host.waitFor("the map", 5000, () -> ((Integer) Host.get(Host.screen(), "state")) == 4);
        Host.press(Host.RIGHT_SOFT);
        assertFalse((Boolean) Host.get(menu(), "expanded"));
        Host.press(Host.UP);
        // Here UP wraps to 4, one row fewer, and fire on that row opens a question of type 4.
        assertEquals("five rows", 4, Host.get(menu(), "selectedIndex"));
        Object midlet = MIDletBridge.getCurrentMIDlet();
        Host.press(Host.FIRE);
        assertEquals(4, Host.get(Host.get(menu(), "subPanel"), "type"));
        Host.press(Host.LEFT);
        Host.press(Host.FIRE);
        Host.waitForScreen("CopyrightScreen", 5000);
        Host.waitFor("the MIDlet's end", 10000, () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
