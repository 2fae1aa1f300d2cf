/*
 * Checks the continue row. With no save it shows message type 10, which fire closes; with stage 2
 * cleared it opens the map at stage 3 and keeps the selection between 0 and 3.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Without a save a message; with one the story map at the next stage, cleared stages chosen with the arrows. */
public class ContinueTest
{
    /**
     * Reads the selection field of whatever screen is current.
     */
    static int selection() throws Exception
    {
        return (Integer) Host.get(Host.screen(), "selection");
    }

    @Test
    public void messageWithoutSaveThenTheMapAtTheNextStage() throws Exception
    {
        Host.toMenu();
        Host.chooseRow(1);
        assertEquals(10, Host.get(Host.get(Host.screen(), "subScreen"), "type"));
        Host.press(Host.FIRE);
        assertNull(Host.get(Host.screen(), "subScreen"));

        Host.set("core.GameState", "hasSaveData", true);
        Host.set("core.GameState", "storyIntroSeen", true);
        Host.set("core.GameState", "clearedStage", 2);
        Host.chooseRow(1);
        Host.waitForScreen("StoryMapScreen", 5000);
        assertEquals(3, Host.getInt("core.GameState", "currentStage"));
        Host.waitFor("the map", 5000, () -> ((Integer) Host.get(Host.screen(), "state")) == 4);
        assertEquals(3, selection());
        // LEFT raises the selection and RIGHT lowers it, and both stop at the ends, here 3 and 0.
        Host.press(Host.LEFT);
        assertEquals("not past the next stage", 3, selection());
        for (int expected = 2; expected >= 0; expected--)
        {
            Host.press(Host.RIGHT);
            assertEquals(expected, selection());
        }
        Host.press(Host.RIGHT);
        assertEquals(0, selection());
        // From 0, LEFT gives 1, so the stage that loads has mapCount 1.
        Host.press(Host.LEFT);
        Host.press(Host.FIRE);
        Host.waitForScreen("LevelScreen", 20000);
        assertEquals("the chosen cleared stage", 1, Host.get(Host.screen(), "mapCount"));
    }
}
