package net.talsara.variables;

/** One declared variable: its name, declared type, and initializer value. */
public record FieldDecl(String name, VarType type, Object value) {}
