/*
 * Runs the hero. update copies the static heroX and heroY into the instance, lets act handle one
 * frame while HP is above 0, then writes the position back, so changing heroX or heroY between
 * frames moves the hero. act first ticks timers and rage, then gives the frame to exactly one of:
 * hit-stun, a blow under way, a dash, a new attack, a skill, a new dash or walking. strike hits
 * enemies and blocks through their damage and hit methods. damage is how enemies and hazards hurt
 * the hero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The hero. Every stat is static and read by the HUD and the upgrade screen; the one hero instance
 * is made by createHero and put in slot 0 of the world for each stage.
 */
public class Player extends Entity {

    /**
     * hpTrail and mpTrail are the HUD's draining bars; after update they are never below hp and
     * mp.
     */
    public static int hp, hpTrail, maxHp = 1000, maxHpLimit = 9999;
    public static int mp, mpTrail, maxMp = 150, maxMpLimit = 999;
    /**
     * special is the rage gauge. A landed blow adds 4 and a blow taken adds 6. A full gauge sets
     * specialReady, and berserk drains 1 a frame.
     */
    public static int special, maxSpecial = 100;
    public static boolean specialReady, berserkActive;
    /** Equipped skills in firing order, -1 for an empty slot. */
    public static byte[] equippedItems = {0, 1, -1, -1, -1, -1};
    public static int equippedCount;
    /** The exp, spent as money in the upgrade screen. */
    public static long money;
    /**
     * The hero's feet in map pixels: the hero moves from them each frame, so the checkpoint's save
     * and restore (GameScreen.saveState, tickGame) move the hero.
     */
    public static int heroX, heroY;

    /** Damage the hero takes from each hazard kind; 0 for kinds 5-8, which only block. */
    private static final int[] TRAPS = {60, 80, 100, 120, 150, 0, 0, 0, 0, 200};
    /** The hazard kinds loaded for this stage. */
    static int[] trapDamage = new int[10];

    /** Facing: 1 right, -1 left. */
    private int dir = 1;
    /** Frames left of the blow, the dash, the hit-stun and the skill cooldown. */
    private int attack, dash, stun, cooldown;
    /** Pixels a dash moves per frame, signed. */
    private int dashStep;
    /** Light hits chained so far (0..3) and the frames in which another press still chains. */
    private int chain, chainWindow;
    /** The skill of the blow under way, -1 for the light attack. */
    private int skill = -1;
    /** The slot of equippedItems the next skill is taken from. */
    private int slot;
    /** A light attack pressed while busy, started as soon as the hero is free. */
    private boolean queued;

    public static Player createHero() {
        Player hero = new Player();
        hero.active = true;
        hero.visible = true;
        return hero;
    }

    /** Starts the stats of a run from the persisted maxima and the equipped skills. */
    public static void resetStats() {
        // Fills HP and MP to their maxima and counts the non-empty skill slots.
        hp = hpTrail = maxHp;
        mp = mpTrail = maxMp;
        special = 0;
        specialReady = berserkActive = false;
        equippedCount = 0;
        for (int i = 0; i < equippedItems.length; i++) {
            if (equippedItems[i] != -1) {
                equippedCount++;
            }
        }
    }

    public static long getMoney() {
        return money;
    }

    public static void spendMoney(int price) {
        money -= price;
    }

    public static void addScore(int value) {
        money += value;
    }

    public static void activate(int kind) {
        // Copies the hazard kind's damage into the stage table; an unactivated kind deals 0.
        trapDamage[kind] = TRAPS[kind];
    }

    /** The skill the upgrade screen previews (10: none) and the frame of its swing. */
    private static byte shownItem = 10;
    private static int shownFrame;

    /** Selects the skill the upgrade screen previews: 0..9, or 10 (and -1) for none. */
    public static void selectItem(byte item) {
        shownItem = item;
        shownFrame = 0;
    }

    /** Steps the preview's swing, once per input frame. */
    public static void stepPreview() {
        shownFrame++;
    }

    /**
     * Draws the preview of the selected skill: the hero at x with its feet 8 pixels above y and,
     * for a skill, its blow sweeping out to the right (to the left when flip is set), a longer and
     * taller bar for a later skill, with the skill's number at its end.
     */
    public static void drawPreview(Graphics g, int x, int y, boolean flip) {
        int d = flip ? -1 : 1;
        g.setColor(0xC04040);
        g.fillRect(x - 10, y - 44, 20, 36);
        g.setColor(0xF0E0C0);
        g.fillRect(x + d * 5 - 3, y - 42, 6, 6);
        if (shownItem < 0 || shownItem > 9) {
            return;
        }
        // Example: skill 2 on frame 3 reaches (40 + 16) * 4 / 8 = 28 pixels; the swing grows over
        // 8 frames and then starts again.
        int reach = (40 + shownItem * 8) * (shownFrame % 8 + 1) / 8;
        g.setColor(0x60E0FF);
        g.fillRect(d > 0 ? x : x - reach, y - 34 - shownItem, reach, 4 + shownItem * 2);
        g.setColor(0xFFFFFF);
        g.drawString(String.valueOf(shownItem + 1), x + d * (reach + 4), y - 40, Graphics.TOP | (d > 0 ? Graphics.LEFT : Graphics.RIGHT));
    }

