/*
 * Continues from a save with stage 5 cleared into stage 6 and fires through the climb until a
 * chosen object is the level's actor. It then times fire presses so that object, in state 2, is
 * over an unexploded mine beside or under the boss. The run ends when the boss reaches mode 4 and
 * the credits, track 18 and then the menu follow.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Stage 6, the boss music, the mines blown under the plane, its landing, the credits, the menu. */
public class BossTest
{
    @Test
    public void blowTheFloorUnderThePlaneThenTheCredits() throws Exception
    {
        Host.start();
        Host.throughSoundQuestion(true);
        Host.set("core.GameState", "hasSaveData", true);
        Host.set("core.GameState", "storyIntroSeen", true);
        Host.set("core.GameState", "clearedStage", 5);
        // With clearedStage 5 the map opens at selection 6, one past the last cleared stage.
        Host.chooseRow(1);
        Host.waitForScreen("StoryMapScreen", 5000);
        Host.waitFor("the map", 5000, () -> ((Integer) Host.get(Host.screen(), "state")) == 4);
        assertEquals(6, Host.get(Host.screen(), "selection"));
        Host.press(Host.FIRE);
        Host.waitFor("the boss chat", 10000, () -> ((Integer) Host.get(Host.screen(), "mode")) == 2);
        Host.press(Host.RIGHT_SOFT);
        Host.waitForScreen("LevelScreen", 20000);
        Object level = Host.screen();
        assertEquals(6, Host.get(level, "mapCount"));

        // the climb, through the bomber pair, into the arena
        Object sweeper = ((Object[]) ((Object[]) Host.get(level, "ground"))[125])[0];
        // Fire is pressed every 40 ms until the object in slot 0 of ground row 125 becomes the
        // active actor.
        Host.fireUntil("the arena", 120000, () -> Host.get(level, "actor") == sweeper);
        assertTrue((Boolean) Host.get(level, "onLastPage"));
        assertEquals("the boss track", 17, Host.getInt("app.gfx.SoundManager", "currentTrack"));

        // fire when the sweeping bouncer is under a mine beside the plane, then under it
        Object plane = Host.get(level, "boss");
        Object[] mines = (Object[]) ((Object[]) Host.get(level, "ground"))[122];
        int frame = -1;
        long end = System.currentTimeMillis() + 120000;
        while (Host.get(level, "phase").equals(1))
        {
            assertTrue("timed out in the arena", System.currentTimeMillis() < end);
            // Each tick is judged once: an unchanged tickCount only sleeps 2 ms, and a new one
            // waits 15 ms before the fields are read.
            if ((Integer) Host.get(level, "tickCount") == frame)
            {
                Thread.sleep(2);
                continue;
            }
            frame = (Integer) Host.get(level, "tickCount");
            Thread.sleep(15);
            // Columns are 1020 wide and capped at 8. A plane at x 3000 is in column 2, so mines 1,
            // 3 and then 2 are tried, and the first one in state 0 becomes the target.
            int column = Math.min(8, (Integer) Host.get(plane, "x") / 1020);
            int target = -1;
            for (int c : new int[] {column - 1, column + 1, column})
                if (target < 0 && c >= 0 && c <= 8 && (Integer) Host.get(mines[c], "state") == 0)
                    target = c;
            // The sweeper's x, three dx steps ahead, is compared with the target column's centre.
            // Target 2 has centre 2550, so fire is pressed only for aims from 2301 to 2799.
            int aim = (Integer) Host.get(sweeper, "x") + 3 * (Integer) Host.get(sweeper, "dx");
            if (Host.get(level, "actor") == sweeper && (Integer) Host.get(sweeper, "state") == 2 && target >= 0
                    && Math.abs(aim - (510 + 1020 * target)) < 250)
                Host.press(Host.FIRE);
        }
        assertEquals("the plane lands", 4, Host.get(plane, "mode"));
        Host.waitForScreen("CreditsScreen", 20000);
        Host.waitFor("the ending track", 5000, () -> Host.getInt("app.gfx.SoundManager", "currentTrack") == 18);
        Host.waitForScreen("MenuScreen", 120000);
    }
}
