/*
 * Handles its own recovery. Dying (3) ends when the animation finishes; a finished block (5) turns
 * into a slash (4), and a finished hurt or slash returns to idle.
 */
package SeltaRa;

import unnamed.SpriteRenderer;

// 守りの忍者（zako04 の絵を GuardShinobi の色で）：表の動き（behavior）で歩き、主人公が 40 ドット以内に来ると
// 40 フレームごとに向き直って斬る。正面からの攻撃は防ぎ、防いだ後は斬り返す
// アニメーション 0 待機, 1 歩く, 2 被弾, 3 死亡, 4 斬る（攻撃判定あり）, 5 防ぐ
final class Zako03Enemy extends GameObject {

    Zako03Enemy(ShinobiCanvas canvas) {
        super(canvas);
        sprite = new SpriteRenderer();
        sprite.setImage(canvas.zako04TintImage);
        sprite.setData(canvas.zako03Data);
        score = 200;
        attackRange = 40;
        attackDelay = 40;
    }

    public void update() {
        if (state >= 2) {
            if (state == 3) {
                dead = sprite.isFinished();
            } else if (sprite.isFinished()) {
                setState((byte) (state == 5 ? 4 : 0));
            }
        } else {
            super.update();
            walkAndAttack();
        }
    }

    public void takeDamage(byte dir) {
        // Hits during hurt, dying or block frames are ignored.
        if (state == 2 || state == 3 || state == 5) {
            return;
        }
        // 向き合っている（攻撃の向きと逆を向いている）ときは防ぐ
        if (state < 2 && dir + facing == 10) {
            // facing and dir are 2 or 8, so a sum of 10 means they point opposite ways, as with
            // facing 2 struck by dir 8. A slashing ninja (state 4) cannot block and takes the hit.
            setState((byte) 5);
            return;
        }
        hurt();
    }
}
