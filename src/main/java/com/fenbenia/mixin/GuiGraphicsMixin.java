/*
 * Redraws item counts of 100 or more in smaller text. For such stacks the ModifyVariable hook
 * turns the count text into a single space, and the HEAD injection draws its own scaled number in
 * the bottom-right corner. Counts of 1000 and above use a smaller scale and, when no text is
 * supplied, US-style thousands separators.
 */
package com.fenbenia.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import java.text.NumberFormat;
import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GuiGraphics.class)
public abstract class GuiGraphicsMixin {

    @Shadow public abstract PoseStack pose();
    @Shadow public abstract MultiBufferSource.BufferSource bufferSource();

    @Inject(method = "renderItemDecorations(Lnet/minecraft/client/gui/Font;Lnet/minecraft/world/item/ItemStack;IILjava/lang/String;)V", at = @At("HEAD"))
    private void onRenderItemDecorations(Font font, ItemStack stack, int x, int y, String text, CallbackInfo ci) {
        if (stack.getCount() >= 100) {
            // A text supplied by the caller is kept. Only a null text is built from the count.
            String s = text == null ? String.valueOf(stack.getCount()) : text;
            
            // Format with Locale.US to guarantee standard comma formatting (e.g., "24,997")
            if (stack.getCount() >= 1000 && text == null) {
                s = NumberFormat.getNumberInstance(Locale.US).format(stack.getCount());
            }
            
            PoseStack poseStack = this.pose();
            poseStack.pushPose();
            
            // Counts of 1000 and more scale down further than 3-digit counts to fit in the slot
            float scale = stack.getCount() >= 1000 ? 0.6F : 0.75F;
            // Depth 200 places the text in front of the item drawn in the same slot.
            poseStack.translate(x, y, 200.0F);
            poseStack.scale(scale, scale, 1.0F);
            
            // Anchor the text to the bottom-right corner, just 1 pixel of margin
            float stringX = 17 / scale - font.width(s);
            float stringY = 18 / scale - font.lineHeight;
            
            // White text with a shadow at full brightness, batched into the shared buffer source.
            font.drawInBatch(s, stringX, stringY, 0xFFFFFF, true, poseStack.last().pose(), this.bufferSource(), Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);
            
            poseStack.popPose();
        }
    }

    @ModifyVariable(
        method = "renderItemDecorations(Lnet/minecraft/client/gui/Font;Lnet/minecraft/world/item/ItemStack;IILjava/lang/String;)V",
        at = @At("HEAD"),
        argsOnly = true,
        ordinal = 0
    )
    private String modifyItemCountText(String text, Font font, ItemStack stack, int x, int y) {
        // A single space still gives vanilla a non-null text, but it draws nothing visible where
        // the full-size number would go.
        if (stack.getCount() >= 100) {
            return " ";
        }
        return text;
    }
}
