/*
 * Moves a plane through timed modes: mode 0 idles, mode 1 flies sideways, mode 2 is a long pause,
 * mode 3 aims at a point ahead and above and bursts a flyer there, and mode 4 lands. trigger ends
 * each timed mode and picks the next at random; reverseAtEdge and landOnPlatform read the mine row
 * 122 of the level grid to turn or land where mines are gone.
 */
package game;

import core.GameMidlet;
import app.gfx.Painter;
import app.gfx.PzxLoader;
import app.gfx.ResourceUtil;
import app.gfx.SoundManager;
import app.gfx.SpriteData;

/**
 * Flying enemy that patrols the arena, records aim, and can strafe the flyer.
 */
public class Plane extends GameObject {
	/**
	 * Static, so setSprite on any instance changes every plane's sheet.
	 */
	static SpriteData sprite;

	/**
	 * tick counts updates since the last mode change; phase advances once per three ticks.
	 */
	private int tick;
	private int phase;
	private int heading;
	private int mode;
	private int aimX;
	private int aimY;

	/**
	 * Creates a plane aligned to the normal flight lane.
	 */
	public Plane(int col, int row) {
		super(col, row);
		// 1080/3 raises the plane 360 units above the tile-based position.
		y -= 1080 / 3;
	}

	void update() {
		phase += tick++ % 3 == 0 ? 1 : 0;

		// Beyond 2400 units from the scaled screen centre the plane turns; turn also steps it 180
		// units the new way.
		if (Math.abs(x - 60 * GameMidlet.centerX) > 60 * 40) {
			turn();
		}

		switch (mode) {
			case 0:
				trigger(2, phase);
				break;
			case 1:
				trigger(4, phase);
				break;
			case 2:
				trigger(10, phase);
				break;
			case 3:
				// tick is reset when mode 3 starts, so the sound plays once, six ticks in.
				if (tick == 6) {
					SoundManager.play(1, false);
				}
				// A finished strafe always returns to mode 0, overriding the random pick.
				if (trigger(7, phase)) {
					mode = 0;
				}
				break;
			case 4:
				if (phase < 6) {
					y -= 60;
				} else {
					// Landing rises 60 per tick for six phases, then drops faster each phase.
					y += 360 * phase;
				}
				break;
		}

		if (mode == 1) {
			if (heading == 0) x -= 120;
			else x += 120;
		}

		// Aim point lies 2460 units ahead of the heading and 1260 above.
		if (heading == 0) {
			aimX = x - 2460;
			aimY = y - 1260;
		} else {
			aimX = x + 2460;
			aimY = y - 1260;
		}
	}

	private void turn() {
		heading = heading == 0 ? 1 : 0;
		if (heading == 0) x -= 180;
		else x += 180;
	}

	void draw() {
		switch (mode) {
			case 0:
				// Heading 1 frames sit 21 entries after the heading 0 frames.
				if (heading == 0) PzxLoader.paintEntry(sprite, x / 60, y / 60, 10 + phase);
				else PzxLoader.paintEntry(sprite, x / 60, y / 60, 31 + phase);
				break;
			case 1:
				if (heading == 0) PzxLoader.paintEntry(sprite, x / 60, y / 60, phase);
				else PzxLoader.paintEntry(sprite, x / 60, y / 60, 21 + phase);
				break;
			case 2:
				if (heading == 0) PzxLoader.paintEntry(sprite, x / 60, y / 60, 11 + phase);
				else PzxLoader.paintEntry(sprite, x / 60, y / 60, 32 + phase);
				break;
			case 3:
				if (heading == 0) PzxLoader.paintEntry(sprite, x / 60, y / 60, 4 + phase);
				else PzxLoader.paintEntry(sprite, x / 60, y / 60, 25 + phase);
				Painter.drawRect(aimX / 60, aimY / 60, 20, 10, 16711680);
				break;
			case 4:
				if (heading == 0) PzxLoader.paintEntry(sprite, x / 60, y / 60, 12 + tick % 4);
				else PzxLoader.paintEntry(sprite, x / 60, y / 60, 33 + tick % 4);

				PzxLoader.paintImageOp(sprites, x / 60, (y - 600) / 60, 77 + tick % 3, 0x21);
				PzxLoader.paintImageOp(sprites, (x - 900) / 60, y / 60, 77 + tick % 3, 0x21);
				PzxLoader.paintImageOp(sprites, (x + 900) / 60, y / 60, 77 + tick % 3, 0x21);
				PzxLoader.paintImageOp(sprites, x / 60, y / 60, 76 + tick % 4, 0x21);
				break;
		}
	}

