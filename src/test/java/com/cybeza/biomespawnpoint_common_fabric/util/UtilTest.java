package com.cybeza.biomespawnpoint_common_fabric.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import org.junit.jupiter.api.Test;

class UtilTest {
    private final MinecraftServer server = new MinecraftServer(Path.of("unused-world"), 42);

    @Test
    void listStringKeepsEntriesThroughEnableAndDisable() {
        String spawnBiomes = Util.setSpawnBiomeEnabled("", "minecraft:plains", true);
        spawnBiomes = Util.setSpawnBiomeEnabled(spawnBiomes, "#minecraft:is_forest", true);
        spawnBiomes = Util.setSpawnBiomeEnabled(spawnBiomes, "minecraft:plains", true);
        assertEquals(List.of("minecraft:plains", "#minecraft:is_forest"), Util.getSpawnBiomeEntries(spawnBiomes));
        spawnBiomes = Util.setSpawnBiomeEnabled(spawnBiomes, "minecraft:plains", false);
        assertEquals(List.of("#minecraft:is_forest"), Util.getEnabledSpawnBiomes(spawnBiomes));
    }

    @Test
    void pickSkipsEntriesTheRegistryLacksAndRepeatsForOneSeed() {
        String onlyPlainsExists = "minecraft:no_such_biome\n#minecraft:no_such_tag\nNot An Id\nminecraft:plains";
        for (int seed = 0; seed < 20; seed++) {
            assertEquals("minecraft:plains", Util.pickSpawnBiome(server.registryAccess(), onlyPlainsExists, new Random(seed)));
        }
        assertNull(Util.pickSpawnBiome(server.registryAccess(), "minecraft:no_such_biome", new Random()));
        String several = "minecraft:plains\n#minecraft:is_forest\nminecraft:desert\n#minecraft:is_nether";
        assertEquals(Util.pickSpawnBiome(server.registryAccess(), several, new Random(7)), Util.pickSpawnBiome(server.registryAccess(), several, new Random(7)));
    }

    @Test
    void tagMatchesEachBiomeInIt() {
        Set<String> found = new HashSet<>();
        for (int x = 0; x < 40000; x += 1000) {
            BlockPos pos = Util.findSpawnPos(server.overworld(), "#minecraft:is_forest", new BlockPos(x, 0, 0));
            found.add(server.overworld().getBiome(pos).unwrapKey().get().identifier().toString());
        }
        assertEquals(Set.of("minecraft:forest", "minecraft:birch_forest", "minecraft:dark_forest"), found);
        ServerLevel nether = Util.getSpawnLevel(server, "#minecraft:is_nether");
        assertNotSame(server.overworld(), nether);
        BlockPos netherPos = Util.findSpawnPos(nether, "#minecraft:is_nether", new BlockPos(0, 0, 0));
        assertTrue(nether.getBiome(netherPos).is(TagKey.create(Registries.BIOME, Identifier.withDefaultNamespace("is_nether"))));
    }
}
