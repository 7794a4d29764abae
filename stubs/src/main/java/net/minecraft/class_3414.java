// Stand-in for Minecraft's SoundEvent (class_3414): a sound id, with a few vanilla sounds registered.
package net.minecraft;

public class class_3414 {
    public static final class_3414 NOTE_BLOCK_BELL = register("block.note_block.bell");
    public static final class_3414 ITEM_SHIELD_BREAK = register("item.shield.break");

    private final class_2960 id;

    public class_3414(class_2960 id) { this.id = id; }
    private static class_3414 register(String name) {
        class_2960 id = new class_2960("minecraft", name);
        return class_2378.method_10230(class_7923.field_41172, id, new class_3414(id));
    }
    @Override public String toString() { return id.toString(); }
}
