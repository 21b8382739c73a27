/*
 * Runs a heavy ranged enemy with its own AI, mass 120 and attack range 500. After the base update,
 * it sets tracking and moveState according to whether it is attacking (action 4) and which
 * animation is playing. On frame 4 of the attack it spawns a ChasingEnemy of type -3, 48 px ahead
 * and 40 px up. The shot is owned by this enemy and moves at the shot's own speed toward the
 * enemy's facing.
 */
package SeltaRa;

import unnamed.SpriteRenderer;

final class WalkingEnemy2 extends GameObject {

	public WalkingEnemy2(ShinobiCanvas canvas) {
    	super(canvas);
        ownAi = true;
        init();
    }

	public final void update() {
		super.update();

		if (action == 4) {
			tracking = 0;
			// While attacking, animations 0, 4, 5 and 6 set moveState 0 and any other animation
			// sets 1. Outside an attack it uses tracking 2 and moveState 1.
			if (sprite.getAnim() != 0
					&& sprite.getAnim() != 4
					&& sprite.getAnim() != 5
					&& sprite.getAnim() != 6) {
				moveState = 1;
			} else {
				moveState = 0;
			}
		} else {
			tracking = 2;
			moveState = 1;
		}
	}


    public final void startPatrol() {
    }

    public final void tryAttack() {
        super.tryAttack();
    }

    public final void onFrame() {
        velX = 0;

        if (sprite.getFrame() == 4) {
            // The cast requires type -3 to produce a ChasingEnemy.
            ChasingEnemy shot = (ChasingEnemy) canvas.createObject((byte) -3);

            shot.setPosition(x + (facing == 8 ? -48 : 48), y - 40);
            // Linking the owner is what starts the shot's reverse-at-10 and expire-at-19 timer.
            shot.owner = this;
            if( facing == 2 ) shot.velX = shot.speed; else shot.velX = -shot.speed;
            shot.setLayer(layer);
            canvas.addObject(shot);
        }

        if (sprite.isFinished()) stopMoving();
    }

    public final void dispose() {
    }

    public final void init() {
        if (sprite == null) {
            sprite = new SpriteRenderer();
            sprite.setImage(canvas.zako04Image);
            sprite.setData(canvas.zako04Data);
        }

        super.init();
        tracking = 2;
        attackRange = 500;
        mass = 120;
        maxHp = 30;
        hp = 30;
        speed = 1;
        turnSpeed = 0;
    }

	public final void faceTarget() {
		if (x > target.x) {
			facing = 8;
		} else {
			facing = 2;
		}
	}
}
