/*
 * Registers two identical admin-only command trees, biomespawnpoint and bsp, that edit the
 * per-world list of spawn biomes and move the world spawn. The enable and disable branches parse a
 * biome or biome tag and check it against the server's biome registry. They then read the stored
 * list through SpawnBiomeFiles, change it through Util, save it back and print the resulting
 * entries. The repick and reset branches both go through moveWorldSpawn, which picks a biome from
 * the stored list, searches for a position around a centre point and sets the spawn there. Tab
 * completion reads the same stored list so each branch offers only biomes whose state it would
 * change.
 */
package com.cybeza.biomespawnpoint_common_fabric.cmds;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.natamus.collective_common_fabric.data.GlobalVariables;
import com.natamus.collective_common_fabric.functions.MessageFunctions;
import com.cybeza.biomespawnpoint_common_fabric.config.ConfigHandler;
import com.cybeza.biomespawnpoint_common_fabric.util.SpawnBiomeFiles;
import com.cybeza.biomespawnpoint_common_fabric.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceOrTagKeyArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

public class CommandBiomeSpawnPoint {

	/**
	 * Error type given to the biome argument lookup for a value it rejects; it reuses the same
	 * unknown-biome message key that setBiomeEnabled sends when a parsed biome is not in the
	 * registry.
	 */
	private static final DynamicCommandExceptionType invalidBiomeException = new DynamicCommandExceptionType(biome ->
	        Component.translatable("collective.biomespawnpoint.message.unknownbiome", biome)
    );

    /**
     * Both aliases get the full tree from getCommand, so a subcommand added there appears under
     * both names.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(getCommand("biomespawnpoint"));
        dispatcher.register(getCommand("bsp"));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> getCommand(String commandName) {
		// Only sources with admin command permission see or run the command; running the bare
		// literal prints the same usage text as the usage subcommand.
		return Commands.literal(commandName).requires(iCommandSender -> iCommandSender.permissions().hasPermission(Permissions.COMMANDS_ADMIN)).executes((command) -> {
            showUsage(command.getSource(), commandName);
            return Command.SINGLE_SUCCESS;
        }).then(Commands.literal("usage").executes((command) -> {
            showUsage(command.getSource(), commandName);
            return Command.SINGLE_SUCCESS;
        })).then(Commands.literal("enable").then(Commands.argument("biome", ResourceOrTagKeyArgument.resourceOrTagKey(Registries.BIOME)).suggests(CommandBiomeSpawnPoint::suggestBiomesToEnable).executes((command) -> {
            // The biome argument accepts either a plain biome id or a tag, so enable and disable
            // work on tags as well as single biomes.
            return setBiomeEnabled(command, true);
        }))).then(Commands.literal("disable").then(Commands.argument("biome", ResourceOrTagKeyArgument.resourceOrTagKey(Registries.BIOME)).suggests(CommandBiomeSpawnPoint::suggestEnabledBiomes).executes((command) -> {
            return setBiomeEnabled(command, false);
        }))).then(Commands.literal("repick").executes((command) -> {
            int searchRadius = ConfigHandler.biomeSearchRadius;
            // Gives a centre in the range -radius to +radius on each axis, e.g. radius 1000 makes
            // nextInt(2001) return 0..2000, which shifts to -1000..1000. biomeSearchRadius must be
            // at least 0, since nextInt rejects a bound below 1.
            int searchCenterX = GlobalVariables.random.nextInt(searchRadius * 2 + 1) - searchRadius;
            int searchCenterZ = GlobalVariables.random.nextInt(searchRadius * 2 + 1) - searchRadius;
            return moveWorldSpawn(command.getSource(), GlobalVariables.random, new BlockPos(searchCenterX, 0, searchCenterZ));
        })).then(Commands.literal("reset").executes((command) -> {
            ServerLevel serverLevel = command.getSource().getServer().overworld();
            // Reset searches from the origin with a Random seeded by the overworld seed, so the
            // random source handed to biome picking is the same on every reset of a given world,
            // unlike repick's shared random and offset centre.
            return moveWorldSpawn(command.getSource(), new Random(serverLevel.getSeed()), new BlockPos(0, 0, 0));
        }));
    }

    /**
     * Returns 0 for every rejected or no-op case and SINGLE_SUCCESS only after the list has been
     * saved.
     */
    private static int setBiomeEnabled(CommandContext<CommandSourceStack> command, boolean enable) throws CommandSyntaxException {
        CommandSourceStack source = command.getSource();
        MinecraftServer server = source.getServer();
        ResourceOrTagKeyArgument.Result<Biome> biome = ResourceOrTagKeyArgument.getResourceOrTagKey(command, "biome", Registries.BIOME, invalidBiomeException);
        // The printable form is the string that is matched against and written into the stored
        // list; tags print with a leading '#', which suggestEnabledBiomes relies on when it splits
        // entries.
        String biomeName = biome.asPrintable();
        Registry<Biome> biomeRegistry = server.registryAccess().lookupOrThrow(Registries.BIOME);

        // Validation runs before the stored list is read, so an unknown biome or an unresolved tag
        // never reaches the file.
        if(!existsInWorld(biomeRegistry, biome)) {
            MessageFunctions.sendTranslatableMessage(source, "collective.biomespawnpoint.message.unknownbiome", true, ChatFormatting.RED, biomeName);
            return 0;
        }

        String spawnBiomes = SpawnBiomeFiles.getSpawnBiomesForWorld(server);
        // Matching is by exact string, so an entry stored in a different spelling of the same id
        // counts as not enabled.
        boolean isEnabled = Util.getEnabledSpawnBiomes(spawnBiomes).contains(biomeName);
        // Enabling an already enabled entry, or disabling one that is absent, reports the state
        // and returns without rewriting the file.
        if(isEnabled && enable) {
            MessageFunctions.sendTranslatableMessage(source, "collective.biomespawnpoint.message.alreadyenabled", true, ChatFormatting.YELLOW, biomeName);
            return 0;
        }
        else if(!isEnabled && !enable) {
            MessageFunctions.sendTranslatableMessage(source, "collective.biomespawnpoint.message.alreadydisabled", true, ChatFormatting.YELLOW, biomeName);
            return 0;
        }

        // The updated string is both saved and then listed, so the output shows exactly what was
        // written.
        String newSpawnBiomes = Util.setSpawnBiomeEnabled(spawnBiomes, biomeName, enable);
        SpawnBiomeFiles.saveSpawnBiomesForWorld(server, newSpawnBiomes);

        if(enable) {
            MessageFunctions.sendTranslatableMessage(source, "collective.biomespawnpoint.message.enabledbiome", true, ChatFormatting.DARK_GREEN, biomeName);
        }
        else {
            MessageFunctions.sendTranslatableMessage(source, "collective.biomespawnpoint.message.disabledbiome", true, ChatFormatting.DARK_GREEN, biomeName);
        }

        showSpawnBiomes(source, newSpawnBiomes);
        return Command.SINGLE_SUCCESS;
    }

