package SeltaRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

// 本来の起動: /_bb が無いので、スプラッシュのライセンス確認がMIDletを終わらせ、ゲームは始まらない
public class LicenceTest {

    @Test
    public void withoutThePublishersBlobTheSplashEndsTheMidlet() throws Exception {
        Headless.main(new String[]{"--appclassloader", "system", "SeltaRa.ShinobiMidlet"});
        assertTrue("the splash has ended the MIDlet: MicroEmulator is back at its launcher",
                MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        assertEquals(0, GameHarness.get(null, ShinobiCanvas.class, "unlocked"));
        assertNull("resources stay closed", ShinobiCanvas.newStream(Object.class, "/UIText.bin"));
        assertEquals(0L, ShinobiCanvas.currentTimeMillis());
    }
}
