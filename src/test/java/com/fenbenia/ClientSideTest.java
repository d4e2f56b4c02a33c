/*
 * Drives the client through the example host's text commands and checks what the mod shows. It
 * covers how many backpack slots are injected into a menu and where they sit, and how the toggle
 * button, page arrows, wheel and backpack-switch arrows change ClientEventHandler state. It also
 * checks what a rendered frame draws, and how storage screens, which get no injected slots, send
 * clicks through the mod's own packets. Render output is compared as text lines, so the
 * coordinates and scales in the expected strings must match exactly.
 */
package com.fenbenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenbenia.client.BackpackSlotItemHandler;
import com.fenbenia.client.ClientEventHandler;
import com.fenbenia.client.FakeBackpackSlot;
import com.fenbenia.util.BackpackHelper;
import com.fenbenia.util.IBackpackPanelMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.p3pp3rf1y.sophisticatedcore.init.ModCoreDataComponents;

import org.junit.jupiter.api.Test;

/** The client side (panel layout, toggle, drawing, pages, switching, storage screens, labels). */
class ClientSideTest extends HostTest {
    /**
     * Gives one netherite backpack; later checks show it has 120 slots.
     */
    private static final String NETHERITE = "give sophisticatedbackpacks:netherite_backpack 1 color=3C44AA";
    /**
     * The toggle button sits at 232,74 and is 20 by 20, so this point (240,80) falls inside it.
     */
    private static final String TOGGLE = "click 240 80";

    private Slot slot(int index) {
        return host.player.containerMenu.slots.get(index);
    }

    private boolean serverPanelFlag() {
        // Reads the server menu's panel flag on the server thread, which shows whether a
        // ToggleBackpackPacket arrived.
        return onServer(() -> ((IBackpackPanelMenu) host.serverPlayer.containerMenu).fenbenia$isBackpackPanelOpen());
    }

    private long injectedSlots() {
        // Counts injected slots by type, so slots parked off screen are counted too.
        return host.player.containerMenu.slots.stream().filter(s -> s instanceof BackpackSlotItemHandler).count();
    }

    /** The draws from the panel's frame (its top-left corner blit) on, leaving out the screen's own. */
    private List<String> panelDraws(String corner) {
        List<String> frame = host.render();
        // If the panel is hidden or drawn with another colour's texture, the index is -1 and the
        // assertion prints the whole frame.
        int start = frame.indexOf("blit fenbenia:textures/gui/" + corner + " size 5x5 from 0,0 5x5");
        assertTrue(start >= 0, "no panel frame " + corner + " in " + frame);
        return frame.subList(start, frame.size());
    }

    @Test
    void layoutFitsTheFreeSpaceAndSlotsAreInjectedOnce() {
        run(NETHERITE);
        assertTrue(run("open chest").contains("  sent ToggleBackpackPacket"), "server not told the panel state");
        // At the default window size there are 10 columns and 6 rows, so a page holds 60 slots and
        // the 120-slot backpack needs two pages.
        assertEquals(List.of(10, 6), List.of(ClientEventHandler.SLOT_COLS, ClientEventHandler.MAX_ROWS_PER_PAGE));
        assertEquals(120, injectedSlots());

        run("window 400 360"); // guiLeft 112: room for 5 columns
        // Only the width changed, so the row count stays at 6.
        assertEquals(List.of(5, 6), List.of(ClientEventHandler.SLOT_COLS, ClientEventHandler.MAX_ROWS_PER_PAGE));
        run("window 640 360");
        assertEquals(120, injectedSlots());
        // 183 is 63 chest-menu slots plus 120 injected ones; resizing twice does not inject the
        // slots again.
        assertEquals(183, host.player.containerMenu.slots.size());
    }

    @Test
    void buttonAboveTheGuiOrBelowThePanelWhenNoRoomAbove() {
        run(NETHERITE, "open chest");
        assertTrue(host.render().contains("blit fenbenia:textures/gui/button.png at 232,74 size 20x20 from 0,0 20x20"));

        // With only 5 rows, the button moves below the panel, to 208,152.
        run("window 640 200"); // guiTop 16: 5 rows, 50 a page, panel 134 high
        assertEquals(5, ClientEventHandler.MAX_ROWS_PER_PAGE);
        assertTrue(host.render().contains("blit fenbenia:textures/gui/button.png at 208,152 size 20x20 from 0,0 20x20"));
        // A click at 215,160 lands inside the moved button and shows the panel.
        run("click 215 160");
        assertTrue(ClientEventHandler.currentlyDisplayed);
    }

    @Test
    void noSlotsInjectedOnStorageScreens() {
        run(NETHERITE, "open storage iron");
        assertEquals(0, injectedSlots());
    }

