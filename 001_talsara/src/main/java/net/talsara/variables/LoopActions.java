/*
 * Builds four loop actions, for_each and for_each_read in entity and bientity form, which share
 * one path. The list field is parsed once into a ListRef, resolved at run time into a ListSource
 * and walked by loop. A list that cannot be found, or for for_each cannot be written, gets a
 * one-time warning and the action does nothing. For each index, loop pushes a LoopStack frame so
 * the body can read loop.value, loop.index and loop.size, and pops it afterwards. After the last
 * step, an early stop or an exception, loop closes the list's loop state and syncs any change
 * once.
 */
package net.talsara.variables;

import io.github.apace100.apoli.data.ApoliDataTypes;
import io.github.apace100.apoli.power.factory.action.ActionFactory;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataType;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.class_1297;
import net.minecraft.class_3545;
import net.talsara.TooManyAttributes;

/**
 * too-many-attributes:{@code for_each} and {@code for_each_read}, for entities and bientities:
 * a foreach over a list. The list comes from an entity's list variable like {@code history}
 * (or {@code other.history}) or from {@code Global.list("key")}. Inside the body the names
 * {@code loop.value}, {@code loop.index} and {@code loop.size} work.
 * <p>
 * {@code for_each_read} runs an action as its body read-only; {@code for_each} runs code that
 * may change the list. List changes are synced once the loop ends.
 */
public final class LoopActions {
    /**
     * Exactly one of variable and global is set: global for a Global.list reference, variable
     * otherwise; source is kept for re-serialization and warnings.
     */
    private record ListRef(String source, Node.Var variable, Node global) {
    }

    private LoopActions() {
    }

    public static ActionFactory<class_1297> forEach() {
        // The entity form has no second entity, so null stands for other.
        return new ActionFactory<>(TooManyAttributes.id("for_each"),
                new SerializableData()
                        .add("list", listRef(false))
                        .add("code", Script.FOR_EACH_CODE),
                (data, entity) -> forEach(data.get("list"), data.get("code"), entity, null));
    }

    public static ActionFactory<class_3545<class_1297, class_1297>> bientityForEach() {
        // The pair's first entity acts as self and the second as other.
        return new ActionFactory<>(TooManyAttributes.id("for_each"),
                new SerializableData()
                        .add("list", listRef(true))
                        .add("code", Script.BIENTITY_FOR_EACH_CODE),
                (data, pair) -> forEach(data.get("list"), data.get("code"),
                        pair.method_15442(), pair.method_15441()));
    }

    public static ActionFactory<class_1297> forEachRead() {
        return new ActionFactory<>(TooManyAttributes.id("for_each_read"),
                new SerializableData()
                        .add("list", listRef(false))
                        .add("action", ApoliDataTypes.ENTITY_ACTION),
                (data, entity) -> {
                    Consumer<class_1297> action = data.get("action");
                    forEachRead(data.get("list"), entity, null, () -> action.accept(entity));
                });
    }

    public static ActionFactory<class_3545<class_1297, class_1297>> bientityForEachRead() {
        return new ActionFactory<>(TooManyAttributes.id("for_each_read"),
                new SerializableData()
                        .add("list", listRef(true))
                        .add("bientity_action", ApoliDataTypes.BIENTITY_ACTION),
                (data, pair) -> {
                    Consumer<class_3545<class_1297, class_1297>> action = data.get("bientity_action");
                    forEachRead(data.get("list"), pair.method_15442(), pair.method_15441(),
                            () -> action.accept(pair));
                });
    }

    private static SerializableDataType<ListRef> listRef(boolean bientity) {
        return Script.sourceType(ListRef.class, ListRef::source, source -> {
            // The text is tried as a global list reference first, and only when that returns null
            // is it read as a variable reference; a loop-scoped name is refused since it names no
            // list.
            Node global = Parser.globalListReference(source, bientity);
            if (global != null) {
                return new ListRef(source, null, global);
            }
            Node.Var var = Parser.variableReference(source, bientity);
            if (var.scope() == Node.Scope.LOOP) {
                throw new ScriptException("expected a list name, like history"
                        + (bientity ? " or other.history" : "") + ", or Global.list(\"key\")"
                        + ", not " + source);
            }
            return new ListRef(source, var, null);
        });
    }

