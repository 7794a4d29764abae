// Stand-in for Minecraft's Scoreboard (class_269): objectives, scores by holder name, and teams.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_269 {
    /** A scoreboard objective: a name and a criterion. */
    public record Objective(String name, class_274 criterion) { }
    /** One holder's score on one objective. */
    public static final class Score {
        private int score;
        public int method_1126() { return score; }
        public void setScore(int score) { this.score = score; }
    }

    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Map<String, Map<Objective, Score>> scores = new HashMap<>();
    private final Map<String, class_268> teamsByHolder = new HashMap<>();

    public Objective method_1170(String name) { return objectives.get(name); }
    public Objective addObjective(String name, class_274 criterion) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        Objective objective = new Objective(name, criterion);
        objectives.put(name, objective);
        return objective;
    }
    public boolean method_1183(String holder, Objective objective) {
        Map<Objective, Score> byObjective = scores.get(holder);
        return byObjective != null && byObjective.containsKey(objective);
    }
    public Score method_1180(String holder, Objective objective) {
        return scores.computeIfAbsent(holder, h -> new HashMap<>()).computeIfAbsent(objective, o -> new Score());
    }

    /**
     * Nothing here ever puts a holder on a team, so this stub always gives null, unlike Minecraft,
     * where adding a holder to a team makes it return that team.
     */
    public class_268 method_1164(String holder) { return teamsByHolder.get(holder); }
}
