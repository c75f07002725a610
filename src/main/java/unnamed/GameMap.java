/*
 * Loads a level's tile map from a binary resource into MapLayer grids and draws its layers each
 * frame. loadMap parses every layer, sizes two off-screen images from the layer 0 and layer 2
 * dimensions, prerenders layer 0 into the overlay image and then rebuilds the entities and object
 * lists from layer 5. At run time setCamera stores the camera and its slower scroll values;
 * renderMap redraws only newly exposed layer 2 tiles into a wrapping buffer and blits it;
 * renderLayer1/3/4 and drawOverlay draw the other layers. Most state is static and shared through
 * getInstance, and loadMap must run before any render call.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most fields are static even when written through this, so constructing a second instance would
 * share camera, size and scroll state with the first; only the layers, the two buffers and the
 * per-draw split values belong to the instance.
 */
public final class GameMap {
    private byte layerCount = 0;
    /**
     * Indexed by position in the file: 0 is prerendered into the overlay, 1, 3 and 4 are drawn
     * tile by tile, 2 is the scrolled base layer, and 5 holds object codes. loadMap and
     * initLevelObjects touch indices up to 5, so a map needs at least six layers.
     */
    public MapLayer[] layers = null;

    private static GameMap instance = null;
    /**
     * Taken from layer 0 and used for every pixel-to-tile conversion in the class, including those
     * on other layers.
     */
    public static int tileWidth, tileHeight;
    /**
     * viewWidth is one tile wider than the screen so a partly scrolled column still fits; with a
     * 240-pixel screen and 16-pixel tiles it is 256, giving viewTilesX 16. viewTilesX and
     * viewTilesY are the wrap sizes of the map buffer in tiles.
     */
    private static int viewWidth, viewHeight, viewTilesX, viewTilesY;
    /**
     * cellX and cellY are the buffer cell last drawn by drawBaseTiles; scrollTileX and scrollTileY
     * are the buffer column and row that hold the top-left visible tile, where the wrapping buffer
     * is split.
     */
    private int cellX, cellY, scrollTileX = 0, scrollTileY = 0;
    private static int mapRows = 0;
    /**
     * rightEdgeX only grows, trailing the camera by half a screen once the camera moves more than
     * that ahead of it.
     */
    public static int mapCols = 0, rightEdgeX, pendingMove, cameraX, cameraY;
    /**
     * Pixel position of the top-left tile of the view; subtracting the camera gives the sub-tile
     * scroll offset.
     */
    private static int tileOriginX, tileOriginY;
    public static int screenWidth;
    /**
     * A last tile position of -1 means nothing has been drawn into the map buffer yet, which lets
     * renderMap choose its full first draw.
     */
    private static int screenHeight, camTileX, camTileY, lastTileX = -1, lastTileY = -1;
    /**
     * minCameraX and maxCameraX bound the camera only when GameState.useCameraBounds is set.
     * layer1ScrollX is half and parallaxX a third of the camera x. panelOffsetY is the screen y at
     * which the map buffer is drawn.
     */
    public static int minCameraX = 0, maxCameraX = 0, layer1ScrollX = 0,
                      scrollOffsetY = 0, parallaxX = 0, scrollOffsetX = 0,
                      panelOffsetY, hudY;
    /**
     * Holds layer 2 tiles at wrapped cell positions; it is never cleared, only overwritten strip
     * by strip as the camera moves.
     */
    private Image mapBuffer = null;
    private Graphics mapGraphics = null;
    /**
     * Holds layer 0 drawn once at load; it is as wide as the map buffer and fills the screen
     * height left below it.
     */
    private Image overlayBuffer = null;
    private Graphics overlayGraphics = null;
    /**
     * Recomputed on every renderMap call to describe the four quadrants of the wrapped buffer.
     */
    private int splitX, rightWidth, splitY, bottomHeight,
                offsetX, offsetY;

    /**
     * Copies the screen size from ScreenConfig and zeroes the camera; because these fields are
     * static, every construction overwrites the shared values.
     */
    public GameMap() {
        this.screenWidth = ScreenConfig.screenWidth;
        this.screenHeight = ScreenConfig.screenHeight;
        this.cameraX = 0;
        this.cameraY = 0;
    }

    /**
     * Created lazily on the first call; later calls return the same object.
     */
    public static GameMap getInstance() {
        if(instance == null) {
            instance = new GameMap();
        }
        return instance;
    }

