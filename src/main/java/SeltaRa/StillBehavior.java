/*
 * Clears both velocities every frame, so the owner never drifts.
 */
package SeltaRa;

// AI 5: その場にとどまる
final class StillBehavior extends Behavior {

    StillBehavior(GameObject owner) {
        super(owner);
    }

    final void update() {
        owner.velX = owner.velY = 0;
    }
}
