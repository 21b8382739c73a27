package SeltaRa;

final class PathBehavior extends Behavior {

    PathBehavior(GameObject owner, int... params) {
    }

    final void update() {
    }
}
