/*
 * Runs every object id from createObject inside a stage in play. Each one is placed near the
 * camera, updated for a few frames, drawn onto a white image and hit until it dies and is removed.
 * Bosses 23 and 24 are found among the objects that stages 14 and 18 spawn, and their death must
 * start the stage clear. A last test checks the guard's block, the gunman's aimed bullet, the
 * trailing chain of shots and both kinds of bonus. All objects share one ShinobiCanvas and its
 * object list, so each case marks or kills its objects before the next one is placed.
 */
package SeltaRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.GameMap;

// 敵とボス: createObject の全番号が遊んでいるゲームの中で動き、描かれ、斬られて倒れる（ボーナスは取れる）。
// ボス 23, 24 は表の行で出て、倒れるとステージが終わる。守りの忍者・銃兵・鎖の弾・ボーナスの決まり
public class NewEnemyTest {

    // ボスは最後（撃破でステージクリアが始まる）
    static final int[] IDS = {-11, -10, -5, -4, -3, -2, -1, 2, 3, 4, 5, 7, 8, 10, 11, 16, 17, 21, 25, 9, 20, 23, 24};

    // ShinobiMenuState と同じように stage から遊び始め（ステージ名は決定キーで閉じる）、登場の間を待つ
    static ShinobiCanvas play(int stage) throws Exception {
        ShinobiCanvas c = GameHarness.play(stage, 4);
        // A large hp keeps the hero alive while enemies are placed beside it.
        c.hero.hp = 999;
        return c;
    }

    /**
     * y 128 is the ground line, where PlayTest sees the hero land.
     */
    static GameObject place(ShinobiCanvas c, int id, int x) {
        GameObject o = c.createObject((byte) id);
        o.setPosition(x, 128);
        c.addObject(o);
        return o;
    }

