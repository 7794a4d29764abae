/*
 * Provides the /tma fakeblock command, which places or removes per-viewer fake block states
 * through FakeBlockTracker in the source's world. set handles a single position, while fill and
 * two-corner clear iterate a box whose volume box() caps. The viewers helper turns the selected
 * players into one UUID set shared by every placement in a call. Each handler sends a summary and
 * returns a count.
 */
package net.talsara.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2257;
import net.minecraft.class_2262;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3341;
import net.minecraft.class_7157;
import net.talsara.tracking.FakeBlockTracker;

public final class FakeBlockCommand {
  /**
   * Largest box volume, in blocks, that fill or a two-corner clear may cover; box() checks it
   * before any position is touched.
   */
  private static final int MAX_FILL = 32768;
  /**
   * Reuses the vanilla fill command's too-big translation key, so the error text matches that
   * command's, with the cap and the requested volume as its two arguments.
   */
  private static final Dynamic2CommandExceptionType TOO_BIG =
      new Dynamic2CommandExceptionType((max, count) ->
              class_2561.method_43469("commands.fill.toobig", max, count));

  private FakeBlockCommand() {}

  /**
   * set and fill both take an optional duration that becomes 0 when omitted; clear takes one
   * position, or a second corner, which routes to clearBox.
   */
  public static void register(CommandDispatcher<class_2168> dispatcher, class_7157 registryAccess) {
    dispatcher.register(class_2170.method_9247("tma")
        .requires(src -> src.method_9259(2))
        .then(class_2170.method_9247("fakeblock")
            .then(class_2170.method_9247("set")
                .then(class_2170.method_9244("pos", class_2262.method_9698())
                    .then(class_2170.method_9244("block", class_2257.method_9653(registryAccess))
                        .then(CommandOptions.with(class_2170.method_9244("viewers", class_2186.method_9308()),
                                List.of(CommandOptions.option("duration", IntegerArgumentType.integer(0))), ctx ->
                                        set(ctx, CommandOptions.has(ctx, "duration") ? IntegerArgumentType.getInteger(ctx, "duration") : 0))
                        ))))
            .then(class_2170.method_9247("fill")
                .then(class_2170.method_9244("from", class_2262.method_9698())
                    .then(class_2170.method_9244("to", class_2262.method_9698())
                        .then(class_2170.method_9244("block", class_2257.method_9653(registryAccess))
                            .then(CommandOptions.with(class_2170.method_9244("viewers", class_2186.method_9308()),
                                    List.of(CommandOptions.option("duration", IntegerArgumentType.integer(0))), ctx ->
                                            fill(ctx, CommandOptions.has(ctx, "duration") ? IntegerArgumentType.getInteger(ctx, "duration") : 0))
                            )))))
            .then(class_2170.method_9247("clear")
                .then(class_2170.method_9244("pos", class_2262.method_9698())
                    .executes(FakeBlockCommand::clear)
                    .then(class_2170.method_9244("to", class_2262.method_9698())
                        .executes(FakeBlockCommand::clearBox))))));
  }

  /**
   * Places a single fake block with no volume check, then reports the block's name and returns the
   * number of distinct viewers.
   */
  private static int set(CommandContext<class_2168> ctx, int duration) throws CommandSyntaxException {
    class_2338 pos = class_2262.method_9696(ctx, "pos");
    class_2680 state = class_2257.method_9655(ctx, "block").method_9494();
    Set<UUID> viewers = viewers(ctx);
    class_3218 world = ctx.getSource().method_9225();
    FakeBlockTracker.place(world, pos, state, null, null, null, viewers, false, duration);

    int viewerCount = viewers.size();
    ctx.getSource().method_9226(() -> class_2561.method_43470(
        "Showing " + state.method_26204().method_9518().getString()
            + " at " + pos.method_23854() + " to " + viewerCount + " player"
            + (viewerCount == 1 ? "" : "s")), true);
    return viewerCount;
  }

