package SeltaRa;

import unnamed.SpriteRenderer;

// 銃兵：表の動き（behavior）で歩き、主人公が 160 ドット以内にいると 50 フレームごとに向き直って弾（ZidanEnemy）を撃つ
// アニメーション 0 待機, 1 歩く, 2 被弾, 3 死亡, 4 射撃
final class Zako01Enemy extends GameObject {

    Zako01Enemy(ShinobiCanvas canvas) {
        super(canvas);
        sprite = new SpriteRenderer();
        sprite.setImage(canvas.zako01Image);
        sprite.setData(canvas.zako01Data);
        score = 100;
        attackRange = 160;
        attackDelay = 50;
    }

    public void update() {
        if (state >= 2) {
            // 被弾・死亡・射撃の動きが終わるまで止まる
            if (state == 3) {
                dead = sprite.isFinished();
            } else if (sprite.isFinished()) {
                setState((byte) 0);
            }
        } else {
            super.update();
            if (velX != 0) {
                facing = (byte) (velX > 0 ? 2 : 8);
            }
            if (++attackTimer > attackDelay && Math.abs(target.x - x) < attackRange) {
                attackTimer = 0;
                faceTarget();
                setState((byte) 4);
                GameObject shot = canvas.createObject((byte) -2);
                shot.setPosition(x + (facing == 8 ? -16 : 16), y - 30);
                shot.velX = facing == 8 ? -shot.speed : shot.speed;
                canvas.addObject(shot);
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
        setState((byte) (hp > 0 ? 2 : 3));
    }
}
