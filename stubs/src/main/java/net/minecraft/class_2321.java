// Stand-in for Minecraft's SuggestionProviders (class_2321): the shared suggestion lists.
package net.minecraft;

import com.mojang.brigadier.suggestion.SuggestionProvider;

public final class class_2321 {
    /** The ids of the entity types that can be summoned. */
    public static final SuggestionProvider<class_2168> field_10935 = (context, builder) -> class_2172.method_9264(
            class_7923.field_41177.stream().filter(class_1299::isSummonable).map(type -> class_1299.method_5890(type).toString()),
            builder);
}
