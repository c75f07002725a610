package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameScreen implements PlayerListener {
    private static Image[] animFrames2;
    private static short[][] animSequence2;
    private static short[][] cmdPointFdat;
    private static short[] cmdPointPdat;
    private Image titleImage;
    private short animStep;
    private Image bantouRedImg;
    private Image cmdOkImage;
    private Image cmdBackImage;
    private Image backgroundImage;
    private Image cmdMsgImg;
    private Image cmdBoardImage;
    private Image backgroundImage2;
    private Image bottomBoardImage;
    private Image panelImage;
    private Image frameImage;
    private Image bannerImage;
    private Image boardImage;
    private Image comboNumImg;
    private Image comboTextImg;
    private Image indicatorImage;
    private Image arrowIcon;
    private Image markerImage;
    private Image bushImage;
    private Image tabFrameImage;
    private Image headerImage;
    private Image stageIconImage;
    private Image cursorImage2;
    private Image itemBorderImg;
    private Image cursorImg;
    private Image barTile;
    private Image[] cachedImages2 = new Image[5];
    private Image borderEdgeImage;
    private Image borderCornerImage;
    private Image aboutImage;
    private Image coinIconImage;
    private Image fiveMarkDGImg;
    private Image extraImage;
    public int[] drawParam = {0, 0, 1, 1000};
    private static int lastValue;
    private String[] textLines;
    private int maxIndex;
    private int menuIndex;
    private int[] bestScores;
    private long[] timestamps;
    private int[][] recordTable;
    private int blinkTick2;
    private byte barMode;
    private int cycleTimer;
    private int attackCooldown;
    private static byte currentState;
    private int[] monsterX;
    private int[] monsterY;
    private int[] monsterDir;
    private static int mapOffsetX;
    private static int mapOffsetY;
    private static int cameraX = 0;
    private static int frameCounter = 0;
    private int blinkTick;
    private int animTick;
    private Image menuBackground;
    private Image background;
    private int frameTick;
    private int origin;
    private int scrollPhase;
    private static byte difficulty;
    private static byte language;
    private static byte battleType;
    private static byte pendingMode;
    public static boolean soundOn;
    public static boolean active;
    private static int loadProgress;
    private int[] animFrames;
    private static int bonusIndex;
    private int[] attackBonus;
    private static int animTick2;
    private static byte animState;
    private static int animFrame;
    private static int animTimer2;
    private static int[] animSequence;
    private int itemCount;
    private int counter;
    private String[] messageLines;
    private int pageIndex;
    private static int pendingValue;
    private boolean ready;

    // Manejo de dígitos, con separador cada tres cifras
    private static void drawDigits(Graphics g, Image img, int num, int x, int y) {
        // The strip has 11 equal cells: digits 0-9 and a separator in cell 10. Digits are drawn
        // right to left with a 1-pixel gap, and a separator goes in after every third digit. With
        // w=8 and num=1234, the digits land at x-8, x-17, x-26, the separator at x-35 and the 1 at
        // x-44. Zero or negative input draws nothing.
        int w = img.getWidth() / 11;
        int h = img.getHeight();
        int tmp = 0;
        int cont = 0;
        while (num > 0) {
            drawClippedImage(g, img, w * (num % 10), 0, w, h, x - tmp * w - w - tmp, y);
            tmp++;
            cont++;
            num /= 10;
            if (cont % 3 == 0) {
                drawClippedImage(g, img, w * 10, 0, w, h, x - tmp * w - w - tmp, y);
                tmp++;
            }
        }
    }

    /**
     * Counts calls in cameraX. The first call only counts. From the second call on, frameCounter
     * keeps the highest count reached, state 0 moves to 1, and state 3 restarts at 2.
     */
    public static final void advanceState() {
        if (++cameraX < 2) return;
        if (frameCounter < cameraX) {
            frameCounter = cameraX;
        }
        switch (currentState) {
            case 0:
                setState((byte) 1);
                break;
            case 2:
                break;
            case 3:
                setState((byte) 2);
                break;
        }
    }

    private void drawCountOverlay(Graphics g, int w, int i2) {
        switch (currentState) {
            case 1:
            case 2:
            case 3:
                // RIGHT alignment (8), so the count ends at 240+mapOffsetY.
                drawScoreAligned(g, comboNumImg, comboNumImg.getWidth() / 10, comboNumImg.getHeight(), cameraX, 240 + mapOffsetY, 80, 8);
                g.drawImage(comboTextImg, 240 + mapOffsetY, 80, 20);
                break;
            case 0:
                break;
        }
    }

    /**
     * Each call adds one entry to mapOffsetY, walking monsterX, then monsterY, then monsterDir.
     * setState restarts the index for each array. The entry is read before the length check, so
     * every array needs at least one element.
     */
    private void updateStage() {
        switch (currentState) {
            case 0:
                return;
            case 1:
                mapOffsetY += monsterX[mapOffsetX++];
                if (mapOffsetX >= monsterX.length) {
                    setState((byte) 2);
                }
                break;
            case 2:
                mapOffsetY += monsterY[mapOffsetX++];
                if (mapOffsetX >= monsterY.length) {
                    setState((byte) 3);
                }
                break;
            case 3:
                mapOffsetY += monsterDir[mapOffsetX++];
                if (mapOffsetX >= monsterDir.length) {
                    // Ending the run clears the counter shown by drawCountOverlay. setState(0)
                    // then zeroes both offsets.
                    cameraX = 0;
                    setState((byte) 0);
                }
                break;
        }
    }

    /**
     * Every state restarts the array index. Only state 0 also clears mapOffsetY, so the offset
     * builds up through states 1 to 3.
     */
    private static void setState(byte newState) {
        currentState = newState;
        switch (currentState) {
            case 0:
                mapOffsetX = 0;
                mapOffsetY = 0;
                break;
            case 1:
                mapOffsetX = 0;
                break;
            case 2:
                mapOffsetX = 0;
                break;
            case 3:
                mapOffsetX = 0;
                break;
        }
    }

    // ===================================================================================
    // SISTEMA DE SCORES
    // ===================================================================================
    
    private static void drawScore(Graphics g, Image img, int digitWidth, int digitHeight, long num, int x, int y, int alignment) {
        // Negative scores are clamped to 0. The strip must hold at least 12 cells, since cell 11
        // is used after the digits.
        if (num < 0) {
            num = 0;
        }
        int digitCount = 0;
        long tempNum = num;
        if (tempNum == 0) {
            digitCount = 1;
        } else {
            while (tempNum > 0) {
                digitCount++;
                tempNum /= 10;
            }
        }
        int offsetX = digitCount * digitWidth >> 1;
        if (num <= 0) {
            drawClippedImage(g, img, digitWidth * 0, 0, digitWidth, digitHeight, x - digitWidth + offsetX, y);
            return;
        }
        for (int i = 0; i < digitCount; ++i) {
            drawClippedImage(g, img, ((int) num % 10) * digitWidth, 0, digitWidth, digitHeight, x - i * digitWidth - i + offsetX, y);
            num /= 10;
        }
        // Símbolo final tras los dígitos
        drawClippedImage(g, img, digitWidth * 11, 0, digitWidth, digitHeight, x + digitCount * digitWidth + offsetX, y);
    }

    private static void drawScoreAligned(Graphics g, Image img, int digitWidth, int digitHeight, long num, int x, int y, int alignment) {
        if (num < 0) {
            num = 0;
        }
        int digitCount = 0;
        long tempNum = num;
        if (tempNum == 0) {
            digitCount = 1;
        } else {
            while (tempNum > 0) {
                digitCount++;
                tempNum /= 10;
            }
        }
        int offsetX = 0;
        // Alignment takes the Graphics LEFT (4), HCENTER (1) and RIGHT (8) values. With RIGHT the
        // last digit ends at x. Any other value behaves like RIGHT.
        switch (alignment) {
            case 4:
                offsetX = digitCount * digitWidth + digitCount;
                break;
            case 1:
                // Centring ignores the 1-pixel gaps. With w=10 and num=305 the digits start at
                // x+5, x-6 and x-17.
                offsetX = digitCount * digitWidth >> 1;
                break;
            case 8:
                offsetX = 0;
                break;
        }
        // Zero draws a single 0 cell. Negative input was clamped to 0 above.
        if (num <= 0) {
            drawClippedImage(g, img, digitWidth * 0, 0, digitWidth, digitHeight, x - digitWidth + offsetX, y);
            return;
        }
        for (int i = 0; i < digitCount; ++i) {
            drawClippedImage(g, img, ((int) num % 10) * digitWidth, 0, digitWidth, digitHeight, x - i * digitWidth - digitWidth + offsetX - i, y);
            num /= 10;
        }
    }

    /**
     * Glyphs are fixed 3x5 cells with a 1-pixel gap, drawn right to left from x. Zero or negative
     * draws one 0 at x.
     */
    private static void drawSmallNumber(Graphics g, Image img, int num, int x, int y) {
        int tmp = 0;
        if (num <= 0) {
            drawClippedImage(g, img, 0, 0, 3, 5, x, y);
            return;
        }
        while (num > 0) {
            drawClippedImage(g, img, 3 * (num % 10), 0, 3, 5, x - tmp * 3 - tmp, y);
            tmp++;
            num /= 10;
        }
    }

    private void drawOkSoftKey(Graphics graphics) {
        graphics.drawImage(cmdBoardImage, 0, ScreenConfig.screenHeight - cmdBoardImage.getHeight(), 0);
        graphics.drawImage(cmdOkImage, cmdBoardImage.getWidth() >> 1, ScreenConfig.screenHeight - (cmdBoardImage.getHeight() >> 1), 3);
    }
   
   private void drawRightSoftKey(Graphics graphics) {
        // Anchor 24 (TOP|RIGHT) with the mirrored board reuses the left board image for the right
        // corner.
        SpriteUtil.drawTransformed(graphics, cmdBoardImage, ScreenConfig.screenWidth, ScreenConfig.screenHeight - cmdBoardImage.getHeight(), 24, SpriteUtil.transformMirror);
        graphics.drawImage(cmdBackImage, ScreenConfig.screenWidth - (cmdBoardImage.getWidth() >> 1), ScreenConfig.screenHeight - (cmdBoardImage.getHeight() >> 1), 3);
    }


    private void drawLeftSoftKey(Graphics graphics) {
        graphics.drawImage(cmdBoardImage, 0, ScreenConfig.screenHeight - cmdBoardImage.getHeight(), 0);
        graphics.drawImage(backgroundImage, cmdBoardImage.getWidth() >> 1, ScreenConfig.screenHeight - (cmdBoardImage.getHeight() >> 1), 3);
    }

    private void drawRightSoftKeyPressed(Graphics graphics) {
        SpriteUtil.drawTransformed(graphics, cmdBoardImage, ScreenConfig.screenWidth, ScreenConfig.screenHeight - cmdBoardImage.getHeight(), 24, SpriteUtil.transformMirror);
        graphics.drawImage(cmdMsgImg, ScreenConfig.screenWidth - (cmdBoardImage.getWidth() >> 1), ScreenConfig.screenHeight - (cmdBoardImage.getHeight() >> 1), 3);
    }

    private void drawMiddleSoftKey(Graphics graphics) {
        // Anchor 33 (BOTTOM|HCENTER) places the rotated board at the bottom centre.
        SpriteUtil.drawTransformed(graphics, cmdBoardImage, ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight, 33, SpriteUtil.transformRotateLeft);
        graphics.drawImage(aboutImage, ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight - (cmdBoardImage.getHeight() >> 1), 10);
        // Parpadeo: se omite uno de cada cuatro ciclos
        if (blinkTick % 4 != 0) {
            graphics.drawImage(fiveMarkDGImg, (ScreenConfig.screenWidth >> 1) + 1, ScreenConfig.screenHeight - (cmdBoardImage.getHeight() >> 1), 6);
        }
    }

    private void drawPulseKey(Graphics graphics) {
        SpriteUtil.drawTransformed(graphics, cmdBoardImage, ScreenConfig.screenWidth, ScreenConfig.screenHeight - cmdBoardImage.getHeight(), 24, SpriteUtil.transformMirror);
        graphics.drawImage(coinIconImage, ScreenConfig.screenWidth - (cmdBoardImage.getWidth() >> 1), ScreenConfig.screenHeight - (cmdBoardImage.getHeight() >> 1), 10);
        // Shown two ticks out of three.
        if (animTick % 3 != 0) {
            graphics.drawImage(extraImage, ScreenConfig.screenWidth - (cmdBoardImage.getWidth() >> 1) + 1, ScreenConfig.screenHeight - (cmdBoardImage.getHeight() >> 1), 6);
        }
    }

    private void drawSliderBar(Graphics g, int i2) {
        int w = background.getWidth();
        int h = background.getHeight() >> 1;
        int tmpY = ScreenConfig.screenHeight - (ScreenConfig.lineHeight << 1) - 30;
        int tmpY2 = 0;
        // The background holds two stacked halves. 1 selects the lower half. Any other value uses
        // the upper half.
        switch (i2) {
            case 0:
                tmpY2 = 0;
                break;
            case 1:
                tmpY2 = background.getHeight() >> 1;
                break;
        }
        // Drawn right-anchored at the centre and then mirrored left-anchored, forming a symmetric
        // pair.
        g.drawImage(menuBackground, ScreenConfig.screenWidth >> 1, tmpY - (menuBackground.getHeight() - h >> 1), 24);
        SpriteUtil.drawTransformed(g, menuBackground, ScreenConfig.screenWidth >> 1, tmpY - (menuBackground.getHeight() - h >> 1), 20, SpriteUtil.transformMirror);
        // Hidden one tick in six.
        if (frameTick % 6 != 0) {
            drawClippedImage(g, background, 0, tmpY2, w, h, (ScreenConfig.screenWidth >> 1) - (w >> 1), tmpY);
        }
    }

    private void drawAnimatedIndicator(Graphics g, int y, boolean animated) {
        if (animated) {
            // Shift binds looser than minus, so this is (screenWidth-30)/2.
            int centerX = ScreenConfig.screenWidth - 30 >> 1;
            g.drawImage(indicatorImage, centerX, y, 17);
            // The same frame is drawn mirrored on both sides, 5 pixels inside the indicator edges.
            SpriteUtil.drawAnimationFrame(animFrames2, g, cmdPointFdat[animSequence2[0][animStep]], cmdPointPdat, centerX - indicatorImage.getWidth() / 2 + 5, y + indicatorImage.getHeight() / 2, 0, false);
            SpriteUtil.drawAnimationFrame(animFrames2, g, cmdPointFdat[animSequence2[0][animStep]], cmdPointPdat, centerX + indicatorImage.getWidth() / 2 - 5, y + indicatorImage.getHeight() / 2, 0, true);
            // Advances one step per call, wrapping at the sequence length, so speed follows the
            // paint rate.
            ++animStep;
            if (animStep >= animSequence2[0].length) {
                animStep = 0;
            }
        } else {
            g.drawImage(arrowIcon, ScreenConfig.screenWidth - 30 >> 1, y, 17);
        }
    }

    private static void drawFrameRow(Graphics g, Image img, int x, int y, int w, int h, int row, boolean mirrored) {
        int adjustedX = x - (w >> 1);
        int tmp = y;
        int tmp2 = w;
        int tmp3 = h;
        // x is the centre. Mirrored takes the second w-wide column of the given row.
        if (mirrored) {
            drawClippedImage(g, img, tmp2, tmp3 * row, tmp2, tmp3, adjustedX, tmp);
        } else {
            drawClippedImage(g, img, 0, tmp3 * row, tmp2, tmp3, adjustedX, tmp);
        }
    }

    private void advanceFrameTick() {
        ++frameTick;
    }

    private void drawGroundRow(Graphics g) {
        for (int i2 = 0; i2 < 28; ++i2) {
            // Anchor 36 (BOTTOM|LEFT) rests the tiles on the screen's bottom edge.
            g.drawImage(bottomBoardImage, bottomBoardImage.getWidth() * i2, ScreenConfig.screenHeight, 36);
        }
    }

    private void updateTimers() {
        GameScreen gameScreen = this;
        GameScreen obj = this;
        // Modes cycle 1→2→3→0, advancing once attackCooldown drops below 0.
        switch (barMode) {
            case 1: {
                --gameScreen.attackCooldown;
                if (gameScreen.attackCooldown < 0) {
                    gameScreen.setCaseMode((byte) 2);
                }
                break;
            }
            case 2: {
                --gameScreen.attackCooldown;
                if (gameScreen.attackCooldown < 0) {
                    gameScreen.setCaseMode((byte) 3);
                }
                break;
            }
            case 3: {
                --gameScreen.attackCooldown;
                if (gameScreen.attackCooldown < 0) {
                    gameScreen.setCaseMode((byte) 0);
                }
                break;
            }
        }
        if (GameData.playing) {
            ++gameScreen.cycleTimer;
            // Wraps to 0 so the timer stays within 0..65535.
            if (gameScreen.cycleTimer > 65535) {
                gameScreen.cycleTimer = 0;
            }
        }
        if (GameData.animating) {
            ++gameScreen.blinkTick2;
        } else if (GameData.playing) {
            ++gameScreen.blinkTick2;
        }
        // The shown values move by step/100 per tick using integer division. A step below 100
        // moves nothing.
        if (GameData.targetBarValue != GameData.shownBarValue) {
            GameData.shownBarValue -= GameData.barStep / 100;
        }
        if (GameData.targetGaugeValue != GameData.shownGaugeValue) {
            GameData.shownGaugeValue -= GameData.gaugeStep / 100;
        }
    }

    /**
     * A 12-cell strip. '/' and '%' use cells 10 and 11. Other characters not tested draw nothing.
     * Anchor 17 centres the glyph on x.
     */
    private static void drawGlyph(Graphics g, Image img, int x, int y, char c) {
        int w = img.getWidth() / 12;
        int h = img.getHeight();
        if (c == '/') {
            g.drawRegion(img, w * 10, 0, w, h, 0, x, y, 17);
            return;
        }
        if (c == '%') {
            g.drawRegion(img, w * 11, 0, w, h, 0, x, y, 17);
            return;
        }
        if (c == ',') {
            g.drawRegion(img, w * 12, 0, w, h, 0, x, y, 17);
        }
    }

    // ===================================================================================
    // PAINT METHOD
    // ===================================================================================

    public final void paint(Graphics graphics) {
        barTile.getWidth();
        int tmp34 = cursorImg.getWidth();
        // Mixed integer divisions: the cell width is cursorImg width / 5.
        int tmpX = (ScreenConfig.screenWidth >> 1) + (barTile.getWidth() + cursorImg.getWidth() / 5) / 2 - cursorImg.getWidth() / 5;
        int tmpY = ScreenConfig.screenHeight - ScreenConfig.screenHeight / 5;
        int pairX = (ScreenConfig.screenWidth >> 1) - (itemBorderImg.getWidth() >> 1);
        
        graphics.drawImage(backgroundImage2, 0, 0, 20);

        drawFrame(graphics, 51, 2, 220, 280);

        // Five tabs, 39 pixels apart. Each uses the left 25-pixel column of its 13-pixel row. Tabs
        // up to maxIndex also get the right column drawn over it.
        for(int i = 0; i < 5; i++) {
        	graphics.drawImage(tabFrameImage,  23 + i * 39 + 40, 21, 20);
        	drawClippedImage(graphics, stageIconImage, 0, i * 13, 25, 13, 29 + i * 39 + 40, 25);
        	
        	if(i <= maxIndex ) {
        		drawClippedImage(graphics, stageIconImage, 25 , i * 13, 25, 13, 29 + i * 39 + 40, 25);
        	}
        }        
        
        graphics.drawImage(bushImage, ScreenConfig.screenWidth >> 1, 46, 17);
        drawClippedImage(graphics, headerImage, origin * 72, 0, 72, 22, 114, 48);
        graphics.drawImage(cursorImage2, 21 + 39 * origin + 39 - 1, 19, 20);
        
        // Fondo del mapa con desplazamiento continuo
        graphics.setClip((ScreenConfig.screenWidth >> 1) - 90, 80, 180,  100);
        graphics.drawImage(cachedImages2[origin], cachedImages2[origin].getWidth() - scrollPhase, 80, 20);
        graphics.drawImage(cachedImages2[origin], 0 - scrollPhase, 80, 20);
        
        // Marco del mapa: bordes horizontales, verticales y esquinas
        int tmp = (ScreenConfig.screenWidth >> 1) - 90 - 2;
        int mapY = 78;
        int w = 184;
        int h = 104;

        // Edges are clipped to leave out the corner squares, which are drawn afterwards with the
        // full frame clip.
        graphics.setClip(tmp + borderEdgeImage.getWidth(), mapY, w - (borderEdgeImage.getWidth() << 1), h);
        for (int i = 0; i < w / borderEdgeImage.getWidth(); i++) {
            graphics.drawImage(borderEdgeImage, tmp + i * borderEdgeImage.getWidth(), mapY, 20);
            SpriteUtil.drawTransformed(graphics, borderEdgeImage, tmp + i * borderEdgeImage.getWidth(), mapY + h, 36, SpriteUtil.transformFlip);
        }
        graphics.setClip(tmp, mapY + borderEdgeImage.getWidth(), w, h - (borderEdgeImage.getWidth() << 1));
        for (int i = 0; i < h / borderEdgeImage.getWidth(); i++) {
            SpriteUtil.drawTransformed(graphics, borderEdgeImage, tmp, mapY + i * borderEdgeImage.getWidth(), 20, SpriteUtil.transformRotateLeft);
            SpriteUtil.drawTransformed(graphics, borderEdgeImage, tmp + w, mapY + i * borderEdgeImage.getWidth(), 24, SpriteUtil.transformRotateRight);
        }
        graphics.setClip(tmp, mapY, w, h);
        graphics.drawImage(borderCornerImage, tmp, mapY, 20);
        SpriteUtil.drawTransformed(graphics, borderCornerImage, tmp + w, mapY, 24, SpriteUtil.transformMirror);
        SpriteUtil.drawTransformed(graphics, borderCornerImage, tmp, mapY + h, 36, SpriteUtil.transformFlip);
        SpriteUtil.drawTransformed(graphics, borderCornerImage, tmp + w, mapY + h, 40, SpriteUtil.transformRotate180);
        clipToScreen(graphics);

        clipToScreen(graphics);
        // itemBorderImg has 10 equal rows, two per origin (rows 2·origin and 2·origin+1), drawn 2
        // pixels apart. origin must stay within 0..4.
        drawClippedImage(graphics, itemBorderImg, 0, (origin << 1) * itemBorderImg.getHeight() / 10, itemBorderImg.getWidth(), itemBorderImg.getHeight() / 10, pairX, 195);
        drawClippedImage(graphics, itemBorderImg, 0, (origin << 1) * itemBorderImg.getHeight() / 10 + itemBorderImg.getHeight() / 10, itemBorderImg.getWidth(), itemBorderImg.getHeight() / 10, pairX, 195 + itemBorderImg.getHeight() / 10 + 2);
        
        graphics.setColor(0,0,0);
        graphics.drawLine(65, 187, 254, 187);
        graphics.setColor(77,73,72);
        graphics.drawLine(65, 188, 254, 188);

        graphics.setColor(0,0,0);
        graphics.drawLine(65, 224, 254, 224);
        graphics.setColor(77,73,72);
        graphics.drawLine(65, 225, 254, 225);
        // Sin récord (-1): se dibujan dos guiones vacíos
        if(bestScores[origin] == -1){        	
        	graphics.setColor(0,0,0);
        	graphics.fillRect(tmpX - 1 + 5, tmpY - 2, 18, 4);                	
    		graphics.fillRect(tmpX - 1 + 5 + 18 + 3, tmpY - 2, 18, 4);
         } else {
        	 // cursorImg is a 5-cell strip, so bestScores[origin] must be 0..4 here.
        	 drawClippedImage(graphics, cursorImg, tmp34 / 5 * bestScores[origin], 0, tmp34 / 5, cursorImg.getHeight(), tmpX, tmpY - cursorImg.getHeight() / 2);
         }

        drawOkSoftKey(graphics);
        drawRightSoftKey(graphics);
    }

    public final void handleInput2() {
        ++scrollPhase;
        // Wraps at the image width, matching the scroll offset used in paint.
        if (scrollPhase % cachedImages2[origin].getWidth() == 0) {
            scrollPhase = 0;
        }
        
        if ((ScreenConfig.isKeyPressed(14) || ScreenConfig.isKeyPressed(17) || ScreenConfig.isKeyPressed(5))) {
            // request may not have finished on return, so the flag is checked again before leaving
            // the screen.
            if (!(PurchaseListener.purchased[0])) {

                PurchaseListener listener = new PurchaseListener();
                listener.request(0);
            }
            if (!PurchaseListener.purchased[0]) {
                return;
            }
            switch (origin) {
                case 0:
                    menuIndex = 0;
                    break;
                case 1:
                    menuIndex = 1;
                    break;
                case 2:
                    menuIndex = 2;
                    break;
                case 3:
                    menuIndex = 3;
                    break;
                case 4:
                    menuIndex = 4;
                    break;
            }
            ScreenConfig.setScreen((byte) 7);
        }
        else if (ScreenConfig.isKeyPressed(18)) {
            ScreenConfig.setScreen((byte) 5);
        }
        // Left and right wrap between 0 and maxIndex. This still runs after a screen change in the
        // same call. maxIndex must not exceed 4 because cachedImages2 holds 5 images.
        if (ScreenConfig.isKeyPressed(10) || ScreenConfig.isKeyPressed(4)) {
            origin--;
            if (origin < 0) {
                origin = maxIndex;
            }
        } else if (ScreenConfig.isKeyPressed(12) || ScreenConfig.isKeyPressed(6)) {
            origin++;
            if (origin > maxIndex) {
                origin = 0;
            }
        }
    }
    
    public final void resetSelection() {
        // Selection starts at the highest allowed index.
        origin = maxIndex;
    }

    // ===================================================================================
    // UTILIDADES
    // ===================================================================================
    
    public static final void drawClippedImage(Graphics g, Image img, int x, int y, int w, int h, int drawX, int drawY) {
        // Draws the w×h region at (x,y) of img by clipping and offsetting it. The clip is reset to
        // the full screen afterwards, so any clip the caller had set is lost.
        g.setClip(drawX, drawY, w, h);
        g.drawImage(img, drawX - x, drawY - y, 20);
        clipToScreen(g);
    }

    /**
     * Mode 0 clears both counters and mode 2 restarts only bonusIndex. The new mode is stored
     * after the reset.
     */
    private static void setModeA(byte mode) {
        switch (mode) {
            case 0:
                animTick2 = 0;
                loadProgress = 0;
                break;
            case 2:
                bonusIndex = 0;
                break;
        }
        difficulty = mode;
    }

    private static void setModeB(byte mode) {
        switch (mode) {
            case 0:
                animTick2 = 0;
                loadProgress = 0;
                break;
            case 2:
                bonusIndex = 0;
                break;
        }
        language = mode;
    }

    /**
     * The mode is stored here and only applied after the phase 0 entries run out.
     */
    private static void startMode(byte mode) {
        active = true;
        pendingMode = mode;
        setModeB((byte) 0);
    }

    public final void updateModeA() {
        switch (difficulty) {
            case 0:
                addScore();
                // Phase 0 adds one attackBonus entry to loadProgress per call. Once all are used,
                // the phase is set before the screen is switched. Phase 1 lasts one call, then
                // phase 2 adds the animFrames entries.
                if (animTick2 >= attackBonus.length) {
                    setModeA((byte) 1);
                    ScreenConfig.setScreen(battleType);
                }
                break;
            case 1:
                setModeA((byte) 2);
                break;
            case 2:
                addBonus();
                // loadProgress is not cleared between phases 0 and 2, so it holds the sum of both
                // arrays.
                if (bonusIndex >= animFrames.length) {
                    soundOn = false;
                }
                break;
        }
        ScreenConfig.requestRepaint();
    }

    public final void updateModeB() {
        switch (language) {
            case 0:
                addScore();
                // Same sequence as updateModeA, but the end of phase 0 applies the mode saved by
                // startMode.
                if (animTick2 >= attackBonus.length) {
                    setModeB((byte) 1);
                    Entities.setMode(pendingMode);
                }
                break;
            case 1:
                setModeB((byte) 2);
                break;
            case 2:
                addBonus();
                if (bonusIndex >= animFrames.length) {
                    active = false;
                }
                break;
        }
        ScreenConfig.requestRepaint();
    }

    private void addBonus() {
        // After the last entry it adds 0 and the index stops at the array length.
        loadProgress += bonusIndex < animFrames.length ? animFrames[bonusIndex++] : 0;
    }

    private void addScore() {
        loadProgress += animTick2 < attackBonus.length ? attackBonus[animTick2++] : 0;
    }

    public static void drawBackdrop(Graphics g) {
        // Fills twice the screen size from minus half a screen with the current colour. This keeps
        // the area covered while the view is translated.
        g.fillRect(0 - (ScreenConfig.screenWidth >> 1), 0 - (ScreenConfig.screenHeight >> 1), ScreenConfig.screenWidth << 1, ScreenConfig.screenHeight << 1);
        switch (animState) {
            case 0:
                return;
            case 1:
                // Shifts the view by the pair at animFrame and animFrame+1, so animSequence needs
                // an even entry after animFrame.
                g.translate(animSequence[animFrame], animSequence[animFrame + 1]);
                break;
        }
    }

    /**
     * Must follow drawBackdrop with the same animState and animFrame, so the translation it undoes
     * is the one that was applied.
     */
    public static void drawBorder(Graphics g) {
        clipToScreen(g);
        g.fillRect(-20, 0, 20, ScreenConfig.screenHeight);
        g.fillRect(ScreenConfig.screenWidth, 0, 20, ScreenConfig.screenHeight);
        g.fillRect(0, 0, ScreenConfig.screenWidth, -20);
        g.fillRect(0, ScreenConfig.screenHeight, ScreenConfig.screenWidth, 20);
        switch (animState) {
            case 0:
                return;
            case 1:
                g.translate(-animSequence[animFrame], -animSequence[animFrame + 1]);
                break;
        }
    }

    public final void drawStripes(Graphics g) {
        if (animTimer2 <= 0) {
            return;
        }
        // startShake sets the timer to 3 and decrementShake counts it down. The stripes show only
        // on even values, which is the single tick at 2.
        if (animTimer2 % 2 == 0) {
            GameScreen gameScreen = this;
            for (int i = 0; i < 4; ++i) {
                g.drawImage(gameScreen.bantouRedImg, ScreenConfig.screenWidth >> 1, gameScreen.bantouRedImg.getHeight() * i, 17);
            }
        }
    }

    public static void decrementShake() {
        if (animTimer2 <= 0) {
            return;
        }
        --animTimer2;
    }

    public static final void startShake() {
        animTimer2 = 3;
    }

}
