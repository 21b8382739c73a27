/*
 * Base for every stage object; update first runs the map-table behavior, then either just adds
 * velocity to position or, when ownAi is set, refreshes the frame's boxes, runs the handler picked
 * by action, moves, applies gravity, resolves tile contacts and checks the map bottom. Handlers
 * steer only through velX, velY, state and action, and read contact as probeTiles left it after
 * the previous move. setState keeps state, sprite animation and hitbox in step. The hero read from
 * the canvas at construction is the target that objects chase, attack and report to.
 */
package SeltaRa;

import javax.microedition.lcdui.Graphics;

import unnamed.Actor;
import unnamed.GameMap;
import unnamed.SpriteRenderer;

// ステージ上のオブジェクト（主人公・敵・弾・ボーナス）の土台
abstract class GameObject extends Actor {

    // 壁・床として扱うタイルのフラグ（添字が当たりの種類）
    private static final int[] SOLID_TILES = {1, 2};

    /**
     * Gives access to the map, its tile layers, the hero and object creation.
     */
    protected ShinobiCanvas canvas;
    public SpriteRenderer sprite;
    public GameObject target;           // 主人公
    public Behavior behavior;           // マップの表で指定された動き

    /**
     * Passed to the sprite as the animation number by setState; hurt and recover treat 2 and 3 as
     * blocking, waitForInput treats 8 as the spawn animation.
     */
    public byte state;                  // 0 待機, 1 移動, 2 被弾, 3 死亡 ...
    /**
     * Selects the handler run by updateAir; Player2 replaces update and uses its own numbering.
     */
    public int action;
    public int initialAction;
    public int velX;
    public int velY;
    /**
     * Also decides box mirroring in refreshFrames and the mirror flag in drawSprite.
     */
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

    // 自分で動く敵（update で行動 action ごとの処理と地形の当たりを行う）
    boolean ownAi;
    // action: 0 待機, 1 移動, 2 被弾, 3 倒された, 4 攻撃, 5 壁を跳び越す, 6 落下, 7 回避, 8 別の段へ跳ぶ
    byte attackState = 4;               // 攻撃のアニメーション
    int attackRange;                    // 主人公がこの距離に来たら攻撃する
    int attackDelay = 30;               // 攻撃の間隔（フレーム）
    /**
     * Counts up to attackDelay in updateAir; tryAttack needs it to have reached attackDelay, so
     * attacks come at least attackDelay frames apart.
     */
    int attackTimer;
    int tracking = 1;                   // 0 以外なら移動中に主人公を追う
    int motion;                         // 0 通常, 1 斬り込み中, 2 段の移動中
    boolean jumpUp;                     // 段の移動が上向きか
    int airFrame;                       // 跳躍・落下のコマ
    int evadeFrame;                     // 被弾・回避のコマ
    int evadeSpeed = 8;                 // 被弾・回避で退く速さ
    int turnSpeed = 8;                  // 跳躍中の横の速さ
    /**
     * Index 0 starts a wall leap rising at 30 per frame, index 3 starts a fall at speed 0; indexes
     * past the end keep the last value.
     */
    int[] leapOffsets = {-30, -20, -10, 0, 8, 16, 24, 32};  // 跳躍・落下のコマごとの縦の速さ
    final int[] targetPos = new int[2]; // 追う位置
    boolean gravity;                    // 重力で落ちる
    /**
     * Rebuilt from zero on each probeTiles call.
     */
    int contact;                        // 地形との接触 1 天井, 2 右の壁, 4 床, 8 左の壁
    /**
     * Default 15 probes all four sides.
     */
    int probeFlags = 15;                // 調べる向き（contact と同じビット）
    int[] leftWallTiles = SOLID_TILES;  // 左の壁になるタイル
    int[] rightWallTiles = SOLID_TILES; // 右の壁
    int[] ceilingTiles = SOLID_TILES;   // 天井
    int[] floorTiles = SOLID_TILES;     // 床
    /**
     * Its first entry becomes hitbox, which every tile probe uses.
     */
    int[][] bodyBox;                    // 今のコマの体の判定（位置からの相対、向きに合わせて反転済み）
    int[][] attackBox;                  // 今のコマの攻撃判定、なければ null
    int[][] effectBox;                  // 付属のスプライトの体の判定（ボス）
    // 各クラスが初期化で決める値（今は読む処理がない）
    int hitMode;                        // 1 通常, 2 倒された
    int mass;
    int maxHp;
    int moveState;
    int grounded;

