package net.talsara.variables;

import io.github.apace100.apoli.power.Power;
import io.github.apace100.apoli.power.PowerType;
import io.github.apace100.apoli.power.factory.PowerFactory;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataType;
import io.github.apace100.calio.data.SerializableDataTypes;

import java.util.Locale;

import net.minecraft.class_1309;
import net.talsara.TooManyAttributes;

/**
 * {@code too-many-attributes:global_variables}: declaration of server-wide
 * values.
 *
 * Names are stored as {@code "<power namespace>:<name>"}. Redeclaring with a
 * matching type is a no-op, so two entities declaring the same global share it.
 *
 * <p>With {@code "lock": true}, only entities holding a power in the declaring
 * namespace may write the globals — enforced by GlobalStore.
 */
public class GlobalVariablesPower extends Power {

	private static final SerializableDataType<FieldList> FIELDS =
			Script.sourceType(FieldList.class, FieldList::source, FieldList::parse);

	private final FieldList fields;
	private final boolean lock;

	public GlobalVariablesPower(final PowerType<?> type, final class_1309 entity,
							   final FieldList fields, final boolean lock) {
		super(type, entity);
		this.fields = fields;
		this.lock = lock;
	}

	public static PowerFactory<GlobalVariablesPower> createFactory() {
		return new PowerFactory<>(
				TooManyAttributes.id("global_variables"),
				new SerializableData()
						.add("fields", FIELDS)
						.add("lock", SerializableDataTypes.BOOLEAN, false),
				data -> (type, entity) -> new GlobalVariablesPower(type, entity,
						data.get("fields"), data.getBoolean("lock"))
		);
	}

	public boolean declares(final String name) {
		return fields.get(name) != null;
	}

	/** The full store key, declaring the global in the store on the way. */
	String key(final GlobalStore store, final String name) {
		// The namespace is the declaring power's, not the mod's: power "mypack:stats" with field
		// "Score" gives "mypack:score". Locale.ROOT keeps the lowercasing independent of the
		// server's locale.
		final String namespace = getType().getIdentifier().method_12836();
		final String key = namespace + ":" + name.toLowerCase(Locale.ROOT);
		// The field is looked up by the name as given, and declare runs on every call; a matching
		// redeclaration changes nothing. With lock, the namespace becomes the owner.
		final FieldDecl field = fields.get(name);
		store.declare(key, field.type(), field.value(), lock ? namespace : null);
		return key;
	}

	VarType typeOf(final String name) {
		// Expects a name for which declares returns true.
		return fields.get(name).type();
	}
}
