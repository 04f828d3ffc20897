// Stand-in for Minecraft's CommandSourceStack: who runs a command, with what permission, and where
// its replies go.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.PermissionSet;

import java.util.function.Consumer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final PermissionSet permissions;
    private final Consumer<String> output;

    public CommandSourceStack(MinecraftServer server, PermissionSet permissions, Consumer<String> output) {
        this.server = server;
        this.permissions = permissions;
        this.output = output;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void sendSystemMessage(Component message) {
        // Only the plain string reaches the output, so styles are lost, while the game passes the
        // whole Component on.
        output.accept(message.getString());
    }
}
