/*
 * A stand-in for the game's rank server (the game's own server is not rebuilt), written from the
 * protocol of app.gfx.NetClient and its caller menu.ScoreSubmitMenu. Every packet is a two-byte
 * little-endian length that counts itself, then a two-byte little-endian code and the body; a reply
 * body starts with a status byte. A player is the name sent at login; the players' best scores are
 * kept in memory and ranked highest first. Listens on loopback, port 11014 unless one is given.
 */
package rankserver;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RankServer implements Runnable, Closeable {

    public static final int PORT = 11014;

    private final ServerSocket server;
    /** Player name to best value per long index (10 slots), in order of arrival; null until the first score. */
    private final Map<String, long[]> players = new LinkedHashMap<String, long[]>();

    private RankServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** Starts listening on loopback at the given port; close() stops it. */
    public static RankServer start(int port) throws IOException {
        RankServer rankServer = new RankServer(port);
        new Thread(rankServer, "rank server").start();
        return rankServer;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("rank server stand-in on 127.0.0.1:" + port);
    }

    public void close() throws IOException {
        server.close();
    }

    public void run() {
        try {
            while (true) {
                final Socket socket = server.accept();
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        serve(socket);
                    }
                }, "rank client");
                thread.setDaemon(true);
                thread.start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    /** One connection: a login names the player, then each request gets one reply. */
    private void serve(Socket socket) {
        String player = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                int length = in.readUnsignedByte() | in.readUnsignedByte() << 8;
                byte[] packet = new byte[length - 2];
                in.readFully(packet);
                ByteBuffer body = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
                int code = body.getShort() & 0xFFFF;
                ByteBuffer reply = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
                reply.putShort((short) 0).putShort((short) (code + 1));
                switch (code) {
                    case 256 :
                        // name (12), game id (short), tag (4)
                        player = readName(body, 12);
                        reply.put((byte) 1);
                        break;
                    case 336 :
                        // label index, name (12); code 0 takes the name, anything else means it is held
                        body.get();
                        reply.put((byte) 1).put(register(readName(body, 12)) ? (byte) 0 : (byte) 1);
                        break;
                    case 258 :
                        // board name (30), request index, time, count, then (index, long) pairs
                        readName(body, 30);
                        body.get();
                        body.get();
                        int count = body.get();
                        for (int i = 0; i < count; i++) {
                            score(player, body.get(), body.getLong());
                        }
                        reply.put((byte) 1);
                        break;
                    case 272 :
                        ranking(body, player, reply);
                        break;
                    default :
                        return;
                }
                reply.putShort(0, (short) reply.position());
                out.write(reply.array(), 0, reply.position());
                out.flush();
            }
        } catch (IOException e) {
            // the client hung up
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    private static String readName(ByteBuffer body, int size) {
        byte[] bytes = new byte[size];
        body.get(bytes);
        return new String(bytes, StandardCharsets.ISO_8859_1).trim();
    }

    /** True when no player holds the name yet; the name is then held. */
    private synchronized boolean register(String name) {
        if (players.containsKey(name)) {
            return false;
        }
        players.put(name, null);
        return true;
    }

    private synchronized void score(String player, int index, long value) {
        if (player == null || index < 0 || index >= 10) {
            return;
        }
        long[] best = players.get(player);
        if (best == null) {
            best = new long[10];
            players.put(player, best);
        }
        best[index] = Math.max(best[index], value);
    }

    /**
     * Body: flag count, (index, flag) pairs, value count, value indices, then four bytes of which
     * the last is the number of entries asked. Reply after the status: the player's rank as an int
     * (0 when unranked), a spare byte, the entry count, then per entry a 30-byte name, five spare
     * bytes and one long per asked value index (a best score; 0 where none was sent). Players with
     * a score are ranked on the first asked value, highest first, earlier arrivals first on a tie.
     */
    private synchronized void ranking(ByteBuffer body, String player, ByteBuffer reply) {
        int flags = body.get();
        body.position(body.position() + flags * 2);
        byte[] values = new byte[body.get()];
        body.get(values);
        body.get();
        body.get();
        body.get();
        int asked = body.get() & 0xFF;

        final int key = values.length > 0 ? values[0] : 0;
        List<Map.Entry<String, long[]>> ranked = new ArrayList<Map.Entry<String, long[]>>();
        for (Map.Entry<String, long[]> entry : players.entrySet()) {
            if (entry.getValue() != null) {
                ranked.add(entry);
            }
        }
        ranked.sort((a, b) -> Long.compare(b.getValue()[key], a.getValue()[key]));

        int rank = 0;
        for (int i = 0; i < ranked.size(); i++) {
            if (ranked.get(i).getKey().equals(player)) {
                rank = i + 1;
            }
        }
        // the client reads a reply of at most 1024 bytes
        int count = Math.min(Math.min(asked, ranked.size()), (1024 - 11) / (35 + values.length * 8));
        reply.put((byte) 1).putInt(rank).put((byte) 0).put((byte) count);
        for (int i = 0; i < count; i++) {
            byte[] name = new byte[30];
            byte[] bytes = ranked.get(i).getKey().getBytes(StandardCharsets.ISO_8859_1);
            System.arraycopy(bytes, 0, name, 0, Math.min(bytes.length, 30));
            reply.put(name).put(new byte[5]);
            for (int j = 0; j < values.length; j++) {
                reply.putLong(ranked.get(i).getValue()[values[j]]);
            }
        }
    }
}
