/*
 * Plays stages through key presses and checks the game's own counters. The helpers read instance
 * and static fields by reflection, find the nearest active enemy and walk right while skipping
 * dialogue with '#'. The tests wait on GameScreen.phase: 1 is an open dialogue, 2 a won stage and
 * 3 a fallen hero, as the assertions use them. Some steps set fields directly, such as topping up
 * hp or placing the hero on a hazard, to reach a case quickly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import org.junit.Test;

/** The stage play, driven by the device's keys as a player would. */
public class PlayTest extends GameDriver {
    static final int LEFT = -3, RIGHT = -4;

    Object of(Object o, String name) throws Exception {
        // Walks up from the object's own class to the first declared field of that name, of any
        // access; unlike Emulator.get, it reads instance fields.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
    }

    int num(Object o, String name) throws Exception {
        return ((Number) of(o, name)).intValue();
    }

    /**
     * Static field read through Emulator.get and unboxed from any Number type.
     */
    int num(String type, String name) throws Exception {
        return ((Number) emu.get(type, name)).intValue();
    }

    /** GameScreen's instance read from its field: Method.invoke, called often, fails under the MIDlet loader. */
    Object screen() throws Exception {
        return emu.get("GameScreen", "instance");
    }

    /** Skips the open dialogue with '#' once its box has slid in (keys are not read before). */
    void skip() throws Exception {
        emu.await("the dialogue box", 3000, () -> ((Byte) field("dialogStep")).intValue() == 2);
        key('#');
    }

    int phase() throws Exception {
        return num("GameScreen", "phase");
    }

    Object actor(int slot) throws Exception {
        return ((Object[]) emu.get("GameState", "entities"))[slot];
    }

    /** An active enemy, the nearest to the hero, or null. */
    Object foe() throws Exception {
        Object best = null;
        // Slots 3 to 13 are searched for enemies; a tie in distance keeps the lower slot, because
        // the comparison is strict.
        for (int i = 3; i <= 13; i++) {
            Object e = actor(i);
            if (((Boolean) of(e, "active")).booleanValue() && (best == null
                    || Math.abs(num(e, "x") - num("Player", "heroX")) < Math.abs(num(best, "x") - num("Player", "heroX")))) {
                best = e;
            }
        }
        return best;
    }

    void tap(int code) throws Exception {
        emu.press(code);
        // 100 ms is still more than one 80 ms frame, so each tap is seen once; repeated taps give
        // repeated attacks.
        Thread.sleep(100);
        emu.release(code);
        Thread.sleep(60);
    }

    /** Holds right until the condition holds, skipping any dialogue with '#'. */
    void walkUntil(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        emu.press(RIGHT);
        while (!done.call()) {
            assertTrue("timed out walking to " + what, System.currentTimeMillis() < end);
            // While a dialogue is open, right is let go so it is not held across the skip, then
            // pressed again.
            if (phase() == 1) {
                emu.release(RIGHT);
                skip();
                emu.press(RIGHT);
            }
            Thread.sleep(10);
        }
        emu.release(RIGHT);
    }

