// Stand-in for Minecraft's ImageButton: a button drawn from sprites.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class ImageButton extends Button {
    private final WidgetSprites sprites;

    public ImageButton(int x, int y, int width, int height, WidgetSprites sprites, OnPress onPress, Component message) {
        super(x, y, width, height, onPress);
        this.sprites = sprites;
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Chosen by hover alone; Minecraft also weighs focus and disabled state.
        graphics.blit(isHovered ? sprites.focused() : sprites.enabled(), getX(), getY(), 0, 0, width, height);
    }
}
