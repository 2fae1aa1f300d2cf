/*
 * Shows and edits three settings, volume, difficulty and vibration, as a modal panel. With an
 * owner it draws sprite rows inside MenuScreen.drawFrame using MenuScreen's static sprites;
 * without one it draws a plain box with string-table labels and numeric values. Up/down move over
 * rows 0..2 with wrap-around, left/right change the selected setting, and key -7 saves GameState
 * and returns 99 so the owner closes the panel.
 */
package menu;

import core.GameMidlet;
import core.GameState;
import app.gfx.Painter;
import app.gfx.PzxLoader;
import app.gfx.SoundManager;

public class OptionsPanel extends MenuBase
{
    private int selectedRow;
    private int maxRow;

    private int width;
    private int panelHeight;

    /**
     * Null after the no-argument constructor, which selects the text layout in drawPanel and
     * drawRows.
     */
    core.BaseScreen owner;

    public OptionsPanel()
    {
    }

    public OptionsPanel(core.BaseScreen owner)
    {
        this.owner = owner;
    }

    public void draw()
    {
        // Size is recomputed on every draw: 40 px narrower than the screen, 150 px tall, centred 3
        // px below the middle.
        width = GameMidlet.screenWidth - 40;
        panelHeight = 150;

        drawPanel(GameMidlet.centerX - width / 2, GameMidlet.centerY - panelHeight / 2 + 3, width,
                panelHeight);
    }

    public void drawPanel(int ax, int ay, int w, int h)
    {
        if (owner != null)
        {
            MenuScreen.drawFrame(ax, ay, w, h);
            int ix = ax + w / 2;
            PzxLoader.paintEntry(MenuScreen.fontSprites, ix, ay, 12);
            // Entry 14 is placed at the box's bottom-right corner point.
            PzxLoader.paintImageOp(MenuScreen.menuSprites, ax + w, ay + h, 14, 40);
            drawRows(ax, ay, w, h, 26);
            return;
        }
        else
        {
            // The text layout shifts the rows 10 px down to leave room for title string 37; string
            // 38 goes near the bottom-right.
            drawBox(ax, ay, w, h);
            String str = GameMidlet.texts.get(37);
            Painter.drawString(str, ax + w / 2, ay + 5, 17);
            str = GameMidlet.texts.get(38);
            Painter.drawString(str, (ax + w) - 3, (ay + h) - 10, 24);
            drawRows(ax, ay + 10, w, h, 26);
        }
    }

    public void drawRows(int x, int y, int w, int h, int rowH)
    {
        if (owner != null)
        {
            // The highlight bar moves rowH pixels per row, while labels 0 to 2 are spaced rowH + 2
            // apart, 28 px for the row height of 26 used here.
            fillRect(x + 10, y + 31 + selectedRow * rowH, w - 20, 15, 0x592436);
            for (int c = 0; c < 3; c++)
                PzxLoader.paintImageOp(MenuScreen.menuSprites, x + 18, y + 20 + (rowH + 2) * c, c, 20);

            for (int c = 0; c < 3; c++)
            {
                // Entries 5 and 6 flank each value 38 px apart.
                PzxLoader.paintImageOp(MenuScreen.menuSprites, x + (w / 2 + 5), y + 33 + c * rowH, 5, 20);
                PzxLoader.paintImageOp(MenuScreen.menuSprites, x + (w / 2 + 5) + 38, y + 33 + c * rowH, 6, 20);
            }

            drawStars(x + (w / 2 + 5) + 7, y + 32, w, SoundManager.getVolume());
            // handleKey keeps difficulty in 1..5, so it fills one to five pips.
            drawStars(x + (w / 2 + 5) + 7, y + 32 + rowH, w, GameState.getDifficulty());

            // Entry 3 marks vibration on, entry 4 off.
            if (SoundManager.isVibrationEnabled() == true)
                PzxLoader.paintImageOp(MenuScreen.menuSprites, x + (w / 2 + 5) + 22, y + 32 + rowH * 2, 3, 17);
            else
                PzxLoader.paintImageOp(MenuScreen.menuSprites, x + (w / 2 + 5) + 22, y + 32 + rowH * 2, 4, 17);
        }
        else
        {
            fillRect(x + 10, y + 20 + selectedRow * rowH, w - 20, 15, 0x905050);
            String str = GameMidlet.texts.get(39);
            Painter.drawString(str, x + 18, y + 23, 20);
            str = GameMidlet.texts.get(40);
            Painter.drawString(str, x + 18, y + 23 + rowH, 20);
            str = GameMidlet.texts.get(41);
            Painter.drawString(str, x + 18, y + 23 + rowH * 2, 20);
            str = "( " + SoundManager.getVolume() + " )";
            Painter.drawString(str, x + (w / 2 + 5) + 12, y + 23, 20);
            str = "( " + GameState.getDifficulty() + " )";
            Painter.drawString(str, x + (w / 2 + 5) + 12, y + 23 + rowH, 20);
            if (SoundManager.isVibrationEnabled() == true)
                str = GameMidlet.texts.get(42);
            else
                str = GameMidlet.texts.get(43);
            Painter.drawString(str, x + (w / 2 + 5) + 20, y + 23 + rowH * 2, 20);
        }

    }

