/*
 * Keeps a variables power's fields source text together with its parsed declarations, keyed by
 * name. parse hands the text to the Parser in FIELDS mode, and that parse builds the instance.
 */
package net.talsara.variables;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parsed {@code fields} string of a {@code variables} power: its declarations, in order, by name.
 */
public final class FieldList {
    private final String source;
    private final Map<String, FieldDecl> fields;

    FieldList(String source, Map<String, FieldDecl> fields) {
        this.source = source;
        // Copying into a LinkedHashMap keeps declaration order for all(), and later edits to the
        // caller's map don't show here.
        this.fields = Collections.unmodifiableMap(new LinkedHashMap<>(fields));
    }

    public static FieldList parse(String source) {
        return new Parser(source, Parser.Mode.FIELDS, false).parseFields();
    }

    public String source() {
        return source;
    }

    public Collection<FieldDecl> all() {
        return fields.values();
    }

    public FieldDecl get(String name) {
        return fields.get(name);
    }
}
