// Stand-in for Apoli's InventoryPower (origins:inventory): a container of item slots carried by the entity.
package io.github.apace100.apoli.power;

import com.google.common.collect.ImmutableBiMap;

import io.github.apace100.apoli.power.factory.PowerFactory;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataType;

import java.util.Arrays;

import net.minecraft.Inventory;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class InventoryPower extends Power implements Inventory {
    private static final SerializableDataType<Integer> CONTAINER_TYPE = SerializableDataType.mapped(Integer.class,
        ImmutableBiMap.of("hopper", 5, "dropper", 9, "chest", 27, "double_chest", 54));

    private final class_1799[] stacks;

    public InventoryPower(PowerType<?> type, class_1309 entity, int size) {
        super(type, entity);
        this.stacks = new class_1799[size];
        method_5448();
    }

    public static PowerFactory<InventoryPower> createFactory() {
        return new PowerFactory<>(new class_2960("origins", "inventory"), new SerializableData()
            .add("container_type", CONTAINER_TYPE, 9),
            data -> (type, entity) -> new InventoryPower(type, entity, data.getInt("container_type"))).allowCondition();
    }

    @Override
    public int method_5439() {
        return stacks.length;
    }

    @Override
    public class_1799 method_5438(int slot) {
        return stacks[slot];
    }

    @Override
    public void setStack(int slot, class_1799 stack) {
        stacks[slot] = stack;
    }

    @Override
    public void method_5448() {
        Arrays.fill(stacks, class_1799.field_8037);
    }

    /** One compound per slot, in slot order: the item id and count (and the stack's own tag). */
    @Override
    public class_2520 toTag() {
        // Writes a plain list with one entry for every slot, empty ones included; Apoli's
        // InventoryPower instead writes a compound through the game's inventory serializer, which
        // stores only the non-empty slots, each with its slot index.
        class_2499 list = new class_2499();
        for (class_1799 stack : stacks) {
            class_2487 slot = new class_2487();
            slot.method_10582("id", class_7923.field_41178.method_10221(stack.method_7909()).toString());
            slot.method_10544("Count", stack.method_7947());
            if (stack.getNbt() != null) slot.method_10566("tag", stack.getNbt());
            list.add(slot);
        }
        return list;
    }

    @Override
    public void fromTag(class_2520 tag) {
        if (!(tag instanceof class_2499 list)) return;
        for (int slot = 0; slot < stacks.length && slot < list.size(); slot++) {
            class_2487 saved = (class_2487) list.get(slot);
            class_1799 stack = new class_1799(class_7923.field_41178.method_10223(new class_2960(saved.method_10558("id"))),
                (int) saved.method_10537("Count"));
            if (saved.method_10545("tag")) stack.setNbt(saved.method_10562("tag"));
            stacks[slot] = stack.method_7960() ? class_1799.field_8037 : stack;
        }
    }
}
