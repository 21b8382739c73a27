/*
 * Holds velX at 0 and keeps its own frame counter.
 */
package SeltaRa;

// AI 2: その場で主人公の方を向き、interval フレームごとに弾（ZidanEnemy）を撃つ
final class ShootBehavior extends Behavior {

    private final int interval;
    private int timer;

    ShootBehavior(GameObject owner, int interval) {
        super(owner);
        this.interval = interval;
    }

    final void update() {
        owner.velX = 0;
        faceHero();
        // The timer keeps counting while the hero is 240 or more away, so a shot fires on the
        // first in-range frame after the interval.
        if (++timer >= interval && Math.abs(owner.target.x - owner.x) < 240) {
            timer = 0;
            owner.throwObject((byte) -2, 16, 24).setLayer(owner.layer);
        }
    }
}
