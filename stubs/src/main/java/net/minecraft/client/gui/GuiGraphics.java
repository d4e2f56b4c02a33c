// Stand-in for Minecraft's GuiGraphics: no renderer is rebuilt, so each draw is kept as a line of
// text in its buffer source instead of pixels.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        blit(texture, x, y, width, height, u, v, width, height, 256, 256);
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        blit(texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        bufferSource.drawn.add("blit " + texture + " at " + x + "," + y + " size " + width + "x" + height
                + " from " + (int) u + "," + (int) v + " " + uWidth + "x" + vHeight);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        bufferSource.drawn.add("fill " + x1 + "," + y1 + " to " + x2 + "," + y2 + " color " + Integer.toHexString(color));
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return font.drawInBatch(text, x, y, color, dropShadow, pose.last().pose(), bufferSource, Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        bufferSource.drawn.add("item " + stack.getItem().builtInRegistryHolder().key().location() + " at " + x + "," + y);
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        renderItemDecorations(font, stack, x, y, null);
    }

    /** Draws the count label at the slot's bottom right; a null text means the stack's count. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String text) {
        // Only the count label is drawn in this stub; Minecraft's version also draws the
        // durability bar and the cooldown overlay.
        if (stack.isEmpty() || stack.getCount() == 1 && text == null) return;
        String label = text == null ? String.valueOf(stack.getCount()) : text;
        pose.pushPose();
        pose.translate(0.0F, 0.0F, 200.0F);
        drawString(font, label, x + 19 - 2 - font.width(label), y + 6 + 3, 0xFFFFFF, true);
        pose.popPose();
    }

    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        // Only the hover name is recorded here, while Minecraft lays out the stack's full tooltip
        // lines in a box.
        bufferSource.drawn.add("tooltip \"" + stack.getHoverName().getString() + "\" at " + x + "," + y);
    }
}
