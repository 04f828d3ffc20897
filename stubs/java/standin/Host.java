// Stand-in host for the game and its loaders: loads the mod as the loader named would, builds the
// server, fires command registration, then runs typed lines at the console (see the README).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;
import net.neoforged.neoforge.common.NeoForge;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Starts the mod through the startup path of the loader it is given, then feeds console lines to
 * the shared dispatcher and collects each line's replies.
 */
public class Host {
    public final MinecraftServer server;
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final String loader;
    private final List<String> output = new ArrayList<>();
    private final CommandSourceStack console;

    public Host(String loader, Path worldFolder, long seed) throws Exception {
        this.loader = loader;
        switch (loader) {
            case "fabric" -> {
                for (Object entrypoint : fabricEntrypoints("main")) {
                    ((ModInitializer) entrypoint).onInitialize();
                }
            }
            case "forge" -> constructModClass("META-INF/mods.toml", net.minecraftforge.fml.common.Mod.class);
            case "neoforge" -> constructModClass("META-INF/neoforge.mods.toml", net.neoforged.fml.common.Mod.class);
            default -> throw new IllegalArgumentException("The loader must be fabric, forge or neoforge");
        }
        server = new MinecraftServer(worldFolder, seed);
        console = new CommandSourceStack(server, new PermissionSet(4), output::add);
        switch (loader) {
            case "fabric" -> CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext(), Commands.CommandSelection.DEDICATED);
            case "forge" -> net.minecraftforge.event.RegisterCommandsEvent.BUS.post(new net.minecraftforge.event.RegisterCommandsEvent(dispatcher));
            default -> NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.RegisterCommandsEvent(dispatcher));
        }
    }

    public static void main(String[] args) throws Exception {
        Host host = new Host(args.length > 0 ? args[0] : "", Path.of(args.length > 1 ? args[1] : "world"), args.length > 2 ? Long.parseLong(args[2]) : 0L);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            host.type(line).forEach(System.out::println);
        }
    }

    public List<String> type(String line) throws Exception {
        output.clear();
        String command = line.startsWith("/") ? line.substring(1) : line;
        try {
            if (command.endsWith("\t")) {
                output.addAll(dispatcher.getCompletionSuggestions(command.substring(0, command.length() - 1), console).join().getList());
            }
            else if (command.equals("config")) {
                openConfigScreen();
            }
            else {
                dispatcher.execute(command, console);
            }
        }
        catch (CommandSyntaxException e) {
            output.add(e.getMessage());
        }
        return new ArrayList<>(output);
    }

    private void openConfigScreen() throws Exception {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(new Screen(Component.literal("Mods")) {});
        Screen parent = minecraft.screen;
        Screen screen = null;
        // Only Fabric and Forge are looked up, so on neoforge the screen stays null, whereas
        // NeoForge offers config screens through IConfigScreenFactory.
        if (loader.equals("fabric")) {
            screen = ((ModMenuApi) fabricEntrypoints("modmenu").get(0)).getModConfigScreenFactory().create(parent);
        }
        else if (loader.equals("forge")) {
            screen = ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class).map(factory -> factory.screenFunction().apply(minecraft, parent)).orElse(null);
        }
        if (screen == null) {
            output.add("No config screen on " + loader + ".");
            return;
        }
        minecraft.setScreen(screen);
        output.add(screen.getTitle().getString());
        screen.renderables.forEach(entry -> output.add(" " + entry.getString()));
        screen.onClose();
        output.add("Closed; back on: " + minecraft.screen.getTitle().getString());
    }

    private static List<Object> fabricEntrypoints(String name) throws Exception {
        List<Object> entrypoints = new ArrayList<>();
        String json = new String(Host.class.getResourceAsStream("/fabric.mod.json").readAllBytes());
        for (JsonElement entrypoint : JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray(name)) {
            // Each entry must be a plain class name with a public no-argument constructor; Fabric
            // also accepts method and field references and object entries with an adapter.
            entrypoints.add(Class.forName(entrypoint.getAsString()).getConstructor().newInstance());
        }
        return entrypoints;
    }

    /** Constructs the class beside modsToml whose mod annotation names the toml's modId. */
    private static void constructModClass(String modsToml, Class<? extends Annotation> mod) throws Exception {
        URL toml = Host.class.getClassLoader().getResource(modsToml);
        Matcher modId = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(toml.openStream().readAllBytes()));
        // Only the first modId in the toml is read, though a mods.toml may declare several mods.
        modId.find();
        Path root = Path.of(toml.toURI()).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String className = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".").replaceAll("\\.class$", "");
                Annotation annotation = Class.forName(className, false, Host.class.getClassLoader()).getAnnotation(mod);
                if (annotation != null && modId.group(1).equals(mod.getMethod("value").invoke(annotation))) {
                    Class.forName(className).getConstructor().newInstance();
                    return;
                }
            }
        }
        throw new IllegalStateException("No class carries @Mod(\"" + modId.group(1) + "\")");
    }
}
