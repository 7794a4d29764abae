/*
 * Mod entry point that wires every server-side piece in one pass of onInitialize. It first
 * registers the data-driven condition, action and power factories. It then hooks one
 * end-of-server-tick handler, which advances global trackers before visiting each player in each
 * world. It also adds a server-stopped handler that resets tracker state and a command callback
 * that adds every /tma command. MOD_ID serves both as the logger name and as the namespace of
 * every identifier built by id().
 */
package net.talsara;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.talsara.command.ChunkLoadCommand;
import net.talsara.command.FakeBlockCommand;
import net.talsara.command.FeedbackWhitelist;
import net.talsara.command.GlobalCommand;
import net.talsara.command.IllusionCommand;
import net.talsara.command.KeysCommand;
import net.talsara.command.PlayerMaskCommand;
import net.talsara.command.PowerInvCommand;
import net.talsara.command.PowerTagCommand;
import net.talsara.command.ShieldCommand;
import net.talsara.command.TickRateCommand;
import net.talsara.command.TmavcCommand;
import net.talsara.command.WithCommand;
import net.talsara.overgrown.ActionOnKeySequencePower;
import net.talsara.overgrown.ActionOnKillPower;
import net.talsara.overgrown.ConnectedBlocksAction;
import net.talsara.overgrown.CursorSpeed;
import net.talsara.overgrown.CustomEffects;
import net.talsara.overgrown.Fov;
import net.talsara.overgrown.Keys;
import net.talsara.overgrown.OvergrownActions;
import net.talsara.overgrown.Perspective;
import net.talsara.overgrown.PreventKeyPressPower;
import net.talsara.overgrown.PreventPowersPower;
import net.talsara.overgrown.ScareMobsPower;
import net.talsara.overgrown.TickRates;
import net.talsara.power.ChunkLoaderPower;
import net.talsara.power.FakeBlocksPower;
import net.talsara.power.FakeEntityPowers;
import net.talsara.power.ObscureKillPower;
import net.talsara.power.PlayerMaskPowers;
import net.talsara.power.PowerSyncCheck;
import net.talsara.power.PowerTags;
import net.talsara.power.TmaAttributes;
import net.talsara.power.TmaBiEntityConditions;
import net.talsara.power.TmaBlockActions;
import net.talsara.power.TmaBlockConditions;
import net.talsara.power.TmaChatPowers;
import net.talsara.power.TmaDamageConditions;
import net.talsara.power.TmaEntityActions;
import net.talsara.power.TmaEntityConditions;
import net.talsara.power.TmaEventPowers;
import net.talsara.power.TmaHardcoreRevivalConditions;
import net.talsara.power.TmaSignals;
import net.talsara.power.TmaVariables;
import net.talsara.power.TmaVoicechatConditions;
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
import net.talsara.tracking.TimedPlayerValue;
import net.talsara.tracking.TrackerCleanup;
import net.talsara.tracking.VibrationCooldownTracker;
import net.talsara.tracking.ZoneTracker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Too Many Attributes: custom Origins/Apoli power logic.
 * The Origins/Apoli <em>powers &amp; conditions</em> live in
 * {@code net.talsara.power.*} and {@code net.talsara.overgrown.*}.
 */
public class TooManyAttributes implements ModInitializer {
  /**
   * Namespace for every identifier made by id() and the name of the shared logger; changing it
   * renames all ids built through id().
   */
  public static final String MOD_ID = "too-many-attributes";
  /**
   * Single static logger for the mod, reachable from any class without passing it around.
   */
  public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

