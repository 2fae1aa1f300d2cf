/*
 * Runs one level of a vertical climbing game. load picks a stage (0–6) or endless mode (-1), loads
 * images and parses a map file into per-row arrays of GameObjects. onKey is then called once per
 * tick: it advances a phase machine, updates and collides objects near the view, scrolls, and
 * returns a nonzero code when the screen should be left. paint2 draws the same row window,
 * translated into world coordinates where y grows downward, rows are 17 pixels tall and object y
 * values are in 1/60 pixels. In endless mode run executes on a background thread that shifts the
 * map down and loads the next one above; onKey, paint2, run and shiftLevel share the object's
 * lock.
 */
package game;

import static app.gfx.Painter.drawNumber;
import static app.gfx.Painter.fillRect;
import static app.gfx.Painter.translate;
import static app.gfx.PzxLoader.getFrameHeight;
import static app.gfx.PzxLoader.paintEntry;
import static app.gfx.PzxLoader.paintImage;
import static app.gfx.PzxLoader.paintImageOp;

import core.GameMidlet;
import core.BaseScreen;
import core.GameState;
import app.gfx.ByteReader;
import app.gfx.PzxLoader;
import app.gfx.ResourceUtil;
import app.gfx.SoundManager;
import app.gfx.SpriteData;
import menu.MenuBase;
import menu.OptionsMenu;

public class LevelScreen extends BaseScreen implements Runnable {

		// time limit of each stage
		private int[] timeLimits = { 160000, 200000, 180000, 220000, 250000, 230000, 110000};
		private Flyer player;
		private SpriteData bg, uiImage;
		private GameObject[][] ground;		// ground[row], null for empty rows
		private GameObject[] scenery;		// objects in the background
		private int cols, rows;				// map columns / rows
		/**
		 * Pixel y the view glides toward at 9 per onKey call; game logic in onKey only runs once
		 * scrollY equals it.
		 */
		private int scrollTarget;
		/**
		 * Bottom reference of the view: world y from scrollY+30-screenHeight to scrollY+30 is on
		 * screen, so climbing lowers it.
		 */
		private int scrollY;
		/**
		 * startY is scrollY at load and the zero point of progress; goalY lies 30 pixels below it
		 * and anchors the background tiles.
		 */
		private int startY, goalY;
		/**
		 * Row of the first Bouncer in a regular stage; goalProgress is measured from it.
		 */
		private int startRow;
		/**
		 * Object currently holding the player; while non-null the player is not updated, drawn or
		 * collided, and action keys go to its onHit.
		 */
		private GameObject actor;
		/**
		 * Bouncer that was last replaced as actor; lives respawn there and downward scrolling
		 * stops at its row.
		 */
		private Bouncer checkpoint;
		private MenuBase menu;
		private int ticks;
		/**
		 * Stage index 0–6, where 6 has the boss, or -1 for endless mode.
		 */
		public int mapCount;
		private int bgIndex, endlessMap;
		private int tickCount, timeCount;	// timeCount advances every second tick
		/**
		 * 0 opening countdown, 1 play, 2 cleared, 3 game over; advanced in onKey.
		 */
		private int phase;
		private Banner banner;
		private Plane boss;
		/**
		 * Set on the boss stage once progress reaches 178; freezes scrolling and turns
		 * setScrollRow into a no-op.
		 */
		public boolean onLastPage;
		private boolean hasStartPoint;
		private boolean appending;			// endless mode: the next map is being appended

		private long[] endlessTable;
		/**
		 * Last Bouncer points value shown, so the sound plays only when it changes.
		 */
		private int shownPoints;

		// bonus variables
		private SpriteData bonusImage;
		/**
		 * Highest multiple of 100 progress already checked for an endless extra life.
		 */
		private int levelBonus;
		private boolean isBonus;
		/**
		 * World y of the bonus image; shiftLevel moves it with the map.
		 */
		private int bonusY;
		
		public LevelScreen() {
		}
		
		// release level resources
		public void unload() {
			GameObject.clear();

			// static resource
			Drifter.image = null;
			Marker.image = null;
			timeLimits = null;
			SoundManager.stopLoop();
		}

