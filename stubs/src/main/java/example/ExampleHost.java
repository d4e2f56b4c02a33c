// Example host: plays the game's part around the mod as single-player does (the loader's start,
// an integrated server and a client in one JVM), driven by typed commands, one a line, each doing
// what the game does for one user action. After each command the work queued on both sides runs
// (with one server tick), and what crossed the connection is listed.
package example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.wispforest.accessories.api.AccessoriesCapability;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.gui.screens.inventory.FurnaceScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeUpdateListener;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;
import net.p3pp3rf1y.sophisticatedcore.init.ModCoreDataComponents;
import net.p3pp3rf1y.sophisticatedstorage.client.gui.StorageScreen;
import net.p3pp3rf1y.sophisticatedstorage.common.gui.StorageContainerMenu;

import top.theillusivec4.curios.api.CuriosApi;

public class ExampleHost {
    private static final List<String> MENUS = List.of("chest", "crafting", "furnace", "storage");
    private static int nextStorageId;

    public final Minecraft minecraft = Minecraft.getInstance();
    public final MinecraftServer server = new MinecraftServer();
    public final ServerPlayer serverPlayer;
    public final LocalPlayer player;

    public ExampleHost() {
        ModLoader.load();
        UUID profile = UUID.randomUUID();
        serverPlayer = new ServerPlayer(server, new Level(false), profile);
        player = new LocalPlayer(new Level(true), profile);
        minecraft.player = player;
        minecraft.level = player.level();
        minecraft.screen = null;
        minecraft.connection = new ClientPacketListener(new Connection(serverPlayer.connection));
        minecraft.gameMode = new MultiPlayerGameMode();
        minecraft.getWindow().setGuiScaledSize(640, 360);
        server.execute(serverPlayer::initInventoryMenu);
        settle();
        Connection.SENT.clear();
    }

