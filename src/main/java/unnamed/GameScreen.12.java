package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class GameScreen implements PlayerListener
{

    private Image barImage;
    private Image effectImage;

    private Image backgroundImage3;

    private Image frameImage2;
    private Image bushImage;
    private Image backdropImage;
    private Image copyrightBoardImage;
    private Image copyrightTextImage;
    private Image[] bubbleImages = new Image[3];
    private static Image[] cachedImages;

    private Image arrowIcon;

    private Image bossBarImg;

    private Image avatarSheet;

    public int[] cursorPosition = {0, 0, 1, 1000};

    private int[] levelFlags = {0, 0, 1};

    private int frameCounter2 = 0;

    /**
     * Column 0 is the persisted unlocked flag (1 means unlocked) and column 2 becomes
     * GameData.maxHp on reset.
     */
    private int[][] hpTable = {{0, 2000, 1000}, {0, 3500, 1500}, {0, 4800, 2000}, {0, 5600, 2500}, {0, 7900, 3500}, {0, 8800, 4500}, {0, 9100, 5500}, {0, 12000, 7000}, {0, 17000, 8500}, {0, 20000, 9999}};

    /**
     * Column 0 is the persisted unlocked flag and column 2 becomes GameData.bonusValue on reset.
     */
    private int[][] bonusRecords = {{0, 3000, 150}, {0, 3000, 300}, {0, 4000, 450}, {0, 5000, 600}, {0, 6000, 700}, {0, 7000, 750}, {0, 8000, 800}, {0, 9000, 850}, {0, 10000, 900}, {0, 20000, 999}};
    /**
     * Both columns are persisted. Column 1 is reset to -1 by resetSaveData.
     */
    private static int[][] achievementRecords = {{0, 0}, {0, 1}, {0, 2}, {0, 3}, {0, 4}, {0, 5}, {0, 6}, {0, 7}, {0, 8}, {0, 9}};

    private int levelCount = 3;

    private int maxIndex;

    private int menuIndex;

    private int[] bestScores;

    private boolean paused;
    private int charIndex;

    private int hpBase;

    private int fadeAlpha2;

    private int[] monsterX;

    private static int frameCounter = 0;

    private static int animTick2;
    private static byte animState;
    private static int animTimer2;

    private int rowIndex;

    private String[] labels;

    private boolean continueFlag;

    private long[][] saveData;

    private int hintTimer;

    private static int avatarIndex;

    private static boolean barVisible;

    private static long currentProgress;

    private static long displayProgress;

    private static long lastSaveTime;

    private static int seed;

    private static byte endingId;

    private static int fadeAlpha3;

    private static boolean progressShown;

    private int bossPhase;

    private static byte bossId;

    private int scrollTimer;

    private boolean animating;

    private static boolean inGame;

    private boolean ready;

    private boolean panelVisible;

    private boolean active2;

    private boolean canContinue;

    private static String recordStoreName;

    public static boolean isFirstRun;

    private static Player bgmPlayer2;

    private static VolumeControl volumeControl;

    private void drawProgress(Graphics graphics, int x, int y)
    {
        if (!progressShown)
        {
            return;
        }

        // Fill widths scale by this width: a 100 px image gives 81 px, so 500 of a 1000 total
        // fills 81 * 500 / 1000 = 40 px.
        int barWidth = bossBarImg.getWidth() - 10 - 3 - 3 - 3;

        graphics.drawImage(bossBarImg, 1, 59, 20);
        drawScoreAligned(graphics, barImage, 3, 5, currentProgress, 45, 62, 8);
        drawScoreAligned(graphics, barImage, 3, 5, lastSaveTime, 50, 62, 4);
        graphics.setColor(230, 0, 18);
        // The multiply is done in long so large progress values cannot overflow int before the
        // divide. The total must not be zero. Red shows the lagging shown value and is drawn
        // first, so it stays visible only where it is ahead of the green current value.
        graphics.fillRect(17, 59 + 9, (int) ((long) barWidth * displayProgress / lastSaveTime), 3 + 1);

        graphics.setColor(180, 212, 101);
        graphics.fillRect(17, 59 + 9, (int) ((long) barWidth * currentProgress / lastSaveTime), 3 + 1);

        switch (endingId)
        {
            case 0:
                return;

            case 1:
                drawRankIcon(graphics, 4, 62);
                return;

            case 2:
                // In state 2 the rank icon draws only on even countdown values, so it blinks while
                // the bar is about to hide.
                if (fadeAlpha3 % 2 == 0)
                {
                    drawRankIcon(graphics, 4, 62);
                }

        }
    }

    // State 1 drains the shown value, state 2 counts down before hiding the bar
    private static void updateProgress()
    {
        switch (endingId)
        {
            case 0:
                return;

            case 1:
                if (displayProgress > currentProgress)
                {
                    // Each call drains 1% of the total, e.g. 10 per tick for a total of 1000. The
                    // drain stops at the current value, but the bar moves to state 2 only once the
                    // shown value reaches zero or below.
                    displayProgress -= lastSaveTime / 100L;
                }
                if (displayProgress <= 0L)
                {
                    setProgressState((byte) 2);
                    return;
                }
                break;

            case 2:
                // The countdown starts at 10, so the bar hides on the 11th call, when the value
                // first drops below zero.
                fadeAlpha3--;
                if (fadeAlpha3 < 0)
                {
                    progressShown = false;

                    setProgressState((byte) 0);
                }
        }
    }

    /**
     * Entering a state always resets its countdown; only state 2 uses a nonzero start.
     */
    private static void setProgressState(byte value)
    {
        endingId = value;
        switch (endingId)
        {
            case 0:
                fadeAlpha3 = 0;
                return;
            case 1:
                fadeAlpha3 = 0;
                return;
            case 2:
                fadeAlpha3 = 10;
        }
    }

    /**
     * The total is the divisor in drawProgress and the drain step in updateProgress, so it must be
     * nonzero. The shown value should start at or above the progress value, or nothing drains.
     */
    public static void startProgress(long progress, long shown, long total, int seedValue)
    {
        currentProgress = progress;
        displayProgress = shown;
        lastSaveTime = total;
        seed = seedValue;
        progressShown = true;
        setProgressState((byte) 1);
    }

    private void drawAvatar(Graphics graphics, int x, int y)
    {

        // Only indices 0 to 11 map to a frame; any other value draws nothing and only logs.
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

    private void drawRankIcon(Graphics graphics, int x, int y)
    {
        // Only values 0 to 5 draw an icon.
        switch (seed)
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

    /**
     * The sheet holds 12 equal-width frames side by side, indexed 0 to 11. A 240 px sheet gives 20
     * px frames, so index 5 starts at x = 100.
     */
    private void drawIconFrame(Graphics graphics, int index, int x, int y)
    {
        int width = avatarSheet.getWidth() / 12;
        drawClippedImage(graphics, avatarSheet, index * width, 0, width, avatarSheet.getHeight(), x, y);
    }

    private void initAnimation(byte mode)
    {
        animating = true;

        // The boss value starts at half the screen width.
        bossPhase = ScreenConfig.screenWidth >> 1;
        scrollTimer = 500;

        bossId = mode;
    }

    /**
     * Align uses the MIDP anchor values: 17 is HCENTER|TOP, 20 is LEFT|TOP and 24 is RIGHT|TOP.
     * Characters are placed on a fixed-width grid from ScreenConfig.charWidth.
     */
    private static void drawText(Graphics graphics, String s, int x, int y, int align)
    {
        graphics.setFont(ScreenConfig.font);
        int offset = 0;
        switch (align)
        {
            case 17:
                // Centering shifts by half the text width: 4 characters at width 6 give an offset
                // of 12, spanning x - 12 to x + 12.
                offset = s.length() * ScreenConfig.charWidth >> 1;
                break;
            case 20:
                offset = 0;
                break;
            case 24:
                offset = s.length() * ScreenConfig.charWidth - x;
                break;
        }
        for (int i = 0; i < s.length(); i++)
        {
            graphics.drawChar(s.charAt(i), x + i * ScreenConfig.charWidth - offset, y, 20);
        }
    }

    private void resetGame()
    {
        setState((byte) 0);

        frameCounter = 0;

        hintTimer = 30;
        GameState.eventActive = false;
        GameState.effectActive = false;

        barVisible = false;

        progressShown = false;

        setLayout(menuIndex);

        // Each count is the number of rows whose column 0 flag is exactly 1.
        hpBase = 0;
        for (int i = 0; i < hpTable.length; i++)
        {
            if (hpTable[i][0] == 1)
            {
                hpBase++;
            }
        }
        fadeAlpha2 = 0;
        for (int i = 0; i < bonusRecords.length; i++)
        {
            if (bonusRecords[i][0] == 1)
            {
                fadeAlpha2++;
            }
        }
        frameCounter2 = 0;
        for (int i = 0; i < achievementRecords.length; i++)
        {
            if (achievementRecords[i][0] == 1)
            {
                frameCounter2++;
            }
        }
        // Starts at 1 and adds one for every level flag that is not -1, capped at the flag array
        // length. With flags {0, 1, -1, ...} it becomes 3.
        levelCount = 1;
        for (int i = 0; i < GameData.levelFlags.length; i++)
        {
            if (GameData.levelFlags[i] != -1)
            {
                levelCount++;
                if (levelCount > GameData.levelFlags.length)
                {
                    levelCount = GameData.levelFlags.length;
                }
            }
        }
        cursorPosition[0] = 0;
        cursorPosition[1] = 0;
        cursorPosition[0] = 0;
        cursorPosition[1] = 0;
        animState = 0;
        animTimer2 = 0;
        continueFlag = false;
        animating = false;
        ready = true;
        panelVisible = true;
        canContinue = true;
        active2 = true;
    }

    public final void releaseImages()
    {

        effectImage = null;

        backgroundImage3 = null;

        backdropImage = null;
        copyrightBoardImage = null;
        copyrightTextImage = null;

        bubbleImages = null;
        // This array is static, so clearing it affects every instance. The bubble array is dropped
        // too and must be reallocated before it is drawn again.
        cachedImages = null;
    }

    /**
     * Restores first-run defaults for every persisted table and then writes them with saveData.
     */
    private void resetSaveData()
    {
        maxIndex = 0;
        menuIndex = 0;
        for (int i = 0; i < bestScores.length; i++)
        {
            bestScores[i] = -1;
        }
        // Level 0 gets 0, level 1 gets 1, and the rest get -1, the value resetGame's level count
        // skips.
        for (int i = 0; i < GameData.levelFlags.length; i++)
        {
            if (i == 0)
            {
                GameData.levelFlags[i] = 0;
            }
            else if (i == 1)
            {
                GameData.levelFlags[i] = 1;
            }
            else
            {
                GameData.levelFlags[i] = -1;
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
        for (int i = 0; i < bonusRecords.length; i++)
        {
            if (i == 0)
            {
                bonusRecords[i][0] = 1;
            }
            else
            {
                bonusRecords[i][0] = 0;
            }
        }
        for (int i = 0; i < monsterStats.length; i++)
        {
            if (i == 0)
            {
                monsterStats[i][0] = 1;
            }
            else if (i == 1)
            {
                monsterStats[i][0] = 1;
            }
            else
            {
                monsterStats[i][0] = 0;
            }
        }
        for (int i = 0; i < achievementRecords.length; i++)
        {
            achievementRecords[i][0] = 0;
            achievementRecords[i][1] = -1;
        }
        // Starting stats come from row 0 of each table, the only row left unlocked.
        GameData.maxHp = hpTable[0][2];
        GameData.bonusValue = bonusRecords[0][2];
        GameData.score = 0L;
        inGame = true;
        saveData();
    }

    /**
     * The field order and types written here must match loadData exactly. Record 1 must already
     * exist; loadData creates it on first run with addRecord, which gives the first record id 1.
     */
    private void saveData()
    {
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
            for (int i = 0; i < GameData.levelFlags.length; i++)
            {
                // Written as a single byte, so level flags must stay within byte range; -1, 0 and
                // 1 are used.
                stream1.writeByte(GameData.levelFlags[i]);
            }
            for (int i = 0; i < hpTable.length; i++)
            {
                stream1.writeInt(hpTable[i][0]);
            }
            for (int i = 0; i < bonusRecords.length; i++)
            {
                stream1.writeInt(bonusRecords[i][0]);
            }
            for (int i = 0; i < monsterStats.length; i++)
            {
                stream1.writeInt(monsterStats[i][0]);
            }
            for (int i = 0; i < achievementRecords.length; i++)
            {
                stream1.writeInt(achievementRecords[i][0]);
            }
            for (int i = 0; i < achievementRecords.length; i++)
            {
                stream1.writeInt(achievementRecords[i][1]);
            }
            stream1.writeInt(GameData.maxHp);
            stream1.writeInt(GameData.bonusValue);
            stream1.writeLong(GameData.score);
            stream1.writeBoolean(inGame);
            data = stream.toByteArray();
            store.setRecord(1, data, 0, data.length);
            stream1.close();
            stream.close();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * An empty store is filled with defaults and written as the first record. Otherwise record 1
     * is read back in the same order saveData writes it. Any exception is only printed, leaving
     * fields partly loaded.
     */
    private void loadData()
    {
        RecordStore store = null;
        ByteArrayInputStream stream = null;
        DataInputStream stream1 = null;
        byte data[] = null;
        try
        {

            store = RecordStore.openRecordStore(recordStoreName, true);
            if (store.getNumRecords() == 0)
            {
                maxIndex = -1;
                menuIndex = 0;
                for (int i = 0; i < bestScores.length; i++)
                {
                    bestScores[i] = -1;
                }
                for (int i = 0; i < GameData.levelFlags.length; i++)
                {
                    if (i == 0)
                    {
                        GameData.levelFlags[i] = 0;
                    }
                    else if (i == 1)
                    {
                        GameData.levelFlags[i] = 1;
                    }
                    else
                    {
                        GameData.levelFlags[i] = -1;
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
                for (int i = 0; i < bonusRecords.length; i++)
                {
                    if (i == 0)
                    {
                        bonusRecords[i][0] = 1;
                    }
                    else
                    {
                        bonusRecords[i][0] = 0;
                    }
                }
                for (int i = 0; i < monsterStats.length; i++)
                {
                    if (i == 0)
                    {
                        monsterStats[i][0] = 1;
                    }
                    else if (i == 1)
                    {
                        monsterStats[i][0] = 1;
                    }
                    else
                    {
                        monsterStats[i][0] = 0;
                    }
                }
                for (int i = 0; i < achievementRecords.length; i++)
                {
                    achievementRecords[i][0] = 0;
                }
                GameData.maxHp = hpTable[0][2];
                GameData.bonusValue = bonusRecords[0][2];
                GameData.score = 0L;
                inGame = true;
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                DataOutputStream outStream1 = new DataOutputStream(outStream);
                outStream1.writeInt(maxIndex);
                for (int i = 0; i < bestScores.length; i++)
                {
                    outStream1.writeInt(bestScores[i]);
                }
                for (int i = 0; i < GameData.levelFlags.length; i++)
                {
                    outStream1.writeByte(GameData.levelFlags[i]);
                }
                for (int i = 0; i < hpTable.length; i++)
                {
                    outStream1.writeInt(hpTable[i][0]);
                }
                for (int i = 0; i < bonusRecords.length; i++)
                {
                    outStream1.writeInt(bonusRecords[i][0]);
                }
                for (int i = 0; i < monsterStats.length; i++)
                {
                    outStream1.writeInt(monsterStats[i][0]);
                }
                for (int i = 0; i < achievementRecords.length; i++)
                {
                    outStream1.writeInt(achievementRecords[i][0]);
                }
                for (int i = 0; i < achievementRecords.length; i++)
                {
                    outStream1.writeInt(achievementRecords[i][1]);
                }
                outStream1.writeInt(GameData.maxHp);
                outStream1.writeInt(GameData.bonusValue);
                outStream1.writeLong(GameData.score);
                outStream1.writeBoolean(inGame);
                data = outStream.toByteArray();
                store.addRecord(data, 0, data.length);
                outStream1.close();
                outStream.close();
            }
            else
            {
                data = store.getRecord(1);
                stream = new ByteArrayInputStream(data);
                stream1 = new DataInputStream(stream);
                maxIndex = stream1.readInt();
                for (int i = 0; i < bestScores.length; i++)
                {
                    bestScores[i] = stream1.readInt();
                }
                for (int i = 0; i < GameData.levelFlags.length; i++)
                {
                    GameData.levelFlags[i] = stream1.readByte();
                }
                for (int i = 0; i < hpTable.length; i++)
                {
                    hpTable[i][0] = stream1.readInt();
                }
                for (int i = 0; i < bonusRecords.length; i++)
                {
                    bonusRecords[i][0] = stream1.readInt();
                }
                for (int i = 0; i < monsterStats.length; i++)
                {
                    monsterStats[i][0] = stream1.readInt();
                }
                for (int i = 0; i < achievementRecords.length; i++)
                {
                    achievementRecords[i][0] = stream1.readInt();
                }
                for (int i = 0; i < achievementRecords.length; i++)
                {
                    achievementRecords[i][1] = stream1.readInt();
                }
                GameData.maxHp = stream1.readInt();
                GameData.bonusValue = stream1.readInt();
                GameData.score = stream1.readLong();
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

    /**
     * The clip extends 3 px past every screen edge, so the width and height grow by 6.
     */
    private static void clipToScreen(Graphics graphics)
    {
        graphics.setClip(0 - 3, 0 - 3, ScreenConfig.screenWidth + 6, ScreenConfig.screenHeight + 6);
    }

    private static void setPlayer(Player player)
    {
        bgmPlayer2 = player;
        // The instance from getInstance receives this player's events, which playerUpdate ignores.
        player.addPlayerListener(getInstance());
    }

    private static void startMusic()
    {
        if (bgmPlayer2 != null)
        {
            try
            {
                // A loop count of -1 repeats the music indefinitely.
                bgmPlayer2.setLoopCount(-1);
                bgmPlayer2.start();
                // getControl returns null when no volume control is offered; the resulting
                // exception, like any start failure, is swallowed and the music stays silent.
                volumeControl = (VolumeControl) ((Controllable) bgmPlayer2).getControl("VolumeControl");
                // Volume levels run from 0 to 100, so this is half volume.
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
        if (bgmPlayer2 != null)
        {
            try
            {
                bgmPlayer2.stop();
            }
            catch (Exception exception)
            {
                return;
            }
        }
    }

    private static Player createPlayer(String resource)
    {
        Player player = null;
        try
        {
            // The resource is looked up through the String class, so a relative path resolves
            // against its package; pass an absolute path starting with "/".
            DataInputStream input = new DataInputStream("".getClass().getResourceAsStream(resource));
            player = Manager.createPlayer(input, "audio/midi");
            player.realize();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        // The result is null on any failure, which startMusic and stopMusic tolerate.
        return player;
    }

    /**
     * The flag records whether music is wanted, so pauseMusic and resumeMusic act only while it is
     * set.
     */
    private static void setMusic(boolean on)
    {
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

    /**
     * Changes the flag without starting or stopping playback.
     */
    private static void setMusicFlag(boolean on)
    {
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
        if (isFirstRun)
        {
            stopMusic();
        }
    }

    public static void resumeMusic()
    {
        if (isFirstRun)
        {
            startMusic();
        }
    }

    public final void playerUpdate(Player player, String event, Object data)
    {
    }
}
