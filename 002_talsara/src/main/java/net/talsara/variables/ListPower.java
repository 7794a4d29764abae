/*
 * Builds a script-visible list for one entity from the power's JSON fields and stores the elements
 * in a ListData it owns. The constructor converts the initial values to the element type and caps
 * them at max_size before handing them over. INITIAL keeps the original JSON text beside the
 * parsed values, so the packet carries the text and the receiver re-parses it with readInitial.
 * toTag and fromTag save and restore the elements through VariablesPower's per-element converters.
 * syncIfDirty pushes the power to clients only after ListData reports a change.
 */
package net.talsara.variables;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import io.github.apace100.apoli.component.PowerHolderComponent;
import io.github.apace100.apoli.power.Power;
import io.github.apace100.apoli.power.PowerType;
import io.github.apace100.apoli.power.factory.PowerFactory;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataType;
import io.github.apace100.calio.data.SerializableDataTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1309;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.talsara.OriginsPowerfulPowers;

/**
 * origins-powerful-powers:list, an ordered, bounded collection of one element
 * type, persisted with the entity and synced to clients when it changes. The
 * bound is max_size; when_full decides whether adding to a full list is an
 * error or drops the oldest element.
 */
public class ListPower extends Power implements ListSource {

    /**
     * The JSON text is what goes over the network; values are what the constructor receives.
     */
    private record Initial(String json, List<Object> values) {
    }

    /** the longest initial JSON written to or read from a packet */
    private static final int MAX_SOURCE_LENGTH = 262144;

    /**
     * Validated by checkName, so only plain self-scoped names get through.
     */
    static final SerializableDataType<String> NAME = Script.sourceType(String.class,
            name -> name, ListPower::checkName);

    /** element literals from a JSON array: strings and booleans as they are, numbers through the expression parser */
    private static final SerializableDataType<Initial> INITIAL = new SerializableDataType<>(Initial.class,
            (buf, initial) -> buf.method_10788(initial.json(), MAX_SOURCE_LENGTH),
            buf -> readInitial(JsonParser.parseString(buf.method_10800(MAX_SOURCE_LENGTH))),
            ListPower::readInitial);

    private static final SerializableDataType<VarType> ELEMENT_TYPE;
    static {
        // Maps each VarType's keyword to the type, so element_type takes the same keywords the
        // scripts use.
        BiMap<String, VarType> types = HashBiMap.create();
        for (VarType type : VarType.values()) {
            types.put(type.keyword(), type);
        }
        ELEMENT_TYPE = SerializableDataType.mapped(VarType.class, types);
    }

    private static final SerializableDataType<Boolean> WHEN_FULL;
    static {
        // The mapped Boolean becomes ListData's dropOldest flag; "error" is also the factory
        // default.
        BiMap<String, Boolean> whenFull = HashBiMap.create();
        whenFull.put("error", Boolean.FALSE);
        whenFull.put("drop_oldest", Boolean.TRUE);
        WHEN_FULL = SerializableDataType.mapped(Boolean.class, whenFull);
    }

    /** the bound when the power doesn't name one */
    private static final int DEFAULT_MAX_SIZE = 1024;

    private final ListData data;

    public ListPower(PowerType<?> type, class_1309 entity, String name, VarType elementType,
            int maxSize, boolean dropOldest, List<Object> initial) {
        super(type, entity);
        // bad initial elements are warned about and skipped; the list is still created
        int cap = Math.max(1, maxSize);
        List<Object> fitted = new ArrayList<>();
        for (Object value : initial) {
            // Only converted elements count toward the cap. With max_size 2 and initial [1, 2, 3],
            // the list keeps [1, 2] and warns once about the rest.
            if (fitted.size() >= cap) {
                Script.warnOnce("list " + name + ": initial has more elements than max_size "
                        + cap + "; the rest are dropped");
                break;
            }
            try {
                // A failed conversion skips just that element, and later elements can still fill
                // its place.
                fitted.add(Ops.assign(value, elementType, "an element of " + name));
            } catch (ScriptException e) {
                Script.warnOnce("list " + name + ": skipping initial element " + value + ": " + e.getMessage());
            }
        }
        this.data = new ListData(name, elementType, cap, dropOldest, fitted);
    }

