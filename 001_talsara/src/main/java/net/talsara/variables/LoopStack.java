package net.talsara.variables;

import java.util.ArrayDeque;

/**
 * The {@code loop.*} loops currently running in this thread, innermost on top. Read and
 * write resolvers consult it for the reserved {@code loop} prefix, so a nested loop body
 * sees its own frame.
 */
final class LoopStack {
    /** One live iteration: this position in the list and whether writes are off. */
    record Frame(ListData list, int index, boolean readOnly) {
    }

    /**
     * Per thread, so loops on different threads never see each other's frames. Nested loops stack
     * within one thread.
     */
    private static final ThreadLocal<ArrayDeque<Frame>> FRAMES =
            ThreadLocal.withInitial(ArrayDeque::new);

    private LoopStack() {
    }

    static void push(Frame frame) {
        FRAMES.get().push(frame);
    }

    static void pop() {
        FRAMES.get().pop();
    }

    private static Frame top(String name) {
        Frame frame = FRAMES.get().peek();
        // An empty stack means loop.* was used outside any loop.
        if (frame == null) {
            throw new ScriptException(name + " only exists inside too-many-attributes:for_each"
                    + " and for_each_read");
        }
        return frame;
    }

    static Object read(String name) {
        Frame f = top(name);
        return switch (name) {
            case "value" -> f.list().get(f.index());
            case "index" -> f.index();
            // Any name other than value or index reads the current size.
            default -> f.list().size();
        };
    }

    static VarType typeOf(String name) {
        // index and size are always INT. Only value takes the list's element type.
        return name.equals("value") ? top(name).list().elementType() : VarType.INT;
    }

    static void write(String name, Object value) {
        Frame f = top(name);
        if (!name.equals("value") || f.readOnly()) {
            // Only value can be written, and only in a loop that isn't read-only.
            throw new ScriptException(name + " can't be changed here");
        }
        // Writes straight into the list at the current position.
        f.list().set(f.index(), value);
    }
}
