/*
 * Base for the play tests. Each test starts the game through Emulator and presses keys with pauses
 * long enough for the game loop to see them. Before sending the next key, it waits on the canvas
 * state, the world mode of GameState and the curtain flags. The @After method stops the emulator
 * so the next test can start a fresh one.
 */
package unnamed;

import org.junit.After;

/** Drives the game through the harness as a player would, by keys, and reads its state. */
abstract class GameDriver {
    /**
     * Canvas key codes in the form Emulator.press takes them.
     */
    static final int UP = -1, DOWN = -2, FIRE = -5, LSK = -6, RSK = -7;

    Emulator emu;

    @After
    public void stop() throws Exception {
        if (emu != null) {
            emu.stop();
        }
    }

    int state() throws Exception {
        return ((Byte) emu.get("ScreenConfig", "state")).intValue();
    }

    int mode() throws Exception {
        return ((Byte) emu.get("GameState", "state")).intValue();
    }

    Object screen() throws Exception {
        return emu.call("GameScreen", "getInstance");
    }

    Object field(String name) throws Exception {
        java.lang.reflect.Field f = emu.type("GameScreen").getDeclaredField(name);
        f.setAccessible(true);
        return f.get(screen());
    }

    void key(int code) throws Exception {
        emu.press(code);
        // Held 200 ms, longer than two 80 ms frames of the game loop, so a frame picks up the
        // press before the release; the 100 ms after gives the next frame time to act on it.
        Thread.sleep(200);
        emu.release(code);
        Thread.sleep(100);
    }

    void awaitState(final int s) throws Exception {
        // Also waits for idle, because a key sent while a curtain runs would not reach the new
        // screen.
        emu.await("canvas state " + s, 15000, () -> state() == s && idle());
    }

    void awaitMode(final int m) throws Exception {
        emu.await("world mode " + m, 15000, () -> state() == 15 && mode() == m && idle());
    }

    /** No curtain is running, so keys reach the screen. */
    boolean idle() throws Exception {
        return !((Boolean) emu.get("GameScreen", "screenTransitionOn")).booleanValue() && !((Boolean) emu.get("GameScreen", "gameTransitionOn")).booleanValue();
    }

    /** Logo, loading, the sound prompt answered with the given key, the title, the main menu. */
    void toMainMenu(int soundKey) throws Exception {
        emu = Emulator.start();
        awaitState(3);
        key(soundKey);
        awaitState(4);
        key(FIRE);
        awaitState(5);
    }

    /** New game, prologue, stage loading, the tip screen and the stage with its HUD. */
    void toStage() throws Exception {
        // LSK answers the sound prompt. Each later FIRE is sent only once the screen before it is
        // idle, and world modes 1 and 2 are the two steps the stage passes before play.
        toMainMenu(LSK);
        key(FIRE);
        awaitState(6);
        key(FIRE);
        awaitState(7);
        awaitMode(1);
        key(FIRE);
        awaitMode(2);
    }

}
