/*
 * Holds a sprite drawn with the owner's effect image and data, plus a screen position.
 */
package SeltaRa;

import unnamed.SpriteRenderer;

// 忍術 1・4 の刃（画面上の位置）
final class Blade {

    /**
     * Shares the owner's effect image and data rather than loading its own.
     */
    final SpriteRenderer sprite = new SpriteRenderer();
    int x;
    int y;

    Blade(Player2 owner) {
        sprite.setImage(owner.effectImage);
        sprite.setData(owner.effectData);
    }
}
