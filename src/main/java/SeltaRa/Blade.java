package SeltaRa;

final class Blade {
}
