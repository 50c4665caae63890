// Stand-in for Forge's loading splash (net.minecraftforge.fml.client.SplashProgress): only what
// OnyxBrandAgent patches, written from what it looks for. Not Forge's code.
package net.minecraftforge.fml.client;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class SplashProgress {
    // Not a compile-time constant, so the location stays in this class's own code.
    static String logoLocation = "textures/gui/title/mojang.png";

    public static Texture logo;
    public static final List<String> barsDrawn = new ArrayList<String>();

    public static void start() {
        // Runs the splash body once on the calling thread and returns after it, unlike Forge's
        // start(), which gives it its own thread that keeps drawing while the game loads.
        new SplashProgress$2().run();
    }

    public static class Texture {
        public final String location;
        public final boolean allowResourcePack;
        public final BufferedImage image;

        public Texture(String location, boolean allowResourcePack) {
            this.location = location;
            this.allowResourcePack = allowResourcePack;
            int colon = location.indexOf(':');
            String domain = colon < 0 ? "minecraft" : location.substring(0, colon);
            BufferedImage loaded = null;
            if (allowResourcePack || domain.equals("minecraft")) {
                URL url = SplashProgress.class.getClassLoader()
                        .getResource("assets/" + domain + "/" + location.substring(colon + 1));
                try {
                    loaded = url == null ? null : ImageIO.read(url);
                } catch (IOException e) {
                    System.err.println("Splash texture " + location + " not loaded: " + e);
                }
            }
            image = loaded;
        }
    }
}
