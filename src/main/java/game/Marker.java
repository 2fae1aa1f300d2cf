/*
 * Places a static background sprite at a random x from 1800 upward on a given row, drawn with
 * sprite frame + 3.
 */
package game;

import app.gfx.PzxLoader;
import app.gfx.ResourceUtil;
import app.gfx.SpriteData;
import core.GameMidlet;

class Marker extends GameObject {
    static SpriteData image;
    static final int baseTime = (GameMidlet.screenWidth - 30)*60;
    private int frame;

    Marker(int row, int frame) {
        this.row = row;
        x = 1800 + ResourceUtil.nextInt(baseTime - 1800);
        y = (this.row + 1)*1020;
        this.frame = frame;
    }

    void draw() {
        PzxLoader.paintImageOp(image, x/60, y/60, frame + 3, 3);
    }
}