	/**
	 * Assigns the sprite sheet shared by all plane instances.
	 */
	public void setSprite(SpriteData s) {
		sprite = s;
	}

	void collide() {
		// Only phases 3 and 4 of the strafe can hit, within 1200 by 600 units of the aim point.
		if (mode == 3 && (phase == 3 || phase == 4) && !player.isBursting()
				&& Math.abs(player.x - aimX) < 1200 && Math.abs(player.y - aimY) < 600) {
			player.startBurst();
		}
	}


	/**
	 * When the mine under the plane is gone, a gone neighbour sets the heading; if both are gone,
	 * right is checked last, so heading ends at 0. Otherwise the column 300 units ahead is
	 * checked, e.g. x 4000 heading 0 gives edgeX 3.
	 */
	void reverseAtEdge(GameObject[][] rows) {
		int col = x / 1020;
		// Clamps the column to the last entry of row 122.
		if (rows[122].length <= col) col = rows[122].length - 1;
		boolean onFloor = false;
		boolean floorLeft = false;
		boolean floorRight = false;
		int edgeX = 0;

		if (heading == 0) {
			edgeX = (x - 300) / 1020;
		} else {
			edgeX = (x + 300) / 1020;
		}

		if (((Mine) rows[122][col]).getState() == 2) onFloor = true;
		if (onFloor) {
			if (col > 0 && ((Mine) rows[122][col - 1]).getState() == 2) floorLeft = true;
			if (col < 8 && ((Mine) rows[122][col + 1]).getState() == 2) floorRight = true;

			if (floorLeft) heading = 1;
			if (floorRight) heading = 0;
		} else {
			if (edgeX > 0 && edgeX < 8 && ((Mine) rows[122][edgeX]).getState() == 2) {
				heading = heading == 0 ? 1 : 0;
			}
		}
	}

	/**
	 * Checks whether the mines below the plane and beside it are gone.
	 * If so, switches the plane to its landing mode and returns true.
	 */
	public boolean landOnPlatform(GameObject[][] rows) {
		int col = x / 1020;
		if (rows[122].length <= col) col = rows[122].length - 1;
		boolean onFloor = false;
		boolean floorLeft = false;
		boolean floorRight = false;

		if (((Mine) rows[122][col]).getState() == 2) onFloor = true;
		if (col > 0 && ((Mine) rows[122][col - 1]).getState() == 2) floorLeft = true;
		if (col < 8 && ((Mine) rows[122][col + 1]).getState() == 2) floorRight = true;

		// Landing needs the mine below and both neighbours gone; at column 0 or 8 only the one
		// inner neighbour is required.
		if (onFloor && floorLeft && floorRight) {
			tick = 0;
			phase = 0;
			mode = 4;
			return true;
		} else if (col == 8 && onFloor && floorLeft) {
			tick = 0;
			phase = 0;
			mode = 4;
			return true;
		} else if (col == 0 && onFloor && floorRight) {
			tick = 0;
			phase = 0;
			mode = 4;
			return true;
		}
		return false;
	}

	private boolean trigger(int duration, int phase) {
		boolean change = false;
		// With duration 7 the mode ends when phase reaches 6, about 18 ticks.
		if (duration - 1 <= phase) {
			change = true;
			tick = 0;
			this.phase = 0;
			if (mode != 4) {
				// Roll 0 to 4 picks mode 3, 5 to 8 mode 1, 9 mode 2; the final else is never
				// reached.
				int roll = ResourceUtil.nextInt(10);
				if (roll <= 4) {
					mode = 3;
				} else if (roll > 4 & roll <= 8) {
					mode = 1;
				} else if (roll == 9) {
					mode = 2;
				} else {
					mode = 0;
				}
			}
		}
		return change;
	}
}