  /**
   * Visits every position in the checked box. Positions for which world.method_8477 is false are
   * skipped and not counted, so a box that partly fails that check reports fewer blocks than its
   * volume.
   */
  private static int fill(CommandContext<class_2168> ctx, int duration) throws CommandSyntaxException {
    class_3341 box = box(ctx, "from");
    class_2680 state = class_2257.method_9655(ctx, "block").method_9494();
    Set<UUID> viewers = viewers(ctx);
    class_3218 world = ctx.getSource().method_9225();

    int changed = 0;
    for (class_2338 pos : class_2338.method_10094(box.method_35415(), box.method_35416(),
        box.method_35417(), box.method_35418(), box.method_35419(), box.method_35420())) {
      if (!world.method_8477(pos)) {
        continue;
      }
      FakeBlockTracker.place(world, pos, state, null, null, null, viewers, false, duration);
      changed++;
    }

    int finalChanged = changed;
    int viewerCount = viewers.size();
    ctx.getSource().method_9226(() -> class_2561.method_43470(
        "Showing " + finalChanged + " " + state.method_26204().method_9518().getString()
            + " to " + viewerCount + " player" + (viewerCount == 1 ? "" : "s")), true);
    return finalChanged;
  }

  /**
   * Returns whatever the tracker reports for that position; the message treats 0 as no fake block
   * and any other value as one cleared.
   */
  private static int clear(CommandContext<class_2168> ctx) throws CommandSyntaxException {
    class_2338 pos = class_2262.method_9696(ctx, "pos");
    int removed = FakeBlockTracker.clear(ctx.getSource().method_9225(), pos);
    ctx.getSource().method_9226(() -> class_2561.method_43470(removed == 0
            ? "No fake block at " + pos.method_23854()
            : "Cleared the fake block at " + pos.method_23854()), true);
    return removed;
  }

  /**
   * Sums the tracker's count for each position in the box, so positions without a fake block add
   * 0; because the box comes from box(), the same volume cap as fill applies.
   */
  private static int clearBox(CommandContext<class_2168> ctx) throws CommandSyntaxException {
    class_3341 box = box(ctx, "pos");
    class_3218 world = ctx.getSource().method_9225();
    int removed = 0;
    for (class_2338 pos : class_2338.method_10094(box.method_35415(), box.method_35416(),
        box.method_35417(), box.method_35418(), box.method_35419(), box.method_35420())) {
      removed += FakeBlockTracker.clear(world, pos);
    }
    int finalRemoved = removed;
    ctx.getSource().method_9226(() -> class_2561.method_43470(
        "Cleared " + finalRemoved + " fake block" + (finalRemoved == 1 ? "" : "s")), true);
    return removed;
  }

  /**
   * The first corner's argument name is passed in (from for fill, pos for clear), while the second
   * is always to. Volume is multiplied as a long so large boxes cannot overflow int before the
   * check; for example, 40x40x40 gives 64000, which exceeds 32768 and throws before anything is
   * placed or cleared.
   */
  private static class_3341 box(CommandContext<class_2168> ctx, String from)
      throws CommandSyntaxException {
    class_3341 box = class_3341.method_34390(
        class_2262.method_48299(ctx, from),
        class_2262.method_48299(ctx, "to"));
    long volume = (long) box.method_35414() * box.method_14660() * box.method_14663();
    if (volume > MAX_FILL) {
      throw TOO_BIG.create(MAX_FILL, volume);
    }
    return box;
  }

  /**
   * Collects the selected players' UUIDs into a set, so a player picked twice counts once and the
   * viewer count reported by set and fill is a count of distinct players.
   */
  private static Set<UUID> viewers(CommandContext<class_2168> ctx) throws CommandSyntaxException {
    Set<UUID> viewers = new HashSet<>();
    for (class_3222 player : class_2186.method_9312(ctx, "viewers")) {
      viewers.add(player.method_5667());
    }
    return viewers;
  }
}
