// Stand-in for NeoForge's PlayerContainerEvent, posted on the game bus.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.bus.api.Event;

public abstract class PlayerContainerEvent extends Event {
    private final Player player;
    private final AbstractContainerMenu container;

    protected PlayerContainerEvent(Player player, AbstractContainerMenu container) {
        this.player = player;
        this.container = container;
    }

    public Player getEntity() {
        return player;
    }

    public AbstractContainerMenu getContainer() {
        return container;
    }

    /**
     * Only Open exists here; NeoForge also posts a Close event.
     */
    public static class Open extends PlayerContainerEvent {
        public Open(Player player, AbstractContainerMenu container) {
            super(player, container);
        }
    }
}
