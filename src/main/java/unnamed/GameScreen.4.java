package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

// This file is one excerpt of the screen class, the part that handles menu input, the about page,
// the state-specific drawing and the heads-up display. The rest of the class lives in other files.
// Members declared in other parts that this code calls:
//   private void drawHeader2(Graphics gfx)
//   private void drawLeftSoftKey(Graphics gfx)
//   private void drawTitle(Graphics gfx)
//   private void drawDigitRow(Graphics gfx, int y)
//   private void drawRightSoftKey(Graphics gfx)
//   private void drawRightSoftKeyPressed(Graphics gfx)
//   private void drawOverlay(Graphics gfx)
//   private void drawArrow(Graphics gfx, int x, int y, int anchor, boolean shown)
//   private void drawProgress(Graphics gfx, int x, int y)
//   private void drawProgressBar(Graphics gfx, int x, int y)
//   private void drawCountOverlay(Graphics gfx, int x, int y)
//   void drawText(Graphics gfx, String text, int x, int y, int anchor)
//   void drawTiledBar(Graphics gfx, int x, int y, int width, int height)
//   private void updateTimers()
//   private void decayHint()
//   private void updateStage()
//   private void updateProgress2()
//   private static void updateProgress()
//   private void tickFlash2()
//   private void updateScroll()
//   private static void startMode(byte mode)
//   private void initAnimation(byte mode)
//   public static final void drawClippedImage(Graphics gfx, Image image, int srcX, int srcY, int width, int height, int x, int y)
//   private static void drawSmallNumber(Graphics gfx, Image image, int value, int x, int y)
//   private static void drawGlyph(Graphics gfx, Image image, int x, int y, char glyph)
public final class GameScreen implements PlayerListener {

    private Image barImage;
    private Image aboutImage;
    private Image bulletImage;
    private String[] aboutLines;
    private int menuIndex;
    private int[][] battleStats;
    private int mainMenuIndex;

    /**
     * Confirm keys send cursor positions 0, 1 and 2 to states 11, 12 and 13, and key 18 goes to
     * state 5. The switch reads the index before the cursor moves, so a confirm and a move in the
     * same tick act on the old position.
     */
    public final void updateMenuCursor() {
        if (MainCanvas.isKeyPressed(14) || MainCanvas.isKeyPressed(17) || MainCanvas.isKeyPressed(5)) {
            switch (this.mainMenuIndex) {
                case 0:
                    MainCanvas.setState((byte) 11);
                    break;
                case 1:
                    MainCanvas.setState((byte) 12);
                    break;
                case 2:
                    MainCanvas.setState((byte) 13);
                    break;
            }
        } else if (MainCanvas.isKeyPressed(18)) {
            MainCanvas.setState((byte) 5);
        }

        // The cursor wraps within 0 to 2 in both directions.
        if (MainCanvas.isKeyPressed(11) || MainCanvas.isKeyPressed(2)) {
            this.mainMenuIndex += -1;
            if (this.mainMenuIndex < 0) {
                this.mainMenuIndex = 2;
                return;
            }

        } else if (MainCanvas.isKeyPressed(13) || MainCanvas.isKeyPressed(8)) {
            this.mainMenuIndex++;
            if (this.mainMenuIndex > 2) {
                this.mainMenuIndex = 0;
            }
        }
    }

    public final void handleSelect() {
        // Scrolling is updated before the back key is checked, so the leaving tick still scrolls.
        this.updateScroll();
        if (MainCanvas.isKeyPressed(18)) {
            MainCanvas.setState((byte) 10);
        }
    }

    /**
     * This uses the same keys and cursor rules as updateMenuCursor, but routes through Navigator
     * to targets 7, 8 and 9, with 4 for back.
     */
    public final void handleSecondarySelect() {
        if (MainCanvas.isKeyPressed(14) || MainCanvas.isKeyPressed(17) || MainCanvas.isKeyPressed(5)) {
            switch (this.mainMenuIndex) {
                case 0:
                    Navigator.navigate((byte) 7);
                    break;
                case 1:
                    Navigator.navigate((byte) 8);
                    break;
                case 2:
                    Navigator.navigate((byte) 9);
                    break;
            }
        } else if (MainCanvas.isKeyPressed(18)) {
            Navigator.navigate((byte) 4);
        }

        if (MainCanvas.isKeyPressed(11) || MainCanvas.isKeyPressed(2)) {
            this.mainMenuIndex += -1;
            if (this.mainMenuIndex < 0) {
                this.mainMenuIndex = 2;
                return;
            }

        } else if (MainCanvas.isKeyPressed(13) || MainCanvas.isKeyPressed(8)) {
            this.mainMenuIndex++;
            if (this.mainMenuIndex > 2) {
                this.mainMenuIndex = 0;
            }
        }
    }

