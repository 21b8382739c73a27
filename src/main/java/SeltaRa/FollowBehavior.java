package SeltaRa;

final class FollowBehavior extends Behavior {

    FollowBehavior(GameObject owner, int... params) {
    }

    final void update() {
    }
}
