package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The world: the actor array with the hero in slot 0, and the in-game mode (1..13) that runs while
 * the canvas is in state 15.
 */
public final class GameState {

    /** Slot 0 the hero, 1-2 Player, 3-13 Creature, 14-27 Block; GameMap.loadMap builds 1-27. */
    public static Entity[] entities;
    public static Player player;

    public static boolean useCameraBounds;
    public static boolean preparing;
    public static boolean eventActive, effectActive;

    private static byte state;

    public static void setState(byte s) {
        if (s >= 6 && s <= 9) {
            GameScreen.getInstance().firstLine = 0;
        }
        if (s == 13) {
            GameScreen.getInstance().messageTimer = 0;
        }
        state = s;
    }

    /** Leaving a game: the stage's actors go, the hero stays for the next one. */
    public static void stepAnim() {
        entities = null;
        useCameraBounds = false;
    }

    static void update() {
        GameScreen gs = GameScreen.getInstance();
        if (GameScreen.active) {
            gs.updateModeB();
        }
        switch (state) {
        case 1:
            gs.handleKeys();
            break;
        case 2:
            if (GameScreen.getPhase() == 0) {
                play();
            } else {
                gs.updateState2();
            }
            break;
        case 3:
            gs.handleInput();
            break;
        case 4:
            gs.handleOptionsInput();
            break;
        case 5:
            gs.handleSoundSettings();
            break;
        case 6:
            gs.handleSecondarySelect();
            break;
        case 7:
        case 8:
        case 9:
            gs.handleFire();
            break;
        case 10:
            gs.tickMenu();
            break;
        case 11:
            gs.tickTitle();
            break;
        case 12:
            gs.tickGame();
            break;
        case 13:
            gs.tick();
            break;
        }
    }

    /** One frame of play: every active actor from the last slot down, then GameScreen's upkeep. */
    private static void play() {
        GameScreen gs = GameScreen.getInstance();
        for (int i = entities.length - 1; i >= 0; i--) {
            if (entities[i] != null && entities[i].active) {
                entities[i].update();
            }
        }
        gs.updateState3();
        GameScreen.tickAnimation();
        gs.tickFlash();
        GameScreen.decrementShake();
        gs.saveState();
    }

    static void paint(Graphics g) {
        GameScreen gs = GameScreen.getInstance();
        switch (state) {
        case 1:
            gs.drawSelect(g);
            break;
        case 2:
            drawWorld(g);
            gs.paintState(g);
            gs.paint3(g);
            break;
        case 3:
            gs.paint2(g);
            break;
        case 4:
            gs.drawOptionsMenu(g);
            break;
        case 5:
            gs.drawLevelSelect(g);
            break;
        case 6:
            gs.drawCharSelect(g);
            break;
        case 7:
            gs.drawIntro(g);
            break;
        case 8:
            gs.drawRules(g);
            break;
        case 9:
            gs.drawControls(g);
            break;
        case 10:
        case 11:
        case 12:
            gs.drawLoading(g);
            break;
        case 13:
            gs.drawEnding(g);
            break;
        }
    }

    private static void drawWorld(Graphics g) {
        GameScreen gs = GameScreen.getInstance();
        GameMap map = GameMap.getInstance();
        g.setColor(0);
        GameScreen.drawBackdrop(g);
        map.drawOverlay(g);
        map.renderLayer1(g);
        map.renderMap(g);
        for (int i = entities.length - 1; i >= 0; i--) {
            if (entities[i] != null && entities[i].active && entities[i].visible) {
                entities[i].paint(g);
            }
        }
        map.renderLayer3(g);
        map.renderLayer4(g);
        GameScreen.drawBorder(g);
        gs.drawStatic(g);
        gs.drawFade(g);
        gs.drawStripes(g);
    }
}
