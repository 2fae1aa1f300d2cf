/*
 * Shows the stage map in three modes that onKey switches between: mode 1 animates a newly cleared
 * path and the walker moving to the next node, mode 0 lets the player pick a node and confirm it,
 * and mode 2 pages through a dialog before leaving. onKey is driven once per frame. tick counts
 * calls, pulse advances every other call and times each phase through tryAdvance, and state
 * selects the phase within a mode. paint2 reads the same mode, state, selection and counters, and
 * also moves the clouds while drawing. Confirming a normal stage fades out and returns 4; an open
 * options overlay takes all keys and can return 12 or 2.
 */
package menu;

import core.GameState;
import core.GameMidlet;
import core.BaseScreen;
import app.gfx.Painter;
import app.gfx.PzxLoader;
import app.gfx.ResourceUtil;
import app.gfx.SoundManager;
import app.gfx.SpriteData;

public class StoryMapScreen extends BaseScreen {
	private int mode;
	/**
	 * Half-rate counter, incremented on every other onKey call and cleared by resetCounter. It
	 * drives both phase timing and animation frames.
	 */
	private int pulse;
	private int baseY;
	private int baseX;
	/**
	 * Phase within the mode: 0 fade-in, 2 and 3 the unlock animation in mode 1, 4 idle selection,
	 * 5 final-stage banner, 6 fade-out.
	 */
	private int state;
	private int[][] cloudPositions;
	/**
	 * Highlighted node index in mode 0.
	 */
	private int selection;
	private MenuBase overlay;
	private SpriteData mapImage;
	private int tick;
	private SpriteData chatImage;
	private int currentNode;
	private int chatLine;
	/**
	 * Map coordinates of nodes 0 to 6, relative to baseX and baseY.
	 */
	private int[][] nodePositions = new int[][]{{231, 97}, {178, 74}, {143, 103}, {95, 86}, {72, 116}, {93, 153}, {118, 138}};
	/**
	 * One target point for each of nodes 0 to 5; drawMoveProgress moves its effect from the
	 * matching node toward it.
	 */
	private int[][] branchPositions = new int[][]{{204, 76}, {157, 79}, {116, 97}, {77, 92}, {78, 131}, {104, 139}};
	// Pages per chat line; the dialog of stages other than 0 starts at index 5.
	private int[] chatPages = new int[]{1, 1, 2, 1, 4, 1, 4, 3, 2, 1, 4, 2};

	public StoryMapScreen(int mode) {
		this.cloudPositions = new int[3][2];
		this.mode = mode;
		// When the current stage is ahead of the cleared one, it is pulled back to the node just
		// after it; otherwise it is kept. For example, cleared 2 and current 5 gives 3, while
		// cleared 2 and current 2 stays at 2.
		if (this.mode == 0) {
			this.currentNode = GameState.clearedStage;
			if (this.currentNode >= GameState.currentStage) {
				this.selection = GameState.currentStage;
			} else {
				this.selection = GameState.currentStage = this.currentNode + 1;
			}
			if (GameState.currentStage < 0) {
				this.selection = 0;
			}
		} else if (this.mode == 1) {
			this.currentNode = GameState.clearedStage;
			this.selection = GameState.currentStage;
		}
		// Node 6 is clamped to 5, the last index that branchPositions and drawMoveProgress accept.
		if (this.currentNode == 6) {
			this.currentNode = 5;
		}
		this.initClouds();
		// Centers a 240-wide map and then shifts it 28 px left: a width of 240 gives -28, and 320
		// gives 12.
		this.baseX = -28 + (GameMidlet.screenWidth - 240) / 2;
		this.baseY = 4;
	}

	@Override
	protected void unload() {
		if (this.overlay != null) {
			this.overlay = null;
		}
		if (this.mapImage != null) {
			this.mapImage = null;
		}
		if (this.chatImage != null) {
			this.chatImage = null;
		}
		this.nodePositions = null;
		this.branchPositions = null;
		// Stops the looping music that onKey restarts while mode 0 or 2 runs.
		SoundManager.stopLoop();
	}

