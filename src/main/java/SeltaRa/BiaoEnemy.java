package SeltaRa;

final class BiaoEnemy extends GameObject {

    BiaoEnemy(ShinobiCanvas canvas) {
        super(canvas);
    }
}