		public void load() {
			// Any stage number outside 0–6 selects endless mode.
			mapCount = GameState.currentStage;
			if(mapCount > 6 || mapCount < 0)
				mapCount = -1;

			player = new Flyer();

			if(GameState.lives <= 0) {
				// no lives left, reset them
				GameState.lives = GameState.savedLives = 5;
			} else
				GameState.lives = GameState.savedLives;

			if(mapCount == -1)	GameState.endlessLives = 3;

			// Reset on each load; every endless extra life lowers it by 1000.
			Bouncer.baseScore = 9000;

			// Endless mode picks a random background 0–6; stages use their own index.
			bgIndex = mapCount == -1 ? ResourceUtil.nextInt(7) : mapCount;
			uiImage = PzxLoader.loadResource("/ingame_ui.pzx");
			bg = PzxLoader.loadResource("/bg"+ (bgIndex + 1) +".pzx");
			if(bgIndex == 0 || bgIndex == 5)
				Drifter.image = PzxLoader.loadResource("/cloud.pzx");
			else if(bgIndex == 6)
				Marker.image = bg;

			// boss stage
			if(mapCount == 6) {
				boss = new Plane(5, 529 - 407);
				boss.setSprite(PzxLoader.loadResource("/boss.pzx"));
			}
			if(mapCount == -1)
				bonusImage = PzxLoader.loadResource("/bonus.pzx");
			
			// this must be before map data loading
			GameObject.setup(this,
					PzxLoader.loadResource("/obj.pzx"),
					PzxLoader.loadResource("/jewel.pzx"), player);
			loadMap();

			// loadMap must leave actor set: startY puts the view bottom at the bottom edge of
			// actor's row, e.g. row 99 gives 1700.
			startY = (actor.row + 1) * 17;
			scrollTarget = scrollY = startY;
			// Progress runs 2 per row, so startY 1700 and startRow 9 give (1700-170)*2/17 = 180;
			// the boss stage uses 178, the value that sets onLastPage.
			if(mapCount == 6)	// boss stage
				GameState.goalProgress = 174 + 4;
			else
				GameState.goalProgress = (startY - (startRow + 1) * 17)*2/17;

			goalY = startY + 30;
			// Endless mode reuses the first stage's limit.
			if(mapCount >= 0)
				setTimeLimit(timeLimits[mapCount]);
			else
				setTimeLimit(timeLimits[0]);
		}
		
