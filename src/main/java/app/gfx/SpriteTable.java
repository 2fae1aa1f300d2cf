/*
 * Holds parallel per-sprite arrays of one size, all indexed alike.
 */
package app.gfx;

import javax.microedition.lcdui.Image;

public class SpriteTable {

	public short[] xs;
	public short[] ys;
	public short[] frameIds;
	public Image[] images;
	public int count;
	public int frameCount;
	
	public SpriteTable(int size) {
		xs      = new short[size];
		ys      = new short[size];
		frameIds = new short[size];
		// The table size, or 1 when the table is empty.
		frameCount = frameIds.length > 0 ? frameIds.length : 1;
		images  = new Image[size];
	}
}