    @Test
    public void stageOnePlaysToItsClearAndLeadsToTheStageSelect() throws Exception {
        toStage();
        // Money before the play, so kills below is what the fights earned before the tally.
        long money = ((Long) emu.get("Player", "money")).longValue();
        long end = System.currentTimeMillis() + 180000;
        while (phase() != 2) {
            assertTrue("the stage is not won in time", System.currentTimeMillis() < end);
            assertFalse("the hero fell", phase() == 3);
            Object foe = foe();
            // An open dialogue takes precedence: nothing else is pressed until it is skipped.
            if (phase() == 1) {
                emu.release(RIGHT);
                skip();
            } else if (foe == null) {
                emu.press(RIGHT);
                Thread.sleep(50);
            } else {
                emu.release(RIGHT);
                // The hero turns only when the sign of its dir disagrees with the side the foe is
                // on, dir below 0 standing for facing left; a tap of '5' then attacks.
                boolean left = num(foe, "x") < num("Player", "heroX");
                if (left != num(actor(0), "dir") < 0) {
                    tap(left ? LEFT : RIGHT);
                }
                tap('5');
                // The script fights but never dodges: it keeps the hero standing.
                if (num("Player", "hp") < 300) {
                    emu.set("Player", "hp", emu.get("Player", "maxHp"));
                }
            }
        }
        emu.release(RIGHT);
        // Every enemy row of the stage must have been killed, and all 4 signs and 3 triggers
        // passed.
        assertEquals(((int[][]) emu.get("ObjectLists", "enemies")).length, num("ObjectLists", "score"));
        assertEquals(4, num("ObjectLists", "signsPassed"));
        assertEquals(3, num("ObjectLists", "triggersPassed"));
        // Money is read when subPhase reaches 9, before FIRE leaves the tally screen.
        emu.await("the tally", 15000, () -> ((Byte) field("subPhase")).intValue() == 9);
        long kills = ((Long) emu.get("Player", "money")).longValue() - money;
        key(FIRE);
        awaitState(8);
        // The sum at the stage select exceeds money plus kills, so the clear adds more than the
        // fights earned; maxIndex reads 1 there.
        assertTrue(((Long) emu.get("Player", "money")).longValue() > money + kills);
        assertEquals(1, ((Integer) field("maxIndex")).intValue());
    }

    @Test
    public void aTriggerOpensTheNextDialogueRowAndHashSkipsIt() throws Exception {
        toStage();
        emu.press(RIGHT);
        emu.await("the first trigger", 10000, () -> phase() == 1);
        emu.release(RIGHT);
        // The dialogue opens with the hero at or past the first trigger's x, and the stage stays
        // in a sequence until the row is done.
        assertTrue(num("Player", "heroX") >= ((int[]) emu.get("ObjectLists", "triggers"))[0]);
        assertEquals(Boolean.TRUE, emu.get("GameState", "inSequence"));
        assertEquals(0, ((Integer) field("rowIndex")).intValue());
        skip();
        emu.await("the play again", 5000, () -> phase() == 0);
        // After '#', rowIndex moves to the next row, triggersPassed counts the trigger and the
        // sequence ends.
        assertEquals(1, ((Integer) field("rowIndex")).intValue());
        assertEquals(1, num("ObjectLists", "triggersPassed"));
        assertEquals(Boolean.FALSE, emu.get("GameState", "inSequence"));
    }

    @Test
    public void objectsSpawnAsTheCameraReachesThemAndAFightHoldsTheScreen() throws Exception {
        toStage();
        // Nothing is spawned at the stage start; objects appear only as the camera moves.
        assertEquals(0, num("ObjectLists", "enemiesSpawned") + num("ObjectLists", "itemsSpawned"));
        walkUntil("the crate", () -> num("ObjectLists", "itemsSpawned") == 1);
        int crate = ((int[][]) emu.get("ObjectLists", "items"))[0][2];
        int cam = num("GameMap", "cameraX");
        // Column 2 of an object row is its x; the check means the object spawned once the camera x
        // plus 256 reached it, at most 16 pixels after.
        assertTrue("camera " + cam, cam + 256 >= crate && cam + 256 <= crate + 16);
        walkUntil("the first enemy", () -> num("ObjectLists", "enemiesSpawned") == 1);
        int foe = ((int[][]) emu.get("ObjectLists", "enemies"))[0][2];
        cam = num("GameMap", "cameraX");
        assertTrue("camera " + cam, cam + 256 >= foe && cam + 256 <= foe + 16);
        // The first enemy takes slot 3 and stands within 12 pixels of its row x plus 8.
        assertEquals(Boolean.TRUE, of(actor(3), "active"));
        assertTrue(Math.abs(foe + 8 - num(actor(3), "x")) <= 12);
        walkUntil("the first sign", () -> ((Boolean) emu.get("GameState", "useCameraBounds")).booleanValue());
        int sign = ((int[]) emu.get("ObjectLists", "signs"))[0];
        // Reaching the first sign turns on camera bounds with the sign's x as the lowest camera x.
        // Holding right for a second then moves the camera off that x not at all and keeps the
        // hero at or before sign + 230.
        assertEquals(sign, num("GameMap", "minCameraX"));
        emu.press(RIGHT);
        Thread.sleep(1000);
        emu.release(RIGHT);
        assertEquals(sign, num("GameMap", "cameraX"));
        assertTrue(num("Player", "heroX") <= sign + 230);
    }

