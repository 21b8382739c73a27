/*
 * flyOff runs after the base update, so it checks this frame's position; only speed 8 is set here,
 * not velX.
 */
package SeltaRa;

import unnamed.SpriteRenderer;

// 跳ぶ忍者（AttackingEnemy）の飛び道具：velX で飛び、画面の外で消える
final class Zako0aWeaponEnemy extends GameObject {

    Zako0aWeaponEnemy(ShinobiCanvas canvas) {
        super(canvas);
        sprite = new SpriteRenderer();
        sprite.setImage(canvas.zako0aImage);
        sprite.setData(canvas.zako0aWeaponData);
        speed = 8;
    }

    public void update() {
        super.update();
        flyOff();
    }
}
