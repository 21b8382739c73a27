package SeltaRa;

final class Zako01Enemy extends GameObject {

    Zako01Enemy(ShinobiCanvas canvas) {
        super(canvas);
    }
}
