/*
 * Loads only collision data, and sets no image on its renderer; everything else comes from
 * GameObject.
 */
package SeltaRa;

import unnamed.SpriteRenderer;

// 絵のない敵（loadEnemySprites は 25 に何も読まない）：見えないまま表の動き（behavior）で動く
// 当たり判定（32x48）だけを /Enemy/plain.dat から読む。斬ると消える
final class PlainEnemy extends GameObject {

    PlainEnemy(ShinobiCanvas canvas) {
        super(canvas);
        sprite = new SpriteRenderer();
        sprite.loadData(ShinobiCanvas.newStream(Runtime.getRuntime().getClass(), "/Enemy/plain.dat"));
    }
}
