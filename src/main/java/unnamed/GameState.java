/*
 * Holds the world and drives it: update and paint each handle one frame and switch on the in-game
 * mode set by setState. In mode 2, play places list entries that came into view into fixed slots,
 * updates the actors, moves the camera, and runs fight holds and dialogue triggers. drawWorld then
 * paints the actors sorted by their feet. The other modes hand the frame to GameScreen's menu,
 * help, loading and ending handlers. entities, player and the flags below are static state shared
 * with the actors, GameMap and GameScreen.
 */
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

    /**
     * Set while a fight pins the camera between GameMap.minCameraX and maxCameraX; cleared when
     * the fight is won, and on leaving or entering a stage.
     */
    public static boolean useCameraBounds;
    /**
     * Set when a dialogue row or the stage-clear sequence starts; mode 2 goes back to play once it
     * is cleared during phase 1.
     */
    public static boolean inSequence;
    public static boolean eventActive, effectActive;

    private static byte state;
    /** The actors of a frame in drawing order. */
    private static Entity[] order = new Entity[28];

    public static void setState(byte s) {
        // Help pages 6-9 start at their first line and the ending (13) at its top, so returning
        // never shows a stale offset.
        if (s >= 6 && s <= 9) {
            GameScreen.getInstance().firstLine = 0;
        }
        if (s == 13) {
            GameScreen.getInstance().scrollTextY = 0;
        }
        state = s;
    }

    /** Leaving a game: the stage's actors go, the hero stays for the next one. */
    public static void leaveStage() {
        // Null until GameMap.loadMap builds the next array, so play and drawWorld must not run in
        // between.
        entities = null;
        useCameraBounds = false;
    }

    static void update() {
        GameScreen gs = GameScreen.getInstance();
        // The transition advances in every mode, before the mode's own handler.
        if (GameScreen.gameTransitionOn) {
            gs.updateGameTransition();
        }
        switch (state) {
        case 1:
            gs.handleKeys();
            break;
        case 2:
            // While any phase overlay runs, the actors and camera stay frozen.
            if (GameScreen.getPhase() == 0) {
                play();
            } else {
                gs.updatePhaseOverlay();
                // GameScreen clears inSequence when a dialogue row ends: the play goes on.
                if (GameScreen.getPhase() == 1 && !inSequence) {
                    gs.setPhase((byte) 0);
                }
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
            gs.handlePauseHelpPage();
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

    /**
     * One frame of play: what came into view is placed, every active actor updates from the last
     * slot down, the camera follows the hero, the fights, the dialogue triggers, then GameScreen's
     * upkeep.
     */
    private static void play() {
        GameScreen gs = GameScreen.getInstance();
        // Each list keeps its own count. Enemies fill slots 3-13, and the three block lists share
        // 14-27, each passing its category to spawn.
        ObjectLists.enemiesSpawned = place(ObjectLists.enemies, ObjectLists.enemiesSpawned, 3, 13, 13);
        ObjectLists.itemsSpawned = place(ObjectLists.items, ObjectLists.itemsSpawned, 14, 27, 12);
        ObjectLists.pickupsSpawned = place(ObjectLists.pickups, ObjectLists.pickupsSpawned, 14, 27, 14);
        ObjectLists.hazardsSpawned = place(ObjectLists.hazards, ObjectLists.hazardsSpawned, 14, 27, 0);
        // Updated from the last slot down, so enemies and blocks act, and deal their damage,
        // before the hero in slot 0 moves this frame.
        for (int i = entities.length - 1; i >= 0; i--) {
            if (entities[i] != null && entities[i].active) {
                entities[i].update();
            }
        }
        // The camera keeps the hero in the middle, moving at most 8 pixels a frame.
        int dx = player.x - (ScreenConfig.screenWidth >> 1) - GameMap.cameraX;
        GameMap.setCamera(GameMap.cameraX + (dx > 8 ? 8 : dx < -8 ? -8 : dx), 0);
        fight(gs);
        // Each trigger the hero reaches opens the stage's next dialogue row (GameScreen.rowIndex).
        if (ObjectLists.triggersPassed < ObjectLists.triggers.length && player.x >= ObjectLists.triggers[ObjectLists.triggersPassed]) {
            ObjectLists.triggerFlags[ObjectLists.triggersPassed++] = false;
            inSequence = true;
            gs.setPhase((byte) 1);
        }
        gs.updateHud();
        GameScreen.tickAnimation();
        gs.tickFlash();
        GameScreen.tickRedStripes();
        gs.saveState();
    }

    /**
     * Puts the entries of a list, from count on, that came into view (GameMap.isInView) into free
     * slots from..to; returns the new count.
     */
    private static int place(int[][] list, int count, int from, int to, int category) {
        // Stops at the first entry not yet in view; the lists are sorted by x, so the later
        // entries are further right.
        while (count < list.length && GameMap.isInView(list[count][2])) {
            int i = from;
            while (i <= to && entities[i].active) {
                i++;
            }
            // Every slot is busy, so the entry waits for a later frame with the count unchanged.
            if (i > to) {
                break;
            }
            entities[i].spawn(list[count++], category);
        }
        return count;
    }

    /**
     * A fight: when the camera reaches a sign, the screen holds there until every enemy before
     * the next sign is beaten. Winning the last fight clears the stage.
     */
    private static void fight(GameScreen gs) {
        int n = ObjectLists.signsPassed;
        if (n >= ObjectLists.signs.length) {
            return;
        }
        // Before the hold: wait until the camera reaches the sign, then pin it to one screen width
        // starting there.
        if (!useCameraBounds) {
            if (GameMap.cameraX >= ObjectLists.signs[n]) {
                useCameraBounds = true;
                GameMap.minCameraX = ObjectLists.signs[n];
                GameMap.maxCameraX = ObjectLists.signs[n] + ScreenConfig.screenWidth;
            }
            return;
        }
        // The last fight takes every enemy left in the list.
        int end = n + 1 < ObjectLists.signs.length ? ObjectLists.signs[n + 1] : Integer.MAX_VALUE;
        // Enemies of this fight not yet placed keep the hold.
        if (ObjectLists.enemiesSpawned < ObjectLists.enemies.length && ObjectLists.enemies[ObjectLists.enemiesSpawned][2] < end) {
            return;
        }
        // Any active enemy slot keeps the hold, including one still falling for its 10 frames.
        for (int i = 3; i <= 13; i++) {
            if (entities[i].active) {
                return;
            }
        }
        useCameraBounds = false;
        ObjectLists.signFlags[n] = false;
        ObjectLists.signsPassed++;
        // Beating the last sign starts the stage-clear sequence (phase 2); otherwise the hint
        // resets for the next stretch.
        if (ObjectLists.signsPassed == ObjectLists.signs.length) {
            inSequence = true;
            gs.setPhase((byte) 2);
        } else {
            gs.resetHint();
        }
    }

    static void paint(Graphics g) {
        GameScreen gs = GameScreen.getInstance();
        switch (state) {
        case 1:
            gs.drawTipScreen(g);
            break;
        case 2:
            drawWorld(g);
            gs.paintState(g);
            gs.drawPhaseOverlay(g);
            break;
        case 3:
            gs.drawUpgradeScreen(g);
            break;
        case 4:
            gs.drawOptionsMenu(g);
            break;
        case 5:
            gs.drawSoundMenu(g);
            break;
        case 6:
            gs.drawHelpMenu(g);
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
        // The actors are drawn from the back of the ground to the front, by their feet.
        int n = 0;
        // Insertion sort on the feet's y. The test is strictly greater, so equal feet keep slot
        // order, and the hero draws behind ties. Example: y 50, 30, 40 become 30, 40, 50.
        for (int i = 0; i < entities.length; i++) {
            Entity e = entities[i];
            if (e != null && e.active && e.visible) {
                int j = n++;
                while (j > 0 && order[j - 1].y > e.y) {
                    order[j] = order[j - 1];
                    j--;
                }
                order[j] = e;
            }
        }
        for (int i = 0; i < n; i++) {
            order[i].paint(g);
        }
        // Layers 3 and 4, the border and the screen effects are drawn over the actors.
        map.renderLayer3(g);
        map.renderLayer4(g);
        GameScreen.drawBorder(g);
        gs.drawStatic(g);
        gs.drawScreenFlash(g);
        gs.drawStripes(g);
    }
}
