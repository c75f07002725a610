package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameScreen implements PlayerListener {

    //region Fields
    private Image topUiImage;
    private Image bgImage;
    private Image barBgImage;
    private Image backgroundImage4;
    private Image buttonImage2;
    private Image barImage;
    private Image cursorImage3;
    private Image hpBarImage;
    private Image barWidthA;
    private Image bantouRedImg;
    private Image arrowImage2;
    private Image flashImage;
    private Image cmdMsgImg;
    private Image backgroundImage2;
    private Image arrowImage;
    private Image borderEdge;
    private Image buttonImage;
    private Image continueGameImg;
    private Image backMenuImg;
    private Image bossImage;
    private Image frameImage2;
    private Image skillNullImg;
    private Image mpActiveImg;
    private Image gateImage;
    private Image hpActiveImg;
    private Image frameImage3;
    private Image bannerBoardImg;
    private Image comboBoardImg;
    private Image cursorImage;
    private Image frameImage;
    private Image skillAtkImg;
    private Image expTextImg;
    private Image barImage2;
    private Image countTextImage;
    private Image myExpNumImg;
    private Image blastImage;
    private Image bannerTextImg;
    private Image bantouBlackImg;
    private Image bannerImage;
    private Image hpMsgImg;
    private Image bridgeImage;
    private Image comboNumImg;
    private Image comboTextImg;
    private Image hatImage;
    private Image optionIconsImage;
    private Image fieldMarker;
    private Image aboutImage;
    private Image boardSImage;
    private Image headerImage;
    private Image arrowIcon;
    private Image cursorImage2;
    private Image itemBorderImg;
    private Image gameTipBoardImage;
    private Image[] imageList2 = new Image[5];
    private Image fiveDGImg;
    private Image coinIconImage;
    private Image fiveMarkDGImg;
    private Image extraImage;
    private Image auraImage;
    private Image bottomCapImage;
    private Image ghostImage;
    private Image dustImage;
    private Image enemyBarImg;
    private Image bossBarImg;
    private Image avatarSheet;
    private Image bulletImage;
    private Image overlayImage;
    private int[] boundedLevelFlags = {0, 0, 1};
    private int frameCounter2 = 0;
    /**
     * Ten rows of three values; saveState stores only column 0 of each row.
     */
    private int[][] hpTable = {{0, 2000, 1000}, {0, 3500, 1500}, {0, 4800, 2000}, {0, 5600, 2500}, {0, 7900, 3500}, {0, 8800, 4500}, {0, 9100, 5500}, {0, 12000, 7000}, {0, 17000, 8500}, {0, 20000, 9999}};
    private int[][] tableTwo = {{0, 3000, 150}, {0, 3000, 300}, {0, 4000, 450}, {0, 5000, 600}, {0, 6000, 700}, {0, 7000, 750}, {0, 8000, 800}, {0, 9000, 850}, {0, 10000, 900}, {0, 20000, 999}};
    /**
     * This table is static, so all instances share it; saveState stores both of its columns.
     */
    private static int[][] preCoinCount = {{0, 0}, {0, 1}, {0, 2}, {0, 3}, {0, 4}, {0, 5}, {0, 6}, {0, 7}, {0, 8}, {0, 9}};
    private int pasteRight = 3;
    private static int textX;
    private static int playerStatusIndex;
    private String[] labels;
    private String[] labelsB;
    private String[] lines;
    private int menuIndex;
    private Player menuPlayer;
    private int scrollPos2;
    private int[][] valueTable;
    public static int musicVolume = 0;
    private int pixelWidth;
    private int clipWidth;
    private int comboCount;
    private int hpBase;
    private int tableTwoBase;
    public static boolean enabled;
    private static int animTick2;
    private int centerYB;
    private int centerYC;
    private int xYBk;
    private String[] messages;
    private int loadProgress;
    private boolean ready;
    private long[][] musicData;
    int messageTimer;
    private int countdown;
    private int clipHeight;
    private int lineTotal;
    private int visibleLines;
    int firstLine;
    boolean isAnimating;
    boolean bottomArrowShown;
    private boolean fade;
    private static Player bgmPlayer;

    //endregion

    // Copies the current progress into the save table once, after the first threshold is reached
    public final void saveState() {
            // The save happens only once per run, because ready is never cleared here, but the
            // update counter below still increases on every call that passes the threshold.
            if (PlayerStats.experience >= Stage.thresholds[0]) {
                if (!this.ready) {
                    System.out.println("save");
                    this.ready = true;
                    // Row layout of the save table: 0 holds scalar progress, 1 the profile flags,
                    // 2 to 5 the first column and base of the two tables, 6 the slot column, 7 and
                    // 8 both coin columns, 9 the counters, and 10 the map camera and scroll
                    // offsets. Each row must be at least as long as its source array.
                    this.musicData[0][0] = PlayerStats.experience;
                    this.musicData[0][1] = PlayerStats.coinCount;
                    this.musicData[0][2] = Profile.stage;
                    this.musicData[0][3] = Profile.playerLevel;
                    this.musicData[0][4] = Profile.timeLeft;
                    this.musicData[0][5] = Profile.lives;
                    this.musicData[0][6] = Profile.difficulty;
                    for (int i = 0; i < Profile.flags.length; i++) {
                        this.musicData[1][i] = Profile.flags[i];
                    }
                    for (int k = 0; k < this.hpTable.length; k++) {
                        this.musicData[2][k] = this.hpTable[k][0];
                    }
                    this.musicData[3][0] = this.hpBase;
                    for (int l1 = 0; l1 < this.tableTwo.length; l1++) {
                        this.musicData[4][l1] = this.tableTwo[l1][0];
                    }
                    this.musicData[5][0] = this.tableTwoBase;
                    for (int i2 = 0; i2 < slotTable.length; i2++) {
                        this.musicData[6][i2] = slotTable[i2][0];
                    }
                    for (int j2 = 0; j2 < preCoinCount.length; j2++) {
                        this.musicData[7][j2] = preCoinCount[j2][0];
                    }
                    for (int k2 = 0; k2 < preCoinCount.length; k2++) {
                        this.musicData[8][k2] = preCoinCount[k2][1];
                    }
                    this.musicData[9][0] = this.frameCounter2;
                    this.musicData[9][1] = this.pasteRight;
                    this.musicData[10][0] = GameMap.cameraX;
                    this.musicData[10][1] = GameMap.cameraY;
                    this.musicData[10][2] = GameMap.layer1ScrollX;
                    this.musicData[10][3] = GameMap.scrollOffsetY;
                    this.musicData[10][4] = GameMap.parallaxX;
                    this.musicData[10][5] = GameMap.scrollOffsetX;
                }
                Stage.updates++;
            }
        }

    public final void drawProgressBar(Graphics g) {
            int right = GameCanvas.screenHeight / 20;
            int height = GameCanvas.screenHeight / 6;
            int top = (GameCanvas.screenHeight - (GameCanvas.screenHeight / 8));
            int middleX = GameCanvas.screenWidth >> 1;
            g.drawImage(backgroundImage2, 0, 0, 20);
            drawHintPanel(g, musicVolume, right, height);
            int tmp = loadProgress;
            // The left half of the bar frame ends at the screen centre, and drawSprite draws the
            // right half starting at the centre.
            g.drawImage(hpBarImage, middleX - hpBarImage.getWidth(), top, 6);
            SpriteUtil.drawSprite(g, hpBarImage, middleX, top, 6, SpriteUtil.cornerTopRight);
            // The clip grows with progress across both bar halves. For example, a 40 px half and
            // progress 50 give (80 * 50) / 100 = 40 px, which fills the left half only. The clip
            // top is half the bar height above top, which matches the vertically centred anchor 6
            // used below.
            g.setClip(middleX - barWidthA.getWidth(), top - (barWidthA.getHeight() >> 1), (barWidthA.getWidth() << 1) * tmp / 100, barWidthA.getHeight());
            g.drawImage(barWidthA, middleX - barWidthA.getWidth(), top, 6);
            g.drawImage(barWidthA, middleX, top, 6);
            drawScore(g, barImage, barImage.getWidth() / 12, barImage.getHeight(), tmp, middleX, top + hpBarImage.getHeight() + (hpBarImage.getHeight() >> 1), 1);
        }

    // Runs one loading step per call; the progress advances by 5 up to 100
    public final void updateState() {
            // Each step runs on a separate frame, so the progress bar is redrawn between heavy
            // steps. The cases depend on their order: the map loads at 65 before players, enemies
            // and items are activated at 75 to 100.
            switch (loadProgress) {

                // The menu-only images are dropped before the game images load at 55.
                case 0: {
                    pauseMusic();
                    GameScreen instance = getInstance();
                    instance.imageList2[0] = null;
                    instance.imageList2[1] = null;
                    instance.imageList2[2] = null;
                    instance.imageList2[3] = null;
                    instance.imageList2[4] = null;
                    instance.hatImage = null;
                    instance.boardSImage = null;
                    instance.headerImage = null;
                    instance.arrowIcon = null;
                    instance.cursorImage2 = null;
                    instance.itemBorderImg = null;
                    break;
                }

                case 15: {
                    setPlayer(menuPlayer);
                    loadData();
                    break;
                }

                case 55: {
                    getInstance().resetGame();
                    {
                        // Every image loads only while its field is null, so images kept from an
                        // earlier load are reused and not read again.
                        if (optionIconsImage == null) {
                            optionIconsImage = ImageLoader.loadImage("/pauseMenuText.io");
                        }
                        if (continueGameImg == null) {
                            continueGameImg = ImageLoader.loadImage("/continuGame.io");
                        }
                        if (backMenuImg == null) {
                            backMenuImg = ImageLoader.loadImage("/backMenu.io");
                        }
                        if (hpMsgImg == null) {
                            hpMsgImg = ImageLoader.loadImage("/msgHP.io");
                        }
                        if (bridgeImage == null) {
                            bridgeImage = ImageLoader.loadImage("/msgMP.io");
                        }
                        if (buttonImage2 == null) {
                            buttonImage2 = ImageLoader.loadImage("/keyTip.io");
                        }
                        if (cmdMsgImg == null) {
                            cmdMsgImg = ImageLoader.loadImage("/cmdMsg.io");
                        }
                        if (arrowImage2 == null) {
                            arrowImage2 = ImageLoader.loadImage("/arrowTip.io");
                        }
                        if (topUiImage == null) {
                            topUiImage = ImageLoader.loadImage("/topUI.io");
                        }
                        if (bgImage == null) {
                            bgImage = ImageLoader.loadImage("/roleHead.io");
                        }
                        if (barBgImage == null) {
                            barBgImage = ImageLoader.loadImage("/hpbar1.io");
                        }
                        if (backgroundImage4 == null) {
                            backgroundImage4 = ImageLoader.loadImage("/hpbar2.io");
                        }
                        if (barImage == null) {
                            barImage = ImageLoader.loadImage("/smallNumber1.io");
                        }
                        if (cursorImage3 == null) {
                            cursorImage3 = ImageLoader.loadImage("/smallNumber2.io");
                        }
                        if (bantouRedImg == null) {
                            bantouRedImg = ImageLoader.loadImage("/bantouRed.io");
                        }
                        if (comboNumImg == null) {
                            comboNumImg = ImageLoader.loadImage("/comboNumImg.io");
                        }
                        if (comboTextImg == null) {
                            comboTextImg = ImageLoader.loadImage("/comboText.io");
                        }
                        if (enemyBarImg == null) {
                            enemyBarImg = ImageLoader.loadImage("/enemyBar.io");
                        }
                        if (bossBarImg == null) {
                            bossBarImg = ImageLoader.loadImage("/bossBar.io");
                        }
                        if (avatarSheet == null) {
                            avatarSheet = ImageLoader.loadImage("/enemyBarHead.io");
                        }
                        if (bulletImage == null) {
                            bulletImage = ImageLoader.loadImage("/tipGameText.io");
                        }
                        if (flashImage == null) {
                            flashImage = ImageLoader.loadImage("/msgTipArrow.io");
                        }
                        if (cursorImage == null) {
                            cursorImage = ImageLoader.loadImage("/focusImg.io");
                        }
                        if (frameImage == null) {
                            frameImage = ImageLoader.loadImage("/skillText.io");
                        }
                        if (skillAtkImg == null) {
                            skillAtkImg = ImageLoader.loadImage("/skillAtk.io");
                        }
                        if (expTextImg == null) {
                            expTextImg = ImageLoader.loadImage("/expText.io");
                        }
                        if (barImage2 == null) {
                            barImage2 = ImageLoader.loadImage("/bottomMsg.io");
                        }
                        if (bannerTextImg == null) {
                            bannerTextImg = ImageLoader.loadImage("/bannerText.io");
                        }
                        if (countTextImage == null) {
                            countTextImage = ImageLoader.loadImage("/skillExpNum.io");
                        }
                        if (myExpNumImg == null) {
                            myExpNumImg = ImageLoader.loadImage("/myExpNum.io");
                        }
                        if (blastImage == null) {
                            blastImage = ImageLoader.loadImage("/myExpNum2.io");
                        }
                        if (comboBoardImg == null) {
                            comboBoardImg = ImageLoader.loadImage("/comboBoard.io");
                        }
                        if (bossImage == null) {
                            bossImage = ImageLoader.loadImage("/skillBoard.io");
                        }
                        if (frameImage2 == null) {
                            frameImage2 = ImageLoader.loadImage("/skillActive.io");
                        }
                        if (skillNullImg == null) {
                            skillNullImg = ImageLoader.loadImage("/skillNull.io");
                        }
                        if (mpActiveImg == null) {
                            mpActiveImg = ImageLoader.loadImage("/mpActive.io");
                        }
                        if (gateImage == null) {
                            gateImage = ImageLoader.loadImage("/mpBoard.io");
                        }
                        if (hpActiveImg == null) {
                            hpActiveImg = ImageLoader.loadImage("/hpActive.io");
                        }
                        if (frameImage3 == null) {
                            frameImage3 = ImageLoader.loadImage("/hpBoard.io");
                        }
                        if (bannerBoardImg == null) {
                            bannerBoardImg = ImageLoader.loadImage("/bannerBoard.io");
                        }
                        if (bantouBlackImg == null) {
                            bantouBlackImg = ImageLoader.loadImage("/bantouBlack.io");
                        }
                        if (bannerImage == null) {
                            bannerImage = ImageLoader.loadImage("/popupText.io");
                        }
                        if (fiveDGImg == null) {
                            fiveDGImg = SpriteUtil.loadPackedImage("/dialog.pkg", "fiveDG.png");
                        }
                        if (coinIconImage == null) {
                            coinIconImage = SpriteUtil.loadPackedImage("/dialog.pkg", "poundDG.png");
                        }
                        if (fiveMarkDGImg == null) {
                            fiveMarkDGImg = SpriteUtil.loadPackedImage("/dialog.pkg", "fiveMarkDG.png");
                        }
                        if (extraImage == null) {
                            extraImage = SpriteUtil.loadPackedImage("/dialog.pkg", "poundMarkDG.png");
                        }
                        if (auraImage == null) {
                            auraImage = SpriteUtil.loadPackedImage("/dialog.pkg", "boardDG.png");
                        }
                        if (bottomCapImage == null) {
                            bottomCapImage = SpriteUtil.loadPackedImage("/dialog.pkg", "lineDG.png");
                        }
                        if (ghostImage == null) {
                            ghostImage = SpriteUtil.loadPackedImage("/dialog.pkg", "roleHeadDG.png");
                        }
                    }
                    break;
                }

                case 65: {
                    GameMap.getInstance().loadMap(menuIndex);
                    break;
                }
                case 75: {
                    for (int i = 0; i < Stage.playerActive.length; i++) {
                        if (Stage.playerActive[i]) {
                            Players.activate(i);
                        }
                    }
                    // The player is placed in actor slot 0 after the activation loop, so slot 0
                    // always holds the player when loading ends.
                    Scene.player.setAnimation((byte) 16);
                    Scene.actors[0] = Scene.player;
                    break;
                }

                case 85: {
                    for (int i = 0; i < Stage.enemyActive.length; i++) {
                        if (Stage.enemyActive[i]) {
                            Enemies.activate(i);
                        }
                    }
                    break;
                }
                case 100: {
                    for (int i = 0; i < Stage.itemActive.length; i++) {
                        if (Stage.itemActive[i]) {
                            Items.activate(i);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // Each call advances by 5, so the cases at 0, 15, 55, 65, 75, 85 and 100 each run once
            // per load, 21 calls in all; the step after 100 makes 105, which ends loading.
            loadProgress += 5;
            // Loading finishes only here: progress resets to 0 so the next load starts from case
            // 0, music resumes, and the canvas and scene switch to their play states.
            if (loadProgress > 100) {
                loadProgress = 0;
                resumeMusic();
                GameCanvas.setMode((byte) 15);
                Scene.setPhase((byte) 1);
            }
            GameCanvas.refreshInput();
        }

    private void drawHeader(Graphics g) {
            int w = fieldMarker.getWidth();
            // fieldMarker holds three rows of equal height; only the top row is drawn, centred
            // horizontally at y 220.
            int h = fieldMarker.getHeight() / 3;
            drawGroundRow(g);
            drawClippedImage(g, fieldMarker, 0, 0, w, h, (GameCanvas.screenWidth >> 1) - (w >> 1), 220);
        }

    /**
     * Returns f * 30 + total * 2, capped at 9999. For example, f = 100 and total = 500 give 3000 +
     * 1000 = 4000.
     */
    private static int computeScore(int f, int total) {
            int sum = 0;
            sum = (f * 30);
            sum = (sum + (total << 1));
            if (sum > 9999) {
                sum = 9999;
            }
    ;
            return sum;
        }

    /**
     * Returns one step per 1500, capped at 4. For example, 4500 gives 3, and any value from 7500
     * up gives 4. Integer division truncates toward zero, so values from -1499 to 1499 give 0.
     */
    private static int computeLevel(int aveEval) {
            int totalEval = 0;
            totalEval = aveEval / 1500;
            if (totalEval > 4) {
                totalEval = 4;
            }
    ;
            return totalEval;
        }

    public final void drawEnding(Graphics g) {
            int right = GameCanvas.screenHeight / 20;
            int height = GameCanvas.screenHeight / 6;
            int y = (GameCanvas.screenHeight * 3) / 5;
            int x = GameCanvas.screenWidth >> 1;
            g.drawImage(backgroundImage2, x, 0, 17);
            g.drawImage(aboutImage, x, right, 17);
            g.setColor(255, 247, 153);
            // The title baseline sits one line height above the bottom of aboutImage, so the text
            // lies inside the image.
            drawText(g, "\u5c3e\u58f0", x, right + (aboutImage.getHeight() - GameCanvas.lineHeight), 17);
            g.setColor(250, 205, 137);
            // The text scrolls inside a clip of height y that starts at height; scrollUp moves it
            // on each tick.
            drawScrollText(g, lines, height, y);
            drawSliderBar(g, 1);
        }

    public final void tick() {
            scrollUp();
            advanceFrameTick();
            // Keys 14 and 5 both leave the ending and switch the scene to phase 10.
            if (GameCanvas.isKeyDown(14) || GameCanvas.isKeyDown(5)) {
                Scene.setPhase((byte) 10);
            }
        }

    private void drawTiledBar(Graphics g, int x, int y, int w, int h) {
            g.setClip(x, y, w, h);
            // One tile more than h / tileHeight is drawn so that a partial tile covers the
            // remainder. The clip trims any overflow, and clipToScreen restores the full clip
            // afterwards.
            for (int i1 = 0; i1 < h / bantouBlackImg.getHeight() + 1; i1++) {
                g.drawImage(bantouBlackImg, x, y + (i1 * bantouBlackImg.getHeight()), 20);
            }
    ;
            clipToScreen(g);
        }

    private void drawFrame(Graphics g, int i, int j, int k, int l) {
            int i1 = 0;
            int j1 = 0;
            int k1 = 0;
            // The interior fill is clipped inside the corner pieces, so tiles never draw over the
            // corners.
            g.setClip(i + arrowImage.getWidth(), j + arrowImage.getHeight(), k - (arrowImage.getWidth() << 1), l - (arrowImage.getHeight() << 1));
            for (i1 = 0; i1 < l / buttonImage.getHeight(); i1++) {
                for (j1 = 0; j1 < k / buttonImage.getWidth(); j1++) {
                    g.drawImage(buttonImage, i + j1 * buttonImage.getHeight(), j + i1 * buttonImage.getWidth(), 20);
                }
            }
    ;
            // The top and bottom edges are clipped between the corners horizontally, and the left
            // and right edges are clipped between them vertically.
            g.setClip(i + arrowImage.getWidth(), j, k - (arrowImage.getWidth() << 1), l);
            for (k1 = 0; k1 < k / borderEdge.getWidth(); k1++) {
                g.drawImage(borderEdge, i + k1 * borderEdge.getWidth(), j, 20);
                SpriteUtil.drawSprite(g, borderEdge, (i + k1 * borderEdge.getWidth()), (j + l), 36, SpriteUtil.cornerBottomLeft);
            }
    ;
            g.setClip(i, j + arrowImage.getHeight(), k, l - (arrowImage.getHeight() << 1));
            for (k1 = 0; k1 < l / borderEdge.getWidth(); k1++) {
                SpriteUtil.drawSprite(g, borderEdge, i, j + (k1 * borderEdge.getWidth()), 20, SpriteUtil.edgeLeft);
                SpriteUtil.drawSprite(g, borderEdge, (i + k), j + (k1 * borderEdge.getWidth()), 24, SpriteUtil.edgeRight);
            }
    ;
            // The corners are drawn last with the full screen clip, on top of the edge and fill
            // tiles.
            clipToScreen(g);
            g.drawImage(arrowImage, i, j, 20);
            SpriteUtil.drawSprite(g, arrowImage, (i + k), j, 24, SpriteUtil.cornerTopRight);
            SpriteUtil.drawSprite(g, arrowImage, i, (j + l), 36, SpriteUtil.cornerBottomLeft);
            SpriteUtil.drawSprite(g, arrowImage, (i + k), (j + l), 40, SpriteUtil.cornerBottomRight);
        }

    public final void handleKeys() {
            // Keys 14 and 5 both start mode 2.
            if (GameCanvas.isKeyDown(14) || GameCanvas.isKeyDown(5)) {
                startMode((byte) 2);
            }
            advanceFrameTick();
        }

    public final void drawSelect(Graphics g) {
            int right = GameCanvas.screenHeight / 20;
            int height = GameCanvas.screenHeight / 6;
            g.drawImage(backgroundImage2, 0, 0, 20);
            drawHintPanel(g, musicVolume, right, height);
            drawSliderBar(g, 0);
        }

    // Splits the text into lines of at most maxCount characters, also breaking at '\n'
    private static String[] wrapText(String str, int w, int h) {
            // Allows at least one line even when h is smaller than a line height. maxCount is the
            // characters per line times the line count; for example, w = 120, charWidth = 12, h =
            // 40 and lineHeight = 16 give 2 lines and 20 characters. w must be at least one
            // character width; otherwise maxCount is 0 and the modulo below throws
            // ArithmeticException.
            int maxLines = h / GameCanvas.lineHeight > 0 ? h / GameCanvas.lineHeight : 1;
            int maxCount = w / GameCanvas.charWidth * maxLines;
            int parc = 0;

            int strIndex = 0;
            StringBuffer cache = new StringBuffer();
            int count = 1;
            // The first pass only counts pieces so the array can be sized. An empty string gives 0
            // pieces and an empty array.
            for (int i = 0; i < str.length(); i++) {
                if (count % maxCount == 0) {
                    parc++;
                    count = 1;
                } else if (str.charAt(i) == '\n') {
                    parc++;
                    count = 1;
                } else {
                    count++;
                }
            }
            if (count != 1) {
                parc++;
            }
    ;
            String[] strs = new String[parc];
            for (int i = 0; i < strs.length; i++) {
                for (int j = 1; j <= maxCount && strIndex <= str.length() - 1; strIndex++, j++) {
                    // A newline ends the piece and is skipped. The extra increment is needed
                    // because the loop increment does not run after break.
                    if (str.charAt(strIndex) == '\n') {
                        strIndex++;
                        break;
                    }
                    cache.append(str.charAt(strIndex));
                }
                strs[i] = cache.toString();
                cache.delete(0, cache.length());
            }
            return strs;
        }

    private void drawScrollText(Graphics g, String[] str, int y, int h) {
            // Saves the line count and clip height for scrollUp, so this must be drawn before
            // scrollUp can wrap correctly.
            countdown = str.length;
            clipHeight = h;
            g.setClip(0, y, GameCanvas.screenWidth, h);
            for (int i = 0; i < str.length; i++) {
                drawText(g, str[i], textX, y + GameCanvas.lineHeight * i + messageTimer, 20);
            }
    ;
            clipToScreen(g);
        }

    private void scrollUp() {

            // Once the last line has moved above the top of the clip, meaning messageTimer is at
            // most -(lines * lineHeight), the text restarts at the bottom of the clip. For
            // example, 5 lines of 16 px wrap at messageTimer -80.
            if ((messageTimer + (countdown * GameCanvas.lineHeight)) <= 0) {
                messageTimer = clipHeight;
            }
    ;
            // The text scrolls up by one pixel on each tick.
            messageTimer -= 1;
        }

    private void drawListBox(Graphics g, String[] str, int x, int y, int w, int h) {
            int startY = y + 10;
            int len = h - 10;
            // The line count and visible count are stored for updateScroll, which reads the values
            // from the last draw.
            visibleLines = len / GameCanvas.lineHeight;
            lineTotal = str.length;
            int i2 = visibleLines;
            if (i2 > lineTotal) {
                i2 = lineTotal;
            }
    ;
            // Draws at most min(visibleLines, lineTotal) lines from firstLine. str[i3 + firstLine]
            // stays in range only while firstLine is at most lineTotal minus that count, which
            // updateScroll enforces.
            for (int i3 = 0; i3 < i2; i3++) {
                drawText(g, str[i3 + firstLine], x, startY + GameCanvas.lineHeight * i3, 20);
            }
    ;
            drawArrow(g, GameCanvas.screenWidth >> 1, y, 16, isAnimating);
            drawArrow(g, GameCanvas.screenWidth >> 1, y + h, 32, bottomArrowShown);
        }

    private void updateScroll() {
            // The number of lines shown is capped at the total, so a short list gives a maximum
            // firstLine of 0.
            int i2 = visibleLines;
            if (visibleLines > lineTotal) {
                i2 = lineTotal;
            }
    ;
            comboCount++;
            // The counter wraps to 0 after 65535 instead of growing without limit.
            if (comboCount > 65535) {
                comboCount = 0;
            }
    ;
            if (GameCanvas.isKeyDown(11) || GameCanvas.isKeyDown(2)) {

                firstLine--;
                if (firstLine < 0) {
                    firstLine = 0;
                }
    ;
            } else if (GameCanvas.isKeyDown(13) || GameCanvas.isKeyDown(8)) {

                firstLine++;
                // firstLine is kept in the range 0 to lineTotal - i2, so the last page stays full.
                if (firstLine > lineTotal - i2) {
                    firstLine = lineTotal - i2;
                }
    ;
            }
    ;
            // isAnimating tracks whether lines exist above firstLine, and bottomArrowShown tracks
            // whether lines exist below the visible page. A list that fits entirely clears both.
            if (firstLine <= 0 && firstLine >= lineTotal - i2) {
                isAnimating = false;
                bottomArrowShown = false;
            } else if (firstLine <= 0) {
                isAnimating = false;
                bottomArrowShown = true;
            } else if (firstLine >= lineTotal - i2) {
                isAnimating = true;
                bottomArrowShown = false;
            } else {
                bottomArrowShown = true;
                isAnimating = true;
            }
        }

}
