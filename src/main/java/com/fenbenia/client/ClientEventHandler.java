/*
 * Draws and runs a client-side backpack panel to the left of chosen container screens. On screen
 * init the handler checks the screen class against a whitelist, sizes the grid with
 * calculateDynamicLayout and adds a toggle button. Except on Sophisticated Storage screens, it
 * also appends backpack slots to the menu so that vanilla slot handling moves the items. Each
 * render pass draws the frame, slot tiles, page bar, title and items. The click, scroll and
 * release handlers repeat the same geometry to change pages, cycle the active backpack or send
 * interaction packets. All handlers share the static state, so calculateDynamicLayout must run
 * before any geometry that reads SLOT_COLS or SLOTS_PER_PAGE.
 */
package com.fenbenia.client;

import com.fenbenia.config.Config;
import com.fenbenia.mixin.AbstractContainerMenuAccessor;
import com.fenbenia.mixin.AbstractContainerScreenAccessor;
import com.fenbenia.mixin.SlotAccessor;
import com.fenbenia.network.ActiveBackpackPacket;
import com.fenbenia.network.BackpackInteractPacket;
import com.fenbenia.network.MoveToBackpackPacket;
import com.fenbenia.network.ToggleBackpackPacket;
import com.fenbenia.util.BackpackHelper;
import com.fenbenia.util.DelegatingBackpackHandler;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.components.WidgetSprites;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeUpdateListener;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.util.INBTSerializable;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;
import net.p3pp3rf1y.sophisticatedcore.init.ModCoreDataComponents;

