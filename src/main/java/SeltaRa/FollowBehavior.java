/*
 * Aims straight at the hero's current position on both axes, every frame, at the owner's speed.
 */
package SeltaRa;

// AI 6: 主人公の位置へ向かって進み続ける
final class FollowBehavior extends Behavior {

    FollowBehavior(GameObject owner) {
        super(owner);
    }

    final void update() {
        moveTo(owner.target.x, owner.target.y, owner.speed);
    }
}