	public void paint2() {
		Painter.fillRect(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight, 12134);
		this.drawMapView(this.baseX, this.baseY, this.pulse);
		if (this.mode == 1) {
			switch (this.state) {
				case 0: {
					this.drawPathMarkers(this.baseX, this.baseY, this.currentNode - 1);
					this.drawPlayerMarker(this.baseX + this.nodePositions[this.currentNode][0], this.baseY + this.nodePositions[this.currentNode][1], this.pulse);
					break;
				}
				case 2: {
					this.drawPathMarkers(this.baseX, this.baseY, this.currentNode - 1);
					this.drawPlayerMarker(this.baseX + this.nodePositions[this.currentNode][0], this.baseY + this.nodePositions[this.currentNode][1], this.pulse);
					this.drawMoveProgress(this.currentNode, this.pulse % 12);
					break;
				}
				case 3: {
					this.drawPathMarkers(this.baseX, this.baseY, GameState.clearedStage);
					// currentStage must be at least 1 here, because drawWalker reads the previous
					// node.
					this.drawWalker(GameState.currentStage, this.pulse);
					break;
				}
				case 4: {
					this.drawPlayerMarker(this.baseX + this.nodePositions[GameState.currentStage][0], this.baseY + this.nodePositions[GameState.currentStage][1], this.pulse);
					break;
				}
			}
		} else {
			this.drawPathMarkers(this.baseX, this.baseY, GameState.clearedStage);
			if (this.mode == 0 && this.state != 6) {
				this.drawPlayerMarker(this.baseX + this.nodePositions[this.selection][0], this.baseY + this.nodePositions[this.selection][1], this.pulse);
			}
			if (this.state == 5) {
				this.drawPathMarkers(this.baseX, this.baseY, GameState.clearedStage);
				// The fade-out band is limited to a strip sized to banner frame 18 plus 10 px; the
				// banner appears once pulse passes 3.
				this.drawTransitionOut(0, GameMidlet.centerY - 35, GameMidlet.screenWidth, this.mapImage.frames[18].getHeight() + 10, 5, this.tick);
				if (this.pulse > 3) {
					PzxLoader.paintImageOp(this.mapImage, GameMidlet.centerX, GameMidlet.centerY - 30, 18, 17);
				}
			}
			if (this.overlay == null) {
				// The hint image bobs one pixel with pulse and is hidden while the overlay is
				// open.
				PzxLoader.paintImageOp(GameMidlet.commonImages, 0, GameMidlet.screenHeight + this.pulse % 2, 6, 36);
			}
		}
		if (this.state != 5) {
			// Clouds stay frozen during the banner because they move only inside moveClouds.
			this.moveClouds();
		}
		if (this.mode == 2) {
			this.drawChatDialog(GameMidlet.centerX, GameMidlet.screenHeight - 40, GameMidlet.screenWidth, this.chatLine, this.pulse);
			PzxLoader.paintImageOp(this.chatImage, GameMidlet.screenWidth, GameMidlet.screenHeight, 11, 40);
		} else if (this.state == 4 && GameState.storyIntroSeen) {
			PzxLoader.paintImageOp(GameMidlet.commonImages, GameMidlet.screenWidth, GameMidlet.screenHeight, 0, 40);
		}
		if (this.state == 0) {
			this.drawTransitionIn(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight, 5, this.tick);
		} else if (this.state == 6) {
			this.drawTransitionOut(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight, 5, this.tick);
		}
		// Painted last, so the overlay sits above every map layer.
		if (this.overlay != null) {
			this.overlay.draw();
		}
	}

