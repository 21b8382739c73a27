package SeltaRa;

final class BonusEnemy extends GameObject {

    BonusEnemy(ShinobiCanvas canvas) {
        super(canvas);
    }
}
