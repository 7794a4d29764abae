/*
 * Serves scripts a fixed set of Java-style constants, static functions and String and list methods
 * from lookup tables. The static initializer fills every table once. Constants are keyed
 * "Class.member", and functions and methods are keyed by name plus "/arity", so overloads are told
 * apart only by argument count. Callers test with isClass, hasField, hasStatic, hasStringMethod or
 * hasListMethod and then call. callStatic does no check of its own, so it needs a prior hasStatic
 * for the same owner, name and argument count. The helpers num, str, intArg and longArg reject
 * ill-typed arguments with a ScriptException that names the call.
 */
package net.talsara.variables;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.DoubleBinaryOperator;
import java.util.function.DoubleUnaryOperator;

/**
 * The java.lang lookalikes usable from scripts: a subset of the static
 * Math/Integer/Long/Float/Double/Boolean/String methods, their constants, and
 * the String/list instance methods. Methods are looked up by name and argument
 * count, integer arguments must not be lossy, and results keep the types the
 * matching Java methods return.
 */
final class Library {

    /* ---- statics: "Class.member" -> constant, "Class.member/arity" -> function ---- */

    private static final Set<String> CLASSES = Set.of("Math", "Integer", "Long", "Float", "Double", "Boolean", "String");

    /**
     * Holds boxed values, so each constant keeps its own wrapper type, for example
     * Integer.MAX_VALUE stays an Integer and Math.PI a Double.
     */
    private static final Map<String, Object> FIELDS = new HashMap<>();

    /**
     * One entry per arity, for example "Math.max/2"; the string form also lets hasStatic and
     * callStatic build the same key without a second structure.
     */
    private static final Map<String, StaticFn> STATICS = new HashMap<>();

    /**
     * Only the seven names in CLASSES count, and a name passing here does not guarantee that any
     * given member exists.
     */
    static boolean isClass(String name) {
        return CLASSES.contains(name);
    }

    static boolean hasField(String owner, String name) {
        // Joins owner and member with a dot, so owner "Math" and name "PI" look up "Math.PI".
        return FIELDS.containsKey(owner + "." + name);
    }

    static Object field(String owner, String name) {
        return FIELDS.get(owner + "." + name);
    }

    static boolean hasStatic(String owner, String name, int arity) {
        return STATICS.containsKey(owner + "." + name + "/" + arity);
    }

    static Object callStatic(String owner, String name, Object[] args) {
        // The arity comes from args.length, so the lambda found always gets exactly the argument
        // count it was registered for.
        return STATICS.get(owner + "." + name + "/" + args.length).apply(args);
    }

    /* ---- instance methods: "name/arity" ---- */

    private static final Map<String, StringFn> STRING_METHODS = new HashMap<>();

    static boolean hasStringMethod(String name, int arity) {
        // Overloads have separate keys, for example "substring/1" and "substring/2".
        return STRING_METHODS.containsKey(name + "/" + arity);
    }

    static Object callString(Object receiver, String name, Object[] args) {
        // The type test comes before the table lookup, so a non-String receiver reports that it
        // cannot be dereferenced rather than a missing method.
        if (!(receiver instanceof String string)) {
            throw new ScriptException(Ops.typeName(receiver)
                    + " cannot be dereferenced (only Strings and lists have methods), calling " + name + "()");
        }
        var fn = STRING_METHODS.get(name + "/" + args.length);
        if (fn == null) {
            throw new ScriptException("String has no method " + name
                    + " taking " + args.length + " argument(s)");
        }
        return fn.apply(string, args);
    }

    private static final Map<String, ListFn> LIST_METHODS = new HashMap<>();

    /** list methods that change the list */
    private static final Set<String> LIST_MUTATORS = Set.of("set", "add", "remove", "clear");

    static boolean hasListMethod(String name, int arity) {
        return LIST_METHODS.containsKey(name + "/" + arity);
    }

    /**
     * Matches by name alone, so both add/1 and add/2 count as mutators.
     */
    static boolean isListMutator(String name) {
        return LIST_MUTATORS.contains(name);
    }

    static Object callList(ListData list, String name, Object[] args) {
        // An unknown name or a wrong argument count both end in the error below, which lists every
        // method the list supports.
        var fn = LIST_METHODS.get(name + "/" + args.length);
        if (fn == null) {
            throw new ScriptException(list.name() + " is a list, which has no method " + name
                    + " taking " + args.length + " argument(s); lists have size(), isEmpty(), get(i), set(i, v),"
                    + " add(v), add(i, v), remove(i), clear(), contains(v), indexOf(v)");
        }
        return fn.apply(list, args);
    }