    @Test
    void buttonShowsAndHidesThePanel() {
        run(NETHERITE, "open chest", TOGGLE);
        // Slot 63 is the first injected slot (backpack slot 0). While shown, it sits at -190,18
        // relative to the gui.
        assertEquals(List.of(-190, 18), List.of(slot(63).x, slot(63).y));
        assertTrue(serverPanelFlag());

        run(TOGGLE);
        // Hidden slots are parked at x -9999 instead of being removed, so the menu's slot count
        // stays the same.
        assertEquals(-9999, slot(63).x);
        assertFalse(ClientEventHandler.currentlyDisplayed);
        assertFalse(serverPanelFlag());
    }

    @Test
    void openRecipeBookHidesThePanel() {
        run(NETHERITE, "open crafting", TOGGLE, "recipebook", "render");
        assertEquals(-9999, slot(46).x); // first injected slot of the crafting menu
        assertFalse(serverPanelFlag());
        assertTrue(host.render().stream().noneMatch(d -> d.contains("blue_backpack_gui")));

        // Closing the recipe book brings the panel back and sets the server flag again.
        run("recipebook", "render");
        assertTrue(serverPanelFlag());
        assertEquals(-190, slot(46).x);
    }

    @Test
    void panelDrawnInTheNearestColourWithItemsPagesAndHover() {
        // This colour value differs from NETHERITE's, yet the same blue texture is expected. Menu
        // slot 64 is backpack slot 1, and the cursor is moved over it.
        run("give sophisticatedbackpacks:netherite_backpack 1 color=3B45A9", "open chest", TOGGLE,
                "put 64 minecraft:stone 5", "move 62 116");
        List<String> panel = panelDraws("blue_backpack_gui.png at 34,96");
        assertTrue(panel.containsAll(List.of(
                "text \"Netherite Backpack\" at 77.0,102.0 scale 1.00 color ffffff shadow",
                "blit fenbenia:textures/gui/blue_backpack_gui.png at 41,113 size 18x18 from 63,0 18x18",
                "item minecraft:stone at 60,114",
                "text \"5\" at 71.0,123.0 scale 1.00 color ffffff shadow",
                "text \"1/2\" at 122.0,232.0 scale 1.00 color ffffff shadow",
                "fill 60,114 to 76,130 color 80ffffff",
                "tooltip \"Stone\" at 62,116")), panel.toString());
    }

    @Test
    void pageArrowsTurnPagesAndSlotsFollow() {
        // The right arrow at 210,236 turns to page 1, where menu slot 123 (63 + 60) takes the
        // place slot 63 had.
        run(NETHERITE, "open chest", TOGGLE, "click 210 236");
        assertEquals(1, ClientEventHandler.currentPage);
        assertEquals(-9999, slot(63).x);
        assertEquals(List.of(-190, 18), List.of(slot(123).x, slot(123).y)); // backpack slot 60
        assertTrue(panelDraws("blue_backpack_gui.png at 34,96").contains("text \"2/2\" at 122.0,232.0 scale 1.00 color ffffff shadow"));

        // On the last page the right arrow does nothing.
        run("click 210 236"); // no page 3
        assertEquals(1, ClientEventHandler.currentPage);
        run("click 50 236");
        assertEquals(0, ClientEventHandler.currentPage);
        assertEquals(-190, slot(63).x);
        assertEquals(-9999, slot(123).x);
    }

    @Test
    void wheelTurnsPagesOnlyWhenEnabled() {
        run(NETHERITE, "open chest", TOGGLE);
        // With paging by wheel disabled, the mod passes the scroll on to the screen unchanged.
        assertEquals(List.of("> scroll 100 150 -1", "  scroll passed to the screen"), run("scroll 100 150 -1"));
        assertEquals(0, ClientEventHandler.currentPage);

        // Once enabled, a downward scroll (-1) turns to the next page and an upward scroll (1)
        // turns back.
        run("config enablePagingScroll true", "scroll 100 150 -1");
        assertEquals(1, ClientEventHandler.currentPage);
        assertEquals(-190, slot(123).x);
        run("scroll 100 150 1");
        assertEquals(0, ClientEventHandler.currentPage);
    }

    /**
     * Checks the client's active index, that the page is reset to 0, and the shown backpack's
     * size. Matching STORAGE_IDs show the server switched to the same backpack.
     */
    private void assertActive(int index, int slots) {
        assertEquals(index, ClientEventHandler.activeBackpackIndex);
        assertEquals(0, ClientEventHandler.currentPage);
        ItemStack shown = BackpackHelper.findPlayerBackpack(host.player);
        assertEquals(slots, shown.getCapability(Capabilities.ItemHandler.ITEM).getSlots());
        Integer serverId = onServer(() -> BackpackHelper.findPlayerBackpack(host.serverPlayer).get(ModCoreDataComponents.STORAGE_ID));
        assertEquals(shown.get(ModCoreDataComponents.STORAGE_ID), serverId);
    }

