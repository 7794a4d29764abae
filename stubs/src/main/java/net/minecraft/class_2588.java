// Stand-in for Minecraft's TranslatableTextContent (class_2588): a translation key with a fallback and arguments.
package net.minecraft;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class class_2588 implements class_7417 {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s");
    private final String key;
    private final String fallback;
    private final Object[] args;

    public class_2588(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String method_11022() { return key; }

    public String method_48323() { return fallback; }

    public Object[] method_11023() { return args; }

    /** No language files here: the fallback with its %s / %n$s filled from the arguments, else the key and its arguments. */
    public String text() {
        if (fallback == null) {
            StringBuilder out = new StringBuilder(key);
            for (Object arg : args) out.append(out.length() == key.length() ? " [" : ", ").append(string(arg));
            return args.length == 0 ? key : out.append(']').toString();
        }
        Matcher m = ARG.matcher(fallback);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            Object arg = index < args.length ? args[index] : "";
            m.appendReplacement(out, Matcher.quoteReplacement(string(arg)));
        }
        return m.appendTail(out).toString();
    }

    private static String string(Object arg) {
        return arg instanceof class_2561 t ? t.getString() : String.valueOf(arg);
    }
}
