package SeltaRa;

final class Boss04Enemy extends GameObject {

    Boss04Enemy(ShinobiCanvas canvas) {
        super(canvas);
    }
}
