/*
 * Plays a SpriteData animation over a sprite-sheet image. Each draw call renders the current step,
 * then counts a tick and moves to the next step once that step's duration is reached. Body and
 * attack boxes come from the same step, so hit checks follow the step that is due to be drawn
 * next.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// SpriteData のアニメーションを再生して描画する
public final class SpriteRenderer {

    private Image image;
    private SpriteData data;
    private int anim;
    private int frame;          // アニメーション内のコマ
    private int tick;
    private boolean loop = true;
    private boolean paused;
    private boolean finished;

    public final void setImage(Image image) {
        this.image = image;
    }

    public final void setData(SpriteData data) {
        this.data = data;
    }

    public final void loadImage(String path) {
        image = ImageLoader.loadImage(path);
    }

    public final void loadData(InputStream stream) {
        data = new SpriteData(stream);
    }

    // アニメーションを最初から再生
    public final void setAnim(int anim) {
        this.anim = anim;
        frame = 0;
        tick = 0;
        finished = false;
    }

    public final int getAnim() {
        return anim;
    }

    public final void setFrame(int frame) {
        this.frame = frame;
        tick = 0;
    }

    public final int getFrame() {
        return frame;
    }

    public final void setLoop(boolean loop) {
        this.loop = loop;
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    // 最後のコマまで再生したか
    public final boolean isFinished() {
        return finished;
    }

    private short[] current() {
        // Goes from the animation step to a frame number, then to that frame's 14-value record;
        // nothing is bounds-checked, so anim and frame must be valid.
        return data.frames[data.animFrames[anim][frame]];
    }

    // 体の判定 {{x, y, 幅, 高さ}}（位置からの相対、呼び出し側で書き換えてよい写し）
    public final int[][] getBodyBox() {
        short[] f = current();
        // A new array is built on each call, so changes by the caller never reach the shared
        // SpriteData.
        return new int[][]{{f[6], f[7], f[8], f[9]}};
    }

    // 攻撃判定、なければnull
    public final int[][] getAttackBox() {
        short[] f = current();
        // An attack width (index 12) of 0 means the frame has no attack.
        return f[12] == 0 ? null : new int[][]{{f[10], f[11], f[12], f[13]}};
    }

    // 今のコマを (x, y) に描画してアニメーションを進める（flags 8192 で左右反転）
    public final void draw(Graphics g, int x, int y, short flags) {
        if (image == null || data == null) {
            return;
        }
        short[] f = current();
        // Mirroring reflects the offset around x: with x=100, offset 4 and width 20, a normal draw
        // starts at 104 and a mirrored one at 76.
        int drawX = (flags & 8192) != 0 ? x - f[4] - f[2] : x + f[4];
        Drawer.drawRegion(g, drawX, y + f[5], image, f[0], f[1], f[2], f[3], flags & 0x6000);
        // The tick is counted before the comparison, so a step with duration 0 or 1 still lasts
        // one draw.
        if (!paused && ++tick >= data.animTicks[anim][frame]) {
            tick = 0;
            if (++frame >= data.animFrames[anim].length) {
                // Without looping the last step stays on screen. finished is also set at every
                // wrap in loop mode, and only setAnim clears it.
                frame = loop ? 0 : frame - 1;
                finished = true;
            }
        }
    }

    // 指定のアニメーションで描画（変わったときだけ最初から）
    public final void draw(Graphics g, byte action, int x, int y, boolean loop, short flags) {
        // The same action keeps playing from its current step, while loop is updated on every
        // call.
        if (action != anim) {
            setAnim(action);
        }
        this.loop = loop;
        draw(g, x, y, flags);
    }
}
