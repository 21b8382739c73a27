/*
 * Manages one music player and four sound-effect players built from MIDI and WAV resources under
 * /Sound/. init must run before getInstance returns anything: it creates the single instance,
 * marks all five slots empty with id -1 and sets the effect rotation to players 1 to 4. Playing a
 * sound here only builds a Player through the media Manager and sets playing and looping flags on
 * its PlayerWrapper. Music and effects stay off until setMusicOn or setSeOn enables them. The
 * shared ready flag is set by init and setVolume and cleared by stopAll.
 */
package unnamed;

import SeltaRa.ShinobiCanvas;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

// BGMとSEの再生を管理するクラス
public final class SoundManager {

    private static SoundManager instance;
    private String soundPath;
    private String bgmPrefix;
    private String midExt;
    private String wavExt;
    private String midMime;
    private String wavMime;
    private PlayerWrapper[] players;
    private int[] playerIds;
    /**
     * Effect player indices ordered least recently used first; the last entry is the most recently
     * played one.
     */
    private int[] order;  // インデックス0をBGM用、1〜をSE用
    public static int volume;
    private boolean musicOn;
    private boolean seOn;
    public static boolean ready;
    /**
     * Id that resumeBgm restores, or -1 after a non-looping play; before any play it holds 0.
     */
    private int currentBgm;

    static {
        instance = null;
        volume = 100;
    }

    //==============================================================

    public SoundManager() {
        soundPath = "/Sound/";
        bgmPrefix = "shinobi_bgm";
        midExt = ".mid";
        wavExt = ".wav";
        midMime = "audio/midi";
        wavMime = "audio/x-wav";
    }

    public static void init() {
        SoundManager manager = new SoundManager();
        instance = manager;
        SoundManager t = manager;

        // プレイヤー数：BGM1 + SE4 = 計5
        t.players = new PlayerWrapper[5];
        t.playerIds = new int[5];
        t.order = new int[4];
        for (int i = 0; i < t.playerIds.length; i++) {
            t.playerIds[i] = -1;
        }

        // SE再生順の初期配置
        for (int i = 0; i < t.order.length; i++) {
            t.order[i] = i + 1;
        }
        ready = true;
    }

    public static SoundManager getInstance() {
        return instance;
    }

    //==============================================================

    // すべての音を停止
    public final void stopAll() {
        // Only the most recently used effect player is stopped, and only while effects are
        // enabled.
        if (seOn && players[order[order.length - 1]] != null) {
            players[order[order.length - 1]].stop();
        }
        if (musicOn && players[0] != null) {
            players[0].stop();
        }
        ready = false;
    }

    //==============================================================

    // BGMを再生
    public final void playBgm(int bgmId, boolean loop) {
        // Only looping tracks are remembered for resumeBgm.
        if (loop) {
            currentBgm = bgmId;
        } else {
            currentBgm = -1;
        }
        if (musicOn) {
            // The previous music player is closed before a new one replaces slot 0.
            releasePlayer(0);
            // The file name is the prefix plus the id, e.g. id 3 loads /Sound/shinobi_bgm3.mid.
            InputStream in = ShinobiCanvas.newStream(Runtime.getRuntime().getClass(), soundPath + bgmPrefix + bgmId + midExt);
            createPlayer(in, midMime, 0);
            playerIds[0] = bgmId;
            setPlayerFlags(0, loop);
        }
    }

    // BGMを停止
    public final void stopBgm() {
        // currentBgm is kept, so resumeBgm can restart a looping track afterwards.
        if (players[0] != null) {
            playerIds[0] = -1;
            players[0].close();
            players[0] = null;
        }
    }

    // BGMを再開（保持中のBGM IDで再生し直す）
    public final void resumeBgm() {
        if (currentBgm != -1) {
            playBgm(currentBgm, true);
        }
    }

    //==============================================================

    // SEを再生（同じSEのスロットか最も古いスロットを使い回す）
    public final void playSe(int seId, boolean loop) {
        // Only id 100 is acted on; any other id returns without change.
        if (seId == 100) {
            int slot = 0;
            // Looks for a player already holding this effect; slot is its position in order, and 0
            // means the oldest position matched or none did, in which case that player is rebuilt
            // from /Sound/100.wav.
            for (int i = 0; i < order.length; i++) {
                if (seId == playerIds[order[i]]) {
                    slot = i;
                    break;
                }
            }
            if (slot == 0) {
                releasePlayer(order[slot]);
                InputStream in = ShinobiCanvas.newStream(Runtime.getRuntime().getClass(), soundPath + seId + wavExt);
                createPlayer(in, wavMime, order[slot]);
            }
            int playerIndex = order[slot];
            playerIds[playerIndex] = seId;
            // Moves the used player to the end of order: with order [1,2,3,4] and a match at
            // position 2 the result is [1,2,4,3].
            for (int i = slot + 1; i < order.length; i++) {
                order[i - 1] = order[i];
            }
            order[order.length - 1] = playerIndex;
            // The player is loaded and rotated even with effects off; only setting the playing
            // flags is skipped.
            if (seOn) {
                setPlayerFlags(playerIndex, loop);
            }
            return;
        }
    }

    //==============================================================

    // プレイヤーを解放
    private void releasePlayer(int index) {
        if (players[index] != null) {
            players[index].close();
            players[index] = null;
        }
    }
    //==============================================================

    // サウンドプレイヤーを生成
    private void createPlayer(InputStream is, String mimeType, int index) {
        // The wrapper is stored before the try, so a creation failure still leaves a wrapper in
        // the slot without a player assigned here.
        players[index] = new PlayerWrapper();
        try {
            PlayerWrapper playerWrapper = players[index];
            Player player = Manager.createPlayer(is, mimeType);

            playerWrapper.playing = false;
            playerWrapper.looping = false;
            playerWrapper.player = player;
        } catch (MediaException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    //==============================================================

    // プレイヤーに再生フラグとループフラグを設定
    private void setPlayerFlags(int index, boolean loop) {
        // Does nothing for an empty slot.
        if (players[index] == null) {
            return;
        }
        players[index].playing = true;
        if (loop) {
            players[index].looping = true;
        } else {
            players[index].looping = false;
        }
    }

    //==============================================================

    // 音量設定・取得（静的）
    public static void setVolume(int value) {
        // Stores the volume and sets ready again, the flag that stopAll clears.
        volume = value;
        ready = true;
    }
    public static int getVolume() {
        return volume;
    }
    public final boolean getMusicOn() {
        return musicOn;
    }
    public final void setMusicOn(boolean isOn) {
        musicOn = isOn;
    }
    public final boolean getSeOn() {
        return seOn;
    }
    public final void setSeOn(boolean isOn) {
        seOn = isOn;
    }
}