		/**
		 * Returns 0 to stay on this screen; any other value is a code for the caller.
		 */
		public synchronized int onKey(int key) {
			if(menu == null) {
				// The timer advances only while no menu is open.
				tickTimer();
				
				if(GameMidlet.cheatsEnabled) {
					// debug cheats on the number keys
					if(key == 49) {
						if(mapCount != -1) GameState.lives += 5;
						else GameState.endlessLives += 5;
						// -99 matches no case below, so the consumed key triggers no action.
						key = -99;
					} else if(key == 51) {
						resetTimer();
						phase = 2;
					} else if(key == 52)
						GameState.timeLeft = 5000;
					else if(key == 54)
						GameState.lives = 0;
				}
				if(key == -7 || key == -8) {
					// open the in-game menu
					menu = new OptionsMenu();
					((OptionsMenu)menu).expanded = true;
					SoundManager.stopLoop();
					key = -99;
				}
				
				switch(phase) {
					case 0:
						// Timeline: stats reset at 1, actor released at 18, play starts at 30.
						if(timeCount == 1)
							resetLevelStats();

						if(timeCount == 18)
							setActor(null);

						// Music steps through tracks 14, 15 and 16, wrapping from 16 back to 14.
						if(isTimeUp(30, timeCount)) {
							banner = null;
							GameState.musicTrack++;
							if(GameState.musicTrack > 16) GameState.musicTrack = 14;
							SoundManager.loopingTrack = GameState.musicTrack;
							phase = 1;
						}
						break;
					
					case 1:
						if(menu==null)	SoundManager.replayIfIdle(SoundManager.loopingTrack);
						if(GameState.newGame) {
							// Drains 80 per tick, so a limit of 160000 lasts 2000 calls; the HUD
							// shows timeLeft/1000.
							if(GameState.timeLeft > 0)
								GameState.timeLeft -= 80;
							
							// Clearing needs progress 23 beyond goalProgress, about 11.5 rows
							// above the start Bouncer.
							if(GameState.progress >= GameState.goalProgress + 23) {
								resetTimer();
								phase = 2;			// stage cleared
							}
							if(GameState.timeLeft <= 0 || GameState.lives < 0) {
								resetTimer();
								phase = 3;			// game over
							}
						} else {
							if(GameState.endlessLives < 0) {
								resetTimer();
								phase = 3;			// game over
								break;
							}
							
							// endless mode: extra life for every 100 progress
							if(mapCount == -1) {
								if(isBonus) {
									// While the bonus image is shown, the check below is skipped;
									// it ends after 7 time units.
									if(timeCount > 6) 
										isBonus = false;
									break;
								}
								
								// Progress 250 gives 2. baseScore starts at 9000 and drops 1000
								// per bonus, so at most five extra lives are given per load.
								int hundreds = GameState.progress/100;
								if(levelBonus < hundreds) {
									levelBonus = hundreds;
									if(Bouncer.baseScore > 4000) {
										resetTimer();
										GameState.endlessLives++;
										Bouncer.baseScore -= 1000;
										isBonus = true;
										bonusY = scrollY - 25;
									}
								}
							}
						}
						break;
					
					case 2:
						// The boss stage waits 15 time units before returning, the others 8.
						if(mapCount == 6 && isTimeUp(15, timeCount)) {
							banner = null;
							return 8;
						}

						if(mapCount < 6 && isTimeUp(8, timeCount)) {
							banner = null;
							return 13;
						}
						break;
					
					case 3:
						// A timeout waits 16 units so the time-up animation can finish; losing
						// lives waits 8.
						if(GameState.timeLeft <= 0) {
							if(isTimeUp(16, timeCount)) {
								banner = null;
								return 10;
							}
						} else if(isTimeUp(8, timeCount)) {
							banner = null;
							return 10;
						}
						break;
				}
				
				// endless mode: append the next map once the player climbed far enough
				if(mapCount == -1 && scrollY < rows*2/3*17 && !appending) {
					appending = true;
					Thread t = new Thread(this);
					t.setPriority(Thread.MIN_PRIORITY);
					t.start();
				}
			final int scrollStep = 9;
			if(scrollTarget == scrollY) {
				ticks++;

				// Any of these keys acts: hit the actor, or restart ticks from 1 while falling.
				switch (key) {
				case -5:
				case -2:
				case -1:
				case 50:
				case 53:
				case 56:
					if(actor!=null)
						actor.onHit();
					else if(player.dy>0 && ticks > 6) ticks = 1;
					break;
				}

				// only rows near the screen are updated
				int minRow = (scrollY + 30 - GameMidlet.screenHeight) /17 - 1;
				int maxRow = scrollY /17 + 5;
				minRow = Math.max(0, minRow);
				maxRow = Math.min(ground.length, maxRow);
				for(int row = minRow; row < maxRow; row++) {
					if(ground[row] != null) {
						int max = ground[row].length;
						for(int i = 0; i < max; i++)
							if(ground[row][i] != null)
								ground[row][i].update();
					}
					if(scenery[row] != null)
						scenery[row].update();
				}
				// A false result from the player's update counts as a lost life.
				if(actor == null && phase!=3 
					&& player.update() == false)
					loseLife();

				// boss exists only on stage 6, checked before dereferencing.
				if(mapCount == 6 && boss.row > minRow && boss.row < maxRow) {
					boss.update();
					boss.reverseAtEdge(ground);
					// The boss landing on a platform clears the stage.
					if(phase!=2 && boss.landOnPlatform(ground)) {
						tickCount = 0;
						timeCount = 0;
						phase = 2;
					}
				}

				if(actor == null){
					// Objects lower than 3 pixels below the view bottom are not collided.
					int collideLimitY = (scrollY+30+3)*60;
					
					// The scan stops as soon as a collide call sets actor.
					for(int row = minRow; row < maxRow
						&& actor == null; row++) {
						if(ground[row] != null) {
							int max = ground[row].length;
							for(int i = 0;
								i< max && actor == null; i++) {
								GameObject obj = ground[row][i];
								if(obj != null && obj.y < collideLimitY) {
									obj.collide();
								}
							}
						}
						
					}
					if(boss != null) boss.collide();
				}
				if(actor == null) {
					if(!onLastPage) {
						// This is the player's pixel y, not a row index.
						int playerRow = player.y/60;
						int upperScroll = playerRow - 60 - 10 + GameMidlet.screenHeight - 30;
						// Scrolling down follows the player but never past the bottom edge of the
						// checkpoint row.
						if(playerRow > scrollY) {
							scrollY = Math.min(playerRow, (checkpoint.row+1)*17);
							scrollTarget = scrollY;
							updateProgress();
						} else if(upperScroll < scrollY) {
							scrollY = upperScroll;
							scrollTarget = upperScroll;
							updateProgress();
						}
					}

					// While the player is more than 5 pixels above the view bottom nothing more
					// happens.
					if(player.y < (scrollY + 30 - 5) * 60)
						return 0;
					
					// fell out of the screen
					if(!player.isBursting()) {
						player.y = Math.min(player.y, (scrollY + 30)*60);
						player.startBurst();
					}
				}
				return 0;
			}
				// scroll smoothly towards the target
				int diff = scrollY - scrollTarget;
				if(diff > scrollStep)
					scrollY -= scrollStep;
				else if(diff < -scrollStep)
					scrollY += scrollStep;
				else
					scrollY = scrollTarget;
				updateProgress();
			// On the boss stage reaching progress 178 pins the view for good.
			if(mapCount == 6 && GameState.progress >= 174+4) {
				scrollTarget = scrollY;
				onLastPage = true;
			}
			return 0;
		} else {
			// A nonzero menu result closes the menu and maps to a screen code; other results leave
			// the screen.
			int ret = menu.handleKey(key);
			if(ret != 0) {
				menu.reset();
				menu	= null;
			}
			switch(ret) {
				case 10:
					return 12;
				case 15:
					return 4;
				case 12:
					return 2;
			}
		}
		
		return 0;
	}
	
