/*
 * Runs the game from one thread. Key events set bits under the class lock, and each frame run
 * copies them into a per-frame mask, then calls update and paint. Both update and paint pick their
 * handler in GameScreen or GameState from the static state byte. Because pending is moved into
 * pressed once per frame, update sees each press for exactly one frame, while held lasts until
 * release. setState switches screens and clears every key mask, so the key that chose a screen is
 * not read again by the next one. start must be called to begin the loop, and stop ends it after
 * the current frame.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game canvas: screen size, font metrics, the logical keys and the canvas state, with the loop
 * that runs one update and one paint per frame.
 */
public final class ScreenConfig extends Canvas implements Runnable {

    public static GameMIDlet app;

    /**
     * Taken from the canvas in the constructor after full-screen mode is on, and updated by
     * sizeChanged; the font metrics are not recomputed there.
     */
    public static int screenWidth, screenHeight;
    public static Font font;
    public static int fontHeight, charWidth;
    public static int margin = 10;

    /**
     * Logical keys: 0..9 digits, 10 left, 11 up, 12 right, 13 down, 14 fire, 15 '*', 16 '#', 17
     * left soft key, 18 right soft key. A pressed bit lasts one frame; a held bit lasts until the
     * key is released.
     */
    private static int pending, pressed, held;

    private static byte state = 0;

    private boolean running;

    public ScreenConfig() {
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = font.getHeight();
        // charWidth is the width of one fixed character in the chosen font, not an average width.
        charWidth = font.charWidth('\u4e2d');
    }

    protected void sizeChanged(int w, int h) {
        screenWidth = w;
        screenHeight = h;
    }

    public static boolean isKeyPressed(int key) {
        return (pressed & (1 << key)) != 0;
    }

    public static boolean isKeyHeld(int key) {
        return (held & (1 << key)) != 0;
    }

    /**
     * Clears all three masks at once under the class lock, so a press queued just before a screen
     * change or a hide is dropped rather than read by the next screen.
     */
    public static synchronized void refresh() {
        pending = pressed = held = 0;
    }

    /**
     * Sets the canvas state and runs what entering it needs: the stage select starts at the
     * highest stage, and the scrolling pages start at their first line.
     */
    public static void setState(byte s) {
        GameScreen gs = GameScreen.getInstance();
        // Only the move from state 4 to state 5 releases images; reaching 5 from any other state
        // keeps them.
        if (state == 4 && s == 5) {
            gs.releaseImages();
        }
        if (s == 8) {
            gs.resetSelection();
        }
        if (s >= 10 && s <= 14) {
            gs.firstLine = 0;
        }
        state = s;
        refresh();
    }

    /**
     * Soft keys, '*', '#' and the digits are matched on their raw codes before getGameAction, so a
     * digit stays a digit on devices that also map it to a direction. Example: KEY_NUM5 gives 5
     * and so bit 1<<5 = 32. A code that matches nothing returns -1, and the event is ignored.
     */
    private int toKey(int code) {
        switch (code) {
        case -6:
            return 17;
        case -7:
            return 18;
        case KEY_STAR:
            return 15;
        case KEY_POUND:
            return 16;
        }
        if (code >= KEY_NUM0 && code <= KEY_NUM9) {
            return code - KEY_NUM0;
        }
        switch (getGameAction(code)) {
        case LEFT:
            return 10;
        case UP:
            return 11;
        case RIGHT:
            return 12;
        case DOWN:
            return 13;
        case FIRE:
            return 14;
        }
        return -1;
    }

    protected void keyPressed(int code) {
        // A press sets both the one-shot bit in pending and the hold bit; pending is consumed by
        // the next frame of run, while held survives until keyReleased clears it.
        int k = toKey(code);
        if (k >= 0) {
            synchronized (ScreenConfig.class) {
                pending |= 1 << k;
                held |= 1 << k;
            }
        }
    }

    protected void keyReleased(int code) {
        int k = toKey(code);
        if (k >= 0) {
            synchronized (ScreenConfig.class) {
                held &= ~(1 << k);
            }
        }
    }

    protected void showNotify() {
        // Clearing on show and on hide means no key stays pressed or held across the time the
        // canvas is off screen.
        refresh();
        GameScreen.resumeMusic();
    }

    protected void hideNotify() {
        refresh();
        GameScreen.pauseMusic();
    }

    public void start() {
        running = true;
        new Thread(this).start();
    }

    public void stop() {
        // Only clears the flag: the loop finishes the frame and the sleep it is in before it ends.
        running = false;
    }

    public void run() {
        while (running) {
            long t = System.currentTimeMillis();
            // While the canvas is hidden, the loop neither updates nor paints but keeps sleeping
            // and polling isShown.
            if (isShown()) {
                synchronized (ScreenConfig.class) {
                    // Taking pending under the same lock as keyPressed means a press that arrives
                    // during update lands in pending for the next frame instead of being lost.
                    pressed = pending;
                    pending = 0;
                }
                update();
                // Cleared after update, so nothing reads a press again until the next frame copies
                // pending.
                pressed = 0;
                repaint();
                // serviceRepaints blocks until paint has run, so paint never overlaps the next
                // update.
                serviceRepaints();
            }
            // Frames aim at 80 ms. If update and paint took 30 ms, the thread sleeps 50 ms; if
            // they took 75 ms or more, it still sleeps 10 ms.
            long rest = 80 - (System.currentTimeMillis() - t);
            try {
                Thread.sleep(rest > 10 ? rest : 10);
            } catch (InterruptedException e) {
            }
        }
    }

    private static void update() {
        GameScreen gs = GameScreen.getInstance();
        // The curtain advances every frame, before the state's own handler and whatever the state
        // is.
        if (GameScreen.screenTransitionOn) {
            gs.updateScreenTransition();
        }
        // States 0 and 1 have no case here; only paint handles them.
        switch (state) {
        case 2:
            gs.loadAssets();
            break;
        case 3:
            GameScreen.handleSoundInput();
            break;
        case 4:
            gs.updateBackdrop();
            break;
        case 5:
            gs.handleMainMenuInput();
            break;
        case 6:
            gs.updatePrologue();
            break;
        case 7:
            gs.updateState();
            break;
        case 8:
            gs.handleStageSelectInput();
            break;
        case 9:
            gs.handleSoundMenu();
            break;
        case 10:
            gs.updateMenuCursor();
            break;
        case 11:
        case 12:
        case 13:
            gs.handleHelpPage();
            break;
        case 14:
            gs.handleBack();
            break;
        case 15:
            GameState.update();
            break;
        }
    }

    protected void paint(Graphics g) {
        GameScreen gs = GameScreen.getInstance();
        switch (state) {
        case 0:
        case 1:
            gs.drawLogoScreen(g);
            break;
        case 2:
            gs.drawLoading(g);
            break;
        case 3:
            gs.drawSoundPrompt(g);
            break;
        case 4:
            gs.drawTitleScreen(g);
            break;
        case 5:
            gs.drawMainMenu(g);
            break;
        case 6:
            gs.drawPrologue(g);
            break;
        case 7:
            gs.drawProgressBar(g);
            break;
        case 8:
            gs.drawStageSelect(g);
            break;
        case 9:
            gs.drawSoundMenu(g);
            break;
        case 10:
            gs.drawHelpMenu(g);
            break;
        case 11:
            gs.drawIntro(g);
            break;
        case 12:
            gs.drawRules(g);
            break;
        case 13:
            gs.drawControls(g);
            break;
        case 14:
            gs.paintAbout(g);
            break;
        case 15:
            GameState.paint(g);
            break;
        }
    }
}
