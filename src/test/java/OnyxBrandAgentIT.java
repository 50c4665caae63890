/*
 * Checks, from inside a JVM running the branding agent, what the launch looks like after patching:
 * the window title, the splash logo texture, that no progress bars are drawn, and the GL draw
 * colour. runSplash creates the window and runs the splash once before any test, so every test
 * reads the state that SplashProgress.start() left behind. The window is destroyed only after all
 * tests. The last test hands invalid bytes to a throwaway loader under two class names to see
 * which names the agent reacts to.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.FloatBuffer;

import net.minecraftforge.fml.client.SplashProgress;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;

// Runs in a JVM started with -javaagent:target/onyx-brand-agent.jar, as a player attaches it.
public class OnyxBrandAgentIT {
    @BeforeClass
    public static void runSplash() throws Exception {
        // The unbranded title is set here, so windowTitleIsOnyxMine only passes if the patched
        // Display replaced it.
        Display.setTitle("Minecraft 1.12.2");
        Display.create();
        SplashProgress.start();
    }

    @AfterClass
    public static void closeWindow() {
        Display.destroy();
    }

    @Test
    public void windowTitleIsOnyxMine() {
        assertEquals("Onyx Mine", Display.getTitle());
    }

    @Test
    public void splashShowsOnyxLogoFromAgentJar() {
        assertEquals("onyx:textures/gui/title/onyx.png", SplashProgress.logo.location);
        assertTrue(SplashProgress.logo.allowResourcePack);
        assertNotNull(SplashProgress.logo.image);
    }

    @Test
    public void splashDrawsNoProgressBars() {
        assertEquals("[]", SplashProgress.barsDrawn.toString());
    }

    @Test
    public void splashDrawsInWhite() {
        FloatBuffer color = BufferUtils.createFloatBuffer(16);
        GL11.glGetFloat(GL11.GL_CURRENT_COLOR, color);
        // White is 1.0 in each channel, while the unpatched splash leaves the bar colour current;
        // one joined string shows all three values when it fails.
        assertEquals("1.0 1.0 1.0", color.get(0) + " " + color.get(1) + " " + color.get(2));
    }

    @Test
    public void unpatchableClassLoadsUnchangedAndOnlyNamedClassesAreTouched() {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer at once, so the checks below see it.
        System.setErr(new PrintStream(captured, true));
        try {
            // DisplayMode is not a patch target, so its bytes must pass silently; Display is, so
            // failing to parse them must be reported as a fallback.
            defineNotAClass("org.lwjgl.opengl.DisplayMode");
            assertFalse(captured.toString().contains("[Onyx Mine]"));
            defineNotAClass("org.lwjgl.opengl.Display");
            assertTrue(captured.toString().contains("[Onyx Mine] Branding fallback: "));
        } finally {
            System.setErr(err);
        }
    }

    // The JVM refuses the bytes as they are, so a ClassFormatError shows they reached it unchanged.
    private static void defineNotAClass(String name) {
        byte[] bytes = "not a class file".getBytes();
        assertThrows(ClassFormatError.class, () -> new ThrowawayLoader().define(name, bytes));
    }

    private static final class ThrowawayLoader extends ClassLoader {
        Class<?> define(String name, byte[] bytes) {
            return defineClass(name, bytes, 0, bytes.length);
        }
    }
}
