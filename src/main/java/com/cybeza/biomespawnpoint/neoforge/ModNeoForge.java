/*
 * NeoForge entry point: it loads the biomespawnpoint settings into ConfigHandler and registers the
 * biome spawn command on each RegisterCommandsEvent. Unlike Forge, it registers no config screen.
 */
package com.cybeza.biomespawnpoint.neoforge;

import com.cybeza.biomespawnpoint_common_neoforge.cmds.CommandBiomeSpawnPoint;
import com.cybeza.biomespawnpoint_common_neoforge.config.ConfigHandler;
import com.natamus.collective_common_neoforge.config.DuskConfig;

import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod("biomespawnpoint")
public class ModNeoForge {

    public ModNeoForge() {
        DuskConfig.init("biomespawnpoint", ConfigHandler.class);

        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> CommandBiomeSpawnPoint.register(event.getDispatcher()));
    }

}
