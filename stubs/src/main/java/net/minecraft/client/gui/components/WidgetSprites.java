// Stand-in for Minecraft's WidgetSprites: a widget's normal and hovered sprite.
package net.minecraft.client.gui.components;

import net.minecraft.resources.ResourceLocation;

public record WidgetSprites(ResourceLocation enabled, ResourceLocation focused) {
}