  @Override
  public void onInitialize() {
    // ── Data-driven (Apoli) ──────────────────────────────────────────────
    TmaEntityConditions.register();
    TmaBlockConditions.register();
    TmaDamageConditions.register();
    TmaBiEntityConditions.register();
    TmaEntityActions.register();
    TmaBlockActions.register();
    TmaVoicechatConditions.register();
    TmaHardcoreRevivalConditions.register();
    TmaVariables.register();
    TmaAttributes.register();
    TmaEventPowers.register();

    // ── Overgrown parity layer (Apoli factories) ─────────────────────────
    OvergrownActions.register();
    ActionOnKillPower.register();
    ConnectedBlocksAction.register();
    PreventPowersPower.register();
    ScareMobsPower.register();
    TickRates.register();
    CursorSpeed.register();
    Fov.register();
    Perspective.register();
    Keys.register();
    PreventKeyPressPower.register();
    ActionOnKeySequencePower.register();
    CustomEffects.register();
    PowerSyncCheck.register();
    TimedPlayerValue.register();
    FakeEntityPowers.register();
    TmaChatPowers.register();
    ObscureKillPower.register();
    TmaSignals.register();
    FakeBlocksPower.register();
    ChunkLoaderPower.register();
    PlayerMaskPowers.register();
    PowerTags.register();
    PlayerExpiry.register();
    FeedbackWhitelist.register();

    // Once per server tick: global trackers, then per-player sampling.
    TrackerCleanup.register();
    // Runs at the end of every server tick. The global tracker calls run first, in this fixed
    // order, and the player loop only starts after all of them have run for the same tick.
    ServerTickEvents.END_SERVER_TICK.register(server -> {
      // Called before the player loop, so a cooldown set further down in this tick is first passed
      // to tickDown on the following tick.
      VibrationCooldownTracker.tickDown();
      BroadcastTracker.prune(server.method_3780());
      BlockCrackTracker.tick(server);
      FakeEntityTracker.tick(server);
      ZoneTracker.tick(server);
      TickRates.tick(server);
      TimedPlayerValue.tickAll(server);
      Keys.tick(server);
      FakeBlockTracker.tick(server);
      DisguiseTracker.tick(server);
      ChunkLoadTracker.tick(server);
      PlayerMaskTracker.tick(server);
      // Visits each player of each world the server returns, once per tick; the world is kept in
      // scope so MealTracker receives that world's own value alongside the player.
      for (class_3218 world : server.method_3738()) {
        for (class_1657 player : world.method_18456()) {
          CrouchDepthTracker.tick(player);
          MovementStateTracker.tick(player);
          MealTracker.tick(player, world.method_8510());
          // Sets the cooldown to 40 only while it reads zero, so a player who keeps moving loudly
          // does not get a running cooldown reset every tick; once set, it is not set again until
          // get returns 0.
          if (TmaEntityConditions.isMovingLoudly(player) && VibrationCooldownTracker.get(player) == 0) {
            VibrationCooldownTracker.set(player, 40);
          }
          // Attribute sync comes last for each player, after that player's crouch, movement, meal
          // and vibration steps have run.
          TmaAttributes.sync(player);
        }
      }
    });

    // Clear transient runtime state when the server stops.
    ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
      // These clears empty static tracker state, so a later server started in the same process
      // begins without entries left from the previous one.
      BlockCrackTracker.clear();
      FakeEntityTracker.clear();
      FakeBlockTracker.clearAll();
      ZoneTracker.clear();
      TickRates.clear();
      TimedPlayerValue.clearAll();
      Perspective.clear();
      Keys.clear();
      DisguiseTracker.clear();
      ChunkLoadTracker.clear();
      PlayerMaskTracker.clear();
    });

    // ── Commands ─────────────────────────────────────────────────────────
    CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
      // Runs each time a command dispatcher is built. The registryAccess argument goes only to
      // commands that parse registry-backed arguments, as FakeBlockCommand does for its block
      // argument.
      ShieldCommand.register(dispatcher);
      TmavcCommand.register(dispatcher);
      PowerInvCommand.register(dispatcher, registryAccess);
      WithCommand.register(dispatcher);
      IllusionCommand.register(dispatcher, registryAccess);
      GlobalCommand.register(dispatcher);
      FakeBlockCommand.register(dispatcher, registryAccess);
      PowerTagCommand.register(dispatcher);
      ChunkLoadCommand.register(dispatcher);
      PlayerMaskCommand.register(dispatcher);
      TickRateCommand.register(dispatcher);
      KeysCommand.register(dispatcher);
    });

    LOGGER.info("Too Many Attributes: registered Origins/Apoli power factories");
  }

  /**
   * Builds an identifier in this mod's namespace with the path used as given; for example,
   * id("keys") pairs MOD_ID with the path keys.
   */
  public static class_2960 id(String path) {
    return new class_2960(MOD_ID, path);
  }
}
