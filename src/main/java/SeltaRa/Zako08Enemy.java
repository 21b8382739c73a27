package SeltaRa;

final class Zako08Enemy extends GameObject {

    Zako08Enemy(ShinobiCanvas canvas) {
        super(canvas);
    }
}
