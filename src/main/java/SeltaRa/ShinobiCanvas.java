/*
 * Runs a side-scrolling stage game on a 240x320 MIDP canvas, and through its second constructor a
 * splash screen that has to finish before any resource stream opens. In game use, setState resets
 * the state timer and calls updateScene, which loads or frees the map, sprites and objects. tick
 * advances one frame and returns -1 to continue, -4 for game over, -5 when the last stage is done,
 * or the next stage number; render draws the matching screen. Stage objects come from rows of the
 * map's attribute table: setObjectFlagsInit and tick spawn the rows near the view through spawn,
 * and layerIndex ties each live object's slot to its row. In splash use, the static block reads a
 * bundled blob, loadBank decrypts it with RC4 keyed from SHA-1 and verifies a SHA-1 digest, paint
 * shows the image, and run counts frames until the static unlocked counter rises, which newStream,
 * currentTimeMillis and getCurrentDisplayable all wait for.
 */
package SeltaRa;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.Actor;
import unnamed.Drawer;
import unnamed.GameMap;
import unnamed.ImageLoader;
import unnamed.LayerStore;
import unnamed.SoundManager;
import unnamed.SpriteData;
import unnamed.SpriteRenderer;

public final class ShinobiCanvas extends Canvas implements Runnable {
    /**
     * Built in updateScene for state 1 from a fixed prefix, one character chosen by stage number
     * and a fixed suffix; render draws it only in state 1.
     */
    private String stageTitle;
    /**
     * Replaced in state 2 unless restarting, and set to null by releaseStageMap whenever states 0,
     * 1 or 3 are entered.
     */
    public GameMap map;
    private boolean cameraMoved;                    // 画面はスクロールしたか
    /**
     * When true on entry to state 2, updateScene keeps the loaded map, the stage table and
     * hero.goalCount instead of reloading them; the same setup clears it at the end.
     */
    public boolean restarting;
    /**
     * Incremented by loadEnemySprites only when the last data file of a branch is loaded;
     * releaseSprites does not reset it.
     */
    private int loadedSpriteCount;
    private GameContext context;

    /**
     * Start row of the stage table, found in state 2 setup. initLayers reads columns 10 to 12 from
     * it, so it is set before initLayers runs and set back to null right after the hero is placed.
     */
    private int[] activeRow;
    /**
     * Rows of the map's attribute layer: column 0 is the object type (0 marks a non-object row
     * such as the start row), 1 and 2 are x and y, and later columns depend on the AI id.
     */
    private int[][] stageTable;
    /**
     * After a map load this refers to the same array as stageTable, so a type zeroed through
     * either field shows in both and is still zero after a restart.
     */
    private int[][] stageTableCopy;
    /**
     * layerFlagA[i] becomes true once the object spawned from row i has died; tick never respawns
     * such a row.
     */
    private boolean[] layerFlagA;
    /**
     * layerFlagB[i] is true while an object from row i is live, so the row is not spawned twice;
     * death or leaving the active range clears it.
     */
    private boolean[] layerFlagB;
    private short[] layerValueA;
    /**
     * layerIndex[s] is the stage table row of the object in slot s of objects. Every removal
     * shifts it left from that slot, keeping it aligned with removeAt.
     */
    private short[] layerIndex;
    private String resourcePrefix;             // ステージのファイル名の前方部分
    /**
     * Taken from start row column 6. On stages 0, 3 and 9, render draws objects on layer phase and
     * then on layer phase - 1 between the map layers.
     */
    private byte phase;
    /**
     * Indices of the map's first two tile layers, read from the map after loading.
     */
    public int tileLayer0;
    public int tileLayer1;
    /**
     * Index of the map layer whose attributes become stageTable.
     */
    private int attributeLayer;

    public Player2 hero;                  // 主人公
    public boolean scrollEnabled;             // 画面スクロールを許可するかどうかのフラグ
    public boolean scrollLocked;             // 画面スクロールを無効にするかどうかのフラグ

    public LayerStore objects;        // アクティブなオブジェクトの配列

    public Image zako01Image;
    public Image zidanImage;
    public Image zako02Image;
    public Image zako04TintImage;
    public Image zako04Image;
    public Image feidaoImage;
    private Image zako05Image;
    public Image bonusImage;
    public Image bonusImage2;
    public Image boss00Image;
    public Image zako08TintImage;
    public Image zako08Image;
    public Image zako0aImage;
    public Image zakoCImage;
    private Image zakoDImage;
    public Image boss3Image2;
    public Image boss03Image;
    public Image boss04Image;
    public Image boss3Image1;
    public Image biaoImage;
    public Image bossZidanImage;
    public Image dianwangImage;

    // アニメーション用データ
    public SpriteData zako01Data;
    public SpriteData zidanData;
    public SpriteData zako02Data;
    public SpriteData zako03Data;
    public SpriteData zako04Data;
    public SpriteData feidaoData;
    private SpriteData zako05Data;
    public SpriteData bonusData;
    public SpriteData bonusData2;
    public SpriteData boss00Weapon00Data;
    public SpriteData boss00Weapon01Data;
    public SpriteData boss00Weapon02Data;
    public SpriteData boss00BodyData;
    public SpriteData boss00HeadData;
    public SpriteData zako08Data;
    public SpriteData zako0aData;
    public SpriteData zakoCData;
    private SpriteData zakoDData;
    public SpriteData boss02_1Data;
    public SpriteData boss02_1RuodianData;
    public SpriteData boss03Data;
    public SpriteData boss03HeadData;
    public SpriteData boss04Data;
    public SpriteData boss02_0Data;
    public SpriteData zako0aWeaponData;
    public SpriteData biao1Data;
    public SpriteData biao2Data;
    public SpriteData boss02_2Data;
    public SpriteData dianwangData;

    // ゲームパラメータ
    public int stageNumber;                        // 現在のステージ番号
    /**
     * Created once by initLayers and reused across stages.
     */
    private GameUi hud;              // HUD
    /**
     * Frame counter while play runs. Every 10 ticks it resets and takes one unit off timeLeft. Its
     * parity also decides whether stateTimer advances.
     */
    private int gaugeTick;
    /**
     * Set to 240 at each stage start, so a stage lasts 2400 running ticks; render shows it as
     * minutes, a separator and two second digits.
     */
    private int timeLeft;
    /**
     * While true, tick skips hero.update and render zooms toward the first boss object with black
     * bars above and below it.
     */
    public boolean paused;
    public int state;                             // 現在のゲームの状態
    private int menuCursor;                               // メニューのカーソルの位置
    /**
     * Reset to 0 by setState. Used for per-state delays and, in play, for blinking the HUD
     * counter.
     */
    private int stateTimer;
    /**
     * Each banner flag below has a counter that tick advances while the flag is set; render picks
     * a banner row from the icons[10] strip for each flag.
     */
    private boolean timeUp;
    private int timeUpTimer;
    private boolean introActive;
    private int introTimer;
    private boolean allRescued;
    private int rescuedTimer;
    private boolean attackActive;
    private int attackTimer;
    private boolean guardActive;
    private int guardTimer;
    private boolean finishActive;
    private int endTimer;
    /**
     * While true, gaugeTick does not advance, so timeLeft stops falling.
     */
    public boolean timerFrozen;
    /**
     * Selects a column of adjustByMode's scaling table; only 0, 1 and 2 give non-zero results.
     */
    private byte mode;
    public byte heroType;
    private byte modesCleared;
    /**
     * Shared save array: 0 to 8 equipment, 9 modes cleared, 10 hero type, 11 stage, 12 mode, 13
     * lives, 14 score. It must hold at least 15 entries.
     */
    private int[] params;

    // ステージごとの出口範囲 {左, 上, 右, 下, レイヤー}
    int[][] stageParams;

    /**
     * Centre of the view in map coordinates, recomputed in tick whenever the camera moved.
     */
    private int viewCenterX;
    private int viewCenterY;
    /**
     * Half-width and half-height of the box around the view centre inside which rows spawn and
     * objects stay alive; each is twice the view size.
     */
    private int activeRangeX;
    private int activeRangeY;

    /**
     * Scratch list reused by drawLayer to hold the objects of one layer.
     */
    private LayerStore drawList;

    /**
     * Filled by loadBank with 20 decimal strings; paint unscrambles one entry per call, and the
     * checkToken methods hash entries 2, 6 and 9.
     */
    private static String[] strings = new String[20];
    /**
     * Holds the encrypted blob read by the static block; loadBank swaps in the plaintext and then
     * sets it to null.
     */
    private static byte[] data = new byte[2058];
    private int paintCount = 0;
    /**
     * The splash loop adds frameDelay to elapsed for each shown frame and stops at maxTime: 2048 /
     * 64 gives 32 frames. elapsed also enters the checkToken comparisons.
     */
    private int frameDelay;
    private long maxTime;
    private static long elapsed;
    private static MIDlet midlet;
    private Image splash;
    /**
     * decryptData rejects any blob whose first byte differs from this value.
     */
    private byte keyTag = 2;
    /**
     * RC4 permutation and its two indices, kept between rc4Crypt calls so the keystream continues.
     */
    private final byte[] rc4State = new byte[256];
    private int rc4I;
    private int rc4J;
    /**
     * SHA-1 chaining values and buffer state. byteCount grows by 512 for each compressed block, so
     * it holds a bit count.
     */
    private int sha1H0;
    private int sha1H1;
    private int sha1H2;
    private int sha1H3;
    private int sha1H4;
    private long byteCount;
    private int bufferPos;
    private byte[] messageBuffer;
    private int[] tempBuffer;
    /**
     * 0 during the splash; run increments it once its frame loop ends. newStream,
     * currentTimeMillis and getCurrentDisplayable return null or 0 until it reaches 1.
     */
    private static int unlocked = 0;
    /**
     * Constants compared by checkToken2, checkToken6 and checkToken9 against hashes of strings
     * entries.
     */
    private static int token0 = 987902690;
    private static long token1 = 2041371898;
    private static int token2 = -93731927;
    private static long token3 = -1597112596;
    private static int token4 = 1760009450;
    private static long token5 = 456141970;
    private static int token6 = 333655046;
    private static long token7 = 285017570;
    private static int token8 = 466668252;
    private static long token9 = -1256792633;
    private static int token10 = -282501177;
    private static long token11 = -746064438;
    private static int token12 = -804438582;
    private static long token13 = -1882539868;
    private static int token14 = 3169525;
    private static long token15 = -93731927;
    private static int token16 = -380046988;
    private static long token17 = -746064438;
    private static int token18 = 1319798952;
    private static long token19 = -93731927;

    static {
        byte[] unusedBuffer = new byte[2058];
        // Any exception while reading is swallowed, so a missing or short resource only shows up
        // later, when loadBank fails to decrypt.
        try {
            InputStream inputstream = ShinobiCanvas.class.getResourceAsStream("/_bb");
            inputstream.read(data);
            inputstream.close();
        } catch (Exception exception) {
        }
    }

    /**
     * Scales a value by the current mode through a table of kinds. Kind 0 keeps it; kind 1 gives
     * 1, value or value+1; kind 2 gives half, value or 1.5x; kinds 3 and 5 keep it; kind 4 and
     * kind 7 give half, value or double; kind 6 gives value, value or double. Any other mode or
     * kind returns 0. Example: adjustByMode(7, 30) yields 15, 30 or 60 for modes 0, 1 and 2.
     */
    public int adjustByMode(int kind, int value) {
        switch (kind) {
            case 0:
                switch (mode) {
                    case 0:
                    case 1:
                    case 2:
                        return value;

                    default:
                        return 0;
                }

            case 1:
                switch (mode) {
                    case 0:
                        return 1;

                    case 1:
                        return value;

                    case 2:
                        return value + 1;

                    default:
                        return 0;
                }

            // Halving uses a shift, so odd values round down: 9 becomes 4 in mode 0 and 9 + 4 = 13
            // in mode 2.
            case 2:
                switch (mode) {
                    case 0:
                        return value >> 1;

                    case 1:
                        return value;

                    case 2:
                        return value + (value >> 1);

                    default:
                        return 0;
                }

            case 3:
                switch (mode) {
                    case 0:
                        return value;

                    case 1:
                        return value;

                    case 2:
                        return value;

                    default:
                        return 0;
                }

            case 4:
                switch (mode) {
                    case 0:
                        return value >> 1;

                    case 1:
                        return value;

                    case 2:
                        return value << 1;

                    default:
                        return 0;
                }

            case 5:
                switch (mode) {
                    case 0:
                        return value;

                    case 1:
                        return value;

                    case 2:
                        return value;

                    default:
                        return 0;
                }

            case 6:
                switch (mode) {
                    case 0:
                        return value;

                    case 1:
                        return value;

                    case 2:
                        return value << 1;

                    default:
                        return 0;
                }

            case 7:
                switch (mode) {
                    case 0:
                        return value >> 1;

                    case 1:
                        return value;

                    case 2:
                        return value << 1;

                    default:
                        return 0;
                }
        }
        return 0;
    }

