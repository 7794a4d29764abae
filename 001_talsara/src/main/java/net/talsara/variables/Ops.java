package net.talsara.variables;

/**
 * Static operator semantics for the script type system.
 *
 * All values are boxed Java objects of a fixed declared type:
 * {@code boolean} -> Boolean, {@code int} -> Integer, {@code long} -> Long,
 * {@code float} -> Float, {@code double} -> Double, {@code String} -> String.
 *
 * Semantics mirror Java's:
 *   - binary numeric promotion (int &lt; long &lt; float &lt; double),
 *   - {@code int} arithmetic truncates and wraps; integer division by zero throws,
 *   - narrowing between numeric types requires an explicit cast,
 *   - {@code +} concatenates when either side is a {@code String}.
 */
final class Ops {

    private Ops() {}

    /** Binary numeric promotion. Result type is the wider of the two operand types. */
    static VarType promote(VarType a, VarType b) {
        // Promotion relies on the VarType declaration order: numeric constants must run from
        // narrowest to widest, because this and the widening check in assign compare ordinals
        // only. Equal types return a.
        return a.ordinal() >= b.ordinal() ? a : b;
    }

    // ---------------------------------------------------------------------- binary

    /** Applies binary operator {@code op} to {@code l} and {@code r}. */
    static Object binary(String op, Object l, Object r) {
        switch (op) {
            case "+": case "-": case "*": case "/": case "%":
                return arithmetic(op, l, r);
            case "<<": case ">>": case ">>>":
                return shift(op, l, r);
            case "&": case "|": case "^":
                return bitwise(op, l, r);
            case "==":
                return equal(l, r);
            case "!=":
                return !equal(l, r);
            case "min": return Library.minMax(l, r, false, "Math.min");
            case "max": return Library.minMax(l, r, true, "Math.max");
            default:
                return compare(op, l, r); // < <= > >=
        }
    }

    static Object arithmetic(String op, Object l, Object r) {
        // Concatenation is checked before any numeric rule, so 1 + "2" yields "12", not 3; other
        // operators with a String operand reach badOperands.
        if (op.equals("+") && (l instanceof String || r instanceof String)) {
            return "" + l + r;
        }
        if (l instanceof Number a && r instanceof Number b) {
            switch (promote(VarType.of(l), VarType.of(r))) {
                case INT: {
                    // Each switch yields a primitive of the promoted type, so the boxed result's
                    // runtime type equals that type; VarType.of on the result depends on this.
                    // Overflow wraps, e.g. Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE.
                    int x = a.intValue(), y = b.intValue();
                    return switch (op) {
                        case "+" -> x + y;
                        case "-" -> x - y;
                        case "*" -> x * y;
                        case "/" -> x / y; // throws ArithmeticException on / 0
                        // The default branch is "%", which also throws ArithmeticException when y
                        // is 0.
                        default -> x % y;
                    };
                }
                case LONG: {
                    long x = a.longValue(), y = b.longValue();
                    return switch (op) {
                        case "+" -> x + y;
                        case "-" -> x - y;
                        case "*" -> x * y;
                        // Long / and % by zero throw just like int.
                        case "/" -> x / y;
                        default -> x % y;
                    };
                }
                case FLOAT: {
                    float x = a.floatValue(), y = b.floatValue();
                    return switch (op) {
                        case "+" -> x + y;
                        case "-" -> x - y;
                        case "*" -> x * y;
                        // Floating-point division never throws: 1f / 0 gives Infinity, and 0f / 0
                        // or x % 0 gives NaN.
                        case "/" -> x / y;
                        default -> x % y;
                    };
                }
                default: {
                    double x = a.doubleValue(), y = b.doubleValue();
                    return switch (op) {
                        case "+" -> x + y;
                        case "-" -> x - y;
                        case "*" -> x * y;
                        case "/" -> x / y;
                        default -> x % y;
                    };
                }
            }
        }
        throw badOperands(op, l, r);
    }

