/*
 * Once awake, it stays awake, because awake is only ever OR-ed; range is checked on x only.
 */
package SeltaRa;

// AI 1: 主人公が range 以内に来るまで立ち、来たら主人公へ向かって歩く
final class WaitBehavior extends Behavior {

    private final int range;
    private boolean awake;

    WaitBehavior(GameObject owner, int range) {
        super(owner);
        this.range = range;
    }

    final void update() {
        awake |= Math.abs(owner.target.x - owner.x) < range;
        owner.velX = awake ? faceHero() * owner.speed : 0;
    }
}
