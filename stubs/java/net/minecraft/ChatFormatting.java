// Stand-in for Minecraft's ChatFormatting (colours only); the stand-in host prints plain text.
package net.minecraft;

public enum ChatFormatting {
    DARK_GREEN, GRAY, RED, YELLOW
}
