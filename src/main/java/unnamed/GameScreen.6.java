package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Screen with three tabs, chosen by cursorPosition[1]: two upgrade slots, ten buyable items, and
 * equipment slots filled from bought items.
 */
public final class GameScreen implements PlayerListener {
    private Image buttonImage;
    private Image frameImage2;
    private Image barImage2;
    private Image myExpNumImg;
    private Image blastImage;

    private Image arrowIcon;
    /**
     * Index 0 is the selected slot, index 1 is the tab (0..2), and index 2 is the owned or
     * equipped value shown for the selection.
     */
    public int[] cursorPosition = {0, 0, 1, 1000};
    /**
     * Index 0 is the row being picked in achievementRecords while a tab-2 pick is pending. Index 2
     * is that row's flag.
     */
    private int[] levelFlags = {0, 0, 1};
    /**
     * Number of filled rows at the front of achievementRecords.
     */
    private int frameCounter2 = 0;
    private boolean confirmPending = false;
    /**
     * Selected slot within the current tab; killCount is the current tab, 0..2.
     */
    public int coinCount;
    public int killCount;
    /**
     * Rows are {bought flag, price, new max HP}. For example, row 0 costs 2000 and sets max HP to
     * 1000. hpBase is the next row to buy.
     */
    private int[][] hpTable = {{0, 2000, 1000}, {0, 3500, 1500}, {0, 4800, 2000}, {0, 5600, 2500}, {0, 7900, 3500},
            {0, 8800, 4500}, {0, 9100, 5500}, {0, 12000, 7000}, {0, 17000, 8500}, {0, 20000, 9999}};
    /**
     * Rows are {bought flag, price, new max MP}. fadeAlpha2 is the next row to buy.
     */
    private int[][] bonusRecords = {{0, 3000, 150}, {0, 3000, 300}, {0, 4000, 450}, {0, 5000, 600}, {0, 6000, 700},
            {0, 7000, 750}, {0, 8000, 800}, {0, 9000, 850}, {0, 10000, 900}, {0, 20000, 999}};
    /**
     * Static, so it is shared by every instance. Rows are {available flag, item id} for bought
     * items not yet equipped.
     */
    private static int[][] achievementRecords = {{0, 0}, {0, 1}, {0, 2}, {0, 3}, {0, 4}, {0, 5}, {0, 6}, {0, 7}, {0, 8}, {0, 9}};
    private int[][] itemTable = new int[10][4];
    /**
     * Number of equipment slots reachable in tab 2, never above equippedItems.length.
     */
    private int levelCount = 3;
    private byte barMode;
    private int flashTimer;
    private int comboCount;
    private int hpBase;
    private int fadeAlpha2;
    private Image background;
    private int frameTick;
    public static boolean soundOn;
    private byte actionCode;
    private int rowIndex;
    private boolean continueFlag;
    private boolean ready;

    /**
     * Four nested bands, each inset one more pixel at top and bottom: black, light, black, dark
     * red. This gives h-6 rows of fill. If h is below 7 the inner band has no height and draws
     * nothing.
     */
    private static void drawBorder(Graphics graphics, int y, int h) {
        int w = GameCanvas.screenWidth;
        graphics.setColor(0);
        graphics.fillRect(0, y, w, h);
        graphics.setColor(255, 225, 168);
        graphics.fillRect(0, y + 1, w, h - 2);
        graphics.setColor(0);
        graphics.fillRect(0, y + 2, w, h - 4);
        graphics.setColor(132, 50, 36);
        graphics.fillRect(0, y + 3, w, h - 6);
    }

