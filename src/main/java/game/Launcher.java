/*
 * Runs a pad that deflects a falling player up and sideways.
 */
package game;

import app.gfx.PzxLoader;
import app.gfx.SoundManager;

class Launcher extends GameObject {
    private boolean left;

    private int cooldown;

    Launcher(int col, int row, boolean left) {
        super(col, row);
        this.left = left;
    }

    void draw() {
        int frame = left ? 44 : 45;
        PzxLoader.paintEntry(GameObject.sprites, this.x / 60, this.y / 60, frame);
    }

    void collide() {
        // The cooldown counts collide calls, so a deflected player is not caught again for 10 of
        // them.
        if (cooldown > 0) {
            --cooldown;
            return;
        }
        if (GameObject.player.dy > 0) {
            if (Math.abs(GameObject.player.x - this.x) < 510) {
                if (Math.abs(GameObject.player.y - this.y) < 612) {
                    // Places the player 340 above the pad. A left pad sends the player in the +x
                    // direction at 273, with an upward speed of 491.
                    GameObject.player.x = this.x;
                    GameObject.player.y = this.y - 340;
                    GameObject.player.dx = left ? 273 : -273;
                    GameObject.player.dy = -491;
                    cooldown = 10;
                    SoundManager.play(4, false);
                }
            }
        }
    }
}
