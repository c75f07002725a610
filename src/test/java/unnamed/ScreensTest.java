/*
 * Checks the screens around play by pressing device keys through the GameDriver helpers. After
 * each step it waits for a state number or reads a private field. Tests start from toMainMenu,
 * toStage or a fresh Emulator.start. Some reach private members directly: toKey, setState and
 * GameMap.loadMap.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import javax.microedition.lcdui.Displayable;
import org.junit.Test;

/** The screens outside the stage play, driven by the device's keys as a player would. */
public class ScreensTest extends GameDriver {
    @Test
    public void startsThroughTheSoundPromptToTheMainMenu() throws Exception {
        // isFirstRun is TRUE after LSK at the first prompt and FALSE after RSK in a new run.
        toMainMenu(LSK);
        assertEquals(Boolean.TRUE, emu.get("GameScreen", "isFirstRun"));
        emu.stop();
        toMainMenu(RSK);
        assertEquals(Boolean.FALSE, emu.get("GameScreen", "isFirstRun"));
    }

    @Test
    public void soundPageTogglesMusicAndGoesBack() throws Exception {
        toMainMenu(LSK);
        key(DOWN); // "continue" is skipped without a save
        key(FIRE);
        // State 9 is the page that FIRE opens from the menu's second entry.
        awaitState(9);
        key(DOWN);
        key(FIRE);
        // Leaving through the page's second entry clears the flag. Leaving with RSK returns to 5
        // and leaves it as it was.
        awaitState(5);
        assertEquals(Boolean.FALSE, emu.get("GameScreen", "isFirstRun"));
        key(FIRE);
        awaitState(9);
        key(RSK);
        awaitState(5);
        assertEquals(Boolean.FALSE, emu.get("GameScreen", "isFirstRun"));
    }

    @Test
    public void helpPagesScrollAndGoBack() throws Exception {
        toMainMenu(LSK);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        // State 10 is the help list. Entry i opens state 11 + i, so the loop visits states 11, 12
        // and 13.
        awaitState(10);
        for (int page = 0; page < 3; page++) {
            key(FIRE);
            awaitState(11 + page);
            key(DOWN);
            key(DOWN);
            int scrolled = ((Integer) field("firstLine")).intValue();
            // Two DOWNs must scroll, unless all lines already fit (lineTotal <= visibleLines).
            assertTrue(scrolled > 0 || ((Integer) field("lineTotal")).intValue() <= ((Integer) field("visibleLines")).intValue());
            key(UP);
            // UP goes back one line and never below 0: scrolled 2 gives 1, and 0 stays 0.
            assertEquals(Math.max(0, scrolled - 1), ((Integer) field("firstLine")).intValue());
            key(RSK);
            awaitState(10);
            // RSK returned to the list with the cursor on the page just left, so DOWN picks the
            // next one.
            key(DOWN);
        }
        key(RSK);
        awaitState(5);
    }

    @Test
    public void aboutGoesBackAndExitAsksFirst() throws Exception {
        toMainMenu(LSK);
        // Two UPs from the top entry reach the about entry (state 14).
        key(UP);
        key(UP);
        key(FIRE);
        awaitState(14);
        key(RSK);
        awaitState(5);
        // Back on the menu the cursor is still on about, so DOWN moves it to exit.
        key(DOWN);
        key(FIRE); // exit: the prompt opens
        assertEquals(Boolean.TRUE, field("exitPrompt"));
        key(RSK); // cancel keeps the menu
        assertEquals(Boolean.FALSE, field("exitPrompt"));
        assertEquals(5, state());
        key(RSK); // the right soft key opens the exit prompt too
        // The canvas is taken before confirming, so its running flag can still be read after the
        // MIDlet ends.
        final Displayable canvas = emu.current();
        emu.press(FIRE);
        emu.await("the MIDlet to end", 5000, () -> !running(canvas));
    }

    /**
     * Throws NoSuchFieldException if the canvas class declares no running field.
     */
    static boolean running(Displayable canvas) throws Exception {
        java.lang.reflect.Field f = canvas.getClass().getDeclaredField("running");
        f.setAccessible(true);
        return f.getBoolean(canvas);
    }

