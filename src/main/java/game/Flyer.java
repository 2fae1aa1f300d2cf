/*
 * Models the player body, which falls under a gravity of 250 per update until a burst plays out.
 * update returns false only on the update that ends a burst.
 */
package game;

import app.gfx.PzxLoader;
import app.gfx.SoundManager;

class Flyer {
    int x;
    int y;
    int dx;
    int dy;
    private boolean bursting;
    private int phase;
    private boolean pending;

    boolean update() {
        if (bursting) {
            // The sound and vibration fire once, on the first burst update. The burst then ends
            // after the phase passes 3.
            if (phase == 0) {
                SoundManager.play(11, false);
                SoundManager.vibrate2(300);
            }
            phase++;
            if (phase > 3) {
                pending = false;
                bursting = false;
                return false;
            }
        } else {
            x += dx;
            y += dy;
            dy += 250;
        }
        return true;
    }

    void startBurst() {
        phase = 0;
        bursting = true;
    }

    public boolean isBursting() {
        return bursting;
    }

    void draw() {
        int frame = 0;
        if (bursting) {
            // Burst frames run from 61 to 64, following the phase.
            frame = 61 + phase;
        }
        PzxLoader.paintEntry(GameObject.sprites, x / 60, y / 60, frame);
    }
}
