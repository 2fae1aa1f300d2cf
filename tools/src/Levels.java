/*
 * Part of the resource generator: the level data of LevelScreen, read by its loadTable and loadMap.
 *
 * A table (s.wmp for the story, e.wmp for endless) is a list of longs, the flags the objects decode:
 * BoundedMover (bouncers, hoppers) direction, speed and range bits, Swooper speed and length bits,
 * Countdown length bits. Layout: 4 bytes of tag, a count of length-prefixed strings (none here),
 * 7 bytes, the number of longs, 1 byte, then the longs (little-endian).
 *
 * A map (sNN.map, eNN.map) is 5 bytes of tag, n, n + 2 bytes, then columns, rows, the number of
 * tile kinds and the kinds (2 bytes each, the first is the kind of loadMap's switch), 1 byte, then
 * for every cell, row by row from the top, the tile (0 empty, k the k-th kind), then for every cell
 * its index in the table.
 *
 * Units: a row and a column are 1020 of the objects' units (17 pixels). A bouncer throws the flyer
 * straight up four rows (it is caught on the way down by what it meets, the highest first); the
 * start banner, six rows below the lowest bouncer, throws it up to that bouncer. The top bouncer of
 * a story map is the goal. Maps are built from steps: each step starts at a bouncer and places its
 * objects relative to it, up being negative; its last object is the bouncer the next step starts at.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Levels
{
    // tile kinds of LevelScreen.loadMap
    static final int BOUNCER = 0, CATAPULT_R = 1, CATAPULT_L = 2, SWOOPER_R = 3, SWOOPER_L = 4,
            LAUNCHER_R = 5, LAUNCHER_L = 6, BOMBER = 7, CANNON = 8, MINE = 15, COUNTDOWN = 16,
            LAUNCHER2_R = 18, LAUNCHER2_L = 19, HOPPER = 20, BRONZE = 21, GOLD = 22, SILVER = 23;

    // BoundedMover: 16384 still, 32768 waits for the flyer before it moves
    static final long STILL = 16384, WAITS = 32768;
    static final long UP_DOWN = 64, RIGHT = 8, LEFT = 4, LEFT_RIGHT = 16, RIGHT_LEFT = 32;

    /** BoundedMover flags: direction, speed 1 (slow) to 5, range 1 to 8 rows or columns. */
    static long move(long direction, int speed, int range)
    {
        long flags = direction;
        if (speed < 5)
            flags |= 1L << (23 + speed);
        if (range > 1)
            flags |= 1L << (24 - range);
        return flags;
    }

    /** Swooper: flies `speed` columns while level, `length` adds height (2, 4: two columns over, four rows up). */
    static long swoop(int speed, int length)
    {
        return (speed > 1 ? 1L << (37 - speed) : 0) | (length > 0 ? 1L << (49 - length) : 0);
    }

    /** Countdown: throws the flyer up `rows` rows. */
    static long count(int rows)
    {
        return rows > 1 ? 1L << (49 - rows) : 0;
    }

    /** What a character stands for: kind and flags. */
    static final Map<Character, long[]> legend = new HashMap<Character, long[]>();

    static void put(char c, int kind, long flags)
    {
        legend.put(c, new long[] {kind, flags});
    }

    static
    {
        put('B', BOUNCER, STILL);
        put('H', BOUNCER, WAITS | move(RIGHT, 1, 2));       // carries the flyer right once caught
        put('h', BOUNCER, WAITS | move(LEFT, 1, 2));
        put('V', BOUNCER, move(UP_DOWN, 1, 1));             // up and down one row
        put('N', BOUNCER, move(RIGHT_LEFT, 1, 1));          // left and right one column
        put('M', BOUNCER, WAITS | move(LEFT_RIGHT, 1, 4));  // boss floor: all nine columns
        put('m', BOUNCER, move(RIGHT_LEFT, 2, 4));          // and one that does not wait
        put('>', CATAPULT_R, 0);
        put('<', CATAPULT_L, 0);
        put(')', SWOOPER_R, swoop(2, 4));
        put('(', SWOOPER_L, swoop(2, 4));
        put(']', LAUNCHER_R, 0);
        put('[', LAUNCHER_L, 0);
        put('}', LAUNCHER2_R, 0);
        put('{', LAUNCHER2_L, 0);
        put('X', BOMBER, 0);
        put('T', COUNTDOWN, count(4));
        put('t', COUNTDOWN, count(3));
        for (int i = 0; i < 7; i++)
            put((char) ('0' + i), CANNON + i, 0);
        put('*', MINE, 0);
        put('Z', HOPPER, move(LEFT_RIGHT, 1, 2));
        put('b', BRONZE, 0);
        put('s', SILVER, 0);
        put('g', GOLD, 0);
    }

    /** Steps: name, then "column row object" relative to the bouncer the step starts at. */
    static final String[][] STEPS = {
        {"4", "0 -4 B"},                                     // straight up four rows
        {"3", "0 -3 B"},
        {"H", "0 -4 H", "1 -8 B"},                           // rides one column right
        {"h", "0 -4 h", "-1 -8 B"},
        {"V", "0 -3 V", "0 -6 B"},
        {"P", "0 -3 B", "0 -7 N", "-1 -11 B", "1 -11 B",     // bounces between the bouncers of rows -4 and -3
            "-1 -15 >", "1 -15 <", "0 -11 B", "0 -14 B",     // until the moving one takes it, which throws it
            "0 -4 B", "0 -18 B"},                            // to one of three; catapults gather them again
        {">", "0 -4 >", "2 -6 B"},
        {"<", "0 -4 <", "-2 -6 B"},
        {")", "0 -4 )", "2 -8 B"},
        {"(", "0 -4 (", "-2 -8 B"},
        {"]", "0 -4 ]", "1 -5 B"},
        {"[", "0 -4 [", "-1 -5 B"},
        {"}", "1 -3 }", "2 -1 B"},                            // over two columns, one row up
        {"{", "-1 -3 {", "-2 -1 B"},
        {"T", "0 -4 T", "0 -8 B"},
        {"C0", "0 -4 t", "0 -7 0", "0 -8 B"},               // the plain cannon only hops: a bouncer above
        {"C1", "0 -4 1", "0 -9 B"},                          // the springy ones throw five rows
        {"C2", "0 -4 2", "0 -9 B"},
        {"C3", "0 -4 3", "0 -9 B"},
        {"C4", "0 -4 4", "0 -9 B"},
        {"C5", "0 -4 5", "0 -9 B"},
        {"C6", "0 -4 6", "0 -9 B"},
        {"X", "0 -4 X", "0 -12 X", "0 -16 B"},               // a bomber pair: in below, out above
        {"*", "-1 -2 *", "1 -2 *", "0 -4 B"},                // mines beside the way
        {"Z", "2 -2 Z", "0 -4 B"},                           // a hopper across the way
        {"b", "0 -2 b"},                                     // jewels on the way up, no step
        {"s", "0 -2 s"},
        {"g", "0 -2 g"},
    };

    static final String[] STORY = {
        "b 4 4 H s 4 4 h b 4 h g 4 3 H s 4 4 b 4 4",
        "b 4 4 V s 4 > 4 < b 4 P g 4 V 4 4",
        "b 4 ) 4 ( s 4 ] 4 [ b 4 ) g 4 ( 4 H 4",
        "b 4 } 4 4 { s 4 T 4 h 4 } g 4 4 { T b 4 H 4",
        "b 4 C1 4 C2 s 4 C3 Z 4 C0 b 4 C4 C5 C6 g 4 4",
        "b 4 * 4 > s 4 X 4 < g 4 P b 4 ) 4 ( 4",
    };

    /**
     * Endless maps are all ENDLESS_ROWS high (LevelScreen sizes its buffer from the first one and
     * appends the next one above by that height): they start at a bouncer in column 4 of the bottom
     * row and end at one in column 4 of row 3, four rows under the next map's first bouncer. Their
     * steps are drawn at random from these, with a fixed seed; one bomber pair at most, as loadMap
     * chains each bomber to the one before it.
     */
    static final int ENDLESS_ROWS = 40;
    static final String ENDLESS_STEPS = "4 4 4 3 b b s s g H h V P > < ) ( ] [ } { T X * C0 C1 C2 C3 C4 C5 C6";

    static void write() throws IOException
    {
        List<Long> table = new ArrayList<Long>();
        for (int i = 0; i < STORY.length; i++)
            Generate.write("s0" + i + ".map", map(build(4, STORY[i].split(" "), -1), table));
        Generate.write("s06.map", map(boss(), table));
        Generate.write("s.wmp", table(table));
        table.clear();
        Random random = new Random(20);
        for (int i = 0; i < 20; i++)
            Generate.write("e" + (i < 10 ? "0" : "") + i + ".map", map(endless(random), table));
        Generate.write("e.wmp", table(table));
    }

    static char[][] endless(Random random)
    {
        String[] pool = ENDLESS_STEPS.split(" ");
        for (;;)
        {
            List<String> steps = new ArrayList<String>();
            for (int tries = 0; tries < 50; tries++)
            {
                steps.add(pool[random.nextInt(pool.length)]);
                String[] s = steps.toArray(new String[0]);
                int[] end = end(4, s);
                if (end[1] < 4 - ENDLESS_ROWS || !fits(s) || steps.indexOf("X") != steps.lastIndexOf("X"))
                    steps.remove(steps.size() - 1);
                else if (end[1] == 4 - ENDLESS_ROWS && end[0] == 4)
                    return build(4, s, ENDLESS_ROWS);
            }
        }
    }

    static boolean fits(String[] steps)
    {
        try
        {
            build(4, steps, ENDLESS_ROWS);
            return true;
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
    }

    /** The objects of the steps from a bouncer in `col`, row 0 (up is negative): column, row, character. */
    static List<int[]> place(int col, String[] steps)
    {
        List<int[]> cells = new ArrayList<int[]>();
        int c = col, r = 0;
        cells.add(new int[] {c, r, 'B'});
        for (String step : steps)
        {
            String[] s = find(step);
            for (int i = 1; i < s.length; i++)
            {
                String[] p = s[i].split(" ");
                cells.add(new int[] {c + Integer.parseInt(p[0]), r + Integer.parseInt(p[1]), p[2].charAt(0)});
            }
            int[] last = cells.get(cells.size() - 1);
            if (last[2] == 'B')
            {
                c = last[0];
                r = last[1];
            }
        }
        return cells;
    }

    /** Where the steps end: the last bouncer. */
    static int[] end(int col, String[] steps)
    {
        List<int[]> cells = place(col, steps);
        for (int i = cells.size() - 1;; i--)
            if (cells.get(i)[2] == 'B')
                return cells.get(i);
    }

    /** Puts the steps on a grid, the first bouncer in `col` of the bottom row; rows -1: as high as needed, the top bouncer in row 3. */
    static char[][] build(int col, String[] steps, int rows)
    {
        if (rows < 0)
            rows = 4 - end(col, steps)[1];
        char[][] grid = new char[rows][9];
        for (char[] line : grid)
            Arrays.fill(line, '.');
        for (int[] cell : place(col, steps))
        {
            int y = cell[1] + rows - 1;
            if (cell[0] < 0 || cell[0] > 8 || y < 0 || grid[y][cell[0]] != '.')
                throw new IllegalArgumentException("step out of the map or on another: " + cell[0] + "," + y);
            grid[y][cell[0]] = (char) cell[2];
        }
        return grid;
    }

    static String[] find(String name)
    {
        for (String[] s : STEPS)
            if (s[0].equals(name))
                return s;
        throw new IllegalArgumentException("no step " + name);
    }

    /**
     * Stage 6: LevelScreen puts the plane over row 122 and reads that row as nine mines. The climb ends
     * under a bomber pair whose upper one, in row 129, is where the screen stops (progress 178 is 89
     * rows above the start banner in row 218). It throws the flyer to a bouncer that waits in row 125
     * and then carries it under all nine mines; another one crosses row 124.
     */
    static char[][] boss()
    {
        char[][] grid = build(4, "b 4 4 H s 4 4 V 4 h b 4 4 > 4 3".split(" "), 213);
        int top = 0;
        while (new String(grid[top]).indexOf('B') < 0)
            top++;
        grid[top - 4][new String(grid[top]).indexOf('B')] = 'X';
        grid[129][4] = 'X';
        grid[125][4] = 'M';
        grid[124][4] = 'm';
        Arrays.fill(grid[122], '*');
        return grid;
    }

    static byte[] map(char[][] rows, List<Long> table)
    {
        int cols = 9;
        List<Integer> kinds = new ArrayList<Integer>();
        byte[] tiles = new byte[cols * rows.length], index = new byte[cols * rows.length];
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < cols; c++)
            {
                char ch = rows[r][c];
                if (ch == '.')
                    continue;
                long[] what = legend.get(ch);
                int kind = (int) what[0];
                if (!kinds.contains(kind))
                    kinds.add(kind);
                if (!table.contains(what[1]))
                    table.add(what[1]);
                tiles[r * cols + c] = (byte) (kinds.indexOf(kind) + 1);
                index[r * cols + c] = (byte) table.indexOf(what[1]);
            }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, 'M', 'A', 'P', 1, 0, 0, 0, 0, cols, rows.length, kinds.size());
        for (int kind : kinds)
            write(out, kind, 0);
        write(out, 0);
        out.write(tiles, 0, tiles.length);
        out.write(index, 0, index.length);
        return out.toByteArray();
    }

    static byte[] table(List<Long> table)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, 'T', 'A', 'B', 1, 0, 0, 0, 0, 0, 0, 0, 0, table.size(), 0);
        for (long v : table)
            for (int i = 0; i < 8; i++)
                out.write((int) (v >>> (8 * i)));
        return out.toByteArray();
    }

    static void write(ByteArrayOutputStream out, int... bytes)
    {
        for (int b : bytes)
            out.write(b);
    }
}
