/*
 * Exercises the voice chat entity and bientity conditions and the voice broadcast actions against
 * the state VoiceServer reports. Each test boots the loader with "voicechat" and connects players
 * to VoiceServer.get(). It then changes their voice state through that server and reads the result
 * back through conditions parsed by Apoli's data types. Entity conditions come from
 * CombatConditionsTest.ec and bientity ones from the local both helper, and both are built with
 * the shared json helper. Every connection made is disconnected before the server stops.
 */
package net.talsara.power;

import static net.talsara.power.CombatConditionsTest.ec;
import static net.talsara.power.CombatConditionsTest.json;
import static net.talsara.power.CombatConditionsTest.server;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.maxhenkel.voicechat.VoiceServer;
import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.packets.EntitySoundPacket;
import de.maxhenkel.voicechat.api.packets.StaticSoundPacket;

import io.github.apace100.apoli.data.ApoliDataTypes;

import java.util.function.Predicate;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1297;
import net.minecraft.class_3222;
import net.minecraft.class_3545;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** Jobs 26 and 29: the voice conditions on state the voice chat stand-in reports, and the broadcast actions. */
class VoiceConditionsTest {

    /**
     * Parses a bientity condition of the given type and fields and tests it on the ordered pair
     * (first, second), so swapping the two arguments can change the result.
     */
    private static boolean both(String type, String fields, class_1297 first, class_1297 second) {
        Predicate<class_3545<class_1297, class_1297>> condition = ApoliDataTypes.BIENTITY_CONDITION.read(json(type, fields));
        return condition.test(new class_3545<>(first, second));
    }

    @Test
    void voiceConditions() {
        FabricLoaderImpl.INSTANCE.boot(false, "voicechat");
        MinecraftServer server = server();
        class_3222 alex = server.createPlayer("Tc26a");
        class_3222 bea = server.createPlayer("Tc26b");
        class_3222 cy = server.createPlayer("Tc26c");
        // cy is given x 200.5 through method_5814, far from alex and bea, and the range checks
        // further down depend on that distance.
        cy.method_5814(200.5, 64, 0.5);
        VoiceServer voice = VoiceServer.get();
        // The boolean passed to connect decides voice_installed: alex and bea connect with true
        // and pass it, while cy connects with false and fails it.
        voice.connect(alex, true);
        voice.connect(bea, true);
        voice.connect(cy, false);
        assertTrue(ec("voice_installed", "").test(alex));
        assertFalse(ec("voice_installed", "").test(cy));
        voice.setDisabled(bea, true);
        assertTrue(ec("voice_mic_disabled", "").test(bea));
        assertFalse(ec("voice_mic_disabled", "").test(alex));

        assertFalse(ec("is_talking", "").test(alex));
        // A true flag on the microphone call makes alex both talking and whispering; the later
        // call with false drops whispering.
        voice.microphone(alex, new byte[] {1}, true);
        assertTrue(ec("is_talking", "").test(alex));
        assertTrue(ec("is_whispering", "").test(alex));
        voice.microphone(alex, new byte[] {2}, false);
        assertFalse(ec("is_whispering", "").test(alex));

        Group group = new Group();
        voice.joinGroup(alex, group);
        voice.joinGroup(bea, group);
        assertTrue(ec("in_voice_group", "").test(alex));
        assertFalse(ec("in_voice_group", "").test(cy));
        assertTrue(both("in_same_voice_group", "", alex, bea));
        assertFalse(both("in_same_voice_group", "", alex, cy));
        // cy belongs to no group, so pairing cy with itself still fails; the condition needs a
        // real shared group, not just the same entity twice.
        assertFalse(both("in_same_voice_group", "", cy, cy));
        voice.leaveGroup(bea);
        assertFalse(both("in_same_voice_group", "", alex, bea));

        // alex and bea pass with the default range, while cy fails it and only passes once
        // max_distance is raised to 200.
        assertTrue(both("in_voice_range_of", "", alex, bea));
        assertFalse(both("in_voice_range_of", "", alex, cy));
        assertTrue(both("in_voice_range_of", "'max_distance': 200", alex, cy));

        // Each command returns 1, and the states are then read back separately: cy is muted but
        // not deafened, and bea is deafened but not muted.
        assertEquals(1, server.runCommand("tmavc mute start Tc26c"));
        assertEquals(1, server.runCommand("tmavc deafen start Tc26b"));
        assertTrue(ec("is_muted_voice", "").test(cy));
        assertFalse(ec("is_muted_voice", "").test(bea));
        assertTrue(ec("is_deafened_voice", "").test(bea));
        assertFalse(ec("is_deafened_voice", "").test(cy));
        // Once alex is disconnected, voice_installed turns false again.
        voice.disconnect(alex);
        voice.disconnect(bea);
        voice.disconnect(cy);
        assertFalse(ec("voice_installed", "").test(alex));
        server.stop();
    }

