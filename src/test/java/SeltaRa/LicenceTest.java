/*
 * Checks the start-up licence gate. A normal headless launch with no /_bb resource must end the
 * MIDlet before any play and leave the canvas locked. A second class loader, with a temporary
 * directory first on its path, shows that the class reads /_bb from the classpath root while it
 * initialises.
 */
package SeltaRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

// 本来の起動: /_bb が無いので、スプラッシュのライセンス確認がMIDletを終わらせ、ゲームは始まらない
public class LicenceTest {

    @Test
    public void withoutThePublishersBlobTheSplashEndsTheMidlet() throws Exception {
        // The system class loader supplies the game classes, so this run sees the test classpath,
        // where /_bb is absent.
        Headless.main(new String[]{"--appclassloader", "system", "SeltaRa.ShinobiMidlet"});
        assertTrue("the splash has ended the MIDlet: MicroEmulator is back at its launcher",
                MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        // With the check failed, the static unlocked flag stays 0, resource streams come back null
        // and the game clock reads zero.
        assertEquals(0, GameHarness.get(null, ShinobiCanvas.class, "unlocked"));
        assertNull("resources stay closed", ShinobiCanvas.newStream(Object.class, "/UIText.bin"));
        assertEquals(0L, ShinobiCanvas.currentTimeMillis());
    }

    // /_bb はクラスパスの根から読まれる（公開者のものではない仮のバイトを、別のクラスローダーで一時的に置く）
    @Test
    public void theBlobIsReadFromTheRootOfTheClasspath() throws Exception {
        File dir = Files.createTempDirectory("bb").toFile();
        File blob = new File(dir, "_bb");
        byte[] bytes = {1, 2, 3, 4, 5};
        dir.deleteOnExit();
        Files.write(blob.toPath(), bytes);
        blob.deleteOnExit();
        URL[] path = {dir.toURI().toURL(),
                ShinobiCanvas.class.getProtectionDomain().getCodeSource().getLocation(),
                Canvas.class.getProtectionDomain().getCodeSource().getLocation()};
        // A platform-loader parent keeps the application class path out, so ShinobiCanvas is
        // loaded and initialised afresh here, with the temp directory searched first for /_bb.
        try (URLClassLoader loader = new URLClassLoader(path, ClassLoader.getPlatformClassLoader())) {
            Class<?> fresh = Class.forName("SeltaRa.ShinobiCanvas", true, loader);
            byte[] data = (byte[]) GameHarness.get(null, fresh, "data");
            // Only the blob's five bytes are compared, so data may be longer than the file.
            assertArrayEquals(bytes, Arrays.copyOf(data, bytes.length));
        }
    }
}
