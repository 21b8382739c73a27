/*
 * Plays stage 0 through real key input and checks the hero's moves, enemies, the HUD and how the
 * stage ends. Helpers hold a key for some frames, read one opaque pixel and find the first
 * ShootingEnemy below state 2, which is the object these tests treat as a hostage. The stage ends
 * either at the exit, once goalCount reaches zero, or through the timer and death, which cost
 * lives until the game returns to the menu scene.
 */
package SeltaRa;

import static SeltaRa.GameHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.GameMap;
import unnamed.SceneHost;

// ステージのプレイ: 主人公の操作、敵の出現と動き、当たり、HUD、クリアと命の損失
public class PlayTest {

    private static void hold(int key, int n) {
        press(key);
        frames(n);
        release(key);
    }

    private static int pixel(Image screen, int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    private static GameObject hostage(ShinobiCanvas play) {
        for (int i = 0; i < play.objects.size(); i++) {
            GameObject o = (GameObject) play.objects.elementAt(i);
            // State below 2 keeps already-rescued or dying ones out.
            if (o instanceof ShootingEnemy && o.state < 2) {
                return o;
            }
        }
        return null;
    }

    @Test
    public void heroWalksJumpsAttacksAndCastsWhileEnemiesAct() throws Exception {
        ShinobiCanvas play = play(0, 4);
        Player2 hero = play.hero;
        assertTrue("enemies near the start spawn from the stage rows", play.objects.size() >= 2);
        GameObject walker = (GameObject) play.objects.elementAt(0);
        int walkerX = walker.x;

        // HUD: 左上の顔、時間、残り人数、体力
        Image screen = frame();
        assertEquals(0xc8c8c8, pixel(screen, 4, 44));
        assertEquals(0xc8c8c8, pixel(screen, 212, 272));
        // Starting with four lives, the HUD shows 4 lives and 2 health. The hero's hp is then
        // raised so that walking into enemies cannot end the test.
        assertEquals(4, ((GameUi) get(play, "hud")).lives);
        assertEquals(2, ((GameUi) get(play, "hud")).health);
        hero.hp = 99;

        // Twenty frames of right leave the walk action (1) and move the hero past x 100 from its
        // start at 40, and the camera scrolls along.
        hold(Canvas.KEY_NUM6, 20);
        assertEquals(1, hero.action);
        assertTrue(hero.x > 100);
        assertTrue("the camera follows", GameMap.scrollX > 0);
        assertNotEquals("an enemy moves by its behaviour", walkerX, walker.x);

        // Key 2 jumps (action 6) above ground level 128. Twenty frames later the hero is back on y
        // 128.
        tap(Canvas.KEY_NUM2);
        frames(2);
        assertTrue(hero.y < 128);
        assertEquals(6, hero.action);
        frames(20);
        assertEquals("lands on the ground tiles", 128, hero.y);

        // 敵がいなければ手裏剣を投げ、当たった敵は倒れて得点になる
        for (int i = 0; i < 20 && hero.score == 0; i++) {
            tap(FIRE);
            frames(3);
        }
        assertTrue(hero.score > 0);

        // Key 1 casts magic (action 7) and spends the one unit of special energy. The effect
        // reaches step 2 with 8 particles, and a second cast is refused.
        tap(Canvas.KEY_NUM1);
        assertEquals(7, hero.action);
        assertEquals(0, hero.specialEnergy);
        runUntil(() -> hero.effect.step == 2, 20);
        assertEquals(8, hero.particles.size());
        runUntil(() -> hero.effect.hidden, 40);
        tap(Canvas.KEY_NUM1);
        assertNotEquals("magic once per life", 7, hero.action);

        // 増えるゲージは画面を覆うまで増え続ける
        GameUi hud = (GameUi) get(play, "hud");
        // After six draws, every gauge cell holds the image width divided by 16, which is the full
        // cover.
        hud.resetGauge(true);
        for (int i = 0; i < 6; i++) {
            hud.drawGauge(Image.createImage(240, 320).getGraphics());
        }
        for (byte[] row : (byte[][]) get(hud, "gaugeCells")) {
            for (byte cell : row) {
                assertEquals(hud.gaugeImage.getWidth() / 16, cell);
            }
        }

        // 画面より小さいマップではスクロールは0に留まり、描画もはみ出さない
        GameMap.mapPixelWidth = 200;
        GameMap.mapPixelHeight = 200;
        play.map.scrollTo(10, 10);
        assertEquals(0, GameMap.scrollX);
        assertEquals(0, GameMap.scrollY);
        frame();
    }

    @Test
    public void exitClearsTheStageOnlyWhenTheHostagesAreRescued() throws Exception {
        ShinobiCanvas play = play(0, 4);
        Player2 hero = play.hero;
        // Stage 0 needs two hostages. At x 1800 the hero is at the exit, but with both still held
        // it must not take exit action 20.
        assertEquals(2, hero.goalCount);
        hero.hp = 99;
        hero.x = 1800;
        frames(3);
        assertNotEquals(20, hero.action);

        // カメラが主人公を追ううちに人質が現れる。触れると救出
        for (int left = 1; left >= 0; left--) {
            runUntil(() -> hostage(play) != null, 300);
            GameObject hostage = hostage(play);
            int count = left;
            // Moving the hero onto the hostage each frame rescues it, which is seen when goalCount
            // drops to the expected remaining count.
            runUntil(() -> (hero.x = hostage.x) > 0 && hero.goalCount == count, 60);
            hero.x = 1800;
        }
        runUntil(() -> hero.action == 20, 5);
        int score = hero.score;
        // The clear adds a time bonus before returning to scene 0x1001, and stage 0 leads to stage
        // number 2.
        runUntil(() -> game.getSceneId() == 0x1001, 120);
        assertTrue("time bonus", hero.score > score);
        assertEquals("next stage", 2, play.stageNumber);
    }

    @Test
    public void timeOutAndDeathCostALifeAndTheLastOneEndsTheGame() throws Exception {
        ShinobiCanvas play = play(0, 1);
        Player2 hero = play.hero;
        set(play, ShinobiCanvas.class, "timeLeft", 0);
        runUntil(() -> hero.remainingLives == 0, 60);
        assertEquals("the stage restarts", 40, hero.x);
        assertEquals(2, play.state);
        frames(31);

        // With hp 0, touching an enemy starts death action 19. Once the hero is dead with no lives
        // left, the game returns to the menu scene.
        hero.hp = 0;
        GameObject enemy = (GameObject) play.objects.elementAt(0);
        hero.x = enemy.x;
        frames(2);
        assertEquals(19, hero.action);
        runUntil(hero::isDead, 30);
        runUntil(() -> game.getSceneId() == 0x1001, 60);
    }
}