    @Test
    public void newGameAsksBeforeOverwritingASave() throws Exception {
        toStage();
        // toStage has made progress, and maxIndex >= 0 is taken as a save, so a new game after
        // restart must ask first.
        assertTrue(((Integer) field("maxIndex")).intValue() >= 0);
        emu = emu.restart();
        awaitState(3);
        key(LSK);
        awaitState(4);
        key(FIRE);
        awaitState(5);
        key(FIRE);
        assertEquals(Boolean.TRUE, field("newGamePrompt"));
        key(RSK);
        assertEquals(5, state());
        // The first FIRE opens the prompt again and the second confirms, leading to state 6.
        key(FIRE);
        key(FIRE);
        awaitState(6);
    }

    @Test
    public void pauseMenuResumesAndLeavesWithPrompts() throws Exception {
        toStage();
        // LSK during play (mode 2) opens the pause list (mode 4). Its first entry resumes, and the
        // next two open modes 5 and 6, each closed by RSK.
        key(LSK);
        awaitMode(4);
        key(FIRE); // resume
        awaitMode(2);
        key(LSK);
        awaitMode(4);
        key(DOWN);
        key(FIRE);
        awaitMode(5);
        key(RSK);
        awaitMode(4);
        key(DOWN);
        key(FIRE);
        awaitMode(6);
        // Inside mode 6, FIRE goes one page deeper (7), and each RSK steps back one level.
        key(FIRE);
        awaitMode(7);
        key(RSK);
        awaitMode(6);
        key(RSK);
        awaitMode(4);
        key(DOWN);
        key(FIRE); // back to the main menu: the prompt first
        // RSK on the leave prompt keeps the pause list. FIRE opens it again and FIRE confirms.
        key(RSK);
        assertEquals(4, mode());
        key(FIRE);
        key(FIRE);
        awaitState(5);
    }

    @Test
    public void upgradeScreenOpensAndGoesBack() throws Exception {
        toStage();
        // RSK during play opens the upgrade screen (mode 3), and RSK closes it.
        key(RSK);
        awaitMode(3);
        key(RSK);
        awaitMode(2);
    }

    @Test
    public void keysMapToLogicalCodes() throws Exception {
        emu = Emulator.start();
        Displayable canvas = emu.current();
        Method toKey = canvas.getClass().getDeclaredMethod("toKey", int.class);
        toKey.setAccessible(true);
        // Each pair is a device code and its logical code. The soft keys -6 and -7 give 17 and 18,
        // '*' and '#' give 15 and 16, digits give their value, and -3, -1, -4, -2, -5 (left, up,
        // right, down, fire) give 10 to 14.
        int[][] pairs = {{-6, 17}, {-7, 18}, {'*', 15}, {'#', 16}, {'0', 0}, {'7', 7}, {-3, 10}, {-1, 11}, {-4, 12}, {-2, 13}, {-5, 14}};
        for (int i = 0; i < pairs.length; i++) {
            assertEquals("key " + pairs[i][0], pairs[i][1], ((Integer) toKey.invoke(canvas, pairs[i][0])).intValue());
        }
    }

    @Test
    public void stateChangeClearsKeysAndEntersTheStageSelectAtItsTop() throws Exception {
        emu = Emulator.start();
        emu.set("ScreenConfig", "held", Integer.valueOf(1 << 12));
        java.lang.reflect.Field max = emu.type("GameScreen").getDeclaredField("maxIndex");
        max.setAccessible(true);
        max.setInt(screen(), 3);
        // A nonzero held value and maxIndex 3 are planted first. setState(8) must clear held and
        // put stageCursor on stage 3, the highest one unlocked.
        emu.call("ScreenConfig", "setState", Byte.valueOf((byte) 8));
        assertEquals(0, ((Integer) emu.get("ScreenConfig", "held")).intValue());
        assertEquals(3, ((Integer) field("stageCursor")).intValue());
    }

    @Test
    public void mapWithAWrongSignatureLoadsNothing() throws Exception {
        emu = Emulator.start();
        // The first state must be reached, so the game has finished starting before the map is
        // loaded.
        awaitState(3);
        Object map = emu.call("GameMap", "getInstance");
        map.getClass().getMethod("loadMap", int.class).invoke(map, Integer.valueOf(9));
        // Map 9 leaves layers null. Map 0 then loads six layers and fills GameState.entities.
        assertNull(map.getClass().getField("layers").get(map));
        map.getClass().getMethod("loadMap", int.class).invoke(map, Integer.valueOf(0));
        assertEquals(6, ((Object[]) map.getClass().getField("layers").get(map)).length);
        assertFalse(((Object[]) emu.get("GameState", "entities")).length == 0);
    }
}