	public synchronized void paint2() {
			int minRow = (scrollY + 30 - GameMidlet.screenHeight) /17 - 1;
			int maxRow = scrollY /17 + 5;
			minRow = Math.max(0, minRow);
			maxRow = Math.min(ground.length, maxRow);
		// Shifts world coordinates so the top of the view lands at screen y 0.
		translate(0, -(scrollY + 30 - GameMidlet.screenHeight));
		drawBackground(minRow, maxRow);

		// center the map horizontally
		translate((GameMidlet.screenWidth - cols*17)>>1, 0);
			for(int row = minRow; row < maxRow; row++)
				if(ground[row] != null) {
					int max = ground[row].length;

					for(int i=0; i<max; i++)
						if(ground[row][i] != null)
							ground[row][i].draw();
				}

		if(mapCount == 6 && boss.row > minRow && boss.row < maxRow)
			boss.draw();

		// The player is hidden while held by an actor, on game over, and after the boss stage is
		// cleared.
		if(actor == null && phase != 3 && !(mapCount==6 && phase
			 == 2)) 
			player.draw();

			if(banner != null) {
				banner.showText(timeCount);
			}

		// The bonus image is centered on the map and animated by timeCount.
		if(isBonus) paintEntry(bonusImage,
				cols*17/2, bonusY, timeCount);

		// Undoes both translations so the HUD is drawn in screen coordinates.
		translate(-((GameMidlet.screenWidth - cols*17)>>1), scrollY + 30 - GameMidlet.screenHeight);

		if(actor != null
			&& actor instanceof Bouncer) {
			int pts = ((Bouncer)actor).getPoints();
			// Only 3 points or fewer show an overlay: 3 uses frame 3, 0 uses frame 6.
			if(pts <= 3) {
				if(shownPoints != pts) {
					shownPoints = pts;
					SoundManager.play(2, false);
				}

				paintImageOp(uiImage,
					GameMidlet.centerX, GameMidlet.centerY,
					3 + (3 - pts), 17);
			}
		}
		drawHud();
		
		switch(phase) {
			case 2:
				// After timeCount 10 the tick count is near 20, so subtracting 20 starts the fade
				// near 0.
				if(mapCount == 6) {
					if(timeCount >= 10)
						drawTransitionOut(
							0, 0,
							GameMidlet.screenWidth,
							GameMidlet.screenHeight, 5, tickCount - 20);
				} else drawTransitionOut(
							0, 0,
							GameMidlet.screenWidth,
							GameMidlet.screenHeight, 5, tickCount);
				break;
			case 3:
				if(GameState.timeLeft <= 0) {
					// Frames 0–4 play one per time unit, then frame 4 holds.
					if(timeCount < 5)
						paintEntry(uiImage, GameMidlet.centerX, GameMidlet.centerY, timeCount);
					else if(timeCount >= 5) {
						paintEntry(uiImage, GameMidlet.centerX, GameMidlet.centerY, 4);
						// Resets tickCount so the fade starts from 0; tickTimer keeps counting
						// from there.
						if(timeCount == 10) tickCount = 0;
						if(timeCount >= 10)
							drawTransitionOut(
								0, 0,
								GameMidlet.screenWidth,
								GameMidlet.screenHeight, 5, tickCount);
					}
					break;
				}
				
				drawTransitionOut(
					0, 0,
					GameMidlet.screenWidth,
					GameMidlet.screenHeight, 5, tickCount);
				break;
		}

		paintImageOp(GameMidlet.commonImages, GameMidlet.screenWidth, GameMidlet.screenHeight, 0, 40);

		if(menu != null)
			menu.draw();
	}
	
