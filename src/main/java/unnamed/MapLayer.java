/*
 * Holds one decoded map layer as public fields. GameMap.loadMap fills the grid, offsets and tile
 * ids, then loadImages or setImages supplies one image per gid.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One layer of a map. GameMap.loadMap fills every field from the map file.
 */
public final class MapLayer {
    /** High nibble of the layer info byte; type 3 stores plain bytes and gets no flags. */
    public byte type;
    /** Low nibble of the layer info byte: 0 byte, 1 short, 2 int per cell. */
    public byte mode;
    public short gidCount;
    /** Tile values minus one; images[j] is the image of gids[j]. */
    public short[] gids;
    public short rowOffset, colOffset;
    public short rows, cols;
    public short tileW, tileH;
    /** Cell values, [row][col]; 0 is an empty cell and value v draws image v - 1. */
    public int[][] tiles;
    /** Flip bits, [row][col]: 1 horizontal, 2 vertical, 3 both. */
    public byte[][] flags;
    public Image[] images;

    public MapLayer() {
    }

    public final void setImages(Image[] images) {
        this.images = images;
    }

    /**
     * Loads one image per gid from the package, entry "<gid>.png", so the array runs parallel to
     * gids.
     */
    public final void loadImages(String pkg) {
        // gids must be set first, since its length sizes the array; any images held before are
        // replaced.
        this.images = new Image[this.gids.length];
        for (int j = 0; j < this.gids.length; j++) {
            // Example: gid 12 is loaded from entry "12.png" of the package.
            this.images[j] = SpriteUtil.loadPackedImage(pkg, this.gids[j] + ".png");
        }
    }
}
