package SeltaRa;

import javax.microedition.lcdui.Graphics;

import unnamed.Actor;
import unnamed.GameMap;
import unnamed.SpriteRenderer;

// ステージ上のオブジェクト（主人公・敵・弾・ボーナス）の土台
abstract class GameObject extends Actor {

    protected ShinobiCanvas canvas;
    public SpriteRenderer sprite;
    public GameObject target;           // 主人公
    public Behavior behavior;           // マップの表で指定された動き

    public byte state;                  // 0 待機, 1 移動, 2 被弾, 3 死亡 ...
    public int action;
    public int initialAction;
    public int velX;
    public int velY;
    public byte facing = 2;             // 2 右向き, 8 左向き
    public byte lastDirection = 2;      // 出現時の向き
    public int hp = 1;
    public int speed;
    public int score;
    public int layer;
    public boolean dead;
    public boolean isBoss;
    public boolean spawned;
    public int limitLeft;
    public int limitRight;
    public int spawnArg;

    GameObject(ShinobiCanvas canvas) {
        this.canvas = canvas;
        target = canvas.hero;
    }

    public void init() {
        state = 0;
        dead = false;
        velX = 0;
        velY = 0;
    }

    public void update() {
        if (behavior != null) {
            behavior.update();
        }
        x += velX;
        y += velY;
    }

    public void draw(Graphics g) {
        screenX = x - GameMap.scrollX;
        screenY = y - GameMap.scrollY;
        sprite.draw(g, screenX, screenY + 40, (short) (facing == 8 ? 8192 : 0));
    }

    public void setState(byte s) {
        state = s;
        sprite.setAnim(s);
    }

    // 主人公の攻撃を受けた（dir は攻撃の向き）
    public void takeDamage(byte dir) {
        if (--hp <= 0) {
            dead = true;
        }
    }

    public boolean isDead() {
        return dead;
    }

    public void dispose() {
        behavior = null;
        target = null;
    }

    public void setPaused(boolean paused) {
        sprite.setPaused(paused);
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setVariant(byte variant) {
    }

    // ボスの出現パラメータ（マップの表の1行）
    public void configure(int[] row) {
    }
}
