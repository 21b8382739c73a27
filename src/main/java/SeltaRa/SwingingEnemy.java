/*
 * Runs an enemy that leaps to the left in an arc. think starts the move once (action 1) at
 * swingSpeeds[0]. handleInput then moves it left at speed 16 and steps through the table, stopping
 * after index 3 once the animation is done and it is on the floor. Its probeTiles pushes the
 * hitbox out of walls, ceiling and floor using tile coordinates packed into each probe result. It
 * counts as dead when outside a 480 px square around the scroll position.
 */
package SeltaRa;

import javax.microedition.lcdui.Graphics;

import unnamed.Drawer;
import unnamed.GameMap;
import unnamed.SpriteRenderer;

final class SwingingEnemy extends GameObject {


    private int swingIndex;
    /**
     * Per-frame vertical speeds of the arc, rising first and then falling. Indexes past the end
     * stay at 53.
     */
    private int[] swingSpeeds = { -45, -27, -9, 14, 27, 40, 53 };
    // 坂（床の種類 2）の基準の x と傾き（床のタイルの表に種類 2 はなく、今は使われない）
    private int baseX;
    private int slope;

	public SwingingEnemy(ShinobiCanvas canvas) {
    	super(canvas);
        ownAi = true;
        init();
    }


    public final void init() {
        if (sprite == null) {
            sprite = new SpriteRenderer();
            sprite.setImage(canvas.zakoCImage);
            sprite.setData(canvas.zakoCData);
        }

        super.init();
        this.attackRange = 100;
        this.moveState = 1;
        this.mass = 1;
        this.maxHp = 6;
        this.hp = 30;
        this.speed = 16;
        this.stopMoving();
    }

    public final void update() {
        super.update();
    }

    public final void startPatrol() {
    }

    public final void tryAttack() {
    }

    public final void think() {
        // The action check makes the arc start only once, until something else changes action.
        if (action != 1) {
            this.swingIndex = 0;
            this.velY = swingSpeeds[this.swingIndex > this.swingSpeeds.length - 1 ? this.swingSpeeds.length - 1 : this.swingIndex];
            this.setState(attackState);
            action = 1;
        }
    }

    public final void handleInput() {
        // The horizontal speed is always leftward, whatever the facing.
        this.velX = -this.speed;
        swingIndex++;
        velY = swingSpeeds[this.swingIndex > this.swingSpeeds.length - 1 ? this.swingSpeeds.length - 1 : this.swingIndex];
        // swingIndex above 3 means the enemy is already descending, at speed 27 or faster.
        if (this.swingIndex > 3 && sprite.isFinished() && (contact & 4) != 0) {
            this.stopMoving();
            return;
        }
        if ((contact & 4) == 0) sprite.setFrame((byte) 1);
    }

    public final void onFrame() {
    }

    public final boolean isBusy() {
        return false;
    }

	public final void draw(Graphics g) {
		// Looping is turned off on every draw, before the shared sprite drawing runs.
		sprite.setLoop(false);
		drawSprite(g);
	}

    public final boolean isDead() {

        if (this.hitbox != null) {
			int[] entityBox = new int[4];
			int[] screenBox = new int[4];
            entityBox[0] = hitbox[0] + x;
            entityBox[1] = hitbox[1] + y;
            entityBox[2] = hitbox[2];
            entityBox[3] = hitbox[3];

			// The live area runs from scrollX-120 and scrollY-80 and is 480 px wide and tall.
			screenBox[0] = 0 + GameMap.scrollX - 120;
			screenBox[1] = 40 + GameMap.scrollY - 120;
			screenBox[2] = 480;
			screenBox[3] = 480;

			if (!Drawer.intersects(entityBox, screenBox)) {
				this.dead = true;
			}
		}
		return this.dead;
	}

    /**
     * Each hit value packs the column in bits 20 to 31, the row in bits 8 to 19 and the tile kind
     * in the low byte. header[0] and header[1] scale columns and rows to pixels.
     */
    protected final void probeTiles() {
        int hit = 0;

        contact &= ~8;
        if ((probeFlags & 8) != 0 && (hit = probeLeftWall(hitbox, leftWallTiles)) != -1) {
            if ((hit & 0xff) == 0) {
                // Places the hitbox's left side 1 px right of the wall column's right edge. For
                // example, column 4 with 16 px tiles gives x = 81 - hitbox[0].
                x = (((hit & 0xfff00000) >> 20) + 1) * canvas.map.header[0]
                        - hitbox[0] + 1;
            } else if ((hit & 0xff) == 1) {
                x = (((hit & 0xfff00000) >> 20) + 1) * canvas.map.header[0]
                        - hitbox[0] + 1;
            }
            contact |= 8;
        }

        contact &= ~2;
        if ((probeFlags & 2) != 0 && (hit = probeRightWall(hitbox, rightWallTiles)) != -1) {
            if ((hit & 0xff) == 0) {
                // Places the hitbox's right side 1 px left of the wall column's left edge.
                x = ((hit & 0xfff00000) >> 20) * canvas.map.header[0]
                        - hitbox[0] - hitbox[2] - 1;
            } else if ((hit & 0xff) == 1) {
                x = ((hit & 0xfff00000) >> 20) * canvas.map.header[0]
                        - hitbox[0] - hitbox[2] - 1;
            }
            contact |= 2;
        }

        contact &= ~1;
        if ((probeFlags & 1) != 0 && (hit = probeCeiling(hitbox, ceilingTiles)) != -1) {
            // Moves the hitbox top to the bottom edge of the ceiling row.
            y = (((hit & 0x000fff00) >> 8) + 1) * canvas.map.header[1]
                    - hitbox[1];
            contact |= 1;
        }

        contact &= ~4;
        if ((probeFlags & 4) != 0 && (hit = probeFloor(hitbox, floorTiles)) != -1) {
            // Sets y so that y + hitbox[1] + hitbox[3] equals the row's top pixel plus 1. Kinds 0
            // and 1 snap, stop falling and return.
            int floorY = ((hit & 0x000fff00) >> 8) * canvas.map.header[1]
                    - hitbox[1] - hitbox[3] + 1;
            if ((hit & 0xff) == 0) {
                y = floorY;
                velY = 0;
                contact |= 4;
                return;
            }
            if ((hit & 0xff) == 1) {
                y = floorY;
                velY = 0;
                contact |= 4;
                return;
            }
            if ((hit & 0xff) == 2) {
                y = floorY;
                velY = 0;
                x = (x - baseX) * slope / y + baseX;
                contact |= 4;
            }
        }
	}
}
