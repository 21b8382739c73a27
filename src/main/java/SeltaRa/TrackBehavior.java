package SeltaRa;

final class TrackBehavior extends Behavior {

    TrackBehavior(GameObject owner, int... params) {
    }

    final void update() {
    }
}
