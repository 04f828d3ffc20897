package com.cybeza.biomespawnpoint.forge.config;

import com.natamus.collective_common_forge.config.DuskConfig;

import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;

/**
 * Forge integration for the Forge in-game config screens.
 */
public class IntegrateForgeConfig {

    /**
     * Registers the config screen for the current mod.
     *
     * @param modLoadingContext The mod loading context object.
     */
    public static void registerScreen(ModLoadingContext modLoadingContext) {
        // The Minecraft argument is ignored. Only the screen the player came from is passed on,
        // and "biomespawnpoint" picks the DuskConfig config.
        modLoadingContext.registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class, () -> new ConfigScreenHandler.ConfigScreenFactory((mc, screen) -> DuskConfig.DuskConfigScreen.getScreen(screen, "biomespawnpoint")));
    }

}
