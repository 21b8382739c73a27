/*
 * Static helpers over MIDP Graphics. Image drawing maps the game's transform flags to Sprite
 * transforms and always anchors top-left. There are also filled rectangles, coloured text,
 * rectangle overlap and one shared random source.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// 描画と当たり判定の共通処理
public final class Drawer {

    private static final Random random = new Random();

    // 変形コード(0x1000 = 90度回転, 0x2000 = 左右反転, 0x4000 = 上下反転)からMIDPの変形へ
    private static final int[] TRANSFORMS = {
            Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90,
            Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270};

    // 画像を描画（anchor 0 は左上）
    public static void drawImage(Graphics g, Image image, int x, int y, int anchor, int transform) {
        if (image != null) {
            drawRegion(g, x, y, image, 0, 0, image.getWidth(), image.getHeight(), transform);
        }
    }

    // 画像の一部を左上基準で描画
    public static void drawRegion(Graphics g, int x, int y, Image image, int srcX, int srcY, int width, int height, int transform) {
        // transform >> 12 & 7 keeps only the three flag bits. For example, 0x2000 gives index 2
        // (TRANS_MIRROR) and 0x6000 gives index 6 (TRANS_ROT180).
        g.drawRegion(image, srcX, srcY, width, height, TRANSFORMS[transform >> 12 & 7], x, y, Graphics.LEFT | Graphics.TOP);
    }

    public static void fillRect(Graphics g, int x, int y, int width, int height, int color) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

    public static void drawString(Graphics g, String text, int x, int y, int anchor, int color) {
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    // 矩形 {x, y, 幅, 高さ} が重なるか
    public static boolean intersects(int[] a, int[] b) {
        // The comparisons are strict, so rectangles that only share an edge, like {0, 0, 10, 10}
        // and {10, 0, 5, 5}, do not overlap.
        return a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
    }

    // 0 から n-1 の乱数
    public static int random(int n) {
        // The unsigned shift clears the sign bit, so the remainder is never negative; n must be
        // positive or % throws.
        return (random.nextInt() >>> 1) % n;
    }
}
