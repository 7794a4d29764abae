// Stand-in for Minecraft's GameEvent (class_5712) and its emitter (class_7397: the entity and block state behind it).
package net.minecraft;

public class class_5712 {
    public record class_7397(class_1297 sourceEntity, class_2680 affectedState) { }

    public static final class_5712 ENTITY_DAMAGE = new class_5712("entity_damage");

    private final String id;

    public class_5712(String id) { this.id = id; }
    @Override public String toString() { return id; }
}
