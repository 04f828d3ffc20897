/*
 * Turns the line-based spawn list into a world spawn. Commands edit the text with
 * setSpawnBiomeEnabled. A spawn is then found by chaining: pickSpawnBiome draws an entry,
 * getSpawnLevel finds a level that can generate it, findSpawnPos searches that level, and
 * setWorldSpawn stores the result. A null pick passes through as the overworld and a null
 * position, so only the position needs a null check. isSpawnBiome builds the match that both
 * searches use.
 */
package com.cybeza.biomespawnpoint_common_forge.util;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * The spawn biome list is one string with an entry a line: a biome id, or a tag id after '#'.
 */
public class Util {

    /**
     * Splits on line feeds, trims each line and drops blank ones. So "" gives an empty list, and "
     * a\r\n\nb" gives [a, b]; the trim also removes a trailing '\r'.
     */
    public static List<String> getSpawnBiomeEntries(String spawnBiomes) {
        List<String> entries = new ArrayList<>();
        for (String entry : spawnBiomes.split("\n")) {
            if (!entry.isBlank()) {
                entries.add(entry.trim());
            }
        }
        return entries;
    }

    public static List<String> getEnabledSpawnBiomes(String spawnBiomes) {
        return getSpawnBiomeEntries(spawnBiomes);
    }

    /**
     * Rebuilds the text from the parsed entries, so every save also drops blank lines and padding.
     * The given entry is compared untrimmed. For example, "a\n\nb" with c enabled gives "a\nb\nc".
     */
    public static String setSpawnBiomeEnabled(String spawnBiomes, String spawnBiome, boolean enable) {
        List<String> entries = getSpawnBiomeEntries(spawnBiomes);
        if (!enable) {
            entries.remove(spawnBiome);
        }
        else if (!entries.contains(spawnBiome)) {
            entries.add(spawnBiome);
        }
        return String.join("\n", entries);
    }

    // Draws, with the given random alone, one of the entries the registry holds; null when none.
    public static String pickSpawnBiome(RegistryAccess registryAccess, String spawnBiomes, Random random) {
        Registry<Biome> biomeRegistry = registryAccess.lookupOrThrow(Registries.BIOME);
        List<String> existingEntries = new ArrayList<>();
        for (String entry : getEnabledSpawnBiomes(spawnBiomes)) {
            // Removing every '#' lets one parse serve both biomes and tags. tryParse gives null
            // for text that is not an id, such as "Not An Id", and that entry is skipped.
            Identifier identifier = Identifier.tryParse(entry.replace("#", ""));
            if (identifier != null && (entry.startsWith("#") ? biomeRegistry.get(TagKey.create(Registries.BIOME, identifier)).isPresent() : biomeRegistry.containsKey(ResourceKey.create(Registries.BIOME, identifier)))) {
                existingEntries.add(entry);
            }
        }
        return existingEntries.isEmpty() ? null : existingEntries.get(random.nextInt(existingEntries.size()));
    }

    // The level whose generator can produce the biome or tag, else the overworld.
    public static ServerLevel getSpawnLevel(MinecraftServer server, String spawnBiome) {
        if (spawnBiome != null) {
            // The first level in server order whose biome source can yield a match wins, so a tag
            // that spans several levels lands in the earliest of them.
            for (ServerLevel serverLevel : server.getAllLevels()) {
                if (serverLevel.getChunkSource().getGenerator().getBiomeSource().possibleBiomes().stream().anyMatch(isSpawnBiome(spawnBiome))) {
                    return serverLevel;
                }
            }
        }
        return server.overworld();
    }

    // The surface position of the biome or tag nearest the search centre; null when none.
    public static BlockPos findSpawnPos(ServerLevel serverLevel, String spawnBiome, BlockPos searchCenter) {
        if (spawnBiome == null) {
            return null;
        }
        // Searches up to 6400 blocks from the centre, sampling every 32 blocks across and every 64
        // vertically. Null means nothing matched in that range.
        Pair<BlockPos, Holder<Biome>> found = serverLevel.findClosestBiome3d(isSpawnBiome(spawnBiome), searchCenter, 6400, 32, 64);
        if (found == null) {
            return null;
        }
        int x = found.getFirst().getX();
        int z = found.getFirst().getZ();
        // Only x and z are kept, because the found y is a sampled height. The spawn goes to the
        // world-surface heightmap height of that column.
        return new BlockPos(x, serverLevel.getHeight(Heightmap.Types.WORLD_SURFACE, x, z), z);
    }

    public static void setWorldSpawn(ServerLevel serverLevel, BlockPos spawnPos) {
        serverLevel.setDefaultSpawnPos(spawnPos, 0.0F);
    }

    private static Predicate<Holder<Biome>> isSpawnBiome(String spawnBiome) {
        Identifier identifier = Identifier.tryParse(spawnBiome.replace("#", ""));
        if (spawnBiome.startsWith("#")) {
            TagKey<Biome> tag = TagKey.create(Registries.BIOME, identifier);
            return biome -> biome.is(tag);
        }
        return biome -> biome.is(identifier);
    }
}
