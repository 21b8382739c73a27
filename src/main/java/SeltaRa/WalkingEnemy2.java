package SeltaRa;

import unnamed.SpriteRenderer;

final class WalkingEnemy2 extends GameObject {

	public WalkingEnemy2(ShinobiCanvas canvas) {
    	super(canvas);
        init();
    }

	public final void update() {
		super.update();

		if (aiState == 4) {
			animState = 0;
			if (sprite.getAnim() != 0
					&& sprite.getAnim() != 4
					&& sprite.getAnim() != 5
					&& sprite.getAnim() != 6) {
				moveState = 1;
			} else {
				moveState = 0;
			}
		} else {
			animState = 2;
			moveState = 1;
		}
	}


    public final void onEnter() {
    }

    public final void onExit() {
        super.onExit();
    }

    public final void onFrame() {
        vx = 0;

        if (sprite.getAnim() == 4) {
            ChasingEnemy shot = (ChasingEnemy) ObjectManager.create((byte) -3);

            int spawnX = 0;
            int spawnY = 0;
            spawnX = x + (facing == 8 ? -48 : 48);
            spawnY = y - 40;

            shot.setPosition(spawnX, spawnY);
            shot.owner = this;
            if( facing == 2 ) shot.vx = (byte) shot.speed; else shot.vx = (byte) -shot.speed;
            shot.launch(power);
            ObjectManager.add(shot);
        }

        if (sprite.isFinished()) endAction();
    }

    public final void onRemove() {
    }

    public final void init() {
        if (sprite == null) {
            sprite = new SpriteRenderer();
            sprite.addFrames(ObjectManager.walkerFrames);
            sprite.addFrames(ObjectManager.walkerAttackFrames);
        }

        super.init();
        animState = 2;
        range = 500;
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