    /**
     * StaticFn, StringFn and ListFn are the three table value shapes; String and list methods get
     * their receiver separately from the arguments.
     */
    @FunctionalInterface
    private interface StaticFn {
        Object apply(Object[] args);
    }

    @FunctionalInterface
    private interface StringFn {
        Object apply(String receiver, Object[] args);
    }

    @FunctionalInterface
    private interface ListFn {
        Object apply(ListData list, Object[] args);
    }

    static {
        FIELDS.put("Math.PI", Math.PI);
        FIELDS.put("Math.E", Math.E);
        FIELDS.put("Integer.MAX_VALUE", Integer.MAX_VALUE);
        FIELDS.put("Integer.MIN_VALUE", Integer.MIN_VALUE);
        FIELDS.put("Long.MAX_VALUE", Long.MAX_VALUE);
        FIELDS.put("Long.MIN_VALUE", Long.MIN_VALUE);
        FIELDS.put("Float.MAX_VALUE", Float.MAX_VALUE);
        FIELDS.put("Float.MIN_VALUE", Float.MIN_VALUE);
        FIELDS.put("Double.MAX_VALUE", Double.MAX_VALUE);
        FIELDS.put("Double.MIN_VALUE", Double.MIN_VALUE);
        FIELDS.put("Double.POSITIVE_INFINITY", Double.POSITIVE_INFINITY);
        FIELDS.put("Double.NEGATIVE_INFINITY", Double.NEGATIVE_INFINITY);
        FIELDS.put("Double.NaN", Double.NaN);

        // Math.abs keeps its operand's type
        staticFn("Math.abs", 1, args -> switch (VarType.of(num(args[0], "Math.abs"))) {
            // VarType.of picks the branch, and any type that is not INT, LONG or FLOAT falls to
            // the double overload, so Integer -5 gives Integer 5 and Double -2.5 gives Double 2.5.
            case INT -> Math.abs(num(args[0], "Math.abs").intValue());
            case LONG -> Math.abs(num(args[0], "Math.abs").longValue());
            case FLOAT -> Math.abs(num(args[0], "Math.abs").floatValue());
            default -> Math.abs(num(args[0], "Math.abs").doubleValue());
        });

        // Math.max/min (and the minMax helper under them) return the promoted type of both operands
        staticFn("Math.max", 2, args -> minMax(args[0], args[1], true, "Math.max"));
        staticFn("Math.min", 2, args -> minMax(args[0], args[1], false, "Math.min"));

        staticFn("Math.clamp", 3, args -> {
            var value = num(args[0], "Math.clamp");
            var min = num(args[1], "Math.clamp");
            var max = num(args[2], "Math.clamp");
            // The bounds are compared as doubles, so an int min and a double max are checked
            // against each other without promotion.
            if (min.doubleValue() > max.doubleValue()) {
                throw new ScriptException("Math.clamp: " + min + " > " + max);
            }
            // Clamps by taking min(value, max) and then max(min, that), so value 15 with bounds 0
            // and 10 gives min(15, 10) = 10 and then max(0, 10) = 10. The result is in the type
            // promoted across all three numbers.
            return minMax(min, minMax(value, max, false, "Math.clamp"), true, "Math.clamp");
        });

        // Double in: the double overloads; anything else goes through the float ones
        staticFn("Math.round", 1, args -> {
            var value = num(args[0], "Math.round");
            // The (Object) casts keep the conditional from promoting both branches to long, so an
            // int-returning float round stays an Integer, for example 7 gives Integer 7.
            return value instanceof Double ? (Object) Math.round(value.doubleValue())
                    : (Object) Math.round(value.floatValue());
        });
        staticFn("Math.signum", 1, args -> {
            var value = num(args[0], "Math.signum");
            return value instanceof Double ? (Object) Math.signum(value.doubleValue())
                    : (Object) Math.signum(value.floatValue());
        });

        // the int overloads when both arguments are ints, otherwise the long ones
        staticFn("Math.floorDiv", 2, args -> {
            // Two Integers stay in int arithmetic; any other mix goes through longArg, which
            // rejects Float and Double. floorDiv(-7, 2) rounds toward negative infinity to -4.
            if (args[0] instanceof Integer x && args[1] instanceof Integer y) {
                return Math.floorDiv(x, y);
            }
            return Math.floorDiv(longArg(args[0], "Math.floorDiv"), longArg(args[1], "Math.floorDiv"));
        });
        staticFn("Math.floorMod", 2, args -> {
            if (args[0] instanceof Integer x && args[1] instanceof Integer y) {
                return Math.floorMod(x, y);
            }
            return Math.floorMod(longArg(args[0], "Math.floorMod"), longArg(args[1], "Math.floorMod"));
        });

        // Registered with arity 0, so it is reached only as Math.random() with no arguments.
        staticFn("Math.random", 0, args -> Math.random());

        // double in, double out
        doubleFn("Math.sqrt", Math::sqrt);
        doubleFn("Math.cbrt", Math::cbrt);
        doubleFn("Math.floor", Math::floor);
        doubleFn("Math.ceil", Math::ceil);
        doubleFn("Math.rint", Math::rint);

        doubleFn("Math.sin", Math::sin);
        doubleFn("Math.cos", Math::cos);
        doubleFn("Math.tan", Math::tan);
        doubleFn("Math.asin", Math::asin);
        doubleFn("Math.acos", Math::acos);
        doubleFn("Math.atan", Math::atan);
        doubleFn("Math.toRadians", Math::toRadians);
        doubleFn("Math.toDegrees", Math::toDegrees);

        doubleFn("Math.exp", Math::exp);
        doubleFn("Math.log", Math::log);
        doubleFn("Math.log10", Math::log10);
        // These three take two doubles, so their method references fit only the
        // DoubleBinaryOperator overload of doubleFn and register with arity 2.
        doubleFn("Math.pow", Math::pow);
        doubleFn("Math.atan2", Math::atan2);
        doubleFn("Math.hypot", Math::hypot);

        // str rejects non-String arguments. Malformed text makes the Java parse methods throw
        // NumberFormatException, which nothing here catches.
        staticFn("Integer.parseInt", 1, args -> Integer.parseInt(str(args[0], "Integer.parseInt")));
        staticFn("Long.parseLong", 1, args -> Long.parseLong(str(args[0], "Long.parseLong")));
        staticFn("Float.parseFloat", 1, args -> Float.parseFloat(str(args[0], "Float.parseFloat")));
        staticFn("Double.parseDouble", 1, args -> Double.parseDouble(str(args[0], "Double.parseDouble")));

        // The argument is widened to double first, so any int or long argument gives false.
        staticFn("Double.isNaN", 1, args -> Double.isNaN(num(args[0], "Double.isNaN").doubleValue()));
        staticFn("Double.isInfinite", 1, args -> Double.isInfinite(num(args[0], "Double.isInfinite").doubleValue()));

        staticFn("Boolean.parseBoolean", 1, args -> Boolean.parseBoolean(str(args[0], "Boolean.parseBoolean")));

        // The only entry taking any argument type unchecked; it formats the value with
        // String.valueOf(Object).
        staticFn("String.valueOf", 1, args -> String.valueOf(args[0]));

        stringFn("length", 0, (s, a) -> s.length());
        stringFn("isEmpty", 0, (s, a) -> s.isEmpty());
        stringFn("isBlank", 0, (s, a) -> s.isBlank());
        // No str check here, so comparing with a non-String gives false instead of an error, as
        // Java's equals(Object) does.
        stringFn("equals", 1, (s, a) -> s.equals(a[0]));
        stringFn("equalsIgnoreCase", 1, (s, a) -> s.equalsIgnoreCase(str(a[0], "equalsIgnoreCase")));
        stringFn("contains", 1, (s, a) -> s.contains(str(a[0], "contains")));
        stringFn("startsWith", 1, (s, a) -> s.startsWith(str(a[0], "startsWith")));
        stringFn("endsWith", 1, (s, a) -> s.endsWith(str(a[0], "endsWith")));
        stringFn("indexOf", 1, (s, a) -> s.indexOf(str(a[0], "indexOf")));
        stringFn("lastIndexOf", 1, (s, a) -> s.lastIndexOf(str(a[0], "lastIndexOf")));
        stringFn("compareTo", 1, (s, a) -> s.compareTo(str(a[0], "compareTo")));
        stringFn("concat", 1, (s, a) -> s.concat(str(a[0], "concat")));
        // case changes use Locale.ROOT so they don't depend on the machine's locale
        stringFn("toUpperCase", 0, (s, a) -> s.toUpperCase(Locale.ROOT));
        stringFn("toLowerCase", 0, (s, a) -> s.toLowerCase(Locale.ROOT));
        stringFn("trim", 0, (s, a) -> s.trim());
        stringFn("strip", 0, (s, a) -> s.strip());
        // intArg accepts only Integer, so a Long index is refused as lossy. An out-of-range index
        // throws from String.substring itself.
        stringFn("substring", 1, (s, a) -> s.substring(intArg(a[0], "substring")));
        stringFn("substring", 2, (s, a) -> s.substring(intArg(a[0], "substring"), intArg(a[1], "substring")));
        stringFn("replace", 2, (s, a) -> s.replace(str(a[0], "replace"), str(a[1], "replace")));
        stringFn("repeat", 1, (s, a) -> s.repeat(intArg(a[0], "repeat")));

        // the list methods, returning what java.util.List's would
        listFn("size", 0, (l, a) -> l.size());
        // Derived from size, since ListData has no isEmpty.
        listFn("isEmpty", 0, (l, a) -> l.size() == 0);
        listFn("get", 1, (l, a) -> l.get(intArg(a[0], "get")));
        listFn("contains", 1, (l, a) -> l.contains(a[0]));
        listFn("indexOf", 1, (l, a) -> l.indexOf(a[0]));
        // Returns the replaced element, as ListData.set does.
        listFn("set", 2, (l, a) -> l.set(intArg(a[0], "set"), a[1]));
        // Returns true after a successful append, matching List.add(Object).
        listFn("add", 1, (l, a) -> {
            l.add(a[0]);
            return true;
        });
        // Returns null, standing in for List.add(int, Object), which returns void.
        listFn("add", 2, (l, a) -> {
            l.add(intArg(a[0], "add"), a[1]);
            return null;
        });
        // Chooses the overload the way Java would for an Integer argument: Integer 2 removes index
        // 2, while any other value, even Long 2, is removed by value.
        listFn("remove", 1, (l, a) -> a[0] instanceof Integer index ? l.removeAt(index) : l.removeValue(a[0]));
        listFn("clear", 0, (l, a) -> {
            l.clear();
            return null;
        });
    }

