/*
 * Registers an admin-only command under two names that controls which biomes the world spawn may
 * use and moves the spawn. Enable and disable parse a biome id or biome tag, check it against the
 * server's biome registry, then rewrite the per-world spawn biome text through SpawnBiomeFiles and
 * Util and echo the new list. Repick and reset both end in moveWorldSpawn, which hands that stored
 * text and a random source to Util to choose a biome, a level and a position, then sets the spawn.
 * Tab completion reads the same stored text, so suggestions follow the current state.
 */
package com.cybeza.biomespawnpoint_common_neoforge.cmds;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.natamus.collective_common_neoforge.data.GlobalVariables;
import com.natamus.collective_common_neoforge.functions.MessageFunctions;
import com.cybeza.biomespawnpoint_common_neoforge.config.ConfigHandler;
import com.cybeza.biomespawnpoint_common_neoforge.util.SpawnBiomeFiles;
import com.cybeza.biomespawnpoint_common_neoforge.util.Util;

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
import net.minecraft.commands.arguments.ResourceOrTagKeyArgument.Result;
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
     * Passed to the argument lookup in setBiomeEnabled; it shares its translation key with the
     * registry-miss message there, so both rejection paths read alike.
     */
    private static final DynamicCommandExceptionType invalidBiomeException = new DynamicCommandExceptionType(object -> Component.translatable("collective.biomespawnpoint.message.unknownbiome",  object));

    /**
     * getCommand builds a fresh tree per call, and the name is passed in so usage text prints
     * whichever alias the player typed.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(getCommand("biomespawnpoint"));
        dispatcher.register(getCommand("bsp"));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> getCommand(String commandName) {
        // The permission check sits on the root literal, so it gates every subcommand below it as
        // well.
        return Commands.literal(commandName).requires((iCommandSender) -> {
            return iCommandSender.permissions().hasPermission(Permissions.COMMANDS_ADMIN);
        }).executes((command) -> {
            showUsage(command.getSource(), commandName);
            return Command.SINGLE_SUCCESS;
        }).then(Commands.literal("usage").executes((command) -> {
            showUsage(command.getSource(), commandName);
            return Command.SINGLE_SUCCESS;
        })).then(Commands.literal("enable").then(Commands.argument("biome", ResourceOrTagKeyArgument.resourceOrTagKey(Registries.BIOME)).suggests(CommandBiomeSpawnPoint::suggestBiomesToEnable)
        .executes((command) -> {
            return setBiomeEnabled(command, true);
        }))).then(Commands.literal("disable").then(Commands.argument("biome", ResourceOrTagKeyArgument.resourceOrTagKey(Registries.BIOME)).suggests(CommandBiomeSpawnPoint::suggestEnabledBiomes)
        .executes((command) -> {
            return setBiomeEnabled(command, false);
        }))).then(Commands.literal("repick").executes((command) -> {
            int searchRadius = ConfigHandler.biomeSearchRadius;
            // The offset is uniform over -radius..radius inclusive: with radius 3, nextInt(7)
            // gives 0..6 and subtracting 3 gives -3..3.
            int searchCenterX = GlobalVariables.random.nextInt(searchRadius * 2 + 1) - searchRadius;
            int searchCenterZ = GlobalVariables.random.nextInt(searchRadius * 2 + 1) - searchRadius;
            return moveWorldSpawn(command.getSource(), GlobalVariables.random, new BlockPos(searchCenterX, 0, searchCenterZ));
        })).then(Commands.literal("reset").executes((command) -> {
            ServerLevel serverLevel = command.getSource().getServer().overworld();
            // Seeding with the overworld seed and searching from the origin means repeated resets
            // start from the same random state, unlike repick, which uses the shared random and a
            // random center.
            return moveWorldSpawn(command.getSource(), new Random(serverLevel.getSeed()), new BlockPos(0, 0, 0));
        }));
    }

    /**
     * Returns 0 for each rejection and SINGLE_SUCCESS only when the stored text was changed and
     * saved.
     */
    private static int setBiomeEnabled(CommandContext<CommandSourceStack> command, boolean enable) throws CommandSyntaxException {
        CommandSourceStack source = command.getSource();
        MinecraftServer server = source.getServer();
        Result<Biome> biome = ResourceOrTagKeyArgument.getResourceOrTagKey(command, "biome", Registries.BIOME, invalidBiomeException);

        // For a tag the printable form carries a leading '#', and this exact string is what gets
        // compared with, written to and later split back out of the stored list.
        String biomeName = biome.asPrintable();

        Registry<Biome> biomeRegistry = server.registryAccess().lookupOrThrow(Registries.BIOME);

        // The registry check runs before storage is read, so names unknown to this world are never
        // saved.
        if (!existsInWorld(biomeRegistry, biome)) {
            MessageFunctions.sendTranslatableMessage(source, "collective.biomespawnpoint.message.unknownbiome", true, ChatFormatting.RED, biomeName);
            return 0;
        }

        String spawnBiomes = SpawnBiomeFiles.getSpawnBiomesForWorld(server);

        boolean isEnabled = Util.getEnabledSpawnBiomes(spawnBiomes).contains(biomeName);

        // Asking for the state a biome already has only reports it; nothing is saved.
        if (isEnabled && enable) {
            MessageFunctions.sendTranslatableMessage(source, "collective.biomespawnpoint.message.alreadyenabled", true, ChatFormatting.YELLOW, biomeName);
            return 0;
        }
        if (!isEnabled && !enable) {
            MessageFunctions.sendTranslatableMessage(source, "collective.biomespawnpoint.message.alreadydisabled", true, ChatFormatting.YELLOW, biomeName);
            return 0;
        }

        String newSpawnBiomes = Util.setSpawnBiomeEnabled(spawnBiomes, biomeName, enable);
        // Saving precedes the messages, and the list shown below comes from newSpawnBiomes rather
        // than a second read of the file.
        SpawnBiomeFiles.saveSpawnBiomesForWorld(server, newSpawnBiomes);

        if (enable) {
            MessageFunctions.sendTranslatableMessage(source, "collective.biomespawnpoint.message.enabledbiome", true, ChatFormatting.DARK_GREEN, biomeName);
        } else {
            MessageFunctions.sendTranslatableMessage(source, "collective.biomespawnpoint.message.disabledbiome", true, ChatFormatting.DARK_GREEN, biomeName);
        }

        showSpawnBiomes(source, newSpawnBiomes);

        return Command.SINGLE_SUCCESS;
    }

    /**
     * Shared by both suggestion providers; storage is read again each time suggestions are
     * requested.
     */
    private static List<String> getEnabledSpawnBiomesForWorld(CommandContext<CommandSourceStack> command) {
        String spawnBiomes = SpawnBiomeFiles.getSpawnBiomesForWorld(command.getSource().getServer());
        return Util.getEnabledSpawnBiomes(spawnBiomes);
    }

    private static CompletableFuture<Suggestions> suggestBiomesToEnable(CommandContext<CommandSourceStack> command, SuggestionsBuilder builder) {
        Registry<Biome> biomeRegistry = command.getSource().getServer().registryAccess().lookupOrThrow(Registries.BIOME);

        List<String> enabledBiomes = getEnabledSpawnBiomesForWorld(command);
        List<Identifier> biomesToEnable = new ArrayList<>();
        // Only concrete registry ids are offered here, and exclusion is by exact string match, so
        // an enabled tag does not hide the biomes it contains.
        for (Identifier biomeIdentifier : biomeRegistry.keySet()) {
            if (enabledBiomes.contains(biomeIdentifier.toString())) {
                continue;
            }
            biomesToEnable.add(biomeIdentifier);
        }

        return SharedSuggestionProvider.suggestResource(biomesToEnable, builder);
    }

    private static CompletableFuture<Suggestions> suggestEnabledBiomes(CommandContext<CommandSourceStack> command, SuggestionsBuilder builder) {
        List<Identifier> enabledBiomeIdentifiers = new ArrayList<>();
        List<Identifier> enabledTagIdentifiers = new ArrayList<>();
        for (String enabledBiome : getEnabledSpawnBiomesForWorld(command)) {
            // replace strips every '#', not only a leading one; entries that still fail to parse
            // are skipped without a message.
            Identifier identifier = Identifier.tryParse(enabledBiome.replace("#", ""));
            if (identifier == null) {
                continue;
            }

            // Tag versus biome is decided from the original string, since the parsed identifier no
            // longer carries the '#'.
            if (enabledBiome.startsWith("#")) {
                enabledTagIdentifiers.add(identifier);
                continue;
            }

            enabledBiomeIdentifiers.add(identifier);
        }

        // The first call's future is ignored; both calls add to the same builder, so the future
        // returned by the second holds the '#'-prefixed tags as well as the biomes.
        SharedSuggestionProvider.suggestResource(enabledTagIdentifiers, builder, "#");
        return SharedSuggestionProvider.suggestResource(enabledBiomeIdentifiers, builder);
    }

    private static boolean existsInWorld(Registry<Biome> biomeRegistry, Result<Biome> biome) {
        // Result holds either a resource key (left) or a tag key (right); a key counts when the
        // registry contains it, a tag when the registry has a bound set for it, and neither side
        // present yields false.
        Optional<ResourceKey<Biome>> optionalBiomeKey = biome.unwrap().left();
        if (optionalBiomeKey.isPresent()) {
            return biomeRegistry.containsKey(optionalBiomeKey.get());
        }

        Optional<TagKey<Biome>> optionalBiomeTag = biome.unwrap().right();
        return optionalBiomeTag.isPresent() && biomeRegistry.get(optionalBiomeTag.get()).isPresent();
    }

    private static void showSpawnBiomes(CommandSourceStack source, String spawnBiomes) {
        List<String> spawnBiomeEntries = Util.getSpawnBiomeEntries(spawnBiomes);
        // An empty list prints a red " N/A"; otherwise each entry goes on its own indented gray
        // line.
        if (spawnBiomeEntries.isEmpty()) {
            MessageFunctions.sendMessage(source, " N/A", ChatFormatting.RED);
            return;
        }

        for (String spawnBiomeEntry : spawnBiomeEntries) {
            MessageFunctions.sendMessage(source, " " + spawnBiomeEntry, ChatFormatting.GRAY);
        }
    }

    private static int moveWorldSpawn(CommandSourceStack source, Random random, BlockPos searchCenter) {
        MinecraftServer server = source.getServer();

        // Storage is read on every call, so a just-made enable or disable affects the next repick
        // or reset at once; the chosen biome then selects the level and drives the position
        // search.
        String spawnBiome = Util.pickSpawnBiome(server.registryAccess(), SpawnBiomeFiles.getSpawnBiomesForWorld(server), random);
        ServerLevel serverLevel = Util.getSpawnLevel(server, spawnBiome);
        BlockPos spawnPos = Util.findSpawnPos(serverLevel, spawnBiome, searchCenter);

        // A null position leaves the world spawn untouched and returns 0.
        if (spawnPos == null) {
            MessageFunctions.sendTranslatableMessage(source, "collective.biomespawnpoint.message.nospawnfound", true, ChatFormatting.RED);
            return 0;
        }

        Util.setWorldSpawn(serverLevel, spawnPos);

        MessageFunctions.sendTranslatableMessage(source, "collective.biomespawnpoint.message.movedspawn", true, ChatFormatting.DARK_GREEN);
        MessageFunctions.sendTranslatableMessage(source, " ", "collective.biomespawnpoint.message.spawnposition", ChatFormatting.GRAY, spawnPos.getX(), spawnPos.getY(), spawnPos.getZ());
        // The biome shown is read back from the level at the final position, not taken from the
        // picked entry, so a tag entry is reported as the concrete biome found there.
        MessageFunctions.sendTranslatableMessage(source, " ", "collective.biomespawnpoint.message.spawnbiome", ChatFormatting.GRAY, getBiomeName(serverLevel, spawnPos));

        return Command.SINGLE_SUCCESS;
    }

    /**
     * Lines alternate between a command's syntax in green and its translated description in gray,
     * indented one step further.
     */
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
        // unwrapKey is empty for a holder that has no registry key, in which case "?" is shown
        // instead of an id.
        Optional<ResourceKey<Biome>> optionalBiomeKey = serverLevel.getBiome(pos).unwrapKey();
        if (!optionalBiomeKey.isPresent()) {
            return "?";
        }

        return optionalBiomeKey.get().identifier().toString();
    }

}
