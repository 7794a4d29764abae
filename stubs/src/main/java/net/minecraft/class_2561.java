// Stand-in for Minecraft's Text (class_2561): a text component with content, style and siblings.
package net.minecraft;

import com.mojang.brigadier.Message;
import java.util.List;

public interface class_2561 extends Message {
    class_7417 method_10851();

    class_2583 method_10866();

    List<class_2561> method_10855();

    /** The plain text of this component and all its siblings. */
    default String getString() {
        StringBuilder out = new StringBuilder(method_10851().text());
        method_10855().forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }

    static class_5250 method_43470(String text) {
        return class_5250.method_43477(new class_2585(text));
    }

    static class_5250 method_43469(String key, Object... args) {
        return class_5250.method_43477(new class_2588(key, null, args));
    }

    static class_5250 method_43473() {
        return method_43470("");
    }
}
