package com.cybeza.biomespawnpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.level.storage.LevelResource;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import standin.Host;

/** Each job of the mod, run through the stand-in host as its start command runs it. */
class JobsTest {
    @Retention(RetentionPolicy.RUNTIME)
    @ParameterizedTest
    @ValueSource(strings = {"fabric", "forge", "neoforge"})
    @interface OnEachLoader {
    }

    private static final Path CONFIG = Path.of("config", "biomespawnpoint.json");

    private static Host start(String loader) throws Exception {
        return new Host(loader, Files.createTempDirectory(Files.createDirectories(Path.of("worlds")), loader), 42);
    }

    private static String spawnBiomesFile(Host host) throws Exception {
        Path file = host.server.getWorldPath(LevelResource.ROOT).resolve("biomespawnpoint.txt");
        return Files.exists(file) ? Files.readString(file) : "";
    }

    @OnEachLoader
    void loadingRegistersBothNamesAndLoadsTheConfig(String loader) throws Exception {
        Files.deleteIfExists(CONFIG);
        Host host = start(loader);
        assertTrue(Files.readString(CONFIG).contains("\"biomeSearchRadius\""));
        assertTrue(host.type("bsp").contains(" /bsp repick"));
        assertTrue(host.type("/biomespawnpoint usage").contains(" /biomespawnpoint repick"));
    }

    @OnEachLoader
    void enableAddsSavesAndShowsTheList(String loader) throws Exception {
        Host host = start(loader);
        host.type("bsp enable minecraft:plains");
        assertEquals(List.of("", "Enabled #minecraft:is_forest as a spawn biome. Spawn biomes:", " minecraft:plains", " #minecraft:is_forest"), host.type("bsp enable #minecraft:is_forest"));
        assertEquals("minecraft:plains\n#minecraft:is_forest", spawnBiomesFile(host));
    }

    @OnEachLoader
    void enableRefusesUnknownMalformedAndEnabledEntries(String loader) throws Exception {
        Host host = start(loader);
        host.type("bsp enable minecraft:plains");
        assertEquals(List.of("", "Unknown biome or biome tag: minecraft:no_such_biome"), host.type("bsp enable minecraft:no_such_biome"));
        assertEquals(List.of("", "Unknown biome or biome tag: #minecraft:no_such_tag"), host.type("bsp enable #minecraft:no_such_tag"));
        assertEquals(List.of("Invalid ID: Plains!"), host.type("bsp enable Plains!"));
        assertEquals(List.of("", "minecraft:plains is already enabled as a spawn biome."), host.type("bsp enable minecraft:plains"));
        assertEquals("minecraft:plains", spawnBiomesFile(host));
    }

    @OnEachLoader
    void disableRemovesSavesAndShowsTheList(String loader) throws Exception {
        Host host = start(loader);
        host.type("bsp enable minecraft:plains");
        assertEquals(List.of("", "Disabled minecraft:plains as a spawn biome. Spawn biomes:", " N/A"), host.type("bsp disable minecraft:plains"));
        assertEquals("", spawnBiomesFile(host));
        assertEquals(List.of("", "minecraft:plains is already disabled as a spawn biome."), host.type("bsp disable minecraft:plains"));
    }

    @OnEachLoader
    void suggestionsOfferWhatEachSubcommandTakes(String loader) throws Exception {
        Host host = start(loader);
        host.type("bsp enable minecraft:plains");
        host.type("bsp enable #minecraft:is_forest");
        assertEquals(List.of("#minecraft:is_forest", "minecraft:plains"), host.type("bsp disable \t"));
        List<String> toEnable = host.type("bsp enable \t");
        assertTrue(toEnable.contains("minecraft:forest") && toEnable.contains("minecraft:the_void"));
        assertFalse(toEnable.contains("minecraft:plains"));
    }

    @OnEachLoader
    void repickMovesTheSpawnIntoTheLevelThatGeneratesTheBiome(String loader) throws Exception {
        Host host = start(loader);
        host.type("bsp enable #minecraft:is_nether");
        List<String> reply = host.type("bsp repick");
        BlockPos spawn = host.server.findRespawnDimension().getSharedSpawnPos();
        assertEquals(List.of("", "Moved the world spawn.", " Position: " + spawn.getX() + " " + spawn.getY() + " " + spawn.getZ()), reply.subList(0, 3));
        assertNotSame(host.server.overworld(), host.server.findRespawnDimension());
        assertTrue(List.of("nether_wastes", "crimson_forest", "warped_forest", "soul_sand_valley", "basalt_deltas").contains(reply.get(3).replace(" Biome: minecraft:", "")));
    }

    @OnEachLoader
    void noSpawnFoundLeavesTheSpawn(String loader) throws Exception {
        Host host = start(loader);
        List<String> noSpawn = List.of("", "No spawn position was found in the spawn biomes. The world spawn is unchanged.");
        assertEquals(noSpawn, host.type("bsp repick"));
        host.type("bsp enable minecraft:the_void");
        assertEquals(noSpawn, host.type("bsp reset"));
        assertEquals(new BlockPos(0, 64, 0), host.server.findRespawnDimension().getSharedSpawnPos());
    }

    @OnEachLoader
    void resetGivesTheSameSpawnForTheSameListAndSeed(String loader) throws Exception {
        Host host = start(loader);
        Host other = start(loader);
        for (Host each : List.of(host, other)) {
            each.type("bsp enable minecraft:desert");
            each.type("bsp enable #minecraft:is_forest");
            each.type("bsp enable #minecraft:is_end");
        }
        List<String> reset = host.type("bsp reset");
        assertEquals(reset, host.type("bsp reset"));
        assertEquals(reset, other.type("bsp reset"));
    }

    @OnEachLoader
    void aSourceWithoutAdminPermissionIsRefused(String loader) throws Exception {
        Host host = start(loader);
        List<String> replies = new ArrayList<>();
        CommandSourceStack player = new CommandSourceStack(host.server, new PermissionSet(2), replies::add);
        CommandSyntaxException refused = assertThrows(CommandSyntaxException.class, () -> host.dispatcher.execute("bsp enable minecraft:plains", player));
        assertEquals("Unknown command", refused.getMessage());
        assertEquals(List.of(), host.dispatcher.getCompletionSuggestions("b", player).join().getList());
        assertEquals("", spawnBiomesFile(host));
    }

    @OnEachLoader
    void repickSearchesWithinTheConfiguredRadiusKeptAtZeroOrMore(String loader) throws Exception {
        Files.createDirectories(CONFIG.getParent());
        Files.writeString(CONFIG, "{\"biomeSearchRadius\": -5}");
        Host host = start(loader);
        host.type("bsp enable minecraft:desert");
        assertEquals(host.type("bsp reset"), host.type("bsp repick"));
        Files.delete(CONFIG);
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "forge"})
    void theModsListOpensTheConfigScreenOverItself(String loader) throws Exception {
        Files.deleteIfExists(CONFIG);
        Host host = start(loader);
        assertEquals(List.of("biomespawnpoint config", " biomeSearchRadius: " + Files.readString(CONFIG).replaceAll("\\D", ""), "Closed; back on: Mods"), host.type("config"));
    }
}
