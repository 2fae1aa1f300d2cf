/*
 * With a save of stage 3 cleared, row 0 asks before overwriting: no keeps the save, and yes resets
 * clearedStage to -1 while leaving hasSaveData set. Fire turns the intro pages, the right soft key
 * skips to the map, and firing through the first chat loads stage 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The overwrite question with a save, intro pages, the story map with its first chat, stage 0. */
public class NewGameTest
{
    @Test
    public void overwriteQuestionIntroMapChatAndStageZero() throws Exception
    {
        Host.toMenu();
        Host.set("core.GameState", "hasSaveData", true);
        Host.set("core.GameState", "clearedStage", 3);
        Host.chooseRow(0);
        Object question = Host.get(Host.screen(), "subScreen");
        assertEquals(7, Host.get(question, "type"));
        Host.press(Host.FIRE);
        assertNull("no keeps the save", Host.get(Host.screen(), "subScreen"));
        assertEquals(3, Host.getInt("core.GameState", "clearedStage"));
        Host.chooseRow(0);
        // LEFT moves the answer to yes before fire.
        Host.press(Host.LEFT);
        Host.press(Host.FIRE);
        Host.waitForScreen("IntroScreen", 5000);
        assertEquals("the save is reset", -1, Host.getInt("core.GameState", "clearedStage"));
        assertTrue("a new save exists", (Boolean) Host.get("core.GameState", "hasSaveData"));

        Host.waitFor("the first page", 3000, () -> ((Integer) Host.get(Host.screen(), "stage")) == 1);
        // Up to 20 fire presses are tried while stage stays 1, and stage must then be 2.
        for (int i = 0; i < 20 && (Integer) Host.get(Host.screen(), "stage") == 1; i++)
            Host.press(Host.FIRE);
        assertEquals("fire turns the pages", 2, Host.get(Host.screen(), "stage"));
        Host.press(Host.RIGHT_SOFT);
        Host.waitForScreen("StoryMapScreen", 5000);
        Host.waitFor("the first chat", 5000, () -> ((Integer) Host.get(Host.screen(), "mode")) == 2);
        // storyIntroSeen is already set by the time the first chat shows.
        assertTrue((Boolean) Host.get("core.GameState", "storyIntroSeen"));
        Host.fireUntil("the chat's end", 30000, () -> !"StoryMapScreen".equals(Host.screenName()));
        Host.waitForScreen("LevelScreen", 20000);
        assertEquals(0, Host.get(Host.screen(), "mapCount"));
    }
}
