/*
 * One Player2 owns it. start arms step 1; update waits for the hero's pose to finish, then fills
 * owner.particles with eight particles and hits each eligible object near the view once. The
 * particles then animate for 30 more frames, and reset clears them.
 */
package SeltaRa;

import unnamed.GameMap;

// 忍術: 種類 0 雷(Spark), 1・4 刃(Blade), 2・5 火の玉(Projectile), 3 雷(Emitter)
// 段階 0 なし, 1 主人公の構え, 2 描画中（画面の敵すべてに当たる）
final class Effect {

    boolean hidden = true;
    int type;
    int step;
    final Player2 owner;
    private int timer;

    Effect(Player2 owner) {
        this.owner = owner;
    }

    final void start(int type) {
        this.type = type;
        hidden = false;
        step = 1;
        timer = 0;
    }

    final void update() {
        // Step 1 lasts until owner.actionFinished, so the particles and hits happen once per
        // start.
        if (step == 1 && owner.actionFinished) {
            step = 2;
            for (int i = 0; i < 8; i++) {
                owner.particles.add(particle(i));
            }
            for (int i = owner.canvas.objects.size() - 1; i >= 0; i--) {
                GameObject o = (GameObject) owner.canvas.objects.elementAt(i);
                // Skips dead or dying (state 3) objects, shooting enemies and bonuses, and
                // anything whose x is 140 or more from the view centre scrollX + 120.
                if (!o.dead && o.state != 3 && !(o instanceof ShootingEnemy || o instanceof BonusEnemy)
                        && Math.abs(o.x - GameMap.scrollX - 120) < 140) {
                    owner.hit(o);
                }
            }
        } else if (step == 2) {
            for (int i = 0; i < owner.particles.size(); i++) {
                Object p = owner.particles.elementAt(i);
                // Blades 0 to 3 slide left and blades 4 to 7 slide right, by 6 pixels a frame.
                if (p instanceof Blade) {
                    ((Blade) p).x += i < 4 ? -6 : 6;
                } else if (p instanceof Projectile) {
                    ((Projectile) p).update();
                }
            }
            // timer starts at 0, so the effect ends on the 31st frame of step 2.
            if (++timer > 30) {
                reset();
            }
        }
    }

    // i 番目の粒（画面上の位置）
    private Object particle(int i) {
        switch (type) {
            case 0: {
                Spark spark = new Spark(owner);
                // Sparks sit 30 pixels apart from x = 8 (8, 38, and so on up to 218), with facing
                // alternating 0 and 1.
                spark.x = 8 + i * 30;
                spark.facing = (byte) (i & 1);
                return spark;
            }
            case 1:
            case 4: {
                Blade blade = new Blade(owner);
                blade.x = owner.screenX;
                // Blades stack 6 pixels apart, starting 48 above the hero's screen point.
                blade.y = owner.screenY - 48 + i * 6;
                return blade;
            }
            case 2:
            case 5:
                return owner.newShot(1, i);
            default: {
                Emitter emitter = new Emitter(owner);
                emitter.setOrigin(8 + i * 30, 120);
                emitter.facing = (byte) (i & 1);
                return emitter;
            }
        }
    }

    final void reset() {
        hidden = true;
        step = 0;
        owner.particles.clear();
    }
}
