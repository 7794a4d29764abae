/*
 * Parses a slot name into either an equipment value or a group with an index, then reads that
 * slot's item stack from an entity. parse trims and checks the name, DATA_TYPE lets data give a
 * slot as a string, and stack resolves the parsed slot. A parsed slot has one of two shapes:
 * equipment set with group null and index -1, or equipment null with group and index set.
 */
package net.talsara.power;

import io.github.apace100.calio.data.SerializableDataType;
import io.github.apace100.calio.data.SerializableDataTypes;

import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;

/**
 * Vanilla's container slots, addressed by name: equipment slots, hotbar/inventory by index,
 * and the ender chest.
 *
 * <p>Equipment slots such as {@link #MAINHAND} work for any living entity; the numbered
 * slots only for players.
 */
public record VanillaSlot(String name, class_1304 equipment, String group, int index) {

    /**
     * Built through parse, so it goes through the same alias table and keeps the name
     * "weapon.mainhand".
     */
    public static final VanillaSlot MAINHAND = parse("weapon.mainhand");

    /**
     * Writing uses name, which is the trimmed input as written, so an alias such as "mainhand" is
     * written back as "mainhand", not as a canonical form.
     */
    public static final SerializableDataType<VanillaSlot> DATA_TYPE =
            SerializableDataType.wrap(VanillaSlot.class, SerializableDataTypes.STRING,
                    VanillaSlot::name, VanillaSlot::parse);

    public static VanillaSlot parse(String slotName) {
        String name = slotName.trim();
        // Each equipment value has several aliases, and bare "weapon" means the main hand.
        class_1304 equipment = switch (name) {
            case "weapon", "weapon.mainhand", "mainhand" -> class_1304.field_6173;
            case "weapon.offhand", "offhand" -> class_1304.field_6171;
            case "armor.head", "head" -> class_1304.field_6169;
            case "armor.chest", "chest" -> class_1304.field_6174;
            case "armor.legs", "legs" -> class_1304.field_6172;
            case "armor.feet", "feet" -> class_1304.field_6166;
            default -> null;
        };
        if (equipment != null) {
            return new VanillaSlot(name, equipment, null, -1);
        }
        // The group is the text before the first dot. With no dot, dot is -1, the whole name is
        // the group, and substring(0) below gives "hotbar" for "hotbar", which fails to parse and
        // reports that a number is needed.
        int dot = name.indexOf('.');
        String group = dot < 0 ? name : name.substring(0, dot);
        if (!group.equals("hotbar") && !group.equals("inventory") && !group.equals("enderchest")) {
            throw new IllegalArgumentException("unknown slot '" + slotName
                    + "'; use weapon.mainhand, weapon.offhand, armor.head, armor.chest,"
                    + " armor.legs, armor.feet, hotbar.0-8, inventory.0-26 or enderchest.0-26");
        }
        int index;
        // For "inventory.5", dot is 9 and "5" parses. Text such as "hotbar.x" or "hotbar.1.2"
        // makes parseInt throw, which becomes the error below.
        try {
            index = Integer.parseInt(name.substring(dot + 1));
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("'" + slotName + "' needs a slot number, like "
                    + group + ".0");
        }
        // The hotbar has 9 slots, and inventory and enderchest have 27 each. So "hotbar.9" is
        // rejected and "inventory.26" is accepted.
        int size = group.equals("hotbar") ? 9 : 27;
        if (index < 0 || index >= size) {
            throw new IllegalArgumentException(slotName + " is outside " + group + ".0 to "
                    + group + "." + (size - 1));
        }
        return new VanillaSlot(name, null, group, index);
    }

    /**
     * Returns null when the slot can't apply to this entity: an equipment slot on something that
     * isn't a class_1309, or a numbered slot on something that isn't a class_1657.
     */
    public class_1799 stack(class_1297 entity) {
        if (equipment != null) {
            return entity instanceof class_1309 living
                    ? living.method_6118(equipment) : null;
        }
        if (entity instanceof class_1657 player) {
            // Ender chest indices are used as they are. For the main inventory, "inventory.0"
            // becomes index 9 and "inventory.26" becomes 35, while "hotbar.n" stays n.
            if (group.equals("enderchest")) {
                return player.method_7274().method_5438(index);
            }
            // Inventory slots follow the 9 hotbar slots in the player's main inventory.
            return player.method_31548().method_5438(
                    group.equals("hotbar") ? index : index + 9);
        }
        // A numbered slot on an entity that isn't a player.
        return null;
    }
}
