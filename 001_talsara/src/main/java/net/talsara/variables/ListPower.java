/*
 * Backs a per-entity list variable as an Apoli power. The factory reads a plain variable name, an
 * element type chosen by VarType keyword, an initial JSON array, a size cap and a when_full mode.
 * The constructor turns these into one ListData, which scripts reach through the ListSource
 * methods. Initial elements are converted up front; bad ones are skipped and extras past the cap
 * are dropped, each with a one-time warning. The authored initial JSON travels as text and is
 * re-read on arrival, while toTag and fromTag store and restore the current elements.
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
import net.talsara.TooManyAttributes;

/**
 * too-many-attributes:{@code list}. Declares a list variable on the entity holding the power,
 * with a fixed element type, a maximum size and what happens when it is full.
 */
public class ListPower extends Power implements ListSource {
    private static final int DEFAULT_MAX_SIZE = 1024;
    // Caps the length of the serialized initial source.
    private static final int MAX_SOURCE_LENGTH = 256 * 1024;

    /** The authored {@code initial} as written (for sync) plus the evaluated elements. */
    private record Initial(String json, List<Object> values) {
    }

    /**
     * Parsed through checkName, so only a plain self-scoped name is accepted, and the stored name
     * is used unchanged as its own source when written back.
     */
    static final SerializableDataType<String> NAME = Script.sourceType(String.class,
            name -> name, ListPower::checkName);
    /**
     * The network write sends only the authored JSON text, limited to MAX_SOURCE_LENGTH, and the
     * network read parses it and runs readInitial again, so numeric elements are re-evaluated on
     * the receiving side rather than sent as values.
     */
    private static final SerializableDataType<Initial> INITIAL = new SerializableDataType<>(Initial.class,
            (buf, initial) -> buf.method_10788(initial.json(), MAX_SOURCE_LENGTH),
            buf -> ListPower.readInitial(JsonParser.parseString(buf.method_10800(MAX_SOURCE_LENGTH))),
            ListPower::readInitial);

    private static final SerializableDataType<VarType> ELEMENT_TYPE;
    private static final SerializableDataType<Boolean> WHEN_FULL;

    static {
        // Keyed by each VarType's keyword, so element_type accepts exactly those keywords; the
        // BiMap serves both reading a name and writing it back.
        BiMap<String, VarType> types = HashBiMap.create();
        for (VarType type : VarType.values()) {
            types.put(type.keyword(), type);
        }
        ELEMENT_TYPE = SerializableDataType.mapped(VarType.class, types);
        BiMap<String, Boolean> whenFull = HashBiMap.create();
        // when_full becomes the dropOldest flag handed to ListData: error maps to false,
        // drop_oldest to true.
        whenFull.put("error", false);
        whenFull.put("drop_oldest", true);
        WHEN_FULL = SerializableDataType.mapped(Boolean.class, whenFull);
    }

    private final ListData data;

    public ListPower(PowerType<?> type, class_1309 entity, String name, VarType elementType,
                     int maxSize, boolean dropOldest, List<Object> initial) {
        super(type, entity);
        // A max_size of zero or below is raised to 1.
        int max = Math.max(1, maxSize);
        List<Object> converted = new ArrayList<>();
        // Example: with max_size 2, element type INT and initial [1, "x", 3, 4], if Ops.assign
        // rejects "x" it is skipped without using a slot, 1 and 3 fill the list, and reaching 4
        // warns and stops.
        for (Object value : initial) {
            if (converted.size() >= max) {
                Script.warnOnce("list " + name + ": initial has more elements than max_size "
                        + max + "; the rest are dropped");
                break;
            }
            try {
                converted.add(Ops.assign(value, elementType, "an element of " + name));
            } catch (ScriptException e) {
                Script.warnOnce("list " + name + ": skipping initial element " + value + ": "
                        + e.getMessage());
            }
        }
        this.data = new ListData(name, elementType, max, dropOldest, converted);
    }

    public static PowerFactory<ListPower> createFactory() {
        // Defaults are an empty initial list with "[]" as its source, DEFAULT_MAX_SIZE and
        // when_full error; only the evaluated initial values reach the constructor.
        return new PowerFactory<>(TooManyAttributes.id("list"),
                new SerializableData()
                        .add("variable", NAME)
                        .add("element_type", ELEMENT_TYPE)
                        .add("initial", INITIAL, new Initial("[]", List.of()))
                        .add("max_size", SerializableDataTypes.INT, DEFAULT_MAX_SIZE)
                        .add("when_full", WHEN_FULL, false),
                data -> (type, entity) -> new ListPower(type, entity,
                        data.get("variable"), data.get("element_type"),
                        data.getInt("max_size"), data.get("when_full"),
                        ((Initial) data.get("initial")).values()));
    }

    @Override
    public String listName() {
        return data.name();
    }

    @Override
    public ListData data() {
        return data;
    }

    @Override
    public void syncIfDirty() {
        // takeDirty is evaluated on every call, and the power is synced only when it reports a
        // change and the entity's world returns false from method_8608.
        if (data.takeDirty() && !this.entity.method_37908().method_8608()) {
            PowerHolderComponent.syncPower(this.entity, this.getType());
        }
    }

    public class_2520 toTag() {
        class_2499 tag = new class_2499();
        for (Object value : data.values()) {
            tag.add(VariablesPower.toTag(data.elementType(), value));
        }
        return tag;
    }

    /**
     * A tag that is not a class_2499 leaves the current data untouched, and elements that
     * VariablesPower.fromTag returns as null are left out, so the loaded list can be shorter than
     * the saved one.
     */
    public void fromTag(class_2520 tag) {
        if (!(tag instanceof class_2499 list)) {
            return;
        }
        List<Object> loaded = new ArrayList<>();
        for (class_2520 element : list) {
            Object value = VariablesPower.fromTag(element, data.elementType());
            if (value != null) {
                loaded.add(value);
            }
        }
        data.load(loaded);
    }

    private static String checkName(String source) {
        Node.Var var = Parser.variableReference(source, false);
        // The reference must be self-scoped and equal to the trimmed source, so other.history or
        // any extra text around the name is rejected.
        if (var.scope() != Node.Scope.SELF || !var.name().equals(source.trim())) {
            throw new ScriptException("a list's variable must be a plain name like history, not "
                    + source);
        }
        return var.name();
    }

    /**
     * Strings and booleans are kept as given, while numbers are parsed from their text as
     * expressions and evaluated against an empty Initializers context. For example, [2, true, "a"]
     * yields the value of "2", then true, then "a". A non-array top level or a nested array or
     * object raises JsonSyntaxException.
     */
    private static Initial readInitial(JsonElement json) {
        if (!json.isJsonArray()) {
            throw new JsonSyntaxException("expected an array of elements, like [1, 2, 3], found " + json);
        }
        List<Object> values = new ArrayList<>();
        for (JsonElement element : json.getAsJsonArray()) {
            if (!element.isJsonPrimitive()) {
                throw new JsonSyntaxException(
                        "list elements must be numbers, booleans or strings, found " + element);
            }
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isString()) {
                values.add(primitive.getAsString());
            } else if (primitive.isBoolean()) {
                values.add(primitive.getAsBoolean());
            } else {
                // Numbers are evaluated once here, without an entity to read from.
                Node expression = Parser.valueExpression(primitive.getAsString(), false);
                values.add(expression.eval(new Context.Initializers(Map.of())));
            }
        }
        // The JSON text is kept for network sync, and the values as an unmodifiable copy.
        return new Initial(json.toString(), List.copyOf(values));
    }
}
