/*
 * Is the static record of a stage's objects. GameMap.loadMap fills the lists. GameState.play and
 * fight read them and move the spawned and passed counters forward, clearing the matching trigger
 * and sign flags as each is passed.
 */
package unnamed;

/**
 * The object lists GameMap.loadMap fills from a map's object layer, sorted by x, with the flags of
 * the kinds present and the count of entries of each list already spawned or passed.
 */
public final class ObjectLists {

    public static final int itemBase = -10, enemyBase = -30, hazardBase = -40, pickupBase = -70;

    /** Rows {index, kind, x, y, state, category}; hazards have no category. */
    public static int[][] items, pickups, enemies, hazards;
    /** x of each trigger (dialogue), checkpoint and sign (fight) cell. */
    public static int[] triggers, checkpoints, signs;
    public static boolean[] triggerFlags, checkpointFlags, signFlags;
    public static boolean[] itemFlags, enemyFlags, hazardFlags;

    public static int enemyCount, triggerCount, checkpointCount;
    /** Entries of enemies, items, pickups, hazards, signs and triggers already spawned or passed. */
    public static int enemiesSpawned, itemsSpawned, pickupsSpawned, hazardsSpawned, signsPassed, triggersPassed;
    /** Enemies beaten on this stage. */
    public static int score;
    /**
     * reset clears only cursor; the spawned and passed counters are left as they are.
     */
    public static int cursor;
    public static int updates;

    public static void reset() {
        cursor = 0;
    }
}
