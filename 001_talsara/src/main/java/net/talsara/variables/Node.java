package net.talsara.variables;

import java.util.List;

/**
 * A parsed script expression. Every node evaluates against a {@link Context}, which supplies variables,
 * lists and the game lookups; errors are reported as {@link ScriptException}.
 */
interface Node {

    /** Where a variable reference points: this entity, the other entity, or the current loop. */
    enum Scope { SELF, OTHER, LOOP }

    /** Evaluates this node. */
    Object eval(Context context);

    /** A constant value. */
    record Literal(Object value) implements Node {
        @Override
        public Object eval(Context context) {
            return value;
        }
    }

    /** A variable reference: the name read from the given scope. */
    record Var(Scope scope, String name) implements Node {
        @Override
        public Object eval(Context context) {
            return context.get(scope, name);
        }
    }

    /**
     * Assignment: {@code target = value} when {@code op} is {@code null}, otherwise the compound
     * {@code target op= value}. The result is converted to the target's type and stored.
     */
    record Assign(Var target, String op, Node value) implements Node {
        @Override
        public Object eval(Context context) {
            // The target's type is fetched first; the result is converted to it before being
            // stored.
            VarType type = context.type(target.scope(), target.name());
            // For a compound assignment the current value is read before value is evaluated: with
            // x = 5, x += x++ reads 5, the right side yields 5 and sets x to 6, and then 10 is
            // stored over the 6.
            Object result = op == null
                ? Ops.assign(value.eval(context), type, target.name())
                : Ops.compound(op, context.get(target.scope(), target.name()),
                    value.eval(context), type, target.name());
            context.put(target.scope(), target.name(), result);
            return result;
        }
    }

    /**
     * Increment/decrement ({@code x++}, {@code ++x}, {@code x--}, {@code --x}).
     * Only for numeric types (anything else is an error); the result is converted back to the variable's type.
     */
    record IncDec(Var target, boolean increment, boolean prefix) implements Node {
        @Override
        public Object eval(Context context) {
            VarType type = context.type(target.scope(), target.name());
            if (!type.isNumeric()) {
                throw new ScriptException("bad operand type " + type.keyword()
                    + " for unary operator '" + (increment ? "++" : "--") + "'");
            }
            Object old = context.get(target.scope(), target.name());
            Object updated = Ops.convert(
                Ops.arithmetic(increment ? "+" : "-", old, 1), type);
            context.put(target.scope(), target.name(), updated);
            return prefix ? updated : old; // the result of x++ is the original value, and in ++x — increased
        }
    }

    /** A unary operator. */
    record Unary(String op, Node operand) implements Node {
        @Override
        public Object eval(Context context) {
            return Ops.unary(op, operand.eval(context));
        }
    }

    /** A binary operator; the left side is evaluated first. */
    record Binary(String op, Node left, Node right) implements Node {
        @Override
        public Object eval(Context context) {
            // Held in a local so the left side's side effects happen before the right side runs.
            Object l = left.eval(context);
            return Ops.binary(op, l, right.eval(context));
        }
    }

    /** Logical {@code &&}/{@code ||}: the right side is skipped if the left one decides the result. */
    record Logical(String op, Node left, Node right) implements Node {
        @Override
        public Object eval(Context context) {
            boolean l = Ops.bool(left.eval(context), "operator '" + op + "'");
            // && stops on false and || on true, returning that value; otherwise the result is the
            // right side, which must also be a boolean.
            if (op.equals("&&") ? !l : l) return l;
            return Ops.bool(right.eval(context), "operator '" + op + "'");
        }
    }

    /** {@code condition ? ifTrue : ifFalse}: only the selected branch is evaluated. */
    record Ternary(Node condition, Node ifTrue, Node ifFalse) implements Node {
        @Override
        public Object eval(Context context) {
            return Ops.bool(condition.eval(context), "the ?: condition")
                ? ifTrue.eval(context) : ifFalse.eval(context);
        }
    }

    /** A cast: {@code (type) expression}. */
    record Cast(VarType type, Node operand) implements Node {
        @Override
        public Object eval(Context context) {
            return Ops.cast(operand.eval(context), type);
        }
    }

    /** A static method call such as {@code Math.abs(x)}. */
    record StaticCall(String owner, String method, List<Node> args) implements Node {
        @Override
        public Object eval(Context context) {
            return Library.callStatic(owner, method, evalAll(args, context));
        }
    }

