package SeltaRa;

final class ZidanEnemy extends GameObject {

    ZidanEnemy(ShinobiCanvas canvas) {
        super(canvas);
    }
}
