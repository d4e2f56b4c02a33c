// Stand-in for the Accessories mod's capability: each entity's accessory containers (one "back"
// slot), kept per entity, so that the server's and the client's player each have their own.
package io.wispforest.accessories.api;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;

public class AccessoriesCapability {
    private static final Map<LivingEntity, AccessoriesCapability> capabilities = new WeakHashMap<>();
    private final Map<String, AccessoriesContainer> containers = Map.of("back", new AccessoriesContainer());

    public static Optional<AccessoriesCapability> getOptionally(LivingEntity entity) {
        return Optional.of(capabilities.computeIfAbsent(entity, key -> new AccessoriesCapability()));
    }

    public Map<String, AccessoriesContainer> getContainers() {
        return containers;
    }

    public static class AccessoriesContainer {
        private final SimpleContainer accessories = new SimpleContainer(1);

        public SimpleContainer getAccessories() {
            return accessories;
        }
    }
}
