package unnamed;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Game screen singleton holding the game state and the stage dialogue texts.
 */
public final class GameScreen implements PlayerListener {
    /**
     * Created lazily by getInstance and never cleared here, so once built, the same object and all
     * of its fields stay in use for as long as the class stays loaded.
     */
    private static GameScreen instance;
    private int maxIndex;
    private int menuIndex;
    private int[] bestScores;
    private byte menuIndex2;
    private byte actionState;
    private Image background2;
    private int frameCount;
    private long[] timestamps;
    private int[][] battleStats;
    private boolean[] flagTable;
    private int[][] bubbleStates;
    public int nextState;
    private boolean paused;
    private boolean gameOver2;
    private boolean helpOpen;
    private boolean gameOver;
    private int charIndex;
    private int blinkTick2;
    private int cycleTimer;
    private int attackCooldown;
    private int cooldown;
    private int flashTimer;
    private int hpBase;
    private int fadeAlpha2;
    private int[] monsterX;
    private int[] monsterY;
    private int[] monsterDir;
    private int blinkTick;
    private int animTick;
    private int scrollPhase;
    public static boolean soundOn;
    public static boolean active;
    private int[] animFrames;
    private static int bonusIndex;
    private int[] attackBonus;
    private static int animTick2;
    private int cursorPos;
    private static byte animState;
    private static int animFrame;
    private static int animTimer2;
    private static int[] animSequence;
    private byte actionCode;
    private int hurtTimer;
    private int jumpHeight;
    private int animTimer;
    private int fallSpeed;
    private int layoutHeight;
    private int charIndex2;
    private int lineIndex;
    private int columnIndex;
    private int rowIndex;
    private String[] introTexts;
    private int[][] introEvents;
    private String[] namesList;
    private int[][] stageEvents;
    private String[] deathTexts;
    private int[][] deathEvents;
    private String[] battleTexts;
    private int[][] battleEvents;
    private String[] labels;
    private int[][] finalEvents;
    private String[][] dialogTable;
    private int[][] activeRows;
    private int cursorRow;
    private boolean continueFlag;
    private long[][] saveData;
    private static int[] durations;
    private int elapsedTime;
    private int health;
    private int mana;
    private int secondEdge;
    private int tally;
    private int armorId;
    private int countdown2;
    private static int[] bossStats;
    private int offsetIndex;
    private int centerX;
    private int fadeAlpha;
    int messageTimer;
    private int countdown;
    private int clipHeight;
    private int lineTotal;
    private int extraCount;
    int firstLine;
    boolean isAnimating;
    boolean bottomArrowShown;
    private int deathCount;
    private int hintTimer;
    private static int difficulty2;
    private static int chapter;
    private static int progressMax;
    private static int stageCount;
    private static byte barState;
    private static int barTimer;
    private static boolean barVisible;
    private static long currentProgress;
    private static long displayProgress;
    private static long lastSaveTime;
    private static int seed;
    private static byte endingId;
    private static int fadeAlpha3;
    private static boolean eventPending;
    private boolean isBoss;
    private int bossPhase;
    private static byte bossId;
    private int scrollTimer;
    private boolean animating;
    private static boolean inGame;
    private boolean ready;
    private boolean hudVisible;
    private boolean active2;
    private boolean canContinue;
    private static String recordStoreName;
    public static boolean isFirstRun;
    private static Player bgmPlayer2;
    private static VolumeControl volumeControl;

