// Stand-in for the library's MessageFunctions: sends a command source plain or translated lines.
// The boolean form sends an empty line before the message.
package com.natamus.collective_common_fabric.functions;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

public class MessageFunctions {
    public static void sendMessage(CommandSourceStack source, String message, ChatFormatting colour) {
        source.sendSystemMessage(Component.literal(message).withStyle(colour));
    }

    public static void sendTranslatableMessage(CommandSourceStack source, String key, boolean emptyline, ChatFormatting colour, Object... args) {
        if (emptyline) {
            source.sendSystemMessage(Component.literal(""));
        }
        source.sendSystemMessage(Component.translatable(key, args).withStyle(colour));
    }

    public static void sendTranslatableMessage(CommandSourceStack source, String prefix, String key, ChatFormatting colour, Object... args) {
        source.sendSystemMessage(Component.literal(prefix).append(Component.translatable(key, args)).withStyle(colour));
    }
}
