/*
 * Hands Mod Menu a factory that, given the parent screen, opens the shared DuskConfig screen for
 * the "biomespawnpoint" config.
 */
package com.cybeza.biomespawnpoint.fabric.config;

import com.natamus.collective_common_fabric.config.DuskConfig;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public class IntegrateModMenu implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return (parent -> DuskConfig.DuskConfigScreen.getScreen(parent, "biomespawnpoint"));
    }

}