    /**
     * Compares by identity, so only this exact object counts as still listed.
     */
    static boolean has(ShinobiCanvas c, GameObject o) {
        for (int i = 0; i < c.objects.size(); i++) {
            if (c.objects.elementAt(i) == o) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void everyObjectIdUpdatesDrawsTakesHitsAndDies() throws Exception {
        ShinobiCanvas c = play(0);
        for (int id : IDS) {
            // scrollX + 180 puts the object inside the 240-pixel-wide view.
            GameObject o = place(c, id, GameMap.scrollX + 180);
            assertNotNull("id " + id, o);
            GameHarness.frames(3);
            assertTrue("id " + id + " is kept and updated", has(c, o) && !o.isDead());

            Image image = Image.createImage(240, 320);
            o.draw(image.getGraphics());
            int[] pixel = new int[1];
            // A fresh mutable image is white, so a non-white pixel 38 below the object's screen
            // origin means its feet were drawn.
            image.getRGB(pixel, 0, 1, o.screenX, o.screenY + 38, 1, 1);
            // 25 は絵がなく見えない
            assertEquals("id " + id + " drawn at its feet", id != 25, (pixel[0] & 0xffffff) != 0xffffff);

            // One hp lets a single landed hit kill. The loop allows 200 frames for objects that
            // block or dodge.
            o.hp = 1;
            int score = c.hero.score;
            for (int i = 0; i < 200 && !o.isDead(); i++) {
                c.hero.hit(o);
                GameHarness.frame();
            }
            assertTrue("id " + id + " dies", o.isDead());
            c.hero.action = -1;     // ボスの撃破で始まったステージクリアを止める
            GameHarness.frame();
            assertTrue("id " + id + " is removed", !has(c, o));
            // Only id 7 is a bonus. Collecting its default variant adds 1000 points.
            if (id == 7) {
                assertEquals("the bonus is collected", score + 1000, c.hero.score);
            }
        }
    }

    @Test
    public void bosses23And24ComeFromTheirRowsAndEndTheStageWhenDefeated() throws Exception {
        // Stages 14 and 18 spawn the two bosses from their rows, so no placement is needed.
        for (int stage : new int[]{14, 18}) {
            ShinobiCanvas c = play(stage);
            GameObject boss = null;
            for (int i = 0; i < c.objects.size(); i++) {
                if (((GameObject) c.objects.elementAt(i)).isBoss) {
                    boss = (GameObject) c.objects.elementAt(i);
                }
            }
            assertEquals(stage == 14 ? Boss03Enemy.class : Boss04Enemy.class, boss.getClass());
            // The boss's hp is 8 scaled by adjustByMode for mode 2, and facing 8 turns it toward
            // the hero, which starts at its left.
            assertEquals("hp from the row", c.adjustByMode(2, 8), boss.hp);
            assertEquals(8, boss.facing);

            GameObject b = boss;
            for (int i = 0; i < 400 && !b.isDead(); i++) {
                // Action 33 must appear only once the boss is dead, never from a hit alone.
                assertNotEquals("not defeated before it dies", 33, c.hero.action);
                c.hero.hit(b);
                GameHarness.frame();
            }
            assertTrue(b.isDead());
            assertEquals("onBossDefeated", 33, c.hero.action);
            assertTrue("the clock stops", c.timerFrozen);
            // The test waits for the stage to leave state 2 before the next stage is loaded.
            GameHarness.runUntil(() -> c.state != 2, 200);
        }
    }

    @Test
    public void guardsShootersChainsAndBonusesKeepTheirRules() throws Exception {
        ShinobiCanvas c = play(0);
        Player2 hero = c.hero;

        // 守りの忍者: 向き合って斬られると防いで斬り返す。背中からは当たる
        GameObject guard = place(c, 4, hero.x + 120);
        guard.hp = 3;
        // Facing 8 points left, toward the hero, so the hit is blocked: state 5, hp unchanged. It
        // then moves to state 4 and back below 2. Facing 2 turns its back, so the same hit lands:
        // state 2, hp 3 → 2.
        guard.facing = 8;
        guard.takeDamage((byte) 2);
        assertEquals(5, guard.state);
        assertEquals(3, guard.hp);
        GameHarness.runUntil(() -> guard.state == 4, 20);
        GameHarness.runUntil(() -> guard.state < 2, 20);
        guard.facing = 2;
        guard.takeDamage((byte) 2);
        assertEquals(2, guard.state);
        assertEquals(2, guard.hp);

        // 銃兵: 主人公が近いと向き直って弾を撃ち、弾は主人公の方へ飛ぶ
        GameObject gunman = place(c, 2, hero.x + 100);
        int before = c.objects.size();
        // The bullet is appended to the end of the object list, so a ZidanEnemy in the last slot
        // means the gunman fired.
        GameHarness.runUntil(() -> c.objects.elementAt(c.objects.size() - 1) instanceof ZidanEnemy, 60);
        GameObject bullet = (GameObject) c.objects.elementAt(c.objects.size() - 1);
        assertTrue(c.objects.size() > before);
        assertEquals(8, gunman.facing);
        int bx = bullet.x;
        GameHarness.frame();
        assertTrue(bullet.x < bx);
        // Marking all three dead clears them in the next frame before the chain case begins.
        bullet.dead = gunman.dead = guard.dead = true;
        GameHarness.frame();

        // 鎖の弾: 後ろの弾は3フレームずつ遅れて続き、先頭が消えると皆消える
        Shot[] chain = new Shot[3];
        for (int i = 0; i < 3; i++) {
            chain[i] = (Shot) c.createObject((byte) -4);
            chain[i].setPosition(hero.x + 60, 100);
            chain[i].chainIndex = i;
            chain[i].setFacing((byte) 2);
            // Each shot after the first follows the one before it through leader, and chainIndex
            // sets its lag.
            chain[i].leader = i == 0 ? null : chain[i - 1];
        }
        for (int i = 2; i >= 0; i--) {
            c.addObject(chain[i]);
        }
        GameHarness.frames(10);
        // With a three-frame lag, an 18-pixel gap means each shot moves 6 pixels a frame.
        assertEquals(18, chain[0].x - chain[1].x);
        assertEquals(18, chain[1].x - chain[2].x);
        hero.hit(chain[0]);
        GameHarness.frames(3);
        // Hitting only the leader kills both followers, and within three frames the last one is
        // gone from the list.
        assertTrue(chain[1].isDead() && chain[2].isDead() && !has(c, chain[2]));

        // ボーナス: 主人公が触れると取れる。種類0は点数、それ以外は忍術1回分
        int score = hero.score;
        int magic = hero.specialEnergy;
        GameObject points = place(c, 7, hero.x);
        GameHarness.frame();
        GameObject power = place(c, 7, hero.x);
        // Variant 1 turns the bonus into one more magic use instead of points.
        power.setVariant((byte) 1);
        GameHarness.frame();
        assertTrue(points.isDead() && power.isDead());
        assertEquals(score + 1000, hero.score);
        assertEquals(magic + 1, hero.specialEnergy);
    }
}
