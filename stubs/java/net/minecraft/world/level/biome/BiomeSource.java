// Stand-in for Minecraft's BiomeSource: the biomes a level's generator can produce.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

import java.util.Set;

public record BiomeSource(Set<Holder<Biome>> possibleBiomes) {
}
