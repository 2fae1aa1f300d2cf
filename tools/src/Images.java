/*
 * Part of the resource generator: the PNG pictures the code loads by name. All are blank
 * placeholders of one colour; the font strips mark each glyph cell as a block on a clear ground.
 */
import java.io.IOException;

final class Images
{
    static void write() throws IOException
    {
        Generate.write("ci.png", Png.flat(120, 60, 0x3060C0));
        Generate.write("copyright.png", Png.flat(160, 24, 0x808080));
        Generate.write("url.png", Png.flat(140, 16, 0x40A0E0));
        Generate.write("title_bg0.png", Png.flat(176, 208, 0x60B0F0));
        Generate.write("copyright2007.png", Png.flat(150, 10, 0xC0C0C0));
        Generate.write("title_ex.png", Png.flat(176, 120, 0xF0C040));
        Generate.write("press.png", Png.flat(96, 12, 0xFFFFFF));
        Generate.write("gameover_s.png", Png.flat(150, 40, 0xC03030));
        // BitmapFont: 7x7 cells, digits 0-9, A-Z, then the 25 symbol columns (mapSymbol 62..86 less 26).
        // Palette entry 0 is the text colour BitmapFont writes at byte 0x29, entry 1 is clear.
        Generate.write("font_7_7.png", cells(61, 7, 7, 0xFFFFFF));
        // Painter.drawNumber: ten digits of 12x15.
        Generate.write("font_num01.png", cells(10, 12, 15, 0xFFFFFF));
        Generate.write("font_num02.png", cells(10, 12, 15, 0xFFE080));
    }

    /** A strip of n cells of w x h, each filled with colour index 0 except its last column and row. */
    private static byte[] cells(int n, int w, int h, int rgb)
    {
        int width = n * w;
        byte[] index = new byte[width * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < width; x++)
                index[y * width + x] = (byte) (x % w < w - 1 && y < h - 1 ? 0 : 1);
        return Png.indexed(width, h, new int[] {rgb, 0}, new int[] {255, 0}, index);
    }
}
