/*
 * Asks before the title screen whether to use sound. update turns the first matching key into an
 * answer, reports it on that call, and returns 3 on every later call until init clears it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// タイトル前に表示する「サウンドを使うか」の確認
// update の戻り値: 0 = 待機中, 1 = 使う, 2 = 使わない, 3 = 確認終了
final class Scene {

    /**
     * Example: answer is 0 until a key is chosen; update(32) sets 1 and returns 1, and the next
     * update returns 3 whatever the input.
     */
    private int answer;

    public final void init() {
        answer = 0;
    }

    // input: 16 = 決定(5キー), 32 = 左ソフトキー, 64 = 右ソフトキー
    public final int update(int input) {
        if (answer != 0) {
            return 3;
        }
        if (input == 16 || input == 32) {
            answer = 1;
        } else if (input == 64) {
            answer = 2;
        }
        return answer;
    }

    public final void dispose() {
    }

    public final void paint(Graphics g, int width, int height) {
        g.setColor(0);
        // The prompt is centred; the labels sit in the bottom-left and bottom-right corners,
        // matching the 32 and 64 soft keys.
        g.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3?", width >> 1, height >> 1, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString("\u662f", 2, height - 2, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("\u5426", width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
    }
}
