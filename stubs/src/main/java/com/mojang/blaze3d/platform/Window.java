// Stand-in for Minecraft's Window: its size in pixels and in GUI units (scale 3), and the shift key.
package com.mojang.blaze3d.platform;

public class Window {
    private static final int GUI_SCALE = 3;
    private int guiScaledWidth = 640;
    private int guiScaledHeight = 360;
    public boolean shiftDown;

    public void setGuiScaledSize(int width, int height) {
        guiScaledWidth = width;
        guiScaledHeight = height;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }

    public int getScreenWidth() {
        return guiScaledWidth * GUI_SCALE;
    }

    public int getScreenHeight() {
        return guiScaledHeight * GUI_SCALE;
    }
}
