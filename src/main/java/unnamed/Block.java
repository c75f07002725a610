/*
 * Gives the world's crates, pickups and hazards their behaviour. GameState.place spawns a block
 * with its category, the hero's strike calls hit, update runs each frame while the block is
 * active, and paint draws it by category. A crate that breaks becomes a category-14 pickup in the
 * same place. A blocking hazard that breaks clears its map tile and frees its slot. Pickup values
 * come from the per-stage table filled by activate, so a kind must be activated before its pickups
 * give anything.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An item, pickup or hazard, slots 14-27 of the world. An item is a crate holding the pickup of
 * its kind; a pickup is taken by walking onto it; hazard kinds 5-8 (ids 45-48) block the ground
 * under them (GameMap.isBlocked) until broken, the other hazard kinds hurt the hero.
 */
public class Block extends Entity {

    /** What a pickup of each kind gives: kind 0 HP, kind 1 MP, the others exp. */
    private static final int[] GIFTS = {300, 60, 200, 300, 400, 500, 600, 700, 800, 900, 1000, 1200};
    /** The kinds loaded for this stage. */
    private static int[] gifts = new int[12];

    /** 12 item, 14 pickup, 0 hazard (the list's category column; hazards have none). */
    private int category;
    private int kind;
    /** Blows an item or a blocking hazard takes before it breaks. */
    private int hitsLeft;

    /**
     * Copies the kind's value into the stage table; a kind never activated stays 0, so its pickup
     * adds nothing.
     */
    public static void activate(int kind) {
        gifts[kind] = GIFTS[kind];
    }

    void spawn(int[] row, int category) {
        super.spawn(row, category);
        this.category = category;
        kind = row[1];
        // The decrement in hit comes before the test, so a row value of 1 or less breaks on the
        // first blow, and 3 takes three blows.
        hitsLeft = row[4];
    }

    private boolean blocks() {
        return category == 0 && kind >= 5 && kind <= 8;
    }

    /** A blow of the hero; returns whether it struck. A broken crate leaves its pickup. */
    boolean hit() {
        // Pickups and harmful hazards ignore blows, so the strike does not count them as landed.
        if (category != 12 && !blocks()) {
            return false;
        }
        if (--hitsLeft > 0) {
            return true;
        }
        if (category == 12) {
            category = 14;
        } else {
            GameMap.getInstance().clearTile(x, y);
            active = false;
        }
        return true;
    }

    public void update() {
        Player hero = GameState.player;
        // Acts only within 12 pixels across and 10 down of the hero's feet, so a pickup is taken
        // and a hazard hurts only at that distance.
        if (Math.abs(hero.x - x) > 12 || Math.abs(hero.y - y) > 10) {
            return;
        }
        if (category == 14) {
            switch (kind) {
            case 0:
                // Capped at maxHp: with hp 900, a gift of 300 and maxHp 1000, hp becomes 1000.
                Player.hp = Player.hp + gifts[0] < Player.maxHp ? Player.hp + gifts[0] : Player.maxHp;
                break;
            case 1:
                Player.mp = Player.mp + gifts[1] < Player.maxMp ? Player.mp + gifts[1] : Player.maxMp;
                break;
            default:
                Player.addScore(gifts[kind]);
                GameScreen.getInstance().triggerFlash();
                break;
            }
            // A taken pickup frees its slot for GameState.place.
            active = false;
        } else if (category == 0 && !blocks()) {
            // Runs every frame in range; Player.damage ignores blows during its 5-frame hit-stun
            // and outside phase 0, which spaces the hurt.
            hero.damage(Player.trapDamage[kind]);
        }
    }

    public void paint(Graphics g) {
        int sx = x - GameMap.cameraX;
        int sy = y + GameMap.panelOffsetY;
        switch (category) {
        case 12:
            g.setColor(0x8A5A2A);
            g.fillRect(sx - 8, sy - 14, 16, 16);
            break;
        case 14:
            g.setColor(kind == 0 ? 0x40E040 : kind == 1 ? 0x4080FF : 0xFFD020);
            g.fillRect(sx - 5, sy - 8, 10, 10);
            break;
        default:
            g.setColor(blocks() ? 0x707070 : 0xD03030);
            if (blocks()) {
                g.fillRect(sx - 8, sy - 20, 16, 28);
            } else {
                g.fillRect(sx - 8, sy + 2, 16, 4);
            }
            break;
        }
    }
}
