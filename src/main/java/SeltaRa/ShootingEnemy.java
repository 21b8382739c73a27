/*
 * Runs a stationary bonus target that uses the bonus sprite, with speed 0 and hp 999. The first
 * hit puts it in state 2 and powers up the Player2 target with a very long timer. When that
 * animation ends it moves to state 3, lowers the target's goalCount with a floor of zero, and
 * plays sound 9. It marks itself dead when the state 3 animation ends.
 */
package SeltaRa;

import unnamed.SoundManager;
import unnamed.SpriteRenderer;

final class ShootingEnemy extends GameObject {

    private boolean solid;             // 初期化で決める値（読む処理はない）
    private GameObject shot;           // 弾（作る処理がなく、いつも null）

	public ShootingEnemy(ShinobiCanvas canvas) {
    	super(canvas);
        init();
    }

	public final void update() {
		if (state == 2) {
			if (sprite.isFinished()) {
				setState((byte) 3);
				((Player2)target).goalCount--;
				SoundManager.getInstance().playSe(9, false);
				// The decrement can take goalCount below zero, so it is clamped back to 0.
				if(((Player2)target).goalCount < 0) ((Player2)target).goalCount = 0;
			}
		} else if (state == 3) {
			if (sprite.isFinished()) this.dead = true;
		}

		if (state != 3 && shot != null) shot.update();
	}

	public final void takeDamage(byte dir) {
		// Hits during state 2 or 3 are ignored, so the power-up is granted only once.
		if (state == 2 || state == 3) return;

		setState((byte) 2);
		((Player2)this.target).poweredUp = true;
		((Player2)this.target).powerUpTimer = 999999;
	}

    public final void init() {
        if (sprite == null) {
            sprite = new SpriteRenderer();
            sprite.setImage(canvas.bonusImage2);
            sprite.setData(canvas.bonusData2);
        }

        super.init();
        tracking = 3;
        moveState = 2;
        grounded = 1;
        solid = true;
        mass = 30;
        maxHp = 999;
        hp = 999;
        facing = 2;
        speed = 0;
    }

}
