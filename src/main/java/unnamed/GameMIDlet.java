/*
 * Is the MIDlet entry point. The first startApp builds the canvas and the GameScreen singleton and
 * starts the canvas loop. pauseApp only pauses the music, and exitApp stops the loop before
 * telling the platform it is done.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Creates the canvas and GameScreen once, shows the canvas and starts its loop.
 */
public final class GameMIDlet extends MIDlet {

    private ScreenConfig canvas;

    protected void startApp() {
        // startApp runs again on every resume, so this check keeps a second canvas from being
        // made.
        if (canvas == null) {
            // Set before anything else is created; PurchaseListener later takes the display from
            // ScreenConfig.app.
            ScreenConfig.app = this;
            canvas = new ScreenConfig();
            GameScreen.getInstance();
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        }
    }

    protected void pauseApp() {
        GameScreen.pauseMusic();
    }

    protected void destroyApp(boolean unconditional) {
        canvas.stop();
        GameScreen.pauseMusic();
    }

    public void exitApp() {
        destroyApp(true);
        notifyDestroyed();
    }
}
