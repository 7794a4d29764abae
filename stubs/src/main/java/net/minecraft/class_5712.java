// Stand-in for Minecraft's GameEvent (class_5712) and its emitter (class_7397: the entity and block state behind it).
package net.minecraft;

public class class_5712 {
    public record class_7397(class_1297 sourceEntity, class_2680 affectedState) { }

    public static final class_5712 STEP = new class_5712("step", 16);
    public static final class_5712 ENTITY_DAMAGE = new class_5712("entity_damage", 16);

    private final String id;
    private final int range;

    public class_5712(String id, int range) {
        this.id = id;
        this.range = range;
    }
    public int getRange() { return range; }
    @Override public String toString() { return id; }
}
