// Stand-in for Minecraft's client: its player, level, window, mouse, screen and work queue.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft extends BlockableEventLoop {
    private static final Minecraft instance = new Minecraft();

    public LocalPlayer player;
    public Level level;
    public Screen screen;
    public MultiPlayerGameMode gameMode;
    public ClientPacketListener connection;
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler();
    private final Window window = new Window();

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Closes the open screen (ScreenEvent.Closing) and opens and lays out the new one. */
    public void setScreen(Screen screen) {
        // Unlike Minecraft, this posts no ScreenEvent.Opening and does not call the old screen's
        // removed(), and a null screen leaves no screen open instead of opening the title screen.
        if (this.screen != null) NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(this.screen));
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }
}
