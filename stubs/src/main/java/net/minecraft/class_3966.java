// Stand-in for Minecraft's EntityHitResult (class_3966): the entity hit and where.
package net.minecraft;

public class class_3966 {
    private final class_1297 entity;
    private final class_243 pos;

    public class_3966(class_1297 entity, class_243 pos) {
        this.entity = entity;
        this.pos = pos;
    }
    public class_1297 method_17782() { return entity; }
    public class_243 getPos() { return pos; }
}
