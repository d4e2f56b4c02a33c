// Stand-in for Minecraft's MinecraftServer: the integrated server's work queue.
package net.minecraft.server;

import net.minecraft.util.thread.BlockableEventLoop;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MinecraftServer extends BlockableEventLoop {
    public MinecraftServer() {
        ServerLifecycleHooks.handleServerAboutToStart(this);
    }
}
