/*
 * Draws a modal yes/no or message dialog over the menu and turns a confirm key into a result code.
 * setType must run before draw: it stores the dialog type and loads the text whose string-table
 * index equals that type. draw picks the box size and layout from the type, left/right keys toggle
 * the yes/no choice, and the confirm keys return a code from yesResult or noResult; any nonzero
 * result makes MenuScreen.onKey close the panel.
 */
package menu;

import core.GameMidlet;
import core.GameState;
import app.gfx.Painter;
import app.gfx.PzxLoader;
import app.gfx.SoundManager;

public class MenuPanel extends MenuBase
{
    public String text;
    public int type;
    /**
     * False when the panel is created, so the no option starts highlighted.
     */
    public boolean selected;

    public void draw()
    {
        switch (type)
        {
            case 10:
                drawDialog(GameMidlet.centerX - 50, GameMidlet.centerY - 25, 100, 45, false, false, 1);
                break;
            case 8:
                drawDialog(GameMidlet.centerX - 50, GameMidlet.centerY - 45, 100, 50, true, false, 1);
                break;
            case 9:
                drawDialog(GameMidlet.centerX - 50, GameMidlet.centerY - 45, 100, 60, true, false, 1);
                break;
            case 7:
                drawDialog(GameMidlet.centerX - 70, GameMidlet.centerY - 60, 140, 120, true, false, 4);
                break;
            case 6:
                drawDialog(GameMidlet.centerX - 70, GameMidlet.centerY - 70, 140, 140, true, true, 1);
                break;
            default:
                drawDialog(GameMidlet.centerX - 70, GameMidlet.centerY - 33, 140, 65, true, false, 1);
                break;
        }
    }

    /**
     * x1 is half the box width; it centres the text when align is 1 and places the yes/no pair,
     * e.g. type 8 (w 100) puts it at x + 23, which is centerX - 27, 20 px above the bottom edge.
     */
    private void drawDialog(int x, int y, int w, int h, boolean withYesNo, boolean framed, int align)
    {
        int x1;
        if (framed)
        {
            MenuScreen.drawFrame(x, y, w, h);
            x1 = w / 2;
            PzxLoader.paintEntry(MenuScreen.fontSprites, x + x1, y, 12);
            // The fixed 120 px fill leaves a 10 px margin on each side of the 140 px framed box.
            fillRect(x + 10, y + 25, 120, 40, 0x602020);
            if (align == 1)
                Painter.drawWrappedText(text, x + x1, y + 70, w - 30, align, 5);
            else
                Painter.drawWrappedText(text, x + 13, y + 70, w - 30, align, 5);
        }
        else
        {
            drawBorderedBox(x, y, w, h, 0x592436);
            x1 = w / 2;
            if (align == 1)
                Painter.drawWrappedText(text, x + x1, y + 10, w - 16, align, 5);
            else
                Painter.drawWrappedText(text, x + 8, y + 10, w - 16, align, 5);
        }

        if (withYesNo)
            drawYesNo(x + (x1 - 27), y + (h - 20), 60, selected);
    }

    public int handleKey(int key)
    {
        switch (key)
        {
            // Left/Right.
            case -3:
            case -4:
                this.selected = !this.selected;
                break;
            case -5:
            case 53:
                // Type 10 draws no yes/no pair, yet either choice still returns 99 and closes it.
                return this.selected ? (yesResult(type)) : noResult(type);
        }

        return 0;
    }

    private int yesResult(int type)
    {
        switch (type)
        {
            case 8:
            case 9:
                return 13;
            case 5:
                return 12;
            case 7:
                // Type 7 wipes and saves the game state before its result is handed on.
                GameState.reset();
                GameState.save();
                return 11;
            case 11:
                return 15;
            case 4:
                return 10;
        }
        return 99;
    }

    private int noResult(int type)
    {
        switch (type)
        {
            case 8:
            case 9:
                // Both branches return 12; during a new game sound 19 is stopped first.
                if (GameState.newGame)
                {
                    SoundManager.stop(19);
                    return 12;
                }
                return 12;
        }
        return 99;
    }

    public void reset()
    {
        if (text != null)
            text = null;
    }

    public void setType(int type)
    {
        this.type = type;
        text = GameMidlet.texts.get(this.type);
    }

}
