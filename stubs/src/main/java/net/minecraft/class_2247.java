// Stand-in for Minecraft's BlockStateArgument (class_2247): the block state a command argument named.
package net.minecraft;

public class class_2247 {
    private final class_2680 state;

    public class_2247(class_2680 state) {
        this.state = state;
    }

    public class_2680 method_9494() {
        return state;
    }
}
