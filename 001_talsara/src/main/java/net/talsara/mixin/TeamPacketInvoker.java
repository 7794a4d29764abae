package net.talsara.mixin;

import java.util.Collection;
import java.util.Optional;

import net.minecraft.class_5900;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Read access to a {@link class_5900}'s method, and a way to build one outside the class.
 */
@Mixin(class_5900.class)
public interface TeamPacketInvoker {

    /** Which operation a team packet carries. */
    @Accessor("field_29151")
    int tma$getMethod();

    /** Builds a team packet from raw parts. */
    @Invoker("<init>")
    static class_5900 tma$create(String name, int method,
                                 Optional<class_5900.class_5902> parameters,
                                 Collection<String> players) {
        // Mixin replaces this body with a call to the constructor; reaching this throw means the
        // mixin was not applied.
        throw new AssertionError();
    }
}
