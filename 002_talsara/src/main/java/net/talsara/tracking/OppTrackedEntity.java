package net.talsara.tracking;

import java.util.List;

import net.minecraft.class_3222;

/** The viewers of a tracked entity, and a way to re-send the entity to one of them. */
public interface OppTrackedEntity {
    List<class_3222> opp$viewers();

    /**
     * Sends to this one viewer only, not to every entry of opp$viewers().
     */
    void opp$resend(class_3222 viewer);
}
