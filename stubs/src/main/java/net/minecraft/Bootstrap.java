// Stand-in for Minecraft's Bootstrap: registers the vanilla content (blocks, items, effects, sounds, attributes, entity types).
package net.minecraft;

public final class Bootstrap {
    private static boolean done;

    public static synchronized void initialize() {
        if (done) return;
        done = true;
        for (Class<?> content : new Class<?>[] {class_2248.class, class_1802.class, class_1291.class, class_3414.class, class_5134.class,
                class_1299.class, class_1928.class, class_3445.class}) {
            try {
                Class.forName(content.getName(), true, content.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
