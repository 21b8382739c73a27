/*
 * update runs bossRecover for every state from 2 up (hurt, dying and slash); otherwise it closes
 * in on the hero and counts toward a slash. A second renderer for the head follows every setState
 * and pause, so both layers stay in step.
 */
package SeltaRa;

import javax.microedition.lcdui.Graphics;

import unnamed.SpriteRenderer;

// 第14ステージのボス：主人公へ歩み寄り、attackRange まで近づくと attackDelay フレームごとに斬る
// 頭（boss03_head）を体と同じアニメーションで重ねて描く。倒れ終わると主人公に知らせる
// アニメーション 0 待機, 1 歩く, 2 被弾, 3 死亡, 4 斬る（攻撃判定あり）
final class Boss03Enemy extends GameObject {

    private SpriteRenderer head;

    Boss03Enemy(ShinobiCanvas canvas) {
        super(canvas);
        sprite = new SpriteRenderer();
        sprite.setImage(canvas.boss03Image);
        sprite.setData(canvas.boss03Data);
        head = new SpriteRenderer();
        head.setImage(canvas.boss03Image);
        head.setData(canvas.boss03HeadData);
        isBoss = true;
        hp = 30;
        speed = 2;
        attackRange = 48;
    }

    public void update() {
        if (state >= 2) {
            bossRecover();
        } else {
            int d = target.x - x;
            faceTarget();
            // Walks at speed only while more than attackRange away. With range 48, d = -60 gives
            // velX -2 and d = 30 gives 0.
            velX = Math.abs(d) > attackRange ? (d < 0 ? -speed : speed) : 0;
            x += velX;
            // Short-circuit: attackTimer advances only on frames spent standing in range, and it
            // is not reset while walking.
            if (velX == 0 && ++attackTimer > attackDelay) {
                attackTimer = 0;
                setState((byte) 4);
            } else {
                walkOrStand();
            }
        }
    }

    public void takeDamage(byte dir) {
        hurt();
        if (hp <= 0) {
            canvas.timerFrozen = true;      // 倒れる間は時間を止める
        }
    }

    public void setState(byte s) {
        super.setState(s);
        head.setAnim(s);
    }

    public void draw(Graphics g) {
        super.draw(g);
        // The head sits 40 pixels below the body's screen point, and transform 8192 is passed only
        // when facing is 8 (left).
        head.draw(g, screenX, screenY + 40, (short) (facing == 8 ? 8192 : 0));
    }

    public void setPaused(boolean paused) {
        super.setPaused(paused);
        head.setPaused(paused);
    }
}
