/*
 * Base for pop-up panels. Subclasses draw themselves and answer keys with a code, where non-zero
 * makes their owner reset and drop them. The static helpers draw the shared box styles.
 */
package menu;

import app.gfx.Painter;
import app.gfx.PzxLoader;

public abstract class MenuBase
{

    public abstract void draw();

    public abstract int handleKey(int i);

    public abstract void reset();

    /**
     * Draws a fixed-colour outer box with a 2-pixel border, then a box inset 2 pixels on each side
     * in the given colour, so width and height should exceed 4.
     */
    public static void drawBorderedBox(int x, int y, int width, int height, int color)
    {
        Painter.drawBorderedBox(x, y, width, height, 2, 14265452);
        Painter.drawBorderedBox(x + 2, y + 2, width - 4, height - 4, 2, color);
    }

    public static void drawBox(int x, int y, int width, int height)
    {
        drawBorderedBox(x, y, width, height, 5841974);
    }

    public static void fillRect(int x, int y, int width, int height, int color)
    {
        Painter.drawBorderedBox(x, y, width, height, 1, color);
    }

    /**
     * When selected is true, the highlight goes under Yes in the left half; otherwise it goes
     * under No in the right half.
     */
    public static void drawYesNo(int x, int y, int width, boolean selected)
    {
        if (selected)
            fillRect(x + 1, y, 27, 13, 16362604);
        else
            fillRect((x + width / 2) - 1, y, 27, 13, 16362604);
        Painter.drawString("Yes", x + 3, y + 4, 20);
        Painter.drawString("No", (x + width / 2) + 5, y + 4, 20);
    }

    /**
     * page and pageCount are zero-based, so page 0 with pageCount 2 reads 1/3. The arrows appear
     * only when menuSprites is loaded.
     */
    public void drawPageIndicator(int x, int y, int page, int pageCount)
    {
        if (MenuScreen.menuSprites != null)
        {
            PzxLoader.paintImageOp(MenuScreen.menuSprites, x - 20, y + 3, 5, 20);
            PzxLoader.paintImageOp(MenuScreen.menuSprites, x + 20, y + 3, 6, 20);
        }
        Painter.drawString((new StringBuffer()).append(page + 1).append("").toString(), x + 1, y + 5, 24);
        Painter.drawString("/", x + 1, y + 5, 20);
        Painter.drawString((new StringBuffer()).append(pageCount + 1).append("").toString(), x + 9, y + 5, 20);
    }
}