    static Object shift(String op, Object l, Object r) {
        if (!isIntegral(l) || !isIntegral(r)) {
            throw badOperands(op, l, r);
        }
        // The result type follows the left operand only, so int << long stays int. Java masks the
        // distance to its low 5 bits for int and 6 for long: int 1 << 33 gives 2, long 1L << 33
        // gives 8589934592.
        long distance = ((Number) r).longValue();
        if (l instanceof Long x) {
            return switch (op) {
                case "<<" -> x << (int) distance;
                case ">>" -> x >> (int) distance;
                default -> x >>> (int) distance;
            };
        }
        // Both operands passed isIntegral and l is not a Long, so this cast cannot fail.
        int x = (Integer) l;
        return switch (op) {
            case "<<" -> x << (int) distance;
            case ">>" -> x >> (int) distance;
            default -> x >>> (int) distance;
        };
    }

    static Object bitwise(String op, Object l, Object r) {
        // Booleans use non-short-circuit logic; mixing a boolean with an integer falls through to
        // badOperands.
        if (l instanceof Boolean a && r instanceof Boolean b) {
            return switch (op) {
                case "&" -> a & b;
                case "|" -> a | b;
                default -> a ^ b;
            };
        }
        if (isIntegral(l) && isIntegral(r)) {
            if (l instanceof Long || r instanceof Long) { // bitwise ops promote like arithmetic
                long x = ((Number) l).longValue(), y = ((Number) r).longValue();
                return switch (op) {
                    case "&" -> x & y;
                    case "|" -> x | y;
                    default -> x ^ y;
                };
            }
            // Neither operand is a Long here, so both are Integers.
            int x = (Integer) l, y = (Integer) r;
            return switch (op) {
                case "&" -> x & y;
                case "|" -> x | y;
                default -> x ^ y;
            };
        }
        throw badOperands(op, l, r);
    }

    private static boolean isIntegral(Object v) {
        return v instanceof Integer || v instanceof Long;
    }

    // ------------------------------------------------------------------- equality

    static boolean equal(Object l, Object r) {
        // Numbers compare by value across types, so 1 == 1L is true. Comparing int with float goes
        // through float and can lose precision: 16777217 == 16777216f is true. NaN never equals
        // itself.
        if (l instanceof Number a && r instanceof Number b) { // numeric across types
            VarType p = promote(VarType.of(l), VarType.of(r));
            if (p == VarType.INT || p == VarType.LONG) {
                return a.longValue() == b.longValue();
            }
            if (p == VarType.FLOAT) {
                return a.floatValue() == b.floatValue();
            }
            return a.doubleValue() == b.doubleValue();
        }
        // Only same-type Booleans or Strings get here; a Number against a String or Boolean throws
        // rather than giving false.
        if (VarType.of(l) == VarType.of(r)) {
            return l.equals(r); // Boolean, String
        }
        throw new ScriptException("incomparable types: " + typeName(l) + " and " + typeName(r));
    }

    static boolean compare(String op, Object l, Object r) {
        // Only numbers are ordered; Strings and booleans throw. Any comparison involving NaN is
        // false.
        if (l instanceof Number a && r instanceof Number b) {
            VarType p = promote(VarType.of(l), VarType.of(r));
            if (p == VarType.INT || p == VarType.LONG) {
                long x = a.longValue(), y = b.longValue();
                return switch (op) {
                    case "<" -> x < y;
                    case "<=" -> x <= y;
                    case ">" -> x > y;
                    default -> x >= y;
                };
            }
            if (p == VarType.FLOAT) {
                float x = a.floatValue(), y = b.floatValue();
                return switch (op) {
                    case "<" -> x < y;
                    case "<=" -> x <= y;
                    case ">" -> x > y;
                    default -> x >= y;
                };
            }
            double x = a.doubleValue(), y = b.doubleValue();
            return switch (op) {
                case "<" -> x < y;
                case "<=" -> x <= y;
                case ">" -> x > y;
                default -> x >= y;
            };
        }
        throw badOperands(op, l, r);
    }

    // ---------------------------------------------------------------------- unary

