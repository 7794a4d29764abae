package net.talsara.tracking;

import com.mojang.authlib.GameProfile;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.entity.FakePlayer;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_270;
import net.minecraft.class_2703;
import net.minecraft.class_2716;
import net.minecraft.class_2726;
import net.minecraft.class_2739;
import net.minecraft.class_2744;
import net.minecraft.class_2777;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3545;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_5532;
import net.minecraft.class_5900;
import net.minecraft.class_7828;
import net.minecraft.server.MinecraftServer;
import net.talsara.TooManyAttributes;
import net.talsara.mixin.MobAccessor;
import net.talsara.mixin.PlayerInfoEntriesAccessor;
import net.talsara.power.FakeEntityPowers;

public final class FakeEntityTracker {
	/** what a tracked fake entity does on its own: anything but {@link #STATIONARY} strolls around when it has
	 * nobody to walk at */
	public enum Behavior {
		/** walks at the nearest player in view */
		HOSTILE,
		/** walks around aimlessly */
		NEUTRAL,
		/** walks around aimlessly: hit it and it walks at the attacker */
		PASSIVE,
		/** stays where it was put */
		STATIONARY;
	}

	/** true while the tracker is ticking a fake entity */
	public static boolean TICKING = false;

	/** how often, in ticks, the viewer condition is evaluated again when rechecking is on */
	private static final int RECHECK_TICKS = 10;
	/** how often a mob, once it has a target, schedules a fresh path to it */
	private static final int REPATH_TICKS = 10;

	/** everything the tracker remembers about one fake entity: the entity viewers see, the mob that moves it, and who
	 * is looking at it */
	private static final class FakeEntity {
		final int id;
		/** what the viewers see */
		final class_1297 entity;
		/** the mob that walks and turns: for a plain mob the entity itself, for a fake player a separate hidden mob
		 * the player copies */
		final class_1308 mover;
		final class_3218 level;
		/** who spawned it */
		final class_1297 owner;
		final UUID ownerId;
		final boolean fakePlayer;
		/** the name a fake player's skin is looked up by in {@link FakeSkins} */
		final String skin;
		final Behavior behavior;
		final Predicate<class_3545<class_1297, class_1297>> viewerCondition;
		final boolean recheck;
		int ticksLeft;
		/**
		 * Keyed by the player object, not by uuid, so a player who reconnects counts as a new
		 * viewer; the value is the dimension they were in when it was shown to them.
		 */
		final Map<class_3222, class_5321<class_1937>> shownTo = new IdentityHashMap<>();
		/**
		 * Cached viewer-condition answers by uuid, false ones included; cleared only on a recheck
		 * tick, so with recheck off a player's first answer lasts the fake entity's whole life.
		 */
		final Map<UUID, Boolean> allowed = new HashMap<>();
		/** the stacks the viewers were last told about, so only changed slots get sent again */
		final Map<class_1304, class_1799> sentEquipment = new EnumMap<>(class_1304.class);
		/** who it's walking at right now: the attacker of a passive one, re-picked every tick for a hostile one */
		class_3222 target;
		/** a passive one that's been hit: it walks at its attacker until they're out of view or dead */
		boolean angry;
		/**
		 * Starts at 0 and goes up before anything else each tick, so the first tick sees 1;
		 * rechecks and repaths fire on ages 1, 11, 21 and so on.
		 */
		int age;

		FakeEntity(int id, class_1297 entity, class_1308 mover, class_3218 level, class_1297 owner, boolean fakePlayer,
				String skin, Behavior behavior, Predicate<class_3545<class_1297, class_1297>> viewerCondition, boolean recheck,
				int lifetime) {
			this.id = id;
			this.mover = mover;
			ownerId = owner == null ? null : owner.method_5667();
			this.fakePlayer = fakePlayer;
			this.skin = skin;
			this.entity = entity;
			this.level = level;
			this.owner = owner;
			this.behavior = behavior;
			this.viewerCondition = viewerCondition;
			this.recheck = recheck;
			this.ticksLeft = lifetime;
		}
	}

