/*
 * The direction and speed come from one setMode call, and the animation is matched to phase each
 * frame before moving.
 */
package SeltaRa;

import unnamed.SpriteRenderer;

// 第2ボス（WaveEnemy）の弾：setMode の向きへ飛び、画面の外で消える
// phase（撃ったときのボスの高さ 0 上, 1 下）のアニメーションで描く
final class BossBulletEnemy extends GameObject {

    int phase;

    BossBulletEnemy(ShinobiCanvas canvas) {
        super(canvas);
        sprite = new SpriteRenderer();
        sprite.setImage(canvas.bossZidanImage);
        sprite.setData(canvas.boss02_2Data);
        speed = 6;
    }

    // mode: 向き（2 右, 8 左）
    public void setMode(int mode) {
        facing = (byte) mode;
        // Any mode other than 8 flies right at +speed.
        velX = mode == 8 ? -speed : speed;
    }

    public void update() {
        // Compares first, so setAnim runs only when phase differs from the current animation.
        if (sprite.getAnim() != phase) {
            sprite.setAnim(phase);
        }
        super.update();
        flyOff();
    }
}
