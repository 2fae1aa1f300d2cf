/*
 * Plays stage 0 from a new game, holding fire until the level reaches its cleared phase, then
 * checks the lives and time left, the life reward from the tally and the stage counters. It goes
 * on to the map walk to the next node, and finally clears the fields and reloads them from the
 * saved record.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Stage 0 played by pressing fire whenever something holds the flyer, its clear, the tally, the save, the map walk. */
public class PlayStageTest
{
    @Test
    public void stageZeroClearsTalliesSavesAndTheMapWalksOn() throws Exception
    {
        Host.toMenu();
        Host.newGameToStage();
        Object level = Host.screen();
        // The time falling below its starting range shows the stage clock is running before any
        // key is pressed.
        Host.waitFor("the timer", 10000, () -> Host.getInt("core.GameState", "timeLeft") < 160000);
        assertEquals(5, Host.getInt("core.GameState", "lives"));
        Host.press('1');
        Host.press('6');
        assertEquals("no cheats with Cheat_Support OFF", 5, Host.getInt("core.GameState", "lives"));

        // Phase 2 of the level screen is the cleared state; fire is pressed repeatedly until then.
        Host.fireUntil("the stage's clear", 150000, () -> (Integer) Host.get(level, "phase") == 2);
        assertTrue("climbed to the goal", Host.getInt("core.GameState", "progress") >= Host.getInt("core.GameState", "goalProgress") + 23);
        int lives = Host.getInt("core.GameState", "lives");
        int time = Host.getInt("core.GameState", "timeLeft");
        assertTrue(lives >= 0 && time > 0);
        Host.waitForScreen("LevelClearScreen", 10000);
        Host.waitFor("the tally", 60000, () -> (Integer) Host.get(Host.screen(), "state") == 2);
        int reward = (Integer) Host.get(Host.screen(), "reward");
        // With 95000 ms left, (20 + 95) / 20 gives a reward of 5 lives; the delta of 1 allows for
        // the clock moving between the read of the time and the tally.
        assertEquals("stage bonus 20 and the seconds left, a life for every 20", (20 + time / 1000) / 20, reward, 1);
        assertEquals(lives + reward, Host.getInt("core.GameState", "lives"));
        // Clearing stage 0 records it as cleared and moves the current stage one past it.
        assertEquals(0, Host.getInt("core.GameState", "clearedStage"));
        assertEquals(1, Host.getInt("core.GameState", "currentStage"));

        Host.press(Host.FIRE);
        Host.waitForScreen("StoryMapScreen", 10000);
        // Mode 1 is the walk between nodes; mode 0, reached next, is the walk's end, with the
        // cursor on the second node.
        assertEquals("walking to the next node", 1, Host.get(Host.screen(), "mode"));
        Host.waitFor("the next node", 10000, () -> (Integer) Host.get(Host.screen(), "mode") == 0);
        assertEquals(1, Host.get(Host.screen(), "selection"));

        // what the tally saved comes back from the record
        Host.set("core.GameState", "clearedStage", -1);
        Host.set("core.GameState", "lives", 0);
        Host.type("core.GameState").getMethod("load").invoke(null);
        assertEquals(0, Host.getInt("core.GameState", "clearedStage"));
        assertEquals(lives + reward, Host.getInt("core.GameState", "lives"));
    }
}
