/*
 * Runs the stage-clear tally: after a fade-in and a jingle, each onKey call moves five points of
 * stage bonus, and then the remaining time, into the score, and the final score becomes extra
 * lives at one per 20 points. onKey is driven once per frame and returns 0 while the screen stays,
 * or 6 or 7 when the fade-out ends. A confirm key skips the tally or, once it is done, saves and
 * starts the fade-out. paint2 draws the panel from the same fields, so the numbers are seen
 * counting. load must run before painting because drawFrame reads the first frame height of
 * frameImage.
 */
package menu;

import core.GameState;
import core.GameMidlet;
import core.BaseScreen;
import app.gfx.Painter;
import app.gfx.PzxLoader;
import app.gfx.SoundManager;
import app.gfx.SpriteData;

public class LevelClearScreen extends BaseScreen {
	private SpriteData clearImage;
	private int tick;
	/**
	 * Advanced on every other onKey call, starting with the first, so after k calls it equals
	 * (k+1)/2.
	 */
	private int tickPairs;
	/**
	 * Phase: 0 fade-in and jingle, 1 tally, 2 waiting for confirm, 3 fade-out.
	 */
	private int state;
	private int pendingBonus;
	private int reward;
	private int score;
	private SpriteData frameImage;

	public LevelClearScreen() {
		// The bonus grows by 20 per stage index: stage 0 gives 20 and stage 2 gives 60. Being a
		// multiple of 5, it drains exactly during the tally.
		this.pendingBonus = (GameState.currentStage + 1) * 20;
	}

	protected void unload() {
		if (this.frameImage != null) {
			this.frameImage = null;
		}
		if (this.clearImage != null) {
			this.clearImage = null;
		}
	}

	protected void paint2() {
		this.drawFrame(0, 0);
		this.drawResultPanel(GameMidlet.centerY - 100);
		PzxLoader.paintImageOp(GameMidlet.commonImages, 0, GameMidlet.screenHeight, 6, 36);
		if (this.state == 0) {
			this.drawTransitionIn(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight, 5, this.tick);
		} else if (this.state == 3) {
			this.drawTransitionOut(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight, 5, this.tick);
		}
	}

	public void drawResultPanel(int top) {
		PzxLoader.paintImageOp(this.clearImage, GameMidlet.centerX, top - 15, 0, 17);
		this.drawBar(GameMidlet.centerX - 80, top + 71, 160);
		PzxLoader.paintImageOp(this.clearImage, GameMidlet.centerX - 80, top + 39, 4, 20);
		this.drawBar(GameMidlet.centerX - 80, top + 101, 160);
		PzxLoader.paintImageOp(this.clearImage, GameMidlet.centerX - 80, top + 80, 1, 20);
		Painter.drawBorderedBox(GameMidlet.centerX - 80, top + 118, 160, 15, 1, 6299680);
		PzxLoader.paintImageOp(this.clearImage, GameMidlet.centerX - 75, top + 106, 2, 20);
		PzxLoader.paintImageOp(this.clearImage, GameMidlet.centerX - 60, top + 151, 3, 20);
		PzxLoader.paintImageOp(this.clearImage, GameMidlet.centerX, top + 139, 5, 20);
		PzxLoader.paintImageOp(GameMidlet.commonImages, GameMidlet.centerX + 5, top + 148, 5, 20);
		// The rows show live values, so the display follows the tally as pendingBonus and timeLeft
		// fall and score rises.
		Painter.drawNumber(GameMidlet.centerX + 75, top + 55, this.pendingBonus, 8, 1);
		Painter.drawNumber(GameMidlet.centerX + 75, top + 85, GameState.timeLeft / 1000, 8, 1);
		Painter.drawNumber(GameMidlet.centerX + 75, top + 118, this.score, 8, 1);
		Painter.drawString("x", GameMidlet.centerX + 22, top + 157, 20);
		Painter.drawNumber(GameMidlet.centerX + 30, top + 152, this.reward, 4, 1);
	}

