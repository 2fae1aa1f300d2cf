/*
 * Runs a bounded patrolling enemy that, on touching the player, plays a loss sequence and then
 * calls level.loseLife.
 */
package game;

import app.gfx.PzxLoader;
import app.gfx.SoundManager;

class Hopper extends BoundedMover {
    private int state;
    private int frame;

    Hopper(int col, int row, long flags) {
        super(col, row, flags);
    }

    void move(int delta) {
        super.move(delta);
        minY += 1020 * delta;
        maxY += 1020 * delta;
    }

    void update() {
        // State 2 is final. Both update and draw do nothing after the life is lost.
        if (state == 2) {
            return;
        }
        frame++;
        if (state == 1) {
            if (frame == 14) {
                SoundManager.play(11, false);
                SoundManager.vibrate2(300);
            } else if (frame / 2 == 13) {
                GameObject.level.loseLife();
                state = 2;
            }
        } else {
            x += dx;
            y += dy;
            if (x <= minX || x >= maxX) {
                dx = -dx;
                if (bounces) {
                    dy = -dy;
                    return;
                }
            }
            if (y <= minY || y >= maxY) {
                dy = -dy;
            }
        }
    }

    void draw() {
        int frame = 0;
        int droop = 0;
        switch (state) {
            case 0:
                // Cycles 65 to 68 while moving right, or 69 to 72 otherwise, advancing every
                // update.
                frame = (dx > 0 ? 65 : 69) + this.frame % 4;
                break;
            case 1: {
                int frame2 = this.frame / 2;
                // Flickers between 73 and 74, steps through 75 to 78 at half-frames 7 to 10, and
                // then holds 78 while sinking 8 and then 25 drawn units.
                if (frame2 < 2) {
                    frame = 73;
                    droop = 0;
                } else if (frame2 < 3) {
                    frame = 74;
                    droop = 0;
                } else if (frame2 < 5) {
                    frame = 73;
                    droop = 0;
                } else if (frame2 < 6) {
                    frame = 74;
                    droop = 0;
                } else if (frame2 < 7) {
                    frame = 73;
                    droop = 0;
                } else if (frame2 < 11) {
                    frame = 73 + frame2 - 5;
                } else {
                    frame = 78;
                    if (frame2 == 11) {
                        droop = 8;
                    } else {
                        droop = 25;
                    }
                }
            }
            break;
            case 2:
                return;
        }
        PzxLoader.paintEntry(sprites, x / 60, y / 60 + droop, frame);
    }

    void collide() {
        // Unlike other objects, this one does not check whether the player is falling, so contact
        // from any direction triggers it.
        if (state == 0
                && Math.abs(GameObject.player.x - x) < 612
                && Math.abs(GameObject.player.y - y) < 612) {
            state = 1;
            frame = 0;
            GameObject.level.setActor(this);
        }
    }
}