    public static void main(String[] args) throws IOException {
        ExampleHost host = new ExampleHost();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            if (!line.isBlank()) host.run(line).forEach(System.out::println);
        }
    }

    /** Runs one command and the work it queued; returns what came out, the command first. */
    public List<String> run(String line) {
        List<String> out = new ArrayList<>();
        out.add("> " + line);
        String[] a = line.trim().split("\\s+");
        try {
            switch (a[0]) {
                case "give" -> give(a);
                case "open" -> open(a[1], a.length > 2 ? a[2] : "wood");
                case "put" -> put(Integer.parseInt(a[1]), new ItemStack(item(a[2]), Integer.parseInt(a[3])));
                case "move" -> move(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
                case "click" -> out.add(click(Double.parseDouble(a[1]), Double.parseDouble(a[2]), List.of(a).contains("right"), List.of(a).contains("shift")));
                case "release" -> out.add(mouse(new ScreenEvent.MouseButtonReleased.Pre(minecraft.screen, Double.parseDouble(a[1]), Double.parseDouble(a[2])), "release"));
                case "scroll" -> out.add(mouse(new ScreenEvent.MouseScrolled.Pre(minecraft.screen, Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3])), "scroll"));
                case "recipebook" -> out.add(recipeBook());
                case "render" -> render().forEach(drawn -> out.add("  " + drawn));
                case "show" -> out.addAll(show());
                case "config" -> config(a[1], Boolean.parseBoolean(a[2]));
                case "window" -> window(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
                case "close" -> close();
                default -> throw new IllegalArgumentException("unknown command " + a[0]);
            }
            settle();
        } catch (RuntimeException e) {
            out.add("  error: " + e);
        }
        for (Object sent : Connection.SENT) {
            out.add("  sent " + (sent instanceof ClientboundContainerSetSlotPacket p
                    ? "set-slot " + p.getSlot() + " of container " + p.getContainerId() + ": " + p.getItem()
                    : sent.getClass().getSimpleName()));
        }
        Connection.SENT.clear();
        return out;
    }

    /** Two server ticks (the open menu broadcasts its changes), each followed by all queued work on both sides. */
    public void settle() {
        for (int tick = 0; tick < 2; tick++) {
            server.execute(() -> serverPlayer.containerMenu.broadcastChanges());
            // The game runs the integrated server on its own thread, but here both queues drain in
            // turn on this one; the single | runs both every pass, so the loop ends only when
            // neither had work.
            while (server.runAllTasks() | minecraft.runAllTasks()) {
                // runs until neither side has work left
            }
        }
    }

    private static Item item(String id) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        if (item == null) throw new IllegalArgumentException("unknown item " + id);
        return item;
    }

    private void give(String[] a) {
        ItemStack stack = new ItemStack(item(a[1]), Integer.parseInt(a[2]));
        String place = "inventory";
        boolean backpack = stack.getItem() instanceof BackpackItem;
        if (backpack) {
            // The client and server copies both come from this one stack, so they share the
            // storage id.
            stack.set(ModCoreDataComponents.STORAGE_ID, ++nextStorageId);
            stack.set(ModCoreDataComponents.STACK_MULTIPLIER, 1);
        }
        for (int i = 3; i < a.length; i++) {
            String[] option = a[i].split("=");
            if (option[0].equals("in")) place = option[1];
            else if (backpack && option[0].equals("color")) stack.set(ModCoreDataComponents.MAIN_COLOR.get(), Integer.parseInt(option[1], 16));
            else if (backpack) stack.set(ModCoreDataComponents.STACK_MULTIPLIER, Integer.parseInt(option[1]));
        }
        String where = place;
        place(player, where, stack.copy());
        server.execute(() -> place(serverPlayer, where, stack.copy()));
    }

    /** Into the inventory, or worn: in the off hand, the chest armour slot, or the Curios or Accessories back slot. */
    private static void place(Player player, String where, ItemStack stack) {
        switch (where) {
            case "inventory" -> player.getInventory().placeItemBackInInventory(stack);
            case "offhand" -> player.getInventory().setItem(40, stack);
            case "armor" -> player.getInventory().setItem(38, stack);
            case "curios" -> curio(player).setStackInSlot(0, stack);
            case "accessories" -> accessory(player).setItem(0, stack);
            default -> throw new IllegalArgumentException("unknown place " + where);
        }
    }

    /** The player's Curios back slot. */
    public static ItemStackHandler curio(Player player) {
        return CuriosApi.getCuriosInventory(player).orElseThrow().getCurios().get("back").getStacks();
    }

    /** The player's Accessories back slot. */
    public static SimpleContainer accessory(Player player) {
        return AccessoriesCapability.getOptionally(player).orElseThrow().getContainers().get("back").getAccessories();
    }

    /** The server opens the menu (its client screen is opened first, as the open-screen packet would). */
    private void open(String kind, String tier) {
        if (!MENUS.contains(kind)) throw new IllegalArgumentException("unknown menu " + kind);
        server.execute(() -> serverPlayer.openMenu((id, inventory, owner) -> {
            // This goes on the client queue from inside the server's menu factory, so the client
            // screen opens in the same settle without any open-screen packet.
            minecraft.execute(() -> openScreen(kind, tier, id));
            return menu(kind, id, inventory);
        }));
    }

    private static AbstractContainerMenu menu(String kind, int id, Inventory inventory) {
        return switch (kind) {
            case "chest" -> new ChestMenu(id, inventory, new SimpleContainer(27), 3);
            case "crafting" -> new CraftingMenu(id, inventory);
            case "furnace" -> new FurnaceMenu(id, inventory);
            default -> new StorageContainerMenu(id, inventory);
        };
    }

    private void openScreen(String kind, String tier, int id) {
        AbstractContainerMenu menu = menu(kind, id, player.getInventory());
        player.containerMenu = menu;
        Inventory inventory = player.getInventory();
        minecraft.setScreen(switch (kind) {
            case "chest" -> new ContainerScreen((ChestMenu) menu, inventory, Component.translatable("container.chest"));
            case "crafting" -> new CraftingScreen((CraftingMenu) menu, inventory, Component.translatable("container.crafting"));
            case "furnace" -> new FurnaceScreen((FurnaceMenu) menu, inventory, Component.translatable("container.furnace"));
            default -> new StorageScreen((StorageContainerMenu) menu, inventory,
                    Component.literal(Character.toUpperCase(tier.charAt(0)) + tier.substring(1) + " Chest"));
        });
    }

    /** Sets a slot of the server's open menu, as a hopper would. */
    private void put(int slot, ItemStack stack) {
        server.execute(() -> {
            serverPlayer.containerMenu.slots.get(slot).set(stack);
            serverPlayer.containerMenu.broadcastChanges();
        });
    }

    private void move(double x, double y) {
        var window = minecraft.getWindow();
        // The game gets the mouse position in window pixels from the platform; here GUI units are
        // scaled up, so x 100 with a GUI width of 640 and a screen width of 1920 becomes 300
        // pixels.
        minecraft.mouseHandler.setPosition(x * window.getScreenWidth() / window.getGuiScaledWidth(), y * window.getScreenHeight() / window.getGuiScaledHeight());
    }

    private String click(double x, double y, boolean right, boolean shift) {
        move(x, y);
        // The game reads shift from the keyboard; here it is held only for this one press and is
        // released in the finally block, even when the handler throws.
        minecraft.getWindow().shiftDown = shift;
        try {
            Screen screen = minecraft.screen;
            int button = right ? 1 : 0;
            // A cancelled pre-event keeps the press from the screen, as the game's mouse handler
            // does.
            if (NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, button)).isCanceled()) return "  press taken by the mod";
            return screen.mouseClicked(x, y, button) ? "  press handled by the screen" : "  press hit nothing";
        } finally {
            minecraft.getWindow().shiftDown = false;
        }
    }

    /**
     * Only the pre-event is posted, and the screen's own release or scroll handler is never
     * called, even when nothing cancels the event.
     */
    private static String mouse(ScreenEvent.MouseInput event, String what) {
        return NeoForge.EVENT_BUS.post(event) instanceof ICancellableEvent cancellable && cancellable.isCanceled()
                ? "  " + what + " taken by the mod" : "  " + what + " passed to the screen";
    }

    private String recipeBook() {
        if (!(minecraft.screen instanceof RecipeUpdateListener listener)) throw new IllegalStateException("this screen has no recipe book");
        listener.getRecipeBookComponent().toggleVisibility();
        return "  recipe book " + (listener.getRecipeBookComponent().isVisible() ? "open" : "closed");
    }

    /** One frame: the screen, then ScreenEvent.Render.Post; returns the recorded draws. */
    public List<String> render() {
        GuiGraphics graphics = new GuiGraphics();
        var window = minecraft.getWindow();
        // This turns pixels back into GUI units, so 300 pixels gives 100 again; the cast truncates
        // any fraction.
        int mouseX = (int) (minecraft.mouseHandler.xpos() * window.getGuiScaledWidth() / window.getScreenWidth());
        int mouseY = (int) (minecraft.mouseHandler.ypos() * window.getGuiScaledHeight() / window.getScreenHeight());
        // The partial tick is fixed at 0.
        minecraft.screen.render(graphics, mouseX, mouseY, 0.0F);
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(minecraft.screen, graphics));
        return graphics.bufferSource().drawn;
    }

    private List<String> show() {
        List<String> out = new ArrayList<>();
        server.execute(() -> describe("server", serverPlayer, out));
        // The game never drains server work from the client side; it is run here at once so that
        // the server's lines come before the client's.
        server.runAllTasks();
        describe("client", player, out);
        return out;
    }

    private static void describe(String side, Player player, List<String> out) {
        AbstractContainerMenu menu = player.containerMenu;
        out.add("  " + side + " menu " + menu.containerId + ", cursor: " + menu.getCarried());
        for (Slot slot : menu.slots) {
            if (slot.hasItem()) out.add("    slot " + slot.index + " at " + slot.x + "," + slot.y + ": " + slot.getItem());
        }
        Map<String, ItemStack> places = new LinkedHashMap<>();
        places.put("curios slot", curio(player).getStackInSlot(0));
        places.put("accessories slot", accessory(player).getItem(0));
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) places.put("inventory slot " + i, player.getInventory().getItem(i));
        for (Map.Entry<String, ItemStack> place : places.entrySet()) {
            IItemHandler backpack = place.getValue().getCapability(Capabilities.ItemHandler.ITEM);
            if (backpack == null) continue;
            out.add("    " + side + " backpack in " + place.getKey() + ": " + place.getValue());
            for (int j = 0; j < backpack.getSlots(); j++) {
                if (!backpack.getStackInSlot(j).isEmpty()) out.add("      " + j + ": " + backpack.getStackInSlot(j));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void config(String option, boolean value) {
        boolean found = false;
        for (ModContainer mod : ModLoader.load().values()) {
            for (ModConfig config : mod.getConfigs()) {
                for (var entry : config.spec().getValues().entrySet()) {
                    if (entry.getKey().endsWith("." + option)) {
                        ((ModConfigSpec.ConfigValue<Boolean>) entry.getValue()).set(value);
                        found = true;
                    }
                }
            }
        }
        if (!found) throw new IllegalArgumentException("unknown config option " + option);
    }

    private void window(int width, int height) {
        minecraft.getWindow().setGuiScaledSize(width, height);
        if (minecraft.screen != null) minecraft.screen.init(minecraft, width, height);
    }

    private void close() {
        minecraft.setScreen(null);
        // No close packet crosses the connection: the server's close goes straight onto its queue
        // instead.
        player.containerMenu.removed(player);
        player.containerMenu = player.inventoryMenu;
        server.execute(serverPlayer::closeContainer);
    }
}
