// Stand-in for Minecraft's Style (class_2583): how a text component is shown (obfuscation, click, hover, insertion).
package net.minecraft;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null);

    /**
     * Only these four attributes exist here, where Minecraft's Style also has color, bold, italic,
     * underlined, strikethrough and font.
     */
    private final Boolean obfuscated;
    private final class_2558 click;
    private final class_2568 hover;
    private final String insertion;

    private class_2583(Boolean obfuscated, class_2558 click, class_2568 hover, String insertion) {
        this.obfuscated = obfuscated;
        this.click = click;
        this.hover = hover;
        this.insertion = insertion;
    }

    public class_2583 method_36141(Boolean obfuscated) {
        return new class_2583(obfuscated, click, hover, insertion);
    }

    public class_2583 method_10958(class_2558 click) {
        return new class_2583(obfuscated, click, hover, insertion);
    }

    public class_2583 method_10949(class_2568 hover) {
        return new class_2583(obfuscated, click, hover, insertion);
    }

    public class_2583 method_10975(String insertion) {
        return new class_2583(obfuscated, click, hover, insertion);
    }

    public class_2558 method_10970() { return click; }

    public class_2568 method_10969() { return hover; }

    public String method_10955() { return insertion; }
}
