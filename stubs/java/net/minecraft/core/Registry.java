// Stand-in for Minecraft's Registry: registered keys and the tags bound over them.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder<T>> holders = new LinkedHashMap<>();
    private final Map<TagKey<T>, List<Holder<T>>> tags = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public Holder<T> register(Identifier identifier) {
        // A repeated id returns the existing holder here, while the game's registry rejects a
        // duplicate key with an exception.
        return holders.computeIfAbsent(identifier, id -> new Holder<>(ResourceKey.create(key, id)));
    }

    public void bindTag(Identifier location, List<Holder<T>> members) {
        TagKey<T> tag = TagKey.create(key, location);
        tags.put(tag, members);
        members.forEach(holder -> holder.tags.add(tag));
    }

    public boolean containsKey(ResourceKey<T> resourceKey) {
        return holders.containsKey(resourceKey.identifier());
    }

    public Set<Identifier> keySet() {
        return holders.keySet();
    }

    public Optional<List<Holder<T>>> get(TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag));
    }
}
