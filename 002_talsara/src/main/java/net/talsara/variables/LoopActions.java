package net.talsara.variables;

import io.github.apace100.apoli.data.ApoliDataTypes;
import io.github.apace100.apoli.power.factory.action.ActionFactory;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataType;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.class_1297;
import net.minecraft.class_3545;
import net.talsara.OriginsPowerfulPowers;

/**
 * The looping actions {@code origins-powerful-powers:for_each} and
 * {@code origins-powerful-powers:for_each_read}, each as an entity and a bientity action. The body runs once
 * per element of a list, with the current element, its index and the list size available through the
 * {@link Node.Scope#LOOP} scope.
 *
 * <p>{@code for_each} runs a script and may change the current element; {@code for_each_read} runs an
 * action and treats the list as read-only.
 */
public final class LoopActions {

    // ---- variable reference resolved for the loop ---------------------------------------------------------------

    /**
     * The resolved {@code "list"} field: the source text (used for error messages) plus the parsed list
     * reference — only one of {@link #variable} and {@link #global} is set. At runtime it resolves to a
     * {@link ListSource}: a power-owned local list through {@link VariableStore#findList}, or a global list.
     */
    private record ListRef(String source, Node.Var variable, Node global) {}

    private LoopActions() {}

    // ---- registered factories -----------------------------------------------------------------------------------

    /** {@code origins-powerful-powers:for_each} as an entity action: the entity is "this", there is no "other". */
    public static ActionFactory<class_1297> forEach() {
        return new ActionFactory<>(OriginsPowerfulPowers.id("for_each"),
            new SerializableData()
                .add("list", listRef(false))
                .add("code", Script.FOR_EACH_CODE), (data, self) ->
                forEach(data.get("list"), data.get("code"), self, null));
    }

    /** Same, but as a bientity action: the first entity is "this" in the script, the second one is "other". */
    public static ActionFactory<class_3545<class_1297, class_1297>> bientityForEach() {
        return new ActionFactory<>(OriginsPowerfulPowers.id("for_each"),
            new SerializableData()
                .add("list", listRef(true))
                .add("code", Script.BIENTITY_FOR_EACH_CODE), (data, pair) ->
                forEach(data.get("list"), data.get("code"), pair.method_15442(), pair.method_15441()));
    }

    /**
     * {@code origins-powerful-powers:for_each_read} as an entity action — runs an entity action once for each
     * element of a list.
     */
    public static ActionFactory<class_1297> forEachRead() {
        return new ActionFactory<>(OriginsPowerfulPowers.id("for_each_read"),
            new SerializableData()
                .add("list", listRef(false))
                .add("action", ApoliDataTypes.ENTITY_ACTION), (data, self) -> {
                final Consumer<class_1297> action = data.get("action");
                // The action only ever receives self; the current element is reachable only
                // through the loop scope.
                forEachRead(data.get("list"), self, null, () -> action.accept(self));
            });
    }

    /** Same, but as a bientity action. */
    public static ActionFactory<class_3545<class_1297, class_1297>> bientityForEachRead() {
        return new ActionFactory<>(OriginsPowerfulPowers.id("for_each_read"),
            new SerializableData()
                .add("list", listRef(true))
                .add("bientity_action", ApoliDataTypes.BIENTITY_ACTION), (data, pair) -> {
                final Consumer<class_3545<class_1297, class_1297>> action = data.get("bientity_action");
                forEachRead(data.get("list"), pair.method_15442(), pair.method_15441(),
                    () -> action.accept(pair));
            });
    }

    // ---- resolution ---------------------------------------------------------------------------------------------

    /**
     * The {@code "list"} field: a local list name ({@code history}), {@code other.<name>} in a bientity
     * action (the list on the other entity), or a global one in the form of {@code Global.list("…")}.
     * Parsed once when the data is read.
     */
    private static SerializableDataType<ListRef> listRef(boolean bientity) {
        return Script.sourceType(ListRef.class, ListRef::source, source -> {
            // The Global.list("…") form is tried first; only text that isn't one is parsed as a
            // plain or other. variable reference.
            Node global = Parser.globalListReference(source, bientity);
            if (global != null) return new ListRef(source, null, global);
            Node.Var parsed = Parser.variableReference(source, bientity);
            // value, index and size name the running loop, not a list, so they are rejected when
            // the data is read instead of failing at run time.
            if (parsed.scope() == Node.Scope.LOOP) {
                throw new ScriptException("expected a list name, like history"
                    + (bientity ? " or other.history" : "")
                    + ", or Global.list(\"key\"), not " + source);
            }
            return new ListRef(source, parsed, null);
        });
    }

