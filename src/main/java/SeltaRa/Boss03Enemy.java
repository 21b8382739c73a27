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

    // 表の行: [3] 速さ, [4] 攻撃の間合い, [6] 体力, [7] 向き
    public void configure(int[] row) {
        speed = row[3];
        attackRange = row[4];
        hp = canvas.adjustByMode(2, row[6]);
        lastDirection = facing = (byte) row[7];
    }

    public void update() {
        if (state >= 2) {
            // 被弾・死亡・攻撃の動きが終わるまで止まる
            if (sprite.isFinished()) {
                if (state == 3) {
                    dead = true;
                    ((Player2) target).onBossDefeated();
                } else {
                    setState((byte) 0);
                }
            }
        } else {
            int d = target.x - x;
            faceTarget();
            velX = Math.abs(d) > attackRange ? (d < 0 ? -speed : speed) : 0;
            x += velX;
            if (velX == 0 && ++attackTimer > attackDelay) {
                attackTimer = 0;
                setState((byte) 4);
            } else if (state != (velX == 0 ? 0 : 1)) {
                setState((byte) (velX == 0 ? 0 : 1));
            }
        }
    }

    public void takeDamage(byte dir) {
        if (state == 2 || state == 3) {
            return;
        }
        hp -= ((Player2) target).poweredUp ? 2 : 1;
        if (hp <= 0) {
            canvas.timerFrozen = true;      // 倒れる間は時間を止める
        }
        setState((byte) (hp > 0 ? 2 : 3));
    }

    public void setState(byte s) {
        super.setState(s);
        head.setAnim(s);
    }

    public void draw(Graphics g) {
        super.draw(g);
        head.draw(g, screenX, screenY + 40, (short) (facing == 8 ? 8192 : 0));
    }

    public void setPaused(boolean paused) {
        super.setPaused(paused);
        head.setPaused(paused);
    }
}
