/*
 * Drives the menu scene through real key taps and frames, checking state numbers, drawn ink and
 * stored records. The title toggles sound and leads to the six-item main menu, whose screens are
 * opened in turn. The pause menu, save prompts, the slot choice and the ending with name entry are
 * covered as well. Helpers wait for a state, move the cursor to an index and count pixels near a
 * colour. Each flow relies on GameHarness's shared game and menu, and on the order of taps, since
 * each tap moves the state machine one step.
 */
package SeltaRa;

import static SeltaRa.GameHarness.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.SceneHost;
import unnamed.SoundManager;

// メニュー: タイトル、メインメニューの各画面、ポーズ、保存と続き、名前入力、エンディング
public class MenuTest {

    /**
     * Number keys 8, 2 and 6 act as down, up and right in the menus.
     */
    static final int DOWN = Canvas.KEY_NUM8, UP = Canvas.KEY_NUM2, RIGHT = Canvas.KEY_NUM6;

    // 色 rgb か other に近い点の数 (menu.dat の文字は濃い色 0x201810、ヘルプの文は黒; 字形の縁はぼかされることがある)
    static int ink(Image screen, int rgb, int other) {
        // The buffer covers the whole 240×320 screen, so the count is over every pixel.
        int[] pixels = new int[240 * 320];
        screen.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        int n = 0;
        for (int p : pixels) {
            n += near(p, rgb) || near(p, other) ? 1 : 0;
        }
        return n;
    }

