package SeltaRa;

final class Zako03Enemy extends GameObject {

    Zako03Enemy(ShinobiCanvas canvas) {
        super(canvas);
    }
}
