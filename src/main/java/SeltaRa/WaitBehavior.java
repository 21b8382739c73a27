package SeltaRa;

final class WaitBehavior extends Behavior {

    WaitBehavior(GameObject owner, int... params) {
    }

    final void update() {
    }
}
