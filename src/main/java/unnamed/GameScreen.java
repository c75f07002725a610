/*
 * Runs the game's screens and overlays from one shared object: the logo, sound prompt, title
 * backdrop, the main, option, sound and help menus, text pages, stage select, the upgrade shop,
 * the in-play HUD, dialogue, stage results and game over, plus the staged loaders between them.
 * Each screen has a draw method that takes a Graphics and an update or handle method that polls
 * ScreenConfig.isKeyPressed, where keys 14, 17 and 5 confirm and key 18 goes back. Screens change
 * through ScreenConfig.setState or, for in-play states, GameState.setState, often after the
 * close-and-open transition that startMode begins. Loaders add 5 to loadProgress per call and run
 * one step at chosen values. Upgrade ownership lives in hpTable, mpTable, skillTable and
 * storedItems, which saveData and loadData write and read in one fixed order, while saveState
 * keeps an in-memory checkpoint that tickGame restores.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Implements PlayerListener so setPlayer can register the shared instance on each music player.
 * playerUpdate ignores every event. getInstance creates the shared instance, but the constructor
 * is public, and much of the state is static, so static fields hold across all instances.
 */
public final class GameScreen implements PlayerListener {
    /**
     * Progress counter shared by loadAssets, tickMenu, tickTitle, tickGame and updateState. Each
     * adds 5 per call and resets it to 0 once it passes 100. drawLoading and drawProgressBar draw
     * it as a percentage. Because it only ever moves in steps of 5 from 0, a step keyed to a value
     * that is not a multiple of 5 never runs.
     */
    private int loadProgress;
    /**
     * Created on the first getInstance call. Nothing here synchronizes that creation.
     */
    private static GameScreen instance = null;
    private Image background2;
    private Image hudTopImage;
    private Image portraitImage;
    private Image statBarImage;
    private Image statBarTrailImage;
    private Image skillInactiveImage;
    private Image smallDigitsImage;
    /**
     * Frame images for the highlighted menu-entry pointer, loaded at loadAssets step 65. There is
     * one image per four entries of cmdPointPdat.
     */
    private static Image[] cmdPointFrames;
    /**
     * Row 0 is the frame sequence that drawAnimatedIndicator steps through with animStep. Each
     * entry picks a row of cmdPointFdat.
     */
    private static short[][] cmdPointMdat;
    private static short[][] cmdPointFdat;
    private static short[] cmdPointPdat;
    private Image hpBarImage;
    private Image barWidthA;
    private Image soundPromptImage;
    private Image soundSoftKeysImage;
    /**
     * Index into cmdPointMdat[0]. It advances on every drawAnimatedIndicator call that draws a
     * highlighted entry, not once per tick, so a screen that draws two highlighted entries in one
     * frame would step it twice.
     */
    private short animStep;
    private Image bantouRedImg;
    private Image arrowTipImage;
    private Image msgTipArrowImage;
    private Image cmdOkImage;
    private Image cmdBackImage;
    private Image backgroundImage;
    private Image cmdMsgImg;
    private Image cmdBoardImage;
    private Image backgroundImage2;
    private Image panelCornerImage;
    private Image borderEdge;
    private Image panelFillImage;
    private Image bottomBoardImage;
    private Image continueGameImg;
    private Image backMenuImg;
    private Image brightMsgCmdImage;
    private Image abImage1;
    private Image abImage2;
    private Image skillBoardImage;
    private Image frameImage2;
    private Image skillNullImg;
    private Image mpActiveImg;
    private Image mpBoardImage;
    private Image hpActiveImg;
    private Image hpBoardImage;
    private Image bannerBoardImg;
    private Image comboBoardImg;
    private Image cursorImage;
    private Image skillTextImage;
    private Image skillAtkImg;
    private Image expTextImg;
    private Image moneyBarImage;
    private Image skillExpNumImage;
    private Image myExpNumImg;
    private Image flashDigitsImage;
    private Image bannerTextImg;
    private Image bantouBlackImg;
    private Image popupTextImage;
    private Image hpMsgImg;
    private Image skillActiveImage;
    private Image comboNumImg;
    private Image comboTextImg;
    private Image indicatorImage;
    private Image mapBoardImage;
    private Image mainMenuTextImage;
    private Image optionIconsImage;
    private Image menuPopupTextImage;
    private Image helmetImage;
    private Image helpMenuTextImage;
    private Image backdropImage;
    private Image copyrightBoardImage;
    private Image copyrightTextImage;
    /**
     * Three title-screen bubble images picked by column 0 of bubbleStates. releaseImages sets this
     * array to null.
     */
    private Image[] bubbleImages = new Image[3];
    /**
     * Sword-light sprite frames for the title backdrop, loaded at loadAssets step 50 with one
     * image per four entries of levelData.
     */
    private static Image[] swordLightFrames;
    /**
     * Sequence data from swordLight.mdat. Row 0 is the frame sequence that swordLightStates column
     * 0 indexes, and its length sets how long one sword light lives.
     */
    private static short[][] enemyData;
    /**
     * Frame definitions from swordLight.fdat, picked by the entries of enemyData[0].
     */
    private static short[][] itemData;
    /**
     * Part data from swordLight.pdat, passed to SpriteUtil.drawFrame with the frames.
     */
    private static short[] levelData;
    private Image titleBoardImage;
    private Image boardSImage;
    private Image headerImage;
    private Image arrowIcon;
    private Image mapFocusImage;
    private Image mapSelectTextImage;
    private Image gradeImage;
    private Image tallyLabelsImage;
    private Image[] mapImages = new Image[5];
    private Image heartImage;
    private Image mapFrame2Image;
    private Image fiveDGImg;
    private Image poundKeyImage;
    private Image fiveMarkDGImg;
    private Image poundKeyMarkImage;
    private Image dialogBoardImage;
    private Image bottomCapImage;
    private Image dialogPortraitImage;
    private Image winLeftImage;
    private Image winRightImage;
    private Image overLeftImage;
    private Image overRightImage;
    private Image enemyBarImg;
    private Image bossBarImg;
    private Image avatarSheet;
    private Image gameTipTextImage;
    private Image gameTipBoardImage;
    public int[] progressValues = {0, 0, 1, 1000};
    private int[] stepValues = {0, 0, 1};
    private int counter = 0;
    private boolean confirmPending = false;
    public int upgradeSlot;
    public int upgradeTab;
    /**
     * One row per HP level. Column 0 is the owned flag (1 once bought), column 1 is the price
     * compared with Player.getMoney(), and column 2 is the max HP set on purchase. hpLevel counts
     * owned rows, so the next purchase reads row hpLevel. saveData stores only column 0.
     */
    private int[][] hpTable = {{0, 2000, 1000}, {0, 3500, 1500}, {0, 4800, 2000},
            {0, 5600, 2500}, {0, 7900, 3500}, {0, 8800, 4500}, {0, 9100, 5500},
            {0, 12000, 7000}, {0, 17000, 8500}, {0, 20000, 9999}};
    /**
     * The same layout as hpTable for MP: owned flag, price, and the max MP applied on purchase.
     * mpLevel indexes the next row to buy.
     */
    private int[][] mpTable = {{0, 3000, 150}, {0, 3000, 300}, {0, 4000, 450},
            {0, 5000, 600}, {0, 6000, 700}, {0, 7000, 750}, {0, 8000, 800},
            {0, 9000, 850}, {0, 10000, 900}, {0, 20000, 999}};
    /**
     * Static and shared by all instances. Column 2 equals its own row index, 0 to 9. Columns 3 and
     * 4 are not sorted by row: row 4 holds 2800 after row 3's 3600, and row 4's 80 is above row
     * 5's 55.
     * Package-private: the hero fires skills with columns 3 (attack) and 4 (MP cost).
     */
    static int[][] skillTable = {{0, 3000, 0, 1200, 30},
            {0, 3000, 1, 2000, 35}, {0, 3200, 2, 2800, 40},
            {0, 5000, 3, 3600, 45}, {0, 5500, 4, 2800, 80},
            {0, 8000, 5, 4800, 55}, {0, 8600, 6, 5600, 90},
            {0, 10000, 7, 6400, 80}, {0, 13000, 8, 7500, 100},
            {0, 20000, 9, 9999, 233}};
    private static int[][] indexPairs = {{0, 0}, {0, 1}, {0, 2}, {0, 3}, {0, 4},
            {0, 5}, {0, 6}, {0, 7}, {0, 8}, {0, 9}};
    /**
     * Ten rows of four ints that start at zero. The upgrade screen reads itemTable[0][0] into
     * cursorPosition[2] when switching tabs.
     */
    private int[][] itemTable = new int[10][4];
    /**
     * Number of equip slots the cursor can reach in tab 2 of the upgrade screen. Equipping into an
     * empty slot raises it, key 0 resets it to 1, and resetGame recomputes it as one more than the
     * filled slots, capped at the slot count.
     */
    private int openSlotCount = 3;
    private static int sharedValueA;
    private static int sharedValueB;
    private static int sharedValueI;
    /**
     * Wrapped into aboutLines at loadAssets step 35 by an inline loop that measures with font
     * pixel widths, not with the fixed charWidth that wrapText uses. Its '\n' characters force
     * line breaks.
     */
    private String aboutText = "\u5730\u4e0b\u57ce\u4e0e\u516d\u5251\u58eb\n 1.0.0\n\u6e38\u620f\u5f00\u53d1\u5546:\u793a\u4f8b\u6e38\u620f\u5de5\u4f5c\u5ba4\n\u5ba2\u670d\u7535\u8bdd:000-0000000";
    /**
     * Wrapped into storyIntroLines at loadAssets step 35 with wrapText and height 0, so each line
     * holds at most textWidth / charWidth characters.
     */
    private String storyText = "\u3000\u3000\u88ab\u516d\u52c7\u58eb\u5c01\u5370\u4e8e\u7981\u5730\u7684\u90aa\u5251\u4e8e\u4e00\u5e74\u524d\u88ab\u76d7\u8d70\u4e86\u3002\n\u3000\u3000\u6000\u7591\u7684\u77db\u5934\u6307\u5411\u7a46\u62c9\u8fbe\u5c14\uff0c\u4ed6\u662f\u516d\u52c7\u58eb\u7684\u540e\u4ee3\u3002\u4e3a\u4e86\u5927\u9646\u7684\u5b89\u5371\uff0c\u4e5f\u4e3a\u4e86\u6d17\u5237\u597d\u53cb\u7684\u5acc\u7591\uff0c\u53e6\u4e00\u4f4d\u516d\u52c7\u58eb\u7684\u540e\u4ee3\uff0c\u62e5\u6709\u72c2\u5251\u4e4b\u540d\u7684\u7ea2\u53d1\u5251\u58eb\u2014\u83b1\u62c9\uff0c\u8e0f\u4e0a\u4e86\u5bfb\u8bbf\u90aa\u5251\u7684\u5f81\u9014\u3002\u7b49\u5f85\u5979\u7684\u5c06\u662f\u6b8b\u9177\u7684\u6218\u6597\uff0c\u548c\u65e0\u6cd5\u9884\u6599\u7684\u7ed3\u5c40\u3002";
    /**
     * Wrapped into skillHelpLines at step 35 and shown by drawRules.
     */
    private String gameplayText = "\u3000\u3000\u4e3b\u89d2\u62e5\u6709\u4e24\u628a\u5251\uff0c\u5c0f\u5251\u7684\u666e\u901a\u653b\u51fb\u5a01\u529b\u8f83\u4f4e\uff0c\u4f46\u51fa\u62db\u901f\u5ea6\u5feb\u3002\u5927\u5251\u51fa\u62db\u8f83\u6162\uff0c\u4f46\u5a01\u529b\u5de8\u5927\uff0c\u9700\u8981\u6d88\u8017\u6280\u91cf\u503c\u3002\u5f53\u653b\u51fb\u654c\u4eba\u6216\u88ab\u654c\u4eba\u653b\u51fb\u65f6\uff0c\u6012\u6c14\u503c\u4f1a\u540c\u65f6\u589e\u957f\u3002\u6012\u6c14\u503c\u6da8\u6ee1\u540e\uff0c\u53ef\u4ee5\u53d1\u52a8\u5f3a\u5927\u7684\u72c2\u66b4\u5316\u72b6\u6001\u3002\u7075\u6d3b\u642d\u914d\u4f7f\u7528\u5c0f\u5251\u548c\u5927\u5251\u653b\u51fb\uff0c\u627e\u51c6\u65f6\u673a\u4f7f\u7528\u72c2\u66b4\u6e05\u602a\uff0c\u662f\u4ee5\u4e00\u654c\u591a\uff0c\u723d\u5feb\u611f\u6218\u6597\u7684\u6839\u672c\u3002\u5728\u6cbf\u9014\u51fb\u5012\u602a\u7269\uff0c\u5c06\u83b7\u5f97\u7ecf\u9a8c\u7403\u3002\u79ef\u7d2f\u7ecf\u9a8c\u53ef\u4ee5\u5347\u7ea7\u751f\u547d\u69fd\u548c\u6280\u80fd\u69fd\uff0c\u6216\u8d2d\u4e70\u65b0\u7684\u5927\u5251\u62db\u5f0f\uff0c\u91c7\u53d6\u4e0d\u540c\u7684\u5347\u7ea7\u65b9\u5f0f\uff0c\u53ef\u4ee5\u7075\u6d3b\u5c1d\u8bd5\u4e0d\u540c\u7684\u7b26\u5408\u4e2a\u4eba\u7279\u8272\u7684\u6e38\u620f\u6253\u6cd5\u3002";
    /**
     * Wrapped into controlHelpLines at step 35 and shown by drawControls. Its '\n' characters end
     * lines early.
     */
    private String controlsHelpText = "\u83dc\u5355\u754c\u9762\uff1a\n\u65b9\u5411\u952e\u4e0a\uff08\u6216\u6570\u5b57\u952e\uff12\uff09\uff1a\u5411\u4e0a\u79fb\u52a8\n\u65b9\u5411\u952e\u4e0b\uff08\u6216\u6570\u5b57\u952e\uff18\uff09\uff1a\u5411\u4e0b\u79fb\u52a8\n\u65b9\u5411\u952e\u5de6\uff08\u6216\u6570\u5b57\u952e\uff14\uff09\uff1a\u5411\u5de6\u79fb\u52a8\n\u65b9\u5411\u952e\u53f3\uff08\u6216\u6570\u5b57\u952e\uff16\uff09\uff1a\u5411\u53f3\u79fb\u52a8\n\u5de6\u8f6f\u952e\uff08\u6216\u6570\u5b57\u952e\uff15\u6216\u4e94\u5411\u64cd\u7eb5\u6746\u952e\u7684\u4e2d\u95f4\u952e\uff09\uff1a\u786e\u5b9a\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de\n\n\u6e38\u620f\u754c\u9762\uff1a\n\u65b9\u5411\u952e\u4e0a\uff08\u6216\u6570\u5b57\u952e\uff12\uff09\uff1a\u5411\u4e0a\u79fb\u52a8\n\u65b9\u5411\u952e\u4e0b\uff08\u6216\u6570\u5b57\u952e\uff18\uff09\uff1a\u5411\u4e0b\u79fb\u52a8\n\u65b9\u5411\u952e\u5de6\uff08\u6216\u6570\u5b57\u952e\uff14\uff09\uff1a\u5411\u5de6\u79fb\u52a8\n\u65b9\u5411\u952e\u53f3\uff08\u6216\u6570\u5b57\u952e\uff16\uff09\uff1a\u5411\u53f3\u79fb\u52a8\n\u4e94\u5411\u64cd\u7eb5\u6746\u952e\u7684\u4e2d\u95f4\u952e\uff08\u6216\u6570\u5b57\u952e\uff15\uff09\uff1a\u666e\u901a\u653b\u51fb\n\u6570\u5b57\u952e\uff17\uff1a\u7279\u6b8a\u6280\u653b\u51fb\uff0c\u6280\u80fd\u6709\u5bf9\u5e94\u91cd\u7f6e\u65f6\u95f4\n\u6570\u5b57\u952e\uff11\u6216\uff13\uff1a\u524d\u51b2\u6216\u6025\u9000*\u952e\uff1a\u53d1\u52a8\u72c2\u66b4\u5316\u72b6\u6001\n#\u952e\uff1a\u8df3\u8fc7\u5bf9\u8bdd\n\u5de6\u8f6f\u952e\uff1a\u8c03\u51fa\u7cfb\u7edf\u83dc\u5355\u6216\u786e\u8ba4\n\u53f3\u8f6f\u952e\uff1a\u8c03\u51fa\u5347\u7ea7\u83dc\u5355\u6216\u8fd4\u56de\u6216\u8df3\u8fc7\u5bf9\u8bdd";
    /**
     * Wrapped into prologueLines. The leading newlines become empty lines, so the scrolled text
     * starts lower in drawPrologue.
     */
    private String prologueText = "\n\n\n\n\n\u3000\u3000\u661f\u5149\u5386\uff18\uff17\uff16\u5e74\uff19\u6708\u7684\u67d0\u4e00\u5929\uff0c\u6301\u7eed\uff11\u5e74\u7684\u5149\u4e0e\u6697\u7684\u6218\u4e89\uff0c\u968f\u7740\u90aa\u5251\u4e4b\u4e3b\u2014\u5df4\u9c81\u591a\u7684\u6218\u8d25\u800c\u843d\u4e0b\u5e37\u5e55\u3002\n\u3000\u3000\u4f46\u662f\uff0c\u90a3\u628a\u5145\u6ee1\u7740\u8bc5\u5492\u4e4b\u529b\u7684\u90aa\u5251\u5374\u6ca1\u6709\u4e86\u8e2a\u5f71\u3002\u3000\u3000\u5c81\u6708\u7684\u6d41\u901d\u5c06\u90aa\u5251\u7684\u4e0b\u843d\u5316\u4e3a\u4e86\u4f20\u8bf4\uff0c\u8c01\u80fd\u627e\u5230\u8fd9\u628a\u90aa\u5251\uff0c\u8c01\u4fbf\u80fd\u83b7\u5f97\u541b\u4e34\u5929\u4e0b\u7684\u529b\u91cf\u3002\n\u3000\u3000\u81ea\u79f0\u4e3a\u201c\u5951\u7ea6\u8005\u201d\u7684\u52c7\u58eb\u4eec\uff0c\u6000\u7740\u5404\u81ea\u7684\u76ee\u7684\u8e0f\u4e0a\u4e86\u5bfb\u627e\u90aa\u5251\u7684\u65c5\u7a0b\uff0c\u4e00\u80a1\u7eb7\u4e89\u7684\u6697\u6d41\u9010\u6e10\u7b3c\u7f69\u4e86\u6574\u4e2a\u5927\u9646\u3002 \n";
    /**
     * Wrapped into epilogueLines and scrolled by drawEnding, with the same leading empty lines as
     * the prologue.
     */
    private String epilogueText = "\n\n\n\n\n\u3000\u3000\u83b1\u62c9\u6218\u80dc\u4e86\u90aa\u5251\u4e4b\u9b42\u7684\u8bf1\u60d1\uff0c\u4f46\u90aa\u5251\u672c\u4f53\u5374\u4f9d\u7136\u4e0d\u77e5\u6240\u8e2a\u3002\n\u3000\u3000\u83b1\u62c9\u4f9d\u7136\u8981\u80cc\u8d1f\u7740\u8eab\u4e3a\u201c\u5951\u7ea6\u8005\u201d\u7684\u5bbf\u547d\uff0c\u5fcd\u53d7\u7740\u6765\u81ea\u9ed1\u6697\u529b\u91cf\u7684\u4fb5\u8680\uff0c\u7ee7\u7eed\u5979\u7684\u65c5\u7a0b\u3002";
    /**
     * Five texts, one per stage, each wrapped into its own row of stageIntroLines.
     */
    private String[] stageIntroTexts = {"\u3000\u3000\u661f\u5149\u5386\uff18\uff17\uff16\u5e74\uff19\u6708\u7684\u4e00\u5929\uff0c\u81ea\u79f0\u83b1\u62c9\uff0c\u80cc\u8d1f\u7740\u5951\u7ea6\u8005\u4e4b\u540d\u7684\u5973\u5251\u58eb\u6765\u5230\u4e86\u672b\u65e5\u68ee\u6797\u3002\u5979\u6b64\u884c\u7684\u76ee\u7684\u65e0\u4eba\u53ef\u77e5...",
            "\u3000\u3000\u68ee\u6797\u6df1\u5904\u6709\u4e00\u79cd\u90aa\u6076\u7684\u529b\u91cf\u8822\u8822\u6b32\u52a8\uff0c\u5f88\u50cf\u4ed6\uff0c\u4f46\u5374\u53c8\u4e0d\u662f\u3002\u65e0\u8bba\u5982\u4f55\uff0c\u83b1\u62c9\u51b3\u5b9a\u8fdb\u5165\u68ee\u6797\uff0c\u63a2\u67e5\u6e05\u695a\u3002",
            "\u3000\u3000\u6839\u636e\u6742\u5175\u4eec\u6240\u8bf4\u7684\uff0c\u524d\u9762\u7684\u57ce\u5821\u4f3c\u4e4e\u4f4f\u7740\u4e86\u4e0d\u5f97\u7684\u5bb6\u4f19\uff0c\u90a3\u5bb6\u4f19\u597d\u50cf\u4e5f\u662f\u5951\u7ea6\u8005\uff0c\u53bb\u770b\u770b\u5427\u3002",
            "\u3000\u3000\u57ce\u5821\u7684\u524d\u9762\u662f\u6b7b\u8def\uff0c\u83b1\u62c9\u53d1\u73b0\u4e86\u4e00\u6761\u5bc6\u9053\uff0c\u4e0d\u77e5\u901a\u5411\u4f55\u5904\uff0c\u5979\u51b3\u5b9a\u4e0b\u53bb\u770b\u770b\u3002",
            "\u3000\u3000\u7ec8\u4e8e\u8d70\u51fa\u4e86\u6d1e\u7a74\uff0c\u8fd9\u91cc\u4f3c\u4e4e\u6709\u79cd\u5f88\u719f\u6089\u7684\u611f\u89c9\uff0c\u83b1\u62c9\u9884\u611f\u5230\u4e00\u573a\u6076\u6218\u5728\u6240\u96be\u514d\u3002"};
    /**
     * Six hint texts, wrapped into hintTexts at step 35. drawHintPanel picks one by
     * loadingTipIndex, so that index must stay below six.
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
    private String[][] stageIntroLines;
    public String[][] hintTexts;
    private String[] menuLabels;
    /**
     * Highest unlocked stage. loadData sets -1 when no record exists yet, which greys out and
     * skips main-menu entry 1 and makes entry 0 start without the new-game prompt. resetSaveData
     * sets 0, and the results screen raises it as stages are cleared. It is the first value saved.
     */
    private int maxIndex;
    /**
     * Stage chosen in stage select. It selects the map in loadMap, the dialogue category in
     * setLayout, and the stage-only effects in drawStatic, drawScreenFlash and tickFlash.
     */
    private int stageIndex;
    /**
     * Best grade per stage, 0 to 4, or -1 when the stage has no result yet. drawStageSelect draws
     * two dashes for -1.
     */
    private int[] bestScores;
    private static byte musicMode = 0;
    private byte menuIndex2;
    /**
     * Game-over sub-step. It is set only through setStepPhase, which also primes gameOverTimer and
     * the slide.
     */
    private byte gameOverStep;
    /**
     * Created from /0.mid at loadAssets step 15, then set as the current music player there and in
     * tickMenu, tickTitle.
     */
    private javax.microedition.media.Player bgmPlayer;
    /**
     * Created from /1.mid at loadAssets step 15, and made current by updateState step 15.
     */
    private javax.microedition.media.Player menuPlayer;
    private Image overlayImage;
    private int logoPassCount;
    /**
     * One-element holder for the time the current logo pass started.
     */
    private long[] timestamps;
    /**
     * Three sword lights, each holding a frame index into enemyData[0], x, y and a start delay.
     * flagTable marks which rows are live.
     */
    private int[][] swordLightStates;
    private boolean[] flagTable;
    /**
     * Twenty bubbles, each holding an image index, base x, y, rise speed per tick and start delay.
     * y counts down toward the top, and a row respawns once y reaches 0 or less.
     */
    private int[][] bubbleStates;
    private int mainMenuIndex;
    /**
     * Selects the hint set drawn on the loading and tip screens. It must index one of the six
     * hintTexts rows.
     */
    public static int loadingTipIndex = 0;
    /**
     * Pause menu cursor, 0 to 4. It is reset to 0 when key 17 opens the pause menu from the HUD or
     * the dialogue.
     */
    public int pauseMenuIndex;
    private boolean quitToTitlePrompt;
    private boolean pauseExitPrompt;
    private boolean exitPrompt;
    private boolean newGamePrompt;
    /**
     * Sound menu cursor: 0 turns music on and 1 turns it off. It is static, so the title and
     * in-game sound menus share it.
     */
    public static int soundIndex;
    /**
     * Help menu cursor, 0 to 2. It is shared by the title help menu and the pause help menu.
     */
    private int helpMenuIndex;
    private int specialBlinkTick;
    /**
     * Portrait frame mode 0 to 3. Setting 1 starts a short 1, 2, 3, 0 cycle that updateTimers
     * runs.
     */
    private byte portraitMode;
    /**
     * Runs only while berserk is active. Its parity switches the berserk portrait overlay, and it
     * wraps to 0 after 65535.
     */
    private int cycleTimer;
    private int portraitModeTimer;
    private int cooldown;
    /**
     * Frames left in the money flash. While it is above zero, drawMoney uses flashDigitsImage.
     */
    private int flashTimer;
    /**
     * Advanced by updateScroll. drawArrow hides arrows on multiples of 3, so the scroll arrows
     * blink.
     */
    private int arrowBlinkTick;
    /**
     * One-based HP level. It equals the number of owned hpTable rows, so level n's values sit in
     * row n - 1 and the next purchase is row n.
     */
    private int hpLevel;
    private int mpLevel;
    /**
     * Combo counter overlay state: 0 hidden, 1 sliding in, 2 settling, 3 holding. It is changed
     * only through setState.
     */
    private static byte comboOverlayState;
    private int[] comboEnterSteps;
    private int[] comboSettleSteps;
    private int[] comboHoldSteps;
    private static int comboStep;
    private static int comboOffsetX;
    /**
     * Hits counted by advanceState. It is cleared when the hold phase ends, so a combo lasts as
     * long as hits keep the overlay from reaching state 0.
     */
    private static int comboHits = 0;
    /**
     * Highest comboHits in the current run. It feeds computeScore on the results screen and is
     * reset by resetGame and the continue path of tickGame.
     */
    private static int maxCombo = 0;
    private int blinkTick;
    private int animTick;
    private Image buttonBackImage;
    private Image buttonTextImage;
    /**
     * Advanced by advanceFrameTick. drawKeyPrompt hides its text when this is a multiple of 6.
     */
    private int frameTick;
    /**
     * Selected stage in stage select, 0 to maxIndex. It picks the map image, header cell and text
     * rows.
     */
    private int stageCursor;
    /**
     * Horizontal scroll of the stage-select map. It wraps at the map image width.
     */
    private int scrollPhase;
    /**
     * Phase of the screen-level transition: 0 closing, 1 a one-call pause, 2 opening.
     */
    private static byte screenTransitionPhase;
    private static byte gameTransitionPhase;
    /**
     * Screen state applied by updateScreenTransition when the closing phase ends.
     */
    private static byte nextScreenState;
    /**
     * GameState mode saved by startMode and applied when the game transition finishes closing.
     */
    private static byte pendingMode;
    public static boolean screenTransitionOn;
    public static boolean gameTransitionOn;
    private static int globalIndex;
    /**
     * Per-call offsets for the opening phase. Together with transitionCloseSteps the sums cancel,
     * so transitionOffset ends where it began.
     */
    private int[] transitionOpenSteps;
    private static int openStepIndex;
    private int[] transitionCloseSteps;
    private static int closeStepIndex;
    private int cursorPos;
    /**
     * Screen shake state: 0 idle, 1 running. drawBackdrop and drawBorder translate only in state
     * 1.
     */
    private static byte animState;
    /**
     * Even index into animSequence, read as an x, y pair.
     */
    private static int animFrame;
    /**
     * Frames left for the red stripe effect. startRedStripes sets it to 3.
     */
    private static int redStripeTimer;
    private static int[] animSequence;
    /**
     * Dialogue step: 0 and 1 slide the portrait in, 2 types the text, 3 slides out and moves to
     * the next pair, and 4 ends the sequence.
     */
    private byte dialogStep;
    /**
     * Right edge of the portrait, from 0 when hidden up to the portrait width when fully shown.
     */
    private int portraitSlideX;
    private int dialogTextX;
    private int dialogTextY;
    private int dialogTextWidth;
    private int layoutHeight;
    /**
     * Characters of the current dialogue page drawn so far. It goes up by one per drawn frame
     * while typing and is clamped to the page length.
     */
    private int revealedChars;
    /**
     * Page within the current dialogue text, since wrapText packs several rows into one string.
     */
    private int lineIndex;
    /**
     * Even index into the current activeRows row. Each pair holds a kind (0 to 6) and a text
     * index.
     */
    private int columnIndex;
    /**
     * Current dialogue sequence, a row of activeRows. Step 4 advances it, capped at the last row,
     * and the continue path of tickGame advances it once per trigger behind the checkpoint.
     */
    private int rowIndex;
    private String[] introTexts;
    private int[][] introEvents;
    private String[] stageTexts;
    private int[][] stageEvents;
    private String[] deathTexts;
    private int[][] deathEvents;
    private String[] battleTexts;
    private int[][] battleEvents;
    private String[] finalTexts;
    private int[][] finalEvents;
    /**
     * Wrapped pages for each text of the current category, built by setLayout with the dialogue
     * box size.
     */
    private String[][] dialogTable;
    /**
     * Event rows of the current dialogue category, assigned by setLayout.
     */
    private int[][] activeRows;
    private int cursorRow;
    /**
     * Becomes true when saveState captures the checkpoint. tickGame then restores from saveData
     * instead of starting the stage fresh, and resetGame clears it.
     */
    private boolean continueFlag;
    /**
     * In-memory checkpoint. Row 0 holds hero x, y, max HP, max MP, HP, MP and money. Row 1 holds
     * equipped items, rows 2 and 4 the HP and MP owned flags, rows 3 and 5 hpLevel and mpLevel,
     * row 6 the skill flags, rows 7 and 8 the stored items, row 9 the two counts, and row 10
     * camera and scroll values. It is never written to the RecordStore.
     */
    private long[][] saveData;
    /**
     * Nineteen entries that sum to 110. The results screen uses them for the win banner slide and
     * each row slide, one entry per frame.
     */
    private static int[] resultSlideSteps;
    private int elapsedTime;
    private int health;
    private int mana;
    private int secondEdge;
    private int tally;
    private int armorId;
    private int countdown2;
    /**
     * Eleven entries that sum to 110, used one per frame for the game-over banner slide.
     */
    private static int[] gameOverSlideSteps;
    private int offsetIndex;
    private int gameOverSlideX;
    private int fadeAlpha;
    /**
     * Vertical offset of scrolling text. scrollUp lowers it by 1 per call and resets it to
     * clipHeight once all lines have passed the top.
     */
    int scrollTextY;
    /**
     * Shared by two users. drawScrollText stores the line count here for scrollUp, and the results
     * sub-phases 2 to 4 use it as a frame countdown starting at 20.
     */
    private int countdown;
    /**
     * Height of the scroll clip set by drawScrollText. scrollUp restarts the text there.
     */
    private int clipHeight;
    /**
     * Line count of the list last drawn by drawListBox or paintAbout. updateScroll clamps
     * firstLine with it.
     */
    private int lineTotal;
    private int extraCount;
    /**
     * First visible line of the list. updateScroll keeps it between 0 and lineTotal minus the
     * visible lines.
     */
    int firstLine;
    boolean topArrowShown;
    boolean bottomArrowShown;
    /**
     * Frames left in the stage-1 white flash. drawScreenFlash counts it down and tickFlash sets it
     * to 5.
     */
    private int flashCountdown;
    /**
     * Frames left for the blinking arrow hint. resetHint and resetGame set it to 30, and decayHint
     * counts it down.
     */
    private int hintTimer;
    /**
     * Current value of the enemy bar, drawn in green.
     */
    private static int enemyHp;
    /**
     * Trailing value of the enemy bar, drawn in red behind the green part. It drains toward
     * enemyHp.
     */
    private static int enemyDrainHp;
    /**
     * Full value of the enemy bar. It is a divisor when the bar widths are computed.
     */
    private static int progressMax;
    private static int stageCount;
    /**
     * Enemy bar state: 0 idle, 1 draining, 2 blinking before hiding.
     */
    private static byte barState;
    private static int barTimer;
    private static boolean barVisible;
    /**
     * Current value of the boss bar, drawn in green.
     */
    private static long currentProgress;
    /**
     * Trailing value of the boss bar, drawn in red. It drains by 1% of progressTotal per tick.
     */
    private static long displayProgress;
    /**
     * Full value of the boss bar and the divisor for its widths.
     */
    private static long progressTotal;
    private static int bossIconIndex;
    /**
     * Boss bar state: 0 idle, 1 draining, 2 blinking for 10 ticks before hiding.
     */
    private static byte progressState;
    private static int progressTimer;
    private static boolean eventPending;
    private boolean isBoss;
    /**
     * Scroll distance of the tip banner. The banner frame is drawn at screenWidth minus this
     * value, so it moves left as the value grows.
     */
    private int tipScrollX;
    /**
     * Selects which tip banner row of gameTipTextImage is shown (0 to 3) and which key dismisses
     * it. -1 means no banner, which paintState skips.
     */
    private static byte bossId;
    /**
     * Remaining life of the tip banner. showTipBanner sets 500 and updateHud counts it down,
     * ending the banner below 0.
     */
    private int scrollTimer;
    /**
     * True while a tip banner is shown.
     */
    private boolean animating;
    /**
     * While true, updateHud may fire its one-shot tip banners. Clearing stage 0 sets it false, and
     * it is saved with the progress.
     */
    private static boolean inGame;
    /**
     * One-shot flag for tip banner 3, which fires once money reaches 3200.
     */
    private boolean ready;
    /**
     * One-shot flag for tip banner 2, which fires when the special becomes ready.
     */
    private boolean specialTipPending;
    /**
     * One-shot flag for tip banner 0, which fires when the camera x is between 120 and 170.
     */
    private boolean firstTipPending;
    /**
     * One-shot flag for tip banner 1, which fires when the camera x is between 600 and 650.
     */
    private boolean canContinue;
    private static String recordStoreName;
    /**
     * Music-on flag. It is set by setMusic and setMusicFlag, and pauseMusic and resumeMusic act
     * only while it is true.
     */
    public static boolean isFirstRun;
    /**
     * Player that startMusic and stopMusic act on, replaced by setPlayer.
     */
    private static javax.microedition.media.Player musicPlayer;
    private static VolumeControl volumeControl;

	private Image iconImage;

	private Image panelImage;

	private Image keyTipImage;

	private Image optionCmdTextImage;

	private Image stageIconImage;

	private Image borderEdgeImage;

	private Image borderCornerImage;

	private Image borderImage;

	private static int textLeft;

	private static int lineSpacing;

	private String[] storyIntroLines;

	private String[] skillHelpLines;

	private String[] controlHelpLines;

	private String[] prologueLines;

	/**
	 * Logo image of the current logo pass. It is null between passes.
	 */
	private Image logoImage;

	private byte menuMode;

	/**
	 * Field used as the loop index over bubbleStates in drawTitleScreen and updateBackdrop.
	 */
	private int bubbleIndex;

	private int scrollPosition;

	private int lineCount;

	private String[] displayLines;

	private static byte pendingState;

	private static int frameTimer;

	private boolean initialized;

	private boolean loaded;
    /**
     * Lines that fit in the current list box. drawListBox and paintAbout store it for
     * updateScroll.
     */
    private int visibleLines;

    /**
     * Ten rows of an owned-flag and a skill id for bought skills not yet equipped. Rows with flag
     * 1 are kept packed at the front, storedItemCount counts them, and the array is static and
     * saved with the progress.
     */
    private static int[][] storedItems = new int[][]{{0, 0}, {0, 1}, {0, 2}, {0, 3}, {0, 4}, {0, 5}, {0, 6},
            {0, 7}, {0, 8}, {0, 9}};
    private static int sharedA;
    private static int sharedB;
    private Image levelDigitsImage;
    private Image auxImage;
    private Image mpMsgImg;
    /**
     * Upgrade screen cursor: [0] is the column in the current tab, [1] is the tab (0 HP and MP, 1
     * skills, 2 equip slots), and [2] holds the value of the selected entry.
     */
    public int[] cursorPosition = { 0, 0, 1, 1000 };
    /**
     * Cursor of the stored-skill picker in tab 2: [0] is the storedItems row, and [2] copies that
     * row's flag.
     */
    private int[] storedItemCursor = { 0, 0, 1 };
    /**
     * Number of packed rows in storedItems that hold a skill. Buying adds one, and equipping into
     * an empty slot removes one.
     */
    private int storedItemCount = 0;
    private int[][] layoutData;
    private int scrollOffset;
    private int screenState;
    private boolean isReady;
    private Image boardImage;
    private Image markerImage;
    private Image tabFrameImage;
    public int[] drawParam = {0, 0, 1, 1000};
    private static int lastValue;
    private String[] textLines;
    private int[][] recordTable;
    private static int transitionOffset;
    private int itemCount;
    private String[] messageLines;
    private int pageIndex;
    private static int pendingValue;

