/*
 * Checks the mod's wiring end to end. Loading registers its client config, common setup logs a
 * line, and every payload is registered for its direction and is rebuilt by its codec before
 * reaching its handler. BackpackHelper finds backpacks in curios, accessories and the inventory in
 * a fixed order, and SyncBackpackPacket replaces the client's copy of a backpack. Packets are sent
 * through PacketDistributor, and host.settle() lets both sides handle them before state is read.
 */
package com.fenbenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenbenia.config.Config;
import com.fenbenia.network.ActiveBackpackPacket;
import com.fenbenia.network.BackpackInteractPacket;
import com.fenbenia.network.LargeSlotSyncManager;
import com.fenbenia.network.MoveToBackpackPacket;
import com.fenbenia.network.SyncBackpackPacket;
import com.fenbenia.network.SyncClickIntentsPacket;
import com.fenbenia.network.SyncLargeSlotPacket;
import com.fenbenia.network.ToggleBackpackPacket;
import com.fenbenia.util.BackpackHelper;
import com.fenbenia.util.IBackpackPanelMenu;

import example.ExampleHost;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.util.INBTSerializable;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.p3pp3rf1y.sophisticatedbackpacks.init.ModItems;

import org.junit.jupiter.api.Test;

class ModTest extends HostTest {

    @Test
    void loadingRegistersTheClientConfigAndCommonSetupLogs() {
        ModContainer mod = ModLoader.load().get(FenbeNia.MODID);
        ModConfig config = mod.getConfigs().get(0);
        assertEquals(ModConfig.Type.CLIENT, config.type());
        assertSame(Config.CLIENT_CONFIG, config.spec());
        // Paging by wheel is off by default; switching backpacks by wheel is on.
        assertEquals(false, config.spec().getValues().get("GUI Settings.enablePagingScroll").getDefault());
        assertEquals(true, config.spec().getValues().get("GUI Settings.enableBackpackScroll").getDefault());

        PrintStream err = System.err;
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        // Standard error is captured to see the setup log line; the finally block restores it even
        // if posting throws.
        System.setErr(new PrintStream(logged, true));
        try {
            mod.getEventBus().post(new FMLCommonSetupEvent());
        } finally {
            System.setErr(err);
        }
        assertTrue(logged.toString().contains("Sophisticated GUI Setup Complete"));
    }

    private static Set<String> ids(Map<ResourceLocation, ?> registrations) {
        // Keeps only the mod's own payload ids and drops their namespace, so the sets can be
        // compared by path.
        return registrations.keySet().stream().filter(id -> id.getNamespace().equals(FenbeNia.MODID)).map(ResourceLocation::getPath).collect(Collectors.toSet());
    }

    @Test
    void everyPayloadIsRegisteredInItsDirectionAndCrossesThroughItsCodecToItsHandler() {
        assertEquals(Set.of("toggle_backpack_packet", "active_backpack_packet", "sync_click_intents_packet", "backpack_interact_packet", "move_to_backpack_packet"), ids(PayloadRegistrar.TO_SERVER));
        assertEquals(Set.of("sync_large_slot_packet", "sync_backpack_packet"), ids(PayloadRegistrar.TO_CLIENT));

        // The iron backpack lands in inventory slot 0 and the small one in slot 1. Chest slot 0
        // gets 20 stone.
        run("give sophisticatedbackpacks:iron_backpack 1", "give sophisticatedbackpacks:backpack 1 stack=8", "open chest", "put 0 minecraft:stone 20");
        onServer(() -> serverBackpack(0).insertItem(3, new ItemStack(Items.DIAMOND, 5), false));

        Int2ObjectOpenHashMap<ItemStack> changed = new Int2ObjectOpenHashMap<>();
        changed.put(70, new ItemStack(Items.STONE, 300));
        changed.put(5, ItemStack.EMPTY);
        // These payloads are handled in order, and each result below depends on that order.
        // BackpackInteract right-clicks backpack slot 3 (5 diamonds) and carries 3. MoveToBackpack
        // moves chest slot 0's 20 stone into backpack slot 0 while index 0 is still active.
        // ActiveBackpackPacket then switches to index 1.
        List<CustomPacketPayload> toServer = List.of(new ToggleBackpackPacket(true), new SyncClickIntentsPacket(7, changed, new ItemStack(Items.STONE, 200)),
                new BackpackInteractPacket(3, 1, false), new MoveToBackpackPacket(0), new ActiveBackpackPacket(1));
        toServer.forEach(PacketDistributor::sendToServer);
        host.settle();

        List<Object> sent = Connection.SENT;
        for (CustomPacketPayload payload : toServer) {
            Object received = sent.stream().filter(payload.getClass()::isInstance).findFirst().orElseThrow();
            // A distinct instance on the receiving side shows the payload went through encode and
            // decode, not passed by reference.
            assertNotSame(payload, received);
        }
        assertTrue(((IBackpackPanelMenu) host.serverPlayer.containerMenu).fenbenia$isBackpackPanelOpen());
        // The intents stay staged, because no container click arrives to apply them.
        SyncClickIntentsPacket staged = LargeSlotSyncManager.pendingIntents.get(host.serverPlayer.getUUID());
        assertEquals(7, staged.getStateId());
        assertEquals(300, staged.getChangedSlots().get(70).getCount());
        assertTrue(staged.getChangedSlots().get(5).isEmpty());
        assertEquals(200, staged.getCarriedItem().getCount());
        assertEquals("3 minecraft:diamond", host.serverPlayer.containerMenu.getCarried().toString());
        assertEquals("20 minecraft:stone", serverBackpack(0).getStackInSlot(0).toString());
        assertSame(host.serverPlayer.getInventory().getItem(1), onServer(() -> BackpackHelper.findPlayerBackpack(host.serverPlayer)));

        onServer(() -> {
            // 300 is more than a normal stack; the packet sets the client's slot 63 to that exact
            // count, and an empty stack clears it.
            PacketDistributor.sendToPlayer(host.serverPlayer, new SyncLargeSlotPacket(host.serverPlayer.containerMenu.containerId, 63, new ItemStack(Items.STONE, 300)));
            return null;
        });
        host.settle();
        assertEquals(300, host.player.containerMenu.slots.get(63).getItem().getCount());
        onServer(() -> {
            PacketDistributor.sendToPlayer(host.serverPlayer, new SyncLargeSlotPacket(host.serverPlayer.containerMenu.containerId, 63, ItemStack.EMPTY));
            return null;
        });
        host.settle();
        assertTrue(host.player.containerMenu.slots.get(63).getItem().isEmpty());
    }

