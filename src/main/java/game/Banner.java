/*
 * Draws a text sprite at a fixed spot and can launch the player upward from it. showText picks the
 * sprite by id, and launch hands the player to the level as the current actor.
 */
package game;

import app.gfx.PzxLoader;
import app.gfx.ResourceUtil;
import app.gfx.SoundManager;

public class Banner extends GameObject {
    private boolean shown;

    public Banner(int col, int row) {
        super(col, row);
    }

    void draw() {
    }

    /**
     * Ids up to 22 draw one sprite. Ids 23 to 29 draw backing sprite 139, with the text 50 units
     * higher. The id-17 sound plays only once per Banner.
     */
    void showText(int textId) {
        if (textId > 29) {
            return;
        }
        if (textId <= 22) {
            if (textId == 11) {
                SoundManager.play(12, false);
            }
            if (textId == 17 && !shown) {
                SoundManager.play(13, false);
                shown = true;
            }
            PzxLoader.paintEntry(GameObject.sprites, x/60, y/60, 117 + textId);
        } else {
            PzxLoader.paintEntry(GameObject.sprites, x/60, y/60, 139);
            PzxLoader.paintEntry(GameObject.sprites, x/60, y/60 - 50, 117 + textId);
        }
    }

    void launch() {
        GameObject.player.dx = 0;
        // Upward speed is 500 more than the -dropHeight + 125 launch that Bomber uses.
        GameObject.player.dy = -ResourceUtil.isqrt(2040000) + 125 - 500;
        GameObject.player.x = x;
        GameObject.player.y = y;
        GameObject.level.setActor(this);
    }
}
