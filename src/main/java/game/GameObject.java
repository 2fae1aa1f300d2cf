package game;

import app.gfx.SpriteData;

/**
 * Base type for interactive gameplay tiles such as cannons, catapults and mines.
 * Handles update, draw, and collision hooks and exposes shared sprite sets.
 */
public abstract class GameObject {
	static LevelScreen level;
	static SpriteData sprites;
	static SpriteData auxSprites;
	static Flyer player;

	int row;
	int column;
	int x;
	int y;

	GameObject() {
	}

	GameObject(int col, int row) {
		column = col;
		this.row = row;
		x = 510 + column * 1020;
		y = (this.row + 1) * 1020;
	}

	void update() {
	}

	void move(int du) {
		y += du * 1020;
		row += du;
	}

	void collide() {
	}

	abstract void draw();

	int getRow() {
		return row;
	}

	void onHit() {
	}

	static void setup(LevelScreen level, SpriteData sprites, SpriteData auxSprites, Flyer player) {
		GameObject.level = level;
		GameObject.sprites = sprites;
		GameObject.auxSprites = auxSprites;
		GameObject.player = player;
	}

	static void clear() {
		level = null;
		sprites = null;
		auxSprites = null;
		player = null;
	}
}
