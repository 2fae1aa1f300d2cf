/*
 * Runs a pad that, when the player falls onto it, holds them through a 15-tick animation and then
 * launches them upward. The launch speed comes from isqrt(510000 * countType), and countType is
 * read from flag bits. collide arms it and sets the level actor, update counts ticks and fires the
 * launch, and draw picks the animation frame from the tick.
 */
package game;

import app.gfx.PzxLoader;
import app.gfx.ResourceUtil;
import app.gfx.SoundManager;

class Countdown extends GameObject {
    private boolean active;
    private int duration;
    private int tick;

    Countdown(int col, int row, long flags) {
        super(col, row);
        int countType;
        // Bits are tested from the highest down, so the top set bit fixes countType at 12 to 2.
        // With none set, countType is 1.
        if ((flags & 137438953472L) != 0L) {
            countType = 12;
        } else if ((flags & 274877906944L) != 0L) {
            countType = 11;
        } else if ((flags & 549755813888L) != 0L) {
            countType = 10;
        } else if ((flags & 1099511627776L) != 0L) {
            countType = 9;
        } else if ((flags & 2199023255552L) != 0L) {
            countType = 8;
        } else if ((flags & 4398046511104L) != 0L) {
            countType = 7;
        } else if ((flags & 8796093022208L) != 0L) {
            countType = 6;
        } else if ((flags & 17592186044416L) != 0L) {
            countType = 5;
        } else if ((flags & 35184372088832L) != 0L) {
            countType = 4;
        } else if ((flags & 70368744177664L) != 0L) {
            countType = 3;
        } else if ((flags & 140737488355328L) != 0L) {
            countType = 2;
        } else {
            countType = 1;
        }
        duration = ResourceUtil.isqrt(510000 * countType);
    }

    void update() {
        if (!active) {
            return;
        }
        tick++;
        // The launch fires at tick 15. The pad resets at tick 17, and until then collide ignores
        // the player.
        if (tick == 15) {
            GameObject.player.dx = 0;
            GameObject.player.dy = -duration + 125;
            GameObject.player.x = x;
            GameObject.player.y = y;
            GameObject.level.setActor(null);
            SoundManager.play(7, false);
        } else if (tick > 16) {
            active = false;
        }
    }

    void draw() {
        int frame = 0;
        if (active) {
            // The ticks map to frames: 0–1 gives 100, 2–5 gives 101, 6–8 gives 102–104, 9–10 gives
            // 105, 11–13 gives 106, and 14–16 gives 107–109.
            if (tick < 2) {
                frame = 100;
            } else if (tick < 6) {
                frame = 101;
            } else if (tick < 9) {
                frame = 99 + tick - 3;
            } else if (tick < 11) {
                frame = 105;
            } else if (tick < 14) {
                frame = 106;
            } else {
                frame = 99 + tick - 6;
            }
        } else {
            frame = 99;
        }
        PzxLoader.paintEntry(GameObject.sprites, x / 60, y / 60, frame);
    }

    void collide() {
        if (active || GameObject.player.dy <= 0) {
            return;
        }
        // The pad needs a falling player within 510 horizontally and 612 vertically.
        if (Math.abs(GameObject.player.x - x) < 510 && Math.abs(GameObject.player.y - y) < 612) {
            active = true;
            tick = 0;
            GameObject.level.setActor(this);
        }
    }
}
