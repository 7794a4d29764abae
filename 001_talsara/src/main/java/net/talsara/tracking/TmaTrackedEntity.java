package net.talsara.tracking;

import java.util.List;

import net.minecraft.class_3222;

/**
 * Access to the players tracking an entity.
 */
public interface TmaTrackedEntity {

    /** Players currently tracking the entity. */
    List<class_3222> tma$viewers();

    /** Sends the entity to the viewer again. */
    void tma$resend(class_3222 viewer);
}
