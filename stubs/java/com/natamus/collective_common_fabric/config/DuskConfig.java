// Stand-in for the library's DuskConfig: a mod's config class is its static @Entry fields, read
// from config/<modid>.json (numbers kept within the entry's min and max) and written back, with the
// defaults when the file is missing. DuskConfigScreen shows the entries and their values.
package com.natamus.collective_common_fabric.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DuskConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Map<String, Class<?>> configClasses = new HashMap<>();

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Entry {
        double min() default Integer.MIN_VALUE;

        double max() default Integer.MAX_VALUE;
    }

    public static void init(String modid, Class<? extends DuskConfig> config) {
        configClasses.put(modid, config);
        Path file = Path.of("config", modid + ".json");
        try {
            JsonObject json = Files.exists(file) ? JsonParser.parseString(Files.readString(file)).getAsJsonObject() : new JsonObject();
            for (Field field : entries(config)) {
                Entry entry = field.getAnnotation(Entry.class);
                if (json.has(field.getName())) {
                    Object value = GSON.fromJson(json.get(field.getName()), field.getType());
                    if (value instanceof Integer number) {
                        value = (int) Math.max(entry.min(), Math.min(entry.max(), number));
                    }
                    field.set(null, value);
                }
                json.add(field.getName(), GSON.toJsonTree(field.get(null)));
            }
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(json));
        }
        catch (IOException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> entries(Class<?> config) {
        List<Field> entries = new ArrayList<>();
        for (Field field : config.getFields()) {
            if (field.isAnnotationPresent(Entry.class)) {
                entries.add(field);
            }
        }
        return entries;
    }

    public static class DuskConfigScreen extends Screen {
        private final Screen parent;

        private DuskConfigScreen(Screen parent, String modid) {
            super(Component.literal(modid + " config"));
            this.parent = parent;
            for (Field field : entries(configClasses.get(modid))) {
                try {
                    // Each entry appears only as a read-only line of its name and value, while the
                    // library's screen has widgets to edit and save entries.
                    renderables.add(Component.literal(field.getName() + ": " + field.get(null)));
                }
                catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        public static Screen getScreen(Screen parent, String modid) {
            return new DuskConfigScreen(parent, modid);
        }

        @Override
        public void onClose() {
            Minecraft.getInstance().setScreen(parent);
        }
    }
}
