/*
 * Stores the spawn list as the text file biomespawnpoint.txt in the world's root folder, as the
 * one string that Util edits. A read gives the whole file, or "" when the file is absent, and a
 * write replaces the file. Both turn an IOException into an UncheckedIOException.
 */
package com.cybeza.biomespawnpoint_common_fabric.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * The world's spawn biome list, kept in its save folder; empty without the file.
 */
public class SpawnBiomeFiles {

    private static Path getSpawnBiomesFile(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve("biomespawnpoint.txt");
    }

    public static String getSpawnBiomesForWorld(MinecraftServer server) {
        Path file = getSpawnBiomesFile(server);
        try {
            return Files.exists(file) ? Files.readString(file) : "";
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void saveSpawnBiomesForWorld(MinecraftServer server, String spawnBiomes) {
        Path file = getSpawnBiomesFile(server);
        try {
            // The world folder may not exist yet, so its directories are made before the write.
            Files.createDirectories(file.getParent());
            Files.writeString(file, spawnBiomes);
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
