package net.talsara.variables;

import io.github.apace100.apoli.power.Power;
import io.github.apace100.apoli.power.PowerType;
import io.github.apace100.apoli.power.factory.PowerFactory;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataType;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1309;
import net.minecraft.class_2481;
import net.minecraft.class_2487;
import net.minecraft.class_2489;
import net.minecraft.class_2494;
import net.minecraft.class_2497;
import net.minecraft.class_2503;
import net.minecraft.class_2514;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.talsara.TooManyAttributes;

/**
 * Holds the declared variables of one entity in ONE power. Being a power, it is persisted through {@link #toTag}/{@link #fromTag}; everything it holds
 * is reached by NAME, e.g. through {@link VariableStore}.
 */
public class VariablesPower extends Power {
    /** The field declarations, read from their source text. */
    private static final SerializableDataType<FieldList> FIELDS = Script.sourceType(
        FieldList.class, FieldList::source, FieldList::parse);

    private final FieldList fields;
    /**
     * Keys are the declared names, seeded in the constructor. declares() checks this map.
     */
    private final Map<String, Object> values = new HashMap<>();

    public VariablesPower(PowerType<?> type, class_1309 entity, FieldList fields) {
        super(type, entity);
        this.fields = fields;
        // Each declared variable starts with its declared initial value, so declares() is true
        // from construction on.
        for (FieldDecl field : fields.all()) this.values.put(field.name(), field.value());
    }

    public static PowerFactory<VariablesPower> createFactory() {
        return new PowerFactory<>(TooManyAttributes.id("variables"), new SerializableData()
            .add("fields", FIELDS),
            data -> (type, entity) -> new VariablesPower(type, entity, data.get("fields")));
    }

    /** Does this container declare {@code name}? */
    public boolean declares(String name) {
        return this.values.containsKey(name);
    }

    /** The declared {@link VarType} of {@code name}; only valid when {@link #declares} is true. */
    public VarType typeOf(String name) {
        return this.fields.get(name).type();
    }

    /** The current value of {@code name}, boxed per {@link VarType}; only valid when {@link #declares} is true. */
    public Object get(String name) {
        return this.values.get(name);
    }

    /** Store {@code value} as the current value of {@code name}. */
    void set(String name, Object value) {
        // There is no type check here. Callers must pass a value boxed per typeOf(name), since
        // toTag casts to that type.
        this.values.put(name, value);
    }

    /** The whole current state as a tag: ONE compound, one entry per declared variable, shaped to its declared type. */
    public class_2520 toTag() {
        class_2487 tag = new class_2487();
        for (FieldDecl field : this.fields.all()) {
            // A value whose box doesn't match the declared type throws a ClassCastException here.
            tag.method_10566(field.name(), toTag(field.type(), this.values.get(field.name())));
        }
        return tag;
    }

    /** Rebuild the declared variables from a tag (a missing or incompatible entry keeps its current value); anything foreign is ignored. */
    public void fromTag(class_2520 tag) {
        if (!(tag instanceof class_2487 compound)) return;
        for (FieldDecl field : this.fields.all()) {
            // A missing key gives a null tag, which converts to null and keeps the current value.
            Object value = fromTag(compound.method_10580(field.name()), field.type());
            if (value != null) this.values.put(field.name(), value);
        }
    }

    /** A Variables value as an NBT tag, shaped to its declared type. */
    static class_2520 toTag(VarType type, Object value) {
        return switch (type) {
            // These are unboxing casts, so the value must be exactly the matching box. For
            // example, an Integer stored for a LONG variable throws.
            case INT -> class_2497.method_23247((int) value);
            case LONG -> class_2503.method_23251((long) value);
            case FLOAT -> class_2494.method_23244((float) value);
            case DOUBLE -> class_2489.method_23241((double) value);
            case BOOLEAN -> class_2481.method_23234((boolean) value);
            // Every remaining type is written as a string tag.
            default -> class_2519.method_23256((String) value);
        };
    }

    /** A stored tag as a value of {@code type}, converting any numeric tag (null for a missing or incompatible tag). */
    static Object fromTag(class_2520 stored, VarType type) {
        if (type == VarType.STRING) {
            // A string variable accepts only a string tag. A numeric tag yields null and keeps the
            // current value.
            return stored instanceof class_2519 string ? string.method_10714() : null;
        }
        if (!(stored instanceof class_2514 number)) return null;
        return switch (type) {
            // Any numeric tag is accepted and converted to the declared width, so a value saved as
            // INT still loads into a LONG field.
            case INT -> number.method_10701();
            case LONG -> number.method_10699();
            case FLOAT -> number.method_10700();
            case DOUBLE -> number.method_10697();
            // Booleans are stored as byte tags, and any nonzero byte reads as true.
            default -> number.method_10698() != 0;
        };
    }
}
