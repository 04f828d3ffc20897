// Stand-in for Minecraft's ServerLevel: each 256-block cell has one of the level's biomes, drawn
// by the seed and the cell's position; the surface height is drawn so per 16-block column.
package net.minecraft.server.level;

import com.mojang.datafixers.util.Pair;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

public class ServerLevel {
    private final MinecraftServer server;
    private final long seed;
    private final List<Holder<Biome>> biomes;
    private final ServerChunkCache chunkSource;
    private BlockPos spawnPos = new BlockPos(0, 64, 0);

    public ServerLevel(MinecraftServer server, long seed, List<Holder<Biome>> biomes) {
        this.server = server;
        this.seed = seed;
        this.biomes = biomes;
        this.chunkSource = new ServerChunkCache(new ChunkGenerator(new BiomeSource(new LinkedHashSet<>(biomes))));
    }

    public long getSeed() {
        return seed;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return biomes.get(draw(Math.floorDiv(pos.getX(), 256), Math.floorDiv(pos.getZ(), 256), biomes.size()));
    }

    /**
     * The heightmap type is ignored here, whereas Minecraft reads the named heightmap; results run
     * from 63 to 74.
     */
    public int getHeight(Heightmap.Types type, int x, int z) {
        return 63 + draw(Math.floorDiv(x, 16), Math.floorDiv(z, 16), 12);
    }

    /**
     * Ignores the Y level and verticalStep, and walks only the edges of square rings at pos's
     * height.
     */
    public Pair<BlockPos, Holder<Biome>> findClosestBiome3d(Predicate<Holder<Biome>> predicate, BlockPos pos, int radius, int horizontalStep, int verticalStep) {
        if (biomes.stream().noneMatch(predicate)) {
            return null;
        }
        for (int r = 0; r <= radius; r += horizontalStep) {
            for (int dx = -r; dx <= r; dx += horizontalStep) {
                for (int dz = -r; dz <= r; dz += Math.abs(dx) == r ? horizontalStep : 2 * r) {
                    BlockPos candidate = new BlockPos(pos.getX() + dx, pos.getY(), pos.getZ() + dz);
                    Holder<Biome> biome = getBiome(candidate);
                    if (predicate.test(biome)) {
                        return Pair.of(candidate, biome);
                    }
                }
            }
        }
        return null;
    }

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        spawnPos = pos;
        server.setRespawnDimension(this);
    }

    public BlockPos getSharedSpawnPos() {
        return spawnPos;
    }

    private int draw(int x, int z, int bound) {
        return new Random(seed ^ x * 341873128712L ^ z * 132897987541L).nextInt(bound);
    }
}