    /**
     * Draws 5 pips 6 px apart: entry 7 for each index below vol, entry 8 for the rest, so vol 3
     * gives three lit and two dim.
     */
    private void drawStars(int ax, int ay, int w, int vol)
    {
        for (int i = 0; i < 5; i++)
            if (vol > i)
                PzxLoader.paintImageOp(MenuScreen.menuSprites, ax + i * 6, ay, 7, 20);
            else
                PzxLoader.paintImageOp(MenuScreen.menuSprites, ax + i * 6, ay, 8, 20);

    }

    public int handleKey(int key)
    {
        // Rows 0..2 wrap, so up from 0 goes to 2 and down from 2 goes to 0.
        maxRow = 2;
        switch (key)
        {
            // Up.
            case -1:
                if (selectedRow > 0)
                    selectedRow--;
                else
                    selectedRow = maxRow;
                break;
            case -2:
                if (selectedRow < maxRow)
                    selectedRow++;
                else
                    selectedRow = 0;
                break;
            case -3:
                switch (selectedRow)
                {
                    case 0:
                        SoundManager.volumeDown();
                        // Sound 2 plays after each volume change.
                        SoundManager.play(2, false);
                        break;
                    case 1:
                        // Difficulty is clamped to 1..5 on each step.
                        GameState.setDifficulty(Math.max(1, GameState.getDifficulty() - 1));
                        break;
                    case 2:
                        // Vibration toggles on both left and right; turning it on calls
                        // vibrate2(100) at once.
                        SoundManager.setVibrationEnabled(!SoundManager.isVibrationEnabled());
                        if(SoundManager.isVibrationEnabled()) 
                        	SoundManager.vibrate2(100);
                        break;
                }
                break;

            case -4:
                switch (selectedRow)
                {
                    case 0:
                        SoundManager.volumeUp();
                        SoundManager.play(2, false);
                        break;
                    case 1:
                        GameState.setDifficulty(Math.min(5, GameState.getDifficulty() + 1));
                        break;
                    case 2:
                        SoundManager.setVibrationEnabled(!SoundManager.isVibrationEnabled());
                        if(SoundManager.isVibrationEnabled()) 
                        	SoundManager.vibrate2(100);
                        break;
                }
                break;
            case -7:
                // Settings are saved only on this key; 99 is nonzero, so MenuScreen closes the
                // panel and returns 0.
                GameState.save();
                return 99;
        }
        return 0;
    }

    /**
     * Nothing to clear; the panel is discarded by MenuScreen once closed.
     */
    public void reset()
    {
    }

}