	public int onKey(int key) {
		if (this.tick % 2 == 0) {
			++this.pulse;
		}
		++this.tick;
		// While the overlay is open it takes every key, and the mode logic, including the music
		// restart, is skipped. Any nonzero result closes it, and only 10 and 12 leave the screen.
		if (this.overlay != null) {
			int result = this.overlay.handleKey(key);
			if (result != 0) {
				this.overlay.reset();
				this.overlay = null;
			}
			switch (result) {
				case 10: {
					return 12;
				}
				case 12: {
					return 2;
				}
			}
		} else if (this.mode == 1) {
			switch (this.state) {
				case 0: {
					// tryAdvance has already set state to 1; assigning 2 skips that value, and the
					// counter reset restarts timing for the path animation.
					if (this.tryAdvance(4, this.pulse)) {
						this.resetCounter();
						this.state = 2;
						SoundManager.play(13, false);
					}
					break;
				}
				case 2: {
					// tick keeps counting from the start of the screen, so this fires on the 26th
					// call, during state 2.
					if (this.tick == 26) {
						SoundManager.play(11, false);
						SoundManager.vibrate2(300);
					}
					if (this.tryAdvance(12, this.pulse)) {
						this.state = 3;
					}
					break;
				}
				case 3: {
					// Once pulse reaches 8 the walker has reached the next node, and the screen
					// switches to selection in mode 0 with that node highlighted.
					if (this.tryAdvance(8, this.pulse)) {
						this.selection = GameState.currentStage;
						this.mode = 0;
						this.state = 4;
					}
					break;
				}
			}
		} else if (this.mode == 0) {
			SoundManager.replayIfIdle(20);
			switch (this.state) {
				case 0: {
					// The first visit plays the intro dialog once and marks it seen; later visits
					// go straight to selection. The state of 1 left by tryAdvance lets handleKey
					// run during the chat.
					if (this.tryAdvance(8, this.pulse)) {
						if (GameState.storyIntroSeen) {
							this.state = 4;
						} else {
							GameState.storyIntroSeen = true;
							this.enterChatMode();
						}
					}
					break;
				}
				case 5: {
					// The banner stays up until pulse reaches 15, and then the final dialog
					// starts.
					if (this.tryAdvance(15, this.pulse)) {
						this.tick = 0;
						this.state = 4;
						this.enterChatMode();
					}
					break;
				}
				case 6: {
					// Returns 4 once the fade-out has run pulse up to 6.
					if (this.tryAdvance(6, this.pulse)) {
						return 4;
					}
					break;
				}
			}
			// Keys are ignored during either fade, and handleKey sees the mode as it was updated
			// earlier in this call.
			if (this.state != 0 && this.state != 6) {
				this.handleKey(key);
			}
		} else {
			SoundManager.replayIfIdle(20);
			if (GameState.currentStage == 0) {
				if (this.chatLine == 3) {
					if (this.tryAdvanceChat(this.chatPages[this.chatLine], this.selection)) {
						this.resetCounter();
						this.tick = 0;
						this.mode = 0;
						this.state = 6;
					}
				} else {
					this.tryAdvanceChat(this.chatPages[this.chatLine], this.selection);
				}
			} else if (this.chatLine == 6) {
				if (this.tryAdvanceChat(this.chatPages[this.chatLine + 5], this.selection)) {
					this.resetCounter();
					this.tick = 0;
					this.mode = 0;
					this.state = 6;
				}
			} else {
				this.tryAdvanceChat(this.chatPages[this.chatLine + 5], this.selection);
			}
			if (this.state != 0 && this.state != 6) {
				this.handleKey(key);
			}
		}
		return 0;
	}

