package game;

import static org.junit.Assert.*;

import org.junit.Test;

/** The rule the boss fight rests on: the plane lands only when the mine under it and those beside it are gone. */
public class PlaneLandingTest
{
    private final GameObject[][] rows = new GameObject[123][];

    private void floor(boolean arenaReached)
    {
        LevelScreen level = new LevelScreen();
        level.onLastPage = arenaReached;
        GameObject.level = level;
        rows[122] = new GameObject[9];
        for (int col = 0; col < 9; col++)
            rows[122][col] = new Mine(col, 122);
    }

    /** The flyer runs into the mine; once blown it is gone four frames later. */
    private void hit(int col)
    {
        Mine mine = (Mine) rows[122][col];
        GameObject.player = new Flyer();
        GameObject.player.x = mine.x;
        GameObject.player.y = mine.y;
        mine.collide();
        for (int i = 0; i < 4; i++)
            mine.update();
    }

    private boolean landsAt(int col)
    {
        Plane plane = new Plane(col, 122);
        return plane.landOnPlatform(rows);
    }

    @Test
    public void landsWhenTheMineUnderItAndBothBesideItAreGone()
    {
        floor(true);
        hit(5);
        hit(4);
        assertFalse(landsAt(5));
        hit(6);
        assertTrue(landsAt(5));
        assertFalse("one beside it still stands", landsAt(4));
    }

    @Test
    public void atTheFloorsEdgeTheOneBesideItIsEnough()
    {
        floor(true);
        hit(8);
        assertFalse(landsAt(8));
        hit(7);
        assertTrue(landsAt(8));
        hit(0);
        hit(1);
        assertTrue(landsAt(0));
    }

    @Test
    public void minesDoNotBlowBeforeTheArenaIsReached()
    {
        floor(false);
        hit(4);
        hit(5);
        hit(6);
        assertEquals(0, ((Mine) rows[122][5]).getState());
        assertFalse(landsAt(5));
    }
}
