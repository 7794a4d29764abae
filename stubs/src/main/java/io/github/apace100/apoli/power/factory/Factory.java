// Stand-in for Apoli's Factory: what power, condition and action factories share.
package io.github.apace100.apoli.power.factory;

import io.github.apace100.calio.data.SerializableData;

import net.minecraft.class_2960;

public interface Factory {
    class_2960 getSerializerId();

    SerializableData getSerializableData();
}
