// Stand-in for Brigadier's built-in errors (unknown command, bad numbers, bounds, quotes, separators).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/**
 * Brigadier keeps these types private and hands them out through instance methods reached from
 * CommandSyntaxException.BUILT_IN_EXCEPTIONS; this stub exposes a subset of them as public static
 * fields.
 */
public final class BuiltInExceptions {
    public static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_COMMAND =
            simple("Unknown or incomplete command, see below for error");
    public static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_ARGUMENT = simple("Incorrect argument for command");
    public static final SimpleCommandExceptionType DISPATCHER_EXPECTED_ARGUMENT_SEPARATOR =
            simple("Expected whitespace to end one argument, but found trailing data");
    public static final SimpleCommandExceptionType READER_EXPECTED_INT = simple("Expected integer");
    public static final DynamicCommandExceptionType READER_INVALID_INT = dynamic("Invalid integer '%s'");
    public static final SimpleCommandExceptionType READER_EXPECTED_LONG = simple("Expected long");
    public static final DynamicCommandExceptionType READER_INVALID_LONG = dynamic("Invalid long '%s'");
    public static final SimpleCommandExceptionType READER_EXPECTED_DOUBLE = simple("Expected double");
    public static final DynamicCommandExceptionType READER_INVALID_DOUBLE = dynamic("Invalid double '%s'");
    public static final SimpleCommandExceptionType READER_EXPECTED_START_OF_QUOTE = simple("Expected quote to start a string");
    public static final SimpleCommandExceptionType READER_EXPECTED_END_OF_QUOTE = simple("Unclosed quoted string");
    public static final DynamicCommandExceptionType READER_INVALID_ESCAPE = dynamic("Invalid escape sequence '%s' in quoted string");
    public static final DynamicCommandExceptionType READER_EXPECTED_SYMBOL = dynamic("Expected '%s'");
    public static final Dynamic2CommandExceptionType INTEGER_TOO_LOW = dynamic2("Integer must not be less than %2$s, found %1$s");
    public static final Dynamic2CommandExceptionType INTEGER_TOO_HIGH = dynamic2("Integer must not be more than %2$s, found %1$s");
    public static final Dynamic2CommandExceptionType LONG_TOO_LOW = dynamic2("Long must not be less than %2$s, found %1$s");
    public static final Dynamic2CommandExceptionType LONG_TOO_HIGH = dynamic2("Long must not be more than %2$s, found %1$s");

    private static SimpleCommandExceptionType simple(String text) {
        return new SimpleCommandExceptionType(message(text));
    }

    private static DynamicCommandExceptionType dynamic(String format) {
        return new DynamicCommandExceptionType(a -> message(String.format(format, a)));
    }

    private static Dynamic2CommandExceptionType dynamic2(String format) {
        return new Dynamic2CommandExceptionType((a, b) -> message(String.format(format, a, b)));
    }

    /**
     * Brigadier builds these messages as LiteralMessage objects; here each one is a lambda that
     * returns the text.
     */
    public static Message message(String text) {
        return () -> text;
    }
}
