// Stand-in for Brigadier's Dynamic3CommandExceptionType: an error whose message is built from three values.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class Dynamic3CommandExceptionType {
    private final Function function;

    public Dynamic3CommandExceptionType(Function function) {
        this.function = function;
    }

    public CommandSyntaxException create(Object a, Object b, Object c) {
        return new CommandSyntaxException(function.apply(a, b, c));
    }

    public interface Function {
        Message apply(Object a, Object b, Object c);
    }
}
