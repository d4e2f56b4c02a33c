// Stand-in for the storage core mod's data components: a storage's colour, the id its contents
// are kept under, and its stack multiplier.
package net.p3pp3rf1y.sophisticatedcore.init;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceLocation;

public class ModCoreDataComponents {
    private static final DataComponentType<Integer> MAIN_COLOR_TYPE = new DataComponentType<>(ResourceLocation.fromNamespaceAndPath("sophisticatedcore", "main_color"));
    public static final Supplier<DataComponentType<Integer>> MAIN_COLOR = () -> MAIN_COLOR_TYPE;
    public static final DataComponentType<Integer> STORAGE_ID = new DataComponentType<>(ResourceLocation.fromNamespaceAndPath("sophisticatedcore", "storage_id"));
    public static final DataComponentType<Integer> STACK_MULTIPLIER = new DataComponentType<>(ResourceLocation.fromNamespaceAndPath("sophisticatedcore", "stack_multiplier"));
}
