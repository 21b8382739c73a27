package SeltaRa;

final class Zako0aWeaponEnemy extends GameObject {

    Zako0aWeaponEnemy(ShinobiCanvas canvas) {
        super(canvas);
    }
}
