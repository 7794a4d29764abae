// Stand-in for Minecraft's ItemStackArgument (class_2290): the item a command argument named, made into stacks.
package net.minecraft;

import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;

public class class_2290 {
    private static final Dynamic2CommandExceptionType OVERSTACKED = new Dynamic2CommandExceptionType(
            (max, item) -> BuiltInExceptions.message("Can't give more than " + max + " of " + item));
    private final class_1792 item;

    public class_2290(class_1792 item) {
        this.item = item;
    }

    /** A stack of count; with checkOverstack, more than one stack's worth is refused. */
    public class_1799 method_9781(int count, boolean checkOverstack) throws CommandSyntaxException {
        if (checkOverstack && count > item.getMaxCount()) {
            throw OVERSTACKED.create(item.getMaxCount(), item);
        }
        return new class_1799(item, count);
    }
}
