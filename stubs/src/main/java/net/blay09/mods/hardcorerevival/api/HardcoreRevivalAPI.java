// Stand-in for Hardcore Revival's API: a plain knocked-out flag per player.
package net.blay09.mods.hardcorerevival.api;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1657;

public final class HardcoreRevivalAPI {
    private static final Set<UUID> KNOCKED_OUT = ConcurrentHashMap.newKeySet();

    public static boolean isKnockedOut(class_1657 player) {
        return KNOCKED_OUT.contains(player.method_5667());
    }

    public static void setKnockedOut(class_1657 player, boolean knockedOut) {
        if (knockedOut) {
            KNOCKED_OUT.add(player.method_5667());
        } else {
            KNOCKED_OUT.remove(player.method_5667());
        }
    }
}
