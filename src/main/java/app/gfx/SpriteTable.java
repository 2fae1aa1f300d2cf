/*
 * Holds parallel per-sprite arrays of one size, all indexed alike.
 */
package app.gfx;

import javax.microedition.lcdui.Image;

public class SpriteTable {

	public short[] ids;
	public short[] extras;
	public short[] widths;
	public Image[] images;
	public int index;
	public int frameCount;
	
	public SpriteTable(int size) {
		ids     = new short[size];
		extras  = new short[size];
		widths  = new short[size];
		// The table size, or 1 when the table is empty.
		frameCount = widths.length > 0 ? widths.length : 1;
		images  = new Image[size];
	}
}
