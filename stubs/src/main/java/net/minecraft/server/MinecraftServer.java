// Stand-in for Minecraft's MinecraftServer (shell; members follow the mod's calls).
package net.minecraft.server;

public class MinecraftServer {
}