    /**
     * target is read from canvas.hero only here; later changes of canvas.hero are not followed.
     */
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

    /**
     * behavior runs before movement so its velocity changes apply this frame. In the own-AI order,
     * boxes are refreshed before the handlers and the probes so both use the current animation
     * frame, and tile probing comes after integrate and gravity so any overlap made by this
     * frame's move is pushed out before drawing.
     */
    public void update() {
        if (behavior != null) {
            behavior.update();
        }
        if (!ownAi) {
            integrate();
            return;
        }
        refreshFrames();
        updateAir();
        integrate();
        applyPhysics();
        probeTiles();
        checkBounds();
    }

    // 行動ごとの処理
    void updateAir() {
        // Capped at attackDelay so the count stays bounded and tryAttack can compare it directly.
        if (attackTimer < attackDelay) {
            attackTimer++;
        }
        // Refreshed every frame from the target's current position.
        setTargetPos(target.x, target.y);
        switch (action) {
            case 0:
                waitForInput();
                // think waits while the spawn animation (state 8) plays.
                if (state != 8) {
                    think();
                }
                break;
            case 1:
                // Chasing happens only in normal motion; when trackTarget reports the x reached,
                // the object drops to idle for the rest of this frame.
                if (tracking != 0 && motion == 0) {
                    faceTarget();
                    if (trackTarget()) {
                        stopMoving();
                        break;
                    }
                }
                // handleInput may switch to a leap or a fall, so the checks below run only if the
                // object is still walking in normal motion.
                handleInput();
                if (action == 1 && motion == 0) {
                    // A different walkway layer takes priority over attacking; startJump gets true
                    // when the target's layer is higher.
                    if (target.layer != layer) {
                        startJump(target.layer > layer);
                    } else if (Math.abs(targetPos[0] - x) <= attackRange) {
                        tryAttack();
                    }
                }
                break;
            case 2:
                updateSwing();
                break;
            case 3:
                handleIdleInput();
                break;
            case 4:
                onFrame();
                break;
            case 5:
                updateLeap();
                break;
            case 6:
                updateHitstun();
                break;
            case 7:
                updateRetreat();
                break;
            case 8:
                updateJump();
                break;
        }
    }

    // 待機: 出現の動き（state 8）が終わるのを待つ
    void waitForInput() {
        if (state == 8) {
            if (sprite.isFinished()) {
                setState((byte) 0);
            }
        } else {
            velX = 0;
        }
    }

    // 次の動きを決める（ここでは歩き出す）
    void think() {
        // Only from idle: action 0 becomes walking with state 1.
        if (action == 0) {
            setState((byte) 1);
            action = 1;
        }
    }

    // 移動中: 進む先が壁なら跳び越し、床がなければ落ちる
    void handleInput() {
        // A wall counts only on the side being faced: left wall bit 8 with facing 8, right wall
        // bit 2 with facing 2, so a wall behind does not start a leap; a missing floor bit starts
        // a fall.
        if ((contact & 8) != 0 && facing == 8 || (contact & 2) != 0 && facing == 2) {
            startPatrol();
        } else if ((contact & 4) == 0) {
            startFall();
        }
    }

    // 被弾: その場で動きが終わるのを待つ
    void updateSwing() {
        // Zeroing velY keeps the object at its height while the hit animation plays.
        velY = 0;
        if (sprite.isFinished()) {
            stopMoving();
        }
    }

