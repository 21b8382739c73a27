/*
 * Builds frame and animation tables from a binary stream laid out as described below, reading
 * big-endian values through DataInputStream. Each animFrames entry is an index into frames, and
 * animTicks holds the duration of the matching step.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

// スプライトのフレームとアニメーションの定義
// 形式: フレーム数(short), 各フレーム 14個のshort
//   {画像内x, y, 幅, 高さ, 描画位置x, y, 体の判定 x, y, 幅, 高さ, 攻撃判定 x, y, 幅, 高さ}
//   （攻撃判定の幅が0なら攻撃判定なし）
// アニメーション数(short), 各アニメーションのコマ数(byte), 各コマのフレーム番号(short)と表示時間(byte)
public final class SpriteData {

    public final short[][] frames;
    public final short[][] animFrames;
    public final byte[][] animTicks;

    public SpriteData(InputStream stream) {
        short[][] f = null;
        short[][] af = null;
        byte[][] at = null;
        try {
            DataInputStream in = new DataInputStream(stream);
            f = new short[in.readShort()][14];
            for (int i = 0; i < f.length; i++) {
                for (int j = 0; j < 14; j++) {
                    f[i][j] = in.readShort();
                }
            }
            af = new short[in.readShort()][];
            at = new byte[af.length][];
            for (int i = 0; i < af.length; i++) {
                // The step count is a signed byte, so 0 to 127 steps are accepted; a byte of 128
                // or more reads as negative, the allocation throws, and parsing stops.
                af[i] = new short[in.readByte()];
                at[i] = new byte[af[i].length];
                for (int j = 0; j < af[i].length; j++) {
                    af[i][j] = in.readShort();
                    at[i][j] = in.readByte();
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        frames = f;
        animFrames = af;
        animTicks = at;
    }
}
