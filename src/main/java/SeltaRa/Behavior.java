/*
 * Each subclass's update steers one owner only through its velX, velY and facing fields, building
 * on the two final helpers below.
 */
package SeltaRa;

// マップの表で指定されたオブジェクトの動き（GameObject.update から呼ばれ、velX・velY を決める）
abstract class Behavior {

    protected final GameObject owner;

    Behavior(GameObject owner) {
        this.owner = owner;
    }

    abstract void update();

    // 主人公の方を向き、その向き（-1 左, 1 右）を返す
    final int faceHero() {
        int dir = owner.target.x < owner.x ? -1 : 1;
        owner.facing = (byte) (dir < 0 ? 8 : 2);
        return dir;
    }

    // (tx, ty) へ step ずつ近づく。着いていれば true
    final boolean moveTo(int tx, int ty, int step) {
        // Each axis is clamped to [-step, step]. With step 2, tx - x = 5 gives velX 2 and tx - x =
        // -1 gives -1, so the last step lands exactly on the point. The result is true only when
        // the owner already stood on the target at the call.
        owner.velX = Math.max(-step, Math.min(step, tx - owner.x));
        owner.velY = Math.max(-step, Math.min(step, ty - owner.y));
        if (owner.velX != 0) {
            owner.facing = (byte) (owner.velX < 0 ? 8 : 2);
        }
        return owner.velX == 0 && owner.velY == 0;
    }
}