    void handleIdleInput() {
    }

    void onFrame() {
    }

    void updateLeap() {
    }

    // 落下: 着地したら待機へ
    void updateHitstun() {
        // The index is clamped to the last entry; after startFall sets airFrame 3, the following
        // frames give velY 8, 16, 24, then 32 on every later frame.
        airFrame++;
        velY = leapOffsets[airFrame > leapOffsets.length - 1 ? leapOffsets.length - 1 : airFrame];
        // Landing is seen through the floor bit from the last probe.
        if ((contact & 4) != 0) {
            stopMoving();
        }
    }

    void updateRetreat() {
    }

    void updateJump() {
    }

    void startJump(boolean up) {
    }

    /**
     * Shared way back to idle: clears horizontal speed and motion and sets action 0, so the next
     * frame's think starts walking again; state 8 is left alone so the spawn animation is not cut.
     */
    void stopMoving() {
        velX = 0;
        motion = 0;
        if (state != 8) {
            setState((byte) 0);
        }
        action = 0;
    }

    void enterIdle() {
        stopMoving();
    }

    // 壁を跳び越す
    void startPatrol() {
        // Starts a jump from leapOffsets[0] with animation 6 and action 5; updateLeap does nothing
        // in this class.
        airFrame = 0;
        velY = leapOffsets[0];
        setState((byte) 6);
        action = 5;
    }

    void startFall() {
        // Starts at index 3 so the descent skips the rising entries; action 6 then runs
        // updateHitstun until a floor bit appears.
        airFrame = 3;
        velY = leapOffsets[3];
        setState((byte) 6);
        action = 6;
    }

    void tryAttack() {
        // Too soon after the last attack: nothing changes and the object keeps walking.
        if (attackTimer < attackDelay) {
            return;
        }
        attackTimer = 0;
        setState(attackState);
        action = 4;
    }

    void faceTarget() {
        // Faces left only when strictly right of the target; equal x faces right.
        facing = x > target.x ? (byte) 8 : (byte) 2;
    }

    void setFacing(byte f) {
        facing = f;
    }

    void setTargetPos(int tx, int ty) {
        targetPos[0] = tx;
        targetPos[1] = ty;
    }

    // targetPos の x へ speed ずつ近づく。着いていれば true
    boolean trackTarget() {
        // Moves by at most speed and lands exactly on the target x; with target 10 ahead and speed
        // 4, velX is 4, 4, then 2, and the next call returns true with velX 0.
        int d = targetPos[0] - x;
        if (d == 0) {
            velX = 0;
            return true;
        }
        velX = Math.abs(d) <= Math.abs(speed) ? d : d > 0 ? speed : -speed;
        return false;
    }

    // 倒された: その場で止まる
    void onKilled() {
        velX = 0;
        motion = 0;
    }

    void integrate() {
        x += velX;
        y += velY;
    }

    void applyPhysics() {
        if (!gravity) {
            return;
        }
        // On a floor vertical speed is cleared; otherwise it grows by 1 per frame up to 8, used on
        // the next move.
        if ((contact & 4) != 0) {
            velY = 0;
        } else if (velY < 8) {
            velY++;
        }
    }

    // マップの下に落ちたら消える
    void checkBounds() {
        // Only falling past the bottom removes the object; leaving by the sides or top does not.
        if (y > GameMap.mapPixelHeight) {
            dead = true;
        }
    }

