/*
 * Moves its own x by facing instead of using velocity. Link chainIndex 5 starts 15 frames after
 * link 0, and a dead leader takes its followers down with it.
 */
package SeltaRa;

import unnamed.GameMap;
import unnamed.SpriteRenderer;

// 第1ボス（BossEnemy）の鎖の弾：6 個が同じ所から向きへ飛ぶ。chainIndex 番目は chainIndex * 3 フレーム遅れて
// 続き、前の弾（leader）が消えると一緒に消える。画面の外で消える
final class Shot extends GameObject {

    int chainIndex;
    Shot leader;
    private int age;

    Shot(ShinobiCanvas canvas) {
        super(canvas);
        sprite = new SpriteRenderer();
        sprite.setImage(canvas.boss00Image);
        sprite.setData(canvas.boss00Weapon00Data);
        speed = 6;
    }

    public void update() {
        if (leader != null && leader.dead) {
            dead = true;
        }
        if (++age > chainIndex * 3) {
            x += facing == 8 ? -speed : speed;
        }
        if (Math.abs(x - GameMap.scrollX - 120) > 160) {
            dead = true;
        }
    }
}