    /** Applies unary operator {@code op}. Unary minus preserves the operand type; it never widens. */
    static Object unary(String op, Object v) {
        switch (op) {
            case "!":
                if (v instanceof Boolean b) return !b;
                break;
            case "~":
                if (v instanceof Integer i) return ~i;
                if (v instanceof Long l) return ~l;
                break;
            case "-":
                // Negation wraps, so -Integer.MIN_VALUE stays Integer.MIN_VALUE.
                if (v instanceof Integer i) return -i;
                if (v instanceof Long l) return -l;
                if (v instanceof Float f) return -f;
                if (v instanceof Double d) return -d;
                break;
            // Unary plus returns the same object with its type unchanged.
            default: // u+
                if (v instanceof Number) return v;
                break;
        }
        throw new ScriptException("bad operand type " + typeName(v)
            + " for unary operator '" + op + "'");
    }

    // ---------------------------------------------------------------------- casts

    /** Explicit cast: any numeric value converts to a numeric type; otherwise the types must match. */
    static Object cast(Object v, VarType to) {
        // Numeric casts may narrow in any direction; a boolean or String casts only to its own
        // type.
        if (to.isNumeric() && v instanceof Number) {
            return convert(v, to);
        }
        if (VarType.of(v) == to) {
            return v;
        }
        throw new ScriptException("incompatible types: " + typeName(v) + " cannot be converted to " + to.keyword());
    }

    /** Numeric conversion; may lose precision or magnitude exactly as Java does. */
    static Object convert(Object v, VarType to) {
        Number n = (Number) v;
        return switch (to) {
            // Narrowing follows Java: long keeps its low 32 bits, and double saturates, so 3e10
            // gives Integer.MAX_VALUE and NaN gives 0.
            case INT -> n.intValue();
            case LONG -> n.longValue();
            case FLOAT -> n.floatValue();
            case DOUBLE -> n.doubleValue();
            default -> throw new IllegalStateException("not numeric: " + to);
        };
    }

    /**
     * Converts a value for assignment to a slot of declared type {@code to}.
     * Widening is implicit; narrowing is an error demanding a visible cast.
     */
    static Object assign(Object v, VarType to, String what) {
        VarType from = VarType.of(v);
        if (from == to) return v;
        if (from.isNumeric() && to.isNumeric()) {
            // Only widening is implicit: int 5 to double gives 5.0, while double to int throws.
            // long to float is also implicit even though it can round.
            if (from.ordinal() < to.ordinal()) {
                return convert(v, to);
            }
            throw new ScriptException("incompatible types: possible lossy conversion from "
                + from.keyword() + " to " + to.keyword() + " when assigning " + what
                + "; add a cast like (" + to.keyword() + ")");
        }
        throw new ScriptException("incompatible types: " + from.keyword() + " cannot be converted to "
            + to.keyword() + " when assigning " + what);
    }

    /**
     * Compound assignment ({@code x op= y}): computes {@code x op y}, then converts a numeric
     * result back to the variable's declared type.
     */
    static Object compound(String op, Object current, Object operand, VarType to, String name) {
        // With int x = 5, x += 2.7 computes the double 7.7, then truncates it to the int 7. An int
        // variable with a String operand gives a String result, which throws below.
        Object result = binary(op, current, operand);
        // numeric results are cast back implicitly; other results must already match the slot type
        if (to.isNumeric() && result instanceof Number) {
            return convert(result, to);
        }
        if (VarType.of(result) == to) {
            return result;
        }
        throw new ScriptException("incompatible types: " + typeName(result) + " cannot be converted to "
            + to.keyword() + " when assigning " + name);
    }

    /** Requires a {@code boolean} condition. There is no truthiness. */
    static boolean bool(Object v, String where) {
        // An int or String is never accepted as a condition.
        if (v instanceof Boolean b) return b;
        throw new ScriptException("incompatible types: " + typeName(v) + " cannot be converted to boolean in " + where);
    }

    // ---------------------------------------------------------------------- misc

    /** Java-style name of the runtime type, for diagnostics. */
    static String typeName(Object v) {
        return VarType.of(v).keyword();
    }

    /**
     * Returned rather than thrown, so callers write "throw badOperands(...)" and the compiler sees
     * that the path ends.
     */
    private static ScriptException badOperands(String op, Object l, Object r) {
        return new ScriptException("bad operand types for binary operator '" + op + "': "
            + typeName(l) + " and " + typeName(r));
    }
}
