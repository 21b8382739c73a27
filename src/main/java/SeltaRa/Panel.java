package SeltaRa;

final class Panel {
}
