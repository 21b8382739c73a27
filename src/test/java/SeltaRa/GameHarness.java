package SeltaRa;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

import unnamed.SceneHost;

// MicroEmulator の中でゲームを動かすテストの土台。
// ライセンス確認を通った状態をリフレクションで作り、TestMidlet から initGame()/showGame() で始める。
final class GameHarness {

    static GameContext game;

    private GameHarness() {
    }

    // ShinobiCanvas の静的なライセンス状態を「確認済み」にする
    static void passLicence() {
        try {
            String[] strings = (String[]) get(null, ShinobiCanvas.class, "strings");
            Method hash = ShinobiCanvas.class.getDeclaredMethod("hashString", String.class);
            hash.setAccessible(true);
            set(ShinobiCanvas.class, "unlocked", 1);
            set(ShinobiCanvas.class, "elapsed", 0L);
            for (int i = 0; i < strings.length; i++) {
                strings[i] = "test" + i;
            }
            set(ShinobiCanvas.class, "token2", hash.invoke(null, strings[2]));
            set(ShinobiCanvas.class, "token6", hash.invoke(null, strings[6]));
            set(ShinobiCanvas.class, "token9", (long) (Integer) hash.invoke(null, strings[9]));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // ゲームを起動する（freshStores なら前回のレコードストアを消してから）。
    // 起動後はゲームのスレッドを止め、frame() で1フレームずつ進める。
    static GameContext start(boolean freshStores) throws Exception {
        TestMidlet.instance = null;
        Headless.main(new String[]{"--rms", "file", "--appclassloader", "system", "SeltaRa.TestMidlet"});
        if (freshStores) {
            for (String name : new String[]{"Shinobi13", "Setting13", "Rank13"}) {
                try {
                    RecordStore.deleteRecordStore(name);
                } catch (Exception e) {
                }
            }
        }
        waitFor(() -> TestMidlet.instance != null
                && Display.getDisplay(TestMidlet.instance).getCurrent() instanceof GameContext, 5000);
        game = (GameContext) Display.getDisplay(TestMidlet.instance).getCurrent();
        set(game, SceneHost.class, "running", false);
        Thread.sleep(200);
        return game;
    }

    // サウンドを使う答えでメニューまで進める
    static GameContext toMenu(boolean freshStores) throws Exception {
        start(freshStores);
        tap(FIRE);
        runUntil(() -> game.getSceneId() == 0x1001 && !loading(), 100);
        frame();
        return game;
    }

    // タイトルから決定キーでメインメニューを開く
    static ShinobiMenuState mainMenu() throws Exception {
        toMenu(true);
        ShinobiMenuState m = menu();
        runUntil(() -> m.subState == 1, 40);
        tap(FIRE);
        runUntil(() -> m.subState == 1, 20);
        return m;
    }

    // メニューから New Game と同じく playerStats を置き、stage を始めてステージ名を閉じる
    static ShinobiCanvas play(int stage, int lives) throws Exception {
        toMenu(true);
        int[] stats = menu().playerStats;
        java.util.Arrays.fill(stats, 0);
        stats[11] = stage;
        stats[13] = lives;
        game.setState(0x1002);
        game.showScene();
        runUntil(() -> game.player != null && game.player.state == 1, 30);
        press(FIRE);
        runUntil(() -> game.player.state == 2, 40);
        release(FIRE);
        frames(31);
        return game.player;
    }

    static ShinobiMenuState menu() throws Exception {
        return (ShinobiMenuState) get(game, "titleScene");
    }

    static boolean loading() {
        try {
            return (Boolean) get(game, SceneHost.class, "loading");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // 1フレーム進めて、240x320の画像に描画する
    static Image frame() {
        Image screen = Image.createImage(240, 320);
        try {
            call(game, SceneHost.class, "step");
            call(game, SceneHost.class, "paint", screen.getGraphics());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return screen;
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    // 条件が満たされるまでフレームを進める
    static void runUntil(BooleanSupplier condition, int maxFrames) {
        for (int i = 0; i < maxFrames && !condition.getAsBoolean(); i++) {
            frame();
        }
        assertTrue("condition not reached in " + maxFrames + " frames", condition.getAsBoolean());
    }

    static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("condition not reached in " + millis + " ms", condition.getAsBoolean());
    }

    // キーを押して1フレーム進め、離す
    static void tap(int keyCode) {
        press(keyCode);
        frame();
        release(keyCode);
    }

    static void press(int keyCode) {
        key("keyPressed", keyCode);
    }

    static void release(int keyCode) {
        key("keyReleased", keyCode);
    }

    private static void key(String method, int keyCode) {
        try {
            call(game, SceneHost.class, method, keyCode);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static final int FIRE = Canvas.KEY_NUM5;

    // リフレクションでフィールドを読む（owner はフィールドを宣言したクラス）
    static Object get(Object target, Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    static Object get(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                return get(target, c, name);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void set(Object target, Class<?> owner, String name, Object value) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    static void set(Class<?> owner, String name, Object value) throws Exception {
        set(null, owner, name, value);
    }

    static Object call(Object target, Class<?> owner, String name, Object... args) throws Exception {
        for (Method m : owner.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