    /**
     * 16 starts a stage at its left edge; 0 resumes at the saved checkpoint position. Both loaders
     * end here, so the play starts afresh: no fight holds the camera and no sequence runs.
     */
    public void enterStage(byte action) {
        // 16 also refills HP and MP; 0 keeps the HP and MP the hero had.
        if (action == 16) {
            heroX = 40;
            heroY = 80;
            resetStats();
        }
        x = heroX;
        y = heroY;
        // The trails snap to the current values, so no bar drains on entry.
        hpTrail = hp;
        mpTrail = mp;
        special = 0;
        specialReady = berserkActive = false;
        attack = dash = stun = cooldown = chain = chainWindow = slot = 0;
        queued = false;
        dir = 1;
        active = true;
        GameState.useCameraBounds = false;
        GameState.inSequence = false;
        GameScreen.getInstance().setPhase((byte) 0);
    }

    public void update() {
        x = heroX;
        y = heroY;
        // hp is 0 at boot (GameScreen.loadAssets updates the hero before resetStats) and after death.
        if (hp > 0) {
            act();
        }
        // GameScreen drains the trails only downwards: they rise here with a heal or refill.
        if (hpTrail < hp) {
            hpTrail = hp;
        }
        if (mpTrail < mp) {
            mpTrail = mp;
        }
        heroX = x;
        heroY = y;
    }

    private void act() {
        if (cooldown > 0) {
            cooldown--;
        }
        if (chainWindow > 0) {
            chainWindow--;
        }
        // Berserk drains the rage; a full gauge makes it ready.
        if (berserkActive && --special <= 0) {
            special = 0;
            berserkActive = false;
        }
        if (!berserkActive && special >= maxSpecial) {
            special = maxSpecial;
            specialReady = true;
        }
        // Attack presses are recorded even during stun, a blow or a dash, and start as soon as the
        // hero is free.
        if (ScreenConfig.isKeyPressed(5) || ScreenConfig.isKeyPressed(14)) {
            queued = true;
        }
        if (ScreenConfig.isKeyPressed(15) && specialReady) {
            specialReady = false;
            berserkActive = true;
        }
        // Hit-stun holds everything after the presses above are recorded.
        if (stun > 0) {
            stun--;
            return;
        }
        if (attack > 0) {
            // The blow lands when the counter reaches 2: on the first frame after a light attack
            // starts (3), and on the fourth after a skill starts (6).
            if (--attack == 2) {
                strike();
            }
            return;
        }
        if (dash > 0) {
            dash--;
            move(dashStep, 0);
            return;
        }
        if (queued) {
            queued = false;
            // A press while chainWindow still runs raises the chain to at most 3, and each step
            // adds 50 power, so chain 3 hits for 300. Otherwise the chain restarts at 0.
            chain = chainWindow > 0 && chain < 3 ? chain + 1 : 0;
            chainWindow = 8;
            skill = -1;
            attack = 3;
        } else if (ScreenConfig.isKeyPressed(7) && cooldown == 0) {
            fire();
        } else if (ScreenConfig.isKeyPressed(1) || ScreenConfig.isKeyPressed(3)) {
            // 3 dashes forward, 1 springs back.
            dash = 4;
            // A dash is 4 frames of 14 pixels, 56 in all.
            dashStep = ScreenConfig.isKeyPressed(3) ? dir * 14 : -dir * 14;
        } else {
            int dx = 0, dy = 0;
            // When opposite keys are held, the one checked later wins: right over left, down over
            // up.
            if (ScreenConfig.isKeyHeld(4) || ScreenConfig.isKeyHeld(10)) {
                dx = -6;
            }
            if (ScreenConfig.isKeyHeld(6) || ScreenConfig.isKeyHeld(12)) {
                dx = 6;
            }
            if (ScreenConfig.isKeyHeld(2) || ScreenConfig.isKeyHeld(11)) {
                dy = -4;
            }
            if (ScreenConfig.isKeyHeld(8) || ScreenConfig.isKeyHeld(13)) {
                dy = 4;
            }
            if (dx != 0) {
                dir = dx > 0 ? 1 : -1;
            }
            move(dx, dy);
        }
    }

