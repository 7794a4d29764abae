// Stand-in for Minecraft's GoalSelector (class_1355): goals by priority; a running goal holds its controls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class class_1355 {
    private static final class Entry {
        final int priority;
        final class_1352 goal;
        boolean running;
        Entry(int priority, class_1352 goal) { this.priority = priority; this.goal = goal; }
    }

    private final List<Entry> goals = new ArrayList<>();

    public void method_6277(int priority, class_1352 goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(e -> e.priority));
    }
    public void method_35113(Predicate<class_1352> predicate) {
        goals.removeIf(e -> {
            if (!predicate.test(e.goal)) return false;
            if (e.running) e.goal.method_6270();
            return true;
        });
    }
    public void tick() {
        for (Entry e : new ArrayList<>(goals)) {
            if (e.running && !e.goal.method_6266()) {
                e.running = false;
                e.goal.method_6270();
            }
        }
        for (Entry e : new ArrayList<>(goals)) {
            if (e.running || !e.goal.method_6264() || blocked(e)) continue;
            for (Entry other : goals) {
                // Minecraft also requires the occupying goal's canStop() before displacing it;
                // this stub has no such check, so every running goal with a higher priority number
                // sharing a control stops.
                if (other.running && other.priority > e.priority && !Collections.disjoint(other.goal.getControls(), e.goal.getControls())) {
                    other.running = false;
                    other.goal.method_6270();
                }
            }
            e.running = true;
            e.goal.method_6269();
        }
        for (Entry e : new ArrayList<>(goals)) if (e.running) e.goal.tick();
    }
    private boolean blocked(Entry e) {
        for (Entry other : goals) {
            if (other.running && other.priority <= e.priority && !Collections.disjoint(other.goal.getControls(), e.goal.getControls())) return true;
        }
        return false;
    }
}
