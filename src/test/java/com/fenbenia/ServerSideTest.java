/*
 * Checks the server half of the mod. It covers when backpack slots are added to a menu, and how
 * clicks, shift-clicks and the mod's packets move stacks between menu, cursor and backpack up to
 * each backpack slot's limit. It also checks what closing a crafting menu does with leftovers, and
 * which packets carry exact counts to the client. Server state is read through onServer, so it
 * runs on the server's thread. crossed() returns and clears the list of packets sent over the
 * connection, so each check sees only the traffic since the previous one.
 */
package com.fenbenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenbenia.network.ActiveBackpackPacket;
import com.fenbenia.network.BackpackInteractPacket;
import com.fenbenia.network.LargeSlotSyncManager;
import com.fenbenia.network.MoveToBackpackPacket;
import com.fenbenia.network.SyncClickIntentsPacket;
import com.fenbenia.network.ToggleBackpackPacket;
import com.fenbenia.util.BackpackHelper;
import com.fenbenia.util.IBackpackPanelMenu;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.List;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class ServerSideTest extends HostTest {
    /**
     * stack=4 raises the backpack's slot limit fourfold, so stone fits 256 to a slot.
     */
    private static final String NETHERITE = "give sophisticatedbackpacks:netherite_backpack 1 stack=4";

    private AbstractContainerMenu menu() {
        return host.serverPlayer.containerMenu;
    }

    private IItemHandlerModifiable backpack(int inventorySlot) {
        return (IItemHandlerModifiable) serverBackpack(inventorySlot);
    }

    /** A server menu slot, read on the server (backpack slots read the server's backpack). */
    private String slot(int index) {
        return onServer(() -> str(menu().slots.get(index).getItem()));
    }

    private String bp(int slot) {
        return str(backpack(0).getStackInSlot(slot));
    }

    private static String str(ItemStack stack) {
        return stack.toString().replace("minecraft:", "");
    }

    private static ItemStack stack(Item item, int count) {
        return new ItemStack(item, count);
    }

    /**
     * Sets the server cursor directly; the client only learns of it through whatever sync this
     * causes.
     */
    private void carry(ItemStack stack) {
        onServer(() -> {
            menu().setCarried(stack);
            return null;
        });
    }

    /** What crossed the connection since the last command, by class name; clears the record. */
    private static List<String> crossed() {
        List<String> names = Connection.SENT.stream().map(p -> p.getClass().getSimpleName()).toList();
        Connection.SENT.clear();
        return names;
    }

    private List<String> toServer(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
        // settle lets both sides finish handling before the record is read.
        host.settle();
        return crossed();
    }

    private static List<String> sent(List<String> out) {
        return out.stream().filter(line -> line.startsWith("  sent ")).map(String::trim).toList();
    }

    private void interact(int slot, int button, boolean shift) {
        toServer(new BackpackInteractPacket(slot, button, shift));
    }

    @Test
    void openAddsBackpackSlotsOnceToSupportedMenusOfPlayersWithBackpack() {
        // Without a backpack, the chest keeps its 63 slots and no sync is sent.
        assertFalse(run("open chest").contains("  sent SyncBackpackPacket"));
        assertEquals(63, menu().slots.size());

        run(NETHERITE);
        backpack(0).setStackInSlot(0, stack(Items.DIAMOND, 5));
        // Storage screens get neither slots nor a sync, even with a backpack.
        assertFalse(run("open storage iron").contains("  sent SyncBackpackPacket"));
        assertEquals(63, menu().slots.size());

        assertTrue(run("open chest").contains("  sent SyncBackpackPacket"));
        AbstractContainerMenu chest = menu();
        // The netherite backpack adds 120 slots after the chest's 63, so menu slot 63 is backpack
        // slot 0.
        assertEquals(63 + 120, chest.slots.size());
        assertEquals("5 diamond", slot(63));
        onServer(() -> {
            // Writing menu slot 64 writes backpack slot 1 on the server.
            chest.slots.get(64).set(stack(Items.STONE, 7));
            return null;
        });
        assertEquals("7 stone", bp(1));

        // Posting the open event again for the same menu adds no slots and sends nothing.
        onServer(() -> NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Open(host.serverPlayer, chest)));
        assertEquals(63 + 120, chest.slots.size());
        assertEquals(List.of(), crossed());
    }

    @Test
    void activeBackpackAndTogglePacketsChangeServerState() {
        run(NETHERITE, "give sophisticatedbackpacks:iron_backpack 1");
        backpack(1).setStackInSlot(0, stack(Items.DIAMOND, 7));
        // The server answers the switch with a SyncBackpackPacket, which gives the client backpack
        // 1's 7 diamonds.
        assertEquals(List.of("ActiveBackpackPacket", "SyncBackpackPacket"), toServer(new ActiveBackpackPacket(1)));
        assertSame(host.serverPlayer.getInventory().getItem(1), onServer(() -> BackpackHelper.findPlayerBackpack(host.serverPlayer)));
        assertEquals("7 diamond", str(clientBackpack(1).getStackInSlot(0)));

        run("open chest");
        // A chest opened after the switch shows backpack 1 in slot 63.
        assertEquals("7 diamond", slot(63));
        toServer(new ToggleBackpackPacket(true));
        assertTrue(((IBackpackPanelMenu) menu()).fenbenia$isBackpackPanelOpen());
        toServer(new ToggleBackpackPacket(false));
        assertFalse(((IBackpackPanelMenu) menu()).fenbenia$isBackpackPanelOpen());
    }

    @Test
    void clicksOnBackpackSlotsMoveStacksUpToTheSlotLimit() {
        run(NETHERITE, "open chest", "click 240 80", "put 63 minecraft:stone 200");
        // 42,114 is backpack slot 0 and 60,114 is slot 1, so all 200 stone are picked up and then
        // placed one slot over.
        run("click 42 114", "click 60 114");
        assertEquals("0 air", bp(0));
        assertEquals("200 stone", bp(1));
        assertEquals("0 air", str(menu().getCarried()));

        // A right-click takes half: 200 becomes 100 carried and 100 left, on both sides.
        run("click 60 114 right");
        assertEquals("100 stone", bp(1));
        assertEquals("100 stone", str(menu().getCarried()));
        assertEquals("100 stone", str(host.player.containerMenu.getCarried()));
    }

    @Test
    void shiftClickUsesTheBackpackOnlyWithThePanelOpen() {
        run(NETHERITE, "open chest", "put 0 minecraft:stone 64", "click 240 114 shift");
        assertEquals("0 air", bp(0));
        // With the panel closed, the stack takes the normal route into the player inventory's last
        // slot (62).
        assertEquals("64 stone", slot(62));

        run("click 240 80", "put 63 minecraft:stone 200", "put 1 minecraft:stone 64", "click 258 114 shift");
        assertEquals("0 air", slot(1));
        // The shift-click fills backpack slot 0 from 200 to 256, taking 56, and the remaining 8 of
        // 64 go to slot 1.
        assertEquals("256 stone", bp(0));
        assertEquals("8 stone", bp(1));
        // a backpack slot tops up only to the item's own limit there (ender pearls: 16 x 4)
        backpack(0).setStackInSlot(2, stack(Items.ENDER_PEARL, 60));
        run("put 2 minecraft:ender_pearl 16", "click 276 114 shift");
        // Pearls stack to 16, times 4 gives 64. Slot 2 takes 4 (60 to 64) and the remaining 12 go
        // to slot 3.
        assertEquals(List.of("64 ender_pearl", "12 ender_pearl"), List.of(bp(2), bp(3)));

        // out of the backpack: into the chest at the item's max, then (chest full) the inventory
        for (int i = 1; i < 27; i++) run("put " + i + " minecraft:diamond 64");
        run("click 42 114 shift");
        // Chest slot 0, emptied earlier, takes 64 of the 256 stone because that is the item's own
        // maximum.
        assertEquals("64 stone", slot(0));
        run("click 42 114 shift");
        // With chest slots 0 to 26 all full, the next 64 go to menu slot 27, the first inventory
        // slot.
        assertEquals("64 stone", slot(27));
    }

    @Test
    void closingCraftingWithPanelOpenFillsTheBackpackOrDropsForADeadPlayer() {
        run("give sophisticatedbackpacks:backpack 1", "open crafting", "click 240 80", "put 1 minecraft:stone 10");
        host.serverPlayer.setHealth(0);
        run("close");
        assertEquals("0 air", bp(0));
        // A dead player's 10 grid stone are dropped as an item entity, not put into the backpack.
        assertEquals(List.of("10 stone"), host.serverPlayer.level().getEntities().stream()
                .map(entity -> str(((ItemEntity) entity).getItem())).toList());

        host.serverPlayer.setHealth(20);
        backpack(0).setStackInSlot(0, stack(Items.STONE, 60));
        for (int i = 1; i < 27; i++) backpack(0).setStackInSlot(i, stack(Items.DIAMOND, 64));
        run("open crafting", "put 1 minecraft:stone 10", "close");
        assertEquals("64 stone", bp(0));
        // Backpack slot 0 takes 4 more stone (60 to 64), the other slots are full of diamonds, and
        // the remaining 6 go to the player's inventory.
        assertEquals("6 stone", str(host.serverPlayer.getInventory().getItem(1)));
    }

    // left and right clicks on a storage screen (backpack slot limit 64)
    @Test
    void interactPacketTakesPlacesMergesSwapsAndSplits() {
        run("give sophisticatedbackpacks:netherite_backpack 1", "open storage iron");
        backpack(0).setStackInSlot(0, stack(Items.STONE, 60));
        interact(0, 0, false);
        assertEquals(List.of("60 stone", "0 air"), List.of(str(menu().getCarried()), bp(0)));
        interact(1, 0, false);
        assertEquals(List.of("0 air", "60 stone"), List.of(str(menu().getCarried()), bp(1)));
        carry(stack(Items.STONE, 10));
        interact(1, 0, false);
        // 10 carried onto 60 fills the slot to the limit of 64 and leaves 6 on the cursor.
        assertEquals(List.of("6 stone", "64 stone"), List.of(str(menu().getCarried()), bp(1)));
        carry(stack(Items.DIAMOND, 5));
        interact(1, 0, false);
        // A different item swaps places with the cursor.
        assertEquals(List.of("64 stone", "5 diamond"), List.of(str(menu().getCarried()), bp(1)));

        interact(2, 1, false);
        interact(2, 1, false);
        // Each right-click on an empty slot places one item, so 64 carried becomes 62.
        assertEquals(List.of("62 stone", "2 stone"), List.of(str(menu().getCarried()), bp(2)));
        carry(ItemStack.EMPTY);
        interact(1, 1, false);
        // With an empty cursor, a right-click on 5 takes 3 and leaves 2.
        assertEquals(List.of("3 diamond", "2 diamond"), List.of(str(menu().getCarried()), bp(1)));
    }

    // out-of-range ids, shift to the storage then the inventory, MoveToBackpackPacket (limit 4x)
    @Test
    void shiftInteractAndMoveToBackpackMoveWhatFits() {
        run("give sophisticatedbackpacks:backpack 1 stack=4", "open storage iron");
        for (int i = 0; i < 26; i++) run("put " + i + " minecraft:diamond 64");
        backpack(0).setStackInSlot(0, stack(Items.ENDER_PEARL, 40));
        // The small backpack has slots 0 to 26, so 27 is ignored and no sync answer is sent.
        assertEquals(List.of("BackpackInteractPacket"), toServer(new BackpackInteractPacket(27, 0, true)));
        assertEquals("40 ender_pearl", bp(0));

        interact(0, 0, true);
        assertEquals("0 air", bp(0));
        // 40 pearls at 16 each: storage slot 26 (the only free one) takes 16, then inventory slots
        // 1 and 2 take 16 and 8. Slot 0 holds the backpack.
        assertEquals("16 ender_pearl", slot(26));
        assertEquals("16 ender_pearl", str(host.serverPlayer.getInventory().getItem(1)));
        assertEquals("8 ender_pearl", str(host.serverPlayer.getInventory().getItem(2)));

        backpack(0).setStackInSlot(0, stack(Items.DIAMOND, 250));
        for (int i = 1; i < 27; i++) backpack(0).setStackInSlot(i, stack(Items.STONE, 1));
        toServer(new MoveToBackpackPacket(0));
        assertEquals("256 diamond", bp(0));
        // The backpack slot takes 6 (250 to 256) of storage slot 0's 64 diamonds and leaves 58;
        // every other backpack slot holds stone.
        assertEquals("58 diamond", slot(0));
    }

    @Test
    void largeSetSlotsReachTheClientWithTheirExactCount() {
        run(NETHERITE, "open chest");
        // The 300-count slot goes by the mod's packet; the 100-count slot uses the normal set-slot
        // packet.
        assertEquals(List.of("sent SyncLargeSlotPacket", "sent set-slot 64 of container 1: 100 minecraft:stone"),
                sent(run("put 63 minecraft:stone 300", "put 64 minecraft:stone 100")));
        assertEquals("300 stone", str(host.player.containerMenu.slots.get(63).getItem()));
        assertEquals("100 stone", str(host.player.containerMenu.slots.get(64).getItem()));

        carry(stack(Items.STONE, 300));
        host.settle();
        // A 300-count cursor is synced by the mod's packet alone.
        assertEquals(List.of("SyncLargeSlotPacket"), crossed());
        assertEquals("300 stone", str(host.player.containerMenu.getCarried()));

        // the full state (set-content) is followed by the exact counts of the backpack slot and the cursor
        onServer(() -> {
            menu().broadcastFullState();
            return null;
        });
        host.settle();
        // The full state is followed by the exact counts: one packet for slot 63 and one for the
        // cursor.
        assertEquals(List.of("ClientboundContainerSetContentPacket", "SyncLargeSlotPacket", "SyncLargeSlotPacket"), crossed());
        assertEquals("300 stone", str(host.player.containerMenu.slots.get(63).getItem()));
        assertEquals("300 stone", str(host.player.containerMenu.getCarried()));
    }

    @Test
    void clickIntentsGoFirstAndAreUsedOnlyAtTheirClick() {
        // the large sync leaves the client's state id behind; a click on an empty slot gets the full state
        run(NETHERITE, "open chest", "click 240 80", "put 63 minecraft:stone 200", "click 240 114");
        // picking up 200: nothing has to be corrected after the click
        assertEquals(List.of("sent SyncClickIntentsPacket", "sent ServerboundContainerClickPacket"), sent(run("click 42 114")));
        // The intents were applied at this click and removed, so no correction was sent.
        assertEquals("200 stone", str(menu().getCarried()));
        assertTrue(LargeSlotSyncManager.pendingIntents.isEmpty());

        // an intent of an earlier state id is dropped: had it been used, the cursor would be corrected
        run("click 42 114", "put 0 minecraft:diamond 10");
        // One below the client's current state id, so it cannot match the next click.
        int stale = host.player.containerMenu.getStateId() - 1;
        LargeSlotSyncManager.pendingIntents.put(host.serverPlayer.getUUID(),
                new SyncClickIntentsPacket(stale, new Int2ObjectOpenHashMap<>(), stack(Items.DIAMOND, 200)));
        assertEquals(List.of("sent ServerboundContainerClickPacket"), sent(run("click 240 114")));
        assertTrue(LargeSlotSyncManager.pendingIntents.isEmpty());
        // The stale intents were taken out but ignored, so the cursor keeps the 10 diamonds picked
        // up.
        assertEquals("10 diamond", str(menu().getCarried()));
    }
}
