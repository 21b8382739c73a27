package SeltaRa;

final class BossBulletEnemy extends GameObject {

    BossBulletEnemy(ShinobiCanvas canvas) {
        super(canvas);
    }
}