    /**
     * Keeps a reference to the caller's array rather than a copy, so captureState later writes
     * into it. Reads stage, mode, hero type and modes cleared from indices 11, 12, 10 and 9.
     */
    public void applyParams(int[] p) {
        params = p;
        stageNumber = params[11];
        mode = (byte) params[12];
        heroType = (byte) params[10];
        modesCleared = (byte) params[9];
    }

    /**
     * Writes the hero's progress back into params and returns that same array. Equipment slots 3
     * to 8 go to indices 0 to 5 and slots 0 to 2 go to 6 to 8; state 2 setup reverses this mapping
     * when it restores the hero. Needs hero and params to be non-null.
     */
    public int[] captureState() {
        params[0] = hero.equipment[3];
        params[1] = hero.equipment[4];
        params[2] = hero.equipment[5];
        params[3] = hero.equipment[6];
        params[4] = hero.equipment[7];
        params[5] = hero.equipment[8];
        params[6] = hero.equipment[0];
        params[7] = hero.equipment[1];
        params[8] = hero.equipment[2];
        params[9] = modesCleared;
        params[10] = heroType;
        params[11] = stageNumber;
        params[12] = mode;
        params[13] = hero.remainingLives;
        params[14] = hero.score;
        return params;
    }

    /**
     * Game constructor. applyParams runs before setState(1) because updateScene reads stageNumber,
     * and initLayers runs first because updateScene writes to hud, which initLayers creates.
     */
    public ShinobiCanvas(GameContext gameContext, int[] amst) {
        resourcePrefix = "shinobi_";
        scrollEnabled = true;
        scrollLocked = false;
        heroType = 1;
        // One row per stage number 0 to 18. Rows for stages 2, 6, 10, 14 and 18 are zero because
        // render only reads this table off the boss-stage branch.
        stageParams = new int[][]{
                {1756, 0, 1904, 288, 0},
                {1900, 0, 2048, 272, 0},
                {0, 0, 0, 0, 0},
                {1888, 0, 2048, 112, 0},
                {0, 0, 228, 192, 4},
                {1916, 0, 2048, 144, 0},
                {0, 0, 0, 0, 0},
                {1804, 0, 2048, 336, 0},
                {828, 768, 992, 992, 0},
                {1916, 0, 2048, 320, 0},
                {0, 0, 0, 0, 0},
                {1852, 0, 2048, 224, 0},
                {1900, 0, 2048, 352, 0},
                {1916, 0, 2048, 240, 0},
                {0, 0, 0, 0, 0},
                {1836, 0, 2048, 256, 0},
                {1868, 0, 2048, 224, 0},
                {1952, 0, 2048, 128, 1},
                {0, 0, 0, 0, 0}
        };
        drawList = new LayerStore();
        applyParams(amst);
        context = gameContext;
        ShinobiCanvas canvas = this;
        canvas.objects = new LayerStore();
        // With state still 0, initLayers only creates the HUD and its gauge image and skips the
        // per-stage setup.
        canvas.initLayers();
        canvas.setState(1);
    }

    /**
     * Runs on every state change, after setState has reset stateTimer. The first switch loads or
     * frees resources for the new state; the second starts, keeps or stops background music.
     */
    public void updateScene() {
        switch (state) {
            case 0:
                // Title-like states free the stage map and enemy sprites so memory is available
                // before the next stage loads.
                releaseStageMap();
                releaseSprites();
                context.setSoftKeys(null, null);
                hud.stage = stageNumber;
                hud.resetGauge(false);
                break;

            case 1:
                releaseStageMap();
                releaseSprites();
                // Unlike states 0 and 3, the stage title state also removes all live objects.
                clearObjects();
                context.setSoftKeys(null, null);
                hud.stage = stageNumber;
                hud.resetGauge(false);
                stageTitle = "\u7b2c    ";
                // The cases here are exactly the stage numbers that tick can advance to (0, 2, 9,
                // 10, 13, 14, 15, 17, 18); any other number keeps only the prefix and suffix.
                switch (stageNumber) {
                    case 0:
                        stageTitle = (new StringBuffer(String.valueOf(stageTitle))).append(
                                "\u4e00").toString();
                        break;

                    case 2:
                        stageTitle = (new StringBuffer(String.valueOf(stageTitle))).append(
                                "\u4e8c").toString();
                        break;

                    case 9:
                        stageTitle = (new StringBuffer(String.valueOf(stageTitle))).append(
                                "\u4e09").toString();
                        break;

                    case 10:
                        stageTitle = (new StringBuffer(String.valueOf(stageTitle))).append(
                                "\u56db").toString();
                        break;

                    case 13:
                        stageTitle = (new StringBuffer(String.valueOf(stageTitle))).append(
                                "\u4e94").toString();
                        break;

                    case 14:
                        stageTitle = (new StringBuffer(String.valueOf(stageTitle))).append(
                                "\u516d").toString();
                        break;

                    case 15:
                        stageTitle = (new StringBuffer(String.valueOf(stageTitle))).append(
                                "\u4e03").toString();
                        break;

                    case 17:
                        stageTitle = (new StringBuffer(String.valueOf(stageTitle))).append(
                                "\u516b").toString();
                        break;

                    case 18:
                        stageTitle = (new StringBuffer(String.valueOf(stageTitle))).append(
                                "\u4e5d").toString();
                        break;

                    default:
                        break;
                }
                stageTitle = (new StringBuffer(String.valueOf(stageTitle))).append("    \u5173")
                        .toString();
                break;

            // game screen
            case 2:
                // On restart the map stays loaded and the table is taken from the shared copy, so
                // rows zeroed by earlier kills stay zeroed.
                if (restarting) {
                    stageTable = stageTableCopy;
                    clearObjects();
                } else {
                    releaseStageMap();
                    releaseSprites();
                    clearObjects();
                    // Resources are released and the HUD icons dropped, with collections between,
                    // before the new map is loaded, which keeps peak memory lower.
                    System.gc();
                    hud.icons = null;
                    System.gc();
                    map = new GameMap();
                    // Builds the map file name from the prefix and the stage number plus one;
                    // stage 0 loads "shinobi_1.gms".
                    map.loadMap((new StringBuffer(String.valueOf(resourcePrefix))).append(
                                    stageNumber + 1)
                            .append(".gms").toString());
                    tileLayer0 = map.tileLayerIndex(0);
                    tileLayer1 = map.tileLayerIndex(1);
                    attributeLayer = map.attributeLayerIndex();
                    stageTable = map.getAttributes(attributeLayer);
                    stageTableCopy = stageTable;
                }
                // The hero and its sprite are built only once per canvas. Later stages reuse it
                // and just call init.
                if (hero == null) {
                    ShinobiCanvas canvas = this;
                    if (canvas.hero == null) {
                        canvas.hero = new Player2(canvas);
                        SpriteRenderer animRenderer = new SpriteRenderer();
                        new SpriteRenderer();
                        // Only hero types 0 and 1 load a sprite; any other value leaves
                        // hero.sprite unset.
                        if (canvas.heroType == 0) {
                            animRenderer.loadImage("/Hero/ninjia.png");
                            animRenderer.loadData(newStream(Runtime.getRuntime().getClass(),
                                    "/Hero/ninjia.dat"));
                            canvas.hero.sprite = animRenderer;
                        } else if (canvas.heroType == 1) {
                            animRenderer.loadImage("/Hero/nvren.png");
                            animRenderer.loadData(newStream(Runtime.getRuntime().getClass(),
                                    "/Hero/nvren.dat"));
                            canvas.hero.sprite = animRenderer;
                        }
                        canvas.hero.shadowImage = ImageLoader.loadImage("/Hero/shadow.png");
                    }
                    // Preloads the type -1 assets before hero.init runs.
                    canvas.loadEnemySprites((byte) -1);
                    canvas.hero.init();
                    // Restores the saved equipment, lives and score using the mapping that
                    // captureState writes.
                    if (params != null) {
                        hero.remainingLives = params[13];
                        hero.score = params[14];
                        // Score divided by 100000 in modes 0 and 1, or by 200000 in mode 2; a
                        // score of 250000 in mode 1 gives bonus level 2.
                        hero.bonusLevel = hero.score / (hero.canvas.adjustByMode(6, 10) * 10000);
                        hero.equipment[0] = (byte) params[6];
                        hero.equipment[1] = (byte) params[7];
                        hero.equipment[2] = (byte) params[8];
                        hero.equipment[3] = (byte) params[0];
                        hero.equipment[4] = (byte) params[1];
                        hero.equipment[5] = (byte) params[2];
                        hero.equipment[6] = (byte) params[3];
                        hero.equipment[7] = (byte) params[4];
                        hero.equipment[8] = (byte) params[5];
                    }
                } else {
                    hero.init();
                }
                // The first row with type 0 is the start row. If a table has none, activeRow stays
                // null and the reads below throw.
                for (int i = 0; i < stageTable.length; i++) {
                    if (stageTable[i][0] == 0) {
                        activeRow = stageTable[i];
                        break;
                    }
                }
                // Must come after activeRow is set and before it is cleared, since initLayers
                // reads the go sprite settings from columns 10 to 12.
                initLayers();
                hero.effect.reset();
                // The camera is placed before setObjectFlagsInit because that method derives the
                // view centre from GameMap.scrollX and scrollY.
                map.scrollTo(activeRow[1] - 91, activeRow[2] - 176);
                setObjectFlagsInit();
                // Columns 1 to 9 of the start row give position, initial action, layer, facing,
                // the draw phase, the goal count and the hero's range start and end.
                hero.setPosition(activeRow[1], activeRow[2]);
                hero.initialAction = activeRow[3];
                hero.layer = (short) activeRow[4];
                hero.setLayer(activeRow[4]);
                hero.lastDirection = hero.facing = (byte) activeRow[5];
                phase = (byte) activeRow[6];
                // On restart the goal count keeps its current value, so progress toward the goal
                // survives losing a life.
                if (!restarting)
                    hero.goalCount = (byte) activeRow[7];
                hero.rangeStart = activeRow[8];
                hero.rangeEnd = activeRow[9];
                activeRow = null;
                paused = false;
                // Resets the stage clock and every banner flag and timer so no state carries over
                // from the previous attempt.
                timeLeft = 240;
                scrollEnabled = true;
                timeUp = false;
                timeUpTimer = 0;
                introActive = true;
                introTimer = 0;
                allRescued = false;
                rescuedTimer = 0;
                attackActive = false;
                attackTimer = 0;
                guardActive = false;
                guardTimer = 0;
                finishActive = false;
                endTimer = 0;
                timerFrozen = false;
                // Objects start paused during the intro banner; tick unpauses them after 30 intro
                // ticks.
                setPaused(true);
                context.setSoftKeys(null, context.uiText[0][0]);
                hud.resetGauge(false);
                // Cleared here so the next entry to state 2 does a full load unless a caller sets
                // it again.
                restarting = false;
                break;

            // Ending state: releases stage resources like state 0 but leaves live objects in
            // place.
            case 3:
                releaseStageMap();
                releaseSprites();
                context.setSoftKeys(null, null);
                hud.stage = stageNumber;
                hud.resetGauge(false);
                break;

            case 5:
                context.setSoftKeys(null, null);
                hud.resetGauge(false);
                break;

            // Only shows the left soft key; tick moves on to state 2 in the next tick.
            case 6:
                context.setSoftKeys(context.uiText[1][0], null);
                break;

            default:
                break;
        }

        // ステージごとのBGM
        switch (state) {
            case 2:
                // Track for the stage: 3 for stages 0, 3, 5, 8, 11, 13, 16; 4 for 1, 4, 7, 9, 12,
                // 15, 17; 5 for the boss stages 2, 10, 14, 18; none for 6. The default of 1
                // applies only to numbers outside these lists.
                int i = 1;
                if (stageNumber != 0 && stageNumber != 5 && stageNumber != 11 && stageNumber != 16)
                    if (stageNumber != 1 && stageNumber != 7 && stageNumber != 12
                            && stageNumber != 17)
                        if (stageNumber != 3 && stageNumber != 8 && stageNumber != 13)
                            if (stageNumber != 4 && stageNumber != 9 && stageNumber != 15)
                                if (stageNumber != 2 && stageNumber != 10 && stageNumber != 14
                                        && stageNumber != 18) {
                                    if (stageNumber == 6)
                                        i = -1;
                                } else {
                                    i = 5;
                                }
                            else
                                i = 4;
                        else
                            i = 3;
                    else
                        i = 4;
                else
                    i = 3;
                if (i != -1)
                    SoundManager.getInstance().playBgm(i, true);
                break;

            // State 4 leaves whatever music is playing untouched; every other state besides play
            // stops it.
            case 4:
                break;

            default:
                SoundManager.getInstance().stopBgm();
                break;
        }
    }

