/*
 * Covers the upgrade screen, saving and loading, continue, the stage select and the ending, with
 * its own Emulator, key helpers and GameScreen instance in place of GameDriver. Every press first
 * waits until both transition flags are false, then holds the key for 90 ms and waits 160 ms more.
 * start, newGame and toStageSelect bring the game to a screen. Tests then read or write fields of
 * GameScreen and Player by reflection to plant money, tables and unlocks. The canvas state comes
 * from ScreenConfig.state, and the in-game mode from GameState.state only counts while the canvas
 * is 15.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.Test;

/** Issue 4: the upgrade screen, the saved progress, continue and the stage select, and the ending. */
public class UpgradeSaveTest {
    /**
     * Device key codes as the emulator takes them. KEY0 is 48, the character code of '0'.
     */
    private static final int DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, RSK = -7, KEY0 = 48;
    private Emulator emu;
    /**
     * The GameScreen instance fetched in toMenu. After a restart it is stale until toMenu runs
     * again.
     */
    private Object screen;

    @After
    public void stop() throws Exception {
        // Tests that restart reassign emu, so the latest emulator is the one stopped.
        if (emu != null) {
            emu.stop();
        }
    }

    private void start() throws Exception {
        emu = Emulator.start();
        toMenu();
    }

    /** Sound off, past the title to the main menu (state 5). */
    private void toMenu() throws Exception {
        // State 3 is the first prompt, and RSK picks sound off. The screen is fetched here, so
        // after emu.restart() toMenu must run before gs is used.
        awaitCanvas(3);
        screen = emu.call("GameScreen", "getInstance");
        key(RSK);
        awaitCanvas(4);
        key(FIRE);
        awaitCanvas(5);
    }

    private void settle() throws Exception {
        // key waits on this so that a press lands on a screen that has finished changing.
        emu.await("the curtain", 5000, () -> !(Boolean) emu.get("GameScreen", "screenTransitionOn") && !(Boolean) emu.get("GameScreen", "gameTransitionOn"));
    }

    /** A key as the player presses it, once the curtains have finished. */
    private void key(int code) throws Exception {
        settle();
        emu.press(code);
        // The two pauses let the game see the key go down and then up before the next press.
        Thread.sleep(90);
        emu.release(code);
        Thread.sleep(160);
    }

    private int canvas() throws Exception {
        // ScreenConfig.state must be a byte; any other type throws ClassCastException at this
        // cast.
        return (Byte) emu.get("ScreenConfig", "state");
    }

    private int mode() throws Exception {
        return (Byte) emu.get("GameState", "state");
    }

    private void awaitCanvas(int s) throws Exception {
        emu.await("canvas state " + s, 20000, () -> canvas() == s);
    }

    private void awaitMode(int m) throws Exception {
        // Mode only counts while the canvas is 15, so both are checked. The 20 s limit allows for
        // loading.
        emu.await("in-game mode " + m, 20000, () -> canvas() == 15 && mode() == m);
    }

