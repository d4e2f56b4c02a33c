// Stand-in for Minecraft's RegistryAccess; the stand-in registries are static, so there is one.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