    @Test
    public void blowsLandBothWaysAndAKillLeavesItsExp() throws Exception {
        toStage();
        walkUntil("the first enemy", () -> num("ObjectLists", "enemiesSpawned") == 1);
        emu.await("a blow on the hero", 20000, () -> num("Player", "hp") < num("Player", "maxHp"));
        // The trail stays above hp after a hit, and taking a blow raised special.
        assertTrue(num("Player", "hpTrail") > num("Player", "hp"));
        assertTrue(num("Player", "special") > 0);
        long money = ((Long) emu.get("Player", "money")).longValue();
        long end = System.currentTimeMillis() + 30000;
        while (num("ObjectLists", "score") == 0) {
            assertTrue("no kill in time", System.currentTimeMillis() < end);
            boolean left = num(foe(), "x") < num("Player", "heroX");
            if (left != num(actor(0), "dir") < 0) {
                tap(left ? LEFT : RIGHT);
            }
            tap('5');
            if (num("Player", "hp") < 300) {
                emu.set("Player", "hp", emu.get("Player", "maxHp"));
            }
        }
        assertEquals(Boolean.TRUE, emu.get("GameScreen", "barVisible"));
        assertTrue(num("GameScreen", "maxCombo") >= 2);
        // Each kill adds exactly 150 money, checked against score; barVisible and a maxCombo of at
        // least 2 are checked as well.
        assertEquals(money + 150 * num("ObjectLists", "score"), ((Long) emu.get("Player", "money")).longValue());
    }

    @Test
    public void aSkillCostsItsMpAndBerserkMakesItFree() throws Exception {
        toStage();
        key('7');
        // The first '7' takes 30 of the 150 mp; after the cooldown, the next costs 35, leaving 85.
        assertEquals(150 - 30, num("Player", "mp"));
        Thread.sleep(1800); // the cooldown
        key('7');
        assertEquals(120 - 35, num("Player", "mp"));
        emu.set("Player", "special", Integer.valueOf(100));
        emu.await("full rage", 2000, () -> ((Boolean) emu.get("Player", "specialReady")).booleanValue());
        key('*');
        assertEquals(Boolean.TRUE, emu.get("Player", "berserkActive"));
        // The berserk tip is up: '*' also asks for item 1, which stays unpaid.
        emu.await("the purchase screen", 5000, () -> emu.current().getClass().getName().equals(PurchaseTest.CANVAS));
        key(RSK);
        key(RSK);
        emu.await("the game", 5000, () -> emu.current().getClass().getName().equals("unnamed.ScreenConfig"));
        assertFalse(((boolean[]) emu.get("PurchaseListener", "unlocked"))[1]);
        Thread.sleep(1000);
        int rage = num("Player", "special");
        // Rage drains while berserk is on. A '7' then keeps mp at 85 and lowers special instead.
        assertTrue(rage < 100);
        key('7');
        assertEquals(0, num(actor(0), "skill")); // the slot after skill 1 wraps to skill 0
        assertEquals(85, num("Player", "mp"));
        assertTrue(num("Player", "special") < rage);
    }

