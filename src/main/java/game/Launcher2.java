/*
 * Catches a falling flyer beside the pad, plays eight animation steps, then drops it one tile to
 * the facing side and two tiles below. The level's actor is held here until the drop.
 */
package game;

import app.gfx.PzxLoader;
import app.gfx.SoundManager;

/**
 * Pad that holds the flyer for a few frames and then releases it to the side and below.
 */
class Launcher2 extends GameObject {
	private boolean facingRight;
	private boolean launching;
	private int launcherPhase;

	Launcher2(int col, int row, boolean facingRight) {
		super(col, row);
		this.facingRight = facingRight;
	}

	void update() {
		if (launching) {
			if (launcherPhase == 1) {
				SoundManager.play(10, false);
			}
			// The sound plays on the second update, once phase has reached 1.
			++launcherPhase;
			if (launcherPhase == 8) {
				player.x = x + (facingRight ? 1020 : -1020);
				player.y = y + 1020 * 2;
				player.dx = 0;
				player.dy = 273;
				level.setActor(null);
			} else if (launcherPhase == 9) {
				// One extra tick keeps the last frame after the flyer leaves.
				launching = false;
			}
		}
	}

	void draw() {
		int frame = facingRight ? 79 : 89;
		if (launching) frame += 1 + launcherPhase;

		PzxLoader.paintEntry(sprites, x / 60, y / 60, frame);
	}

	void collide() {
		// No launching guard, so a new catch restarts the phase; the catch point is one tile on
		// the side opposite the facing.
		if (player.dy > 0 && Math.abs(x + (facingRight ? -1020 : 1020) - player.x) < 1020 / 2 && Math.abs(y - 1020 / 2 - player.y) < 612) {
			launching = true;
			launcherPhase = 0;
			level.setActor(this);
		}
	}
}
