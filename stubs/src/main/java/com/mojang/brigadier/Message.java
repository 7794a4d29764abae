// Stand-in for Brigadier's Message: the text of an error or a tooltip.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