    private static List<String> getEnabledSpawnBiomesForWorld(CommandContext<CommandSourceStack> command) {
        String spawnBiomes = SpawnBiomeFiles.getSpawnBiomesForWorld(command.getSource().getServer());
        return Util.getEnabledSpawnBiomes(spawnBiomes);
    }

    /**
     * Offers every registered biome id not already in the enabled list; tags are not offered here,
     * though they can still be typed.
     */
    private static CompletableFuture<Suggestions> suggestBiomesToEnable(CommandContext<CommandSourceStack> command, SuggestionsBuilder builder) {
        Registry<Biome> biomeRegistry = command.getSource().getServer().registryAccess().lookupOrThrow(Registries.BIOME);
        List<String> enabledBiomes = getEnabledSpawnBiomesForWorld(command);
        List<Identifier> biomesToEnable = new ArrayList<Identifier>();

        for(Identifier biomeIdentifier : biomeRegistry.keySet()) {
            if(!enabledBiomes.contains(biomeIdentifier.toString())) {
                biomesToEnable.add(biomeIdentifier);
            }
        }

        return SharedSuggestionProvider.suggestResource(biomesToEnable, builder);
    }

    private static CompletableFuture<Suggestions> suggestEnabledBiomes(CommandContext<CommandSourceStack> command, SuggestionsBuilder builder) {
        List<Identifier> enabledBiomeIdentifiers = new ArrayList<Identifier>();
        List<Identifier> enabledTagIdentifiers = new ArrayList<Identifier>();
        for(String enabledBiome : getEnabledSpawnBiomesForWorld(command)) {
            // The '#' is stripped before parsing so tag entries parse as plain identifiers, e.g.
            // "#minecraft:is_forest" becomes minecraft:is_forest and is filed as a tag. Entries
            // that fail to parse are skipped rather than failing the whole suggestion.
            Identifier identifier = Identifier.tryParse(enabledBiome.replace("#", ""));
            if(identifier == null) {
                continue;
            }
            if(enabledBiome.startsWith("#")) {
                enabledTagIdentifiers.add(identifier);
                continue;
            }
            enabledBiomeIdentifiers.add(identifier);
        }
        // Both calls add to the same builder, so the future returned by the second one also
        // carries the tag suggestions added here with their '#' prefix.
        SharedSuggestionProvider.suggestResource(enabledTagIdentifiers, builder, "#");
        return SharedSuggestionProvider.suggestResource(enabledBiomeIdentifiers, builder);
    }

