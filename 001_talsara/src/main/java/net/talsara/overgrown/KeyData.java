/*
 * Defines how keybind ids, watched keys and key sequence steps are read from JSON and written to
 * and read from network buffers, plus a list type for each. The JSON readers accept a bare keybind
 * string as shorthand for the full object, and every key name goes through readName, which rejects
 * a missing or empty id.
 */
package net.talsara.overgrown;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import io.github.apace100.apoli.data.ApoliDataTypes;
import io.github.apace100.calio.data.SerializableDataType;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_1297;
import net.minecraft.class_2540;
import net.minecraft.class_3518;
import net.minecraft.class_3532;

/**
 * Serializable data types for watched keys and key sequences.
 */
public final class KeyData {
	private KeyData() {}

	public record WatchedKey(String key, boolean continuous, Consumer<class_1297> action) {}

	public record Step(String key, int taps, int hold, int maxGap) {}

	/** A keybind id, such as {@code key.jump}. */
	public static final SerializableDataType<String> KEY_NAME = new SerializableDataType<>(String.class,
			class_2540::method_10814,
			class_2540::method_19772,
			KeyData::readName);

	@SuppressWarnings({"rawtypes", "unchecked"})
	public static final SerializableDataType<WatchedKey> WATCHED_KEY = new SerializableDataType<>(WatchedKey.class,
			(buf, key) -> {
				// The fields go out in the same order the reader below takes them; the boolean
				// before the action tells the reader whether an action follows, since the action
				// may be null.
				buf.method_10814(key.key());
				buf.writeBoolean(key.continuous());
				buf.writeBoolean(key.action() != null);

				if(key.action() != null) {
					((SerializableDataType) ApoliDataTypes.ENTITY_ACTION).send(buf, key.action());
				}
			},
			buf -> new WatchedKey(
					buf.method_19772(),
					buf.readBoolean(),
					buf.readBoolean() ? ApoliDataTypes.ENTITY_ACTION.receive(buf) : null),
			json -> {
				// A bare string is a key that isn't continuous and has no action.
				if(!json.isJsonObject()) {
					return new WatchedKey(readName(json), false, null);
				}

				JsonObject asObj = json.getAsJsonObject();

				return new WatchedKey(
						readName(asObj.get("key")),

						class_3518.method_15258(asObj, "continuous", false),

						asObj.has("action") ? ApoliDataTypes.ENTITY_ACTION.read(asObj.get("action")) : null);
			});

	public static final SerializableDataType<Step> STEP = new SerializableDataType<>(Step.class,
			(buf, step) -> {
				buf.method_10814(step.key());
				buf.method_10804(step.taps());
				buf.method_10804(step.hold());
				buf.method_10804(step.maxGap());
			},
			buf -> new Step(buf.method_19772(), buf.method_10816(), buf.method_10816(), buf.method_10816()),
			json -> {
				// A bare string is one tap with no hold and no gap limit.
				if(!json.isJsonObject()) {
					return new Step(readName(json), 1, 0, 0);
				}

				JsonObject asObj = json.getAsJsonObject();

				// Taps are clamped to 1..16, and hold and max_gap to 0..1200 (20 * 60), so 40 taps
				// becomes 16 and a negative hold becomes 0.
				return new Step(
						readName(asObj.get("key")),

						class_3532.method_15340(class_3518.method_15282(asObj, "taps", 1), 1, 16),
						class_3532.method_15340(class_3518.method_15282(asObj, "hold", 0), 0, 20 * 60),
						class_3532.method_15340(class_3518.method_15282(asObj, "max_gap", 0), 0, 20 * 60));
			});

	public static final SerializableDataType<List<WatchedKey>> WATCHED_KEYS = SerializableDataType.list(WATCHED_KEY);
	public static final SerializableDataType<List<Step>> STEPS = SerializableDataType.list(STEP);
	public static final SerializableDataType<List<String>> KEY_NAMES = SerializableDataType.list(KEY_NAME);

	/**
	 * Also accepts an object by taking its "key" member, so a nested form works; a null element,
	 * such as a missing "key", and an empty string both fail the parse.
	 */
	private static String readName(JsonElement json) {
		if(json == null) throw new JsonParseException("Expected a keybind id, like \"key.jump\"");

		if(json.isJsonObject()) {
			return readName(json.getAsJsonObject().get("key"));
		}

		String name = json.getAsString();
		if(name.isEmpty()) {
			throw new JsonParseException("A keybind id can't be empty");
		}

		return name;
	}
}
