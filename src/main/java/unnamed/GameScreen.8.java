package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameScreen
  implements PlayerListener {

    private Image screenImage;
    private Image panelImage;
    private Image smallNumberImage;
    private static Image[] cmdPointImages;
    private static short[][] cmdPointMdat;
    private static short[][] cmdPointFdat;
    private static short[] cmdPointPdat;
    private Image mainLoadImage;
    private Image mainLoadBarImage;
    private Image soundImage;
    private Image ocImage;
    private Image cmdOkImage;
    private Image cmdBackImage;
    private Image cmdPauseImage;
    private Image cmdBoardImage;
    private Image menuBack1Image;
    private Image menuBack21Image;
    private Image menuBack22Image;
    private Image menuBack23Image;
    private Image bottomBoardImage;
    private Image brightMsgCmdImage;
    private Image abImage1;
    private Image abImage2;
    private Image menuIconImage;
    private Image menuArrowImage;
    private Image menuCursorImage;
    private Image menuPopupTextImage;
    private Image optionCmdTextImage;
    private Image helpImage;
    private Image coverImage;
    private Image copyrightBoardImage;
    private Image copyrightTextImage;
    private Image[] coverSpiritImages = new Image[3];
    private static Image[] swordLightImages;
    private static short[][] swordLightMdat;
    private static short[][] swordLightFdat;
    private static short[] swordLightPdat;
    private Image titleBoardImage;
    private Image titleTextImage;
    private Image titleLogoImage;
    private Image mapLevelImage;
    private Image countTextImage;
    private Image bottomTileImage;
    private Image bottomCenterImage;
    private Image winLeftImage;
    private Image winRightImage;
    private Image overLeftImage;
    private Image overRightImage;
    private Image resultImage;
    private Image gameTipImage;
	private int[] enemyInfoBaseY = {0, 0, 1};
	private int stageIndex = 0;
	/**
	 * Only column 0 of each row is restored from saved data. Columns 1 and 2 stay as written here.
	 */
	private int[][] playerExpInfo = {
		{ 0, 2000, 1000 },
		{ 0, 3500, 1500 },
		{ 0, 4800, 2000 },
		{ 0, 5600, 2500 },
		{ 0, 7900, 3500 },
		{ 0, 8800, 4500 },
		{ 0, 9100, 5500 },
		{ 0, 12000, 7000 },
		{ 0, 17000, 8500 },
		{ 0, 20000, 9999 }
	};
	private int[][] enemyKillCountRows = {
			{ 0, 3000, 150 },
			{ 0, 3000, 300 },
			{ 0, 4000, 450 },
			{ 0, 5000, 600 },
			{ 0, 6000, 700 },
			{ 0, 7000, 750 },
			{ 0, 8000, 800 },
			{ 0, 9000, 850 },
			{ 0, 10000, 900 },
			{ 0, 20000, 999 }
	};
	/**
	 * Static, so restored values in both columns carry over to every instance.
	 */
	private static int[][] baseEnemyMapsWithFlags = {
			{ 0, 0 }, { 0, 1 }, { 0, 2 }, { 0, 3 }, { 0, 4 }, { 0, 5 }, { 0, 6 }, { 0, 7 },
			{ 0, 8 }, { 0, 9 }
	};
	private int levelCount = 3;
	private static int textLeft;
	private static int textWidth;
	private static int textScroll;
	private String[] aboutLines;
    private String[] storyIntroLines;
    private String[] skillHelpLines;
    private String[] controlHelpLines;
    private String[] prologueLines;
    private String[][] dialogLines;
    public String[][] hintTexts;
    private String[] epilogueLines;
    private int menuIndex;
    private Player bgmPlayer;
    private Player menuPlayer;
    private int selectedIndex;
    private int[][] layoutTable;
    private int scrollPosition;
    private byte barMode;
    private int cooldown;
    private int hpBase;
    private int fadeAlpha2;
    private static int avatarIndex = 0;
    private Image myButtonImage;
    private Image myButtonTextImage;
    private int buttonState;
    public static boolean soundOn;
    private static int animTick2;
    private static byte animState;
    private static int animFrame;
    private static int animTimer2;
    private static int[] animSequence;
    private int tipX;
    private int tipY;
    private int tipWidth;
    private int tipHeight;
    private int tipPage;
    private int tipLine;
    private int tipOffset;
    private int rowIndex;
    private String[] tipTexts0;
    private int[][] tipData0;
    private String[] tipTexts1;
    private int[][] tipData1;
    private String[] tipTexts2;
    private int[][] tipData2;
    private String[] tipTexts3;
    private int[][] tipData3;
    private String[] tipTexts4;
    private int[][] tipData4;
    private String[][] tipLines;
    private int[][] tipData;
    private int frameCounter;
    private boolean continueFlag;
    private long[][] saveData;
    private int stepCount;
    private int countdown;
    private static int globalTimer;
    private static boolean barVisible;
    private static boolean effectPending;
    private boolean animating;
    private boolean ready;
    private boolean waiting;
    private boolean active2;
    private boolean canContinue;
    private static Player currentPlayer;

	public static void tickAnimation() {
		switch (animState) {
		case 0:
			return;
		case 1:
			// the sequence is stepped two entries at a time
			if ((animFrame += 2) >= animSequence.length) {
				animState = 0;
			}
			break;
		default:
			break;
		}
	}

	public static void startAnimation(byte type) {
		// A request while a sequence is running is ignored, and the type argument does not change
		// the state.
		if (animState == 0) {
			animFrame = 0;
			animState = 1;
		}
	}

	private void drawBottomBar(Graphics g) {
		for (int i = 0; i < 12; i++) {
			// Twelve tiles, bottom-left anchored (36), start 40 pixels in from the left edge.
			g.drawImage(bottomTileImage, bottomTileImage.getWidth() * i + 40, MainCanvas.height, 36);
		}
		// 33 anchors at BOTTOM | HCENTER and 17 at TOP | HCENTER. The centre piece is drawn at the
		// screen bottom and again one tile height above it.
		g.drawImage(bottomCenterImage, MainCanvas.width >> 1, MainCanvas.height, 33);
		g.drawImage(bottomCenterImage, MainCanvas.width >> 1, MainCanvas.height - bottomTileImage.getHeight(), 17);
	}

	private void setLayout(int category) {
		rowIndex = 0;
		tipPage = 0;
		tipLine = 0;
		tipOffset = 0;
		tipWidth = MainCanvas.width - 80 - (MainCanvas.margin << 1);
		tipHeight = 70;
		// For example, with width 240, margin 10 and cellSize 12: tipWidth is 140, which rounds to
		// 132, so tipX is (240 + 10 - 132) / 2 = 59. tipY leaves 20 pixels below the 70-pixel box.
		tipX = (MainCanvas.width + 10 - tipWidth / MainCanvas.cellSize * MainCanvas.cellSize) / 2;
		tipY = MainCanvas.height - tipHeight - 20;
		switch (category) {
		case 0:
			tipData = tipData0;
			tipLines = new String[tipTexts0.length][];
			for (int i = 0; i < tipTexts0.length; i++) {
				tipLines[i] = wrapText(tipTexts0[i], tipWidth, tipHeight);
			}
			return;
		case 1:
			tipData = tipData1;
			tipLines = new String[tipTexts1.length][];
			for (int i = 0; i < tipTexts1.length; i++) {
				tipLines[i] = wrapText(tipTexts1[i], tipWidth, tipHeight);
			}
			return;
		case 2:
			tipData = tipData2;
			tipLines = new String[tipTexts2.length][];
			for (int i = 0; i < tipTexts2.length; i++) {
				tipLines[i] = wrapText(tipTexts2[i], tipWidth, tipHeight);
			}
			return;
		case 3:
			tipData = tipData3;
			tipLines = new String[tipTexts3.length][];
			for (int i = 0; i < tipTexts3.length; i++) {
				tipLines[i] = wrapText(tipTexts3[i], tipWidth, tipHeight);
			}
			return;
		case 4:
			tipData = tipData4;
			tipLines = new String[tipTexts4.length][];
			for (int i = 0; i < tipTexts4.length; i++) {
				tipLines[i] = wrapText(tipTexts4[i], tipWidth, tipHeight);
			}
			break;
		default:
			break;
		}
	}

	public final void drawLoading(Graphics g) {
		int h = MainCanvas.height - MainCanvas.height / 8;
		g.setColor(0x0);
		g.fillRect(0, 0, MainCanvas.width, MainCanvas.height);

		// Each image is loaded only while its field is null, so calling this again reloads nothing
		// already present.
		if (mainLoadImage == null)
			mainLoadImage = Resources.loadImage("/mainLoad.io");
		if (mainLoadBarImage == null)
			mainLoadBarImage = Resources.loadImage("/mainLoadBar.io");
		if (smallNumberImage == null)
			smallNumberImage = Resources.loadImage("/smallNumber1.io");

		if (mainLoadImage != null) {
			// Anchor 6 is VCENTER | LEFT. The left copy ends at the centre line, and the right
			// copy, drawn through SpriteUtil with its flags, starts there.
			g.drawImage(mainLoadImage, (MainCanvas.width >> 1) - mainLoadImage.getWidth(), h, 6);
			SpriteUtil.drawSprite(g, mainLoadImage, (MainCanvas.width >> 1), h, 6, SpriteUtil.flags);
		}

		// the bar is revealed in proportion to the load progress
		g.setClip((MainCanvas.width >> 1) - mainLoadBarImage.getWidth(), h
				- (mainLoadBarImage.getHeight() >> 1),
				(mainLoadBarImage.getWidth() << 1) * this.frameCounter / 100,
				mainLoadBarImage.getHeight());

		if (mainLoadBarImage != null) {
			g.drawImage(mainLoadBarImage, (MainCanvas.width >> 1) - mainLoadBarImage.getWidth(), h, 6);
			g.drawImage(mainLoadBarImage, (MainCanvas.width >> 1), h, 6);
		}

		if (smallNumberImage != null) {
			// The number strip holds 12 equal glyph cells, so one cell is the image width / 12.
			drawScore(g, this.smallNumberImage, smallNumberImage.getWidth() / 12,
					smallNumberImage.getHeight(), (long) this.frameCounter,
					(MainCanvas.width >> 1), h + mainLoadImage.getHeight()
							+ (mainLoadImage.getHeight() >> 1), 1);
		}
	}

	// loads one step per call; the progress counter advances by 5 each time
	public final void loadAssets() {

		// The counter starts at 0 and grows by 5, so only case labels that are multiples of 5 ever
		// run. Here that is 0, 15, 35, 50, 65, 75, 90 and 100. The call that runs case 100 pushes
		// the counter to 105 and switches screens, so a full load takes 21 calls.
		switch (this.frameCounter) {

			case 0: {
				getInstance().loadData();
				break;
			}

			case 15: {
				this.bgmPlayer = createPlayer("/0.mid");
				this.menuPlayer = createPlayer("/1.mid");
				// Both players are created, but only the background player is made current here.
				GameScreen.setPlayer(bgmPlayer);
				break;
			}

			case 35: {

				textWidth = MainCanvas.width - (MainCanvas.margin << 1);
				// This centres a width rounded down to a whole number of cells. For example, with
				// width 240, margin 10 and cellSize 12: textWidth is 220, 220 / 12 * 12 is 216, so
				// textLeft is (240 - 216) / 2 = 12.
				textLeft = (MainCanvas.width - textWidth / MainCanvas.cellSize * MainCanvas.cellSize) / 2;
				textScroll = 0;

				String str = aboutText;
				int currentLineWidth = 0;
				int startIndex = 0;
				int offset = 0;
				int strLength = str.length();
				Vector strings = new Vector(MainCanvas.font.stringWidth(str) / textWidth, 4);

				// WRAP TEXT
				while (offset < strLength) {
					char c;
					// Each pass scans until a newline or until the next character would overflow
					// textWidth. textWidth must be at least as wide as the widest character;
					// otherwise no character is ever consumed and the loop never ends.
					for (; offset < strLength && (c = str.charAt(offset)) != '\n'; offset++) {
						int charWidth = MainCanvas.font.charWidth(c);

						if (currentLineWidth + charWidth > textWidth)
							break;

						currentLineWidth += charWidth;
					}

					boolean flag = false;

					if (offset < strLength) {
						switch (str.charAt(offset)) {
						case 10: // '\n'
						case 32: // ' '
							break;
						default:
							flag = true;
							break;
						}
					}

					// When the scan stops on a space or newline, that character is dropped by the
					// increment below. When it stops at the end of the string, offset passes
					// strLength and the loop ends. An empty string yields no lines at all.
					strings.addElement(offset <= startIndex ? "" : str.substring(startIndex, offset));
					startIndex = ++offset;
					// a line broken inside a word starts the next line with that character
					if (flag) {
						startIndex--;
						offset--;
					}
					currentLineWidth = 0;
				}

				String result[] = new String[strings.size()];
				for (int i = 0; i < strings.size(); i++)
					result[i] = strings.elementAt(i).toString();

				aboutLines = result;
				storyIntroLines = wrapText(storyIntro, textWidth, 0);
				skillHelpLines = wrapText(skillHelp, textWidth, 0);
				controlHelpLines = wrapText(controlHelp, textWidth, 0);
				prologueLines = wrapText(prologueText, textWidth, 0);
				epilogueLines = wrapText(epilogueText, textWidth, 0);
				dialogLines = new String[storyLines.length][];

				for (int i = 0; i < storyLines.length; i++) {
					dialogLines[i] = wrapText(storyLines[i], textWidth, 0);
				}

				hintTexts = new String[skillTips.length][];

				for (int i = 0; i < skillTips.length; i++) {
					hintTexts[i] = wrapText(skillTips[i], textWidth, 0);
				}
				break;
			}

			case 50: {
				if (soundImage == null)
					soundImage = Resources.loadImage("/sound.io");
				if (ocImage == null)
					ocImage = Resources.loadImage("/OC.io");
				if (swordLightPdat == null)
					swordLightPdat = SpriteUtil.loadPdat("/swordLight.pkg",
							"swordLight.pdat");
				if (swordLightMdat == null)
					swordLightMdat = SpriteUtil.loadMdat("/swordLight.pkg",
							"swordLight.mdat");
				if (swordLightFdat == null)
					swordLightFdat = SpriteUtil.loadFdat("/swordLight.pkg",
							"swordLight.fdat");
				if (swordLightImages == null)
					swordLightImages = new Image[swordLightPdat.length >> 2];
				for (int i = 0; i < swordLightPdat.length >> 2; i++) {
					if (swordLightImages[i] == null)
						swordLightImages[i] = SpriteUtil.loadFrame("/swordLight.pkg",
								("f-" + i + ".png"));
				}

				if (coverImage == null)
					coverImage = Resources.loadImage("/coverImg.io");
				if (coverSpiritImages[0] == null)
					coverSpiritImages[0] = Resources.loadImage("/coverSpirit1.io");
				if (coverSpiritImages[1] == null)
					coverSpiritImages[1] = Resources.loadImage("/coverSpirit2.io");
				if (coverSpiritImages[2] == null)
					coverSpiritImages[2] = Resources.loadImage("/coverSpirit3.io");
				if (copyrightBoardImage == null)
					copyrightBoardImage = Resources.loadImage("/copyrightBoard.io");
				if (copyrightTextImage == null)
					copyrightTextImage = Resources.loadImage("/copyrightText.io");
				break;
			}

			case 65: {
					if (cmdPointPdat == null)
						cmdPointPdat = SpriteUtil.loadPdat(
								"/cmdPoint.pkg", "cmdPoint.pdat");
					if (cmdPointMdat == null)
						cmdPointMdat = SpriteUtil.loadMdat(
								"/cmdPoint.pkg", "cmdPoint.mdat");
					if (cmdPointFdat == null)
						cmdPointFdat = SpriteUtil.loadFdat("/cmdPoint.pkg",
								"cmdPoint.fdat");
					if (cmdPointImages == null)
						cmdPointImages = new Image[cmdPointPdat.length >> 2];
					for (int i = 0; i < cmdPointPdat.length >> 2; i++) {
						if (cmdPointImages[i] == null)
							cmdPointImages[i] = SpriteUtil.loadFrame("/cmdPoint.pkg",
									("f-" + i + ".png"));
					}

					if (gameTipImage == null)
						gameTipImage = Resources.loadImage("/gameTip.io");
					if (titleBoardImage == null)
						titleBoardImage = Resources.loadImage("/titleBoard_F.io");
					if (mapLevelImage == null)
						mapLevelImage = Resources.loadImage("/mapLevelImg.io");
					if (menuPopupTextImage == null)
						menuPopupTextImage = Resources.loadImage("/menuPopupText.io");
					if (optionCmdTextImage == null)
						optionCmdTextImage = Resources.loadImage("/optionCmdText.io");
					if (helpImage == null)
						helpImage = Resources.loadImage("/help.io");
					if (menuBack1Image == null)
						menuBack1Image = Resources.loadImage("/menuBack1.io");
					if (menuBack21Image == null)
						menuBack21Image = Resources.loadImage("/menuBack2_1.io");
					if (menuBack22Image == null)
						menuBack22Image = Resources.loadImage("/menuBack2_2.io");
					if (menuBack23Image == null)
						menuBack23Image = Resources.loadImage("/menuBack2_3.io");
					if (abImage1 == null)
						abImage1 = Resources.loadImage("/abImg1.io");
					if (abImage2 == null)
						abImage2 = Resources.loadImage("/abImg2.io");
					if (cmdOkImage == null)
						cmdOkImage = Resources.loadImage("/cmdOK.io");
					if (cmdBackImage == null)
						cmdBackImage = Resources.loadImage("/cmdBack.io");
					if (cmdPauseImage == null)
						cmdPauseImage = Resources.loadImage("/cmdPause.io");
					if (cmdBoardImage == null)
						cmdBoardImage = Resources.loadImage("/cmdBoard.io");
					if (bottomBoardImage == null)
						bottomBoardImage = Resources.loadImage("/bottomBoard.io");
					if (winLeftImage == null)
						winLeftImage = Resources.loadImage("/winLeft.io");
					if (winRightImage == null)
						winRightImage = Resources.loadImage("/winRight.io");
					if (overLeftImage == null)
						overLeftImage = Resources.loadImage("/overLeft.io");
					if (overRightImage == null)
						overRightImage = Resources.loadImage("/overRight.io");
					if (countTextImage == null)
						countTextImage = Resources.loadImage("/countText.io");
					if (myButtonImage == null)
						myButtonImage = Resources.loadImage("/myButtonImg.io");
					if (myButtonTextImage == null)
						myButtonTextImage = Resources
								.loadImage("/myButtonText.io");
					if (brightMsgCmdImage == null)
						brightMsgCmdImage = Resources
								.loadImage("/brightMsgCmd.io");
					break;
				}

		case 75: {
			// The stage must be created here before case 90 calls update on it.
			StageManager.currentStage = GameData.createStage(); break;
		}

		case 90: {
			StageManager.currentStage.update(); GameData.advanceStage(); break;
		}

		case 100: {
			loadMenuImages(); break;
		}

		default:
			break;

		}

		this.frameCounter += 5;

		if (this.frameCounter > 100) {
			this.frameCounter = 0;
			MainCanvas.changeScreen((byte) 3);
		}

		MainCanvas.flush();
	}

	public final void tickMenu() {
		// The counter moves 5 per call from 0, so each label group runs at most once per pass.
		// Above 100 the counter resets, music resumes and screen 8 is shown.
		switch (frameCounter) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			stopMusic();
			StageManager.stepAnim();
			break;
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
			setPlayer(bgmPlayer);
			break;
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
			loadMenuImages();
			break;
		default:
			break;
		}

		frameCounter += 5;
		if (frameCounter > 100) {
			frameCounter = 0;
			resumeMusic();
			MainCanvas.changeScreen((byte) 8);
		}
		MainCanvas.flush();
	}

	public final void tickTitle() {

		switch (frameCounter) {

			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				stopMusic();
				StageManager.stepAnim();
				break;

			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				GameScreen.setPlayer(bgmPlayer);
				break;

			case 30:
			case 31:
			case 32:
				loadMenuImages();
				break;

			default:
				break;

		}

		frameCounter += 5;

		// Same stepping as tickMenu, except that the finished sequence switches to screen 5.
		if (frameCounter > 100) {
			frameCounter = 0;
			resumeMusic();
			MainCanvas.changeScreen((byte) 5);
		}

		MainCanvas.flush();
	}

	public final void tickGame() {
		// The counter starts at 0 and steps by 5, so both 0 and 5 fall in this group, and
		// stopMusic runs on two consecutive calls.
		switch (frameCounter) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5: {
			stopMusic();
		}
			break;
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
			GameMap.getInstance().loadMap(menuIndex);
			break;
		case 90:
		case 91:
		case 92:
		case 93:
		case 94: {

			// A new game resets and marks the stage with flag 16. A continued game clears its
			// flags and restores the saved state instead.
			if (!continueFlag) {
				loadData();
				getInstance().resetGame();
				StageManager.currentStage.setFlags((byte) 16);
				StageManager.stages[0] = StageManager.currentStage;
			} else {
				StageManager.currentStage.setFlags((byte) 0);
				StageManager.stages[0] = StageManager.currentStage;

				GameScreen target = getInstance();
				setState((byte) 0);

				avatarIndex = 0;
				target.countdown = 30;

				StageManager.paused = false;
				StageManager.dirty = false;
				barVisible = false;
				effectPending = false;

				// setLayout also clears tipPage, tipLine, tipOffset and rowIndex for the chosen
				// tip category.
				target.setLayout(target.menuIndex);
				animState = 0;
				animTimer2 = 0;

				// RESET ALL NEW FLAGS
					target.animating = false;
					target.ready = false;
					target.waiting = false;
					target.canContinue = false;
					target.active2 = false;

					// restore the saved progress
					Score.points = (int) saveData[0][0];
					Score.bonus = (int) saveData[0][1];
					GameData.lives = (int) saveData[0][2];
					GameData.coins = (int) saveData[0][3];
					GameData.keys = (int) saveData[0][4];
					GameData.stars = (int) saveData[0][5];
					// timeRemaining takes the long as is. The other fields are narrowed with an
					// int cast, which drops the high bits.
					GameData.timeRemaining = saveData[0][6];

					for (int i = 0; i < GameData.flags.length; i++)
						GameData.flags[i] = (byte) saveData[1][i];
					for (int i = 0; i < playerExpInfo.length; i++)
						playerExpInfo[i][0] = (int) saveData[2][i];

					hpBase = (int) saveData[3][0];
					for (int i = 0; i < enemyKillCountRows.length; i++)
						enemyKillCountRows[i][0] = (int) saveData[4][i];

					fadeAlpha2 = (int) saveData[5][0];
					for (int i = 0; i < monsterStats.length; i++)
						monsterStats[i][0] = (int) saveData[6][i];
					for (int i = 0; i < baseEnemyMapsWithFlags.length; i++)
						baseEnemyMapsWithFlags[i][0] = (int) saveData[7][i];
					for (int i = 0; i < baseEnemyMapsWithFlags.length; i++)
						baseEnemyMapsWithFlags[i][1] = (int) saveData[8][i];

					stageIndex = (int) saveData[9][0];
					levelCount = (int) saveData[9][1];

					GameMap.cameraX = (int) saveData[10][0];
					GameMap.cameraY = (int) saveData[10][1];
					GameMap.layer1ScrollX = (int) saveData[10][2];
					GameMap.scrollOffsetY = (int) saveData[10][3];
					GameMap.parallaxX = (int) saveData[10][4];
					GameMap.scrollOffsetX = (int) saveData[10][5];

					// Only entries whose time in column 2 is strictly earlier than timeNow[0] are
					// counted. An entry equal to timeNow[0] is not.
					for (int i = 0; i < ObjectLists.spawns.length; i++)
						if (ObjectLists.spawns[i][2] < ObjectLists.timeNow[0])
							ObjectLists.spawnCount++;
					for (int i = 0; i < ObjectLists.items.length; i++)
						if (ObjectLists.items[i][2] < ObjectLists.timeNow[0])
							ObjectLists.itemCount++;
					for (int i = 0; i < ObjectLists.coins.length; i++)
						if (ObjectLists.coins[i][2] < ObjectLists.timeNow[0])
							ObjectLists.coinCount++;
					for (int i = 0; i < ObjectLists.chests.length; i++)
						if (ObjectLists.chests[i][2] < ObjectLists.timeNow[0])
							ObjectLists.chestCount++;
					for (int i = 0; i < ObjectLists.gateTimes.length; i++)
						if (ObjectLists.gateTimes[i] < ObjectLists.timeNow[0]) {
							ObjectLists.gateOpen[i] = false;
							ObjectLists.gateCount++;
						}
					for (int i = 0; i < ObjectLists.doorTimes.length; i++)
						if (ObjectLists.doorTimes[i] < ObjectLists.timeNow[0]) {
							ObjectLists.doorOpen[i] = false;
							ObjectLists.doorCount++;
							// rowIndex counts the doors closed here. It has to run after
							// setLayout, which clears rowIndex to 0; calling setLayout later would
							// lose this count.
							rowIndex++;
						}

					ObjectLists.cursor = 0;

			}
		}
			break;
		default:
			break;
		}

		this.frameCounter += 5;

		if (this.frameCounter > 100) {
			this.frameCounter = 0;
			resumeMusic();
			StageManager.changeState((byte) 2);
		}

		MainCanvas.flush();
	}

}
