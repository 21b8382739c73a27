package SeltaRa;

final class Boss3Enemy extends GameObject {

    Boss3Enemy(ShinobiCanvas canvas) {
        super(canvas);
    }
}
