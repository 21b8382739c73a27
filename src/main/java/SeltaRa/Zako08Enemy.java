/*
 * Same flow as Zako01Enemy, but it throws a -1 object and sets that object's velY toward the
 * hero's height.
 */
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
            recover();
        } else {
            super.update();
            if (walkAndAttack()) {
                // Uses a 16-pixel dead zone: a hero at y - 30 gives velY -2, and one at y + 10
                // gives 0.
                throwObject((byte) -1, 16, 30).velY = target.y < y - 16 ? -2 : target.y > y + 16 ? 2 : 0;
            }
        }
    }

    public void takeDamage(byte dir) {
        hurt();
    }
}