    // 地形との当たり: contact を決め、床・壁・天井にめり込んだ分を戻す
    void probeTiles() {
        // Tile width and height come from the map header.
        int tw = canvas.map.header[0];
        int th = canvas.map.header[1];
        int hit;
        contact = 0;
        // Floor first: y is set so the point just below the box lands one pixel inside the hit
        // row's tile, so the floor keeps being found next frame and the floor bit stays set while
        // standing; with a tile at y 128 and a box ending at the feet, y becomes 129.
        if ((probeFlags & 4) != 0 && (hit = probeFloor(hitbox, floorTiles)) != -1) {
            y = (hit >> 8 & 0xfff) * th - hitbox[1] - hitbox[3] + 1;
            // 速く落ちて地面の中に入っていたら一番上の床まで戻す
            y -= th;
            while (probeFloor(hitbox, floorTiles) != -1) {
                y -= th;
            }
            y += th;
            velY = 0;
            contact |= 4;
        }
        // Walls use the snapped y. The box's left edge is put one pixel past the right edge of the
        // hit column: column c, width 16, box[0] -10 gives x = (c + 1) * 16 + 11.
        if ((probeFlags & 8) != 0 && (hit = probeLeftWall(hitbox, leftWallTiles)) != -1) {
            x = ((hit >> 20) + 1) * tw - hitbox[0] + 1;
            contact |= 8;
        }
        // Puts the box so its right side stops short of the left edge of hit column c, at c * tw.
        if ((probeFlags & 2) != 0 && (hit = probeRightWall(hitbox, rightWallTiles)) != -1) {
            x = (hit >> 20) * tw - hitbox[0] - hitbox[2] - 1;
            contact |= 2;
        }
        // Moves the box top to the first pixel of the row below the ceiling tile.
        if ((probeFlags & 1) != 0 && (hit = probeCeiling(hitbox, ceilingTiles)) != -1) {
            y = ((hit >> 8 & 0xfff) + 1) * th - hitbox[1];
            contact |= 1;
        }
    }

    // 判定 box の左の外側（左の壁）
    int probeLeftWall(int[] box, int[] tiles) {
        // Probes the column one pixel left of the box, from its top to one pixel above its bottom
        // row, so the floor tile the snapped bottom row overlaps is not taken for a wall.
        int px = x + box[0] - 1;
        return probe(px, y + box[1], px, y + box[1] + box[3] - 2, tiles);
    }

    // 右の外側（右の壁）
    int probeRightWall(int[] box, int[] tiles) {
        // First column past the box's right edge, over the same vertical span as the left probe.
        int px = x + box[0] + box[2];
        return probe(px, y + box[1], px, y + box[1] + box[3] - 2, tiles);
    }

    // 上の外側（天井）
    int probeCeiling(int[] box, int[] tiles) {
        // Row just above the box, across its full width.
        int py = y + box[1] - 1;
        return probe(x + box[0], py, x + box[0] + box[2] - 1, py, tiles);
    }

    // 下の外側（床）
    int probeFloor(int[] box, int[] tiles) {
        // Row just below the box, across its full width.
        int py = y + box[1] + box[3];
        return probe(x + box[0], py, x + box[0] + box[2] - 1, py, tiles);
    }

    // (x0, y0)-(x1, y1) の両端と中央のタイルを調べ、tiles のフラグなら 列 << 20 | 行 << 8 | tiles の添字、なければ -1
    private int probe(int x0, int y0, int x1, int y1, int[] tiles) {
        // Samples the start, the midpoint and the end, using integer division, and returns the
        // first match in that order; x0 0 and x1 19 give px 0, 9 and 19.
        for (int i = 0; i < 3; i++) {
            int px = x0 + (x1 - x0) * i / 2;
            int py = y0 + (y1 - y0) * i / 2;
            int flag = canvas.map.tileFlagAt(px, py, tileLayer(layer));
            for (int t = 0; t < tiles.length; t++) {
                if (flag == tiles[t]) {
                    // Column in bits 20 and up, row in bits 8 to 19, index into tiles in the low
                    // byte; probeTiles unpacks them with >> 20 and >> 8 & 0xfff.
                    return px / canvas.map.header[0] << 20 | py / canvas.map.header[1] << 8 | t;
                }
            }
        }
        return -1;
    }

