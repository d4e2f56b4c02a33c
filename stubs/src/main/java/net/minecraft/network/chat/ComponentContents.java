// Stand-in for Minecraft's ComponentContents: what one component says.
package net.minecraft.network.chat;

public interface ComponentContents {
    String text();
}
