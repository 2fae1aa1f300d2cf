/*
 * Holds a falling flyer through a wind-up (state 1) and a throw window (state 2), then rests while
 * the arm winds back (state 3). Hitting during the window throws the flyer upward; letting the
 * window pass drops it beside the catapult.
 */
package game;

import app.gfx.PzxLoader;
import app.gfx.SoundManager;

/**
 * Catapult that holds the flyer and throws it sideways.
 */
class Catapult extends GameObject {
	private boolean facingRight;
	private int state;
	private int phase;

	Catapult(int col, int row, boolean facingRight) {
		super(col, row);
		this.facingRight = facingRight;
	}

	void update() {
		switch (state) {
			case 0:
				break;
			case 1:
				++phase;
				if (phase == 4) {
					state = 2;
					phase = 0;
				}
				break;
			case 2:
				++phase;
				if (phase > 5) {
					state = 3;
					level.setActor(null);
					// Auto release after 6 ticks: the flyer lands beside and below, drifting
					// sideways and falling.
					player.x = x + (facingRight ? 340 : -340);
					player.y = y + 765;
					player.dx = facingRight ? 84 : -84;
					player.dy = 294;
				}
				break;
			case 3:
				// Entered with phase 6 from the auto release, or 1 to 5 from onHit, so the rewind
				// takes at most three ticks.
				phase -= 2;
				if (phase <= 0) {
					phase = 0;
					state = 0;
					SoundManager.play(6, false);
				}
				break;
		}
	}

	void draw() {
		int dir = facingRight ? 10 : 23;
		int frame = dir;
		switch (state) {
			case 0:
				break;
			case 1:
				frame = dir + 6 + phase / 2;
				break;
			case 2:
				// Frames at dir+7 onward show the arm during the throw window; state 3 plays the
				// first frames back down to dir.
				frame = dir + 7 + Math.min(phase, 5);
				break;
			case 3:
				frame = dir + Math.min(phase, 5);
				break;
		}

		PzxLoader.paintEntry(sprites, x / 60, y / 60, frame);
	}

	void collide() {
		if (state == 0 && player.dy > 0 && Math.abs(player.x - x) < 510 && Math.abs(player.y - y) < 612) {
			state = 1;
			phase = 0;
			level.setActor(this);
		}
	}

	void onHit() {
		if (state == 2 && phase >= 1 && phase <= 5) {
			state = 3;
			level.setActor(null);
			player.x = x;
			player.y = y;
			// An early hit (phase 1 to 3) gives the weaker throw, phase 4 or 5 the stronger one.
			if (phase < 4) {
				player.dx = facingRight ? 294 : -294;
				player.dy = -1036;
			} else {
				player.dx = facingRight ? 399 : -399;
				player.dy = -1352;
			}
		}
	}
}