    /**
     * Draws the money on the 13-pixel bar at y 40. The plain digit strip has 11 cells and the
     * flash strip has 10.
     */
    private void drawHeader2(Graphics graphics) {
        int barWidth = barImage2.getWidth();
        int expCellWidth = myExpNumImg.getWidth() / 11;
        int expHeight = myExpNumImg.getHeight();
        // Centres the digits on the bar. For example, with 9-pixel digits expY = 40 + 2 = 42.
        int expY = 40 + (13 - expHeight) / 2;
        int blastCellWidth = blastImage.getWidth() / 10;
        int blastHeight = blastImage.getHeight();
        // Keeps the flash digits on the same centre line. For example, with 13-pixel flash digits
        // blastY = 42 - 2 = 40.
        int blastY = expY - (blastHeight - expHeight) / 2;
        // While the flash runs, the money is drawn with the flash digits, two pixels further left.
        if (flashTimer > 0) {
            drawClippedImage(graphics, barImage2, 0, 0, barWidth, 13, 95, 40);
            drawScoreAligned(graphics, blastImage, blastCellWidth, blastHeight, Player.getMoney(), 138, blastY, 4);
            return;
        }
        drawClippedImage(graphics, barImage2, 0, 0, barWidth, 13, 95, 40);
        drawScoreAligned(graphics, myExpNumImg, expCellWidth, expHeight, Player.getMoney(), 140, expY, 4);
    }

    private void tickFlash2() {
        if (flashTimer > 0) {
            flashTimer--;
        }
    }

    /**
     * A running flash is not restarted. A new one lasts three tickFlash2 calls.
     */
    public final void triggerFlash() {
        if (flashTimer <= 0) {
            flashTimer = 3;
        }
    }

    // Draws a blinking triangular arrow; direction is 4 (left), 8 (right), 16 (up) or 32 (down)
    private void drawArrow(Graphics graphics, int x, int y, int direction, boolean visible) {
        if (!visible) {
            return;
        }
        // The arrow is skipped whenever comboCount is a multiple of 3. This method doesn't change
        // comboCount.
        if (comboCount % 3 != 0) {
            switch (direction) {
                case 4: {
                    graphics.setColor(207, 169, 114);

                    // Five 2-pixel strips growing by 2 pixels each, from 2 to 10, making a
                    // triangle 6 pixels deep and 10 tall.
                    graphics.fillRect(x - 1, y - 1, 2, 2);
                    graphics.fillRect(x - 1 - 1, y - 2, 2, 4);
                    graphics.fillRect(x - 1 - 2, y - 3, 2, 6);
                    graphics.fillRect(x - 1 - 3, y - 4, 2, 8);
                    graphics.fillRect(x - 1 - 4, y - 5, 2, 10);
                    break;
                }
                // Any other direction draws nothing.
                default:
                    break;
                case 8: {
                    graphics.setColor(207, 169, 114);

                    graphics.fillRect(x, y - 1, 2, 2);
                    graphics.fillRect(x - 1, y - 2, 2, 4);
                    graphics.fillRect(x - 2, y - 3, 2, 6);
                    graphics.fillRect(x - 3, y - 4, 2, 8);
                    graphics.fillRect(x - 4, y - 5, 2, 10);
                    break;
                }
                case 16: {
                    graphics.setColor(207, 169, 114);

                    graphics.fillRect(x - 1, y - 1 - 2, 2, 2);
                    graphics.fillRect(x - 2, y - 1 - 1, 4, 2);
                    graphics.fillRect(x - 3, y - 1, 6, 2);
                    graphics.fillRect(x - 4, y - 1 + 1, 8, 2);
                    graphics.fillRect(x - 5, y - 1 + 2, 10, 2);
                    return;
                }
                case 32: {
                    graphics.setColor(207, 169, 114);

                    graphics.fillRect(x - 1, y - 1 + 2, 2, 2);
                    graphics.fillRect(x - 2, y - 1 + 1, 4, 2);
                    graphics.fillRect(x - 3, y - 1, 6, 2);
                    graphics.fillRect(x - 4, y - 1 - 1, 8, 2);
                    graphics.fillRect(x - 5, y - 1 - 2, 10, 2);
                    return;
                }
            }
        }
    }

