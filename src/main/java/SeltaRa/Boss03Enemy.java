package SeltaRa;

final class Boss03Enemy extends GameObject {

    Boss03Enemy(ShinobiCanvas canvas) {
        super(canvas);
    }
}