	private void drawBackground(int minRow, int maxRow) {
		// Same visible band as the translation in paint2, in world coordinates.
		int minPaintY = scrollY + 30 - GameMidlet.screenHeight;
		int maxPaintY = scrollY + 30;
		int imgHei, imgY;
		int i;
		imgHei = getFrameHeight(bg, 0);
		switch (bgIndex) {
		case 0:
			fillRect(0, minPaintY, GameMidlet.screenWidth, GameMidlet.screenHeight, 0x2192d9);
			// Scenery is drawn 40 pixels left of the map origin.
			translate((-40) + ((GameMidlet.screenWidth - cols*17)>>1), 0);
			for(i = minRow; i < maxRow; i++)
				if(scenery[i] != null)
					scenery[i].draw();
			translate(40 - ((GameMidlet.screenWidth - cols*17)>>1), 0);
			
			// the ground image is only drawn near the start
			if(scrollY > goalY - imgHei*3)
				paintEntry(bg, 0, goalY - 1, 0);
			break;
		case 5:
			fillRect(0, minPaintY, GameMidlet.screenWidth, GameMidlet.screenHeight, 0x2192d9);
			translate((-40) + ((GameMidlet.screenWidth - cols*17)>>1), 0);
			for(i = minRow; i < maxRow; i++)
				if(scenery[i] != null)
					scenery[i].draw();
			translate(40 - ((GameMidlet.screenWidth - cols*17)>>1), 0);
			// tiles are aligned to goalY, the lowest one uses its own frame
			i = minPaintY;
			// Tile edges line up with goalY: goalY 1000, top 900 and height 64 give remainder 36,
			// so tiling starts at 872 and a tile ends exactly at 1000.
			imgY = (goalY - i) % imgHei;
			if(imgY > 0)
				i -= imgHei - imgY;
			while(i < maxPaintY) {
				// The tile ending at goalY uses frame 2; the others pair frame 0 with frame 1
				// drawn at the right edge.
				int frame = i + imgHei == goalY ? 2 : 0;
				if(frame != 0) paintImage(bg, 0, i, frame);
				else {
					paintImage(bg, 0, i, 0);
					paintImageOp(bg, GameMidlet.screenWidth, i, 1, 24);
				}
				i += imgHei;
			}
			break;
		case 6:
			fillRect(0, minPaintY, GameMidlet.screenWidth, GameMidlet.screenHeight, 0x333333);
			translate((-40) + ((GameMidlet.screenWidth - cols*17)>>1), 0);
			for(i = minRow; i < maxRow; i++)
				if(scenery[i] != null)
					scenery[i].draw();
			translate(40 - ((GameMidlet.screenWidth - cols*17)>>1), 0);
			i = minPaintY;
			imgY = (goalY - i) % imgHei;
			if(imgY > 0)
				i -= imgHei - imgY;
			while(i < maxPaintY) {
				int frame = i + imgHei == goalY ? 2 : 0;
				if(frame != 0) paintImage(bg, 0, i, frame);
				else {
					paintImage(bg, 0, i, 0);
					paintImageOp(bg, GameMidlet.screenWidth, i, 1, 24);
				}
				i += imgHei;
			}
			break;
		default:
			i = minPaintY;
			imgY = (goalY - i) % imgHei;
			if(imgY > 0)
				i -= imgHei - imgY;
			while(i < maxPaintY) {
				// Plain backgrounds use frame 1 for the tile ending at goalY.
				paintImage(bg, 0, i, i + imgHei == goalY ? 1 : 0);
				i += imgHei;
			}
			break;
		}
	}
	