    @Test
    void backpacksAreFoundInCuriosAccessoriesHandsInventoryAndArmourAndTheActiveIndexPicksOne() {
        Inventory inventory = host.player.getInventory();
        ItemStack curio = new ItemStack(ModItems.NETHERITE_BACKPACK);
        ItemStack accessory = new ItemStack(ModItems.BACKPACK);
        // Backpacks are placed in every source, and a stone stack in slot 13 is added that must be
        // ignored.
        ExampleHost.curio(host.player).setStackInSlot(0, curio);
        ExampleHost.accessory(host.player).setItem(0, accessory);
        ItemStack mainHand = new ItemStack(ModItems.BACKPACK);
        ItemStack offHand = new ItemStack(ModItems.IRON_BACKPACK);
        ItemStack stored = new ItemStack(ModItems.GOLD_BACKPACK);
        ItemStack worn = new ItemStack(ModItems.DIAMOND_BACKPACK);
        inventory.setItem(0, mainHand);
        inventory.setItem(40, offHand);
        inventory.setItem(12, stored);
        inventory.setItem(38, worn);
        inventory.setItem(13, new ItemStack(Items.STONE, 5));

        List<ItemStack> all = BackpackHelper.findAllPlayerBackpacks(host.player);
        // The order found is curio, accessory, main hand (inventory slot 0), off hand (40), main
        // inventory (12), then armour (38).
        assertEquals(List.of(curio, accessory, mainHand, offHand, stored, worn), all);
        assertSame(curio, BackpackHelper.findPlayerBackpack(host.player));
        // Index 4 picks the fifth found, the one stored in slot 12.
        BackpackHelper.setActiveBackpack(host.player, 4);
        assertSame(stored, BackpackHelper.findPlayerBackpack(host.player));
        // With six backpacks, index 6 is out of range, and so is -1; both fall back to the first.
        BackpackHelper.setActiveBackpack(host.player, 6);
        assertSame(curio, BackpackHelper.findPlayerBackpack(host.player));
        BackpackHelper.setActiveBackpack(host.player, -1);
        assertSame(curio, BackpackHelper.findPlayerBackpack(host.player));

        ExampleHost.curio(host.player).setStackInSlot(0, ItemStack.EMPTY);
        ExampleHost.accessory(host.player).setItem(0, ItemStack.EMPTY);
        inventory.setItem(0, ItemStack.EMPTY);
        inventory.setItem(40, ItemStack.EMPTY);
        inventory.setItem(12, ItemStack.EMPTY);
        inventory.setItem(38, ItemStack.EMPTY);
        // With no backpack anywhere, the result is an empty stack, not null.
        assertTrue(BackpackHelper.findPlayerBackpack(host.player).isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    void syncBackpackPacketFillsTheClientsBackpack() {
        run("give sophisticatedbackpacks:gold_backpack 1 stack=4");
        CompoundTag contents = onServer(() -> {
            // With stack=4, slot 80 can hold 250 stone, more than 64.
            serverBackpack(0).insertItem(80, new ItemStack(Items.STONE, 250), false);
            return ((INBTSerializable<CompoundTag>) serverBackpack(0)).serializeNBT(host.serverPlayer.registryAccess());
        });
        // Changing the server's copy does not update the client's copy by itself.
        assertTrue(clientBackpack(0).getStackInSlot(80).isEmpty());

        onServer(() -> {
            PacketDistributor.sendToPlayer(host.serverPlayer, new SyncBackpackPacket(contents));
            return null;
        });
        host.settle();
        assertEquals("250 minecraft:stone", clientBackpack(0).getStackInSlot(80).toString());
    }
}
