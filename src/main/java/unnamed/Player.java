package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The hero. Every stat is static and read by the HUD and the upgrade screen; the one hero instance
 * is made by createStage and put in slot 0 of the world for each stage.
 */
public class Player extends Entity {

    public static int hp, hpTrail, maxHp = 1000, maxHpLimit = 9999;
    public static int mp, mpTrail, maxMp = 150, maxMpLimit = 999;
    public static int special, maxSpecial = 100;
    public static boolean specialReady, hurt;
    /** Equipped skills in firing order, -1 for an empty slot. */
    public static byte[] equippedItems = {0, 1, -1, -1, -1, -1};
    public static int equippedCount;
    /** The exp, spent as money in the upgrade screen. */
    public static long money;
    /** The hero's feet in map pixels, kept for the checkpoint. */
    public static int heroX, heroY;

    public static Player createStage() {
        Player hero = new Player();
        hero.active = true;
        hero.visible = true;
        return hero;
    }

    /** Starts the stats of a run from the persisted maxima and the equipped skills. */
    public static void advanceStage() {
        hp = hpTrail = maxHp;
        mp = mpTrail = maxMp;
        special = 0;
        specialReady = hurt = false;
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
    }

    public static void selectItem(byte item) {
    }

    public static void refreshInfo() {
    }

    public static void drawSummary(Graphics g, int x, int y, boolean flip) {
    }

    /** 16 starts a stage at its left edge; 0 resumes at the saved checkpoint position. */
    public void setAnimation(byte action) {
        if (action == 16) {
            heroX = 40;
            heroY = 260;
            advanceStage();
        }
        x = heroX;
        y = heroY;
        active = true;
    }

    public void update() {
        heroX = x;
        heroY = y;
    }

    public void paint(Graphics g) {
        g.setColor(0xC04040);
        g.fillRect(x - 10 - GameMap.cameraX, y - 40 + GameMap.panelOffsetY, 20, 40);
    }
}
