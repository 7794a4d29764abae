package net.talsara.variables;

import io.github.apace100.apoli.power.Power;
import io.github.apace100.apoli.power.PowerType;
import io.github.apace100.apoli.power.factory.PowerFactory;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataType;
import io.github.apace100.calio.data.SerializableDataTypes;

import java.util.Locale;

import net.minecraft.class_1309;
import net.talsara.OriginsPowerfulPowers;

/**
 * Declares server-global fields for one power, stored in the {@link GlobalStore} under the
 * power's namespace rather than on the entity.
 *
 * <pre>{@code
 * "type": "origins-powerful-powers:global_variables",
 * "fields": ["int total = 0", "int max = 5"],
 * "lock": false
 * }</pre>
 *
 * Declaring a field never overwrites a value that already exists with the same type. With
 * {@code lock}, a newly created field is locked to this power's namespace, so only an entity
 * holding a power in that namespace may write it.
 */
public class GlobalVariablesPower extends Power {
  /**
   * Fields are written as source lines such as "int total = 0" and parsed by FieldList.
   */
  private static final SerializableDataType<FieldList> FIELDS =
      Script.sourceType(FieldList.class, FieldList::source, FieldList::parse);

  private final FieldList fields;
  private final boolean lock;

  public GlobalVariablesPower(PowerType<?> type, class_1309 entity, FieldList fields,
      boolean lock) {
    super(type, entity);
    this.fields = fields;
    this.lock = lock;
  }

  public static PowerFactory<GlobalVariablesPower> createFactory() {
    return new PowerFactory<>(
        OriginsPowerfulPowers.id("global_variables"),
        new SerializableData().add("fields", FIELDS).add("lock", SerializableDataTypes.BOOLEAN, false),
        data -> (type, entity) ->
            new GlobalVariablesPower(type, entity, data.get("fields"), data.getBoolean("lock")));
  }

  /** Whether the power declares a field with this name. */
  public boolean declares(String name) {
    return fields.get(name) != null;
  }

  /** The storage key for one of this power's fields, declaring it in the store. */
  String key(GlobalStore store, String name) {
    String namespace = getType().getIdentifier().method_12836();
    // Locale.ROOT keeps lowercasing independent of the server locale. Example: field "Total" on
    // power mypack:counter gives key "mypack:total". Powers in the same namespace that declare the
    // same field name share one global.
    String key = namespace + ":" + name.toLowerCase(Locale.ROOT);
    FieldDecl field = fields.get(name);
    // Declares on every lookup: a no-op for an existing global of the same type, a ScriptException
    // for a different type. The lock owner only applies when this call creates the global.
    store.declare(key, field.type(), field.value(), lock ? namespace : null);
    return key;
  }

  /** The declared type of a field. */
  VarType typeOf(String name) {
    return fields.get(name).type();
  }
}
