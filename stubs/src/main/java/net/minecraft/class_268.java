// Stand-in for Minecraft's Team (class_268): a scoreboard team's name, texts, color and rules.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

public class class_268 extends class_270 {
    private final String name;
    private final Set<String> members = new LinkedHashSet<>();
    private class_2561 displayName, prefix, suffix;
    private boolean friendlyFire = true;
    private class_272 nameTagVisibility = class_272.ALWAYS, deathMessageVisibility = class_272.ALWAYS;
    private CollisionRule collisionRule = CollisionRule.ALWAYS;
    /**
     * Starts null here, where Minecraft starts teams with the reset formatting.
     */
    private class_124 color;

    /**
     * The scoreboard is ignored here, where Minecraft's setters report each change to it.
     */
    public class_268(class_269 scoreboard, String name) {
        this.name = name;
        this.displayName = class_2561.method_43470(name);
        this.prefix = class_2561.method_43470("");
        this.suffix = class_2561.method_43470("");
    }
    @Override public String method_1197() { return name; }
    public Set<String> players() { return members; }
    public class_2561 method_1140() { return displayName; }
    public void method_1137(class_2561 displayName) { this.displayName = displayName; }
    public class_2561 method_1144() { return prefix; }
    /**
     * Keeps null as given, where Minecraft stores empty text for a null prefix or suffix.
     */
    public void method_1138(class_2561 prefix) { this.prefix = prefix; }
    public class_2561 method_1136() { return suffix; }
    public void method_1139(class_2561 suffix) { this.suffix = suffix; }
    public class_272 method_1201() { return nameTagVisibility; }
    public void method_1149(class_272 rule) { nameTagVisibility = rule; }
    public class_272 method_1200() { return deathMessageVisibility; }
    public void method_1133(class_272 rule) { deathMessageVisibility = rule; }
    public CollisionRule method_1203() { return collisionRule; }
    public void method_1145(CollisionRule rule) { collisionRule = rule; }
    public boolean method_1147() { return friendlyFire; }
    public void method_1146(boolean friendlyFire) { this.friendlyFire = friendlyFire; }
    public void method_1141(class_124 color) { this.color = color; }
}