	private void updateProgress() {
		// Two points per row climbed: startY 1700 and scrollY 1530 give 20.
		GameState.progress = ((startY - scrollY)*2)/17;
	}
	
	/** set the timer value*/
	public void setTimeLimit(int t) {GameState.timeLeft = t;}
	
	/** 
	 * must call in fixed timer interval
	 */
	public boolean isTimeUp(int duration, int count) {
		// True once count reaches duration, and resets the timer, so each wait fires once.
		if(duration - 1 < count) {
			resetTimer();
			return true;
		}
		
		return false;
	}
	
	private void tickTimer() {
			// timeCount rises on even ticks, reaching about half of tickCount.
			if(tickCount % 2 == 0)
				timeCount++;
			tickCount++;
	}
	
	public void resetTimer() {
		tickCount = 0;
		timeCount = 0;
	}
	
	public void resetLevelStats() {
		GameState.progress = 0;
		GameMidlet.resetCounters();
	}
	
	private void drawHud() {
		// Endless mode shows no timer and puts the score at the right.
		if(mapCount == -1) {
			drawLives(2, 1);
			drawScoreHud(GameMidlet.screenWidth-30, 3);
		} else {
			drawLives(2, 1);
			drawScoreHud(GameMidlet.centerX-70, 3);
			drawTimeHud(GameMidlet.screenWidth-50, 3);
		}
	}
	
	private void drawTimeHud(int ox, int oy) {
		paintImageOp(uiImage, ox, oy, 1, 20);
		drawNumber(ox + 14, oy + 3,
			GameState.timeLeft/1000, 4, 1);
	}
	
	private void drawScoreHud(int ox, int oy) {
		if(mapCount == -1) {
			paintImageOp(uiImage, ox, oy + 2, 0, 20);
			drawNumber(ox - 2, oy + 3,
				GameState.progress, 8, 1);
		} else {
			paintImageOp(uiImage, ox + 19, oy + 8, 10, 20);
			paintImageOp(uiImage, ox, oy, 7, 20);
			// progress marker on the bar
			int width = uiImage.frames[10].getWidth();
			// Marker offset scales with progress: width 100, progress 50 and goal 200 give 22;
			// past the goal it stays at width-5.
			int dw = width * GameState.progress / GameState.goalProgress - 3;
			if(GameState.progress > GameState.goalProgress) dw = width - 5;
			paintImageOp(uiImage, ox+26 + dw, oy + 3, 9, 17);
		}
	}

	private void drawLives(int ox, int oy) {
		paintImageOp(GameMidlet.commonImages, ox, oy, 5, 20);
		// Negative life counts are not drawn.
		if(mapCount != -1) {
			if(GameState.lives >= 0)
				drawNumber(ox + 17, oy + 5,
						GameState.lives, 4, 0);
		} else
			if(GameState.endlessLives >= 0)
				drawNumber(ox + 17, oy + 5,
						GameState.endlessLives, 4, 0);
	}

	public void loseLife() {
		if(mapCount != -1) {
			// Running out only lowers the count; phase 1 in onKey turns it into game over.
			if(--GameState.lives < 0)
				return;
		} else {
			if(--GameState.endlessLives < 0)
				return;
		}
		
		// back to the last bouncer
		checkpoint.startCollect();
		// Respawn at the checkpoint and scroll back to its row.
		setScrollRow(checkpoint.getRow());
	}

	public void setActor(GameObject a) {
		// A Bouncer being replaced becomes the respawn checkpoint.
		if(actor != null && actor instanceof Bouncer)
			checkpoint = (Bouncer)actor;
		actor = a;
	}
	
	public GameObject getActor() {
		return actor;
	}
	
	public void setScrollRow(int row) {
		if(!onLastPage)
			scrollTarget = (row+1) * 17;
	}
	
	public int getTicks() {
		return ticks;
	}

