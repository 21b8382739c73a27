/*
 * Runs real stages through NewEnemyTest and GameHarness helpers and checks enemy behaviour frame
 * by frame. Each test starts a stage with play, places or adds enemies near the hero, and advances
 * with frame, frames or runUntil with a condition and a frame count. last and any look through
 * canvas.objects to find spawned objects.
 */
package SeltaRa;

import static SeltaRa.GameHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

// 第1コミットの敵: ボス 9, 20 は表の行で出て HUD に体力が出、戦い、倒すとステージが終わる。
// 自分で動く敵は床に降りて主人公を追い、攻撃する（投げた刃は戻って消え、跳ぶ忍者は飛び道具を撃つ）。
// 主人公が別の段にいれば跳び移る。JumpingEnemy2（createObject にない）は地面で砕け、斬られるとボーナスを落とす
public class EnemyTest {

    /**
     * The object at the end of canvas.objects, used to catch the newest spawn.
     */
    static GameObject last(ShinobiCanvas c) {
        return (GameObject) c.objects.elementAt(c.objects.size() - 1);
    }

    /**
     * True if any object in the list is an instance of kind.
     */
    static boolean any(ShinobiCanvas c, Class<?> kind) {
        for (int i = 0; i < c.objects.size(); i++) {
            if (kind.isInstance(c.objects.elementAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bossesOfStages2And10FightShowTheirHpAndEndTheStageWhenDefeated() throws Exception {
        // Each stage gets its own canvas from play.
        for (int stage : new int[]{2, 10}) {
            ShinobiCanvas c = NewEnemyTest.play(stage);
            GameObject boss = ((GameUi) get(c, "hud")).boss;
            assertEquals(stage == 2 ? BossEnemy.class : WaveEnemy.class, boss.getClass());
            // Expected hp uses the same adjustByMode(2, 8) as configure, so it holds in every
            // mode.
            assertEquals("hp from the row, shown on the HUD", c.adjustByMode(2, 8), boss.hp);

            // 第1ボスは近くの主人公へ鎖の弾を撃つ。第2ボスは斬られた後に上下へ動き、端で弾を撃つ
            c.hero.x = boss.x - 60;
            if (stage == 10) {
                // The stage 10 boss is struck once so it starts moving and shooting.
                c.hero.hit(boss);
            }
            Class<?> shot = stage == 2 ? Shot.class : BossBulletEnemy.class;
            runUntil(() -> any(c, shot), 300);

            // At most 400 frames; every frame checks the hero is not yet in action 33 while the
            // boss lives.
            for (int i = 0; i < 400 && !boss.isDead(); i++) {
                assertNotEquals("not defeated before it dies", 33, c.hero.action);
                c.hero.hit(boss);
                frame();
            }
            assertTrue(boss.isDead());
            assertEquals("onBossDefeated", 33, c.hero.action);
            assertTrue("the clock stops", c.timerFrozen);
            // After defeat, waits for the canvas to leave state 2 and checks the stage that
            // follows.
            runUntil(() -> c.state != 2, 200);
            assertEquals("next stage", stage == 2 ? 9 : 13, c.stageNumber);
        }
    }

    @Test
    public void walkersLandChaseAndAttack() throws Exception {
        ShinobiCanvas c = NewEnemyTest.play(0);
        Player2 hero = c.hero;

        // 空中に出た敵は床（y 128 からのタイル）に降りて立ち、主人公の方を向く
        GameObject thrower = NewEnemyTest.place(c, 5, hero.x + 150);
        // Dropped from y 60; 129 follows from the floor snap one pixel into the tile row starting
        // at 128.
        thrower.y = 60;
        runUntil(() -> (thrower.contact & 4) != 0, 30);
        assertEquals(129, thrower.y);
        // Faces left because the hero is on its left.
        assertEquals(8, thrower.facing);

        // 届けば刃を投げる。刃は10フレームで引き返し、19フレームで消える
        runUntil(() -> last(c) instanceof ChasingEnemy, 60);
        ChasingEnemy blade = (ChasingEnemy) last(c);
        assertSame(thrower, blade.owner);
        assertTrue(blade.velX < 0);
        // Ten frames after the throw the blade is flying back; ten more and it is gone.
        frames(10);
        assertTrue("comes back", blade.velX > 0);
        frames(10);
        assertTrue(!NewEnemyTest.has(c, blade));
        // Removing the thrower keeps its blades out of the later last(c) checks.
        thrower.dead = true;

        // 跳ぶ忍者は近づいて攻撃の3コマ目に飛び道具を撃つ（自分の段の上を向いている方へ）
        GameObject ninja = NewEnemyTest.place(c, 16, hero.x + 80);
        runUntil(() -> last(c) instanceof Zako0aWeaponEnemy, 300);
        GameObject weapon = last(c);
        assertEquals(ninja.layer, weapon.layer);
        // The weapon's velX sign follows the ninja's facing, as throwObject sets it.
        assertEquals(ninja.facing == 8 ? -weapon.speed : weapon.speed, weapon.velX);
        ninja.dead = true;

        // 斬られると後ろへ退いて立ち直り、体力が尽きると着地して消える
        GameObject jumper = NewEnemyTest.place(c, 10, hero.x + 100);
        // hp 2 makes the first hit a hurt (state 2) and the second a death (state 3).
        jumper.hp = 2;
        frames(10);
        jumper.takeDamage((byte) 8);
        assertEquals(2, jumper.state);
        int x = jumper.x;
        frame();
        // Struck with dir 8, the jumper moves left on the next frame.
        assertTrue("pushed back", jumper.x < x);
        runUntil(() -> jumper.action != 2, 60);
        jumper.takeDamage((byte) 8);
        assertEquals(3, jumper.state);
        runUntil(() -> !NewEnemyTest.has(c, jumper), 60);
    }

    @Test
    public void jumpersChangeWalkwayAndTheJumpingBladeBurstsOnTheGround() throws Exception {
        ShinobiCanvas c = NewEnemyTest.play(0);

        // 主人公が別の段（layer）にいれば、そこへ跳び移って降り立つ
        GameObject jumper = NewEnemyTest.place(c, 10, c.hero.x + 120);
        // The hero's walkway is changed directly so the jumper must jump to layer 1.
        c.hero.layer = 1;
        runUntil(() -> jumper.layer == 1, 120);
        runUntil(() -> (jumper.contact & 4) != 0, 60);
        // Lands at the same 129 floor height on the other walkway.
        assertEquals(129, jumper.y);
        jumper.dead = true;
        c.hero.layer = 0;

        // 跳ねる刃: 跳ね上がって落ち、地面に触れると砕けて消える。描かれる
        JumpingEnemy2 hopper = new JumpingEnemy2(c);
        hopper.setPosition(c.hero.x + 60, 100);
        hopper.velX = -3;
        c.addObject(hopper);
        frame();
        assertTrue("jumps up first", hopper.velY < 0);
        Image image = Image.createImage(240, 320);
        hopper.draw(image.getGraphics());
        int[] pixel = new int[1];
        // A mutable image starts white, so a non-white pixel 38 below screenY, just above the
        // drawn feet, shows the sprite was drawn.
        image.getRGB(pixel, 0, 1, hopper.screenX, hopper.screenY + 38, 1, 1);
        assertNotEquals(0xffffff, pixel[0] & 0xffffff);
        runUntil(() -> hopper.state == 2, 60);
        runUntil(() -> !NewEnemyTest.has(c, hopper), 20);

        // 斬られて倒れるとボーナスを落とす
        JumpingEnemy2 dropper = new JumpingEnemy2(c);
        dropper.setPosition(c.hero.x + 60, 60);
        c.addObject(dropper);
        // Struck before any frame, while still in the air.
        dropper.takeDamage((byte) 8);
        assertEquals(3, dropper.state);
        assertTrue(last(c) instanceof BonusEnemy);
        runUntil(() -> !NewEnemyTest.has(c, dropper), 20);
    }
}
