/*
 * Static resource readers that print the exception and return null on any failure, plus shared
 * input and colour state. readTable and loadPalettes read count-prefixed DataInputStream records,
 * and loadRecolored patches a PNG palette in memory before decoding it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.zip.CRC32;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import SeltaRa.ShinobiCanvas;

// 画像・テキスト表・パレットの読み込みと、キー入力・文字色の共有値
public final class ImageLoader {

    // キーのビット: 0x1004 上, 0x8100 下, 0x2010 左, 0x4040 右, 0x20 決定, 0x10000 5キー,
    // 0x20000 左ソフトキー, 0x40000 右ソフトキー, 0x1 0キー, 0x2 1キー, 0x8 3キー, 0x80 7キー,
    // 0x200 9キー, 0x400 *キー, 0x800 #キー
    public static int keyState;     // 押されているキー
    public static int keysHeld;     // このフレームで新たに押されたキー

    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static int panelColor = 0x202040;
    public static int textColor = 0xffffff;
    public static int cursorColor = 0xffcc00;

    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 文字列表: 行数, 各行の個数とUTF文字列
    public static String[][] readTable(String path) {
        try {
            DataInputStream in = new DataInputStream(ShinobiCanvas.newStream(Runtime.getRuntime().getClass(), path));
            // Counts are signed readByte values, so a table holds at most 127 rows of 127 strings.
            // A count byte of 128 or more reads negative, the allocation throws, and the catch
            // returns null.
            String[][] table = new String[in.readByte()][];
            for (int i = 0; i < table.length; i++) {
                table[i] = new String[in.readByte()];
                for (int j = 0; j < table[i].length; j++) {
                    table[i][j] = in.readUTF();
                }
            }
            in.close();
            return table;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // パレット集: パレット数, 各パレットの色数と色 (R, G, B)
    public static byte[][][] loadPalettes(String path) {
        try {
            DataInputStream in = new DataInputStream(ShinobiCanvas.newStream(Runtime.getRuntime().getClass(), path));
            byte[][][] palettes = new byte[in.readByte()][][];
            for (int i = 0; i < palettes.length; i++) {
                // Each colour is exactly three bytes. readFully throws on a short stream instead
                // of leaving the entry partly filled.
                palettes[i] = new byte[in.readByte()][3];
                for (int j = 0; j < palettes[i].length; j++) {
                    in.readFully(palettes[i][j]);
                }
            }
            in.close();
            return palettes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // パレット形式PNGのPLTEチャンクを差し替えて読み込む（size は読み込みバッファの大きさ）
    public static Image loadRecolored(String path, byte[][] palette, int size) {
        try {
            InputStream in = ShinobiCanvas.newStream(Runtime.getRuntime().getClass(), path);
            // size is only the initial capacity; larger files still grow the buffer.
            ByteArrayOutputStream out = new ByteArrayOutputStream(size);
            byte[] buffer = new byte[1024];
            // Stops when read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            byte[] png = out.toByteArray();
            // The walk starts after the 8-byte PNG signature. Each chunk is 4 length bytes, 4 type
            // bytes, the data and a 4-byte CRC, hence the length + 12 step.
            for (int pos = 8; pos + 8 <= png.length; ) {
                int length = (png[pos] & 0xff) << 24 | (png[pos + 1] & 0xff) << 16 | (png[pos + 2] & 0xff) << 8 | png[pos + 3] & 0xff;
                if (png[pos + 4] == 'P' && png[pos + 5] == 'L' && png[pos + 6] == 'T' && png[pos + 7] == 'E') {
                    // Copies at most length / 3 entries, so a palette longer than the chunk is cut
                    // and a shorter one leaves the remaining colours as they were.
                    for (int i = 0; i < palette.length && i * 3 < length; i++) {
                        System.arraycopy(palette[i], 0, png, pos + 8 + i * 3, 3);
                    }
                    CRC32 crc = new CRC32();
                    // The PNG CRC covers the type and data but not the length, hence the start at
                    // pos + 4 over length + 4 bytes. It is rewritten so the changed palette still
                    // matches its checksum.
                    crc.update(png, pos + 4, length + 4);
                    int value = (int) crc.getValue();
                    int at = pos + 8 + length;
                    png[at] = (byte) (value >>> 24);
                    png[at + 1] = (byte) (value >>> 16);
                    png[at + 2] = (byte) (value >>> 8);
                    png[at + 3] = (byte) value;
                    // Only the first PLTE is patched; a file without one is decoded unchanged.
                    break;
                }
                pos += length + 12;
            }
            return Image.createImage(png, 0, png.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
