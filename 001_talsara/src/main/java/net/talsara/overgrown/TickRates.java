package net.talsara.overgrown;

import io.github.apace100.apoli.power.factory.action.ActionFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataTypes;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2378;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.server.MinecraftServer;
import net.talsara.TooManyAttributes;

/**
 * Per-entity tick rates: an entity can be slowed, sped up, frozen, stepped or sprinted
 * independently of the world. Rates are tracked server-side by entity id and pushed to the
 * clients that track the entity.
 */
public final class TickRates {
    /** -1 means the vanilla default. */
    public static final int NORMAL = -1;
    /**
     * The full rate: apply() stores a rate of BASE as NORMAL, and ticksThisTick runs exactly one
     * tick for it.
     */
    public static final int BASE = 20;
    /** Upper bound for a set rate. */
    public static final int MAX_RATE = 100;
    public static final class_2960 CHANNEL = TooManyAttributes.id("tick_rate");

    /**
     * Per-entity state.
     *
     * {@code sprint} is ticks advanced at the full rate; takes precedence over a frozen base.
     * Holding the base at {@code frozen(true)} gives step mode instead: each step tick runs
     * at the full rate while the base stays stopped.
     */
    static final class State {
        int rate = NORMAL;
        boolean frozen;
        int stepTicks;
        int sprintTicks;
        /** Game time at which the state expires; {@code < 0} = never. */
        long expiry = -1;

        boolean isDefault() {
            // Expiry is not checked, so a state that holds nothing but an expiry counts as default
            // and is dropped.
            return this.rate == NORMAL && !this.frozen && this.stepTicks == 0 && this.sprintTicks == 0;
        }

        /**
         * The rate the entity runs at: sprinting or stepping runs at the base rate, a frozen state
         * without steps stops, otherwise the set rate, capped at the base rate for players.
         */
        int effective(final boolean player) {
            // Sprint wins over frozen and over the player cap.
            if (this.sprintTicks > 0) return BASE;
            // Frozen without steps stops the entity entirely.
            if (this.frozen) return this.stepTicks > 0 ? BASE : 0;
            if (this.rate == NORMAL) return NORMAL;
            // Players are capped: a player set to 40 runs at 20, while other entities may reach
            // MAX_RATE.
            return player ? Math.min(this.rate, BASE) : this.rate;
        }
    }

    private record Owned(WeakReference<class_1297> owner, State state) {}

    private static final Map<Integer, Owned> ENTITIES = new HashMap<>();
    /** The effective rate last pushed per entity; absence means the vanilla default. */
    private static final Map<Integer, Integer> SYNCED = new HashMap<>();

    private TickRates() {}

    /**
     * How many full vanilla ticks an entity should run during the tick that just ended,
     * given the current game time and the entity's rate ({@link #NORMAL} for the default).
     *
     * Exactly 1 at the default rate; otherwise the fractional ticks are spread over game time so that,
     * for example, a rate of 10 yields one tick every second game tick.
     */
    public static int ticksThisTick(final int rate, final long gameTime) {
        if (rate == NORMAL || rate == BASE) return 1;
        if (rate <= 0) return 0;
        // Counts multiples of BASE crossed: rate 10 at time 3 gives 1 - 1 = 0, at time 4 gives 2 -
        // 1 = 1; rate 30 alternates 1 and 2. Over any 20 consecutive game ticks the results sum to
        // the rate.
        return (int) (Math.floorDiv(gameTime * rate, BASE) - Math.floorDiv((gameTime - 1) * rate, BASE));
    }

    /** True when nothing is tracked; callers may then skip per-entity checks entirely. */
    public static boolean idle() {
        return ENTITIES.isEmpty();
    }

    /** The entity's effective local rate, after the player clamp. */
    public static int effectiveRate(final class_1297 entity) {
        if (ENTITIES.isEmpty()) return NORMAL; // no tracked entities means the universal default
        final State state = lookup(entity);
        return state == null ? NORMAL : state.effective(entity instanceof class_1657);
    }

    public static boolean isStopped(final class_1297 entity) {
        return effectiveRate(entity) == 0;
    }

    // ==================== change ====================