    private Image screenImage;
    private Image mainLoadImage;
    private Image mainLoadBarImage;
    private Image cmdPauseImage;
    private Image menuIconImage;
    private Image menuArrowImage;
    private Image menuCursorImage;
    private Image titleTextImage;
    private Image titleLogoImage;
    private Image resultImage;
	private int[] enemyInfoBaseY = {0, 0, 1};
	private static int textWidth;
	private static int textScroll;
    private String[] epilogueLines;
    private int selectedIndex;
    private int[][] layoutTable;
    private static int avatarIndex = 0;
    private int buttonState;
    private int stepCount;
    private static int globalTimer;
    private static boolean progressShown;
    private static javax.microedition.media.Player currentPlayer;
    private int[] boundedLevelFlags = {0, 0, 1};
    private static int playerStatusIndex;
    private int scrollPos2;
    private int[][] valueTable;
    private int pixelWidth;
    private int clipWidth;
    public static boolean enabled;
    private int centerYB;
    private int centerYC;
    private int xYBk;
    private String[] messages;
    private boolean fade;
	

	private static int slotA;

		private static int slotB; 
	private byte subPhase;

	private int step;	private int scoreRowX; 	private int comboRowX,evalRowX, rankRowX;

	private short turn;

	private static int cursorY;

	/**
	 * Overlay phase read by paintState, updateHud and the phase overlay methods: 0 normal play
	 * with tip banners, 1 dialogue, 2 stage results, 3 game over. It is static but set through the
	 * instance method setPhase.
	 */
	private static byte phase = 0;
	private int resultSlideIndex;
	private int gameOverSlideIndex, gameOverTimer;
	private int countdownFrame;