    /**
     * Only fields declared by the screen's own class are found.
     */
    private Field field(String name) throws Exception {
        Field f = screen.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private Object gs(String name) throws Exception {
        return field(name).get(screen);
    }

    private void gs(String name, Object value) throws Exception {
        field(name).set(screen, value);
    }

    /**
     * Takes the first declared method with this name and argument count, so overloads with equal
     * counts are not told apart. invoke unboxes arguments such as (byte) 2.
     */
    private void callScreen(String name, Object... args) throws Exception {
        for (Method m : screen.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(screen, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** From the main menu's first entry: a new game (confirming over a save), the prologue, the tip, play. */
    private void newGame() throws Exception {
        key(FIRE);
        // Still on the menu means a save made the overwrite prompt open, so a second FIRE
        // confirms.
        if (canvas() == 5) {
            key(FIRE);
        }
        // Canvas 6 is the prologue. FIRE goes to mode 1 (the tip), and FIRE again to mode 2
        // (play).
        awaitCanvas(6);
        key(FIRE);
        awaitMode(1);
        key(FIRE);
        awaitMode(2);
    }

    /** The world reports the stage cleared; fire runs through the tally. */
    private void clearStage() throws Exception {
        // Keeps pressing FIRE while the mode stays 2. It returns once the mode changes, or quietly
        // after 40 s; callers then wait for the screen they expect.
        callScreen("setPhase", (byte) 2);
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end) {
            settle();
            if (mode() != 2) {
                return;
            }
            key(FIRE);
        }
    }

    /** The stage select by continue, with item 0 bought by this test's own call. */
    private void toStageSelect(int unlockedUpTo) throws Exception {
        // With a save and item 0 marked bought before the menu, DOWN lands on continue, and FIRE
        // skips the purchase screen and opens the stage select (8).
        gs("maxIndex", unlockedUpTo);
        ((boolean[]) emu.get("PurchaseListener", "unlocked"))[0] = true;
        key(DOWN);
        key(FIRE);
        awaitCanvas(8);
    }

    private long money() throws Exception {
        return (Long) emu.get("Player", "money");
    }

    private int[][] table(String name) throws Exception {
        // The arrays come back live: tests write into them and expect the game to see the change.
        return (int[][]) emu.get("GameScreen", name);
    }

    @Test
    public void upgradeIsRefusedWithoutTheExpAndBoughtWithIt() throws Exception {
        start();
        newGame();
        key(RSK);
        awaitMode(3);
        key(FIRE);
        key(FIRE);
        // The screen opens on the HP slot. Level 2 costs 3500, so with 0 money maxHp stays 1000.
        assertEquals("HP level 2 costs 3500 exp", 1000, emu.get("Player", "maxHp"));
        assertEquals(0L, money());
        emu.set("Player", "money", 3600L);
        key(FIRE);
        key(FIRE);
        assertEquals(1500, emu.get("Player", "maxHp"));
        assertEquals(1500, emu.get("Player", "hp"));
        // 3600 - 3500 = 100 is left, and both hp and maxHp rise to 1500.
        assertEquals(100L, money());
        key(RSK);
        awaitMode(2);
    }

    /** The colour at (x, y) of the upgrade screen, painted once more into an image of the screen's size. */
    private int screenPixel(int x, int y) throws Exception {
        // The size is that of the screen, and drawUpgradeScreen paints into this image's Graphics,
        // not the display.
        Image image = Image.createImage(240, 320);
        callScreen("drawUpgradeScreen", image.getGraphics());
        return pixel(image, x, y);
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        // Width, height and scanlength of 1 copy a single ARGB pixel.
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    @Test
    public void theStatPanelShowsTheNextLevelAfterTheCurrentOne() throws Exception {
        start();
        newGame();
        key(RSK);
        awaitMode(3);
        assertEquals("HP: next level 1 is one digit; the message shows right of it",
                pixel((Image) gs("hpMsgImg"), 62, 3), screenPixel(215, 82));
        key(RIGHT);
        assertEquals("MP: the same", pixel((Image) gs("mpMsgImg"), 62, 3), screenPixel(214, 81));
    }

    @Test
    public void skillPriceIsComparedWithTheExp() throws Exception {
        start();
        newGame();
        key(RSK);
        awaitMode(3);
        // DOWN moves to the skill row, and two RIGHTs to skill 2.
        key(DOWN);
        key(RIGHT);
        key(RIGHT);
        emu.set("Player", "money", 3199L);
        key(FIRE);
        // 3199 is one short of the 3200 price, so nothing is bought. Exactly 3200 buys it and
        // leaves 0, so equal money is enough.
        key(FIRE);
        assertEquals("skill 2 costs 3200", 0, table("skillTable")[2][0]);
        emu.set("Player", "money", 3200L);
        key(FIRE);
        key(FIRE);
        assertEquals(1, table("skillTable")[2][0]);
        assertEquals(0L, money());
        assertArrayEquals("stored, to be equipped", new int[] {1, 2}, table("storedItems")[0]);
    }

    @Test
    public void eachStageOpensTheUpgradeScreenAtItsFirstTabAndSlot() throws Exception {
        start();
        newGame();
        key(RSK);
        awaitMode(3);
        key(DOWN);
        for (int i = 0; i < 5; i++) {
            key(RIGHT);
        }
        key(RSK);
        awaitMode(2);
        // resetGame must reset the upgrade cursor. Otherwise LEFT would act on the skill row where
        // the cursor was left.
        callScreen("resetGame");
        key(RSK);
        awaitMode(3);
        key(LEFT);
        assertEquals("slot 0 wraps to the MP slot", 1, ((int[]) gs("cursorPosition"))[0]);
        key(RSK);
        awaitMode(2);
    }

    @Test
    public void skillsAreEquippedInTheOrderChosenUpToSixSlots() throws Exception {
        start();
        newGame();
        for (int[] row : table("skillTable")) {
            // Every skill is marked bought, so ten are stored when the screen opens.
            row[0] = 1;
        }
        key(RSK);
        awaitMode(3);
        key(DOWN);
        key(DOWN);
        key(KEY0);
        byte[] equipped = (byte[]) emu.get("Player", "equippedItems");
        assertArrayEquals(new byte[] {-1, -1, -1, -1, -1, -1}, equipped);
        assertEquals(10, gs("storedItemCount"));
        for (int slot = 0; slot < 6; slot++) {
            if (slot > 0) {
                key(RIGHT);
            }
            key(FIRE);
            key(LEFT);
            // FIRE, LEFT, FIRE equips into the current slot. Six picks take stored skills 9 down
            // to 4 and leave 4 stored.
            key(FIRE);
        }
        assertArrayEquals("each pick takes the last stored skill", new byte[] {9, 8, 7, 6, 5, 4}, equipped);
        assertEquals(6, emu.get("Player", "equippedCount"));
        assertEquals(6, gs("openSlotCount"));
        assertEquals(4, gs("storedItemCount"));
        key(RIGHT);
        assertEquals("the slot cursor wraps after the sixth slot", 0, gs("upgradeSlot"));
        key(FIRE);
        key(LEFT);
        key(FIRE);
        // Slot 0 is full, so it takes the last stored skill 3, and its old skill 9 goes back into
        // stored row 3.
        assertArrayEquals("a full slot swaps", new byte[] {3, 8, 7, 6, 5, 4}, equipped);
        assertEquals(6, emu.get("Player", "equippedCount"));
        assertEquals(9, table("storedItems")[3][1]);
        key(FIRE);
        key(LEFT);
        key(RSK);
        key(FIRE);
        key(FIRE);
        // The last sequence checks that a pick after RSK equips the row being previewed, skill 0.
        assertEquals("a new pick takes the row it previews, the first", 0, equipped[0]);
    }

    @Test
    public void progressIsSavedAtStageClearAndReadBackAfterRestart() throws Exception {
        start();
        key(DOWN);
        assertEquals("continue is skipped without a save", 2, gs("mainMenuIndex"));
        // -1 is UP, which brings the cursor back to the first entry for newGame.
        key(-1);
        newGame();
        emu.set("Player", "money", 4000L);
        key(RSK);
        awaitMode(3);
        // With 4000 money, FIRE FIRE buys HP level 2 for 3500 before the stage is cleared.
        key(FIRE);
        key(FIRE);
        key(RSK);
        awaitMode(2);
        clearStage();
        awaitCanvas(8);
        // Money is read after the clear because the tally may change it.
        long money = money();
        emu = emu.restart();
        toMenu();
        assertEquals(1500, emu.get("Player", "maxHp"));
        assertEquals(money, money());
        assertEquals(1, ((int[][]) gs("hpTable"))[1][0]);
        // Clearing stage 0 raises maxIndex to 1 and records bestScores[0].
        assertEquals(1, gs("maxIndex"));
        assertNotEquals(-1, ((int[]) gs("bestScores"))[0]);
        key(DOWN);
        assertEquals("continue is offered with a save", 1, gs("mainMenuIndex"));
        key(-1);
        key(FIRE);
        assertTrue("a new game over a save asks first", (Boolean) gs("newGamePrompt"));
        key(RSK);
        assertFalse((Boolean) gs("newGamePrompt"));
        assertEquals(1, gs("maxIndex"));
    }

    @Test
    public void saveRecordRoundTrip() throws Exception {
        start();
        // 5000000123 is beyond the int range, so the save must keep money as a long.
        emu.set("Player", "money", 5000000123L);
        emu.set("Player", "maxHp", 2000);
        emu.set("Player", "maxMp", 450);
        emu.set("Player", "equippedItems", new byte[] {3, -1, 7, 0, -1, 9});
        table("skillTable")[6][0] = 1;
        table("storedItems")[0] = new int[] {1, 6};
        ((int[][]) gs("mpTable"))[2][0] = 1;
        gs("maxIndex", 3);
        gs("bestScores", new int[] {4, 2, 0, -1, -1});
        callScreen("saveData");
        // The fields are cleared before loadData, so the checks below can only pass if load
        // restores them.
        emu.set("Player", "money", 0L);
        emu.set("Player", "maxHp", 1000);
        emu.set("Player", "equippedItems", new byte[6]);
        table("skillTable")[6][0] = 0;
        table("storedItems")[0] = new int[] {0, 0};
        gs("maxIndex", -1);
        callScreen("loadData");
        assertEquals(5000000123L, money());
        assertEquals(2000, emu.get("Player", "maxHp"));
        assertEquals(450, emu.get("Player", "maxMp"));
        assertArrayEquals(new byte[] {3, -1, 7, 0, -1, 9}, (byte[]) emu.get("Player", "equippedItems"));
        assertEquals(1, table("skillTable")[6][0]);
        assertArrayEquals(new int[] {1, 6}, table("storedItems")[0]);
        assertEquals(1, ((int[][]) gs("mpTable"))[2][0]);
        assertEquals(3, gs("maxIndex"));
        assertArrayEquals(new int[] {4, 2, 0, -1, -1}, (int[]) gs("bestScores"));
    }

    @Test
    public void stageSelectIsGatedAndPlaysTheChosenStage() throws Exception {
        start();
        gs("maxIndex", 2);
        // Without the unlock, continue opens PurchaseCanvas. RSK is pressed every 300 ms until the
        // game canvas returns, since the unpaid screen needs more than one RSK to leave.
        key(DOWN);
        key(FIRE);
        emu.await("the purchase screen", 5000, () -> emu.current().getClass().getSimpleName().equals("PurchaseCanvas"));
        while (!emu.current().getClass().getSimpleName().equals("ScreenConfig")) {
            emu.press(RSK);
            emu.release(RSK);
            Thread.sleep(300);
        }
        assertEquals("unpaid: no stage select", 5, canvas());
        ((boolean[]) emu.get("PurchaseListener", "unlocked"))[0] = true;
        key(FIRE);
        awaitCanvas(8);
        assertEquals("it starts at the last stage unlocked", 2, gs("stageCursor"));
        // The cursor starts at 2, which is maxIndex. RIGHT wraps from 2 to 0, and two LEFTs go
        // from 0 to 2 to 1.
        key(RIGHT);
        assertEquals(0, gs("stageCursor"));
        key(LEFT);
        key(LEFT);
        assertEquals(1, gs("stageCursor"));
        key(FIRE);
        awaitMode(1);
        // FIRE plays the chosen stage, so stageIndex is 1.
        assertEquals(1, gs("stageIndex"));
    }

    @Test
    public void epilogueScrollsAndLeadsBackToTheStageSelect() throws Exception {
        start();
        // Stage 4 is chosen, and clearing it leads to mode 13 instead of the stage select.
        toStageSelect(4);
        assertEquals(4, gs("stageCursor"));
        key(FIRE);
        awaitMode(1);
        key(FIRE);
        awaitMode(2);
        clearStage();
        awaitMode(13);
        int first = (Integer) gs("scrollTextY");
        Thread.sleep(400);
        // scrollTextY must drop within 400 ms, so the text moves up without a key.
        assertTrue("the epilogue scrolls up", (Integer) gs("scrollTextY") < first);
        key(FIRE);
        awaitCanvas(8);
        assertEquals(4, gs("maxIndex"));
        // Replaying the last stage keeps maxIndex at 4 and records its score.
        assertNotEquals(-1, ((int[]) gs("bestScores"))[4]);
    }
}
