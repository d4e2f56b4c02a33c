/*
 * Mixin accessor that reads a container screen's imageHeight, which the screen class does not
 * expose publicly.
 */
package com.fenbenia.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractContainerScreen.class)
public interface AbstractContainerScreenAccessor {
    @Accessor("imageHeight")
    int getImageHeight();
}
