// Stand-in for Minecraft's MinecraftServer: a world folder, a seed, a few vanilla biomes and tags,
// and three levels, each generating its own biomes; none generates minecraft:the_void.
package net.minecraft.server;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.storage.LevelResource;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class MinecraftServer {
    private static final String[][] LEVEL_BIOMES = {
            {"is_overworld", "plains", "forest", "birch_forest", "dark_forest", "taiga", "desert", "ocean"},
            {"is_nether", "nether_wastes", "crimson_forest", "warped_forest", "soul_sand_valley", "basalt_deltas"},
            {"is_end", "the_end", "end_highlands", "end_midlands", "small_end_islands", "end_barrens"}};
    private static final String[] FOREST = {"is_forest", "forest", "birch_forest", "dark_forest"};

    private final Path worldFolder;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final List<ServerLevel> levels = new ArrayList<>();
    private ServerLevel respawnDimension;

    public MinecraftServer(Path worldFolder, long seed) {
        this.worldFolder = worldFolder;
        // Unlike Minecraft, which loads biomes and their tags from data packs, this registry holds
        // only the fixed names in LEVEL_BIOMES and FOREST plus the_void, and each level is built
        // from one row of LEVEL_BIOMES.
        Registry<Biome> biomes = new Registry<>(Registries.BIOME);
        for (String[] level : LEVEL_BIOMES) {
            levels.add(new ServerLevel(this, seed, bind(biomes, level)));
        }
        bind(biomes, FOREST);
        biomes.register(Identifier.withDefaultNamespace("the_void"));
        registryAccess.add(Registries.BIOME, biomes);
        respawnDimension = overworld();
    }

    // Registers the biomes after the first entry, bound to the tag it names.
    private static List<Holder<Biome>> bind(Registry<Biome> biomes, String[] tagThenBiomes) {
        List<Holder<Biome>> members = new ArrayList<>();
        for (int i = 1; i < tagThenBiomes.length; i++) {
            members.add(biomes.register(Identifier.withDefaultNamespace(tagThenBiomes[i])));
        }
        biomes.bindTag(Identifier.withDefaultNamespace(tagThenBiomes[0]), members);
        return members;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ServerLevel overworld() {
        return levels.get(0);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.id());
    }

    public ServerLevel findRespawnDimension() {
        return respawnDimension;
    }

    public void setRespawnDimension(ServerLevel level) {
        respawnDimension = level;
    }
}
