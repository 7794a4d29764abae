// Stand-in for Minecraft's TeamS2CPacket (class_5900): a team created, removed or updated, or players
// added to or removed from it. The method is 0 add, 1 remove, 2 update, 3 add players, 4 remove players.
package net.minecraft;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

public class class_5900 implements class_2596<class_2602> {
    private final String name;
    private final int field_29151;
    private final Optional<class_5902> parameters;
    private final Collection<String> players;

    private class_5900(String name, int method, Optional<class_5902> parameters, Collection<String> players) {
        this.name = name;
        this.field_29151 = method;
        this.parameters = parameters;
        this.players = List.copyOf(players);
    }

    /** Creates the team (with its players) or, without them, updates its settings. */
    public static class_5900 method_34172(class_268 team, boolean withPlayers) {
        return new class_5900(team.method_1197(), withPlayers ? 0 : 2, Optional.of(new class_5902(team)),
                withPlayers ? team.players() : List.of());
    }

    public static class_5900 method_34170(class_268 team) {
        return new class_5900(team.method_1197(), 1, Optional.empty(), List.of());
    }

    public static class_5900 method_34171(class_268 team, String player, class_5901 operation) {
        return new class_5900(team.method_1197(), operation == class_5901.field_29155 ? 3 : 4, Optional.empty(), List.of(player));
    }

    public String method_34177() {
        return name;
    }

    public Collection<String> method_34178() {
        return players;
    }

    public Optional<class_5902> method_34179() {
        return parameters;
    }

    public enum class_5901 {
        field_29155, REMOVE
    }

    /** The team's settings as sent. */
    public record class_5902(class_268 team) {
    }
}
