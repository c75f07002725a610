/*
 * Loads sprites and animation tables out of .pkg resources and draws them. readEntry finds an
 * entry's bytes, and the loaders turn those bytes into an Image, a row-major tile array or short
 * tables. drawFrame then combines one fdat row with the pdat module table and one image per module
 * to draw a frame. Every loader reports a failure by printing the stack trace and returning null,
 * so callers receive null rather than an exception. The random helpers share one Random, and sin
 * returns a fixed-point value.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers, package and animation-data loaders, random numbers and sine.
 *
 * A package (.pkg) is a big-endian file: a short entry count, then per entry its name (writeUTF),
 * an int byte length and that many bytes. Entries are PNG images or animation data:
 * - pdat: a short count n, then n shorts, four per module: source x, source y, width, height
 *   inside the module's image f-i.png;
 * - mdat: a short row count, then per row a short length and that many shorts; row 0 is the
 *   action the callers play, each value a frame index into fdat;
 * - fdat: the same layout as mdat; each row is one frame, four shorts per part: module, dx, dy,
 *   transform.
 */
public final class SpriteUtil {
    // Sprite.TRANS_* values. 0 (TRANS_NONE) draws unchanged.
    public static final int flipV = 1;
    public static final int transformMirror = 2;
    public static final int flipHV = 3;
    /** 90 degrees clockwise (TRANS_ROT90): the top edge turns to the right. */
    public static final int transformRotateRight = 5;
    /** 90 degrees counter-clockwise (TRANS_ROT270): the top edge turns to the left. */
    public static final int transformRotateLeft = 6;

    private static Random random = new Random();

    /**
     * Draws the whole image with a Sprite transform. The anchor applies to the transformed bounds,
     * so after a quarter turn the width and height swap.
     */
    public static void drawTransformed(Graphics g, Image img, int x, int y, int anchor, int transform) {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }

    /**
     * Draws one fdat frame at (x, y): each part is module m of pdat, cut from imgs[m], drawn with
     * its top-left corner at (x + dx, y + dy). mirror draws the frame flipped about x. Every caller
     * passes 0 for p, which is not used.
     */
    public static void drawFrame(Image[] imgs, Graphics g, short[] frame, short[] pdat, int x, int y, int p, boolean mirror) {
        // Each part takes four shorts of the frame, so i steps by 4. Module m's rectangle sits at
        // pdat[4m..4m+3]; for example, module 3 reads pdat[12] to pdat[15].
        for (int i = 0; i < frame.length; i += 4) {
            int m = frame[i];
            int w = pdat[(m << 2) + 2];
            int h = pdat[(m << 2) + 3];
            int dx = frame[i + 1];
            int transform = frame[i + 3];
            if (mirror) {
                // The part lands on the other side of x. A quarter-turned part is h wide on
                // screen. A mirror after the transform flips bit 1 of an unrotated transform and
                // bit 0 of a rotated one.
                if ((transform & 4) == 0) {
                    // Example: a part 20 wide at dx 5 covers x+5 to x+25; mirrored, dx becomes
                    // -25, and the part covers x-25 to x-5.
                    dx = -dx - w;
                    transform ^= transformMirror;
                }
                else {
                    // Example: a rotated part 10 high at dx 5 gets dx -15, because on screen it is
                    // 10 wide.
                    dx = -dx - h;
                    transform ^= 1;
                }
            }
            // Mirroring never changes the y offset, and the top-left anchor places the corner of
            // the transformed region at the offsets.
            g.drawRegion(imgs[m], pdat[m << 2], pdat[(m << 2) + 1], w, h, transform, x + dx, y + frame[i + 2], Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Cuts a PNG entry of a package into tiles of GameMap.tileWidth x GameMap.tileHeight, row by
     * row. Tile value v of a layer then draws element v - 1.
     */
    public static Image[] loadSprite(String pkg, String entry) {
        Image sheet = loadPackedImage(pkg, entry);
        // Integer division drops any leftover strip. A 70x32 sheet with 16x16 tiles gives 4
        // columns and 2 rows, so 8 tiles, and the tile at row 1, column 2 lands at index 1*4+2 =
        // 6.
        int cols = sheet.getWidth()/GameMap.tileWidth;
        int rows = sheet.getHeight()/GameMap.tileHeight;
        Image[] tiles = new Image[rows*cols];
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                tiles[row*cols + col] = Image.createImage(sheet, col*GameMap.tileWidth, row*GameMap.tileHeight, GameMap.tileWidth, GameMap.tileHeight, 0);
            }
        }
        return tiles;
    }

    public static Image loadPackedImage(String pkg, String entry) {
        try {
            byte[] data = readEntry(pkg, entry);
            return Image.createImage(data, 0, data.length);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static short[] loadPdat(String pkg, String entry) {
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(readEntry(pkg, entry)));
            // The leading short counts shorts, not modules.
            short[] pdat = new short[dis.readShort()];
            for (int i = 0; i < pdat.length; i++) {
                pdat[i] = dis.readShort();
            }
            return pdat;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static short[][] loadMdat(String pkg, String entry) {
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(readEntry(pkg, entry)));
            // Each row carries its own length, so rows may differ in size; a row of length 0
            // becomes an empty array.
            short[][] rows = new short[dis.readShort()][];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = new short[dis.readShort()];
                for (int j = 0; j < rows[i].length; j++) {
                    rows[i][j] = dis.readShort();
                }
            }
            return rows;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static short[][] loadFdat(String pkg, String entry) {
        // fdat rows are stored exactly like mdat rows.
        return loadMdat(pkg, entry);
    }

    /**
     * Returns the bytes of one package entry. The entries are read in order until the name
     * matches.
     */
    private static byte[] readEntry(String pkg, String entry) throws IOException {
        // The package is reopened and read from its start on every call, so loading several
        // entries of one package reads it several times.
        DataInputStream dis = new DataInputStream(new Object().getClass().getResourceAsStream(pkg));
        int count = dis.readShort();
        for (int i = 0; i < count; i++) {
            String name = dis.readUTF();
            // Every entry is read whole, even one that is skipped, because the stream only moves
            // forward; with duplicate names the first match wins.
            byte[] data = new byte[dis.readInt()];
            dis.readFully(data);
            if (name.equals(entry)) {
                dis.close();
                return data;
            }
        }
        dis.close();
        // In the loaders this exception is caught and turned into a null result.
        throw new IOException(pkg + " has no entry " + entry);
    }

    /**
     * Returns 0 to n - 1; n must be positive.
     */
    public static int random(int n) {
        return random.nextInt(n);
    }

    /**
     * Returns lo to hi, both included.
     */
    public static int randomRange(int lo, int hi) {
        // Example: lo 3 and hi 5 call nextInt(3) and return 3, 4 or 5. Equal bounds always return
        // lo.
        return lo + random.nextInt(hi - lo + 1);
    }

    /**
     * Sine of an angle in degrees, any int including negatives, scaled by 1024: sin(90) is 1024
     * and sin(-90) is -1024.
     */
    public static int sin(int angle) {
        // Java's % keeps the sign, so -450 becomes -90 and gives -1024; the cast truncates toward
        // zero rather than rounding.
        return (int)(Math.sin(Math.toRadians(angle%360))*1024);
    }
}
