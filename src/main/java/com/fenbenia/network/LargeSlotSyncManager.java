package com.fenbenia.network;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Holds each player's staged SyncClickIntentsPacket until the server handles that player's next
 * container click.
 */
public class LargeSlotSyncManager {
    public static final Map<UUID, SyncClickIntentsPacket> pendingIntents = new ConcurrentHashMap<>();

    /**
     * Takes the player's staged intents out. If they belong to the click with this state id, the
     * exact counts are recorded as what the client shows, so the broadcast sends only what
     * differs; intents of another state id are dropped.
     */
    public static void applyPendingIntents(ServerPlayer player, int stateId) {
        SyncClickIntentsPacket intents = pendingIntents.remove(player.getUUID());
        if (intents == null || intents.getStateId() != stateId) return;

        AbstractContainerMenu menu = player.containerMenu;
        intents.getChangedSlots().forEach((slot, stack) -> {
            if (slot >= 0 && slot < menu.slots.size()) {
                menu.setRemoteSlot(slot, stack);
            }
        });
        menu.setRemoteCarried(intents.getCarriedItem());
    }
}
