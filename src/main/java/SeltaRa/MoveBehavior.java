/*
 * leg selects which end is the goal, and timer holds the owner still for wait frames after each
 * arrival.
 */
package SeltaRa;

// AI 0: 2点 (x1, y1) と (x2, y2) の間を行き来し、端で wait フレーム止まる
final class MoveBehavior extends Behavior {

    private final int[] points;
    private final int wait;
    private int leg;
    private int timer;

    MoveBehavior(GameObject owner, int x1, int y1, int x2, int y2, int wait) {
        super(owner);
        points = new int[]{x1, y1, x2, y2};
        this.wait = wait;
    }

    final void update() {
        if (timer > 0) {
            timer--;
            owner.velX = owner.velY = 0;
        } else if (moveTo(points[leg * 2], points[leg * 2 + 1], owner.speed)) {
            // leg starts at 0, so (x1, y1) is the first goal; each arrival flips it to the other
            // end.
            leg ^= 1;
            timer = wait;
        }
    }
}
