package net.talsara.overgrown;

import io.github.apace100.apoli.power.factory.action.ActionFactory;
import io.github.apace100.apoli.power.factory.condition.ConditionFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataType;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2378;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.talsara.TooManyAttributes;

/**
 * Tracks each player's camera perspective. An entity action tells a player's client which perspective
 * to switch to, clients report their current perspective back, and an entity condition checks it.
 */
public final class Perspective {
    public static final class_2960 CHANNEL = TooManyAttributes.id("set_perspective");
    public static final class_2960 REPORT_CHANNEL = TooManyAttributes.id("camera_report");

    /** Camera perspectives; sent over the network by ordinal. */
    public enum Mode {
        /**
         * The ordinal is the wire format: the action sends it and the report receiver indexes
         * values() with it, so reordering or inserting constants changes what both ends mean.
         */
        FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT
    }

    /** What the condition can check: first person, any third person, or one of the two third-person views. */
    public enum Check {
        FIRST_PERSON, THIRD_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT;

        boolean matches(Mode mode) {
            return switch (this) {
                case FIRST_PERSON -> mode == Mode.FIRST_PERSON;
                case THIRD_PERSON -> mode != Mode.FIRST_PERSON;
                case THIRD_PERSON_BACK -> mode == Mode.THIRD_PERSON_BACK;
                case THIRD_PERSON_FRONT -> mode == Mode.THIRD_PERSON_FRONT;
            };
        }
    }

    private static final SerializableDataType<Mode> MODE = SerializableDataType.enumValue(Mode.class);
    private static final SerializableDataType<Check> CHECK = SerializableDataType.enumValue(Check.class);
    /** Last known perspective per player, set by the action or reported by the client. */
    private static final Map<UUID, Mode> REPORTED = new ConcurrentHashMap<>();
    /** Client-side lookup of an entity's perspective; returns null when it is not known locally. */
    public static Function<class_1297, Mode> clientLookup = e -> null;

    private Perspective() {}

    /**
     * Falls back to FIRST_PERSON when nothing is known, so an unknown player passes a FIRST_PERSON
     * check and fails THIRD_PERSON.
     */
    public static Mode of(final class_1297 entity) {
        // clientLookup is asked only when method_8608() holds for the entity's world; a null
        // answer falls through to the shared map.
        if (entity.method_37908().method_8608()) {
            final Mode local = clientLookup.apply(entity);
            if (local != null) return local;
        }
        return REPORTED.getOrDefault(entity.method_5667(), Mode.FIRST_PERSON);
    }

    public static void register() {
        final ActionFactory<class_1297> action = new ActionFactory<>(TooManyAttributes.id("set_perspective"),
                new SerializableData().add("perspective", MODE),
                (data, entity) -> {
                    if (entity instanceof final class_3222 player) {
                        final Mode mode = data.get("perspective");
                        // Recorded before the client answers, so the condition sees the new mode
                        // at once even if no report ever arrives.
                        REPORTED.put(player.method_5667(), mode);
                        final class_2540 buf = PacketByteBufs.create();
                        buf.method_10804(mode.ordinal());
                        ServerPlayNetworking.send(player, CHANNEL, buf);
                    }
                });
        class_2378.method_10230(ApoliRegistries.ENTITY_ACTION, action.getSerializerId(), action);

        // only players have a perspective; any other entity fails the condition.
        final ConditionFactory<class_1297> condition = new ConditionFactory<>(TooManyAttributes.id("perspective"),
                new SerializableData().add("perspective", CHECK),
                (data, entity) -> entity instanceof class_1657 && ((Check) data.get("perspective")).matches(of(entity)));
        class_2378.method_10230(ApoliRegistries.ENTITY_CONDITION, condition.getSerializerId(), condition);

        // players report their own camera; the server cannot see it otherwise.
        ServerPlayNetworking.registerGlobalReceiver(REPORT_CHANNEL, (server, player, handler, buf, responder) -> {
            final int id = buf.method_10816();
            // Ids outside the enum are ignored and the previous value stays; indexing values()
            // unchecked would throw on them.
            if (id >= 0 && id < Mode.values().length) REPORTED.put(player.method_5667(), Mode.values()[id]);
        });
        // Keyed by the same method_5667() id as the puts, so a player who rejoins reads as
        // FIRST_PERSON until set or reported again.
        ServerPlayConnectionEvents.DISCONNECT.register((connection, srv) -> REPORTED.remove(connection.field_14140.method_5667()));
    }

    public static void clear() {
        // Every player then reads as FIRST_PERSON until the action runs or a report arrives.
        REPORTED.clear();
    }
}
