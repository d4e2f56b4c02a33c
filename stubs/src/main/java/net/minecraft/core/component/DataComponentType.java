// Stand-in for Minecraft's DataComponentType. The stand-in components all hold integers.
package net.minecraft.core.component;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class DataComponentType<T> {
    private final ResourceLocation id;

    public DataComponentType(ResourceLocation id) {
        this.id = id;
        BuiltInRegistries.DATA_COMPONENT_TYPE.put(id, this);
    }

    public ResourceLocation id() {
        return id;
    }
}
