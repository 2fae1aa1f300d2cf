/*
 * Runs a pad that catches a falling player and, one update later, launches them diagonally. The
 * horizontal and upward speeds are derived in the constructor from two flag-bit levels.
 */
package game;

import app.gfx.PzxLoader;
import app.gfx.SoundManager;

class Swooper extends GameObject {
    private boolean facingRight;
    private boolean active;
    private int speed;   // Horizontal launch speed
    private int distance; // Upward launch speed
    private int step;

    Swooper(int col, int row, long flags, boolean facingRight) {
        super(col, row);
        this.facingRight = facingRight;
        int speedLevel;
        // speedLevel comes from the highest set bit, from 8 down to 2, and is 1 if none is set.
        if ((flags & 536870912L) != 0L) {
            speedLevel = 8;
        } else if ((flags & 1073741824L) != 0L) {
            speedLevel = 7;
        } else if ((flags & 2147483648L) != 0L) {
            speedLevel = 6;
        } else if ((flags & 4294967296L) != 0L) {
            speedLevel = 5;
        } else if ((flags & 8589934592L) != 0L) {
            speedLevel = 4;
        } else if ((flags & 17179869184L) != 0L) {
            speedLevel = 3;
        } else if ((flags & 34359738368L) != 0L) {
            speedLevel = 2;
        } else {
            speedLevel = 1;
        }
        int lengthLevel;
        // lengthLevel runs from 12 down to 1, and is 0 if none is set.
        if ((flags & 137438953472L) != 0L) {
            lengthLevel = 12;
        } else if ((flags & 274877906944L) != 0L) {
            lengthLevel = 11;
        } else if ((flags & 549755813888L) != 0L) {
            lengthLevel = 10;
        } else if ((flags & 1099511627776L) != 0L) {
            lengthLevel = 9;
        } else if ((flags & 2199023255552L) != 0L) {
            lengthLevel = 8;
        } else if ((flags & 4398046511104L) != 0L) {
            lengthLevel = 7;
        } else if ((flags & 8796093022208L) != 0L) {
            lengthLevel = 6;
        } else if ((flags & 17592186044416L) != 0L) {
            lengthLevel = 5;
        } else if ((flags & 35184372088832L) != 0L) {
            lengthLevel = 4;
        } else if ((flags & 70368744177664L) != 0L) {
            lengthLevel = 3;
        } else if ((flags & 140737488355328L) != 0L) {
            lengthLevel = 2;
        } else if ((flags & 281474976710656L) != 0L) {
            lengthLevel = 1;
        } else {
            lengthLevel = 0;
        }
        speed = 126 + 126 * speedLevel;
        // Worked example: speedLevel 1 gives a speed of 252, and 250*1020/252 = 1011, halved to
        // 505. Adding lengthLevel*speed/speedLevel gives 1009 when lengthLevel is 2.
        distance = 250 * speedLevel * 1020 / speed / 2 + lengthLevel * speed / speedLevel;
    }

    void update() {
        if (!active) {
            return;
        }
        // Step 0 plays the sound, step 1 launches, and step 4 ends the sequence.
        if (step == 0) {
            SoundManager.play(3, false);
        }
        step++;
        if (step == 1) {
            GameObject.player.dx = facingRight ? speed : -speed;
            GameObject.player.dy = -distance + 125;
            GameObject.player.x = x;
            GameObject.player.y = y;
            GameObject.level.setActor(null);
        } else if (step > 3) {
            active = false;
        }
    }

    void draw() {
        int frame = facingRight ? 36 : 40;
        if (active) {
            // The idle sprite is 36 or 40. It adds 2 before the launch and 3 after.
            frame += step == 0 ? 2 : 3;
        }
        PzxLoader.paintEntry(GameObject.sprites, x / 60, y / 60, frame);
    }

    void collide() {
        // collide does not check active, so any falling overlap restarts the sequence at step 0.
        if (GameObject.player.dy > 0 && Math.abs(GameObject.player.x - x) < 510 && Math.abs(GameObject.player.y - y) < 612) {
            active = true;
            step = 0;
            GameObject.level.setActor(this);
        }
    }
}
