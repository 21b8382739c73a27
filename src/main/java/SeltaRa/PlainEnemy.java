package SeltaRa;

final class PlainEnemy extends GameObject {

    PlainEnemy(ShinobiCanvas canvas) {
        super(canvas);
    }
}
