/*
 * Runs the mod's commands end to end on each loader. Each test types lines into a Host on a fresh
 * world folder and checks the printed replies, the saved biomespawnpoint.txt and the config file.
 * The type helper keeps the Host in a field: a loader name starts a new world, and null reuses the
 * last one, so every test names its loader in its first call.
 */
package com.cybeza.biomespawnpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.file.Files;
import java.nio.file.Path;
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
    private Host host;

    /** Starts the loader on a new world and types the lines; returns what the last one printed. */
    private String type(String loader, String... lines) throws Exception {
        if (loader != null) {
            // Each call makes a new temporary world under worlds/, with a name that starts with
            // the loader, and passes the same 42 every time.
            host = new Host(loader, Files.createTempDirectory(Files.createDirectories(Path.of("worlds")), loader), 42);
        }
        String printed = "";
        for (String line : lines) {
            // Overwritten on each pass, so earlier lines only act. Only the last line's output is
            // returned, joined by line feeds.
            printed = String.join("\n", host.type(line));
        }
        return printed;
    }

    private String spawnBiomesFile() throws Exception {
        Path file = host.server.getWorldPath(LevelResource.ROOT).resolve("biomespawnpoint.txt");
        return Files.exists(file) ? Files.readString(file) : "";
    }

    @OnEachLoader
    void loadingRegistersBothNamesAndLoadsTheConfig(String loader) throws Exception {
        // Deleted first, so the check below proves that loading wrote the file.
        Files.deleteIfExists(CONFIG);
        assertTrue(type(loader, "bsp").contains("\n /bsp repick\n"));
        assertTrue(Files.readString(CONFIG).contains("\"biomeSearchRadius\""));
        assertTrue(type(null, "/biomespawnpoint usage").contains("\n /biomespawnpoint repick\n"));
    }

    @OnEachLoader
    void enableAddsSavesAndShowsTheList(String loader) throws Exception {
        assertEquals("\nEnabled #minecraft:is_forest as a spawn biome. Spawn biomes:\n minecraft:plains\n #minecraft:is_forest", type(loader, "bsp enable minecraft:plains", "bsp enable #minecraft:is_forest"));
        // The file keeps the entries in enabling order, joined by line feeds, with no trailing
        // one.
        assertEquals("minecraft:plains\n#minecraft:is_forest", spawnBiomesFile());
    }

    @OnEachLoader
    void enableRefusesUnknownMalformedAndEnabledEntries(String loader) throws Exception {
        type(loader, "bsp enable minecraft:plains");
        assertEquals("\nUnknown biome or biome tag: minecraft:no_such_biome", type(null, "bsp enable minecraft:no_such_biome"));
        assertEquals("\nUnknown biome or biome tag: #minecraft:no_such_tag", type(null, "bsp enable #minecraft:no_such_tag"));
        // A malformed id is refused with a reply that lacks the leading line break the other
        // refusals have.
        assertEquals("Invalid ID: Plains!", type(null, "bsp enable Plains!"));
        assertEquals("\nminecraft:plains is already enabled as a spawn biome.", type(null, "bsp enable minecraft:plains"));
        assertEquals("minecraft:plains", spawnBiomesFile());
    }

    @OnEachLoader
    void disableRemovesSavesAndShowsTheList(String loader) throws Exception {
        assertEquals("\nDisabled minecraft:plains as a spawn biome. Spawn biomes:\n N/A", type(loader, "bsp enable minecraft:plains", "bsp disable minecraft:plains"));
        // Disabling the last entry leaves an empty list, so the file text becomes empty.
        assertEquals("", spawnBiomesFile());
        assertEquals("\nminecraft:plains is already disabled as a spawn biome.", type(null, "bsp disable minecraft:plains"));
    }

    @OnEachLoader
    void suggestionsOfferWhatEachSubcommandTakes(String loader) throws Exception {
        // Lines ending in a tab print suggestions. Disable offers the enabled entries, here with
        // the tag first although it was enabled second.
        assertEquals("#minecraft:is_forest\nminecraft:plains", type(loader, "bsp enable minecraft:plains", "bsp enable #minecraft:is_forest", "bsp disable \t"));
        String toEnable = type(null, "bsp enable \t");
        assertTrue(toEnable.startsWith("minecraft:forest\n") && toEnable.endsWith("\nminecraft:the_void"), toEnable);
    }

    @OnEachLoader
    void repickMovesTheSpawnIntoTheLevelThatGeneratesTheBiome(String loader) throws Exception {
        String reply = type(loader, "bsp enable #minecraft:is_nether", "bsp repick");
        BlockPos spawn = host.server.findRespawnDimension().getSharedSpawnPos();
        assertTrue(reply.startsWith("\nMoved the world spawn.\n Position: " + spawn.getX() + " " + spawn.getY() + " " + spawn.getZ() + "\n Biome: minecraft:"), reply);
        // The biome at the new spawn must be the one named last in the reply, and the spawn must
        // have left the overworld.
        assertTrue(host.server.findRespawnDimension().getBiome(spawn).unwrapKey().get().identifier().toString().equals(reply.substring(reply.lastIndexOf(' ') + 1)));
        assertNotSame(host.server.overworld(), host.server.findRespawnDimension());
    }

    @OnEachLoader
    void noSpawnFoundLeavesTheSpawn(String loader) throws Exception {
        String noSpawn = "\nNo spawn position found; the world spawn is unchanged.";
        assertEquals(noSpawn, type(loader, "bsp repick"));
        // Reset also reports no spawn when the only entry is never found, and the spawn stays at 0
        // 64 0.
        assertEquals(noSpawn, type(null, "bsp enable minecraft:the_void", "bsp reset"));
        assertEquals(new BlockPos(0, 64, 0), host.server.findRespawnDimension().getSharedSpawnPos());
    }

    @OnEachLoader
    void resetGivesTheSameSpawnForTheSameListAndSeed(String loader) throws Exception {
        String[] lines = {"bsp enable minecraft:desert", "bsp enable #minecraft:is_forest", "bsp enable #minecraft:is_end", "bsp reset"};
        String reset = type(loader, lines);
        // The same world repeated, then a new world given the same lines: all three replies must
        // match.
        assertEquals(reset, type(null, "bsp reset"));
        assertEquals(reset, type(loader, lines));
    }

    @OnEachLoader
    void aSourceWithoutAdminPermissionIsRefused(String loader) throws Exception {
        type(loader);
        // A source with PermissionSet(2) must not reach the command. The dispatcher reports it as
        // unknown, and the file stays empty.
        CommandSourceStack player = new CommandSourceStack(host.server, new PermissionSet(2), line -> { });
        CommandSyntaxException refused = assertThrows(CommandSyntaxException.class, () -> host.dispatcher.execute("bsp enable minecraft:plains", player));
        assertEquals("Unknown command", refused.getMessage());
        assertEquals("", spawnBiomesFile());
    }

    @OnEachLoader
    void repickSearchesWithinTheConfiguredRadiusKeptAtZeroOrMore(String loader) throws Exception {
        Files.createDirectories(CONFIG.getParent());
        // With -5 kept at zero, repick must run without throwing and give the same reply as reset.
        Files.writeString(CONFIG, "{\"biomeSearchRadius\": -5}");
        assertEquals(type(loader, "bsp enable minecraft:desert", "bsp reset"), type(null, "bsp repick"));
        Files.delete(CONFIG);
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "forge"})
    void theModsListOpensTheConfigScreenOverItself(String loader) throws Exception {
        Files.deleteIfExists(CONFIG);
        // type with no lines returns "", so radius is just the digits of the config file. For
        // example, {"biomeSearchRadius": 1000} gives 1000.
        String radius = type(loader) + Files.readString(CONFIG).replaceAll("\\D", "");
        assertEquals("biomespawnpoint config\n biomeSearchRadius: " + radius + "\nClosed; back on: Mods", type(null, "config"));
    }
}
