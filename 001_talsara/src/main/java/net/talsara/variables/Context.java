package net.talsara.variables;

import java.util.Map;

/**
 * Where a script's variables live: reads and writes against some concrete storage. A power binds
 * {@code this} and {@code other} to entities and reads the powers those entities hold; the
 * {@linkplain Initializers initializer context} instead reads the power's own fields as they are
 * being built.
 *
 * <p>The same lookup names can mean different things in different contexts: {@link EntityContext}
 * resolves a name to whichever of the entity's {@code variables} or {@code global_variables} powers
 * declares it, {@link Initializers} resolves it to the fields evaluated so far.
 */
abstract class Context {
    /**
     * {@code scope} is never {@link Node.Scope#LOOP} here: {@link #get} answers loop variables itself.
     */
    abstract Object read(Node.Scope scope, String name);

    /**
     * Like read, never receives Node.Scope.LOOP: type answers loop variables from the LoopStack
     * before calling this.
     */
    abstract VarType typeOf(Node.Scope scope, String name);

    /**
     * Never receives Node.Scope.LOOP: put sends loop variables to the LoopStack instead.
     */
    abstract void write(Node.Scope scope, String name, Object value);

    /**
     * The backed list {@code scope} resolves {@code name} to, or {@code null} if there isn't one (this
     * context can't back lists, or it's a plain variable).
     */
    ListData list(Node.Scope scope, String name) {
        return null;
    }

    /**
     * Each capability the base class lacks throws a ScriptException carrying the message, so a
     * script using it in this context fails as a script error. EntityContext overrides them all.
     */
    int score(String holder, String objective) {
        throw new ScriptException("scoreboards can't be read here");
    }

    boolean hasScore(String holder, String objective) {
        throw new ScriptException("scoreboards can't be read here");
    }

    // Item slots can only be read where the context has entities to read them from.
    String itemId(Node.Scope scope, String power, int slot) {
        throw new ScriptException("item slots can't be read here");
    }

    int itemCount(Node.Scope scope, String power, int slot) {
        throw new ScriptException("item slots can't be read here");
    }

    String slotItemId(Node.Scope scope, String slot) {
        throw new ScriptException("item slots can't be read here");
    }

    int slotItemCount(Node.Scope scope, String slot) {
        throw new ScriptException("item slots can't be read here");
    }

    /**
     * The ticks left on the cooldown of {@code itemOrSlot} for {@code scope}: an item id (like
     * minecraft:ender_pearl) or a vanilla slot.
     */
    int itemCooldown(Node.Scope scope, String itemOrSlot) {
        throw new ScriptException("item cooldowns can't be read here");
    }

    /**
     * Whatever {@code Death.method} asks for, read from {@code scope}'s death location: whether there is
     * one (has), the distance to it (distance), its x/y/z, or its dimension id.
     */
    Object lastDeath(Node.Scope scope, String method) {
        throw new ScriptException("death locations can't be read here");
    }

    /**
     * {@code Global.method(args)}: {@code args[0]} is the key, and {@code bindScope} picks the entity a
     * bind connects to.
     */
    Object global(String method, Object[] args, Node.Scope bindScope) {
        throw new ScriptException("global values can't be read here");
    }

    /**
     * An assignment to a global: {@code op} is {@code null} for a plain {@code =} and one of the compound
     * operators otherwise.
     */
    Object globalAssign(String key, String op, Object value) {
        throw new ScriptException("global values can't be changed here");
    }

    /**
     * Lets the global store reject a change to a global list; does nothing where there is no store.
     */
    void checkGlobalListWrite(ListData list) {}

    /**
     * The value of the statistic {@code name}, named like a scoreboard criterion
     * ({@code minecraft.custom:minecraft.jump}, {@code minecraft.mined:minecraft.stone}, ...).
     */
    int stat(Node.Scope scope, String name) {
        throw new ScriptException("statistics can't be read here");
    }

    // Loop variables live on the LoopStack; every other scope goes to this context.
    final Object get(Node.Scope scope, String name) {
        return scope == Node.Scope.LOOP ? LoopStack.read(name) : read(scope, name);
    }

    /**
     * Same routing as get: LOOP goes to the LoopStack and every other scope goes to typeOf.
     */
    final VarType type(Node.Scope scope, String name) {
        return scope == Node.Scope.LOOP ? LoopStack.typeOf(name) : typeOf(scope, name);
    }

    /**
     * Same routing as get: LOOP goes to the LoopStack and every other scope goes to write.
     */
    final void put(Node.Scope scope, String name, Object value) {
        if (scope == Node.Scope.LOOP) {
            LoopStack.write(name, value);
        } else {
            write(scope, name, value);
        }
    }

    /**
     * Binds initializer code to its own power: reads return the declared fields it was given,
     * writes are rejected outright.
     */
    static final class Initializers extends Context {
        /**
         * Only the fields declared before the current initializer are expected in this map, as the
         * error in field says.
         */
        private final Map<String, FieldDecl> declared;

        Initializers(Map<String, FieldDecl> declared) {
            this.declared = declared;
        }

        private FieldDecl field(Node.Scope scope, String name) {
            // Any scope other than SELF fails, even for a name that is declared. An initializer
            // reads nothing but its own power.
            FieldDecl field = scope == Node.Scope.SELF ? declared.get(name) : null;
            if (field == null) {
                throw new ScriptException("cannot find variable " + name
                        + " (an initializer can only use variables declared before it in the same power)");
            }
            return field;
        }

        @Override
        Object read(Node.Scope scope, String name) {
            return field(scope, name).value();
        }

        @Override
        VarType typeOf(Node.Scope scope, String name) {
            return field(scope, name).type();
        }

        @Override
        void write(Node.Scope scope, String name, Object value) {
            // Unlike failed reads, this throws an IllegalStateException rather than a
            // ScriptException.
            throw new IllegalStateException("initializers can't assign");
        }
    }
}
