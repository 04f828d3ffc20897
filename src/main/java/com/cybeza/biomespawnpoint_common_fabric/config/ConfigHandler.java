package com.cybeza.biomespawnpoint_common_fabric.config;

import com.natamus.collective_common_fabric.config.DuskConfig;

public class ConfigHandler extends DuskConfig {
    // repick draws its search centre with nextInt(2r + 1), which throws on a negative radius, so the
    // radius is kept at zero or more.
    @Entry(min = 0, max = 1000000) public static int biomeSearchRadius = 1000;
}
