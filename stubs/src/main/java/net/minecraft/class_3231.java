// Stand-in for Minecraft's EntityTrackerEntry (class_3231): builds an entity's spawn packets and sends its changes.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class class_3231 {
    private final class_1297 field_14049;
    private final Consumer<class_2596<?>> receiver;
    private class_243 lastPos;
    private float lastYaw, lastPitch, lastHeadYaw;

    public class_3231(class_1297 entity, Consumer<class_2596<?>> receiver) {
        this.field_14049 = entity;
        this.receiver = receiver;
        remember();
    }
    public void startTracking(class_3222 player) {
        method_18757(player, player.field_13987::method_14364);
    }
    public void stopTracking(class_3222 player) {
        player.field_13987.method_14364(new class_2716(new int[] {field_14049.method_5628()}));
    }
    public void method_18757(class_3222 player, Consumer<class_2596<class_2602>> sender) {
        // Unlike Minecraft, no attribute packet is sent to a new viewer of a living entity.
        sender.accept(field_14049.method_18002());
        List<class_2945.class_7834<?>> data = field_14049.method_5841().method_46357();
        if (data != null) sender.accept(new class_2739(field_14049.method_5628(), data));
        sender.accept(new class_2726(field_14049, headYawByte()));
        if (field_14049 instanceof class_1309 living) {
            List<Pair<class_1304, class_1799>> equipment = new ArrayList<>();
            for (class_1304 slot : class_1304.values()) {
                class_1799 stack = living.method_6118(slot);
                if (!stack.method_7960()) equipment.add(Pair.of(slot, stack.method_7972()));
            }
            if (!equipment.isEmpty()) sender.accept(new class_2744(field_14049.method_5628(), equipment));
        }
        if (!field_14049.method_5685().isEmpty()) sender.accept(new class_2752(field_14049));
        if (field_14049.method_5765()) sender.accept(new class_2752(field_14049.method_5854()));
    }
    public void tick() {
        // Any change of position or rotation sends a full position packet at once; Minecraft
        // checks at the type's tracking interval and mostly sends relative moves.
        if (!field_14049.method_19538().equals(lastPos) || field_14049.method_36454() != lastYaw || field_14049.method_36455() != lastPitch) {
            receiver.accept(new class_2777(field_14049));
        }
        if (field_14049.method_5791() != lastHeadYaw) receiver.accept(new class_2726(field_14049, headYawByte()));
        List<class_2945.class_7834<?>> dirty = field_14049.method_5841().method_12781();
        if (dirty != null) receiver.accept(new class_2739(field_14049.method_5628(), dirty));
        remember();
    }
    private void remember() {
        lastPos = field_14049.method_19538();
        lastYaw = field_14049.method_36454();
        lastPitch = field_14049.method_36455();
        lastHeadYaw = field_14049.method_5791();
    }
    private byte headYawByte() { return (byte) class_3532.method_15375(field_14049.method_5791() * 256.0F / 360.0F); }
}
