/*
 * setVariant fixes both the reward kind and the animation. takeDamage hands the reward to the hero
 * target and retires the item.
 */
package SeltaRa;

import unnamed.SpriteRenderer;

// ボーナスアイテム：主人公が触れるか斬ると取れる（Player2 が takeDamage を呼ぶ）
// 種類（表の variant）0 は点数、それ以外は忍術1回分。種類の番号のアニメーションで描く
final class BonusEnemy extends GameObject {

    private byte kind;

    BonusEnemy(ShinobiCanvas canvas) {
        super(canvas);
        sprite = new SpriteRenderer();
        sprite.setImage(canvas.bonusImage);
        sprite.setData(canvas.bonusData);
        score = 1000;
    }

    public void setVariant(byte variant) {
        kind = variant;
        sprite.setAnim(variant);
    }

    public void takeDamage(byte dir) {
        // A later call does nothing, so the reward is paid only once.
        if (dead) {
            return;
        }
        if (kind == 0) {
            ((Player2) target).addScore(score);
        } else {
            ((Player2) target).specialEnergy++;
        }
        action = 3;     // 取った行は表から消え、二度と出ない（ShinobiCanvas の更新）
        dead = true;
    }
}
