/*
 * Checks music and effects through the SoundManager's private slots. Each slot wraps a media
 * Player, and the ids array records which track a slot holds, with slot 0 used for music. The
 * tests follow the menu and stage tracks, the volume reaching the wrapper, music off closing and
 * blocking slot 0, and effect 100 starting. Players start asynchronously, so the tests poll with
 * waitFor instead of checking at once.
 */
package SeltaRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

import unnamed.SoundManager;

// サウンド: メニューとステージの曲、音楽オフで止まる、音量がプレイヤーに届く、効果音100
public class SoundTest {

    static Object wrapper(int index) {
        return ((Object[]) field(SoundManager.getInstance(), "players"))[index];
    }

    static Player player(int index) throws Exception {
        return (Player) GameHarness.get(wrapper(index), "player");
    }

    static int playingId() throws Exception {
        // Slot 0 of the ids holds the current music track.
        return ((int[]) GameHarness.get(SoundManager.getInstance(), "playerIds"))[0];
    }

    @Test
    public void menuAndStageMusicPlayAsTheSettingsAllow() throws Exception {
        GameHarness.mainMenu();
        assertEquals("the menu's music", 10, playingId());
        GameHarness.waitFor(() -> started(0), 3000);

        SoundManager.setVolume(60);
        // A volume of 60 must reach the wrapper's stored level within three seconds.
        GameHarness.waitFor(() -> level(0) == 60, 3000);

        ShinobiCanvas play = GameHarness.play(0, 4);
        GameHarness.waitFor(() -> started(0), 3000);
        // Each pair is a stage number and the track that entering play state 2 on that stage
        // selects, for example stage 9 → track 4.
        int[][] music = {{0, 3}, {2, 5}, {9, 4}, {10, 5}, {13, 3}, {14, 5}, {15, 4}, {17, 4}, {18, 5}};
        for (int[] stage : music) {
            play.stageNumber = stage[0];
            play.setState(2);
            assertEquals("stage " + stage[0], stage[1], playingId());
        }
    }

    @Test
    public void musicOffStopsItAndNothingNewStarts() throws Exception {
        GameHarness.mainMenu();
        Player menuMusic = player(0);
        // With music off, stopBgm empties slot 0 and closes its Player, and a later playBgm leaves
        // it empty.
        SoundManager.getInstance().setMusicOn(false);
        SoundManager.getInstance().stopBgm();
        assertNull(wrapper(0));
        assertEquals(Player.CLOSED, menuMusic.getState());
        SoundManager.getInstance().playBgm(10, true);
        assertNull("music is off", wrapper(0));
    }

    @Test
    public void effect100PlaysWhenEffectsAreOn() throws Exception {
        GameHarness.toMenu(true);
        SoundManager.getInstance().playSe(100, false);
        // The last entry of order is the slot the effect was just given.
        int[] order = (int[]) GameHarness.get(SoundManager.getInstance(), "order");
        int slot = order[order.length - 1];
        assertEquals(100, ((int[]) GameHarness.get(SoundManager.getInstance(), "playerIds"))[slot]);
        GameHarness.waitFor(() -> (Boolean) field(wrapper(slot), "started"), 3000);
        assertTrue("no error closed it", !(Boolean) field(wrapper(slot), "closed"));
    }

    // MicroEmulator の MIDI の音量コントロールは値を保持しないので、プレイヤーに設定した値を見る
    static int level(int index) {
        return (Integer) field(wrapper(index), "level");
    }

    /**
     * Turns the harness's checked exception into an unchecked one so the lookups can run inside
     * lambdas.
     */
    static Object field(Object target, String name) {
        try {
            return GameHarness.get(target, name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A missing slot or player reads as not started, so polling keeps going until it appears.
     */
    static boolean started(int index) {
        try {
            return player(index).getState() == Player.STARTED;
        } catch (Exception e) {
            return false;
        }
    }
}
