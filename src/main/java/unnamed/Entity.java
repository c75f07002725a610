/*
 * Base of every actor in GameState.entities. The world updates and paints the active ones, and
 * each subclass's spawn calls this one to be placed from an ObjectLists row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An actor of the world's array. Only active actors are updated and drawn.
 */
public abstract class Entity {

    public boolean active;
    public boolean visible;

    /** Position of the actor's feet in map pixels. */
    public int x, y;

    public abstract void update();

    /** The extra step blocks take while the stage-clear sequence runs. */
    public void advance() {
    }

    public abstract void paint(Graphics g);

    /**
     * Puts the actor of an ObjectLists row {index, kind, x, y, state, ...} on the map, with its
     * feet at the middle of the row's cell.
     */
    void spawn(int[] row, int category) {
        // Example: row x 64 with 32-pixel tiles puts the feet at x 80.
        x = row[2] + (GameMap.tileWidth >> 1);
        y = row[3] + (GameMap.tileHeight >> 1);
        active = true;
    }
}
