package SeltaRa;

final class TransitionEffect {
}
