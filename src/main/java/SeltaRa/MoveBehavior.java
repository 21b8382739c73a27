package SeltaRa;

final class MoveBehavior extends Behavior {

    MoveBehavior(GameObject owner, int... params) {
    }

    final void update() {
    }
}
