/*
 * Plays endless mode by firing until the map has been extended upward and progress passes 110,
 * then stops firing so the lives run out. The game over tally must match expectedScore and replace
 * the high score, which is seeded at 3 so any real score beats it. A retry then starts a second
 * run, whose tally is cut short by fire.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Endless climbing through appended maps, extra lives, the game over tally, the high score, retry. */
public class EndlessTest
{
    static int state(String name) throws Exception
    {
        return Host.getInt("core.GameState", name);
    }

    /** The tally's expected score: the height and the jewels (5, 10, 20) as game over finds them. */
    static int expectedScore() throws Exception
    {
        // For example, progress 120 with 2 bronze and 1 gold gives 120 + 10 + 20 = 150.
        return state("progress") + 5 * state("bronzeCount") + 10 * state("silverCount") + 20 * state("goldCount");
    }

    @Test
    public void climbsAppendedMapsThenTalliesTheScoreAndRetries() throws Exception
    {
        Host.toMenu();
        Host.set("core.GameState", "highScore", 3);
        Host.chooseRow(2);
        Host.waitForScreen("LevelScreen", 20000);
        Object level = Host.screen();
        assertEquals(-1, Host.get(level, "mapCount"));
        assertEquals(3, state("endlessLives"));
        int rows = (Integer) Host.get(level, "rows");
        int start = (Integer) Host.get(level, "startY");
        Object[] ground = (Object[]) Host.get(level, "ground"), scenery = (Object[]) Host.get(level, "scenery");
        // Row r and row r + rows must each be null or distinct arrays, so the upper map shares no
        // objects with the lower one.
        for (int row = 0; row < rows; row++)
        {
            assertTrue("an empty row of the map above keeps none of the moved row's objects", ground[row] == null || ground[row] != ground[row + rows]);
            assertTrue("nor its scenery", scenery[row] == null || scenery[row] != scenery[row + rows]);
        }
        Host.fireUntil("a map appended above and 100 of height", 150000,
                () -> (Integer) Host.get(level, "startY") >= start + 17 * rows && state("progress") > 110);
        // The delta of 1000 accepts any baseScore from 7000 to 9000.
        assertEquals("an extra life at 100, from the bouncers' patience", 8000, Host.getInt("game.Bouncer", "baseScore"), 1000);

        // no more fire: the lives run out
        Host.waitForScreen("GameOverScreen", 150000);
        assertFalse("the long form", (Boolean) Host.get("core.GameState", "newGame"));
        // Read as soon as game over appears, giving the values the finished tally is checked
        // against.
        int expected = expectedScore();
        assertTrue(expected > 100);
        Host.waitFor("the tally's end", 60000, () -> (Integer) Host.get(Host.screen(), "state") == 2);
        assertEquals(expected, state("score"));
        assertEquals("the high score kept", expected, state("highScore"));

        Host.press(Host.FIRE);
        assertEquals(9, Host.get(Host.get(Host.screen(), "overlay"), "type"));
        // LEFT then FIRE picks yes, and the score is back to 0 at once.
        Host.press(Host.LEFT);
        Host.press(Host.FIRE);
        assertEquals("the score starts again", 0, state("score"));
        Host.waitForScreen("LevelScreen", 20000);
        assertEquals(-1, Host.get(Host.screen(), "mapCount"));

        // a short run: fire skips the tally, a lower score leaves the high score
        Host.waitForScreen("GameOverScreen", 150000);
        int second = expectedScore();
        Host.waitFor("the tally", 10000, () -> (Integer) Host.get(Host.screen(), "state") == 1);
        // Fire during state 1 jumps straight to state 2, with the final score already set.
        Host.press(Host.FIRE);
        assertEquals(2, Host.get(Host.screen(), "state"));
        assertEquals(second, state("score"));
        assertEquals(Math.max(expected, second), state("highScore"));
    }
}
