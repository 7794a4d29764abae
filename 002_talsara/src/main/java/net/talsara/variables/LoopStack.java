package net.talsara.variables;

import java.util.ArrayDeque;

/**
 * The per-thread stack of running {@code for_each} loops: the current list and element index behind the
 * {@link Node.Scope#LOOP} scope ({@code value}, {@code index}, {@code size}).
 */
final class LoopStack {

    /** A running loop frame: the current list, its index, and whether the loop is read-only. */
    record Frame(ListData list, int index, boolean readOnly) {}

    /**
     * One stack per thread, so loops running on different threads never see each other's frames;
     * push and pop are last-in, first-out, which is what makes nesting work.
     */
    private static final ThreadLocal<ArrayDeque<Frame>> FRAMES =
        ThreadLocal.withInitial(ArrayDeque::new);

    private LoopStack() {}

    /** Enters a loop iteration (called by {@link LoopActions}). */
    static void push(Frame frame) {
        FRAMES.get().push(frame);
    }

    /** Leaves a loop iteration. */
    static void pop() {
        FRAMES.get().pop();
    }

    /** Innermost frame of the stack, or an error outside of {@code for_each}. */
    private static Frame top(String name) {
        // peek gives null on an empty stack, which is the "outside any loop" case.
        Frame frame = FRAMES.get().peek();
        if (frame == null) {
            throw new ScriptException(name
                + " only exists inside origins-powerful-powers:for_each and for_each_read");
        }
        return frame;
    }

    /** {@code value}/{@code index}/{@code size} of the innermost loop. */
    static Object read(String name) {
        Frame frame = top(name);
        return switch (name) {
            // Read live at the frame's index, so a write to value earlier in the same pass is
            // visible.
            case "value" -> frame.list().get(frame.index());
            case "index" -> frame.index();
            default -> frame.list().size(); // "size"
        };
    }

    /** {@code value} has the list's element type; the rest is {@code int}. */
    static VarType typeOf(String name) {
        // Only value needs a running loop here; index and size are typed int without looking at
        // the stack.
        return name.equals("value") ? top(name).list().elementType() : VarType.INT;
    }

    /** Only {@code value} is writable, and only in a loop that isn't read-only. */
    static void write(String name, Object value) {
        Frame frame = top(name);
        // index and size are never writable, and value only in a for_each frame, not a
        // for_each_read one.
        if (!name.equals("value") || frame.readOnly()) {
            throw new ScriptException(name + " can't be changed here");
        }
        frame.list().set(frame.index(), value);
    }
}