    /**
     * Allocates the per-row flag arrays at table length and spawns the starting set of objects.
     * Boss stages spawn every row with no slot bookkeeping; other stages spawn only rows inside
     * the active range and record their slots in layerIndex.
     */
    private void setObjectFlagsInit() {
        layerFlagA = new boolean[stageTable.length];
        layerFlagB = new boolean[stageTable.length];
        layerValueA = new short[stageTable.length];
        layerIndex = new short[stageTable.length];
        viewCenterX = GameMap.scrollX + (GameMap.viewWidth >> 1);
        viewCenterY = GameMap.scrollY + (GameMap.viewHeight >> 1);
        // With a view 240 wide, rows within 480 pixels of the view centre on x count as in range.
        activeRangeX = GameMap.viewWidth << 1;
        activeRangeY = GameMap.viewHeight << 1;

        short count = 0;
        // spawn returns at once for rows of type 0, so only object rows are created here. An
        // exception stops spawning of later rows.
        if (stageNumber == 2 || stageNumber == 6 || stageNumber == 10 || stageNumber == 14 || stageNumber == 18) // Boss
        {
            try {
                int[][] rows = stageTable;
                for (int i = 0; i < rows.length; i++)
                    spawn(rows[i], true, 0, 0);
            } catch (Exception exception) {
                exception.printStackTrace();
                return;
            }
        } else
            // Normal Stage
            for (short i = 0; i < stageTable.length; i++)
                if (stageTable[i][0] != 0
                        && Math.abs(stageTable[i][1] - viewCenterX) <= activeRangeX
                        && Math.abs(stageTable[i][2] - viewCenterY) <= activeRangeY) {
                    layerValueA[i] = (short) stageTable[i][0];
                    layerFlagB[i] = true;
                    // count equals objects.size() before this spawn, so the row lands in the slot
                    // its object is about to take.
                    layerIndex[count] = i;
                    spawn(stageTable[i], true, 0, 0);
                    count = (short) objects.size();
                }

    }

    /**
     * Updates a row's flags after the object in slot flagIndex has been removed, then shifts
     * layerIndex left from that slot so later slots still match objects. flag true means the
     * object died; false means it left the active range and may respawn.
     */
    private void setObjectFlag(short flagIndex, boolean flag) {
        if (flagIndex >= layerIndex.length)
            return;
        if (flag) {
            layerFlagA[layerIndex[flagIndex]] = true;
            layerFlagB[layerIndex[flagIndex]] = false;
            // Dead objects of types 4, 5, 7 and 8 also get their row type zeroed in the shared
            // table, so they do not return after a restart.
            if (stageTable[layerIndex[flagIndex]][0] == 4
                    || stageTable[layerIndex[flagIndex]][0] == 5
                    || stageTable[layerIndex[flagIndex]][0] == 7
                    || stageTable[layerIndex[flagIndex]][0] == 8)
                stageTableCopy[layerIndex[flagIndex]][0] = 0;
            // Removing slot 2 of [5, 9, 12, 14] leaves [5, 9, 14, 14]; the copied last entry is
            // never read, because only slots below objects.size() are used.
            for (short j = flagIndex; j < stageTable.length - 1; j++)
                layerIndex[j] = layerIndex[j + 1];

        } else {
            layerFlagA[layerIndex[flagIndex]] = false;
            layerFlagB[layerIndex[flagIndex]] = false;
            for (short j = flagIndex; j < stageTable.length - 1; j++)
                layerIndex[j] = layerIndex[j + 1];

        }
    }

    /**
     * Advances the current state by one frame and returns -1, or -4 after the game-over delay, the
     * new stage number after a clear, or -5 after the last stage.
     */
    public int tick() {
        int result;
        result = -1;

        switch (state) {
            // Input is ignored for the first 30 ticks. The soft key label is set exactly once, on
            // tick 30, and then any of the three key bits moves on to the title.
            case 0:
                stateTimer++;
                if (stateTimer >= 30) {
                    if (stateTimer == 30)
                        context.setSoftKeys(context.uiText[1][0], null);
                    if ((ImageLoader.keyState & 0x20) != 0
                            || (ImageLoader.keyState & 0x20000) != 0
                            || (ImageLoader.keyState & 0x10000) != 0)
                        setState(1);
                }
                break;

            case 1:
                stateTimer++;
                if (stateTimer >= 20) {
                    if (stateTimer == 20)
                        context.setSoftKeys(context.uiText[1][0], null);
                    if ((ImageLoader.keyState & 0x20) != 0
                            || (ImageLoader.keyState & 0x20000) != 0
                            || (ImageLoader.keyState & 0x10000) != 0)
                        setState(6);
                }
                break;

            // State 6 lasts one tick, so render draws a cleared screen before state 2's heavy
            // loading runs inside setState.
            case 6:
                setState(2);
                break;

            // Game Screen
            case 2:
                // Play logic runs only while no banner sequence is active; the timers below still
                // advance every tick.
                if (!introActive && !attackActive && !guardActive && !finishActive && !timeUp) {
                    if (!timerFrozen)
                        gaugeTick++;
                    if (gaugeTick >= 10) {
                        gaugeTick = 0;
                        timeLeft--;
                        if (timeLeft < 0) {
                            timeLeft = 0;
                            timeUp = true;
                        }
                    }
                    // A hero action of 20 or 33 with a finished animation ends the stage. Both
                    // completion flags are set, and a 5000 score bonus applies if special energy
                    // remains.
                    boolean limitCondition = false;
                    if (hero.action == 20 || hero.action == 33) {
                        if ((hero.sprite.isFinished()))
                            limitCondition = true;
                    }

                    if (limitCondition) {
                        attackActive = true;
                        guardActive = true;
                        SoundManager sound = SoundManager.getInstance();
                        if (stageNumber == 2 || stageNumber == 6 || stageNumber == 10
                                || stageNumber == 14 || stageNumber == 18)
                            sound.playBgm(9, false);

                        else
                            sound.playBgm(8, false);
                        if (hero.specialEnergy > 0)
                            hero.addScore(5000);
                    }
                    // The horizontal camera follows the hero per facing value. With facing 2 it
                    // scrolls forward past screen x 96 and back below 48; with facing 8 it scrolls
                    // forward below 144 and back above 192, moving by the hero's velocity or
                    // speed.
                    if (scrollEnabled) {
                        cameraMoved = false;
                        int scrollDx = 0;
                        if (hero.facing == 2 && hero.screenX > 96) {
                            scrollDx = hero.velX == 0 ? hero.speed
                                    : hero.velX;
                        } else if (hero.facing == 2 && hero.screenX < 48) {
                            scrollDx = -hero.speed;
                        } else if (hero.facing == 8 && hero.screenX < 144) {
                            scrollDx = hero.velX == 0 ? -hero.speed
                                    : hero.velX;
                        } else if (hero.facing == 8 && hero.screenX > 192) {
                            scrollDx = hero.speed;
                        }
                        if (!scrollLocked)
                            map.scrollBy(scrollDx, 0);
                        // GameMap.deltaX reports the movement actually applied, so cameraMoved
                        // stays false when the map refuses to scroll, for example at its edge.
                        if (GameMap.deltaX != 0)
                            cameraMoved = true;
                        int scrollDy = 0;
                        // Hero actions 14, 15, 6, 8 and 10 use a vertical dead zone between screen
                        // y 45 and 91; other actions use 137 to 182. A hero at rest outside the
                        // zone asks for 50 pixels in the needed direction.
                        if (hero.action == 14 || hero.action == 15 || hero.action == 6
                                || hero.action == 8 || hero.action == 10) {
                            if (hero.velY < 0 && hero.screenY >= 91)
                                scrollDy = -hero.velY;
                            else if (hero.velY >= 0 && hero.screenY >= 91)
                                scrollDy = hero.velY == 0 ? 50 : hero.velY;
                            else if (hero.velY < 0 && hero.screenY <= 45)
                                scrollDy = hero.velY;
                            else if (hero.velY >= 0 && hero.screenY <= 45)
                                scrollDy = hero.velY == 0 ? -50 : -hero.velY;
                        } else {
                            if (hero.velY < 0 && hero.screenY >= 182)
                                scrollDy = -hero.velY;
                            else if (hero.velY >= 0 && hero.screenY >= 182)
                                scrollDy = hero.velY == 0 ? 50 : hero.velY;
                            else if (hero.velY < 0 && hero.screenY <= 137)
                                scrollDy = hero.velY;
                            else if (hero.velY >= 0 && hero.screenY <= 137)
                                scrollDy = hero.velY == 0 ? -50 : -hero.velY;
                        }
                        // Each vertical step is clamped to plus or minus 10, so the request of 50
                        // for a resting hero becomes 10 per tick.
                        if (!scrollLocked) {
                            if (scrollDy > 10)
                                scrollDy = 10;
                            else if (scrollDy < -10)
                                scrollDy = -10;
                            map.scrollBy(0, scrollDy);
                        }
                        if (GameMap.deltaY != 0)
                            cameraMoved = true;
                    }
                    // Objects freeze and no new rows spawn while the hero plays the stage-end
                    // actions 20 or 33, or while action 19 or 27 has finished.
                    if (hero.action != 20 && hero.action != 33
                            && (hero.action != 19 && hero.action != 27 || !hero.actionFinished)) {
                        if (cameraMoved) {
                            viewCenterX = GameMap.scrollX + (GameMap.viewWidth >> 1);
                            viewCenterY = GameMap.scrollY + (GameMap.viewHeight >> 1);
                            if (stageNumber != 2 && stageNumber != 6 && stageNumber != 10
                                    && stageNumber != 14 && stageNumber != 18) {
                                // A row spawns when it is unused, inside the active range, and
                                // outside the visible half-width or half-height box around the
                                // view centre, so new objects appear offscreen.
                                for (short l = 0; l < stageTable.length; l++)
                                    if (stageTable[l][0] != 0 && !layerFlagA[l]
                                            && !layerFlagB[l] && stageTable[l][0] != 0
                                            && Math
                                            .abs(stageTable[l][1] - viewCenterX) <= activeRangeX
                                            && Math
                                            .abs(stageTable[l][2] - viewCenterY) <= activeRangeY
                                            && (Math.abs(stageTable[l][1] - viewCenterX) >= GameMap.viewWidth >> 1 || Math
                                            .abs(stageTable[l][2] - viewCenterY) >= GameMap.viewHeight >> 1)) {
                                        short slot = (short) objects.size();
                                        layerValueA[l] = (short) stageTable[l][0];
                                        layerFlagB[l] = true;
                                        // The new object's slot is the current list size; rows
                                        // that would overflow layerIndex are flagged live but not
                                        // spawned.
                                        if (slot < layerIndex.length) {
                                            layerIndex[slot] = l;
                                            spawn(stageTable[l], true, 0, 0);
                                        }
                                    }

                            }
                        }
                        // Walks from the last slot to the first, so removeAt and the layerIndex
                        // shift in setObjectFlag never move an element that is still to be
                        // visited.
                        if (objects != null) {
                            int i1 = objects.size() - 1;
                            while (i1 > -1) {
                                GameObject gameObject = (GameObject) objects.elementAt(i1);
                                if (!gameObject.isDead()) {
                                    gameObject.update();
                                    // Once an object of table type 7 or 8 reaches actions 3 to 6,
                                    // its row type is zeroed in the shared table, so it is not
                                    // rebuilt after a restart.
                                    if (i1 < layerIndex.length
                                            && (gameObject.action == 3
                                            || gameObject.action == 4
                                            || gameObject.action == 5 || gameObject.action == 6)
                                            && (stageTable[layerIndex[i1]][0] == 7 || stageTable[layerIndex[i1]][0] == 8))
                                        stageTable[layerIndex[i1]][0] = 0;
                                    // Off boss stages, objects that drift beyond the active range
                                    // are disposed and their row is released for respawn.
                                    if ((Math.abs(gameObject.x - viewCenterX) > activeRangeX || Math
                                            .abs(gameObject.y - viewCenterY) > activeRangeY)
                                            && stageNumber != 2 && stageNumber != 6
                                            && stageNumber != 10 && stageNumber != 14
                                            && stageNumber != 18) {
                                        ((GameObject) objects.elementAt(i1)).dispose();
                                        objects.removeAt(i1);
                                        setObjectFlag((short) i1, false);
                                    }
                                } else {
                                    ((GameObject) objects.elementAt(i1)).dispose();
                                    objects.removeAt(i1);
                                    // Dead objects are always removed; off boss stages their row
                                    // is also marked used so it never spawns again.
                                    if (stageNumber != 2 && stageNumber != 6
                                            && stageNumber != 10 && stageNumber != 14
                                            && stageNumber != 18)
                                        setObjectFlag((short) i1, true);
                                }
                                i1--;
                            }
                        }
                    }
                    if (!paused)
                        hero.update();
                }
                // Hero death starts the finish sequence; tick returns -4 once endTimer passes 30.
                if (hero.isDead())
                    finishActive = true;
                // After the intro, the rescue banner shows while goalCount is zero.
                if (!introActive) {
                    if (hero.goalCount == 0)
                        allRescued = true;
                    else
                        allRescued = false;
                }
                // stateTimer advances only on ticks where gaugeTick is even, which slows the
                // exit-area blink in render.
                if (gaugeTick % 2 == 0)
                    stateTimer++;
                if (timeUp)
                    timeUpTimer++;
                // The intro banner lasts 30 ticks, after which objects are unpaused.
                if (introActive) {
                    introTimer++;
                    if (introTimer < 30)
                        introActive = true;
                    else {
                        setPaused(false);
                        introActive = false;
                    }
                }
                if (allRescued)
                    rescuedTimer++;
                if (attackActive)
                    attackTimer++;
                if (guardActive)
                    guardTimer++;
                if (finishActive)
                    endTimer++;
                // Thirty ticks after time runs out, a life is taken while lives remain; with no
                // lives left the finish sequence starts instead.
                if (timeUpTimer > 30)
                    if (hero.remainingLives > 0) {
                        hero.loseLife();
                    } else {
                        finishActive = true;
                        timeUp = false;
                    }
                if (endTimer > 30) {
                    clearObjects();
                    result = -4;
                }
                // A stage clear runs for 50 ticks: the remaining time turns into score, then the
                // game moves to the next stage.
                if (attackActive || guardActive) {
                    if (attackTimer > 50 || guardTimer > 50) {
                        if (stageNumber != 18) {
                            stageNumber++;
                            // Skips stage numbers 1, 3 to 8, 11, 12 and 16, so play runs 0, 2, 9,
                            // 10, 13, 14, 15, 17, 18; from 2, the increment gives 3, which is
                            // skipped up to 9.
                            while ((stageNumber > 2 && stageNumber < 9) || stageNumber == 1
                                    || stageNumber == 11 || stageNumber == 12 || stageNumber == 16)
                                stageNumber++;
                            System.out.println((new StringBuffer("m_nStage = ")).append(
                                    stageNumber).toString());
                            setState(1);
                            result = stageNumber;
                        } else {
                            // Clearing stage 18 leads to the ending state instead of another
                            // stage.
                            setState(3);
                        }
                    } else {
                        // 残り時間をスコアに変換
                        if (timeLeft > 5) {
                            int timeBonus = adjustByMode(7, 30) * 5;
                            hero.addScore(timeBonus);
                            timeLeft -= 5;
                        } else {
                            int timeBonus = timeLeft * adjustByMode(7, 30);
                            hero.addScore(timeBonus);
                            timeLeft = 0;
                        }
                        // Before tick 37, one of the listed keys pays out all remaining time and
                        // jumps the active timers to 37.
                        if (attackTimer < 37 || guardTimer < 37) {
                            if ((ImageLoader.keyState & 0x20) != 0
                                    || (ImageLoader.keyState & 0x10000) != 0) {
                                int timeBonus = timeLeft * adjustByMode(7, 30);
                                hero.addScore(timeBonus);
                                timeLeft = 0;
                                if (attackActive)
                                    attackTimer = 37;
                                if (guardActive)
                                    guardTimer = 37;
                            }
                        }
                    }
                    break;
                }
                break;

            // At stage 18 the number resets to 0, objects are cleared and -5 is returned;
            // otherwise the game goes to state 4.
            case 3:
                stateTimer++;
                if (stateTimer == 1)
                    context.setSoftKeys(context.uiText[1][0], null);
                if (stageNumber == 18) {
                    stageNumber = 0;
                    clearObjects();
                    result = -5;
                } else {
                    setState(4);
                }
                break;

            // Three-entry menu. One key group decrements the cursor with wrap from 0 to 2; another
            // adds 4 modulo 3, which is +1 with wrap (2 gives 6 % 3 = 0). The last key bit returns
            // to state 0.
            case 5:
                stateTimer++;
                if (stateTimer == 1)
                    context.setSoftKeys(context.uiText[1][0], null);
                if ((ImageLoader.keyState & 0x1000) != 0 || ((ImageLoader.keyState & 4) != 0)) {
                    menuCursor--;
                    menuCursor = menuCursor >= 0 ? menuCursor : 2;
                } else if ((ImageLoader.keyState & 0x8000) != 0
                        || (ImageLoader.keyState & 0x100) != 0)
                    menuCursor = (menuCursor + 4) % 3;
                else if ((ImageLoader.keyState & 0x2000) != 0 || (ImageLoader.keyState & 0x10) != 0
                        || (ImageLoader.keyState & 0x4000) != 0 || (ImageLoader.keyState & 0x40) != 0) {
                } else if ((ImageLoader.keyState & 0x20000) != 0)
                    setState(0);
                break;

            default:
                break;
        }
        return result;
    }