	private void loadMap() {
		boolean isFirstTime = false;
		long[] targets;
		byte[] source;
		if(mapCount == -1) {
			// random map the first time, afterwards any map but the current one
			if(ground == null)
				endlessMap = ResourceUtil.nextInt(10);
			else {
				int next = ResourceUtil.nextInt(19);
				endlessMap = next < endlessMap ? next : next + 1;
			}
			
			// the table is cached
			if(endlessTable == null)
				endlessTable = loadTable("/e.wmp");
			targets = endlessTable;
			
			String fn = "/e";
			// Endless file names use two digits, e.g. /e07.map.
			if(endlessMap < 10)
				fn += "0";
			fn += endlessMap + ".map";
			source = ResourceUtil.readResource(fn);
		} else {
			targets = loadTable("/s.wmp");
			String fn = "/s0";
			fn += mapCount + ".map";
			source = ResourceUtil.readResource(fn);
		}
		
		// skip the header
		int posdb = 5;
		// Layout: 5 bytes, a length byte plus that length and 2 more, cols, rows, a tileset count
		// with 2 bytes per entry of which the first is kept, one skipped byte, then cols*rows tile
		// bytes and cols*rows target indices.
		int headerSize = source[posdb++] + 2;
		posdb += headerSize;
		cols = source[posdb++] & 0xff;
		rows = source[posdb++] & 0xff;
		byte[] tileset = new byte[source[posdb++]];
		for(int i=0; i<tileset.length; i++) {
			tileset[i] = source[posdb];
			posdb += 2;
		}
		posdb += 1;
		
		// Endless mode allocates two map heights, so the current map and the next one fit.
		if(ground == null) {
			isFirstTime = true;
			if(mapCount == -1) {
				ground = new GameObject[rows*2][];
				scenery	= new GameObject[rows*2];
			} else {
				ground = new GameObject[rows][];
				scenery	= new GameObject[rows];
			}
		}
		int dataSize = cols*rows;
		int tileStart = posdb;
		int targetStart = posdb+dataSize;
		int size = 0;
		GameObject lastBouncer = null;
		Bomber lastBomber = null;
		for(int row=0; row<rows; row++) {
			size = 0;
			for(int col=0; col<cols; col++) {
				// Each row's array holds exactly its nonzero tiles; empty rows stay null.
				if(source[tileStart+(cols*row)+col] > 0)
					++size;
			}
			if(size == 0)
				continue;
			
			ground[row] = new GameObject[size];
			int cmdIndex = 0;
			for(int col=0; col<cols; col++) {
				int valueIndex = (cols*row)+col;
				byte tile = source[tileStart + valueIndex];
				// Tile bytes are signed, so values above 127 count as empty.
				if(tile > 0) {
					// The target byte indexes the table from loadTable, unsigned.
					long targetId = targets[
							(source[targetStart + valueIndex]&0xff)];
					switch(tileset[tile-1]) {
						case 0:
							ground[row][cmdIndex++] = lastBouncer = new
									Bouncer(col, row, targetId);
							
							// Regular non-boss stages mark their first Bouncer as the start point,
							// once per screen.
							if(mapCount != -1 && mapCount != 6 && !hasStartPoint) {
								startRow = row;
								((Bouncer)ground[startRow][cmdIndex - 1]).markAlternate();
								hasStartPoint = true;
							}
							break;
						case 18:
							ground[row][cmdIndex++] = new Launcher2(col, row, true);
							break;
						case 19:
							ground[row][cmdIndex++] = new Launcher2(col, row, false);
							break;

						case 4:
							ground[row][cmdIndex++] = new Swooper(col, row, targetId, false);
							break;
						case 3:
							ground[row][cmdIndex++] = new Swooper(col, row, targetId, true);
							break;

						case 1:
							ground[row][cmdIndex++] = new Catapult(col, row, true);
							break;

						case 2:
							ground[row][cmdIndex++] = new Catapult(col, row, false);
							break;

						case 6:
							ground[row][cmdIndex++] = new Launcher(col, row, false);
							break;

						case 5:
							ground[row][cmdIndex++] = new Launcher(col, row, true);
							break;

						case 16:
							ground[row][cmdIndex++] = new Countdown(col, row, targetId);
							break;

						case 7:
							// bombers are chained to the previous one
							ground[row][cmdIndex] = new Bomber(col, row, lastBomber);
							// Each Bomber is linked to the one created before it in reading order,
							// across rows.
							lastBomber = (Bomber) ground[row][cmdIndex++];
							break;

						case 8:
							ground[row][cmdIndex++] =
								new Cannon(col, row, 0x34, 0xb8c8e6);
							break;
						case 9:
							ground[row][cmdIndex++] =
								new Cannon(col, row, 0x35, 0xff668c);
							break;
						case 10:
							ground[row][cmdIndex++] =
								new Cannon(col, row, 0x36, 0xfaec23);
							break;
						case 11:
							ground[row][cmdIndex++] =
								new Cannon(col, row, 0x37, 0x5dd99b);
							break;
						case 12:
							ground[row][cmdIndex++] =
								new Cannon(col, row, 0x38, 0x76f4ff);
							break;
						case 13:
							ground[row][cmdIndex++] =
								new Cannon(col, row, 0x39, 0x9db4f2);
							break;
						case 14:
							ground[row][cmdIndex++] =
								new Cannon(col, row, 0x3a, 0xd28dd9);
							break;
						case 15:
							ground[row][cmdIndex++] =
								new Mine(col, row);
							break;

						case 20:
							ground[row][cmdIndex++] =
								new Hopper(col, row, targetId);
							break;
							
						// jewels
						case 21:
							ground[row][cmdIndex++] =
								new Pickup(col, row, 0);
							break;
						case 22:
							ground[row][cmdIndex++] =
								new Pickup(col, row, 2);
							break;
						case 23:
							ground[row][cmdIndex++] =
								new Pickup(col, row, 1);
							break;
						default:
							break;
					}
				}
			}
		}
		
		// Half of rows get a Drifter of kind 0–5; background 6 gives 3 in 7 rows a Marker of kind
		// 0–2.
		if(bgIndex == 0 || bgIndex == 5) {
			for(int i = 0; i < rows; i++) {
				int kind = ResourceUtil.nextInt(12);
				if(kind < 6)
					scenery[i] = new Drifter(i, kind);
			}
		} else if(bgIndex == 6) {
			for(int i = 0; i < rows; i++) {
				int kind = ResourceUtil.nextInt(7);
				if(kind < 3)
					scenery[i] = new Marker(i, kind);
			}
		}
		
		// execute only once
		if(isFirstTime) {
			if(mapCount == -1) {
				// Endless mode shifts the first map down and loads a second above it; that nested
				// call sees ground set, so it runs once.
				shiftLevel();
				loadMap();
			}
			
			// The banner is placed at the last Bouncer read, which must exist.
			banner = new Banner(lastBouncer.column, lastBouncer.row+6);
			banner.launch();
		}
	}
		
