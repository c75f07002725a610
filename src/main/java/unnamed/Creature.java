package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An enemy, slots 3-13 of the world.
 */
public class Creature extends Entity {

    public static void activate(int kind) {
    }

    public void update() {
    }

    public void paint(Graphics g) {
    }
}