    public final void handleFire() {
        this.updateScroll();
        if (MainCanvas.isKeyPressed(18)) {
            Navigator.navigate((byte) 6);
        }
    }

    private String[] hintLines;

    /**
     * Layout is in fractions of screen height. At a height of 320 this gives topY 16, paneY 53 and
     * paneHeight 240, so with a 16-pixel font (240 - 10) / 16 = 14 lines fit.
     */
    public final void paintAbout(Graphics graphics) {
        int topY = MainCanvas.screenHeight / 20;
        int paneY = MainCanvas.screenHeight / 6;

        int paneHeight = MainCanvas.screenHeight * 3 / 4;
        graphics.drawImage(this.backgroundImage2, MainCanvas.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
        graphics.drawImage(this.aboutImage, MainCanvas.screenWidth >> 1, topY, Graphics.TOP | Graphics.HCENTER);

        graphics.setColor(255, 247, 153);
        // The top of the text sits fontHeight above the bottom of aboutImage, so the caption rests
        // on the image's lower edge.
        this.drawText(graphics, "\u5173\u4e8e", MainCanvas.screenWidth >> 1, topY + (this.aboutImage.getHeight() - MainCanvas.fontHeight), Graphics.TOP | Graphics.HCENTER);

        // Draw as many text lines as fit in the pane, starting at the current scroll position
        int textY = paneY + 10;
        // visibleLines keeps the unclamped count that fits the pane, while the loop below is
        // clamped to lineTotal so a short text is not over-read.
        int visible = (paneHeight - 10) / MainCanvas.fontHeight;
        this.visibleLines = visible;
        this.lineTotal = this.aboutLines.length;
        if (visible > this.lineTotal) {
            visible = this.lineTotal;
        }
        // firstLine must stay between 0 and lineTotal minus the drawn count, or the array read
        // throws.
        for (int line = 0; line < visible; line++) {
            graphics.drawString(this.aboutLines[line + this.firstLine], MainCanvas.screenWidth >> 1, textY + MainCanvas.fontHeight * line, Graphics.TOP | Graphics.HCENTER);
        }
        // Top arrow visibility follows isAnimating and bottom arrow visibility follows
        // bottomArrowShown.
        this.drawArrow(graphics, MainCanvas.screenWidth >> 1, paneY, Graphics.TOP, this.isAnimating);

        this.drawArrow(graphics, MainCanvas.screenWidth >> 1, paneY + paneHeight, Graphics.BOTTOM, this.bottomArrowShown);

        this.drawRightSoftKey(graphics);
    }

    private int menuIndex2;

    public final void handleBack() {

        this.updateScroll();
        if (MainCanvas.isKeyPressed(18)) {
            MainCanvas.setState((byte) 5);
        }
    }

    int firstLine;
    private String[] battleTexts;
    private long[][] saveData;
    private int lineTotal;
    private int visibleLines;
    boolean isAnimating;
    boolean bottomArrowShown;

    /**
     * State 0 draws the full screen plus the scrolling banner while animating is set. States 1 to
     * 4 draw the same screen without the banner.
     */
    public final void paintState(Graphics graphics) {
        switch (this.menuIndex2) {
            case 0:
                this.paintHud(graphics);
                this.drawOverlay(graphics);

                this.drawHeader2(graphics);
                this.drawLeftSoftKey(graphics);
                this.drawRightSoftKeyPressed(graphics);

                this.drawProgress(graphics, 1, 59);
                this.drawProgressBar(graphics, 1, 76);
                this.drawCountOverlay(graphics, 240, 80 + 0);

                this.drawDigitRow(graphics, MainCanvas.screenHeight - 20);
                this.drawTitle(graphics);
                if (this.animating) {
                    int width = this.bulletImage.getWidth();
                    // bulletImage holds four equal frames stacked vertically, and bossId picks the
                    // row. The frame is centred in the 20-pixel bar at y 55, so a 12-pixel frame
                    // lands at 55 + 4 = 59.
                    int frameHeight = this.bulletImage.getHeight() >> 2;
                    // The bar is drawn before the frame so the frame appears on top of it.
                    this.drawTiledBar(graphics, 0, 55, MainCanvas.screenWidth, 20);
                    switch (this.bossId) {
                        case -1:
                            return;
                        case 0:
                            // x is screenWidth - bossPhase, so the frame slides left as bossPhase
                            // grows.
                            drawClippedImage(graphics, this.bulletImage, 0, 0, width, frameHeight, 0 + MainCanvas.screenWidth - this.bossPhase, 55 + ((20 - frameHeight) >> 1));
                            return;
                        case 1:
                            drawClippedImage(graphics, this.bulletImage, 0, frameHeight, width, frameHeight, 0 + MainCanvas.screenWidth - this.bossPhase, 55 + ((20 - frameHeight) >> 1));
                            return;
                        case 2:
                            drawClippedImage(graphics, this.bulletImage, 0, frameHeight << 1, width, frameHeight, 0 + MainCanvas.screenWidth - this.bossPhase, 55 + ((20 - frameHeight) >> 1));
                            return;
                        case 3:
                            drawClippedImage(graphics, this.bulletImage, 0, frameHeight * 3, width, frameHeight, 0 + MainCanvas.screenWidth - this.bossPhase, 55 + ((20 - frameHeight) >> 1));
                            // The flash and command images show only on even scrollTimer values,
                            // so they blink every tick.
                            if (this.scrollTimer % 2 == 0) {
                                graphics.drawImage(this.flashImage, MainCanvas.screenWidth - ((this.brightMsgCmdImage.getWidth() - this.flashImage.getWidth()) >> 1),
                                        MainCanvas.screenHeight - (this.brightMsgCmdImage.getHeight() << 1), Graphics.RIGHT | Graphics.TOP);
                                graphics.drawImage(this.brightMsgCmdImage, MainCanvas.screenWidth, MainCanvas.screenHeight - this.brightMsgCmdImage.getHeight(), Graphics.RIGHT | Graphics.TOP);
                            }
                        default:
                            return;
                    }
                }
                return;
            case 1:
            case 2:

            case 3:
            case 4:
                this.paintHud(graphics);
                this.drawOverlay(graphics);

                this.drawHeader2(graphics);
                this.drawLeftSoftKey(graphics);
                this.drawRightSoftKeyPressed(graphics);

                this.drawProgress(graphics, 1, 59);
                this.drawProgressBar(graphics, 1, 76);
                this.drawCountOverlay(graphics, 240, 80 + 0);

                this.drawDigitRow(graphics, MainCanvas.screenHeight - 20);
                this.drawTitle(graphics);
                break;
        }
    }

    private Image background3;
    private Image bgImage;
    private Image barBgImage;
    private Image backgroundImage4;
    private Image barWidthA;
    private short animStep;

    private Image flashImage;
    private Image backgroundImage2;
    private Image brightMsgCmdImage;
    private Image frameImage2;
    private Image bootImage;
    private Image arrowIcon;
    private Image dustImage;

    private static int[][] achievementRecords = new int[][]{{0, 0}, {0, 1}, {0, 2}, {0, 3}, {0, 4}, {0, 5}, {0, 6},
            {0, 7}, {0, 8}, {0, 9}};
    private static int sharedA;
    private static int sharedB;

    /**
     * In state 0 every banner steps the same way, but each one is dismissed by a different key: 5
     * or 14, 7, 15, or 18.
     */
    public final void updateState3() {
        switch (this.menuIndex2) {
            case 0:
                this.updateTimers();
                this.decayHint();
                this.updateStage();
                this.updateProgress2();
                updateProgress();
                if (this.animating) {
                    switch (bossId) {
                        case 0:
                            this.bossPhase += 3;
                            // bossPhase grows 3 per tick and wraps to 0 once it passes screenWidth
                            // plus the image width, which is after the frame has fully left the
                            // screen.
                            if (this.bossPhase > MainCanvas.screenWidth + this.bulletImage.getWidth()) {
                                this.bossPhase = 0;
                            }

                            --this.scrollTimer;
                            // When the countdown runs out, bossId becomes -1, which paintState
                            // treats as nothing to draw.
                            if (this.scrollTimer < 0) {
                                this.animating = false;
                                bossId = -1;
                            }

                            // A key press here clears only animating and leaves bossId as it is.
                            if (MainCanvas.isKeyHit(5) || MainCanvas.isKeyHit(14)) {
                                this.animating = false;
                            }
                            break;
                        case 1:
                            this.bossPhase += 3;
                            if (this.bossPhase > MainCanvas.screenWidth + this.bulletImage.getWidth()) {
                                this.bossPhase = 0;
                            }

                            --this.scrollTimer;
                            if (this.scrollTimer < 0) {
                                this.animating = false;
                                bossId = -1;
                            }

                            if (MainCanvas.isKeyHit(7)) {
                                // Prompt 1 is shown at most once while Prompt.shown[1] is false.
                                // The banner ends only once that flag is set.
                                if (!Prompt.shown[1]) {
                                    Prompt prompt;
                                    (prompt = new Prompt()).show(1);
                                }

                                if (Prompt.shown[1]) {
                                    this.animating = false;
                                }
                            }
                            break;
                        case 2:
                            this.bossPhase += 3;
                            if (this.bossPhase > MainCanvas.screenWidth + this.bulletImage.getWidth()) {
                                this.bossPhase = 0;
                            }

                            --this.scrollTimer;
                            if (this.scrollTimer < 0) {
                                this.animating = false;
                                bossId = -1;
                            }

                            if (MainCanvas.isKeyHit(15)) {
                                if (!Prompt.shown[1]) {
                                    Prompt prompt;
                                    (prompt = new Prompt()).show(1);
                                }

                                if (Prompt.shown[1]) {
                                    this.animating = false;
                                }
                            }
                            break;
                        case 3:
                            this.bossPhase += 3;
                            if (this.bossPhase > MainCanvas.screenWidth + this.bulletImage.getWidth()) {
                                this.bossPhase = 0;
                            }

                            --this.scrollTimer;
                            if (this.scrollTimer < 0) {
                                this.animating = false;
                                bossId = -1;
                            }

                            if (MainCanvas.isKeyHit(18)) {
                                this.animating = false;
                            }
                    }
                }

                this.tickFlash2();
                // Each trigger clears its own flag, so each animation starts at most once until
                // the flag is set again.
                if (inGame) {
                    if (this.specialTipPending && Player.specialReady) {
                        this.initAnimation((byte) 2);
                        this.specialTipPending = false;
                    }

                    // The scrollX test is a 51-unit window rather than one value, so it still
                    // fires when scrollX moves by several units per tick.
                    if (this.canContinue && World.scrollX >= 600 && World.scrollX <= 650) {
                        this.initAnimation((byte) 1);
                        this.canContinue = false;
                    }

                    if (this.active2 && World.scrollX >= 120 && World.scrollX <= 170) {
                        this.initAnimation((byte) 0);
                        this.active2 = false;
                    }

                    if (this.ready && Player.getScore() >= 3200L) {
                        this.ready = false;
                        this.initAnimation((byte) 3);
                    }
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                this.updateTimers();
                this.decayHint();
                this.updateStage();
                this.updateProgress2();
                updateProgress();
                this.tickFlash2();
                break;
        }

        // The return means key 18 is ignored in a tick where key 17 was also pressed. nextState is
        // reset only on this path.
        if (MainCanvas.isKeyPressed(17)) {
            startMode((byte) 4);
            this.nextState = 0;
            return;
        }

        if (MainCanvas.isKeyPressed(18)) {
            startMode((byte) 3);
        }

    }

    public int nextState;

    private void paintHud(Graphics graphics) {
        int barWidth = this.barBgImage.getWidth();
        // barBgImage and backgroundImage4 each hold three rows for hp, mp and special, so each row
        // is one third of the image height.
        int barHeight = this.barBgImage.getHeight() / 3;

        graphics.drawImage(this.background3, 0, 0, 20);

        int frameX = 2;
        Graphics gfx = graphics;
        switch (this.barMode) {
            case 0:
                drawClippedImage(gfx, this.bgImage, 0, 0, this.bgImage.getWidth(), this.bgImage.getHeight() / 3, frameX, 0 + 8);
                break;
            case 1:
                drawClippedImage(gfx, this.bgImage, 0, this.bgImage.getHeight() >> 1, this.bgImage.getWidth(), this.bgImage.getHeight() >> 1, frameX, 0 + 8);
                break;
            case 2:
                drawClippedImage(gfx, this.bgImage, 0, 0, this.bgImage.getWidth(), this.bgImage.getHeight() >> 1, frameX, 0 + 8);
                break;
            case 3:
                drawClippedImage(gfx, this.bgImage, 0, this.bgImage.getHeight() >> 1, this.bgImage.getWidth(), this.bgImage.getHeight() >> 1, frameX, 0 + 8);
            default:
                break;
        }

        if (Player.hurt) {
            // While hurt, the portrait overlay alternates between the second and third thirds of
            // bgImage on cycleTimer parity.
            if (this.cycleTimer % 2 == 0) {
                drawClippedImage(graphics, this.bgImage, 0, this.bgImage.getHeight() / 3, this.bgImage.getWidth(), this.bgImage.getHeight() / 3, frameX, 0 + 8);
            } else {
                drawClippedImage(graphics, this.bgImage, 0, this.bgImage.getHeight() / 3 << 1, this.bgImage.getWidth(), this.bgImage.getHeight() / 3, frameX, 0 + 8);
            }
        }

        // The trailing value is drawn first and the current value over it. Width is value *
        // barWidth / max, multiplied first to keep precision: hp 45 of 90 on a 60-pixel bar gives
        // 30 pixels. maxHp, maxMp and maxSpecial must be non-zero.
        drawClippedImage(graphics, this.backgroundImage4, 0, 0, Player.hpTrail * barWidth / Player.maxHp, barHeight, 0 + 95, 0 + 10);
        drawClippedImage(graphics, this.barBgImage, 0, 0, Player.hp * barWidth / Player.maxHp, barHeight, 0 + 95, 0 + 10);
        drawClippedImage(graphics, this.backgroundImage4, 0, barHeight, Player.mpTrail * barWidth / Player.maxMp, barHeight, 0 + 95, 0 + 18);
        drawClippedImage(graphics, this.barBgImage, 0, barHeight, Player.mp * barWidth / Player.maxMp, barHeight, 0 + 95, 0 + 18);
        // When special is ready, the special bar alternates between the two images each blinkTick2
        // step.
        if (Player.specialReady) {
            if (this.blinkTick2 % 2 != 0) {
                drawClippedImage(graphics, this.backgroundImage4, 0, barHeight << 1, Player.special * barWidth / Player.maxSpecial, barHeight, 0 + 95, 0 + 26);
            } else {
                drawClippedImage(graphics, this.barBgImage, 0, barHeight << 1, Player.special * barWidth / Player.maxSpecial, barHeight, 0 + 95, 0 + 26);
            }
        } else if (Player.hurt && this.blinkTick2 % 2 != 0) {
            drawClippedImage(graphics, this.backgroundImage4, 0, barHeight << 1, Player.special * barWidth / Player.maxSpecial, barHeight, 0 + 95, 0 + 26);
        } else {
            drawClippedImage(graphics, this.barBgImage, 0, barHeight << 1, Player.special * barWidth / Player.maxSpecial, barHeight, 0 + 95, 0 + 26);
        }

        // Each current value and its maximum flank a glyph at x 71. The special value is followed
        // by a '%' glyph.
        drawSmallNumber(graphics, this.barImage, Player.hp, 0 + 45 + 21, 0 + 1 + 8);
        drawSmallNumber(graphics, this.barImage, Player.maxHp, 0 + 45 + 41, 0 + 1 + 8);
        drawGlyph(graphics, this.barImage, 0 + 45 + 26, 0 + 1 + 8, '/');
        drawSmallNumber(graphics, this.barImage, Player.mp, 0 + 45 + 21, 0 + 9 + 8);
        drawSmallNumber(graphics, this.barImage, Player.maxMp, 0 + 45 + 37, 0 + 9 + 8);
        drawGlyph(graphics, this.barImage, 0 + 45 + 26, 0 + 9 + 8, '/');
        drawSmallNumber(graphics, this.barImage, Player.special, 0 + 45 + 28, 0 + 17 + 8);
        drawGlyph(graphics, this.barImage, 0 + 45 + 33, 0 + 17 + 8, '%');
    }

    private byte barMode;
    private int cycleTimer;
    private int attackCooldown;
    private static int mapOffsetY;
    public static boolean soundOn;

    /**
     * barMode is always stored. attackCooldown becomes 2 for mode 1, 0 for modes 2 and 3, and is
     * left unchanged for any other mode.
     */
    private void setCaseMode(byte mode) {
        switch (mode) {
            case 1:
                this.attackCooldown = 2;
                break;
            case 2:
                this.attackCooldown = 0;
                break;
            case 3:
                this.attackCooldown = 0;
        }

        this.barMode = mode;
    }

    private int columnIndex;
    private int rowIndex;
    private int blinkTick2;

    private static byte bossId;
    private int scrollTimer;
    private int bossPhase;
    private boolean animating;
    private static boolean inGame;
    private boolean ready;
    private boolean specialTipPending;
    private boolean active2;
    private boolean canContinue;
}