    /* ---- helpers ---- */

    private static void listFn(String name, int arity, ListFn fn) {
        LIST_METHODS.put(name + "/" + arity, fn);
    }

    private static void staticFn(String name, int arity, StaticFn fn) {
        STATICS.put(name + "/" + arity, fn);
    }

    private static void doubleFn(String name, DoubleUnaryOperator fn) {
        // The name is captured for error messages, so a bad argument reports, for example, "in
        // Math.sqrt".
        staticFn(name, 1, args -> fn.applyAsDouble(num(args[0], name).doubleValue()));
    }

    private static void doubleFn(String name, DoubleBinaryOperator fn) {
        staticFn(name, 2, args -> fn.applyAsDouble(num(args[0], name).doubleValue(), num(args[1], name).doubleValue()));
    }

    private static void stringFn(String name, int arity, StringFn fn) {
        STRING_METHODS.put(name + "/" + arity, fn);
    }

    /** two numbers in, the bigger/smaller of them out, in the promoted type of both */
    static Object minMax(Object a, Object b, boolean wantMax, String where) {
        var x = num(a, where);
        var y = num(b, where);
        return switch (Ops.promote(VarType.of(x), VarType.of(y))) {
            case INT -> wantMax ? Math.max(x.intValue(), y.intValue()) : Math.min(x.intValue(), y.intValue());
            case LONG -> wantMax ? Math.max(x.longValue(), y.longValue()) : Math.min(x.longValue(), y.longValue());
            case FLOAT -> wantMax ? Math.max(x.floatValue(), y.floatValue()) : Math.min(x.floatValue(), y.floatValue());
            default -> wantMax ? Math.max(x.doubleValue(), y.doubleValue()) : Math.min(x.doubleValue(), y.doubleValue());
        };
    }

