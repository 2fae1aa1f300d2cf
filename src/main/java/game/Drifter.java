/*
 * Moves a background sprite leftward at a random speed and wraps it back to the right edge.
 */
package game;

import app.gfx.PzxLoader;
import app.gfx.ResourceUtil;
import app.gfx.SpriteData;
import core.GameMidlet;

public class Drifter extends GameObject {
    public static SpriteData image;
    static final int endTime = (GameMidlet.screenWidth + 30)*60;
    private int frame;
    private int speed;

    public Drifter(int row, int frame) {
        this.row = row;
        // The start x is a random offset above -1800, spread up to endTime.
        x = -1800 + ResourceUtil.nextInt(endTime - -1800);
        y = (this.row + 1)*1020;
        this.frame = frame;
        // The speed is 42 plus a random extra from ResourceUtil.nextInt(42).
        speed = 42 + ResourceUtil.nextInt(42);
    }

    public void update() {
        x -= speed;
        // Once the sprite leaves past -1800, it reappears at endTime.
        if (x < -1800) {
            x = endTime;
        }
    }

    public void draw() {
        PzxLoader.paintImageOp(image, x/60, y/60, frame, 3);
    }
}
