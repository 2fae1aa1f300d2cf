/*
 * Draws an uncollected item from the auxiliary sprites and counts it once when the flyer overlaps
 * it; kinds 0, 1 and 2 raise the bronze, silver and gold totals, other kinds only vanish.
 */
package game;

import core.GameState;
import app.gfx.PzxLoader;

/**
 * Collectible that raises an inventory counter as the flyer passes over it.
 */
class Pickup extends GameObject {
	private int kind;
	private boolean collected;

	Pickup(int col, int row, int kind) {
		super(col, row);
		this.kind = kind;
	}

	void update() {
	}

	void draw() {
		if (!collected) {
			PzxLoader.paintEntry(auxSprites, x / 60, y / 60, kind);
		}
	}

	void collide() {
		if (!collected && Math.abs(player.x - x) < 510 && Math.abs(player.y - y) < 816) {
			collected = true;
			switch (kind) {
				case 0:
					++GameState.bronzeCount;
					break;
				case 1:
					++GameState.silverCount;
					break;
				case 2:
					++GameState.goldCount;
					break;
			}
		}
	}
}
