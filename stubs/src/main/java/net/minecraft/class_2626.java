// Stand-in for Minecraft's BlockUpdateS2CPacket (class_2626): one block's new state.
package net.minecraft;

/**
 * One block position and the state sent for it.
 */
public class class_2626 implements class_2596<class_2602> {
    private final class_2338 pos;
    private final class_2680 state;

    public class_2626(class_2338 pos, class_2680 state) {
        this.pos = pos.method_10062();
        this.state = state;
    }

    public class_2338 method_11309() {
        return pos;
    }

    public class_2680 method_11308() {
        return state;
    }
}