    private static Number num(Object value, String where) {
        // Any Number subclass passes unchanged; callers decide which primitive to read from it.
        if (value instanceof Number number) {
            return number;
        }
        throw new ScriptException("incompatible types: " + Ops.typeName(value)
                + " cannot be converted to a number in " + where);
    }

    private static String str(Object value, String where) {
        if (value instanceof String string) {
            return string;
        }
        throw new ScriptException("incompatible types: " + Ops.typeName(value)
                + " cannot be converted to String in " + where);
    }

    private static int intArg(Object value, String where) {
        // Only an Integer is accepted as-is. Any other Number, even Long 3, is refused as a
        // possible lossy conversion, and a non-number gets the "cannot be converted" message.
        if (value instanceof Integer integer) {
            return integer;
        }
        if (value instanceof Number) {
            throw new ScriptException("incompatible types: possible lossy conversion from "
                    + Ops.typeName(value) + " to int in " + where);
        }
        throw new ScriptException("incompatible types: " + Ops.typeName(value)
                + " cannot be converted to int in " + where);
    }

    private static long longArg(Object value, String where) {
        // Integer widens to long without loss, so it is accepted along with Long; Float and Double
        // are refused as lossy.
        if (value instanceof Integer || value instanceof Long) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            throw new ScriptException("incompatible types: possible lossy conversion from "
                    + Ops.typeName(value) + " to long in " + where);
        }
        throw new ScriptException("incompatible types: " + Ops.typeName(value)
                + " cannot be converted to long in " + where);
    }

    /**
     * Private so the class stays a holder of static tables and is never instantiated.
     */
    private Library() {
    }
}
