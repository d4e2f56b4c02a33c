// Stand-in for NeoForge's ServerLifecycleHooks: the running server.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    public static void handleServerAboutToStart(MinecraftServer server) {
        // This only records the server. NeoForge's hook also posts ServerAboutToStartEvent, and
        // nothing in this stub clears the field when the server stops.
        currentServer = server;
    }

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }
}