    /**
     * Each of the three colour bytes must lie within 0x30 of the target: 0x282018 is near 0x201810
     * (each byte is off by 8), but 0x602018 fails on its red byte (off by 0x40).
     */
    static boolean near(int p, int rgb) {
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((p >> shift & 0xff) - (rgb >> shift & 0xff)) > 0x30) {
                return false;
            }
        }
        return true;
    }

    /**
     * Six frames give the screen time to draw its text before the ink is counted, and more than 20
     * dark pixels count as words being shown.
     */
    static void assertWords(int state) throws Exception {
        assertEquals(state, menu().state);
        frames(6);
        assertTrue("words on screen " + state, ink(frame(), 0x201810, 0) > 20);
    }

    /**
     * Waits for the main menu (state 1) to settle, then steps the cursor one row at a time toward
     * the index before confirming. An index past the last item would keep this loop running.
     */
    static void choose(ShinobiMenuState m, int index) {
        runUntil(() -> m.state == 1 && m.subState == 1, 20);
        while (m.cursors[0] != index) {
            tap(m.cursors[0] < index ? DOWN : UP);
        }
        tap(FIRE);
    }

    @Test
    public void titleAnimatesTogglesSoundAndOpensTheScrollingMainMenu() throws Exception {
        start(true);
        tap(FIRE);
        runUntil(() -> game.getSceneId() == 0x1001 && !loading(), 40);
        ShinobiMenuState m = menu();
        assertEquals(0, m.state);
        Panel logo = m.panels[0];
        runUntil(() -> logo.fields[1] == 1, 20);
        runUntil(() -> m.subState == 1, 20);
        int scroll = m.scrollOffset;
        frames(2);
        // Two frames move the title strip by exactly 10.
        assertEquals("the strip scrolls", scroll + 10, m.scrollOffset);
        assertTrue("title text", ink(frame(), 0xffffff, 0xffffff) > 20);

        // The left soft key on the title toggles sound: flag 1 becomes 1 (off), both music and
        // effects stop, and byte 1 of the settings record matches. A second tap turns both back
        // on.
        tap(SOFT_LEFT);
        assertEquals(1, m.saveFlags[1]);
        assertFalse(SoundManager.getInstance().getMusicOn() || SoundManager.getInstance().getSeOn());
        assertEquals("kept in Setting13", 1, game.readData(1, 0)[1]);
        tap(SOFT_LEFT);
        assertTrue(SoundManager.getInstance().getMusicOn() && SoundManager.getInstance().getSeOn());

        tap(FIRE);
        runUntil(() -> m.subState == 1, 20);
        assertWords(1);
        for (int i = 0; i < 6; i++) {
            tap(DOWN);
        }
        assertEquals("six items: start, scores, settings, help, about, exit", 5, m.cursors[0]);
        // Six taps from the top leave the cursor on item 5. With five rows visible, the list has
        // scrolled by one.
        assertEquals("five show, the list scrolls", 1, get(m, "scrollTop"));
        frame();

        // メニューシートは求められたグループ、ポーズ、アニメーションの値を返す
        SpriteSheetLoader sheet = m.uiSprites;
        // Hitboxes for group 1, pose 0 come back as three x,y pairs.
        assertArrayEquals(new short[][]{{20, 45}, {20, 125}, {20, 205}}, sheet.getHitboxes(1, 0, 2));
        assertArrayEquals(new short[]{72, 58, 12, 14}, sheet.getBounds(0, 4, 1, 2));
        Image screen = Image.createImage(240, 320);
        int[] background = new int[2];
        sheet.drawAnimation(screen.getGraphics(), 0, 0, null, 1, 1, background, 0, false);
        // More than 48000 of the 76800 pixels must take group 1's background colour.
        assertTrue("group 1's background", ink(screen, 0x182040, 0x182040) > 240 * 200);
        int[] cursor = new int[2];
        // Twelve draws pass every keyframe of animation 3 in group 0. Because it does not loop,
        // the frame counter stays at keyframe 1.
        for (int i = 0; i < 12; i++) {
            sheet.drawAnimation(screen.getGraphics(), 0, 0, null, 0, 3, cursor, 0, false);
        }
        assertEquals("no loop: stays on the last keyframe", 1, cursor[0]);
    }

    @Test
    public void mainMenuScreensWorkForANewUserAndExitEndsTheGame() throws Exception {
        ShinobiMenuState m = mainMenu();
        choose(m, 1);
        runUntil(() -> m.subState == 1, 20);
        assertWords(3);
        // A new user's best-score table starts with 6000 as the score of its first row.
        assertEquals(6000, ((int[][][]) get(m, "tables"))[0][0][3]);
        tap(FIRE);
        assertEquals(1, m.state);

        choose(m, 2);
        assertWords(4);
        tap(FIRE);
        // On the settings screen, FIRE on the first row turns music off, and DOWN then FIRE sets
        // volume flag 2, which maps to level 90. All three flags land in the settings record as 0,
        // 1, 2.
        assertEquals("music off", 1, m.saveFlags[1]);
        assertFalse(SoundManager.getInstance().getMusicOn() || SoundManager.getInstance().getSeOn());
        tap(DOWN);
        tap(FIRE);
        assertEquals("volume loud", 2, m.saveFlags[2]);
        assertEquals(90, SoundManager.getVolume());
        assertArrayEquals("kept in Setting13", new byte[]{0, 1, 2}, game.readData(1, 0));
        tap(SOFT_RIGHT);
        assertEquals(1, m.state);

        choose(m, 3);
        runUntil(() -> m.subState == 1, 20);
        assertWords(5);
        assertEquals("help is paged", 2, get(m, "pageCount"));
        // Two RIGHT taps on a two-page help leave page index 1, so paging does not wrap back to 0.
        tap(RIGHT);
        tap(RIGHT);
        assertEquals(1, get(m, "pageIndex"));
        tap(FIRE);
        choose(m, 4);
        runUntil(() -> m.subState == 1, 20);
        assertWords(6);
        tap(FIRE);

        choose(m, 0);
        assertWords(10);
        tap(SOFT_RIGHT);
        // With no save slots, the right soft key on the New Game screen returns to the main menu.
        assertEquals("no saves yet: back to the menu", 1, m.state);

        choose(m, 5);
        assertWords(7);
        tap(FIRE);
        // The exit prompt starts on "no", so FIRE alone goes back. UP then FIRE confirms, and the
        // sound manager is no longer ready.
        assertEquals("no is the default", 1, m.state);
        choose(m, 5);
        frames(6);
        tap(UP);
        tap(FIRE);
        assertFalse("the game ended", SoundManager.ready);
    }

    // New Game から遊び始める (モード選択, 読み込みバー, ステージタイトル)
    static ShinobiCanvas newGame() throws Exception {
        ShinobiMenuState m = mainMenu();
        choose(m, 0);
        frames(6);
        tap(FIRE);
        assertEquals(0x1002, game.getSceneId());
        assertTrue("the loading bar", loading());
        runUntil(() -> game.player != null && !loading(), 20);
        assertEquals("stage title", 1, game.player.state);
        // FIRE is held, not tapped, until the player reaches state 2, which closes the stage
        // title.
        press(FIRE);
        runUntil(() -> game.player.state == 2, 40);
        release(FIRE);
        return game.player;
    }

    @Test
    public void pauseMenuResumesOpensSettingsAndQuits() throws Exception {
        newGame();
        ShinobiMenuState m = menu();
        // The right soft key during play switches to the menu scene 0x1001 with the pause menu
        // (state 8), and FIRE on its first row resumes play in scene 0x1002.
        tap(SOFT_RIGHT);
        assertEquals(0x1001, game.getSceneId());
        assertWords(8);
        tap(FIRE);
        assertEquals("resume", 0x1002, game.getSceneId());
        frame();

        tap(SOFT_RIGHT);
        frames(6);
        // One DOWN from resume reaches settings (state 4). From there, the right soft key returns
        // to state 8, not to the main menu.
        tap(DOWN);
        tap(FIRE);
        assertWords(4);
        tap(SOFT_RIGHT);
        assertEquals("back to the pause menu", 8, m.state);
        frames(6);
        // Two DOWNs reach the quit row, whose confirmation (state 12) also defaults to "no".
        tap(DOWN);
        tap(DOWN);
        tap(FIRE);
        assertWords(12);
        tap(FIRE);
        assertEquals("no is the default", 8, m.state);
        quitToTitle();
        // Quitting drops the player and reloads the title: state 0, sub-state 0.
        assertNull(game.player);
        runUntil(() -> !loading(), 20);
        assertEquals("the title again", 0, m.state);
        assertEquals(0, m.subState);
    }

    // ポーズメニューで「返回标题」を選び、確認で「是」
    static void quitToTitle() {
        frames(6);
        tap(DOWN);
        tap(DOWN);
        tap(FIRE);
        frames(6);
        tap(UP);
        tap(FIRE);
    }

    // ステージクリア: ShinobiCanvas が次のステージのタイトルへ移り、GameContext がメニューの保存の確認を開く
    static void stageClear(ShinobiMenuState m) {
        // Stage 13 is stored so the later continue can prove that the saved stage came back.
        game.player.stageNumber = 13;
        game.player.setState(1);
        game.setState(0x1001);
        m.enterSavePrompt(false);
    }

    @Test
    public void saveAfterAStageThenContinueFromItsSlot() throws Exception {
        newGame();
        ShinobiMenuState m = menu();
        stageClear(m);
        // Save prompt (state 16): FIRE opens the slot choice (state 2), and FIRE again writes slot
        // 0 and returns to play.
        assertWords(16);
        tap(FIRE);
        assertEquals("slot choice", 2, m.state);
        assertTrue(ink(frame(), 0x201810, 0x201810) > 20);
        tap(FIRE);
        assertNotNull("slot 0 in Shinobi13", game.readData(0, 0));
        assertEquals("plays on", 0x1002, game.getSceneId());
        runUntil(() -> !loading(), 20);

        // The second save hits the filled slot 0, so it asks to overwrite (state 17). UP then FIRE
        // picks "yes" and play resumes.
        stageClear(m);
        frames(6);
        tap(FIRE);
        tap(FIRE);
        assertWords(17);
        tap(UP);
        tap(FIRE);
        assertEquals("overwritten", 0x1002, game.getSceneId());
        runUntil(() -> !loading(), 20);

        game.setState(0x1001);
        m.enterPauseMenu();
        quitToTitle();
        // After quitting, the title needs up to 60 frames to reload before FIRE opens the main
        // menu.
        runUntil(() -> m.state == 0 && m.subState == 1, 60);
        tap(FIRE);
        runUntil(() -> m.subState == 1, 20);
        choose(m, 0);
        // With a save present, New Game shows state 19. FIRE leads to the slot choice, and FIRE
        // loads slot 0.
        assertWords(19);
        tap(FIRE);
        assertEquals(2, m.state);
        tap(FIRE);
        runUntil(() -> game.player != null && !loading(), 20);
        assertEquals("continues at the saved stage", 13, game.player.stageNumber);
    }

    @Test
    public void endingRollsCreditsThenAHighScoreTakesAName() throws Exception {
        ShinobiCanvas play = newGame();
        ShinobiMenuState m = menu();
        // A score of 9000 beats the table's top of 6000, so the ending must ask for a name.
        play.hero.score = 9000;
        game.setState(0x1001);
        m.beginEnding();
        assertEquals(18, m.state);
        frames(40);
        assertTrue("credits", ink(frame(), 0xffffff, 0xffffff) > 20);
        // DOWN is held while waiting up to 800 frames for the credits to give way to state 16.
        press(DOWN);
        runUntil(() -> m.state == 16, 800);
        release(DOWN);
        frames(6);
        tap(FIRE);
        tap(FIRE);
        // Two FIRE taps pass state 16. A qualifying score then opens name entry (state 9), not the
        // score table.
        assertEquals("a qualifying score asks for a name", 9, m.state);
        runUntil(() -> m.subState == 1, 20);
        assertWords(9);
        // RIGHT and four FIRE taps finish the name entry and open the score table (state 3). Its
        // first row becomes 1, 1, 1, 9000, and the rank record holds the same fields joined by
        // '|'.
        tap(RIGHT);
        tap(FIRE);
        tap(FIRE);
        tap(FIRE);
        tap(FIRE);
        assertEquals(3, m.state);
        int[] best = ((int[][][]) get(m, "tables"))[0][0];
        assertArrayEquals(new int[]{1, 1, 1, 9000}, best);
        assertTrue("kept in Rank13", new String(game.readData(2, 0), "UTF-8").contains("1|1|1|9000|"));
        // Finishing the ending also sets flag 0 to 1.
        assertEquals("the next mode opens", 1, m.saveFlags[0]);
    }
}
