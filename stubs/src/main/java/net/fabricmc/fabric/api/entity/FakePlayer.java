// Stand-in for Fabric API's FakePlayer: a server player with a connection to nobody and no place in the player list.
package net.fabricmc.fabric.api.entity;

import com.mojang.authlib.GameProfile;
import net.minecraft.class_2535;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

public class FakePlayer extends class_3222 {
    protected FakePlayer(class_3218 world, GameProfile profile) {
        super(world.method_8503(), world, profile);
        new class_3244(world.method_8503(), new class_2535(), this);
    }
}
