// Stand-in for Minecraft's ItemSlotArgumentType (class_2240): a slot name such as container.5,
// hotbar.0, inventory.3, enderchest.2, weapon.offhand or armor.head, as its slot number.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.HashMap;
import java.util.Map;

public class class_2240 implements ArgumentType<Integer> {
    private static final DynamicCommandExceptionType UNKNOWN_SLOT =
            new DynamicCommandExceptionType(name -> BuiltInExceptions.message("Unknown slot '" + name + "'"));
    /**
     * Vanilla also accepts villager and horse slot names, which this table lacks, and it suggests
     * slot names, which this stub does not.
     */
    private static final Map<String, Integer> SLOTS = new HashMap<>();

    static {
        range("container.", 0, 54);
        range("hotbar.", 0, 9);
        range("inventory.", 9, 27);
        range("enderchest.", 200, 27);
        SLOTS.put("weapon", 98);
        SLOTS.put("weapon.mainhand", 98);
        SLOTS.put("weapon.offhand", 99);
        SLOTS.put("armor.feet", 100);
        SLOTS.put("armor.legs", 101);
        SLOTS.put("armor.chest", 102);
        SLOTS.put("armor.head", 103);
    }

    private static void range(String prefix, int first, int count) {
        for (int i = 0; i < count; i++) {
            SLOTS.put(prefix + i, first + i);
        }
    }

    public static class_2240 method_9473() {
        return new class_2240();
    }

    public static int method_9469(CommandContext<class_2168> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String name = reader.readUnquotedString();
        Integer slot = SLOTS.get(name);
        if (slot == null) {
            reader.setCursor(start);
            throw UNKNOWN_SLOT.createWithContext(reader, name);
        }
        return slot;
    }
}
