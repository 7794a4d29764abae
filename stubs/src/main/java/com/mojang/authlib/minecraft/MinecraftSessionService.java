// Stand-in for authlib's session service. Filling a profile's skin is a sign-in service that can't be
// reached here, so this one fills nothing and hands the profile back as it is.
package com.mojang.authlib.minecraft;

import com.mojang.authlib.GameProfile;

public class MinecraftSessionService {
    public GameProfile fillProfileProperties(GameProfile profile, boolean requireSecure) {
        return profile;
    }
}
