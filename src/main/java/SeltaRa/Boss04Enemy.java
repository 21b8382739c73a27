/*
 * While state is below 2, it keeps a band of distance from the hero and fires on a timer that runs
 * whether it moves or not. From state 2 on, bossRecover takes over.
 */
package SeltaRa;

import unnamed.SpriteRenderer;

// 最終ボス（第18ステージ）：主人公から attackRange の間合いを保って左右に動き、attackDelay フレームごとに
// 手裏剣（BiaoEnemy）を 3 方向へ投げる。倒れ終わると主人公に知らせる
// アニメーション 0 待機, 1 歩く, 2 被弾, 3 死亡, 4 投げる
final class Boss04Enemy extends GameObject {

    Boss04Enemy(ShinobiCanvas canvas) {
        super(canvas);
        sprite = new SpriteRenderer();
        sprite.setImage(canvas.boss04Image);
        sprite.setData(canvas.boss04Data);
        isBoss = true;
        hp = 30;
        speed = 2;
        attackRange = 96;
        attackDelay = 60;
    }

    public void update() {
        if (state >= 2) {
            bossRecover();
        } else {
            int d = target.x - x;
            faceTarget();
            // 近すぎれば下がり、遠すぎれば寄る
            int away = Math.abs(d) < attackRange ? -speed : Math.abs(d) > attackRange + 32 ? speed : 0;
            // The band is attackRange to attackRange + 32, which is 96 to 128. At |d| = 50, away
            // is -2, and with d > 0 velX becomes -2, backing off; at |d| = 200 it steps in.
            velX = d < 0 ? -away : away;
            x += velX;
            if (++attackTimer > attackDelay) {
                attackTimer = 0;
                setState((byte) 4);
                for (int i = -1; i < 2; i++) {
                    // Three throws with velY -2, 0 and 2 make a fan of upward, level and downward
                    // shuriken.
                    throwObject((byte) -1, 24, 60).velY = i * 2;
                }
            } else {
                walkOrStand();
            }
        }
    }

    public void takeDamage(byte dir) {
        hurt();
        if (hp <= 0) {
            canvas.timerFrozen = true;      // 倒れる間は時間を止める
        }
    }
}
