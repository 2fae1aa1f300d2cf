/*
 * Base for every screen. The game loop calls poll each frame, poll hands the single pending key to
 * onKey, and a non-zero result becomes a screen change. Also provides two transition effects that
 * cover an area.
 */
package core;

import app.gfx.Painter;

public abstract class BaseScreen
{
    
    /**
     * -99 means no key; a second press before the next poll overwrites the first.
     */
    private int pendingKey = -99;

    protected void setKey(int key)
    {
        this.pendingKey = key;
    }

    protected void onKeyReleased(int key)
    {
    }

    protected int poll()
    {
        int key = this.pendingKey;
        this.pendingKey = -99;
        // onKey runs every frame even with -99, so subclasses also do timed work there; returning
        // 0 keeps this screen.
        return this.onKey(key);
    }

    protected int onKey(int key)
    {
        return 0;
    }

    protected void load()
    {
    }

    protected void unload()
    {
    }

    protected abstract void paint2();

    // Covers the area with a grid of black dots that shrink as step grows; a step below 2 fills it black.
    public void drawTransitionIn(int x, int y, int width, int height, int cellSize, int step)
    {
        int cols = width / cellSize;
        int rows = height / cellSize;
        // offset is half of dotSize, so each dot is centred on a grid point: cellSize 16 and step
        // 6 give dots 12 wide, starting 6 up and left. The loops are inclusive to cover the
        // leftover edge, and cellSize must be positive.
        int offset = (cellSize - (step - 2)) / 2;
        int dotSize = cellSize - (step - 2);
        Painter.setClip(x, y, width, height);
        if (step < 2)
            Painter.fillRect(x, y, width, height, 0);
        else if (dotSize > 0)
        {
            for (int col = 0; col <= cols; ++col)
                for (int row = 0; row <= rows; ++row)
                    Painter.fillArc(x - offset + col * cellSize, y - offset + row * cellSize, dotSize, dotSize, 0, 360, 0);
        }
        Painter.setClip(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
    }

    // Two black panels close in from the sides, then a white centre line shrinks away.
    public void drawTransitionOut(int x, int y, int width, int height, int closeFrames, int frame)
    {
        if (frame < closeFrames)
        {
            // Integer split: width 176 over 8 frames gives 11 per frame, so frame 4 draws 44 on
            // each side.
            int sliceWidth = width / 2 / closeFrames;
            Painter.fillRect(x, y, sliceWidth * frame, height, 0);
            Painter.fillRect(x + width - sliceWidth * frame, y, sliceWidth * frame, height, 0);
        }
        else if (frame >= closeFrames && frame < closeFrames + 1)
        {
            Painter.fillRect(x, y, width, height, 0);
            Painter.fillRect(x + width / 2, y, 1, height, 16777215);
        }
        else
        {
            int shrinkStep = frame - closeFrames;
            Painter.fillRect(x, y, width, height, 0);
            // With height 208 the line loses 69 per step: step 1 starts 34 down and is 141 long,
            // and step 3 is 3 long.
            Painter.fillRect(x + width / 2, y + height / 3 * shrinkStep / 2, 1, height - height / 3 * shrinkStep + 2, 16777215);
        }
    }
}
