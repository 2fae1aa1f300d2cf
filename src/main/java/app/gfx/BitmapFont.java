package app.gfx;

import javax.microedition.lcdui.Image;

/**
 * Bitmap font renderer.
 * Renders text using a font spritesheet image.
 * The glyph color is set by rewriting the first palette entry of the PNG.
 */
public class BitmapFont
{
    private Image glyphImage;
    private int glyphWidth; // Width of each character glyph in pixels.
    private int glyphHeight; // Height of each character glyph in pixels.
    private int spaceWidth; // Width of a space character in pixels.

    /**
     * Creates a bitmap font from a PNG file.
     * @param imagePath resource path of the font PNG
     * @param glyphWidth pixel width of each glyph cell
     * @param glyphHeight pixel height of each glyph cell
     * @param spaceWidth pixel width of a space character
     * @param color RGB color written into the first palette entry
     */
    public BitmapFont(String imagePath, int glyphWidth, int glyphHeight, int spaceWidth, int color)
    {
        this.glyphWidth = glyphWidth;
        this.glyphHeight = glyphHeight;
        this.spaceWidth = spaceWidth;

        try
        {
            byte[] pngData = ResourceUtil.readResource(imagePath);

            // Replace the first palette entry with the requested color.
            byte targetR = (byte) (color >> 16 & 0xFF);
            byte targetG = (byte) (color >> 8 & 0xFF);
            byte targetB = (byte) (color & 0xFF);
            if (pngData[0x29] != targetR || pngData[0x2A] != targetG || pngData[0x2B] != targetB)
            {
                pngData[0x29] = targetR;
                pngData[0x2A] = targetG;
                pngData[0x2B] = targetB;
                // Recompute the checksum of the modified chunk.
                long checksum = Painter.crc32(pngData, 0x25, 10);
                pngData[0x2F] = (byte) ((checksum >> 24) & 0xFF);
                pngData[0x30] = (byte) ((checksum >> 16) & 0xFF);
                pngData[0x31] = (byte) ((checksum >> 8) & 0xFF);
                pngData[0x32] = (byte) (checksum & 0xFF);
            }

            this.glyphImage = Image.createImage(pngData, 0, pngData.length);
        }
        catch (Exception e)
        {
            System.out.println("font fail : " + imagePath);
        }
    }

    public int getGlyphHeight()
    {
        return glyphHeight;
    }

    /**
     * Draws a single character at the given position.
     * Maps characters to spritesheet positions:
     *   digits 0-9 -> columns 0-9
     *   letters A-Z -> columns 10-35 (lowercase is drawn as uppercase)
     *   symbols -> mapped to specific columns
     */
    void drawChar(char c, int x, int y)
    {
        if (c == ' ')
            return;

        // Convert to uppercase.
        if ('a' <= c && 'z' >= c)
            c = (char) (c - 32);

        int col;
        if ('0' <= c && '9' >= c)
        {
            // Digit: columns 0-9
            Painter.drawImageClipped(glyphImage, x, y, glyphWidth, glyphHeight,
                    (c - '0') * glyphWidth, 0);
        }
        else if ('A' <= c && 'Z' >= c)
        {
            // Uppercase letter: columns 10-35
            // Some letters have narrower glyphs and need adjusted X offset.
            int xOff = 0;
            switch (c)
            {
                case 'I':
                    xOff = 1;
                    break;
                case '\'':
                    xOff = 2;
                    break;
            }
            Painter.drawImageClipped(glyphImage, x - xOff, y, glyphWidth, glyphHeight,
                    (c - 'A' + 10) * glyphWidth, 0);
        }
        else if ('a' <= c && 'z' >= c)
        {
            // Lowercase letter: columns 36-61 (not reached after the uppercase conversion)
            Painter.drawImageClipped(glyphImage, x, y, glyphWidth, glyphHeight,
                    (c - 'a' + 36) * glyphWidth, 0);
        }
        else
        {
            // Symbol: map to font column.
            col = mapSymbol(c);
            Painter.drawImageClipped(glyphImage, c == '\'' ? x - 2 : x, y, glyphWidth, glyphHeight,
                    (col - 26) * glyphWidth, 0);
        }
    }

    /**
     * Maps a symbol character to its font column index.
     */
    private int mapSymbol(int c)
    {
        // Map ASCII symbols to font columns.
        switch (c)
        {
            case ':':
                return 72;
            case ';':
                return 73;
            case '<':
                return 82;
            case '=':
                return 66;
            case '>':
                return 83;
            case '?':
                return 70;
            case '@':
                return 80;
            case '[':
                return 74;
            case ']':
                return 75;
            case '_':
                return 71;
            case '~':
                return 81;
            case '!':
                return 69;
            case '#':
                return 85;
            case '\'':
                return 84;
            case '%':
                return 86;
            case '&':
                return 79;
            case '"':
                return 78;
            case '(':
                return 76;
            case ')':
                return 77;
            case '*':
                return 65;
            case '+':
                return 62;
            case ',':
                return 67;
            case '-':
                return 63;
            case '.':
                return 68;
            case '/':
                return 64;
            default:
                return 80; // Fallback to '@'
        }
    }

    /**
     * Returns the pixel width of a single character.
     * Space returns spaceWidth; uppercase I and the apostrophe are narrower (width-2);
     * other characters return glyphWidth+1.
     */
    public int getCharWidth(char c)
    {
        if (' ' == c)
            return spaceWidth;
        int xOff = 0;
        switch (c)
        {
            case 'I':
            case '\'':
                xOff = 3;
                break;
        }
        return glyphWidth + 1 - xOff;
    }

    /**
     * Returns the total pixel width of a character array substring.
     */
    public int measureText(char[] chars, int start, int length)
    {
        int width = 0;
        for (int i = start, end = start + length; i < end; i++)
            width += getCharWidth(chars[i]);
        return width;
    }
}
