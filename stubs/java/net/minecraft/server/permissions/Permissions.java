// Stand-in for Minecraft's Permissions.
package net.minecraft.server.permissions;

public class Permissions {
    public static final Permission COMMANDS_ADMIN = new Permission(3);
}