@EventBusSubscriber(modid = "fenbenia", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class ClientEventHandler {

    /**
     * Holds the player's choice to show the panel. The toggle button flips it, and it is kept
     * across screens. onScreenRender clears it when no backpack is found.
     */
    public static boolean isBackpackPanelOpen = false;
    /**
     * Zero-based page index. cycleActiveBackpack resets it to 0. The click and scroll handlers
     * only move it between 0 and totalPages - 1.
     */
    public static int currentPage = 0;
    /**
     * Holds the effective state: open and recipe book hidden. Handlers compare it with a freshly
     * computed value so that slot moves and ToggleBackpackPacket happen only when that value
     * changes.
     */
    public static boolean currentlyDisplayed = false;

    /**
     * These are start values only. calculateDynamicLayout overwrites both on every layout pass,
     * depending on the current screen.
     */
    public static int SLOT_COLS = 10;
    public static int MAX_ROWS_PER_PAGE = 6;

    /**
     * Cached product of the two grid sizes, 60 by default. Every reader depends on
     * calculateDynamicLayout having recomputed it for the current screen.
     */
    public static int SLOTS_PER_PAGE = SLOT_COLS * MAX_ROWS_PER_PAGE;

    private static final int GAP = 4;       // Horizontal margin from the vanilla UI
    /**
     * These offsets run from the panel's top-left corner to the item position of the first slot.
     * MARGIN_TOP leaves room for the title drawn at panelY + 6.
     */
    private static final int MARGIN_LEFT = 8;
    private static final int MARGIN_TOP = 18;

    /**
     * Index into the list from BackpackHelper.findAllPlayerBackpacks. cycleActiveBackpack wraps it
     * so that it stays within that list.
     */
    public static int activeBackpackIndex = 0;

    /**
     * Callers pass -1 or +1. The index wraps around at both ends. With one backpack or none,
     * nothing changes and no packet is sent.
     */
    public static void cycleActiveBackpack(int direction, AbstractContainerScreen<?> screen) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        List<ItemStack> all = BackpackHelper.findAllPlayerBackpacks(mc.player);
        if (all.size() <= 1) return;

        // Java's % keeps the sign of the dividend, so stepping back from 0 gives a negative value,
        // which the next line corrects. Example with 3 backpacks: (0 - 1) % 3 = -1, then -1 + 3 =
        // 2.
        activeBackpackIndex = (activeBackpackIndex + direction) % all.size();
        if (activeBackpackIndex < 0) activeBackpackIndex += all.size();

        // The client's own record is updated first, and then the same index goes to the server.
        BackpackHelper.setActiveBackpack(mc.player, activeBackpackIndex);

        PacketDistributor.sendToServer(
                new ActiveBackpackPacket(activeBackpackIndex)
        );

        // The new backpack may have fewer slots, so paging restarts at page 0. Layout and slot
        // positions are rebuilt only while the panel is actually shown.
        currentPage = 0;
        if (currentlyDisplayed) {
            calculateDynamicLayout(screen);
            updateSlotPositions(screen, true);
        }
    }

    /**
     * Multilingual detection for Sophisticated GUIs.
     * Dumps all text and translation keys found inside the title component so they can be searched.
     */
    private static String getDeepTextAndKeys(Component comp) {
        // A null title yields an empty string, so a Sophisticated Storage screen then falls
        // through to tier 1.
        if (comp == null) return "";
        StringBuilder sb = new StringBuilder(comp.getString().toLowerCase());
        // Appending the translation key lets tier words in keys match even when the shown text is
        // in another language.
        if (comp.getContents() instanceof TranslatableContents tc) {
            sb.append(" ").append(tc.getKey().toLowerCase());
        }
        // Recursing into the siblings flattens the whole component tree into one space-separated
        // lowercase string.
        for (Component sibling : comp.getSiblings()) {
            sb.append(" ").append(getDeepTextAndKeys(sibling));
        }
        return sb.toString();
    }

    /**
     * Returns 0 for other screens and 1 to 5 for Sophisticated Storage screens. Tier words are
     * tested from netherite downward, so when a title holds several tier words, the highest one
     * wins. The matches are plain substring tests on the combined text.
     */
    public static int getSophisticatedRarityLevel(AbstractContainerScreen<?> screen) {
        if (!screen.getClass().getName().startsWith("net.p3pp3rf1y.sophisticatedstorage")) return 0;

        String fullData = getDeepTextAndKeys(screen.getTitle());

        // Tier names are matched in English and Italian
        if (fullData.contains("netherite")) return 5;
        if (fullData.contains("diamond") || fullData.contains("diamante")) return 4;
        if (fullData.contains("gold") || fullData.contains("oro")) return 3;
        if (fullData.contains("iron") || fullData.contains("ferro")) return 2;

        return 1; // Any other Sophisticated Storage tier
    }

    /**
     * Vertical shift of the panel below guiTop. It is 0 on all other screens, so there the panel's
     * top lines up with the vanilla panel.
     */
    public static int getSophisticatedOffset(AbstractContainerScreen<?> screen) {
        int rarity = getSophisticatedRarityLevel(screen);
        if (rarity == 0) return 0; // Not a Sophisticated Storage screen

        // 30px places the panel directly under the upgrade panel
        int baseDrop = 30;

        // Additive formula: push downward based on the tier level
        // Wood(1): 0 | Iron(2): 18 | Gold(3): 36 | Diamond(4): 54 | Netherite(5): 72
        // Example: Gold (3) gives 30 + 2*18 = 66.
        return baseDrop + ((rarity - 1) * 18);
    }

    /**
     * Dynamic adaptive calculator that detects the vanilla panel's position/height and constrains
     * ours to fit within the available free screen space.
     */
    public static void calculateDynamicLayout(AbstractContainerScreen<?> screen) {
        // The space to the left of the vanilla panel limits the panel width. The vanilla panel's
        // height limits the rows.
        int guiLeft = screen.getGuiLeft();
        int guiTop = screen.getGuiTop();
        int imageHeight = ((AbstractContainerScreenAccessor) screen).getImageHeight();

        // 1. Column count limited by the free space left of the vanilla panel (2 to 10 columns)
        int maxPanelWidth = guiLeft - GAP;
        // 14 is the panel's horizontal padding and 18 is one slot, the same terms as panelWidth =
        // SLOT_COLS * 18 + 14. Example: guiLeft 120 gives maxPanelWidth 116, and (116 - 14) / 18 =
        // 5 columns.
        int maxCols = (maxPanelWidth - 14) / 18;
        // The minimum of 2 columns is kept even when fewer would fit beside the vanilla panel.
        SLOT_COLS = Math.max(2, Math.min(10, maxCols));

        // 2. Row count limited by the vanilla panel height
        int offset = getSophisticatedOffset(screen);
        // The tier is needed again only to decide on the extra Sophisticated margin below.
        int rarity = getSophisticatedRarityLevel(screen);

        // The height budget starts from the vanilla panel's full image height.
        int maxPanelHeight = imageHeight;

        if (guiTop < 22) {
            maxPanelHeight -= 22; // Room for the toggle button placed below the panel
        }
        // Subtract the offset below Sophisticated's upgrade bars
        maxPanelHeight -= offset;
        if (rarity > 0) {
            maxPanelHeight -= 22; // Extra margin on Sophisticated Storage screens
        }

        // Interior vertical height = Total limit - title margins - pagination bar
        int maxRows = (maxPanelHeight - 24 - 20) / 18;

        // At least 2 rows are kept. There is no upper limit besides the height budget.
        MAX_ROWS_PER_PAGE = Math.max(2, maxRows);
        // The product must be refreshed together with the two sizes. updateSlotPositions and every
        // hit test read it without recomputing it.
        SLOTS_PER_PAGE = SLOT_COLS * MAX_ROWS_PER_PAGE;
    }

    /**
     * Sprite sheet of 20×40: the normal button is in the upper 20 px row and the hovered button in
     * the lower row, as renderWidget blits it.
     */
    private static final ResourceLocation BUTTON_TEX =
            ResourceLocation.fromNamespaceAndPath("fenbenia", "textures/gui/button.png");
    /** 256×256 backpack GUI texture: 48px 9-slice frame at (0,0), slot tile at (63,0)–(81,18). */
    private static final ResourceLocation BACKPACK_GUI_TEX =
            ResourceLocation.fromNamespaceAndPath("fenbenia", "textures/gui/backpack_gui.png");

    /** Palette of backpack colors with matching panel textures */
    public enum BackpackColor {
        /**
         * Each entry holds a reference RGB for matching, a panel texture file, a label color and a
         * drop-shadow flag. The entries with the 0x404040 label draw it without a shadow.
         */
        WHITE(0xF9FFFE, "white_backpack_gui.png", 0x404040, false),
        ORANGE(0xF9801D, "orange_backpack_gui.png", 0xFFFFFF, true),
        MAGENTA(0xC74EBD, "magenta_backpack_gui.png", 0xFFFFFF, true),
        LIGHT_BLUE(0x3AB3DA, "light_blue_backpack_gui.png", 0xFFFFFF, true),
        YELLOW(0xFED83D, "yellow_backpack_gui.png", 0x404040, false),
        LIME(0x80C71F, "lime_backpack_gui.png", 0xFFFFFF, true),
        PINK(0xF38BAA, "pink_backpack_gui.png", 0xFFFFFF, true),
        GRAY(0x474F52, "gray_backpack_gui.png", 0xFFFFFF, true),
        LIGHT_GRAY(0x9D9D97, "light_gray_backpack_gui.png", 0xFFFFFF, true),
        CYAN(0x169C9C, "cyan_backpack_gui.png", 0xFFFFFF, true),
        PURPLE(0x8932B8, "purple_backpack_gui.png", 0xFFFFFF, true),
        BLUE(0x3C44AA, "blue_backpack_gui.png", 0xFFFFFF, true),
        BROWN(0x835432, "brown_backpack_gui.png", 0xFFFFFF, true),
        GREEN(0x5E7C16, "green_backpack_gui.png", 0xFFFFFF, true),
        RED(0xB02E26, "red_backpack_gui.png", 0xFFFFFF, true),
        BLACK(0x1D1D21, "black_backpack_gui.png", 0xFFFFFF, true),
        MIXED_GREEN(0xD0E232, "18color_backpack_gui.png", 0x404040, false);

        final int rgb;
        final ResourceLocation texture;
        final int textColor;
        final boolean dropShadow;

        BackpackColor(int rgb, String textureName, int textColor, boolean dropShadow) {
            this.rgb = rgb;
            // Each texture name is resolved once, under textures/gui/ in the fenbenia namespace.
            this.texture = ResourceLocation.fromNamespaceAndPath("fenbenia", "textures/gui/" + textureName);
            this.textColor = textColor;
            this.dropShadow = dropShadow;
        }

        /** Returns the palette entry whose RGB is closest (Euclidean) to {@code targetRgb}. */
        public static BackpackColor getClosest(int targetRgb) {
            // WHITE is only the starting candidate, because the first loop pass always replaces
            // it. The strict < keeps the earlier entry on a tie.
            BackpackColor closest = WHITE;
            double minDistance = Double.MAX_VALUE;
            // Each & 0xFF isolates one 8-bit channel, so any bits above the 24 RGB bits are
            // ignored.
            int tr = (targetRgb >> 16) & 0xFF;
            int tg = (targetRgb >> 8) & 0xFF;
            int tb = targetRgb & 0xFF;
            for (BackpackColor c : values()) {
                int r = (c.rgb >> 16) & 0xFF;
                int g = (c.rgb >> 8) & 0xFF;
                int b = c.rgb & 0xFF;
                // The squared distance ranks candidates just as well as the true distance, so no
                // square root is taken. Example: 0xFFFFFF against WHITE 0xF9FFFE gives 6² + 0² +
                // 1² = 37.
                double dist = Math.pow(tr - r, 2) + Math.pow(tg - g, 2) + Math.pow(tb - b, 2);
                if (dist < minDistance) {
                    minDistance = dist;
                    closest = c;
                }
            }
            return closest;
        }
    }

    /**
     * Renders a 9-slice panel from a 256×256 texture.
     * @param ow outer width  on screen
     * @param oh outer height on screen
     * @param ox source x of the top-left corner in the texture
     * @param oy source y of the top-left corner in the texture
     * @param ow2 source width  of the 9-slice region
     * @param oh2 source height of the 9-slice region
     * @param cs  corner size (border in texture pixels, also used for destination pixels)
     */
    private static void render9Slice(GuiGraphics g, ResourceLocation tex,
                                     int x, int y, int ow, int oh,
                                     int ox, int oy, int ow2, int oh2, int cs) {
        // Corners
        // TL Corner
        g.blit(tex, x, y, ox, oy, cs, cs);
        // TR Corner
        g.blit(tex, x + ow - cs, y, ox + ow2 - cs, oy, cs, cs);
        // BL Corner
        g.blit(tex, x, y + oh - cs, ox, oy + oh2 - cs, cs, cs);
        // BR Corner
        g.blit(tex, x + ow - cs, y + oh - cs, ox + ow2 - cs, oy + oh2 - cs, cs, cs);

        // Stretched edges
        // Top Edge
        g.blit(tex, x + cs, y, ow - 2 * cs, cs, ox + cs, oy, ow2 - 2 * cs, cs, 256, 256);
        // Bottom Edge
        g.blit(tex, x + cs, y + oh - cs, ow - 2 * cs, cs, ox + cs, oy + oh2 - cs, ow2 - 2 * cs, cs, 256, 256);
        // Left Edge
        g.blit(tex, x, y + cs, cs, oh - 2 * cs, ox, oy + cs, cs, oh2 - 2 * cs, 256, 256);
        // Right Edge
        g.blit(tex, x + ow - cs, y + cs, cs, oh - 2 * cs, ox + ow2 - cs, oy + cs, cs, oh2 - 2 * cs, 256, 256);

        // Stretched center
        g.blit(tex, x + cs, y + cs, ow - 2 * cs, oh - 2 * cs,
                ox + cs, oy + cs, ow2 - 2 * cs, oh2 - 2 * cs, 256, 256);
    }

    /**
     * Only screens that implement RecipeUpdateListener can report a recipe book. All others count
     * as closed.
     */
    private static boolean isRecipeBookOpen(AbstractContainerScreen<?> screen) {
        if (screen instanceof RecipeUpdateListener listener) {
            if (listener.getRecipeBookComponent() != null && listener.getRecipeBookComponent().isVisible()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null screen or menu is rejected. Every other screen is accepted only if its class name
     * matches the list below.
     */
    private static boolean isValidChestScreen(AbstractContainerScreen<?> screen) {
        if (screen == null || screen.getMenu() == null) return false;
        
        // The simple name is used only for the lowercase mod-name checks.
        String className = screen.getClass().getSimpleName();
        String fullClassName = screen.getClass().getName();
        
        // Whitelist of container screens that get the backpack panel
        if (fullClassName.equals("net.minecraft.client.gui.screens.inventory.CraftingScreen") ||
            fullClassName.equals("net.minecraft.client.gui.screens.inventory.FurnaceScreen") ||
            fullClassName.equals("net.minecraft.client.gui.screens.inventory.SmokerScreen") ||
            fullClassName.equals("net.minecraft.client.gui.screens.inventory.BlastFurnaceScreen") ||
            fullClassName.equals("net.minecraft.client.gui.screens.inventory.AnvilScreen") ||
            fullClassName.equals("net.minecraft.client.gui.screens.inventory.EnchantmentScreen") ||
            fullClassName.equals("net.minecraft.client.gui.screens.inventory.LoomScreen") ||
            fullClassName.equals("net.minecraft.client.gui.screens.inventory.GrindstoneScreen") ||
            fullClassName.equals("net.minecraft.client.gui.screens.inventory.SmithingScreen") ||
            fullClassName.equals("net.minecraft.client.gui.screens.inventory.CartographyTableScreen") ||
            fullClassName.equals("net.minecraft.client.gui.screens.inventory.StonecutterScreen") ||
            fullClassName.equals("net.minecraft.client.gui.screens.inventory.BrewingStandScreen") ||
            fullClassName.equals("net.minecraft.client.gui.screens.inventory.HopperScreen") ||
            fullClassName.equals("net.minecraft.client.gui.screens.inventory.DispenserScreen") ||
            fullClassName.startsWith("net.minecraft.client.gui.screens.inventory.ContainerScreen") ||
            fullClassName.startsWith("net.minecraft.client.gui.screens.inventory.ShulkerBoxScreen") ||
            // Anvil and enchanting screens from the Easy Anvils / Easy Magic mods
            fullClassName.toLowerCase().contains("easyanvils") ||
            fullClassName.toLowerCase().contains("easymagic") ||
            className.toLowerCase().contains("easyanvils") ||
            className.toLowerCase().contains("easymagic") ||
            fullClassName.startsWith("net.p3pp3rf1y.sophisticatedstorage")) {
            return true;
        }
        return false;
    }

    /**
     * LOWEST priority runs this after other Init.Post listeners, once the screen's own widgets and
     * guiLeft/guiTop are set.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // A button and slots are added only for a whitelisted container screen, a present player
        // and a non-empty backpack.
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)) return;
        if (!isValidChestScreen(screen)) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        ItemStack backpack = BackpackHelper.findPlayerBackpack(mc.player);
        if (backpack.isEmpty()) return;

        // Panel is only displayed when it is open and the recipe book is hidden
        currentlyDisplayed = isBackpackPanelOpen && !isRecipeBookOpen(screen);

        // The layout must be current before injectSlots places slots and before the fallback
        // button position reads SLOT_COLS and SLOTS_PER_PAGE.
        calculateDynamicLayout(screen);

        int guiLeft = screen.getGuiLeft();
        int guiTop = screen.getGuiTop();
        // The same class-name prefix test is repeated in every handler to tell Sophisticated
        // Storage screens apart.
        boolean isSophisticated = screen.getClass().getName().startsWith("net.p3pp3rf1y.sophisticatedstorage");

        // Inject slots into the screen menu so vanilla rendering handles them
        // Sophisticated Storage screens get no injected slots; their panel clicks are sent as packets instead.
        if (!isSophisticated) {
            injectSlots(screen, mc, backpack);
        }

        // --- THE TOGGLE BUTTON ---
        // If there is no room above the screen, place the button below the panel
        int buttonX = guiLeft;
        // By default the 20×20 button sits 22 px above the vanilla panel, left-aligned with it.
        int buttonY = guiTop - 22;
        if (guiTop < 22) {
            // In the fallback position the button's right edge is at guiLeft - GAP, which is the
            // panel's right edge.
            buttonX = guiLeft - GAP - 20;
            int slots = (backpack.getCapability(Capabilities.ItemHandler.ITEM) != null) ? backpack.getCapability(Capabilities.ItemHandler.ITEM).getSlots() : 0;
            // This mirrors onScreenRender's panelHeight for page 0. Example: 27 slots with 5
            // columns and 30 per page give 6 rows, so 108 + 24 = 132, with no bar.
            int displaySlots = Math.min(slots, SLOTS_PER_PAGE);
            int rows = (int) Math.ceil((double) displaySlots / SLOT_COLS);
            int actualPanelHeight = rows * 18 + 24 + (slots > SLOTS_PER_PAGE ? 20 : 0);
            
            int offset = getSophisticatedOffset(screen);
            // The button goes 2 px below the panel. The position is fixed here, so onMouseClicked
            // and onMouseScrolled recompute the same formula to find the arrows.
            buttonY = guiTop + offset + actualPanelHeight + 2;
        }

        // Both sprite entries name the same texture. The overriding renderWidget below does not
        // call super and draws from BUTTON_TEX itself.
        ImageButton toggleButton = new ImageButton(buttonX, buttonY, 20, 20,
                new WidgetSprites(ResourceLocation.fromNamespaceAndPath("minecraft", "textures/gui/container/generic_54.png"),
                        ResourceLocation.fromNamespaceAndPath("minecraft", "textures/gui/container/generic_54.png")),
                btn -> {
                    // The stored choice always flips. Slots move and a packet is sent only if the
                    // effective state changes, so a press while the recipe book is open changes
                    // just the flag.
                    isBackpackPanelOpen = !isBackpackPanelOpen;
                    boolean effectiveOpen = isBackpackPanelOpen && !isRecipeBookOpen(screen);
                    if (effectiveOpen != currentlyDisplayed) {
                        currentlyDisplayed = effectiveOpen;
                        if (!isSophisticated) {
                            updateSlotPositions(screen, effectiveOpen);
                        }
                        // The new displayed state is sent on every screen type, including
                        // Sophisticated Storage screens.
                        PacketDistributor.sendToServer(new ToggleBackpackPacket(effectiveOpen));
                    }
                }, Component.empty()) {
            @Override
            public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float pt) {
                Minecraft mc = Minecraft.getInstance();
                RenderSystem.setShaderTexture(0, BUTTON_TEX);

                // If hovering, move to row 2 (Y=20) of our sprite, otherwise row 1 (Y=0)
                int vOffset = this.isHovered() ? 20 : 0;

                // u 0 and v 0 or 20 inside a 20×40 sheet select the normal or hovered half, drawn
                // at the button's size.
                g.blit(BUTTON_TEX, this.getX(), this.getY(), 0.0f, vOffset, width, height, 20, 40);

                // Render active backpack item miniature as the icon
                ItemStack currentBP = BackpackHelper.findPlayerBackpack(mc.player);
                // The icon is looked up every frame, so it follows cycleActiveBackpack at once.
                if (!currentBP.isEmpty()) {
                    g.renderItem(currentBP, this.getX() + 2, this.getY() + 2);
                }

                // Cycle arrows when the player carries several backpacks
                List<ItemStack> all = BackpackHelper.findAllPlayerBackpacks(mc.player);
                // Arrows appear only with more than one backpack, the same condition
                // onMouseClicked uses before it tests them.
                if (all.size() > 1) {
                    // Arrows are drawn from the backpack GUI texture
                    RenderSystem.setShaderTexture(0, BACKPACK_GUI_TEX);

                    int bX = this.getX();
                    int bY = this.getY();

                    // Left arrow = 8px (u = 160); Right arrow = 8px (u = 176)
                    // They hug the edges of the button

                    // Left arrow: drawn at bX - 10
                    boolean hoverLeft = mouseX >= bX - 10 && mouseX <= bX && mouseY >= bY && mouseY <= bY + 20;
                    // The hovered arrow sprite sits 8 px below the normal one in the texture.
                    int lvOffset = hoverLeft ? 8 : 0;
                    g.blit(BACKPACK_GUI_TEX, bX - 10, bY + 6, 160.0f, lvOffset, 8, 8, 256, 256);

                    // Right arrow: drawn at bX + 22
                    boolean hoverRight = mouseX >= bX + 20 && mouseX <= bX + 30 && mouseY >= bY && mouseY <= bY + 20;
                    int rvOffset = hoverRight ? 8 : 0;
                    g.blit(BACKPACK_GUI_TEX, bX + 22, bY + 6, 176.0f, rvOffset, 8, 8, 256, 256);
                }
            }
        };
        // Adding it as a listener puts the button into the screen's widgets, so it is rendered and
        // receives clicks.
        event.addListener(toggleButton);
    }

    /**
     * Without an item handler, nothing is injected and no ToggleBackpackPacket is sent.
     */
    private static void injectSlots(AbstractContainerScreen<?> screen, Minecraft mc, ItemStack backpack) {
        calculateDynamicLayout(screen);
        IItemHandler handler = backpack.getCapability(Capabilities.ItemHandler.ITEM);
        if (handler == null) return;

        // Init.Post fires again when the same screen is re-initialised. The check stops a second
        // set of slots being appended to the menu.
        boolean alreadyInjected = false;
        for (Slot slot : screen.getMenu().slots) {
            if (slot instanceof BackpackSlotItemHandler) {
                alreadyInjected = true;
                break;
            }
        }

        if (!alreadyInjected) {
            DelegatingBackpackHandler delegatingHandler = new DelegatingBackpackHandler(mc.player);
            // The slot count comes from the delegating handler, not from the handler found above.
            int slots = delegatingHandler.getSlots();

            for (int i = 0; i < slots; i++) {
                // Place them far off-screen before updateSlotPositions calculates their actual position
                BackpackSlotItemHandler slot = new BackpackSlotItemHandler(delegatingHandler, i, -9999, -9999);
                ((AbstractContainerMenuAccessor) screen.getMenu()).invokeAddSlot(slot);
            }
        }

        // New or existing slots are placed for the current displayed state, and the server is told
        // that state.
        updateSlotPositions(screen, currentlyDisplayed);
        PacketDistributor.sendToServer(new ToggleBackpackPacket(currentlyDisplayed));
    }

    /**
     * Slot coordinates are relative to guiLeft/guiTop, so a negative startX places slots left of
     * the vanilla panel. Example with 5 columns: panelWidth 104 gives startX = -104 - 4 + 8 =
     * -100, which is panelX + MARGIN_LEFT as drawn in onScreenRender.
     */
    private static void updateSlotPositions(AbstractContainerScreen<?> screen, boolean open) {
        int panelWidth = SLOT_COLS * 18 + 14;
        int offset = getSophisticatedOffset(screen);

        // Sync our backpack panel horizontally to the left edge of vanilla panels
        int startX = -panelWidth - GAP + MARGIN_LEFT;
        int startY = MARGIN_TOP + offset;

        ItemStack bp = BackpackHelper.findPlayerBackpack(Minecraft.getInstance().player);
        // Injected slots beyond the current backpack's slot count stay off-screen, because only
        // idx < activeSlots is placed.
        int activeSlots = (bp.getCapability(Capabilities.ItemHandler.ITEM) != null) ? bp.getCapability(Capabilities.ItemHandler.ITEM).getSlots() : 0;

        for (Slot slot : screen.getMenu().slots) {
            if (slot instanceof BackpackSlotItemHandler customSlot) {
                int idx = customSlot.getContainerSlot();
                // Example: page 1 with 30 per page and 5 columns puts idx 37 at pageIdx 7, which
                // is column 2 and row 1, so x = startX + 36 and y = startY + 18.
                if (open && idx < activeSlots && idx >= currentPage * SLOTS_PER_PAGE && idx < (currentPage + 1) * SLOTS_PER_PAGE) {
                    int pageIdx = idx - (currentPage * SLOTS_PER_PAGE);
                    int col = pageIdx % SLOT_COLS;
                    int row = pageIdx / SLOT_COLS;

                    ((SlotAccessor) customSlot).setX(startX + col * 18);
                    ((SlotAccessor) customSlot).setY(startY + row * 18);
                } else {
                    // Slots not on the visible page are moved off-screen
                    ((SlotAccessor) customSlot).setX(-9999);
                    ((SlotAccessor) customSlot).setY(-9999);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onScreenClose(ScreenEvent.Closing event) {
        if (event.getScreen() instanceof AbstractContainerScreen) {
            // Don't reset isBackpackPanelOpen so it remains persistent across screens
            // The displayed state is recomputed in onScreenInit
        }
    }

    /**
     * Runs after the screen has drawn, so the panel, items and tooltip appear on top of it.
     */
    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)) return;
        if (!isValidChestScreen(screen)) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        boolean isSophisticated = screen.getClass().getName().startsWith("net.p3pp3rf1y.sophisticatedstorage");

        // Hide the panel while the recipe book is open
        boolean effectiveOpen = isBackpackPanelOpen && !isRecipeBookOpen(screen);
        if (effectiveOpen != currentlyDisplayed) {
            currentlyDisplayed = effectiveOpen;
            if (!isSophisticated) {
                updateSlotPositions(screen, effectiveOpen);
                PacketDistributor.sendToServer(new ToggleBackpackPacket(effectiveOpen));
            }
        }

        if (!currentlyDisplayed) return;

        ItemStack backpack = BackpackHelper.findPlayerBackpack(mc.player);
        // When the backpack has gone, the stored choice is cleared as well, so the panel stays
        // closed until toggled again. On the next frame the changed effective state updates
        // currentlyDisplayed and sends the packet.
        if (backpack.isEmpty()) {
            isBackpackPanelOpen = false;
            if (!isSophisticated) {
                updateSlotPositions(screen, false);
            }
            return;
        }

        // Recomputed every frame, so a window resize takes effect in both drawing and slot
        // positions.
        calculateDynamicLayout(screen);

        // Injected slots are repositioned every frame as well as on state changes.
        if (!isSophisticated) {
            updateSlotPositions(screen, currentlyDisplayed);
        }

        IItemHandler handler = backpack.getCapability(Capabilities.ItemHandler.ITEM);
        if (handler == null) return;

        GuiGraphics g = event.getGuiGraphics();


        // Resolve the correct texture and text color for this backpack's color
        ResourceLocation currentTex = BACKPACK_GUI_TEX;
        int textColor = 0xFFFFFF;
        boolean dropShadow = true;

        // The colour component chooses the nearest palette texture. Without it, the default
        // texture is used with a white, shadowed label.
        if (backpack.has(ModCoreDataComponents.MAIN_COLOR.get())) {
            int rgb = backpack.get(ModCoreDataComponents.MAIN_COLOR.get());
            BackpackColor matchedColor = BackpackColor.getClosest(rgb);
            currentTex = matchedColor.texture;
            textColor = matchedColor.textColor;
            dropShadow = matchedColor.dropShadow;
        }

        int guiLeft = screen.getGuiLeft();
        int guiTop = screen.getGuiTop();
        int totalSlots = handler.getSlots();
        int startSlot = currentPage * SLOTS_PER_PAGE;
        // The last page may be partial. If currentPage points past the last slot, the count is
        // clamped to 0 and no cells are drawn.
        int displaySlots = Math.min(totalSlots - startSlot, SLOTS_PER_PAGE);
        if (displaySlots < 0) displaySlots = 0;
        int rows = (int) Math.ceil((double) displaySlots / SLOT_COLS);

        int panelWidth = SLOT_COLS * 18 + 14;
        boolean hasPagination = totalSlots > SLOTS_PER_PAGE;
        // Example with 54 slots, 5 columns and 30 per page: page 0 shows 6 rows, so 108 + 24 + 20
        // = 152 px. Page 1 shows 24 slots in 5 rows, so 134 px.
        int panelHeight = rows * 18 + 24 + (hasPagination ? 20 : 0);

        //Panel position: left edge of vanilla panels (-panelWidth - GAP)
        int panelX = guiLeft - panelWidth - GAP;
        int panelY = guiTop + getSophisticatedOffset(screen); // Pushed down below Sophisticated's upgrade bars

        //1. Render panel background as a 9-slice of the 48px frame (border 5)
        RenderSystem.setShaderTexture(0, currentTex);

        // The 48×48 frame at texture (0,0) keeps 5 px borders, and its edges and centre stretch to
        // the panel size.
        render9Slice(g, currentTex, panelX, panelY, panelWidth, panelHeight, 0, 0, 48, 48, 5);

        //2. Slot cells
        // The 18x18 tile at (63,0)-(81,18), drawn one pixel up-left of each item position.
        final float slotU = 63.0f;
        final float slotV = 0.0f;

        // Tiles start one pixel up and left of each item position, so the 16 px item sits inside
        // the 18 px cell.
        for (int i = 0; i < displaySlots; i++) {
            int col = i % SLOT_COLS;
            int row = i / SLOT_COLS;
            int slotX = panelX + MARGIN_LEFT + col * 18 - 1;
            int slotY = panelY + MARGIN_TOP + row * 18 - 1;

            g.blit(currentTex, slotX, slotY, slotU, slotV, 18, 18, 256, 256);
        }

        //3. Pagination bar
        if (hasPagination) {
            // Example: 54 slots at 30 per page gives ceil(1.8) = 2 pages, shown as "1/2" on the
            // first page.
            int totalPages = (int) Math.ceil((double) totalSlots / SLOTS_PER_PAGE);
            String pageText = (currentPage + 1) + "/" + totalPages;
            int textWidth = mc.font.width(pageText);
            // The bar takes the bottom 20 px of the panel, and the text is centred in it 4 px
            // down.
            int yOffset = panelY + panelHeight - 20;

            g.drawString(mc.font, pageText,
                    panelX + panelWidth / 2 - textWidth / 2,
                    yOffset + 4, textColor, dropShadow);

            // Pagination arrows (14px at U=96/128)
            if (currentPage > 0) {
                // Window pixel coordinates are scaled to GUI coordinates, so they can be compared
                // with the panel geometry.
                double mXD = mc.mouseHandler.xpos() * mc.getWindow().getGuiScaledWidth() / mc.getWindow().getScreenWidth();
                double mYD = mc.mouseHandler.ypos() * mc.getWindow().getGuiScaledHeight() / mc.getWindow().getScreenHeight();
                boolean hoverPrev = mXD >= panelX + 10 && mXD <= panelX + 24 && mYD >= yOffset - 1 && mYD <= yOffset + 13;
                // Advance V by 14px if hovering
                int vOffset = hoverPrev ? 14 : 0;
                // The hovered arrow sprite sits 14 px below the normal one.
                g.blit(currentTex, panelX + 10, yOffset - 1, 96.0f, vOffset, 14, 14, 256, 256);
            }
            if (currentPage < totalPages - 1) {
                double mXD = mc.mouseHandler.xpos() * mc.getWindow().getGuiScaledWidth() / mc.getWindow().getScreenWidth();
                double mYD = mc.mouseHandler.ypos() * mc.getWindow().getGuiScaledHeight() / mc.getWindow().getScreenHeight();
                boolean hoverNext = mXD >= panelX + panelWidth - 24 && mXD <= panelX + panelWidth - 10 && mYD >= yOffset - 1 && mYD <= yOffset + 13;
                int vOffset = hoverNext ? 14 : 0;
                g.blit(currentTex, panelX + panelWidth - 24, yOffset - 1, 128.0f, vOffset, 14, 14, 256, 256);
            }
        }

        // Title label in the color matched to the texture
        String backpackName = backpack.getHoverName().getString();
        int nameWidth = mc.font.width(backpackName);
        // The title is centred horizontally at panelY + 6, inside the MARGIN_TOP area above the
        // first row.
        g.drawString(mc.font, backpackName, panelX + panelWidth / 2 - nameWidth / 2, panelY + 6, textColor, dropShadow);

        // Real slot items rendering
        double mXD = mc.mouseHandler.xpos() * mc.getWindow().getGuiScaledWidth() / mc.getWindow().getScreenWidth();
        double mYD = mc.mouseHandler.ypos() * mc.getWindow().getGuiScaledHeight() / mc.getWindow().getScreenHeight();
        int hoveredSlotIdx = -1;

        for (int i = 0; i < displaySlots; i++) {
            int globalIdx = startSlot + i;
            int col = i % SLOT_COLS;
            int row = i / SLOT_COLS;
            // These are item positions, without the -1 used for the tiles, matching where
            // updateSlotPositions puts injected slots.
            int slotX = panelX + MARGIN_LEFT + col * 18;
            int slotY = panelY + MARGIN_TOP + row * 18;

            ItemStack itemInSlot = handler.getStackInSlot(globalIdx);
            if (!itemInSlot.isEmpty()) {
                g.renderItem(itemInSlot, slotX, slotY);
                g.renderItemDecorations(mc.font, itemInSlot, slotX, slotY);
            }

            // Hover detection locally inside our panel without relying on vanilla .isHovered property
            if (mXD >= slotX && mXD < slotX + 16 && mYD >= slotY && mYD < slotY + 16) {
                hoveredSlotIdx = globalIdx;
                g.fill(slotX, slotY, slotX + 16, slotY + 16, 0x80FFFFFF);
            }
        }

        // Tooltip for the hovered panel slot
        if (hoveredSlotIdx >= 0) {
            ItemStack hoveredItem = handler.getStackInSlot(hoveredSlotIdx);
            if (!hoveredItem.isEmpty()) {
                g.renderTooltip(mc.font, hoveredItem, (int)mXD, (int)mYD);
            }
        }
    }

    /**
     * Replaces the contents of the client's current backpack handler with the given tag. A missing
     * player or backpack, or a handler that is not INBTSerializable, leaves everything unchanged.
     * mc.level must be present for the registry access.
     */
    public static void updateLocalBackpack(CompoundTag inventoryTag) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        ItemStack backpack = BackpackHelper.findPlayerBackpack(mc.player);
        if (backpack.isEmpty()) return;

        IItemHandler handler = backpack.getCapability(Capabilities.ItemHandler.ITEM);
        // The unchecked cast assumes the handler serialises to a CompoundTag.
        if (handler instanceof INBTSerializable) {
            // Updating the inventory serialized data directly on the client
            ((INBTSerializable<CompoundTag>) handler)
                    .deserializeNBT(mc.level.registryAccess(), inventoryTag);
        }
    }

    /**
     * Checks run in a fixed order: Sophisticated shift-click, the cycle arrows, Sophisticated
     * panel slots, then the page arrows. The first match cancels the event and ends the handler,
     * so vanilla never sees that click.
     */
    @SubscribeEvent
    public static void onMouseClicked(ScreenEvent.MouseButtonPressed.Pre event) {
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)) return;
        if (!isValidChestScreen(screen)) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        ItemStack backpack = BackpackHelper.findPlayerBackpack(mc.player);
        if (backpack.isEmpty()) return;

        int guiLeft = screen.getGuiLeft();
        int guiTop = screen.getGuiTop();
        int mouseX = (int) event.getMouseX();
        int mouseY = (int) event.getMouseY();

        boolean isSophisticated = screen.getClass().getName().startsWith("net.p3pp3rf1y.sophisticatedstorage");

        // --- SHIFT-CLICK INTERCEPTION ---
        // On Sophisticated Storage screens, shift-clicking an item outside the player inventory
        // asks the server to move it into the backpack.
        if (isSophisticated && currentlyDisplayed && Screen.hasShiftDown()) {
            Slot slot = screen.getSlotUnderMouse();
            // Only slots outside the player's own inventory that hold an item qualify. The menu
            // index of the slot goes to the server.
            if (slot != null && slot.container != mc.player.getInventory() && slot.hasItem()) {
                PacketDistributor.sendToServer(new MoveToBackpackPacket(slot.index));
                event.setCanceled(true);
                return;
            }
        }

        // Toggle button position, computed as in onScreenInit
        int bX = guiLeft;
        int bY = guiTop - 22;
        if (guiTop < 22) {
            bX = guiLeft - GAP - 20;
            int slots = (backpack.getCapability(Capabilities.ItemHandler.ITEM) != null) ? backpack.getCapability(Capabilities.ItemHandler.ITEM).getSlots() : 0;
            
            int displaySlots = Math.min(slots, SLOTS_PER_PAGE);
            int rows = (int) Math.ceil((double) displaySlots / SLOT_COLS);
            int actualPanelHeight = rows * 18 + 24 + (slots > SLOTS_PER_PAGE ? 20 : 0);
            
            int offset = getSophisticatedOffset(screen);
            bY = guiTop + offset + actualPanelHeight + 2;
        }

        // Cycle arrow clicks
        List<ItemStack> all = BackpackHelper.findAllPlayerBackpacks(mc.player);
        if (all.size() > 1) {
            // Hit areas: bX - 10 to bX (left arrow) and bX + 20 to bX + 30 (right arrow)
            if (mouseX >= bX - 10 && mouseX <= bX && mouseY >= bY && mouseY <= bY + 20) {
                cycleActiveBackpack(-1, screen);
                event.setCanceled(true);
                return;
            } else if (mouseX >= bX + 20 && mouseX <= bX + 30 && mouseY >= bY && mouseY <= bY + 20) {
                cycleActiveBackpack(1, screen);
                event.setCanceled(true);
                return;
            }
        }

        // --- BACKPACK CLICK INTERCEPTION ON SOPHISTICATED STORAGE ---
        if (isSophisticated && currentlyDisplayed) {
            IItemHandler handler = backpack.getCapability(Capabilities.ItemHandler.ITEM);
            if (handler != null) {
                // Recomputed here because the hit boxes below read SLOT_COLS and SLOTS_PER_PAGE.
                calculateDynamicLayout(screen);
                int totalSlots = handler.getSlots();
                int startSlot = currentPage * SLOTS_PER_PAGE;
                int displaySlots = Math.min(totalSlots - startSlot, SLOTS_PER_PAGE);
                if (displaySlots < 0) displaySlots = 0;

                int panelWidth = SLOT_COLS * 18 + 14;
                int panelX = guiLeft - panelWidth - GAP;
                int panelY = guiTop + getSophisticatedOffset(screen);

                for (int i = 0; i < displaySlots; i++) {
                    int globalIdx = startSlot + i;
                    int col = i % SLOT_COLS;
                    int row = i / SLOT_COLS;
                    int slotX = panelX + MARGIN_LEFT + col * 18;
                    int slotY = panelY + MARGIN_TOP + row * 18;

                    // The 16×16 box matches the drawn item area. globalIdx counts across pages, so
                    // the server gets the absolute slot.
                    if (mouseX >= slotX && mouseX < slotX + 16 && mouseY >= slotY && mouseY < slotY + 16) {
                        // Send interaction to server and cancel the vanilla click
                        boolean isShift = Screen.hasShiftDown();
                        int mouseButton = event.getButton();
                        PacketDistributor.sendToServer(
                                new BackpackInteractPacket(globalIdx, mouseButton, isShift)
                        );
                        event.setCanceled(true);
                        return;
                    }
                }
            }

            // Stop if the click was already handled
            if (event.isCanceled()) return;
        }

        if (!currentlyDisplayed) return;
        IItemHandler handler = backpack.getCapability(Capabilities.ItemHandler.ITEM);
        if (handler == null) return;

        calculateDynamicLayout(screen);
        int totalSlots = handler.getSlots();
        // A single-page backpack shows no arrows, so no page click is possible.
        if (totalSlots <= SLOTS_PER_PAGE) return;

        int panelWidth = SLOT_COLS * 18 + 14;
        int startSlot = currentPage * SLOTS_PER_PAGE;
        int displaySlots = Math.min(totalSlots - startSlot, SLOTS_PER_PAGE);
        if (displaySlots < 0) displaySlots = 0;
        int rows = (int) Math.ceil((double) displaySlots / SLOT_COLS);
        // This matches onScreenRender's height for a paged backpack, since this point is reached
        // only when paging exists.
        int panelHeight = rows * 18 + 24 + 20; // Add the height of the internal pagination bar

        int panelX = guiLeft - panelWidth - GAP;
        int panelY = guiTop + getSophisticatedOffset(screen);
        // The click area starts 16 px above the panel bottom and is 12 px tall, inside the 20 px
        // bar.
        int yOffset = panelY + panelHeight - 16;
        int totalPages = (int) Math.ceil((double) totalSlots / SLOTS_PER_PAGE);

        if (currentPage > 0 && mouseX >= panelX + 10 && mouseX <= panelX + 30 && mouseY >= yOffset && mouseY <= yOffset + 12) {
            currentPage--;
            // Injected slots follow the new page. Sophisticated screens have none, so there only
            // the next render reflects the change.
            updateSlotPositions(screen, true);
            event.setCanceled(true);
        } else if (currentPage < totalPages - 1 && mouseX >= panelX + panelWidth - 30 && mouseX <= panelX + panelWidth - 10 && mouseY >= yOffset && mouseY <= yOffset + 12) {
            currentPage++;
            updateSlotPositions(screen, true);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onMouseScrolled(ScreenEvent.MouseScrolled.Pre event) {
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)) return;
        if (!isValidChestScreen(screen)) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        ItemStack backpack = BackpackHelper.findPlayerBackpack(mc.player);
        if (backpack.isEmpty()) return;

        double scrollDelta = event.getScrollDeltaY();
        // A purely horizontal scroll is left to the screen.
        if (scrollDelta == 0) return;

        int guiLeft = screen.getGuiLeft();
        int guiTop = screen.getGuiTop();

        boolean isSophisticated = screen.getClass().getName().startsWith("net.p3pp3rf1y.sophisticatedstorage");

        // Toggle button position, computed as in onScreenInit
        int bX = guiLeft;
        int bY = guiTop - 22;
        if (guiTop < 22) {
            bX = guiLeft - GAP - 20;
            // The layout is refreshed here before the fallback button position uses it.
            calculateDynamicLayout(screen);
            int slots = (backpack.getCapability(Capabilities.ItemHandler.ITEM) != null) ? backpack.getCapability(Capabilities.ItemHandler.ITEM).getSlots() : 0;
            
            int displaySlots = Math.min(slots, SLOTS_PER_PAGE);
            int rows = (int) Math.ceil((double) displaySlots / SLOT_COLS);
            int actualPanelHeight = rows * 18 + 24 + (slots > SLOTS_PER_PAGE ? 20 : 0);
            
            int offset = getSophisticatedOffset(screen);
            bY = guiTop + offset + actualPanelHeight + 2;
        }

        int mouseX = (int) event.getMouseX();
        int mouseY = (int) event.getMouseY();

        // Changing backpacks by wheel over the toggle button
        if (Config.ENABLE_BACKPACK_SCROLL.get()) {
            // One box covers both arrows and the button, from bX - 10 to bX + 30.
            if (mouseX >= bX - 10 && mouseX <= bX + 30 && mouseY >= bY && mouseY <= bY + 20) {
                // Scrolling up, a positive delta, selects the previous backpack. Scrolling down
                // selects the next.
                cycleActiveBackpack(scrollDelta > 0 ? -1 : 1, screen);
                event.setCanceled(true);
                return;
            }
        }

        // Page change by wheel over the panel
        if (Config.ENABLE_PAGING_SCROLL.get() && currentlyDisplayed) {
            int panelWidth = SLOT_COLS * 18 + 14;
            int panelX = guiLeft - panelWidth - GAP;
            int panelY = guiTop + getSophisticatedOffset(screen);
            // The hit height always uses a full page plus the bar, so on a shorter last page the
            // box reaches below the drawn panel.
            int panelHeight = MAX_ROWS_PER_PAGE * 18 + 24 + 20;

            if (mouseX >= panelX && mouseX <= panelX + panelWidth && mouseY >= panelY && mouseY <= panelY + panelHeight) {
                IItemHandler handler = backpack.getCapability(Capabilities.ItemHandler.ITEM);
                if (handler != null) {
                    int totalSlots = handler.getSlots();
                    int totalPages = (int) Math.ceil((double) totalSlots / SLOTS_PER_PAGE);
                    // With one page the handler returns without cancelling, so the screen still
                    // receives the scroll.
                    if (totalPages <= 1) return;

                    // Scrolling up goes back a page and scrolling down goes forward. At the first
                    // or last page the event is not cancelled.
                    if (scrollDelta > 0 && currentPage > 0) {
                        currentPage--;
                        updateSlotPositions(screen, true);
                        event.setCanceled(true);
                    } else if (scrollDelta < 0 && currentPage < totalPages - 1) {
                        currentPage++;
                        updateSlotPositions(screen, true);
                        event.setCanceled(true);
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onMouseReleased(ScreenEvent.MouseButtonReleased.Pre event) {
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)) return;
        if (!isValidChestScreen(screen)) return;
        
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        ItemStack backpack = BackpackHelper.findPlayerBackpack(mc.player);
        if (backpack.isEmpty()) return;

        boolean isSophisticated = screen.getClass().getName().startsWith("net.p3pp3rf1y.sophisticatedstorage");
        // While the panel is shown on a Sophisticated screen, a release over its area is
        // cancelled, so the screen does not act on a release whose press went to the server as a
        // packet.
        if (isSophisticated && currentlyDisplayed) {
            int guiLeft = screen.getGuiLeft();
            int guiTop = screen.getGuiTop();
            int panelWidth = SLOT_COLS * 18 + 14;
            int panelX = guiLeft - panelWidth - GAP;
            int panelY = guiTop + getSophisticatedOffset(screen);
            int mouseX = (int) event.getMouseX();
            int mouseY = (int) event.getMouseY();

            int panelHeight = MAX_ROWS_PER_PAGE * 18 + 24 + 20;
            if (mouseX >= panelX && mouseX <= panelX + panelWidth && mouseY >= panelY && mouseY <= panelY + panelHeight) {
                event.setCanceled(true);
            }
        }
    }
}
