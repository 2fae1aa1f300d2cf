import static org.junit.Assert.*;

import java.io.Closeable;

import org.junit.Test;

import rankserver.RankServer;

/** Job 11: name entry, registration, the high score sent, the ranking with the player's own rank; a taken name; the server down. */
public class RankingTest
{
    static Object submitMenu() throws Exception
    {
        return Host.get(Host.screen(), "subScreen");
    }

    static int state() throws Exception
    {
        return (Integer) Host.get(submitMenu(), "state");
    }

    /** From the main menu: answers yes to sending the high score. */
    static void openAndAgree() throws Exception
    {
        Host.chooseRow(5);
        assertEquals("ScoreSubmitMenu", submitMenu().getClass().getSimpleName());
        Host.press(Host.LEFT);
        Host.press(Host.FIRE);
    }

    /** Types ANN by multi-tap (2, 6 6, right, 6 6) and confirms. */
    static void enterAnn() throws Exception
    {
        assertEquals("name entry", 3, state());
        for (int key : new int[] {'2', '6', '6', Host.RIGHT, '6', '6'})
            Host.press(key);
        Object input = Host.get(submitMenu(), "nameInput");
        assertEquals("ANN", input.getClass().getMethod("getCapitalized").invoke(input));
        Host.press(Host.FIRE);
    }

    @Test
    public void registersSubmitsAndRanks() throws Exception
    {
        try (Closeable server = RankServer.start(11014))
        {
            Host.toMenu();
            Host.set("core.GameState", "highScore", 1234);
            openAndAgree();
            enterAnn();
            Host.waitFor("the sent message", 10000, () -> state() == 8);
            assertEquals("ANN", Host.get("core.GameState", "playerName"));
            Host.press(Host.FIRE);
            assertEquals("ranking", 2, state());
            Object client = Host.get(submitMenu(), "client");
            assertEquals("own rank", 1, client.getClass().getMethod("readInt").invoke(client));
            assertEquals(1, client.getClass().getMethod("readSize").invoke(client));
            assertEquals(1234L, client.getClass().getMethod("readLong", int.class, int.class).invoke(client, 0, 0));
            Host.press(Host.RIGHT);
            assertEquals("second page of four", 1, Host.get(submitMenu(), "page"));
            Host.press(Host.RIGHT_SOFT);
            assertNull(submitMenu());

            // another phone, no stored name, the same name: refused, and a new entry
            Host.set("core.GameState", "playerName", "");
            openAndAgree();
            enterAnn();
            Host.waitFor("the refusal", 10000, () -> state() == 5);
            assertEquals("", Host.get("core.GameState", "playerName"));
            Host.press(Host.FIRE);
            assertEquals("a new entry", 3, state());
            Host.press(Host.RIGHT_SOFT);
            Host.press(Host.RIGHT_SOFT);
            Host.press(Host.RIGHT_SOFT);
            Host.press(Host.RIGHT_SOFT);
            assertEquals("deleting past the start leaves the entry", 0, state());
            Host.press(Host.LEFT);
            Host.press(Host.FIRE);
            assertNull(submitMenu());
        }
        // the server down: the connection message
        Host.set("core.GameState", "playerName", "ANN");
        openAndAgree();
        assertEquals(7, state());
        Host.press(Host.FIRE);
        Host.waitFor("the connection message", 10000, () -> state() == 6);
    }
}
