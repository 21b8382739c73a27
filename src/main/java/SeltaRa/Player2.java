/*
 * Drives the player character with its own update in place of GameObject's: it reads the key bits
 * published by SceneHost, picks an action, moves with its own tile checks, then tests its attack
 * and body boxes against the canvas object list. Shurikens live in shots as Projectiles kept in
 * screen coordinates, and hit sparks live in hits until their lifeTicks run out. hit awards score
 * on the strike that empties an enemy's hp, and addScore grants extra lives at score thresholds.
 * Actions 20 and 33 freeze it, and action 19 ends in loseLife or removal once its animation
 * finishes.
 */
package SeltaRa;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Drawer;
import unnamed.GameMap;
import unnamed.ImageLoader;
import unnamed.LayerStore;
import unnamed.SpriteData;

// 主人公
// キー: 4/左 と 6/右 で歩く、2/上 でジャンプ、5/決定 で攻撃（近くに敵がいれば斬る、いなければ手裏剣）、
// 1・3・0(#) で忍術（Effect の種類 0・1・2、heroType 1 の主人公は 3・4・5）
// 動作(action): 0 立ち, 1 歩き, 2 斬る, 3 投げる, 6 空中, 7 忍術, 8 空中で斬る, 18 被弾, 19 死亡,
// 20 ステージクリア, 33 ボス撃破
final class Player2 extends GameObject {

    // 弾の表 {動作, x, y, 速度x, 速度y}: 0 手裏剣（右, 左）, 1 忍術の火の玉（8方向）
    private static final short[][][] SHOTS = {
            {{2, 16, -24, 4, 0}, {2, -16, -24, -4, 0}},
            {{4, 0, -24, 2, 0}, {4, 0, -24, 2, 2}, {4, 0, -24, 0, 2}, {4, 0, -24, -2, 2},
                    {4, 0, -24, -2, 0}, {4, 0, -24, -2, -2}, {4, 0, -24, 0, -2}, {4, 0, -24, 2, -2}}};

    /**
     * Spent by loseLife and raised by addScore's extra lives.
     */
    public int remainingLives;
    /**
     * Number of score thresholds already turned into extra lives.
     */
    public int bonusLevel;
    public int specialEnergy;           // 忍術の残り回数
    public int goalCount;               // 残りの救出数
    public boolean poweredUp;           // 人質を救った強化: 攻撃が2倍効く（powerUpTimer フレームの間）
    public int powerUpTimer;
    /**
     * x is clamped into rangeStart to rangeEnd on every move.
     */
    public int rangeStart;              // 動ける範囲 x
    public int rangeEnd;
    /**
     * Sampled at the start of update, before this frame's action change.
     */
    public boolean actionFinished;
    public byte[] equipment = new byte[9];
    public Image shadowImage;
    public Effect effect;

    public Image effectImage;           // 弾・ヒット・忍術の画像とデータ
    public SpriteData effectData;
    public Vector shots = new Vector();
    public LayerStore particles = new LayerStore();
    private LayerStore hits = new LayerStore();
    /**
     * Set to 30 on contact; draw skips the hero on odd values to blink.
     */
    private int hurtTimer;              // 被弾後の無敵時間

    Player2(ShinobiCanvas canvas) {
        super(canvas);
        // 20 wide centred on x and 40 tall ending at the feet.
        hitbox = new int[]{-10, -40, 20, 40};
        effect = new Effect(this);
        effectImage = ImageLoader.loadImage("/Hero/effect.png");
        effectData = new SpriteData(ShinobiCanvas.newStream(Runtime.getRuntime().getClass(), "/Hero/effect.dat"));
    }

    public void init() {
        super.init();
        hp = 2;
        speed = 4;
        // -1 matches no action, so the next update starts initialAction through setAction.
        action = -1;
        specialEnergy = 1;
        poweredUp = false;
        powerUpTimer = 0;
        hurtTimer = 0;
        shots.removeAllElements();
        hits.clear();
    }

