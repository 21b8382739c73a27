/*
 * Overrides nothing, so apart from its picture and hp of 3 everything comes from GameObject.
 */
package SeltaRa;

import unnamed.SpriteRenderer;

// 第2ボスの電網：WaveEnemy が画面の左端に置く。動かず、触れた主人公を傷つける。3 回斬ると消える
final class DianwangEnemy extends GameObject {

    DianwangEnemy(ShinobiCanvas canvas) {
        super(canvas);
        sprite = new SpriteRenderer();
        sprite.setImage(canvas.dianwangImage);
        sprite.setData(canvas.dianwangData);
        hp = 3;
    }
}
