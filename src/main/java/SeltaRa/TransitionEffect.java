/*
 * Call order: construct, then init and setLabels, both before update or draw, since length reads
 * rows and images. Then, each frame, update, draw and drawOverlay; release at the end. scroll
 * grows until everything has passed the top band, then wait counts frames while the end text
 * shows.
 */
package SeltaRa;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ImageLoader;

// エンディングのスタッフロール: 見出しと本文を上下の帯の間で下から上へ流し、
// 続けて画像を流し、最後に終わりの文字を出す
final class TransitionEffect {

    private int width;
    private int height;
    private int lineWidth;
    private int top;        // 上の帯の高さ
    private int bottom;     // 下の帯の高さ
    private int speed;      // 1フレームに流す量
    private String endText;
    private String[] rows;
    private boolean[] heads;
    private Font font;
    private Image[] images;
    private int scroll;
    private int wait;

    TransitionEffect(int width, int height, int lineWidth, int top, int bottom, int speed, String endText) {
        this.width = width;
        this.height = height;
        this.lineWidth = lineWidth;
        this.top = top;
        this.bottom = bottom;
        this.speed = speed;
        this.endText = endText;
    }

    // 本文 texts の行の間に、見出し titles[i] を marks[i] 行目として挟む
    final void init(String[] texts, String[] titles, int[] marks, Font font) {
        this.font = font;
        // marks are indexes in the merged list and must rise. For example, texts {a, b} with
        // titles {T} and marks {1} give the rows a, T, b.
        int count = Math.min(titles.length, marks.length);
        rows = new String[texts.length + count];
        heads = new boolean[rows.length];
        for (int r = 0, t = 0, h = 0; r < rows.length; r++) {
            heads[r] = h < count && marks[h] == r;
            rows[r] = heads[r] ? titles[h++] : texts[t++];
        }
    }

    // 文字のあとに流す画像
    final void setLabels(String[] paths) {
        images = new Image[paths.length];
        for (int i = 0; i < paths.length; i++) {
            images[i] = ImageLoader.loadImage(paths[i]);
        }
    }

    // 1フレーム進める (fast なら4倍で流す); 終わりの文字を見せ終えたら true
    final boolean update(boolean fast) {
        if (scroll < length()) {
            // Fast mode adds four times speed, so scroll can overshoot length; that only pushes
            // the content further up.
            scroll += fast ? speed * 4 : speed;
            return false;
        }
        // wait counts only after scrolling ends, so true comes on the 46th such frame.
        return ++wait > 45;
    }

    final void draw(Graphics g) {
        // Clips to a centred column lineWidth wide between the two bands, so text outside it is
        // cut off.
        g.setClip((width - lineWidth) / 2, top, lineWidth, height - top - bottom);
        g.setFont(font);
        // Row 0 starts at the top edge of the bottom band and rises as scroll grows.
        int y = height - bottom - scroll;
        for (int r = 0; r < rows.length; r++, y += lineHeight()) {
            g.setColor(heads[r] ? 0xffcc00 : 0xffffff);
            g.drawString(rows[r], width / 2, y, Graphics.TOP | Graphics.HCENTER);
        }
        for (int i = 0; i < images.length; i++) {
            // Each image gets a line-height gap above it.
            y += lineHeight();
            g.drawImage(images[i], width / 2, y, Graphics.TOP | Graphics.HCENTER);
            y += images[i].getHeight();
        }
        g.setClip(0, 0, width, height);
    }

    // 流し終えたら終わりの文字
    final void drawOverlay(Graphics g) {
        if (scroll >= length()) {
            g.setColor(0xffffff);
            g.setFont(font);
            g.drawString(endText, width / 2, height / 2, Graphics.BASELINE | Graphics.HCENTER);
        }
    }

    final void release() {
        rows = null;
        heads = null;
        images = null;
    }

    private int lineHeight() {
        return font.getHeight() + 4;
    }

    // 全部が上の帯へ消えるまでに流す量
    private int length() {
        // The window height plus every row and image, so the content has fully left the top when
        // scroll reaches it. With height 320, bands of 40 and 40, and 10 rows of 20, this gives
        // 240 + 200 = 440 before images.
        int length = height - top - bottom + rows.length * lineHeight();
        for (int i = 0; i < images.length; i++) {
            length += lineHeight() + images[i].getHeight();
        }
        return length;
    }
}
