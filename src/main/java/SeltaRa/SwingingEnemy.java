package SeltaRa;

import javax.microedition.lcdui.Graphics;

import unnamed.Drawer;
import unnamed.GameMap;
import unnamed.SpriteRenderer;

final class SwingingEnemy extends GameObject {


    private int swingIndex;
    private int[] swingAngles = { -45, -27, -9, 14, 27, 40, 53 };

	public SwingingEnemy(ShinobiCanvas canvas) {
    	super(canvas);
        init();
    }


    public final void init() {
        if (sprite == null) {
            sprite = new SpriteRenderer();
            sprite.addFrames(ObjectManager.swingerFrames);
            sprite.addFrames(ObjectManager.swingerAttackFrames);
        }

        super.init();
        this.range = 100;
        this.moveState = 1;
        this.mass = 1;
        this.maxHp = 6;
        this.hp = 30;
        this.speed = 16;
        this.endAction();
    }

    public final void update() {
        super.update();
    }

    public final void onEnter() {
    }

    public final void onExit() {
    }

    public final void think() {
        if (aiState != 1) {
            this.swingIndex = 0;
            this.vy = swingAngles[this.swingIndex > this.swingAngles.length - 1 ? this.swingAngles.length - 1 : this.swingIndex];
            this.setState(idleAnim);
            aiState = 1;
        }
    }

    public final void onStep() {
        this.vx = -this.speed;
        swingIndex++;
        vy = swingAngles[this.swingIndex > this.swingAngles.length - 1 ? this.swingAngles.length - 1 : this.swingIndex];
        if (this.swingIndex > 3 && sprite.isFinished() && (contact & 4) != 0) {
            this.endAction();
            return;
        }
        if ((contact & 4) == 0) sprite.setAnim((byte) 1);
    }

    public final void onFrame() {
    }

    public final boolean isBusy() {
        return false;
    }

	public final void draw(Graphics g) {
		sprite.setLooping(false);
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

    protected final void probeTiles() {
        int hit = 0;

        contact &= ~8;
        if ((probeFlags & 8) != 0 && (hit = probeTop(hitbox, tilesA)) != -1) {
            if ((hit & 0xff) == 0) {
                x = (((hit & 0xfff00000) >> 20) + 1) * ObjectManager.map.header[0]
                        - hitbox[0] + 1;
            } else if ((hit & 0xff) == 1) {
                x = (((hit & 0xfff00000) >> 20) + 1) * ObjectManager.map.header[0]
                        - hitbox[0] + 1;
            }
            contact |= 8;
        }

        contact &= ~2;
        if ((probeFlags & 2) != 0 && (hit = probeBottom(hitbox, tilesB)) != -1) {
            if ((hit & 0xff) == 0) {
                x = ((hit & 0xfff00000) >> 20) * ObjectManager.map.header[0]
                        - hitbox[0] - hitbox[2] - 1;
            } else if ((hit & 0xff) == 1) {
                x = ((hit & 0xfff00000) >> 20) * ObjectManager.map.header[0]
                        - hitbox[0] - hitbox[2] - 1;
            }
            contact |= 2;
        }

        contact &= ~1;
        if ((probeFlags & 1) != 0 && (hit = probeLeft(hitbox, tilesC)) != -1) {
            y = (((hit & 0x000fff00) >> 8) + 1) * ObjectManager.map.header[1]
                    - hitbox[1];
            contact |= 1;
        }

        contact &= ~4;
        if ((probeFlags & 4) != 0 && (hit = probeRight(hitbox, tilesD)) != -1) {
            int floorY = ((hit & 0x000fff00) >> 8) * ObjectManager.map.header[1]
                    - hitbox[1] - hitbox[3] + 1;
            if ((hit & 0xff) == 0) {
                y = floorY;
                vy = 0;
                contact |= 4;
                return;
            }
            if ((hit & 0xff) == 1) {
                y = floorY;
                vy = 0;
                contact |= 4;
                return;
            }
            if ((hit & 0xff) == 2) {
                y = floorY;
                vy = 0;
                x = (x - baseX) * slope / y + baseX;
                contact |= 4;
            }
        }
	}
}
