package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An item, pickup or hazard, slots 14-27 of the world.
 */
public class Block extends Entity {

    public static void activate(int kind) {
    }

    public void update() {
    }

    public void paint(Graphics g) {
    }
}
