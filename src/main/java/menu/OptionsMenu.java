/*
 * Shows an options box in the bottom-right corner and handles its keys. Keys move the highlight,
 * change volume and vibration in place, and open a MenuPanel for the confirm rows. When expanded
 * is true, an extra row at index 1 opens panel type 11 and shifts every later row down by one;
 * draw and handleKey both branch on this, so the two row maps must stay in step. While a panel is
 * open it gets every key, and only its results 10, 12 and 15 are passed up. 99 is returned after
 * GameState.save() from row 0 or the keys -7 and -8.
 */
package menu;

import app.gfx.Painter;
import app.gfx.SoundManager;
import core.GameMidlet;
import core.GameState;

public class OptionsMenu extends MenuBase
{
    /**
     * Highlighted row: 0 to 4, or 0 to 5 when expanded.
     */
    public int selectedIndex;
    public boolean expanded;
    /**
     * Highest row index, recomputed from expanded on each handleKey call so a change takes effect
     * on the next key.
     */
    private int lastIndex;
    /**
     * Open confirm panel. It is drawn over the box and receives every key while set.
     */
    private MenuBase subPanel;

    public OptionsMenu()
    {
    }

    /**
     * The box is 82 wide and 65 tall, or 75 tall when expanded.
     */
    public void draw()
    {
        if (expanded)
            drawOptions(GameMidlet.screenWidth - 82, GameMidlet.screenHeight - 75, 82, 75);
        else
            drawOptions(GameMidlet.screenWidth - 82, GameMidlet.screenHeight - 65, 82, 65);
        if (subPanel != null)
            subPanel.draw();
    }

    /**
     * Rows are 10 pixels high from y+8, so the highlight for index i covers y+8+10i. The volume
     * text sits on row 1 at y+20, or on row 2 at y+30 when expanded, and the vibration state sits
     * on the next row.
     */
    private void drawOptions(int x, int y, int width, int height)
    {
        MenuBase.drawBox(x, y, width, height);
        MenuBase.fillRect(x + 5, y + 8 + selectedIndex * 10, width - 10, 10, 9457744);
        if (expanded)
            Painter.drawWrappedText(GameMidlet.texts.get(13), x + 10, y + 10, width - 15, 4, 3);
        else
            Painter.drawWrappedText(GameMidlet.texts.get(12), x + 10, y + 10, width - 15, 4, 3);
        int rowOffset = 20;
        if (expanded)
            rowOffset += 10;
        Painter.drawString((new StringBuffer()).append("(").append(SoundManager.getVolume()).append(")").toString(), x + width - 8, y + rowOffset, 24);
        if (SoundManager.isVibrationEnabled())
            Painter.drawString("(ON)", x + width - 7, y + rowOffset + 10, 24);
        else
            Painter.drawString("(OFF)", x + width - 7, y + rowOffset + 10, 24);
    }

    public void reset()
    {
    }

    public int handleKey(int keyCode)
    {
        lastIndex = expanded ? 5 : 4;
        if (subPanel != null)
        {
            int result = subPanel.handleKey(keyCode);
            // Any non-zero result closes the panel. Results other than 10, 12 and 15 then give 0.
            if (result != 0)
            {
                subPanel.reset();
                subPanel = null;
            }
            switch (result)
            {
            case 10:
                return 10;

            case 12:
                return 12;

            case 15:
                return 15;
            }
        } else
        {
            switch (keyCode)
            {
            // -1 and -2 move the highlight and wrap at both ends; for example, -2 on the last row
            // goes to 0.
            case -1:
                if (selectedIndex > 0)
                    selectedIndex--;
                else
                    selectedIndex = lastIndex;
                break;

            case -2:
                if (selectedIndex < lastIndex)
                    selectedIndex++;
                else
                    selectedIndex = 0;
                break;

            // -3 lowers and -4 raises the volume, playing sound 2 as a sample. On the vibration
            // row, either key toggles vibration and calls vibrate2(100) when it turns on.
            case -3:
                if (expanded)
                {
                    switch (selectedIndex)
                    {
                    case 2:
                        SoundManager.volumeDown();
                        SoundManager.play(2, false);
                        break;

                    case 3:
                        SoundManager.setVibrationEnabled(!SoundManager.isVibrationEnabled());
                        if (SoundManager.isVibrationEnabled())
                            SoundManager.vibrate2(100);
                        break;
                    }
                } else
                {
                    switch (selectedIndex)
                    {
                    case 1:
                        SoundManager.volumeDown();
                        SoundManager.play(2, false);
                        break;

                    case 2:
                        SoundManager.setVibrationEnabled(!SoundManager.isVibrationEnabled());
                        if (SoundManager.isVibrationEnabled())
                            SoundManager.vibrate2(100);
                        break;
                    }
                }
                break;

            case -4:
                if (expanded)
                {
                    switch (selectedIndex)
                    {
                    case 2:
                        SoundManager.volumeUp();
                        SoundManager.play(2, false);
                        break;

                    case 3:
                        SoundManager.setVibrationEnabled(!SoundManager.isVibrationEnabled());
                        if (SoundManager.isVibrationEnabled())
                            SoundManager.vibrate2(100);
                        break;
                    }
                    
                } else
                {
                    switch (selectedIndex)
                    {
                    default:
                        break;

                    case 1:
                        SoundManager.volumeUp();
                        SoundManager.play(2, false);
                        break;

                    case 2:
                        SoundManager.setVibrationEnabled(!SoundManager.isVibrationEnabled());
                        if (SoundManager.isVibrationEnabled())
                            SoundManager.vibrate2(100);
                        break;
                    }
                }
                break;

            // On the volume row the select key only raises the volume. The rows that open panel
            // types 5 and 4 save GameState first.
            case -5:
                if (expanded)
                {
                    switch (selectedIndex)
                    {
                    case 0:
                        GameState.save();
                        return 99;

                    case 1:
                        // Only the expanded menu has this row and panel type 11.
                        subPanel = new MenuPanel();
                        ((MenuPanel)subPanel).setType(11);
                        break;

                    case 2:
                        SoundManager.volumeUp();
                        SoundManager.play(2, false);
                        break;

                    case 3:
                        SoundManager.setVibrationEnabled(!SoundManager.isVibrationEnabled());
                        if (SoundManager.isVibrationEnabled())
                            SoundManager.vibrate2(100);
                        break;

                    case 4:
                        GameState.save();
                        subPanel = new MenuPanel();
                        ((MenuPanel)subPanel).setType(5);
                        break;

                    case 5:
                        GameState.save();
                        subPanel = new MenuPanel();
                        ((MenuPanel)subPanel).setType(4);
                        break;
                    }
                    
                } else
                {
                    switch (selectedIndex)
                    {
                    case 0:
                        GameState.save();
                        return 99;

                    case 1:
                        SoundManager.volumeUp();
                        SoundManager.play(2, false);
                        break;

                    case 2:
                        SoundManager.setVibrationEnabled(!SoundManager.isVibrationEnabled());
                        if (SoundManager.isVibrationEnabled())
                            SoundManager.vibrate2(100);
                        break;

                    case 3:
                        GameState.save();
                        subPanel = new MenuPanel();
                        ((MenuPanel)subPanel).setType(5);
                        break;

                    case 4:
                        GameState.save();
                        subPanel = new MenuPanel();
                        ((MenuPanel)subPanel).setType(4);
                        break;
                    }
                }
                break;

            // Saves and returns 99 from any row.
            case -8:
            case -7:
                GameState.save();
                return 99;
            }
        }
        return 0;
    }
}
