/*
 * Runs the game on its own thread: each frame, under this object's lock, step publishes the keys
 * gathered by the key callbacks to ImageLoader and advances one phase, the sound prompt, scene
 * loading or the running scene, then repaints and sleeps toward a 66 ms frame. Subclasses supply
 * the hook for each phase. showScene switches to loading, and exitScene either loads the scene
 * whose id changed or ends the MIDlet. hideNotify pauses updates and showNotify resumes them.
 * Record stores are opened once and addressed by store index and zero-based record number.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// ゲーム画面の土台: フレームループ、キー入力、シーンの切り替えと読み込みバー、レコードストア
public abstract class SceneHost extends SoftKeyScreen implements Runnable {

    protected final MIDlet parent;
    protected int sceneId = 0x1000;     // 現在のシーン（最初はタイトルの読み込み）
    protected int progress;             // 読み込みバーの進み具合
    /**
     * Scene id when the running scene last stepped; exitScene compares it with sceneId to tell a
     * scene change from quitting.
     */
    private int runningScene;
    private boolean prompting = true;   // タイトル前のサウンド確認中
    private boolean loading;            // シーンの読み込み中
    private boolean paused;
    private boolean running;
    /**
     * Keys currently down; pressedKeys holds those pressed since the last step.
     */
    private int heldKeys;
    private int pressedKeys;
    private RecordStore[] stores;

    public SceneHost(MIDlet parent) {
        this.parent = parent;
        setFullScreenMode(true);
    }

    public abstract void setScreenSize();

    public abstract boolean handleKeys();

    public abstract void paintFrame(Graphics g);

    public abstract void updateState();

    public abstract void paintState(Graphics g);

    public abstract void onStateExit();

    public abstract boolean updateTransition();

    public abstract void paintHud(Graphics g);

    public abstract void onTimer();

    public abstract void paintPaused(Graphics g);

    public abstract void onResume();

    public final int getSceneId() {
        return sceneId;
    }

    public final void start() {
        running = true;
        new Thread(this).start();
    }

    public final void run() {
        // Runs once on the game thread before the first frame.
        setScreenSize();
        while (running) {
            long frameStart = System.currentTimeMillis();
            // step, paint and the key callbacks all lock this object, so keys cannot change in the
            // middle of a step.
            synchronized (this) {
                step();
            }
            repaint();
            // Waits for paint to finish so the frame time includes drawing.
            serviceRepaints();
            long spent = System.currentTimeMillis() - frameStart;
            try {
                // Aims at 66 ms from the frame's start, never under 10 ms: a 50 ms frame sleeps
                // 16, a 70 ms frame sleeps 10.
                Thread.sleep(Math.max(10, 66 - spent));
            } catch (InterruptedException e) {
            }
        }
    }

    // 1フレーム分の処理
    private void step() {
        // keysHeld gets only new presses and keyState also includes them, so a tap released within
        // one frame still counts as held once; clearing pressedKeys reports each press once.
        ImageLoader.keysHeld = pressedKeys;
        ImageLoader.keyState = heldKeys | pressedKeys;
        pressedKeys = 0;
        // While paused the keys are still consumed but nothing advances.
        if (paused) {
            return;
        }
        if (prompting) {
            // The prompt phase ends once handleKeys returns true.
            prompting = !handleKeys();
        } else if (loading) {
            // Loading ends once updateTransition returns true; only then does the scene start
            // stepping.
            loading = !updateTransition();
        } else {
            runningScene = sceneId;
            updateState();
        }
    }

    protected final synchronized void paint(Graphics g) {
        // Clipped to the 240 by 320 screen.
        g.setClip(0, 0, 240, 320);
        if (prompting) {
            paintFrame(g);
        } else if (loading) {
            // Loading draws a black background under the HUD.
            fillBackground(g, 0);
            paintHud(g);
        } else if (paused) {
            paintPaused(g);
        } else {
            paintState(g);
        }
        drawSoftKeys(g);
    }

    public static void fillBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    // 現在のシーン番号のシーンを読み込みバー付きで始める
    public final void showScene() {
        runningScene = sceneId;
        // The loading bar restarts at zero for each scene.
        progress = 0;
        loading = true;
    }

    // 今のシーンを抜ける: シーン番号が変わっていればそのシーンへ、変わっていなければゲームを終える
    public final void exitScene() {
        onStateExit();
        // A changed sceneId means a subclass picked another scene; an unchanged one ends the game.
        if (sceneId != runningScene) {
            showScene();
        } else {
            // Stops the frame loop and all sound, then tells the MIDlet it is done.
            running = false;
            SoundManager.getInstance().stopAll();
            parent.notifyDestroyed();
        }
    }

    // 新しいシーンを前のシーンのキー入力を持ち越さずに始める
    public final void resetScene() {
        // Clears both local and published keys so nothing carries into the new scene.
        heldKeys = 0;
        pressedKeys = 0;
        ImageLoader.keyState = 0;
        ImageLoader.keysHeld = 0;
    }

    protected final void hideNotify() {
        // Stops updates; onTimer runs as the pause hook.
        paused = true;
        onTimer();
    }

    protected final void showNotify() {
        // onResume runs only after a real pause.
        if (paused) {
            paused = false;
            onResume();
        }
    }

    protected final synchronized void keyPressed(int keyCode) {
        // A press sets both sets but a release clears only held keys, so a quick tap still shows
        // in pressedKeys at the next step.
        int bits = keyBits(keyCode);
        heldKeys |= bits;
        pressedKeys |= bits;
    }

    protected final synchronized void keyReleased(int keyCode) {
        heldKeys &= ~keyBits(keyCode);
    }

    private int keyBits(int keyCode) {
        // Number keys, star, pound and the codes -6 and -7 get fixed bits; a key matched here
        // never reaches getGameAction.
        switch (keyCode) {
            case KEY_NUM0: return 0x1;
            case KEY_NUM1: return 0x2;
            case KEY_NUM2: return 0x1000;
            case KEY_NUM3: return 0x8;
            case KEY_NUM4: return 0x2000;
            case KEY_NUM5: return 0x10000;
            case KEY_NUM6: return 0x4000;
            case KEY_NUM7: return 0x80;
            case KEY_NUM8: return 0x8000;
            case KEY_NUM9: return 0x200;
            case KEY_STAR: return 0x400;
            case KEY_POUND: return 0x800;
            case -6: return 0x20000;
            case -7: return 0x40000;
            default:
                break;
        }
        switch (getGameAction(keyCode)) {
            case UP: return 0x4;
            case DOWN: return 0x100;
            case LEFT: return 0x10;
            case RIGHT: return 0x40;
            case FIRE: return 0x20;
            default: return 0;
        }
    }

    // レコードストアを開き、それぞれに指定数のレコードを用意する
    protected final void openStores(String[] names, int[] recordCounts) {
        // Each store is created if missing and padded with empty records up to its count; a
        // failure is printed and leaves that slot null.
        stores = new RecordStore[names.length];
        for (int i = 0; i < names.length; i++) {
            try {
                stores[i] = RecordStore.openRecordStore(names[i], true);
                while (stores[i].getNumRecords() < recordCounts[i]) {
                    stores[i].addRecord(null, 0, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // レコードを読む（空ならnull）
    public final byte[] readData(int store, int record) {
        try {
            // RecordStore numbers records from 1, hence record + 1; any failure gives null.
            return stores[store].getRecord(record + 1);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void writeData(int store, int record, byte[] data) {
        try {
            // Record number shifts by one as in readData; failures are printed and ignored.
            stores[store].setRecord(record + 1, data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
