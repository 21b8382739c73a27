package SeltaRa;

final class Effect {
}
