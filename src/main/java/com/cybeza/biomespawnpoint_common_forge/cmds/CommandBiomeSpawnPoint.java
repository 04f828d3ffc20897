/*
 * Registers one admin-only command tree under two names. Operators use it to choose which biomes
 * or biome tags the world spawn may be placed in, and to move the spawn. The enable and disable
 * branches read the per-world spawn-biome text through SpawnBiomeFiles and check the argument
 * against the server's biome registry. They then rewrite the text with Util, save it and print the
 * resulting list. The repick and reset branches both call moveWorldSpawn, which picks an entry
 * from the same saved text, searches for a position near a given centre and sets it as world
 * spawn. Tab completion re-reads the saved text on each request, so suggestions follow the last
 * save.
 */
package com.cybeza.biomespawnpoint_common_forge.cmds;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.natamus.collective_common_forge.data.GlobalVariables;
import com.natamus.collective_common_forge.functions.MessageFunctions;
import com.cybeza.biomespawnpoint_common_forge.config.ConfigHandler;
import com.cybeza.biomespawnpoint_common_forge.util.SpawnBiomeFiles;
import com.cybeza.biomespawnpoint_common_forge.util.Util;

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
     * This is the error getResourceOrTagKey raises when the biome argument is invalid. It uses the
     * same translation key as the registry check in setBiomeEnabled, so both failures read the
     * same to the user.
     */
    private static final DynamicCommandExceptionType invalidBiomeException = new DynamicCommandExceptionType((arg -> Component.translatable("collective.biomespawnpoint.message.unknownbiome", arg)));

    /**
     * Both names get an identical tree from getCommand, so any change to the tree applies to both
     * aliases.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(getCommand("biomespawnpoint"));
        dispatcher.register(getCommand("bsp"));
    }

    /**
     * commandName is used only in the usage text, so the help lists the alias the user actually
     * typed.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> getCommand(String commandName) {
        return Commands.literal(commandName)
                .requires((source) -> source.permissions().hasPermission(Permissions.COMMANDS_ADMIN))

                // Show usage.
                .executes((command) -> {
                    CommandBiomeSpawnPoint.showUsage(command.getSource(), commandName);
                    return Command.SINGLE_SUCCESS;
                })
                .then(Commands.literal("usage").executes((command) -> {
                    CommandBiomeSpawnPoint.showUsage(command.getSource(), commandName);
                    return Command.SINGLE_SUCCESS;
                }))

                // Set whether a biome is enabled for the current world.
                .then(Commands.literal("enable")
                        .then(Commands.argument("biome", ResourceOrTagKeyArgument.resourceOrTagKey(Registries.BIOME))
                                .suggests(CommandBiomeSpawnPoint::suggestBiomesToEnable)
                                .executes((command) -> CommandBiomeSpawnPoint.setBiomeEnabled(command, true))))
                .then(Commands.literal("disable")
                        .then(Commands.argument("biome", ResourceOrTagKeyArgument.resourceOrTagKey(Registries.BIOME))
                                .suggests(CommandBiomeSpawnPoint::suggestEnabledBiomes)
                                .executes((command) -> CommandBiomeSpawnPoint.setBiomeEnabled(command, false))))

                // Repick spawn.
                .then(Commands.literal("repick").executes((command) -> {
                    // The search centre is uniform in [-r, r] on each axis. For example, a radius
                    // of 100 gives nextInt(201), which is 0..200, and subtracting 100 gives
                    // -100..100. Y is passed as 0, and the shared random makes each repick differ.
                    int searchRadius = ConfigHandler.biomeSearchRadius;
                    int searchCenterX = GlobalVariables.random.nextInt(searchRadius * 2 + 1) - searchRadius;
                    int searchCenterZ = GlobalVariables.random.nextInt(searchRadius * 2 + 1) - searchRadius;
                    return CommandBiomeSpawnPoint.moveWorldSpawn(command.getSource(), GlobalVariables.random, new BlockPos(searchCenterX, 0, searchCenterZ));
                }))

                // Reset spawn.
                .then(Commands.literal("reset").executes((command) -> {
                    ServerLevel serverLevel = command.getSource().getServer().overworld();
                    // A Random seeded with the overworld seed, plus the origin as centre, hands
                    // the same world the same random sequence and centre on every reset.
                    return CommandBiomeSpawnPoint.moveWorldSpawn(command.getSource(), new Random(serverLevel.getSeed()), new BlockPos(0, 0, 0));
                }));
    }

    /**
     * Returns 1 only when the saved text changed. It returns 0 for an unknown biome or a request
     * that changes nothing, and it throws if the argument cannot be read.
     */
    private static int setBiomeEnabled(CommandContext<CommandSourceStack> command, boolean enable) throws CommandSyntaxException {
        CommandSourceStack source = command.getSource();
        MinecraftServer server = source.getServer();

        ResourceOrTagKeyArgument.Result<Biome> biome = ResourceOrTagKeyArgument.getResourceOrTagKey(command, "biome", Registries.BIOME, CommandBiomeSpawnPoint.invalidBiomeException);
        // A single biome prints as its identifier and a tag prints with a leading '#'. This string
        // is what gets compared with and written into the saved text.
        String biomeName = biome.asPrintable();

        Registry<Biome> biomeRegistry = server.registryAccess().lookupOrThrow(Registries.BIOME);

        if (!CommandBiomeSpawnPoint.existsInWorld(biomeRegistry, biome)) {
            MessageFunctions.sendTranslatableMessage(source, "collective.biomespawnpoint.message.unknownbiome", true, ChatFormatting.RED, biomeName);
            return 0;
        }

        String spawnBiomes = SpawnBiomeFiles.getSpawnBiomesForWorld(server);

        // Membership is an exact string match, so "#minecraft:is_forest" and "minecraft:forest"
        // count as different entries.
        boolean isEnabled = Util.getEnabledSpawnBiomes(spawnBiomes).contains(biomeName);
        // Both no-op cases return before anything is written, so the file is only saved on a real
        // change.
        if (isEnabled && enable) {
            MessageFunctions.sendTranslatableMessage(source, "collective.biomespawnpoint.message.alreadyenabled", true, ChatFormatting.YELLOW, biomeName);
            return 0;
        }
        if (!isEnabled && !enable) {
            MessageFunctions.sendTranslatableMessage(source, "collective.biomespawnpoint.message.alreadydisabled", true, ChatFormatting.YELLOW, biomeName);
            return 0;
        }

        String newSpawnBiomes = Util.setSpawnBiomeEnabled(spawnBiomes, biomeName, enable);

        // The save happens before the replies, so the list printed afterwards matches what is
        // stored.
        SpawnBiomeFiles.saveSpawnBiomesForWorld(server, newSpawnBiomes);

        if (enable) {
            MessageFunctions.sendTranslatableMessage(source, "collective.biomespawnpoint.message.enabledbiome", true, ChatFormatting.DARK_GREEN, biomeName);
        }
        else {
            MessageFunctions.sendTranslatableMessage(source, "collective.biomespawnpoint.message.disabledbiome", true, ChatFormatting.DARK_GREEN, biomeName);
        }

        CommandBiomeSpawnPoint.showSpawnBiomes(source, newSpawnBiomes);
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Reads the saved text on every call and does no caching, so each call reflects the latest
     * save.
     */
    private static List<String> getEnabledSpawnBiomesForWorld(CommandContext<CommandSourceStack> command) {
        String spawnBiomes = SpawnBiomeFiles.getSpawnBiomesForWorld(command.getSource().getServer());
        return Util.getEnabledSpawnBiomes(spawnBiomes);
    }

    /**
     * Offers every registered biome that is not already enabled. Tags are not suggested, although
     * a typed tag is still accepted by the argument.
     */
    private static CompletableFuture<Suggestions> suggestBiomesToEnable(CommandContext<CommandSourceStack> command, SuggestionsBuilder builder) {
        Registry<Biome> biomeRegistry = command.getSource().getServer().registryAccess().lookupOrThrow(Registries.BIOME);
        List<String> enabledBiomes = CommandBiomeSpawnPoint.getEnabledSpawnBiomesForWorld(command);

        List<Identifier> biomesToEnable = new ArrayList<>();
        for (Identifier biomeIdentifier : biomeRegistry.keySet()) {
            // Enabled tag entries carry a '#', so they never match a plain biome identifier here
            // and cannot hide a biome from the list.
            if (!enabledBiomes.contains(biomeIdentifier.toString())) {
                biomesToEnable.add(biomeIdentifier);
            }
        }

        return SharedSuggestionProvider.suggestResource(biomesToEnable, builder);
    }

    /**
     * Offers only entries already saved for this world, split into tags and biomes so that each
     * group can be suggested in its own form.
     */
    private static CompletableFuture<Suggestions> suggestEnabledBiomes(CommandContext<CommandSourceStack> command, SuggestionsBuilder builder) {
        List<Identifier> enabledBiomeIdentifiers = new ArrayList<>();
        List<Identifier> enabledTagIdentifiers = new ArrayList<>();

        for (String enabledBiome : CommandBiomeSpawnPoint.getEnabledSpawnBiomesForWorld(command)) {
            // Every '#' is stripped before parsing, and entries that fail to parse are silently
            // skipped rather than suggested.
            Identifier identifier = Identifier.tryParse(enabledBiome.replace("#", ""));
            if (identifier == null) {
                continue;
            }

            if (enabledBiome.startsWith("#")) {
                enabledTagIdentifiers.add(identifier);
            }
            else {
                enabledBiomeIdentifiers.add(identifier);
            }
        }

        // Both calls add to the same builder, so the future returned by the second call carries
        // the tag suggestions as well as the biome ones.
        SharedSuggestionProvider.suggestResource(enabledTagIdentifiers, builder, "#");
        return SharedSuggestionProvider.suggestResource(enabledBiomeIdentifiers, builder);
    }

    /**
     * For a single key, the check is whether the registry contains it. For a tag, it is whether
     * the registry knows that tag. If neither side of the result is present, the answer is false.
     */
    private static boolean existsInWorld(Registry<Biome> biomeRegistry, ResourceOrTagKeyArgument.Result<Biome> biome) {
        Optional<ResourceKey<Biome>> optionalBiomeKey = biome.unwrap().left();
        if (optionalBiomeKey.isPresent()) {
            return biomeRegistry.containsKey(optionalBiomeKey.get());
        }

        Optional<TagKey<Biome>> optionalBiomeTag = biome.unwrap().right();
        return optionalBiomeTag.isPresent() && biomeRegistry.get(optionalBiomeTag.get()).isPresent();
    }

    /**
     * Prints each entry indented by one space, or a red " N/A" when the saved text holds no
     * entries.
     */
    private static void showSpawnBiomes(CommandSourceStack source, String spawnBiomes) {
        List<String> spawnBiomeEntries = Util.getSpawnBiomeEntries(spawnBiomes);

        if (spawnBiomeEntries.isEmpty()) {
            MessageFunctions.sendMessage(source, " N/A", ChatFormatting.RED);
        }
        else {
            for (String spawnBiomeEntry : spawnBiomeEntries) {
                MessageFunctions.sendMessage(source, " " + spawnBiomeEntry, ChatFormatting.GRAY);
            }
        }
    }

    /**
     * Returns 0 and leaves the current spawn untouched when no position is found. Otherwise it
     * sets the spawn and reports its coordinates and biome.
     */
    private static int moveWorldSpawn(CommandSourceStack source, Random random, BlockPos searchCenter) {
        MinecraftServer server = source.getServer();

        String spawnBiome = Util.pickSpawnBiome(server.registryAccess(), SpawnBiomeFiles.getSpawnBiomesForWorld(server), random);
        // The level is chosen from the picked entry, and that same level is used for the search,
        // the spawn update and the biome name reported.
        ServerLevel serverLevel = Util.getSpawnLevel(server, spawnBiome);

        BlockPos spawnPos = Util.findSpawnPos(serverLevel, spawnBiome, searchCenter);
        if (spawnPos == null) {
            MessageFunctions.sendTranslatableMessage(source, "collective.biomespawnpoint.message.nospawnfound", true, ChatFormatting.RED);
            return 0;
        }
        Util.setWorldSpawn(serverLevel, spawnPos);

        MessageFunctions.sendTranslatableMessage(source, "collective.biomespawnpoint.message.movedspawn", true, ChatFormatting.DARK_GREEN);
        MessageFunctions.sendTranslatableMessage(source, " ", "collective.biomespawnpoint.message.spawnposition", ChatFormatting.GRAY, spawnPos.getX(), spawnPos.getY(), spawnPos.getZ());
        // Reports the concrete biome at the found position rather than the picked entry, which may
        // be a tag.
        MessageFunctions.sendTranslatableMessage(source, " ", "collective.biomespawnpoint.message.spawnbiome", ChatFormatting.GRAY, getBiomeName(serverLevel, spawnPos));
        return Command.SINGLE_SUCCESS;
    }

    private static void showUsage(CommandSourceStack source, String commandName) {
        // Each command line is followed by its translated description, indented one space deeper.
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

    /**
     * Returns "?" when the biome holder at the position has no registry key, so the spawn message
     * always has a value to show.
     */
    private static String getBiomeName(ServerLevel serverLevel, BlockPos pos) {
        Optional<ResourceKey<Biome>> optionalBiomeKey = serverLevel.getBiome(pos).unwrapKey();
        if (!optionalBiomeKey.isPresent()) {
            return "?";
        }

        return optionalBiomeKey.get().identifier().toString();
    }
}
