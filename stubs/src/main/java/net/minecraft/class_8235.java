// Stand-in for Minecraft's RedstoneView (class_8235): redstone power a position emits and receives.
package net.minecraft;

public interface class_8235 {
    class_2680 method_8320(class_2338 pos);

    static class_2338 offset(class_2338 pos, class_2350 direction) {
        int dy = direction == class_2350.field_11036 ? 1 : direction == class_2350.field_11036.method_10153() ? -1 : 0;
        return pos.method_10069(direction.method_10148(), dy, direction.method_10165());
    }
    /** Power the block at pos gives off toward the given side: its own output, or the strong power a solid block carries. */
    default int method_49808(class_2338 pos, class_2350 direction) {
        class_2680 state = method_8320(pos);
        return state.isSolid() ? Math.max(state.getWeakRedstonePower(), method_49809(pos)) : state.getWeakRedstonePower();
    }
    default int method_49809(class_2338 pos) {
        int max = 0;
        for (class_2350 d : class_2350.values()) max = Math.max(max, method_8320(offset(pos, d)).getStrongRedstonePower());
        return max;
    }
    default int method_49804(class_2338 pos) {
        int max = 0;
        for (class_2350 d : class_2350.values()) max = Math.max(max, method_49808(offset(pos, d), d));
        return max;
    }
}