	private void handleKey(int key) {
		if (this.mode == 0) {
			switch (key) {
				case -4: {
					// From nodes 0 to 4 the cursor steps back freely to 0. From 5 this key moves
					// forward to 6, which is allowed only once 5 is cleared.
					if (this.selection <= 4) {
						if (this.selection > 0) {
							--this.selection;
						}
						break;
					}
					if (this.selection != 5 || this.selection > GameState.clearedStage) break;
					++this.selection;
					break;
				}
				case -3: {
					// From nodes 0 to 3 the cursor steps forward only when the selected node is
					// already cleared, so it reaches at most clearedStage+1. From 6 this key steps
					// back to 5.
					if (this.selection <= 3) {
						if (this.selection <= GameState.clearedStage) {
							++this.selection;
						}
						break;
					}
					if (this.selection != 6 || this.selection <= 0) break;
					--this.selection;
					break;
				}
				case -1: {
					// Steps back from 4 or 5 only.
					if (this.selection != 4 && this.selection != 5 || this.selection <= 0) break;
					--this.selection;
					break;
				}
				case -2: {
					// Steps forward from 3 or 4, again only past a cleared node.
					if (this.selection != 3 && this.selection != 4 || this.selection > GameState.clearedStage) break;
					++this.selection;
					break;
				}
				case -5: 
				case -6: {
					this.resetCounter();
					GameState.currentStage = this.selection;
					// The final node shows the banner first (state 5); a second confirm during the
					// banner skips straight to its dialog.
					if (GameState.currentStage == 6) {
						if (this.state != 5) {
							this.tick = 0;
							this.chatLine = 0;
							this.state = 5;
							break;
						}
						this.tick = 0;
						this.state = 4;
						this.enterChatMode();
						break;
					}
					// Other stages fade out, after which onKey returns 4.
					this.tick = 0;
					this.state = 6;
					break;
				}
				case -8: 
				case -7: {
					// Options open only in idle state 4, and the map music stops while they are
					// shown.
					if (this.state != 4) break;
					this.overlay = new OptionsMenu();
					((OptionsMenu)this.overlay).expanded = false;
					SoundManager.stopLoop();
					break;
				}
			}
		} else if (this.mode == 2) {
			// In chat mode the selection counts the revealed text pages.
			switch (key) {
				case -2: 
				case -5: 
				case -6: {
					++this.selection;
					break;
				}
				// Skipping the dialog leads to the same fade-out as its natural end.
				case -7: 
				case -8: {
					this.resetCounter();
					this.tick = 0;
					this.mode = 0;
					this.state = 6;
				}
			}
		}
	}

	/**
	 * The chat image is loaded here on demand rather than in load, so it exists before mode 2
	 * paints.
	 */
	private void enterChatMode() {
		this.tick = 0;
		this.pulse = 0;
		this.chatLine = 0;
		this.selection = 0;
		this.loadChatImage();
		this.mode = 2;
	}

	public void drawMapView(int x, int y, int frame) {
		PzxLoader.paintEntry(this.mapImage, x, y, 0);
		// Drawn on a random one in ten paints, so the pointer flickers.
		if (ResourceUtil.nextInt(10) == 0) {
			this.drawPointer(x, y);
		}
		// Draws a 6 px white dot centered on each node from 0 through clearedStage.
		for (int i = 0; i <= GameState.clearedStage; ++i) {
			Painter.fillArc(x + this.nodePositions[i][0] - 3, y + this.nodePositions[i][1] - 3, 6, 6, 0, 360, 16777215);
		}
	}

	private void moveClouds() {
		// Every third tick, each cloud drifts 2 px right and 1 px down, and animFrame cycles
		// through frames 22 to 24. A cloud past the right or bottom edge respawns at x 0, -10 and
		// so on down to -40, and 0 to 40 px below mid-height.
		int animFrame = this.tick / 3;
		for (int i = 0; i < 3; ++i) {
			if (this.tick % 3 == 0) {
				this.cloudPositions[i][0] += 2;
				++this.cloudPositions[i][1];
			}
			if (this.cloudPositions[i][0] > GameMidlet.screenWidth || this.cloudPositions[i][1] > GameMidlet.screenHeight) {
				this.cloudPositions[i][0] = -ResourceUtil.nextInt(5) * 10;
				this.cloudPositions[i][1] = GameMidlet.screenHeight / 2 + ResourceUtil.nextInt(5) * 10;
			}
			PzxLoader.paintEntry(this.mapImage, this.cloudPositions[i][0], this.cloudPositions[i][1], animFrame % 3 + 22);
		}
	}

