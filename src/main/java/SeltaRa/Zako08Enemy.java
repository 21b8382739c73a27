package SeltaRa;

import unnamed.SpriteRenderer;

// 忍者：表の動き（behavior）で歩き、主人公が 160 ドット以内にいると 50 フレームごとに向き直って
// 手裏剣（BiaoEnemy）を主人公の高さへ向けて投げる。アニメーション 0 待機, 1 歩く, 2 被弾, 3 死亡, 4 投げる
final class Zako08Enemy extends GameObject {

    Zako08Enemy(ShinobiCanvas canvas) {
        super(canvas);
        sprite = new SpriteRenderer();
        sprite.setImage(canvas.zako08Image);
        sprite.setData(canvas.zako08Data);
        score = 100;
        attackRange = 160;
        attackDelay = 50;
    }

    public void update() {
        if (state >= 2) {
            // 被弾・死亡・投げる動きが終わるまで止まる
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
                GameObject star = canvas.createObject((byte) -1);
                star.setPosition(x + (facing == 8 ? -16 : 16), y - 30);
                star.velX = facing == 8 ? -star.speed : star.speed;
                star.velY = target.y < y - 16 ? -2 : target.y > y + 16 ? 2 : 0;
                canvas.addObject(star);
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