    /**
     * Reads "/<index>_0.map", so index 2 reads "/2_0.map". The stream holds a signature string, a
     * second string, a layer count byte and then per layer an info byte, a gid list, row and
     * column offsets, rows, cols, tile width and height and the cell data. Only indices 0 to 4
     * create buffers, load images and build level objects.
     */
    public final void loadMap(int index) {
        // The leading slash makes the name an absolute classpath resource. If it is absent, the
        // first read fails and the catch block prints the trace.
        InputStream in = new Object().getClass().getResourceAsStream("/"+(index)+"_0.map");
        DataInputStream dis = new DataInputStream(in);
        try {
            String sign = dis.readUTF();
            // A mismatched signature returns before any layer, buffer or object list is touched.
            if(!sign.equals("MAP2DV1.0.0")) {
                return;
            }
            // The second string is read only to advance the stream past it.
            dis.readUTF();
            layerCount = dis.readByte();
            layers = new MapLayer[layerCount];
            for (int i = 0; i < layerCount; i++) {
                layers[i] = new MapLayer();
                byte info = dis.readByte();
                // The high nibble is the layer type and the low nibble the cell encoding; info
                // 0x31 gives type 3 and mode 1. Only nibbles 0 to 7 come out as non-negative types
                // after the cast, and only type 3 is tested below.
                layers[i].type = (byte)(info >>> 4);
                layers[i].mode = (byte)(info & 0xf);
                layers[i].gidCount = dis.readShort();
                layers[i].gids = new short[layers[i].gidCount];
                for (int j = 0; j < layers[i].gidCount; j++) {
                    layers[i].gids[j] = dis.readShort();
                }
                layers[i].rowOffset = dis.readShort();
                layers[i].colOffset = dis.readShort();
                layers[i].rows = dis.readShort();
                layers[i].cols = dis.readShort();
                layers[i].tileW = dis.readShort();
                layers[i].tileH = dis.readShort();
                // Type 3 layers store one raw byte per cell and get no flags grid; bytes are
                // sign-extended, so 0x90 is stored as -112.
                if (layers[i].type == 3) {
                    layers[i].tiles = new int[layers[i].rows][layers[i].cols];
                    // The file lists cells from the last row and column back to the first, so both
                    // loops count down to keep the grid in reading order.
                    for (int row = layers[i].rows - 1; row >= 0; row--) {
                        for (int col = layers[i].cols - 1; col >= 0; col--) {
                            byte data = dis.readByte();
                            layers[i].tiles[row][col] = data;
                        }
                    }
                }
                else {
                    // Every other type packs a two-bit transform flag in the top bits of each cell
                    // and the tile value in the rest; the mode picks a cell width of one, two or
                    // four bytes.
                    layers[i].flags = new byte[layers[i].rows][layers[i].cols];
                    layers[i].tiles = new int[layers[i].rows][layers[i].cols];
                    switch(layers[i].mode) {
                        case 0: {
                            for (int row = layers[i].rows - 1; row >= 0; row--) {
                                for (int col = layers[i].cols - 1; col >= 0; col--) {
                                    byte data = dis.readByte();
                                    // The byte is sign-extended before the shift, and the & 3 mask
                                    // drops the extra bits: 0xC5 gives flag 3 and tile 5, since
                                    // 0xC5 & 63 is 5.
                                    layers[i].flags[row][col] = (byte)(data >>> 6 & 3);
                                    layers[i].tiles[row][col] = data & 63;
                                }
                            }
                            break;
                        }
                        case 1: {
                            for (int row = layers[i].rows - 1; row >= 0; row--) {
                                for (int col = layers[i].cols - 1; col >= 0; col--) {
                                    // Two-byte cells leave 14 bits for the tile: 0x4010 gives flag
                                    // 1 and tile 16.
                                    short data = dis.readShort();
                                    layers[i].flags[row][col] = (byte)(data >>> 14 & 3);
                                    layers[i].tiles[row][col] = data & 16383;
                                }
                            }
                            break;
                        }
                        case 2: {
                            for (int row = layers[i].rows - 1; row >= 0; row--) {
                                for (int col = layers[i].cols - 1; col >= 0; col--) {
                                    // Four-byte cells leave 30 bits for the tile and the top two
                                    // for the flag.
                                    int data = dis.readInt();
                                    layers[i].flags[row][col] = (byte)(data >>> 30 & 3);
                                    layers[i].tiles[row][col] = data & 1073741823;
                                }
                            }
                            break;
                        }
                        // Any other mode reads no cell bytes, so the grids stay all zero.
                        default: {
                            break;
                        }
                    }
                }
            }
            dis.close();
            // Asks the VM to reclaim parse garbage before the large buffers are allocated below.
            System.gc();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("error");
        }
        // Layer 0 defines the global tile size and the map extent used by drawBaseTiles and the
        // camera clamp.
        tileWidth = layers[0].tileW;
        tileHeight = layers[0].tileH;
        mapRows = layers[0].rows;
        mapCols = layers[0].cols;
        this.viewWidth = this.screenWidth + GameMap.tileWidth;
        // The buffer height comes from layer 2's row count less 30 pixels; 10 rows of 16 pixels
        // give 130 and viewTilesY 8.
        this.viewHeight = this.layers[2].rows*GameMap.tileHeight - 30;
        this.viewTilesX = this.viewWidth/GameMap.tileWidth;
        this.viewTilesY = this.viewHeight/GameMap.tileHeight;
        // Layer 2's row offset in pixels less 46 sets where the map band starts on screen; a row
        // offset of 5 with 16-pixel tiles gives 34.
        this.panelOffsetY = this.layers[2].rowOffset*GameMap.tileHeight - 46;
        this.hudY = this.layers[2].rows*GameMap.tileHeight - 25;
        // Each level index repeats the same steps with its own resource prefix; any other index
        // leaves buffers, images and level objects from before untouched.
        switch(index) {
            case 0: {
                this.mapBuffer = Image.createImage(this.viewWidth, this.viewHeight);
                this.mapGraphics = this.mapBuffer.getGraphics();
                // The overlay takes the screen height left below the map buffer.
                this.overlayBuffer = Image.createImage(this.viewWidth, this.screenHeight - this.viewHeight);
                this.overlayGraphics = this.overlayBuffer.getGraphics();
                // Layers 0 and 2 get images from their own packages, while layers 1, 3 and 4 each
                // load the same third package.
                this.layers[0].setImages(SpriteUtil.loadSprite("/0_1.pkg", "0_1.png"));
                this.layers[2].setImages(SpriteUtil.loadSprite("/0_2.pkg", "0_2.png"));
                this.layers[1].loadImages("/0_3.pkg");
                this.layers[3].loadImages("/0_3.pkg");
                this.layers[4].loadImages("/0_3.pkg");
                // The overlay graphics and layer 0 images must exist before drawStaticTiles, which
                // releases those images, and initLevelObjects needs layer 5 parsed and the tile
                // size set.
                this.drawStaticTiles();
                this.initLevelObjects();
                break;
            }
            case 1: {
                this.mapBuffer = Image.createImage(this.viewWidth, this.viewHeight);
                this.mapGraphics = this.mapBuffer.getGraphics();
                this.overlayBuffer = Image.createImage(this.viewWidth, this.screenHeight - this.viewHeight);
                this.overlayGraphics = this.overlayBuffer.getGraphics();
                this.layers[0].setImages(SpriteUtil.loadSprite("/1_1.pkg", "1_1.png"));
                this.layers[2].setImages(SpriteUtil.loadSprite("/1_2.pkg", "1_2.png"));
                this.layers[1].loadImages("/1_3.pkg");
                this.layers[3].loadImages("/1_3.pkg");
                this.layers[4].loadImages("/1_3.pkg");
                this.drawStaticTiles();
                this.initLevelObjects();
                break;
            }
            case 2: {
                this.mapBuffer = Image.createImage(this.viewWidth, this.viewHeight);
                this.mapGraphics = this.mapBuffer.getGraphics();
                this.overlayBuffer = Image.createImage(this.viewWidth, this.screenHeight - this.viewHeight);
                this.overlayGraphics = this.overlayBuffer.getGraphics();
                this.layers[0].setImages(SpriteUtil.loadSprite("/2_1.pkg", "2_1.png"));
                this.layers[2].setImages(SpriteUtil.loadSprite("/2_2.pkg", "2_2.png"));
                this.layers[1].loadImages("/2_3.pkg");
                this.layers[3].loadImages("/2_3.pkg");
                this.layers[4].loadImages("/2_3.pkg");
                this.drawStaticTiles();
                this.initLevelObjects();
                break;
            }
            case 3: {
                this.mapBuffer = Image.createImage(this.viewWidth, this.viewHeight);
                this.mapGraphics = this.mapBuffer.getGraphics();
                this.overlayBuffer = Image.createImage(this.viewWidth, this.screenHeight - this.viewHeight);
                this.overlayGraphics = this.overlayBuffer.getGraphics();
                this.layers[0].setImages(SpriteUtil.loadSprite("/3_1.pkg", "3_1.png"));
                this.layers[2].setImages(SpriteUtil.loadSprite("/3_2.pkg", "3_2.png"));
                this.layers[1].loadImages("/3_3.pkg");
                this.layers[3].loadImages("/3_3.pkg");
                this.layers[4].loadImages("/3_3.pkg");
                this.drawStaticTiles();
                this.initLevelObjects();
                break;
            }
            case 4: {
                this.mapBuffer = Image.createImage(this.viewWidth, this.viewHeight);
                this.mapGraphics = this.mapBuffer.getGraphics();
                this.overlayBuffer = Image.createImage(this.viewWidth, this.screenHeight - this.viewHeight);
                this.overlayGraphics = this.overlayBuffer.getGraphics();
                this.layers[0].setImages(SpriteUtil.loadSprite("/4_1.pkg", "4_1.png"));
                this.layers[2].setImages(SpriteUtil.loadSprite("/4_2.pkg", "4_2.png"));
                this.layers[1].loadImages("/4_3.pkg");
                this.layers[3].loadImages("/4_3.pkg");
                this.layers[4].loadImages("/4_3.pkg");
                this.drawStaticTiles();
                this.initLevelObjects();
                break;
            }
        }
    }

