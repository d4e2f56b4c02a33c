// Stand-in for Minecraft's CraftingScreen, with its recipe book.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.client.gui.screens.recipebook.RecipeUpdateListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.CraftingMenu;

public class CraftingScreen extends AbstractContainerScreen<CraftingMenu> implements RecipeUpdateListener {
    /**
     * Only an open flag; Minecraft's also lists recipes and shifts the screen.
     */
    private final RecipeBookComponent recipeBookComponent = new RecipeBookComponent();

    public CraftingScreen(CraftingMenu menu, Inventory inventory, Component title) {
        super(menu, title);
    }

    @Override
    public RecipeBookComponent getRecipeBookComponent() {
        return recipeBookComponent;
    }
}
