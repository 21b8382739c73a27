package SeltaRa;

final class Spark {
}
