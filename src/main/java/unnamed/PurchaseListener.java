/*
 * Connects the game to the purchase library. The constructor restores items paid for earlier from
 * ChargeStore. request hands the display to a PurchaseCanvas for one item, and the canvas calls
 * onPurchaseResult when it returns. The unlocked flags are static, so every instance and the rest
 * of the game share them.
 */
package unnamed;

import javax.microedition.lcdui.Display;

import app.purchase.core.ChargeInfo;
import app.purchase.core.ChargeStore;
import app.purchase.ui.PurchaseCanvas;

/**
 * Opens the purchase screen for an item and holds which items are bought. Item 0 opens "continue"
 * and the stage select; item 1 ends the skill and berserk tutorial banners.
 */
public class PurchaseListener {
	
	/** One flag per item, set only by a paid purchase or by a purchase saved in an earlier run. */
	public static boolean[] unlocked = new boolean[2];
	
	private static final String VENDOR_ID = "001";
	private static final String GAME_ID = "001";
	
	// PurchaseCanvas charges 4 whatever price it is given.
	private static final int PRICE = 4;
	
	private static final String SERVICE_NUMBER = "555-0199";
	
	private static final String[] ITEM_NAMES = { "继续游戏与选关", "技能与狂暴" };
	private static final String[] ITEM_HINTS = { "继续游戏与选关功能", "技能与狂暴功能" };
	
	/**
	 * The item of the last request, which onPurchaseResult unlocks, so only one request can be
	 * pending at a time.
	 */
	private int item;
	
	/**
	 * Restores the flags of items paid for in an earlier run. PurchaseCanvas saves each item's
	 * order in ChargeStore under the vendor, game and action ids and the price; a finished purchase
	 * is saved with version >= price. GameScreen creates one instance when it loads for this.
	 */
	public PurchaseListener() {
		for(int i = 0; i < unlocked.length; i++) {
			// The action id is "0" plus the item index, built the same way as in request, so both
			// refer to the same saved order.
			ChargeInfo info = ChargeStore.load(VENDOR_ID, GAME_ID, "0" + i, PRICE);
			if(info != null && info.version >= PRICE) {
				unlocked[i] = true;
			}
		}
	}
	
	/**
	 * Shows the purchase screen for the item and returns at once. The canvas current now is the
	 * screen PurchaseCanvas returns to; the flag is set later, by onPurchaseResult.
	 */
	public void request(int item) {
		this.item = item;
		Display display = Display.getDisplay(ScreenConfig.app);
		PurchaseCanvas canvas = new PurchaseCanvas(ScreenConfig.app, display.getCurrent(), VENDOR_ID, GAME_ID, "0" + item, null, PRICE, ITEM_NAMES[item], ITEM_HINTS[item], SERVICE_NUMBER);
		// Set before the canvas is shown, so its result reaches this instance.
		canvas.listener = this;
		display.setCurrent(canvas);
	}
	
	/** Called by PurchaseCanvas when it returns to the game; paid is true once the price is sent. */
	public void onPurchaseResult(boolean paid) {
		// A return without payment leaves the flag as it was.
		if(paid) {
			unlocked[item] = true;
		}
	}
}