    /**
     * One application of an action.
     *
     * @param rate      the new base rate, or {@code null} to leave it. {@link #BASE} resets to the default;
     *                  other values are clamped to 0..{@link #MAX_RATE}.
     * @param frozen    whether the base should stand still (step ticks run it), or {@code null} to leave it.
     * @param step      ticks of movement to grant, or {@code null} to leave it.
     * @param sprint    ticks to advance at full rate, or {@code null} to leave it.
     * @param reset     whether to drop the entity's state to the default, ignoring the other fields.
     * @param duration  ticks until the state resets on its own ({@code <= 0} for never), or {@code null} to leave it.
     */
    public record Change(Integer rate, Boolean frozen, Integer step, Integer sprint, boolean reset, Integer duration) {}

    /** Applies a change and pushes the effective rate to the clients watching the entity. */
    public static void apply(final class_1297 entity, final Change change) {
        final MinecraftServer server = entity.method_5682();
        if (server == null) return;
        if (change.reset()) {
            // The SYNCED entry is left for push, which sees NORMAL differ from it, removes it and
            // tells watchers.
            ENTITIES.remove(entity.method_5628());
            push(entity, NORMAL);
            return;
        }
        final State state = stateFor(entity);
        // Exactly BASE is stored as NORMAL, so 20 and the default are the same; other values
        // clamp, e.g. -5 to 0 (stopped), 150 to 100.
        if (change.rate() != null) state.rate = change.rate() == BASE ? NORMAL : class_3532.method_15340(change.rate(), 0, MAX_RATE);
        if (change.frozen() != null) {
            state.frozen = change.frozen();
            // Freezing cancels a running sprint and unfreezing drops pending steps; because frozen
            // is applied first, step and sprint in the same change still take effect.
            if (state.frozen) state.sprintTicks = 0; else state.stepTicks = 0;
        }
        if (change.step() != null) state.stepTicks = Math.max(0, change.step());
        if (change.sprint() != null) {
            state.sprintTicks = Math.max(0, change.sprint());
            // Sprint beats steps: granting sprint discards pending steps.
            if (state.sprintTicks > 0) state.stepTicks = 0;
        }
        if (change.duration() != null) {
            // Stored as absolute game time: duration 100 at time 5000 expires at 5100. A duration
            // of 0 or less clears the expiry.
            state.expiry = change.duration() > 0 ? server.method_3780() + change.duration() : -1;
        }
        // A change that leaves everything at default drops the entry instead of keeping an empty
        // one; effectiveRate then reads NORMAL.
        if (state.isDefault()) ENTITIES.remove(entity.method_5628());
        push(entity, effectiveRate(entity));
    }

    /** The raw state for an inspector: rate, frozen, step ticks, sprint ticks, ticks until expiry. */
    public static int[] describe(final class_1297 entity) {
        final State state = lookup(entity);
        final MinecraftServer server = entity.method_5682();
        if (state == null || server == null) return null;
        // NORMAL shows as BASE; the last slot is ticks remaining, or -1 for no expiry. Null for
        // untracked entities or without a server.
        return new int[] { state.rate == NORMAL ? BASE : state.rate, state.frozen ? 1 : 0, state.stepTicks, state.sprintTicks,
                state.expiry < 0 ? -1 : (int) (state.expiry - server.method_3780()) };
    }

    private static State stateFor(final class_1297 entity) {
        State state = lookup(entity);
        if (state != null) return state;
        state = new State();
        // Held weakly so this map alone does not keep an entity alive; tick() and lookup() purge
        // dead or mismatched entries.
        ENTITIES.put(entity.method_5628(), new Owned(new WeakReference<>(entity), state));
        return state;
    }

    /** The state for the entity, if the entry under its id belongs to this very entity (referentially equal). */
    private static State lookup(final class_1297 entity) {
        final Owned owned = ENTITIES.get(entity.method_5628());
        if (owned == null) return null;
        // The id alone could hand one entity's state to another, so the stored owner must be this
        // exact object.
        if (owned.owner().get() != entity) {
            ENTITIES.remove(entity.method_5628()); // stale entry: the id now belongs to another entity
            SYNCED.remove(entity.method_5628());
            return null;
        }
        return owned.state();
    }

    // ==================== per-server-tick pass ====================

