// Stand-in for Minecraft's RecipeUpdateListener: a screen with a recipe book.
package net.minecraft.client.gui.screens.recipebook;

public interface RecipeUpdateListener {
    RecipeBookComponent getRecipeBookComponent();
}
