/*
 * Catches a falling flyer, holds it on a spring line while the level's actor points at this
 * cannon, and flings it upward once it swings back above the rest line. collide starts the catch,
 * update runs the spring and the launch, and onHit can lower the stored counter, which strengthens
 * the launch.
 */
package game;

import app.gfx.Painter;
import app.gfx.PzxLoader;
import app.gfx.ResourceUtil;
import app.gfx.SoundManager;

/**
 * Elastic platform that catches the falling flyer and flings it back upward.
 */
class Cannon extends GameObject {
	static final int MAX_FALL = ResourceUtil.isqrt(2295000);
        static final int MAX_BOUNCE = ResourceUtil.isqrt(2295000);
        static final int MIN_BOUNCE = ResourceUtil.isqrt(170000);

	private int state;
	private int timer;
	private int counter;
	private int kind;
	private int color;
	/**
	 * True for every kind except 52; chooses the launch formula and which recovery state follows.
	 */
	private boolean bouncier;
	private int velocity;

	Cannon(int col, int row, int kind, int color) {
		super(col, row);
		this.kind = kind;
		this.color = color;
		bouncier = kind != 52;
	}

	void reset() {
		state = 0;
	}

	void update() {
		++timer;
		if (state == 2) {
			// After a launch the cannon ignores the flyer briefly: state 2 ends after 3 updates,
			// state 3 after 17.
			if (timer > 2) {
				reset();
			}
			return;
		} else if (state == 3) {
			if (timer > 16) {
				reset();
			}
			return;
		} else if (state != 1) return;

		if (level.getActor() != this) {
			reset();
			return;
		}

		if (player.y <= y && player.dy < 0) {
			if (bouncier) {
				// Integer math weakens the launch as counter grows: counter 0 gives -MAX_FALL,
				// counter 3 gives -MAX_FALL + MAX_FALL*240/300, and 4 or more clamps to 0.
				player.dy = Math.min(0, -MAX_FALL + MAX_FALL * counter * 80 / 300);
			} else {
				// For velocity 600 and counter 0 the raw value is -720, which is then clamped to
				// lie between -MAX_BOUNCE and -MIN_BOUNCE.
				player.dy = Math.max(Math.min(-MIN_BOUNCE, -6 * velocity / 5 + velocity * counter * 80 / 300), -MAX_BOUNCE);
			}
			level.setActor(null);
			state = bouncier ? 3 : 2;
			timer = 0;
			SoundManager.play(8, false);
		} else {
			player.x += player.dx;
			player.y += player.dy;
			// Spring pull: 300 units below the rest line subtracts 150 from dy.
			player.dy += (y - player.y) / 2;
		}
	}

	void draw() {
		if (state != 3) {
			if (state == 1 && player.y > y) {
				Painter.drawLine(x / 60 - 19, y / 60, player.x / 60, player.y / 60, color);
				Painter.drawLine(x / 60 + 19, y / 60, player.x / 60, player.y / 60, color);
				Painter.drawLine(x / 60 - 19, y / 60 + 1, player.x / 60, player.y / 60 + 1, color);
				Painter.drawLine(x / 60 + 19, y / 60 + 1, player.x / 60, player.y / 60 + 1, color);
			} else {
				Painter.drawLine(x / 60 - 19, y / 60, x / 60 + 19, y / 60, color);
				Painter.drawLine(x / 60 - 19, y / 60 + 1, x / 60 + 19, y / 60 + 1, color);
			}
		}

		PzxLoader.paintEntry(sprites, x / 60, y / 60, kind);
		if (state == 1) player.draw();
	}

	void collide() {
		if (state == 0 && player.dy > 0 && Math.abs(player.x - x) < 612 && Math.abs(player.y - y) < 765) {
			state = 1;
			player.x = x;
			velocity = player.dy;
			player.dx = 0;
			counter = level.getTicks();
			timer = 0;
			level.setActor(this);
		}
	}

	void onHit() {
		// Only a counter above 6 is replaced, and timer counts from the catch.
		if (counter > 6) counter = Math.max(0, timer - 1);
	}
}
