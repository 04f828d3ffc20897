// Stand-in for Minecraft's Biome; the stand-in world needs only its registry entries.
package net.minecraft.world.level.biome;

public class Biome {
}