    static {
        new Prompt();
        soundOn = false;
        active = false;
        animState = 0;
        animSequence = new int[]{-3, -3, 3, 3, -3, -3};
        // durations and bossStats begin with the same six values, and the rest of each is zero.
        // They are separate arrays, so editing one leaves the other unchanged.
        durations = new int[]{10, 20, 35, 45, -10, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        bossStats = new int[]{10, 20, 35, 45, -10, 10, 0, 0, 0, 0, 0};
        // Static fields are set once, when the class loads. The constructor never touches them, so
        // building another GameScreen leaves these values as they were. The three long fields
        // below start at 1 rather than Java's default of 0.
        difficulty2 = 1;
        chapter = 1;
        progressMax = 1;
        barVisible = false;
        currentProgress = 1;
        displayProgress = 1;
        lastSaveTime = 1;
        eventPending = false;
        inGame = true;
        recordStoreName = "Berserker_RMS";
        isFirstRun = false;
    }

    /**
     * Builds only instance state: fixed-size work arrays and the dialogue tables. The constructor
     * is public, so one shared instance is kept only when callers go through getInstance.
     */
    public GameScreen() {
        String[] stageNames = new String[]{"\u672b\u65e5\u4e4b\u68ee", "\u5bc6\u6797\u5e7d\u5149", "\u5669\u68a6\u57ce\u5821",
                "\u8be1\u5f02\u5730\u7a74", "\u8352\u5e9f\u795e\u6bbf"};
        this.maxIndex = 0;
        this.menuIndex = 0;
        this.bestScores = new int[5];
        this.menuIndex2 = 0;
        this.actionState = 0;
        this.background2 = null;
        this.frameCount = 0;
        this.timestamps = new long[1];
        this.battleStats = new int[3][4];
        this.flagTable = new boolean[3];
        this.bubbleStates = new int[20][5];
        this.nextState = 0;
        this.paused = false;
        this.gameOver2 = false;
        this.helpOpen = false;
        this.gameOver = false;
        this.charIndex = 0;
        this.blinkTick2 = 0;
        this.cycleTimer = 0;
        this.attackCooldown = 0;
        this.cooldown = -20;
        this.flashTimer = 0;
        this.hpBase = 1;
        this.fadeAlpha2 = 1;
        this.monsterX = new int[]{-25, -25, -25};
        this.monsterY = new int[]{-5, 6, -1};
        this.monsterDir = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        this.blinkTick = 0;
        this.animTick = 0;
        this.scrollPhase = 0;
        this.animFrames = new int[]{-20, -35, -45, -60, 0, 0, 0};
        this.attackBonus = new int[]{10, 25, 45, 80, -3, 3};
        this.cursorPos = 0;
        this.actionCode = 0;
        this.introTexts = new String[]{"\u5c31\u662f\u8fd9\u91cc\u4e48\u2026\u2026\n\u8fd9\u4efd\u6740\u622e\u7684\u6c14\u606f\u4e00\u76f4\u90fd\u6ca1\u6709\u6539\u53d8\u5462\u2026",
                "\uff12\u952e\u5411\u4e0a\u79fb\u52a8\uff18\u952e\u5411\u4e0b\u79fb\u52a8\uff14\u952e\u5411\u5de6\u79fb\u52a8\uff16\u952e\u5411\u53f3\u79fb\u52a8\uff11\u952e\u5411\u540e\u6025\u9000\uff13\u952e\u5411\u524d\u51b2\u523a\uff15\u952e\u666e\u901a\u653b\u51fb\uff0c\u51fa\u62db\u4e0e\u6536\u62db\u901f\u5ea6\u5feb\u653b\u51fb\u529b\u4f4e\uff0c\u53ef\u8fde\u7eed\u653b\u51fb\uff14\u6b21\u3002\n\uff17\u952e\u53d1\u52a8\u5fc5\u6740\u6280\uff0c\u51fa\u62db\u4e0e\u6536\u62db\u901f\u5ea6\u7a0d\u6162\uff0c\u653b\u51fb\u529b\u9ad8\uff0c\u6d88\u8017\u84dd\u8272\u6280\u91cf\u503c\u3002\n\uff0a\u952e\u7206\u6c14\uff0c\u9ec4\u8272\u6012\u6c14\u69fd\u84c4\u6ee1\u5448\u95ea\u5149\u72b6\u6001\u65f6\u624d\u53ef\u4ee5\u53d1\u52a8\uff0c\u53d1\u52a8\u540e\u6301\u7eed\u6d88\u8017\u6012\u6c14\u503c\u3002\n\u72c2\u66b4\u671f\u95f4\u4f7f\u7528\u5fc5\u6740\u6280\u4e0d\u6d88\u8017\u6280\u91cf\u503c\u3002\n\u6309\u53f3\u8f6f\u952e\u8fdb\u5165\u80fd\u529b\u4e0e\u6280\u80fd\u754c\u9762\uff0c\u53ef\u7528\u6740\u654c\u83b7\u5f97\u7684\u7ecf\u9a8c\u503c\u63d0\u5347\u80fd\u529b\u83b7\u5f97\u65b0\u7684\u6280\u80fd\u3002\n\u4e60\u5f97\u7684\u65b0\u6280\u80fd\u9700\u8981\u88c5\u5907\u540e\u65b9\u53ef\u4f7f\u7528\uff0c\u88c5\u5907\u540e\u53ef\u4ee5\u4efb\u610f\u7f16\u6392\u987a\u5e8f\u6253\u51fa\u591a\u6837\u7684\u8fde\u6280\u3002",
                "\u6728\u724c\u4e0a\u597d\u50cf\u5199\u4e86\u4e9b\u4ec0\u4e48\u3002\n\uff3b\u964c\u751f\u7684\u65c5\u4eba\u554a\uff3d\n\uff3b\u8e0f\u5165\u524d\u65b9\u7684\u7981\u5730\u4e4b\u65f6\uff3d\n\uff3b\u4f60\u7684\u9aa8\u8089\uff3d\n\uff3b\u5fc5\u5c06\u88ab\u51b0\u51b7\u72c2\u66b4\u7684\u5de8\u77f3\u57cb\u846c\uff3d",
                "\u5475\u5475\u2026\n\u6709\u8da3\u7684\u8b66\u544a\u3002\n\u4e0d\u53bb\u5230\u7981\u5730\u7684\u8bdd\uff0c\u8fd8\u771f\u5bf9\u4e0d\u8d77\u6211\u7684\u597d\u5947\u5fc3\u5462\uff5e",
                "\u2026\u5165\u4fb5\u8005\u53d1\u73b0\u2026\n\u2026\u7981\u5730\u2026\u6d88\u706d\u2026\u57cb\u846c\u2026",
                "\u5514\u2026\u5757\u5934\u5012\u662f\u86ee\u5927\u7684\uff5e\n\u5728\u6211\u7684\u5927\u5251\u9762\u524d\uff0c\u4f60\u8fd9\u4e00\u644a\u7834\u77f3\u5934\u8fd8\u662f\u8001\u8001\u5b9e\u5b9e\u7684\u5f85\u5728\u70c2\u6ce5\u91cc\u5427\uff01"};
        // Each row is a flat list of value pairs. The second value of every pair runs from 0 to 5
        // across the rows, one per entry of introTexts. Inserting or removing a text shifts these
        // numbers and the arrays must be edited together.
        this.introEvents = new int[][]{{0, 0, 6, 1}, {6, 2, 0, 3}, {1, 4, 0, 5}};
        this.namesList = new String[]{"\u6728\u724c\u4e0a\u597d\u50cf\u5199\u4e86\u4e9b\u4ec0\u4e48\u3002\n\uff3b\u72c2\u5984\u7684\u964c\u751f\u4eba\u554a\uff3d\n\uff3b\u65e0\u77e5\u7684\u6267\u62d7\u5c06\u5524\u6765\u6697\u591c\u5229\u722a\uff3d\n\uff3b\u5b83\u4eec\u4f1a\u6495\u788e\u4f60\u7684\u76ae\uff3d\n\uff3b\u996e\u5c3d\u4f60\u5931\u53bb\u6e29\u5ea6\u7684\u8840\u6db2\uff3d",
                "\u771f\u662f\u8d8a\u6765\u8d8a\u6709\u8da3\u4e86\u3002\n\u8fd9\u6b21\u53c8\u4f1a\u662f\u4ec0\u4e48\u5462\u2026\u2026\u2026\u2026\u8fd8\u771f\u662f\u671f\u5f85\u554a\u3002",
                "\u7ad9\u4f4f\uff01\u4eba\u7c7b\uff01\n\u73b0\u5728\u56de\u5934\u7684\u8bdd\u8fd8\u6765\u5f97\u53ca\uff0c\u5feb\u6eda\u56de\u53bb\uff01\u90a3\u4f4d\u5927\u4eba\u4e0d\u60f3\u89c1\u5230\u4f60\uff01",
                "\u90a3\u4f4d\u5927\u4eba\u4e48\u2026\n\u8be5\u56de\u5934\u7684\u662f\u4f60\u4eec\u554a\u6211\u53ef\u7231\u7684\u5c0f\u732b\u4eec\uff5e\n\u88ab\u5927\u5251\u6253\u5230\u5c41\u80a1\u53ef\u662f\u5f88\u75bc\u7684\u54e6\uff5e",
                "\u53ef\u6076\uff01\u8be5\u6b7b\u7684\u4eba\u7c7b\u7adf\u6562\u5c0f\u77a7\u6211\u4eec\uff01\n\u6495\u788e\u4f60\uff01\u6495\u788e\u4f60\uff01\uff01\uff01"};
        // Rows differ in length (4 and 6 values) but always hold whole pairs. The second values
        // run from 0 to 4, one per entry of namesList.
        this.stageEvents = new int[][]{{6, 0, 0, 1}, {2, 2, 0, 3, 2, 4}};
        this.deathTexts = new String[]{"\u6728\u724c\u4e0a\u597d\u50cf\u5199\u4e86\u4e9b\u4ec0\u4e48\u3002\n\uff3b\u5229\u5203\u65e0\u6cd5\u4f24\u5bb3\u4e4b\u7269\uff3d\n\uff3b\u9ab8\u9aa8\uff3d\n\uff3b\u5730\u72f1\uff3d\n\uff3b\u4e0d\u6b7b\u4e4b\u7075\uff3d",
                "\u5982\u6b64\u90aa\u6076\u7684\u4e1c\u897f\u90fd\u88ab\u4f60\u53ec\u5524\u51fa\u6765\u4e86\u4e48\u2026\n\u7a46\u62c9\u8fbe\u5c14\u2026\u2026\u4f60\u5230\u5e95\u5e72\u4e86\u4e9b\u4ec0\u4e48\u2026\u2026\uff1f",
                "\u51fa\u73b0\u4e86\u4e48\uff0c\u4e0d\u7965\u7684\u9ab8\u7075\u4eec\u3002\n\u73b0\u4e16\u4e0d\u662f\u4f60\u4eec\u5e94\u8be5\u5b58\u5728\u7684\u5730\u65b9\u3002\n\u5c31\u7528\u6211\u624b\u4e2d\u7684\u5251\uff0c\u5c06\u4f60\u4eec\u9001\u56de\u5230\u5f02\u754c\u5427\uff01"};
        this.deathEvents = new int[][]{{6, 0, 0, 1}, {0, 2}, {0, 3}};
        this.battleTexts = new String[]{"\u611f\u53d7\u5230\u4e86\u2026\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u8fd9\u88ab\u8bc5\u5492\u7684\u72c2\u6c14\u2026\n\u7a46\u62c9\u8fbe\u5c14\u2026",
                "\u6728\u724c\u4e0a\u597d\u50cf\u5199\u4e86\u4e9b\u4ec0\u4e48\u3002\n\uff3b\u6b7b\u4ea1\u7684\u524d\u8def\uff3d\n\uff3b\u8165\u7ea2\u7684\u5251\u58eb\uff3d\n\uff3b\u88ab\u8840\u8bc5\u5492\u7684\u989c\u8272\uff3d\n\uff3b\u7075\u9b42\u4e0e\u529b\u91cf\u7684\u4ea4\u6362\uff3d",
                "\u5c31\u90a3\u4e48\u6e34\u671b\u529b\u91cf\u4e48\u2026\n\u7a46\u62c9\u8fbe\u5c14\u2026\u5982\u679c\u8fd9\u5c31\u662f\u4f60\u7684\u610f\u5fd7\u7684\u8bdd\u2026\n\u6211\u2026\u2026\u2026\u2026",
                "\u90a3\u706b\u7ea2\u7684\u5934\u53d1\u2026\u83b1\u62c9\u4e48\u2026\n\u8fd9\u529b\u91cf\u2026\n\u8fd9\u4ece\u672a\u6709\u8fc7\u7684\u4f53\u9a8c\u2026\n\u83b1\u62c9\u2026\u4f60\u7684\u8eab\u4e0a\u4e5f\u540c\u6837\u6709\u7740\u8fd9\u79cd\u6c14\u606f\u2026\n\u52a0\u5165\u6211\u2026\u6216\u6210\u4e3a\u8840\u796d\u2026\u2026",
                "\u88ab\u529b\u91cf\u62bd\u79bb\u4e86\u5fc3\u667a\u7684\u4f60\u5df2\u7ecf\u4e0d\u662f\u6211\u8ba4\u8bc6\u7684\u90a3\u4e2a\u7a46\u62c9\u8fbe\u5c14\u4e86\uff01\n\u62d4\u5251\u5427\uff01\u90aa\u5251\u7684\u65b0\u4e3b\u4eba\uff01"};
        // The first row holds a single pair. The second values run from 0 to 4, one per entry of
        // battleTexts.
        this.battleEvents = new int[][]{{0, 0}, {6, 1, 0, 2}, {4, 3, 0, 4}};
        this.labels = new String[]{"\u4e00\u5207\u90fd\u7ed3\u675f\u4e86\u2026\u2026\n\u5b89\u606f\u5427\u2026\u7a46\u62c9\u8fbe\u5c14\u2026\n\u4e0e\u6211\u7684\u56de\u5fc6\u4e00\u8d77\u57cb\u846c\u2026",
                "\u6728\u724c\u4e0a\u597d\u50cf\u5199\u4e86\u4e9b\u4ec0\u4e48\u3002\n\uff3b\u6c38\u6052\u7684\u529b\u91cf\uff3d\n\uff3b\u5951\u7ea6\u8005\uff3d\n\uff3b\u86ca\u60d1\uff3d\n\uff3b\u4fb5\u8680\uff3d\n\uff3b\u5316\u4e3a\u6697\uff3d\n\uff3b\u4e0e\u5149\u76f8\u5bf9\u7684\u8363\u8000\uff3d",
                "\u8fd9\u662f\u2026\u6211\u2026\uff1f\uff01\n\u600e\u2026\u2026\u600e\u4e48\u53ef\u80fd\u2026\u2026\uff1f\uff01\n\u96be\u9053\u662f\u90aa\u5251\u4e4b\u9b42\u2026\u2026\uff1f\uff01",
                "\u83b1\u62c9\uff0c\u6301\u6709\u529b\u91cf\u7684\u4eba\u554a\u2026\n\u629b\u5f00\u90a3\u4e9b\u5351\u5fae\u7684\uff0c\u5c5e\u4e8e\u4eba\u7c7b\u7684\u610f\u5fd7\u5427\u3002\n\u4e0e\u6211\u878d\u5408\uff0c\u5b8c\u6210\u8fd9\u5951\u7ea6\u7684\u4eea\u5f0f\uff0c\u5316\u4e3a\u6697\u4e0e\u6df7\u6c8c\uff0c\u541b\u4e34\u8fd9\u6b7b\u6c14\u6c89\u6c89\u7684\u5927\u9646\u3002",
                "\u4ee5\u4e3a\u6211\u4f1a\u6b65\u7a46\u62c9\u8fbe\u5c14\u7684\u540e\u5c18\u4e48\uff1f\n\u522b\u5c0f\u770b\u4e86\u4eba\u7c7b\u7684\u610f\u5fd7\uff01\n\u7a81\u7834\u56e0\u679c\u7684\u547d\u8fd0\uff01\uff01\n\u631a\u53cb\u7684\u6267\u5ff5\u70d9\u5370\u6b64\u8eab\uff01\uff01\n\u6211\u4f1a\u7528\u8fd9\u53cc\u624b\uff01\uff01\u5c06\u65e0\u5c3d\u7684\u9ed1\u6697\u5316\u4e3a\u5149\u660e\uff01\uff01\n\u4f60\u4ee5\u4e3a\u6211\u662f\u8c01\uff01\uff01\uff01\uff01",
                "\u5514\u5514\u5514\u2026\u2026\u5c31\u662f\u8fd9\u6837\u2026\u2026\n\u706b\u7ea2\u7684\u73ab\u7470\u5251\u58eb\u83b1\u62c9\u3002\n\u5373\u5c06\u7184\u706d\u7684\u7075\u9b42\uff0c\u5f31\u5c0f\u7684\u6323\u624e\u2026\u2026\n\u6211\u4f1a\u6495\u788e\u4f60\u7684\u5fc3\u7075\u6295\u5165\u70c8\u7130\u7684\u5730\u72f1\uff01\uff01\u8ba9\u4f60\u53d1\u51fa\u626d\u66f2\u800c\u7f8e\u5999\u7684\u54c0\u568e\uff01\uff01"};
        // The last row holds four pairs. The second values run from 0 to 5, one per entry of
        // labels.
        this.finalEvents = new int[][]{{0, 0}, {6, 1}, {0, 2, 5, 3, 0, 4, 5, 5}};
        new StringBuffer();
        this.cursorRow = 0;
        this.continueFlag = false;
        // 11 rows of 10 longs, all zero until filled.
        this.saveData = new long[11][10];
        this.countdown2 = 0;
        this.fadeAlpha = 0;
        this.firstLine = 0;
        this.isAnimating = false;
        this.bottomArrowShown = false;
        this.deathCount = 0;
        this.hintTimer = 0;
        this.isBoss = false;
        this.animating = false;
        this.ready = true;
        this.hudVisible = true;
        this.active2 = true;
        this.canContinue = true;
    }

    // ===== Singleton =====
    public static GameScreen getInstance() {
        // The check and the assignment are not synchronized. The first call must come from a
        // single thread, or two callers could each construct and keep a different instance.
        if (instance == null) instance = new GameScreen();
        return instance;
    }
}
