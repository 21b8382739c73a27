/*
 * Uses its own speed rather than owner.speed, and moves the owner only through moveTo.
 */
package SeltaRa;

// AI 4: 速さ speed で最大9点 (x, y) の道筋を順にたどり、最後（または (0, 0) の点）で最初に戻る
final class PathBehavior extends Behavior {

    private final int speed;
    private final int[] points;
    private int index;

    PathBehavior(GameObject owner, int speed, int... points) {
        super(owner);
        this.speed = speed;
        this.points = points;
    }

    final void update() {
        if (moveTo(points[index], points[index + 1], speed)) {
            index += 2;
            // index steps by pairs and wraps when no full pair remains or when a (0, 0) pair ends
            // the path. With 6 values the goals are 0, 2, 4 and then 0 again.
            if (index >= points.length - 1 || points[index] == 0 && points[index + 1] == 0) {
                index = 0;
            }
        }
    }
}
