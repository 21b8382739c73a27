/*
 * A boss that runs up and down between y 118 and y 208 and fires a bullet object each time it
 * reaches one end, tracking the next end through phase. Its constructor and first update spawn
 * helper objects, and the map scrolls with the target only while the target is within attackRange.
 * Each hit sends it to state 2 until the hit animation ends, then back to moving in state 1. When
 * hp reaches zero it enters state 3, waits for the death animation plus more than 20 ticks,
 * notifies the player and marks the other objects as dead.
 */
package SeltaRa;

import javax.microedition.lcdui.Graphics;

import unnamed.GameMap;
import unnamed.SoundManager;
import unnamed.SpriteRenderer;

final class WaveEnemy extends GameObject {

    private int phase;
    private SpriteRenderer effectSprite;
    private boolean initialized;
    /**
     * Counts the updates spent in state 3 after the death animation has finished.
     */
    private int idleTicks;
    private int solidMode;          // set by init, read by nothing

    public WaveEnemy(ShinobiCanvas loader) {
        super(loader);
        phase = 0;
        idleTicks = 0;
        initialized = false;
        // phase is already set, so init aims the first run at y 118.
        init();
        GameObject net = canvas.createObject((byte) -11);
        net.setPosition(8, 122);
        canvas.addObject(net);
    }

    public final void update() {
        GameObject particle;
        if (!initialized) {
            // Spawn a 4x4 grid of objects above the screen on the first update.
            int col = 0;
            while (col < 4) {
                int row = 0;
                while (row < 4) {
                    particle = canvas.createObject((byte) 21);
                    // Despite the names, row sets x (210, 278, 346, 414) and col sets y (0, -100,
                    // -200, -300), so the objects start above and to the right of the boss.
                    particle.setPosition(210 + row * 68, -(col * 100));
                    canvas.addObject(particle);
                    row++;
                }
                col++;
            }
            initialized = true;
        }
        if (Math.abs(target.x - x) < attackRange) {
            canvas.scrollLocked = false;
            canvas.map.scrollBy(target.speed, 0);
        } else {
            canvas.scrollLocked = true;
        }
        refreshFrames();
        // Dying: movement stops, and the early returns skip the attack timer and all physics.
        if (state == 3) {
            velY = 0;
            if (sprite.isFinished()) {
                idleTicks++;
                if (idleTicks > 20) {
                    ((Player2) target).onBossDefeated();
                    dead = true;
                    int i = canvas.objects.size() - 1;
                    // The loop stops at i > 0, so the object at index 0 is the only one left
                    // alive.
                    while (i > 0) {
                        ((GameObject) canvas.objects.elementAt(i)).dead = true;
                        i--;
                    }
                    return;
                }
            }
            return;
        } else if (state == 2) {
            if (sprite.isFinished()) {
                resumeMoving();
            }
        } else if (state == 1) {
            if (reachedTarget()) {
                particle = canvas.createObject((byte) -10);
                particle.setPosition(x - 20, y - 24);
                BossBulletEnemy proj = (BossBulletEnemy) particle;
                // The bullet takes the phase of the end just reached; then phase flips between 0
                // and 1, which selects the other end.
                proj.phase = phase;
                proj.setMode(facing);
                canvas.addObject(particle);
                phase = Math.abs(phase - 1);
                setTargetPos(0, phase == 0 ? 118 : 208);
            }
        }
        if (attackTimer < attackDelay) {
            attackTimer++;
        }
        integrate();
        applyPhysics();
        probeTiles();
        checkBounds();
    }

    public final void init() {
        if (sprite == null) {
            sprite = new SpriteRenderer();
            sprite.setImage(canvas.boss3Image2);
            sprite.setData(canvas.boss02_1Data);
        }
        if (effectSprite == null) {
            effectSprite = new SpriteRenderer();
            effectSprite.setImage(canvas.boss3Image2);
            effectSprite.setData(canvas.boss02_1RuodianData);
        }
        super.init();
        // hp, speed, range and facing get defaults here that configure later overrides; speed is
        // assigned twice and ends at 3.
        hp = 1;
        score = 0;
        attackDelay = 80;
        attackTimer = 30;
        attackRange = 200;
        speed = 1;
        isBoss = true;
        tracking = 1;
        hitMode = 1;
        mass = 1;
        solidMode = 0;
        facing = 8;
        speed = 3;
        setTargetPos(0, phase == 0 ? 118 : 208);
    }

    public final void configure(int[] data) {
        speed = data[3];
        attackRange = data[4];
        score = data[5];
        hp = canvas.adjustByMode(2, data[6]);
        lastDirection = (byte) data[7];
        facing = (byte) data[7];
    }

    /**
     * Sets velY toward targetPos[1], shortening the last step so y lands exactly on it. Example:
     * from y 117 with target 118 and speed 3, velY becomes 1. Returns true only once y is already
     * equal.
     */
    public final boolean reachedTarget() {
        int diff = targetPos[1] - y;
        if (diff == 0) {
            velY = 0;
            return true;
        }
        if (Math.abs(diff) <= speed) {
            velY = (byte) diff;
        } else if (diff > 0) {
            velY = speed;
        } else {
            velY = -speed;
        }
        return false;
    }

    protected final void refreshFrames() {
        super.refreshFrames();
        if (effectSprite != null) {
            effectBox = effectSprite.getBodyBox();
            // Slot 0 of the effect sprite's body box is replaced with the value flipBox computes.
            effectBox[0] = flipBox(effectBox);
        }
    }

    public final void onHit() {
    }

    // Back to the up and down run once the hit animation is over.
    private void resumeMoving() {
        setState((byte) 1);
    }

    public final void takeDamage(byte dir) {
        // Hits in states 2 and 3 are ignored, so each hit animation must finish before more damage
        // counts. A powered-up player deals 2.
        if (state != 3 && state != 2) {
            hp -= ((Player2) target).poweredUp ? 2 : 1;
            if (hp <= 0) {
                canvas.timerFrozen = true;
                onKilled();
                setState((byte) 3);
                hitMode = 2;
                SoundManager.getInstance().playSe(22, false);
                return;
            }
            setState((byte) 2);
        }
    }

    public final void setPaused(boolean flag) {
        sprite.setPaused(flag);
        effectSprite.setPaused(flag);
    }

    public final void draw(Graphics g) {
        // Looping is turned off before every draw, and isFinished in update waits on this for the
        // hit and death animations.
        sprite.setLoop(false);
        screenX = x - GameMap.scrollX;
        screenY = y - GameMap.scrollY;
        short flags = 0;
        if (facing == 8) {
            flags = 8192;
        }
        // Facing 8 sets flag 8192 when drawing; the sprite is drawn 40 pixels below y.
        sprite.draw(g, screenX, screenY + 40, flags);
    }
}