    private static void forEach(ListRef ref, Script code, class_1297 self, class_1297 other) {
        ListSource list = resolve(ref, self, other, true);
        if (list == null) {
            return;
        }
        // for_each opens the list as writable and stops as soon as the code returns false.
        loop(list, false, () -> code.run(self, other));
    }

    private static void forEachRead(ListRef ref, class_1297 self, class_1297 other, Runnable action) {
        ListSource list = resolve(ref, self, other, false);
        if (list == null) {
            return;
        }
        // for_each_read opens the list read-only and always continues, so the action runs once per
        // element.
        loop(list, true, () -> {
            action.run();
            return true;
        });
    }

    private static ListSource resolve(ListRef ref, class_1297 self, class_1297 other,
                                      boolean writableLoop) {
        if (ref.global() != null) {
            return resolveGlobal(ref, self, other, writableLoop);
        }
        // A self-scoped name is looked up on self and any other scope on other; in the entity
        // actions other is null, so such a name finds no list and only the warning results.
        boolean onSelf = ref.variable().scope() == Node.Scope.SELF;
        class_1297 owner = onSelf ? self : other;
        try {
            ListSource list = owner == null ? null
                    : VariableStore.findList(owner, ref.variable().name());
            if (list == null) {
                Script.warnOnce("cannot find list " + ref.source() + " on "
                        + (onSelf ? "this entity" : "the other entity")
                        + " (no too-many-attributes:list power it holds declares it)");
            }
            return list;
        } catch (ScriptException e) {
            Script.warnOnce(e.getMessage());
            return null;
        }
    }

    private static ListSource resolveGlobal(ListRef ref, class_1297 self, class_1297 other,
                                            boolean writableLoop) {
        try {
            // The global expression is evaluated with both entities as context, and the store is
            // taken from self.
            ListData list = (ListData) ref.global().eval(new EntityContext(self, other));
            GlobalStore store = GlobalStore.of(self);
            // Only for_each checks write permission, and it does so before any iteration, so a
            // refused list is skipped entirely rather than failing part way.
            if (writableLoop) {
                store.checkListWritable(list, self);
            }
            // A global list reports changes through the store's listChanged instead of a power
            // sync, and only when takeDirty reports a change.
            return new ListSource() {
                @Override
                public String listName() {
                    return list.name();
                }

                @Override
                public ListData data() {
                    return list;
                }

                @Override
                public void syncIfDirty() {
                    if (list.takeDirty()) {
                        store.listChanged(list);
                    }
                }
            };
        } catch (ScriptException e) {
            Script.warnOnce(e.getMessage() + " in: " + ref.source());
            return null;
        }
    }

    private static void loop(ListSource source, boolean readOnly, BooleanSupplier body) {
        ListData list = source.data();
        // The outer finally always pairs beginLoop with endLoop, even when the body throws or
        // stops early.
        list.beginLoop(readOnly);
        try {
            // The size is re-read every step; a body returning false stops the loop.
            for (int index = 0; index < list.size(); index++) {
                // Example: for a three-element list whose body returns false at index 1, frames
                // for 0 and 1 are pushed and popped, index 2 never runs, and then the loop ends
                // and syncs. The inner finally pops the frame even on failure, so nested loops
                // never see a stale frame.
                LoopStack.push(new LoopStack.Frame(list, index, readOnly));
                try {
                    if (!body.getAsBoolean()) {
                        return;
                    }
                } finally {
                    LoopStack.pop();
                }
            }
        } finally {
            list.endLoop(readOnly);
            // Sync runs after endLoop, once for the whole loop rather than per element.
            source.syncIfDirty();
        }
    }
}