    public void update() {
        if (action < 0) {
            setAction(initialAction);
        }
        actionFinished = sprite.isFinished();
        // powerUpTimer only counts while poweredUp is set.
        if (poweredUp && --powerUpTimer <= 0) {
            poweredUp = false;
        }
        if (hurtTimer > 0) {
            hurtTimer--;
        }
        effect.update();
        updateShots();
        // Stage clear and boss defeat stop input, movement and contact; the effect and shots still
        // advance.
        if (action == 20 || action == 33) {
            return;
        }
        int tileLayer = layer == 0 ? canvas.tileLayer0 : canvas.tileLayer1;
        // Tests the tile at the feet point itself.
        boolean ground = solid(x, y, tileLayer);
        // Slash, throw, magic, air slash and hurt play to the end before input is read again;
        // while busy on the ground only hurt keeps its knockback speed.
        boolean busy = (action == 2 || action == 3 || action == 7 || action == 8 || action == 18) && !actionFinished;
        if (action == 19) {
            velX = 0;
            if (actionFinished) {
                if (remainingLives > 0) {
                    loseLife();
                } else {
                    dead = true;
                }
                return;
            }
        } else if (!busy) {
            // keys holds keys down or pressed this frame and pressed only new presses, so walking
            // follows held keys while jump, attack and magic fire once per press. Masks combine
            // keyBits values: 0x2010 is key 4 or LEFT.
            int keys = ImageLoader.keyState;
            int pressed = ImageLoader.keysHeld;
            velX = 0;
            if ((keys & 0x2010) != 0) {
                facing = 8;
                velX = -speed;
            } else if ((keys & 0x4040) != 0) {
                facing = 2;
                velX = speed;
            }
            // Jump only from the ground; clearing ground lets an attack pressed in the same frame
            // become the air slash.
            if ((pressed & 0x1004) != 0 && ground) {
                velY = -14;
                ground = false;
            }
            // Key 1 wins over key 3, which wins over 0 or #.
            int magic = (pressed & 0x2) != 0 ? 0 : (pressed & 0x8) != 0 ? 1 : (pressed & 0x801) != 0 ? 2 : -1;
            if ((pressed & 0x10020) != 0) {
                attack(ground);
            } else if (magic >= 0 && ground && specialEnergy > 0 && effect.hidden) {
                specialEnergy--;
                velX = 0;
                setAction(7);
                effect.start(canvas.heroType * 3 + magic);
            } else {
                setAction(!ground ? 6 : velX == 0 ? 0 : 1);
            }
        } else if (ground && action != 18) {
            velX = 0;
        }

        // 移動とタイルの当たり
        int nx = Math.max(rangeStart, Math.min(rangeEnd, x + velX));
        if (!solid(nx + (velX < 0 ? -8 : 8), y - 16, tileLayer)) {
            x = nx;
        }
        // Gravity adds 2 per frame up to 12; a fall snaps y to the top of the tile row hit: tile
        // height 16, y 120, velY 12 gives 132 / 16 * 16 = 128.
        velY = Math.min(velY + 2, 12);
        if (velY > 0 && solid(x, y + velY, tileLayer)) {
            y = (y + velY) / canvas.map.header[1] * canvas.map.header[1];
            velY = 0;
        } else if (velY < 0 && solid(x, y - 40 + velY, tileLayer)) {
            velY = 0;
        } else {
            y += velY;
        }
        screenX = x - GameMap.scrollX;
        screenY = y - GameMap.scrollY;
        // A dying hero neither strikes nor gets struck.
        if (action == 19) {
            return;
        }

        // 攻撃判定と敵との接触
        int[] body = {x + hitbox[0], y + hitbox[1], hitbox[2], hitbox[3]};
        // The hero's attack box is compared with enemy body boxes; null when the current frame has
        // none.
        int[] reach = box(this, true);
        GameObject o = reach == null ? null : find(reach, false);
        if (o != null) {
            hit(o);
        }
        // Enemy bodies are checked first, then enemy attack boxes.
        if ((o = find(body, false)) == null) {
            o = find(body, true);
        }
        // Touching a ShootingEnemy or BonusEnemy damages that object instead. Other contact is
        // ignored during hurtTimer or hurt; otherwise it knocks the hero up 6 and 4 away from the
        // enemy. From hp 2 the first two contacts hurt (18) and the third takes hp to -1 and
        // starts death (19).
        if (o != null && (o instanceof ShootingEnemy || o instanceof BonusEnemy)) {
            o.takeDamage(facing);
        } else if (o != null && hurtTimer == 0 && action != 18) {
            hurtTimer = 30;
            velY = -6;
            velX = o.x < x ? 4 : -4;
            setAction(--hp < 0 ? 19 : 18);
        }

        // 出口（救出が済んでいればクリア）
        int[] exit = canvas.stageParams[canvas.stageNumber];
        if (goalCount == 0 && layer == exit[4]
                && Drawer.intersects(new int[]{exit[0], exit[1], exit[2] - exit[0], exit[3] - exit[1]}, body)) {
            velX = 0;
            setAction(20);
        }
    }

    // 攻撃: 近くに敵がいれば斬り、いなければ手裏剣を投げる
    private void attack(boolean ground) {
        // In the air attacking is always the air slash, never a shuriken.
        if (!ground) {
            setAction(8);
            return;
        }
        velX = 0;
        // Slashes when any enemy body is in the 48 by 40 area in front of the hero; otherwise
        // throws.
        if (find(new int[]{facing == 2 ? x : x - 48, y - 40, 48, 40}, false) != null) {
            setAction(2);
            return;
        }
        setAction(3);
        // Column 1 of the shuriken row is the left-flying one.
        Projectile shot = newShot(0, facing == 8 ? 1 : 0);
        shots.addElement(shot);
    }

    /**
     * SHOTS offsets are added to the hero's screen position, so shots stay in screen coordinates
     * and updateShots adds the scroll back to test them.
     */
    final Projectile newShot(int row, int col) {
        Projectile shot = new Projectile(this);
        shot.load(SHOTS, row, col);
        shot.x += screenX;
        shot.y += screenY;
        shot.sprite.setImage(effectImage);
        shot.sprite.setData(effectData);
        return shot;
    }

