// Stand-in for Minecraft's ServerPlayerEntity (class_3222): connection, server, game mode, stats, messages, death.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public class_3244 field_13987;
    public final MinecraftServer field_13995;
    private final class_3445.Handler stats = new class_3445.Handler();
    private class_1934 gameMode = class_1934.field_9215;
    private int permissionLevel;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.field_13995 = server;
        // A new player starts at this fixed point here; Minecraft places it at the world's spawn
        // position.
        method_5808(0.5, class_1937.GROUND_Y, 0.5, 0.0F, 0.0F);
    }

    public class_3218 method_51469() { return (class_3218) method_37908(); }
    public class_3445.Handler method_14248() { return stats; }
    public boolean method_14239() { return field_13987 == null || !field_13987.connection.isOpen(); }
    @Override public boolean method_7325() { return gameMode == class_1934.SPECTATOR; }
    public void setPermissionLevel(int level) { permissionLevel = level; }
    @Override protected int getPermissionLevel() { return permissionLevel; }

    public void method_43496(class_2561 message) { method_7353(message, false); }
    @Override public void method_7353(class_2561 message, boolean overlay) {
        if (field_13987 != null) field_13987.method_14364(new class_7439(message, overlay));
    }
    @Override public void sendSystemMessage(class_2561 message) { method_43496(message); }

    /** The entity tick the world runs for a player: the real movement and state tick runs from the connection. */
    @Override public void method_5773() {
        field_7512.method_7623();
    }
    public void method_14226() {
        super.method_5773();
        stats.increase(class_3445.PLAY_TIME, 1);
    }

    /** A teleport into another world moves the player into that world's player list. */
    @Override public boolean method_48105(class_3218 world, double x, double y, double z, java.util.Set<class_2709> flags, float yaw, float pitch) {
        class_3218 origin = method_51469();
        if (world == origin) return super.method_48105(world, x, y, z, flags, yaw, pitch);
        // Unlike Minecraft, which sends the player a respawn packet and the new world's state on
        // such a move, this stub only moves the entity between the two worlds' lists and fires the
        // Fabric event.
        origin.removeEntity(this, class_5529.field_27002);
        unsetRemoved();
        method_5808(x, y, z, yaw, pitch);
        world.onPlayerConnected(this);
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.invoker().afterChangeWorld(this, origin, world);
        return true;
    }
    @Override public void method_6078(class_1282 source) {
        class_2561 message = getDamageTracker().method_5548();
        if (field_13995.method_3767().showDeathMessages()) {
            class_268 team = field_13995.method_3845().method_1164(method_5820());
            class_270.class_272 rule = team == null ? class_270.class_272.ALWAYS : team.method_1200();
            if (rule == class_270.class_272.HIDE_FOR_OTHER_TEAMS) field_13995.method_3760().method_14564(this, message);
            else if (rule == class_270.class_272.HIDE_FOR_OWN_TEAM) field_13995.method_3760().method_14565(this, message);
            else if (rule == class_270.class_272.ALWAYS) field_13995.method_3760().method_43514(message, false);
        }
        stats.increase(class_3445.DEATHS, 1);
        super.method_6078(source);
    }
}
