package SeltaRa;

import javax.microedition.lcdui.Graphics;

import unnamed.GameMap;
import unnamed.SoundManager;
import unnamed.SpriteRenderer;

final class WaveEnemy extends GameObject {

    private int phase;
    private SpriteRenderer trailAnim;
    private boolean initialized;
    private int idleTicks;

    public WaveEnemy(ShinobiCanvas loader) {
        super(loader);
        phase = 0;
        idleTicks = 0;
        initialized = false;
        reset();
        GameObject proj = manager.spawn((byte) -11);
        proj.setPosition(8, 122);
        manager.add(proj);
    }

    public final void update() {
        GameObject particle;
        if (!initialized) {
            // Spawn a 4x4 grid of objects above the screen on the first update.
            int col = 0;
            while (col < 4) {
                int row = 0;
                while (row < 4) {
                    particle = manager.spawn((byte) 21);
                    particle.setPosition(210 + row * 68, -(col * 100));
                    manager.add(particle);
                    row++;
                }
                col++;
            }
            initialized = true;
        }
        if (Math.abs(player.x - x) < range) {
            manager.cameraLocked = false;
            manager.camera.scroll(player.speed, 0);
        } else {
            manager.cameraLocked = true;
        }
        refreshFrames();
        if (state == 3) {
            speedY = 0;
            if (sprite.isAnimationDone()) {
                idleTicks++;
                if (idleTicks > 20) {
                    ((Player2) player).onBossDefeated();
                    dead = true;
                    int i = manager.objects.size() - 1;
                    while (i > 0) {
                        ((GameObject) manager.objects.elementAt(i)).dead = true;
                        i--;
                    }
                    return;
                }
            }
            return;
        } else if (state == 2) {
            if (sprite.isAnimationDone()) {
                fire();
            }
        } else if (state == 1) {
            if (reachedTarget()) {
                particle = manager.spawn((byte) -10);
                particle.setPosition(x - 20, y - 24);
                Projectile proj = (Projectile) particle;
                proj.phase = phase;
                particle.setMode(frameMode);
                manager.add(particle);
                phase = Math.abs(phase - 1);
                setAnimation(0, phase == 0 ? 118 : 208);
            }
        }
        if (cooldown < cooldownMax) {
            cooldown++;
        }
        updateMotion();
        updateTrail();
        updateHits();
        updateFlags();
    }

    public final void reset() {
        if (sprite == null) {
            sprite = new SpriteRenderer();
            sprite.setImageSource(manager.imageSource);
            sprite.setSheetData(manager.sheetData);
        }
        if (trailAnim == null) {
            trailAnim = new SpriteRenderer();
            trailAnim.setImageSource(manager.imageSource);
            trailAnim.setSheetData(manager.trailData);
        }
        super.reset();
        hitPoints = 1;
        frameIndex = 0;
        cooldownMax = 80;
        cooldown = 30;
        range = 200;
        speed = 1;
        active = true;
        collideX = 1;
        collideY = 1;
        collideZ = 1;
        solidMode = 0;
        frameMode = 8;
        speed = 3;
        setAnimation(0, phase == 0 ? 118 : 208);
    }

    public final void applyParams(int[] data) {
        speed = data[3];
        range = data[4];
        score = data[5];
        hitPoints = manager.scaleStat(2, data[6]);
        defaultMode = (byte) data[7];
        frameMode = (byte) data[7];
    }

    public final boolean reachedTarget() {
        int diff = targetPos[1] - y;
        if (diff == 0) {
            moveX = 0;
            return true;
        }
        if (Math.abs(diff) <= speed) {
            moveX = (byte) diff;
        } else if (diff > 0) {
            moveX = speed;
        } else {
            moveX = -speed;
        }
        return false;
    }

    protected final void refreshFrames() {
        frames = sprite.getFrames();
        hitboxes = sprite.getHitboxes();
        if (frameMode == 8) {
            frames[0] = mirror(frames);
            if (hitboxes != null) {
                hitboxes[0] = mirror(hitboxes);
            }
        }
        if (trailAnim != null) {
            trailFrames = trailAnim.getFrames();
            trailFrames[0] = mirror(trailFrames);
        }
    }

    public final void onHit() {
    }

    public final void takeDamage(byte damage) {
        if (state != 3 && state != 2) {
            hitPoints -= ((Player2) player).poweredUp ? 2 : 1;
            if (hitPoints <= 0) {
                manager.enemyDefeated = true;
                destroy();
                setState((byte) 3);
                collideY = 2;
                SoundManager.getInstance().playSe(22, false);
                return;
            }
            setState((byte) 2);
        }
    }

    public final void setPaused(boolean flag) {
        sprite.setPaused(flag);
        trailAnim.setPaused(flag);
    }

    public final void paint(Graphics g) {
        sprite.advance(false);
        screenX = x - GameMap.scrollX;
        screenY = y - GameMap.scrollY;
        short flags = 0;
        if (frameMode == 8) {
            flags = 8192;
        }
        sprite.draw(g, screenX, screenY + 40, flags);
    }
}
