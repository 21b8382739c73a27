package SeltaRa;

final class Player2 extends GameObject {

    Player2(ShinobiCanvas canvas) {
        super(canvas);
    }
}