    private static boolean existsInWorld(Registry<Biome> biomeRegistry, ResourceOrTagKeyArgument.Result<Biome> biome) {
        // The result holds either a resource key on the left or a tag key on the right; a plain
        // biome must be a registry key, and a tag must resolve to a named set in the registry.
        Optional<ResourceKey<Biome>> optionalBiomeKey = biome.unwrap().left();
        if(optionalBiomeKey.isPresent()) {
            return biomeRegistry.containsKey(optionalBiomeKey.get());
        }
        
        Optional<TagKey<Biome>> optionalBiomeTag = biome.unwrap().right();
        return optionalBiomeTag.isPresent() && biomeRegistry.get(optionalBiomeTag.get()).isPresent();
    }

    private static void showSpawnBiomes(CommandSourceStack source, String spawnBiomes) {
        List<String> spawnBiomeEntries = Util.getSpawnBiomeEntries(spawnBiomes);
        // An empty list prints N/A instead of nothing, so the sender can tell that no spawn biomes
        // remain.
        if(spawnBiomeEntries.isEmpty()) {
            MessageFunctions.sendMessage(source, " N/A", ChatFormatting.RED);
            return;
        }

        for(String spawnBiomeEntry : spawnBiomeEntries) {
            MessageFunctions.sendMessage(source, " " + spawnBiomeEntry, ChatFormatting.GRAY);
        }
    }

    private static int moveWorldSpawn(CommandSourceStack source, Random random, BlockPos searchCenter) {
        MinecraftServer server = source.getServer();
        // The biome is picked from the stored list with the caller's random source, and that
        // choice decides both which level is searched and what the search looks for.
        String spawnBiome = Util.pickSpawnBiome(server.registryAccess(), SpawnBiomeFiles.getSpawnBiomesForWorld(server), random);
        ServerLevel serverLevel = Util.getSpawnLevel(server, spawnBiome);
        BlockPos spawnPos = Util.findSpawnPos(serverLevel, spawnBiome, searchCenter);
        // When no position is found the spawn is left unchanged and the command returns 0.
        if(spawnPos == null) {
            MessageFunctions.sendTranslatableMessage(source, "collective.biomespawnpoint.message.nospawnfound", true, ChatFormatting.RED);
            return 0;
        }

        Util.setWorldSpawn(serverLevel, spawnPos);
        MessageFunctions.sendTranslatableMessage(source, "collective.biomespawnpoint.message.movedspawn", true, ChatFormatting.DARK_GREEN);
        MessageFunctions.sendTranslatableMessage(source, " ", "collective.biomespawnpoint.message.spawnposition", ChatFormatting.GRAY, spawnPos.getX(), spawnPos.getY(), spawnPos.getZ());
        // The reported biome is read from the level at the chosen position rather than taken from
        // the picked entry, so a picked tag is shown as the concrete biome found there.
        MessageFunctions.sendTranslatableMessage(source, " ", "collective.biomespawnpoint.message.spawnbiome", ChatFormatting.GRAY, getBiomeName(serverLevel, spawnPos));
        return Command.SINGLE_SUCCESS;
    }

    private static void showUsage(CommandSourceStack source, String commandName) {
        MessageFunctions.sendTranslatableMessage(source, "collective.shared.message.usage", true, ChatFormatting.DARK_GREEN, "Biome Spawn Point");

        MessageFunctions.sendMessage(source, " /" + commandName + " usage", ChatFormatting.DARK_GREEN);
        MessageFunctions.sendTranslatableMessage(source, "  ", "collective.shared.message.showmessage", ChatFormatting.GRAY);
        MessageFunctions.sendMessage(source, " /" + commandName + " enable <biome>", ChatFormatting.DARK_GREEN);
        MessageFunctions.sendTranslatableMessage(source, "  ", "collective.biomespawnpoint.message.enablesbiome", ChatFormatting.GRAY);
        MessageFunctions.sendMessage(source, " /" + commandName + " disable <biome>", ChatFormatting.DARK_GREEN);
        MessageFunctions.sendTranslatableMessage(source, "  ", "collective.biomespawnpoint.message.disablesbiome", ChatFormatting.GRAY);
        MessageFunctions.sendMessage(source, " /" + commandName + " repick", ChatFormatting.DARK_GREEN);
        MessageFunctions.sendTranslatableMessage(source, "  ", "collective.biomespawnpoint.message.repicksspawn", ChatFormatting.GRAY);
        MessageFunctions.sendMessage(source, " /" + commandName + " reset", ChatFormatting.DARK_GREEN);
        MessageFunctions.sendTranslatableMessage(source, "  ", "collective.biomespawnpoint.message.resetsspawn", ChatFormatting.GRAY);
    }

    private static String getBiomeName(ServerLevel serverLevel, BlockPos pos) {
        Optional<ResourceKey<Biome>> optionalBiomeKey = serverLevel.getBiome(pos).unwrapKey();
        // Falls back to "?" when the biome holder at the position has no registry key, so the
        // spawn message is still sent.
        if(!optionalBiomeKey.isPresent()) {
            return "?";
        }
        return optionalBiomeKey.get().identifier().toString();
    }
}