    /** The broadcast reaches the listeners its condition picks, ends at its tick count, or runs until stopped. */
    @Test
    void broadcastVoice() {
        FabricLoaderImpl.INSTANCE.boot(false, "voicechat");
        MinecraftServer server = server();
        class_3222 speaker = server.createPlayer("Tc29a");
        class_3222 near = server.createPlayer("Tc29b");
        class_3222 far = server.createPlayer("Tc29c");
        // near gets x 3.5 and far gets x 100.5, so only far lies outside the 5-block range the
        // listener condition uses.
        near.method_5814(3.5, 64, 0.5);
        far.method_5814(100.5, 64, 0.5);
        VoiceServer voice = VoiceServer.get();
        voice.connect(speaker, true);
        // The connections to near and far are kept so the packets each one received can be counted
        // and typed.
        VoicechatConnection toNear = voice.connect(near, true);
        VoicechatConnection toFar = voice.connect(far, true);
        Predicate<class_1297> broadcasting = ec("is_broadcasting_voice", "");

        // Inverting in_voice_range_of with max_distance 5 picks listeners more than 5 blocks away,
        // so far is chosen and near is not.
        ApoliDataTypes.ENTITY_ACTION.read(json("start_broadcast_voice", "'ticks': 20, 'listeners': "
                + "{'type': 'too-many-attributes:in_voice_range_of', 'max_distance': 5, 'inverted': true}")).accept(speaker);
        assertTrue(broadcasting.test(speaker));
        // far gets the broadcast as one StaticSoundPacket, while near, who was not picked, gets
        // one ordinary EntitySoundPacket.
        voice.microphone(speaker, new byte[] {3}, false);
        assertEquals(1, toFar.received.size());
        assertInstanceOf(StaticSoundPacket.class, toFar.received.get(0));
        assertEquals(1, toNear.received.size());
        assertInstanceOf(EntitySoundPacket.class, toNear.received.get(0));
        // With 'ticks': 20 the broadcast still holds after 19 ticks and ends on the 20th.
        server.tick(19);
        assertTrue(broadcasting.test(speaker));
        server.tick(1);
        assertFalse(broadcasting.test(speaker));

        // With no ticks field the broadcast is still on after 100 ticks, and it ends only through
        // stop_broadcast_voice.
        ApoliDataTypes.ENTITY_ACTION.read(json("start_broadcast_voice", "'listeners': {'type': 'too-many-attributes:in_same_voice_group'}"))
                .accept(speaker);
        server.tick(100);
        assertTrue(broadcasting.test(speaker));
        ApoliDataTypes.ENTITY_ACTION.read(json("stop_broadcast_voice", "")).accept(speaker);
        assertFalse(broadcasting.test(speaker));
        voice.disconnect(speaker);
        voice.disconnect(near);
        voice.disconnect(far);
        server.stop();
    }
}