    /** Runs the script for each of the list's elements; a missing list only gives a warning. */
    private static void forEach(ListRef ref, Script code, class_1297 self, class_1297 other) {
        // for_each passes writes = true, so a global list it loops over must be writable for self;
        // for_each_read skips that check.
        ListSource power = resolve(ref, self, other, true);
        if (power != null) loop(power, false, () -> code.run(self, other));
    }

    /** Same, but runs the action for each element and the current element can't be changed. */
    private static void forEachRead(ListRef ref, class_1297 self, class_1297 other, Runnable action) {
        ListSource power = resolve(ref, self, other, false);
        // This body always returns true, so for_each_read never stops early; only a for_each
        // script can end the loop before the last element.
        if (power != null) loop(power, true, () -> { action.run(); return true; });
    }

    /**
     * Gets the list the reference points to, or {@code null} with a warning — either a power-owned local list,
     * or a global one via the {@link GlobalStore}. The list is looked up again each time the loop is run.
     */
    private static ListSource resolve(ListRef ref, class_1297 self, class_1297 other, boolean writes) {
        if (ref.global() != null) return resolveGlobal(ref, self, other, writes);
        // LOOP was rejected at parse time, so any scope that isn't SELF here is OTHER.
        boolean onI = ref.variable().scope() == Node.Scope.SELF;
        class_1297 holder = onI ? self : other;
        try {
            // A missing holder, such as a null other entity, is treated like a missing list: a
            // warning and no loop, not an exception.
            ListSource power = holder == null ? null
                : VariableStore.findList(holder, ref.variable().name());
            if (power == null) Script.warnOnce("cannot find list " + ref.source() + " on "
                + (onI ? "this entity" : "the other entity")
                + " (no origins-powerful-powers:list power it holds declares it)");
            return power;
        } catch (ScriptException e) {
            Script.warnOnce(e.getMessage());
            return null;
        }
    }

    /**
     * {@link #resolve} for global lists: evaluates the reference at each loop start, checks that the list may be
     * written when {@code writes} is set, and reports changes back to the {@link GlobalStore}.
     */
    private static ListSource resolveGlobal(ListRef ref, class_1297 self, class_1297 other,
                                            boolean writes) {
        try {
            // Evaluated on every run, so the key expression can pick a different list each time.
            ListData data = (ListData) ref.global().eval(new EntityContext(self, other));
            GlobalStore store = GlobalStore.of(self);
            if (writes) store.checkListWritable(data, self);
            return new ListSource() {
                @Override public String listName() { return data.name(); }
                @Override public ListData data() { return data; }
                @Override public void syncIfDirty() {
                    // takeDirty clears the flag, so the store is told once per loop, not once per
                    // write.
                    if (data.takeDirty()) store.listChanged(data);
                }
            };
        } catch (ScriptException e) {
            Script.warnOnce(e.getMessage() + " in: " + ref.source());
            return null;
        }
    }

    // ---- loop ---------------------------------------------------------------------------------------------------

    /**
     * Walks through the elements: pushes a loop frame for each one (so the body can read the current
     * value, index and size) and stops early when the body returns {@code false}. At the end it syncs the
     * list if it was changed during the loop.
     *
     * @param restrict read variants: the body can't change the current element
     */
    private static void loop(ListSource power, boolean restrict, BooleanSupplier body) {
        ListData target = power.data();
        target.beginLoop(restrict);
        try {
            // size() is read again on every pass, so the bound follows the list if the body
            // changes its length.
            for (int i = 0; i < target.size(); i++) {
                // One frame per element, popped in finally, so a throwing body or a break never
                // leaves a stale frame; nested loops read the innermost one.
                LoopStack.push(new LoopStack.Frame(target, i, restrict));
                try {
                    if (!body.getAsBoolean()) break;
                } finally {
                    LoopStack.pop();
                }
            }
        } finally {
            // Runs even when the body threw or stopped early, so changes made before that are
            // still synced; endLoop comes first, so the list leaves loop mode before the store is
            // told.
            target.endLoop(restrict);
            power.syncIfDirty();
        }
    }
}
