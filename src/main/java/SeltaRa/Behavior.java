package SeltaRa;

// マップの表で指定されたオブジェクトの動き
abstract class Behavior {

    abstract void update();
}
