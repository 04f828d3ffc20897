/*
 * Forge entry point, which Forge builds for the @Mod id. It loads the biomespawnpoint settings
 * into ConfigHandler, adds the config screen through IntegrateForgeConfig, and registers the biome
 * spawn command whenever Forge fires its command registration event.
 */
package com.cybeza.biomespawnpoint.forge;

import com.cybeza.biomespawnpoint.forge.config.IntegrateForgeConfig;
import com.cybeza.biomespawnpoint_common_forge.cmds.CommandBiomeSpawnPoint;
import com.cybeza.biomespawnpoint_common_forge.config.ConfigHandler;
import com.natamus.collective_common_forge.config.DuskConfig;

import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;

@Mod("biomespawnpoint")
public class ModForge {

    public ModForge() {
        DuskConfig.init("biomespawnpoint", ConfigHandler.class);
        IntegrateForgeConfig.registerScreen(ModLoadingContext.get());

        RegisterCommandsEvent.BUS.addListener(event -> CommandBiomeSpawnPoint.register(event.getDispatcher()));
    }

}