    /**
     * Passes the flag to every live object; it does not touch the paused field.
     */
    public void setPaused(boolean flag) {
        if (objects != null) {
            for (int i = 0; i < objects.size(); i++)
                ((GameObject) objects.elementAt(i)).setPaused(flag);

        }
    }

    /**
     * Draws the current state. Play draws map layers and objects in a per-stage order, effect
     * particles, the boss close-up while paused, then the HUD and any banners.
     */
    public void render(Graphics g) {
        switch (state) {
            case 0: {
                clearScreen(g);
                GameUi ui = hud;
                ui.drawX = 120;
                ui.drawY = 135;
                ui.drawX = 120;
                ui.drawY = 185;
                hud.drawGauge(g);
                return;
            }

            case 1: {
                clearScreen(g);
                hud.drawGauge(g);
                // currentTimeMillis returns 0 until the splash has unlocked, so the title stays
                // white until then; after that it alternates every 100 ms.
                g.setColor((currentTimeMillis() % 200L < 100L) ? 0xffffff : 0xff0000);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
                // The second pass, one pixel up and left, thickens the text. Anchor 17 is HCENTER
                // | TOP.
                g.drawString(stageTitle, 120, 120, 17);
                g.drawString(stageTitle, 119, 119, 17);
                return;
            }

            // Game Screen
            case 2: {
                clearScreen(g);
                byte partIndex = phase;
                // The per-stage order below uses this count, so layer indices are relative to the
                // map's own layer total.
                byte totalParts = (byte) map.countAnimLayers();
                switch (stageNumber) {
                    default:
                        for (int lay = 0; lay < totalParts; lay++) {
                            map.drawLayer(g, lay);
                        }
                        drawObjects(g);
                        break;
                    // Stage 5 draws map layer 2 after the objects so it covers them.
                    case 5:
                        for (int lay = 0; lay < totalParts; lay++) {
                            if (lay != 2)
                                map.drawLayer(g, lay);
                        }
                        drawObjects(g);
                        map.drawLayer(g, 2);
                        break;

                    // With phase 1 and five layers, objects on layer 1 are drawn after map layer 2
                    // and objects on layer 0 after map layer 4. Objects on other layers are not
                    // drawn on these stages.
                    case 0:
                        for (int lay = 0; lay < totalParts; lay++) {
                            map.drawLayer(g, lay);
                            if (lay == totalParts - 3)
                                drawLayer(g, partIndex--);
                            if (lay == totalParts - 1)
                                drawLayer(g, partIndex);
                        }
                        break;

                    case 3:
                        for (int lay = 0; lay < totalParts; lay++) {
                            map.drawLayer(g, lay);
                            if (lay == totalParts - 2)
                                drawLayer(g, partIndex--);
                            if (lay == totalParts - 1)
                                drawLayer(g, partIndex);
                        }
                        break;
                    case 9:
                        for (int lay = 0; lay < totalParts; lay++) {
                            map.drawLayer(g, lay);
                            if (lay == totalParts - 3)
                                drawLayer(g, partIndex--);
                            if (lay == totalParts - 1)
                                drawLayer(g, partIndex);
                        }
                        break;
                }
                // Effect particles are drawn only at step 2; types 0 and 3 pin them to y 160,
                // while other types offset their own y by 40.
                Effect effect = hero.effect;
                if (!effect.hidden) {
                    switch (effect.type) {
                        case 0:
                            switch (effect.step) {
                                case 2:
                                    for (int t2 = 0; t2 < effect.owner.particles.size(); t2++) {
                                        Spark spark = (Spark) effect.owner.particles.elementAt(t2);
                                        if (spark.facing == 0)
                                            spark.sprite.draw(g, (byte) 0, spark.x, 160, false, (short) 0);
                                        else
                                            spark.sprite.draw(g, (byte) 1, spark.x, 160, true, (short) 0);
                                    }

                                    break;
                            }
                            break;

                        case 1:
                        case 4:
                            switch (effect.step) {
                                case 2:
                                    for (int t2 = 0; t2 < effect.owner.particles.size(); t2++) {
                                        Blade blade = (Blade) effect.owner.particles.elementAt(t2);
                                        blade.sprite.draw(g, (byte) 3, blade.x, blade.y + 40, true, (short) 0);
                                    }

                                    break;
                            }
                            break;

                        case 2:
                        case 5:
                            switch (effect.step) {
                                case 2:
                                    for (int t2 = 0; t2 < effect.owner.particles.size(); t2++) {
                                        Projectile projectile = (Projectile) effect.owner.particles
                                                .elementAt(t2);
                                        projectile.sprite.draw(g, projectile.action, projectile.x, projectile.y + 40,
                                                true, (short) 0);
                                    }

                                    break;
                            }
                            break;

                        case 3:
                            switch (effect.step) {
                                case 2:
                                    for (int t2 = 0; t2 < effect.owner.particles.size(); t2++) {
                                        Emitter emitter = (Emitter) effect.owner.particles.elementAt(t2);
                                        if (emitter.facing == 0)
                                            emitter.sprite.draw(g, (byte) 0, emitter.x, 160, false,
                                                    (short) 0);
                                        else
                                            emitter.sprite.draw(g, (byte) 1, emitter.x, 160, true,
                                                    (short) 0);
                                    }

                                    break;
                            }
                            break;
                    }
                }
                // Uses the first object flagged as boss and eases the camera 5 pixels per frame
                // toward a view with the boss 120 pixels in from the left and top.
                if (paused) {
                    // ボスにカメラを寄せ、上下を黒帯で隠す
                    int focusY = 0;
                    for (int i2 = 0; i2 < objects.size(); i2++) {
                        GameObject enemy = (GameObject) objects.elementAt(i2);
                        Actor actor = enemy;
                        if (!enemy.isBoss)
                            continue;
                        focusY = actor.screenY;
                        int dx = 0;
                        int dy = 0;
                        int diff;
                        if ((diff = GameMap.scrollX - (actor.x - 120)) > 5)
                            dx = -5;
                        else if (diff < -5)
                            dx = 5;
                        if ((diff = GameMap.scrollY - (actor.y - 120)) > 5)
                            dy = -5;
                        else if (diff < -5)
                            dy = 5;
                        map.scrollBy(dx, dy);
                        break;
                    }

                    // The top bar covers 0 to focusY - 22 and the bottom bar starts at focusY +
                    // 48. With focusY 150, the top bar is 128 tall and the bottom one starts at
                    // 198 and is 132 tall.
                    Drawer.fillRect(g, 0, 0, 240, 320 - (320 - focusY) - 22, 0);
                    Drawer.fillRect(g, 0, focusY + 48, 240, 320 - focusY - 38, 0);
                }
                // Copies the hero's current stats into the HUD each frame before drawing.
                GameUi ui = hud;
                ui.timeLeft = timeLeft;
                ui.score = hero.score;
                ui.lives = hero.remainingLives;
                ui.health = hero.hp;
                ui.specialEnergy = hero.specialEnergy;
                ui.goalCount = hero.goalCount;
                ui.powered = hero.poweredUp;
                ui.rangeStart = hero.rangeStart;
                ui.equipment = hero.equipment;

                // 残り時間
                ui.drawX = 211;
                ui.drawY = 271;
                // Digits come from one strip of 7-pixel glyphs: a 7-pixel clip is set and the
                // strip is shifted left by digit * 7. timeLeft 125 shows 2, separator, 0, 5.
                g.setClip(ui.drawX, ui.drawY, 7, 7);
                Drawer.drawImage(g, ui.icons[8], ui.drawX - (ui.timeLeft / 60) * 7, ui.drawY, 20, 0);
                ui.drawX += 7;
                g.setClip(ui.drawX, ui.drawY, 7, 7);
                // The offset of 70 shows glyph 10 of the strip, used between minutes and seconds.
                Drawer.drawImage(g, ui.icons[8], ui.drawX - 70, ui.drawY, 20, 0);
                ui.drawX += 7;
                g.setClip(ui.drawX, ui.drawY, 7, 7);
                Drawer.drawImage(g, ui.icons[8], ui.drawX - (ui.timeLeft % 60 / 10) * 7, ui.drawY, 20, 0);
                ui.drawX += 7;
                g.setClip(ui.drawX, ui.drawY, 7, 7);
                Drawer.drawImage(g, ui.icons[8], ui.drawX - ui.timeLeft % 60 % 10 * 7, ui.drawY, 20, 0);
                g.setClip(0, 40, 240, 240);

                // スコア(先頭の0は描かない)
                int divisor = 1000000;
                // firstDigit defaults to 6, so a zero score still shows one 0. Score 4520 is
                // 0004520, firstDigit becomes 3, and 4520 is drawn. Only the lowest seven digits
                // are shown.
                int firstDigit = 6;
                ui.drawX = 89;
                ui.drawY = 44;
                for (int d = 0; d < 7; d++) {
                    if (ui.score / divisor % 10 == 0) {
                        divisor /= 10;
                        continue;
                    }
                    firstDigit = d;
                    break;
                }

                divisor = 1000000;
                for (int d = 0; d < 7; d++) {
                    if (d >= firstDigit) {
                        g.setClip(ui.drawX + d * 9, ui.drawY, 9, 11);
                        Drawer.drawImage(g, ui.icons[0], ui.drawX + d * 9 - ui.score / divisor % 10 * 9,
                                ui.drawY, 20, 0);
                    }
                    divisor /= 10;
                }

                ui.drawX = 38;
                ui.drawY = 60;
                g.setClip(ui.drawX, ui.drawY, 11, 12);
                // Glyph 10 of the 11-pixel strip is drawn first, then the lives digit.
                Drawer.drawImage(g, ui.icons[3], ui.drawX - 110, ui.drawY + 1, 20, 0);
                ui.drawX += 11;
                g.setClip(ui.drawX, ui.drawY, 11, 12);
                Drawer.drawImage(g, ui.icons[3], ui.drawX - ui.lives * 11, ui.drawY, 20, 0);
                ui.drawX = 0;
                ui.drawY = 72;
                // Three 19-pixel segments; segment i uses the alternate frame when i > health, so
                // health 1 shows two normal segments and one alternate.
                for (int i5 = 0; i5 < 3; i5++) {
                    g.setClip(ui.drawX + i5 * 19, ui.drawY, 19, 8);
                    Drawer.drawImage(g, ui.icons[4],
                            (ui.drawX + i5 * 19) - (i5 > ui.health ? 19 : 0), ui.drawY, 20, 0);
                }

                Drawer.drawImage(g, ui.icons[5], 0, 280, 20, 0);
                Drawer.drawImage(g, ui.icons[7], 215, 40, 20, 0);
                ui.drawX = 0;
                ui.drawY = 40;
                g.setClip(0, 40, 240, 240);
                Drawer.drawImage(g, ui.icons[1], ui.drawX, ui.drawY, 20, 0);
                ui.drawX = 0;
                ui.drawY = 59;
                g.setClip(ui.drawX, ui.drawY, 14, 14);
                // The 14-pixel icon switches to its second frame while the hero is powered up.
                Drawer.drawImage(g, ui.icons[2], ui.drawX - (ui.powered ? 14 : 0), ui.drawY, 20, 0);
                ui.drawX = 0;
                ui.drawY = 280;
                g.setClip(0, 0, 240, 320);
                // The clip shows half the icon's height: drawn at the clip top it shows the upper
                // half when special energy remains, and drawn half a height higher it shows the
                // lower half.
                g.setClip(5, 280 - (ui.iconImage.getHeight() >> 1) - 5, ui.iconImage.getWidth(), ui.iconImage.getHeight() >> 1);
                if (ui.specialEnergy > 0)
                    g.drawImage(ui.iconImage, 5, 280 - (ui.iconImage.getHeight() >> 1) - 5, Graphics.LEFT | Graphics.TOP);
                else
                    g.drawImage(ui.iconImage, 5, 280 - ui.iconImage.getHeight() - 5, Graphics.LEFT | Graphics.TOP);
                g.setClip(0, 0, 240, 320);
                g.setClip(0, 40, 240, 240);
                // Boss stages show the boss face and a health grid instead of the goal counter.
                if (stageNumber == 2 || stageNumber == 6 || stageNumber == 10
                        || stageNumber == 14 || stageNumber == 18) {
                    ui.drawX = 199;
                    ui.drawY = 40;
                    Drawer.drawImage(g, ui.icons[9], ui.drawX, ui.drawY, 20, 0);
                    ui.drawX = 164;
                    ui.drawY = 72;
                    // adjustByMode(2, 8) gives 4, 8 or 12 cells in rows of four. With 8 cells and
                    // boss hp 5, cells 0 to 4 use strip offset 38 and cells 5 to 7 use 19.
                    for (int i5 = 0; i5 < ui.host.adjustByMode(2, 8); i5++) {
                        g.setClip(ui.drawX + i5 % 4 * 19, ui.drawY + (i5 / 4 << 3), 19,
                                8);
                        Drawer.drawImage(g, ui.icons[4],
                                ui.drawX + i5 % 4 * 19 - (i5 > ui.boss.hp - 1 ? 19 : 38),
                                ui.drawY + (i5 / 4 << 3), 20, 0);
                    }

                    g.setClip(0, 40, 240, 240);
                    // The completion banner on boss stages uses row 90 of the banner strip; the
                    // extra HUD is skipped on the final stage.
                    if (guardActive) {
                        ui.drawX = 120;
                        ui.drawY = 160;
                        g.setClip(ui.drawX - 63, ui.drawY, 126, 18);
                        Drawer.drawImage(g, ui.icons[10], ui.drawX - 63, ui.drawY - 90, 20, 0);
                        g.setClip(0, 40, 240, 240);
                        if (stageNumber != 18 && hero.specialEnergy > 0)
                            hud.drawHud(g);
                    }
                } else {
                    // On the exit's layer, while goals remain, the counter blinks when the hero's
                    // hitbox overlaps the stage's exit area.
                    if (hero.layer == stageParams[stageNumber][4]
                            && hero.goalCount != 0) {
                        // 主人公が出口範囲にいる間は点滅
                        Actor actor = hero;
                        int[] rect = stageParams[stageNumber];
                        boolean hit = false;
                        if (rect != null) {
                            int[] src = new int[4];
                            int[] dst = new int[4];
                            // Converts the exit's left, top, right, bottom into x, y, width,
                            // height: stage 0's {1756, 0, 1904, 288} becomes 1756, 0, 148, 288.
                            src[0] = rect[0];
                            src[1] = rect[1];
                            src[2] = rect[2] - rect[0];
                            src[3] = rect[3] - rect[1];

                            dst[0] = actor.hitbox[0] + actor.x;
                            dst[1] = actor.hitbox[1] + actor.y;
                            dst[2] = actor.hitbox[2];
                            dst[3] = actor.hitbox[3];
                            hit = Drawer.intersects(src, dst);
                        }
                        if (!hit || stateTimer % 2 == 0)
                            hud.drawCounter(g);
                    } else {
                        hud.drawCounter(g);
                    }
                    // The rescue banner blinks for the first 30 ticks after goalCount reaches
                    // zero.
                    if (allRescued && rescuedTimer % 2 == 0 && rescuedTimer < 30) {
                        ui.drawX = 120;
                        ui.drawY = 160;
                        g.setClip(ui.drawX - 63, ui.drawY, 126, 18);
                        Drawer.drawImage(g, ui.icons[10], ui.drawX - 63, ui.drawY - 54, 20, 0);
                        g.setClip(0, 40, 240, 240);
                    }
                    if (attackActive) {
                        ui.drawX = 120;
                        ui.drawY = 160;
                        g.setClip(ui.drawX - 63, ui.drawY, 126, 18);
                        Drawer.drawImage(g, ui.icons[10], ui.drawX - 63, ui.drawY - 72, 20, 0);
                        g.setClip(0, 40, 240, 240);
                        if (hero.specialEnergy > 0)
                            hud.drawHud(g);
                    }

                }

                // Banner rows are picked by shifting the strip: 0 time up, 18 intro, 54 rescued,
                // 72 cleared, 90 boss cleared, 108 or 130 finish.
                if (introActive) {
                    ui.drawX = 120;
                    ui.drawY = 160;
                    g.setClip(ui.drawX - 63, ui.drawY, 126, 18);
                    Drawer.drawImage(g, ui.icons[10], ui.drawX - 63, ui.drawY - 18, 20, 0);
                    g.setClip(0, 40, 240, 240);
                }
                if (timeUp && timeUpTimer % 2 == 0) {
                    ui.drawX = 120;
                    ui.drawY = 160;
                    g.setClip(ui.drawX - 63, ui.drawY, 126, 18);
                    Drawer.drawImage(g, ui.icons[10], ui.drawX - 63, ui.drawY, 20, 0);
                    g.setClip(0, 40, 240, 240);
                }
                if (finishActive) {
                    ui.drawX = 120;
                    ui.drawY = 160;
                    g.setClip(ui.drawX - 63, ui.drawY, 126, 22);
                    // The finish banner is 22 pixels tall and alternates between two rows on odd
                    // and even endTimer ticks.
                    Drawer.drawImage(g, ui.icons[10], ui.drawX - 63, ui.drawY - 108 - (endTimer % 2 == 0 ? 0 : 22), 20, 0);
                    g.setClip(0, 40, 240, 240);
                }
                hud.drawGauge(g);
                return;
            }

            case 3:
                clearScreen(g);
                hud.drawGauge(g);
                return;

            // Three 64-pixel rows starting at y 64, with a 16-pixel cursor square beside the
            // selected row.
            case 5: {
                clearScreen(g);
                g.setClip(0, 0, 240, 320);
                String[] labels = {
                        "\u4e3b\u89d2\u4e00\u51fb\u5fc5\u6b7b", "\u589e\u52a0\u654c\u4eba\u96be\u5ea6", "\u65e0-\u5fc5\u6740\u6280"};
                for (int l4 = 0; l4 < labels.length; l4++) {
                    Drawer.fillRect(g, 0, 64 * (l4 + 1), 240, 64, ImageLoader.panelColor);
                    Drawer.drawString(g, labels[l4], 120, 64 * (l4 + 1) + 1, 17, ImageLoader.textColor);
                }

                Drawer.fillRect(g, 24, 64 * (menuCursor + 1) + 1, 16, 16, ImageLoader.cursorColor);
                hud.drawGauge(g);
                return;
            }

            case 6:
                clearScreen(g);
                break;

            default:
                break;
        }
    }