    @Test
    void arrowsAndWheelBesideTheButtonSwitchBackpackWrappingRound() {
        run(NETHERITE, "give sophisticatedbackpacks:backpack 1 color=B02E26", "give sophisticatedbackpacks:iron_backpack 1",
                "open chest", TOGGLE, "click 210 236");
        assertEquals(1, ClientEventHandler.currentPage);

        // The three backpacks are indices 0 to 2; the left arrow from 0 wraps round to 2.
        assertTrue(run("click 225 80").contains("  sent ActiveBackpackPacket")); // left arrow: 0 -> 2
        assertActive(2, 54);
        run("click 258 80"); // right arrow: 2 -> 0
        assertActive(0, 120);
        // Over the button, the wheel switches backpacks instead of pages.
        run("scroll 240 80 -1"); // wheel down over the button: next
        assertActive(1, 27);
        // Menu slot 90 (63 + 27) is the first slot past the 27-slot backpack, so it is parked.
        assertEquals(-9999, slot(63 + 27).x); // past the small backpack's size
        assertTrue(panelDraws("red_backpack_gui.png at 34,96").contains("text \"Backpack\" at 107.0,102.0 scale 1.00 color ffffff shadow"));
        run("scroll 240 80 1");
        assertActive(0, 120);
    }

    @Test
    void storagePanelSitsLowerByTier() {
        run(NETHERITE, "open storage iron", TOGGLE);
        // Storage screens move the panel down from 96 by an amount that depends on the storage
        // tier.
        panelDraws("blue_backpack_gui.png at 34,144"); // 96 + 48
        run("close", "open storage gold");
        panelDraws("blue_backpack_gui.png at 34,162"); // 96 + 66
    }

    @Test
    void storagePanelClickGoesThroughTheModsPacketAndReleaseIsSwallowed() {
        run(NETHERITE, "open chest", "put 63 minecraft:stone 5", "close", "open storage iron", TOGGLE);
        // Storage screens have no injected slots, so the mod takes the press itself and asks the
        // server through BackpackInteractPacket. Both sides end up carrying the 5 stone.
        List<String> out = run("click 43 163"); // backpack slot 0
        assertTrue(out.containsAll(List.of("  press taken by the mod", "  sent BackpackInteractPacket")), out.toString());
        assertEquals("5 minecraft:stone", host.player.containerMenu.getCarried().toString());
        assertEquals("5 minecraft:stone", onServer(() -> host.serverPlayer.containerMenu.getCarried().toString()));
        assertTrue(clientBackpack(0).getStackInSlot(0).isEmpty());
        // The matching release is consumed by the mod as well.
        assertTrue(run("release 43 163").contains("  release taken by the mod"));
    }

    @Test
    void storageShiftClickMovesIntoTheBackpack() {
        run(NETHERITE, "open storage iron", TOGGLE, "put 0 minecraft:diamond 3");
        // A shift-click on inventory slot 0 sends MoveToBackpackPacket, and the 3 diamonds land in
        // backpack slot 0 on both sides.
        assertTrue(run("click 241 115 shift").contains("  sent MoveToBackpackPacket"));
        assertEquals("3 minecraft:diamond", serverBackpack(0).getStackInSlot(0).toString());
        assertEquals("3 minecraft:diamond", clientBackpack(0).getStackInSlot(0).toString());
        assertTrue(slot(0).getItem().isEmpty());
    }

    private List<String> label(int count) {
        GuiGraphics graphics = new GuiGraphics();
        graphics.renderItemDecorations(host.minecraft.font, new ItemStack(Items.STONE, count), 10, 10);
        return graphics.bufferSource().drawn;
    }

    @Test
    void largeCountLabelsAreScaledAndCommaFormatted() {
        // Counts from 100 up are drawn smaller and comma-grouped: 0.75 scale for "100", 0.60 for
        // "24,997". A blank text is drawn after them, while 99 stays at full scale.
        String blank = "text \" \" at 21.0,19.0 scale 1.00 color ffffff shadow";
        assertEquals(List.of("text \"99\" at 15.0,19.0 scale 1.00 color ffffff shadow"), label(99));
        assertEquals(List.of("text \"100\" at 13.5,21.3 scale 0.75 color ffffff shadow", blank), label(100));
        assertEquals(List.of("text \"24,997\" at 5.4,22.6 scale 0.60 color ffffff shadow", blank), label(24997));
    }

    @Test
    void fakeSlotShowsTheActiveBackpacksItem() {
        run(NETHERITE, "give sophisticatedbackpacks:backpack 1", "open chest", "put 93 minecraft:stone 5");
        // This fake slot reads index 30 of the active backpack, which is menu slot 93 (63 + 30) of
        // the chest.
        FakeBackpackSlot fake = new FakeBackpackSlot(30, 0, 0);
        assertEquals("5 minecraft:stone", fake.getItem().toString());
        // The 27-slot backpack has no index 30, so the fake slot shows nothing.
        run("click 258 80"); // the 27-slot backpack becomes active
        assertTrue(fake.getItem().isEmpty());
        assertFalse(fake.hasItem());
    }
}
