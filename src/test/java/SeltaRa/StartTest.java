/*
 * Starts the MIDlet through the harness and checks the first scenes: the game canvas becomes
 * current on the sound prompt (0x1000), a soft key there sets sound and leads to the title scene
 * (0x1001), and the loading bar ends on title state 0. Key presses must show up as bits in two
 * static fields, one set only on the press frame and one held while the key stays down. Records
 * written by one start must be readable after the MIDlet starts again.
 */
package SeltaRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

import unnamed.ImageLoader;
import unnamed.SceneHost;
import unnamed.SoundManager;

// 起動: ライセンス確認の後、initGame()/showGame() でゲーム画面が表示され、サウンド確認から動き出す
public class StartTest {

    @Test
    public void gameStartsBehindTheLicenceCheckAndRunsTheSoundPrompt() throws Exception {
        GameContext game = GameHarness.start(true);
        assertSame(game, Display.getDisplay(TestMidlet.instance).getCurrent());
        assertEquals(0x1000, game.getSceneId());

        // 右ソフトキー: サウンドなし。次のフレームで確認を終え、タイトルを読み込む
        GameHarness.tap(GameHarness.SOFT_RIGHT);
        assertTrue(!SoundManager.getInstance().getMusicOn() && !SoundManager.getInstance().getSeOn());
        // Two frames finish the prompt and begin loading the title, which reads six strings from
        // /UIText.bin.
        GameHarness.frame();
        GameHarness.frame();
        assertEquals(0x1001, game.getSceneId());
        assertEquals("/UIText.bin is read", 6, game.uiText.length);

        // 読み込みバーが満ちるとメニューのタイトル画面になる
        GameHarness.runUntil(() -> progress(game) >= 110, 20);
        GameHarness.frame();
        assertEquals(0, ((ShinobiMenuState) GameHarness.get(game, "titleScene")).state);
    }

    @Test
    public void keysReachTheScenesAsTheirBits() throws Exception {
        GameHarness.start(true);
        // Each row pairs a key with the bit the scenes read: up 0x1000, down 0x8000, left 0x2000,
        // right 0x4000, fire 0x10000, soft keys 0x20000 and 0x40000.
        int[][] keys = {
                {javax.microedition.lcdui.Canvas.KEY_NUM2, 0x1000}, {javax.microedition.lcdui.Canvas.KEY_NUM8, 0x8000},
                {javax.microedition.lcdui.Canvas.KEY_NUM4, 0x2000}, {javax.microedition.lcdui.Canvas.KEY_NUM6, 0x4000},
                {GameHarness.FIRE, 0x10000}, {GameHarness.SOFT_LEFT, 0x20000}, {GameHarness.SOFT_RIGHT, 0x40000}};
        for (int[] key : keys) {
            GameHarness.press(key[0]);
            GameHarness.frame();
            assertEquals(key[1], ImageLoader.keysHeld);
            assertEquals(key[1], ImageLoader.keyState);
            GameHarness.frame();
            assertEquals("pressed only on its first frame", 0, ImageLoader.keysHeld);
            assertEquals("held while down", key[1], ImageLoader.keyState);
            GameHarness.release(key[0]);
            GameHarness.frame();
            assertEquals(0, ImageLoader.keyState);
        }
    }

    @Test
    public void recordsWrittenAreReadAfterTheMidletStartsAgain() throws Exception {
        // start(true) begins with an empty settings record, while start(false) keeps what the
        // first run wrote.
        GameContext first = GameHarness.start(true);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.frames(2);
        assertNull("a new user's settings record is empty", first.readData(1, 0));
        first.writeData(1, 0, new byte[]{7, 1, 2});

        GameContext second = GameHarness.start(false);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.frames(2);
        assertEquals(3, second.readData(1, 0).length);
        assertEquals(7, second.readData(1, 0)[0]);
    }

    static int progress(SceneHost host) {
        try {
            // Reads the loading progress from SceneHost's private field.
            return (Integer) GameHarness.get(host, SceneHost.class, "progress");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
