/*
 * Entry point of the mod. The constructor registers the client config spec with the mod container
 * and subscribes commonSetup to the mod event bus. When common setup fires, that listener only
 * writes one log line.
 */
package com.fenbenia;

import com.mojang.logging.LogUtils;
import com.fenbenia.config.Config;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import org.slf4j.Logger;

@Mod(FenbeNia.MODID)
public class FenbeNia {
    public static final String MODID = "fenbenia";
    public static final Logger LOGGER = LogUtils.getLogger();

    public FenbeNia(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.CLIENT, Config.CLIENT_CONFIG);
        modEventBus.addListener(this::commonSetup);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("Sophisticated GUI Setup Complete");
    }
}
