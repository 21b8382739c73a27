/*
 * fields[0] and fields[1] select a group and an animation in sheet.spriteData. Each drawAt draws
 * the current keyframe and then advances the counters. layout and cells move the current pose's
 * stored points and rects by the keyframe offset plus the draw position. setState rewinds playback
 * but leaves the group in fields[0] unchanged.
 */
package SeltaRa;

import javax.microedition.lcdui.Graphics;

// メニューの一枚絵: シートの組 fields[0] のアニメーション fields[1] を一度だけ再生し、
// 今のポーズの点(layout)と枠(cells)を描く位置に合わせて返す
final class Panel {

    // 組, アニメーション, キーフレーム, キーフレームでの経過, 再生を始めてからの経過
    short[] fields = new short[5];
    SpriteSheetLoader sheet;

    Panel(SpriteSheetLoader sheet) {
        this.sheet = sheet;
    }

    final void setState(int anim) {
        fields[1] = (short) anim;
        fields[2] = 0;
        fields[3] = 0;
        fields[4] = 0;
    }

    // 最後のキーフレームを出し終えたか
    final boolean isDone() {
        // Once this is true, drawAt stops advancing both counters, so it stays true until
        // setState.
        return fields[2] == keyframes().length - 1 && fields[3] >= ticks();
    }

    final void drawAt(Graphics g) {
        drawAt(g, 0, 0);
    }

    // 描いてから1フレーム進める
    final void drawAt(Graphics g, int x, int y) {
        sheet.drawSprite(g, x, y, null, fields[0], fields[1], fields[2], 0);
        fields[4]++;
        // A keyframe holding 3 ticks is drawn at elapsed 0, 1 and 2; the third draw lifts elapsed
        // to 3 and moves on. A 0-tick keyframe still gets one draw, and the last keyframe holds
        // with elapsed capped at its ticks.
        if (fields[3] < ticks()) {
            fields[3]++;
        }
        if (fields[3] >= ticks() && fields[2] < keyframes().length - 1) {
            fields[2]++;
            fields[3] = 0;
        }
    }

    // 点の組 k の全部
    final short[][] layout(int k, int x, int y) {
        short[][] points = new short[part(2, k).length][];
        for (int i = 0; i < points.length; i++) {
            points[i] = layoutRect(k, i, x, y);
        }
        return points;
    }

    // 点の組 k の i 番目 {x, y}
    final short[] layoutRect(int k, int i, int x, int y) {
        short[] point = (short[]) part(2, k)[i];
        short[] offset = (short[]) keyframes()[fields[2]][1];
        // The result is draw position + keyframe offset + stored point, cast to short; for
        // example, x 100 with offset 4 and point 10 gives 114.
        return new short[]{(short) (x + offset[0] + point[0]), (short) (y + offset[1] + point[1])};
    }

    // 枠の組 k の全部
    final short[][] cells(int k, int x, int y) {
        short[][] rects = new short[part(1, k).length][];
        for (int i = 0; i < rects.length; i++) {
            rects[i] = cellRect(k, i, x, y);
        }
        return rects;
    }

    // 枠の組 k の i 番目 {x, y, w, h}
    final short[] cellRect(int k, int i, int x, int y) {
        short[] rect = (short[]) part(1, k)[i];
        short[] offset = (short[]) keyframes()[fields[2]][1];
        return new short[]{(short) (x + offset[0] + rect[0]), (short) (y + offset[1] + rect[1]), rect[2], rect[3]};
    }

    private Object[][] keyframes() {
        // spriteData[group] is {poses, animations}. An animation is an array of keyframes, each
        // {byte[]{pose, ticks}, short[]{dx, dy}}.
        return (Object[][]) ((Object[]) sheet.spriteData[fields[0]][1])[fields[1]];
    }

    private int ticks() {
        // Masked with 255 so that tick counts up to 255 read as unsigned.
        return ((byte[]) keyframes()[fields[2]][0])[1] & 255;
    }

    // 今のポーズの枠(kind 1)か点(kind 2)の組 k
    private Object[] part(int kind, int k) {
        Object[][] poses = (Object[][]) sheet.spriteData[fields[0]][0];
        int pose = ((byte[]) keyframes()[fields[2]][0])[0] & 255;
        return (Object[]) ((Object[]) poses[pose][kind])[k];
    }
}
