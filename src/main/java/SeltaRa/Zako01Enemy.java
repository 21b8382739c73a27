/*
 * While state is below 2, the base update runs first, and a true from walkAndAttack fires one
 * throwObject(-2, ...) shot. From state 2 on only recover runs, so a hurt or dying gunner neither
 * moves nor shoots.
 */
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
            recover();
        } else {
            super.update();
            if (walkAndAttack()) {
                throwObject((byte) -2, 16, 30);
            }
        }
    }

    public void takeDamage(byte dir) {
        hurt();
    }
}
