// Stand-in for the game's launch (net.minecraft.client.main.Main): it opens the window on real
// LWJGL 2, runs the stand-in splash and prints what the player would see. Not Minecraft's code.
package net.minecraft.client.main;

import java.nio.FloatBuffer;

import net.minecraftforge.fml.client.SplashProgress;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;

public class Main {
    public static void main(String[] args) throws Exception {
        // Takes the window title from the first argument, unlike the game's Main, which parses
        // option flags and leaves the title to the game.
        Display.setTitle(args.length > 0 ? args[0] : "Minecraft 1.12.2");
        Display.setDisplayMode(new DisplayMode(854, 480));
        Display.create();
        try {
            SplashProgress.start();
            System.out.println("Window title: " + Display.getTitle());
            SplashProgress.Texture logo = SplashProgress.logo;
            System.out.println("Logo: " + logo.location + (logo.image == null ? " (no image)"
                    : " (image " + logo.image.getWidth() + "x" + logo.image.getHeight() + ")"));
            for (String bar : SplashProgress.barsDrawn) {
                System.out.println("Progress bar: " + bar);
            }
            FloatBuffer color = BufferUtils.createFloatBuffer(16);
            GL11.glGetFloat(GL11.GL_CURRENT_COLOR, color);
            System.out.println("GL colour: " + color.get(0) + ", " + color.get(1) + ", " + color.get(2));
        } finally {
            Display.destroy();
        }
    }
}
