// Stand-in for Minecraft's CommandBuildContext, which command registration hands on.
package net.minecraft.commands;

public class CommandBuildContext {
}
