// Stand-in for Minecraft's PersistentState (class_18): saved data with a dirty mark; Manager keeps a world's states by name.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public abstract class class_18 {
    /** The states of one world by name; a saved form (NBT) is kept so a state can be loaded again. */
    public static class Manager {
        private final Map<String, class_18> loaded = new HashMap<>();
        private final Map<String, class_2487> saved = new HashMap<>();

        @SuppressWarnings("unchecked")
        public <T extends class_18> T method_17924(Function<class_2487, T> readFunction, Supplier<T> supplier, String id) {
            class_18 state = loaded.get(id);
            if (state == null) {
                class_2487 nbt = saved.get(id);
                state = nbt != null ? readFunction.apply(nbt) : supplier.get();
                loaded.put(id, state);
            }
            return (T) state;
        }
        /** Writes every dirty state to its saved form and forgets the loaded states. */
        public class_2487 getSaved(String id) { return saved.get(id); }
        public void save() {
            loaded.forEach((id, state) -> {
                if (state.isDirty()) saved.put(id, state.method_75(new class_2487()));
                state.dirty = false;
            });
            loaded.clear();
        }
    }

    private boolean dirty;

    public abstract class_2487 method_75(class_2487 nbt);
    public void method_80() { dirty = true; }
    public boolean isDirty() { return dirty; }
}