    /**
     * A method call on a value. A global list ({@code Global.list("k").push(value)}, where mutators are checked
     * for write access) and a named list of this or the other entity ({@code history.push(value)}) go to the
     * list methods; anything else is treated as a string call.
     */
    record MethodCall(Node target, String method, List<Node> args) implements Node {
        @Override
        public Object eval(Context context) {
            // Mutating methods on a global list need write access; read-only methods skip the
            // check.
            if (target instanceof GlobalCall global && global.method().equals("list")) {
                ListData list = (ListData) global.eval(context);
                if (Library.isListMutator(method)) context.checkGlobalListWrite(list);
                return Library.callList(list, method, evalAll(args, context));
            }
            // LOOP is excluded so value.length() and the like go to string calls; a name with no
            // list behind it falls through and is read as a plain value.
            if (target instanceof Var var && var.scope() != Scope.LOOP) {
                ListData list = context.list(var.scope(), var.name());
                if (list != null) return Library.callList(list, method, evalAll(args, context));
            }
            Object receiver = target.eval(context);
            return Library.callString(receiver, method, evalAll(args, context));
        }
    }

    /** Scoreboard: {@code Scoreboard.get("obj")} / {@code Scoreboard.get("holder", "obj")} / {@code .has(...)}. */
    record ScoreCall(boolean has, List<Node> args) implements Node {
        @Override
        public Object eval(Context context) {
            Object[] values = evalAll(args, context);
            String where = "Scoreboard." + (has ? "has" : "get");
            // With two arguments the first is the holder; with one, the holder is null and the
            // only argument is the objective.
            String holder = values.length == 2 ? stringArg(values[0], where) : null;
            String objective = stringArg(values[values.length - 1], where);
            return has ? context.hasScore(holder, objective)
                : context.score(holder, objective);
        }
    }

    /**
     * Item functions: {@code Item.cooldown(item)}, or {@code id}/{@code count} either by slot name or by
     * a power and a slot index.
     */
    record ItemCall(Scope scope, String method, List<Node> args) implements Node {
        @Override
        public Object eval(Context context) {
            Object[] values = evalAll(args, context);
            String where = "Item." + method;
            if (method.equals("cooldown")) {
                return context.itemCooldown(scope, stringArg(values[0], where));
            }
            boolean count = method.equals("count");
            // One argument is a slot name; two are a power name and an int slot index.
            if (values.length == 1) { // slot name
                String slot = stringArg(values[0], where);
                return count ? context.slotItemCount(scope, slot) : context.slotItemId(scope, slot);
            }
            String power = stringArg(values[0], where);
            int slot = slotArg(values[1], where);
            return count ? context.itemCount(scope, power, slot) : context.itemId(scope, power, slot);
        }
    }

    /** Last-death functions of the entity in the given scope. */
    record DeathCall(Scope scope, String method) implements Node {
        @Override
        public Object eval(Context context) {
            return context.lastDeath(scope, method);
        }
    }

    /**
     * Global functions ({@code Global.<method>(key, …)}): the key must be a string, and so must the second
     * argument of {@code lock} and {@code list}; {@code bindScope} is passed on to the context.
     */
    record GlobalCall(String method, List<Node> args, Scope bindScope) implements Node {
        @Override
        public Object eval(Context context) {
            Object[] values = evalAll(args, context);
            String where = "Global." + method;
            // The key is checked in place; other arguments pass through unchanged, except the
            // second one of lock and list.
            values[0] = stringArg(values[0], where);
            if ((method.equals("lock") || method.equals("list")) && values.length > 1) {
                values[1] = stringArg(values[1], where);
            }
            return context.global(method, values, bindScope);
        }
    }

    /**
     * Assignment to a global ({@code modify_global}): the key is an expression; after the value is stored,
     * the global is bound to every scope in {@code binds}.
     */
    record GlobalAssign(Node key, String op, Node value, List<Scope> binds) implements Node {
        @Override
        public Object eval(Context context) {
            String k = stringArg(key.eval(context), "modify_global");
            // The key is evaluated before the value, and the binds run only after the store, so
            // every bound scope sees the new value.
            Object result = context.globalAssign(k, op, value.eval(context));
            for (Scope scope : binds) context.global("bind", new Object[] { k }, scope);
            return result;
        }
    }

    /** Statistics: {@code Stat.get(name)} for the entity in the given scope. */
    record StatCall(Scope scope, Node stat) implements Node {
        @Override
        public Object eval(Context context) {
            return context.stat(scope, stringArg(stat.eval(context), "Stat.get"));
        }
    }

    /** Argument checks: an int or a string, with the calling function named in the error. */
    private static int slotArg(Object value, String where) {
        // Only an Integer passes; a long or double slot index is an error, not converted.
        if (value instanceof Integer i) return i;
        throw new ScriptException("incompatible types: " + Ops.typeName(value)
            + " cannot be converted to int in " + where);
    }

    private static String stringArg(Object value, String where) {
        if (value instanceof String s) return s;
        throw new ScriptException("incompatible types: " + Ops.typeName(value)
            + " cannot be converted to String in " + where);
    }

    /** Evaluates the arguments from left to right. */
    private static Object[] evalAll(List<Node> nodes, Context context) {
        Object[] values = new Object[nodes.size()];
        for (int i = 0; i < values.length; i++) values[i] = nodes.get(i).eval(context);
        return values;
    }
}
