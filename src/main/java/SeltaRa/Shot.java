package SeltaRa;

final class Shot extends GameObject {

    Shot(ShinobiCanvas canvas) {
        super(canvas);
    }
}
