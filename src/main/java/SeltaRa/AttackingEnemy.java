/*
 * Runs an enemy with its own AI (ownAi is set). update defers wholly to GameObject, and the other
 * methods chain into each other. think decides between waiting and attacking from the target's
 * distance and a random roll. onFrame fires a shot on animation frame 3. The jump, leap, fall and
 * hitstun handlers set velY either from the airOffsets table or from a computed arc. Facing code 8
 * means the target lies to the left and 2 to the right, as faceTarget shows. The counters
 * waitTicks, airFrame and jumpStep carry progress between frames, and only the method that starts
 * each phase resets them.
 */
package SeltaRa;

import javax.microedition.lcdui.Graphics;

import unnamed.Drawer;
import unnamed.SoundManager;
import unnamed.SpriteRenderer;

final class AttackingEnemy extends GameObject {


    /**
     * Vertical speeds for successive airborne frames, indexed by airFrame. Every reader clamps the
     * index to the last entry, so a long fall keeps falling at 105. Negative entries move the
     * enemy upward.
     */
    private int[] airOffsets = {-35,-25,-15,-5,8,16,24,35,45,55,65,75,85,95,105};
    /**
     * Frames elapsed since startJump; 0 gives the launch speed and the count rises by one per
     * updateJump call.
     */
    private int jumpStep;
    private int jumpHeight = 0;
    private int jumpFrames = 0;
    /**
     * While true, tryAttack does nothing; only think sets or clears it.
     */
    private boolean waiting;
    private int waitTicks;
    /**
     * think acts only once waitTicks reaches this value, so a decision comes at most every 7th
     * call.
     */
    private int waitLimit = 7;
    /**
     * Lets the layer change happen only once per jump, on the first frame velY turns downward.
     */
    private boolean passedApex = false;

	public AttackingEnemy(ShinobiCanvas canvas) {
    	super(canvas);
        ownAi = true;
        init();
    }


    public final void update() {
        super.update();
	}

    public final void init() {
        if (sprite == null) {
            sprite = new SpriteRenderer();
            sprite.setImage(canvas.zako0aImage);
            sprite.setData(canvas.zako0aData);
        }

        super.init();
        this.attackRange = 100;
        this.mass = 1;
        this.maxHp = 15;
        this.hp = 30;
        this.speed = 1;
        this.enterIdle();
	}

    /**
     * dir is the side the hit came from, and the enemy is turned to face the opposite code. For
     * example dir 8 gives facing 2. Any other dir keeps the current facing.
     */
    public final void startEvade(byte dir) {
        setState((byte) 9);

        if (dir == 8) {
            facing = 2;
        } else if(dir == 2) {
            facing = 8;
        }

        evadeFrame = 0;
        action = 7;
    }

    public final void waitForInput() {
        // Leaves state 8, the state enterIdle sets, only after that animation has finished.
        if (state == 8 && sprite.isFinished()) {
            setState((byte) 0);
        }
        velX = 0;
	}

    public final void handleInput() {
        // Contact bits follow the probes: 8 is the left wall, 2 the right wall and 4 the floor. A
        // wall only matters when it is on the side the enemy faces. With no wall touching and no
        // floor under it, the enemy starts falling.
        if ((contact & 8) != 0 || (contact & 2) != 0) {
            if ((contact & 8) != 0 && this.facing == 8) {
                this.startPatrol();
            }
            if ((contact & 2) != 0 && this.facing == 2) {
                this.startPatrol();
            }
        } else {
            if ((contact & 4) == 0) {
                this.startFall();
            }
        }
	}

    public final void onFrame() {
        this.faceTarget();
        velX = 0;

        // While frame 3 shows, a type -5 object spawns 16 px ahead of x and 46 px above y. For
        // example, facing left at x=200 and y=300 gives a spawn point of (184, 254).
        if (sprite.getFrame() == 3) {
            GameObject shot = canvas.createObject((byte) -5);
            int spawnX = 0;
            int spawnY = 0;

            if (this.facing == 8) {
                spawnX = x - 16;
            } else if (this.facing == 2) {
                spawnX = x + 16;
            }
            spawnY = y - 46;

            shot.setPosition(spawnX, spawnY);

            // The shot moves at its own speed, to the right for facing 2 and otherwise to the
            // left.
            if( facing == 2 ) shot.velX = shot.speed; else shot.velX = -shot.speed;

            shot.setLayer(layer);
            canvas.addObject(shot);
            SoundManager.getInstance().playSe(7, false);
        }

        if (sprite.isFinished()) this.stopMoving();
	}

    public final void updateLeap() {
        // Holds airborne frame 1 while chargeStep moves the enemy. think runs only once floor
        // contact comes back.
        sprite.setFrame((byte) 1);
        this.chargeStep();
        if ((contact & 4) != 0) {
            this.think();
        }
	}

    public final void updateHitstun() {
        // airFrame advances before it is read, so the first call uses the entry after the current
        // index. On the floor, think waits for the animation to end; in the air the pose stays on
        // frame 1.
        airFrame++;
        velY = airOffsets[airFrame > airOffsets.length - 1 ? airOffsets.length - 1 : airFrame];
        if ((contact & 4) != 0) {
            if (sprite.isFinished()) this.think();
        } else {
			sprite.setFrame((byte) 1);
        }
	}

