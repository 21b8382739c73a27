/*
 * Shuriken whose picture is chosen each frame by whether it moves vertically, and whose facing
 * follows the sign of velX.
 */
package SeltaRa;

import unnamed.GameMap;
import unnamed.SpriteRenderer;

// 忍者（Zako08Enemy）と最終ボスの手裏剣：velX, velY で飛び、画面の外で消える
// 横に飛ぶものは biao1、斜めに飛ぶものは biao2 の絵
final class BiaoEnemy extends GameObject {

    BiaoEnemy(ShinobiCanvas canvas) {
        super(canvas);
        sprite = new SpriteRenderer();
        sprite.setImage(canvas.biaoImage);
        sprite.setData(canvas.biao1Data);
        speed = 6;
    }

    public void update() {
        sprite.setData(velY == 0 ? canvas.biao1Data : canvas.biao2Data);
        super.update();
        facing = (byte) (velX < 0 ? 8 : 2);
        // The view centre is scroll + 120 on each axis. An offset beyond 160 either way kills it;
        // for example, x = scrollX + 281 does.
        if (Math.abs(x - GameMap.scrollX - 120) > 160 || Math.abs(y - GameMap.scrollY - 120) > 160) {
            dead = true;
        }
    }
}
