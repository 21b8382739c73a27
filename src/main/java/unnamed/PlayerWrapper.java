/*
 * Wraps one media Player in a thread that polls every 30 ms. Once playing is set and a player is
 * assigned, it realizes and starts the player a single time, then keeps its VolumeControl level
 * matched to SoundManager.volume. Any exception in the loop ends the thread.
 */
package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// サウンドプレイヤー1つ分: 再生フラグが立つと再生を始め、音量を SoundManager.volume に合わせる
final class PlayerWrapper implements Runnable {

    Player player;
    boolean playing;
    boolean looping;
    private boolean started;
    private boolean closed;
    /**
     * Starting at -1 makes the first check after starting see a change, so the current volume gets
     * applied.
     */
    private int level = -1;     // プレイヤーに設定した音量

    PlayerWrapper() {
        // The thread starts in the constructor, so the caller sets player, looping and playing
        // afterwards, and the loop waits until they are ready.
        new Thread(this).start();
    }

    public final void run() {
        while (!closed) {
            try {
                if (playing && !started && player != null) {
                    // started is set before realize, so a failing start is not retried; the thrown
                    // exception closes the loop instead.
                    started = true;
                    player.realize();
                    // -1 repeats without end; 1 plays once.
                    player.setLoopCount(looping ? -1 : 1);
                    player.start();
                }
                if (started && level != SoundManager.volume) {
                    level = SoundManager.volume;
                    VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
                    if (volume != null) {
                        volume.setLevel(level);
                    }
                }
                Thread.sleep(30);
            } catch (Exception e) {
                e.printStackTrace();
                closed = true;
            }
        }
    }

    public final void stop() {
        playing = false;
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void close() {
        closed = true;
        playing = false;
        if (player != null) {
            player.close();
        }
    }
}