    /**
     * Runs once per input frame. Keys 11/2 and 13/8 step to the previous or next tab, 10/4 and
     * 12/6 to the previous or next slot, 14/17/5 confirm, 18 backs out, and 0 in tab 2 unequips
     * everything. Confirming takes two steps: the first confirm press only sets confirmPending,
     * and a later frame acts on it.
     */
    public final void handleInput() {
        switch (cursorPosition[1]) {
            case 0:
                switch (cursorPosition[0]) {
                    case 0: {
                        if (confirmPending) {
                            if (GameCanvas.isKeyPressed(14) || GameCanvas.isKeyPressed(17) || GameCanvas.isKeyPressed(5)) {
                                // The hpBase bound stops reading past hpTable once all ten rows
                                // are bought. After that, confirming just clears the pending
                                // state.
                                if (hpBase < hpTable.length && hpTable[hpBase][1] <= Player.getMoney()) {
                                    hpTable[hpBase][0] = 1;
                                    Player.spendMoney(hpTable[hpBase][1]);
                                    // The new max HP comes from the table and is clamped to
                                    // Player.maxHpLimit. HP is then refilled to the clamped
                                    // maximum.
                                    if ((Player.maxHp = hpTable[hpBase][2]) > Player.maxHpLimit) {
                                        Player.maxHp = Player.maxHpLimit;
                                    }
                                    Player.hp = Player.maxHp;
                                    cursorPosition[2] = hpTable[hpBase][0];
                                    // Upgrades are bought strictly in table order, each only once.
                                    hpBase++;
                                }
                                confirmPending = false;
                            } else if (GameCanvas.isKeyPressed(18)) {
                                confirmPending = false;
                            }
                        } else {
                            // Changing tab wraps over 0..2 and resets the slot to 0. Moving into
                            // tab 2 selects the item in slot 0, or item 10 when that slot holds
                            // -1.
                            if (GameCanvas.isKeyPressed(11) || GameCanvas.isKeyPressed(2)) {
                                killCount--;
                                if (killCount < 0) {
                                    killCount = 2;
                                }
                                coinCount = 0;
                                cursorPosition[0] = 0;
                                cursorPosition[1] = killCount;
                                cursorPosition[2] = itemTable[0][0];

                                if (Player.equippedItems[0] == -1)
                                    Player.selectItem((byte) 10);
                                else
                                    Player.selectItem(Player.equippedItems[0]);
                            } else if (GameCanvas.isKeyPressed(13) || GameCanvas.isKeyPressed(8)) {
                                killCount++;

                                if (killCount > 2) {
                                    killCount = 0;
                                }
                                coinCount = 0;
                                cursorPosition[0] = 0;
                                cursorPosition[1] = killCount;
                                cursorPosition[2] = monsterStats[0][0];
                                Player.selectItem((byte) monsterStats[0][2]);
                            } else if (GameCanvas.isKeyPressed(10) || GameCanvas.isKeyPressed(4)) {
                                // In tab 0 the slot wraps over 0..1.
                                coinCount--;
                                if (coinCount < 0) {
                                    coinCount = 1;
                                }
                                cursorPosition[0] = coinCount;
                                cursorPosition[2] = bonusRecords[coinCount][0];
                            } else if (GameCanvas.isKeyPressed(12) || GameCanvas.isKeyPressed(6)) {
                                coinCount++;
                                if (coinCount > 1) {
                                    coinCount = 0;
                                }
                                cursorPosition[0] = coinCount;
                                cursorPosition[2] = bonusRecords[coinCount][0];
                            }
                            // The confirm check runs after the movement checks, so a move and a
                            // confirm in the same frame both take effect.
                            if (GameCanvas.isKeyPressed(14) || GameCanvas.isKeyPressed(17) || GameCanvas.isKeyPressed(5)) {
                                confirmPending = true;
                                cursorPosition[2] = hpTable[coinCount][0];
                            } else if (GameCanvas.isKeyPressed(18)) {
                                // Key 18 with nothing pending hands off to startMode(2). The same
                                // holds in every tab.
                                startMode((byte) 2);
                            }
                        }
                        break;
                    }
                    case 1: {
                        if (confirmPending) {
                            if (GameCanvas.isKeyPressed(14) || GameCanvas.isKeyPressed(17) || GameCanvas.isKeyPressed(5)) {
                                // Same rule as the HP upgrades: the fadeAlpha2 bound, then a price
                                // check, then max MP clamped to Player.maxMpLimit and MP refilled.
                                if (fadeAlpha2 < bonusRecords.length
                                        && bonusRecords[fadeAlpha2][1] <= Player.getMoney()) {
                                    bonusRecords[fadeAlpha2][0] = 1;

                                    Player.spendMoney(bonusRecords[fadeAlpha2][1]);
                                    if ((Player.maxMp = bonusRecords[fadeAlpha2][2]) > Player.maxMpLimit) {
                                        Player.maxMp = Player.maxMpLimit;
                                    }
                                    Player.mp = Player.maxMp;

                                    cursorPosition[2] = bonusRecords[fadeAlpha2][0];
                                    fadeAlpha2++;
                                }
                                confirmPending = false;
                            } else if (GameCanvas.isKeyPressed(18)) {
                                confirmPending = false;
                            }
                        } else {
                            if (GameCanvas.isKeyPressed(11) || GameCanvas.isKeyPressed(2)) {
                                killCount--;
                                if (killCount < 0) {
                                    killCount = 2;
                                }
                                coinCount = 0;
                                cursorPosition[0] = 0;
                                cursorPosition[1] = killCount;
                                cursorPosition[2] = itemTable[0][0];

                                if (Player.equippedItems[0] == -1)
                                    Player.selectItem((byte) 10);
                                else
                                    Player.selectItem(Player.equippedItems[0]);
                            } else if (GameCanvas.isKeyPressed(13) || GameCanvas.isKeyPressed(8)) {
                                killCount++;

                                if (killCount > 2) {
                                    killCount = 0;
                                }
                                coinCount = 0;
                                cursorPosition[0] = 0;
                                cursorPosition[1] = killCount;
                                cursorPosition[2] = monsterStats[0][0];
                                Player.selectItem((byte) monsterStats[0][2]);
                            } else if (GameCanvas.isKeyPressed(10) || GameCanvas.isKeyPressed(4)) {
                                coinCount--;
                                if (coinCount < 0) {
                                    coinCount = 1;
                                }
                                cursorPosition[0] = coinCount;
                                cursorPosition[2] = hpTable[coinCount][0];
                            } else if (GameCanvas.isKeyPressed(12) || GameCanvas.isKeyPressed(6)) {
                                coinCount++;
                                if (coinCount > 1) {
                                    coinCount = 0;
                                }
                                cursorPosition[0] = coinCount;
                                cursorPosition[2] = hpTable[coinCount][0];
                            }
                            if (GameCanvas.isKeyPressed(14) || GameCanvas.isKeyPressed(17) || GameCanvas.isKeyPressed(5)) {
                                confirmPending = true;
                                cursorPosition[2] = bonusRecords[coinCount][0];
                            } else if (GameCanvas.isKeyPressed(18)) {
                                startMode((byte) 2);
                            }
                        }
                        break;
                    }
                }
                break;
            case 1:
                if (confirmPending) {
                    if (GameCanvas.isKeyPressed(14) || GameCanvas.isKeyPressed(17) || GameCanvas.isKeyPressed(5)) {
                        // A monsterStats row is bought only if it isn't owned yet and its price is
                        // at most the player's money. A bought item is appended to
                        // achievementRecords at index frameCounter2.
                        if (monsterStats[cursorPosition[0]][0] == 0
                                && monsterStats[cursorPosition[0]][1] <= Player.getMoney()) {
                            Player.spendMoney(monsterStats[cursorPosition[0]][1]);

                            monsterStats[cursorPosition[0]][0] = 1;
                            achievementRecords[frameCounter2][0] = 1;
                            achievementRecords[frameCounter2][1] = monsterStats[cursorPosition[0]][2];
                            frameCounter2++;

                            cursorPosition[2] = monsterStats[cursorPosition[0]][0];
                        }
                        // The item is reselected whether or not the purchase went through.
                        Player.selectItem((byte) monsterStats[cursorPosition[0]][2]);

                        confirmPending = false;
                    } else if (GameCanvas.isKeyPressed(18)) {
                        Player.selectItem((byte) monsterStats[cursorPosition[0]][2]);
                        confirmPending = false;
                    }
                } else {
                    if (GameCanvas.isKeyPressed(11) || GameCanvas.isKeyPressed(2)) {
                        killCount--;
                        if (killCount < 0) {
                            killCount = 2;
                        }
                        coinCount = 0;
                        cursorPosition[0] = 0;
                        cursorPosition[1] = killCount;
                        cursorPosition[2] = hpTable[0][0];
                    } else if (GameCanvas.isKeyPressed(13) || GameCanvas.isKeyPressed(8)) {
                        killCount++;

                        if (killCount > 2) {
                            killCount = 0;
                        }
                        coinCount = 0;
                        cursorPosition[0] = 0;
                        cursorPosition[1] = killCount;
                        cursorPosition[2] = itemTable[0][0];

                        if (Player.equippedItems[0] == -1)
                            Player.selectItem((byte) 10);
                        else
                            Player.selectItem(Player.equippedItems[0]);
                    } else if (GameCanvas.isKeyPressed(10) || GameCanvas.isKeyPressed(4)) {
                        // In tab 1 the slot wraps over the ten rows 0..9, and each move previews
                        // that row's item.
                        coinCount--;
                        if (coinCount < 0) {
                            coinCount = 9;
                        }
                        Player.selectItem((byte) monsterStats[coinCount][2]);
                        cursorPosition[0] = coinCount;
                        cursorPosition[2] = monsterStats[coinCount][0];
                    } else if (GameCanvas.isKeyPressed(12) || GameCanvas.isKeyPressed(6)) {
                        coinCount++;
                        if (coinCount > 9) {
                            coinCount = 0;
                        }
                        Player.selectItem((byte) monsterStats[coinCount][2]);
                        cursorPosition[0] = coinCount;
                        cursorPosition[2] = monsterStats[coinCount][0];
                    }
                    if (GameCanvas.isKeyPressed(14) || GameCanvas.isKeyPressed(17) || GameCanvas.isKeyPressed(5)) {
                        confirmPending = true;
                        cursorPosition[2] = monsterStats[coinCount][0];
                    } else if (GameCanvas.isKeyPressed(18)) {
                        startMode((byte) 2);
                    }
                    Player.refreshInfo();
                }
                break;
            case 2: {
                if (confirmPending) {
                    // With no stored items there is nothing to pick, so confirm and back only
                    // reselect the slot's item and drop the pending state.
                    if (frameCounter2 > 0) {
                        if (GameCanvas.isKeyPressed(10) || GameCanvas.isKeyPressed(4)) {
                            levelFlags[0]--;
                            if (levelFlags[0] < 0) {
                                // Wraps over the stored rows 0..frameCounter2-1. For example, with
                                // 3 stored items, stepping back from 0 lands on 2.
                                levelFlags[0] = frameCounter2 - 1;
                            }
                            Player.selectItem((byte) achievementRecords[levelFlags[0]][1]);
                            levelFlags[2] = achievementRecords[levelFlags[0]][0];
                        } else if (GameCanvas.isKeyPressed(12) || GameCanvas.isKeyPressed(6)) {
                            levelFlags[0]++;
                            if (levelFlags[0] > frameCounter2 - 1) {
                                levelFlags[0] = 0;
                            }
                            Player.selectItem((byte) achievementRecords[levelFlags[0]][1]);
                            levelFlags[2] = achievementRecords[levelFlags[0]][0];
                        }
                        Player.refreshInfo();
                        if (GameCanvas.isKeyPressed(14) || GameCanvas.isKeyPressed(17) || GameCanvas.isKeyPressed(5)) {
                            if (Player.equippedItems[cursorPosition[0]] == -1) {
                                if (achievementRecords[levelFlags[0]][0] == 1) {
                                    Player.equippedItems[cursorPosition[0]] = (byte) achievementRecords[levelFlags[0]][1];
                                    // The chosen row's flag drops to 0 first so the compaction
                                    // below finds it. Compaction then overwrites each row whose
                                    // flag is 0 by shifting every later row left one place, and
                                    // the last row keeps its old values. This keeps the stored
                                    // items packed in rows 0..frameCounter2-1.
                                    achievementRecords[levelFlags[0]][0] = 0;
                                    levelFlags[0] = 0;
                                    levelFlags[2] = achievementRecords[0][1];
                                    for (int i1 = 0; i1 < achievementRecords.length; i1++) {
                                        if (achievementRecords[i1][0] == 0) {
                                            for (int i2 = i1; i2 < achievementRecords.length - 1; i2++) {
                                                achievementRecords[i2][0] = achievementRecords[i2 + 1][0];
                                                achievementRecords[i2][1] = achievementRecords[i2 + 1][1];
                                            }
                                        }
                                    }
                                    cursorPosition[2] = Player.equippedItems[cursorPosition[0]];
                                    frameCounter2--;

                                    // Filling an empty slot makes one more slot reachable in tab
                                    // 2. Both counters are capped at equippedItems.length, so
                                    // coinCount wrapping over 0..levelCount-1 never indexes past
                                    // the array.
                                    levelCount++;

                                    if (levelCount > Player.equippedItems.length) {
                                        levelCount = Player.equippedItems.length;
                                    }
                                    Player.equippedCount++;
                                    if (Player.equippedCount > Player.equippedItems.length) {
                                        Player.equippedCount = Player.equippedItems.length;
                                    }
                                }
                            } else {
                                // Filling an occupied slot is a swap. The old item goes back into
                                // the same row, which keeps flag 1, so frameCounter2 and the slot
                                // count stay unchanged.
                                if (achievementRecords[levelFlags[0]][0] == 1) {
                                    byte b0;
                                    b0 = Player.equippedItems[cursorPosition[0]];
                                    Player.equippedItems[cursorPosition[0]] = (byte) achievementRecords[levelFlags[0]][1];
                                    achievementRecords[levelFlags[0]][1] = b0;
                                    cursorPosition[2] = Player.equippedItems[cursorPosition[0]];
                                }
                            }
                            if (Player.equippedItems[cursorPosition[0]] != -1)
                                Player.selectItem(Player.equippedItems[cursorPosition[0]]);
                            else
                                Player.selectItem((byte) 10);

                            confirmPending = false;
                        } else if (GameCanvas.isKeyPressed(18)) {
                            if (Player.equippedItems[cursorPosition[0]] != -1)
                                Player.selectItem(Player.equippedItems[cursorPosition[0]]);
                            else
                                Player.selectItem((byte) 10);

                            confirmPending = false;
                        }
                    } else if (GameCanvas.isKeyPressed(14) || GameCanvas.isKeyPressed(17) || GameCanvas.isKeyPressed(5)) {
                        if (Player.equippedItems[cursorPosition[0]] != -1)
                            Player.selectItem(Player.equippedItems[cursorPosition[0]]);
                        else
                            Player.selectItem((byte) 10);

                        confirmPending = false;
                    } else if (GameCanvas.isKeyPressed(18)) {
                        if (Player.equippedItems[cursorPosition[0]] != -1)
                            Player.selectItem(Player.equippedItems[cursorPosition[0]]);
                        else
                            Player.selectItem((byte) 10);

                        confirmPending = false;
                    }
                } else {
                    if (GameCanvas.isKeyPressed(11) || GameCanvas.isKeyPressed(2)) {
                        killCount--;
                        if (killCount < 0) {
                            killCount = 2;
                        }
                        coinCount = 0;
                        cursorPosition[0] = 0;
                        cursorPosition[1] = killCount;
                        cursorPosition[2] = monsterStats[0][0];
                        Player.selectItem((byte) monsterStats[0][2]);
                    } else if (GameCanvas.isKeyPressed(13) || GameCanvas.isKeyPressed(8)) {
                        killCount++;

                        if (killCount > 2) {
                            killCount = 0;
                        }
                        coinCount = 0;
                        cursorPosition[0] = 0;
                        cursorPosition[1] = killCount;
                        cursorPosition[2] = hpTable[0][0];
                    } else if (GameCanvas.isKeyPressed(10) || GameCanvas.isKeyPressed(4)) {
                        coinCount--;

                        if (coinCount < 0) {
                            // The slot wraps over the reachable slots 0..levelCount-1.
                            coinCount = levelCount - 1;
                        }
                        if (Player.equippedItems[coinCount] != -1)
                            Player.selectItem(Player.equippedItems[coinCount]);
                        else
                            Player.selectItem((byte) 10);

                        cursorPosition[0] = coinCount;
                        cursorPosition[2] = Player.equippedItems[coinCount];
                    } else if (GameCanvas.isKeyPressed(12) || GameCanvas.isKeyPressed(6)) {
                        coinCount++;
                        if (coinCount > levelCount - 1) {
                            coinCount = 0;
                        }
                        if (Player.equippedItems[coinCount] != -1)
                            Player.selectItem(Player.equippedItems[coinCount]);
                        else
                            Player.selectItem((byte) 10);

                        cursorPosition[0] = coinCount;
                        cursorPosition[2] = Player.equippedItems[coinCount];
                    }
                    if (GameCanvas.isKeyPressed(14) || GameCanvas.isKeyPressed(17) || GameCanvas.isKeyPressed(5)) {
                        confirmPending = true;
                        // Arming the pick previews the first stored item.
                        cursorPosition[2] = Player.equippedItems[coinCount];
                        Player.selectItem((byte) achievementRecords[0][1]);
                    } else if (GameCanvas.isKeyPressed(18)) {
                        startMode((byte) 2);
                    } else if (GameCanvas.isKeyPressed(0)) {
                        Player.equippedItems[0] = -1;
                        Player.equippedItems[1] = -1;
                        Player.equippedItems[2] = -1;
                        Player.equippedItems[3] = -1;
                        Player.equippedItems[4] = -1;
                        Player.equippedItems[5] = -1;

                        Player.equippedCount = 0;
                        levelCount = 1;
                        frameCounter2 = 0;
                        // Clear every row to flag 0 and item -1 before refilling, so rows past the
                        // rebuilt count hold no stale items.
                        for (int i1 = 0; i1 < achievementRecords.length; i1++) {
                            achievementRecords[i1][0] = 0;
                            achievementRecords[i1][1] = -1;
                        }
                        for (int i1 = 0; i1 < monsterStats.length; i1++) {
                            if (monsterStats[i1][0] == 1) {
                                achievementRecords[frameCounter2][0] = 1;
                                achievementRecords[frameCounter2][1] = monsterStats[i1][2];
                                frameCounter2++;
                            }
                        }
                        cursorPosition[0] = 0;
                        cursorPosition[2] = Player.equippedItems[cursorPosition[0]];
                        Player.selectItem((byte) 10);
                    }
                    Player.refreshInfo();
                }
                break;
            }
        }
    }

}
