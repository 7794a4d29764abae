/*
 * Checks the tmavc broadcast, deafen and mute switches with the voice chat mod loaded. Dana talks
 * through the microphone after each switch, and the test reads which audio packets Eli and Fay
 * received and the feedback Dana was sent. Eli and Fay stand 500 blocks away on either side along
 * x, far beyond proximity range, so only the broadcast can carry Dana's audio to Eli.
 */
package net.talsara.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.maxhenkel.voicechat.VoiceServer;
import de.maxhenkel.voicechat.api.VoicechatConnection;

import java.util.List;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class TmavcCommandTest {

    /**
     * A broadcast reaches only the listeners named, however far, until stopped; deafen and mute drop audio for the
     * targets until their stop.
     */
    @Test
    void tmavc() {
        FabricLoaderImpl.INSTANCE.boot(false, "voicechat");
        try (TestServer t = new TestServer()) {
            class_3222 dana = t.join("Dana");
            class_3222 eli = t.join("Eli");
            class_3222 fay = t.join("Fay");
            eli.method_5814(500, 64, 0);
            fay.method_5814(-500, 64, 0);
            // Clearing Dana's packets keeps join messages out of the chat list checked at the end.
            dana.field_13987.clearSentPackets();
            VoiceServer voice = VoiceServer.get();
            voice.connect(dana, true);
            VoicechatConnection toEli = voice.connect(eli, true);
            VoicechatConnection toFay = voice.connect(fay, true);

            assertEquals(1, t.runAs(dana, "tmavc broadcast start Eli"));
            voice.microphone(dana, new byte[] {1}, false);
            assertEquals(1, t.runAs(dana, "tmavc deafen start Eli"));
            voice.microphone(dana, new byte[] {2}, false);
            assertEquals(1, t.runAs(dana, "tmavc deafen stop Eli"));
            assertEquals(3, t.runAs(dana, "tmavc mute start @a"));
            voice.microphone(dana, new byte[] {3}, false);
            assertEquals(1, t.runAs(dana, "tmavc mute stop Dana"));
            voice.microphone(dana, new byte[] {4}, false);
            assertEquals(1, t.runAs(dana, "tmavc broadcast stop"));
            voice.microphone(dana, new byte[] {5}, false);
            // Packet 2 was lost to Eli's deafening, 3 to the mute on Dana, and 5 came after the
            // broadcast stopped, so only 1 and 4 arrive.
            assertEquals(List.of(1, 4), toEli.received.stream().map(packet -> (int) packet.getOpusEncodedData()[0]).toList());
            assertEquals(List.of(), toFay.received);
            assertEquals(List.of("Started broadcasting to 1 player(s).", "Deafened 1 player(s).", "Undeafened 1 player(s).",
                    "Muted 3 player(s).", "Unmuted 1 player(s).", "Stopped broadcasting."), TestServer.messages(dana, false));
            t.run("tmavc mute stop @a"); // mutes outlive the server
        }
    }
}
