/*
 * Sprite archives of the resource generator, in the single-file ".pzx" form that
 * app.gfx.PzxLoader reads: "PZX", a 12-byte header, the index part (pieces) and the
 * pixel part (frames, mode 1: one PLTE and one tRNS chunk shared by all frames, then
 * each frame's width, height, IHDR CRC and IDAT chunk). Frames are flat placeholders,
 * one colour each; there are as many pieces as frames, piece k one slot showing frame k.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Pzx
{
    /** name, piece anchor (c centre, t top centre, l top left), frame sizes "w x h[*n]". */
    private static final String[][] ARCHIVES = {
        {"common_ui", "c", "40x14 8x8*4 14x14 40x14 8x8*13"},
        {"loading", "c", "64x24*16"},
        {"menu_ui", "c", "60x12*3 24x12*2 8x10*2 6x6*2 40x12 8x8*4 40x14 24x12 40x14 8x8*3"},
        {"menu_font", "t", "64x14*36"},
        {"cloud", "c", "40x16 32x12 48x20 24x10 56x20 36x14 40x16*2"},
        {"ingame_ui", "c", "28x10 12x12 16x20*5 24x12 8x8 6x8 60x6 8x8"},  // 10: progress bar, its width counts
        {"bg1", "l", "240x40*3 16x16*3"},
        {"bg2", "l", "240x40*3 16x16*3"},
        {"bg3", "l", "240x40*3 16x16*3"},
        {"bg4", "l", "240x40*3 16x16*3"},
        {"bg5", "l", "240x40*3 16x16*3"},
        {"bg6", "l", "20x40*2 240x40 16x16*3"},      // 0, 1: side walls, 2: lowest tile
        {"bg7", "l", "20x40*2 240x40 16x16*3"},      // 3-5: markers
        {"boss", "c", "48x24*44"},
        {"bonus", "c", "32x14*10"},
        // flyer, bouncers, catapults, swoopers and launchers, bombers, cannons, mines and bursts,
        // hoppers, launchers, countdowns, collect, start bouncer, banners
        {"obj", "c", "14x14 34x10*9 24x20*26 20x20*10 24x24*6 38x6*7 14x14*6 20x20*14"
            + " 24x20*20 20x20*11 14x14 34x10*6 80x16*30 8x8*3"},
        {"jewel", "c", "12x12*4"},
        {"gameover", "c", "120x24 60x12*3 8x8*2"},
        {"menu_frame", "c", "240x20*2 10x320*2 12x12 8x8"},  // top, bottom, sides, corner
        {"clear", "c", "120x24 60x12*5 8x8*2"},
        // 0: the map, 18: stage banner (its height sizes a box)
        {"story_map", "l", "260x180 8x8*4 10x6*2 8x8*3 10x10*8 120x20 10x10*3 30x12*3 14x16*2 8x8"},
        {"chat", "c", "48x48 10x6*2 48x48 10x6*3 8x6 8x8*3 40x14"},
        // 0: scene (its size places the text), 19, 20: credits scenes
        {"opening_ending", "l", "170x100 24x24*17 40x14 170x100*2 24x24 30x12*3 24x16 24x24*10"},
    };

    private static final int[] PALETTE = {
        0x2192D9, 0xF2C12E, 0x5DD99B, 0xFF668C, 0x9DB4F2, 0xD28DD9, 0xFAEC23, 0x8C5A3C,
        0xB8C8E6, 0x76F4FF, 0x592436, 0x333333, 0xE0E0E0, 0x40A040, 0xC04040, 0x804040};

    static void write() throws IOException
    {
        int[] alpha = new int[PALETTE.length];
        Arrays.fill(alpha, 255);
        for (String[] a : ARCHIVES)
            Generate.write(a[0] + ".pzx", archive(a[1].charAt(0), sizes(a[2]), alpha));
    }

    /** "40x14 8x8*4" -> {{40, 14}, {8, 8}, {8, 8}, {8, 8}, {8, 8}} */
    private static int[][] sizes(String spec)
    {
        List<int[]> list = new ArrayList<>();
        for (String s : spec.trim().split(" +"))
        {
            String[] rep = s.split("\\*");
            String[] wh = rep[0].split("x");
            for (int n = rep.length > 1 ? Integer.parseInt(rep[1]) : 1; n > 0; n--)
                list.add(new int[] {Integer.parseInt(wh[0]), Integer.parseInt(wh[1])});
        }
        return list.toArray(new int[0][]);
    }

    private static byte[] archive(char anchor, int[][] frames, int[] alpha)
    {
        int pieces = frames.length;
        int indexStart = 12;
        int indexSize = 3 + 4 * pieces + 9 * pieces;
        int pixelStart = indexStart + indexSize;

        // index part: plane bits, piece count, piece offsets, then each piece: slot count, a spare
        // byte, and one slot (frame, x, y, no extra bytes)
        ByteArrayOutputStream index = new ByteArrayOutputStream();
        index.write(0);
        le(index, pieces, 2);
        for (int k = 0; k < pieces; k++)
            le(index, indexStart + 3 + 4 * pieces + 9 * k, 4);
        for (int k = 0; k < pieces; k++)
        {
            int w = frames[k][0], h = frames[k][1];
            index.write(1);
            index.write(0);
            le(index, k, 2);
            le(index, anchor == 'l' ? 0 : -w / 2, 2);
            le(index, anchor == 'c' ? -h / 2 : 0, 2);
            index.write(0);
        }

        // pixel part: format 1, frame count, mode 1, the shared PLTE and tRNS chunks, frame offsets,
        // then each frame: width, height, IHDR CRC, IDAT chunk
        byte[][] pngs = new byte[frames.length][];
        for (int f = 0; f < frames.length; f++)
        {
            int w = frames[f][0], h = frames[f][1];
            byte[] pixels = new byte[w * h];
            Arrays.fill(pixels, (byte) (f % PALETTE.length));
            pngs[f] = Png.indexed(w, h, PALETTE, alpha, pixels);
        }
        ByteArrayOutputStream pixel = new ByteArrayOutputStream();
        pixel.write(1);
        le(pixel, frames.length, 2);
        pixel.write(0x10);
        for (String shared : new String[] {"PLTE", "tRNS"})
        {
            byte[] c = chunk(pngs[0], shared);
            pixel.write(c, 0, c.length);
        }
        int at = pixelStart + pixel.size() + 4 * frames.length;
        for (int f = 0; f < frames.length; f++)
        {
            le(pixel, at, 4);
            at += 8 + chunk(pngs[f], "IDAT").length;
        }
        for (int f = 0; f < frames.length; f++)
        {
            le(pixel, frames[f][0], 2);
            le(pixel, frames[f][1], 2);
            byte[] ihdr = chunk(pngs[f], "IHDR");
            pixel.write(ihdr, ihdr.length - 4, 4);
            byte[] idat = chunk(pngs[f], "IDAT");
            pixel.write(idat, 0, idat.length);
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('P');
        out.write('Z');
        out.write('X');
        out.write(0);
        le(out, pixelStart, 4);
        le(out, indexStart, 4);
        out.write(index.toByteArray(), 0, index.size());
        out.write(pixel.toByteArray(), 0, pixel.size());
        return out.toByteArray();
    }

    /** The whole chunk (length, type, data, CRC) of the given type in a PNG file. */
    private static byte[] chunk(byte[] png, String type)
    {
        for (int p = 8; p < png.length; )
        {
            int len = (png[p] & 0xFF) << 24 | (png[p + 1] & 0xFF) << 16 | (png[p + 2] & 0xFF) << 8 | png[p + 3] & 0xFF;
            if (new String(png, p + 4, 4, StandardCharsets.US_ASCII).equals(type))
                return Arrays.copyOfRange(png, p, p + 12 + len);
            p += 12 + len;
        }
        throw new IllegalArgumentException("no " + type + " chunk");
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes)
    {
        for (int i = 0; i < bytes; i++)
            out.write(value >> (8 * i));
    }
}
