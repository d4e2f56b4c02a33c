package com.fenbenia;

import com.fenbenia.client.ClientEventHandler;
import com.fenbenia.config.Config;
import com.fenbenia.network.LargeSlotSyncManager;

import example.ExampleHost;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.BeforeEach;

/** Starts the mod through the example host, with the mod's client state back at its defaults. */
abstract class HostTest {
    protected ExampleHost host;

    @BeforeEach
    void startHost() {
        ClientEventHandler.isBackpackPanelOpen = false;
        ClientEventHandler.currentlyDisplayed = false;
        ClientEventHandler.currentPage = 0;
        ClientEventHandler.activeBackpackIndex = 0;
        Config.ENABLE_PAGING_SCROLL.set(false);
        Config.ENABLE_BACKPACK_SCROLL.set(true);
        LargeSlotSyncManager.pendingIntents.clear();
        host = new ExampleHost();
    }

    /** Runs the commands; returns all they printed. */
    protected List<String> run(String... commands) {
        List<String> out = new ArrayList<>();
        for (String command : commands) out.addAll(host.run(command));
        return out;
    }

    /** Evaluates on the server side, where the server's copies of the backpacks are found. */
    protected <T> T onServer(Supplier<T> query) {
        List<T> result = new ArrayList<>();
        host.server.execute(() -> result.add(query.get()));
        host.server.runAllTasks();
        return result.get(0);
    }

    /** The contents of the backpack in the given inventory slot, on the server. */
    protected IItemHandler serverBackpack(int inventorySlot) {
        return onServer(() -> host.serverPlayer.getInventory().getItem(inventorySlot).getCapability(Capabilities.ItemHandler.ITEM));
    }

    /** The contents of the backpack in the given inventory slot, on the client. */
    protected IItemHandler clientBackpack(int inventorySlot) {
        return host.player.getInventory().getItem(inventorySlot).getCapability(Capabilities.ItemHandler.ITEM);
    }
}