    // 段 n の当たりに使うタイルレイヤー
    private int tileLayer(int n) {
        // Every layer other than 0, including 2 asked for by findTargetRow, uses tileLayer1.
        return n == 0 ? canvas.tileLayer0 : canvas.tileLayer1;
    }

    // 段 n の (px, py) が床になるタイルか
    boolean solidAt(int px, int py, int n) {
        // Always tested against floorTiles, whichever walkway n is asked for.
        int flag = canvas.map.tileFlagAt(px, py, tileLayer(n));
        for (int t = 0; t < floorTiles.length; t++) {
            if (flag == floorTiles[t]) {
                return true;
            }
        }
        return false;
    }

    // 跳び移る段（上なら layer + 1、下なら layer - 1）で真上か真下にある床の行（16 ドット単位）、なければ -1
    int findTargetRow(boolean up) {
        // Scans rows of 16 pixels from the one next to the object's, up or down, at the object's x
        // on the other walkway, and returns the first floor tile with no floor in the pixel above
        // it, which is a platform's top; row 0 is never checked.
        int n = up ? layer + 1 : layer - 1;
        int step = up ? -1 : 1;
        for (int row = (y >> 4) + step; row > 0 && row < GameMap.mapPixelHeight >> 4; row += step) {
            if (solidAt(x, row << 4, n) && !solidAt(x, (row << 4) - 1, n)) {
                return row;
            }
        }
        return -1;
    }

    // 床が見つからないときの跳躍の限り: 今の段で跳ぶ向きにある最初の壁の行、なければマップの端
    int findLimitRow(boolean up) {
        // Walks on the current walkway until a floor-flag tile, stopping at row 0 going up and at
        // the last row going down; y 130 going down starts at row 9.
        int step = up ? -1 : 1;
        int row = (y >> 4) + step;
        while (row > 0 && row < (GameMap.mapPixelHeight >> 4) - 1 && !solidAt(x, row << 4, layer)) {
            row += step;
        }
        return row;
    }

    // 今のコマの判定を取り直す（hitbox は体の判定）
    void refreshFrames() {
        // The sprite gives boxes for the current animation frame; when facing left, only the first
        // body box and first attack box are replaced by mirrored copies, and hitbox is pointed at
        // the body box for the tile probes.
        bodyBox = sprite.getBodyBox();
        attackBox = sprite.getAttackBox();
        if (facing == 8) {
            bodyBox[0] = flipBox(bodyBox);
            if (attackBox != null) {
                attackBox[0] = flipBox(attackBox);
            }
        }
        hitbox = bodyBox[0];
    }

    // 主人公の攻撃で体力を減らし、被弾(2)か死亡(3)の動きにする（その間は当たらない）
    final void hurt() {
        // Ignored while the hit or death animation plays, so one strike cannot drain hp over
        // several frames. A powered-up hero takes 2: hp 3 goes to 1 (state 2), hp 2 goes to 0
        // (state 3).
        if (state == 2 || state == 3) {
            return;
        }
        hp -= ((Player2) target).poweredUp ? 2 : 1;
        setState((byte) (hp > 0 ? 2 : 3));
    }

    // 被弾・死亡・攻撃の動きが終わるまで止まり、終われば待機へ（死亡なら消える）
    final void recover() {
        if (state == 3) {
            // In state 3 the object is removed once the death animation ends; other states with a
            // finished animation return to idle.
            dead = sprite.isFinished();
        } else if (sprite.isFinished()) {
            setState((byte) 0);
        }
    }

    // 歩く向きを向き、attackDelay フレームごとに attackRange 内の主人公へ向き直って攻撃(4)を始める。始めたら true
    final boolean walkAndAttack() {
        // The timer counts every call and must exceed attackDelay: with 30, an attack can start on
        // the 31st call after a reset. Distance is horizontal only and strictly less than
        // attackRange.
        if (velX != 0) {
            facing = (byte) (velX > 0 ? 2 : 8);
        }
        if (++attackTimer > attackDelay && Math.abs(target.x - x) < attackRange) {
            attackTimer = 0;
            faceTarget();
            setState((byte) 4);
            return true;
        }
        walkOrStand();
        return false;
    }

