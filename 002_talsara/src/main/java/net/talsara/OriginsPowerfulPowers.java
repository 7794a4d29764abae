/*
 * Mod entry point. onInitialize registers the mod's condition, action and power types, its game
 * rules and its cleanup hooks, in the order written, then hooks three server events. At the end of
 * every server tick it advances the global trackers, then walks each player in each world to
 * update per-player state. When the server stops it clears tracker state, and when commands are
 * registered it adds each of the mod's command trees.
 */
package net.talsara;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.talsara.command.FeedbackWhitelist;
import net.talsara.power.ChunkLoaderPower;
import net.talsara.power.FakeBlocksPower;
import net.talsara.power.FakeEntityPowers;
import net.talsara.power.OppAttributes;
import net.talsara.power.OppBiEntityConditions;
import net.talsara.power.OppBlockActions;
import net.talsara.power.OppBlockConditions;
import net.talsara.power.OppChatPowers;
import net.talsara.power.OppDamageConditions;
import net.talsara.power.OppEntityActions;
import net.talsara.power.OppEntityConditions;
import net.talsara.power.OppEventPowers;
import net.talsara.power.OppHardcoreRevivalConditions;
import net.talsara.power.OppSignals;
import net.talsara.power.OppVariables;
import net.talsara.power.OppVoicechatConditions;
import net.talsara.power.PlayerMaskPowers;
import net.talsara.power.PowerTags;
import net.talsara.tracking.BlockCrackTracker;
import net.talsara.tracking.BroadcastTracker;
import net.talsara.tracking.ChunkLoadTracker;
import net.talsara.tracking.CrouchDepthTracker;
import net.talsara.tracking.DisguiseTracker;
import net.talsara.tracking.FakeBlockTracker;
import net.talsara.tracking.FakeEntityTracker;
import net.talsara.tracking.MealTracker;
import net.talsara.tracking.MovementStateTracker;
import net.talsara.tracking.PlayerExpiry;
import net.talsara.tracking.PlayerMaskTracker;
import net.talsara.tracking.TrackerCleanup;
import net.talsara.tracking.VibrationCooldownTracker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Origins: Powerful Powers
 *
 * Registers new Apoli condition / action types used by origin JSON files.
 */
public class OriginsPowerfulPowers implements ModInitializer {
	public static final String MOD_ID = "origins-powerful-powers";

	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	/**
	 * Pairs MOD_ID with the given path, so callers pass only the path: id("foo") combines MOD_ID
	 * with "foo".
	 */
	public static class_2960 id(String path) {
		return new class_2960(MOD_ID, path);
	}

	@Override
	public void onInitialize() {
		// Custom Apoli entity/block/damage types used by origin json files
		OppEntityConditions.register();
		OppBlockConditions.register();
		OppDamageConditions.register();
		OppBiEntityConditions.register();

		OppEntityActions.register();
		OppBlockActions.register();
		OppVoicechatConditions.register();
		OppHardcoreRevivalConditions.register();

		// Variables, attributes, event powers and the remaining power types,
		// plus game rules and tracker cleanup.
		OppVariables.register();
		OppAttributes.register();
		OppEventPowers.register();
		FakeEntityPowers.register();
		OppChatPowers.register();
		OppSignals.register();
		FakeBlocksPower.register();
		ChunkLoaderPower.register();
		PlayerMaskPowers.register();
		PowerTags.register();
		PlayerExpiry.register();
		// The method body is empty. The call only makes the class load here, which registers the
		// whitelistFeedback game rule during startup rather than on first use.
		FeedbackWhitelist.register();
		TrackerCleanup.register();

		// Per-tick bookkeeping for the trackers and per-player state, including
		// the vibration cooldown (see VibrationCooldownTracker).
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// This runs before the per-player loop below, so a cooldown started later in this same
			// tick is not counted down until the next tick.
			VibrationCooldownTracker.tickDown();
			BroadcastTracker.prune(server.method_3780());
			BlockCrackTracker.tick(server);
			FakeEntityTracker.tick(server);
			FakeBlockTracker.tick(server);
			DisguiseTracker.tick(server);
			ChunkLoadTracker.tick(server);
			PlayerMaskTracker.tick(server);

			// Per-player updates run after all the global trackers above, once for every player in
			// every world.
			for (class_3218 world : server.method_3738()) {
				for (class_1657 player : world.method_18456()) {
					CrouchDepthTracker.tick(player);
					MovementStateTracker.tick(player);
					MealTracker.tick(player, world.method_8510());

					// Start a vibration cooldown for anyone moving loudly whose
					// cooldown has run out.
					if (OppEntityConditions.isMovingLoudly(player)
						&& VibrationCooldownTracker.get(player) == 0) {
						// A cooldown starts only when the current one reads 0. A player who keeps
						// moving loudly therefore gets a new 40-tick cooldown only after the
						// previous one has run out, not a fresh one each tick.
						VibrationCooldownTracker.set(player, 40); // cooldown in ticks
					}

					// Runs last in each player's pass, after that player's tracker updates for
					// this tick.
					OppAttributes.sync(player);
				}
			}
		});

		// Drop tracker state on stop so entries from an old save can't leak
		// into the next one.
		net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents.SERVER_STOPPED
			.register(server -> {
				BlockCrackTracker.clear();
				FakeEntityTracker.clear();
				FakeBlockTracker.clearAll();
				DisguiseTracker.clear();
				ChunkLoadTracker.clear();
				PlayerMaskTracker.clear();
			});

		// Register the mod's commands.
		net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback.EVENT.register(
			(dispatcher, registryAccess, environment) -> {
				// Each command class registers its own subtree, several of them under the shared
				// opp literal, and Brigadier merges literal children with the same name so they
				// coexist. Only some receive registryAccess; FakeBlockCommand, for one, passes it
				// to its block argument.
				net.talsara.command.ShieldCommand.register(dispatcher);
				net.talsara.command.OppvcCommand.register(dispatcher);
				net.talsara.command.PowerInvCommand.register(dispatcher, registryAccess);
				net.talsara.command.WithCommand.register(dispatcher);
				net.talsara.command.IllusionCommand.register(dispatcher, registryAccess);
				net.talsara.command.GlobalCommand.register(dispatcher);
				net.talsara.command.FakeBlockCommand.register(dispatcher, registryAccess);
				net.talsara.command.PowerTagCommand.register(dispatcher);
				net.talsara.command.ChunkLoadCommand.register(dispatcher);
				net.talsara.command.PlayerMaskCommand.register(dispatcher);
			}
		);

		LOGGER.info("Origins: Powerful Powers: registered Origins/Apoli power factories");
	}
}
