// Stand-in for Fabric API's GameRuleFactory: rule types for mods' game rules.
package net.fabricmc.fabric.api.gamerule.v1;

import net.minecraft.class_1928;

public final class GameRuleFactory {

    /** An integer rule; the /gamerule command refuses values below min. */
    public static class_1928.class_4314<class_1928.class_4312> createIntRule(int defaultValue, int min) {
        return class_1928.class_4312.type(defaultValue, min);
    }
}
