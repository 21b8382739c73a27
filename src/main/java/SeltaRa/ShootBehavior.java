package SeltaRa;

final class ShootBehavior extends Behavior {

    ShootBehavior(GameObject owner, int... params) {
    }

    final void update() {
    }
}