    // 手裏剣を進めて当て、ヒットの火花を消していく
    private void updateShots() {
        // Walks backwards so removing a shot does not skip the next one.
        for (int i = shots.size() - 1; i >= 0; i--) {
            Projectile shot = (Projectile) shots.elementAt(i);
            shot.update();
            // An 8 by 8 square around the shot, turned into map coordinates.
            GameObject o = find(new int[]{shot.x + GameMap.scrollX - 4, shot.y + GameMap.scrollY - 4, 8, 8}, false);
            if (o != null) {
                hit(o);
                shots.removeElement(shot);
            }
        }
        for (int i = hits.size() - 1; i >= 0; i--) {
            // Each spark lives until its lifeTicks count reaches zero.
            if (--((Emitter) hits.elementAt(i)).lifeTicks <= 0) {
                hits.removeAt(i);
            }
        }
    }

    // 敵に攻撃を当てる（倒したら得点）
    final void hit(GameObject o) {
        // Scores only on the strike that takes hp from above zero to zero or below, so a finished
        // enemy scores once.
        int before = o.hp;
        o.takeDamage(facing);
        if (before > 0 && o.hp <= 0) {
            addScore(o.score);
        }
        Emitter spark = new Emitter(this);
        // The spark is placed in screen coordinates 24 pixels above the enemy's feet.
        spark.setOrigin(o.x - GameMap.scrollX, o.y - 24 - GameMap.scrollY);
        hits.add(spark);
    }

    // r と体（attack なら攻撃判定）が重なる最初のオブジェクト
    private GameObject find(int[] r, boolean attack) {
        for (int i = 0; i < canvas.objects.size(); i++) {
            GameObject o = (GameObject) canvas.objects.elementAt(i);
            // Removed and dying objects never match; box gives null when the sprite has no such
            // box.
            int[] b = o.dead || o.state == 3 ? null : box(o, attack);
            if (b != null && Drawer.intersects(r, b)) {
                return o;
            }
        }
        return null;
    }

    // スプライトの体・攻撃判定をマップ上の矩形に（左向きは反転）
    private static int[] box(GameObject o, boolean attack) {
        // Turns the first box the sprite returns into map coordinates, mirroring for left-facing:
        // o.x 100 and box {2, ., 20, .} give a left edge of 78.
        int[][] boxes = attack ? o.sprite.getAttackBox() : o.sprite.getBodyBox();
        if (boxes == null) {
            return null;
        }
        int[] r = boxes[0];
        r[0] = o.facing == 8 ? o.x - r[0] - r[2] : o.x + r[0];
        r[1] += o.y;
        return r;
    }

    // 壁・床のタイル（フラグ 1, 2）かマップの外
    private boolean solid(int px, int py, int tileLayer) {
        // Treats every non-zero tile flag as solid.
        return canvas.map.tileFlagAt(px, py, tileLayer) != 0;
    }

    private void setAction(int a) {
        // Repeated calls for the same action leave the running animation alone; only stand, walk
        // and air loop.
        if (a != action) {
            action = a;
            sprite.setAnim(a);
            sprite.setLoop(a == 0 || a == 1 || a == 6);
        }
    }

    public void draw(Graphics g) {
        screenX = x - GameMap.scrollX;
        screenY = y - GameMap.scrollY;
        // The shadow is centred on the feet, which drawSprite puts 40 pixels down.
        g.drawImage(shadowImage, screenX, screenY + 40, Graphics.HCENTER | Graphics.VCENTER);
        if (hurtTimer % 2 == 0) {
            super.draw(g);
        }
        for (int i = 0; i < shots.size(); i++) {
            Projectile shot = (Projectile) shots.elementAt(i);
            // Shots and sparks are drawn at their stored screen coordinates.
            shot.sprite.draw(g, shot.action, shot.x, shot.y + 40, true, (short) 0);
        }
        for (int i = 0; i < hits.size(); i++) {
            Emitter spark = (Emitter) hits.elementAt(i);
            spark.sprite.draw(g, (byte) 0, spark.x, spark.y + 40, false, (short) 0);
        }
    }

    public void addScore(int points) {
        score += points;
        // One extra life per adjustByMode(6, 10) * 10000 points; if that factor is 10, the first
        // comes at 100000. Each call grants at most one level.
        if (score / (canvas.adjustByMode(6, 10) * 10000) > bonusLevel) {
            bonusLevel++;
            remainingLives++;
        }
    }

    // 時間切れ・死亡で1人減らしてステージをやり直す
    public void loseLife() {
        // Sets restarting before switching the canvas to state 2.
        remainingLives--;
        canvas.restarting = true;
        canvas.setState(2);
    }

    public void onBossDefeated() {
        // Action 33 makes update skip input, movement and contact.
        velX = 0;
        setAction(33);
    }
}