    static {
        // Constructs one PurchaseListener when the class is loaded. The instance is not kept.
        new PurchaseListener();
        screenTransitionOn = false;
        gameTransitionOn = false;
        animState = 0;
        // Three x, y shake offsets. drawBackdrop applies the pair at animFrame and drawBorder
        // undoes it.
        animSequence = new int[]{-3, -3, 3, 3, -3, -3};
        // resultSlideSteps and gameOverSlideSteps begin with the same six values, and the rest of each is zero.
        // They are separate arrays, so editing one leaves the other unchanged.
        resultSlideSteps = new int[]{10, 20, 35, 45, -10, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        gameOverSlideSteps = new int[]{10, 20, 35, 45, -10, 10, 0, 0, 0, 0, 0};
        // These bar values start at 1, which keeps the bar divisors non-zero before startProgress
        // is called.
        enemyHp = 1;
        enemyDrainHp = 1;
        progressMax = 1;
        barVisible = false;
        currentProgress = 1;
        displayProgress = 1;
        progressTotal = 1;
        eventPending = false;
        // Tip banners are allowed from the start until loadData or a stage clear changes the flag.
        inGame = true;
        recordStoreName = "Berserker_RMS";
        isFirstRun = false;
    }

    /**
     * Sets per-instance defaults. Static state is set in the static block, and saved progress
     * arrives later through loadData.
     */
    public GameScreen() {
        String[] stageNames = new String[]{"\u672b\u65e5\u4e4b\u68ee", "\u5bc6\u6797\u5e7d\u5149", "\u5669\u68a6\u57ce\u5821",
                "\u8be1\u5f02\u5730\u7a74", "\u8352\u5e9f\u795e\u6bbf"};
        this.maxIndex = 0;
        this.stageIndex = 0;
        this.bestScores = new int[5];
        this.menuIndex2 = 0;
        this.gameOverStep = 0;
        this.background2 = null;
        this.logoPassCount = 0;
        this.timestamps = new long[1];
        this.swordLightStates = new int[3][4];
        this.flagTable = new boolean[3];
        this.bubbleStates = new int[20][5];
        this.pauseMenuIndex = 0;
        this.quitToTitlePrompt = false;
        this.pauseExitPrompt = false;
        this.exitPrompt = false;
        this.newGamePrompt = false;
        this.helpMenuIndex = 0;
        this.specialBlinkTick = 0;
        this.cycleTimer = 0;
        this.portraitModeTimer = 0;
        this.cooldown = -20;
        this.flashTimer = 0;
        // Level 1 matches the first hpTable and mpTable rows, which resetSaveData and loadData
        // mark as owned by default.
        this.hpLevel = 1;
        this.mpLevel = 1;
        // The slide-in entries total -75, so after three frames the combo count has moved 75
        // pixels left of x 240.
        this.comboEnterSteps = new int[]{-25, -25, -25};
        // The settle entries total 0, so the overlay wiggles and ends where the slide-in left it.
        this.comboSettleSteps = new int[]{-5, 6, -1};
        // Eighteen zero entries keep the overlay still for 18 frames before it hides and the hit
        // count clears.
        this.comboHoldSteps = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        this.blinkTick = 0;
        this.animTick = 0;
        this.scrollPhase = 0;
        // These entries total -160 and exactly cancel transitionCloseSteps, which total 160.
        this.transitionOpenSteps = new int[]{-20, -35, -45, -60, 0, 0, 0};
        // The close adds 10, 25, 45 and 80 and then nudges -3 and +3, so transitionOffset peaks at
        // 160 after six calls.
        this.transitionCloseSteps = new int[]{10, 25, 45, 80, -3, 3};
        this.cursorPos = 0;
        this.dialogStep = 0;
        // Dialogue texts for category 0 (stage 0). introEvents refers to them by index.
        this.introTexts = new String[]{"\u5c31\u662f\u8fd9\u91cc\u4e48\u2026\u2026\n\u8fd9\u4efd\u6740\u622e\u7684\u6c14\u606f\u4e00\u76f4\u90fd\u6ca1\u6709\u6539\u53d8\u5462\u2026",
                "\uff12\u952e\u5411\u4e0a\u79fb\u52a8\uff18\u952e\u5411\u4e0b\u79fb\u52a8\uff14\u952e\u5411\u5de6\u79fb\u52a8\uff16\u952e\u5411\u53f3\u79fb\u52a8\uff11\u952e\u5411\u540e\u6025\u9000\uff13\u952e\u5411\u524d\u51b2\u523a\uff15\u952e\u666e\u901a\u653b\u51fb\uff0c\u51fa\u62db\u4e0e\u6536\u62db\u901f\u5ea6\u5feb\u653b\u51fb\u529b\u4f4e\uff0c\u53ef\u8fde\u7eed\u653b\u51fb\uff14\u6b21\u3002\n\uff17\u952e\u53d1\u52a8\u5fc5\u6740\u6280\uff0c\u51fa\u62db\u4e0e\u6536\u62db\u901f\u5ea6\u7a0d\u6162\uff0c\u653b\u51fb\u529b\u9ad8\uff0c\u6d88\u8017\u84dd\u8272\u6280\u91cf\u503c\u3002\n\uff0a\u952e\u7206\u6c14\uff0c\u9ec4\u8272\u6012\u6c14\u69fd\u84c4\u6ee1\u5448\u95ea\u5149\u72b6\u6001\u65f6\u624d\u53ef\u4ee5\u53d1\u52a8\uff0c\u53d1\u52a8\u540e\u6301\u7eed\u6d88\u8017\u6012\u6c14\u503c\u3002\n\u72c2\u66b4\u671f\u95f4\u4f7f\u7528\u5fc5\u6740\u6280\u4e0d\u6d88\u8017\u6280\u91cf\u503c\u3002\n\u6309\u53f3\u8f6f\u952e\u8fdb\u5165\u80fd\u529b\u4e0e\u6280\u80fd\u754c\u9762\uff0c\u53ef\u7528\u6740\u654c\u83b7\u5f97\u7684\u7ecf\u9a8c\u503c\u63d0\u5347\u80fd\u529b\u83b7\u5f97\u65b0\u7684\u6280\u80fd\u3002\n\u4e60\u5f97\u7684\u65b0\u6280\u80fd\u9700\u8981\u88c5\u5907\u540e\u65b9\u53ef\u4f7f\u7528\uff0c\u88c5\u5907\u540e\u53ef\u4ee5\u4efb\u610f\u7f16\u6392\u987a\u5e8f\u6253\u51fa\u591a\u6837\u7684\u8fde\u6280\u3002",
                "\u6728\u724c\u4e0a\u597d\u50cf\u5199\u4e86\u4e9b\u4ec0\u4e48\u3002\n\uff3b\u964c\u751f\u7684\u65c5\u4eba\u554a\uff3d\n\uff3b\u8e0f\u5165\u524d\u65b9\u7684\u7981\u5730\u4e4b\u65f6\uff3d\n\uff3b\u4f60\u7684\u9aa8\u8089\uff3d\n\uff3b\u5fc5\u5c06\u88ab\u51b0\u51b7\u72c2\u66b4\u7684\u5de8\u77f3\u57cb\u846c\uff3d",
                "\u5475\u5475\u2026\n\u6709\u8da3\u7684\u8b66\u544a\u3002\n\u4e0d\u53bb\u5230\u7981\u5730\u7684\u8bdd\uff0c\u8fd8\u771f\u5bf9\u4e0d\u8d77\u6211\u7684\u597d\u5947\u5fc3\u5462\uff5e",
                "\u2026\u5165\u4fb5\u8005\u53d1\u73b0\u2026\n\u2026\u7981\u5730\u2026\u6d88\u706d\u2026\u57cb\u846c\u2026",
                "\u5514\u2026\u5757\u5934\u5012\u662f\u86ee\u5927\u7684\uff5e\n\u5728\u6211\u7684\u5927\u5251\u9762\u524d\uff0c\u4f60\u8fd9\u4e00\u644a\u7834\u77f3\u5934\u8fd8\u662f\u8001\u8001\u5b9e\u5b9e\u7684\u5f85\u5728\u70c2\u6ce5\u91cc\u5427\uff01"};
        // Each row is one dialogue sequence of kind and text-index pairs. For example, the first
        // row shows text 0 with kind 0, which slides and draws the portrait, then text 1 with kind
        // 6, which skips the slide.
        this.introEvents = new int[][]{{0, 0, 6, 1}, {6, 2, 0, 3}, {1, 4, 0, 5}};
        this.stageTexts = new String[]{"\u6728\u724c\u4e0a\u597d\u50cf\u5199\u4e86\u4e9b\u4ec0\u4e48\u3002\n\uff3b\u72c2\u5984\u7684\u964c\u751f\u4eba\u554a\uff3d\n\uff3b\u65e0\u77e5\u7684\u6267\u62d7\u5c06\u5524\u6765\u6697\u591c\u5229\u722a\uff3d\n\uff3b\u5b83\u4eec\u4f1a\u6495\u788e\u4f60\u7684\u76ae\uff3d\n\uff3b\u996e\u5c3d\u4f60\u5931\u53bb\u6e29\u5ea6\u7684\u8840\u6db2\uff3d",
                "\u771f\u662f\u8d8a\u6765\u8d8a\u6709\u8da3\u4e86\u3002\n\u8fd9\u6b21\u53c8\u4f1a\u662f\u4ec0\u4e48\u5462\u2026\u2026\u2026\u2026\u8fd8\u771f\u662f\u671f\u5f85\u554a\u3002",
                "\u7ad9\u4f4f\uff01\u4eba\u7c7b\uff01\n\u73b0\u5728\u56de\u5934\u7684\u8bdd\u8fd8\u6765\u5f97\u53ca\uff0c\u5feb\u6eda\u56de\u53bb\uff01\u90a3\u4f4d\u5927\u4eba\u4e0d\u60f3\u89c1\u5230\u4f60\uff01",
                "\u90a3\u4f4d\u5927\u4eba\u4e48\u2026\n\u8be5\u56de\u5934\u7684\u662f\u4f60\u4eec\u554a\u6211\u53ef\u7231\u7684\u5c0f\u732b\u4eec\uff5e\n\u88ab\u5927\u5251\u6253\u5230\u5c41\u80a1\u53ef\u662f\u5f88\u75bc\u7684\u54e6\uff5e",
                "\u53ef\u6076\uff01\u8be5\u6b7b\u7684\u4eba\u7c7b\u7adf\u6562\u5c0f\u77a7\u6211\u4eec\uff01\n\u6495\u788e\u4f60\uff01\u6495\u788e\u4f60\uff01\uff01\uff01"};
        // Rows differ in length (4 and 6 values) but always hold whole pairs. The second values
        // run from 0 to 4, one per entry of stageTexts.
        this.stageEvents = new int[][]{{6, 0, 0, 1}, {2, 2, 0, 3, 2, 4}};
        this.deathTexts = new String[]{"\u6728\u724c\u4e0a\u597d\u50cf\u5199\u4e86\u4e9b\u4ec0\u4e48\u3002\n\uff3b\u5229\u5203\u65e0\u6cd5\u4f24\u5bb3\u4e4b\u7269\uff3d\n\uff3b\u9ab8\u9aa8\uff3d\n\uff3b\u5730\u72f1\uff3d\n\uff3b\u4e0d\u6b7b\u4e4b\u7075\uff3d",
                "\u5982\u6b64\u90aa\u6076\u7684\u4e1c\u897f\u90fd\u88ab\u4f60\u53ec\u5524\u51fa\u6765\u4e86\u4e48\u2026\n\u7a46\u62c9\u8fbe\u5c14\u2026\u2026\u4f60\u5230\u5e95\u5e72\u4e86\u4e9b\u4ec0\u4e48\u2026\u2026\uff1f",
                "\u51fa\u73b0\u4e86\u4e48\uff0c\u4e0d\u7965\u7684\u9ab8\u7075\u4eec\u3002\n\u73b0\u4e16\u4e0d\u662f\u4f60\u4eec\u5e94\u8be5\u5b58\u5728\u7684\u5730\u65b9\u3002\n\u5c31\u7528\u6211\u624b\u4e2d\u7684\u5251\uff0c\u5c06\u4f60\u4eec\u9001\u56de\u5230\u5f02\u754c\u5427\uff01"};
        // Death-category sequences. The second and third rows each show a single text with kind 0.
        this.deathEvents = new int[][]{{6, 0, 0, 1}, {0, 2}, {0, 3}};
        this.battleTexts = new String[]{"\u611f\u53d7\u5230\u4e86\u2026\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u8fd9\u88ab\u8bc5\u5492\u7684\u72c2\u6c14\u2026\n\u7a46\u62c9\u8fbe\u5c14\u2026",
                "\u6728\u724c\u4e0a\u597d\u50cf\u5199\u4e86\u4e9b\u4ec0\u4e48\u3002\n\uff3b\u6b7b\u4ea1\u7684\u524d\u8def\uff3d\n\uff3b\u8165\u7ea2\u7684\u5251\u58eb\uff3d\n\uff3b\u88ab\u8840\u8bc5\u5492\u7684\u989c\u8272\uff3d\n\uff3b\u7075\u9b42\u4e0e\u529b\u91cf\u7684\u4ea4\u6362\uff3d",
                "\u5c31\u90a3\u4e48\u6e34\u671b\u529b\u91cf\u4e48\u2026\n\u7a46\u62c9\u8fbe\u5c14\u2026\u5982\u679c\u8fd9\u5c31\u662f\u4f60\u7684\u610f\u5fd7\u7684\u8bdd\u2026\n\u6211\u2026\u2026\u2026\u2026",
                "\u90a3\u706b\u7ea2\u7684\u5934\u53d1\u2026\u83b1\u62c9\u4e48\u2026\n\u8fd9\u529b\u91cf\u2026\n\u8fd9\u4ece\u672a\u6709\u8fc7\u7684\u4f53\u9a8c\u2026\n\u83b1\u62c9\u2026\u4f60\u7684\u8eab\u4e0a\u4e5f\u540c\u6837\u6709\u7740\u8fd9\u79cd\u6c14\u606f\u2026\n\u52a0\u5165\u6211\u2026\u6216\u6210\u4e3a\u8840\u796d\u2026\u2026",
                "\u88ab\u529b\u91cf\u62bd\u79bb\u4e86\u5fc3\u667a\u7684\u4f60\u5df2\u7ecf\u4e0d\u662f\u6211\u8ba4\u8bc6\u7684\u90a3\u4e2a\u7a46\u62c9\u8fbe\u5c14\u4e86\uff01\n\u62d4\u5251\u5427\uff01\u90aa\u5251\u7684\u65b0\u4e3b\u4eba\uff01"};
        // Battle-category sequences. Kind 4 slides the box in like kind 0 but draws no portrait,
        // since only kind 0 draws it.
        this.battleEvents = new int[][]{{0, 0}, {6, 1, 0, 2}, {4, 3, 0, 4}};
        this.finalTexts = new String[]{"\u4e00\u5207\u90fd\u7ed3\u675f\u4e86\u2026\u2026\n\u5b89\u606f\u5427\u2026\u7a46\u62c9\u8fbe\u5c14\u2026\n\u4e0e\u6211\u7684\u56de\u5fc6\u4e00\u8d77\u57cb\u846c\u2026",
                "\u6728\u724c\u4e0a\u597d\u50cf\u5199\u4e86\u4e9b\u4ec0\u4e48\u3002\n\uff3b\u6c38\u6052\u7684\u529b\u91cf\uff3d\n\uff3b\u5951\u7ea6\u8005\uff3d\n\uff3b\u86ca\u60d1\uff3d\n\uff3b\u4fb5\u8680\uff3d\n\uff3b\u5316\u4e3a\u6697\uff3d\n\uff3b\u4e0e\u5149\u76f8\u5bf9\u7684\u8363\u8000\uff3d",
                "\u8fd9\u662f\u2026\u6211\u2026\uff1f\uff01\n\u600e\u2026\u2026\u600e\u4e48\u53ef\u80fd\u2026\u2026\uff1f\uff01\n\u96be\u9053\u662f\u90aa\u5251\u4e4b\u9b42\u2026\u2026\uff1f\uff01",
                "\u83b1\u62c9\uff0c\u6301\u6709\u529b\u91cf\u7684\u4eba\u554a\u2026\n\u629b\u5f00\u90a3\u4e9b\u5351\u5fae\u7684\uff0c\u5c5e\u4e8e\u4eba\u7c7b\u7684\u610f\u5fd7\u5427\u3002\n\u4e0e\u6211\u878d\u5408\uff0c\u5b8c\u6210\u8fd9\u5951\u7ea6\u7684\u4eea\u5f0f\uff0c\u5316\u4e3a\u6697\u4e0e\u6df7\u6c8c\uff0c\u541b\u4e34\u8fd9\u6b7b\u6c14\u6c89\u6c89\u7684\u5927\u9646\u3002",
                "\u4ee5\u4e3a\u6211\u4f1a\u6b65\u7a46\u62c9\u8fbe\u5c14\u7684\u540e\u5c18\u4e48\uff1f\n\u522b\u5c0f\u770b\u4e86\u4eba\u7c7b\u7684\u610f\u5fd7\uff01\n\u7a81\u7834\u56e0\u679c\u7684\u547d\u8fd0\uff01\uff01\n\u631a\u53cb\u7684\u6267\u5ff5\u70d9\u5370\u6b64\u8eab\uff01\uff01\n\u6211\u4f1a\u7528\u8fd9\u53cc\u624b\uff01\uff01\u5c06\u65e0\u5c3d\u7684\u9ed1\u6697\u5316\u4e3a\u5149\u660e\uff01\uff01\n\u4f60\u4ee5\u4e3a\u6211\u662f\u8c01\uff01\uff01\uff01\uff01",
                "\u5514\u5514\u5514\u2026\u2026\u5c31\u662f\u8fd9\u6837\u2026\u2026\n\u706b\u7ea2\u7684\u73ab\u7470\u5251\u58eb\u83b1\u62c9\u3002\n\u5373\u5c06\u7184\u706d\u7684\u7075\u9b42\uff0c\u5f31\u5c0f\u7684\u6323\u624e\u2026\u2026\n\u6211\u4f1a\u6495\u788e\u4f60\u7684\u5fc3\u7075\u6295\u5165\u70c8\u7130\u7684\u5730\u72f1\uff01\uff01\u8ba9\u4f60\u53d1\u51fa\u626d\u66f2\u800c\u7f8e\u5999\u7684\u54c0\u568e\uff01\uff01"};
        // The last row holds four pairs. The second values run from 0 to 5, one per entry of
        // finalTexts.
        this.finalEvents = new int[][]{{0, 0}, {6, 1}, {0, 2, 5, 3, 0, 4, 5, 5}};
        new StringBuffer();
        this.cursorRow = 0;
        this.continueFlag = false;
        // Eleven checkpoint rows of up to ten values. The row layout is set by saveState and read
        // back by tickGame.
        this.saveData = new long[11][10];
        this.countdown2 = 0;
        this.fadeAlpha = 0;
        this.firstLine = 0;
        this.topArrowShown = false;
        this.bottomArrowShown = false;
        this.flashCountdown = 0;
        this.hintTimer = 0;
        this.isBoss = false;
        this.animating = false;
        // All four one-shot tip banners start armed, and resetGame re-arms them.
        this.ready = true;
        this.specialTipPending = true;
        this.firstTipPending = true;
        this.canContinue = true;
    }

    // ===== Singleton =====
    public static GameScreen getInstance() {
        // Creates the instance on the first call only, so every later caller shares one object.
        if (instance == null) instance = new GameScreen();
        return instance;
    }

//-------------------------------------------------------
	private void loadMenuImages()
	{
		// Each image is loaded only while its field is null. After updateState nulls the
		// map-select images, calling this again reloads just those.
		if( arrowIcon == null )
			arrowIcon = ImageLoader.loadImage( "/menuCmd_B.io" );
		if( indicatorImage == null )
			indicatorImage = ImageLoader.loadImage( "/menuCmd_U.io" );
		if( mainMenuTextImage == null )
			mainMenuTextImage = ImageLoader.loadImage( "/mainMenuText.io" );
		if( mapBoardImage == null )
			mapBoardImage = ImageLoader.loadImage( "/mapBoard_S.io" );
		if( headerImage == null )
			headerImage = ImageLoader.loadImage( "/mapTitle_F.io" );
		if( stageIconImage == null )
			stageIconImage = ImageLoader.loadImage( "/mapTitle_S.io" );
		if( mapFocusImage == null )
			mapFocusImage = ImageLoader.loadImage( "/mapFocus.io" );
		if( mapSelectTextImage == null )
			mapSelectTextImage = ImageLoader.loadImage( "/mapSelectText.io" );
		if( borderEdgeImage == null )
			borderEdgeImage = ImageLoader.loadImage( "/mapFrame1.io" );
		if( borderCornerImage == null )
			borderCornerImage = ImageLoader.loadImage( "/mapFrame2.io" );
		if( mapImages[ 0 ] == null )
			mapImages[ 0 ] = ImageLoader.loadImage( "/mapImg0.io" );
		if( mapImages[ 1 ] == null )
			mapImages[ 1 ] = ImageLoader.loadImage( "/mapImg1.io" );
		if( mapImages[ 2 ] == null )
			mapImages[ 2 ] = ImageLoader.loadImage( "/mapImg2.io" );
		if( mapImages[ 3 ] == null )
			mapImages[ 3 ] = ImageLoader.loadImage( "/mapImg3.io" );
		if( mapImages[ 4 ] == null )
			mapImages[ 4 ] = ImageLoader.loadImage( "/mapImg4.io" );
	}

//-------------------------------------------------------
	public final void drawLogoScreen( Graphics graphics )
	{
		// The logo screen is painted over a white fill each frame.
		graphics.setColor( 0xFFFFFF );
		graphics.fillRect( 0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight );
		// A null logo image marks the start of a pass: the image is loaded and the start time
		// stamped together. Clearing it after one second starts the next pass. Once logoPassCount
		// reaches 2 the screen moves to state 2, so the logo shows for about two seconds in all.
		// logoPassCount is not reset in this method.
		if( logoImage == null )
		{
			logoImage = ImageLoader.loadImage( "/logo_0.io" );
			timestamps[ 0 ] = System.currentTimeMillis();
		}

		// The logo is centred on both axes.
		graphics.drawImage( logoImage, ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER );
		// the logo is shown for one second per pass
		boolean flag = ( ( timestamps[ 0 ] + 1000 ) > System.currentTimeMillis() );
		if( !flag )
		{
			timestamps[ 0 ] = 0;
		}

		if( !flag )
		{
			logoPassCount++;
			logoImage = null;
		}

		if( logoPassCount >= 2 )
		{
			logoImage = null;
			// Leaving the logo also drops the image reference.
			ScreenConfig.setState( ( byte )2 );
		}
	}

//-------------------------------------------------------
	public final void drawSoundPrompt( Graphics graphics )
	{
		// Black background with the prompt image resting on the vertical centre, since it is
		// anchored at its bottom.
		graphics.setColor( 0x000000 );
		graphics.fillRect( 0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight );
		graphics.drawImage( soundPromptImage, ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight >> 1, Graphics.HCENTER | Graphics.BOTTOM );
		graphics.setColor( 0xFAD255 );
		drawText( graphics, "是否开启声音", ScreenConfig.screenWidth >> 1, ( ScreenConfig.screenHeight >> 1 ) + soundPromptImage.getHeight(), Graphics.TOP | Graphics.HCENTER );
		// soundSoftKeysImage holds two labels side by side. The left half is drawn near the left
		// edge and the right half near the right edge, both one image height above the screen
		// bottom.
		drawClippedImage( graphics, soundSoftKeysImage, 0, 0, soundSoftKeysImage.getWidth() >> 1, soundSoftKeysImage.getHeight(), 0 + ( soundSoftKeysImage.getWidth() >> 1 ), ScreenConfig.screenHeight - soundSoftKeysImage.getHeight() - soundSoftKeysImage.getHeight() );
		drawClippedImage( graphics, soundSoftKeysImage, soundSoftKeysImage.getWidth() >> 1, 0, soundSoftKeysImage.getWidth() >> 1, soundSoftKeysImage.getHeight(), ScreenConfig.screenWidth - ( soundSoftKeysImage.getWidth() >> 1 ) - ( soundSoftKeysImage.getWidth() >> 1 ), ScreenConfig.screenHeight - soundSoftKeysImage.getHeight() - soundSoftKeysImage.getHeight() );
	}

//-------------------------------------------------------
	public static void handleSoundInput()
	{
		// Any confirm key turns music on and any back key turns it off. Both leave for screen
		// state 4, and both print a diagnostic line.
		if( ScreenConfig.isKeyPressed( 14 ) || ScreenConfig.isKeyPressed( 17 ) || ScreenConfig.isKeyPressed( 5 ) )
		{
			ScreenConfig.setState( ( byte )4 );
			setMusic( true );
			System.out.println( "开" );
		}

		if( ScreenConfig.isKeyPressed( 18 ) )
		{
			ScreenConfig.setState( ( byte )4 );
			setMusic( false );
			System.out.println( "关" );
		}
	}

//-------------------------------------------------------
	public final void drawTitleScreen( Graphics graphics )
	{
		// The backdrop is centred, then the sword lights and bubbles are drawn over it.
		graphics.drawImage( backdropImage, ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER );
		int i = 0;
		// Each swordLightStates row holds a frame index into enemyData[0], x, y and a start delay. The
		// delay is counted down here as well as in updateBackdrop. A sprite is drawn only once its
		// delay has gone negative.
		for( ; i < flagTable.length; i++ )
		{
			if( flagTable[ i ] )
			{
				if( swordLightStates[ i ][ 3 ] >= 0 )
				{
					swordLightStates[ i ][ 3 ]--;
				}
				else
				{
					SpriteUtil.drawFrame( swordLightFrames, graphics, itemData[ enemyData[ 0 ][ swordLightStates[ i ][ 0 ] ] ], levelData, swordLightStates[ i ][ 1 ], swordLightStates[ i ][ 2 ], 0, false );
				}
			}
		}

		bubbleIndex = 0;
		for( ; bubbleIndex < bubbleStates.length; bubbleIndex++ )
		{
			if( bubbleStates[ bubbleIndex ][ 2 ] >= 0 )
			{
				if( bubbleStates[ bubbleIndex ][ 4 ] >= 0 )
				{
					bubbleStates[ bubbleIndex ][ 4 ]--;
				}
				else
				{
					// k is the bubble's current y. The sideways offset is sin(y * 200) divided by
					// (30 + y) and added to the base x, so the sway is smaller low on the screen
					// and grows as the bubble nears the top. With y 300 the divisor is 330. The
					// zero check guards y equal to -30.
					int k = bubbleStates[ bubbleIndex ][ 2 ];

					// bubbles sway sideways while rising
					k = SpriteUtil.sin( k * 200 ) / ( ( 30 + bubbleStates[ bubbleIndex ][ 2 ] == 0 ) ? 1 : ( 30 + bubbleStates[ bubbleIndex ][ 2 ] ) ) + bubbleStates[ bubbleIndex ][ 1 ];
					graphics.drawImage( bubbleImages[ bubbleStates[ bubbleIndex ][ 0 ] ], k, bubbleStates[ bubbleIndex ][ 2 ], Graphics.HCENTER | Graphics.VCENTER );
				}
			}
		}
		// Upper half of buttonTextImage.
		drawKeyPrompt( graphics, 0 );
	}

//-------------------------------------------------------
	public final void updateBackdrop()
	{

		// Locals for the bubble spawn ranges: x comes from 10 to 210, y from 300 to 400 (iSinAmple
		// plus i), speed from 1 to 3 and delay from 0 to 29.
		int i = 100;
		int iSinMddle = 200;
		int iSinAmple = 300;
		int h_show = 10;
		bubbleIndex = 0;
		// A bubble at or above the top respawns lower on the screen. Column 0 is always set to 1
		// here, so respawned bubbles use bubbleImages[1].
		for( ; bubbleIndex < bubbleStates.length; bubbleIndex++ )
			if( bubbleStates[ bubbleIndex ][ 2 ] <= 0 )
			{
				bubbleStates[ bubbleIndex ][ 0 ] = 1;
				bubbleStates[ bubbleIndex ][ 1 ] = SpriteUtil.randomRange( h_show, 210 );
				bubbleStates[ bubbleIndex ][ 2 ] = SpriteUtil.randomRange( iSinAmple, iSinAmple + i );
				bubbleStates[ bubbleIndex ][ 3 ] = SpriteUtil.random( 3 ) + 1;
				bubbleStates[ bubbleIndex ][ 4 ] = SpriteUtil.random( 30 );
			}

		bubbleIndex = 0;
		// A waiting bubble only counts down its delay, and a moving one rises by its speed.
		// drawTitleScreen also counts the delay down, so a delay runs down about twice as fast
		// when both run each frame.
		for( ; bubbleIndex < bubbleStates.length; bubbleIndex++ )
		{
			if( bubbleStates[ bubbleIndex ][ 4 ] >= 0 )
			{
				bubbleStates[ bubbleIndex ][ 4 ]--;
				continue;
			}
			if( bubbleStates[ bubbleIndex ][ 2 ] >= 0 )
				bubbleStates[ bubbleIndex ][ 2 ] -= bubbleStates[ bubbleIndex ][ 3 ];
		}
		// Advances the key prompt blink on the title screen.
		advanceFrameTick();
		int i_MAN_MIN = 80;
		int i_MAN_OFFSET = 45;
		int iSinMddle_MAN = 125;
		int iSinAmple_MAN = 100;
		int a_ffmt_off = 0;
		int ft1 = 0;
		// A free sword-light row restarts at frame 0 with x from randomRange(100, 145), y from
		// randomRange(125, 205) and a delay from random(5).
		for( ; ft1 < flagTable.length; ft1++ )
			if( !flagTable[ ft1 ] )
			{
				flagTable[ ft1 ] = true;
				swordLightStates[ ft1 ][ 0 ] = a_ffmt_off;

				swordLightStates[ ft1 ][ 1 ] = SpriteUtil.randomRange( iSinAmple_MAN, iSinAmple_MAN + i_MAN_OFFSET );
				swordLightStates[ ft1 ][ 2 ] = SpriteUtil.randomRange( iSinMddle_MAN, iSinMddle_MAN + i_MAN_MIN );
				swordLightStates[ ft1 ][ 3 ] = SpriteUtil.random( 5 );
			}

		ft1 = 0;
		// Each live light steps one frame per tick after its delay. Once the frame index passes
		// the end of enemyData[0], the row frees itself and respawns on the next call.
		for( ; ft1 < flagTable.length; ft1++ )
			if( flagTable[ ft1 ] )
			{
				if( swordLightStates[ ft1 ][ 3 ] >= 0 )
				{
					swordLightStates[ ft1 ][ 3 ]--;
				}
				else
				{
					swordLightStates[ ft1 ][ 0 ]++;
					if( swordLightStates[ ft1 ][ 0 ] >= enemyData[ a_ffmt_off ].length )
						flagTable[ ft1 ] = false;
				}
			}

		// Confirm starts the screen transition to state 5. The switch happens when the closing
		// phase ends, not on this call.
		if( ScreenConfig.isKeyPressed( 14 ) || ScreenConfig.isKeyPressed( 17 ) || ScreenConfig.isKeyPressed( 5 ) )
		{
			screenTransitionOn = true;
			nextScreenState = 5;
			setScreenTransitionPhase( ( byte )0 );
			return;
		}
	}

//-------------------------------------------------------
	public final void drawMainMenu( Graphics graphics )
	{
		// Six entries 28 pixels apart. mainMenuTextImage rows are 12 pixels high: rows 0 to 5 hold
		// the normal labels, rows 6 to 11 the highlighted ones, and the last row a greyed label.
		graphics.drawImage( backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT );
		for( int i = 0; i < 6; i++ )
		{
			drawAnimatedIndicator( graphics, 30 + ( i * 28 ), false );
			if( i == 1 )
			{
				// without a save the continue entry is drawn greyed out
				if( 0 > maxIndex )
				{
					drawClippedImage( graphics, mainMenuTextImage, 0, mainMenuTextImage.getHeight() - 12, 48, 12, ( ScreenConfig.screenWidth >> 1 ) - 24, 38 + ( i * 28 ) );
				}
				else
				{
					drawClippedImage( graphics, mainMenuTextImage, 0, i * 12, 48, 12, ( ScreenConfig.screenWidth >> 1 ) - 24, 38 + ( i * 28 ) );
				}
			}
			else
			{
				drawClippedImage( graphics, mainMenuTextImage, 0, i * 12, 48, 12, ( ScreenConfig.screenWidth >> 1 ) - 24, 38 + ( i * 28 ) );
			}
		}

		// The highlighted entry is redrawn over the normal one using row mainMenuIndex + 6.
		drawAnimatedIndicator( graphics, 30 + ( mainMenuIndex * 28 ), true );
		drawClippedImage( graphics, mainMenuTextImage, 0, ( mainMenuIndex + 6 ) * 12, 48, 12, ( ScreenConfig.screenWidth >> 1 ) - 24, 38 + ( mainMenuIndex * 28 ) );
		// Only one prompt is drawn at a time, with exitPrompt taking precedence.
		if( exitPrompt )
		{
			drawExitPrompt( graphics );
		}
		else if( newGamePrompt )
		{
			int width = menuPopupTextImage.getWidth();
			// menuPopupTextImage holds three equal rows. This prompt uses the third (y = 2 * rowH), and
			// the options prompt uses the second.
			int rowH = menuPopupTextImage.getHeight() / 3;
			drawBottomStrip( graphics );
			drawClippedImage( graphics, menuPopupTextImage, 0, rowH << 1, width, rowH, ( ScreenConfig.screenWidth >> 1 ) - ( width >> 1 ), 220 );
		}

		// Left soft key for confirm and right soft key for back.
		drawOkSoftKey( graphics );
		drawRightSoftKey( graphics );
	}

//-------------------------------------------------------
	public final void handleMainMenuInput()
	{
		// Open prompts take all input before the menu. First comes the newGamePrompt prompt, whose
		// confirm resets save data and goes to state 6. Next comes the exitPrompt prompt, whose
		// confirm exits the application.
		if( newGamePrompt )
		{
			if( ScreenConfig.isKeyPressed( 14 ) || ScreenConfig.isKeyPressed( 17 ) || ScreenConfig.isKeyPressed( 5 ) )
			{
				resetSaveData();
				ScreenConfig.setState( ( byte )6 );
				newGamePrompt = false;
				return;
			}

			if( ScreenConfig.isKeyPressed( 18 ) )
				newGamePrompt = false;

			return;
		}

		if( exitPrompt )
		{
			if( ScreenConfig.isKeyPressed( 14 ) || ScreenConfig.isKeyPressed( 17 ) || ScreenConfig.isKeyPressed( 5 ) )
			{
				exitPrompt = false;
				ScreenConfig.app.exitApp();
				return;
			}

			if( ScreenConfig.isKeyPressed( 18 ) )
				exitPrompt = false;

			return;
		}

		// The menu acts on confirm only when no prompt is open, because both prompt branches
		// return first.
		if( ScreenConfig.isKeyPressed( 14 ) || ScreenConfig.isKeyPressed( 17 ) || ScreenConfig.isKeyPressed( 5 ) )
		{
			switch( mainMenuIndex )
			{
				case 0:
				{
					// With a save present (maxIndex >= 0), this entry first raises the newGamePrompt
					// prompt. Without one, save data is reset straight away.
					if( maxIndex >= 0 )
					{
						newGamePrompt = true;
					}
					else
					{
						resetSaveData();
						ScreenConfig.setState( ( byte )6 );
					}
				}
				break;

				// Entry 1 is gated by PurchaseListener flag 0. If the flag is still false after
				// the request, this press does nothing.
				case 1:
				{
					if( !PurchaseListener.unlocked[ 0 ] )
					{
						PurchaseListener m = new PurchaseListener();
						m.request( 0 );
					}

					if( PurchaseListener.unlocked[ 0 ] )
					{
						ScreenConfig.setState( ( byte )8 );
					}
				}
				break;

				case 2:
				{
					ScreenConfig.setState( ( byte )9 );
				}
				break;

				// Entering help always starts with its first entry selected.
				case 3:
					ScreenConfig.setState( ( byte )10 );
					getInstance().helpMenuIndex = 0;
					break;

				case 4:
					ScreenConfig.setState( ( byte )14 );
					break;

				case 5:
					exitPrompt = true;
					break;
			}
		}
		else if( ScreenConfig.isKeyPressed( 18 ) )
		{
			exitPrompt = true;
		}

		// Up and down wrap over entries 0 to 5 and skip entry 1 when there is no save (maxIndex
		// below 0). For example, moving up from 2 lands on 1 and then steps again to 0.
		if( ScreenConfig.isKeyPressed( 11 ) || ScreenConfig.isKeyPressed( 2 ) )
		{
			mainMenuIndex--;
			if( ( mainMenuIndex == 1 ) && ( 0 > maxIndex ) )
				mainMenuIndex--;
			if( mainMenuIndex < 0 )
			{
				mainMenuIndex = 5;
				return;
			}
		}
		else if( ScreenConfig.isKeyPressed( 13 ) || ScreenConfig.isKeyPressed( 8 ) )
		{
			mainMenuIndex++;
			if( ( mainMenuIndex == 1 ) && ( 0 > maxIndex ) )
			{
				mainMenuIndex++;
			}
			if( mainMenuIndex > 5 )
				mainMenuIndex = 0;
		}
	}

//-------------------------------------------------------
	public final void drawPrologue( Graphics graphics )
	{
		// The title board sits at a twentieth of the screen height, and the scrolling text starts
		// at a sixth, inside a 200-pixel clip.
		int i = ScreenConfig.screenHeight / 20;
		int j = ScreenConfig.screenHeight / 6;
		graphics.drawImage( backgroundImage, ScreenConfig.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER );
		graphics.drawImage( titleBoardImage, ScreenConfig.screenWidth >> 1, i, Graphics.TOP | Graphics.HCENTER );
		graphics.setColor( 0xFFF799 );
		drawText( graphics, "序章", ScreenConfig.screenWidth >> 1, i + ( titleBoardImage.getHeight() - ScreenConfig.fontHeight ), Graphics.TOP | Graphics.HCENTER );
		graphics.setColor( 0xFACD89 );
		drawScrollText( graphics, prologueLines, j, 200 );
		drawKeyPrompt( graphics, 1 );
	}

//-------------------------------------------------------
	public final void updatePrologue()
	{
		// The text scrolls one pixel per call. Only keys 14 and 5 leave for state 7 here, so key
		// 17 does not.
		scrollUp();
		advanceFrameTick();
		if( ScreenConfig.isKeyPressed( 14 ) || ScreenConfig.isKeyPressed( 5 ) )
		{
			ScreenConfig.setState( ( byte )7 );
		}
	}

//-------------------------------------------------------
	private void drawHintPanel( Graphics graphics, int i, int j, int k )
	{
		// The tip board sits to the left of centre by a quarter of the title board's width,
		// vertically centred on it.
		graphics.drawImage( titleBoardImage, ScreenConfig.screenWidth >> 1, j, Graphics.TOP | Graphics.HCENTER );
		graphics.drawImage( gameTipBoardImage, ( ScreenConfig.screenWidth >> 1 ) - ( titleBoardImage.getWidth() >> 2 ), j + ( ( titleBoardImage.getHeight() - gameTipBoardImage.getHeight() ) >> 1 ), Graphics.TOP | Graphics.HCENTER );
		graphics.setColor( 0xFFF799 );
		drawText( graphics, "小提示", ScreenConfig.screenWidth >> 1, j + ( titleBoardImage.getHeight() - ScreenConfig.fontHeight ), Graphics.TOP | Graphics.HCENTER );
		graphics.setColor( 0xFACD89 );
		// i selects the hint set. Line l is drawn at k + l * fontHeight, left-aligned at textLeft.
		for( int l = 0; l < hintTexts[ i ].length; l++ )
		{
			drawText( graphics, hintTexts[ i ][ l ], textLeft, k + ( ScreenConfig.fontHeight * l ), Graphics.TOP | Graphics.LEFT );
		}
	}

//-------------------------------------------------------
	public final void drawOptionsMenu( Graphics graphics )
	{
		// optionIconsImage is two columns, normal and highlighted, by five rows. Entries start at
		// y 76 and are 28 pixels apart.
		int i = optionIconsImage.getWidth() >> 1;
		int j = optionIconsImage.getHeight() / 5;
		graphics.drawImage( backgroundImage, ScreenConfig.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER );
		for( int k = 0; k <= 4; k++ )
		{
			drawAnimatedIndicator( graphics, 76 + ( k * 28 ), false );
			drawClippedImage( graphics, optionIconsImage, 0, k * j, i, j, ( ScreenConfig.screenWidth >> 1 ) - ( i >> 1 ), 84 + ( k * 28 ) );
		}

		drawAnimatedIndicator( graphics, 76 + ( pauseMenuIndex * 28 ), true );
		drawClippedImage( graphics, optionIconsImage, i, pauseMenuIndex * j, i, j, ( ScreenConfig.screenWidth >> 1 ) - ( i >> 1 ), 84 + ( pauseMenuIndex * 28 ) );
		// The quit prompt takes precedence over the exit prompt and uses the middle row of
		// menuPopupTextImage.
		if( quitToTitlePrompt )
		{
			int width = menuPopupTextImage.getWidth();
			int rowH = menuPopupTextImage.getHeight() / 3;
			drawBottomStrip( graphics );
			drawClippedImage( graphics, menuPopupTextImage, 0, rowH, width, rowH, ( ScreenConfig.screenWidth >> 1 ) - ( width >> 1 ), 220 );
		}
		else if( pauseExitPrompt )
			drawExitPrompt( graphics );
		drawOkSoftKey( graphics );
		drawRightSoftKey( graphics );
	}

//-------------------------------------------------------
	public final void handleOptionsInput()
	{
		// As in the main menu, the two prompts consume input before the list. Confirming the
		// quitToTitlePrompt goes to game state 11, and confirming pauseExitPrompt exits the application.
		if( quitToTitlePrompt )
		{

			if( ScreenConfig.isKeyPressed( 14 ) || ScreenConfig.isKeyPressed( 17 ) || ScreenConfig.isKeyPressed( 5 ) )
			{
				GameState.setState( ( byte )11 );
				quitToTitlePrompt = false;
				return;
			}

			if( ScreenConfig.isKeyPressed( 18 ) )
				quitToTitlePrompt = false;

			return;
		}

		if( pauseExitPrompt )
		{

			if( ScreenConfig.isKeyPressed( 14 ) || ScreenConfig.isKeyPressed( 17 ) || ScreenConfig.isKeyPressed( 5 ) )
			{
				pauseExitPrompt = false;
				ScreenConfig.app.exitApp();
				return;
			}

			if( ScreenConfig.isKeyPressed( 18 ) )
				pauseExitPrompt = false;

			return;
		}

		if( ScreenConfig.isKeyPressed( 14 ) || ScreenConfig.isKeyPressed( 17 ) || ScreenConfig.isKeyPressed( 5 ) )
		{
			// This is the in-game pause menu, so each choice goes through GameState or startMode
			// rather than ScreenConfig. Entry 0 and the back key both resume with mode 2 through a
			// transition.
			switch( pauseMenuIndex )
			{
				case 0:
					startMode( ( byte )2 );
					break;

				case 1:
					GameState.setState( ( byte )5 );
					break;

				case 2:
					// Opening help from the pause menu also resets the shared help cursor.
					GameState.setState( ( byte )6 );
					getInstance().helpMenuIndex = 0;
					break;

				case 3:
					quitToTitlePrompt = true;
					break;

				case 4:
					pauseExitPrompt = true;
					break;
			}
		}
		else if( ScreenConfig.isKeyPressed( 18 ) )
		{
			startMode( ( byte )2 );
		}

		// Here pauseMenuIndex is the selected option, wrapping between 0 and 4.
		if( ScreenConfig.isKeyPressed( 11 ) || ScreenConfig.isKeyPressed( 2 ) )
		{
			pauseMenuIndex--;
			if( pauseMenuIndex < 0 )
			{
				pauseMenuIndex = 4;
				return;
			}
		}
		else if( ScreenConfig.isKeyPressed( 13 ) || ScreenConfig.isKeyPressed( 8 ) )
		{
			pauseMenuIndex++;
			if( pauseMenuIndex > 4 )
				pauseMenuIndex = 0;
		}
	}

//-------------------------------------------------------
	public final void drawSoundMenu( Graphics graphics )
	{
		// optionCmdTextImage is a 2 by 2 grid, with the normal labels in the left column and the
		// highlighted ones in the right column, picked by soundIndex.
		int i = optionCmdTextImage.getWidth() >> 1;
		// Both entries are drawn normally first, then the highlighted copy goes over the entry at
		// soundIndex.
		int j = optionCmdTextImage.getHeight() >> 1;
		graphics.drawImage( backgroundImage, ScreenConfig.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER );
		drawAnimatedIndicator( graphics, 126, false );
		drawAnimatedIndicator( graphics, 154, false );
		drawClippedImage( graphics, optionCmdTextImage, 0, 0, i, j, ( ScreenConfig.screenWidth >> 1 ) - ( i >> 1 ), 134 );
		drawClippedImage( graphics, optionCmdTextImage, 0, j, i, j, ( ScreenConfig.screenWidth >> 1 ) - ( i >> 1 ), 162 );
		drawAnimatedIndicator( graphics, 126 + ( soundIndex * 28 ), true );
		drawClippedImage( graphics, optionCmdTextImage, i, soundIndex * j, i, j, ( ScreenConfig.screenWidth >> 1 ) - ( i >> 1 ), 134 + ( soundIndex * 28 ) );
		drawOkSoftKey( graphics );
		drawRightSoftKey( graphics );
	}

//-------------------------------------------------------
	public final void handleSoundMenu()
	{
		// The title-side sound menu changes playback right away through setMusic, then returns to
		// screen state 5. Back returns without changing anything.
		if( ScreenConfig.isKeyPressed( 14 ) || ScreenConfig.isKeyPressed( 17 ) || ScreenConfig.isKeyPressed( 5 ) )
		{
			switch( soundIndex )
			{
				case 0:
					setMusic( true );
					System.out.println( "开" );
					break;
				case 1:
					setMusic( false );
					break;
			}

			ScreenConfig.setState( ( byte )5 );
		}
		else if( ScreenConfig.isKeyPressed( 18 ) )
			ScreenConfig.setState( ( byte )5 );

		// Up selects entry 0 and down selects entry 1, with no wrapping.
		if( ScreenConfig.isKeyPressed( 11 ) || ScreenConfig.isKeyPressed( 2 ) )
			soundIndex = 0;
		else if( ScreenConfig.isKeyPressed( 13 ) || ScreenConfig.isKeyPressed( 8 ) )
			soundIndex = 1;
	}

//-------------------------------------------------------
	public final void handleSoundSettings()
	{
		// The in-game sound settings change only the music flag through setMusicFlag. Playback
		// follows at the next pauseMusic or resumeMusic call.
		if( ScreenConfig.isKeyPressed( 14 ) || ScreenConfig.isKeyPressed( 17 ) || ScreenConfig.isKeyPressed( 5 ) )
		{
			switch( soundIndex )
			{
				case 0:
					setMusicFlag( true );
					System.out.println( "开" );
					break;

				case 1:
					setMusicFlag( false );
					System.out.println( "关" );
					break;
			}

			// Both confirm and back return to GameState 4.
			GameState.setState( ( byte )4 );
		}
		else if( ScreenConfig.isKeyPressed( 18 ) )
		{
			GameState.setState( ( byte )4 );
		}

		if( ScreenConfig.isKeyPressed( 11 ) || ScreenConfig.isKeyPressed( 2 ) )
			soundIndex = 0;
		else if( ScreenConfig.isKeyPressed( 13 ) || ScreenConfig.isKeyPressed( 8 ) )
			soundIndex = 1;
	}

//-------------------------------------------------------
	public final void drawHelpMenu( Graphics graphics )
	{
		// These two size reads have no effect on drawing.
		optionCmdTextImage.getWidth();
		optionCmdTextImage.getHeight();
		graphics.drawImage( backgroundImage, ScreenConfig.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER );
		// Three entries 28 pixels apart, starting at y 96.
		for( int l = 0; l < 3; l++ )
		{
			drawAnimatedIndicator( graphics, 96 + ( l * 28 ), false );
			// helpMenuTextImage is two columns by three rows. Each entry is drawn from its row, and the
			// selected one is drawn again with the highlight flag set.
			drawFrameRow( graphics, helpMenuTextImage, ScreenConfig.screenWidth >> 1, 104 + ( l * 28 ), helpMenuTextImage.getWidth() >> 1, helpMenuTextImage.getHeight() / 3, l, false );
		}

		drawAnimatedIndicator( graphics, 96 + ( helpMenuIndex * 28 ), true );
		drawFrameRow( graphics, helpMenuTextImage, ScreenConfig.screenWidth >> 1, 104 + ( helpMenuIndex * 28 ), helpMenuTextImage.getWidth() >> 1, helpMenuTextImage.getHeight() / 3, helpMenuIndex, true );
		drawOkSoftKey( graphics );
		drawRightSoftKey( graphics );
	}

//-------------------------------------------------------
	public final void drawIntro( Graphics graphics )
	{
		// The list box starts at a sixth of the screen height and is three quarters of the screen
		// tall.
		int i = ScreenConfig.screenHeight / 20;
		int j = ScreenConfig.screenHeight / 6;
		int k = ( ScreenConfig.screenHeight * 3 ) / 4;
		graphics.drawImage( backgroundImage, ScreenConfig.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER );
		graphics.drawImage( titleBoardImage, ScreenConfig.screenWidth >> 1, i, Graphics.TOP | Graphics.HCENTER );
		graphics.setColor( 0xFFF799 );
		drawText( graphics, "游戏简介", ScreenConfig.screenWidth >> 1, i + ( titleBoardImage.getHeight() - ScreenConfig.fontHeight ), Graphics.TOP | Graphics.HCENTER );
		graphics.setColor( 0xFACD89 );
		// drawListBox stores visibleLines and lineTotal for updateScroll, so the page must be
		// drawn before its scrolling is updated or the clamp uses the previous list's sizes.
		drawListBox( graphics, storyIntroLines, textLeft, j, k, Graphics.TOP | Graphics.LEFT );
		drawRightSoftKey( graphics );
	}

//-------------------------------------------------------
	public final void drawRules( Graphics graphics )
	{
		int i = ScreenConfig.screenHeight / 20;
		int j = ScreenConfig.screenHeight / 6;
		int k = ( ScreenConfig.screenHeight * 3 ) / 4;
		graphics.drawImage( backgroundImage, ScreenConfig.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER );
		graphics.setColor( 0xFFF799 );
		graphics.drawImage( titleBoardImage, ScreenConfig.screenWidth >> 1, i, Graphics.TOP | Graphics.HCENTER );
		drawText( graphics, "游戏规则", ScreenConfig.screenWidth >> 1, i + ( titleBoardImage.getHeight() - ScreenConfig.fontHeight ), Graphics.TOP | Graphics.HCENTER );
		graphics.setColor( 0xFACD89 );
		// The rules page uses the same layout as drawIntro with the gameplay lines.
		drawListBox( graphics, skillHelpLines, textLeft, j, k, Graphics.TOP | Graphics.LEFT );
		drawRightSoftKey( graphics );
	}

//-------------------------------------------------------
	public final void drawControls( Graphics graphics )
	{
		int i = ScreenConfig.screenHeight / 20;
		int j = ScreenConfig.screenHeight / 6;
		int k = ( ScreenConfig.screenHeight * 3 ) / 4;
		graphics.drawImage( backgroundImage, ScreenConfig.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER );
		graphics.drawImage( titleBoardImage, ScreenConfig.screenWidth >> 1, i, Graphics.TOP | Graphics.HCENTER );
		graphics.setColor( 0xFFF799 );
		drawText( graphics, "操作说明", ScreenConfig.screenWidth >> 1, i + ( titleBoardImage.getHeight() - ScreenConfig.fontHeight ), Graphics.TOP | Graphics.HCENTER );
		graphics.setColor( 0xFACD89 );
		// The controls page uses the same layout with the control help lines.
		drawListBox( graphics, controlHelpLines, textLeft, j, k, Graphics.TOP | Graphics.LEFT );
		drawRightSoftKey( graphics );
	}

    /**
     * Title-side help menu: confirm opens screen state 11, 12 or 13 by the cursor, and back
     * returns to state 5. Up and down wrap over 0 to 2.
     */
    public final void updateMenuCursor() {
        if (ScreenConfig.isKeyPressed(14) || ScreenConfig.isKeyPressed(17) || ScreenConfig.isKeyPressed(5)) {
            switch (this.helpMenuIndex) {
                case 0:
                    ScreenConfig.setState((byte) 11);
                    break;
                case 1:
                    ScreenConfig.setState((byte) 12);
                    break;
                case 2:
                    ScreenConfig.setState((byte) 13);
                    break;
            }
        } else if (ScreenConfig.isKeyPressed(18)) {
            ScreenConfig.setState((byte) 5);
        }

        if (ScreenConfig.isKeyPressed(11) || ScreenConfig.isKeyPressed(2)) {
            this.helpMenuIndex += -1;
            if (this.helpMenuIndex < 0) {
                this.helpMenuIndex = 2;
                return;
            }

        } else if (ScreenConfig.isKeyPressed(13) || ScreenConfig.isKeyPressed(8)) {
            this.helpMenuIndex++;
            if (this.helpMenuIndex > 2) {
                this.helpMenuIndex = 0;
            }
        }
    }

    /**
     * Scroll handler for the title-side help pages. The back key returns to the help menu, screen
     * state 10.
     */
    public final void handleHelpPage() {
        this.updateScroll();
        if (ScreenConfig.isKeyPressed(18)) {
            ScreenConfig.setState((byte) 10);
        }
    }

    /**
     * This uses the same keys and cursor rules as updateMenuCursor, but routes through GameState
     * to targets 7, 8 and 9, with 4 for back.
     */
    public final void handleSecondarySelect() {
        if (ScreenConfig.isKeyPressed(14) || ScreenConfig.isKeyPressed(17) || ScreenConfig.isKeyPressed(5)) {
            switch (this.helpMenuIndex) {
                case 0:
                    GameState.setState((byte) 7);
                    break;
                case 1:
                    GameState.setState((byte) 8);
                    break;
                case 2:
                    GameState.setState((byte) 9);
                    break;
            }
        } else if (ScreenConfig.isKeyPressed(18)) {
            GameState.setState((byte) 4);
        }

        if (ScreenConfig.isKeyPressed(11) || ScreenConfig.isKeyPressed(2)) {
            this.helpMenuIndex += -1;
            if (this.helpMenuIndex < 0) {
                this.helpMenuIndex = 2;
                return;
            }

        } else if (ScreenConfig.isKeyPressed(13) || ScreenConfig.isKeyPressed(8)) {
            this.helpMenuIndex++;
            if (this.helpMenuIndex > 2) {
                this.helpMenuIndex = 0;
            }
        }
    }

    /**
     * Scroll handler for the in-game help pages. The back key returns to GameState 6.
     */
    public final void handlePauseHelpPage() {
        this.updateScroll();
        if (ScreenConfig.isKeyPressed(18)) {
            GameState.setState((byte) 6);
        }
    }

    /**
     * About page. Unlike the other text pages it draws each line centred with graphics.drawString,
     * so line width comes from the font rather than charWidth.
     */
    public final void paintAbout(Graphics graphics) {
        int topY = ScreenConfig.screenHeight / 20;
        int paneY = ScreenConfig.screenHeight / 6;

        int paneHeight = ScreenConfig.screenHeight * 3 / 4;
        graphics.drawImage(this.backgroundImage, ScreenConfig.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
        graphics.drawImage(this.titleBoardImage, ScreenConfig.screenWidth >> 1, topY, Graphics.TOP | Graphics.HCENTER);

        graphics.setColor(255, 247, 153);
        // The top of the text sits fontHeight above the bottom of titleBoardImage, so the caption rests
        // on the image's lower edge.
        this.drawText(graphics, "\u5173\u4e8e", ScreenConfig.screenWidth >> 1, topY + (this.titleBoardImage.getHeight() - ScreenConfig.fontHeight), Graphics.TOP | Graphics.HCENTER);

        // Draw as many text lines as fit in the pane, starting at the current scroll position
        int textY = paneY + 10;
        // For a 320-pixel screen the pane is 240 pixels tall, so with a 16-pixel font (240 - 10) /
        // 16 gives 14 visible lines.
        int visible = (paneHeight - 10) / ScreenConfig.fontHeight;
        this.visibleLines = visible;
        this.lineTotal = this.aboutLines.length;
        if (visible > this.lineTotal) {
            visible = this.lineTotal;
        }
        for (int line = 0; line < visible; line++) {
            graphics.drawString(this.aboutLines[line + this.firstLine], ScreenConfig.screenWidth >> 1, textY + ScreenConfig.fontHeight * line, Graphics.TOP | Graphics.HCENTER);
        }
        // Top arrow visibility follows topArrowShown and bottom arrow visibility follows
        // bottomArrowShown.
        this.drawArrow(graphics, ScreenConfig.screenWidth >> 1, paneY, Graphics.TOP, this.topArrowShown);

        this.drawArrow(graphics, ScreenConfig.screenWidth >> 1, paneY + paneHeight, Graphics.BOTTOM, this.bottomArrowShown);

        this.drawRightSoftKey(graphics);
    }

    /**
     * Update step for the about page: scroll, and on back return to screen state 5.
     */
    public final void handleBack() {

        this.updateScroll();
        if (ScreenConfig.isKeyPressed(18)) {
            ScreenConfig.setState((byte) 5);
        }
    }

    /**
     * Phase 0 draws the full HUD and then, while a tip banner is active, the banner row chosen by
     * bossId. Phases 1 to 4 draw the same HUD without a banner. The integer arguments to
     * drawProgress, drawProgressBar and drawCountOverlay are not used by those methods, which draw
     * at fixed positions.
     */
    public final void paintState(Graphics graphics) {
        switch (this.phase) {
            case 0:
                this.paintHud(graphics);
                this.drawOverlay(graphics);

                this.drawMoney(graphics);
                this.drawLeftSoftKey(graphics);
                this.drawMsgSoftKey(graphics);

                this.drawProgress(graphics, 1, 59);
                this.drawProgressBar(graphics, 1, 76);
                this.drawCountOverlay(graphics, 240, 80 + 0);

                this.drawComboBoard(graphics, ScreenConfig.screenHeight - 20);
                this.drawKeyTip(graphics);
                if (this.animating) {
                    // Used only while a tip banner is active. The banner is dimmed behind a
                    // 20-pixel tiled strip at y 55.
                    int width = this.gameTipTextImage.getWidth();
                    // gameTipTextImage holds four equal frames stacked vertically, and bossId picks the
                    // row. The frame is centred in the 20-pixel bar at y 55, so a 12-pixel frame
                    // lands at 55 + 4 = 59.
                    int frameHeight = this.gameTipTextImage.getHeight() >> 2;
                    this.drawTiledBar(graphics, 0, 55, ScreenConfig.screenWidth, 20);
                    switch (this.bossId) {
                        case -1:
                            return;
                        case 0:
                            // x is screenWidth - tipScrollX, so the frame slides left as tipScrollX
                            // grows.
                            drawClippedImage(graphics, this.gameTipTextImage, 0, 0, width, frameHeight, 0 + ScreenConfig.screenWidth - this.tipScrollX, 55 + ((20 - frameHeight) >> 1));
                            return;
                        case 1:
                            drawClippedImage(graphics, this.gameTipTextImage, 0, frameHeight, width, frameHeight, 0 + ScreenConfig.screenWidth - this.tipScrollX, 55 + ((20 - frameHeight) >> 1));
                            return;
                        case 2:
                            drawClippedImage(graphics, this.gameTipTextImage, 0, frameHeight << 1, width, frameHeight, 0 + ScreenConfig.screenWidth - this.tipScrollX, 55 + ((20 - frameHeight) >> 1));
                            return;
                        case 3:
                            drawClippedImage(graphics, this.gameTipTextImage, 0, frameHeight * 3, width, frameHeight, 0 + ScreenConfig.screenWidth - this.tipScrollX, 55 + ((20 - frameHeight) >> 1));
                            // Banner 3 also blinks the message soft key and its arrow on even
                            // scrollTimer values, then falls through to the default return.
                            if (this.scrollTimer % 2 == 0) {
                                graphics.drawImage(this.msgTipArrowImage, ScreenConfig.screenWidth - ((this.brightMsgCmdImage.getWidth() - this.msgTipArrowImage.getWidth()) >> 1),
                                        ScreenConfig.screenHeight - (this.brightMsgCmdImage.getHeight() << 1), Graphics.RIGHT | Graphics.TOP);
                                graphics.drawImage(this.brightMsgCmdImage, ScreenConfig.screenWidth, ScreenConfig.screenHeight - this.brightMsgCmdImage.getHeight(), Graphics.RIGHT | Graphics.TOP);
                            }
                        default:
                            return;
                    }
                }
                return;
            case 1:
            case 2:

            case 3:
            case 4:
                this.paintHud(graphics);
                this.drawOverlay(graphics);

                this.drawMoney(graphics);
                this.drawLeftSoftKey(graphics);
                this.drawMsgSoftKey(graphics);

                this.drawProgress(graphics, 1, 59);
                this.drawProgressBar(graphics, 1, 76);
                this.drawCountOverlay(graphics, 240, 80 + 0);

                this.drawComboBoard(graphics, ScreenConfig.screenHeight - 20);
                this.drawKeyTip(graphics);
                break;
        }
    }

    /**
     * Phase 0 updates the HUD animations, runs the tip banner and arms its one-shot banners.
     * Phases 1 to 4 run the same updates without banners. Pause and message keys are handled after
     * the switch in every phase.
     */
    public final void updateHud() {
        switch (this.phase) {
            case 0:
                this.updateTimers();
                this.decayHint();
                this.updateComboOffset();
                this.updateEnemyBar();
                updateProgress();
                if (this.animating) {
                    switch (bossId) {
                        case 0:
                            // Each banner scrolls the same way. What differs is the dismiss key: 5
                            // or 14 for banner 0, 7 for banner 1, 15 for banner 2 and 18 for
                            // banner 3.
                            this.tipScrollX += 3;
                            // tipScrollX grows 3 per tick and wraps to 0 once it passes screenWidth
                            // plus the image width, which is after the frame has fully left the
                            // screen.
                            if (this.tipScrollX > ScreenConfig.screenWidth + this.gameTipTextImage.getWidth()) {
                                this.tipScrollX = 0;
                            }

                            // Unless dismissed by a key, a banner lasts 501 calls from
                            // showTipBanner's 500.
                            --this.scrollTimer;
                            if (this.scrollTimer < 0) {
                                this.animating = false;
                                bossId = -1;
                            }

                            if (ScreenConfig.isKeyPressed(5) || ScreenConfig.isKeyPressed(14)) {
                                this.animating = false;
                            }
                            break;
                        case 1:
                            this.tipScrollX += 3;
                            if (this.tipScrollX > ScreenConfig.screenWidth + this.gameTipTextImage.getWidth()) {
                                this.tipScrollX = 0;
                            }

                            --this.scrollTimer;
                            if (this.scrollTimer < 0) {
                                this.animating = false;
                                bossId = -1;
                            }

                            if (ScreenConfig.isKeyPressed(7)) {
                                // Prompt 1 is shown at most once while PurchaseListener.unlocked[1] is false.
                                // The banner ends only once that flag is set.
                                if (!PurchaseListener.unlocked[1]) {
                                    PurchaseListener prompt;
                                    (prompt = new PurchaseListener()).request(1);
                                }

                                if (PurchaseListener.unlocked[1]) {
                                    this.animating = false;
                                }
                            }
                            break;
                        case 2:
                            this.tipScrollX += 3;
                            if (this.tipScrollX > ScreenConfig.screenWidth + this.gameTipTextImage.getWidth()) {
                                this.tipScrollX = 0;
                            }

                            --this.scrollTimer;
                            if (this.scrollTimer < 0) {
                                this.animating = false;
                                bossId = -1;
                            }

                            if (ScreenConfig.isKeyPressed(15)) {
                                if (!PurchaseListener.unlocked[1]) {
                                    PurchaseListener prompt;
                                    (prompt = new PurchaseListener()).request(1);
                                }

                                if (PurchaseListener.unlocked[1]) {
                                    this.animating = false;
                                }
                            }
                            break;
                        case 3:
                            this.tipScrollX += 3;
                            if (this.tipScrollX > ScreenConfig.screenWidth + this.gameTipTextImage.getWidth()) {
                                this.tipScrollX = 0;
                            }

                            --this.scrollTimer;
                            if (this.scrollTimer < 0) {
                                this.animating = false;
                                bossId = -1;
                            }

                            // Key 18 here dismisses banner 3 and, in the same call, also starts
                            // mode 3 at the end of this method.
                            if (ScreenConfig.isKeyPressed(18)) {
                                this.animating = false;
                            }
                    }
                }

                this.tickMoneyFlash();
                // Each banner fires once while its flag is armed and inGame is true. showTipBanner
                // replaces any banner still showing, so two banners triggered close together show
                // only the later one.
                if (inGame) {
                    if (this.specialTipPending && Player.specialReady) {
                        this.showTipBanner((byte) 2);
                        this.specialTipPending = false;
                    }

                    // Camera x windows of 600 to 650 and 120 to 170 trigger banners 1 and 0.
                    if (this.canContinue && GameMap.cameraX >= 600 && GameMap.cameraX <= 650) {
                        this.showTipBanner((byte) 1);
                        this.canContinue = false;
                    }

                    if (this.firstTipPending && GameMap.cameraX >= 120 && GameMap.cameraX <= 170) {
                        this.showTipBanner((byte) 0);
                        this.firstTipPending = false;
                    }

                    // Banner 3 fires the first time money reaches 3200.
                    if (this.ready && Player.getMoney() >= 3200L) {
                        this.ready = false;
                        this.showTipBanner((byte) 3);
                    }
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                this.updateTimers();
                this.decayHint();
                this.updateComboOffset();
                this.updateEnemyBar();
                updateProgress();
                this.tickMoneyFlash();
                break;
        }

        // The return means key 18 is ignored in a tick where key 17 was also pressed. pauseMenuIndex is
        // reset only on this path.
        if (ScreenConfig.isKeyPressed(17)) {
            startMode((byte) 4);
            this.pauseMenuIndex = 0;
            return;
        }

        if (ScreenConfig.isKeyPressed(18)) {
            startMode((byte) 3);
        }

    }

    /**
     * Draws the HUD top bar, portrait, HP, MP and special bars with their numbers. All values come
     * from static Player fields, so maxHp, maxMp and maxSpecial must be non-zero.
     */
    private void paintHud(Graphics graphics) {
        int barWidth = this.statBarImage.getWidth();
        // statBarImage and statBarTrailImage each hold three rows for hp, mp and special, so each row
        // is one third of the image height.
        int barHeight = this.statBarImage.getHeight() / 3;

        graphics.drawImage(this.hudTopImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        int frameX = 2;
        // Mode 0 clips a third of the portrait height, while modes 1 to 3 clip half of it, mode 2
        // from the top and modes 1 and 3 from the bottom.
        switch (this.portraitMode) {
            case 0:
                drawClippedImage(graphics, this.portraitImage, 0, 0, this.portraitImage.getWidth(), this.portraitImage.getHeight() / 3, frameX, 0 + 8);
                break;
            case 1:
                drawClippedImage(graphics, this.portraitImage, 0, this.portraitImage.getHeight() >> 1, this.portraitImage.getWidth(), this.portraitImage.getHeight() >> 1, frameX, 0 + 8);
                break;
            case 2:
                drawClippedImage(graphics, this.portraitImage, 0, 0, this.portraitImage.getWidth(), this.portraitImage.getHeight() >> 1, frameX, 0 + 8);
                break;
            case 3:
                drawClippedImage(graphics, this.portraitImage, 0, this.portraitImage.getHeight() >> 1, this.portraitImage.getWidth(), this.portraitImage.getHeight() >> 1, frameX, 0 + 8);
            default:
                break;
        }

        if (Player.berserkActive) {
            // While berserkActive, the portrait overlay alternates between the second and third thirds of
            // portraitImage on cycleTimer parity.
            if (this.cycleTimer % 2 == 0) {
                drawClippedImage(graphics, this.portraitImage, 0, this.portraitImage.getHeight() / 3, this.portraitImage.getWidth(), this.portraitImage.getHeight() / 3, frameX, 0 + 8);
            } else {
                drawClippedImage(graphics, this.portraitImage, 0, this.portraitImage.getHeight() / 3 << 1, this.portraitImage.getWidth(), this.portraitImage.getHeight() / 3, frameX, 0 + 8);
            }
        }

        // Each bar's width is value * barWidth / max, so HP 500 of 2000 with an 80-pixel bar gives
        // 20 pixels. The trail is drawn first so the part lost recently shows behind the current
        // value.
        drawClippedImage(graphics, this.statBarTrailImage, 0, 0, Player.hpTrail * barWidth / Player.maxHp, barHeight, 0 + 95, 0 + 10);
        drawClippedImage(graphics, this.statBarImage, 0, 0, Player.hp * barWidth / Player.maxHp, barHeight, 0 + 95, 0 + 10);
        drawClippedImage(graphics, this.statBarTrailImage, 0, barHeight, Player.mpTrail * barWidth / Player.maxMp, barHeight, 0 + 95, 0 + 18);
        drawClippedImage(graphics, this.statBarImage, 0, barHeight, Player.mp * barWidth / Player.maxMp, barHeight, 0 + 95, 0 + 18);
        // When special is ready, the special bar alternates between the two images each specialBlinkTick
        // step.
        if (Player.specialReady) {
            if (this.specialBlinkTick % 2 != 0) {
                drawClippedImage(graphics, this.statBarTrailImage, 0, barHeight << 1, Player.special * barWidth / Player.maxSpecial, barHeight, 0 + 95, 0 + 26);
            } else {
                drawClippedImage(graphics, this.statBarImage, 0, barHeight << 1, Player.special * barWidth / Player.maxSpecial, barHeight, 0 + 95, 0 + 26);
            }
        } else if (Player.berserkActive && this.specialBlinkTick % 2 != 0) {
            drawClippedImage(graphics, this.statBarTrailImage, 0, barHeight << 1, Player.special * barWidth / Player.maxSpecial, barHeight, 0 + 95, 0 + 26);
        } else {
            drawClippedImage(graphics, this.statBarImage, 0, barHeight << 1, Player.special * barWidth / Player.maxSpecial, barHeight, 0 + 95, 0 + 26);
        }

        // drawSmallNumber grows leftward from x, so HP ends at x 66 and max HP at x 86, with the
        // slash centred at x 71 between them.
        drawSmallNumber(graphics, this.smallDigitsImage, Player.hp, 0 + 45 + 21, 0 + 1 + 8);
        drawSmallNumber(graphics, this.smallDigitsImage, Player.maxHp, 0 + 45 + 41, 0 + 1 + 8);
        drawGlyph(graphics, this.smallDigitsImage, 0 + 45 + 26, 0 + 1 + 8, '/');
        drawSmallNumber(graphics, this.smallDigitsImage, Player.mp, 0 + 45 + 21, 0 + 9 + 8);
        drawSmallNumber(graphics, this.smallDigitsImage, Player.maxMp, 0 + 45 + 37, 0 + 9 + 8);
        drawGlyph(graphics, this.smallDigitsImage, 0 + 45 + 26, 0 + 9 + 8, '/');
        drawSmallNumber(graphics, this.smallDigitsImage, Player.special, 0 + 45 + 28, 0 + 17 + 8);
        drawGlyph(graphics, this.smallDigitsImage, 0 + 45 + 33, 0 + 17 + 8, '%');
    }

    /**
     * portraitMode is always stored. portraitModeTimer becomes 2 for mode 1, 0 for modes 2 and 3, and is
     * left unchanged for any other mode.
     */
    private void setPortraitMode(byte mode) {
        switch (mode) {
            case 1:
                this.portraitModeTimer = 2;
                break;
            case 2:
                this.portraitModeTimer = 0;
                break;
            case 3:
                this.portraitModeTimer = 0;
        }

        this.portraitMode = mode;
    }

    /**
     * Draws the upgrade shop: frame, three banners, the HP and MP level icons, the skill strip,
     * the equip slots, the detail text of the current tab, the cursor, an optional preview panel,
     * the confirm popup and the money strip. The state it reads is the state that handleInput
     * changes.
     */
    public final void drawUpgradeScreen(Graphics graphics) {

        graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        // Frame at x 50, y 8, 220 by 280 pixels.
        drawFrame(graphics, 50, 8, 220, 280);

        // Banner boards with their captions
        int textWidth = bannerTextImg.getWidth();
        int textHeight = bannerTextImg.getHeight() / 3;
        graphics.drawImage(bannerBoardImg,
                (ScreenConfig.screenWidth >> 1) - (bannerBoardImg.getWidth() >> 1), 27, Graphics.TOP | Graphics.HCENTER);
        SpriteUtil.drawTransformed(graphics, bannerBoardImg,
                (ScreenConfig.screenWidth >> 1) + (bannerBoardImg.getWidth() >> 1), 27, Graphics.TOP | Graphics.HCENTER, SpriteUtil.transformMirror);
        graphics.drawImage(bannerBoardImg,
                (ScreenConfig.screenWidth >> 1) - (bannerBoardImg.getWidth() >> 1), 98, Graphics.TOP | Graphics.HCENTER);
        SpriteUtil.drawTransformed(graphics, bannerBoardImg,
                (ScreenConfig.screenWidth >> 1) + (bannerBoardImg.getWidth() >> 1), 98, Graphics.TOP | Graphics.HCENTER, SpriteUtil.transformMirror);
        graphics.drawImage(bannerBoardImg,
                (ScreenConfig.screenWidth >> 1) - (bannerBoardImg.getWidth() >> 1), 166, Graphics.TOP | Graphics.HCENTER);
        SpriteUtil.drawTransformed(graphics, bannerBoardImg,
                (ScreenConfig.screenWidth >> 1) + (bannerBoardImg.getWidth() >> 1), 166, Graphics.TOP | Graphics.HCENTER, SpriteUtil.transformMirror);
        drawClippedImage(graphics, bannerTextImg, 0, 0, textWidth, textHeight,
                (ScreenConfig.screenWidth >> 1) - (textWidth >> 1), 30);
        drawClippedImage(graphics, bannerTextImg, 0, textHeight, textWidth, textHeight,
                (ScreenConfig.screenWidth >> 1) - (textWidth >> 1), 101);
        drawClippedImage(graphics, bannerTextImg, 0, textHeight << 1, textWidth, textHeight,
                (ScreenConfig.screenWidth >> 1) - (textWidth >> 1), 169);

        graphics.fillRect(64, 254, 190, 21);

        // Eleven grooves 23 pixels apart from y 23, each a black line with a grey line one pixel
        // below.
        for (int row = 0; row < 11; row++) {
            graphics.setColor(0);
            graphics.drawLine(64, 23 + row * 23, 253, 23 + row * 23);
            graphics.setColor(77, 73, 72);
            graphics.drawLine(64, 24 + row * 23, 253, 24 + row * 23);
        }

        // hpLevel and mpLevel are 1-based. Level n uses 19-pixel cell n - 1 of its strip, so a
        // value of 0 would read from a negative source x.
        drawClippedImage(graphics, hpActiveImg, (hpLevel - 1) * 19, 0, 19, 16,
                (ScreenConfig.screenWidth >> 1) - 19 - 5 - 38, 50);
        // The MP level icon sits 43 pixels right of the HP one.
        drawClippedImage(graphics, mpActiveImg, (mpLevel - 1) * 19, 0, 19, 16,
                (ScreenConfig.screenWidth >> 1) + 5 - 38, 50);

        // Column 0 of skillTable picks the strip: 0 uses skillInactiveImage, 1 uses
        // skillActiveImage, and any other value leaves the cell empty. skillTable needs at least
        // ten rows.
        for (int i = 0; i < 10; i++) {
            switch (skillTable[i][0]) {
                case 0:
                    drawClippedImage(graphics, skillInactiveImage, i * 19, 0, 19, 16,
                            26 + i * 19 + 38, 142 + scrollOffset);
                    break;
                case 1:
                    drawClippedImage(graphics, skillActiveImage, i * 19, 0, 19, 16,
                            26 + i * 19 + 38, 142 + scrollOffset);
                    break;
                default:
                    break;
            }
        }

        // Board behind the six equip slots at x 81, y 189.
        graphics.drawImage(comboBoardImg, 81, 189, Graphics.TOP | Graphics.LEFT);

        // A value of -1 marks an empty slot. Any other value is a 19-pixel cell index into
        // skillActiveImage. Slots are spaced 28 pixels apart starting at x 81.
        for (int i = 0; i < Player.equippedItems.length; i++) {
            if (Player.equippedItems[i] != -1) {
                drawClippedImage(graphics, skillActiveImage, Player.equippedItems[i] * 19, 0, 19, 16,
                        41 + i * 28 + 40, 189);
            }
        }

        int frameWidth = skillTextImage.getWidth();
        // Each strip is sliced by height into cells: skillTextImage has 4, skillAtkImg 4, expTextImg 2
        // and popupTextImage 7.
        int frameHeight = skillTextImage.getHeight() >> 2;
        int skillWidth = skillAtkImg.getWidth();
        int skillHeight = skillAtkImg.getHeight() / 4;
        int expWidth = expTextImg.getWidth();
        int expHeight = expTextImg.getHeight() / 2;
        int bannerWidth = popupTextImage.getWidth();
        int bannerHeight = popupTextImage.getHeight() / 7;
        // The detail area depends on the tab: HP or MP level values in tab 0, the selected skill's
        // stats and price in tab 1, and a fixed hint in tab 2.
        switch (cursorPosition[1]) {
            case 0:
                drawClippedImage(graphics, skillTextImage, 0, frameHeight * 3, frameWidth, frameHeight,
                        (ScreenConfig.screenWidth >> 1) - (frameWidth >> 1), 165 + scrollOffset);

                switch (cursorPosition[0]) {
                    case 0: {
                        drawClippedImage(graphics, skillAtkImg, 0, skillHeight << 1, skillWidth, skillHeight, 63, 75);

                        // The displayed level is hpLevel - 1, so a new game, with hpLevel 1, shows
                        // level 0.
                        int level = hpLevel - 1;
                        int value = hpTable[hpLevel - 1][2];
                        // Once the level reaches the last row, nextLevel and nextValue stay on
                        // that row. The bound comes from mpTable but the row is read from
                        // hpTable, which holds only while both tables have ten rows. For example,
                        // hpLevel 3 gives value hpTable[2][2] = 2000 and nextValue hpTable[3][2] =
                        // 2500.
                        int nextLevel = hpLevel < mpTable.length ? hpLevel : hpLevel - 1;
                        int nextValue = hpTable[hpLevel < mpTable.length ? hpLevel : hpLevel - 1][2];

                        if (level == nextLevel) {
                            // At the last level only the left half of hpMsgImg is shown, with the
                            // current level and value and no next-level column.
                            graphics.setClip(153, 79, hpMsgImg.getWidth() >> 1, hpMsgImg.getHeight());
                            graphics.drawImage(hpMsgImg, 153, 79, Graphics.TOP | Graphics.LEFT);
                            // In a - b >> 1 the subtraction binds first, so this centres the
                            // smallDigitsImage digits vertically against the levelDigitsImage digits. smallDigitsImage
                            // holds 12 glyph cells and levelDigitsImage holds 10.
                            drawScoreAligned(graphics, smallDigitsImage, smallDigitsImage.getWidth() / 12, smallDigitsImage.getHeight(),
                                    value, 170, 79 + (levelDigitsImage.getHeight() - smallDigitsImage.getHeight() >> 1), Graphics.LEFT);
                            drawScoreAligned(graphics, levelDigitsImage, levelDigitsImage.getWidth() / 10, levelDigitsImage.getHeight(),
                                    level, 160, 79, Graphics.LEFT);
                        } else {
                            graphics.drawImage(hpMsgImg, 153, 79, Graphics.TOP | Graphics.LEFT);
                            drawScoreAligned(graphics, smallDigitsImage, smallDigitsImage.getWidth() / 12, smallDigitsImage.getHeight(),
                                    value, 170, 79 + (levelDigitsImage.getHeight() - smallDigitsImage.getHeight() >> 1), Graphics.LEFT);
                            drawScoreAligned(graphics, levelDigitsImage, levelDigitsImage.getWidth() / 10, levelDigitsImage.getHeight(),
                                    level, 160, 79, Graphics.LEFT);
                            drawScoreAligned(graphics, smallDigitsImage, smallDigitsImage.getWidth() / 12, smallDigitsImage.getHeight(),
                                    nextValue, 217, 79 + (levelDigitsImage.getHeight() - smallDigitsImage.getHeight() >> 1), Graphics.LEFT);
                            drawScoreAligned(graphics, levelDigitsImage, levelDigitsImage.getWidth() / 10, levelDigitsImage.getHeight(),
                                    nextLevel, 207, 79, Graphics.LEFT);
                        }

                        // Restores the full-screen clip after the setClip of the maximum-level
                        // branch.
                        clipToScreen(graphics);

                        // Below the last row this shows the cost of the next level,
                        // hpTable[hpLevel][1]. At hpLevel 10, cell 1 of popupTextImage takes its place.
                        // The same column is compared with Player.getMoney() in the popup.
                        if (hpLevel < hpTable.length) {
                            drawClippedImage(graphics, expTextImg, 0, expHeight, expWidth, expHeight, 150, 53);
                            drawNumber(graphics, skillExpNumImage, hpTable[hpLevel][1], 240, 53);
                        } else {
                            drawClippedImage(graphics, popupTextImage, 0, bannerHeight, bannerWidth, bannerHeight,
                                    (ScreenConfig.screenWidth >> 1) - (bannerWidth >> 1), 80);
                        }
                        break;
                    }
                    case 1: {
                        drawClippedImage(graphics, skillAtkImg, 0, skillHeight * 3, skillWidth, skillHeight, 60, 75);

                        // The MP column mirrors the HP column one pixel higher and left. Here both
                        // the bound and the row come from mpTable.
                        int level = mpLevel - 1;
                        int value = mpTable[mpLevel - 1][2];
                        int nextLevel = mpLevel < mpTable.length ? mpLevel : mpLevel - 1;
                        int nextValue = mpTable[mpLevel < mpTable.length ? mpLevel : mpLevel - 1][2];

                        if (level == nextLevel) {
                            graphics.setClip(152, 78, mpMsgImg.getWidth() >> 1, mpMsgImg.getHeight());
                            graphics.drawImage(mpMsgImg, 152, 78, Graphics.TOP | Graphics.LEFT);
                            drawScoreAligned(graphics, smallDigitsImage, smallDigitsImage.getWidth() / 12, smallDigitsImage.getHeight(),
                                    value, 169, 78 + (levelDigitsImage.getHeight() - smallDigitsImage.getHeight() >> 1), Graphics.LEFT);
                            drawScoreAligned(graphics, levelDigitsImage, levelDigitsImage.getWidth() / 10, levelDigitsImage.getHeight(),
                                    level, 159, 78, Graphics.LEFT);
                        } else {
                            graphics.drawImage(mpMsgImg, 152, 78, Graphics.TOP | Graphics.LEFT);
                            drawScoreAligned(graphics, smallDigitsImage, smallDigitsImage.getWidth() / 12, smallDigitsImage.getHeight(),
                                    value, 169, 78 + (levelDigitsImage.getHeight() - smallDigitsImage.getHeight() >> 1), Graphics.LEFT);
                            drawScoreAligned(graphics, levelDigitsImage, levelDigitsImage.getWidth() / 10, levelDigitsImage.getHeight(),
                                    level, 159, 78, Graphics.LEFT);
                            drawScoreAligned(graphics, smallDigitsImage, smallDigitsImage.getWidth() / 12, smallDigitsImage.getHeight(),
                                    nextValue, 216, 78 + (levelDigitsImage.getHeight() - smallDigitsImage.getHeight() >> 1), Graphics.LEFT);
                            drawScoreAligned(graphics, levelDigitsImage, levelDigitsImage.getWidth() / 10, levelDigitsImage.getHeight(),
                                    nextLevel, 206, 78, Graphics.LEFT);
                        }

                        if (mpLevel < mpTable.length) {
                            drawClippedImage(graphics, expTextImg, 0, expHeight, expWidth, expHeight, 150, 53);
                            drawNumber(graphics, skillExpNumImage, mpTable[mpLevel][1], 240, 53);
                        } else {
                            drawClippedImage(graphics, popupTextImage, 0, bannerHeight, bannerWidth, bannerHeight,
                                    (ScreenConfig.screenWidth >> 1) - (bannerWidth >> 1), 100);
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;

            // Skill tab: shows the selected skill's attack value (skillTable column 3 minus 27)
            // and MP cost (column 4), then its price while unowned or popup cell 3 once owned.
            case 1:
                graphics.setColor(54, 46, 43);
                graphics.fillRect(64, 162, 190, 22);
                drawClippedImage(graphics, skillTextImage, 0, 0, frameWidth, frameHeight,
                        (ScreenConfig.screenWidth >> 1) - (frameWidth >> 1), 75);
                drawClippedImage(graphics, skillAtkImg, 0, 0, skillWidth, skillHeight, 82, 148);
                drawScoreAligned(graphics, skillExpNumImage, skillExpNumImage.getWidth() / 11,
                        skillExpNumImage.getHeight() + 40,
                        skillTable[cursorPosition[0]][3] - 27, 125, 150, Graphics.LEFT);
                drawClippedImage(graphics, skillAtkImg, 0, skillHeight, skillWidth, skillHeight, 162, 148);
                drawScoreAligned(graphics, skillExpNumImage, skillExpNumImage.getWidth() / 11,
                        skillExpNumImage.getHeight(),
                        skillTable[cursorPosition[0]][4], 215, 150, Graphics.LEFT);
                if (skillTable[cursorPosition[0]][0] == 0) {
                    drawClippedImage(graphics, expTextImg, 0, expHeight, expWidth, expHeight, 90, 168);
                    drawNumber(graphics, skillExpNumImage, skillTable[cursorPosition[0]][1], 185, 169);
                } else {
                    drawClippedImage(graphics, popupTextImage, 0, bannerHeight * 3, bannerWidth, bannerHeight,
                            (ScreenConfig.screenWidth >> 1) - (bannerWidth >> 1), 168);
                }
                break;

            // Equip tab: a fixed caption pair and the first expTextImg cell. The second caption is
            // drawn at y -25, above the screen.
            case 2:
                graphics.setColor(54, 46, 43);
                graphics.fillRect(64, 139, 190, 22);
                drawClippedImage(graphics, skillTextImage, 0, frameHeight * 3, frameWidth, frameHeight,
                        (ScreenConfig.screenWidth >> 1) - (frameWidth >> 1), 65);
                drawClippedImage(graphics, skillTextImage, 0, 0, frameWidth, frameHeight,
                        (ScreenConfig.screenWidth >> 1) - (frameWidth >> 1), -25);
                drawClippedImage(graphics, expTextImg, 0, 0, expWidth, expHeight, 120, 148);
                break;

            default:
                break;
        }

        // Selection cursor
        switch (cursorPosition[1]) {
            // Cursor positions by tab: tab 0 at x 93 + 29 per column and y 46, tab 1 at x 61 + 19
            // per column and y 118, and tab 2 at x 78 + 28 per slot and y 185.
            case 0:
                graphics.drawImage(cursorImage,
                        93 + cursorPosition[0] * 29,
                        46 + cursorPosition[1] * 92, Graphics.TOP | Graphics.LEFT);
                break;

            case 1:
                graphics.drawImage(cursorImage,
                        23 + cursorPosition[0] * 19 + 38,
                        46 + cursorPosition[1] * 92 - 20, Graphics.TOP | Graphics.LEFT);
                break;

            case 2:
                graphics.drawImage(cursorImage,
                        38 + cursorPosition[0] * 28 + 40,
                        46 + cursorPosition[1] * 92 - 45, Graphics.TOP | Graphics.LEFT);
                break;

            default:
                break;
        }

        // Tabs 1 and 2 add a preview panel whose bottom edge is at y 100 or y 138, with the hero
        // preview drawn inside.
        switch (cursorPosition[1]) {
            case 1:
                drawPanel(graphics, 100);
                Player.drawPreview(graphics, 80, 100, false);
                break;

            case 2:
                drawPanel(graphics, 138);
                Player.drawPreview(graphics, 80, 138, false);
                break;

            default:
                break;
        }

        // While a purchase or equip is pending, the whole screen is dimmed and a popup is drawn.
        // The cursor here is centred vertically on y 200.
        if (confirmPending) {
            int popupWidth = popupTextImage.getWidth();
            int popupHeight = popupTextImage.getHeight() / 7;
            int cursorWidth = cursorImage.getWidth();
            int cursorY = 200 - (cursorImage.getHeight() >> 1);
            drawTiledBar(graphics, 0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);

            switch (cursorPosition[1]) {
                case 0:
                    drawPopupBox(graphics, 110, 70);
                    switch (cursorPosition[0]) {
                        case 0:
                            if (hpLevel < hpTable.length) {
                                // This shows popupTextImage cell 0 when the score covers the next
                                // level's cost and cell 4 when it falls short. Cell 1 appears once
                                // the table has no further row.
                                if (hpTable[hpLevel][1] <= Player.getMoney()) {
                                    drawClippedImage(graphics, popupTextImage, 0, 0, popupWidth, popupHeight,
                                            (ScreenConfig.screenWidth >> 1) - (popupWidth >> 1),
                                            145 - (popupHeight >> 1));
                                } else {
                                    drawClippedImage(graphics, popupTextImage, 0, popupHeight << 2, popupWidth, popupHeight,
                                            (ScreenConfig.screenWidth >> 1) - (popupWidth >> 1),
                                            145 - (popupHeight >> 1));
                                }
                            } else {
                                drawClippedImage(graphics, popupTextImage, 0, popupHeight, popupWidth, popupHeight,
                                        (ScreenConfig.screenWidth >> 1) - (popupWidth >> 1),
                                        145 - (popupHeight >> 1));
                            }
                            break;
                        case 1:
                            if (mpLevel < mpTable.length) {
                                if (mpTable[mpLevel][1] <= Player.getMoney()) {
                                    drawClippedImage(graphics, popupTextImage, 0, 0, popupWidth, popupHeight,
                                            (ScreenConfig.screenWidth >> 1) - (popupWidth >> 1),
                                            145 - (popupHeight >> 1));
                                } else {
                                    drawClippedImage(graphics, popupTextImage, 0, popupHeight << 2, popupWidth, popupHeight,
                                            (ScreenConfig.screenWidth >> 1) - (popupWidth >> 1),
                                            145 - (popupHeight >> 1));
                                }
                            } else {
                                drawClippedImage(graphics, popupTextImage, 0, popupHeight, popupWidth, popupHeight,
                                        (ScreenConfig.screenWidth >> 1) - (popupWidth >> 1),
                                        145 - (popupHeight >> 1));
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // For an unowned skill the popup shows cell 2 when affordable and cell 4 when not.
                // An owned skill shows cell 3.
                case 1:
                    drawPopupBox(graphics, 110, 70);
                    switch (skillTable[cursorPosition[0]][0]) {
                        case 0:
                            if (skillTable[cursorPosition[0]][1] <= Player.getMoney()) {
                                drawClippedImage(graphics, popupTextImage, 0, popupHeight << 1, popupWidth, popupHeight,
                                        (ScreenConfig.screenWidth >> 1) - (popupWidth >> 1),
                                        145 - (popupHeight >> 1));
                            } else {
                                drawClippedImage(graphics, popupTextImage, 0, popupHeight << 2, popupWidth, popupHeight,
                                        (ScreenConfig.screenWidth >> 1) - (popupWidth >> 1),
                                        145 - (popupHeight >> 1));
                            }
                            break;
                        case 1:
                            drawClippedImage(graphics, popupTextImage, 0, popupHeight * 3, popupWidth, popupHeight,
                                    (ScreenConfig.screenWidth >> 1) - (popupWidth >> 1),
                                    145 - (popupHeight >> 1));
                            break;
                        default:
                            break;
                    }
                    break;

                case 2:
                    // Entries keep their index position, so an entry whose flag is not 1 leaves a
                    // gap. The strip of slotCount 19-pixel cells is centred on the screen, and
                    // slotCount must stay within the ten rows of slotEntries. With no entries,
                    // cell 6 of popupTextImage is shown instead.
                    if (storedItemCount > 0) {
                        // The tall popup box spans y 70 to 220 to hold the stored-skill strip and
                        // the preview.
                        drawPopupBox(graphics, 70, 150);
                        for (int i = 0; i < storedItemCount; i++) {
                            if (storedItems[i][0] == 1) {
                                drawClippedImage(graphics, skillActiveImage, storedItems[i][1] * 19, 0, 19, 16,
                                        i * 19 + ScreenConfig.screenWidth / 2 - storedItemCount * 19 / 2, 192);
                            }
                        }
                        // The cursor is centred over the cell at storedItemCursor[0], allowing for
                        // the cursor image being wider than a 19-pixel cell.
                        graphics.drawImage(cursorImage,
                                storedItemCursor[0] * 19
                                        + (ScreenConfig.screenWidth - storedItemCount * 19 - (cursorWidth - 19)) / 2,
                                cursorY, Graphics.TOP | Graphics.LEFT);
                        Player.drawPreview(graphics, 80, 185, false);
                    } else {
                        drawPopupBox(graphics, 110, 70);
                        drawClippedImage(graphics, popupTextImage, 0, popupHeight * 6, popupWidth, popupHeight,
                                (ScreenConfig.screenWidth >> 1) - (popupWidth >> 1),
                                145 - (popupHeight >> 1));
                    }
                    break;

                default:
                    break;
            }
        }

        // Bottom strip with the money label, shifted 10 pixels right of centre.
        int barWidth = moneyBarImage.getWidth();
        drawBottomStrip(graphics);
        drawClippedImage(graphics, moneyBarImage, 0, 0, barWidth, 13,
                (ScreenConfig.screenWidth >> 1) - (barWidth >> 1) + 10, 220);

        // Score digits, right to left, with a separator after every third digit
        int digitWidth = myExpNumImg.getWidth() / 11;
        int digitHeight = myExpNumImg.getHeight();
        long nowExp = Player.getMoney();
        int digitCount = 0;
        int expLevel = 0;
        // Always fills nine digit cells and pads with zeros, so money 1234 draws 4, 3, 2,
        // separator, 1, 0, 0, separator, 0, 0, 0. Adding expLevel back moves each cell left by one
        // pixel less than digitWidth, so neighbours overlap by a pixel. Digits beyond nine places
        // are not drawn.
        while (digitCount < 9) {
            digitCount++;
            if (nowExp > 0L) {
                drawClippedImage(graphics, myExpNumImg, (int) nowExp % 10 * digitWidth, 0, digitWidth, digitHeight,
                        225 - expLevel * digitWidth - digitWidth + expLevel, 222);
                nowExp /= 10L;
                expLevel++;
                if (digitCount % 3 == 0 && digitCount < 9) {
                    drawClippedImage(graphics, myExpNumImg, digitWidth * 10, 0, digitWidth, digitHeight,
                            225 - expLevel * digitWidth - digitWidth + expLevel, 222);
                    expLevel++;
                }
            } else {
                drawClippedImage(graphics, myExpNumImg, digitWidth * 0, 0, digitWidth, digitHeight,
                        225 - expLevel * digitWidth - digitWidth + expLevel, 222);
                expLevel++;
                if (digitCount % 3 == 0 && digitCount < 9) {
                    drawClippedImage(graphics, myExpNumImg, digitWidth * 10, 0, digitWidth, digitHeight,
                            225 - expLevel * digitWidth - digitWidth + expLevel, 222);
                    expLevel++;
                }
            }
        }

        drawOkSoftKey(graphics);
        drawRightSoftKey(graphics);
    }

    /**
     * Draws the combo board centred at y, then the filled slots over it. Slots step 1.5 cell
     * widths from the board's left edge. With 19-pixel cells that is 28 pixels, the same spacing
     * drawUpgradeScreen uses.
     */
    private void drawComboBoard(Graphics graphics, int y) {
        // The skillActiveImage strip has ten equal cells, one per skill id.
        int cellW = this.skillActiveImage.getWidth() / 10;
        int cellH = this.skillActiveImage.getHeight();
        int totalW = this.comboBoardImg.getWidth();
        // The board is centred horizontally with its top at y.
        graphics.drawImage(this.comboBoardImg, ScreenConfig.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
        int i = 0;
        while (i < Player.equippedItems.length) {
            if (Player.equippedItems[i] != -1) {
                drawClippedImage(
                        graphics,
                        this.skillActiveImage,
                        Player.equippedItems[i] * cellW, 0,
                        cellW, cellH,
                        (ScreenConfig.screenWidth - totalW >> 1) + i * (cellW + (cellW >> 1)),
                        y);
            }
            ++i;
        }
    }

    private void drawKeyTip(Graphics graphics) {
        // Key hint anchored to the top-right corner.
        graphics.drawImage(this.keyTipImage, ScreenConfig.screenWidth, 3, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Draws a full-width 100-pixel panel whose bottom edge is at the given y, with three one-pixel
     * border bands above a 94-pixel red-brown fill, then a texture, the edges and the corners.
     */
    private void drawPanel(Graphics graphics, int bottom) {
        int w = ScreenConfig.screenWidth;
        int top = bottom - 100;
        graphics.setColor(0);
        graphics.fillRect(0, top, w, 100);
        graphics.setColor(255, 225, 168);
        graphics.fillRect(0, top + 1, w, 98);
        graphics.setColor(0);
        graphics.fillRect(0, top + 2, w, 96);
        graphics.setColor(132, 50, 36);
        graphics.fillRect(0, top + 3, w, 94);
        // Clip inner border and draw texture tiles
        graphics.setClip(0 + this.panelCornerImage.getWidth(), top + this.panelCornerImage.getHeight(),
                w - (this.panelCornerImage.getWidth() << 1), 100 - (this.panelCornerImage.getHeight() << 1));
        // A fixed 36 by 30 grid of fill tiles. The clip keeps them inside the panel's inner area.
        int row = 0;
        while (row < 30) {
            int col = 0;
            while (col < 36) {
                graphics.drawImage(this.panelFillImage, this.panelFillImage.getWidth() * col, this.panelFillImage.getHeight() * row, Graphics.TOP | Graphics.LEFT);
                ++col;
            }
            ++row;
        }
        // Draw top/bottom borders
        graphics.setClip(0 + this.panelCornerImage.getWidth(), top, w + 0 - (this.panelCornerImage.getWidth() << 1), 100);
        // Thirty edge tiles along the top and, flipped, along the bottom. The clip keeps them off
        // the corners.
        int column = 0;
        while (column < 30) {
            graphics.drawImage(this.borderEdge, 0 + this.borderEdge.getWidth() * column, top, Graphics.TOP | Graphics.LEFT);
            SpriteUtil.drawTransformed(graphics, this.borderEdge, 0 + this.borderEdge.getWidth() * column, top + 100, Graphics.BOTTOM | Graphics.LEFT, SpriteUtil.flipV);
            ++column;
        }
        // Draw left/right side borders
        graphics.setClip(0, top + this.borderEdge.getHeight(), w + 0, 100 - (this.borderEdge.getHeight() << 1));
        // Twenty rotated edge tiles down each side, clipped between the top and bottom edges.
        int side = 0;
        while (side < 20) {
            SpriteUtil.drawTransformed(graphics, this.borderEdge, 0, top + this.borderEdge.getWidth() * side, Graphics.TOP | Graphics.LEFT, SpriteUtil.transformRotateLeft);
            SpriteUtil.drawTransformed(graphics, this.borderEdge, w + 0, top + this.borderEdge.getWidth() * side, Graphics.TOP | Graphics.RIGHT, SpriteUtil.transformRotateRight);
            ++side;
        }
        // Reset clip and draw corner arrows
        clipToScreen(graphics);
        // Corners last, after the clip reset, so they cover the edge ends.
        graphics.drawImage(this.panelCornerImage, 0, top, Graphics.TOP | Graphics.LEFT);
        SpriteUtil.drawTransformed(graphics, this.panelCornerImage, w + 0, top, Graphics.TOP | Graphics.RIGHT, SpriteUtil.transformMirror);
        SpriteUtil.drawTransformed(graphics, this.panelCornerImage, 0, top + 100, Graphics.BOTTOM | Graphics.LEFT, SpriteUtil.flipV);
        SpriteUtil.drawTransformed(graphics, this.panelCornerImage, w + 0, top +
                100, Graphics.BOTTOM | Graphics.RIGHT, SpriteUtil.flipHV);
    }

    /**
     * The same layered border as drawPanel, with no texture. h must be at least 6 for the inner
     * fill to have height.
     */
    private static void drawPopupBox(Graphics graphics, int y, int h) {
        int w = ScreenConfig.screenWidth;
        graphics.setColor(0);
        graphics.fillRect(0, y, w, h);
        graphics.setColor(255, 225, 168);
        graphics.fillRect(0, y + 1, w, h - 2);
        graphics.setColor(0);
        graphics.fillRect(0, y + 2, w, h - 4);
        graphics.setColor(132, 50, 36);
        graphics.fillRect(0, y + 3, w, h - 6);
    }

    /**
     * Money readout on the HUD at y 40. While a flash is running it uses the larger
     * flashDigitsImage from x 138, otherwise myExpNumImg from x 140.
     */
    private void drawMoney(Graphics graphics) {
        int barWidth = moneyBarImage.getWidth();
        int expCellWidth = myExpNumImg.getWidth() / 11;
        int expHeight = myExpNumImg.getHeight();
        // This centres the digits vertically in the 13-pixel money bar, and blastY centres the
        // taller flash digits on that same line.
        int expY = 40 + (13 - expHeight) / 2;
        int blastCellWidth = flashDigitsImage.getWidth() / 10;
        int blastHeight = flashDigitsImage.getHeight();
        int blastY = expY - (blastHeight - expHeight) / 2;
        if (flashTimer > 0) {
            drawClippedImage(graphics, moneyBarImage, 0, 0, barWidth, 13, 95, 40);
            drawScoreAligned(graphics, flashDigitsImage, blastCellWidth, blastHeight, Player.getMoney(), 138, blastY, Graphics.LEFT);
            return;
        }
        drawClippedImage(graphics, moneyBarImage, 0, 0, barWidth, 13, 95, 40);
        drawScoreAligned(graphics, myExpNumImg, expCellWidth, expHeight, Player.getMoney(), 140, expY, Graphics.LEFT);
    }

    /**
     * Called from updateHud once per tick in every phase.
     */
    private void tickMoneyFlash() {
        if (flashTimer > 0) {
            flashTimer--;
        }
    }

    /**
     * A running flash is not restarted. A new one lasts three tickMoneyFlash calls.
     */
    public final void triggerFlash() {
        // A flash already running keeps its remaining time.
        if (flashTimer <= 0) {
            flashTimer = 3;
        }
    }

    // Draws a blinking triangular arrow; direction is 4 (left), 8 (right), 16 (up) or 32 (down)
    private void drawArrow(Graphics graphics, int x, int y, int direction, boolean visible) {
        if (!visible) {
            return;
        }
        // The arrow is skipped whenever arrowBlinkTick is a multiple of 3. This method doesn't change
        // arrowBlinkTick.
        if (arrowBlinkTick % 3 != 0) {
            // Each arrow is five stacked two-pixel bars that grow to 10 pixels, pointing the given
            // way from (x, y).
            switch (direction) {
                case Graphics.LEFT: {
                    graphics.setColor(207, 169, 114);

                    graphics.fillRect(x - 1, y - 1, 2, 2);
                    graphics.fillRect(x - 1 + 1, y - 2, 2, 4);
                    graphics.fillRect(x - 1 + 2, y - 3, 2, 6);
                    graphics.fillRect(x - 1 + 3, y - 4, 2, 8);
                    graphics.fillRect(x - 1 + 4, y - 5, 2, 10);
                    break;
                }
                default:
                    break;
                case Graphics.RIGHT: {
                    graphics.setColor(207, 169, 114);

                    graphics.fillRect(x, y - 1, 2, 2);
                    graphics.fillRect(x - 1, y - 2, 2, 4);
                    graphics.fillRect(x - 2, y - 3, 2, 6);
                    graphics.fillRect(x - 3, y - 4, 2, 8);
                    graphics.fillRect(x - 4, y - 5, 2, 10);
                    break;
                }
                case Graphics.TOP: {
                    graphics.setColor(207, 169, 114);

                    graphics.fillRect(x - 1, y - 1 - 2, 2, 2);
                    graphics.fillRect(x - 2, y - 1 - 1, 4, 2);
                    graphics.fillRect(x - 3, y - 1, 6, 2);
                    graphics.fillRect(x - 4, y - 1 + 1, 8, 2);
                    graphics.fillRect(x - 5, y - 1 + 2, 10, 2);
                    return;
                }
                case Graphics.BOTTOM: {
                    graphics.setColor(207, 169, 114);

                    graphics.fillRect(x - 1, y - 1 + 2, 2, 2);
                    graphics.fillRect(x - 2, y - 1 + 1, 4, 2);
                    graphics.fillRect(x - 3, y - 1, 6, 2);
                    graphics.fillRect(x - 4, y - 1 - 1, 8, 2);
                    graphics.fillRect(x - 5, y - 1 - 2, 10, 2);
                    return;
                }
            }
        }
    }

    /**
     * Upgrade shop input, split by tab (cursorPosition[1]) and then, in tab 0, by column. Each
     * branch either handles an open confirm popup or moves the cursor. Up and down change tab,
     * left and right change column, confirm opens the popup, and back leaves with startMode(2).
     */
    public final void handleInput() {
        switch (cursorPosition[1]) {
            case 0:
                switch (cursorPosition[0]) {
                    case 0: {
                        // With the popup open, confirm tries the purchase and back just closes it.
                        // Both close the popup.
                        if (confirmPending) {
                            if (ScreenConfig.isKeyPressed(14) || ScreenConfig.isKeyPressed(17) || ScreenConfig.isKeyPressed(5)) {
                                // The hpLevel bound stops reading past hpTable once all ten rows
                                // are bought. After that, confirming just clears the pending
                                // state.
                                if (hpLevel < hpTable.length && hpTable[hpLevel][1] <= Player.getMoney()) {
                                    hpTable[hpLevel][0] = 1;
                                    Player.spendMoney(hpTable[hpLevel][1]);
                                    // Max HP takes the row's value clamped to Player.maxHpLimit,
                                    // and HP is refilled to the new maximum.
                                    if ((Player.maxHp = hpTable[hpLevel][2]) > Player.maxHpLimit) {
                                        Player.maxHp = Player.maxHpLimit;
                                    }
                                    Player.hp = Player.maxHp;
                                    cursorPosition[2] = hpTable[hpLevel][0];
                                    // Moving to the next row keeps hpLevel equal to the count of
                                    // owned rows.
                                    hpLevel++;
                                }
                                confirmPending = false;
                            } else if (ScreenConfig.isKeyPressed(18)) {
                                confirmPending = false;
                            }
                        } else {
                            // Up from tab 0 wraps to tab 2 and previews equip slot 0, using
                            // preview id 10 when that slot is empty.
                            if (ScreenConfig.isKeyPressed(11) || ScreenConfig.isKeyPressed(2)) {
                                upgradeTab--;
                                if (upgradeTab < 0) {
                                    upgradeTab = 2;
                                }
                                upgradeSlot = 0;
                                cursorPosition[0] = 0;
                                cursorPosition[1] = upgradeTab;
                                cursorPosition[2] = itemTable[0][0];

                                if (Player.equippedItems[0] == -1)
                                    Player.selectItem((byte) 10);
                                else
                                    Player.selectItem(Player.equippedItems[0]);
                            } else if (ScreenConfig.isKeyPressed(13) || ScreenConfig.isKeyPressed(8)) {
                                // Down from tab 0 goes to tab 1 and previews skill 0.
                                upgradeTab++;

                                if (upgradeTab > 2) {
                                    upgradeTab = 0;
                                }
                                upgradeSlot = 0;
                                cursorPosition[0] = 0;
                                cursorPosition[1] = upgradeTab;
                                cursorPosition[2] = skillTable[0][0];
                                Player.selectItem((byte) skillTable[0][2]);
                            } else if (ScreenConfig.isKeyPressed(10) || ScreenConfig.isKeyPressed(4)) {
                                // In tab 0 left and right toggle between column 0 (HP) and column
                                // 1 (MP).
                                upgradeSlot--;
                                if (upgradeSlot < 0) {
                                    upgradeSlot = 1;
                                }
                                cursorPosition[0] = upgradeSlot;
                                cursorPosition[2] = mpTable[upgradeSlot][0];
                            } else if (ScreenConfig.isKeyPressed(12) || ScreenConfig.isKeyPressed(6)) {
                                upgradeSlot++;
                                if (upgradeSlot > 1) {
                                    upgradeSlot = 0;
                                }
                                cursorPosition[0] = upgradeSlot;
                                cursorPosition[2] = mpTable[upgradeSlot][0];
                            }
                            // Confirm only opens the popup. The purchase happens on the next
                            // confirm.
                            if (ScreenConfig.isKeyPressed(14) || ScreenConfig.isKeyPressed(17) || ScreenConfig.isKeyPressed(5)) {
                                confirmPending = true;
                                cursorPosition[2] = hpTable[upgradeSlot][0];
                            } else if (ScreenConfig.isKeyPressed(18)) {
                                startMode((byte) 2);
                            }
                        }
                        break;
                    }
                    // MP column: the same flow as the HP column.
                    case 1: {
                        if (confirmPending) {
                            if (ScreenConfig.isKeyPressed(14) || ScreenConfig.isKeyPressed(17) || ScreenConfig.isKeyPressed(5)) {
                                // Same rule as the HP upgrades: the mpLevel bound, then a price
                                // check, then max MP clamped to Player.maxMpLimit and MP refilled.
                                if (mpLevel < mpTable.length
                                        && mpTable[mpLevel][1] <= Player.getMoney()) {
                                    mpTable[mpLevel][0] = 1;

                                    Player.spendMoney(mpTable[mpLevel][1]);
                                    if ((Player.maxMp = mpTable[mpLevel][2]) > Player.maxMpLimit) {
                                        Player.maxMp = Player.maxMpLimit;
                                    }
                                    Player.mp = Player.maxMp;

                                    // mpLevel moves to the next row, so it keeps counting owned
                                    // rows.
                                    cursorPosition[2] = mpTable[mpLevel][0];
                                    mpLevel++;
                                }
                                confirmPending = false;
                            } else if (ScreenConfig.isKeyPressed(18)) {
                                confirmPending = false;
                            }
                        } else {
                            if (ScreenConfig.isKeyPressed(11) || ScreenConfig.isKeyPressed(2)) {
                                upgradeTab--;
                                if (upgradeTab < 0) {
                                    upgradeTab = 2;
                                }
                                upgradeSlot = 0;
                                cursorPosition[0] = 0;
                                cursorPosition[1] = upgradeTab;
                                cursorPosition[2] = itemTable[0][0];

                                if (Player.equippedItems[0] == -1)
                                    Player.selectItem((byte) 10);
                                else
                                    Player.selectItem(Player.equippedItems[0]);
                            } else if (ScreenConfig.isKeyPressed(13) || ScreenConfig.isKeyPressed(8)) {
                                upgradeTab++;

                                if (upgradeTab > 2) {
                                    upgradeTab = 0;
                                }
                                upgradeSlot = 0;
                                cursorPosition[0] = 0;
                                cursorPosition[1] = upgradeTab;
                                cursorPosition[2] = skillTable[0][0];
                                Player.selectItem((byte) skillTable[0][2]);
                            } else if (ScreenConfig.isKeyPressed(10) || ScreenConfig.isKeyPressed(4)) {
                                upgradeSlot--;
                                if (upgradeSlot < 0) {
                                    upgradeSlot = 1;
                                }
                                cursorPosition[0] = upgradeSlot;
                                cursorPosition[2] = hpTable[upgradeSlot][0];
                            } else if (ScreenConfig.isKeyPressed(12) || ScreenConfig.isKeyPressed(6)) {
                                upgradeSlot++;
                                if (upgradeSlot > 1) {
                                    upgradeSlot = 0;
                                }
                                cursorPosition[0] = upgradeSlot;
                                cursorPosition[2] = hpTable[upgradeSlot][0];
                            }
                            if (ScreenConfig.isKeyPressed(14) || ScreenConfig.isKeyPressed(17) || ScreenConfig.isKeyPressed(5)) {
                                confirmPending = true;
                                cursorPosition[2] = mpTable[upgradeSlot][0];
                            } else if (ScreenConfig.isKeyPressed(18)) {
                                startMode((byte) 2);
                            }
                        }
                        break;
                    }
                }
                break;
            // Skill tab: ten columns, one per skillTable row.
            case 1:
                if (confirmPending) {
                    if (ScreenConfig.isKeyPressed(14) || ScreenConfig.isKeyPressed(17) || ScreenConfig.isKeyPressed(5)) {
                        // A skillTable row is bought only if it isn't owned yet and its price is
                        // at most the player's money. A bought item is appended to
                        // storedItems at index storedItemCount.
                        if (skillTable[cursorPosition[0]][0] == 0
                                && skillTable[cursorPosition[0]][1] <= Player.getMoney()) {
                            Player.spendMoney(skillTable[cursorPosition[0]][1]);

                            skillTable[cursorPosition[0]][0] = 1;
                            storedItems[storedItemCount][0] = 1;
                            storedItems[storedItemCount][1] = skillTable[cursorPosition[0]][2];
                            storedItemCount++;

                            cursorPosition[2] = skillTable[cursorPosition[0]][0];
                        }
                        // The preview returns to the selected skill whether or not the purchase
                        // went through.
                        Player.selectItem((byte) skillTable[cursorPosition[0]][2]);

                        confirmPending = false;
                    } else if (ScreenConfig.isKeyPressed(18)) {
                        Player.selectItem((byte) skillTable[cursorPosition[0]][2]);
                        confirmPending = false;
                    }
                } else {
                    // Up goes to tab 0 and down goes to tab 2, where the preview switches to equip
                    // slot 0.
                    if (ScreenConfig.isKeyPressed(11) || ScreenConfig.isKeyPressed(2)) {
                        upgradeTab--;
                        if (upgradeTab < 0) {
                            upgradeTab = 2;
                        }
                        upgradeSlot = 0;
                        cursorPosition[0] = 0;
                        cursorPosition[1] = upgradeTab;
                        cursorPosition[2] = hpTable[0][0];
                    } else if (ScreenConfig.isKeyPressed(13) || ScreenConfig.isKeyPressed(8)) {
                        upgradeTab++;

                        if (upgradeTab > 2) {
                            upgradeTab = 0;
                        }
                        upgradeSlot = 0;
                        cursorPosition[0] = 0;
                        cursorPosition[1] = upgradeTab;
                        cursorPosition[2] = itemTable[0][0];

                        if (Player.equippedItems[0] == -1)
                            Player.selectItem((byte) 10);
                        else
                            Player.selectItem(Player.equippedItems[0]);
                    } else if (ScreenConfig.isKeyPressed(10) || ScreenConfig.isKeyPressed(4)) {
                        // Left and right wrap over skills 0 to 9, and each move previews the new
                        // skill.
                        upgradeSlot--;
                        if (upgradeSlot < 0) {
                            upgradeSlot = 9;
                        }
                        Player.selectItem((byte) skillTable[upgradeSlot][2]);
                        cursorPosition[0] = upgradeSlot;
                        cursorPosition[2] = skillTable[upgradeSlot][0];
                    } else if (ScreenConfig.isKeyPressed(12) || ScreenConfig.isKeyPressed(6)) {
                        upgradeSlot++;
                        if (upgradeSlot > 9) {
                            upgradeSlot = 0;
                        }
                        Player.selectItem((byte) skillTable[upgradeSlot][2]);
                        cursorPosition[0] = upgradeSlot;
                        cursorPosition[2] = skillTable[upgradeSlot][0];
                    }
                    if (ScreenConfig.isKeyPressed(14) || ScreenConfig.isKeyPressed(17) || ScreenConfig.isKeyPressed(5)) {
                        confirmPending = true;
                        cursorPosition[2] = skillTable[upgradeSlot][0];
                    } else if (ScreenConfig.isKeyPressed(18)) {
                        startMode((byte) 2);
                    }
                    // Advances the preview animation on every call while browsing.
                    Player.stepPreview();
                }
                break;
            // Equip tab: the cursor picks one of the first openSlotCount slots, and confirm opens
            // a picker over the stored skills.
            case 2: {
                if (confirmPending) {
                    // With stored skills, left and right move the picker over rows 0 to
                    // storedItemCount - 1 and preview each.
                    if (storedItemCount > 0) {
                        if (ScreenConfig.isKeyPressed(10) || ScreenConfig.isKeyPressed(4)) {
                            storedItemCursor[0]--;
                            if (storedItemCursor[0] < 0) {
                                // Wraps over the stored rows 0..storedItemCount-1. For example, with
                                // 3 stored items, stepping back from 0 lands on 2.
                                storedItemCursor[0] = storedItemCount - 1;
                            }
                            Player.selectItem((byte) storedItems[storedItemCursor[0]][1]);
                            storedItemCursor[2] = storedItems[storedItemCursor[0]][0];
                        } else if (ScreenConfig.isKeyPressed(12) || ScreenConfig.isKeyPressed(6)) {
                            storedItemCursor[0]++;
                            if (storedItemCursor[0] > storedItemCount - 1) {
                                storedItemCursor[0] = 0;
                            }
                            Player.selectItem((byte) storedItems[storedItemCursor[0]][1]);
                            storedItemCursor[2] = storedItems[storedItemCursor[0]][0];
                        }
                        Player.stepPreview();
                        // Confirm either fills an empty slot from storage or swaps a stored skill
                        // with the equipped one. Either way the preview shows the slot's new
                        // content and the picker closes.
                        if (ScreenConfig.isKeyPressed(14) || ScreenConfig.isKeyPressed(17) || ScreenConfig.isKeyPressed(5)) {
                            if (Player.equippedItems[cursorPosition[0]] == -1) {
                                if (storedItems[storedItemCursor[0]][0] == 1) {
                                    Player.equippedItems[cursorPosition[0]] = (byte) storedItems[storedItemCursor[0]][1];
                                    // The chosen row's flag drops to 0 first so the compaction
                                    // below finds it. Compaction then overwrites each row whose
                                    // flag is 0 by shifting every later row left one place, and
                                    // the last row keeps its old values. This keeps the stored
                                    // items packed in rows 0..storedItemCount-1.
                                    storedItems[storedItemCursor[0]][0] = 0;
                                    storedItemCursor[0] = 0;
                                    storedItemCursor[2] = storedItems[0][1];
                                    for (int i1 = 0; i1 < storedItems.length; i1++) {
                                        if (storedItems[i1][0] == 0) {
                                            for (int i2 = i1; i2 < storedItems.length - 1; i2++) {
                                                storedItems[i2][0] = storedItems[i2 + 1][0];
                                                storedItems[i2][1] = storedItems[i2 + 1][1];
                                            }
                                        }
                                    }
                                    cursorPosition[2] = Player.equippedItems[cursorPosition[0]];
                                    storedItemCount--;

                                    // Filling an empty slot makes one more slot reachable in tab
                                    // 2. Both counters are capped at equippedItems.length, so
                                    // upgradeSlot wrapping over 0..openSlotCount-1 never indexes past
                                    // the array.
                                    openSlotCount++;

                                    if (openSlotCount > Player.equippedItems.length) {
                                        openSlotCount = Player.equippedItems.length;
                                    }
                                    // equippedCount is capped at the slot count, like
                                    // openSlotCount.
                                    Player.equippedCount++;
                                    if (Player.equippedCount > Player.equippedItems.length) {
                                        Player.equippedCount = Player.equippedItems.length;
                                    }
                                }
                            } else {
                                // Filling an occupied slot is a swap. The old item goes back into
                                // the same row, which keeps flag 1, so storedItemCount and the slot
                                // count stay unchanged.
                                if (storedItems[storedItemCursor[0]][0] == 1) {
                                    byte b0;
                                    b0 = Player.equippedItems[cursorPosition[0]];
                                    Player.equippedItems[cursorPosition[0]] = (byte) storedItems[storedItemCursor[0]][1];
                                    storedItems[storedItemCursor[0]][1] = b0;
                                    cursorPosition[2] = Player.equippedItems[cursorPosition[0]];
                                }
                            }
                            // Preview id 10 stands for an empty slot throughout this tab.
                            if (Player.equippedItems[cursorPosition[0]] != -1)
                                Player.selectItem(Player.equippedItems[cursorPosition[0]]);
                            else
                                Player.selectItem((byte) 10);

                            confirmPending = false;
                        } else if (ScreenConfig.isKeyPressed(18)) {
                            if (Player.equippedItems[cursorPosition[0]] != -1)
                                Player.selectItem(Player.equippedItems[cursorPosition[0]]);
                            else
                                Player.selectItem((byte) 10);

                            confirmPending = false;
                        }
                    } else if (ScreenConfig.isKeyPressed(14) || ScreenConfig.isKeyPressed(17) || ScreenConfig.isKeyPressed(5)) {
                        if (Player.equippedItems[cursorPosition[0]] != -1)
                            Player.selectItem(Player.equippedItems[cursorPosition[0]]);
                        else
                            Player.selectItem((byte) 10);

                        confirmPending = false;
                    } else if (ScreenConfig.isKeyPressed(18)) {
                        if (Player.equippedItems[cursorPosition[0]] != -1)
                            Player.selectItem(Player.equippedItems[cursorPosition[0]]);
                        else
                            Player.selectItem((byte) 10);

                        confirmPending = false;
                    }
                } else {
                    // Up goes to tab 1 and previews skill 0, and down goes to tab 0.
                    if (ScreenConfig.isKeyPressed(11) || ScreenConfig.isKeyPressed(2)) {
                        upgradeTab--;
                        if (upgradeTab < 0) {
                            upgradeTab = 2;
                        }
                        upgradeSlot = 0;
                        cursorPosition[0] = 0;
                        cursorPosition[1] = upgradeTab;
                        cursorPosition[2] = skillTable[0][0];
                        Player.selectItem((byte) skillTable[0][2]);
                    } else if (ScreenConfig.isKeyPressed(13) || ScreenConfig.isKeyPressed(8)) {
                        upgradeTab++;

                        if (upgradeTab > 2) {
                            upgradeTab = 0;
                        }
                        upgradeSlot = 0;
                        cursorPosition[0] = 0;
                        cursorPosition[1] = upgradeTab;
                        cursorPosition[2] = hpTable[0][0];
                    } else if (ScreenConfig.isKeyPressed(10) || ScreenConfig.isKeyPressed(4)) {
                        upgradeSlot--;

                        if (upgradeSlot < 0) {
                            // The slot wraps over the reachable slots 0..openSlotCount-1.
                            upgradeSlot = openSlotCount - 1;
                        }
                        if (Player.equippedItems[upgradeSlot] != -1)
                            Player.selectItem(Player.equippedItems[upgradeSlot]);
                        else
                            Player.selectItem((byte) 10);

                        cursorPosition[0] = upgradeSlot;
                        cursorPosition[2] = Player.equippedItems[upgradeSlot];
                    } else if (ScreenConfig.isKeyPressed(12) || ScreenConfig.isKeyPressed(6)) {
                        upgradeSlot++;
                        if (upgradeSlot > openSlotCount - 1) {
                            upgradeSlot = 0;
                        }
                        if (Player.equippedItems[upgradeSlot] != -1)
                            Player.selectItem(Player.equippedItems[upgradeSlot]);
                        else
                            Player.selectItem((byte) 10);

                        cursorPosition[0] = upgradeSlot;
                        cursorPosition[2] = Player.equippedItems[upgradeSlot];
                    }
                    // Opening the picker always starts at stored row 0 and previews its skill id.
                    if (ScreenConfig.isKeyPressed(14) || ScreenConfig.isKeyPressed(17) || ScreenConfig.isKeyPressed(5)) {
                        confirmPending = true;
                        cursorPosition[2] = Player.equippedItems[upgradeSlot];
                        storedItemCursor[0] = 0;
                        Player.selectItem((byte) storedItems[0][1]);
                    } else if (ScreenConfig.isKeyPressed(18)) {
                        startMode((byte) 2);
                    } else if (ScreenConfig.isKeyPressed(0)) {
                        Player.equippedItems[0] = -1;
                        Player.equippedItems[1] = -1;
                        Player.equippedItems[2] = -1;
                        Player.equippedItems[3] = -1;
                        Player.equippedItems[4] = -1;
                        Player.equippedItems[5] = -1;

                        Player.equippedCount = 0;
                        openSlotCount = 1;
                        storedItemCount = 0;
                        for (int i1 = 0; i1 < storedItems.length; i1++) {
                            storedItems[i1][0] = 0;
                            storedItems[i1][1] = -1;
                        }
                        // The rebuild assumes at most ten owned skills, the number of storedItems
                        // rows.
                        for (int i1 = 0; i1 < skillTable.length; i1++) {
                            if (skillTable[i1][0] == 1) {
                                storedItems[storedItemCount][0] = 1;
                                storedItems[storedItemCount][1] = skillTable[i1][2];
                                storedItemCount++;
                            }
                        }
                        cursorPosition[0] = 0;
                        cursorPosition[2] = Player.equippedItems[cursorPosition[0]];
                        Player.selectItem((byte) 10);
                    }
                    Player.stepPreview();
                }
                break;
            }
        }
    }

    // Manejo de dígitos, con separador cada tres cifras
    private static void drawNumber(Graphics g, Image img, int num, int x, int y) {
        // The strip has 11 equal cells: digits 0-9 and a separator in cell 10. Digits are drawn
        // right to left with a 1-pixel gap, and a separator after each third digit but the last. With
        // w=8 and num=1234, the digits land at x-8, x-17, x-26, the separator at x-35 and the 1 at
        // x-44. Zero or negative input draws nothing.
        int w = img.getWidth() / 11;
        int h = img.getHeight();
        int drawnCells = 0;
        int cont = 0;
        while (num > 0) {
            drawClippedImage(g, img, w * (num % 10), 0, w, h, x - drawnCells * w - w - drawnCells, y);
            drawnCells++;
            cont++;
            num /= 10;
            if (cont % 3 == 0 && num > 0) {
                drawClippedImage(g, img, w * 10, 0, w, h, x - drawnCells * w - w - drawnCells, y);
                drawnCells++;
            }
        }
    }

    /**
     * Counts calls in comboHits. The first call only counts. From the second call on, maxCombo
     * keeps the highest count reached, state 0 moves to 1, and state 3 restarts at 2.
     */
    public static final void advanceState() {
        // The pre-increment means a first hit gives comboHits 1 and returns without showing the
        // overlay.
        if (++comboHits < 2) return;
        if (maxCombo < comboHits) {
            maxCombo = comboHits;
        }
        switch (comboOverlayState) {
            case 0:
                setState((byte) 1);
                break;
            case 2:
                break;
            case 3:
                setState((byte) 2);
                break;
        }
    }

    private void drawCountOverlay(Graphics g, int w, int i2) {
        // The count is drawn right-aligned ending at 240 + comboOffsetX, with the combo label
        // starting at that x. After the -75 slide-in that edge is at x 165.
        switch (comboOverlayState) {
            case 1:
            case 2:
            case 3:
                // RIGHT alignment (8), so the count ends at 240+comboOffsetX.
                drawScoreAligned(g, comboNumImg, comboNumImg.getWidth() / 10, comboNumImg.getHeight(), comboHits, 240 + comboOffsetX, 80, Graphics.RIGHT);
                g.drawImage(comboTextImg, 240 + comboOffsetX, 80, Graphics.TOP | Graphics.LEFT);
                break;
            case 0:
                break;
        }
    }

    /**
     * Each call adds one entry to comboOffsetX, walking comboEnterSteps, then comboSettleSteps, then comboHoldSteps.
     * setState restarts the index for each array. The entry is read before the length check, so
     * every array needs at least one element.
     */
    private void updateComboOffset() {
        // Called once per tick from updateHud. State 0 is idle, and each other state steps one
        // entry of its array.
        switch (comboOverlayState) {
            case 0:
                return;
            case 1:
                comboOffsetX += comboEnterSteps[comboStep++];
                if (comboStep >= comboEnterSteps.length) {
                    setState((byte) 2);
                }
                break;
            case 2:
                comboOffsetX += comboSettleSteps[comboStep++];
                if (comboStep >= comboSettleSteps.length) {
                    setState((byte) 3);
                }
                break;
            case 3:
                comboOffsetX += comboHoldSteps[comboStep++];
                if (comboStep >= comboHoldSteps.length) {
                    comboHits = 0;
                    setState((byte) 0);
                }
                break;
        }
    }

    /**
     * Every state restarts the array index. Only state 0 also clears comboOffsetX, so the offset
     * builds up through states 1 to 3.
     */
    private static void setState(byte newState) {
        comboOverlayState = newState;
        switch (comboOverlayState) {
            case 0:
                comboStep = 0;
                comboOffsetX = 0;
                break;
            case 1:
                comboStep = 0;
                break;
            case 2:
                comboStep = 0;
                break;
            case 3:
                comboStep = 0;
                break;
        }
    }

    // ===================================================================================
    // SISTEMA DE SCORES
    // ===================================================================================
    
    private static void drawScore(Graphics g, Image img, int digitWidth, int digitHeight, long num, int x, int y, int alignment) {
        // num is clamped to 0. offsetX is half the digit run's width, so the digits are roughly
        // centred on x. The alignment argument is not used. With three 5-pixel digits offsetX is
        // 7, so the units land at x + 7, the tens at x + 1 and the hundreds at x - 5.
        if (num < 0) {
            num = 0;
        }
        int digitCount = 0;
        long tempNum = num;
        if (tempNum == 0) {
            digitCount = 1;
        } else {
            while (tempNum > 0) {
                digitCount++;
                tempNum /= 10;
            }
        }
        int offsetX = digitCount * digitWidth >> 1;
        if (num <= 0) {
            drawClippedImage(g, img, digitWidth * 0, 0, digitWidth, digitHeight, x - digitWidth + offsetX, y);
            return;
        }
        // Digits are drawn right to left with a one-pixel gap. Cell 11, the symbol after the
        // number, is drawn only for positive values, so the source strip must have at least twelve
        // cells, as smallDigitsImage does.
        for (int i = 0; i < digitCount; ++i) {
            drawClippedImage(g, img, ((int) num % 10) * digitWidth, 0, digitWidth, digitHeight, x - i * digitWidth - i + offsetX, y);
            num /= 10;
        }
        // Símbolo final tras los dígitos
        drawClippedImage(g, img, digitWidth * 11, 0, digitWidth, digitHeight, x + digitCount * digitWidth + offsetX, y);
    }

    /**
     * Draws a non-negative number from a strip whose cell k is digit k, with a one-pixel gap
     * between digits.
     */
    private static void drawScoreAligned(Graphics g, Image img, int digitWidth, int digitHeight, long num, int x, int y, int alignment) {
        if (num < 0) {
            num = 0;
        }
        int digitCount = 0;
        long tempNum = num;
        if (tempNum == 0) {
            digitCount = 1;
        } else {
            while (tempNum > 0) {
                digitCount++;
                tempNum /= 10;
            }
        }
        // LEFT starts the digits just right of x: with two 6-pixel digits offsetX is 14, so the
        // tens land at x + 1 and the units at x + 8. RIGHT, and any alignment not listed, ends the
        // units at x. HCENTER shifts by half the run's width.
        int offsetX = 0;
        switch (alignment) {
            case Graphics.LEFT:
                offsetX = digitCount * digitWidth + digitCount;
                break;
            case Graphics.HCENTER:
                offsetX = digitCount * digitWidth >> 1;
                break;
            case Graphics.RIGHT:
                offsetX = 0;
                break;
        }
        // Zero and negatives draw a single 0 in the same position the units digit would take.
        if (num <= 0) {
            drawClippedImage(g, img, digitWidth * 0, 0, digitWidth, digitHeight, x - digitWidth + offsetX, y);
            return;
        }
        for (int i = 0; i < digitCount; ++i) {
            drawClippedImage(g, img, ((int) num % 10) * digitWidth, 0, digitWidth, digitHeight, x - i * digitWidth - digitWidth + offsetX - i, y);
            num /= 10;
        }
    }

    private static void drawSmallNumber(Graphics g, Image img, int num, int x, int y) {
        // Fixed 3 by 5 pixel digit cells with a one-pixel gap. The units digit's left edge is at x
        // and higher digits go left, so 250 at x 66 puts 0 at 66, 5 at 62 and 2 at 58.
        int drawnDigits = 0;
        if (num <= 0) {
            drawClippedImage(g, img, 0, 0, 3, 5, x, y);
            return;
        }
        while (num > 0) {
            drawClippedImage(g, img, 3 * (num % 10), 0, 3, 5, x - drawnDigits * 3 - drawnDigits, y);
            drawnDigits++;
            num /= 10;
        }
    }

    private void drawOkSoftKey(Graphics graphics) {
        // Left soft key board at the bottom-left corner with the OK label centred on it.
        graphics.drawImage(cmdBoardImage, 0, ScreenConfig.screenHeight - cmdBoardImage.getHeight(), 0);
        graphics.drawImage(cmdOkImage, cmdBoardImage.getWidth() >> 1, ScreenConfig.screenHeight - (cmdBoardImage.getHeight() >> 1), Graphics.VCENTER | Graphics.HCENTER);
    }
   
   private void drawRightSoftKey(Graphics graphics) {
        // Right soft key: the board is mirrored into the bottom-right corner, with the back label
        // on it.
        SpriteUtil.drawTransformed(graphics, cmdBoardImage, ScreenConfig.screenWidth, ScreenConfig.screenHeight - cmdBoardImage.getHeight(), Graphics.TOP | Graphics.RIGHT, SpriteUtil.transformMirror);
        graphics.drawImage(cmdBackImage, ScreenConfig.screenWidth - (cmdBoardImage.getWidth() >> 1), ScreenConfig.screenHeight - (cmdBoardImage.getHeight() >> 1), Graphics.VCENTER | Graphics.HCENTER);
    }


    private void drawLeftSoftKey(Graphics graphics) {
        // Same board as drawOkSoftKey, labelled with the pause command.
        graphics.drawImage(cmdBoardImage, 0, ScreenConfig.screenHeight - cmdBoardImage.getHeight(), 0);
        graphics.drawImage(cmdPauseImage, cmdBoardImage.getWidth() >> 1, ScreenConfig.screenHeight - (cmdBoardImage.getHeight() >> 1), Graphics.VCENTER | Graphics.HCENTER);
    }

    private void drawMsgSoftKey(Graphics graphics) {
        // Same mirrored board as drawRightSoftKey, labelled with the message command.
        SpriteUtil.drawTransformed(graphics, cmdBoardImage, ScreenConfig.screenWidth, ScreenConfig.screenHeight - cmdBoardImage.getHeight(), Graphics.TOP | Graphics.RIGHT, SpriteUtil.transformMirror);
        graphics.drawImage(cmdMsgImg, ScreenConfig.screenWidth - (cmdBoardImage.getWidth() >> 1), ScreenConfig.screenHeight - (cmdBoardImage.getHeight() >> 1), Graphics.VCENTER | Graphics.HCENTER);
    }

    private void drawMiddleSoftKey(Graphics graphics) {
        // The board is rotated and centred at the bottom. The key image sits left of centre and
        // its mark just right of it.
        SpriteUtil.drawTransformed(graphics, cmdBoardImage, ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight, Graphics.BOTTOM | Graphics.HCENTER, SpriteUtil.transformRotateLeft);
        graphics.drawImage(fiveDGImg, ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight - (cmdBoardImage.getHeight() >> 1), Graphics.VCENTER | Graphics.RIGHT);
        // Parpadeo: se omite uno de cada cuatro ciclos
        if (blinkTick % 4 != 0) {
            // The mark is hidden whenever blinkTick is a multiple of 4.
            graphics.drawImage(fiveMarkDGImg, (ScreenConfig.screenWidth >> 1) + 1, ScreenConfig.screenHeight - (cmdBoardImage.getHeight() >> 1), Graphics.VCENTER | Graphics.LEFT);
        }
    }

    private void drawPulseKey(Graphics graphics) {
        // The key image is right-aligned to the middle of the right board, with its mark just
        // after it.
        SpriteUtil.drawTransformed(graphics, cmdBoardImage, ScreenConfig.screenWidth, ScreenConfig.screenHeight - cmdBoardImage.getHeight(), Graphics.TOP | Graphics.RIGHT, SpriteUtil.transformMirror);
        graphics.drawImage(poundKeyImage, ScreenConfig.screenWidth - (cmdBoardImage.getWidth() >> 1), ScreenConfig.screenHeight - (cmdBoardImage.getHeight() >> 1), Graphics.VCENTER | Graphics.RIGHT);
        // The mark blinks off on multiples of 3 of animTick, which dialogue step 2 advances.
        if (animTick % 3 != 0) {
            graphics.drawImage(poundKeyMarkImage, ScreenConfig.screenWidth - (cmdBoardImage.getWidth() >> 1) + 1, ScreenConfig.screenHeight - (cmdBoardImage.getHeight() >> 1), Graphics.VCENTER | Graphics.LEFT);
        }
    }

    private void drawKeyPrompt(Graphics g, int half) {
        // buttonTextImage holds two labels stacked vertically.
        int w = buttonTextImage.getWidth();
        int h = buttonTextImage.getHeight() >> 1;
        // The prompt sits two font heights plus 30 pixels above the bottom.
        int promptY = ScreenConfig.screenHeight - (ScreenConfig.fontHeight << 1) - 30;
        int halfY = 0;
        // buttonTextImage holds two stacked halves. 1 selects the lower half. Any other value uses
        // the upper half.
        switch (half) {
            case 0:
                halfY = 0;
                break;
            case 1:
                halfY = buttonTextImage.getHeight() >> 1;
                break;
        }
        // The button background is drawn plain to the left of centre and mirrored to the right,
        // and it is centred vertically on the label.
        g.drawImage(buttonBackImage, ScreenConfig.screenWidth >> 1, promptY - (buttonBackImage.getHeight() - h >> 1), Graphics.TOP | Graphics.RIGHT);
        SpriteUtil.drawTransformed(g, buttonBackImage, ScreenConfig.screenWidth >> 1, promptY - (buttonBackImage.getHeight() - h >> 1), Graphics.TOP | Graphics.LEFT, SpriteUtil.transformMirror);
        // The label disappears one frame in six, which makes it blink.
        if (frameTick % 6 != 0) {
            drawClippedImage(g, buttonTextImage, 0, halfY, w, h, (ScreenConfig.screenWidth >> 1) - (w >> 1), promptY);
        }
    }

    private void drawAnimatedIndicator(Graphics g, int y, boolean animated) {
        // Highlighted entries use the indicator image plus two cmdPoint sprites, one mirrored, at
        // its left and right ends. Plain entries use arrowIcon.
        if (animated) {
            // The shift binds after the subtraction, so on a 240-pixel screen this is (240 - 30) /
            // 2 = 105.
            int centerX = ScreenConfig.screenWidth - 30 >> 1;
            g.drawImage(indicatorImage, centerX, y, Graphics.TOP | Graphics.HCENTER);
            SpriteUtil.drawFrame(cmdPointFrames, g, cmdPointFdat[cmdPointMdat[0][animStep]], cmdPointPdat, centerX - indicatorImage.getWidth() / 2 + 5, y + indicatorImage.getHeight() / 2, 0, false);
            SpriteUtil.drawFrame(cmdPointFrames, g, cmdPointFdat[cmdPointMdat[0][animStep]], cmdPointPdat, centerX + indicatorImage.getWidth() / 2 - 5, y + indicatorImage.getHeight() / 2, 0, true);
            // Each highlighted draw steps the pointer animation and wraps it at the end of
            // cmdPointMdat[0].
            ++animStep;
            if (animStep >= cmdPointMdat[0].length) {
                animStep = 0;
            }
        } else {
            g.drawImage(arrowIcon, ScreenConfig.screenWidth - 30 >> 1, y, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private static void drawFrameRow(Graphics g, Image img, int x, int y, int w, int h, int row, boolean mirrored) {
        // The cell is centred on x. The true branch reads the right-hand column, which holds the
        // highlighted label.
        int adjustedX = x - (w >> 1);
        if (mirrored) {
            drawClippedImage(g, img, w, h * row, w, h, adjustedX, y);
        } else {
            drawClippedImage(g, img, 0, h * row, w, h, adjustedX, y);
        }
    }

    private void advanceFrameTick() {
        // Shared blink counter for drawKeyPrompt. It is advanced by the screens that show a key
        // prompt.
        ++frameTick;
    }

    private void drawBottomStrip(Graphics g) {
        // Twenty-eight tiles from x 0 along the bottom edge.
        for (int i2 = 0; i2 < 28; ++i2) {
            g.drawImage(bottomBoardImage, bottomBoardImage.getWidth() * i2, ScreenConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * Once per tick: steps the portrait cycle, advances the berserk and special blink counters,
     * and moves the HP and MP trails toward their values.
     */
    private void updateTimers() {
        // Modes cycle 1→2→3→0, advancing once portraitModeTimer drops below 0.
        switch (portraitMode) {
            case 1: {
                --portraitModeTimer;
                if (portraitModeTimer < 0) {
                    setPortraitMode((byte) 2);
                }
                break;
            }
            case 2: {
                --portraitModeTimer;
                if (portraitModeTimer < 0) {
                    setPortraitMode((byte) 3);
                }
                break;
            }
            case 3: {
                --portraitModeTimer;
                if (portraitModeTimer < 0) {
                    setPortraitMode((byte) 0);
                }
                break;
            }
        }
        // cycleTimer only runs during berserk, and its parity picks the portrait overlay frame.
        if (Player.berserkActive) {
            ++cycleTimer;
            if (cycleTimer > 65535) {
                cycleTimer = 0;
            }
        }
        if (Player.specialReady) {
            ++specialBlinkTick;
        } else if (Player.berserkActive) {
            ++specialBlinkTick;
        }
        // A trail moves down by 1% of its maximum per tick while it differs from the value, so
        // with max HP 2000 it moves 20 per tick. A maximum below 100 gives a step of 0.
        if (Player.hp != Player.hpTrail) {
            Player.hpTrail -= Player.maxHp / 100;
        }
        if (Player.mp != Player.mpTrail) {
            Player.mpTrail -= Player.maxMp / 100;
        }
    }

    private static void drawGlyph(Graphics g, Image img, int x, int y, char c) {
        // Twelve equal cells. The slash is cell 10 and the percent sign is cell 11.
        int w = img.getWidth() / 12;
        int h = img.getHeight();
        if (c == '/') {
            g.drawRegion(img, w * 10, 0, w, h, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        if (c == '%') {
            g.drawRegion(img, w * 11, 0, w, h, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        if (c == ',') {
            g.drawRegion(img, w * 12, 0, w, h, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.HCENTER);
        }
    }

    // ===================================================================================
    // STAGE SELECT
    // ===================================================================================

    public final void drawStageSelect(Graphics graphics) {
        tallyLabelsImage.getWidth();
        // Stage select: five tabs lit up to maxIndex, the board and header for stageCursor, a
        // scrolling map in a framed window, the two text rows and the best grade.
        int gradeStripWidth = gradeImage.getWidth();
        // Mixed integer divisions: the cell width is gradeImage width / 5.
        int gradeX = (ScreenConfig.screenWidth >> 1) + (tallyLabelsImage.getWidth() + gradeImage.getWidth() / 5) / 2 - gradeImage.getWidth() / 5;
        // Grade baseline at four fifths of the screen height.
        int gradeY = ScreenConfig.screenHeight - ScreenConfig.screenHeight / 5;
        // The two text rows are centred horizontally.
        int pairX = (ScreenConfig.screenWidth >> 1) - (mapSelectTextImage.getWidth() >> 1);
        
        graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        // Frame at x 51, y 2, 220 by 280 pixels.
        drawFrame(graphics, 51, 2, 220, 280);

        // Five tabs 39 pixels apart from x 63. Each label has a dim version in the left column of
        // stageIconImage and a lit one in the right, drawn over it for unlocked stages.
        for(int i = 0; i < 5; i++) {
        	graphics.drawImage(tabFrameImage,  23 + i * 39 + 40, 21, Graphics.TOP | Graphics.LEFT);
        	drawClippedImage(graphics, stageIconImage, 0, i * 13, 25, 13, 29 + i * 39 + 40, 25);
        	
        	if(i <= maxIndex ) {
        		drawClippedImage(graphics, stageIconImage, 25 , i * 13, 25, 13, 29 + i * 39 + 40, 25);
        	}
        }        
        
        graphics.drawImage(mapBoardImage, ScreenConfig.screenWidth >> 1, 46, Graphics.TOP | Graphics.HCENTER);
        // headerImage holds one 72-pixel title cell per stage.
        drawClippedImage(graphics, headerImage, stageCursor * 72, 0, 72, 22, 114, 48);
        // The focus frame moves 39 pixels per stage.
        graphics.drawImage(mapFocusImage, 21 + 39 * stageCursor + 39 - 1, 19, Graphics.TOP | Graphics.LEFT);
        
        // Fondo del mapa con desplazamiento continuo
        graphics.setClip((ScreenConfig.screenWidth >> 1) - 90, 80, 180,  100);
        // Two copies of the map, one image width apart, both moved left by scrollPhase, so the
        // window always shows continuous map while scrollPhase stays below the width.
        graphics.drawImage(mapImages[stageCursor], mapImages[stageCursor].getWidth() - scrollPhase, 80, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(mapImages[stageCursor], 0 - scrollPhase, 80, Graphics.TOP | Graphics.LEFT);
        
        // Marco del mapa: bordes horizontales, verticales y esquinas
        int mapX = (ScreenConfig.screenWidth >> 1) - 90 - 2;
        // The frame is 184 by 104 and sits 2 pixels outside the 180 by 100 map window on each
        // side.
        int mapY = 78;
        int w = 184;
        int h = 104;

        // Each pass is clipped so the edge tiles stop short of the corner areas.
        graphics.setClip(mapX + borderEdgeImage.getWidth(), mapY, w - (borderEdgeImage.getWidth() << 1), h);
        for (int i = 0; i < w / borderEdgeImage.getWidth(); i++) {
            graphics.drawImage(borderEdgeImage, mapX + i * borderEdgeImage.getWidth(), mapY, Graphics.TOP | Graphics.LEFT);
            SpriteUtil.drawTransformed(graphics, borderEdgeImage, mapX + i * borderEdgeImage.getWidth(), mapY + h, Graphics.BOTTOM | Graphics.LEFT, SpriteUtil.flipV);
        }
        graphics.setClip(mapX, mapY + borderEdgeImage.getWidth(), w, h - (borderEdgeImage.getWidth() << 1));
        for (int i = 0; i < h / borderEdgeImage.getWidth(); i++) {
            SpriteUtil.drawTransformed(graphics, borderEdgeImage, mapX, mapY + i * borderEdgeImage.getWidth(), Graphics.TOP | Graphics.LEFT, SpriteUtil.transformRotateLeft);
            SpriteUtil.drawTransformed(graphics, borderEdgeImage, mapX + w, mapY + i * borderEdgeImage.getWidth(), Graphics.TOP | Graphics.RIGHT, SpriteUtil.transformRotateRight);
        }
        // Corners are drawn last, inside the frame rectangle.
        graphics.setClip(mapX, mapY, w, h);
        graphics.drawImage(borderCornerImage, mapX, mapY, Graphics.TOP | Graphics.LEFT);
        SpriteUtil.drawTransformed(graphics, borderCornerImage, mapX + w, mapY, Graphics.TOP | Graphics.RIGHT, SpriteUtil.transformMirror);
        SpriteUtil.drawTransformed(graphics, borderCornerImage, mapX, mapY + h, Graphics.BOTTOM | Graphics.LEFT, SpriteUtil.flipV);
        SpriteUtil.drawTransformed(graphics, borderCornerImage, mapX + w, mapY + h, Graphics.BOTTOM | Graphics.RIGHT, SpriteUtil.flipHV);
        clipToScreen(graphics);

        // Restoring the clip a second time has no further effect.
        clipToScreen(graphics);
        // mapSelectTextImage has 10 equal rows, two per stageCursor (rows 2·stageCursor and
        // 2·stageCursor+1), drawn 2 pixels apart. stageCursor must stay within 0..4.
        drawClippedImage(graphics, mapSelectTextImage, 0, (stageCursor << 1) * mapSelectTextImage.getHeight() / 10, mapSelectTextImage.getWidth(), mapSelectTextImage.getHeight() / 10, pairX, 195);
        drawClippedImage(graphics, mapSelectTextImage, 0, (stageCursor << 1) * mapSelectTextImage.getHeight() / 10 + mapSelectTextImage.getHeight() / 10, mapSelectTextImage.getWidth(), mapSelectTextImage.getHeight() / 10, pairX, 195 + mapSelectTextImage.getHeight() / 10 + 2);
        
        // Two grooves, each a black line over a grey one, above and below the text rows.
        graphics.setColor(0,0,0);
        graphics.drawLine(65, 187, 254, 187);
        graphics.setColor(77,73,72);
        graphics.drawLine(65, 188, 254, 188);

        graphics.setColor(0,0,0);
        graphics.drawLine(65, 224, 254, 224);
        graphics.setColor(77,73,72);
        graphics.drawLine(65, 225, 254, 225);
        // Sin récord (-1): se dibujan dos guiones vacíos
        if(bestScores[stageCursor] == -1){        	
        	graphics.setColor(0,0,0);
        	graphics.fillRect(gradeX - 1 + 5, gradeY - 2, 18, 4);                	
    		graphics.fillRect(gradeX - 1 + 5 + 18 + 3, gradeY - 2, 18, 4);
         } else {
        	 // gradeImage is a 5-cell strip, so bestScores[stageCursor] must be 0..4 here.
        	 drawClippedImage(graphics, gradeImage, gradeStripWidth / 5 * bestScores[stageCursor], 0, gradeStripWidth / 5, gradeImage.getHeight(), gradeX, gradeY - gradeImage.getHeight() / 2);
         }

        drawOkSoftKey(graphics);
        drawRightSoftKey(graphics);
    }

    public final void handleStageSelectInput() {
        // The map scrolls one pixel per call even while no key is pressed.
        ++scrollPhase;
        // Wraps at the image width, matching the scroll offset used in drawStageSelect.
        if (scrollPhase % mapImages[stageCursor].getWidth() == 0) {
            scrollPhase = 0;
        }
        
        // Confirm is gated by PurchaseListener flag 0, as main menu entry 1 is. Without it, the
        // press ends here.
        if ((ScreenConfig.isKeyPressed(14) || ScreenConfig.isKeyPressed(17) || ScreenConfig.isKeyPressed(5))) {
            if (!(PurchaseListener.unlocked[0])) {

                PurchaseListener listener = new PurchaseListener();
                listener.request(0);
            }
            if (!PurchaseListener.unlocked[0]) {
                return;
            }
            // stageCursor 0 to 4 maps directly to the same stageIndex.
            switch (stageCursor) {
                case 0:
                    stageIndex = 0;
                    break;
                case 1:
                    stageIndex = 1;
                    break;
                case 2:
                    stageIndex = 2;
                    break;
                case 3:
                    stageIndex = 3;
                    break;
                case 4:
                    stageIndex = 4;
                    break;
            }
            ScreenConfig.setState((byte) 7);
        }
        else if (ScreenConfig.isKeyPressed(18)) {
            ScreenConfig.setState((byte) 5);
        }
        // Left and right wrap between 0 and maxIndex. This still runs after a screen change in the
        // same call. maxIndex must not exceed 4 because mapImages holds 5 images.
        if (ScreenConfig.isKeyPressed(10) || ScreenConfig.isKeyPressed(4)) {
            stageCursor--;
            if (stageCursor < 0) {
                stageCursor = maxIndex;
            }
        } else if (ScreenConfig.isKeyPressed(12) || ScreenConfig.isKeyPressed(6)) {
            stageCursor++;
            if (stageCursor > maxIndex) {
                stageCursor = 0;
            }
        }
    }
    
    /**
     * Puts the cursor on the highest unlocked stage.
     */
    public final void resetSelection() {
        stageCursor = maxIndex;
    }

    // ===================================================================================
    // UTILIDADES
    // ===================================================================================
    
    public static final void drawClippedImage(Graphics g, Image img, int x, int y, int w, int h, int drawX, int drawY) {
        // Copies the source rectangle (x, y, w, h) of img to (drawX, drawY) by clipping and
        // offsetting. It always ends with the full-screen clip, so any clip a caller set before is
        // lost afterwards.
        g.setClip(drawX, drawY, w, h);
        g.drawImage(img, drawX - x, drawY - y, Graphics.TOP | Graphics.LEFT);
        clipToScreen(g);
    }

    /**
     * Mode 0 clears both counters and mode 2 restarts only openStepIndex. The new mode is stored
     * after the reset.
     */
    private static void setScreenTransitionPhase(byte mode) {
        // Mode 1 resets nothing.
        switch (mode) {
            case 0:
                closeStepIndex = 0;
                transitionOffset = 0;
                break;
            case 2:
                openStepIndex = 0;
                break;
        }
        screenTransitionPhase = mode;
    }

    /**
     * Same as setScreenTransitionPhase, but for the game transition. Both transitions share the
     * step indices and transitionOffset.
     */
    private static void setGameTransitionPhase(byte mode) {
        switch (mode) {
            case 0:
                closeStepIndex = 0;
                transitionOffset = 0;
                break;
            case 2:
                openStepIndex = 0;
                break;
        }
        gameTransitionPhase = mode;
    }

    private static void startMode(byte mode) {
        // The mode itself is applied only when updateGameTransition finishes the closing phase.
        gameTransitionOn = true;
        pendingMode = mode;
        setGameTransitionPhase((byte) 0);
    }

    public final void updateScreenTransition() {
        // With six close entries, a one-call pause and seven open entries, a transition takes 14
        // calls, and transitionOffset goes up to 160 and back to 0.
        switch (screenTransitionPhase) {
            case 0:
                stepTransitionClose();
                // Phase 0 adds one transitionCloseSteps entry to transitionOffset per call. Once all
                // are used, the phase is set before the screen is switched. Phase 1 lasts one call, then
                // phase 2 adds the transitionOpenSteps entries.
                if (closeStepIndex >= transitionCloseSteps.length) {
                    setScreenTransitionPhase((byte) 1);
                    ScreenConfig.setState(nextScreenState);
                }
                break;
            case 1:
                setScreenTransitionPhase((byte) 2);
                break;
            case 2:
                stepTransitionOpen();
                // transitionOffset is not cleared between phases 0 and 2, so it holds the sum of both
                // arrays.
                if (openStepIndex >= transitionOpenSteps.length) {
                    screenTransitionOn = false;
                }
                break;
        }
        // Requests a repaint on every call, whichever phase ran.
        ScreenConfig.refresh();
    }

    public final void updateGameTransition() {
        switch (gameTransitionPhase) {
            case 0:
                stepTransitionClose();
                // Same sequence as updateScreenTransition, but the end of phase 0 applies the mode saved by
                // startMode.
                if (closeStepIndex >= transitionCloseSteps.length) {
                    setGameTransitionPhase((byte) 1);
                    GameState.setState(pendingMode);
                }
                break;
            case 1:
                setGameTransitionPhase((byte) 2);
                break;
            case 2:
                stepTransitionOpen();
                if (openStepIndex >= transitionOpenSteps.length) {
                    gameTransitionOn = false;
                }
                break;
        }
        ScreenConfig.refresh();
    }

    private void stepTransitionOpen() {
        // The bounds check makes extra calls after the end add nothing.
        transitionOffset += openStepIndex < transitionOpenSteps.length ? transitionOpenSteps[openStepIndex++] : 0;
    }

    private void stepTransitionClose() {
        transitionOffset += closeStepIndex < transitionCloseSteps.length ? transitionCloseSteps[closeStepIndex++] : 0;
    }

    public static void drawBackdrop(Graphics g) {
        // Fills an area twice the screen size, starting half a screen up and left, in the current
        // colour, so the shake offset never shows unpainted edges. It then applies the current
        // shake offset. drawBorder undoes it, so the two must be called in pairs.
        g.fillRect(0 - (ScreenConfig.screenWidth >> 1), 0 - (ScreenConfig.screenHeight >> 1), ScreenConfig.screenWidth << 1, ScreenConfig.screenHeight << 1);
        switch (animState) {
            case 0:
                return;
            case 1:
                g.translate(animSequence[animFrame], animSequence[animFrame + 1]);
                break;
        }
    }

    public static void drawBorder(Graphics g) {
        clipToScreen(g);
        // Fills 20-pixel bands just outside each screen edge to cover any drawing pushed there by
        // the shake, then removes the shake translation.
        g.fillRect(-20, 0, 20, ScreenConfig.screenHeight);
        g.fillRect(ScreenConfig.screenWidth, 0, 20, ScreenConfig.screenHeight);
        g.fillRect(0, -20, ScreenConfig.screenWidth, 20);
        g.fillRect(0, ScreenConfig.screenHeight, ScreenConfig.screenWidth, 20);
        switch (animState) {
            case 0:
                return;
            case 1:
                g.translate(-animSequence[animFrame], -animSequence[animFrame + 1]);
                break;
        }
    }

    public final void drawStripes(Graphics g) {
        if (redStripeTimer <= 0) {
            return;
        }
        // startRedStripes sets the timer to 3 and tickRedStripes counts it down. The stripes show only
        // on even values, which is the single tick at 2.
        if (redStripeTimer % 2 == 0) {
            for (int i = 0; i < 4; ++i) {
                g.drawImage(bantouRedImg, ScreenConfig.screenWidth >> 1, bantouRedImg.getHeight() * i, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    public static void tickRedStripes() {
        // The timer stops at 0.
        if (redStripeTimer <= 0) {
            return;
        }
        --redStripeTimer;
    }

    public static final void startRedStripes() {
        // Restarts the stripe timer even while stripes are running.
        redStripeTimer = 3;
    }

	public static void tickAnimation() {
		// Three pairs in animSequence give a three-frame shake: animFrame goes 0, 2, 4 and the
		// shake ends when it reaches 6.
		switch (animState) {
		case 0:
			return;
		case 1:
			// the sequence is stepped two entries at a time
			if ((animFrame += 2) >= animSequence.length) {
				animState = 0;
			}
			break;
		default:
			break;
		}
	}

	public static void startAnimation(byte type) {
		// The type argument is not used. A shake already running is not restarted.
		if (animState == 0) {
			animFrame = 0;
			animState = 1;
		}
	}

	private void drawBottomBoard(Graphics g) {
		// Twelve dialogue board tiles from x 40 along the bottom, with a line image at the board's
		// bottom and top edges.
		for (int i = 0; i < 12; i++) {
			g.drawImage(dialogBoardImage, dialogBoardImage.getWidth() * i + 40, ScreenConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		}
		g.drawImage(bottomCapImage, ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawImage(bottomCapImage, ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight - dialogBoardImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
	}

	private void setLayout(int category) {
		// Restarts the dialogue at the first sequence of the chosen category.
		rowIndex = 0;
		revealedChars = 0;
		lineIndex = 0;
		columnIndex = 0;
		dialogTextWidth = ScreenConfig.screenWidth - 80 - (ScreenConfig.margin << 1);
		layoutHeight = 70;
		// For example, with width 240, margin 10 and cellSize 12: dialogTextWidth is 140, which
		// rounds to 132, so dialogTextX is (240 + 10 - 132) / 2 = 59. dialogTextY leaves 20 pixels
		// below the 70-pixel box.
		dialogTextX = (ScreenConfig.screenWidth + 10 - dialogTextWidth / ScreenConfig.charWidth * ScreenConfig.charWidth) / 2;
		dialogTextY = ScreenConfig.screenHeight - layoutHeight - 20;
		// The category equals stageIndex when called from resetGame or tickGame, so each stage has
		// its own dialogue. Any other value keeps the previous tables.
		switch (category) {
		case 0:
			activeRows = introEvents;
			dialogTable = new String[introTexts.length][];
			for (int i = 0; i < introTexts.length; i++) {
				dialogTable[i] = wrapText(introTexts[i], dialogTextWidth, layoutHeight);
			}
			return;
		case 1:
			activeRows = stageEvents;
			dialogTable = new String[stageTexts.length][];
			for (int i = 0; i < stageTexts.length; i++) {
				dialogTable[i] = wrapText(stageTexts[i], dialogTextWidth, layoutHeight);
			}
			return;
		case 2:
			activeRows = deathEvents;
			dialogTable = new String[deathTexts.length][];
			for (int i = 0; i < deathTexts.length; i++) {
				dialogTable[i] = wrapText(deathTexts[i], dialogTextWidth, layoutHeight);
			}
			return;
		case 3:
			activeRows = battleEvents;
			dialogTable = new String[battleTexts.length][];
			for (int i = 0; i < battleTexts.length; i++) {
				dialogTable[i] = wrapText(battleTexts[i], dialogTextWidth, layoutHeight);
			}
			return;
		case 4:
			activeRows = finalEvents;
			dialogTable = new String[finalTexts.length][];
			for (int i = 0; i < finalTexts.length; i++) {
				dialogTable[i] = wrapText(finalTexts[i], dialogTextWidth, layoutHeight);
			}
			break;
		default:
			break;
		}
	}

	public final void drawLoading(Graphics g) {
		// The bar sits at seven eighths of the screen height.
		int h = ScreenConfig.screenHeight - ScreenConfig.screenHeight / 8;
		g.setColor(0x0);
		g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);

		// The loading images load on first use, so this screen can be drawn before loadAssets has
		// run.
		if (mainLoadImage == null)
			mainLoadImage = ImageLoader.loadImage("/mainLoad.io");
		if (mainLoadBarImage == null)
			mainLoadBarImage = ImageLoader.loadImage("/mainLoadBar.io");
		if (smallDigitsImage == null)
			smallDigitsImage = ImageLoader.loadImage("/smallNumber1.io");

		// The frame is drawn plain to the left of centre and mirrored to the right.
		if (mainLoadImage != null) {
			g.drawImage(mainLoadImage, (ScreenConfig.screenWidth >> 1) - mainLoadImage.getWidth(), h, Graphics.VCENTER | Graphics.LEFT);
			SpriteUtil.drawTransformed(g, mainLoadImage, (ScreenConfig.screenWidth >> 1), h, Graphics.VCENTER | Graphics.LEFT, SpriteUtil.transformMirror);
		}

		// the bar is revealed in proportion to the load progress
		g.setClip((ScreenConfig.screenWidth >> 1) - mainLoadBarImage.getWidth(), h
				- (mainLoadBarImage.getHeight() >> 1),
				(mainLoadBarImage.getWidth() << 1) * this.loadProgress / 100,
				mainLoadBarImage.getHeight());

		if (mainLoadBarImage != null) {
			g.drawImage(mainLoadBarImage, (ScreenConfig.screenWidth >> 1) - mainLoadBarImage.getWidth(), h, Graphics.VCENTER | Graphics.LEFT);
			g.drawImage(mainLoadBarImage, (ScreenConfig.screenWidth >> 1), h, Graphics.VCENTER | Graphics.LEFT);
		}

		// The percentage is centred below the bar, followed by the symbol from cell 11.
		if (smallDigitsImage != null) {
			drawScore(g, this.smallDigitsImage, smallDigitsImage.getWidth() / 12,
					smallDigitsImage.getHeight(), this.loadProgress,
					(ScreenConfig.screenWidth >> 1), h + mainLoadImage.getHeight()
							+ (mainLoadImage.getHeight() >> 1), Graphics.HCENTER);
		}
	}

	// loads one step per call; the progress counter advances by 5 each time
	public final void loadAssets() {

		// Steps run at progress 0 (load saved data), 15 (create music players), 35 (wrap all
		// texts), 50 (title assets), 65 (menu assets), 75 (create the hero), 90 (reset hero stats)
		// and 100 (menu images). The whole load takes 21 calls.
		switch (this.loadProgress) {

			case 0: {
				getInstance().loadData();
				break;
			}

			case 15: {
				this.bgmPlayer = createPlayer("/0.mid");
				this.menuPlayer = createPlayer("/1.mid");
				GameScreen.setPlayer(bgmPlayer);
				break;
			}

			case 35: {

				// With screen width 240, margin 10 and charWidth 12, textWidth is 220. That rounds
				// down to 216 whole characters, so textLeft is (240 - 216) / 2 = 12.
				textWidth = ScreenConfig.screenWidth - (ScreenConfig.margin << 1);
				textLeft = (ScreenConfig.screenWidth - textWidth / ScreenConfig.charWidth * ScreenConfig.charWidth) / 2;
				textScroll = 0;

				int currentLineWidth = 0;
				int startIndex = 0;
				int offset = 0;
				int strLength = aboutText.length();
				// The initial capacity is an estimate of the line count. The Vector grows by 4 as
				// needed.
				Vector strings = new Vector(ScreenConfig.font.stringWidth(aboutText) / textWidth, 4);

				// WRAP TEXT
				while (offset < strLength) {
					char c;
					// Characters are measured with the font's own widths. The scan stops at a
					// newline or before the character that would overflow the line.
					for (; offset < strLength && (c = aboutText.charAt(offset)) != '\n'; offset++) {
						int charWidth = ScreenConfig.font.charWidth(c);

						if (currentLineWidth + charWidth > textWidth)
							break;

						currentLineWidth += charWidth;
					}

					// flag is set when the line broke at an ordinary character, not at a newline
					// or space.
					boolean flag = false;

					if (offset < strLength) {
						switch (aboutText.charAt(offset)) {
						case 10: // '\n'
						case 32: // ' '
							break;
						default:
							flag = true;
							break;
						}
					}

					// An empty line is added when no characters fit or the text had two newlines
					// in a row.
					strings.addElement(offset <= startIndex ? "" : aboutText.substring(startIndex, offset));
					startIndex = ++offset;
					// a line broken inside a word starts the next line with that character
					if (flag) {
						startIndex--;
						offset--;
					}
					currentLineWidth = 0;
				}

				String result[] = new String[strings.size()];
				for (int i = 0; i < strings.size(); i++)
					result[i] = strings.elementAt(i).toString();

				aboutLines = result;
				storyIntroLines = wrapText(storyText, textWidth, 0);
				skillHelpLines = wrapText(gameplayText, textWidth, 0);
				controlHelpLines = wrapText(controlsHelpText, textWidth, 0);
				prologueLines = wrapText(prologueText, textWidth, 0);
				epilogueLines = wrapText(epilogueText, textWidth, 0);
				// One wrapped line array per stage intro.
				stageIntroLines = new String[stageIntroTexts.length][];

				for (int i = 0; i < stageIntroTexts.length; i++) {
					stageIntroLines[i] = wrapText(stageIntroTexts[i], textWidth, 0);
				}

				// hintTexts must exist before drawHintPanel runs, which this step ensures during
				// the first load.
				hintTexts = new String[tipTexts.length][];

				for (int i = 0; i < tipTexts.length; i++) {
					hintTexts[i] = wrapText(tipTexts[i], textWidth, 0);
				}
				break;
			}

			case 50: {
				if (soundPromptImage == null)
					soundPromptImage = ImageLoader.loadImage("/sound.io");
				if (soundSoftKeysImage == null)
					soundSoftKeysImage = ImageLoader.loadImage("/OC.io");
				if (levelData == null)
					levelData = SpriteUtil.loadPdat("/swordLight.pkg",
							"swordLight.pdat");
				if (enemyData == null)
					enemyData = SpriteUtil.loadMdat("/swordLight.pkg",
							"swordLight.mdat");
				if (itemData == null)
					itemData = SpriteUtil.loadFdat("/swordLight.pkg",
							"swordLight.fdat");
				// The frame array is allocated only once, and each frame loads only while its slot
				// is empty.
				if (swordLightFrames == null)
					swordLightFrames = new Image[levelData.length >> 2];
				for (int i = 0; i < levelData.length >> 2; i++) {
					if (swordLightFrames[i] == null)
						swordLightFrames[i] = SpriteUtil.loadPackedImage("/swordLight.pkg",
								("f-" + i + ".png"));
				}

				if (backdropImage == null)
					backdropImage = ImageLoader.loadImage("/coverImg.io");
				if (bubbleImages[0] == null)
					bubbleImages[0] = ImageLoader.loadImage("/coverSpirit1.io");
				if (bubbleImages[1] == null)
					bubbleImages[1] = ImageLoader.loadImage("/coverSpirit2.io");
				if (bubbleImages[2] == null)
					bubbleImages[2] = ImageLoader.loadImage("/coverSpirit3.io");
				if (copyrightBoardImage == null)
					copyrightBoardImage = ImageLoader.loadImage("/copyrightBoard.io");
				if (copyrightTextImage == null)
					copyrightTextImage = ImageLoader.loadImage("/copyrightText.io");
				break;
			}

			case 65: {
					if (cmdPointPdat == null)
						cmdPointPdat = SpriteUtil.loadPdat(
								"/cmdPoint.pkg", "cmdPoint.pdat");
					if (cmdPointMdat == null)
						cmdPointMdat = SpriteUtil.loadMdat(
								"/cmdPoint.pkg", "cmdPoint.mdat");
					if (cmdPointFdat == null)
						cmdPointFdat = SpriteUtil.loadFdat("/cmdPoint.pkg",
								"cmdPoint.fdat");
					if (cmdPointFrames == null)
						cmdPointFrames = new Image[cmdPointPdat.length >> 2];
					for (int i = 0; i < cmdPointPdat.length >> 2; i++) {
						if (cmdPointFrames[i] == null)
							cmdPointFrames[i] = SpriteUtil.loadPackedImage("/cmdPoint.pkg",
									("f-" + i + ".png"));
					}

					if (gameTipBoardImage == null)
						gameTipBoardImage = ImageLoader.loadImage("/gameTip.io");
					if (titleBoardImage == null)
						titleBoardImage = ImageLoader.loadImage("/titleBoard_F.io");
					if (tabFrameImage == null)
						tabFrameImage = ImageLoader.loadImage("/mapLevelImg.io");
					if (menuPopupTextImage == null)
						menuPopupTextImage = ImageLoader.loadImage("/menuPopupText.io");
					if (optionCmdTextImage == null)
						optionCmdTextImage = ImageLoader.loadImage("/optionCmdText.io");
					if (helpMenuTextImage == null)
						helpMenuTextImage = ImageLoader.loadImage("/help.io");
					if (backgroundImage == null)
						backgroundImage = ImageLoader.loadImage("/menuBack1.io");
					if (panelCornerImage == null)
						panelCornerImage = ImageLoader.loadImage("/menuBack2_1.io");
					if (borderEdge == null)
						borderEdge = ImageLoader.loadImage("/menuBack2_2.io");
					if (panelFillImage == null)
						panelFillImage = ImageLoader.loadImage("/menuBack2_3.io");
					if (gradeImage == null)
						gradeImage = ImageLoader.loadImage("/abImg1.io");
					if (abImage2 == null)
						abImage2 = ImageLoader.loadImage("/abImg2.io");
					if (cmdOkImage == null)
						cmdOkImage = ImageLoader.loadImage("/cmdOK.io");
					if (cmdBackImage == null)
						cmdBackImage = ImageLoader.loadImage("/cmdBack.io");
					if (cmdPauseImage == null)
						cmdPauseImage = ImageLoader.loadImage("/cmdPause.io");
					if (cmdBoardImage == null)
						cmdBoardImage = ImageLoader.loadImage("/cmdBoard.io");
					if (bottomBoardImage == null)
						bottomBoardImage = ImageLoader.loadImage("/bottomBoard.io");
					if (winLeftImage == null)
						winLeftImage = ImageLoader.loadImage("/winLeft.io");
					if (winRightImage == null)
						winRightImage = ImageLoader.loadImage("/winRight.io");
					if (overLeftImage == null)
						overLeftImage = ImageLoader.loadImage("/overLeft.io");
					if (overRightImage == null)
						overRightImage = ImageLoader.loadImage("/overRight.io");
					if (tallyLabelsImage == null)
						tallyLabelsImage = ImageLoader.loadImage("/countText.io");
					if (buttonBackImage == null)
						buttonBackImage = ImageLoader.loadImage("/myButtonImg.io");
					if (buttonTextImage == null)
						buttonTextImage = ImageLoader
								.loadImage("/myButtonText.io");
					if (brightMsgCmdImage == null)
						brightMsgCmdImage = ImageLoader
								.loadImage("/brightMsgCmd.io");
					break;
				}

		// Creates the hero that later loaders place into GameState.entities slot 0.
		case 75: {
			GameState.player = Player.createHero(); break;
		}

		case 90: {
			GameState.player.update(); Player.resetStats(); break;
		}

		case 100: {
			loadMenuImages(); break;
		}

		default:
			break;

		}

		// After step 100 the counter reaches 105, which resets it and moves to screen state 3.
		this.loadProgress += 5;

		if (this.loadProgress > 100) {
			this.loadProgress = 0;
			ScreenConfig.setState((byte) 3);
		}

		ScreenConfig.refresh();
	}

	public final void tickMenu() {
		// Leaves the stage and reloads the menu images, then opens screen state 8. Because
		// loadProgress moves in steps of 5 from 0, only the first value of each case group (0, 10
		// and 30) is ever matched.
		switch (loadProgress) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			stopMusic();
			GameState.leaveStage();
			break;
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
			setPlayer(bgmPlayer);
			break;
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
			loadMenuImages();
			break;
		default:
			break;
		}

		loadProgress += 5;
		if (loadProgress > 100) {
			loadProgress = 0;
			resumeMusic();
			ScreenConfig.setState((byte) 8);
		}
		ScreenConfig.refresh();
	}

	public final void tickTitle() {

		// Same sequence as tickMenu, ending at screen state 5.
		switch (loadProgress) {

			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				stopMusic();
				GameState.leaveStage();
				break;

			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				GameScreen.setPlayer(bgmPlayer);
				break;

			case 30:
			case 31:
			case 32:
				loadMenuImages();
				break;

			default:
				break;

		}

		loadProgress += 5;

		if (loadProgress > 100) {
			loadProgress = 0;
			resumeMusic();
			ScreenConfig.setState((byte) 5);
		}

		ScreenConfig.refresh();
	}

	public final void tickGame() {
		// Stage loader: music stops at progress 0 and 5, the map loads at 50, and at 90 the hero
		// is either set up fresh or restored from the checkpoint.
		switch (loadProgress) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5: {
			stopMusic();
		}
			break;
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
			GameMap.getInstance().loadMap(stageIndex);
			break;
		case 90:
		case 91:
		case 92:
		case 93:
		case 94: {

			// Without a checkpoint, saved data is reloaded and the stage reset, and the hero
			// enters with mode 16.
			if (!continueFlag) {
				loadData();
				getInstance().resetGame();
				GameState.player.enterStage((byte) 16);
				GameState.entities[0] = GameState.player;
			} else {
				GameState.player.enterStage((byte) 0);
				GameState.entities[0] = GameState.player;

				GameScreen target = getInstance();
				// Hides the combo overlay and clears its offset.
				setState((byte) 0);

				maxCombo = 0;
				target.hintTimer = 30;

				GameState.eventActive = false;
				GameState.effectActive = false;
				barVisible = false;
				progressShown = false;

				// setLayout also clears revealedChars, lineIndex, columnIndex and rowIndex for the chosen
				// tip category.
				target.setLayout(target.stageIndex);
				// Stops any screen shake and red stripes left over from before.
				animState = 0;
				redStripeTimer = 0;

				// RESET ALL NEW FLAGS
					target.animating = false;
					target.ready = false;
					target.specialTipPending = false;
					target.canContinue = false;
					target.firstTipPending = false;

					// restore the saved progress
					Player.heroX = (int) saveData[0][0];
					Player.heroY = (int) saveData[0][1];
					Player.maxHp = (int) saveData[0][2];
					Player.maxMp = (int) saveData[0][3];
					Player.hp = (int) saveData[0][4];
					Player.mp = (int) saveData[0][5];
					Player.money = saveData[0][6];

					// The next three blocks must match the row layout that saveState writes.
					for (int i = 0; i < Player.equippedItems.length; i++)
						Player.equippedItems[i] = (byte) saveData[1][i];
					for (int i = 0; i < hpTable.length; i++)
						hpTable[i][0] = (int) saveData[2][i];

					hpLevel = (int) saveData[3][0];
					for (int i = 0; i < mpTable.length; i++)
						mpTable[i][0] = (int) saveData[4][i];

					mpLevel = (int) saveData[5][0];
					for (int i = 0; i < skillTable.length; i++)
						skillTable[i][0] = (int) saveData[6][i];
					for (int i = 0; i < storedItems.length; i++)
						storedItems[i][0] = (int) saveData[7][i];
					for (int i = 0; i < storedItems.length; i++)
						storedItems[i][1] = (int) saveData[8][i];

					// Counts and camera values are restored as they were when the checkpoint was
					// taken.
					storedItemCount = (int) saveData[9][0];
					openSlotCount = (int) saveData[9][1];

					GameMap.cameraX = (int) saveData[10][0];
					GameMap.cameraY = (int) saveData[10][1];
					GameMap.layer1ScrollX = (int) saveData[10][2];
					GameMap.scrollOffsetY = (int) saveData[10][3];
					GameMap.parallaxX = (int) saveData[10][4];
					GameMap.scrollOffsetX = (int) saveData[10][5];

					// Each spawn counter goes up once for every entry whose position (column 2)
					// lies before the checkpoint.
					for (int i = 0; i < ObjectLists.enemies.length; i++)
						if (ObjectLists.enemies[i][2] < ObjectLists.checkpoints[0])
							ObjectLists.enemiesSpawned++;
					for (int i = 0; i < ObjectLists.items.length; i++)
						if (ObjectLists.items[i][2] < ObjectLists.checkpoints[0])
							ObjectLists.itemsSpawned++;
					for (int i = 0; i < ObjectLists.pickups.length; i++)
						if (ObjectLists.pickups[i][2] < ObjectLists.checkpoints[0])
							ObjectLists.pickupsSpawned++;
					for (int i = 0; i < ObjectLists.hazards.length; i++)
						if (ObjectLists.hazards[i][2] < ObjectLists.checkpoints[0])
							ObjectLists.hazardsSpawned++;
					// Signs and triggers before the checkpoint are marked as done by clearing
					// their flags and counting them as passed.
					for (int i = 0; i < ObjectLists.signs.length; i++)
						if (ObjectLists.signs[i] < ObjectLists.checkpoints[0]) {
							ObjectLists.signFlags[i] = false;
							ObjectLists.signsPassed++;
						}
					for (int i = 0; i < ObjectLists.triggers.length; i++)
						if (ObjectLists.triggers[i] < ObjectLists.checkpoints[0]) {
							ObjectLists.triggerFlags[i] = false;
							ObjectLists.triggersPassed++;
							// Each passed trigger also moves the dialogue one sequence on, so
							// sequences behind the checkpoint are not replayed.
							rowIndex++;
						}

					ObjectLists.cursor = 0;

			}
		}
			break;
		default:
			break;
		}

		// Like the other loaders, this switches to GameState 2 after 21 calls and resumes music if
		// it is on.
		this.loadProgress += 5;

		if (this.loadProgress > 100) {
			this.loadProgress = 0;
			resumeMusic();
			GameState.setState((byte) 2);
		}

		ScreenConfig.refresh();
	}

    // Copies the current progress into the save table once, after the first threshold is reached
    public final void saveState() {
            // The save happens only once per run, because continueFlag is never cleared here, but the
            // update counter below still increases on every call that passes the threshold.
            if (Player.heroX >= ObjectLists.checkpoints[0]) {
                // The snapshot row layout here is the one tickGame reads back.
                if (!this.continueFlag) {
                    System.out.println("save");
                    this.continueFlag = true;
                    this.saveData[0][0] = Player.heroX;
                    this.saveData[0][1] = Player.heroY;
                    this.saveData[0][2] = Player.maxHp;
                    this.saveData[0][3] = Player.maxMp;
                    this.saveData[0][4] = Player.hp;
                    this.saveData[0][5] = Player.mp;
                    this.saveData[0][6] = Player.money;
                    for (int i = 0; i < Player.equippedItems.length; i++) {
                        this.saveData[1][i] = Player.equippedItems[i];
                    }
                    for (int k = 0; k < this.hpTable.length; k++) {
                        this.saveData[2][k] = this.hpTable[k][0];
                    }
                    this.saveData[3][0] = this.hpLevel;
                    for (int l1 = 0; l1 < this.mpTable.length; l1++) {
                        this.saveData[4][l1] = this.mpTable[l1][0];
                    }
                    this.saveData[5][0] = this.mpLevel;
                    for (int i2 = 0; i2 < skillTable.length; i2++) {
                        this.saveData[6][i2] = skillTable[i2][0];
                    }
                    for (int j2 = 0; j2 < storedItems.length; j2++) {
                        this.saveData[7][j2] = storedItems[j2][0];
                    }
                    for (int k2 = 0; k2 < storedItems.length; k2++) {
                        this.saveData[8][k2] = storedItems[k2][1];
                    }
                    this.saveData[9][0] = this.storedItemCount;
                    this.saveData[9][1] = this.openSlotCount;
                    this.saveData[10][0] = GameMap.cameraX;
                    this.saveData[10][1] = GameMap.cameraY;
                    this.saveData[10][2] = GameMap.layer1ScrollX;
                    this.saveData[10][3] = GameMap.scrollOffsetY;
                    this.saveData[10][4] = GameMap.parallaxX;
                    this.saveData[10][5] = GameMap.scrollOffsetX;
                }
                // Runs on every call once the hero is past the checkpoint, even after the save has
                // been taken.
                ObjectLists.updates++;
            }
        }

    public final void drawProgressBar(Graphics g) {
            // Loading screen shown between stages: the hint panel for loadingTipIndex, then the
            // same bar and percentage that drawLoading draws.
            int right = ScreenConfig.screenHeight / 20;
            int height = ScreenConfig.screenHeight / 6;
            int top = (ScreenConfig.screenHeight - (ScreenConfig.screenHeight / 8));
            int middleX = ScreenConfig.screenWidth >> 1;
            g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            drawHintPanel(g, loadingTipIndex, right, height);
            g.drawImage(mainLoadImage, middleX - mainLoadImage.getWidth(), top, Graphics.VCENTER | Graphics.LEFT);
            SpriteUtil.drawTransformed(g, mainLoadImage, middleX, top, Graphics.VCENTER | Graphics.LEFT, SpriteUtil.transformMirror);
            // The clip width is the full bar width times loadProgress / 100, so at 50 percent only
            // the left half shows.
            g.setClip(middleX - mainLoadBarImage.getWidth(), top - (mainLoadBarImage.getHeight() >> 1), (mainLoadBarImage.getWidth() << 1) * loadProgress / 100, mainLoadBarImage.getHeight());
            g.drawImage(mainLoadBarImage, middleX - mainLoadBarImage.getWidth(), top, Graphics.VCENTER | Graphics.LEFT);
            g.drawImage(mainLoadBarImage, middleX, top, Graphics.VCENTER | Graphics.LEFT);
            drawScore(g, smallDigitsImage, smallDigitsImage.getWidth() / 12, smallDigitsImage.getHeight(), loadProgress, middleX, top + mainLoadImage.getHeight() + (mainLoadImage.getHeight() >> 1), Graphics.HCENTER);
        }

    // Runs one loading step per call; the progress advances by 5 up to 100
    public final void updateState() {
            // Steps run at progress 0 (drop the map-select images), 15 (switch music and reload
            // saved data), 55 (reset the stage and load the HUD images), 65 (load the map), 75
            // (activate hazards and place the hero), 85 (activate creatures) and 100 (activate
            // blocks).
            switch (loadProgress) {

                // Music pauses while loading and resumes when the load finishes.
                case 0: {
                    pauseMusic();
                    GameScreen instance = getInstance();
                    instance.mapImages[0] = null;
                    instance.mapImages[1] = null;
                    instance.mapImages[2] = null;
                    instance.mapImages[3] = null;
                    instance.mapImages[4] = null;
                    instance.mainMenuTextImage = null;
                    instance.mapBoardImage = null;
                    instance.headerImage = null;
                    instance.mapFocusImage = null;
                    instance.mapSelectTextImage = null;
                    break;
                }

                case 15: {
                    setPlayer(menuPlayer);
                    loadData();
                    break;
                }

                // resetGame recounts the levels from the tables that loadData filled at step 15.
                case 55: {
                    getInstance().resetGame();
                    {
                        if (optionIconsImage == null) {
                            optionIconsImage = ImageLoader.loadImage("/pauseMenuText.io");
                        }
                        if (continueGameImg == null) {
                            continueGameImg = ImageLoader.loadImage("/continuGame.io");
                        }
                        if (backMenuImg == null) {
                            backMenuImg = ImageLoader.loadImage("/backMenu.io");
                        }
                        if (hpMsgImg == null) {
                            hpMsgImg = ImageLoader.loadImage("/msgHP.io");
                        }
                        if (mpMsgImg == null) {
                            mpMsgImg = ImageLoader.loadImage("/msgMP.io");
                        }
                        if (keyTipImage == null) {
                            keyTipImage = ImageLoader.loadImage("/keyTip.io");
                        }
                        if (cmdMsgImg == null) {
                            cmdMsgImg = ImageLoader.loadImage("/cmdMsg.io");
                        }
                        if (arrowTipImage == null) {
                            arrowTipImage = ImageLoader.loadImage("/arrowTip.io");
                        }
                        if (hudTopImage == null) {
                            hudTopImage = ImageLoader.loadImage("/topUI.io");
                        }
                        if (portraitImage == null) {
                            portraitImage = ImageLoader.loadImage("/roleHead.io");
                        }
                        if (statBarImage == null) {
                            statBarImage = ImageLoader.loadImage("/hpbar1.io");
                        }
                        if (statBarTrailImage == null) {
                            statBarTrailImage = ImageLoader.loadImage("/hpbar2.io");
                        }
                        if (smallDigitsImage == null) {
                            smallDigitsImage = ImageLoader.loadImage("/smallNumber1.io");
                        }
                        if (levelDigitsImage == null) {
                            levelDigitsImage = ImageLoader.loadImage("/smallNumber2.io");
                        }
                        if (bantouRedImg == null) {
                            bantouRedImg = ImageLoader.loadImage("/bantouRed.io");
                        }
                        if (comboNumImg == null) {
                            comboNumImg = ImageLoader.loadImage("/comboNumImg.io");
                        }
                        if (comboTextImg == null) {
                            comboTextImg = ImageLoader.loadImage("/comboText.io");
                        }
                        if (enemyBarImg == null) {
                            enemyBarImg = ImageLoader.loadImage("/enemyBar.io");
                        }
                        if (bossBarImg == null) {
                            bossBarImg = ImageLoader.loadImage("/bossBar.io");
                        }
                        if (avatarSheet == null) {
                            avatarSheet = ImageLoader.loadImage("/enemyBarHead.io");
                        }
                        if (gameTipTextImage == null) {
                            gameTipTextImage = ImageLoader.loadImage("/tipGameText.io");
                        }
                        if (msgTipArrowImage == null) {
                            msgTipArrowImage = ImageLoader.loadImage("/msgTipArrow.io");
                        }
                        if (cursorImage == null) {
                            cursorImage = ImageLoader.loadImage("/focusImg.io");
                        }
                        if (skillTextImage == null) {
                            skillTextImage = ImageLoader.loadImage("/skillText.io");
                        }
                        if (skillAtkImg == null) {
                            skillAtkImg = ImageLoader.loadImage("/skillAtk.io");
                        }
                        if (expTextImg == null) {
                            expTextImg = ImageLoader.loadImage("/expText.io");
                        }
                        if (moneyBarImage == null) {
                            moneyBarImage = ImageLoader.loadImage("/bottomMsg.io");
                        }
                        if (bannerTextImg == null) {
                            bannerTextImg = ImageLoader.loadImage("/bannerText.io");
                        }
                        if (skillExpNumImage == null) {
                            skillExpNumImage = ImageLoader.loadImage("/skillExpNum.io");
                        }
                        if (myExpNumImg == null) {
                            myExpNumImg = ImageLoader.loadImage("/myExpNum.io");
                        }
                        if (flashDigitsImage == null) {
                            flashDigitsImage = ImageLoader.loadImage("/myExpNum2.io");
                        }
                        if (comboBoardImg == null) {
                            comboBoardImg = ImageLoader.loadImage("/comboBoard.io");
                        }
                        if (skillBoardImage == null) {
                            skillBoardImage = ImageLoader.loadImage("/skillBoard.io");
                        }
                        if (skillActiveImage == null) {
                            skillActiveImage = ImageLoader.loadImage("/skillActive.io");
                        }
                        if (skillInactiveImage == null) {
                            skillInactiveImage = ImageLoader.loadImage("/skillNull.io");
                        }
                        if (mpActiveImg == null) {
                            mpActiveImg = ImageLoader.loadImage("/mpActive.io");
                        }
                        if (mpBoardImage == null) {
                            mpBoardImage = ImageLoader.loadImage("/mpBoard.io");
                        }
                        if (hpActiveImg == null) {
                            hpActiveImg = ImageLoader.loadImage("/hpActive.io");
                        }
                        if (hpBoardImage == null) {
                            hpBoardImage = ImageLoader.loadImage("/hpBoard.io");
                        }
                        if (bannerBoardImg == null) {
                            bannerBoardImg = ImageLoader.loadImage("/bannerBoard.io");
                        }
                        if (bantouBlackImg == null) {
                            bantouBlackImg = ImageLoader.loadImage("/bantouBlack.io");
                        }
                        if (popupTextImage == null) {
                            popupTextImage = ImageLoader.loadImage("/popupText.io");
                        }
                        // The dialogue key and board images come from the packed dialog file, not
                        // from separate resources.
                        if (fiveDGImg == null) {
                            fiveDGImg = SpriteUtil.loadPackedImage("/dialog.pkg", "fiveDG.png");
                        }
                        if (poundKeyImage == null) {
                            poundKeyImage = SpriteUtil.loadPackedImage("/dialog.pkg", "poundDG.png");
                        }
                        if (fiveMarkDGImg == null) {
                            fiveMarkDGImg = SpriteUtil.loadPackedImage("/dialog.pkg", "fiveMarkDG.png");
                        }
                        if (poundKeyMarkImage == null) {
                            poundKeyMarkImage = SpriteUtil.loadPackedImage("/dialog.pkg", "poundMarkDG.png");
                        }
                        if (dialogBoardImage == null) {
                            dialogBoardImage = SpriteUtil.loadPackedImage("/dialog.pkg", "boardDG.png");
                        }
                        if (bottomCapImage == null) {
                            bottomCapImage = SpriteUtil.loadPackedImage("/dialog.pkg", "lineDG.png");
                        }
                        if (dialogPortraitImage == null) {
                            dialogPortraitImage = SpriteUtil.loadPackedImage("/dialog.pkg", "roleHeadDG.png");
                        }
                    }
                    break;
                }

                case 65: {
                    GameMap.getInstance().loadMap(stageIndex);
                    break;
                }
                case 75: {
                    // Each flagged entry is activated by its index.
                    for (int i = 0; i < ObjectLists.hazardFlags.length; i++) {
                        if (ObjectLists.hazardFlags[i]) {
                            Player.activate(i);
                        }
                    }
                    // The hero enters with mode 16, the same as a fresh start in tickGame.
                    GameState.player.enterStage((byte) 16);
                    GameState.entities[0] = GameState.player;
                    break;
                }

                case 85: {
                    for (int i = 0; i < ObjectLists.enemyFlags.length; i++) {
                        if (ObjectLists.enemyFlags[i]) {
                            Creature.activate(i);
                        }
                    }
                    break;
                }
                case 100: {
                    for (int i = 0; i < ObjectLists.itemFlags.length; i++) {
                        if (ObjectLists.itemFlags[i]) {
                            Block.activate(i);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // After 21 calls the screen moves to state 15 and the game to state 1.
            loadProgress += 5;
            if (loadProgress > 100) {
                loadProgress = 0;
                resumeMusic();
                ScreenConfig.setState((byte) 15);
                GameState.setState((byte) 1);
            }
            ScreenConfig.refresh();
        }

    private void drawExitPrompt(Graphics g) {
            int w = menuPopupTextImage.getWidth();
            // menuPopupTextImage holds three rows of equal height; only the top row is drawn, centred
            // horizontally at y 220.
            int h = menuPopupTextImage.getHeight() / 3;
            drawBottomStrip(g);
            drawClippedImage(g, menuPopupTextImage, 0, 0, w, h, (ScreenConfig.screenWidth >> 1) - (w >> 1), 220);
        }

    private static int computeScore(int f, int total) {
            // For example, a combo of 20 and a score of 1500 give 20 * 30 + 1500 * 2 = 3600,
            // capped at 9999.
            int sum = 0;
            sum = (f * 30);
            sum = (sum + (total << 1));
            if (sum > 9999) {
                sum = 9999;
            }
    ;
            return sum;
        }

    private static int computeLevel(int aveEval) {
            int totalEval = 0;
            // One grade per 1500 points, capped at 4, so 3600 gives grade 2 and 9999 gives 4.
            totalEval = aveEval / 1500;
            if (totalEval > 4) {
                totalEval = 4;
            }
    ;
            return totalEval;
        }

    public final void drawEnding(Graphics g) {
            // Ending screen: same title layout as the prologue, with the epilogue scrolling in a
            // clip three fifths of the screen tall.
            int right = ScreenConfig.screenHeight / 20;
            int height = ScreenConfig.screenHeight / 6;
            int y = (ScreenConfig.screenHeight * 3) / 5;
            int x = ScreenConfig.screenWidth >> 1;
            g.drawImage(backgroundImage, x, 0, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(titleBoardImage, x, right, Graphics.TOP | Graphics.HCENTER);
            g.setColor(255, 247, 153);
            // The title baseline sits one line height above the bottom of titleBoardImage, so the text
            // lies inside the image.
            drawText(g, "\u5c3e\u58f0", x, right + (titleBoardImage.getHeight() - ScreenConfig.fontHeight), Graphics.TOP | Graphics.HCENTER);
            g.setColor(250, 205, 137);
            drawScrollText(g, epilogueLines, height, y);
            drawKeyPrompt(g, 1);
        }

    public final void tick() {
            // Ending update: scroll, blink the prompt, and on key 14 or 5 go to GameState 10.
            scrollUp();
            advanceFrameTick();
            if (ScreenConfig.isKeyPressed(14) || ScreenConfig.isKeyPressed(5)) {
                GameState.setState((byte) 10);
            }
        }

    private void drawTiledBar(Graphics g, int x, int y, int w, int h) {
            // Draws one column of bantouBlackImg tiles at x, enough rows to cover h. The clip
            // limits the result to the rectangle.
            g.setClip(x, y, w, h);
            for (int i1 = 0; i1 < h / bantouBlackImg.getHeight() + 1; i1++) {
                g.drawImage(bantouBlackImg, x, y + (i1 * bantouBlackImg.getHeight()), Graphics.TOP | Graphics.LEFT);
            }
    ;
            clipToScreen(g);
        }

    private void drawFrame(Graphics g, int i, int j, int k, int l) {
            // Textured frame for any rectangle: the fill, then the top and bottom edges, then the
            // rotated side edges, each clipped away from the corners, and finally the corners on
            // the full-screen clip.
            int i1 = 0;
            int j1 = 0;
            int k1 = 0;
            g.setClip(i + panelCornerImage.getWidth(), j + panelCornerImage.getHeight(), k - (panelCornerImage.getWidth() << 1), l - (panelCornerImage.getHeight() << 1));
            for (i1 = 0; i1 < l / panelFillImage.getHeight(); i1++) {
                for (j1 = 0; j1 < k / panelFillImage.getWidth(); j1++) {
                    g.drawImage(panelFillImage, i + j1 * panelFillImage.getHeight(), j + i1 * panelFillImage.getWidth(), Graphics.TOP | Graphics.LEFT);
                }
            }
    ;
            g.setClip(i + panelCornerImage.getWidth(), j, k - (panelCornerImage.getWidth() << 1), l);
            for (k1 = 0; k1 < k / borderEdge.getWidth(); k1++) {
                g.drawImage(borderEdge, i + k1 * borderEdge.getWidth(), j, Graphics.TOP | Graphics.LEFT);
                SpriteUtil.drawTransformed(g, borderEdge, (i + k1 * borderEdge.getWidth()), (j + l), Graphics.BOTTOM | Graphics.LEFT, SpriteUtil.flipV);
            }
    ;
            g.setClip(i, j + panelCornerImage.getHeight(), k, l - (panelCornerImage.getHeight() << 1));
            for (k1 = 0; k1 < l / borderEdge.getWidth(); k1++) {
                SpriteUtil.drawTransformed(g, borderEdge, i, j + (k1 * borderEdge.getWidth()), Graphics.TOP | Graphics.LEFT, SpriteUtil.transformRotateLeft);
                SpriteUtil.drawTransformed(g, borderEdge, (i + k), j + (k1 * borderEdge.getWidth()), Graphics.TOP | Graphics.RIGHT, SpriteUtil.transformRotateRight);
            }
    ;
            clipToScreen(g);
            g.drawImage(panelCornerImage, i, j, Graphics.TOP | Graphics.LEFT);
            SpriteUtil.drawTransformed(g, panelCornerImage, (i + k), j, Graphics.TOP | Graphics.RIGHT, SpriteUtil.transformMirror);
            SpriteUtil.drawTransformed(g, panelCornerImage, i, (j + l), Graphics.BOTTOM | Graphics.LEFT, SpriteUtil.flipV);
            SpriteUtil.drawTransformed(g, panelCornerImage, (i + k), (j + l), Graphics.BOTTOM | Graphics.RIGHT, SpriteUtil.flipHV);
        }

    public final void handleKeys() {
            // Tip screen update: confirm resumes play with mode 2.
            if (ScreenConfig.isKeyPressed(14) || ScreenConfig.isKeyPressed(5)) {
                startMode((byte) 2);
            }
            advanceFrameTick();
        }

    public final void drawTipScreen(Graphics g) {
            // Tip screen: background, the hint panel for loadingTipIndex and a key prompt.
            int right = ScreenConfig.screenHeight / 20;
            int height = ScreenConfig.screenHeight / 6;
            g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            drawHintPanel(g, loadingTipIndex, right, height);
            drawKeyPrompt(g, 0);
        }

    // Splits the text into lines of at most maxCount characters, also breaking at '\n'
    private static String[] wrapText(String str, int w, int h) {
            // h sets how many rows fit per string. With h 0 it is one row, and with dialogue
            // height 70 and a 16-pixel font it is 4, so each string is a page that
            // drawPhaseOverlay lays out in rows.
            int maxLines = h / ScreenConfig.fontHeight > 0 ? h / ScreenConfig.fontHeight : 1;
            // For example, dialogue width 140 with 12-pixel characters gives 11 characters per
            // row, times 4 rows, so 44 characters per page.
            int maxCount = w / ScreenConfig.charWidth * maxLines;
            int parc = 0;

            int strIndex = 0;
            StringBuffer cache = new StringBuffer();
            int count = 1;
            // The first pass only counts how many strings to allocate.
            for (int i = 0; i < str.length(); i++) {
                if (count % maxCount == 0) {
                    parc++;
                    count = 1;
                } else if (str.charAt(i) == '\n') {
                    parc++;
                    count = 1;
                } else {
                    count++;
                }
            }
            if (count != 1) {
                parc++;
            }
    ;
            String[] strs = new String[parc];
            // The second pass fills each string with up to maxCount characters. A newline ends the
            // string and is consumed.
            for (int i = 0; i < strs.length; i++) {
                for (int j = 1; j <= maxCount && strIndex <= str.length() - 1; strIndex++, j++) {
                    if (str.charAt(strIndex) == '\n') {
                        strIndex++;
                        break;
                    }
                    cache.append(str.charAt(strIndex));
                }
                strs[i] = cache.toString();
                cache.delete(0, cache.length());
            }
            return strs;
        }

    private void drawScrollText(Graphics g, String[] str, int y, int h) {
            // The line count and clip height are stored for scrollUp, so the text must be drawn
            // before scrollUp runs. countdown is also the results screen's frame counter.
            countdown = str.length;
            clipHeight = h;
            // Text outside the band from y to y + h is clipped away.
            g.setClip(0, y, ScreenConfig.screenWidth, h);
            for (int i = 0; i < str.length; i++) {
                drawText(g, str[i], textLeft, y + ScreenConfig.fontHeight * i + scrollTextY, Graphics.TOP | Graphics.LEFT);
            }
    ;
            clipToScreen(g);
        }

    private void scrollUp() {

            // Once the last line has moved above the top of the clip, meaning scrollTextY is at
            // most -(lines * lineHeight), the text restarts at the bottom of the clip. For
            // example, 5 lines of 16 px wrap at scrollTextY -80.
            if ((scrollTextY + (countdown * ScreenConfig.fontHeight)) <= 0) {
                scrollTextY = clipHeight;
            }
    ;
            // Moves the text up one pixel per call.
            scrollTextY -= 1;
        }

    private void drawListBox(Graphics g, String[] str, int x, int y, int h, int anchor) {
            // Text starts 10 pixels below the box top.
            int startY = y + 10;
            int len = h - 10;
            // Stores the page size and line count for updateScroll.
            visibleLines = len / ScreenConfig.fontHeight;
            lineTotal = str.length;
            int i2 = visibleLines;
            if (i2 > lineTotal) {
                i2 = lineTotal;
            }
    ;
            // Lines from firstLine on are drawn, so firstLine must leave at least the visible
            // count of lines after it.
            for (int i3 = 0; i3 < i2; i3++) {
                drawText(g, str[i3 + firstLine], x, startY + ScreenConfig.fontHeight * i3, anchor);
            }
    ;
            // The arrows sit at the box's top and bottom edges, centred.
            drawArrow(g, ScreenConfig.screenWidth >> 1, y, Graphics.TOP, topArrowShown);
            drawArrow(g, ScreenConfig.screenWidth >> 1, y + h, Graphics.BOTTOM, bottomArrowShown);
        }

    private void updateScroll() {
            // The page holds at most lineTotal lines.
            int i2 = visibleLines;
            if (visibleLines > lineTotal) {
                i2 = lineTotal;
            }
    ;
            arrowBlinkTick++;
            if (arrowBlinkTick > 65535) {
                arrowBlinkTick = 0;
            }
    ;
            if (ScreenConfig.isKeyPressed(11) || ScreenConfig.isKeyPressed(2)) {

                firstLine--;
                if (firstLine < 0) {
                    firstLine = 0;
                }
    ;
            } else if (ScreenConfig.isKeyPressed(13) || ScreenConfig.isKeyPressed(8)) {

                // Down is clamped so the last page stays full. A list shorter than the page can't
                // scroll.
                firstLine++;
                if (firstLine > lineTotal - i2) {
                    firstLine = lineTotal - i2;
                }
    ;
            }
    ;
            // topArrowShown tracks whether lines exist above firstLine, and bottomArrowShown tracks
            // whether lines exist below the visible page. A list that fits entirely clears both.
            if (firstLine <= 0 && firstLine >= lineTotal - i2) {
                topArrowShown = false;
                bottomArrowShown = false;
            } else if (firstLine <= 0) {
                topArrowShown = false;
                bottomArrowShown = true;
            } else if (firstLine >= lineTotal - i2) {
                topArrowShown = true;
                bottomArrowShown = false;
            } else {
                bottomArrowShown = true;
                topArrowShown = true;
            }
        }

	public final void drawPhaseOverlay(Graphics gr) {

		// Phase 1 draws the dialogue, phase 2 the results, phase 3 the game over. Other phases
		// draw nothing here.
		switch (phase) {
			case 1:
				switch (dialogStep) {
					case 0:
						// Only kind 0 draws the portrait. The portrait sits on top of the board.
						if(activeRows[rowIndex][columnIndex]==0){
							// With a RIGHT anchor, portraitSlideX is the ghost's right edge. The ghost
							// rests on top of the aura's height above the screen bottom.
							gr.drawImage(dialogPortraitImage, portraitSlideX, ScreenConfig.screenHeight-dialogPortraitImage.getHeight()-dialogBoardImage.getHeight(), Graphics.TOP|Graphics.RIGHT);
						}
						// Every dialogue step shows the board and the pause soft key. The steps
						// before the end also show the skip keys.
						drawBottomBoard(gr);
						drawLeftSoftKey(gr);
						drawMiddleSoftKey(gr);
						drawPulseKey(gr);
						break;
					case 1:
						if(activeRows[rowIndex][columnIndex]==0){
							gr.drawImage(dialogPortraitImage, portraitSlideX, ScreenConfig.screenHeight-dialogPortraitImage.getHeight()-dialogBoardImage.getHeight(), Graphics.TOP|Graphics.RIGHT);
						}
						drawBottomBoard(gr);
						drawLeftSoftKey(gr);
						drawMiddleSoftKey(gr);
						drawPulseKey(gr);
						break;
					case 2:
						if(activeRows[rowIndex][columnIndex]==0){
							gr.drawImage(dialogPortraitImage, portraitSlideX, ScreenConfig.screenHeight-dialogPortraitImage.getHeight()-dialogBoardImage.getHeight(), Graphics.TOP|Graphics.RIGHT);
						}
						drawBottomBoard(gr);
						drawLeftSoftKey(gr);
						drawMiddleSoftKey(gr);
						drawPulseKey(gr);
						// Text is drawn in white with the game font.
						gr.setColor(0x00ffffff);
						gr.setFont(ScreenConfig.font);
						// reveal the dialog line one more character each frame
						for (int m = 0; m < revealedChars; m++) {
							// Each row holds dialogTextWidth / ScreenConfig.charWidth characters, so m %
							// that gives the column and m / that gives the row. With dialogTextWidth 120
							// and charWidth 6, a row holds 20 characters and character 25 lands in
							// column 5 of row 1. dialogTextWidth must be at least charWidth, or the
							// division by zero throws.
							gr.drawChar(dialogTable[activeRows[rowIndex][columnIndex+1]][lineIndex].charAt(m), dialogTextX+m % (dialogTextWidth / ScreenConfig.charWidth)*ScreenConfig.charWidth, dialogTextY+m / (dialogTextWidth / ScreenConfig.charWidth)*ScreenConfig.fontHeight, Graphics.TOP|Graphics.LEFT);}
							revealedChars++;
							// The clamp only holds for the current line. Whoever changes lineIndex
							// or the dialog row must also bring revealedChars down to the new line's
							// length, or charAt throws on the next frame.
							if(revealedChars>dialogTable[activeRows[rowIndex][columnIndex+1]][lineIndex].length()){
								revealedChars = dialogTable[activeRows[rowIndex][columnIndex+1]][lineIndex].length();
							}
							break;
					case 3:
						if(activeRows[rowIndex][columnIndex]==0){
							gr.drawImage(dialogPortraitImage, portraitSlideX, ScreenConfig.screenHeight-dialogPortraitImage.getHeight()-dialogBoardImage.getHeight(), Graphics.TOP|Graphics.RIGHT);
						}
						drawBottomBoard(gr);
						drawLeftSoftKey(gr);
						drawMsgSoftKey(gr);
						break;
					// The final step shows the board with no portrait and no text.
					case 4:
						drawBottomBoard(gr);
						drawLeftSoftKey(gr);
						drawMsgSoftKey(gr);
						break;

				}
				break;
			case 2:
				// Width of the row labels in tallyLabelsImage.
				int arrowW = tallyLabelsImage.getWidth();
				switch (subPhase) {
					// Sub-phase 1 slides the two win halves in from the edges. Their inner edges
					// end at x 110 and at screenWidth - 110 once the 110-pixel total is summed.
					// Sub-phases 2 to 4 add nothing here.
					case 1:
						gr.drawImage(winLeftImage, step, ScreenConfig.screenHeight >> 1, Graphics.RIGHT | Graphics.VCENTER);
						gr.drawImage(winRightImage, ScreenConfig.screenWidth - step, ScreenConfig.screenHeight >> 1, Graphics.LEFT | Graphics.VCENTER);
						break;
					case 5:
						// tallyLabelsImage is a vertical strip of four equal bands. Band k (source y = k *
						// barH) is the label for result row k.
						int barH = tallyLabelsImage.getHeight()>>2;
						drawTiledBar(gr, 0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
						// The frame spans from 1.5 winLeftImage widths left of step to the mirror
						// point on the right, so it stays centred. With screen width 240, step
						// 60 and winLeftImage width 20, it runs from x 30 to x 210. Its height is ten
						// bands, starting one band above y 60.
						drawFrame(gr, step-winLeftImage.getWidth()-winLeftImage.getWidth()/2,60-barH,
								ScreenConfig.screenWidth-step-step+winLeftImage.getWidth()*3,barH*10);
						// A label's right edge sits at its edge value (scoreRowX here). Its number is
						// drawn at screenWidth minus that value, the mirrored position.
						drawClippedImage(gr,tallyLabelsImage,0,0,arrowW,barH,scoreRowX-arrowW,60);
						// comboNumImg is read as ten equal-width digit cells laid side by
						// side.
						drawScoreAligned(gr,comboNumImg,comboNumImg.getWidth()/10,comboNumImg.getHeight(),ObjectLists.score,ScreenConfig.screenWidth-scoreRowX,60,Graphics.LEFT);
						break;
					// Each later sub-phase redraws all earlier rows and adds one more row.
					case 6:
						barH = tallyLabelsImage.getHeight()>>2;
						drawTiledBar(gr, 0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
						drawFrame(gr, step-winLeftImage.getWidth()-winLeftImage.getWidth()/2,60-barH,
								ScreenConfig.screenWidth-step-step+winLeftImage.getWidth()*3,barH*10);
						drawClippedImage(gr,tallyLabelsImage,0,0,arrowW,barH,scoreRowX-arrowW,60);
						drawClippedImage(gr,tallyLabelsImage,0,barH,arrowW,barH,comboRowX-arrowW,barH+60+(barH>>1));
						drawScoreAligned(gr,comboNumImg,comboNumImg.getWidth()/10,comboNumImg.getHeight(),ObjectLists.score,ScreenConfig.screenWidth-scoreRowX,60,Graphics.LEFT);
						drawScoreAligned(gr,comboNumImg,comboNumImg.getWidth()/10,comboNumImg.getHeight(),maxCombo,ScreenConfig.screenWidth-comboRowX,barH+60+(barH>>1),Graphics.LEFT);
						break;
					case 7:
						barH = tallyLabelsImage.getHeight()>>2;
						drawTiledBar(gr, 0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
						drawFrame(gr, step-winLeftImage.getWidth()-winLeftImage.getWidth()/2,60-barH,
								ScreenConfig.screenWidth-step-step+winLeftImage.getWidth()*3,barH*10);
						drawClippedImage(gr,tallyLabelsImage,0,0,arrowW,barH,scoreRowX-arrowW,60);
						drawClippedImage(gr,tallyLabelsImage,0,barH,arrowW,barH,comboRowX-arrowW,barH+60+(barH>>1));
						// The shifts bind after the additions, so the rows land at y 60, 60 + 1.5
						// bands, 60 + 3 bands and 60 + 6 bands. With 12-pixel bands that is 60,
						// 78, 96 and 132.
						drawClippedImage(gr,tallyLabelsImage,0,barH<<1,arrowW,barH,evalRowX-arrowW,60+(barH+(barH>>1)<<1));
						drawScoreAligned(gr,comboNumImg,comboNumImg.getWidth()/10,comboNumImg.getHeight(),ObjectLists.score,ScreenConfig.screenWidth-scoreRowX,60,Graphics.LEFT);
						drawScoreAligned(gr,comboNumImg,comboNumImg.getWidth()/10,comboNumImg.getHeight(),maxCombo,ScreenConfig.screenWidth-comboRowX,barH+60+(barH>>1),Graphics.LEFT);
						drawScoreAligned(gr,comboNumImg,comboNumImg.getWidth()/10,comboNumImg.getHeight(),(computeScore(maxCombo,ObjectLists.score)),ScreenConfig.screenWidth-evalRowX,60+(barH+(barH>>1)<<1),Graphics.LEFT);
						break;
					case 8:
						barH = tallyLabelsImage.getHeight()>>2;
						drawTiledBar(gr, 0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
						drawFrame(gr, step-winLeftImage.getWidth()-winLeftImage.getWidth()/2,60-barH,
								ScreenConfig.screenWidth-step-step+winLeftImage.getWidth()*3,barH*10);
						drawClippedImage(gr,tallyLabelsImage,0,0,arrowW,barH,scoreRowX-arrowW,60);
						drawClippedImage(gr,tallyLabelsImage,0,barH,arrowW,barH,comboRowX-arrowW,barH+60+(barH>>1));
						drawClippedImage(gr,tallyLabelsImage,0,barH<<1,arrowW,barH,evalRowX-arrowW,60+(barH+(barH>>1)<<1));
						drawClippedImage(gr,tallyLabelsImage,0,barH*3,arrowW,barH,rankRowX-arrowW,60+(barH+(barH>>1)<<2));
						drawScoreAligned(gr,comboNumImg,comboNumImg.getWidth()/10,comboNumImg.getHeight(),ObjectLists.score,ScreenConfig.screenWidth-scoreRowX,60,Graphics.LEFT);
						drawScoreAligned(gr,comboNumImg,comboNumImg.getWidth()/10,comboNumImg.getHeight(),maxCombo,ScreenConfig.screenWidth-comboRowX,barH+60+(barH>>1),Graphics.LEFT);
						drawScoreAligned(gr,comboNumImg,comboNumImg.getWidth()/10,comboNumImg.getHeight(),(computeScore(maxCombo,ObjectLists.score)),ScreenConfig.screenWidth-evalRowX,60+(barH+(barH>>1)<<1),Graphics.LEFT);
						// gradeImage holds five equal cells, and computeLevel picks one. Its result
						// must be 0 to 4 for the source rectangle to stay inside the image.
						drawClippedImage(gr,gradeImage,
								(gradeImage.getWidth()/5)*(computeLevel(computeScore(maxCombo,ObjectLists.score))),0,
								gradeImage.getWidth()/5,gradeImage.getHeight(),
								ScreenConfig.screenWidth-rankRowX,60+(barH+(barH>>1)<<2)-5);
						break;
					// The final screen adds the key prompt that waits for confirm.
					case 9:
						barH = tallyLabelsImage.getHeight()>>2;
						drawTiledBar(gr, 0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
						drawFrame(gr, step-winLeftImage.getWidth()-winLeftImage.getWidth()/2,60-barH,
								ScreenConfig.screenWidth-step-step+winLeftImage.getWidth()*3,barH*10);
						drawClippedImage(gr,tallyLabelsImage,0,0,arrowW,barH,scoreRowX-arrowW,60);
						drawClippedImage(gr,tallyLabelsImage,0,barH,arrowW,barH,comboRowX-arrowW,barH+60+(barH>>1));
						drawClippedImage(gr,tallyLabelsImage,0,barH<<1,arrowW,barH,evalRowX-arrowW,60+(barH+(barH>>1)<<1));
						drawClippedImage(gr,tallyLabelsImage,0,barH*3,arrowW,barH,rankRowX-arrowW,60+(barH+(barH>>1)<<2));
						drawScoreAligned(gr,comboNumImg,comboNumImg.getWidth()/10,comboNumImg.getHeight(),ObjectLists.score,ScreenConfig.screenWidth-scoreRowX,60,Graphics.LEFT);
						drawScoreAligned(gr,comboNumImg,comboNumImg.getWidth()/10,comboNumImg.getHeight(),maxCombo,ScreenConfig.screenWidth-comboRowX,barH+60+(barH>>1),Graphics.LEFT);
						drawScoreAligned(gr,comboNumImg,comboNumImg.getWidth()/10,comboNumImg.getHeight(),(computeScore(maxCombo,ObjectLists.score)),ScreenConfig.screenWidth-evalRowX,60+(barH+(barH>>1)<<1),Graphics.LEFT);
						drawClippedImage(gr,gradeImage,
								(gradeImage.getWidth()/5)*(computeLevel(computeScore(maxCombo,ObjectLists.score))),0,
								gradeImage.getWidth()/5,gradeImage.getHeight(),
								ScreenConfig.screenWidth-rankRowX,60+(barH+(barH>>1)<<2)-5);
						drawKeyPrompt(gr,1);
						break;
					}break;
			case 3:
				// Steps 0 to 3 draw nothing here. Steps 4 and 5 draw the dimmed screen, the frame
				// and the two banner halves.
				switch (gameOverStep) {
					case 0:
						break;
					case 1:
						break;
					case 2:
						break;
					case 3:
						break;
					case 4:
						drawTiledBar(gr, 0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
						// The frame is centred the same way around gameOverSlideX and is two winLeftImage
						// heights tall, centred vertically.
						drawFrame(gr,gameOverSlideX-winLeftImage.getWidth()-winLeftImage.getWidth()/2,
								(ScreenConfig.screenHeight>>1)-winLeftImage.getHeight(),ScreenConfig.screenWidth-gameOverSlideX-gameOverSlideX+winLeftImage.getWidth()*3,
								winLeftImage.getHeight()+winLeftImage.getHeight());
						gr.drawImage(overLeftImage, gameOverSlideX, ScreenConfig.screenHeight>>1, Graphics.RIGHT|Graphics.VCENTER);
						gr.drawImage(overRightImage,ScreenConfig.screenWidth-gameOverSlideX, ScreenConfig.screenHeight>>1, Graphics.LEFT|Graphics.VCENTER); 
	                    break;
					case 5:
						drawTiledBar(gr, 0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
						drawFrame(gr,gameOverSlideX-winLeftImage.getWidth()-winLeftImage.getWidth()/2,
								(ScreenConfig.screenHeight>>1)-winLeftImage.getHeight(),ScreenConfig.screenWidth-gameOverSlideX-gameOverSlideX+winLeftImage.getWidth()*3,
								winLeftImage.getHeight()+winLeftImage.getHeight());
						gr.drawImage(overLeftImage, gameOverSlideX, ScreenConfig.screenHeight>>1, Graphics.RIGHT|Graphics.VCENTER);
						gr.drawImage(overRightImage,ScreenConfig.screenWidth-gameOverSlideX, ScreenConfig.screenHeight>>1, Graphics.LEFT|Graphics.VCENTER); 
						
						// Step 5 also shows the two choices, at the bottom-left and bottom-right
						// corners.
						gr.drawImage(continueGameImg, 0, ScreenConfig.screenHeight,  Graphics.BOTTOM|Graphics.LEFT);
						gr.drawImage(backMenuImg, ScreenConfig.screenWidth, ScreenConfig.screenHeight, Graphics.BOTTOM|Graphics.RIGHT);
						break;
				}
				

			
				break;
		}
	}

	public final void updatePhaseOverlay() {
		// Phase 1 runs the dialogue, phase 2 the results sequence, and phase 3 the game-over
		// sequence.
		switch (phase) {
		case 1:
			switch (dialogStep) {
			case 0:
				// Kinds 0 to 5 slide the box in. Kind 6 starts typing straight away.
				switch (activeRows[rowIndex][columnIndex]) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					// The box grows by a fifth of dialogPortraitImage's width per frame, so it is fully
					// open after 5 frames. Kind 6 skips the slide.
					portraitSlideX += dialogPortraitImage.getWidth() / 5;
					if (portraitSlideX >= dialogPortraitImage.getWidth()) {
						portraitSlideX = dialogPortraitImage.getWidth();
						dialogStep = 2;
					}
					break;
				case 6:
					dialogStep = 2;
					break;
				}
				break;
			// Step 1 is entered after a pair ends, so the next speaker slides in the same way.
			case 1:
				switch (activeRows[rowIndex][columnIndex]) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					portraitSlideX += dialogPortraitImage.getWidth() / 5;
					if (portraitSlideX >= dialogPortraitImage.getWidth()) {
						portraitSlideX = dialogPortraitImage.getWidth();
						dialogStep = 2;
					}
					break;
				case 6:
					dialogStep = 2;
					break;
				}
				break;
			case 2:
				// Key 16 or 18 skips the rest of the sequence. Key 14 or 5 first completes the
				// page and, on a second press, moves to the next page.
				if (ScreenConfig.isKeyPressed(16) || ScreenConfig.isKeyPressed(18)) {
					revealedChars = 0;
					lineIndex = 0;
					dialogStep = 4;
				} else if ((ScreenConfig.isKeyPressed(14)) || (ScreenConfig.isKeyPressed(5))) {
					if (revealedChars < dialogTable[activeRows[rowIndex][columnIndex + 1]][lineIndex].length()) {
						revealedChars = dialogTable[activeRows[rowIndex][columnIndex + 1]][lineIndex].length();
					} else {
						revealedChars = 0;
						lineIndex++;
					}
					// Once all pages of this text are shown, the box slides out.
					if (lineIndex >= dialogTable[activeRows[rowIndex][columnIndex + 1]].length) {
						dialogStep = 3;
					}
				}
				// Blink counters wrap before they could overflow.
				if (++animTick > Integer.MAX_VALUE - 10) {
					animTick = 0;
				}
				if (++specialBlinkTick > Integer.MAX_VALUE - 10) {
					specialBlinkTick = 0;
				}
				break;
			case 3:
				switch (activeRows[rowIndex][columnIndex]) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					// The box slides out at the same speed, and then the next pair starts. After
					// the last pair the sequence ends.
					portraitSlideX -= dialogPortraitImage.getWidth() / 5;
					if (portraitSlideX <= 0) {
						revealedChars = lineIndex = 0;
						columnIndex += 2;
						dialogStep = 1;
						if (columnIndex >= activeRows[rowIndex].length) {
							dialogStep = 4;
						}
					}
					break;
				case 6:
					lineIndex = 0;
					columnIndex += 2;
					dialogStep = 1;
					// Kind 6 keeps rowIndex below the number of texts in dialogTable.
					if (rowIndex >= dialogTable.length) {
						rowIndex = dialogTable.length - 1;
					}
					if (columnIndex >= activeRows[rowIndex].length) {
						dialogStep = 4;
					}
					break;
				}
				break;
			// Step 4 stays set and repeats on every call until the phase changes. The clamp keeps
			// rowIndex on the last row.
			case 4:
				revealedChars = lineIndex = columnIndex = 0;
				GameState.inSequence = false;
				if (++rowIndex >= activeRows.length) {
					rowIndex = activeRows.length - 1;
				}
				break;
			}
			// Key 17 leaves the dialogue from any dialogStep.
			if (ScreenConfig.isKeyPressed(17)) {
				startMode((byte) 4);
				pauseMenuIndex = 0;
			}
			return;
		case 2:
			switch (subPhase) {
			case 0:
				break;
			// The win banner slide takes 19 frames, one per entry of resultSlideSteps.
			case 1:
				ScreenConfig.refresh();
				// This sums one resultSlideSteps entry per frame. It takes resultSlideSteps.length frames to
				// finish.
				step += resultSlideSteps[resultSlideIndex++];
				if (resultSlideIndex >= resultSlideSteps.length) {
					setSubPhase((byte) 2);
				}
				ScreenConfig.refresh();
				break;
			// Sub-phases 2 to 4 each last 21 calls as countdown runs from 20 below 0. Sub-phases 2
			// and 3 update entities on every third call only, and 4 on every call. Slots 3 to 13
			// are not updated here.
			case 2:
				ScreenConfig.refresh();
				if (countdown % 3 == 0) {
					for (int _i = GameState.entities.length - 1; _i >= 0; --_i) {
						if (GameState.entities[_i] != null && GameState.entities[_i].active) {
							switch (_i) {
							case 0:
								GameState.entities[_i].update();
								break;
							case 1:
							case 2:
								GameState.entities[_i].update();
								break;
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
							case 13:
								break;
							// In sub-phase 2 only, entities past slot 13 also advance.
							default:
								GameState.entities[_i].update();
								GameState.entities[_i].advance();
								break;
							}
						}
					}
					// The HUD, shake, flash and stripes keep running during the results, at the
					// same reduced rate as the entities.
					getInstance().updateHud();
					getInstance().tickAnimation();
					getInstance().tickFlash();
					getInstance().tickRedStripes();
				}
				--countdown;
				if (countdown < 0) {
					setSubPhase((byte) 3);
				}
				ScreenConfig.refresh();
				break;
			case 3:
				ScreenConfig.refresh();
				if (countdown % 3 == 0) {
					for (int _i = GameState.entities.length - 1; _i >= 0; --_i) {
						if (GameState.entities[_i] != null && GameState.entities[_i].active) {
							switch (_i) {
							case 0:
								GameState.entities[_i].update();
								break;
							case 1:
							case 2:
								GameState.entities[_i].update();
								break;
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
							case 13:
								break;
							default:
								GameState.entities[_i].update();
								break;
							}
						}
					}
					getInstance().updateHud();
					getInstance().tickAnimation();
					getInstance().tickFlash();
					getInstance().tickRedStripes();
				}
				--countdown;
				if (countdown < 0) {
					setSubPhase((byte) 4);
				}
				ScreenConfig.refresh();
				break;
			case 4:
				ScreenConfig.refresh();
				for (int _i = GameState.entities.length - 1; _i >= 0; --_i) {
					if (GameState.entities[_i] != null && GameState.entities[_i].active) {
						switch (_i) {
						case 0:
							GameState.entities[_i].update();
							break;
						case 1:
						case 2:
							GameState.entities[_i].update();
							break;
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
						case 13:
							break;
						default:
							GameState.entities[_i].update();
							break;
						}
					}
				}
				getInstance().updateHud();
				getInstance().tickAnimation();
				getInstance().tickFlash();
				getInstance().tickRedStripes();
				--countdown;
				if (countdown < 0) {
					setSubPhase((byte) 5);
				}
				ScreenConfig.refresh();
				break;
			// The score row slides in over 19 frames and cannot be skipped.
			case 5:
				scoreRowX += resultSlideSteps[resultSlideIndex++];
				if (resultSlideIndex >= resultSlideSteps.length) {
					setSubPhase((byte) 6);
					return;
				}
				break;
			// The combo, grade and rank rows can be skipped with key 5 or 14, which jumps straight
			// to the next row. setSubPhase then fills the skipped row with the full total.
			case 6:
				comboRowX += resultSlideSteps[resultSlideIndex++];
				if (resultSlideIndex >= resultSlideSteps.length) {
					setSubPhase((byte) 7);
				}
				if (!ScreenConfig.isKeyPressed(5) && !ScreenConfig.isKeyPressed(14)) {
					break;
				}
				setSubPhase((byte) 7);
				return;
			case 7:
				evalRowX += resultSlideSteps[resultSlideIndex++];
				if (resultSlideIndex >= resultSlideSteps.length) {
					setSubPhase((byte) 8);
				}
				if (!ScreenConfig.isKeyPressed(5) && !ScreenConfig.isKeyPressed(14)) {
					break;
				}
				setSubPhase((byte) 8);
				return;
			case 8:
				rankRowX += resultSlideSteps[resultSlideIndex++];
				if (resultSlideIndex >= resultSlideSteps.length) {
					setSubPhase((byte) 9);
				}
				if (!ScreenConfig.isKeyPressed(5) && !ScreenConfig.isKeyPressed(14)) {
					break;
				}
				setSubPhase((byte) 9);
				return;
			case 9:
				this.advanceFrameTick();

				// Confirm stores the best grade, adds the stage score, unlocks the next stage,
				// saves, and leaves for mode 10, or mode 13 after stage 4.
				if (ScreenConfig.isKeyPressed(14) || ScreenConfig.isKeyPressed(5)) {
					int easyL = computeLevel(computeScore(maxCombo, ObjectLists.score));
					if (bestScores[stageIndex] <= easyL) {
						bestScores[stageIndex] = easyL;
					}
					Player.addScore(computeScore(maxCombo, ObjectLists.score));
					switch (stageIndex) {
					case 0:
						if (maxIndex <= 1) {
							maxIndex = 1;
						}
						// Clearing stage 0 ends the one-shot tip banners for later stages.
						inGame = false;
						break;
					case 1:
						if (maxIndex <= 2) {
							maxIndex = 2;
						}
						break;
					case 2:
						if (maxIndex <= 3) {
							maxIndex = 3;
						}
						break;
					case 3:
					case 4:
						if (maxIndex <= 4) {
							maxIndex = 4;
						}
						break;
					default:
						break;
					}
					// Progress is written to the record store before leaving.
					saveData();
					GameState.inSequence = false;
					if (stageIndex >= 4) {
						startMode((byte) 13);
					} else {
						startMode((byte) 10);
					}
					return;
				}
			}
			return;
		case 3:
			switch (gameOverStep) {
			case 0:
				return;
			// The game-over steps are a one-frame step, 21 frames of slowed updates, 21 frames of
			// full updates, an 11-frame banner slide, and then the wait for a key.
			case 1:
				ScreenConfig.refresh();
				// setStepPhase(1) leaves gameOverTimer at 0, so this step lasts exactly one frame.
				if (--gameOverTimer < 0) {
					setStepPhase((byte) 2);
				}
				ScreenConfig.refresh();
				return;
			case 2:
				ScreenConfig.refresh();
				// Unlike the results, game over updates every entity slot, including 3 to 13.
				if ((gameOverTimer % 3) == 0) {
					for (int _i = GameState.entities.length - 1; _i >= 0; --_i) {
						if (GameState.entities[_i] == null || !GameState.entities[_i].active) {
							continue;
						}
						switch (_i) {
						case 0:
							GameState.entities[_i].update();
							break;
						case 1:
						case 2:
							GameState.entities[_i].update();
							break;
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
						case 13:
							GameState.entities[_i].update();
							break;
						default:
							GameState.entities[_i].update();
							break;
						}
					}
					getInstance().updateHud();
					getInstance().tickAnimation();
					getInstance().tickFlash();
					getInstance().tickRedStripes();
				}
				--gameOverTimer;
				if (gameOverTimer < 0) {
					setStepPhase((byte) 3);
				}
				ScreenConfig.refresh();
				return;
			case 3:
				ScreenConfig.refresh();
				for (int _i = GameState.entities.length - 1; _i >= 0; --_i) {
					if (GameState.entities[_i] == null || !GameState.entities[_i].active) {
						continue;
					}
					switch (_i) {
					case 0:
						GameState.entities[_i].update();
						break;
					case 1:
					case 2:
						GameState.entities[_i].update();
						break;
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
					case 13:
						GameState.entities[_i].update();
						break;
					default:
						GameState.entities[_i].update();
						break;
					}
				}
				getInstance().updateHud();
				getInstance().tickAnimation();
				getInstance().tickFlash();
				getInstance().tickRedStripes();
				--gameOverTimer;
				if (gameOverTimer < 0) {
					setStepPhase((byte) 4);
				}
				ScreenConfig.refresh();
				return;
			case 4:
				// This adds one gameOverSlideSteps entry per frame until all of them are summed into
				// gameOverSlideX.
				gameOverSlideX += gameOverSlideSteps[gameOverSlideIndex++];
				if (gameOverSlideIndex >= gameOverSlideSteps.length) {
					setStepPhase((byte) 5);
				}
				ScreenConfig.refresh();
				return;
			// Key 17 starts mode 12, and key 18 starts mode 11.
			case 5:
				this.advanceFrameTick();
				if (ScreenConfig.isKeyPressed(17)) {
					startMode((byte) 12);
					return;
				}
				if (ScreenConfig.isKeyPressed(18)) {
					startMode((byte) 11);
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * phase is stored before the sub-state is entered. Phase 1 resets only dialogStep, and its row
	 * and column indices carry over.
	 */
	public final void setPhase(byte s) {
		phase = s;
		// Phase 2 starts the results at sub-phase 1, phase 3 starts game over at step 1, and phase
		// 0 needs no setup.
		switch (s) {
		case 1:
			dialogStep = 0;
			return;
		case 2:
			setSubPhase((byte) 1);
			return;
		case 3:
			setStepPhase((byte) 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Static reader of the current overlay phase.
	 */
	public static final byte getPhase() {
		return phase;
	}

	private void setSubPhase(byte s) {
		// Each sub-phase resets the counters it uses. The new value is stored after that.
		switch (s) {
		case 1:
			// Sub-phase 1 restarts the banner slide.
			step = 0;
			resultSlideIndex = 0;
			break;
		case 2:
			// Sub-phases 2 to 4 last 21 calls each.
			countdown = 20;
			break;
		case 3:
			countdown = 20;
			break;
		case 4:
			countdown = 20;
			break;
		case 5:
			// Each row slide starts from 0 with a fresh index into resultSlideSteps.
			scoreRowX = 0;
			resultSlideIndex = 0;
			break;
		case 6:
			comboRowX = 0;
			resultSlideIndex = 0;
			break;
		case 7:
			comboRowX = 0;
			for (int i = 0; i < resultSlideSteps.length; i++) {
				// comboRowX is rebuilt as the full sum of resultSlideSteps on entry. Skipping with a key
				// therefore still shows the complete total, and entering twice in one frame gives
				// the same value.
				comboRowX += resultSlideSteps[i];
			}
			evalRowX = 0;
			resultSlideIndex = 0;
			break;
		case 8:
			evalRowX = 0;
			for (int i = 0; i < resultSlideSteps.length; i++) {
				evalRowX += resultSlideSteps[i];
			}
			rankRowX = 0;
			resultSlideIndex = 0;
			break;
		case 9:
			rankRowX = 0;
			for (int i = 0; i < resultSlideSteps.length; i++) {
				rankRowX += resultSlideSteps[i];
			}
			break;
		default:
			break;
		}
		subPhase = s;
	}

	private void setStepPhase(byte s) {
		// Steps 2 and 3 last 21 calls each. Step 4 restarts the slide from 0.
		switch (s) {
		case 1:
			gameOverTimer = 0;
			break;
		case 2:
			gameOverTimer = 20;
			break;
		case 3:
			gameOverTimer = 20;
			break;
		case 4:
			gameOverSlideX = 0;
			gameOverSlideIndex = 0;
			break;
		default:
			break;
		}
		gameOverStep = s;
	}

	public final void drawStatic(Graphics g) {
		// Stage-specific overlay. Only stage 1 draws anything here.
		switch (stageIndex) {
		case 0:
			break;
		case 1:
			// The clip and line positions use a fixed 240 by 320 area.
			g.setClip(0, 0, 240, 320);
			g.setColor(0xCCCCCC);
			// Twenty short slanted grey lines at random positions, new each frame.
			for (int i = 0; i < 20; i++) {
				int x = SpriteUtil.randomRange(0, 240), y = SpriteUtil.randomRange(0, 320);
				g.drawLine(x, y, x + 3, y + 10);
			}
			break;
		}
	}

	public final void drawScreenFlash(Graphics g) {
		switch (stageIndex) {
		case 0:
			break;
		case 1:
			// flashCountdown set to 5 gives flashes at 4 and 2, which are two white frames. It keeps
			// counting below zero harmlessly.
			if (flashCountdown > 0 && (flashCountdown % 2) == 0) {
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
			}
			--flashCountdown;
			break;
		}
	}

	public final void tickFlash() {
		// In stage 1, each call starts a flash when SpriteUtil.random(50) returns 1.
		switch (stageIndex) {
		case 0:
			break;
		case 1:
			if (SpriteUtil.random(50) == 1) {
				flashCountdown = 5;
			}
			break;
		}
	}

	private void drawOverlay(Graphics g) {
		// The hint arrow blinks, hidden on multiples of 5, for 30 ticks after resetHint. It sits
		// at the right edge above the vertical centre.
		if (hintTimer > 0 && (hintTimer % 5) != 0) {
			g.drawImage(arrowTipImage, ScreenConfig.screenWidth - arrowTipImage.getWidth(),
					(ScreenConfig.screenHeight >> 1) - arrowTipImage.getHeight(), Graphics.VCENTER | Graphics.RIGHT);
		}
	}

	private void decayHint() {
		// Called once per tick from updateHud.
		if (hintTimer > 0) {
			--hintTimer;
		}
	}

	public final void resetHint() {
		hintTimer = 30;
	}

	private void drawProgressBar(Graphics g, int hudH, int sx) {
		// Enemy bar at fixed position 1, 76. The arguments are not used.
		if (!barVisible) {
			return;
		}

		// The fill area is the image width minus 19 pixels of frame.
		int trueW = enemyBarImg.getWidth() - 10 - 3 - 3 - 3;
		g.drawImage(enemyBarImg, 1, 76, Graphics.TOP | Graphics.LEFT);
		// The current value ends at x 45 and the maximum starts after x 50.
		drawScoreAligned(g, smallDigitsImage, 3, 5, enemyHp, 45, 79, Graphics.RIGHT);
		drawScoreAligned(g, smallDigitsImage, 3, 5, progressMax, 50, 79, Graphics.LEFT);

		g.setColor(230, 0, 18);
		// The precondition is progressMax != 0. With trueW 100, enemyDrainHp 50 and progressMax 200,
		// the red bar is 25 px wide. The green fill for enemyHp is drawn over it.
		g.fillRect(17, 85, trueW * enemyDrainHp / progressMax, 4);

		g.setColor(180, 212, 101);
		g.fillRect(17, 85, trueW * enemyHp / progressMax, 4);
		// The avatar is drawn while the bar is active and blinks while it closes.
		switch (barState) {
		case 0:
			break;
		case 1:
			drawAvatar(g, 4, 79);
			break;
		case 2:
			// blinks while the bar is closing
			if ((barTimer % 2) == 0) {
				drawAvatar(g, 4, 79);
			}
			break;
		}
	}

	private void updateEnemyBar() {
		// The bar closes only when the trailing value reaches 0, not when it meets enemyHp.
		switch (barState) {
		case 0:
			break;
		case 1:
			// enemyDrainHp falls by 1% of progressMax per frame while it stays above enemyHp.
			if (enemyDrainHp > enemyHp) {
				enemyDrainHp -= (progressMax / 100);
			}
			// The bar starts closing only once enemyDrainHp reaches 0 or below.
			if (enemyDrainHp <= 0) {
				setBarState((byte) 2);
			}
			break;
		case 2:
			// With barTimer 10 the closing bar blinks for 11 ticks, then hides.
			if (--barTimer < 0) {
				barVisible = false;
				setBarState((byte) 0);
			}
			break;
		}
	}

	public static void startProgress(int hd, int hc, int hm, int ha) {
		// Shows the enemy bar: current value, trailing value, maximum and avatar index. The
		// maximum must be non-zero before the next draw.
		enemyHp = hd;
		enemyDrainHp = hc;
		progressMax = hm;
		avatarIndex = ha;
		barVisible = true;
		setBarState((byte) 1);
	}

	private static void setBarState(byte s) {
		// State 2 primes the 10-tick blink before hiding.
		barState = s;
		switch (s) {
		case 0:
			barTimer = 0;
			break;
		case 1:
			barTimer = 0;
			break;
		case 2:
			barTimer = 10;
			break;
		}
	}

    private void drawProgress(Graphics graphics, int x, int y)
    {
        // Boss bar at fixed position 1, 59, drawn only while progressShown. The x and y arguments
        // are not used.
        if (!progressShown)
        {
            return;
        }

        int barWidth = bossBarImg.getWidth() - 10 - 3 - 3 - 3;

        graphics.drawImage(bossBarImg, 1, 59, Graphics.TOP | Graphics.LEFT);
        drawScoreAligned(graphics, smallDigitsImage, 3, 5, currentProgress, 45, 62, Graphics.RIGHT);
        drawScoreAligned(graphics, smallDigitsImage, 3, 5, progressTotal, 50, 62, Graphics.LEFT);
        graphics.setColor(230, 0, 18);
        // Widths use long arithmetic and are then cast, with the trailing value in red under the
        // current one in green.
        graphics.fillRect(17, 59 + 9, (int) (barWidth * displayProgress / progressTotal), 3 + 1);

        graphics.setColor(180, 212, 101);
        graphics.fillRect(17, 59 + 9, (int) (barWidth * currentProgress / progressTotal), 3 + 1);

        // State 2 blinks the boss icon on even timer values.
        switch (progressState)
        {
            case 0:
                return;

            case 1:
                drawBossIcon(graphics, 4, 62);
                return;

            case 2:
                if (progressTimer % 2 == 0)
                {
                    drawBossIcon(graphics, 4, 62);
                }

        }
    }

    // State 1 drains the shown value, state 2 counts down before hiding the bar
    private static void updateProgress()
    {
        // Called once per tick from updateHud.
        switch (progressState)
        {
            case 0:
                return;

            case 1:
                if (displayProgress > currentProgress)
                {
                    displayProgress -= progressTotal / 100L;
                }
                if (displayProgress <= 0L)
                {
                    setProgressState((byte) 2);
                    return;
                }
                break;

            case 2:
                progressTimer--;
                if (progressTimer < 0)
                {
                    progressShown = false;

                    setProgressState((byte) 0);
                }
        }
    }

    private static void setProgressState(byte value)
    {
        // State 2 primes the 10-tick blink before the boss bar hides.
        progressState = value;
        switch (progressState)
        {
            case 0:
                progressTimer = 0;
                return;
            case 1:
                progressTimer = 0;
                return;
            case 2:
                progressTimer = 10;
        }
    }

    public static void startProgress(long progress, long shown, long total, int seedValue)
    {
        // Shows the boss bar with the given current, shown and total values and icon index. The
        // total must be non-zero before it is drawn.
        currentProgress = progress;
        displayProgress = shown;
        progressTotal = total;
        bossIconIndex = seedValue;
        progressShown = true;
        setProgressState((byte) 1);
    }

    private void drawAvatar(Graphics graphics, int x, int y)
    {

        // Maps the enemy's avatar index to a cell of avatarSheet. Indices 6 to 8 share one cell,
        // and so do 10 and 11. Any other index draws nothing and prints a diagnostic.
        switch (avatarIndex)
        {
            case 0:
                drawIconFrame(graphics, 6, x, y);
                return;
            case 1:
                drawIconFrame(graphics, 5, x, y);
                return;
            case 2:
                drawIconFrame(graphics, 0, x, y);
                return;
            case 3:
                drawIconFrame(graphics, 1, x, y);
                return;
            case 4:
                drawIconFrame(graphics, 3, x, y);
                return;
            case 5:
                drawIconFrame(graphics, 4, x, y);
                return;
            case 6:
            case 7:
            case 8:
                drawIconFrame(graphics, 2, x, y);
                return;
            case 9:
                drawIconFrame(graphics, 7, x, y);
                return;
            case 10:
            case 11:
                drawIconFrame(graphics, 8, x, y);
                return;
        }
        System.out.println("头像为空");
    }

    private void drawBossIcon(Graphics graphics, int x, int y)
    {
        // Maps bossIconIndex 0 to 5 to avatarSheet cells. Any other value draws nothing and prints
        // a diagnostic.
        switch (bossIconIndex)
        {
            case 0:
                drawIconFrame(graphics, 4, x, y);
                return;
            case 1:
                drawIconFrame(graphics, 1, x, y);
                return;
            case 2:
                drawIconFrame(graphics, 5, x, y);
                return;
            case 3:
                drawIconFrame(graphics, 9, x, y);
                return;
            case 4:
                drawIconFrame(graphics, 10, x, y);
                return;
            case 5:
                drawIconFrame(graphics, 11, x, y);
                return;
        }
        System.out.println("头像为空");
    }

    private void drawIconFrame(Graphics graphics, int index, int x, int y)
    {
        // avatarSheet holds twelve equal cells side by side.
        int width = avatarSheet.getWidth() / 12;
        drawClippedImage(graphics, avatarSheet, index * width, 0, width, avatarSheet.getHeight(), x, y);
    }

    private void showTipBanner(byte mode)
    {
        // Starts a banner of the given kind, replacing any banner already shown.
        animating = true;

        // The banner starts with its left edge at the screen centre and moves left 3 pixels per
        // tick.
        tipScrollX = ScreenConfig.screenWidth >> 1;
        scrollTimer = 500;

        bossId = mode;
    }

    private static void drawText(Graphics graphics, String s, int x, int y, int align)
    {
        // Draws each character at a fixed charWidth step instead of the font's own widths. Only
        // the three TOP anchors are handled, and any other anchor draws as left-aligned.
        graphics.setFont(ScreenConfig.font);
        int offset = 0;
        switch (align)
        {
            case Graphics.TOP | Graphics.HCENTER:
                offset = s.length() * ScreenConfig.charWidth >> 1;
                break;
            case Graphics.TOP | Graphics.LEFT:
                offset = 0;
                break;
            case Graphics.TOP | Graphics.RIGHT:
                offset = s.length() * ScreenConfig.charWidth;
                break;
        }
        for (int i = 0; i < s.length(); i++)
        {
            graphics.drawChar(s.charAt(i), x + i * ScreenConfig.charWidth - offset, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void resetGame()
    {
        // Resets per-stage HUD state and recomputes the upgrade counters from the ownership
        // tables. Player stats are not touched here.
        setState((byte) 0);

        maxCombo = 0;

        hintTimer = 30;
        GameState.eventActive = false;
        GameState.effectActive = false;

        barVisible = false;

        progressShown = false;

        setLayout(stageIndex);

        // With rows 0 to 2 owned, hpLevel becomes 3, which matches the one-based meaning
        // drawUpgradeScreen relies on.
        hpLevel = 0;
        for (int i = 0; i < hpTable.length; i++)
        {
            if (hpTable[i][0] == 1)
            {
                hpLevel++;
            }
        }
        mpLevel = 0;
        for (int i = 0; i < mpTable.length; i++)
        {
            if (mpTable[i][0] == 1)
            {
                mpLevel++;
            }
        }
        storedItemCount = 0;
        for (int i = 0; i < storedItems.length; i++)
        {
            if (storedItems[i][0] == 1)
            {
                storedItemCount++;
            }
        }
        // Reachable slots are one more than the filled slots, so with two skills equipped three
        // slots can be chosen.
        openSlotCount = 1;
        for (int i = 0; i < Player.equippedItems.length; i++)
        {
            if (Player.equippedItems[i] != -1)
            {
                openSlotCount++;
                if (openSlotCount > Player.equippedItems.length)
                {
                    openSlotCount = Player.equippedItems.length;
                }
            }
        }
        // The upgrade shop reopens on tab 0, column 0.
        cursorPosition[0] = 0;
        cursorPosition[1] = 0;
        upgradeSlot = 0;
        upgradeTab = 0;
        animState = 0;
        redStripeTimer = 0;
        // Clearing the checkpoint lets saveState capture a new one in the next run.
        continueFlag = false;
        animating = false;
        ready = true;
        specialTipPending = true;
        canContinue = true;
        firstTipPending = true;
    }

    public final void releaseImages()
    {

        // Frees the title-screen assets. bubbleImages itself becomes null, not just its entries.
        soundPromptImage = null;

        soundSoftKeysImage = null;

        backdropImage = null;
        copyrightBoardImage = null;
        copyrightTextImage = null;

        bubbleImages = null;
        swordLightFrames = null;
    }

    private void resetSaveData()
    {
        // New-game defaults: stage 0 unlocked and no grades yet.
        maxIndex = 0;
        stageIndex = 0;
        for (int i = 0; i < bestScores.length; i++)
        {
            bestScores[i] = -1;
        }
        // Slots 0 and 1 start with skills 0 and 1, and every other slot is empty (-1).
        for (int i = 0; i < Player.equippedItems.length; i++)
        {
            if (i == 0)
            {
                Player.equippedItems[i] = 0;
            }
            else if (i == 1)
            {
                Player.equippedItems[i] = 1;
            }
            else
            {
                Player.equippedItems[i] = -1;
            }
        }
        // Only the first HP row and the first MP row are owned.
        for (int i = 0; i < hpTable.length; i++)
        {
            if (i == 0)
            {
                hpTable[i][0] = 1;
            }
            else
            {
                hpTable[i][0] = 0;
            }
        }
        for (int i = 0; i < mpTable.length; i++)
        {
            if (i == 0)
            {
                mpTable[i][0] = 1;
            }
            else
            {
                mpTable[i][0] = 0;
            }
        }
        // Skills 0 and 1 are owned, matching the two equipped slots.
        for (int i = 0; i < skillTable.length; i++)
        {
            if (i == 0)
            {
                skillTable[i][0] = 1;
            }
            else if (i == 1)
            {
                skillTable[i][0] = 1;
            }
            else
            {
                skillTable[i][0] = 0;
            }
        }
        // Storage is emptied and each skill id is set to -1.
        for (int i = 0; i < storedItems.length; i++)
        {
            storedItems[i][0] = 0;
            storedItems[i][1] = -1;
        }
        // Max HP and MP come from the first rows, and money starts at 0.
        Player.maxHp = hpTable[0][2];
        Player.maxMp = mpTable[0][2];
        Player.money = 0L;
        inGame = true;
        // The defaults are written straight away, overwriting the previous record.
        saveData();
    }

    private void saveData()
    {
        // Record layout, in order: int maxIndex, an int per best score, a byte per equipped slot,
        // ints for the HP, MP and skill owned flags, the stored flags and the stored ids, then int
        // max HP, int max MP, long money and boolean inGame. loadData reads the same order, so
        // changing any table length makes older records unreadable.
        RecordStore store = null;
        ByteArrayOutputStream stream = null;
        DataOutputStream stream1 = null;
        byte data[] = null;
        try
        {
            store = RecordStore.openRecordStore(recordStoreName, true);
            stream = new ByteArrayOutputStream();
            stream1 = new DataOutputStream(stream);
            stream1.writeInt(maxIndex);
            for (int i = 0; i < bestScores.length; i++)
            {
                stream1.writeInt(bestScores[i]);
            }
            for (int i = 0; i < Player.equippedItems.length; i++)
            {
                stream1.writeByte(Player.equippedItems[i]);
            }
            for (int i = 0; i < hpTable.length; i++)
            {
                stream1.writeInt(hpTable[i][0]);
            }
            for (int i = 0; i < mpTable.length; i++)
            {
                stream1.writeInt(mpTable[i][0]);
            }
            for (int i = 0; i < skillTable.length; i++)
            {
                stream1.writeInt(skillTable[i][0]);
            }
            for (int i = 0; i < storedItems.length; i++)
            {
                stream1.writeInt(storedItems[i][0]);
            }
            for (int i = 0; i < storedItems.length; i++)
            {
                stream1.writeInt(storedItems[i][1]);
            }
            stream1.writeInt(Player.maxHp);
            stream1.writeInt(Player.maxMp);
            stream1.writeLong(Player.money);
            stream1.writeBoolean(inGame);
            data = stream.toByteArray();
            // Overwrites record 1, which must already exist. loadData adds it when the store is
            // empty.
            store.setRecord(1, data, 0, data.length);
            stream1.close();
            stream.close();
            store.closeRecordStore();
        }
        catch (Exception exception)
        {
            // Any failure is printed and ignored, and in that case the streams and the store are
            // not closed.
            exception.printStackTrace();
        }
    }

    private void loadData()
    {
        RecordStore store = null;
        ByteArrayInputStream stream = null;
        DataInputStream stream1 = null;
        byte data[] = null;
        try
        {

            // Opens the store and creates it when missing.
            store = RecordStore.openRecordStore(recordStoreName, true);
            if (store.getNumRecords() == 0)
            {
                // Without a record, defaults match resetSaveData except maxIndex, which is -1 so
                // the main menu greys out its continue entry. The stored skill ids are not reset
                // here.
                maxIndex = -1;
                stageIndex = 0;
                for (int i = 0; i < bestScores.length; i++)
                {
                    bestScores[i] = -1;
                }
                for (int i = 0; i < Player.equippedItems.length; i++)
                {
                    if (i == 0)
                    {
                        Player.equippedItems[i] = 0;
                    }
                    else if (i == 1)
                    {
                        Player.equippedItems[i] = 1;
                    }
                    else
                    {
                        Player.equippedItems[i] = -1;
                    }
                }
                for (int i = 0; i < hpTable.length; i++)
                {
                    if (i == 0)
                    {
                        hpTable[i][0] = 1;
                    }
                    else
                    {
                        hpTable[i][0] = 0;
                    }
                }
                for (int i = 0; i < mpTable.length; i++)
                {
                    if (i == 0)
                    {
                        mpTable[i][0] = 1;
                    }
                    else
                    {
                        mpTable[i][0] = 0;
                    }
                }
                for (int i = 0; i < skillTable.length; i++)
                {
                    if (i == 0)
                    {
                        skillTable[i][0] = 1;
                    }
                    else if (i == 1)
                    {
                        skillTable[i][0] = 1;
                    }
                    else
                    {
                        skillTable[i][0] = 0;
                    }
                }
                for (int i = 0; i < storedItems.length; i++)
                {
                    storedItems[i][0] = 0;
                }
                Player.maxHp = hpTable[0][2];
                Player.maxMp = mpTable[0][2];
                Player.money = 0L;
                inGame = true;
                // The defaults are written as the first record, which becomes record 1 for later
                // saveData calls.
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                DataOutputStream outStream1 = new DataOutputStream(outStream);
                outStream1.writeInt(maxIndex);
                for (int i = 0; i < bestScores.length; i++)
                {
                    outStream1.writeInt(bestScores[i]);
                }
                for (int i = 0; i < Player.equippedItems.length; i++)
                {
                    outStream1.writeByte(Player.equippedItems[i]);
                }
                for (int i = 0; i < hpTable.length; i++)
                {
                    outStream1.writeInt(hpTable[i][0]);
                }
                for (int i = 0; i < mpTable.length; i++)
                {
                    outStream1.writeInt(mpTable[i][0]);
                }
                for (int i = 0; i < skillTable.length; i++)
                {
                    outStream1.writeInt(skillTable[i][0]);
                }
                for (int i = 0; i < storedItems.length; i++)
                {
                    outStream1.writeInt(storedItems[i][0]);
                }
                for (int i = 0; i < storedItems.length; i++)
                {
                    outStream1.writeInt(storedItems[i][1]);
                }
                outStream1.writeInt(Player.maxHp);
                outStream1.writeInt(Player.maxMp);
                outStream1.writeLong(Player.money);
                outStream1.writeBoolean(inGame);
                data = outStream.toByteArray();
                store.addRecord(data, 0, data.length);
                outStream1.close();
                outStream.close();
            }
            else
            {
                // Reads record 1 back in the exact order saveData wrote it.
                data = store.getRecord(1);
                stream = new ByteArrayInputStream(data);
                stream1 = new DataInputStream(stream);
                maxIndex = stream1.readInt();
                for (int i = 0; i < bestScores.length; i++)
                {
                    bestScores[i] = stream1.readInt();
                }
                for (int i = 0; i < Player.equippedItems.length; i++)
                {
                    Player.equippedItems[i] = stream1.readByte();
                }
                for (int i = 0; i < hpTable.length; i++)
                {
                    hpTable[i][0] = stream1.readInt();
                }
                for (int i = 0; i < mpTable.length; i++)
                {
                    mpTable[i][0] = stream1.readInt();
                }
                for (int i = 0; i < skillTable.length; i++)
                {
                    skillTable[i][0] = stream1.readInt();
                }
                for (int i = 0; i < storedItems.length; i++)
                {
                    storedItems[i][0] = stream1.readInt();
                }
                for (int i = 0; i < storedItems.length; i++)
                {
                    storedItems[i][1] = stream1.readInt();
                }
                Player.maxHp = stream1.readInt();
                Player.maxMp = stream1.readInt();
                Player.money = stream1.readLong();
                inGame = stream1.readBoolean();
                stream1.close();
                stream.close();
            }
            store.closeRecordStore();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private static void clipToScreen(Graphics graphics)
    {
        // The clip is three pixels larger than the screen on every side, which also covers the
        // shake offsets of three pixels.
        graphics.setClip(0 - 3, 0 - 3, ScreenConfig.screenWidth + 6, ScreenConfig.screenHeight + 6);
    }

    private static void setPlayer(javax.microedition.media.Player player)
    {
        // The previous player is not stopped here. The player must not be null, or adding the
        // listener throws.
        musicPlayer = player;
        player.addPlayerListener(getInstance());
    }

    private static void startMusic()
    {
        // Loops forever and sets volume to 50. Any failure is ignored.
        if (musicPlayer != null)
        {
            try
            {
                musicPlayer.setLoopCount(-1);
                musicPlayer.start();
                volumeControl = (VolumeControl) musicPlayer.getControl("VolumeControl");
                volumeControl.setLevel(50);
            }
            catch (Exception exception)
            {
                return;
            }
        }
    }

    private static void stopMusic()
    {
        if (musicPlayer != null)
        {
            try
            {
                // Does nothing when there is no player, and ignores failures.
                musicPlayer.stop();
            }
            catch (Exception exception)
            {
                return;
            }
        }
    }

    private static javax.microedition.media.Player createPlayer(String resource)
    {
        javax.microedition.media.Player player = null;
        try
        {
            // Reads the named resource from the class path and realizes a MIDI player from it. On
            // any failure this returns null.
            DataInputStream input = new DataInputStream("".getClass().getResourceAsStream(resource));
            player = Manager.createPlayer(input, "audio/midi");
            player.realize();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return player;
    }

    private static void setMusic(boolean on)
    {
        // Sets the music flag and starts or stops the current player right away.
        if (on)
        {
            isFirstRun = true;
            startMusic();
        }
        else
        {
            isFirstRun = false;
            stopMusic();
        }
    }

    private static void setMusicFlag(boolean on)
    {
        // Only the flag changes, so playback follows at the next pauseMusic or resumeMusic call.
        if (on)
        {
            isFirstRun = true;
        }
        else
        {
            isFirstRun = false;
        }
    }

    public static void pauseMusic()
    {
        // Stops music only when the music flag is on, so a later resumeMusic restores it.
        if (isFirstRun)
        {
            stopMusic();
        }
    }

    public static void resumeMusic()
    {
        // Restarts the current player if the music flag is on.
        if (isFirstRun)
        {
            startMusic();
        }
    }

    public final void playerUpdate(javax.microedition.media.Player player, String event, Object data)
    {
    }
}
