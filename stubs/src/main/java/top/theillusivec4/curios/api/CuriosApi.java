// Stand-in for the Curios mod's API: each entity's curio slots (one "back" slot), kept per entity,
// so that the server's and the client's player each have their own.
package top.theillusivec4.curios.api;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.items.ItemStackHandler;

public class CuriosApi {
    private static final Map<LivingEntity, CuriosHandler> inventories = new WeakHashMap<>();

    public static Optional<CuriosHandler> getCuriosInventory(LivingEntity entity) {
        return Optional.of(inventories.computeIfAbsent(entity, key -> new CuriosHandler()));
    }

    public static class CuriosHandler {
        private final Map<String, StacksHandler> curios = Map.of("back", new StacksHandler());

        public Map<String, StacksHandler> getCurios() {
            return curios;
        }
    }

    public static class StacksHandler {
        private final ItemStackHandler stacks = new ItemStackHandler(1);

        public ItemStackHandler getStacks() {
            return stacks;
        }
    }
}
