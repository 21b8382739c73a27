package SeltaRa;

import javax.microedition.lcdui.Graphics;

import unnamed.Drawer;
import unnamed.SoundManager;
import unnamed.SpriteRenderer;

final class AttackingEnemy extends GameObject {


    private int[] attackAngles = {-35,-25,-15,-5,8,16,24,35,45,55,65,75,85,95,105};
    private int attackIndex;
    private int attackRange = 0;
    private int attackSteps = 0;
    private boolean waiting;
    private int waitTicks;
    private int waitLimit = 7;
    private boolean hasFired = false;

	public AttackingEnemy(ShinobiCanvas canvas) {
    	super(canvas);
        init();
    }


    public final void update() {
        super.update();
	}

    public final void init() {
        if (sprite == null) {
            sprite = new SpriteRenderer();
            sprite.addFrames(ObjectManager.attackerFrames);
            sprite.addFrames(ObjectManager.attackerShotFrames);
        }

        super.init();
        this.range = 100;
        this.mass = 1;
        this.maxHp = 15;
        this.hp = 30;
        this.speed = 1;
        this.resetAttack();
	}

    public final void startEvade(byte dir) {
        setState((byte) 9);

        if (dir == 8) {
            facing = 2;
        } else if(dir == 2) {
            facing = 8;
        }

        timer = 0;
        aiState = 7;
    }

    public final void onRecoverDone() {
        if (state == 8 && sprite.isFinished()) {
            setState((byte) 0);
        }
        vx = 0;
	}

    public final void onStep() {
        if ((contact & 8) != 0 || (contact & 2) != 0) {
            if ((contact & 8) != 0 && this.facing == 8) {
                this.onEnter();
            }
            if ((contact & 2) != 0 && this.facing == 2) {
                this.onEnter();
            }
        } else {
            if ((contact & 4) == 0) {
                this.prepareAttack();
            }
        }
	}

    public final void onFrame() {
        this.faceTarget();
        vx = 0;

        if (sprite.getAnim() == 3) {
            GameObject shot = ObjectManager.create((byte) -5);
            int spawnX = 0;
            int spawnY = 0;

            if (this.facing == 8) {
                spawnX = x - 16;
            } else if (this.facing == 2) {
                spawnX = x + 16;
            }
            spawnY = y - 46;

            shot.setPosition(spawnX, spawnY);

            if( facing == 2 ) shot.vx = (byte) shot.speed; else shot.vx = (byte) -shot.speed;

            shot.launch(power);
            ObjectManager.add(shot);
            SoundManager.getInstance().playSe(7, false);
        }

        if (sprite.isFinished()) this.endAction();
	}

    public final void onFall() {
        sprite.setAnim((byte) 1);
        this.chargeStep();
        if ((contact & 4) != 0) {
            this.think();
        }
	}

    public final void onSwing() {
        frame++;
        vy = attackAngles[frame > attackAngles.length - 1 ? attackAngles.length - 1 : frame];
        if ((contact & 4) != 0) {
            if (sprite.isFinished()) this.think();
        } else {
			sprite.setAnim((byte) 1);
        }
	}

    public final void onRise() {
        vx = 0;
        attackIndex++;
        vy = -(2 * (attackSteps - attackIndex) + 1) * attackRange / (attackSteps * attackSteps);

        if ((contact & 4) != 0) {
            if (sprite.isFinished()) this.endAction();
            return;
        }

        if (vy > 0) {
            if (!hasFired) {
                hasFired = true;
                this.launch(power += this.flipped ? 1 : -1);
            }
        }

        if (sprite.getAnim() >= 1) {
            sprite.setAnim((byte) 1);
        }
	}

    public final void onHold() {
        vx = 0;
        if (sprite.isFinished()) this.endAction();
	}

	public final void think() {
        waitTicks++;
        if (waitTicks < waitLimit) return;

				int roll = Drawer.random(10);

				if(Math.abs(target.x - x) <= 100){
					if(roll < 5){
						this.waiting = false;
						this.onExit();
					}else{
						this.waiting = true;
                        setState((byte) 1);
                        aiState = 1;
					}
				}else{
					if(roll < 9){
						this.waiting = true;
                        setState((byte) 1);
                        aiState = 1;
					}
				}
                waitTicks = 0;
	}

    public final void onExit() {
		if(waiting) return;

        this.setState(idleAnim);
        aiState = 4;
	}

    public final void prepareAttack() {
        frame = 3;
        vy = attackAngles[frame > attackAngles.length - 1 ? attackAngles.length - 1 : frame];
        setState((byte) 6);
        sprite.setAnim((byte) 1);
        aiState = 6;
	}

    public final void resetAttack() {
        super.resetAttack();
        setState((byte) 8);
	}

    public final void chargeStep() {
        if(facing == 2){
                vx = turnSpeed;
        }else
        if(facing == 8){
			vx = -turnSpeed;
		}
        vy = attackAngles[frame > attackAngles.length - 1 ? attackAngles.length - 1 : frame];
		frame++;
        if (frame >= 3) this.prepareAttack();
	}

    public final void startAttack(boolean flag) {

        contact = 0;
        shotsLeft = 2;
        this.flipped = flag;

        if (flag) {
            setState((byte) 10);
        } else {
            setState((byte) 11);
        }

        {
            int wall = findWall(flag);
            if (wall == -1) {
                attackSteps = 3;
                if (flag)
                    attackRange = y - ((findTop(flag) << 4) - 32);
                else
                    attackRange = 32;
            } else {
                attackSteps = 0;
                attackRange = y - (findWall(flag) << 4);
                if (attackRange < 32) {
                    attackSteps = 2;
                } else if (attackRange < 80) {
                    attackSteps = 3;
                } else if (attackRange < 144) {
                    attackSteps = 4;
                } else {
                    attackSteps = 5;
                }
            }
            attackIndex = 0;
            vy = -(2 * (attackSteps - attackIndex) + 1) * attackRange / (attackSteps * attackSteps);
        }
        aiState = 8;
        this.hasFired = false;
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
