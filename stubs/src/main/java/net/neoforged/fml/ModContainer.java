// Stand-in for NeoForge's ModContainer: a loaded mod, its event bus and its configs.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(IEventBus eventBus) {
        this.eventBus = eventBus;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        // Kept in memory only; NeoForge also loads and saves its file.
        configs.add(new ModConfig(type, spec));
    }

    public List<ModConfig> getConfigs() {
        return configs;
    }
}
