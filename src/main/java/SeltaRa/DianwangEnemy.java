package SeltaRa;

final class DianwangEnemy extends GameObject {

    DianwangEnemy(ShinobiCanvas canvas) {
        super(canvas);
    }
}
