import static org.junit.Assert.*;

import org.junit.Test;

/** Time running out, and lives falling below 0, end in the game over screen; yes retries the stage, no goes to the menu. */
public class LoseStageTest
{
    static void answer(boolean yes) throws Exception
    {
        Host.waitFor("the game over question's turn", 10000, () -> (Integer) Host.get(Host.screen(), "state") == 2);
        Host.press(Host.FIRE);
        assertEquals("the retry question", 8, Host.get(Host.get(Host.screen(), "overlay"), "type"));
        if (yes)
            Host.press(Host.LEFT);
        Host.press(Host.FIRE);
    }

    @Test
    public void timeUpThenRetryThenAllLivesLostThenMenu() throws Exception
    {
        Host.toMenu();
        Host.newGameToStage();
        Host.waitFor("the timer", 10000, () -> Host.getInt("core.GameState", "timeLeft") < 160000);
        Host.set("core.GameState", "timeLeft", 1000);
        Host.waitForScreen("GameOverScreen", 20000);
        assertTrue("the story form", (Boolean) Host.get("core.GameState", "newGame"));
        answer(true);
        Host.waitForScreen("LevelScreen", 20000);
        assertEquals("the same stage", 0, Host.get(Host.screen(), "mapCount"));
        assertEquals(5, Host.getInt("core.GameState", "lives"));

        // no fire: each bouncer lets the flyer fall, a life a fall
        Host.waitForScreen("GameOverScreen", 150000);
        assertTrue(Host.getInt("core.GameState", "lives") < 0);
        assertTrue(Host.getInt("core.GameState", "timeLeft") > 0);
        answer(false);
        Host.waitForScreen("MenuScreen", 20000);
    }
}
