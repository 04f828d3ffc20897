// Stand-in for Minecraft's ResourceOrTagKeyArgument: a registry id, or a tag id after '#'.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.datafixers.util.Either;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class ResourceOrTagKeyArgument<T> implements ArgumentType<ResourceOrTagKeyArgument.Result<T>> {
    private final ResourceKey<? extends Registry<T>> registryKey;

    private ResourceOrTagKeyArgument(ResourceKey<? extends Registry<T>> registryKey) {
        this.registryKey = registryKey;
    }

    public static <T> ResourceOrTagKeyArgument<T> resourceOrTagKey(ResourceKey<? extends Registry<T>> registryKey) {
        return new ResourceOrTagKeyArgument<>(registryKey);
    }

    @SuppressWarnings("unchecked")
    public static <T> Result<T> getResourceOrTagKey(CommandContext<CommandSourceStack> context, String name, ResourceKey<Registry<T>> registryKey, DynamicCommandExceptionType exceptionType) throws CommandSyntaxException {
        // Returns the parsed result unchecked and ignores both the registry key and the exception
        // type. The game checks that the key belongs to the given registry and throws the
        // exception type's error when it does not.
        return context.getArgument(name, Result.class);
    }

    @Override
    public Result<T> parse(String word) throws CommandSyntaxException {
        boolean tag = word.startsWith("#");
        Identifier identifier = Identifier.tryParse(tag ? word.substring(1) : word);
        if (identifier == null) {
            throw new CommandSyntaxException(Component.literal("Invalid ID: " + word));
        }
        return new Result<>(tag ? Either.right(TagKey.create(registryKey, identifier)) : Either.left(ResourceKey.create(registryKey, identifier)));
    }

    public record Result<T>(Either<ResourceKey<T>, TagKey<T>> unwrap) {
        public String asPrintable() {
            return unwrap.left().map(key -> key.identifier().toString()).orElseGet(() -> "#" + unwrap.right().get().location());
        }
    }
}
