package SeltaRa;

final class StillBehavior extends Behavior {

    StillBehavior(GameObject owner, int... params) {
    }

    final void update() {
    }
}