	private static final class FakeEntityPlayer extends FakePlayer {
		FakeEntityPlayer(class_3218 level, GameProfile profile) {
			super(level, profile);
		}
	}
	/**
	 * Keyed by network id; together with BY_ID it holds every tracked fake entity, and every
	 * removal here takes it out of both.
	 */
	private static final Map<Integer, FakeEntity> FAKE_ENTITIES = new HashMap<>();
	/** keyed by the tracker's own id, while FAKE_ENTITIES is keyed by entity id */
	private static final Map<Integer, FakeEntity> BY_ID = new HashMap<>();

	private FakeEntityTracker() {}

	/** is this one of the tracked fake entities? */
	public static boolean isFakeEntity(class_1297 entity) {
		// Also compares the object, so another entity that happens to share the network id isn't
		// taken for a fake one.
		return FAKE_ENTITIES.containsKey(entity.method_5628()) && FAKE_ENTITIES.get(entity.method_5628()).entity == entity;
	}

	/** places a fake entity that only some players can see, and that goes away on its own
	 *
	 * @param type the fake entity: a player or any kind of entity
	 * @param owner who spawned it: it spawns in their level, facing their way
	 * @param pos where to put it
	 * @param behavior what it does on its own: null for stationary if it's a player, neutral otherwise
	 * @param viewerCondition who may see it, tested with the viewer and the owner: null for everyone
	 * @param recheck whether the viewer condition is evaluated again every so often
	 * @param lifetime ticks until it vanishes on its own, at least 1
	 * @param id what to call it: null or below 1 to get a free one; one that's taken replaces its fake entity
	 * @param skin whose name and skin a fake player gets (non-players ignore it)
	 * @param nbt merged into the entity's own data
	 *
	 * @return the id it was given, 0 if nothing spawned
	 */
	public static int spawn(class_1299<?> type, class_1297 owner, class_243 pos, Behavior behavior,
			Predicate<class_3545<class_1297, class_1297>> viewerCondition, boolean recheck, int lifetime,
			Integer id, String skin, class_2487 nbt) {
		// Only a server level can host one; anywhere else nothing spawns and 0 comes back.
		if (owner.method_37908() instanceof class_3218 level) {
		if (id != null && id < 1) {
			TooManyAttributes.LOGGER.warn("[fake entity] ids start at 1, so {} was ignored and one was assigned", id);
			id = null;
		}
		var fakePlayer = type == class_1299.field_6097;
		if (behavior == null) {
			// a player stands still where you put them; anything else wanders
			behavior = fakePlayer ? Behavior.STATIONARY : Behavior.NEUTRAL;
		}

		// Either path can give null, and then nothing is tracked.
		var entity = fakePlayer ? createFakePlayer(level, skin) : type.method_5883(level);
		if (entity == null) {
			return 0;
		}
		var yaw = owner.method_36454();
		if (nbt != null) {
			applyNbt(entity, nbt);
			if (nbt.method_10545("Rotation")) {
				yaw = entity.method_36454(); // the nbt set a rotation: keep it
			}
		}
		place(entity, pos, yaw);
		class_1308 mover = entity instanceof class_1308 roamer ? roamer : null;
		if (fakePlayer) { // a fake player doesn't walk on its own: a hidden mob moves for it
			// If the hidden mob can't be built, the fake player is still tracked but never moves:
			// tickFakeEntity skips it.
			mover = class_1299.field_6071.method_5883(level);
			if (mover != null) {
				place(mover, pos, yaw);
			}
		}
		return track(id, entity, mover, level, owner, fakePlayer, skin, behavior, viewerCondition, recheck, lifetime);
		}
		return 0;
	}