    public final void updateJump() {
        velX = 0;
        jumpStep++;
        // The arc formula is velY = -(2*(N-k)+1)*H/(N*N), with N = jumpFrames, k = jumpStep and H
        // = jumpHeight. For N=3 and H=48, integer division gives -37 at k=0, then -26, -16 and -5,
        // and +5 at k=4, the first frame that passes the apex.
        velY = -(2 * (jumpFrames - jumpStep) + 1) * jumpHeight / (jumpFrames * jumpFrames);

        // Landing ends the jump once the animation finishes. The early return keeps the layer step
        // and frame clamp below from running on the ground.
        if ((contact & 4) != 0) {
            if (sprite.isFinished()) this.stopMoving();
            return;
        }

        if (velY > 0) {
            if (!passedApex) {
                passedApex = true;
                // A jump made with up=true raises the layer by one and any other jump lowers it by
                // one.
                this.setLayer(layer += this.jumpUp ? 1 : -1);
            }
        }

        if (sprite.getFrame() >= 1) {
            sprite.setFrame((byte) 1);
        }
	}

    public final void onHold() {
        velX = 0;
        if (sprite.isFinished()) this.stopMoving();
	}

	public final void think() {
        // Counts calls and returns until waitLimit is reached. The counter resets only after a
        // decision is made below.
        waitTicks++;
        if (waitTicks < waitLimit) return;

				int roll = Drawer.random(10);

				// Within 100 px horizontally, a roll below 5 clears waiting and attacks, and any
				// other roll waits in state 1. Farther away, a roll below 9 waits, and any other
				// roll leaves the current state unchanged.
				if(Math.abs(target.x - x) <= 100){
					if(roll < 5){
						this.waiting = false;
						this.tryAttack();
					}else{
						this.waiting = true;
                        setState((byte) 1);
                        action = 1;
					}
				}else{
					if(roll < 9){
						this.waiting = true;
                        setState((byte) 1);
                        action = 1;
					}
				}
                waitTicks = 0;
	}

    public final void tryAttack() {
		if(waiting) return;

        this.setState(attackState);
        action = 4;
	}

    public final void startFall() {
        // Starts the fall at airOffsets index 3, which gives velY -5, so every fall begins with a
        // slight rise before the positive entries take over.
        airFrame = 3;
        velY = airOffsets[airFrame > airOffsets.length - 1 ? airOffsets.length - 1 : airFrame];
        setState((byte) 6);
        sprite.setFrame((byte) 1);
        action = 6;
	}

    public final void enterIdle() {
        super.enterIdle();
        setState((byte) 8);
	}

    public final void chargeStep() {
        // Moves at turnSpeed toward the facing side. The velY read happens before airFrame
        // advances, and the enemy hands off to startFall once airFrame reaches 3. For example,
        // from 0 the speeds are -35, -25 and -15, and then startFall sets -5.
        if(facing == 2){
                velX = turnSpeed;
        }else
        if(facing == 8){
			velX = -turnSpeed;
		}
        velY = airOffsets[airFrame > airOffsets.length - 1 ? airOffsets.length - 1 : airFrame];
		airFrame++;
        if (airFrame >= 3) this.startFall();
	}

    public final void startJump(boolean up) {

        // Clearing contact leaves the floor bit that updateJump tests unset when the jump starts.
        contact = 0;
        motion = 2;
        this.jumpUp = up;

        if (up) {
            setState((byte) 10);
        } else {
            setState((byte) 11);
        }

        {
            // A row of -1 gives a fixed 3-frame jump. Rows are 16 px tall (<<4). An upward jump
            // aims 32 px above the top of the limit row; any other jump uses a height of 32.
            int row = findTargetRow(up);
            if (row == -1) {
                jumpFrames = 3;
                if (up)
                    jumpHeight = y - ((findLimitRow(up) << 4) - 32);
                else
                    jumpHeight = 32;
            } else {
                jumpFrames = 0;
                // The height is the distance to the target row's top, and a taller jump gets more
                // frames. For example, y=200 with row 9 (144 px) gives 56, which is under 80, so 3
                // frames.
                jumpHeight = y - (findTargetRow(up) << 4);
                if (jumpHeight < 32) {
                    jumpFrames = 2;
                } else if (jumpHeight < 80) {
                    jumpFrames = 3;
                } else if (jumpHeight < 144) {
                    jumpFrames = 4;
                } else {
                    jumpFrames = 5;
                }
            }
            jumpStep = 0;
            // Sets the launch speed for jumpStep 0, using the same formula updateJump applies from
            // step 1 onward.
            velY = -(2 * (jumpFrames - jumpStep) + 1) * jumpHeight / (jumpFrames * jumpFrames);
        }
        action = 8;
        this.passedApex = false;
	}

    public final void faceTarget() {
		if (x > target.x)
			facing = 8;
		else
			facing = 2;
	}

	public final void draw(Graphics g) {
		super.draw(g);
	}
}
