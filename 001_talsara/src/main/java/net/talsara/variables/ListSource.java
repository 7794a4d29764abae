package net.talsara.variables;

/** a power holding one origins-powerful-powers:list */
public interface ListSource {

    String listName();

    ListData data();

    /**
     * ListPower's version syncs only when something changed since the last call.
     */
    void syncIfDirty();
}
