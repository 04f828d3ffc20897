/*
 * Checks Util's picking and tag search against a MinecraftServer built on the path unused-world
 * and 42.
 */
package com.cybeza.biomespawnpoint_common_fabric.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

class UtilTest {
    private final MinecraftServer server = new MinecraftServer(Path.of("unused-world"), 42);

    @Test
    void pickSkipsEntriesTheRegistryLacks() {
        String onlyPlainsExists = "minecraft:no_such_biome\n#minecraft:no_such_tag\nNot An Id\nminecraft:plains";
        // Twenty seeds must each give plains, since the other entries are unknown or unparsable.
        // With nothing valid, the pick is null.
        for (int seed = 0; seed < 20; seed++) {
            assertEquals("minecraft:plains", Util.pickSpawnBiome(server.registryAccess(), onlyPlainsExists, new Random(seed)));
        }
        assertNull(Util.pickSpawnBiome(server.registryAccess(), "minecraft:no_such_biome", new Random()));
    }

    @Test
    void tagMatchesEachBiomeInIt() {
        Set<String> found = new HashSet<>();
        // Forty search centres, 1000 blocks apart along x. The biomes found must be exactly the
        // three forest biomes.
        for (int x = 0; x < 40000; x += 1000) {
            BlockPos pos = Util.findSpawnPos(server.overworld(), "#minecraft:is_forest", new BlockPos(x, 0, 0));
            found.add(server.overworld().getBiome(pos).unwrapKey().get().identifier().toString());
        }
        assertEquals(Set.of("minecraft:forest", "minecraft:birch_forest", "minecraft:dark_forest"), found);
    }
}
