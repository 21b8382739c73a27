/*
 * Canvas base class that holds two soft-key labels; subclasses draw them in the bottom corners
 * using ImageLoader's font and text colour.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// 画面下の左右ソフトキーのラベルを表示するキャンバス
public abstract class SoftKeyScreen extends Canvas {

    private String leftLabel;
    private String rightLabel;

    // ソフトキーのラベルを設定（nullで非表示）
    public final void setSoftKeys(String left, String right) {
        leftLabel = left;
        rightLabel = right;
    }

    // ソフトキーのラベルを描画
    protected final void drawSoftKeys(Graphics g) {
        // Resetting the clip to a fixed 240x320 area keeps the labels visible after a subclass
        // narrows the clip; the label coordinates assume that size.
        g.setClip(0, 0, 240, 320);
        g.setFont(ImageLoader.font);
        g.setColor(ImageLoader.textColor);
        if (leftLabel != null) {
            g.drawString(leftLabel, 2, 318, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (rightLabel != null) {
            g.drawString(rightLabel, 238, 318, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }
}
