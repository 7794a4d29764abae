// Stand-in for Minecraft's GameRules (class_1928): rule keys (class_4313), rule types (class_4314), rule values
// (class_4315, int rules class_4312) and categories (class_5198); every server has one value per registered rule.
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_1928 {
    public enum class_5198 { field_24094, MOBS, SPAWNING, DROPS, UPDATES, field_24099, MISC }

    /** Called once for each registered rule (the /gamerule command builds its branches this way). */
    public interface Visitor {
        default <T extends class_4315<T>> void method_20762(class_4313<T> key, class_4314<T> type) { }
    }
    public interface Acceptor<T extends class_4315<T>> {
        void call(Visitor visitor, class_4313<T> key, class_4314<T> type);
    }

    public static final class class_4313<T extends class_4315<T>> {
        private final String name;
        private final class_5198 category;

        public class_4313(String name, class_5198 category) {
            this.name = name;
            this.category = category;
        }
        public String getName() { return name; }
        @Override public String toString() { return name; }
    }

    public static class class_4314<T extends class_4315<T>> {
        private final Supplier<ArgumentType<?>> argumentType;
        private final Function<class_4314<T>, T> ruleFactory;
        private final BiConsumer<MinecraftServer, T> changeCallback;
        private final Acceptor<T> acceptor;

        public class_4314(Supplier<ArgumentType<?>> argumentType, Function<class_4314<T>, T> ruleFactory,
                          BiConsumer<MinecraftServer, T> changeCallback, Acceptor<T> acceptor) {
            this.argumentType = argumentType;
            this.ruleFactory = ruleFactory;
            this.changeCallback = changeCallback;
            this.acceptor = acceptor;
        }
        public ArgumentType<?> argumentType() { return argumentType.get(); }
        public T createRule() { return ruleFactory.apply(this); }
        public void accept(Visitor visitor, class_4313<T> key) { acceptor.call(visitor, key, this); }
    }

    public abstract static class class_4315<T extends class_4315<T>> {
        protected final class_4314<T> field_19417;

        public class_4315(class_4314<T> type) { this.field_19417 = type; }
        protected abstract void method_20776(CommandContext<class_2168> context, String name);
        /** Sets the value from a parsed command argument, then runs the rule's change callback. */
        public void set(CommandContext<class_2168> context, String name) {
            method_20776(context, name);
            method_20778(context.getSource().method_9211());
        }
        protected void method_20778(MinecraftServer server) {
            if (server != null) field_19417.changeCallback.accept(server, method_20782());
        }
        protected abstract void method_20777(String value);
        public abstract String method_20779();
        public abstract int method_20781();
        protected abstract T method_20782();
        protected abstract T method_27338();
        public abstract void method_27337(T rule, MinecraftServer server);
        @Override public String toString() { return method_20779(); }
    }

    public static class class_4312 extends class_4315<class_4312> {
        private int value;

        public class_4312(class_4314<class_4312> type, int value) {
            super(type);
            this.value = value;
        }
        public static class_4314<class_4312> type(int initial, int min) {
            return new class_4314<>(() -> IntegerArgumentType.integer(min), t -> new class_4312(t, initial), (s, r) -> { },
                    (visitor, key, t) -> visitor.method_20762(key, t));
        }
        public int get() { return value; }
        public void set(int value, MinecraftServer server) {
            this.value = value;
            method_20778(server);
        }
        protected void method_20776(CommandContext<class_2168> context, String name) { value = IntegerArgumentType.getInteger(context, name); }
        /**
         * On text that is not a number the value stays as it was; Minecraft's int rule sets it to
         * 0 instead.
         */
        protected void method_20777(String value) {
            try {
                this.value = Integer.parseInt(value.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        public String method_20779() { return Integer.toString(value); }
        public int method_20781() { return value; }
        protected class_4312 method_20782() { return this; }
        protected class_4312 method_27338() { return new class_4312(field_19417, value); }
        public void method_27337(class_4312 rule, MinecraftServer server) { set(rule.value, server); }
    }

    public static class BooleanRule extends class_4315<BooleanRule> {
        private boolean value;

        public BooleanRule(class_4314<BooleanRule> type, boolean value) {
            super(type);
            this.value = value;
        }
        static class_4314<BooleanRule> type(boolean initial) {
            // Minecraft reads boolean rules with a bool argument that rejects other words; here
            // any word is accepted and parsed, so yes becomes false.
            return new class_4314<>(StringArgumentType::word, t -> new BooleanRule(t, initial), (s, r) -> { },
                    (visitor, key, t) -> visitor.method_20762(key, t));
        }
        public boolean get() { return value; }
        public void set(boolean value, MinecraftServer server) {
            this.value = value;
            method_20778(server);
        }
        protected void method_20776(CommandContext<class_2168> context, String name) { method_20777(StringArgumentType.getString(context, name)); }
        protected void method_20777(String value) { this.value = Boolean.parseBoolean(value.trim()); }
        public String method_20779() { return Boolean.toString(value); }
        public int method_20781() { return value ? 1 : 0; }
        protected BooleanRule method_20782() { return this; }
        protected BooleanRule method_27338() { return new BooleanRule(field_19417, value); }
        public void method_27337(BooleanRule rule, MinecraftServer server) { set(rule.value, server); }
    }

    private static final Map<class_4313<?>, class_4314<?>> RULE_TYPES = new LinkedHashMap<>();
    public static final class_4313<BooleanRule> SEND_COMMAND_FEEDBACK = register("sendCommandFeedback", class_5198.field_24099, BooleanRule.type(true));
    public static final class_4313<BooleanRule> SHOW_DEATH_MESSAGES = register("showDeathMessages", class_5198.field_24099, BooleanRule.type(true));

    public static synchronized <T extends class_4315<T>> class_4313<T> register(String name, class_5198 category, class_4314<T> type) {
        for (class_4313<?> key : RULE_TYPES.keySet()) {
            if (key.getName().equals(name)) throw new IllegalStateException("Duplicate game rule registration for " + name);
        }
        class_4313<T> key = new class_4313<>(name, category);
        RULE_TYPES.put(key, type);
        return key;
    }
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static synchronized void accept(Visitor visitor) {
        RULE_TYPES.forEach((key, type) -> ((class_4314) type).accept(visitor, key));
    }

    private final Map<class_4313<?>, class_4315<?>> rules = new HashMap<>();

    @SuppressWarnings("unchecked")
    public synchronized <T extends class_4315<T>> T method_20746(class_4313<T> key) {
        // Rules are created on first lookup here, while Minecraft's GameRules creates every
        // registered rule when built and returns null for a key it lacks; this stub throws for an
        // unregistered key.
        return (T) rules.computeIfAbsent(key, k -> {
            class_4314<?> type = RULE_TYPES.get(k);
            if (type == null) throw new IllegalArgumentException("Unregistered game rule " + k);
            return type.createRule();
        });
    }
    public int method_8356(class_4313<class_4312> key) { return method_20746(key).get(); }
    public boolean sendCommandFeedback() { return method_20746(SEND_COMMAND_FEEDBACK).get(); }
    public boolean showDeathMessages() { return method_20746(SHOW_DEATH_MESSAGES).get(); }
}