    /**
     * Draws a fixed 20 by 24 block of layer 0 cells into the overlay once, so layer 0 needs at
     * least 20 rows and 24 columns. A cell value v draws images[v - 1] at its tile position; value
     * 0 means empty.
     */
    private void drawStaticTiles() {
        for (int row = 0; row < 20; row++) {
            for (int col = 0; col < 24; col++) {
                if (this.layers[0].tiles[row][col] != 0) {
                    // Flag 0 draws as is, 1 with the mirror transform, 2 flipped vertically and 3
                    // flipped both ways.
                    switch (this.layers[0].flags[row][col]) {
                        case 0: {
                            SpriteUtil.drawTransformed(this.overlayGraphics, this.layers[0].images[this.layers[0].tiles[row][col] - 1], col * this.layers[0].tileW, row * this.layers[0].tileH, Graphics.TOP | Graphics.LEFT, 0);
                            break;
                        }
                        case 1: {
                            SpriteUtil.drawTransformed(this.overlayGraphics, this.layers[0].images[this.layers[0].tiles[row][col] - 1], col * this.layers[0].tileW, row * this.layers[0].tileH, Graphics.TOP | Graphics.LEFT, SpriteUtil.transformMirror);
                            break;
                        }
                        case 2: {
                            SpriteUtil.drawTransformed(this.overlayGraphics, this.layers[0].images[this.layers[0].tiles[row][col] - 1], col * this.layers[0].tileW, row * this.layers[0].tileH, Graphics.TOP | Graphics.LEFT, SpriteUtil.flipV);
                            break;
                        }
                        case 3: {
                            SpriteUtil.drawTransformed(this.overlayGraphics, this.layers[0].images[this.layers[0].tiles[row][col] - 1], col * this.layers[0].tileW, row * this.layers[0].tileH, Graphics.TOP | Graphics.LEFT, SpriteUtil.flipHV);
                            break;
                        }
                    }
                }
            }
        }
        // Dropping the images lets their memory be freed; the overlay keeps the pixels, so
        // drawStaticTiles cannot be repeated without reloading them.
        this.layers[0].images = null;
    }

