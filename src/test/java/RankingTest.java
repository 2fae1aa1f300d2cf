/*
 * Runs the score submission against the in-memory rank server: a first registration and submission
 * with its ranking, a refusal of the same name, and a connection message once the server is
 * closed. It then checks a reply relayed in two segments. The helpers find the submit sub-screen
 * and its state, walk the menu to the yes answer, and type a name by multi-tap. The relay forwards
 * the game's bytes whole and splits each server reply.
 */
import static org.junit.Assert.*;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import rankserver.RankServer;

/** Name entry, registration, the high score sent, the ranking with the player's own rank; a taken name; the server down. */
public class RankingTest
{
    /**
     * The sub-screen of the current screen; it is null once the submit menu has closed.
     */
    static Object submitMenu() throws Exception
    {
        return Host.get(Host.screen(), "subScreen");
    }

    /**
     * The state numbers drive every wait and assertion in the test: 3 name entry, 8 sent, 2
     * ranking, 5 refused, 7 and 6 around the connection.
     */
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

    /** Passes bytes between the game and the server stand-in; each reply reaches the game in two segments, 100 ms apart. */
    static Closeable splittingRelay(int port, int serverPort) throws IOException
    {
        // The relay listens on loopback with a backlog of 50; closing the returned socket ends
        // accept with an IOException and so ends the loop.
        ServerSocket relay = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try
            {
                while (true)
                {
                    // Each game connection gets its own server connection, with one pump thread
                    // per direction; only the server-to-game direction is split.
                    Socket game = relay.accept(), server = new Socket("127.0.0.1", serverPort);
                    game.setTcpNoDelay(true);
                    pump(game, server, false);
                    pump(server, game, true);
                }
            }
            catch (IOException e)
            {
                // closed
            }
        }).start();
        return relay;
    }

    private static void pump(Socket from, Socket to, boolean split)
    {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[2048];
            // Both sockets close when either direction ends, so the other pump's blocked read
            // fails and that thread ends too.
            try (Socket in = from; Socket out = to)
            {
                InputStream input = in.getInputStream();
                OutputStream output = out.getOutputStream();
                for (int n; (n = input.read(buffer)) > 0;)
                {
                    // When splitting, the first byte goes alone and the rest follows 100 ms later;
                    // a 20-byte reply arrives as 1 byte, then 19.
                    int first = split ? 1 : n;
                    output.write(buffer, 0, first);
                    output.flush();
                    if (first < n)
                    {
                        Thread.sleep(100);
                        output.write(buffer, first, n - first);
                        output.flush();
                    }
                }
            }
            catch (Exception e)
            {
                // one side hung up
            }
        });
        // As daemon threads, pumps left blocked do not keep the JVM alive after the test.
        thread.setDaemon(true);
        thread.start();
    }

    @Test
    public void registersSubmitsAndRanks() throws Exception
    {
        // The first server takes port 11014 directly; the split-reply part later puts the relay on
        // that port.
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
            // On a fresh server ANN is the only player with a score, so its rank is 1 and the list
            // holds one entry.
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
            // ANN has three letters: three deletes empty the entry and the fourth leaves it.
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

        // replies that arrive in two segments are read whole
        try (Closeable server = RankServer.start(11015); Closeable relay = splittingRelay(11014, 11015))
        {
            // Two FIRE presses lead from the connection message back to state 7.
            Host.press(Host.FIRE);
            Host.press(Host.FIRE);
            assertEquals(7, state());
            Host.press(Host.FIRE);
            Host.waitFor("the ranking", 10000, () -> state() == 2);
            Object client = Host.get(submitMenu(), "client");
            assertEquals(1234L, client.getClass().getMethod("readLong", int.class, int.class).invoke(client, 0, 0));
        }
    }
}