    /** Expires states, spends sprint and step ticks, and pushes rate changes. */
    public static void tick(final MinecraftServer server) {
        if (ENTITIES.isEmpty()) return;
        final long now = server.method_3780();
        final Iterator<Map.Entry<Integer, Owned>> it = ENTITIES.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<Integer, Owned> entry = it.next();
            final class_1297 entity = entry.getValue().owner().get();
            final State state = entry.getValue().state();
            if (entity == null || entity.method_31481()) {
                it.remove(); // entity gone: drop its entry
                SYNCED.remove(entry.getKey());
                continue;
            }
            // Checked before spending ticks, so an expiring state spends no sprint or step tick
            // this pass.
            if (state.expiry >= 0 && now >= state.expiry) {
                it.remove(); // expired
                push(entity, NORMAL);
                continue;
            }
            // Sprint is spent first; steps count down only while frozen and not sprinting,
            // matching effective().
            if (state.sprintTicks > 0) {
                state.sprintTicks--;
            } else if (state.frozen && state.stepTicks > 0) {
                state.stepTicks--;
            }
            // Once the last sprint or step tick is spent, a state with nothing else set is dropped
            // here.
            if (state.isDefault()) {
                it.remove();
                push(entity, NORMAL);
                continue;
            }
            // push sends nothing unless the effective rate changed since the last send.
            push(entity, state.effective(entity instanceof class_1657));
        }
    }

    /** Sends the rate to the watching clients when it differs from the one last sent. */
    private static void push(final class_1297 entity, final int rate) {
        final Integer lastSent = SYNCED.get(entity.method_5628());
        // No SYNCED entry means NORMAL was last sent, so NORMAL is skipped for such entities and
        // repeats of the same rate cost nothing.
        if (lastSent == null ? rate == NORMAL : lastSent == rate) return;
        // NORMAL is kept as absence, so SYNCED holds only entities that clients see off the
        // default.
        if (rate == NORMAL) SYNCED.remove(entity.method_5628()); else SYNCED.put(entity.method_5628(), rate);
        for (final class_3222 watcher : PlayerLookup.tracking(entity)) send(watcher, entity, rate);
        if (entity instanceof final class_3222 self) send(self, entity, rate); // a player does not track itself
    }

    /** Sends one entity's rate to a player. */
    private static void send(final class_3222 player, final class_1297 entity, final int rate) {
        final class_2540 buf = PacketByteBufs.create();
        buf.method_10804(entity.method_5628());
        buf.method_10804(rate + 1); // shifted by one so NORMAL (-1) is sent as 0
        ServerPlayNetworking.send(player, CHANNEL, buf);
    }

    /** Resends a tracked entity's rate to a client that has just begun to look. */
    private static void sendCurrent(final class_3222 player, final class_1297 entity) {
        final Integer rate = SYNCED.get(entity.method_5628());
        // Entities at NORMAL have no entry and nothing is sent, so a new watcher keeps the
        // default.
        if (rate != null) send(player, entity, rate);
    }

    public static void clear() {
        ENTITIES.clear();
        SYNCED.clear();
    }

    public static void register() {
        final ActionFactory<class_1297> factory = new ActionFactory<>(TooManyAttributes.id("set_tick_rate"),
                new SerializableData()
                        .add("rate", SerializableDataTypes.INT, null)
                        .add("frozen", SerializableDataTypes.BOOLEAN, null)
                        .add("step", SerializableDataTypes.INT, null)
                        .add("sprint", SerializableDataTypes.INT, null)
                        .add("reset", SerializableDataTypes.BOOLEAN, false)
                        .add("duration", SerializableDataTypes.INT, null),
                (data, entity) -> {
                    // When method_8608() holds for the entity's world the action does nothing;
                    // apply() also returns early without a server.
                    if (entity.method_37908().method_8608()) return;
                    apply(entity, new Change(data.get("rate"), data.get("frozen"), data.get("step"), data.get("sprint"), data.getBoolean("reset"), data.get("duration")));
                });
        class_2378.method_10230(ApoliRegistries.ENTITY_ACTION, factory.getSerializerId(), factory);

        EntityTrackingEvents.START_TRACKING.register((entity, watcher) -> sendCurrent(watcher, entity));
        // A player does not track itself, so joining and changing worlds resend its own rate, as
        // push() does.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> sendCurrent(handler.field_14140, handler.field_14140));
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register((player, origin, destination) -> sendCurrent(player, player));
    }
}
