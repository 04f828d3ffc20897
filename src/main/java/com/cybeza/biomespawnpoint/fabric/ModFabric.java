/*
 * Fabric entry point: it loads the biomespawnpoint settings into ConfigHandler, then registers the
 * biome spawn command on the dispatcher each time Fabric fires its command registration callback.
 */
package com.cybeza.biomespawnpoint.fabric;

import com.cybeza.biomespawnpoint_common_fabric.cmds.CommandBiomeSpawnPoint;
import com.cybeza.biomespawnpoint_common_fabric.config.ConfigHandler;
import com.natamus.collective_common_fabric.config.DuskConfig;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

public class ModFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        DuskConfig.init("biomespawnpoint", ConfigHandler.class);

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> CommandBiomeSpawnPoint.register(dispatcher));
    }

}
