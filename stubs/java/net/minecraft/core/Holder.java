// Stand-in for Minecraft's Holder: a registered entry with its key and the tags bound to it.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public class Holder<T> {
    private final ResourceKey<T> key;
    final Set<TagKey<T>> tags = new HashSet<>();

    Holder(ResourceKey<T> key) {
        this.key = key;
    }

    public Optional<ResourceKey<T>> unwrapKey() {
        return Optional.of(key);
    }

    public boolean is(Identifier identifier) {
        return key.identifier().equals(identifier);
    }

    public boolean is(TagKey<T> tag) {
        return tags.contains(tag);
    }
}
