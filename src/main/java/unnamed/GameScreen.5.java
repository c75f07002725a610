package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameScreen implements PlayerListener {

    private Image titleImage;
    private Image barImage;
    private Image cursorImage3;
    private Image backgroundImage;
    private Image arrowImage;
    private Image borderEdge;
    private Image buttonImage;
    private Image buttonImage2;
    private Image bridgeImage;
    private Image mpActiveImg;
    private Image hpActiveImg;
    private Image auxImage;
    private Image bannerBoardImg;
    private Image comboBoardImg;
    private Image cursorImage;
    private Image frameImage;
    private Image skillAtkImg;
    private Image expTextImg;
    private Image barImage2;
    private Image countTextImage;
    private Image myExpNumImg;
    private Image bannerTextImg;
    private Image bannerImage;
    private Image hpMsgImg;
    private Image mpMsgImg;
    public int[] cursorPosition = { 0, 0, 1, 1000 };
    private int[] slotCursor = { 0, 0, 1 };
    private int slotCount = 0;
    private boolean popupVisible = false;
    /**
     * One row per hpBase level, 1 to 10. Column 1 is the cost compared with GameData.totalScore()
     * and shown as the next price. Column 2 is the value shown for the level.
     */
    private int[][] hpTable = {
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
    /**
     * Same layout as hpTable, indexed by fadeAlpha2.
     */
    private int[][] bonusRecords = {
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
     * This table is static, so all instances share it. An entry is drawn only when column 0 is 1,
     * and column 1 is its cell in bridgeImage.
     */
    private static int[][] slotEntries = {
            { 0, 0 },
            { 0, 1 },
            { 0, 2 },
            { 0, 3 },
            { 0, 4 },
            { 0, 5 },
            { 0, 6 },
            { 0, 7 },
            { 0, 8 },
            { 0, 9 }
    };
    private int[][] layoutData;
    private int scrollOffset;
    private int hpBase;
    private int fadeAlpha2;
    private int screenState;
    private boolean isReady;

    public final void paint2(Graphics graphics) {

        graphics.drawImage(backgroundImage, 0, 0, 20);

        drawFrame(graphics, 50, 8, 220, 280);

        // Banner boards with their captions
        int textWidth = bannerTextImg.getWidth();
        // bannerTextImg stacks three captions vertically. Each caption is drawn 3 pixels below the
        // top of its board, and the boards sit at y 27, 98 and 166.
        int textHeight = bannerTextImg.getHeight() / 3;
        // Anchor 17 is TOP|HCENTER. Each board is drawn twice: once centred half a board width
        // left of screen centre, and once mirrored half a width right, so the two halves meet on
        // the centre line.
        graphics.drawImage(bannerBoardImg,
                (ScreenConfig.SCREEN_WIDTH >> 1) - (bannerBoardImg.getWidth() >> 1), 27, 17);
        SpriteUtil.drawTransformed(graphics, bannerBoardImg,
                (ScreenConfig.SCREEN_WIDTH >> 1) + (bannerBoardImg.getWidth() >> 1), 27, 17, SpriteUtil.FLIP_X);
        graphics.drawImage(bannerBoardImg,
                (ScreenConfig.SCREEN_WIDTH >> 1) - (bannerBoardImg.getWidth() >> 1), 98, 17);
        SpriteUtil.drawTransformed(graphics, bannerBoardImg,
                (ScreenConfig.SCREEN_WIDTH >> 1) + (bannerBoardImg.getWidth() >> 1), 98, 17, SpriteUtil.FLIP_X);
        graphics.drawImage(bannerBoardImg,
                (ScreenConfig.SCREEN_WIDTH >> 1) - (bannerBoardImg.getWidth() >> 1), 166, 17);
        SpriteUtil.drawTransformed(graphics, bannerBoardImg,
                (ScreenConfig.SCREEN_WIDTH >> 1) + (bannerBoardImg.getWidth() >> 1), 166, 17, SpriteUtil.FLIP_X);
        drawClippedImage(graphics, bannerTextImg, 0, 0, textWidth, textHeight,
                (ScreenConfig.SCREEN_WIDTH >> 1) - (textWidth >> 1), 30);
        drawClippedImage(graphics, bannerTextImg, 0, textHeight, textWidth, textHeight,
                (ScreenConfig.SCREEN_WIDTH >> 1) - (textWidth >> 1), 101);
        drawClippedImage(graphics, bannerTextImg, 0, textHeight << 1, textWidth, textHeight,
                (ScreenConfig.SCREEN_WIDTH >> 1) - (textWidth >> 1), 169);

        graphics.fillRect(64, 254, 190, 21);

        // This draws eleven line pairs, 23 pixels apart from y 23 to 253. Each pair is a black
        // line with a grey line one pixel below it.
        for (int row = 0; row < 11; row++) {
            graphics.setColor(0);
            graphics.drawLine(64, 23 + row * 23, 253, 23 + row * 23);
            graphics.setColor(77, 73, 72);
            graphics.drawLine(64, 24 + row * 23, 253, 24 + row * 23);
        }

        // hpBase and fadeAlpha2 are 1-based. Level n uses 19-pixel cell n - 1 of its strip, so a
        // value of 0 would read from a negative source x.
        drawClippedImage(graphics, hpActiveImg, (hpBase - 1) * 19, 0, 19, 16,
                (ScreenConfig.SCREEN_WIDTH >> 1) - 19 - 5 - 38, 50);
        drawClippedImage(graphics, mpActiveImg, (fadeAlpha2 - 1) * 19, 0, 19, 16,
                (ScreenConfig.SCREEN_WIDTH >> 1) + 5 - 38, 50);

        // Column 0 of itemTable picks the strip: 0 uses buttonImage2, 1 uses bridgeImage, and any
        // other value leaves the cell empty. itemTable needs at least ten rows.
        for (int i = 0; i < 10; i++) {
            switch (itemTable[i][0]) {
                case 0:
                    drawClippedImage(graphics, buttonImage2, i * 19, 0, 19, 16,
                            26 + i * 19 + 38, 142 + scrollOffset);
                    break;
                case 1:
                    drawClippedImage(graphics, bridgeImage, i * 19, 0, 19, 16,
                            26 + i * 19 + 38, 142 + scrollOffset);
                    break;
                default:
                    break;
            }
        }

        graphics.drawImage(comboBoardImg, 81, 189, 20);

        // A value of -1 marks an empty slot. Any other value is a 19-pixel cell index into
        // bridgeImage. Slots are spaced 28 pixels apart starting at x 81.
        for (int i = 0; i < GameData.slots.length; i++) {
            if (GameData.slots[i] != -1) {
                drawClippedImage(graphics, bridgeImage, GameData.slots[i] * 19, 0, 19, 16,
                        41 + i * 28 + 40, 189);
            }
        }

        int frameWidth = frameImage.getWidth();
        // Each strip is sliced by height into cells: frameImage has 4, skillAtkImg 4, expTextImg 2
        // and bannerImage 7.
        int frameHeight = frameImage.getHeight() >> 2;
        int skillWidth = skillAtkImg.getWidth();
        int skillHeight = skillAtkImg.getHeight() / 4;
        int expWidth = expTextImg.getWidth();
        int expHeight = expTextImg.getHeight() / 2;
        int bannerWidth = bannerImage.getWidth();
        int bannerHeight = bannerImage.getHeight() / 7;
        // cursorPosition[1] is the selected row (0, 1 or 2) and cursorPosition[0] is the column
        // within it.
        switch (cursorPosition[1]) {
            case 0:
                drawClippedImage(graphics, frameImage, 0, frameHeight * 3, frameWidth, frameHeight,
                        (ScreenConfig.SCREEN_WIDTH >> 1) - (frameWidth >> 1), 165 + scrollOffset);

                switch (cursorPosition[0]) {
                    case 0: {
                        drawClippedImage(graphics, skillAtkImg, 0, skillHeight << 1, skillWidth, skillHeight, 63, 75);

                        int level = hpBase - 1;
                        int value = hpTable[hpBase - 1][2];
                        // Once the level reaches the last row, nextLevel and nextValue stay on
                        // that row. The bound comes from bonusRecords but the row is read from
                        // hpTable, which holds only while both tables have ten rows. For example,
                        // hpBase 3 gives value hpTable[2][2] = 2000 and nextValue hpTable[3][2] =
                        // 2500.
                        int nextLevel = hpBase < bonusRecords.length ? hpBase + 30 : hpBase + 30 - 1;
                        int nextValue = hpTable[hpBase < bonusRecords.length ? hpBase : hpBase - 1][2];

                        if (level == nextLevel) {
                            graphics.setClip(153, 79, hpMsgImg.getWidth() >> 1, hpMsgImg.getHeight());
                            graphics.drawImage(hpMsgImg, 153, 79, 20);
                            // In a - b >> 1 the subtraction binds first, so this centres the
                            // barImage digits vertically against the cursorImage3 digits. barImage
                            // holds 12 glyph cells and cursorImage3 holds 10.
                            drawDigits(graphics, barImage, barImage.getWidth() / 12, barImage.getHeight(),
                                    value, 170, 79 + (cursorImage3.getHeight() - barImage.getHeight() >> 1), 4);
                            drawDigits(graphics, cursorImage3, cursorImage3.getWidth() / 10, cursorImage3.getHeight(),
                                    level, 160, 79, 4);
                        } else {
                            graphics.drawImage(hpMsgImg, 153, 79, 20);
                            drawDigits(graphics, barImage, barImage.getWidth() / 12, barImage.getHeight(),
                                    value, 170, 79 + (cursorImage3.getHeight() - barImage.getHeight() >> 1), 4);
                            drawDigits(graphics, cursorImage3, cursorImage3.getWidth() / 10, cursorImage3.getHeight(),
                                    level, 160, 79, 4);
                            drawDigits(graphics, barImage, barImage.getWidth() / 12, barImage.getHeight(),
                                    nextValue, 217, 79 + (cursorImage3.getHeight() - barImage.getHeight() >> 1), 4);
                            drawDigits(graphics, cursorImage3, cursorImage3.getWidth() / 10, cursorImage3.getHeight(),
                                    nextLevel, 207, 79, 4);
                        }

                        // Only the branch above narrows the clip. It is widened again before the
                        // cost line or banner is drawn.
                        clipToScreen(graphics);

                        // Below the last row this shows the cost of the next level,
                        // hpTable[hpBase][1]. At hpBase 10, cell 1 of bannerImage takes its place.
                        // The same column is compared with GameData.totalScore() in the popup.
                        if (hpBase < hpTable.length) {
                            drawClippedImage(graphics, expTextImg, 0, expHeight, expWidth, expHeight, 150, 53);
                            drawNumber(graphics, countTextImage, hpTable[hpBase][1], 240, 53);
                        } else {
                            drawClippedImage(graphics, bannerImage, 0, bannerHeight, bannerWidth, bannerHeight,
                                    (ScreenConfig.SCREEN_WIDTH >> 1) - (bannerWidth >> 1), 80);
                        }
                        break;
                    }
                    case 1: {
                        drawClippedImage(graphics, skillAtkImg, 0, skillHeight * 3, skillWidth, skillHeight, 60, 75);

                        int level = fadeAlpha2 - 1;
                        int value = bonusRecords[fadeAlpha2 - 1][2];
                        int nextLevel = fadeAlpha2 < bonusRecords.length ? fadeAlpha2 + 20 : fadeAlpha2 - 1 + 20;
                        int nextValue = bonusRecords[fadeAlpha2 < bonusRecords.length ? fadeAlpha2 : fadeAlpha2 - 1][2];

                        if (level == nextLevel) {
                            graphics.setClip(152, 78, mpMsgImg.getWidth() >> 1, mpMsgImg.getHeight());
                            graphics.drawImage(mpMsgImg, 152, 78, 20);
                            drawDigits(graphics, barImage, barImage.getWidth() / 12, barImage.getHeight(),
                                    value, 169, 78 + (cursorImage3.getHeight() - barImage.getHeight() >> 1), 4);
                            drawDigits(graphics, cursorImage3, cursorImage3.getWidth() / 10, cursorImage3.getHeight(),
                                    level, 159, 78, 4);
                        } else {
                            graphics.drawImage(mpMsgImg, 152, 78, 20);
                            drawDigits(graphics, barImage, barImage.getWidth() / 12, barImage.getHeight(),
                                    value, 169, 78 + (cursorImage3.getHeight() - barImage.getHeight() >> 1), 4);
                            drawDigits(graphics, cursorImage3, cursorImage3.getWidth() / 10, cursorImage3.getHeight(),
                                    level, 159, 78, 4);
                            drawDigits(graphics, barImage, barImage.getWidth() / 12, barImage.getHeight(),
                                    nextValue, 216, 78 + (cursorImage3.getHeight() - barImage.getHeight() >> 1), 4);
                            drawDigits(graphics, cursorImage3, cursorImage3.getWidth() / 10, cursorImage3.getHeight(),
                                    nextLevel, 206, 78, 4);
                        }

                        if (fadeAlpha2 < bonusRecords.length) {
                            drawClippedImage(graphics, expTextImg, 0, expHeight, expWidth, expHeight, 150, 53);
                            drawNumber(graphics, countTextImage, bonusRecords[fadeAlpha2][1], 240, 53);
                        } else {
                            drawClippedImage(graphics, bannerImage, 0, bannerHeight, bannerWidth, bannerHeight,
                                    (ScreenConfig.SCREEN_WIDTH >> 1) - (bannerWidth >> 1), 100);
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;

            case 1:
                graphics.setColor(54, 46, 43);
                graphics.fillRect(64, 162, 190, 22);
                drawClippedImage(graphics, frameImage, 0, 0, frameWidth, frameHeight,
                        (ScreenConfig.SCREEN_WIDTH >> 1) - (frameWidth >> 1), 75);
                drawClippedImage(graphics, skillAtkImg, 0, 0, skillWidth, skillHeight, 82, 148);
                drawDigits(graphics, countTextImage, countTextImage.getWidth() / 11,
                        countTextImage.getHeight() + 40,
                        itemTable[cursorPosition[0]][3] - 27, 125, 150, 4);
                drawClippedImage(graphics, skillAtkImg, 0, skillHeight, skillWidth, skillHeight, 162, 148);
                drawDigits(graphics, countTextImage, countTextImage.getWidth() / 11,
                        countTextImage.getHeight(),
                        itemTable[cursorPosition[0]][4], 215, 150, 4);
                if (itemTable[cursorPosition[0]][0] == 0) {
                    drawClippedImage(graphics, expTextImg, 0, expHeight, expWidth, expHeight, 90, 168);
                    drawNumber(graphics, countTextImage, itemTable[cursorPosition[0]][1], 185, 169);
                } else {
                    drawClippedImage(graphics, bannerImage, 0, bannerHeight * 3, bannerWidth, bannerHeight,
                            (ScreenConfig.SCREEN_WIDTH >> 1) - (bannerWidth >> 1), 168);
                }
                break;

            case 2:
                graphics.setColor(54, 46, 43);
                graphics.fillRect(64, 139, 190, 22);
                drawClippedImage(graphics, frameImage, 0, frameHeight * 3, frameWidth, frameHeight,
                        (ScreenConfig.SCREEN_WIDTH >> 1) - (frameWidth >> 1), 65);
                drawClippedImage(graphics, frameImage, 0, 0, frameWidth, frameHeight,
                        (ScreenConfig.SCREEN_WIDTH >> 1) - (frameWidth >> 1), -25);
                drawClippedImage(graphics, expTextImg, 0, 0, expWidth, expHeight, 120, 148);
                break;

            default:
                break;
        }

        // Selection cursor
        switch (cursorPosition[1]) {
            case 0:
                graphics.drawImage(cursorImage,
                        93 + cursorPosition[0] * 29,
                        46 + cursorPosition[1] * 92, 20);
                break;

            case 1:
                graphics.drawImage(cursorImage,
                        23 + cursorPosition[0] * 19 + 38,
                        46 + cursorPosition[1] * 92 - 20, 20);
                break;

            case 2:
                graphics.drawImage(cursorImage,
                        38 + cursorPosition[0] * 28 + 40,
                        46 + cursorPosition[1] * 92 - 45, 20);
                break;

            default:
                break;
        }

        // The panel is drawn after the cursor, so it covers whatever lies beneath it. drawPanel
        // takes the bottom edge: 100 spans y 0 to 100 and 138 spans y 38 to 138.
        switch (cursorPosition[1]) {
            case 1:
                drawPanel(graphics, 100);
                GameData.drawSummary(graphics, 80, 100, false);
                break;

            case 2:
                drawPanel(graphics, 138);
                GameData.drawSummary(graphics, 80, 138, false);
                break;

            default:
                break;
        }

        // The popup is drawn after the rows, so the full-screen shade dims all of them.
        if (popupVisible) {
            int popupWidth = bannerImage.getWidth();
            int popupHeight = bannerImage.getHeight() / 7;
            int cursorWidth = cursorImage.getWidth();
            int cursorY = 200 - (cursorImage.getHeight() >> 1);
            drawShade(graphics, 0, 0, ScreenConfig.SCREEN_WIDTH, ScreenConfig.SCREEN_HEIGHT);

            switch (cursorPosition[1]) {
                case 0:
                    drawPopupBox(graphics, 110, 70);
                    switch (cursorPosition[0]) {
                        case 0:
                            if (hpBase < hpTable.length) {
                                // This shows bannerImage cell 0 when the score covers the next
                                // level's cost and cell 4 when it falls short. Cell 1 appears once
                                // the table has no further row.
                                if (hpTable[hpBase][1] <= GameData.totalScore()) {
                                    drawClippedImage(graphics, bannerImage, 0, 0, popupWidth, popupHeight,
                                            (ScreenConfig.SCREEN_WIDTH >> 1) - (popupWidth >> 1),
                                            145 - (popupHeight >> 1));
                                } else {
                                    drawClippedImage(graphics, bannerImage, 0, popupHeight << 2, popupWidth, popupHeight,
                                            (ScreenConfig.SCREEN_WIDTH >> 1) - (popupWidth >> 1),
                                            145 - (popupHeight >> 1));
                                }
                            } else {
                                drawClippedImage(graphics, bannerImage, 0, popupHeight, popupWidth, popupHeight,
                                        (ScreenConfig.SCREEN_WIDTH >> 1) - (popupWidth >> 1),
                                        145 - (popupHeight >> 1));
                            }
                            break;
                        case 1:
                            if (fadeAlpha2 < bonusRecords.length) {
                                if (bonusRecords[fadeAlpha2][1] <= GameData.totalScore()) {
                                    drawClippedImage(graphics, bannerImage, 0, 0, popupWidth, popupHeight,
                                            (ScreenConfig.SCREEN_WIDTH >> 1) - (popupWidth >> 1),
                                            145 - (popupHeight >> 1));
                                } else {
                                    drawClippedImage(graphics, bannerImage, 0, popupHeight << 2, popupWidth, popupHeight,
                                            (ScreenConfig.SCREEN_WIDTH >> 1) - (popupWidth >> 1),
                                            145 - (popupHeight >> 1));
                                }
                            } else {
                                drawClippedImage(graphics, bannerImage, 0, popupHeight, popupWidth, popupHeight,
                                        (ScreenConfig.SCREEN_WIDTH >> 1) - (popupWidth >> 1),
                                        145 - (popupHeight >> 1));
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    drawPopupBox(graphics, 110, 70);
                    switch (itemTable[cursorPosition[0]][0]) {
                        case 0:
                            // An item with column 0 equal to 0 shows cell 2 when the score covers
                            // its column-1 cost and cell 4 when it does not. An item with column 0
                            // equal to 1 shows cell 3 with no cost check.
                            if (itemTable[cursorPosition[0]][1] <= GameData.totalScore()) {
                                drawClippedImage(graphics, bannerImage, 0, popupHeight << 1, popupWidth, popupHeight,
                                        (ScreenConfig.SCREEN_WIDTH >> 1) - (popupWidth >> 1),
                                        145 - (popupHeight >> 1));
                            } else {
                                drawClippedImage(graphics, bannerImage, 0, popupHeight << 2, popupWidth, popupHeight,
                                        (ScreenConfig.SCREEN_WIDTH >> 1) - (popupWidth >> 1),
                                        145 - (popupHeight >> 1));
                            }
                            break;
                        case 1:
                            drawClippedImage(graphics, bannerImage, 0, popupHeight * 3, popupWidth, popupHeight,
                                    (ScreenConfig.SCREEN_WIDTH >> 1) - (popupWidth >> 1),
                                    145 - (popupHeight >> 1));
                            break;
                        default:
                            break;
                    }
                    break;

                case 2:
                    // Entries keep their index position, so an entry whose flag is not 1 leaves a
                    // gap. The strip of slotCount 19-pixel cells is centred on the screen, and
                    // slotCount must stay within the ten rows of slotEntries. With no entries,
                    // cell 6 of bannerImage is shown instead.
                    if (slotCount > 0) {
                        drawPopupBox(graphics, 70, 150);
                        for (int i = 0; i < slotCount; i++) {
                            if (slotEntries[i][0] == 1) {
                                drawClippedImage(graphics, bridgeImage, slotEntries[i][1] * 19, 0, 19, 16,
                                        i * 19 + ScreenConfig.SCREEN_WIDTH / 2 - slotCount * 19 / 2, 192);
                            }
                        }
                        // Subtracting cursorWidth - 19 centres a cursor wider than a cell over
                        // that cell. A 25-pixel cursor, for example, starts 3 pixels left of the
                        // cell.
                        graphics.drawImage(cursorImage,
                                slotCursor[0] * 19
                                        + (ScreenConfig.SCREEN_WIDTH - slotCount * 19 - (cursorWidth - 19)) / 2,
                                cursorY, 20);
                        GameData.drawSummary(graphics, 80, 185, false);
                    } else {
                        drawPopupBox(graphics, 110, 70);
                        drawClippedImage(graphics, bannerImage, 0, popupHeight * 6, popupWidth, popupHeight,
                                (ScreenConfig.SCREEN_WIDTH >> 1) - (popupWidth >> 1),
                                145 - (popupHeight >> 1));
                    }
                    break;

                default:
                    break;
            }
        }

        int barWidth = barImage2.getWidth();
        drawStatusBar(graphics);
        drawClippedImage(graphics, barImage2, 0, 0, barWidth, 13,
                (ScreenConfig.SCREEN_WIDTH >> 1) - (barWidth >> 1) + 10, 220);

        // Score digits, right to left, with a separator after every third digit
        int digitWidth = myExpNumImg.getWidth() / 11;
        int digitHeight = myExpNumImg.getHeight();
        long nowExp = GameData.totalScore();
        int digitCount = 0;
        int expLevel = 0;
        while (digitCount < 9) {
            digitCount++;
            if (nowExp > 0L) {
                drawClippedImage(graphics, myExpNumImg, (int) nowExp % 10 * digitWidth, 0, digitWidth, digitHeight,
                        225 - expLevel * digitWidth - digitWidth + expLevel, 222);
                nowExp /= 10L;
                expLevel++;
                if (digitCount % 3 == 0) {
                    drawClippedImage(graphics, myExpNumImg, digitWidth * 10, 0, digitWidth, digitHeight,
                            225 - expLevel * digitWidth - digitWidth + expLevel, 222);
                    expLevel++;
                }
            } else {
                drawClippedImage(graphics, myExpNumImg, digitWidth * 0, 0, digitWidth, digitHeight,
                        225 - expLevel * digitWidth - digitWidth + expLevel, 222);
                expLevel++;
                if (digitCount % 3 == 0 && digitCount < 9) {
                    drawClippedImage(graphics, myExpNumImg, digitWidth * 10, 0, digitWidth, digitHeight,
                            225 - expLevel * digitWidth - digitWidth + expLevel, 222);
                    expLevel++;
                }
            }
        }

        drawCenterSoftKey(graphics);
        drawRightSoftKey(graphics);
    }

    /**
     * Draws the combo board centred at y, then the filled slots over it. Slots step 1.5 cell
     * widths from the board's left edge. With 19-pixel cells that is 28 pixels, the same spacing
     * paint2 uses.
     */
    private void drawDigitRow(Graphics graphics, int y) {
        int cellW = this.bridgeImage.getWidth() / 10;
        int cellH = this.bridgeImage.getHeight();
        int totalW = this.comboBoardImg.getWidth();
        graphics.drawImage(this.comboBoardImg, ScreenConfig.SCREEN_WIDTH >> 1, y, 17);
        int i = 0;
        while (i < GameData.slots.length) {
            if (GameData.slots[i] != -1) {
                drawClippedImage(
                        graphics,
                        this.bridgeImage,
                        GameData.slots[i] * cellW, 0,
                        cellW, cellH,
                        (ScreenConfig.SCREEN_WIDTH - totalW >> 1) + i * (cellW + (cellW >> 1)),
                        y);
            }
            ++i;
        }
    }

    private void drawTitle(Graphics graphics) {
        // Anchor 24 is TOP|RIGHT, so with x at SCREEN_WIDTH the title sits flush with the right
        // screen edge.
        graphics.drawImage(this.titleImage, ScreenConfig.SCREEN_WIDTH, 3, 24);
    }

    /**
     * Draws a full-width panel, 100 pixels tall, whose bottom edge is at bottom. A bottom below
     * 100 puts part of the panel off screen. The four fills are each one pixel shorter at top and
     * bottom, so they give a black, light, black outline round the fill.
     */
    private void drawPanel(Graphics graphics, int bottom) {
        int w = ScreenConfig.SCREEN_WIDTH;
        int top = bottom - 100;
        graphics.setColor(0);
        graphics.fillRect(0, top, w, 100);
        graphics.setColor(255, 225, 168);
        graphics.fillRect(0, top + 1, w, 98);
        graphics.setColor(0);
        graphics.fillRect(0, top + 2, w, 96);
        graphics.setColor(132, 50, 36);
        graphics.fillRect(0, top + 3, w, 94);
        // Clip inner border and draw texture tiles
        graphics.setClip(0 + this.arrowImage.getWidth(), top + this.arrowImage.getHeight(),
                w - (this.arrowImage.getWidth() << 1), 100 - (this.arrowImage.getHeight() << 1));
        // Tiles are laid from the screen origin, not from top, and the clip keeps only those
        // inside the panel. The 36 by 30 grid must therefore reach past the panel's lower right
        // edge.
        int row = 0;
        while (row < 30) {
            int col = 0;
            while (col < 36) {
                graphics.drawImage(this.buttonImage, this.buttonImage.getHeight() * col, this.buttonImage.getWidth() * row, 20);
                ++col;
            }
            ++row;
        }
        // Draw top/bottom borders
        graphics.setClip(0 + this.arrowImage.getWidth(), top, w + 0 - (this.arrowImage.getWidth() << 1), 100);
        int column = 0;
        while (column < 30) {
            graphics.drawImage(this.borderEdge, 0 + this.borderEdge.getWidth() * column, top, 20);
            SpriteUtil.drawTransformed(graphics, this.borderEdge, 0 + this.borderEdge.getWidth() * column, top + 100, 36, SpriteUtil.ROTATE_180);
            ++column;
        }
        // Draw left/right side borders
        graphics.setClip(0, top + this.borderEdge.getHeight(), w + 0, 100 - (this.borderEdge.getHeight() << 1));
        int side = 0;
        while (side < 20) {
            // The rotated pieces are stepped by the image width, which becomes their height once
            // turned. Anchor 24 (TOP|RIGHT) at x w pins the right side to the screen edge.
            SpriteUtil.drawTransformed(graphics, this.borderEdge, 0, top + this.borderEdge.getWidth() * side, 20, SpriteUtil.ROTATE_90);
            SpriteUtil.drawTransformed(graphics, this.borderEdge, w + 0, top + this.borderEdge.getWidth() * side, 24, SpriteUtil.ROTATE_270);
            ++side;
        }
        // Reset clip and draw corner arrows
        clipToScreen(graphics);
        graphics.drawImage(this.arrowImage, 0, top, 20);
        SpriteUtil.drawTransformed(graphics, this.arrowImage, w + 0, top, 24, SpriteUtil.FLIP_X);
        SpriteUtil.drawTransformed(graphics, this.arrowImage, 0, top + 100, 36, SpriteUtil.ROTATE_180);
        SpriteUtil.drawTransformed(graphics, this.arrowImage, w + 0, top +
                100, 40, SpriteUtil.ROTATE_90_FLIP);
    }
}
