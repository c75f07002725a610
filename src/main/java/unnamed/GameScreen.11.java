package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

// Members used here and declared in other parts of this class:
//   public static GameScreen getInstance()
//   public final void updateState3()
//   private static void drawScoreAligned(Graphics graphics, Image image, int x, int y, long value, int a, int b, int c)
//   private void advanceFrameTick()
//   private static void startMode(byte mode)
//   public static void decrementShake()
//   public static void updateAnim()
//   private static int computeScore(int a, int b)
//   private static int computeLevel(int value)
//   private void drawAvatar(Graphics graphics, int x, int y)
//   private void saveData()
public final class GameScreen implements PlayerListener {

	private Image barImage, arrowImage2, bushImage, arrowIcon, frameImage, ghostImage, enemyBarImg;

	private short turn;

	private static int cursorY;

	private int maxIndex, menuIndex;
	private int[] bestScores;

	private static byte phase = 0;

	private byte subPhase, actionState;
	private long[] timestamps;
	private int[][] battleStats;
	public int nextState;
	private boolean paused;

	private static int phaseFrame = 0;

	private int animTick, blinkTick2;
	public static boolean soundOn;

	private byte actionCode;
	private int hurtTimer, charIndex, lineIndex, columnIndex, rowIndex;
	private String[] labels;
	private String[][] dialogTable;
	private int[][] activeRows;
	private static int[] durations;
	private int step, cursorX;
	private int scoreTally, bonusTally, timeTally, totalTally;
	private int countdown;
	private static int[] bossStats;
	private int offsetY, centerX, shakeTimer;
	private int countdownFrame;
	private int deathCount;
	private int hintTimer;

	private static int difficulty, chapter, progressMax, avatarIndex;
	private static byte barState;
	private static int barTimer;
	private static boolean barVisible;

	private static long lastSaveTime;
	private static boolean inGame;
	private boolean ready;
	private static Player bgmPlayer2;