	// moves the current map down by one map height, the next map is loaded above it
	private synchronized void shiftLevel() {
		// One row is 17 pixels, or 1020 in the player's 1/60 units.
		player.y += 1020 * rows;
		scrollY += 17 * rows;
		scrollTarget += 17 * rows;
		
		startY += 17 * rows;
		goalY += 17 * rows;

		bonusY += 17 * rows;

		int i = 0;
		for(; i < rows; i++) {
			if(ground[i] != null) {
				int max = ground[i].length;
				
				for(int j = 0; j < max; j++)
					if(ground[i][j] != null)
						ground[i][j].move(rows);
			}
			
			// Each row moves into the lower half, replacing what was there, and the upper half is
			// cleared for the next map.
			ground[i+rows] = ground[i];
			ground[i] = null;

			if(scenery[i] != null)
				scenery[i].move(rows);
			scenery[i+rows] = scenery[i];
			scenery[i] = null;
		}
	}

	// appends the next map in the background, holding off update and paint until it is in place
	public synchronized void run() {
		// Holds the lock, so onKey and paint2 wait until the new map is in place.
		shiftLevel();
		loadMap();
		appending = false;
	}

	private long[] loadTable(String tabf) {
		byte[] source = ResourceUtil.readResource(tabf);
		// Layout: 4 bytes, a count of length-prefixed entries, 7 bytes, an unsigned item count, 1
		// byte, then the longs.
		int pos =4;
		byte count = source[pos++];
		for(int i = 0; i < count; i++) {
			byte length = source[pos++];
			pos += length;
		}
		
		pos += 4+3;
		long[] items = new
			long[source[pos++]&0xFF];
		pos += 1;
		
		ByteReader r = new ByteReader(source);
		r.position = pos;
		for(int i=0; i < items.length; i++)
			items[i] = r.readLong();
		
		return items;
	}
}
