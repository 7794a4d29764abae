// Stand-in for Minecraft's PlayerInteractEntityC2SPacket (class_2824): a player attacking an entity (no hand)
// or interacting with it (a hand, and the point on it when aimed at one).
package net.minecraft;

public class class_2824 implements class_2596<class_2547> {
    final int field_12870;
    final boolean sneaking;
    private final class_1268 hand;
    private final class_243 at;

    public class_2824(int entityId, boolean sneaking, class_1268 hand, class_243 at) {
        this.field_12870 = entityId;
        this.sneaking = sneaking;
        this.hand = hand;
        this.at = at;
    }

    public void method_34209(class_5908 handler) {
        if (hand == null) handler.method_34218();
        else if (at == null) handler.method_34219(hand);
        else handler.method_34220(hand, at);
    }

    public interface class_5908 {
        void method_34219(class_1268 hand);

        void method_34220(class_1268 hand, class_243 at);

        void method_34218();
    }
}