    /** The next equipped skill, with its MP cost (none while berserk) and a cooldown. */
    private void fire() {
        for (int i = 0; i < equippedItems.length; i++) {
            // Searches round the ring from slot, so skills fire in turn: with 0 and 1 equipped,
            // presses fire 0, 1, 0. slot may reach 6 and wraps here.
            int s = (slot + i) % equippedItems.length;
            if (equippedItems[s] != -1) {
                int cost = GameScreen.skillTable[equippedItems[s]][4];
                // Too little MP for the next skill in turn ends the search; a cheaper later skill
                // is not tried.
                if (!berserkActive && mp < cost) {
                    return;
                }
                if (!berserkActive) {
                    mp -= cost;
                }
                skill = equippedItems[s];
                slot = s + 1;
                attack = 6;
                cooldown = 20;
                return;
            }
        }
    }

    /** The blow lands on the enemies, crates and blocking hazards in reach in front of the hero. */
    private void strike() {
        int reach = skill < 0 ? 44 : 90;
        int depth = skill < 0 ? 14 : 24;
        int power = skill < 0 ? 150 + 50 * chain : GameScreen.skillTable[skill][3];
        boolean landed = false;
        // Slots 1-2 are skipped; the cast picks Creature for slots 3-13 and Block for 14-27.
        for (int i = 3; i < GameState.entities.length; i++) {
            Entity e = GameState.entities[i];
            // Reaches from 8 pixels behind the hero to reach pixels in front, within depth pixels
            // of its row.
            if (e.active && (e.x - x) * dir >= -8 && (e.x - x) * dir <= reach && Math.abs(e.y - y) <= depth) {
                if (i <= 13 ? ((Creature) e).damage(power, dir) : ((Block) e).hit()) {
                    landed = true;
                }
            }
        }
        if (landed) {
            // However many targets are hit, a blow calls advanceState once and adds 4 rage once.
            GameScreen.advanceState();
            if (!berserkActive) {
                special = special + 4 < maxSpecial ? special + 4 : maxSpecial;
            }
        }
    }

    /** A blow taken: a short hit-stun, rage, the red flash; at 0 HP the game is over. */
    void damage(int power) {
        // Ignored when already down, during the 5-frame hit-stun, or while a phase overlay runs;
        // the stun spaces out repeated enemy and hazard hits.
        if (hp <= 0 || stun > 0 || GameScreen.getPhase() != 0) {
            return;
        }
        hp = hp > power ? hp - power : 0;
        stun = 5;
        // Cancels any blow or dash under way.
        attack = dash = 0;
        if (!berserkActive) {
            special = special + 6 < maxSpecial ? special + 6 : maxSpecial;
        }
        GameScreen.startRedStripes();
        if (hp == 0) {
            // Phase 3 is the game over.
            GameScreen.getInstance().setPhase((byte) 3);
        }
    }

    /** Moves within the walkable ground (where isBlocked is false) and the view. */
    private void move(int dx, int dy) {
        GameMap map = GameMap.getInstance();
        int nx = x + dx;
        // Keeps the hero 10 pixels inside the view: with camera 100 and width 240, x stays from
        // 110 to 330.
        if (nx >= GameMap.cameraX + 10 && nx <= GameMap.cameraX + ScreenConfig.screenWidth - 10 && !map.isBlocked(nx, y)) {
            x = nx;
        }
        if (!map.isBlocked(x, y + dy)) {
            y += dy;
        }
    }

    public void paint(Graphics g) {
        int sx = x - GameMap.cameraX;
        int sy = y + GameMap.panelOffsetY;
        // A downed hero is drawn lying flat.
        if (hp <= 0) {
            g.setColor(0x802020);
            g.fillRect(sx - 18, sy - 8, 36, 8);
            return;
        }
        // Berserk blinks in steps of two as the gauge drains.
        g.setColor(stun > 0 ? 0xFFFFFF : berserkActive && special % 4 < 2 ? 0xFF9020 : 0xC04040);
        g.fillRect(sx - 10, sy - 36, 20, 36);
        g.setColor(0xF0E0C0);
        g.fillRect(sx + dir * 5 - 3, sy - 34, 6, 6);
        if (attack > 0) {
            int reach = skill < 0 ? 44 : 90;
            g.setColor(skill < 0 ? 0xFFFFFF : 0x60E0FF);
            g.fillRect(dir > 0 ? sx : sx - reach, sy - 26, reach, skill < 0 ? 4 : 12);
        }
    }
}
