/*
 * Startup stores this MIDlet statically, then runs the licence helper before setting up the game.
 */
package SeltaRa;

// テスト用のMIDlet: ライセンス確認を通った状態から initGame()/showGame() でゲームを始める
public class TestMidlet extends ShinobiMidlet {

    /**
     * Null until startApp first runs; each later call overwrites it.
     */
    static TestMidlet instance;

    protected void startApp() {
        instance = this;
        GameHarness.passLicence();
        initGame();
        showGame();
    }
}
