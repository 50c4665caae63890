// Stand-in for the body of Forge's loading splash, the class file SplashProgress$2, declared under
// that name: only what OnyxBrandAgent patches, written from what it looks for. Not Forge's code.
package net.minecraftforge.fml.client;

import org.lwjgl.opengl.GL11;

class SplashProgress$2 implements Runnable {
    /**
     * Both colours are fixed here, unlike Forge, which reads them from its splash.properties
     * config and only uses these values as defaults.
     */
    private static final int FONT_COLOR = 0x000000;
    private static final int BAR_COLOR = 0xCB3D35;

    @Override
    public void run() {
        setColor(FONT_COLOR);
        SplashProgress.logo = new SplashProgress.Texture(SplashProgress.logoLocation, false);
        drawBar("Loading", 3, 10);
        drawMemoryBar();
    }

    private void setColor(int color) {
        GL11.glColor3ub((byte) (color >> 16), (byte) (color >> 8), (byte) color);
    }

    private void drawBar(String title, int step, int steps) {
        SplashProgress.barsDrawn.add(title + " " + step + "/" + steps);
        setColor(BAR_COLOR);
        quad(0, 0, 400 * step / steps, 20);
    }

    private void drawMemoryBar() {
        SplashProgress.barsDrawn.add("Memory");
        setColor(BAR_COLOR);
        quad(0, 30, 200, 50);
    }

    private static void quad(int left, int top, int right, int bottom) {
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2f(left, top);
        GL11.glVertex2f(left, bottom);
        GL11.glVertex2f(right, bottom);
        GL11.glVertex2f(right, top);
        GL11.glEnd();
    }
}
