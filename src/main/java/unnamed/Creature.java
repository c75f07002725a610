/*
 * Runs each enemy as a small state machine. It approaches a spot 36 pixels to the hero's side and
 * winds up for 10 frames. It strikes only if the hero is still in front, then waits 20 plus
 * SpriteUtil.random(20) frames before the next wind-up. The hero's strike calls damage, which
 * lowers HP, shows the bar through GameScreen.startProgress, knocks the enemy back and sets
 * hit-stun or falling. A falling enemy pays its exp at once and goes inactive 10 frames later,
 * which frees its slot.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An enemy, slots 3-13 of the world. It walks up to the hero, winds up and strikes, and falls
 * when its HP runs out, leaving its exp.
 */
public class Creature extends Entity {

    /**
     * Per kind: max HP, attack, exp, speed, colour. Stage s has kind 2s for its grunts and kind
     * 2s + 1 for the leader of its last group.
     */
    private static final int[][] KINDS = {{1200, 40, 150, 3, 0x4060A0}, {4000, 80, 800, 2, 0x203070},
            {1800, 55, 220, 3, 0x40A060}, {6000, 100, 1200, 2, 0x207040},
            {2500, 70, 300, 3, 0xA0A040}, {8000, 120, 1600, 2, 0x707020},
            {3200, 85, 380, 4, 0x9050B0}, {10000, 140, 2000, 3, 0x602080},
            {4000, 100, 460, 4, 0x808080}, {13000, 170, 2600, 3, 0x404040}};
    /** The kinds loaded for this stage. */
    private static int[][] stats = new int[10][];

    /**
     * dir starts at -1 (facing left) and is recomputed on every approach frame.
     */
    private int kind, hp, dir = -1;
    /** 0 approach, 1 wind-up, 2 hit-stun, 3 falling; timer counts the frames of each. */
    private int state, timer;

    /**
     * spawn reads stats[kind], so every kind a stage places must be activated before its enemies
     * spawn.
     */
    public static void activate(int kind) {
        stats[kind] = KINDS[kind];
    }

    void spawn(int[] row, int category) {
        super.spawn(row, category);
        kind = row[1];
        hp = stats[kind][0];
        state = 0;
        timer = 0;
    }

    /** A blow of the hero; returns whether it struck. */
    boolean damage(int power, int from) {
        if (state == 3) {
            return false;
        }
        int old = hp;
        // Clamped at 0: 1200 HP taking 1500 ends at 0 and the enemy falls.
        hp = hp > power ? hp - power : 0;
        // The leader of the last group shows the long bar with its stage's icon.
        if ((kind & 1) == 1) {
            // kind >> 1 turns a leader's kind into its stage, so kind 5 gives 2; grunts pass their
            // kind unchanged.
            GameScreen.startProgress((long) hp, (long) old, (long) stats[kind][0], kind >> 1);
        } else {
            GameScreen.startProgress(hp, old, stats[kind][0], kind);
        }
        // Knock-back of 6 pixels in the hero's facing, stopped by blocked ground like any other
        // move.
        move(from * 6, 0);
        if (hp == 0) {
            state = 3;
            timer = 10;
            Player.addScore(stats[kind][2]);
            GameScreen.getInstance().triggerFlash();
            // Counts the kill in the stage's beaten-enemy total.
            ObjectLists.score++;
        } else {
            state = 2;
            // Five frames of hit-stun, then back to approach.
            timer = 5;
        }
        return true;
    }

    public void update() {
        Player hero = GameState.player;
        switch (state) {
        case 0:
            // It makes for the spot an arm's length before the hero and winds up once there.
            dir = hero.x < x ? -1 : 1;
            int speed = stats[kind][3];
            // Example: hero at 200, enemy at 300 gives dir -1, target 236 and dx -64, which is
            // clamped to -speed.
            int dx = hero.x - dir * 36 - x;
            int dy = hero.y - y;
            move(dx > speed ? speed : dx < -speed ? -speed : dx, dy > speed ? speed : dy < -speed ? -speed : dy);
            // After a strike, timer delays the next wind-up while the enemy keeps tracking the
            // hero.
            if (timer > 0) {
                timer--;
            } else if (Math.abs(hero.x - dir * 36 - x) <= speed && Math.abs(hero.y - y) <= 4) {
                state = 1;
                timer = 10;
            }
            break;
        case 1:
            if (--timer == 0) {
                // Checked at the end of the wind-up, so the hero can escape by leaving the 0-48
                // pixel zone ahead, or moving more than 12 pixels off the row.
                if ((hero.x - x) * dir >= 0 && (hero.x - x) * dir <= 48 && Math.abs(hero.y - y) <= 12) {
                    hero.damage(stats[kind][1]);
                }
                state = 0;
                timer = 20 + SpriteUtil.random(20);
            }
            break;
        case 2:
            if (--timer == 0) {
                state = 0;
            }
            break;
        case 3:
            if (--timer == 0) {
                active = false;
            }
            break;
        }
    }

    /**
     * Moves axis by axis, so a wall on one axis still lets the enemy slide along the other.
     */
    private void move(int dx, int dy) {
        GameMap map = GameMap.getInstance();
        if (!map.isBlocked(x + dx, y)) {
            x += dx;
        }
        if (!map.isBlocked(x, y + dy)) {
            y += dy;
        }
    }

    public void paint(Graphics g) {
        // A falling enemy blinks out.
        if (state == 3 && timer % 2 == 0) {
            return;
        }
        // Leaders (odd kinds) are drawn larger than grunts.
        int w = (kind & 1) == 1 ? 28 : 20;
        int h = (kind & 1) == 1 ? 46 : 34;
        int sx = x - GameMap.cameraX;
        int sy = y + GameMap.panelOffsetY;
        g.setColor(state == 2 ? 0xFFFFFF : stats[kind][4]);
        g.fillRect(sx - (w >> 1), sy - h, w, h);
        g.setColor(0xE0D0B0);
        g.fillRect(sx + dir * (w >> 2) - 3, sy - h + 2, 6, 6);
        if (state == 1) {
            g.setColor(0xFFE040);
            g.fillRect(sx - 3, sy - h - 8, 6, 6);
        }
    }
}
