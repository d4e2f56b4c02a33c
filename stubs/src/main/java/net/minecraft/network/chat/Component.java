// Stand-in for Minecraft's Component: text contents with siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.contents.TranslatableContents;

public class Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();

    private Component(ComponentContents contents) {
        this.contents = contents;
    }

    public static Component empty() {
        return literal("");
    }

    public static Component literal(String text) {
        return new Component(() -> text);
    }

    public static Component translatable(String key) {
        return new Component(new TranslatableContents(key));
    }

    public ComponentContents getContents() {
        return contents;
    }

    public List<Component> getSiblings() {
        return siblings;
    }

    /**
     * Translatable parts give their key here, while Minecraft gives the translated text.
     */
    public String getString() {
        StringBuilder text = new StringBuilder(contents.text());
        siblings.forEach(sibling -> text.append(sibling.getString()));
        return text.toString();
    }
}