    /**
     * Fills the full 240x320 area in black regardless of the canvas size.
     */
    private static void clearScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * Objects go first, then the marker and the hero, so the hero always appears on top.
     */
    private void drawObjects(Graphics g) {
        if (objects != null) {
            for (int i = 0; i < objects.size(); i++) {
                GameObject gameObject = (GameObject) objects.elementAt(i);
                gameObject.draw(g);
            }

        }

        hud.drawMarker(g);
        hero.draw(g);
    }

    /**
     * Draws the hero first if it is on this layer, then the objects on this layer in list order.
     */
    private void drawLayer(Graphics g, int layer) {
        if (hero.layer == layer) {
            hud.drawMarker(g);
            hero.draw(g);
        }
        if (objects != null) {
            drawList.clear();
            for (int i = 0; i < objects.size(); i++) {
                GameObject gameObject = (GameObject) objects.elementAt(i);
                if (gameObject.layer == layer)
                    drawList.add(gameObject);
            }

            for (int i = 0; i < drawList.size(); i++) {
                GameObject object = (GameObject) drawList.elementAt(i);
                object.draw(g);
            }

            // The scratch list was cleared at the start, and it is emptied again here so it holds
            // no object references between frames.
            for (int i = drawList.size() - 1; i > -1; i--)
                drawList.removeAt(i);

        }
    }

    /**
     * Creates the HUD and gauge image on first use. In state 2 it also rebuilds the go sprite from
     * start row columns 10 to 12, loads the stage's HUD images and picks the boss face.
     */
    private void initLayers() {
        if (hud == null)
            hud = new GameUi(this);
        if (hud.gaugeImage == null)
            hud.gaugeImage = ImageLoader.loadImage("/GameUI/xuehua.png");
        if (state == 2) {
            // Column 10 picks the animation and columns 11 and 12 give the marker position.
            short goAction = (short) activeRow[10];
            short[] goFrames = {(short) activeRow[11], (short) activeRow[12]};
            if (hud.goImage == null)
                hud.goImage = ImageLoader.loadImage(new StringBuffer(String.valueOf(hud.imageDir))
                        .append("go.png").toString());
            InputStream stream = newStream(Runtime.getRuntime().getClass(),
                    new StringBuffer(String.valueOf(hud.imageDir)).append("go.dat").toString());
            hud.goData = new SpriteData(stream);
            hud.goSprite = new SpriteRenderer();
            hud.goSprite.setImage(hud.goImage);
            hud.goSprite.setData(hud.goData);
            hud.goSprite.setAnim((byte) goAction);
            hud.goSprite.setLoop(true);
            hud.markerPos = goFrames;

            hud.loadImages(stageNumber, heroType);
            GameUi gui = hud;
            int i = stageNumber;
            String s = "";
            // Stage number bands pick the face image: up to 2, 6, 10, 14 and 18. A number above 18
            // leaves the name empty.
            if (i <= 2)
                s = "9";
            else if (i <= 6)
                s = "face_boss2";
            else if (i <= 10)
                s = "face_boss3";
            else if (i <= 14)
                s = "face_boss4";
            else if (i <= 18)
                s = "face_boss5";
            gui.icons[9] = ImageLoader
                    .loadImage((new StringBuffer(String.valueOf(gui.imageDir))).append(s).append(
                            ".png").toString());
        }
    }