	private void initClouds() {
		for (int i = 0; i < 3; ++i) {
			// Clouds start 5 to 45 px left of the screen in steps of 10, at mid-height plus 0 to
			// 40.
			this.cloudPositions[i][0] = -5 - ResourceUtil.nextInt(5) * 10;
			this.cloudPositions[i][1] = GameMidlet.screenHeight / 2 + ResourceUtil.nextInt(5) * 10;
		}
	}

	private void drawPlayerMarker(int x, int y, int frame) {
		// The two parts bob in opposite directions on alternate frame values, while frames 25 and
		// 26 alternate.
		PzxLoader.paintImageOp(this.mapImage, x + 10 + 9, y + 18 - frame % 2, 6, 36);
		PzxLoader.paintImageOp(this.mapImage, x + 13 + 9, y + 17 + frame % 2, 5, 40);
		PzxLoader.paintEntry(this.mapImage, x - 1, y - 8, frame % 2 + 25);
	}

	private void drawPathMarkers(int x, int y, int lastCleared) {
		// Paints frame 4+i for each i from lastCleared+1 to 5: lastCleared 2 gives frames 7, 8 and
		// 9, and 5 or more gives none.
		++lastCleared;
		for (int i = lastCleared; i < 6; ++i) {
			PzxLoader.paintEntry(this.mapImage, x, y, 4 + i);
		}
	}

	private void drawWalker(int stage, int step) {
		// Steps 0 and 1 stay at node stage-1, step 10 and later at node stage, and steps in
		// between interpolate by step/8, reaching the target at step 8. For stage 1 at step 4, x =
		// 231 + (-53*4)/8 = 205 and y = 97 + (-23*4)/8 = 86, using Java truncation.
		if (step < 2) {
			this.drawPlayerMarker(this.baseX + this.nodePositions[stage - 1][0], this.baseY + this.nodePositions[stage - 1][1], this.pulse);
		} else if (step < 2 || step >= 10) {
			this.drawPlayerMarker(this.baseX + this.nodePositions[stage][0], this.baseY + this.nodePositions[stage][1], this.pulse);
		} else {
			int dx = this.nodePositions[stage][0] - this.nodePositions[stage - 1][0];
			int dy = this.nodePositions[stage][1] - this.nodePositions[stage - 1][1];
			int px = this.nodePositions[stage - 1][0] + dx * step / 8;
			int py = this.nodePositions[stage - 1][1] + dy * step / 8;
			this.drawPlayerMarker(this.baseX + px, this.baseY + py, this.pulse);
		}
	}

	private void drawPointer(int x, int y) {
		PzxLoader.paintEntry(this.mapImage, x, y, 1);
		PzxLoader.paintEntry(this.mapImage, x, y, 2);
	}

	private void drawMoveProgress(int node, int step) {
		// branchPositions only has entries up to index 5.
		if (node > 5) {
			return;
		}
		// Follows the same schedule as drawWalker, but moves from a node toward its
		// branchPositions point with frame 10+step. For node 0 at step 4 the effect sits at 218,
		// 87.
		if (step < 2) {
			PzxLoader.paintEntry(this.mapImage, this.baseX + this.nodePositions[node][0], this.baseY + this.nodePositions[node][1], 10 + step);
		} else if (step < 2 || step >= 10) {
			PzxLoader.paintEntry(this.mapImage, this.baseX + this.branchPositions[node][0], this.baseY + this.branchPositions[node][1], 10 + step);
		} else {
			int dx = this.branchPositions[node][0] - this.nodePositions[node][0];
			int dy = this.branchPositions[node][1] - this.nodePositions[node][1];
			int px = this.nodePositions[node][0] + dx * step / 8;
			int py = this.nodePositions[node][1] + dy * step / 8;
			PzxLoader.paintEntry(this.mapImage, this.baseX + px, this.baseY + py, 10 + step);
		}
	}