	public final void updateState2() {
		switch (phase) {
		case 1:
			switch (actionCode) {
			case 0:
				switch (activeRows[rowIndex][columnIndex]) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					// The box grows by a fifth of ghostImage's width per frame, so it is fully
					// open after 5 frames. Kind 6 skips the slide.
					hurtTimer += ghostImage.getWidth() / 5;
					if (hurtTimer >= ghostImage.getWidth()) {
						hurtTimer = ghostImage.getWidth();
						actionCode = 2;
					}
					break;
				case 6:
					actionCode = 2;
					break;
				}
				break;
			case 1:
				switch (activeRows[rowIndex][columnIndex]) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					hurtTimer += ghostImage.getWidth() / 5;
					if (hurtTimer >= ghostImage.getWidth()) {
						hurtTimer = ghostImage.getWidth();
						actionCode = 2;
					}
					break;
				case 6:
					actionCode = 2;
					break;
				}
				break;
			case 2:
				if (ScreenConfig.isKeyPressed(16) || ScreenConfig.isKeyPressed(18)) {
					charIndex = 0;
					lineIndex = 0;
					actionCode = 4;
				} else if ((ScreenConfig.isKeyPressed(14)) || (ScreenConfig.isKeyPressed(5))) {
					// Each row of activeRows holds pairs: an even column gives the entry kind and
					// the next column gives the dialogTable index. This is why columnIndex steps
					// by 2.
					if (charIndex < dialogTable[activeRows[rowIndex][columnIndex + 1]][lineIndex].length()) {
						// The first confirm press reveals the whole line. A press on an already
						// complete line moves to the next one.
						charIndex = dialogTable[activeRows[rowIndex][columnIndex + 1]][lineIndex].length();
					} else {
						charIndex = 0;
						lineIndex++;
					}
					if (lineIndex >= dialogTable[activeRows[rowIndex][columnIndex + 1]].length) {
						actionCode = 3;
					}
				}
				// Counters wrap well before Integer.MAX_VALUE, so modulo-based blinking never sees
				// a negative value.
				if (++animTick > Integer.MAX_VALUE - 10) {
					animTick = 0;
				}
				if (++blinkTick2 > Integer.MAX_VALUE - 10) {
					blinkTick2 = 0;
				}
				break;
			case 3:
				switch (activeRows[rowIndex][columnIndex]) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					// This slides the box shut at the same rate. Kind 6 below moves on without the
					// slide.
					hurtTimer -= ghostImage.getWidth() / 5;
					if (hurtTimer <= 0) {
						charIndex = lineIndex = 0;
						columnIndex += 2;
						actionCode = 1;
						// This is past the last pair of the row, so close the row instead of
						// opening the next entry.
						if (columnIndex >= activeRows[rowIndex].length) {
							actionCode = 4;
						}
					}
					break;
				case 6:
					lineIndex = 0;
					columnIndex += 2;
					actionCode = 1;
					if (rowIndex >= dialogTable.length) {
						rowIndex = dialogTable.length - 1;
					}
					if (columnIndex >= activeRows[rowIndex].length) {
						actionCode = 4;
					}
					break;
				}
				break;
			case 4:
				charIndex = lineIndex = columnIndex = 0;
				GameWorld.preparing = false;
				// rowIndex stops at the last row, so finishing that row again replays it rather
				// than indexing out of bounds.
				if (++rowIndex >= activeRows.length) {
					rowIndex = activeRows.length - 1;
				}
				break;
			}
			// Key 17 leaves the dialogue from any actionCode.
			if (ScreenConfig.isKeyPressed(17)) {
				startMode((byte) 4);
				nextState = 0;
			}
			return;
		case 2:
			switch (subPhase) {
			case 0:
				break;
			case 1:
				ScreenConfig.refresh();
				// This sums one durations entry per frame. It takes durations.length frames to
				// finish.
				step += durations[cursorX++];
				if (cursorX >= durations.length) {
					setSubPhase((byte) 2);
				}
				ScreenConfig.refresh();
				break;
			case 2:
				ScreenConfig.refresh();
				// countdown starts at 20 and runs down to 0 before the switch at -1. Actors tick
				// only on multiples of 3 (18, 15, ..., 0), which is 7 updates over 21 frames.
				if (countdown % 3 == 0) {
					for (int _i = GameWorld.actors.length - 1; _i >= 0; --_i) {
						if (GameWorld.actors[_i] != null && GameWorld.actors[_i].active) {
							switch (_i) {
							case 0:
								GameWorld.actors[_i].update();
								break;
							case 1:
							case 2:
								GameWorld.actors[_i].update();
								break;
							case 3:
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
							case 9:
							case 10:
							case 11:
							case 12:
							// Indices 3 to 13 are frozen during this sequence. Only indices above
							// 13 also advance.
							case 13:
								break;
							default:
								GameWorld.actors[_i].update();
								GameWorld.actors[_i].advance();
								break;
							}
						}
					}
					getInstance().updateState3();
					getInstance().updateAnim();
					getInstance().tickFlash();
					getInstance().decrementShake();
				}
				--countdown;
				if (countdown < 0) {
					setSubPhase((byte) 3);
				}
				ScreenConfig.refresh();
				break;
			case 3:
				ScreenConfig.refresh();
				if (countdown % 3 == 0) {
					for (int _i = GameWorld.actors.length - 1; _i >= 0; --_i) {
						if (GameWorld.actors[_i] != null && GameWorld.actors[_i].active) {
							switch (_i) {
							case 0:
								GameWorld.actors[_i].update();
								break;
							case 1:
							case 2:
								GameWorld.actors[_i].update();
								break;
							case 3:
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
							case 9:
							case 10:
							case 11:
							case 12:
							case 13:
								break;
							default:
								GameWorld.actors[_i].update();
								break;
							}
						}
					}
					getInstance().updateState3();
					getInstance().updateAnim();
					getInstance().tickFlash();
					getInstance().decrementShake();
				}
				--countdown;
				if (countdown < 0) {
					setSubPhase((byte) 4);
				}
				ScreenConfig.refresh();
				break;
			case 4:
				ScreenConfig.refresh();
				for (int _i = GameWorld.actors.length - 1; _i >= 0; --_i) {
					if (GameWorld.actors[_i] != null && GameWorld.actors[_i].active) {
						switch (_i) {
						case 0:
							GameWorld.actors[_i].update();
							break;
						case 1:
						case 2:
							GameWorld.actors[_i].update();
							break;
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
						case 11:
						case 12:
						case 13:
							break;
						default:
							GameWorld.actors[_i].update();
							break;
						}
					}
				}
				getInstance().updateState3();
				getInstance().updateAnim();
				getInstance().tickFlash();
				getInstance().decrementShake();
				--countdown;
				if (countdown < 0) {
					setSubPhase((byte) 5);
				}
				ScreenConfig.refresh();
				break;
			case 5:
				scoreTally += durations[cursorX++];
				if (cursorX >= durations.length) {
					setSubPhase((byte) 6);
					return;
				}
				break;
			case 6:
				bonusTally += durations[cursorX++];
				if (cursorX >= durations.length) {
					setSubPhase((byte) 7);
				}
				// Key 5 or 14 skips the count-up and jumps to the next tally.
				if (!ScreenConfig.isKeyPressed(5) && !ScreenConfig.isKeyPressed(14)) {
					break;
				}
				setSubPhase((byte) 7);
				return;
			case 7:
				timeTally += durations[cursorX++];
				if (cursorX >= durations.length) {
					setSubPhase((byte) 8);
				}
				if (!ScreenConfig.isKeyPressed(5) && !ScreenConfig.isKeyPressed(14)) {
					break;
				}
				setSubPhase((byte) 8);
				return;
			case 8:
				totalTally += durations[cursorX++];
				if (cursorX >= durations.length) {
					setSubPhase((byte) 9);
				}
				if (!ScreenConfig.isKeyPressed(5) && !ScreenConfig.isKeyPressed(14)) {
					break;
				}
				setSubPhase((byte) 9);
				return;
			case 9:
				this.advanceFrameTick();

				if (ScreenConfig.isKeyPressed(14) || ScreenConfig.isKeyPressed(5)) {
					int easyL = computeLevel(computeScore(phaseFrame, GameData.baseScore));
					// Keep the best level per menu entry. An equal value just overwrites.
					if (bestScores[menuIndex] <= easyL) {
						bestScores[menuIndex] = easyL;
					}
					GameData.addScore(computeScore(phaseFrame, GameData.baseScore));
					// This raises the unlocked count one past the finished entry and never lowers
					// it. Entries 3 and 4 share the cap of 4.
					switch (menuIndex) {
					case 0:
						if (maxIndex <= 1) {
							maxIndex = 1;
						}
						inGame = false;
						break;
					case 1:
						if (maxIndex <= 2) {
							maxIndex = 2;
						}
						break;
					case 2:
						if (maxIndex <= 3) {
							maxIndex = 3;
						}
						break;
					case 3:
					case 4:
						if (maxIndex <= 4) {
							maxIndex = 4;
						}
						break;
					default:
						break;
					}
					// Saving comes after bestScores and maxIndex are updated, so both changes are
					// stored.
					saveData();
					GameWorld.preparing = false;
					if (menuIndex >= 4) {
						startMode((byte) 13);
					} else {
						startMode((byte) 10);
					}
					return;
				}
			}
			return;
		case 3:
			switch (actionState) {
			case 0:
				return;
			case 1:
				ScreenConfig.refresh();
				// setStepPhase(1) leaves shakeTimer at 0, so this step lasts exactly one frame.
				if (--shakeTimer < 0) {
					setStepPhase((byte) 2);
				}
				ScreenConfig.refresh();
				return;
			case 2:
				ScreenConfig.refresh();
				if ((shakeTimer % 3) == 0) {
					for (int _i = GameWorld.actors.length - 1; _i >= 0; --_i) {
						if (GameWorld.actors[_i] == null || !GameWorld.actors[_i].active) {
							continue;
						}
						switch (_i) {
						case 0:
							GameWorld.actors[_i].update();
							break;
						case 1:
						case 2:
							GameWorld.actors[_i].update();
							break;
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
						case 11:
						case 12:
						case 13:
							// Unlike phase 2, every active actor updates here, including indices 3
							// to 13.
							GameWorld.actors[_i].update();
							break;
						default:
							GameWorld.actors[_i].update();
							break;
						}
					}
					getInstance().updateState3();
					getInstance().updateAnim();
					getInstance().tickFlash();
					getInstance().decrementShake();
				}
				--shakeTimer;
				if (shakeTimer < 0) {
					setStepPhase((byte) 3);
				}
				ScreenConfig.refresh();
				return;
			case 3:
				ScreenConfig.refresh();
				for (int _i = GameWorld.actors.length - 1; _i >= 0; --_i) {
					if (GameWorld.actors[_i] == null || !GameWorld.actors[_i].active) {
						continue;
					}
					switch (_i) {
					case 0:
						GameWorld.actors[_i].update();
						break;
					case 1:
					case 2:
						GameWorld.actors[_i].update();
						break;
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:
					case 13:
						GameWorld.actors[_i].update();
						break;
					default:
						GameWorld.actors[_i].update();
						break;
					}
				}
				getInstance().updateState3();
				getInstance().updateAnim();
				getInstance().tickFlash();
				getInstance().decrementShake();
				--shakeTimer;
				if (shakeTimer < 0) {
					setStepPhase((byte) 4);
				}
				ScreenConfig.refresh();
				return;
			case 4:
				// This adds one bossStats entry per frame until all of them are summed into
				// centerX.
				centerX += bossStats[offsetY++];
				if (offsetY >= bossStats.length) {
					setStepPhase((byte) 5);
				}
				ScreenConfig.refresh();
				return;
			case 5:
				this.advanceFrameTick();
				// Key 17 is checked first and wins when both keys are pressed.
				if (ScreenConfig.isKeyPressed(17)) {
					startMode((byte) 12);
					return;
				}
				if (ScreenConfig.isKeyPressed(18)) {
					startMode((byte) 11);
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * phase is stored before the sub-state is entered. Phase 1 resets only actionCode, and its row
	 * and column indices carry over.
	 */
	public final void setPhase(byte s) {
		phase = s;
		switch (s) {
		case 1:
			actionCode = 0;
			return;
		case 2:
			setSubPhase((byte) 1);
			return;
		case 3:
			setStepPhase((byte) 1);
			break;
		default:
			break;
		}
	}

	public static final byte getPhase() {
		return phase;
	}

	private void setSubPhase(byte s) {
		switch (s) {
		case 1:
			step = 0;
			cursorX = 0;
			break;
		case 2:
			countdown = 20;
			break;
		case 3:
			countdown = 20;
			break;
		case 4:
			countdown = 20;
			break;
		case 5:
			scoreTally = 0;
			cursorX = 0;
			break;
		case 6:
			bonusTally = 0;
			cursorX = 0;
			break;
		case 7:
			bonusTally = 0;
			for (int i = 0; i < durations.length; i++) {
				// bonusTally is rebuilt as the full sum of durations on entry. Skipping with a key
				// therefore still shows the complete total, and entering twice in one frame gives
				// the same value.
				bonusTally += durations[i];
			}
			timeTally = 0;
			cursorX = 0;
			break;
		case 8:
			timeTally = 0;
			for (int i = 0; i < durations.length; i++) {
				timeTally += durations[i];
			}
			totalTally = 0;
			cursorX = 0;
			break;
		case 9:
			totalTally = 0;
			for (int i = 0; i < durations.length; i++) {
				totalTally += durations[i];
			}
			break;
		default:
			break;
		}
		subPhase = s;
	}

	private void setStepPhase(byte s) {
		switch (s) {
		case 1:
			shakeTimer = 0;
			break;
		case 2:
			shakeTimer = 20;
			break;
		case 3:
			shakeTimer = 20;
			break;
		case 4:
			centerX = 0;
			offsetY = 0;
			break;
		default:
			break;
		}
		actionState = s;
	}

	public final void drawStatic(Graphics g) {
		switch (menuIndex) {
		case 0:
			break;
		case 1:
			g.setClip(0, 0, 240, 320);
			g.setColor(0xCCCCCC);
			for (int i = 0; i < 20; i++) {
				// This draws 20 short slanted streaks at new random spots every frame, inside a
				// fixed 240x320 clip.
				int x = SpriteUtil.randomRange(0, 240), y = SpriteUtil.randomRange(0, 320);
				g.drawLine(x, y, x + 3, y + 10);
			}
			break;
		}
	}

	public final void drawFade(Graphics g) {
		switch (menuIndex) {
		case 0:
			break;
		case 1:
			// deathCount set to 5 gives flashes at 4 and 2, which are two white frames. It keeps
			// counting below zero harmlessly.
			if (deathCount > 0 && (deathCount % 2) == 0) {
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, ScreenConfig.width, ScreenConfig.height);
			}
			--deathCount;
			break;
		}
	}

	public final void tickFlash() {
		switch (menuIndex) {
		case 0:
			break;
		case 1:
			// A flash starts only when random(50) returns 1, and each trigger restarts the count
			// at 5.
			if (SpriteUtil.random(50) == 1) {
				deathCount = 5;
			}
			break;
		}
	}

	private void drawArrow(Graphics g) {
		// The arrow hides on every fifth frame, so it blinks while hintTimer runs down from 30.
		if (hintTimer > 0 && (hintTimer % 5) != 0) {
			g.drawImage(arrowImage2, ScreenConfig.width - arrowImage2.getWidth(),
					(ScreenConfig.height >> 1) - arrowImage2.getHeight(), Graphics.VCENTER | Graphics.RIGHT);
		}
	}

	private void decayHint() {
		if (hintTimer > 0) {
			--hintTimer;
		}
	}

	public final void resetHint() {
		hintTimer = 30;
	}

	private void drawProgressBar(Graphics g, int hudH, int sx) {
		if (!barVisible) {
			return;
		}

		// trueW is the fillable width, which is 19 pixels less than the bar image.
		int trueW = enemyBarImg.getWidth() - 10 - 3 - 3 - 3;
		g.drawImage(enemyBarImg, 1, 76, Graphics.TOP | Graphics.LEFT);
		drawScoreAligned(g, barImage, 3, 5, difficulty, 45, 79, 8);
		drawScoreAligned(g, barImage, 3, 5, progressMax, 50, 79, 4);

		g.setColor(230, 0, 18);
		// The precondition is progressMax != 0. With trueW 100, chapter 50 and progressMax 200,
		// the red bar is 25 px wide. The green fill for difficulty is drawn over it.
		g.fillRect(17, 85, trueW * chapter / progressMax, 4);

		g.setColor(180, 212, 101);
		g.fillRect(17, 85, trueW * difficulty / progressMax, 4);
		switch (barState) {
		case 0:
			break;
		case 1:
			drawAvatar(g, 4, 79);
			break;
		case 2:
			// blinks while the bar is closing
			if ((barTimer % 2) == 0) {
				drawAvatar(g, 4, 79);
			}
			break;
		}
	}

	private void updateProgress2() {
		switch (barState) {
		case 0:
			break;
		case 1:
			// chapter falls by 1% of progressMax per frame while it stays above difficulty.
			if (chapter > difficulty) {
				chapter -= (progressMax / 100);
			}
			// The bar starts closing only once chapter reaches 0 or below.
			if (chapter <= 0) {
				setBarState((byte) 2);
			}
			break;
		case 2:
			// barTimer starts at 10, so the avatar blinks for 11 frames before the bar hides.
			if (--barTimer < 0) {
				barVisible = false;
				setBarState((byte) 0);
			}
			break;
		}
	}

	public static void startProgress(int hd, int hc, int hm, int ha) {
		difficulty = hd;
		chapter = hc;
		progressMax = hm;
		avatarIndex = ha;
		barVisible = true;
		setBarState((byte) 1);
	}

	private static void setBarState(byte s) {
		barState = s;
		switch (s) {
		case 0:
			barTimer = 0;
			break;
		case 1:
			barTimer = 0;
			break;
		case 2:
			barTimer = 10;
			break;
		}
	}

}
