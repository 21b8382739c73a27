/*
 * Runs a thrown object that WalkingEnemy2 spawns and links through owner. It moves horizontally at
 * speed 12 under gravity. Each update it removes itself if in state 2 or 3. Otherwise it moves,
 * runs think, updates its facing from the sign of velX, and runs the owner-linked timer. It then
 * checks bounds, applies physics and probes tiles. Its tile probe only records contact bits and
 * never corrects the position.
 */
package SeltaRa;

import unnamed.SpriteRenderer;

final class ChasingEnemy extends GameObject {

	/**
	 * Set by the spawner and cleared in dispose, so a disposed shot holds no reference to its
	 * enemy.
	 */
	GameObject owner;
    private byte chaseTimer;

    public ChasingEnemy(ShinobiCanvas canvas) {
    	super(canvas);
        init();
    }

    public final void update() {
        if (state == 3) {
            dead = true;
            return;
        }
        if (state == 2) {
            dead = true;
            return;
        }

        integrate();
        think();

        if (velX > 0) {
            facing = 2;
        } else if (velX < 0) {
            facing = 8;
        }

        // The timer runs only while the owner is alive and not in state 3. At tick 10 the shot
        // reverses direction, and at tick 19 it marks itself dead.
        if (owner != null && !owner.isDead() && owner.state != 3) {
            chaseTimer++;
            if (chaseTimer == 10) {
                velX = -velX;
            } else if (chaseTimer == 19) {
                chaseTimer = 0;
                dead = true;
            } else if (chaseTimer == 40) {
                chaseTimer = 0;
                dead = true;
            }
        }

        checkBounds();
        applyPhysics();
        probeTiles();
    }

    public final void startPatrol() {
    }

    public final void init() {
        if (sprite == null) {
            sprite = new SpriteRenderer();
            sprite.setImage(canvas.feidaoImage);
            sprite.setData(canvas.feidaoData);
        }

        super.init();
        tracking = 3;
        grounded = 1;
        gravity = true;
        speed = 12;
        chaseTimer = 0;
        this.think();
    }

    public final boolean isDead() {
        return dead;
    }

	/**
	 * Records which sides touch tiles, each only when its probeFlags bit is set: 8 left, 2 right,
	 * 1 ceiling, 4 floor. Each bit is cleared first, so a bit whose probe is disabled or finds
	 * nothing reads as no contact.
	 */
	protected final void probeTiles() {
        int hit = 0;

        contact &= ~8;
        if ((probeFlags & 8) != 0 && (hit = probeLeftWall(hitbox, leftWallTiles)) != -1) {
            contact |= 8;
        }

        contact &= ~2;
        if ((probeFlags & 2) != 0 && (hit = probeRightWall(hitbox, rightWallTiles)) != -1) {
            contact |= 2;
        }

        contact &= ~1;
        if ((probeFlags & 1) != 0 && (hit = probeCeiling(hitbox, ceilingTiles)) != -1) {
            contact |= 1;
        }

        contact &= ~4;
        if ((probeFlags & 4) != 0 && (hit = probeFloor(hitbox, floorTiles)) != -1) {
            contact |= 4;
        }
	}

    public final void dispose() {
        super.dispose();
        owner = null;
    }
}
