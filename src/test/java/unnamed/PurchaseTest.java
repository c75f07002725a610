/*
 * Drives the game in the emulator to the purchase canvas and checks how it reacts when the SMS
 * gateway in org.microemu.cldc.sms.Connection refuses or accepts each send. Other tests call
 * ChargeCodes, ChargeStore and the canvas constructor directly. The gateway's accept flag and sent
 * list are static and shared by every test in the JVM, so refuseAgain resets them after each one.
 * openPurchase needs the main menu first, then forces a save so that continue leads to the
 * purchase screen.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import org.junit.After;
import org.junit.Test;

/** The SMS purchase gate: the stand-in gateway refuses unless this test's own call makes it accept. */
public class PurchaseTest extends GameDriver {
    /**
     * Compared with the class name of emu.current() to tell when the purchase screen shows, and
     * passed to emu.type to build one directly.
     */
    static final String CANVAS = "app.purchase.ui.PurchaseCanvas";

    /**
     * Without this reset, an accepting gateway and its recorded sends would carry into the next
     * test.
     */
    @After
    public void refuseAgain() {
        org.microemu.cldc.sms.Connection.accept = false;
        org.microemu.cldc.sms.Connection.sent.removeAllElements();
    }

    /**
     * getDeclaredField sees only the fields of o's own class, not inherited ones, and
     * setAccessible lets private fields be read. An unknown name throws NoSuchFieldException.
     */
    Object of(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Element 0 of PurchaseListener.unlocked is the flag these tests treat as "item 0 is paid".
     */
    boolean unlocked() throws Exception {
        return ((boolean[]) emu.get("PurchaseListener", "unlocked"))[0];
    }

    /** Main menu with a save present, then "continue": the purchase screen opens. */
    Displayable openPurchase() throws Exception {
        toMainMenu(LSK);
        Field max = emu.type("GameScreen").getDeclaredField("maxIndex");
        max.setAccessible(true);
        // maxIndex 0 makes a save look present, so DOWN from the first menu entry lands on
        // continue instead of skipping it.
        max.setInt(screen(), 0);
        key(DOWN);
        key(FIRE);
        // The switch may not be done when key returns, so this polls for up to 5 s.
        emu.await("the purchase screen", 5000, () -> emu.current().getClass().getName().equals(CANVAS));
        return emu.current();
    }

    void awaitLabel(final Displayable pc, final String left) throws Exception {
        // of runs inside the lambda, so leftLabel is read again on every poll.
        emu.await("left label " + left, 5000, () -> left.equals(of(pc, "leftLabel")));
    }

    @Test
    public void unpaidOrderIsRefusedAndTheGameGoesOn() throws Exception {
        Displayable pc = openPurchase();
        // The notice is the same text that getSmsCodes gives as its fourth field in
        // settingsFileGivesTheOrderFields.
        assertTrue((String) of(pc, "message"), ((String) of(pc, "message")).indexOf("本计费设置仅供测试") >= 0);
        // With accept false the gateway throws IOException, so the screen must report "失败" and
        // change its left label to "确定".
        key(LSK);
        awaitLabel(pc, "确定");
        assertTrue(((String) of(pc, "message")).indexOf("失败") >= 0);
        key(LSK); // retry: the order again
        awaitLabel(pc, "点播");
        // While unpaid, the first RSK only shows the reminder. The second one leaves for the game
        // canvas.
        key(RSK);
        assertEquals("您还未完成付费，建议您继续付费。", of(pc, "message"));
        key(RSK);
        emu.await("the game canvas", 5000, () -> emu.current().getClass().getName().equals("unnamed.ScreenConfig"));
        assertFalse(unlocked());
        // The menu is back at state 5 with the cursor on continue, so DOWN moves it to index 2.
        assertEquals(5, state());
        key(DOWN);
        assertEquals(2, ((Integer) field("mainMenuIndex")).intValue());
    }

    @Test
    public void paidOrderUnlocksTheStageSelectAndIsRemembered() throws Exception {
        // This must be set before the order starts, or the first send already fails.
        org.microemu.cldc.sms.Connection.accept = true;
        Displayable pc = openPurchase();
        // The order takes four sends. Each turn waits for the order label to come back before
        // pressing LSK, and the gateway records all four.
        for (int i = 0; i < 4; i++) {
            awaitLabel(pc, "点播");
            key(LSK);
        }
        emu.await("the thanks", 5000, () -> String.valueOf(of(pc, "message")).startsWith("感谢您购买"));
        assertEquals(4, org.microemu.cldc.sms.Connection.sent.size());
        // The first send goes to the number that getSmsCodes gives as its first field.
        assertArrayEquals(new String[] {"sms://5550100", "TEST00100100000"}, (String[]) org.microemu.cldc.sms.Connection.sent.elementAt(0));
        key(RSK);
        emu.await("the game canvas", 5000, () -> emu.current().getClass().getName().equals("unnamed.ScreenConfig"));
        assertTrue(unlocked());
        // Now that unlocked is true, FIRE on continue opens the stage select (8). After restart
        // the flag must still be true.
        key(FIRE);
        awaitState(8);
        emu = emu.restart();
        awaitState(3);
        assertTrue(unlocked());
    }

    @Test
    public void settingsFileGivesTheOrderFields() throws Exception {
        emu = Emulator.start();
        // The call with ids "001", "001", "01", "000" and count 4 must give five fields: number,
        // code, "1", the test notice and "0".
        String[] codes = (String[]) emu.call("app.purchase.core.ChargeCodes", "getSmsCodes", "001", "001", "01", "000", Integer.valueOf(4));
        assertArrayEquals(new String[] {"5550100", "TEST00100101000", "1", "本计费设置仅供测试，不会产生真实费用。", "0"}, codes);
        try {
            emu.call("app.purchase.core.ChargeCodes", "getFreeCodes", "001", "001", "01", "000", Integer.valueOf(4));
            // Reached only if getFreeCodes returned, which fails the test.
            throw new AssertionError("no free code is set");
        } catch (IllegalArgumentException expected) {
        }
        // Fixed outputs are pinned: an empty third id still gives five characters.
        assertEquals("000G9", emu.call("app.purchase.core.ChargeCodes", "buildCode", "001", "001", ""));
        assertEquals("zzzzz", emu.call("app.purchase.core.ChargeCodes", "buildCode", "916", "132", "831"));
        // The output is one character shorter than the input.
        assertEquals("TEST|", emu.call("app.purchase.core.ChargeCodes", "decodeCode", "WHVW|x"));
    }

    @Test
    public void storeKeepsAnOrderPerItem() throws Exception {
        emu = Emulator.start();
        String store = "app.purchase.core.ChargeStore";
        // Nothing is saved yet for this key, so load gives null.
        assertNull(emu.call(store, "load", "001", "001", "07", Integer.valueOf(4)));
        Object info = emu.type("app.purchase.core.ChargeInfo").newInstance();
        info.getClass().getField("version").setInt(info, 1);
        info.getClass().getField("chargeNumber").set(info, "5550100");
        info.getClass().getField("chargeCount").setInt(info, 4);
        // Saving under ("001", "001", "07", 4) and loading gives back version, number and count.
        emu.call(store, "save", info, "001", "001", "07", Integer.valueOf(4));
        Object back = emu.call(store, "load", "001", "001", "07", Integer.valueOf(4));
        assertEquals(1, back.getClass().getField("version").getInt(back));
        assertEquals("5550100", back.getClass().getField("chargeNumber").get(back));
        assertEquals(4, back.getClass().getField("chargeCount").getInt(back));
        // The same ids with 2 in place of 4 find nothing.
        assertNull(emu.call(store, "load", "001", "001", "07", Integer.valueOf(2)));
        info.getClass().getField("version").setInt(info, 4);
        emu.call(store, "save", info, "001", "001", "07", Integer.valueOf(4));
        back = emu.call(store, "load", "001", "001", "07", Integer.valueOf(4));
        assertEquals(4, back.getClass().getField("version").getInt(back));
        // The loaded number is empty, although info still holds "5550100".
        assertEquals("", back.getClass().getField("chargeNumber").get(back));
    }

    @Test
    public void purchaseScreenRefusesBadIds() throws Exception {
        emu = Emulator.start();
        // Each row holds a vendor id, a game id, an action id and the expected message. A 2-digit
        // vendor id or a 4-digit game id fails one check, and a 1-digit action id fails the other.
        String[][] ids = {{"01", "001", "00", "无效厂商、游戏ID！"}, {"001", "1234", "00", "无效厂商、游戏ID！"}, {"001", "001", "1", "无效动作ID！"}};
        for (int i = 0; i < ids.length; i++) {
            Object pc = emu.type(CANVAS).getConstructors()[0].newInstance(emu.midlet, emu.current(), ids[i][0], ids[i][1], ids[i][2], null,
                    Integer.valueOf(4), "x", "x", "0");
            // The constructor does not throw. The exception's toString becomes the message, and
            // the empty left label leaves no order to place.
            assertEquals("java.lang.IllegalArgumentException: " + ids[i][3], of(pc, "message"));
            assertEquals("", of(pc, "leftLabel"));
        }
    }
}
