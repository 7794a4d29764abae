// Stand-in for Minecraft's ClickEvent (class_2558): what clicking a text does, e.g. "run_command" with its value.
package net.minecraft;

public final class class_2558 {
    private final String action;
    private final String value;

    public class_2558(String action, String value) {
        this.action = action;
        this.value = value;
    }

    public String method_10844() {
        return value;
    }

    public String toString() {
        return action + ":" + value;
    }
}
