package app.gfx;

import javax.microedition.lcdui.Image;

public class SpriteData
{
    // Sub-tables.
    public SpriteTable[] pieces;
    // Images.
    public Image[] frames;
    // Entry properties (parallel arrays).
    public byte[] flags;
    public short[] xs;
    public short[] ys;
    public short[] widths;
    public short[] heights;
    // Counts.
    public short frameCount;
    public short pieceCount;
    // Frame format of the archive (1 or 4).
    public int format = 0;

    /** Allocates the per-entry property arrays. */
    public void allocate(int count)
    {
        this.flags = new byte[count];
        this.xs = new short[count];
        this.ys = new short[count];
        this.widths = new short[count];
        this.heights = new short[count];
    }
}