    @Test
    public void dyingShowsGameOverAndRetryRestartsAtTheCheckpoint() throws Exception {
        toStage();
        int checkpoint = ((int[]) emu.get("ObjectLists", "checkpoints"))[0];
        // Six pixels past the checkpoint is enough for the save, seen in continueFlag.
        emu.set("Player", "heroX", Integer.valueOf(checkpoint + 6));
        emu.await("the checkpoint save", 2000, () -> ((Boolean) field("continueFlag")).booleanValue());
        for (int i = 0; i < 2; i++) { // the two triggers on the way open their rows
            emu.await("a dialogue", 3000, () -> phase() == 1);
            skip();
        }
        emu.await("the play again", 3000, () -> phase() == 0);
        // Back on the spikes of the second screen with 1 HP.
        int[] spikes = ((int[][]) emu.get("ObjectLists", "hazards"))[1];
        // With hp at 1, placing the hero at the second hazard row's x and y plus 8 makes its hit
        // fatal.
        emu.set("Player", "hp", Integer.valueOf(1));
        emu.set("Player", "heroY", Integer.valueOf(spikes[3] + 8));
        emu.set("Player", "heroX", Integer.valueOf(spikes[2] + 8));
        // The soft key is sent only once gameOverStep has reached 5.
        emu.await("game over", 10000, () -> phase() == 3 && ((Byte) field("gameOverStep")).intValue() == 5);
        assertEquals(0, num("Player", "hp"));
        key(LSK);
        // LSK retries: mode 12 comes first, then play mode 2 with no dialogue and no curtain.
        emu.await("the retry", 15000, () -> mode() == 12);
        emu.await("the play again", 15000, () -> mode() == 2 && phase() == 0 && idle());
        assertEquals(checkpoint + 6, num("Player", "heroX"));
        // tickGame calls enterStage(0) before it restores heroX/heroY: the hero takes them up on its next frame.
        emu.await("the hero at the checkpoint", 1000, () -> num(actor(0), "x") == checkpoint + 6);
        // The retry restores full hp and trail, and the counters stand as at the checkpoint:
        // rowIndex 2, two triggers, two signs, five enemies and two hazards.
        assertEquals(1000, num("Player", "hp"));
        assertEquals(1000, num("Player", "hpTrail"));
        assertEquals(2, ((Integer) field("rowIndex")).intValue());
        assertEquals(2, num("ObjectLists", "triggersPassed"));
        assertEquals(2, num("ObjectLists", "signsPassed"));
        assertEquals(5, num("ObjectLists", "enemiesSpawned"));
        assertEquals(2, num("ObjectLists", "hazardsSpawned"));
    }

    @Test
    public void theRightSoftKeyLeavesTheGameOverForTheMainMenu() throws Exception {
        toStage();
        int[] spikes = ((int[][]) emu.get("ObjectLists", "hazards"))[1];
        emu.set("Player", "hp", Integer.valueOf(1));
        emu.set("Player", "heroY", Integer.valueOf(spikes[3] + 8));
        emu.set("Player", "heroX", Integer.valueOf(spikes[2] + 8));
        // The first trigger still opens its dialogue on the way; after the skip, the hazard's hit
        // ends the game.
        emu.await("the first trigger", 3000, () -> phase() == 1);
        skip();
        emu.await("game over", 10000, () -> phase() == 3 && ((Byte) field("gameOverStep")).intValue() == 5);
        key(RSK);
        // RSK from the game over screen returns to canvas state 5.
        awaitState(5);
    }

    @Test
    public void everyTriggerOfEveryStageOpensARowThatExists() throws Exception {
        toMainMenu(LSK);
        Object map = emu.call("GameMap", "getInstance");
        // setLayout is private, so it is called by reflection with access turned on.
        Method layout = emu.type("GameScreen").getDeclaredMethod("setLayout", int.class);
        layout.setAccessible(true);
        for (int s = 0; s < 5; s++) {
            // Each stage's map is loaded directly, without playing it, to read its triggers and
            // checkpoints.
            map.getClass().getMethod("loadMap", int.class).invoke(map, Integer.valueOf(s));
            layout.invoke(screen(), Integer.valueOf(s));
            int[][] rows = (int[][]) field("activeRows");
            Object[] table = (Object[]) field("dialogTable");
            int triggers = ((int[]) emu.get("ObjectLists", "triggers")).length;
            // Each stage needs at least as many active rows as triggers, and exactly one
            // checkpoint.
            assertTrue("stage " + s, triggers <= rows.length && ((int[]) emu.get("ObjectLists", "checkpoints")).length == 1);
            for (int r = 0; r < triggers; r++) {
                // Rows hold pairs of values, and the second value of each pair must be a valid
                // index into dialogTable.
                for (int c = 0; c < rows[r].length; c += 2) {
                    assertTrue("stage " + s + " row " + r, rows[r][c + 1] < table.length);
                }
            }
        }
    }
}
