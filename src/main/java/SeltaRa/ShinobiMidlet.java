/*
 * The first startApp, while game is null, starts a 240x320 ShinobiCanvas. initGame sets up sound
 * and creates the GameContext, and showGame displays and starts it, so showGame needs initGame
 * first. Once game exists, startApp only makes it current again.
 */
package SeltaRa;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.SoundManager;

// ゲームのMIDlet: 起動時にライセンス確認のスプラッシュを表示し、その後ゲームを始める
public class ShinobiMidlet extends MIDlet {

    private GameContext game;

    protected void startApp() {
        if (game == null) {
            new ShinobiCanvas(this, 240, 320).start();
        } else {
            Display.getDisplay(this).setCurrent(game);
        }
    }

    public final void initGame() {
        SoundManager.init();
        game = new GameContext(this);
    }

    public final void showGame() {
        Display.getDisplay(this).setCurrent(game);
        game.start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