    /**
     * Resets all camera and scroll state, rebuilds the 28 entity slots and then fills the object
     * lists from layer 5 in two passes: the first counts each category to size the arrays exactly,
     * the second writes the entries.
     */
    private void initLevelObjects() {
        // Zeroing the camera and scroll values while setting the last tile to -1 makes the next
        // renderMap do its full first draw at the map origin.
        this.cellX = this.cellY = this.scrollTileX = this.scrollTileY = this.cameraY = this.cameraX = this.tileOriginY = this.tileOriginX = this.camTileY = this.camTileX = this.minCameraX = this.maxCameraX = this.layer1ScrollX = this.scrollOffsetY = this.parallaxX = this.scrollOffsetX = this.rightEdgeX = 0;
        this.pendingMove = 0;
        this.lastTileX = this.lastTileY = -1;
        GameState.entities = null;
        ObjectLists.score = ObjectLists.enemiesSpawned = ObjectLists.enemyCount = ObjectLists.itemsSpawned = ObjectLists.pickupsSpawned = ObjectLists.triggerCount = ObjectLists.hazardsSpawned = ObjectLists.checkpointCount = ObjectLists.signsPassed = ObjectLists.triggersPassed = 0;
        ObjectLists.reset();
        ObjectLists.enemyFlags = null;
        ObjectLists.reset();
        ObjectLists.hazardFlags = null;
        ObjectLists.reset();
        ObjectLists.itemFlags = null;
        ObjectLists.triggers = null;
        ObjectLists.triggerFlags = null;
        ObjectLists.checkpoints = null;
        ObjectLists.checkpointFlags = null;
        ObjectLists.pickups = null;
        ObjectLists.items = null;
        ObjectLists.enemies = null;
        ObjectLists.hazards = null;
        // Slot 0 stays null, slots 1 and 2 hold players, 3 to 13 creatures and 14 to 27 blocks;
        // every slot starts inactive but visible.
        GameState.entities = new Entity[28];
        for (int i = 0; i < GameState.entities.length; i++) {
            switch (i) {
                case 0: {
                    break;
                }
                case 1:
                case 2: {
                    GameState.entities[i] = new Player();
                    GameState.entities[i].active = false;
                    GameState.entities[i].visible = true;
                    break;
                }
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13: {
                    GameState.entities[i] = new Creature();
                    GameState.entities[i].active = false;
                    GameState.entities[i].visible = true;
                    break;
                }
                default: {
                    GameState.entities[i] = new Block();
                    GameState.entities[i].active = false;
                    GameState.entities[i].visible = true;
                    break;
                }
            }
        }
        int itemCount = 0;
        int pickupCount = 0;
        int enemyCount = 0;
        int hazardCount = 0;
        int triggerCount = 0;
        int checkpointCount = 0;
        int signCount = 0;
        // first pass: count the objects placed on the object layer
        for (int col = 0; col < this.layers[5].cols; col++) {
            for (int row = 0; row < this.layers[5].rows; row++) {
                if (this.layers[5].tiles[row][col] != 0) {
                    switch (this.layers[5].tiles[row][col] - 1) {
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                        case 26:
                        case 27:
                        case 28:
                        case 29: {
                            ++itemCount;
                            break;
                        }
                        case 30:
                        case 31:
                        case 32:
                        case 33:
                        case 34:
                        case 35:
                        case 36:
                        case 37:
                        case 38:
                        case 39: {
                            ++enemyCount;
                            break;
                        }
                        case 40:
                        case 41:
                        case 42:
                        case 43:
                        case 44:
                        case 45:
                        case 46:
                        case 47:
                        case 48:
                        case 49: {
                            ++hazardCount;
                            break;
                        }
                        case 50: {
                            ++triggerCount;
                            break;
                        }
                        case 55: {
                            ++checkpointCount;
                            break;
                        }
                        case 70:
                        case 71:
                        case 72:
                        case 73:
                        case 74:
                        case 75:
                        case 76:
                        case 77:
                        case 78:
                        case 79:
                        case 80:
                        case 81:
                        case 82:
                        case 83:
                        case 84:
                        case 85:
                        case 86:
                        case 87:
                        case 88:
                        case 89: {
                            ++pickupCount;
                            break;
                        }
                        case 99: {
                            ++signCount;
                            break;
                        }
                    }
                }
            }
        }
        // Each row holds list position, kind plus base, x pixel, y pixel, a constant 2 and a type
        // code; hazard rows have five slots and no type code.
        ObjectLists.items = new int[itemCount][6];
        ObjectLists.pickups = new int[pickupCount][6];
        ObjectLists.enemies = new int[enemyCount][6];
        ObjectLists.hazards = new int[hazardCount][5];
        ObjectLists.triggers = new int[triggerCount];
        ObjectLists.checkpoints = new int[checkpointCount];
        ObjectLists.signs = new int[signCount];
        // These flag arrays are allocated only for non-zero counts; the trigger and checkpoint
        // arrays were nulled above, so they stay null when the level has none.
        if (triggerCount != 0) {
            ObjectLists.triggerFlags = new boolean[triggerCount];
        }
        if (checkpointCount != 0) {
            ObjectLists.checkpointFlags = new boolean[checkpointCount];
        }
        if (signCount != 0) {
            ObjectLists.signFlags = new boolean[signCount];
        }
        // Fixed sizes indexed by kind plus a base offset, so each base must map its category's
        // kinds inside 12, 10 and 10 slots. Items and pickups share itemFlags.
        ObjectLists.itemFlags = new boolean[12];
        ObjectLists.enemyFlags = new boolean[10];
        ObjectLists.hazardFlags = new boolean[10];
        // Only these three totals are published; the other counts are known only through the array
        // lengths.
        ObjectLists.enemyCount = enemyCount;
        ObjectLists.triggerCount = triggerCount;
        ObjectLists.checkpointCount = checkpointCount;
        int itemIndex = 0;
        int enemyIndex = 0;
        int hazardIndex = 0;
        int triggerIndex = 0;
        int pickupIndex = 0;
        int checkpointIndex = 0;
        int signIndex = 0;
        // second pass: fill the object lists
        for (int col = 0; col < this.layers[5].cols; col++) {
            for (int row = 0; row < this.layers[5].rows; row++) {
                if (this.layers[5].tiles[row][col] != 0) {
                    switch (this.layers[5].tiles[row][col] - 1) {
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                        case 26:
                        case 27:
                        case 28:
                        case 29: {
                            // A cell of 12 at column 5, row 3 with 16-pixel tiles stores kind 11
                            // plus itemBase at x 80, y 48.
                            ObjectLists.items[itemIndex][0] = itemIndex;
                            ObjectLists.items[itemIndex][1] = this.layers[5].tiles[row][col] - 1 + ObjectLists.itemBase;
                            ObjectLists.items[itemIndex][2] = col*GameMap.tileWidth + 0;
                            ObjectLists.items[itemIndex][3] = row*GameMap.tileHeight + 0;
                            ObjectLists.items[itemIndex][4] = 2;
                            ObjectLists.items[itemIndex][5] = 12;
                            ++itemIndex;
                            ObjectLists.itemFlags[this.layers[5].tiles[row][col] - 1 + ObjectLists.itemBase] = true;
                            break;
                        }
                        case 30:
                        case 31:
                        case 32:
                        case 33:
                        case 34:
                        case 35:
                        case 36:
                        case 37:
                        case 38:
                        case 39: {
                            ObjectLists.enemies[enemyIndex][0] = enemyIndex;
                            ObjectLists.enemies[enemyIndex][1] = this.layers[5].tiles[row][col] - 1 + ObjectLists.enemyBase;
                            ObjectLists.enemies[enemyIndex][2] = col*GameMap.tileWidth + 0;
                            ObjectLists.enemies[enemyIndex][3] = row*GameMap.tileHeight + 0;
                            ObjectLists.enemies[enemyIndex][4] = 2;
                            ObjectLists.enemies[enemyIndex][5] = 13;
                            enemyIndex++;
                            ObjectLists.enemyFlags[this.layers[5].tiles[row][col] - 1 + ObjectLists.enemyBase] = true;
                            break;
                        }
                        case 40:
                        case 41:
                        case 42:
                        case 43:
                        case 44:
                        case 45:
                        case 46:
                        case 47:
                        case 48:
                        case 49: {
                            ObjectLists.hazards[hazardIndex][0] = hazardIndex;
                            ObjectLists.hazards[hazardIndex][1] = this.layers[5].tiles[row][col] - 1 + ObjectLists.hazardBase;
                            ObjectLists.hazards[hazardIndex][2] = col*GameMap.tileWidth + 0;
                            ObjectLists.hazards[hazardIndex][3] = row*GameMap.tileHeight + 0;
                            // Hazard rows end after the constant in slot 4.
                            ObjectLists.hazards[hazardIndex][4] = 2;
                            ++hazardIndex;
                            ObjectLists.hazardFlags[this.layers[5].tiles[row][col] - 1 + ObjectLists.hazardBase] = true;
                            break;
                        }
                        case 50: {
                            // Triggers keep only the x pixel of their column, in ascending order.
                            ObjectLists.triggers[triggerIndex] = col*GameMap.tileWidth + 0;
                            ObjectLists.triggerFlags[triggerIndex] = true;
                            triggerIndex++;
                            break;
                        }
                        case 55: {
                            ObjectLists.checkpoints[checkpointIndex] = col*GameMap.tileWidth + 0;
                            ObjectLists.checkpointFlags[checkpointIndex] = true;
                            checkpointIndex++;
                            break;
                        }
                        case 70:
                        case 71:
                        case 72:
                        case 73:
                        case 74:
                        case 75:
                        case 76:
                        case 77:
                        case 78:
                        case 79:
                        case 80:
                        case 81:
                        case 82:
                        case 83:
                        case 84:
                        case 85:
                        case 86:
                        case 87:
                        case 88:
                        case 89: {
                            ObjectLists.pickups[pickupIndex][0] = pickupIndex;
                            ObjectLists.pickups[pickupIndex][1] = this.layers[5].tiles[row][col] - 1 + ObjectLists.pickupBase;
                            ObjectLists.pickups[pickupIndex][2] = col*GameMap.tileWidth + 0;
                            ObjectLists.pickups[pickupIndex][3] = row*GameMap.tileHeight + 0;
                            // Pickups leave slot 4 at its default 0 and mark their kind in
                            // itemFlags through pickupBase.
                            ObjectLists.pickups[pickupIndex][5] = 14;
                            ObjectLists.itemFlags[this.layers[5].tiles[row][col] - 1 + ObjectLists.pickupBase] = true;
                            pickupIndex++;
                            break;
                        }
                        case 99: {
                            // Signs keep only the x pixel of their column.
                            ObjectLists.signs[signIndex] = col*GameMap.tileWidth + 0;
                            ObjectLists.signFlags[signIndex] = true;
                            signIndex++;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * The buffer keeps tile (col, row) at cell (col % viewTilesX, row % viewTilesY), so when the
     * camera crosses a tile boundary only the exposed strips are drawn. With viewTilesX 16, moving
     * from tile 3 to 4 draws column 19 into cell 3 and sets scrollTileX to 4. The buffer is then
     * blitted as four quadrants so its wrap seam lands in the right place on screen.
     */
    public final void renderMap(Graphics g) {
        this.camTileX = cameraX/GameMap.tileWidth;
        this.camTileY = cameraY/GameMap.tileHeight;
        if (this.camTileX != this.lastTileX || this.camTileY != this.lastTileY) {
            // The full-view draw happens only when nothing has been drawn yet and the camera sits
            // at or before tile 0, 0.
            if (this.camTileX <= 0 && this.camTileY <= 0 && this.lastTileX == -1 && this.lastTileY == -1) {
                this.drawBaseTiles(this.camTileX, this.camTileY, this.camTileX + this.viewTilesX, this.camTileY + this.viewTilesY);
            }
            else {
                // Moving right draws the columns between the old and new right edges; moving left
                // draws those between the new and old left edges. A jump of several tiles draws
                // several columns.
                if (this.camTileX > this.lastTileX) {
                    this.drawBaseTiles(this.lastTileX + this.viewTilesX, this.camTileY, this.camTileX + this.viewTilesX, this.camTileY + this.viewTilesY);
                }
                else if (this.camTileX < this.lastTileX) {
                    this.drawBaseTiles(this.camTileX, this.camTileY, this.lastTileX, this.camTileY + this.viewTilesY);
                }
                // Rows follow the same rule as columns, with the top and bottom edges.
                if (this.lastTileY < this.camTileY) {
                    this.drawBaseTiles(this.camTileX, this.lastTileY + this.viewTilesY, this.camTileX + this.viewTilesX, this.camTileY + this.viewTilesY);
                }
                else if (this.lastTileY > this.camTileY) {
                    this.drawBaseTiles(this.camTileX, this.camTileY, this.camTileX + this.viewTilesX, this.lastTileY);
                }
                // The buffer cell holding the top-left visible tile becomes the split point for
                // the quadrant blit.
                this.scrollTileX = this.camTileX%this.viewTilesX;
                this.scrollTileY = this.camTileY%this.viewTilesY;
            }
            this.lastTileX = this.camTileX;
            this.lastTileY = this.camTileY;
            // Storing the pixel corner lets the offsets below hold only the sub-tile scroll, which
            // for a non-negative camera lies between minus one tile and 0.
            this.tileOriginX = this.lastTileX*GameMap.tileWidth;
            this.tileOriginY = this.lastTileY*GameMap.tileHeight;
        }
        // the map buffer wraps around, so it is drawn as four quadrants
        this.splitX = this.scrollTileX*GameMap.tileWidth;
        this.rightWidth = this.viewWidth - this.splitX;
        this.splitY = this.scrollTileY*GameMap.tileHeight;
        this.bottomHeight = this.viewHeight - this.splitY;
        this.offsetX = this.tileOriginX - GameMap.cameraX;
        this.offsetY = this.tileOriginY - GameMap.cameraY;
        // Each call copies one buffer quadrant to the swapped screen position: the top-left buffer
        // part goes to the bottom-right of the view, and so on.
        GameMap.drawRegion(g, this.mapBuffer, 0, 0, this.splitX, this.splitY, this.offsetX + this.rightWidth, this.offsetY + this.bottomHeight);
        GameMap.drawRegion(g, this.mapBuffer, this.splitX, 0, this.rightWidth, this.splitY, this.offsetX, this.offsetY + this.bottomHeight);
        GameMap.drawRegion(g, this.mapBuffer, 0, this.splitY, this.splitX, this.bottomHeight, this.offsetX + this.rightWidth, this.offsetY);
        GameMap.drawRegion(g, this.mapBuffer, this.splitX, this.splitY, this.rightWidth, this.bottomHeight, this.offsetX, this.offsetY);
        // drawRegion leaves the clip on the map band, so the full screen clip is restored for
        // later drawing.
        g.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
    }

    /**
     * Layer 1 scrolls at half the camera speed, since setCamera sets layer1ScrollX to x / 2.
     */
    public final void renderLayer1(Graphics g) {
        this.drawLayerTiles(g, 1, 0 - GameMap.layer1ScrollX, GameMap.cameraY);
    }

    /**
     * Layer 3 scrolls with the camera and is drawn 48 pixels higher.
     */
    public final void renderLayer3(Graphics g) {
        this.drawLayerTiles(g, 3, 0 - GameMap.cameraX, GameMap.cameraY - 48);
    }

    /**
     * Layer 4 scrolls with the camera at full speed.
     */
    public final void renderLayer4(Graphics g) {
        this.drawLayerTiles(g, 4, -GameMap.cameraX, GameMap.cameraY);
    }

    /**
     * Scrolls the prerendered overlay at a third of the camera speed and tiles it horizontally.
     * With width 256 and parallaxX 300 the offset is 44, so copies land at x -44 and 212; two
     * copies cover the screen because the overlay is one tile wider than it.
     */
    public final void drawOverlay(Graphics g) {
        final int overlayOffset = this.parallaxX%this.overlayBuffer.getWidth();
        g.drawImage(this.overlayBuffer, -overlayOffset + this.overlayBuffer.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.overlayBuffer, -overlayOffset, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws every row of a layer over a column window from two before to viewTilesX + 1 after the
     * scroll position, clamped to the layer. Layer 1 divides its half-speed scroll by a fixed
     * 16-pixel column width, while layers 3 and 4 use the camera tile. Each tile is anchored
     * bottom-left, so images taller than a tile extend upward.
     */
    private final void drawLayerTiles(Graphics g, final int layerIndex, final int offsetX, final int offsetY) {
        int startCol = 0;
        int endCol = 0;
        switch (layerIndex) {
            case 1: {
                startCol = GameMap.layer1ScrollX/16 - 2;
                endCol = GameMap.layer1ScrollX/16 + this.viewTilesX + 1;
                if (startCol <= 0) {
                    startCol = 0;
                }
                if (endCol >= this.layers[layerIndex].cols) {
                    endCol = this.layers[layerIndex].cols;
                    break;
                }
                break;
            }
            case 3: {
                startCol = this.camTileX - 2;
                endCol = this.camTileX + this.viewTilesX + 1;
                if (startCol <= 0) {
                    startCol = 0;
                }
                if (endCol >= this.layers[layerIndex].cols) {
                    endCol = this.layers[layerIndex].cols;
                    break;
                }
                break;
            }
            case 4: {
                startCol = this.camTileX - 2;
                endCol = this.camTileX + this.viewTilesX + 1;
                if (startCol <= 0) {
                    startCol = 0;
                }
                if (endCol >= this.layers[layerIndex].cols) {
                    endCol = this.layers[layerIndex].cols;
                    break;
                }
                break;
            }
        }
        for (int row = 0; row < this.layers[layerIndex].rows; row++) {
            for (int col = startCol; col < endCol; col++) {
                // A layer without a gids array draws nothing at all.
                if (this.layers[layerIndex].gids == null) {
                    return;
                }
                if (this.layers[layerIndex].tiles[row][col] == 0) {
                    continue;
                }
                final MapLayer layer = this.layers[layerIndex];
                // Cell values are one-based; the gid is looked up in the layer's gid list to find
                // its image.
                final int gid = this.layers[layerIndex].tiles[row][col] - 1;
                // image index of the gid, 0 when it is not listed
                int imgIndex = 0;
                // Searching from the end returns the highest matching position when a gid appears
                // twice: gids {4, 9, 4} with gid 4 gives image 2. A gid not in the list draws
                // image 0.
                for (int j = layer.gids.length - 1; j >= 0; j--) {
                    if (gid == layer.gids[j]) {
                        imgIndex = j;
                        break;
                    }
                }
                switch (this.layers[layerIndex].flags[row][col]) {
                    case 0: {
                        // The image bottom sits at (row + rowOffset + 1) * tileH plus the offset;
                        // row 2 with rowOffset 3 and 16-pixel tiles puts it at 96.
                        g.drawImage(this.layers[layerIndex].images[imgIndex], offsetX + (col + this.layers[layerIndex].colOffset)*this.layers[layerIndex].tileW, offsetY + (row + this.layers[layerIndex].rowOffset + 1)*this.layers[layerIndex].tileH, Graphics.BOTTOM | Graphics.LEFT);
                        break;
                    }
                    case 1: {
                        SpriteUtil.drawTransformed(g, this.layers[layerIndex].images[imgIndex], offsetX + (col + this.layers[layerIndex].colOffset)*this.layers[layerIndex].tileW, offsetY + (row + this.layers[layerIndex].rowOffset + 1)*this.layers[layerIndex].tileH, Graphics.BOTTOM | Graphics.LEFT, SpriteUtil.transformMirror);
                        break;
                    }
                    case 2: {
                        SpriteUtil.drawTransformed(g, this.layers[layerIndex].images[imgIndex], offsetX + (col + this.layers[layerIndex].colOffset)*this.layers[layerIndex].tileW, offsetY + (row + this.layers[layerIndex].rowOffset + 1)*this.layers[layerIndex].tileH, Graphics.BOTTOM | Graphics.LEFT, SpriteUtil.flipV);
                        break;
                    }
                    case 3: {
                        SpriteUtil.drawTransformed(g, this.layers[layerIndex].images[imgIndex], offsetX + (col + this.layers[layerIndex].colOffset)*this.layers[layerIndex].tileW, offsetY + (row + this.layers[layerIndex].rowOffset + 1)*this.layers[layerIndex].tileH, Graphics.BOTTOM | Graphics.LEFT, SpriteUtil.flipHV);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Draws layer 2 tiles for columns startX to endX and rows startY to endY, ends exclusive, into
     * their wrapped buffer cells. Only the end bounds are clamped to the map size, so a strip
     * reaching past the map edge draws only the existing tiles.
     */
    private final void drawBaseTiles(final int startX, final int startY, final int endX, final int endY) {
        int endCol;
        if ((endCol = endX) > GameMap.mapCols) {
            endCol = GameMap.mapCols;
        }
        int endRow = endY;
        if (endRow > GameMap.mapRows) {
            endRow = GameMap.mapRows;
        }
        for (int row = startY; row < endRow; row++) {
            // The row's buffer cell wraps, so map row 10 with viewTilesY 8 lands in cell row 2.
            this.cellY = row%this.viewTilesY;
            for (int col = startX; col < endCol; col++) {
                this.cellX = col%this.viewTilesX;
                // Unlike drawLayerTiles, a layer 2 value v indexes images[v - 1] directly without
                // the gid list.
                if (this.layers[2].tiles[row][col] != 0) {
                    switch (this.layers[2].flags[row][col]) {
                        case 0: {
                            // Flags choose the same transforms as in drawStaticTiles; each tile is
                            // clipped to its own cell.
                            drawClipped(this.mapGraphics, this.layers[2].images[this.layers[2].tiles[row][col] - 1], 0, 0, GameMap.tileWidth, GameMap.tileHeight, this.cellX*GameMap.tileWidth, this.cellY*GameMap.tileHeight, 0);
                            break;
                        }
                        case 1: {
                            drawClipped(this.mapGraphics, this.layers[2].images[this.layers[2].tiles[row][col] - 1], 0, 0, GameMap.tileWidth, GameMap.tileHeight, this.cellX*GameMap.tileWidth, this.cellY*GameMap.tileHeight, SpriteUtil.transformMirror);
                            break;
                        }
                        case 2: {
                            drawClipped(this.mapGraphics, this.layers[2].images[this.layers[2].tiles[row][col] - 1], 0, 0, GameMap.tileWidth, GameMap.tileHeight, this.cellX*GameMap.tileWidth, this.cellY*GameMap.tileHeight, SpriteUtil.flipV);
                            break;
                        }
                        case 3: {
                            drawClipped(this.mapGraphics, this.layers[2].images[this.layers[2].tiles[row][col] - 1], 0, 0, GameMap.tileWidth, GameMap.tileHeight, this.cellX*GameMap.tileWidth, this.cellY*GameMap.tileHeight, SpriteUtil.flipHV);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Clipping to one cell keeps an image larger than a tile, or a transformed one, from
     * overwriting neighbouring cells in the wrapped buffer; the clip is then reset to the whole
     * buffer.
     */
    private static void drawClipped(final Graphics graphics, final Image image, final int source_x, final int source_y, final int width, final int height, final int dest_x, final int dest_y, final int transform) {
        graphics.setClip(dest_x, dest_y, width, height);
        SpriteUtil.drawTransformed(graphics, image, dest_x, dest_y, Graphics.TOP | Graphics.LEFT, transform);
        graphics.setClip(0, 0, GameMap.viewWidth, GameMap.viewHeight);
    }

    /**
     * Copies a rectangle of image by clipping to the destination rectangle and drawing the whole
     * image shifted so source point (source_x, source_y) lands on (dest_x, dest_y); everything
     * moves down by panelOffsetY. Source x 64 drawn to dest x 10 places the image at x -54.
     */
    private static void drawRegion(final Graphics graphics, final Image image, final int source_x, final int source_y, final int width, final int height, final int dest_x, final int dest_y) {
        graphics.setClip(dest_x, dest_y + GameMap.panelOffsetY, width, height);
        graphics.drawImage(image, dest_x - source_x, dest_y - source_y + GameMap.panelOffsetY, Graphics.TOP | Graphics.LEFT);
        // Leaves the clip on the whole map band; renderMap resets it to the full screen after the
        // last quadrant.
        graphics.setClip(0, GameMap.panelOffsetY, GameMap.viewWidth, GameMap.viewHeight);
    }

    /**
     * Derives the half-speed and third-speed scroll values from x before clamping, then clamps the
     * camera and, at either limit, replaces those values with ones computed from the limit.
     * rightEdgeX is updated from the unclamped x.
     */
    public static final void setCamera(final int x, final int y) {
        GameMap.cameraX = x;
        GameMap.cameraY = y;
        GameMap.layer1ScrollX = x/2;
        GameMap.parallaxX = x/3;
        // rightEdgeX only increases: with a 240-pixel screen, rightEdgeX 0 and camera 200, 200
        // exceeds 120, so it becomes 80.
        if (GameMap.rightEdgeX + (ScreenConfig.screenWidth >> 1) < GameMap.cameraX) {
            GameMap.rightEdgeX = GameMap.cameraX - (ScreenConfig.screenWidth >> 1);
        }
        // With bounds on, the camera is held between minCameraX and maxCameraX less a screen; the
        // upper check runs second, so it wins when that range is narrower than a screen.
        if (GameState.useCameraBounds) {
            GameMap.cameraX = ((GameMap.cameraX <= GameMap.minCameraX) ? GameMap.minCameraX : GameMap.cameraX);
            GameMap.cameraX = ((GameMap.cameraX >= GameMap.maxCameraX - GameMap.screenWidth) ? (GameMap.maxCameraX - GameMap.screenWidth) : GameMap.cameraX);
            GameMap.layer1ScrollX = ((GameMap.cameraX <= GameMap.minCameraX) ? (GameMap.minCameraX/2) : GameMap.layer1ScrollX);
            GameMap.layer1ScrollX = ((GameMap.cameraX >= GameMap.maxCameraX - GameMap.screenWidth) ? (GameMap.maxCameraX/2 - GameMap.screenWidth/2) : GameMap.layer1ScrollX);
            GameMap.parallaxX = ((GameMap.cameraX <= GameMap.minCameraX) ? (GameMap.minCameraX/3) : GameMap.parallaxX);
            GameMap.parallaxX = ((GameMap.cameraX >= GameMap.maxCameraX - GameMap.screenWidth) ? (GameMap.maxCameraX/3 - GameMap.screenWidth/3) : GameMap.parallaxX);
        }
        else {
            // Without bounds, the camera is held inside the map: 100 columns of 16 pixels with a
            // 240-pixel screen give a maximum of 1360, layer1ScrollX 680 - 120 = 560 and parallaxX
            // 533 - 80 = 453 at the right edge.
            GameMap.cameraX = ((GameMap.cameraX <= 0) ? 0 : GameMap.cameraX);
            GameMap.cameraX = ((GameMap.cameraX >= GameMap.mapCols*GameMap.tileWidth - GameMap.screenWidth) ? (GameMap.mapCols*GameMap.tileWidth - GameMap.screenWidth) : GameMap.cameraX);
            GameMap.layer1ScrollX = ((GameMap.cameraX <= 0) ? 0 : GameMap.layer1ScrollX);
            GameMap.layer1ScrollX = ((GameMap.cameraX >= GameMap.mapCols*GameMap.tileWidth - GameMap.screenWidth) ? (GameMap.mapCols*GameMap.tileWidth/2 - GameMap.screenWidth/2) : GameMap.layer1ScrollX);
            GameMap.parallaxX = ((GameMap.cameraX <= 0) ? 0 : GameMap.parallaxX);
            GameMap.parallaxX = ((GameMap.cameraX >= GameMap.mapCols*GameMap.tileWidth - GameMap.screenWidth) ? (GameMap.mapCols*GameMap.tileWidth/3 - GameMap.screenWidth/3) : GameMap.parallaxX);
        }
        // Vertical position is forced to 0 after clamping, so the y argument has no lasting effect
        // and the map scrolls only horizontally.
        GameMap.cameraY = 0;
    }

    /**
     * Accepts x from one tile left of the camera to the camera plus viewWidth, both inclusive;
     * with camera 100, 16-pixel tiles and viewWidth 256, that is 84 to 356.
     */
    public static final boolean isInView(final int x) {
        if (x >= GameMap.cameraX - 1*GameMap.tileWidth && x <= GameMap.cameraX + GameMap.viewWidth) {
            return true;
        }
        return false;
    }

    /**
     * Converts the pixel to a layer 5 cell and reports blocked for object value 1 and for values
     * 46 to 49, that is kinds 0 and 45 to 48; kinds 45 to 48 also fall inside the hazard range
     * counted by initLevelObjects.
     */
    public final boolean isBlocked(final int x, final int y) {
        return (this.layers[5].tiles[y/GameMap.tileHeight][x/GameMap.tileWidth] - 1 == 45 || this.layers[5].tiles[y/GameMap.tileHeight][x/GameMap.tileWidth] - 1 == 47 || this.layers[5].tiles[y/GameMap.tileHeight][x/GameMap.tileWidth] - 1 == 48 || this.layers[5].tiles[y/GameMap.tileHeight][x/GameMap.tileWidth] - 1 == 46 || this.layers[5].tiles[y/GameMap.tileHeight][x/GameMap.tileWidth] - 1 == 0);
    }

    /**
     * Zeroes the layer 5 cell at the pixel and the cell one column to its right, so isBlocked
     * returns false for both afterwards.
     */
    public final void clearTile(final int x, final int y) {
        this.layers[5].tiles[y/GameMap.tileHeight][x/GameMap.tileWidth] = 0;
        this.layers[5].tiles[y/GameMap.tileHeight][x/GameMap.tileWidth + 1] = 0;
    }
}