	/** merges nbt into the entity's saved data, keeping its uuid */
	private static void applyNbt(class_1297 entity, class_2487 nbt) {
		// Read before loading so the entity keeps its uuid even when the nbt carries another one
		// or loading throws partway.
		var id = entity.method_5667();
		try {
			var merged = entity.method_5647(new class_2487());
			merged.method_10543(nbt); // onto its own saved state, not replacing it
			entity.method_5651(merged);
		} catch (RuntimeException e) {
			TooManyAttributes.LOGGER.warn("[fake entity] couldn't apply nbt {}: {}", nbt, e.toString());
		}
		entity.method_5826(id);
	}

	private static void place(class_1297 entity, class_243 pos, float yaw) {
		entity.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, yaw, 0f);
		entity.method_5847(yaw);
		if (entity instanceof class_1309 living) {
			living.method_5636(yaw);
		}
	}

	/** a fake player named after the skin, wearing it already if it's cached; null if it couldn't be built */
	private static class_1297 createFakePlayer(class_3218 level, String skin) {
		// The trimmed name is what viewers see, while the skin string as given is what the cache
		// is looked up by.
		var name = skin == null || skin.isBlank() ? "Fake entity" : skin.trim();
		// a profile name can't be longer than 16 characters
		var profile = new GameProfile(UUID.randomUUID(), name.length() > 16 ? name.substring(0, 16) : name);
		var known = skin == null ? null : FakeSkins.cached(skin);
		if (known != null) {
			FakeSkins.applySkin(profile, known);
		}
		try {
			return new FakeEntityPlayer(level, profile);
		} catch (RuntimeException e) {
			TooManyAttributes.LOGGER.error("[fake entity] couldn't build a fake player: {}", e.toString());
			return null;
		}
	}

	private static int track(Integer id, class_1297 entity, class_1308 mover, class_3218 level, class_1297 owner, boolean fakePlayer,
			String skin, Behavior behavior, Predicate<class_3545<class_1297, class_1297>> viewerCondition, boolean recheck, int lifetime) {
		entity.method_5684(true);
		entity.method_5803(true);
		if (mover != null) {
			mover.method_5684(true);
			mover.method_5803(true);
			mover.method_5952(false);
			mover.method_5971();
			// no goals of its own: steer() decides where it walks and what it looks at
			((MobAccessor)mover).tma$getGoalSelector().method_35113(g -> true);
			((MobAccessor)mover).tma$getTargetSelector().method_35113(g -> true);
		}
		if (id != null) {
			// Runs before the new FakeEntity is stored, so the old holder of the id is hidden and
			// unmapped first and the new one can take its place in both maps.
			despawn(id); // one per id: the new one replaces whatever had it
		}
		var fakeEntity = new FakeEntity(id != null ? id : nextFreeId(), entity, mover, level, owner, fakePlayer, skin,
				behavior, viewerCondition, recheck, Math.max(1, lifetime));
		// The returned list is dropped; this only seeds sentEquipment, so sendMovement later sends
		// just what changes after spawning.
		equipmentChanges(fakeEntity); // records what it wears already: viewers get that when it's shown to them
		FAKE_ENTITIES.put(entity.method_5628(), fakeEntity);
		BY_ID.put(fakeEntity.id, fakeEntity);
		// Only fetched when not cached yet; a cached skin was already put on the profile in
		// createFakePlayer.
		if (fakePlayer && skin != null && !skin.isBlank() && FakeSkins.cached(skin) == null) {
			FakeSkins.request(level.method_8503(), skin, () -> reskin(fakeEntity, skin));
		}
		return fakeEntity.id;
	}

	/** the lowest id not in use */
	private static int nextFreeId() {
		var id = 1;
		// Lowest gap from 1 upward: with 1, 2 and 4 taken this returns 3.
		while (BY_ID.containsKey(id)) {
			id++;
		}
		return id;
	}

	/** puts the skin FakeSkins looked up on the fake player, if it's still around */
	private static void reskin(FakeEntity fakeEntity, String skin) {
		var profile = FakeSkins.cached(skin);
		// The lookup finishes later; by then the skin may still be missing or the fake entity
		// removed or untracked, and then nothing happens.
		if (profile == null || fakeEntity.entity.method_31481() || !FAKE_ENTITIES.containsKey(fakeEntity.entity.method_5628())) {
			return;
		}
		FakeSkins.applySkin(((class_1657)fakeEntity.entity).method_7334(), profile);
		// viewers only get the profile when it's shown to them: so it's hidden from all of them
		var viewers = new ArrayList<>(fakeEntity.shownTo.keySet());
		for (class_3222 viewer : viewers) {
			hideFrom(fakeEntity, viewer);
			fakeEntity.shownTo.remove(viewer);
		}
		// the next tick's updateViewers puts them all back, with the new skin
	}

	/** @return false if no such fake entity */
	public static boolean despawn(int id) {
		var fakeEntity = BY_ID.get(id);
		if (fakeEntity == null) {
			return false;
		}
		remove(fakeEntity);
		return true;
	}

	/** @return the entity the viewers see, not its mover; null if no such fake entity */
	public static class_1297 get(int id) {
		var fakeEntity = BY_ID.get(id);
		return fakeEntity == null ? null : fakeEntity.entity;
	}

	/** @param owner whose fake entities to find, if no id is given
	 * @param id the one fake entity to find, or null for all of the owner's */
	public static List<class_1297> find(class_1297 owner, Integer id) {
		var found = new ArrayList<class_1297>();
		if (id != null) {
			var fakeEntity = BY_ID.get(id);
			if (fakeEntity != null) {
				found.add(fakeEntity.entity);
			}
			return found;
		}
		// Walking ids() keeps the result in id order; a fake entity spawned with no owner never
		// matches.
		for (var each : ids()) {
			var fakeEntity = BY_ID.get(each);
			if (owner.method_5667().equals(fakeEntity.ownerId)) {
				found.add(fakeEntity.entity);
			}
		}
		return found;
	}

	/** runs something that changes an entity outside the tracker's own tick, then brings a fake player's mover along
	 * with it */
	public static void runOn(class_1297 entity, Runnable action) {
		try {
			action.run();
		} catch (RuntimeException e) {
			TooManyAttributes.LOGGER.warn("[fake entity] an action on a fake entity failed: {}", e.toString());
		}
		var fakeEntity = FAKE_ENTITIES.get(entity.method_5628());
		if (fakeEntity == null || fakeEntity.entity != entity || !fakeEntity.fakePlayer || fakeEntity.mover == null) {
			return;
		}
		var mover = fakeEntity.mover;
		// Squared distance: over 1e-6 means it moved more than 0.001 blocks, and only then is the
		// mover teleported and its path dropped.
		if (entity.method_19538().method_1025(mover.method_19538()) > 1e-6) {
			mover.method_5942().method_6340(); // the path it was on starts somewhere else now
			mover.method_5814(entity.method_23317(), entity.method_23318(), entity.method_23321());
		}
		mover.method_18799(entity.method_18798());
		mover.method_36456(entity.method_36454());
		mover.method_36457(entity.method_36455());
		mover.method_5847(entity.method_5791());
		mover.method_5636(((class_1309)entity).field_6283);
	}

	/** all ids in use, sorted */
	public static List<Integer> ids() {
		var ids = new ArrayList<Integer>(BY_ID.keySet());
		Collections.sort(ids);
		return ids;
	}

	/** despawns every fake entity the owner spawned
	 *
	 * @return how many were despawned */
	public static int despawnAllOwnedBy(UUID ownerId) {
		var owned = new ArrayList<FakeEntity>();
		// Collected first because remove() takes entries out of FAKE_ENTITIES, which this loop is
		// walking.
		for (var fakeEntity : FAKE_ENTITIES.values()) {
			if (ownerId.equals(fakeEntity.ownerId)) {
				owned.add(fakeEntity);
			}
		}
		owned.forEach(FakeEntityTracker::remove);
		return owned.size();
	}

	public static List<String> describeAll() {
		var sorted = new ArrayList<>(FAKE_ENTITIES.values());
		sorted.sort(Comparator.comparingInt(tracked -> tracked.id));
		var lines = new ArrayList<String>();
		for (var fakeEntity : sorted) {
			var entity = fakeEntity.entity;
			lines.add(fakeEntity.id + ": " + (fakeEntity.fakePlayer
					? "fake player" + (fakeEntity.skin == null ? "" : " (" + fakeEntity.skin + ")")
					: class_1299.method_5890(entity.method_5864()).toString())
					+ " at " + entity.method_24515().method_23854()
					+ ", " + fakeEntity.ticksLeft + " ticks left"
					+ ", " + fakeEntity.shownTo.size() + " viewer(s)");
		}
		return lines;
	}

	private static void remove(FakeEntity fakeEntity) {
		hideFromAll(fakeEntity);
		FAKE_ENTITIES.remove(fakeEntity.entity.method_5628());
		BY_ID.remove(fakeEntity.id, fakeEntity); // only if nobody put a newer one on this id
	}

	/** a viewer hit a fake entity: a passive one turns on them, and the owner's powers hear about it */
	public static void onAttacked(int entityId, class_3222 attacker) {
		var fakeEntity = FAKE_ENTITIES.get(entityId);
		// Only hits from players it's currently shown to count.
		if (fakeEntity == null || !fakeEntity.shownTo.containsKey(attacker)) {
			return;
		}
		if (fakeEntity.behavior == Behavior.PASSIVE) {
			fakeEntity.angry = true;
			fakeEntity.target = attacker; // walk at them
		}
		FakeEntityPowers.onHit(fakeEntity.owner, fakeEntity.id, fakeEntity.entity, attacker);
	}

	public static void tick(MinecraftServer server) {
		var iterator = FAKE_ENTITIES.values().iterator();
		while (iterator.hasNext()) {
			var fakeEntity = iterator.next();
			// age goes up before ticksLeft comes down, so a lifetime of 1 is gone on its first
			// tick, before any viewer is shown it.
			fakeEntity.age++;
			var gone = --fakeEntity.ticksLeft <= 0
					|| fakeEntity.entity.method_31481()
					|| server.method_3847(fakeEntity.level.method_27983()) != fakeEntity.level;
			if (!gone) {
				updateViewers(server, fakeEntity);
				// Outside loaded chunks it doesn't move, but viewers are still updated and
				// movement is still sent.
				if (fakeEntity.level.method_8477(fakeEntity.entity.method_24515())) { // only where the world is loaded
					tickFakeEntity(fakeEntity);
				}
			}
			if (gone) {
				// Removed through the iterator because this loop walks FAKE_ENTITIES; BY_ID only
				// loses the id if it still points at this one.
				hideFromAll(fakeEntity);
				iterator.remove();
				BY_ID.remove(fakeEntity.id, fakeEntity);
			} else {
				sendMovement(fakeEntity);
			}
		}
	}

	public static void clear() {
		// Drops everything without sending hide packets to anyone.
		FAKE_ENTITIES.clear();
		BY_ID.clear();
		TICKING = false;
	}

	private static void updateViewers(MinecraftServer server, FakeEntity fakeEntity) {
		var entity = fakeEntity.entity;
		// Squared for the test below: a type whose value is 10 gives 160, so 25600; anything under
		// 1 still gives 16.
		double range = Math.max(16, entity.method_5864().method_18387() * 16);
		var recheckNow = fakeEntity.recheck && fakeEntity.age % RECHECK_TICKS == 1;
		if (recheckNow) {
			fakeEntity.allowed.clear(); // time to look again: what was allowed might not be so anymore
		}

		// viewers that disconnected, were removed or changed dimension don't have it anymore
		fakeEntity.shownTo.entrySet().removeIf(v ->
			v.getKey().method_14239() || v.getKey().method_31481() || v.getKey().method_37908().method_27983() != v.getValue());

		for (var viewer : server.method_3760().method_14571()) {
			var show = viewer.method_37908() == fakeEntity.level
					&& viewer.method_5858(entity) <= range * range
					&& isAllowed(fakeEntity, viewer);
			var shown = fakeEntity.shownTo.containsKey(viewer);
			if (show && !shown) {
				showTo(fakeEntity, viewer);
				fakeEntity.shownTo.put(viewer, viewer.method_37908().method_27983());
			} else if (!show && shown) {
				hideFrom(fakeEntity, viewer);
				fakeEntity.shownTo.remove(viewer);
			}
		}
	}

	/** whether the viewer condition lets this player see it: remembered per player until the next recheck */
	private static boolean isAllowed(FakeEntity fakeEntity, class_3222 viewer) {
		if (fakeEntity.viewerCondition == null) {
			return true;
		}
		// With no owner, or a removed one, nobody passes a non-null condition, and that false is
		// cached like any other answer.
		return fakeEntity.allowed.computeIfAbsent(viewer.method_5667(), v ->
				fakeEntity.owner != null
				&& !fakeEntity.owner.method_31481()
				&& fakeEntity.viewerCondition.test(new class_3545<>(viewer, fakeEntity.owner)));
	}

	/** steers and ticks whatever moves the fake entity, then copies the mover onto a fake player */
	private static void tickFakeEntity(FakeEntity fakeEntity) {
		// For a fake player the hidden mover is what gets ticked; the fake player itself is never
		// ticked here, only placed by copyMover.
		var ticked = fakeEntity.fakePlayer ? fakeEntity.mover : fakeEntity.entity;
		if (ticked == null) {
			return;
		}
		if (fakeEntity.mover != null) {
			steer(fakeEntity, fakeEntity.mover);
		}
		ticked.method_22862();
		ticked.field_6012++;
		// Reset in finally so a tick that throws can't leave TICKING set.
		TICKING = true;
		try {
			ticked.method_5773();
		} finally {
			TICKING = false;
		}
		if (fakeEntity.fakePlayer && fakeEntity.entity instanceof class_1657 fake) {
			copyMover(fakeEntity.mover, fake);
		}
	}

	/** puts the fake player where its mover is, moving and facing the same way */
	private static void copyMover(class_1308 mover, class_1657 fake) {
		fake.method_22862();
		fake.method_5814(mover.method_23317(), mover.method_23318(), mover.method_23321());
		fake.method_18799(mover.method_18798());
		fake.method_36456(mover.method_36454());
		fake.method_36457(mover.method_36455());
		fake.method_5847(mover.method_5791());
		fake.method_5636(mover.field_6283);
		fake.method_24830(mover.method_24828());
	}

	private static void steer(FakeEntity fakeEntity, class_1308 mob) {
		// who it's walking at: its goals were cleared, so all of that is decided here
		var target = fakeEntity.target;
		// A target that left shownTo or died is dropped, which also ends a passive one's anger.
		if (target != null && (!fakeEntity.shownTo.containsKey(target) || !target.method_5805())) {
			target = null; // out of view or dead: calm down until it's hit again
			fakeEntity.angry = false;
		}
		if (fakeEntity.behavior == Behavior.HOSTILE) {
			// The mob's follow-range attribute, 16 if it has none.
			var followRange = mob.method_5996(class_5134.field_23717) != null
					? mob.method_26825(class_5134.field_23717) : 16;
			target = nearestViewer(fakeEntity, followRange); // whoever it can see and is closest: might switch every tick: fine
		}
		if (fakeEntity.behavior == Behavior.STATIONARY) {
			target = null;
		}
		if (fakeEntity.target != target) {
			mob.method_5942().method_6340(); // new one: whatever it was wandering towards is wrong now
		}
		fakeEntity.target = target;

		if (target != null) {
			mob.method_5988().method_6226(target, 30f, 30f);
			if (mob.method_5858(target) <= reachSqr(mob, target)) {
				mob.method_5942().method_6340(); // close enough: stop there
			} else if (fakeEntity.age % REPATH_TICKS == 1 || mob.method_5942().method_6357()) {
				mob.method_5942().method_6335(target, 1);
			}
			return;
		}

		// With no target, any behavior turns its head to the nearest viewer within 8, without
		// walking there.
		var near = nearestViewer(fakeEntity, 8);
		if (near != null) {
			// nobody to walk at: look at whoever is close
			mob.method_5988().method_6226(near, 10f, mob.method_5978());
		}
		// One chance in 120 each idle tick, so about every 6 seconds at 20 ticks a second; only a
		// mob that is a class_1314 wanders.
		if (fakeEntity.behavior != Behavior.STATIONARY && mob instanceof class_1314 walker
				&& (mob.method_5942().method_6357() && mob.method_6051().method_43048(120) == 0)) {
			// now and then, once it's standing still, wander somewhere nearby
			class_243 spot = class_5532.method_31510(walker, 10, 7);
			if (spot != null) {
				mob.method_5942().method_6337(spot.field_1352, spot.field_1351, spot.field_1350, 1);
			}
		}
	}

	private static class_3222 nearestViewer(FakeEntity fakeEntity, double range) {
		class_3222 nearest = null;
		var best = range * range;
		for (class_3222 player : fakeEntity.shownTo.keySet()) {
			var distance = player.method_5858(fakeEntity.entity);
			// Ties go to the later player, and a player exactly at the range limit still counts.
			if (player.method_5805() && !player.method_7325() && distance <= best) {
				best = distance;
				nearest = player;
			}
		}
		return nearest;
	}

	/** the squared distance within which it stops walking at its target */
	private static double reachSqr(class_1308 mob, class_1297 target) {
		// With a mob and a target both 0.6 wide: 1.2 × 1.2 + 0.6 = 2.04, so it stops within about
		// 1.43 blocks.
		double width = mob.method_17681() * 2f;
		return width * width + target.method_17681();
	}

	/** sends a viewer everything they need to see the fake entity: for a fake player its player info entry and a
	 * team hiding its name first */
	private static void showTo(FakeEntity fakeEntity, class_3222 viewer) {
		var entity = fakeEntity.entity;
		if (fakeEntity.fakePlayer && entity instanceof class_1657 fake) {
			// The player info entry goes out before the spawn packets: a client only spawns a
			// player it has an entry for.
			var entry = new class_2703(EnumSet.of(class_2703.class_5893.field_29136, class_2703.class_5893.field_40700), List.of());
			((PlayerInfoEntriesAccessor)entry).tma$setEntries(List.of(new class_2703.class_2705(
				fake.method_5667(), fake.method_7334(), false, 0, class_1934.field_9215, null, null)));
			viewer.field_13987.method_14364(entry);
			// A fresh team each call; the viewer only gets the packets creating it and adding the
			// fake player's name, which keeps the name tag hidden.
			var team = hiddenNameTeam();
			viewer.field_13987.method_14364(class_5900.method_34172(team, true));
			viewer.field_13987.method_14364(class_5900.method_34171(team, fake.method_7334().getName(), class_5900.class_5901.field_29155));
		}
		for (class_2596<class_2602> packet : spawnPackets(entity)) {
			viewer.field_13987.method_14364(packet);
		}
		// equipment isn't part of the spawn packets
		var equipment = new ArrayList<Pair<class_1304, class_1799>>();
		if (entity instanceof class_1309 living) {
			for (var slot : class_1304.values()) {
				var stack = living.method_6118(slot);
				if (!stack.method_7960()) {
					equipment.add(Pair.of(slot, stack.method_7972())); // copies, not the worn stacks
				}
			}
		}
		if (!equipment.isEmpty()) {
			// every worn slot in one packet
			viewer.field_13987.method_14364(new class_2744(entity.method_5628(), equipment));
		}
	}

	/** the slots whose stacks changed since they were last sent, remembering the new ones as sent */
	private static List<Pair<class_1304, class_1799>> equipmentChanges(FakeEntity fakeEntity) {
		var changed = new ArrayList<Pair<class_1304, class_1799>>();
		if (fakeEntity.entity instanceof class_1309 living) {
			for (var slot : class_1304.values()) {
				var now = living.method_6118(slot);
				// An unsent slot counts as empty, so empty slots never show up as changes.
				var sent = fakeEntity.sentEquipment.getOrDefault(slot, class_1799.field_8037);
				if (!class_1799.method_7973(now, sent)) {
					// Kept as a copy so later edits to the worn stack still show up as
					// differences.
					fakeEntity.sentEquipment.put(slot, now.method_7972());
					changed.add(Pair.of(slot, now.method_7972()));
				}
			}
		}
		return changed;
	}

	/** removes the fake entity from a viewer's client, and a fake player from their player list */
	private static void hideFrom(FakeEntity fakeEntity, class_3222 viewer) {
		if (viewer.method_14239()) {
			return; // nobody to tell
		}
		viewer.field_13987.method_14364(new class_2716(new int[]{fakeEntity.entity.method_5628()}));
		if (fakeEntity.fakePlayer) {
			viewer.field_13987.method_14364(new class_7828(List.of(fakeEntity.entity.method_5667())));
		}
	}

	private static class_268 hiddenNameTeam() {
		// a team that hides its members' name tags, only used to build the packets
		var team = new class_268(new class_269(), "tma_fakeentity");
		team.method_1149(class_270.class_272.field_1443);
		return team;
	}

	private static List<class_2596<class_2602>> spawnPackets(class_1297 entity) {
		var packets = new ArrayList<class_2596<class_2602>>();
		packets.add(entity.method_18002());
		var data = entity.method_5841().method_46357();
		if (data != null) {
			packets.add(new class_2739(entity.method_5628(), data));
		}
		// Head yaw as a byte, 256 steps a full turn: 90° gives 64, and 200° gives 142, which the
		// byte cast wraps to -114.
		packets.add(new class_2726(entity, (byte)class_3532.method_15375(entity.method_5791() * 256f / 360f)));
		return packets;
	}

	private static void sendMovement(FakeEntity fakeEntity) {
		// With no viewers nothing is built, so equipment changes stay unsent and sentEquipment
		// stays as it was.
		if (fakeEntity.shownTo.isEmpty()) {
			return;
		}
		var entity = fakeEntity.entity;
		var packets = new ArrayList<class_2596<class_2602>>();
		packets.add(new class_2777(entity));
		packets.add(new class_2726(entity, (byte)class_3532.method_15375(entity.method_5791() * 256f / 360f)));
		// Only the data entries marked changed since the last pack.
		var dirty = entity.method_5841().method_12781();
		if (dirty != null) {
			packets.add(new class_2739(entity.method_5628(), dirty));
		}
		var equipment = equipmentChanges(fakeEntity);
		if (!equipment.isEmpty()) {
			packets.add(new class_2744(entity.method_5628(), equipment));
		}
		for (class_3222 player : fakeEntity.shownTo.keySet()) {
			for (var packet : packets) {
				player.field_13987.method_14364(packet);
			}
		}
	}

	private static void hideFromAll(FakeEntity fakeEntity) {
		// The map is cleared after the loop, not during it; hideFrom skips viewers who
		// disconnected.
		for (class_3222 player : fakeEntity.shownTo.keySet()) {
			hideFrom(fakeEntity, player);
		}
		fakeEntity.shownTo.clear();
	}
}
