/*
 * Holds one lazily created Scene and routes input and painting to it. update builds the scene and
 * a small system font on its first call. When the scene's update returns 3, it disposes the scene,
 * so the next update starts a fresh one. render draws nothing until a scene exists, then clears
 * the screen to white before the scene paints.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// シーンの更新と描画を管理するクラス
public abstract class Screen {

    private static int screenWidth;
    private static int screenHeight;
    private static Font font;
    private static Scene scene;

    // 画面サイズを設定
    public static void setSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    //==============================================================

    // シーンを更新し、その結果を返す（3で終了したシーンを破棄）
    public static int update(int input) {
        int result;
        if (scene == null) {
            (scene = new Scene()).init();
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
        if ((result = scene.update(input)) == 3) {
            scene.dispose();
            scene = null;
        }
        return result;
    }

    //==============================================================

    // 画面描画
    public static void render(Graphics g) {
        if (scene != null) {
            g.setFont(font);
            g.setColor(16777215);  // 背景色（白）
            g.fillRect(0, 0, screenWidth, screenHeight);
            scene.paint(g, screenWidth, screenHeight);
        }
    }
}
