// Stand-in for Brigadier's StringRange: the span of input a node or suggestion covers.
package com.mojang.brigadier.context;

public record StringRange(int start, int end) {
    public String get(String string) {
        return string.substring(start, end);
    }

    public boolean isEmpty() {
        return start == end;
    }
}
