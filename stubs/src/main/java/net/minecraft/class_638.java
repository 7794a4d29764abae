// Stand-in for Minecraft's ClientWorld (class_638): the client's copy of the world it plays in.
package net.minecraft;

import java.util.ArrayList;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.minecraft.server.MinecraftServer;

public class class_638 extends class_1937 {
    /** The server's world; in one process its blocks and scoreboard stand in for the synced copies. */
    private final class_1937 source;

    public class_638(class_1937 source) {
        super(source.method_27983(), true);
        this.source = source;
        time = source.method_8510();
        timeOfDay = source.method_8532();
    }

    @Override public MinecraftServer method_8503() { return null; }
    @Override public class_269 method_8428() { return source.method_8428(); }
    @Override public class_2680 method_8320(class_2338 pos) { return source.method_8320(pos); }

    /**
     * Fires no Fabric ENTITY_LOAD event, though removal fires ENTITY_UNLOAD.
     */
    public void addEntity(class_1297 entity) {
        entity.setWorld(this);
        entities.put(entity.method_5628(), entity);
    }

    public void removeEntity(int id) {
        class_1297 entity = entities.remove(id);
        if (entity != null) ClientEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
    }

    public void tick() {
        time++;
        // Advances even when the daylight-cycle game rule is off, unlike the real client world.
        timeOfDay++;
        for (class_1297 entity : new ArrayList<>(entities.values())) {
            if (entity.method_31481()) removeEntity(entity.method_5628());
            else if (!entity.method_5765()) method_18646(entity);
        }
    }

    public void method_18646(class_1297 entity) { tickEntity(entity, this::method_18647); }

    public void method_18647(class_1297 vehicle, class_1297 passenger) { tickPassenger(vehicle, passenger, this::method_18647); }
}
