/*
 * Same flow as Zako0aWeaponEnemy with another picture; speed 8 is set here but velX is not.
 */
package SeltaRa;

import unnamed.SpriteRenderer;

// 銃兵（Zako01Enemy）の弾：velX でまっすぐ飛び、画面の外で消える
final class ZidanEnemy extends GameObject {

    ZidanEnemy(ShinobiCanvas canvas) {
        super(canvas);
        sprite = new SpriteRenderer();
        sprite.setImage(canvas.zidanImage);
        sprite.setData(canvas.zidanData);
        speed = 8;
    }

    public void update() {
        super.update();
        flyOff();
    }
}