    public void addObject(GameObject gameobject) {
        objects.add(gameobject);
    }

    /**
     * Lazily loads images and animation data for one object type, each only while its field is
     * null. Several types also load the assets of types they depend on; the keys match
     * createObject. Exceptions are printed and leave the remaining fields null.
     */
    private void loadEnemySprites(byte type) {
        try {
            switch (type) {
                case 20:
                    if (boss3Image2 == null)
                        boss3Image2 = Image.createImage("/Enemy/boss3_2.png");
                    if (boss02_1Data == null) {
                        boss02_1Data = new SpriteData(newStream(Runtime.getRuntime().getClass(),
                                "/Enemy/boss02_1.dat"));
                    }
                    if (boss02_1RuodianData == null) {
                        boss02_1RuodianData = new SpriteData(newStream(Runtime.getRuntime().getClass(),
                                "/Enemy/boss02_1_ruodian.dat"));
                        loadedSpriteCount++;
                    }
                    // Type 20 also needs types -11, 21 and -10.
                    loadEnemySprites((byte) -11);
                    loadEnemySprites((byte) 21);
                    loadEnemySprites((byte) -10);
                    break;

                case 21:
                    if (boss3Image1 == null)
                        boss3Image1 = Image.createImage("/Enemy/boss3_1.png");
                    if (boss02_0Data == null) {
                        boss02_0Data = new SpriteData(newStream(Runtime.getRuntime().getClass(),
                                "/Enemy/boss02_0.dat"));
                        loadedSpriteCount++;
                    }
                    break;

                case 16:
                    if (zako0aImage == null)
                        zako0aImage = Image.createImage("/Enemy/zako0a.png");
                    if (zako0aData == null) {
                        zako0aData = new SpriteData(newStream(Runtime.getRuntime().getClass(),
                                "/Enemy/zako0a.dat"));
                        loadedSpriteCount++;
                    }
                    loadEnemySprites((byte) -5);
                    break;

                case -5:
                    if (zako0aImage == null) {
                        zako0aImage = Image.createImage("/Enemy/zako0a.png");
                    }
                    if (zako0aWeaponData == null) {
                        zako0aWeaponData = new SpriteData(newStream(Runtime.getRuntime().getClass(),
                                "/Enemy/zako0a_weapon.dat"));
                        loadedSpriteCount++;
                    }
                    break;

                // Type 10 uses recoloured zako08 art, with palette 3 on stage 6 and palette 1
                // elsewhere.
                case 10:
                    if (zako08TintImage == null) {
                        byte[][][] palettes = ImageLoader.loadPalettes("/ChangeColor/ThreeColShinobi.bin");
                        if (stageNumber != 6) {
                            zako08TintImage = ImageLoader.loadRecolored("/Enemy/zako08.png", palettes[1], 10432);
                        } else {
                            zako08TintImage = ImageLoader.loadRecolored("/Enemy/zako08.png", palettes[3], 10432);
                        }
                    }
                    if (zako08Data == null) {
                        zako08Data = new SpriteData(newStream(Runtime.getRuntime().getClass(), "/Enemy/zako08.dat"));
                        loadedSpriteCount++;
                    }
                    break;

                // Type 11 uses the plain image except on stage 6, where it gets the same
                // recolouring as type 10.
                case 11:
                    if (zako08Image == null) {
                        if (stageNumber != 6) {
                            zako08Image = Image.createImage("/Enemy/zako08.png");
                        } else {
                            zako08Image = ImageLoader.loadRecolored("/Enemy/zako08.png",
                                    ImageLoader.loadPalettes("/ChangeColor/ThreeColShinobi.bin")[3], 10432);
                        }
                    }
                    if (zako08Data == null) {
                        zako08Data = new SpriteData(newStream(Runtime.getRuntime().getClass(), "/Enemy/zako08.dat"));
                        loadedSpriteCount++;
                    }
                    break;

                case 2:
                    if (zako01Image == null)
                        zako01Image = ImageLoader.loadImage("/Enemy/zako01.png");
                    if (zako01Data == null) {
                        zako01Data = new SpriteData(newStream(Runtime.getRuntime().getClass(), "/Enemy/zako01.dat"));
                        loadedSpriteCount++;
                    }
                    loadEnemySprites((byte) -2);
                    break;

                case 3:
                    if (zako02Image == null)
                        zako02Image = ImageLoader.loadImage("/Enemy/zako02.png");
                    if (zako02Data == null) {
                        zako02Data = new SpriteData(newStream(Runtime.getRuntime().getClass(), "/Enemy/zako02.dat"));
                        loadedSpriteCount++;
                    }
                    break;

                // Type 4 pairs a recoloured zako04 image with zako03 animation data.
                case 4:
                    if (zako04TintImage == null)
                        zako04TintImage = ImageLoader.loadRecolored("/Enemy/zako04.png",
                                ImageLoader.loadPalettes("/ChangeColor/GuardShinobi.bin")[1], 10356);
                    if (zako03Data == null) {
                        zako03Data = new SpriteData(newStream(Runtime.getRuntime().getClass(), "/Enemy/zako03.dat"));
                        loadedSpriteCount++;
                    }
                    break;

                case 5:
                    if (zako04Image == null)
                        zako04Image = ImageLoader.loadImage("/Enemy/zako04.png");
                    if (zako04Data == null) {
                        zako04Data = new SpriteData(newStream(Runtime.getRuntime().getClass(), "/Enemy/zako04.dat"));
                        loadedSpriteCount++;
                    }
                    loadEnemySprites((byte) -3);
                    break;

                case 6:
                    if (zako05Image == null)
                        zako05Image = ImageLoader.loadImage("/Enemy/zako05.png");
                    if (zako05Data == null) {
                        zako05Data = new SpriteData(newStream(Runtime.getRuntime().getClass(), "/Enemy/zako05.dat"));
                        loadedSpriteCount++;
                    }
                    break;

                case 0:
                    break;

                case 7:
                    if (bonusImage == null)
                        bonusImage = Image.createImage("/Enemy/bonus.png");
                    if (bonusData == null) {
                        bonusData = new SpriteData(newStream(Runtime.getRuntime().getClass(), "/Enemy/bonus.dat"));
                        loadedSpriteCount++;
                    }
                    break;

                case 8:
                    if (bonusImage2 == null)
                        bonusImage2 = Image.createImage("/Enemy/bonus.png");
                    if (bonusData2 == null) {
                        bonusData2 = new SpriteData(newStream(Runtime.getRuntime().getClass(), "/Enemy/bonus.dat"));
                        loadedSpriteCount++;
                    }
                    break;

                case 9:
                    if (boss00Image == null)
                        boss00Image = Image.createImage("/Enemy/boss00_new.png");
                    if (boss00BodyData == null)
                        boss00BodyData = new SpriteData(newStream(Runtime.getRuntime().getClass(),
                                "/Enemy/boss00_body.dat"));
                    if (boss00HeadData == null) {
                        boss00HeadData = new SpriteData(newStream(Runtime.getRuntime().getClass(),
                                "/Enemy/boss00_head.dat"));
                        loadedSpriteCount++;
                    }
                    loadEnemySprites((byte) -4);
                    break;

                case -4:
                    if (boss00Image == null) {
                        boss00Image = Image.createImage("/Enemy/boss00_new.png");
                    }
                    if (boss00Weapon00Data == null) {
                        boss00Weapon00Data = new SpriteData(newStream(Runtime.getRuntime().getClass(),
                                "/Enemy/boss00_weapon00.dat"));
                    }
                    if (boss00Weapon01Data == null) {
                        boss00Weapon01Data = new SpriteData(newStream(Runtime.getRuntime().getClass(),
                                "/Enemy/boss00_weapon01.dat"));
                    }
                    if (boss00Weapon02Data == null) {
                        boss00Weapon02Data = new SpriteData(newStream(Runtime.getRuntime().getClass(),
                                "/Enemy/boss00_weapon02.dat"));
                        loadedSpriteCount++;
                    }
                    break;

                case 17:
                    if (zakoCImage == null) {
                        zakoCImage = Image.createImage("/Enemy/zako_0c.png");
                    }
                    if (zakoCData == null) {
                        zakoCData = new SpriteData(newStream(Runtime.getRuntime().getClass(),
                                "/Enemy/zako_0c_b.dat"));
                        loadedSpriteCount++;
                    }
                    break;

                case 22:
                    if (zakoDImage == null) {
                        zakoDImage = Image.createImage("/Enemy/zako_0d.png");
                    }
                    if (zakoDData == null) {
                        zakoDData = new SpriteData(newStream(Runtime.getRuntime().getClass(),
                                "/Enemy/zako_0d.dat"));
                        loadedSpriteCount++;
                    }
                    break;

                case 23:
                    if (boss03Image == null) {
                        boss03Image = Image.createImage("/Enemy/boss03.png");
                    }
                    if (boss03Data == null) {
                        boss03Data = new SpriteData(newStream(Runtime.getRuntime().getClass(), "/Enemy/boss03.dat"));
                    }
                    if (boss03HeadData == null) {
                        boss03HeadData = new SpriteData(newStream(Runtime.getRuntime().getClass(),
                                "/Enemy/boss03_head.dat"));
                        loadedSpriteCount++;
                    }
                    break;

                case 24:
                    if (boss04Image == null) {
                        boss04Image = Image.createImage("/Enemy/boss04_3.png");
                    }
                    if (boss04Data == null) {
                        boss04Data = new SpriteData(newStream(Runtime.getRuntime().getClass(),
                                "/Enemy/boss04_3.dat"));
                    }
                    // Types -13 and -12 fall into the default branch and load nothing.
                    loadEnemySprites((byte) -13);
                    loadEnemySprites((byte) -12);
                    break;

                // Types 25 and 0, and any key not listed, load nothing.
                case 25:
                default:
                    return;

                case -3:
                    if (feidaoImage == null) {
                        feidaoImage = ImageLoader.loadImage("/Enemy/zako04.png");
                    }
                    if (feidaoData == null) {
                        feidaoData = new SpriteData(newStream(Runtime.getRuntime().getClass(), "/Enemy/feidao.dat"));
                        loadedSpriteCount++;
                    }
                    break;

                case -2:
                    if (zidanImage == null) {
                        zidanImage = ImageLoader.loadImage("/Enemy/zidan.png");
                    }
                    if (zidanData == null) {
                        zidanData = new SpriteData(newStream(Runtime.getRuntime().getClass(), "/Enemy/zidan.dat"));
                        loadedSpriteCount++;
                    }
                    break;

                case -10:
                    if (bossZidanImage == null) {
                        bossZidanImage = Image.createImage("/Enemy/bosszidan.png");
                    }
                    if (boss02_2Data == null) {
                        boss02_2Data = new SpriteData(newStream(Runtime.getRuntime().getClass(),
                                "/Enemy/boss02_2.dat"));
                        loadedSpriteCount++;
                    }
                    break;

                case -1:
                    if (biaoImage == null) {
                        biaoImage = Image.createImage("/Enemy/biao.png");
                    }
                    if (biao1Data == null) {
                        biao1Data = new SpriteData(newStream(Runtime.getRuntime().getClass(), "/Enemy/biao1.dat"));
                    }
                    if (biao2Data == null) {
                        biao2Data = new SpriteData(newStream(Runtime.getRuntime().getClass(), "/Enemy/biao2.dat"));
                        loadedSpriteCount++;
                    }
                    break;

                case -11:
                    if (dianwangImage == null) {
                        dianwangImage = Image.createImage("/Enemy/boss_dianwang.png");
                    }
                    if (dianwangData == null) {
                        dianwangData = new SpriteData(newStream(Runtime.getRuntime().getClass(),
                                "/Enemy/boss02_1_dianwang.dat"));
                        loadedSpriteCount++;
                    }
                    break;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Drops every cached enemy image and data field so the next loadEnemySprites call reloads
     * them.
     */
    private void releaseSprites() {
        zako01Image = null;
        zidanImage = null;
        zako02Image = null;
        zako04TintImage = null;
        zako04Image = null;
        feidaoImage = null;
        zako05Image = null;
        bonusImage = null;
        bonusImage2 = null;
        boss00Image = null;
        zako08TintImage = null;
        zako08Image = null;
        zako0aImage = null;
        zakoCImage = null;
        zakoDImage = null;
        boss3Image2 = null;
        boss03Image = null;
        boss04Image = null;
        boss3Image1 = null;
        biaoImage = null;
        bossZidanImage = null;
        dianwangImage = null;
        zako01Data = null;
        zidanData = null;
        zako02Data = null;
        zako03Data = null;
        zako04Data = null;
        feidaoData = null;
        zako05Data = null;
        bonusData = null;
        bonusData2 = null;
        boss00Weapon00Data = null;
        boss00Weapon01Data = null;
        boss00Weapon02Data = null;
        boss00BodyData = null;
        boss00HeadData = null;
        zako08Data = null;
        zako0aData = null;
        zakoCData = null;
        zakoDData = null;
        boss02_1Data = null;
        boss02_1RuodianData = null;
        boss03Data = null;
        boss03HeadData = null;
        boss04Data = null;
        boss02_0Data = null;
        zako0aWeaponData = null;
        biao1Data = null;
        biao2Data = null;
        boss02_2Data = null;
        dianwangData = null;
        System.gc();
    }

    private void releaseStageMap() {
        map = null;
        System.gc();
    }

    /**
     * Disposes and removes every object from last to first, then requests a collection.
     */
    private void clearObjects() {
        if (objects != null) {
            int i = objects.size() - 1;
            while (i > -1) {
                ((GameObject) objects.elementAt(i)).dispose();
                objects.removeAt(i);
                i--;
            }
            System.gc();
            return;
        }
    }

    /**
     * Creates one object from a stage table row and adds it to objects. Boss types are configured
     * from the whole row and become hud.boss; other types get position, variant, stats and a
     * behavior built from the AI parameters. Rows of type 0 are ignored.
     */
    public void spawn(int[] row, boolean used, int limitLeft, int limitRight) {
        Behavior aiRef = null;
        int aiId = 0;
        // k counts how far the row was read, so the error log shows which access failed.
        int k = 0;

        try {
            if (row[0] == 0)
                return;
            k++;
            GameObject instance = createObject((byte) row[0]);
            k++;
            int x = row[1];
            k++;
            int y = row[2];
            // Boss objects skip behavior setup; hud.boss is set to the object just added at the
            // end of the list.
            if (instance.isBoss) {
                instance.configure(row);
                instance.setPosition(x, y);
                addObject(instance);
                hud.boss = (GameObject) objects.elementAt(objects.size() - 1);
                return;
            }
            if (row[3] != 0)
                instance.setVariant((byte) row[3]);
            k++;
            aiId = row[4];
            // initObjectParams has already placed the object and set its stats; it returns the
            // trailing columns as behavior parameters.
            int[] aiParams = initObjectParams(instance, row, 4);
            k = 0;
            // AI 0 needs 5 parameters, AI 1 to 3 need 1, AI 4 needs 19, and AI 5 and 6 need none.
            // A row that is too short throws, and the object is not added.
            switch (aiId) {
                case 0: {
                    k++;
                    int ai0 = aiParams[0];
                    k++;
                    int ai1 = aiParams[1];
                    k++;
                    int ai2 = aiParams[2];
                    k++;
                    int ai3 = aiParams[3];
                    k++;
                    aiRef = new MoveBehavior(instance, ai0, ai1, ai2, ai3, aiParams[4]);
                    break;
                }

                case 1:
                    k++;
                    aiRef = new WaitBehavior(instance, aiParams[0]);
                    break;

                case 2:
                    k++;
                    aiRef = new ShootBehavior(instance, aiParams[0]);
                    break;

                case 3:
                    k++;
                    aiRef = new TrackBehavior(instance, aiParams[0]);
                    break;

                case 4: {
                    k++;
                    int p0 = aiParams[0];
                    k++;
                    int p1 = aiParams[1];
                    k++;
                    int p2 = aiParams[2];
                    k++;
                    int p3 = aiParams[3];
                    k++;
                    int p4 = aiParams[4];
                    k++;
                    int p5 = aiParams[5];
                    k++;
                    int p6 = aiParams[6];
                    k++;
                    int p7 = aiParams[7];
                    k++;
                    int p8 = aiParams[8];
                    k++;
                    int p9 = aiParams[9];
                    k++;
                    int p10 = aiParams[10];
                    k++;
                    int p11 = aiParams[11];
                    k++;
                    int p12 = aiParams[12];
                    k++;
                    int p13 = aiParams[13];
                    k++;
                    int p14 = aiParams[14];
                    k++;
                    int p15 = aiParams[15];
                    k++;
                    int p16 = aiParams[16];
                    k++;
                    int p17 = aiParams[17];
                    k++;
                    aiRef = new PathBehavior(instance, p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12,
                            p13, p14, p15, p16, p17, aiParams[18]);
                    break;
                }

                case 5:
                    aiRef = new StillBehavior(instance);
                    break;

                case 6:
                    aiRef = new FollowBehavior(instance);
                    break;

                // Any other AI id, including 7 and 8, leaves the object without a behavior.
                default:
                    break;
            }
            instance.behavior = aiRef;
            instance.limitLeft = limitLeft;
            instance.limitRight = limitRight;
            instance.spawned = used;
            addObject(instance);
            return;
        } catch (Exception exception) {
            System.out.println((new StringBuffer("err aiId = ")).append(aiId).toString());
            System.out.println((new StringBuffer("err index = ")).append(k).toString());
            for (int l2 = 0; l2 < row.length; l2++)
                System.out.println((new StringBuffer("is[")).append(l2).append("] = ")
                        .append(row[l2]).toString());

            exception.printStackTrace();
        }
    }

    // AIの種類に応じてオブジェクトを初期化し、AI用パラメータを返す
    private int[] initObjectParams(GameObject gameobject, int[] amst, int eventFlag) {
        // Returns the AI parameter slice for the row after placing the object; AI ids 5 to 7
        // return null.
        if (amst == null)
            return null;
        int aiId = amst[4];
        int[] newArray = null;
        int x = amst[1];
        int y = amst[2];
        int index = 0;
        gameobject.setPosition(x, y);
        try {
            switch (aiId) {
                case 0:
                case 1:
                case 2:
                // AI 0 to 3 read action, speed, layer, hp and facing from columns 5 to 9 and pass
                // columns 10 onward as parameters.
                case 3: {
                    gameobject.initialAction = amst[5];
                    gameobject.speed = amst[6];
                    gameobject.setLayer(amst[7]);
                    int hp = amst[8];
                    if (hp == 0)
                        hp = 1;
                    // An hp of 0 counts as 1 before scaling by adjustByMode kind 1, so hp 3
                    // becomes 1, 3 or 4 for modes 0 to 2.
                    gameobject.hp = adjustByMode(1, hp);
                    gameobject.lastDirection = gameobject.facing = (byte) amst[9];
                    // A 15-column row yields 5 parameters, exactly what AI 0 reads.
                    newArray = new int[amst.length - 9 - 1];
                    for (index = 0; index < amst.length - 9 - 1; index++)
                        newArray[index] = amst[index + 9 + 1];
                    break;
                }

                // AI 4 and 8 read only the layer and pass columns 6 onward; AI 4 therefore needs
                // 25 columns.
                case 4:
                case 8:
                    gameobject.setLayer(amst[5]);
                    newArray = new int[amst.length - 5 - 1];
                    for (index = 0; index < amst.length - 5 - 1; index++)
                        newArray[index] = amst[index + 5 + 1];
                    break;

                // Here hp is not scaled by mode.
                case 5:
                case 6: {
                    gameobject.setLayer(amst[5]);
                    int hp = amst[6];
                    if (hp == 0)
                        hp = 1;
                    gameobject.hp = hp;
                    gameobject.lastDirection = gameobject.facing = (byte) amst[7];
                    newArray = null;
                    break;
                }

                // AI 7 additionally reads a spawn argument and an initial velocity from columns 8
                // to 10.
                case 7: {
                    gameobject.setLayer(amst[5]);
                    int hp = amst[6];
                    if (hp == 0)
                        hp = 1;
                    gameobject.hp = hp;
                    gameobject.lastDirection = gameobject.facing = (byte) amst[7];
                    gameobject.spawnArg = amst[8];
                    gameobject.velX = amst[9];
                    gameobject.velY = amst[10];
                    newArray = null;
                    break;
                }

                default:
                    break;
            }
        } catch (Exception exception) {
            System.out.println((new StringBuffer("InitMst err---AiID = ")).append(aiId).append(",  z = ")
                    .append(index).toString());
            exception.printStackTrace();
        }
        return newArray;
    }

    /**
     * Loads the type's sprites before construction so constructors can use the fields. Types with
     * no case, including 6 and 22 whose sprites do load, return null, and spawn then fails on that
     * null.
     */
    public GameObject createObject(byte type) {
        GameObject enemy = null;
        loadEnemySprites(type);
        try {
            enemy = switch (type) {
                case -11 -> new DianwangEnemy(this);
                case -10 -> new BossBulletEnemy(this);
                case -5 -> new Zako0aWeaponEnemy(this);
                case -4 -> new Shot(this);
                case -3 -> new ChasingEnemy(this);
                case -2 -> new ZidanEnemy(this);
                case -1 -> new BiaoEnemy(this);
                case 2 -> new Zako01Enemy(this);
                case 3 -> new WalkingEnemy(this);
                case 4 -> new Zako03Enemy(this);
                case 5 -> new WalkingEnemy2(this);
                case 7 -> new BonusEnemy(this);
                case 8 -> new ShootingEnemy(this);
                case 9 -> new BossEnemy(this);
                case 10 -> new JumpingEnemy(this);
                case 11 -> new Zako08Enemy(this);
                case 16 -> new AttackingEnemy(this);
                case 17 -> new SwingingEnemy(this);
                case 20 -> new WaveEnemy(this);
                case 21 -> new Boss3Enemy(this);
                case 23 -> new Boss03Enemy(this);
                case 24 -> new Boss04Enemy(this);
                case 25 -> new PlainEnemy(this);
                default -> enemy;
            };
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return enemy;
    }

    /**
     * stateTimer is reset before updateScene, so state setup starts counting from 0.
     */
    public void setState(int newState) {
        stateTimer = 0;
        state = newState;
        updateScene();
    }

    /**
     * RC4 key scheduling. The permutation starts as 0 to 255 and is shuffled using the key
     * repeated cyclically.
     */
    private void rc4Init(byte[] key) {
        for (int i = 0; i < 256; i++) {
            rc4State[i] = (byte) i;
        }


        int j = 0;
        for (int k = 0; k < 256; k++) {
            // + binds tighter than &, so this is (j + S[k] + key) & 0xff; sign-extended bytes
            // still give the right value modulo 256.
            j = j + rc4State[k] + key[k % key.length] & 0xff;
            byte swap = rc4State[k];
            rc4State[k] = rc4State[j];
            rc4State[j] = swap;
        }

        rc4I = 0;
        rc4J = 0;
    }

    /**
     * Multiplies by 147 and XORs each byte, walking from the last byte to the first with signed
     * bytes. Example: "A" gives 147 * 147 = 21609, then 21609 ^ 65 = 21544.
     */
    private static final int hashString(String s) {
        byte[] bytes = s.getBytes();
        int i = 147;
        try {
            int j = bytes.length;
            while (j > 0)
                i = (i *= 147) ^ bytes[--j];
        } catch (Exception exception) {
            return i;
        }
        return i;
    }

    /**
     * Returns 0 until the splash has unlocked, then the real clock.
     */
    public static long currentTimeMillis() {
        if (unlocked < 1)
            return 0;
        return System.currentTimeMillis();
    }

    // リソースはMIDletのクラスから開く（Java 9以降、java.baseのクラスからはクラスパスが見えない）
    public static InputStream newStream(Class owner, String s) {
        // Returns null until the splash has unlocked. A non-null owner opens the path unchanged;
        // with a null owner a leading slash is added first.
        if (unlocked < 1)
            return null;
        if (owner != null)
            return ShinobiCanvas.class.getResourceAsStream(s);
        else {
            if (!s.startsWith("/"))
                s = (new StringBuffer("/")).append(s).toString();
            return ShinobiCanvas.class.getResourceAsStream(s);
        }
    }

    /**
     * Maps each character c at index i to (c - 1) ^ i, since - binds tighter than ^. For example
     * 'c' at index 1 gives 'b' ^ 1 = 'c'.
     */
    private String unscramble(String s) {
        char[] chars = new char[s.length()];
        s.getChars(0, s.length(), chars, 0);
        int key = 0;
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] - 1 ^ key++);
        }

        return new String(chars);
    }

    /**
     * RC4 keystream: XORs length bytes of src into dst and saves the indices so a later call
     * continues the same stream.
     */
    private void rc4Crypt(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length) {
        int x = rc4I;
        int y = rc4J;
        for (int l = 0; l < length; l++) {
            x = x + 1 & 0xff;
            y = y + rc4State[x] & 0xff;
            byte swap = rc4State[x];
            rc4State[x] = rc4State[y];
            rc4State[y] = swap;
            dst[dstOffset + l] = (byte) (src[srcOffset + l] ^ rc4State[rc4State[x] + rc4State[y] & 0xff]);
        }

        rc4I = x;
        rc4J = y;
    }

    /**
     * SHA-1 standard initial values, an empty 64-byte block buffer and an 80-word schedule;
     * required before each new digest because sha1Finish drops the buffers.
     */
    private final void sha1Init() {
        sha1H0 = 0x67452301;
        sha1H1 = 0xefcdab89;
        sha1H2 = 0x98badcfe;
        sha1H3 = 0x10325476;
        sha1H4 = 0;
        byteCount = 0L;
        bufferPos = 0;
        sha1H4 = 0xc3d2e1f0;
        messageBuffer = new byte[64];
        tempBuffer = new int[80];
    }

    /**
     * Writes value in big-endian order into four bytes starting at offset.
     */
    private static void putWord(byte[] out, int offset, int value) {
        out[offset] = (byte) (value >>> 24 & 0xff);
        out[offset + 1] = (byte) (value >>> 16 & 0xff);
        out[offset + 2] = (byte) (value >>> 8 & 0xff);
        out[offset + 3] = (byte) (value & 0xff);
    }

    /**
     * 32-bit left rotation; bits must be 1 to 31.
     */
    private static final int leftRotate(int value, int bits) {
        return value << bits | value >>> 32 - bits;
    }

    /**
     * Compresses one 64-byte block: reads 16 big-endian words, expands them to 80, runs four
     * 20-round groups with the SHA-1 constants and adds the result into the chaining values.
     */
    private void sha1Compress(byte[] block, int offset) {
        int[] w = tempBuffer;
        int pos = offset;
        for (int n = 0; n < 16; n++) {
            // The top byte needs no mask because shifting left by 24 drops its sign bits.
            w[n] = block[pos] << 24 | (block[pos + 1] & 0xff) << 16 | (block[pos + 2] & 0xff) << 8 |
                    block[pos + 3] & 0xff;

            pos += 4;
        }

        for (int n = 16; n < 80; n++)
            w[n] = leftRotate(
                    w[n - 3] ^ w[n - 8] ^ w[n - 14] ^ w[n - 16], 1);

        int a = sha1H0;
        int b = sha1H1;
        int c = sha1H2;
        int d = sha1H3;
        int e = sha1H4;
        int t;

        for (t = 0; t < 20; t++) {
            int temp = e + (b & (c ^ d) ^ d) + leftRotate(a, 5) +
                    w[t] + 1518500249;
            e = d;
            d = c;
            c = leftRotate(b, 30);
            b = a;
            a = temp;
        }

        for (; t < 40; t++) {
            int temp = e + (b ^ c ^ d) + leftRotate(a, 5) + w[t] +
                    1859775393;
            e = d;
            d = c;
            c = leftRotate(b, 30);
            b = a;
            a = temp;
        }

        for (; t < 60; t++) {
            int temp = e + (b & c | b & d | c & d) +
                    leftRotate(a, 5) + w[t] - 1894007588;
            e = d;
            d = c;
            c = leftRotate(b, 30);
            b = a;
            a = temp;
        }

        for (; t < 80; t++) {
            int temp = e + (b ^ c ^ d) + leftRotate(a, 5) + w[t] -
                    899497514;
            e = d;
            d = c;
            c = leftRotate(b, 30);
            b = a;
            a = temp;
        }

        sha1H0 += a;
        sha1H1 += b;
        sha1H2 += c;
        sha1H3 += d;
        sha1H4 += e;
        // Counts 512 bits per block; sha1Finish adds the buffered tail to it.
        byteCount += 512L;
    }

    /**
     * Pads with 0x80, zeros and the 64-bit bit length, compresses, then writes the 20-byte digest.
     * After the buffers are dropped, a second call only rewrites the same digest.
     */
    private final void sha1Finish(byte[] out, int offset) {
        byte[] buffer = messageBuffer;
        if (buffer != null) {
            int pos = bufferPos;
            // For 23 bytes that never filled a block: 0 + 23 * 8 = 184 bits.
            long bits = byteCount + (pos << 3);
            buffer[pos++] = Byte.MIN_VALUE;
            // If the 0x80 byte lands past position 56, the length no longer fits, so an extra
            // padded block is compressed first.
            if (pos > 56) {
                for (; pos < 64; buffer[pos++] = 0) ;
                sha1Compress(buffer, 0);
                pos = 0;
            }
            for (; pos < 56; buffer[pos++] = 0) ;
            putWord(buffer, 56, (int) (bits >> 32));

            putWord(buffer, 60, (int) bits);
            sha1Compress(buffer, 0);
            messageBuffer = null;
            tempBuffer = null;
        }
        putWord(out, offset, sha1H0);
        putWord(out, offset + 4, sha1H1);
        putWord(out, offset + 8, sha1H2);
        putWord(out, offset + 12, sha1H3);
        putWord(out, offset + 16, sha1H4);
    }

    private final byte[] sha1Digest() {
        byte[] digest = new byte[20];
        sha1Finish(digest, 0);
        return digest;
    }

    /**
     * Fills any partial block first, compresses whole 64-byte blocks straight from input, then
     * buffers the remainder. Input shorter than the space left in the buffer goes straight to the
     * final copy.
     */
    private final void sha1Update(byte[] input, int offset, int length) {
        if (bufferPos > 0) {
            int k = 64 - bufferPos;
            if (length >= k) {
                System.arraycopy(input, offset, messageBuffer, bufferPos, k);

                sha1Compress(messageBuffer, 0);
                bufferPos = 0;
                offset += k;
                length -= k;
            }
        }
        for (; length >= 64; length -= 64) {
            sha1Compress(input, offset);
            offset += 64;
        }
        System.arraycopy(input, offset, messageBuffer, bufferPos, length);
        bufferPos += length;
    }

    /**
     * Returns null when nothing is current or while the splash has not unlocked.
     */
    public static Displayable getCurrentDisplayable() {
        Displayable displayable = Display.getDisplay(midlet).getCurrent();
        if (displayable == null)
            return null;
        if (unlocked < 1)
            return null;
        else
            return Display.getDisplay(midlet).getCurrent();
    }

    private void incrementCounter() {
        unlocked = unlocked + 1;
    }

    /**
     * Reads a big-endian 32-bit int from four bytes.
     */
    private static int readInt(byte[] bytes, int offset) {
        return (bytes[offset] & 0xff) << 24 | (bytes[offset + 1] & 0xff) << 16 |
                (bytes[offset + 2] & 0xff) << 8 | bytes[offset + 3] & 0xff;
    }

    // SHA-1で作った鍵でRC4復号し、末尾20バイトのSHA-1で内容を検証する
    private byte[] decryptData(byte[] key, byte[] blob) {
        // Blob layout: byte 0 is keyTag, bytes 1 to 7 salt the key, the rest is encrypted. The
        // plaintext holds a size, a marker of -1, the payload and a 20-byte SHA-1. For a 2058-byte
        // blob: 2050 plaintext bytes, 2030 checked bytes, 2022 payload bytes.
        int j = blob.length;
        if (j < 36 || blob[0] != keyTag)
            throw new IllegalArgumentException();

        // The RC4 key is the SHA-1 of bytes 1 to 7 followed by the caller's key.
        sha1Init();
        sha1Update(blob, 1, 7);
        sha1Update(key, 0, key.length);
        rc4Init(sha1Digest());
        byte[] plain = new byte[j - 8];
        rc4Crypt(blob, 8, plain, 0, j - 8);
        // The checksum covers the eight header bytes and the plaintext before its last 20 bytes;
        // any mismatch throws.
        sha1Init();
        sha1Update(blob, 0, 8);
        sha1Update(plain, 0, j - 28);
        byte[] check = sha1Digest();
        for (int k = 0; k < 20; k++)
            if (check[k] != plain[j - 28 + k])
                throw new IllegalArgumentException();

        // The declared size must be at least the payload length, or the copy below throws.
        int size = readInt(plain, 0);
        int marker = readInt(plain, 4);
        byte[] result = new byte[size];
        if (marker != -1)
            throw new IllegalArgumentException();
        System.arraycopy(plain, 8, result, 0, j - 36);
        return result;
    }

    /**
     * Builds a 16-byte key from the first eight bytes of two unscrambled literals and decrypts
     * data with it; any failure returns null.
     */
    private byte[] loadKey() {
        try {
            byte[] key = new byte[16];
            System.arraycopy(unscramble("gf1fbgdf").getBytes(), 0, key, 0, 8);
            System.arraycopy(unscramble("152814h3").getBytes(), 0, key, 8, 8);
            return decryptData(key, data);
        } catch (Exception localException) {
            return null;
        }
    }

    // 先頭80バイトは20個の整数、残りはスプラッシュ画像
    private void loadBank() {
        try {
            // A null result makes the first data access throw, which lands in the catch and ends
            // the MIDlet.
            data = loadKey();
            int i = 0;
            // Each 4-byte big-endian int becomes its decimal string.
            for (int j = 0; j < strings.length; j++) {
                strings[j] = (new StringBuffer()).append("").append(
                        (data[i] & 0xff) << 24 | (data[i + 1] & 0xff) << 16 |
                                (data[i + 2] & 0xff) << 8 | data[i + 3] & 0xff).toString();
                i += 4;
            }
            // Bytes after the first 80 hold the splash image; the plaintext is dropped once it is
            // decoded.
            splash = Image.createImage(data, 80, data.length - 80);
            data = null;
            if (splash == null)
                midlet.notifyDestroyed();
        } catch (Exception localException) {
            // Any failure ends the MIDlet rather than running without the splash data.
            data = null;
            midlet.notifyDestroyed();
        }
    }

    /**
     * Draws black copies one pixel up, left, right and down, then white text on top, giving an
     * outline. Anchor 20 is LEFT | TOP.
     */
    private static final void DrawEffect(Graphics gObj, String s, int x, int y) {
        gObj.setColor(0);
        gObj.drawString(s, x, y - 1, 20);
        gObj.drawString(s, x - 1, y, 20);
        gObj.drawString(s, x + 1, y, 20);
        gObj.drawString(s, x, y + 1, 20);
        gObj.setColor(0xffffff);
        gObj.drawString(s, x, y, 20);
    }

    /**
     * Throws ClassCastException if the stored MIDlet is not a ShinobiMidlet; run swallows that.
     */
    public void startMidlet()
            throws Exception {
        ((ShinobiMidlet) midlet).initGame();
        ((ShinobiMidlet) midlet).showGame();
    }

    private void updateFrame() {
    }

    /**
     * Splash constructor. The static elapsed counter is reset and the blob decrypted before the
     * canvas is made current, so paint has the image on its first call.
     */
    public ShinobiCanvas(MIDlet dlet, int width, int height) {
        frameDelay = 64;
        maxTime = 2048L;
        elapsed = 0L;
        midlet = dlet;
        loadBank();
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * Repaints once per 64 ms frame while the canvas is shown, adding 64 to elapsed per shown
     * frame, so 32 shown frames pass before the counter unlocks and the game starts. While hidden,
     * the loop spins without advancing.
     */
    public void run() {
        while (elapsed < maxTime) {
            if (isShown()) {
                long frameStart = System.currentTimeMillis();
                updateFrame();
                repaint();
                serviceRepaints();
                int spent = (int) (System.currentTimeMillis() - frameStart);
                // A frame that ran past frameDelay still counts as frameDelay but gets no sleep.
                if (spent < frameDelay) {
                    try {
                        Thread.sleep(frameDelay - spent);
                    } catch (Exception exception) {
                    }
                    elapsed += (long) frameDelay;
                    continue;
                }
                elapsed += (long) frameDelay;
            }
        }
        // Unlocks the stream and clock gates before the game is started, so game setup can open
        // resources.
        incrementCounter();
        try {
            startMidlet();
        } catch (Exception exception1) {
        }
    }

    /**
     * Runs the splash loop on its own thread.
     */
    public void start() {
        new Thread(this).start();
    }

    /**
     * During the splash, each call unscrambles one more strings entry until all 20 are done, then
     * draws the splash centred on black (anchor 3 is HCENTER | VCENTER). After unlock it draws
     * nothing.
     */
    public void paint(Graphics graphics) {
        if (unlocked < 1) {
            if (paintCount < 20) {
                strings[paintCount] = unscramble(strings[paintCount]);
                paintCount++;
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setColor(0xffffff);
            if (splash != null)
                graphics.drawImage(splash, getWidth() / 2, getHeight() / 2, 3);
            return;
        }
    }

    // 保存済みトークンと復号した文字列のハッシュを比較する
    public static boolean checkToken6() {
        // Returns true when the token differs from the hash minus elapsed, so the result depends
        // on elapsed having reached its final splash value.
        return token6 != hashString(strings[6]) - elapsed;
    }

    /**
     * Same comparison for entry 2; token2 is an int compared as a long.
     */
    public static boolean checkToken2() {
        return token2 != hashString(strings[2]) - elapsed;
    }

    /**
     * Same comparison for entry 9 against the long token9.
     */
    public static boolean checkToken9() {
        return token9 != hashString(strings[9]) - elapsed;
    }
}
