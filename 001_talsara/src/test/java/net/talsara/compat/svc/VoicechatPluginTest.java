/*
 * Runs the mod's voice chat plugin with the voice chat mod loaded and checks both the audio
 * routing and the entity conditions the plugin registers. Alex talks with Bob nearby and Cara far
 * off. Each stage changes one switch by command, sends a microphone packet and counts what each
 * listener's connection received. Packets accumulate over the whole test, so each size assertion
 * depends on every earlier stage.
 */
package net.talsara.compat.svc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import de.maxhenkel.voicechat.VoiceServer;
import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.packets.EntitySoundPacket;
import de.maxhenkel.voicechat.api.packets.LocationalSoundPacket;
import de.maxhenkel.voicechat.api.packets.StaticSoundPacket;

import io.github.apace100.apoli.data.ApoliDataTypes;

import java.util.UUID;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1297;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** The mod's voice chat plugin, started by the loader, on the voice chat stand-in. */
class VoicechatPluginTest {

    private static boolean is(String condition, class_1297 entity) {
        // Builds a condition whose type is the given name under the too-many-attributes namespace,
        // reads it through Apoli's entity condition data type, and tests it on the entity.
        return ApoliDataTypes.ENTITY_CONDITION.read(JsonParser.parseString(
                "{\"type\": \"too-many-attributes:" + condition + "\"}")).test(entity);
    }

    @Test
    void voicechatPluginMuteDeafenBroadcast() {
        FabricLoaderImpl.INSTANCE.boot(false, "voicechat");
        MinecraftServer server = new MinecraftServer();
        server.start();
        class_3222 alex = server.createPlayer("Alex");
        class_3222 bob = server.createPlayer("Bob");
        class_3222 cara = server.createPlayer("Cara");
        bob.method_5814(10, 64, 0);
        cara.method_5814(500, 64, 0);
        VoiceServer voice = VoiceServer.get();
        voice.connect(alex, true);
        VoicechatConnection toBob = voice.connect(bob, true);
        VoicechatConnection toCara = voice.connect(cara, true);
        // Connecting Alex is enough for voice_installed to hold.
        assertTrue(is("voice_installed", alex));

        // Proximity audio reaches Bob only; Alex counts as talking.
        voice.microphone(alex, new byte[] {1}, false);
        assertInstanceOf(EntitySoundPacket.class, toBob.received.get(0));
        assertTrue(toCara.received.isEmpty());
        assertTrue(is("is_talking", alex));

        // Muted: the microphone packet is dropped before anyone hears it.
        assertEquals(1, server.runCommand("tmavc mute start Alex"));
        assertTrue(is("is_muted_voice", alex));
        voice.microphone(alex, new byte[] {2}, false);
        // Bob's count stays at 1, from the first microphone packet.
        assertEquals(1, toBob.received.size());
        assertEquals(1, server.runCommand("tmavc mute stop Alex"));

        // Broadcasting: Cara, far out of range, gets the audio relayed as a static packet.
        assertEquals(1, server.method_3734().method_44252(alex.method_5671(), "tmavc broadcast start"));
        voice.microphone(alex, new byte[] {3}, false);
        assertInstanceOf(StaticSoundPacket.class, toCara.received.get(0));
        assertEquals(3, toCara.received.get(0).getOpusEncodedData()[0]);
        // Bob's count jumps from 1 to 3, so this one microphone packet reaches him twice.
        assertEquals(3, toBob.received.size());

        // Deafened listeners hear nothing, relayed or not; group audio stays in the group.
        assertEquals(1, server.runCommand("tmavc deafen start Cara"));
        Group group = new Group();
        voice.joinGroup(alex, group);
        voice.joinGroup(cara, group);
        assertTrue(is("in_voice_group", cara));
        voice.microphone(alex, new byte[] {4}, false);
        // Cara stays at her one packet, and Bob's count rises by one to 4.
        assertEquals(1, toCara.received.size());
        assertEquals(4, toBob.received.size());
        assertFalse(is("in_voice_group", bob));
        voice.playAt(cara.method_37908(), cara.method_19538(), UUID.randomUUID(), new byte[] {5});
        // Audio played at Cara's own position adds nothing either, since she is deafened.
        assertEquals(1, toCara.received.size());
        voice.playAt(bob.method_37908(), bob.method_19538(), UUID.randomUUID(), new byte[] {5});
        // Bob is not deafened and gets the locational packet as his fifth.
        assertInstanceOf(LocationalSoundPacket.class, toBob.received.get(4));
        server.stop();
    }
}
