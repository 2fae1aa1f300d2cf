/*
 * Blinks while idle; when the flyer comes near it makes the flyer burst, and on the last page it
 * also detonates, ending in state 2, which draws nothing and which Plane reads as a cleared floor
 * tile.
 */
package game;

import app.gfx.PzxLoader;

/**
 * Explosive stud that triggers timed blasts when the flyer is close.
 */
class Mine extends GameObject {
	private int timer;
	private int state;

	Mine(int col, int row) {
		super(col, row);
	}

	void update() {
		++timer;
		switch (state) {
			case 0:
				break;
			case 1:
				if (timer > 3) {
					state = 2;
					timer = 0;
				}
				break;
			case 2:
				// Holding timer at 0 stops it counting once the mine is gone.
				timer = 0;
				break;
		}
	}

	void draw() {
		switch (state) {
			case 0:
				// timer/2 % 2 alternates frames 59 and 60 every two ticks.
				PzxLoader.paintEntry(sprites, x / 60, y / 60, 59 + timer / 2 % 2);
				break;
			case 1:
				PzxLoader.paintEntry(sprites, x / 60 + 5, y / 60, 61 + timer % 3);
				PzxLoader.paintEntry(sprites, x / 60 - 5, y / 60, 61 + timer % 3);
				break;
			case 2:
				break;
		}
	}

	void collide() {
		if (state == 0 && !player.isBursting() && Math.abs(player.x - x) < 612 && Math.abs(player.y - y) < 1020) {
			player.startBurst();
			if (level.onLastPage) {
				state = 1;
				timer = 0;
			}
		}
	}

	/**
	 * Returns the explosive state (0 idle, 1 detonating, 2 gone).
	 */
	public int getState() {
		return state;
	}
}