	private void drawChatDialog(int centerX, int y, int width, int line, int frame) {
		int halfWidth = width / 2;
		if (GameState.currentStage == 0) {
			if (line != 0 && line != 2) {
				this.drawChatBubbleRight(centerX - halfWidth, y, frame);
			} else {
				this.drawChatBubbleLeft(centerX + halfWidth, y + 3, frame);
			}
		} else if (line == 0 || line == 2 || line == 4 || line == 6) {
			this.drawChatBubbleLeft(centerX + halfWidth, y + 3, frame);
		} else {
			this.drawChatBubbleRight(centerX - halfWidth, y, frame);
		}
		MenuBase.drawBorderedBox(centerX - halfWidth, y, width, 40, 5841974);
		PzxLoader.paintImageOp(this.chatImage, centerX - halfWidth + 4, y + 35 + this.pulse % 3, 7, 36);
		// Text comes from texts 22 to 25 for stage 0 and from 26 to 32 otherwise, one per
		// chatLine, with selection picking the page; 38 px of width are kept clear.
		if (GameState.currentStage == 0) {
			Painter.drawPagedText(GameMidlet.texts.get(22 + line), centerX - halfWidth + 5, y + 5, width - 10 - 28, 2, this.selection, 2, 4);
		} else {
			Painter.drawPagedText(GameMidlet.texts.get(26 + line), centerX - halfWidth + 5, y + 5, width - 10 - 28, 2, this.selection, 2, 4);
		}
	}

	public void drawChatBubbleRight(int x, int y, int frame) {
		PzxLoader.paintImageOp(this.chatImage, x, y, 3, 36);
		// Frame 4 flashes once every ten frame values, while frames 5 and 6 alternate.
		if (frame % 10 == 3) {
			PzxLoader.paintImageOp(this.chatImage, x + 24, y - 52, 4, 20);
		}
		if (frame % 2 == 0) {
			PzxLoader.paintImageOp(this.chatImage, x + 26, y - 37, 5, 20);
		}
		if (frame % 2 == 1) {
			PzxLoader.paintImageOp(this.chatImage, x + 26, y - 37, 6, 20);
		}
	}

	public void drawChatBubbleLeft(int x, int y, int frame) {
		PzxLoader.paintImageOp(this.chatImage, x, y, 0, 40);
		// Frame 2 flashes once every fifteen frame values, and frame 1 shows on every other one.
		if (frame % 15 == 5) {
			PzxLoader.paintImageOp(this.chatImage, x - 46, y - 46, 2, 20);
		}
		if (frame % 2 == 0) {
			PzxLoader.paintImageOp(this.chatImage, x - 45, y - 37, 1, 20);
		}
	}

	/**
	 * Once counter reaches duration, this clears pulse and steps state by one; callers that need a
	 * different next state overwrite it.
	 */
	public boolean tryAdvance(int duration, int counter) {
		if (duration - 1 < counter) {
			this.resetCounter();
			++this.state;
			return true;
		}
		return false;
	}

	/**
	 * When the page index reaches the line's page count, the next line starts at page 0.
	 */
	public boolean tryAdvanceChat(int pages, int page) {
		if (pages - 1 < page) {
			this.selection = 0;
			++this.chatLine;
			return true;
		}
		return false;
	}

	public void resetCounter() {
		this.pulse = 0;
	}

	public void load() {
		this.mapImage = PzxLoader.loadResource("/story_map.pzx");
	}

	public void loadChatImage() {
		this.chatImage = PzxLoader.loadResource("/chat.pzx");
	}
}
