/*
 * Faces the hero every frame, even when stopped, and moves only horizontally, leaving velY
 * unchanged.
 */
package SeltaRa;

// AI 3: 主人公を横に追い、distance まで近づいたら止まる
final class TrackBehavior extends Behavior {

    private final int distance;

    TrackBehavior(GameObject owner, int distance) {
        super(owner);
        this.distance = distance;
    }

    final void update() {
        int dir = faceHero();
        owner.velX = Math.abs(owner.target.x - owner.x) > distance ? dir * owner.speed : 0;
    }
}
