/*
 * Holds a sprite sharing the owner's effect image and data, a screen x and a facing byte.
 */
package SeltaRa;

import unnamed.SpriteRenderer;

// 忍術 0 の雷（画面の x に落ちる、facing 0 は一度だけ、それ以外は繰り返し）
final class Spark {

    final SpriteRenderer sprite = new SpriteRenderer();
    int x;
    byte facing;

    Spark(Player2 owner) {
        sprite.setImage(owner.effectImage);
        sprite.setData(owner.effectData);
    }
}
