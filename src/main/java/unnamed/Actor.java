package unnamed;

// マップ上に置かれるものの位置と当たり判定
public abstract class Actor {

    public int x;               // マップ上の位置（足元）
    public int y;
    public int screenX;         // 画面上の位置
    public int screenY;
    public int[] hitbox = new int[4];   // 位置からの当たり判定 {x, y, 幅, 高さ}
}