	public int onKey(int key) {
		this.tickCounter();
		switch (this.state) {
			case 0: {
				if (this.tick == 8) {
					SoundManager.play(22, false);
					break;
				}
				// The intro ends only after at least 11 calls (tickPairs 6) and once sound 22 is
				// no longer started.
				if (this.tickPairs <= 5 || SoundManager.isStarted(22)) break;
				this.reset();
				this.state = 1;
				break;
			}
			case 1: {
				if (!SoundManager.isStarted(21)) {
					SoundManager.replayIfIdle(21);
				}
				// Count the stage bonus and the remaining time into the score step by step.
				if (this.pendingBonus > 0) {
					this.score += 5;
					this.pendingBonus -= 5;
					break;
				}
				// Time converts at one point per second in both branches. For example, 12500 ms
				// gives two 5-point steps and then two 1-point steps, for a score of +12, and the
				// last 500 ms stay in timeLeft.
				if (GameState.timeLeft >= 5000) {
					this.score += 5;
					GameState.timeLeft -= 5000;
					break;
				}
				if (GameState.timeLeft >= 1000 && GameState.timeLeft < 5000) {
					++this.score;
					GameState.timeLeft -= 1000;
					break;
				}
				this.state = 2;
				// With a bonus of 60 plus those 12 points, a score of 72 gives 72/20 = 3 extra
				// lives, and savedLives takes the new total.
				this.reward = this.score / 20;
				GameState.lives += this.reward;
				GameState.savedLives = GameState.lives;
				// Only a first clear of this stage unlocks the next one, which makes the later
				// return value 7; replaying a stage that was already cleared returns 6.
				if (GameState.clearedStage < GameState.currentStage) {
					GameState.clearedStage = GameState.currentStage;
					++GameState.currentStage;
				}
				SoundManager.stopLoop();
				break;
			}
			case 3: {
				// The fade-out ends once tickPairs exceeds 7, which is the 15th call after phase 3
				// began.
				if (this.tryAdvance(8, this.tickPairs)) {
					if (GameState.clearedStage >= GameState.currentStage) {
						return 6;
					}
					return 7;
				}
				break;
			}
		}
		// This runs after the phase step, so a call that has just finished the tally already
		// treats the key as the confirm of phase 2.
		switch (key) {
			case -5: 
			case -6: {
				if (this.state != 1) {
					if (this.state != 2) break;
					GameState.save();
					this.reset();
					this.state = 3;
					break;
				}
				// Skipping adds everything at once at the same rate as the stepped tally; any
				// leftover milliseconds under a second are dropped when timeLeft is zeroed.
				this.state = 2;
				this.score += this.pendingBonus;
				this.score += GameState.timeLeft / 1000;
				this.reward = this.score / 20;
				GameState.lives += this.reward;
				GameState.savedLives = GameState.lives;
				GameState.timeLeft = 0;
				this.pendingBonus = 0;
				if (GameState.clearedStage < GameState.currentStage) {
					GameState.clearedStage = GameState.currentStage;
					++GameState.currentStage;
				}
				SoundManager.stopLoop();
			}
		}
		return 0;
	}

	public void drawFrame(int x, int y) {
		Painter.fillRect(x, y, GameMidlet.screenWidth, GameMidlet.screenHeight, 8405056);
		PzxLoader.paintImageOp(this.frameImage, x, y, 0, 20);
		PzxLoader.paintImageOp(this.frameImage, x, y + GameMidlet.screenHeight, 1, 36);
		PzxLoader.paintImageOp(this.frameImage, x, y + this.frameImage.frames[0].getHeight() - 1, 2, 20);
		PzxLoader.paintImageOp(this.frameImage, x + GameMidlet.screenWidth, y + this.frameImage.frames[0].getHeight() - 1, 3, 24);
		PzxLoader.paintImageOp(this.frameImage, x + 25, y + 43, 4, 3);
		PzxLoader.paintImageOp(this.frameImage, x + GameMidlet.screenWidth - 25, y + 43, 4, 3);
		PzxLoader.paintImageOp(this.frameImage, x + 25, y + GameMidlet.screenHeight - 25, 4, 3);
		PzxLoader.paintImageOp(this.frameImage, x + GameMidlet.screenWidth - 25, y + GameMidlet.screenHeight - 25, 4, 3);
	}

	public void drawBar(int x, int y, int width) {
		// Draws width/10 boxes, each 7 px wide at a 10 px pitch, so a width of 160 gives 16. The
		// clip keeps them inside the bar and is then reset to the full screen.
		int segments = width / 10;
		Painter.setClip(x, y, width, 4);
		for (int i = 0; i < segments; ++i) {
			Painter.drawBorderedBox(x + i * 10, y, 7, 3, 1, 6299680);
		}
		Painter.setClip(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
	}

	public void load() {
		this.clearImage = PzxLoader.loadResource("/clear.pzx");
		this.frameImage = PzxLoader.loadResource("/menu_frame.pzx");
	}

	private void tickCounter() {
		if (this.tick % 2 == 0) {
			++this.tickPairs;
		}
		++this.tick;
	}

	/**
	 * Returns true once counter reaches duration, and then both counters restart from zero.
	 */
	public boolean tryAdvance(int duration, int counter) {
		if (duration - 1 < counter) {
			this.reset();
			return true;
		}
		return false;
	}

	public void reset() {
		this.tick = 0;
		this.tickPairs = 0;
	}
}
