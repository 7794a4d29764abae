package net.talsara.power;

import io.github.apace100.apoli.component.PowerHolderComponent;
import io.github.apace100.apoli.data.ApoliDataTypes;
import io.github.apace100.apoli.power.Power;
import io.github.apace100.apoli.power.PowerType;
import io.github.apace100.apoli.power.factory.PowerFactory;
import io.github.apace100.apoli.power.factory.action.ActionFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataTypes;
import io.netty.buffer.Unpooled;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2520;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraft.class_3545;
import net.talsara.TooManyAttributes;
import net.talsara.tracking.PlayerMaskTracker;

/**
 * Mask powers hold leases in PlayerMaskTracker, renewed every REFRESH ticks for TTL ticks. With 10
 * and 40, a lease is renewed three more times before it would run out.
 */
public final class PlayerMaskPowers {
    /** Lease length, in ticks, passed to the tracker on every refresh. */
    private static final int TTL = 40;
    /** How often, in ticks, an active mask power refreshes its lease. */
    private static final int REFRESH = 10;

    private PlayerMaskPowers() {}

    public static void register() {
        // stored leases are turned back into viewer tests by decode
        PlayerMaskTracker.setDecoder(PlayerMaskPowers::decode);
        // The decoder is set here in register, before any server start can run load. load needs it
        // to turn stored leases back into viewer tests.
        ServerLifecycleEvents.SERVER_STARTED.register(PlayerMaskTracker::load);

        // obfuscate a player's name for the viewers that pass both the name list and the viewer_condition
        PowerFactory<MaskPower> obfuscate = new PowerFactory<MaskPower>(TooManyAttributes.id("obfuscate_name"),
                new SerializableData()
                        .add("viewer_condition", ApoliDataTypes.BIENTITY_CONDITION, null)
                        .add("list", SerializableDataTypes.STRINGS, null)
                        .add("whitelist", SerializableDataTypes.BOOLEAN, true),
                data -> (type, player) -> new MaskPower(type, player, PlayerMaskTracker.Kind.OBFUSCATE,
                        viewers(data.get("viewer_condition"),
                                data.get("list"), data.getBoolean("whitelist")))
        ).allowCondition();
        class_2378.method_10230(ApoliRegistries.POWER_FACTORY, obfuscate.getSerializerId(), obfuscate);

        // hide a player from the tablist for every viewer the conditions pass
        registerHidePower("hidden_from_tablist", PlayerMaskTracker.Kind.TAB_HIDE);

        // hide a player from the locator
        registerHidePower("hidden_from_locator", PlayerMaskTracker.Kind.LOCATOR_HIDE);

        // timed manual hide/show actions
        registerHideActions("hide_from_tablist", "show_in_tablist", PlayerMaskTracker.Kind.TAB_HIDE);
        registerHideActions("hide_from_locator", "show_in_locator", PlayerMaskTracker.Kind.LOCATOR_HIDE);
    }

    /** Registers a mask power of the given kind for the viewers that pass its viewer_condition. */
    private static void registerHidePower(String id, PlayerMaskTracker.Kind kind) {
        // A null list with whitelist true turns the name filter off, so only viewer_condition
        // decides.
        PowerFactory<MaskPower> factory = new PowerFactory<MaskPower>(TooManyAttributes.id(id),
                new SerializableData()
                        .add("viewer_condition", ApoliDataTypes.BIENTITY_CONDITION, null),
                data -> (type, player) -> new MaskPower(type, player, kind,
                        viewers(data.get("viewer_condition"), null, true))
        ).allowCondition();
        class_2378.method_10230(ApoliRegistries.POWER_FACTORY, factory.getSerializerId(), factory);
    }

    /** Registers the pair of entity actions (hide/show) for a single kind. */
    private static void registerHideActions(String hideId, String showId, PlayerMaskTracker.Kind kind) {
        class_2378.method_10230(ApoliRegistries.ENTITY_ACTION, TooManyAttributes.id(hideId), new ActionFactory<>(
                TooManyAttributes.id(hideId),
                new SerializableData()
                        .add("viewer_condition", ApoliDataTypes.BIENTITY_CONDITION, null)
                        .add("duration", SerializableDataTypes.INT, 0),
                (data, entity) -> {
                    // Only server players get a manual hide. Any other entity does nothing.
                    if (entity instanceof class_3222 player) {
                        Predicate<class_3545<class_1297, class_1297>> condition
                                = data.get("viewer_condition");
                        // The condition goes in twice: as a live test and as saved bytes. The
                        // bytes let decode rebuild the test when leases are loaded later.
                        PlayerMaskTracker.putManual(kind, player.method_5667(),
                                viewers(condition, null, true),
                                saveCondition(condition), data.getInt("duration"));
                    }
                }
        ));
        // Removes only the MANUAL entry for this kind. Leases held by mask powers are kept, and
        // this action isn't limited to players.
        class_2378.method_10230(ApoliRegistries.ENTITY_ACTION, TooManyAttributes.id(showId), new ActionFactory<>(
                TooManyAttributes.id(showId),
                new SerializableData(),
                (data, entity) -> PlayerMaskTracker.remove(kind, entity.method_5667(), PlayerMaskTracker.MANUAL)
        ));
    }

    /** Passes the viewers whose UUID is in the set, or every viewer when the set is null. */
    public static PlayerMaskTracker.ViewerTest chosen(Set<UUID> viewers) {
        // The set is captured, not copied, so later changes to it change who passes.
        return (viewer, source) -> viewers == null || viewers.contains(viewer.method_5667());
    }

