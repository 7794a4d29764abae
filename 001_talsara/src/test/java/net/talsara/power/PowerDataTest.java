/*
 * Checks the synced attributes, the drag attribute, power tags and the client sync check of the
 * "powers" data pack on started test servers. The attribute test sets player or mob state, ticks
 * or moves, and reads attribute values back; the tag tests read the tag tables, reload with an
 * extra pack and look up again; the sync test captures the startup error stream.
 */
package net.talsara.power;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.talsara.Json;
import net.talsara.TestPowers;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The synced attributes and drag, power tags, and the power sync check, on the "powers" data pack. */
class PowerDataTest {

    /** Every player carries the 45 attributes, synced each tick from their state; drag replaces vanilla's fall drag. */
    @Test
    void attributes() {
        MinecraftServer server = TestPowers.start();
        class_3222 alex = server.createPlayer("Alex");
        assertEquals(45, TmaAttributes.ENTRIES.size());
        // XP progress 0.25 and pitch 30 read back unchanged after one tick, while a yaw of 200 is
        // expected to read 180.
        alex.field_7510 = 0.25f;
        alex.method_5808(alex.method_23317(), alex.method_23318(), alex.method_23321(), 200, 30);
        server.tick();
        assertEquals(0.25, alex.method_5996(TmaAttributes.XP_PROGRESS).method_6194(), 1e-6);
        assertEquals(30, alex.method_5996(TmaAttributes.LOOK_PITCH).method_6194(), 1e-6);
        assertEquals(180, alex.method_5996(TmaAttributes.LOOK_YAW).method_6194(), 1e-6);
        assertEquals(0.6, alex.method_5996(TmaAttributes.FRICTION).method_6194(), 1e-6);

        class_1314.Zombie zombie = Json.mob(class_1299.field_6071, alex, 2);
        zombie.method_5808(zombie.method_23317(), 200, zombie.method_23321(), 0, 0);
        zombie.method_5996(TmaAttributes.DRAG).method_6192(0.5);
        zombie.method_18800(0, -0.5, 0);
        zombie.method_6091(new class_243(0, 0, 0));
        // Velocity loses 0.08 and is then multiplied by drag: (-0.5 - 0.08) * 0.5 = -0.29.
        assertEquals((-0.5 - 0.08) * 0.5, zombie.method_18798().field_1351, 1e-9);
        zombie.method_5996(TmaAttributes.DRAG).method_6192(0.98);
        zombie.method_6091(new class_243(0, 0, 0));
        // The second step starts from that -0.29: (-0.29 - 0.08) * 0.98 gives about -0.3626.
        assertEquals((-0.29 - 0.08) * 0.98f, zombie.method_18798().field_1351, 1e-9);

        alex.method_5814(alex.method_23317(), 200, alex.method_23321());
        alex.method_37222(new class_1293(class_1294.field_5919, 100, 0), null);
        server.tick(10);
        // While the status effect is on, the critical-hit flag reads 0; removing it and ticking
        // once brings back 1.
        assertEquals(0, alex.method_5996(TmaAttributes.CRITICAL_HIT_ELIGIBLE).method_6194());
        alex.method_6016(class_1294.field_5919);
        server.tick();
        assertEquals(1, alex.method_5996(TmaAttributes.CRITICAL_HIT_ELIGIBLE).method_6194());
        server.stop();
    }

    /** Tags from every pack's tma_power_tags.json, namespaced by their file and matched with *, rebuilt on reload. */
    @Test
    void powerTags(@TempDir Path pack) throws IOException {
        MinecraftServer server = TestPowers.start();
        assertEquals(List.of("test:ear", "test:on_convert", "test:on_death", "test:on_join", "test:on_kill", "test:on_leave",
                "test:on_sleep", "test:on_track"), PowerTags.powersIn("test:signals"));
        assertEquals(Set.of("other:kills", "test:signals"), Set.copyOf(PowerTags.tagsOf(new class_2960("test", "on_kill"))));

        Path file = Files.createDirectories(pack.resolve("data/test")).resolve("tma_power_tags.json");
        // The added file puts test:scare into test:signals and a "broken" entry that is not an
        // array.
        Files.writeString(file, "{\"signals\": [\"test:scare\"], \"broken\": \"test:ear\"}");
        server.addDataPack(pack);
        assertTrue(server.reloadResources());
        // Entries from both packs are kept, the first pack's "*:on_*" wildcard included, with the
        // added pack's scare last; the non-array entry adds no tag.
        assertEquals(List.of("test:ear", "*:on_*", "test:scare"), PowerTags.entriesOf("test:signals"));
        assertEquals(Set.of("other:kills", "test:signals"), Set.copyOf(PowerTags.tags()));
        server.stop();
    }

    /** A power whose own condition is has_power_tag is not counted while that condition is read, so it holds only with a tagged power. */
    @Test
    void powerGatedOnItsOwnTagCondition() {
        MinecraftServer server = TestPowers.start();
        class_3222 alex = server.createPlayer("Alex");
        TestPowers.grant(server, alex, "test:tag_gated");
        alex.field_13987.onChatLine("hi");
        // Nothing logs while tag_gated is the only power, since its own tag doesn't count;
        // granting on_kill, a tagged power, lets it fire.
        assertEquals(List.of(), TestPowers.LOG);
        TestPowers.grant(server, alex, "test:on_kill");
        alex.field_13987.onChatLine("hi");
        assertEquals(List.of("gated Alex"), TestPowers.LOG);
        server.stop();
    }

    /** Started servers log each power whose data doesn't read back from a packet, and the field at fault. */
    @Test
    void powerSyncCheck() {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        MinecraftServer server;
        try {
            // System.err is swapped only around startup and restored in finally, so a failing
            // start can't leave it redirected.
            server = TestPowers.start("sync");
        } finally {
            System.setErr(err);
        }
        // Only the mod's ERROR lines are kept and the text after " - " compared, dropping the
        // logger prefix; "count" writes 4 bytes and reads 1, so the read stops 3 short.
        List<String> errors = log.toString().lines().filter(line -> line.contains("ERROR too-many-attributes")).toList();
        assertEquals(List.of("Power test:lossy won't sync to clients and will disconnect them: the read stopped 3 byte(s) short."
                + " Field \"count\" writes 4 byte(s) and reads 1.", "1 power(s) failed the client sync check"),
                errors.stream().map(line -> line.substring(line.indexOf(" - ") + 3)).toList());
        server.stop();
    }
}
