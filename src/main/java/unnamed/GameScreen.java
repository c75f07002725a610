package unnamed;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Implements PlayerListener, so it must provide playerUpdate, the one method that interface
 * declares.
 */
public final class GameScreen implements PlayerListener {
    private int loadProgress;
    /**
     * Static, so it starts null once per class load and is shared by every GameScreen; creating a
     * new screen does not clear it.
     */
    private static GameScreen instance = null;
    private Image background2;
    private Image background3;
    private Image bgImage;
    private Image barBgImage;
    private Image backgroundImage4;
    private Image buttonImage2;
    private Image barImage;
    /**
     * Static arrays with no initializer stay null until assigned, and indexing them before then
     * throws NullPointerException. Being static, they are shared by all instances.
     */
    private static Image[] animFrames2;
    /**
     * Short tables only hold values from -32768 to 32767; larger values wrap when cast in.
     */
    private static short[][] animSequence2;
    private static short[][] cmdPointFdat;
    private static short[] cmdPointPdat;
    private Image hpBarImage;
    private Image barWidthA;
    private Image effectImage;
    private Image backgroundImage3;
    private short animStep;
    private Image bantouRedImg;
    private Image arrowImage2;
    private Image flashImage;
    private Image cmdOkImage;
    private Image cmdBackImage;
    private Image backgroundImage;
    private Image cmdMsgImg;
    private Image cmdBoardImage;
    private Image backgroundImage2;
    private Image arrowImage;
    private Image borderEdge;
    private Image buttonImage;
    private Image bottomBoardImage;
    private Image continueGameImg;
    private Image backMenuImg;
    private Image brightMsgCmdImage;
    private Image abImage1;
    private Image abImage2;
    private Image bossImage;
    private Image frameImage2;
    private Image skillNullImg;
    private Image mpActiveImg;
    private Image gateImage;
    private Image hpActiveImg;
    private Image frameImage3;
    private Image bannerBoardImg;
    private Image comboBoardImg;
    private Image cursorImage;
    private Image frameImage;
    private Image skillAtkImg;
    private Image expTextImg;
    private Image barImage2;
    private Image countTextImage;
    private Image myExpNumImg;
    private Image blastImage;
    private Image bannerTextImg;
    private Image bantouBlackImg;
    private Image bannerImage;
    private Image hpMsgImg;
    private Image bridgeImage;
    private Image comboNumImg;
    private Image comboTextImg;
    private Image indicatorImage;
    private Image bushImage;
    private Image hatImage;
    private Image optionIconsImage;
    private Image fieldMarker;
    private Image helmetImage;
    private Image bootImage;
    private Image backdropImage;
    private Image copyrightBoardImage;
    private Image copyrightTextImage;
    /**
     * Fixed at three slots, so valid indices are 0 to 2. Each slot stays null until an image is
     * stored.
     */
    private Image[] bubbleImages = new Image[3];
    private static Image[] cachedImages;
    private static short[][] enemyData;
    private static short[][] itemData;
    private static short[] levelData;
    private Image aboutImage;
    private Image boardSImage;
    private Image headerImage;
    private Image arrowIcon;
    private Image cursorImage2;
    private Image itemBorderImg;
    private Image cursorImg;
    private Image barTile;
    /**
     * Fixed at five slots, indices 0 to 4, each null until filled.
     */
    private Image[] cachedImages2 = new Image[5];
    private Image heartImage;
    private Image mapFrame2Image;
    private Image fiveDGImg;
    private Image coinIconImage;
    private Image fiveMarkDGImg;
    private Image extraImage;
    private Image auraImage;
    private Image bottomCapImage;
    private Image ghostImage;
    private Image pointer;
    private Image dustImage;
    private Image overLeftImage;
    private Image leftIcon;
    private Image enemyBarImg;
    private Image bossBarImg;
    private Image avatarSheet;
    private Image bulletImage;
    private Image gameTipBoardImage;
    /**
     * Public and mutable, so any holder of the screen can rewrite these, including the 1000 in the
     * last slot. Starts as 0, 0, 1, 1000.
     */
    public int[] progressValues = {0, 0, 1, 1000};
    /**
     * Three slots whose starting values match the first three of progressValues.
     */
    private int[] stepValues = {0, 0, 1};
    private int counter = 0;
    private boolean confirmPending = false;
    public int coinCount;
    public int killCount;
    /**
     * Ten rows, so a row index must stay within 0 to 9 or Java throws
     * ArrayIndexOutOfBoundsException. The first column starts at 0 in every row. The other two
     * rise with the row, from 2000 and 1000 up to 20000 and 9999.
     */
    private int[][] hpTable = {{0, 2000, 1000}, {0, 3500, 1500}, {0, 4800, 2000},
            {0, 5600, 2500}, {0, 7900, 3500}, {0, 8800, 4500}, {0, 9100, 5500},
            {0, 12000, 7000}, {0, 17000, 8500}, {0, 20000, 9999}};
    /**
     * Ten rows, like hpTable. The middle column is not strictly increasing, since rows 0 and 1
     * both hold 3000. The last column rises from 150 to 999.
     */
    private int[][] bonusRecords = {{0, 3000, 150}, {0, 3000, 300}, {0, 4000, 450},
            {0, 5000, 600}, {0, 6000, 700}, {0, 7000, 750}, {0, 8000, 800},
            {0, 9000, 850}, {0, 10000, 900}, {0, 20000, 999}};
    /**
     * Static and shared by all instances. Column 2 equals its own row index, 0 to 9. Columns 3 and
     * 4 are not sorted by row: row 4 holds 2800 after row 3's 3600, and row 4's 80 is above row
     * 5's 55.
     */
    private static int[][] monsterStats = {{0, 3000, 0, 1200, 30},
            {0, 3000, 1, 2000, 35}, {0, 3200, 2, 2800, 40},
            {0, 5000, 3, 3600, 45}, {0, 5500, 4, 2800, 80},
            {0, 8000, 5, 4800, 55}, {0, 8600, 6, 5600, 90},
            {0, 10000, 7, 6400, 80}, {0, 13000, 8, 7500, 100},
            {0, 20000, 9, 9999, 233}};
    /**
     * The second value of each pair equals its row index and the first is always 0 here. Ten rows
     * match the other tables.
     */
    private static int[][] indexPairs = {{0, 0}, {0, 1}, {0, 2}, {0, 3}, {0, 4},
            {0, 5}, {0, 6}, {0, 7}, {0, 8}, {0, 9}};
    /**
     * Ten rows of four ints, all zero until written. The row count matches the ten-row tables
     * above.
     */
    private int[][] itemTable = new int[10][4];
    /**
     * Starts at 3 for each new instance.
     */
    private int levelCount = 3;
    private static int sharedValueA;
    private static int sharedValueB;
    private static int sharedValueI;
    /**
     * The three '\n' separators split this into four lines.
     */
    private String aboutText = "\u5730\u4e0b\u57ce\u4e0e\u516d\u5251\u58eb\n 1.0.0\n\u6e38\u620f\u5f00\u53d1\u5546:\u793a\u4f8b\u6e38\u620f\u5de5\u4f5c\u5ba4\n\u5ba2\u670d\u7535\u8bdd:000-0000000";
    private String storyText = "\u3000\u3000\u88ab\u516d\u52c7\u58eb\u5c01\u5370\u4e8e\u7981\u5730\u7684\u90aa\u5251\u4e8e\u4e00\u5e74\u524d\u88ab\u76d7\u8d70\u4e86\u3002\n\u3000\u3000\u6000\u7591\u7684\u77db\u5934\u6307\u5411\u7a46\u62c9\u8fbe\u5c14\uff0c\u4ed6\u662f\u516d\u52c7\u58eb\u7684\u540e\u4ee3\u3002\u4e3a\u4e86\u5927\u9646\u7684\u5b89\u5371\uff0c\u4e5f\u4e3a\u4e86\u6d17\u5237\u597d\u53cb\u7684\u5acc\u7591\uff0c\u53e6\u4e00\u4f4d\u516d\u52c7\u58eb\u7684\u540e\u4ee3\uff0c\u62e5\u6709\u72c2\u5251\u4e4b\u540d\u7684\u7ea2\u53d1\u5251\u58eb\u2014\u83b1\u62c9\uff0c\u8e0f\u4e0a\u4e86\u5bfb\u8bbf\u90aa\u5251\u7684\u5f81\u9014\u3002\u7b49\u5f85\u5979\u7684\u5c06\u662f\u6b8b\u9177\u7684\u6218\u6597\uff0c\u548c\u65e0\u6cd5\u9884\u6599\u7684\u7ed3\u5c40\u3002";
    private String gameplayText = "\u3000\u3000\u4e3b\u89d2\u62e5\u6709\u4e24\u628a\u5251\uff0c\u5c0f\u5251\u7684\u666e\u901a\u653b\u51fb\u5a01\u529b\u8f83\u4f4e\uff0c\u4f46\u51fa\u62db\u901f\u5ea6\u5feb\u3002\u5927\u5251\u51fa\u62db\u8f83\u6162\uff0c\u4f46\u5a01\u529b\u5de8\u5927\uff0c\u9700\u8981\u6d88\u8017\u6280\u91cf\u503c\u3002\u5f53\u653b\u51fb\u654c\u4eba\u6216\u88ab\u654c\u4eba\u653b\u51fb\u65f6\uff0c\u6012\u6c14\u503c\u4f1a\u540c\u65f6\u589e\u957f\u3002\u6012\u6c14\u503c\u6da8\u6ee1\u540e\uff0c\u53ef\u4ee5\u53d1\u52a8\u5f3a\u5927\u7684\u72c2\u66b4\u5316\u72b6\u6001\u3002\u7075\u6d3b\u642d\u914d\u4f7f\u7528\u5c0f\u5251\u548c\u5927\u5251\u653b\u51fb\uff0c\u627e\u51c6\u65f6\u673a\u4f7f\u7528\u72c2\u66b4\u6e05\u602a\uff0c\u662f\u4ee5\u4e00\u654c\u591a\uff0c\u723d\u5feb\u611f\u6218\u6597\u7684\u6839\u672c\u3002\u5728\u6cbf\u9014\u51fb\u5012\u602a\u7269\uff0c\u5c06\u83b7\u5f97\u7ecf\u9a8c\u7403\u3002\u79ef\u7d2f\u7ecf\u9a8c\u53ef\u4ee5\u5347\u7ea7\u751f\u547d\u69fd\u548c\u6280\u80fd\u69fd\uff0c\u6216\u8d2d\u4e70\u65b0\u7684\u5927\u5251\u62db\u5f0f\uff0c\u91c7\u53d6\u4e0d\u540c\u7684\u5347\u7ea7\u65b9\u5f0f\uff0c\u53ef\u4ee5\u7075\u6d3b\u5c1d\u8bd5\u4e0d\u540c\u7684\u7b26\u5408\u4e2a\u4eba\u7279\u8272\u7684\u6e38\u620f\u6253\u6cd5\u3002";
    /**
     * The "\n\n" leaves one blank line between the two blocks of entries.
     */
    private String controlsHelpText = "\u83dc\u5355\u754c\u9762\uff1a\n\u65b9\u5411\u952e\u4e0a\uff08\u6216\u6570\u5b57\u952e\uff12\uff09\uff1a\u5411\u4e0a\u79fb\u52a8\n\u65b9\u5411\u952e\u4e0b\uff08\u6216\u6570\u5b57\u952e\uff18\uff09\uff1a\u5411\u4e0b\u79fb\u52a8\n\u65b9\u5411\u952e\u5de6\uff08\u6216\u6570\u5b57\u952e\uff14\uff09\uff1a\u5411\u5de6\u79fb\u52a8\n\u65b9\u5411\u952e\u53f3\uff08\u6216\u6570\u5b57\u952e\uff16\uff09\uff1a\u5411\u53f3\u79fb\u52a8\n\u5de6\u8f6f\u952e\uff08\u6216\u6570\u5b57\u952e\uff15\u6216\u4e94\u5411\u64cd\u7eb5\u6746\u952e\u7684\u4e2d\u95f4\u952e\uff09\uff1a\u786e\u5b9a\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de\n\n\u6e38\u620f\u754c\u9762\uff1a\n\u65b9\u5411\u952e\u4e0a\uff08\u6216\u6570\u5b57\u952e\uff12\uff09\uff1a\u5411\u4e0a\u79fb\u52a8\n\u65b9\u5411\u952e\u4e0b\uff08\u6216\u6570\u5b57\u952e\uff18\uff09\uff1a\u5411\u4e0b\u79fb\u52a8\n\u65b9\u5411\u952e\u5de6\uff08\u6216\u6570\u5b57\u952e\uff14\uff09\uff1a\u5411\u5de6\u79fb\u52a8\n\u65b9\u5411\u952e\u53f3\uff08\u6216\u6570\u5b57\u952e\uff16\uff09\uff1a\u5411\u53f3\u79fb\u52a8\n\u4e94\u5411\u64cd\u7eb5\u6746\u952e\u7684\u4e2d\u95f4\u952e\uff08\u6216\u6570\u5b57\u952e\uff15\uff09\uff1a\u666e\u901a\u653b\u51fb\n\u6570\u5b57\u952e\uff17\uff1a\u7279\u6b8a\u6280\u653b\u51fb\uff0c\u6280\u80fd\u6709\u5bf9\u5e94\u91cd\u7f6e\u65f6\u95f4\n\u6570\u5b57\u952e\uff11\u6216\uff13\uff1a\u524d\u51b2\u6216\u6025\u9000*\u952e\uff1a\u53d1\u52a8\u72c2\u66b4\u5316\u72b6\u6001\n#\u952e\uff1a\u8df3\u8fc7\u5bf9\u8bdd\n\u5de6\u8f6f\u952e\uff1a\u8c03\u51fa\u7cfb\u7edf\u83dc\u5355\u6216\u786e\u8ba4\n\u53f3\u8f6f\u952e\uff1a\u8c03\u51fa\u5347\u7ea7\u83dc\u5355\u6216\u8fd4\u56de\u6216\u8df3\u8fc7\u5bf9\u8bdd";
    /**
     * Starts with five '\n', so five empty lines come before the first text line when split on
     * '\n'.
     */
    private String prologueText = "\n\n\n\n\n\u3000\u3000\u661f\u5149\u5386\uff18\uff17\uff16\u5e74\uff19\u6708\u7684\u67d0\u4e00\u5929\uff0c\u6301\u7eed\uff11\u5e74\u7684\u5149\u4e0e\u6697\u7684\u6218\u4e89\uff0c\u968f\u7740\u90aa\u5251\u4e4b\u4e3b\u2014\u5df4\u9c81\u591a\u7684\u6218\u8d25\u800c\u843d\u4e0b\u5e37\u5e55\u3002\n\u3000\u3000\u4f46\u662f\uff0c\u90a3\u628a\u5145\u6ee1\u7740\u8bc5\u5492\u4e4b\u529b\u7684\u90aa\u5251\u5374\u6ca1\u6709\u4e86\u8e2a\u5f71\u3002\u3000\u3000\u5c81\u6708\u7684\u6d41\u901d\u5c06\u90aa\u5251\u7684\u4e0b\u843d\u5316\u4e3a\u4e86\u4f20\u8bf4\uff0c\u8c01\u80fd\u627e\u5230\u8fd9\u628a\u90aa\u5251\uff0c\u8c01\u4fbf\u80fd\u83b7\u5f97\u541b\u4e34\u5929\u4e0b\u7684\u529b\u91cf\u3002\n\u3000\u3000\u81ea\u79f0\u4e3a\u201c\u5951\u7ea6\u8005\u201d\u7684\u52c7\u58eb\u4eec\uff0c\u6000\u7740\u5404\u81ea\u7684\u76ee\u7684\u8e0f\u4e0a\u4e86\u5bfb\u627e\u90aa\u5251\u7684\u65c5\u7a0b\uff0c\u4e00\u80a1\u7eb7\u4e89\u7684\u6697\u6d41\u9010\u6e10\u7b3c\u7f69\u4e86\u6574\u4e2a\u5927\u9646\u3002 \n";
    /**
     * Also starts with five '\n', matching prologueText.
     */
    private String epilogueText = "\n\n\n\n\n\u3000\u3000\u83b1\u62c9\u6218\u80dc\u4e86\u90aa\u5251\u4e4b\u9b42\u7684\u8bf1\u60d1\uff0c\u4f46\u90aa\u5251\u672c\u4f53\u5374\u4f9d\u7136\u4e0d\u77e5\u6240\u8e2a\u3002\n\u3000\u3000\u83b1\u62c9\u4f9d\u7136\u8981\u80cc\u8d1f\u7740\u8eab\u4e3a\u201c\u5951\u7ea6\u8005\u201d\u7684\u5bbf\u547d\uff0c\u5fcd\u53d7\u7740\u6765\u81ea\u9ed1\u6697\u529b\u91cf\u7684\u4fb5\u8680\uff0c\u7ee7\u7eed\u5979\u7684\u65c5\u7a0b\u3002";
    /**
     * Five entries, so valid indices are 0 to 4.
     */
    private String[] stageIntroTexts = {"\u3000\u3000\u661f\u5149\u5386\uff18\uff17\uff16\u5e74\uff19\u6708\u7684\u4e00\u5929\uff0c\u81ea\u79f0\u83b1\u62c9\uff0c\u80cc\u8d1f\u7740\u5951\u7ea6\u8005\u4e4b\u540d\u7684\u5973\u5251\u58eb\u6765\u5230\u4e86\u672b\u65e5\u68ee\u6797\u3002\u5979\u6b64\u884c\u7684\u76ee\u7684\u65e0\u4eba\u53ef\u77e5...",
            "\u3000\u3000\u68ee\u6797\u6df1\u5904\u6709\u4e00\u79cd\u90aa\u6076\u7684\u529b\u91cf\u8822\u8822\u6b32\u52a8\uff0c\u5f88\u50cf\u4ed6\uff0c\u4f46\u5374\u53c8\u4e0d\u662f\u3002\u65e0\u8bba\u5982\u4f55\uff0c\u83b1\u62c9\u51b3\u5b9a\u8fdb\u5165\u68ee\u6797\uff0c\u63a2\u67e5\u6e05\u695a\u3002",
            "\u3000\u3000\u6839\u636e\u6742\u5175\u4eec\u6240\u8bf4\u7684\uff0c\u524d\u9762\u7684\u57ce\u5821\u4f3c\u4e4e\u4f4f\u7740\u4e86\u4e0d\u5f97\u7684\u5bb6\u4f19\uff0c\u90a3\u5bb6\u4f19\u597d\u50cf\u4e5f\u662f\u5951\u7ea6\u8005\uff0c\u53bb\u770b\u770b\u5427\u3002",
            "\u3000\u3000\u57ce\u5821\u7684\u524d\u9762\u662f\u6b7b\u8def\uff0c\u83b1\u62c9\u53d1\u73b0\u4e86\u4e00\u6761\u5bc6\u9053\uff0c\u4e0d\u77e5\u901a\u5411\u4f55\u5904\uff0c\u5979\u51b3\u5b9a\u4e0b\u53bb\u770b\u770b\u3002",
            "\u3000\u3000\u7ec8\u4e8e\u8d70\u51fa\u4e86\u6d1e\u7a74\uff0c\u8fd9\u91cc\u4f3c\u4e4e\u6709\u79cd\u5f88\u719f\u6089\u7684\u611f\u89c9\uff0c\u83b1\u62c9\u9884\u611f\u5230\u4e00\u573a\u6076\u6218\u5728\u6240\u96be\u514d\u3002"};
    /**
     * Public, with six entries at indices 0 to 5, one more than stageIntroTexts. Indexing both
     * with the same value fails at 5.
     */
    public String[] tipTexts = {"\uff15\u952e\uff1a\u666e\u901a\u653b\u51fb\n\uff17\u952e\uff1a\u5927\u5251\u653b\u51fb\n\uff0a\u952e\uff1a\u72c2\u66b4\u5316",
            "\u3000\u3000\uff17\u952e\u7684\u5927\u5251\u5fc5\u6740\u6280\uff0c\u9700\u8981\u6d88\u8017\u6280\u91cf\u503c\u3002\n\u3000\u3000\u4f7f\u7528\u4e0d\u540c\u7684\uff17\u952e\u6280\u80fd\uff0c\u653b\u51fb\u529b\u548c\u6d88\u8017\u4e5f\u6709\u6240\u4e0d\u540c\uff0c\u7075\u6d3b\u914d\u7f6e\u6280\u80fd\u987a\u5e8f\u662f\u5236\u80dc\u7684\u5173\u952e\u3002",
            "\u3000\u3000\uff11/\uff13\u952e\uff1a\u6025\u9000/\u524d\u51b2\u3000\u3000\u5728\u6e38\u620f\u4e2d\u53ef\u4ee5\u5de7\u5999\u5229\u7528\u6025\u9000\u3001\u524d\u51b2\u6765\u8eb2\u907f\u548c\u653b\u51fb\u3002",
            "\u3000\u3000\u8d2d\u4e70\u4e86\u65b0\u6280\u80fd\u540e\uff0c\u540c\u65f6\u5347\u7ea7\u6280\u91cf\u4e0a\u9650\uff0c\u8fd9\u6837\u53ef\u4ee5\u53d1\u52a8\u66f4\u591a\u6b21\u6570\u7684\u5fc5\u6740\u6280\uff0c\u4f7f\u6218\u6597\u66f4\u8f7b\u677e\u3002",
            "\u3000\u3000\u7075\u6d3b\u4ea4\u66ff\u4f7f\u7528\uff15\u952e\u3001\uff17\u952e\u3001\uff0a\u952e\u72c2\u66b4\uff0c\u5c06\u4f7f\u6218\u6597\u66f4\u6d41\u7545\u723d\u5feb\u3002",
            "\u3000\u3000\uff15\u952e\u548c\uff17\u952e\u7684\u7ec4\u5408\u653b\u51fb\uff0c\u5bf9\u4ed8\u5f3a\u654c\u66f4\u5bb9\u6613\u6253\u51fa\u9ad8\u8fde\u51fb\uff0c\u83b7\u5f97\u9ad8\u8bc4\u4ef7\u3002"};
    private String[] aboutLines;
    private String[] introText;
    private String[] labelsB;
    private String[] controlsText;
    private String[] hintLines;
    private String[][] dialogLines;
    public String[][] hintTexts;
    private String[] menuLabels;
    private int maxIndex;
    private int menuIndex;
    private int[] bestScores;
    /**
     * Static and shared. The initializer runs once at class load, not once per instance.
     */
    private static byte musicMode = 0;
    private byte menuIndex2;
    private byte actionState;
    private Player bgmPlayer;
    private Player menuPlayer;
    private Image overlayImage;
    private int frameCount;
    private long[] timestamps;
    private int[][] battleStats;
    private boolean[] flagTable;
    private int[][] bubbleStates;
    private int mainMenuIndex;
    /**
     * Public and static, so any class can change it, and the change applies to every instance.
     */
    public static int musicVolume = 0;
    public int nextState;
    private boolean paused;
    private boolean gameOver2;
    private boolean helpOpen;
    private boolean gameOver;
    public static int soundIndex;
    private int charIndex;
    private int blinkTick2;
    private byte barMode;
    private int cycleTimer;
    private int attackCooldown;
    private int cooldown;
    private int flashTimer;
    private int comboCount;
    private int hpBase;
    private int fadeAlpha2;
    /**
     * Static byte, limited to -128 to 127, and shared by all instances.
     */
    private static byte currentState;
    private int[] monsterX;
    private int[] monsterY;
    private int[] monsterDir;
    private static int mapOffsetX;
    private static int mapOffsetY;
    /**
     * Static, so these keep their values across GameScreen instances. Only explicit assignment
     * resets them to 0, not construction.
     */
    private static int cameraX = 0;
    private static int frameCounter = 0;
    private int blinkTick;
    private int animTick;
    private Image menuBackground;
    private Image background;
    private int frameTick;
    private int origin;
    private int scrollPhase;
    /**
     * Static bytes shared across instances, each limited to -128 to 127.
     */
    private static byte difficulty;
    private static byte language;
    private static byte battleType;
    private static byte pendingMode;
    /**
     * Public static flags. Without an initializer they start false at class load.
     */
    public static boolean soundOn;
    public static boolean active;
    private static int globalIndex;
    private int[] animFrames;
}