    // 動いていれば歩き(1)、止まっていれば待機(0)のアニメーション
    final void walkOrStand() {
        // setState, with its animation change and box refresh, runs only when the wanted state
        // differs from the current one.
        if (state != (velX == 0 ? 0 : 1)) {
            setState((byte) (velX == 0 ? 0 : 1));
        }
    }

    // 飛び道具 id を向いている側の (dx, 上へ dy) から向きへ飛ばす
    final GameObject throwObject(byte id, int dx, int dy) {
        // The shot keeps its own speed; its direction and the mirrored dx follow the thrower's
        // facing, and dy is subtracted because y grows downward.
        GameObject shot = canvas.createObject(id);
        shot.setPosition(x + (facing == 8 ? -dx : dx), y - dy);
        shot.velX = facing == 8 ? -shot.speed : shot.speed;
        canvas.addObject(shot);
        return shot;
    }

    // 飛んでいる向きを向き、画面から離れたら消える
    final void flyOff() {
        facing = (byte) (velX < 0 ? 8 : 2);
        // Removed beyond 160 pixels either side of the point 120 pixels right of the scroll, which
        // is 40 pixels past each edge of a 240-wide screen.
        if (Math.abs(x - GameMap.scrollX - 120) > 160) {
            dead = true;
        }
    }

    // 最初の判定を左右反転した写し
    int[] flipBox(int[][] boxes) {
        // Mirrors around the position: the new left is -(left + width), so {2, -40, 20, 40}
        // becomes {-22, -40, 20, 40}.
        return new int[]{-boxes[0][0] - boxes[0][2], boxes[0][1], boxes[0][2], boxes[0][3]};
    }

    public void draw(Graphics g) {
        drawSprite(g);
    }

    // 向きに合わせて描く
    void drawSprite(Graphics g) {
        screenX = x - GameMap.scrollX;
        screenY = y - GameMap.scrollY;
        // Drawn 40 pixels below map y; left-facing passes 8192 as the last argument, others 0.
        sprite.draw(g, screenX, screenY + 40, (short) (facing == 8 ? 8192 : 0));
    }

    public void setState(byte s) {
        // Callers rely on the box refresh here so a new state's hitbox applies to this frame's
        // tile probe.
        state = s;
        sprite.setAnim(s);
        refreshFrames();
    }

    // 主人公の攻撃を受けた（dir は攻撃の向き）
    public void takeDamage(byte dir) {
        // One point per call whatever dir is, removing the object at zero without any animation;
        // hurt is the path that plays the hit and death animations.
        if (--hp <= 0) {
            dead = true;
        }
    }

    public boolean isDead() {
        return dead;
    }

    public void dispose() {
        // Drops the behavior and hero references.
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

    // ボスの出現パラメータ（マップの表の1行）: [3] 速さ, [4] 間合い, [6] 体力, [7] 向き
    public void configure(int[] row) {
        // hp goes through canvas.adjustByMode(2, row[6]), and facing and lastDirection both take
        // row[7].
        speed = row[3];
        attackRange = row[4];
        hp = canvas.adjustByMode(2, row[6]);
        lastDirection = facing = (byte) row[7];
    }

    // ボス: 被弾・攻撃の動きが終われば待機へ、倒れ終われば主人公に知らせる
    final void bossRecover() {
        // Unlike recover, death removes the object only when the animation ends and then puts the
        // hero into action 33; any other state with a finished animation returns to idle.
        if (sprite.isFinished()) {
            if (state == 3) {
                dead = true;
                ((Player2) target).onBossDefeated();
            } else {
                setState((byte) 0);
            }
        }
    }
}
