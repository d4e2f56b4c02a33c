/*
 * Mixin accessor that exposes the menu's protected addSlot, so other code can append slots to any
 * container menu.
 */
package com.fenbenia.mixin;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(AbstractContainerMenu.class)
public interface AbstractContainerMenuAccessor {
    @Invoker("addSlot")
    Slot invokeAddSlot(Slot slot);
}