    public static PowerFactory<ListPower> createFactory() {
        return new PowerFactory<>(OriginsPowerfulPowers.id("list"),
                new SerializableData()
                        .add("variable", NAME)
                        .add("element_type", ELEMENT_TYPE)
                        .add("initial", INITIAL, new Initial("[]", List.of()))
                        .add("max_size", SerializableDataTypes.INT, DEFAULT_MAX_SIZE)
                        .add("when_full", WHEN_FULL, Boolean.FALSE),
                data -> (type, entity) -> new ListPower(type, entity, data.get("variable"),
                        data.<VarType>get("element_type"), data.getInt("max_size"), data.<Boolean>get("when_full"),
                        ((Initial) data.get("initial")).values()));
    }

    /* ---- ListSource ---- */

    @Override
    public String listName() {
        return data.name();
    }

    @Override
    public ListData data() {
        return data;
    }

    /* ---- sync + persistence ---- */

    @Override
    public void syncIfDirty() {
        // takeDirty runs first, so the dirty flag clears even when the world check stops the sync.
        if (data.takeDirty() && !entity.method_37908().method_8608()) {
            PowerHolderComponent.syncPower(entity, getType());
        }
    }

    /**
     * Writes one entry per element, in list order, each converted by VariablesPower.toTag for the
     * element type.
     */
    public class_2520 toTag() {
        class_2499 tag = new class_2499();
        for (Object element : data.values()) {
            tag.add(VariablesPower.toTag(data.elementType(), element));
        }
        return tag;
    }

    public void fromTag(class_2520 raw) {
        // Any other kind of tag leaves the current elements as they are.
        if (!(raw instanceof class_2499 tag)) {
            return; // not a list tag: keep the initial elements
        }
        List<Object> loaded = new ArrayList<>();
        for (class_2520 element : tag) {
            Object value = VariablesPower.fromTag(element, data.elementType());
            // Entries that VariablesPower.fromTag returns as null are dropped, so a stored list
            // shrinks instead of failing to load.
            if (value != null) {
                loaded.add(value);
            }
        }
        // load replaces the elements without setting the dirty flag, so restoring from storage
        // does not trigger a sync.
        data.load(loaded); // cut to the declared max_size
    }

    /* ---- parsing helpers ---- */

    private static String checkName(String name) {
        Node.Var parsed = Parser.variableReference(name, false);
        // Rejects any scope other than SELF and any input whose parsed name differs from the
        // trimmed input. The returned name has surrounding whitespace removed.
        if (parsed.scope() != Node.Scope.SELF || !parsed.name().equals(name.trim())) {
            throw new ScriptException("a list's variable must be a plain name like history, not " + name);
        }
        return parsed.name();
    }

    private static Initial readInitial(JsonElement json) {
        if (!json.isJsonArray()) {
            throw new JsonSyntaxException("expected an array of elements, like [1, 2, 3], found " + json);
        }
        List<Object> values = new ArrayList<>();
        for (JsonElement element : json.getAsJsonArray()) {
            if (!element.isJsonPrimitive()) {
                throw new JsonSyntaxException("list elements must be numbers, booleans or strings, found " + element);
            }
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isString()) {
                values.add(primitive.getAsString());
            } else if (primitive.isBoolean()) {
                values.add(primitive.getAsBoolean());
            } else {
                // Numbers are re-read from their text as script expressions and evaluated with no
                // initializers, so each keeps the type the parser gives its literal.
                values.add(Parser.valueExpression(primitive.getAsString(), false)
                        .eval(new Context.Initializers(Map.of())));
            }
        }
        // The array's own text is kept for the packet, and the values are copied into an
        // unmodifiable list.
        return new Initial(json.toString(), List.copyOf(values));
    }
}
