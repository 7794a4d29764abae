// Stand-in for Cardinal Components' ComponentKey: one component per provider (entity), made on first use.
package dev.onyxstudios.cca.api.v3.component;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.function.Function;

public final class ComponentKey<C> {
    private final Function<Object, C> factory;
    private final Map<Object, C> components = Collections.synchronizedMap(new WeakHashMap<>());

    /** The factory returns null for providers that have no such component. */
    public ComponentKey(Function<Object, C> factory) {
        this.factory = factory;
    }

    public Optional<C> maybeGet(Object provider) {
        return provider == null ? Optional.empty() : Optional.ofNullable(components.computeIfAbsent(provider, factory));
    }
}
