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

    // 表の行: [3] 速さ, [4] 間合い, [6] 体力, [7] 向き
    public void configure(int[] row) {
        speed = row[3];
        attackRange = row[4];
        hp = canvas.adjustByMode(2, row[6]);
        lastDirection = facing = (byte) row[7];
    }

    public void update() {
        if (state >= 2) {
            // 被弾・死亡・投げる動きが終わるまで止まる
            if (sprite.isFinished()) {
                if (state == 3) {
                    dead = true;
                    ((Player2) target).onBossDefeated();
                } else {
                    setState((byte) 0);
                }
            }
        } else {
            int d = target.x - x;
            faceTarget();
            // 近すぎれば下がり、遠すぎれば寄る
            int away = Math.abs(d) < attackRange ? -speed : Math.abs(d) > attackRange + 32 ? speed : 0;
            velX = d < 0 ? -away : away;
            x += velX;
            if (++attackTimer > attackDelay) {
                attackTimer = 0;
                setState((byte) 4);
                for (int i = -1; i < 2; i++) {
                    GameObject star = canvas.createObject((byte) -1);
                    star.setPosition(x + (facing == 8 ? -24 : 24), y - 60);
                    star.velX = facing == 8 ? -star.speed : star.speed;
                    star.velY = i * 2;
                    canvas.addObject(star);
                }
            } else if (state != (velX == 0 ? 0 : 1)) {
                setState((byte) (velX == 0 ? 0 : 1));
            }
        }
    }

    public void takeDamage(byte dir) {
        if (state == 2 || state == 3) {
            return;
        }
        hp -= ((Player2) target).poweredUp ? 2 : 1;
        if (hp <= 0) {
            canvas.timerFrozen = true;      // 倒れる間は時間を止める
        }
        setState((byte) (hp > 0 ? 2 : 3));
    }
}
