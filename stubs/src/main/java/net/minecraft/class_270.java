// Stand-in for Minecraft's AbstractTeam (class_270), its visibility rule (class_272) and collision rule.
package net.minecraft;

/**
 * Two team rule enums, each constant holding its name string.
 */
public abstract class class_270 {
    public enum class_272 {
        ALWAYS("always"), field_1443("never"), HIDE_FOR_OTHER_TEAMS("hideForOtherTeams"), HIDE_FOR_OWN_TEAM("hideForOwnTeam");

        public final String field_1445;

        class_272(String name) { this.field_1445 = name; }
    }
    public enum CollisionRule {
        ALWAYS("always"), NEVER("never"), PUSH_OTHER_TEAMS("pushOtherTeams"), PUSH_OWN_TEAM("pushOwnTeam");

        public final String field_1436;

        CollisionRule(String name) { this.field_1436 = name; }
    }

    public abstract String method_1197();
}