    /** Saves the chosen UUIDs; a null set writes no list, which decodes as every viewer. */
    public static class_2487 saveChosen(Set<UUID> viewers) {
        class_2487 out = new class_2487();
        if (viewers != null) {
            class_2499 list = new class_2499();
            // decode reads this list back as int array entries (type 11), so the two must stay in
            // step.
            viewers.forEach(id -> list.add(class_2512.method_25929(id)));
            out.method_10566("uuids", list);
        }
        return out;
    }

    /** Writes out a hide action's viewer_condition so it can be read back later */
    private static class_2487 saveCondition(Predicate<class_3545<class_1297, class_1297>> condition) {
        class_2487 out = new class_2487();
        if (condition != null) {
            // The condition is stored in its packet encoding. Reading it back needs the same
            // condition types to be registered as when it was written.
            class_2540 buffer = new class_2540(Unpooled.buffer());
            ApoliDataTypes.BIENTITY_CONDITION.send(buffer, condition);
            byte[] bytes = new byte[buffer.readableBytes()];
            buffer.readBytes(bytes);
            out.method_10570("condition", bytes);
        }
        return out;
    }

    /**
     * Turns a stored lease's "condition" or "uuids" back into a viewer test;
     * null if the stored condition can't be read.
     */
    private static PlayerMaskTracker.ViewerTest decode(class_2487 nbt) {
        // NBT type ids: 7 = byte array, 9 = list, 11 = int array
        if (nbt.method_10573("condition", 7)) {
            try {
                // Only a RuntimeException is caught. Any other error from the read passes up to
                // the caller.
                Predicate<class_3545<class_1297, class_1297>> condition = ApoliDataTypes.BIENTITY_CONDITION.receive(
                        new class_2540(Unpooled.wrappedBuffer(nbt.method_10547("condition"))));
                return viewers(condition, null, true);
            } catch (RuntimeException unreadable) {
                return null;
            }
        }
        // A lease that has both keys is read by "condition" alone.
        if (nbt.method_10573("uuids", 9)) {
            Set<UUID> viewers = new HashSet<>();
            for (class_2520 entry : nbt.method_10554("uuids", 11)) {
                viewers.add(class_2512.method_25930(entry));
            }
            return chosen(viewers);
        }
        // This also covers what saveChosen(null) and saveCondition(null) write: an empty compound,
        // meaning every viewer.
        return chosen(null);
    }

    /**
     * Puts the mask powers a joining player already has into the tracker,
     * then hands the player on to the tracker.
     */
    public static void joining(class_3222 player) {
        try {
            // A failure here is logged, and the tracker still gets the player below.
            for (MaskPower power : PowerHolderComponent.getPowers(player, MaskPower.class)) {
                PlayerMaskTracker.refreshPower(power.kind, player.method_5667(), power, power.viewers, TTL);
            }
        } catch (RuntimeException e) {
            TooManyAttributes.LOGGER.warn("[mask] couldn't check {}'s powers while joining: {}",
                    player.method_7334().getName(), e.toString());
        }
        PlayerMaskTracker.joining(player);
    }

    /**
     * Turns a viewer_condition + list + whitelist into one ViewerTest.
     * the list match is case-insensitive and checked before the condition,
     * and both have to pass for the test to pass.
     */
    static PlayerMaskTracker.ViewerTest viewers(Predicate<class_3545<class_1297, class_1297>> condition,
                                                List<String> list, boolean whitelist) {
        // Names are lowercased with Locale.ROOT, so matching doesn't depend on the server's
        // default locale.
        Set<String> names = new HashSet<>();
        if (list != null) {
            list.forEach(name -> names.add(name.toLowerCase(Locale.ROOT)));
        }
        boolean filtered = list != null;
        return (viewer, source) -> {
            // With whitelist true, a viewer not in the list fails (false != true). With whitelist
            // false, a listed viewer fails (true != false). A non-null empty list with whitelist
            // true fails every viewer.
            if (filtered && names.contains(viewer.method_7334().getName().toLowerCase(Locale.ROOT))
                    != whitelist) {
                return false;
            }
            // A null condition passes every viewer that got past the list.
            return condition == null || condition.test(new class_3545<>(viewer, source));
        };
    }

    public static class MaskPower extends Power {
        private final PlayerMaskTracker.Kind kind;
        private final PlayerMaskTracker.ViewerTest viewers;

        MaskPower(PowerType<?> type, class_1309 entity, PlayerMaskTracker.Kind kind,
                  PlayerMaskTracker.ViewerTest viewers) {
            super(type, entity);
            this.kind = kind;
            this.viewers = viewers;
        }

        // ticks even while inactive, so an inactive mask gets removed from the tracker
        @Override
        public boolean shouldTick() {
            return true;
        }

        @Override
        public boolean shouldTickWhenInactive() {
            return true;
        }

        @Override
        public void tick() {
            // Only server players are put in the tracker.
            if (!(entity instanceof class_3222)) {
                return;
            }
            if (isActive()) {
                // field_6012 is checked against REFRESH, so the refresh runs on every tenth tick
                // (0, 10, 20, ...). Each refresh renews the lease for TTL ticks.
                if (entity.field_6012 % REFRESH == 0) {
                    PlayerMaskTracker.refreshPower(kind, entity.method_5667(), this, viewers, TTL);
                }
            } else {
                // Runs on every inactive tick and removes only the entry owned by this power.
                PlayerMaskTracker.remove(kind, entity.method_5667(), this);
            }
        }

        @Override
        public void onLost() {
            PlayerMaskTracker.remove(kind, entity.method_5667(), this);
        }
    }
}
