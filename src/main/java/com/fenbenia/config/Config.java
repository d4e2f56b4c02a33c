/*
 * Builds the client config spec in a static block. Both toggles sit under one "GUI Settings"
 * section: paging scroll defaults to off and backpack-switch scroll defaults to on. The push and
 * pop calls bracket that section, and build runs last so that CLIENT_CONFIG contains both values.
 */
package com.fenbenia.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    public static final ModConfigSpec.Builder CLIENT_BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec CLIENT_CONFIG;

    public static final ModConfigSpec.BooleanValue ENABLE_PAGING_SCROLL;
    public static final ModConfigSpec.BooleanValue ENABLE_BACKPACK_SCROLL;

    static {
        CLIENT_BUILDER.push("GUI Settings");
        ENABLE_PAGING_SCROLL = CLIENT_BUILDER
                .comment("Enable scrolling with the mouse wheel over the GUI to change pages.")
                .define("enablePagingScroll", false);
        ENABLE_BACKPACK_SCROLL = CLIENT_BUILDER
                .comment("Enable scrolling with the mouse wheel over the backpack button to switch active backpack.")
                .define("enableBackpackScroll", true);
        CLIENT_BUILDER.pop();
        CLIENT_CONFIG = CLIENT_BUILDER.build();
    }
}
