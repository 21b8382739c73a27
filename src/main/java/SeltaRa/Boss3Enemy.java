/*
 * Starts with velY 4 and marks itself dead once y - 64 passes mapPixelHeight; with a map height of
 * 320, that happens at y = 385.
 */
package SeltaRa;

import unnamed.GameMap;
import unnamed.SpriteRenderer;

// 第2ボスの部品（boss02_0）：WaveEnemy が画面の上に 4x4 に並べる。4 段に分かれて落ちてきて、
// マップの下へ抜けると消える。斬ると壊れる
final class Boss3Enemy extends GameObject {

    Boss3Enemy(ShinobiCanvas canvas) {
        super(canvas);
        sprite = new SpriteRenderer();
        sprite.setImage(canvas.boss3Image1);
        sprite.setData(canvas.boss02_0Data);
        velY = 4;
    }

    public void update() {
        super.update();
        if (y - 64 > GameMap.mapPixelHeight) {
            dead = true;
        }
    }
}
