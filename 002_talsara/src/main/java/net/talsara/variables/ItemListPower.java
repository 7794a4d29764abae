package net.talsara.variables;

import io.github.apace100.apoli.power.InventoryPower;
import io.github.apace100.apoli.power.Power;
import io.github.apace100.apoli.power.PowerType;
import io.github.apace100.apoli.power.PowerTypeRegistry;
import io.github.apace100.apoli.power.factory.PowerFactory;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataTypes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.talsara.OriginsPowerfulPowers;

/**
 * Exposes an inventory power's contents as a read-only list variable:
 *
 * <pre>{@code
 * "type": "origins-powerful-powers:item_list",
 * "variable": "List:Satchel",
 * "power": "mypack:full_satchel",
 * "counts": false
 * }</pre>
 *
 * Each slot contributes one element in slot order: the item's registry id as a {@code String},
 * or its stack size as an {@code Int} with {@code "counts": true}. The list is built at read
 * time and never stored, so each read reflects the current inventory.
 */
public class ItemListPower extends Power implements ListSource {
  private final String name;
  private final class_2960 power;
  private final boolean counts;

  public ItemListPower(PowerType<?> type, class_1309 entity, String name,
      class_2960 power, boolean counts) {
    super(type, entity);
    this.name = name;
    this.power = power;
    this.counts = counts;
  }

  public static PowerFactory<ItemListPower> createFactory() {
    return new PowerFactory<>(
        OriginsPowerfulPowers.id("item_list"),
        new SerializableData()
            .add("variable", ListPower.NAME)
            .add("power", SerializableDataTypes.IDENTIFIER)
            .add("counts", SerializableDataTypes.BOOLEAN, false),
        data -> (type, entity) -> new ItemListPower(
            type, entity,
            data.get("variable"), data.get("power"), data.getBoolean("counts")));
  }

  @Override
  public String listName() {
    return name;
  }

  @Override
  public ListData data() {
    // Rebuilt on every call, so two reads can see different contents.
    List<Object> values = new ArrayList<>();
    InventoryPower inventory = inventory();
    // When the inventory can't be found, the result is an empty list that is still typed by
    // counts.
    if (inventory != null) {
      // Every slot adds an element, empty ones included, so a list index equals its slot index.
      for (int slot = 0; slot < inventory.method_5439(); slot++) {
        class_1799 stack = inventory.method_5438(slot);
        values.add(counts ? Integer.valueOf(stack.method_7947())
            : class_7923.field_41178.method_10221(stack.method_7909()).toString());
      }
    }
    return ListData.readOnly(name, counts ? VarType.INT : VarType.STRING, values);
  }

  /** Finds the referenced power on this entity; null, with a warning, when it is unknown, not held or not an inventory power. */
  private InventoryPower inventory() {
    // The registry is checked before get, so an unknown id gets its own warning.
    if (!PowerTypeRegistry.contains(power)) {
      Script.warnOnce("item_list " + name + ": unknown power " + power);
      return null;
    }
    Power held = PowerTypeRegistry.get(power).get(entity);
    if (held == null) {
      Script.warnOnce("item_list " + name + ": this entity doesn't have the power " + power);
      return null;
    }
    // A held power that isn't an InventoryPower yields no list.
    if (held instanceof InventoryPower found) return found;
    Script.warnOnce("item_list " + name + ": " + power + " isn't an origins:inventory power");
    return null;
  }

  @Override
  public void syncIfDirty() {
    // Built on read; nothing is stored, so nothing dirties and nothing syncs.
  }
}
