/*
 * Runs an enemy that hops once and then moves under gravity. It dies when it reaches either
 * horizontal map edge or drifts more than 20 px outside the view. Each hit costs 1 hp, or 2 when
 * the Player2 target is powered up. Defeat drops a type 7 object where the enemy stood. Once hurt
 * or defeated, it stops moving and marks itself dead as soon as the animation finishes.
 */
package SeltaRa;

import unnamed.Drawer;
import unnamed.GameMap;
import unnamed.SpriteRenderer;

final class JumpingEnemy2 extends GameObject {

    private int jumpSteps;             // 床を蹴って跳ぶ残りの回数

    public JumpingEnemy2(ShinobiCanvas canvas) {
    	super(canvas);
        init();
    }

    public final void update() {
    	
    	// In state 1, touching tiles on any side counts as a hit and switches to state 2.
    	if(state == 1 && contact != 0) setState((byte) 2);

        // States 2 and 3 both freeze horizontal motion and skip all movement until the animation
        // ends.
        if (state == 2) {
        	velX = 0;
            if (sprite.isFinished()) this.dead = true;
            return;
        }else
        if (state == 3) {
        	velX = 0;
            if (sprite.isFinished()) this.dead = true;
            return;
        }

        integrate();
        think();

        if (state != 3) {
            if (velX > 0)
                facing = 2;
            else if (velX < 0)
                facing = 8;
        }

        applyPhysics();
        // tryJump runs after applyPhysics, so the launch speed it sets is not changed by physics
        // until the next frame.
        tryJump();
        checkBounds();
        probeTiles();
    }

    public final void init() {
        if (sprite == null) {
            sprite = new SpriteRenderer();
            sprite.setImage(canvas.zako08TintImage);
            sprite.setData(canvas.zako08Data);
        }

        super.init();
        tracking = 3;
        jumpSteps = 1;
        grounded = 1;
        gravity = true;
        speed = 10;
        this.think();
    }


    protected final void checkBounds() {

        super.checkBounds();

        // The left edge kills at x <= 0, and the right edge kills when the hitbox's right side
        // reaches mapPixelWidth.
        if (x <= 0) {
            this.dead = true;
            return;
        }

        if (x >= GameMap.mapPixelWidth - (hitbox[0] + hitbox[2])) {
            this.dead = true;
        }
    }

    public final boolean isDead() {
        if (hitbox != null) {
            int[] entityBox = new int[4];
            int[] screenBox = new int[4];
            entityBox[0] = hitbox[0] + x;
            entityBox[1] = hitbox[1] + y;
            entityBox[2] = hitbox[2];
            entityBox[3] = hitbox[3];

            // The view rectangle is padded 20 px on every side, so the enemy survives partly off
            // screen.
            screenBox[0] = GameMap.scrollX - 20;
            screenBox[1] = GameMap.scrollY - 20;
            screenBox[2] = GameMap.viewWidth + 40;
            screenBox[3] = GameMap.viewHeight + 40;

            if (!Drawer.intersects(entityBox, screenBox)) {
                this.dead = true;
            }
        }
        return this.dead;
    }

	public final void takeDamage(byte dir) {
        if (state == 2 || state == 3) return;

        // Casting to Player2 requires the target to be a Player2.
        hp -= ((Player2)target).poweredUp ? 2 : 1;

        if (hp <= 0) {
            dropItem();
            setState((byte) 3);
        } else {
            setState((byte) 2);
        }

        if (dir == 8) {
            facing = 2;
        } else if (dir == 2) {
            facing = 8;
        }
    }

    // 跳ぶ回数が残っていれば上へ跳ぶ
    private void tryJump() {
        // Fires only while velY >= 0, meaning not rising. With jumpSteps set to 1 in init it fires
        // once, setting velY to -10.
        if (jumpSteps > 0 && velY >= 0) {
            jumpSteps--;
            velY = -speed;
        }
    }

    // 倒れた所にボーナスを落とす
    private void dropItem() {
        GameObject item = canvas.createObject((byte) 7);
        item.setPosition(x, y);
        item.setLayer(layer);
        canvas.addObject(item);
    }
}
