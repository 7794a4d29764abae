// Stand-in for Minecraft's Entity (class_1297): position, motion, rotation, flags, passengers, removal.
package net.minecraft;

import io.github.apace100.apoli.component.PowerHolderComponent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.server.MinecraftServer;

public class class_1297 implements class_2165 {
    public enum class_5529 { field_26998, field_26999, UNLOADED, field_27002 }

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    protected final class_1299<?> type;
    protected class_1937 world;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    public double prevX, prevY, prevZ;
    private class_243 velocity = new class_243(0, 0, 0);
    private float yaw, pitch;
    public float prevYaw, prevPitch;
    private boolean onGround, sneaking, sprinting, invulnerable, silent, noGravity;
    public int field_6012;
    public int field_6008;
    public float field_6017;
    private class_5529 removalReason;
    private final List<class_1297> passengers = new ArrayList<>();
    private class_1297 vehicle;
    private final class_2945 dataTracker = new class_2945();

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        dataTracker.track(0, (byte) 0);
        dataTracker.track(4, false);
    }

    public class_1299<?> method_5864() { return type; }
    public class_1937 method_37908() { return world; }
    public void setWorld(class_1937 world) { this.world = world; }
    public MinecraftServer method_5682() { return world == null ? null : world.method_8503(); }
    public int method_5628() { return id; }
    public void method_5838(int id) { this.id = id; }
    public UUID method_5667() { return uuid; }
    public void method_5826(UUID uuid) { this.uuid = uuid; }
    public String method_5820() { return uuid.toString(); }
    /**
     * This is always the type's name as literal text, whereas the game's getName gives a custom
     * name first and a translatable type name otherwise.
     */
    public class_2561 method_5477() { return class_2561.method_43470(type.name()); }
    public class_2561 method_5476() { return method_5477(); }
    public class_2945 method_5841() { return dataTracker; }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public class_243 method_19538() { return new class_243(x, y, z); }
    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }
    public class_1923 method_31476() { return new class_1923((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4); }
    public float getStandingEyeHeight() { return type.height() * 0.85F; }
    public class_243 method_33571() { return new class_243(x, y + getStandingEyeHeight(), z); }
    public float method_17681() { return type.width(); }
    public float method_5871() { return 0.0F; }
    public class_238 method_5829() {
        double w = type.width() / 2.0;
        return new class_238(x - w, y, z - w, x + w, y + type.height(), z + w);
    }
    protected class_2338 method_23314() { return class_2338.method_49637(x, y - 0.5000001, z); }

    public void method_5814(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
        method_22862();
    }
    public void method_22862() { prevX = x; prevY = y; prevZ = z; prevYaw = yaw; prevPitch = pitch; }
    public class_243 method_18798() { return velocity; }
    public void method_18799(class_243 velocity) { this.velocity = velocity; }
    public void method_18800(double x, double y, double z) { velocity = new class_243(x, y, z); }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public void method_36457(float pitch) { this.pitch = pitch; }
    public class_241 method_5802() { return new class_241(pitch, yaw); }
    public float method_5791() { return 0.0F; }
    public void method_5847(float headYaw) { }
    public class_2350 method_5735() {
        int quarter = (int) Math.floor(yaw / 90.0 + 0.5) & 3;
        int dx = quarter == 1 ? -1 : quarter == 3 ? 1 : 0, dz = quarter == 0 ? 1 : quarter == 2 ? -1 : 0;
        for (class_2350 d : class_2350.values()) if (d.method_10148() == dx && d.method_10165() == dz) return d;
        throw new IllegalStateException();
    }
    /**
     * tickDelta is ignored: the vector comes from the current pitch and yaw, where the game
     * interpolates from the previous tick's rotation.
     */
    public class_243 method_5828(float tickDelta) {
        double p = Math.toRadians(pitch), w = Math.toRadians(-yaw);
        return new class_243(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }
    /**
     * Only the current angles change here, whereas the game also moves prevYaw and prevPitch by
     * the same amounts.
     */
    public void method_5872(double yawDelta, double pitchDelta) {
        method_36456(yaw + (float) yawDelta * 0.15F);
        method_36457(Math.max(-90.0F, Math.min(90.0F, pitch + (float) pitchDelta * 0.15F)));
    }

    public double method_5649(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double method_5858(class_1297 other) { return method_5649(other.x, other.y, other.z); }
    public float method_5739(class_1297 other) { return (float) Math.sqrt(method_5858(other)); }

    public boolean method_24828() { return onGround; }
    public void method_24830(boolean onGround) { this.onGround = onGround; }
    public boolean method_18276() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; setFlag(1, sneaking); }
    public boolean method_5624() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; setFlag(3, sprinting); }
    private void setFlag(int bit, boolean on) {
        byte flags = (Byte) dataTracker.get(0);
        dataTracker.set(0, (byte) (on ? flags | (1 << bit) : flags & ~(1 << bit)));
    }
    public boolean isInvulnerable() { return invulnerable; }
    public void method_5684(boolean invulnerable) { this.invulnerable = invulnerable; }
    public void method_5803(boolean silent) { this.silent = silent; dataTracker.set(4, silent); }
    public boolean hasNoGravity() { return noGravity; }
    public boolean method_5799() { return !world.method_8316(class_2338.method_49638(method_33571())).method_15769(); }
    public boolean method_7325() { return false; }
    public boolean method_5805() { return removalReason == null; }
    public boolean method_31481() { return removalReason != null; }
    public class_5529 method_35049() { return removalReason; }
    public void remove(class_5529 reason) {
        if (removalReason != null) return;
        removalReason = reason;
        stopRiding();
        for (class_1297 passenger : new ArrayList<>(passengers)) passenger.stopRiding();
    }
    public void unsetRemoved() { removalReason = null; }
    public class_3419 method_5634() { return class_3419.NEUTRAL; }

    public List<class_1297> method_5685() { return passengers; }
    public boolean method_5765() { return vehicle != null; }
    public class_1297 method_5854() { return vehicle; }
    public boolean startRiding(class_1297 vehicle) {
        // This returns false while already riding, where the game dismounts first and then mounts
        // the new vehicle.
        if (vehicle == this || this.vehicle != null) return false;
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }
    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }
    public void method_24201(class_1297 passenger) {
        passenger.method_5814(x, y + type.height() * 0.75, z);
    }
    public void tickRiding() {
        method_18800(0, 0, 0);
        method_5773();
        if (vehicle != null) vehicle.method_24201(this);
    }

    public void method_5773() {
        baseTick();
        tickMovement();
    }
    protected void baseTick() { }
    /**
     * Every entity falls by 0.04 a tick and keeps 0.98 of its motion here, whereas in the game a
     * base entity's tick does not move it, and gravity and drag come from subclasses.
     */
    protected void tickMovement() {
        if (!noGravity) velocity = new class_243(velocity.field_1352, velocity.field_1351 - 0.04, velocity.field_1350);
        move();
        velocity = new class_243(velocity.field_1352 * 0.98, velocity.field_1351 * 0.98, velocity.field_1350 * 0.98);
    }
    protected void move() {
        double nx = x + velocity.field_1352, ny = y + velocity.field_1351, nz = z + velocity.field_1350;
        class_2338 feet = class_2338.method_49637(nx, ny, nz);
        // Only the block at the new feet position is checked, and a falling entity snaps to its
        // top. The game collides the whole bounding box with block shapes and blocks sideways
        // motion too.
        if (velocity.field_1351 <= 0 && !world.method_8320(feet).method_26215()) {
            ny = feet.method_10264() + 1;
            if (!onGround) onLanding();
            onGround = true;
            velocity = new class_243(velocity.field_1352, 0, velocity.field_1350);
        } else if (velocity.field_1351 != 0) {
            onGround = false;
            if (velocity.field_1351 < 0) field_6017 -= (float) velocity.field_1351;
        }
        method_5814(nx, ny, nz);
        method_5852();
    }
    public boolean method_5643(class_1282 source, float amount) { return false; }
    protected void onLanding() { field_6017 = 0; }
    protected void method_5852() { }

    public boolean method_48105(class_3218 world, double x, double y, double z, Set<class_2709> flags, float yaw, float pitch) {
        // The same object moves to the other world and keeps its id and UUID, whereas in the game
        // a non-player entity crossing worlds is recreated as a copy and the old one is removed.
        if (world != this.world) {
            class_1937 old = this.world;
            if (old instanceof class_3218 from) from.removeEntity(this, class_5529.field_27002);
            unsetRemoved();
            this.world = world;
            method_5808(x, y, z, yaw, pitch);
            if (this instanceof class_3222 player) world.onPlayerConnected(player);
            else world.method_8649(this);
        } else {
            method_5808(x, y, z, yaw, pitch);
        }
        return true;
    }

    public class_2487 method_5647(class_2487 nbt) {
        nbt.method_25927("UUID", uuid);
        nbt.method_10566("Pos", doubles(x, y, z));
        nbt.method_10566("Motion", doubles(velocity.field_1352, velocity.field_1351, velocity.field_1350));
        class_2499 rotation = new class_2499();
        rotation.add(class_2494.method_23244(yaw));
        rotation.add(class_2494.method_23244(pitch));
        nbt.method_10566("Rotation", rotation);
        nbt.method_10566("FallDistance", class_2494.method_23244(field_6017));
        nbt.method_10556("OnGround", onGround);
        nbt.method_10556("Invulnerable", invulnerable);
        nbt.method_10556("Silent", silent);
        nbt.method_10556("NoGravity", noGravity);
        writeCustomData(nbt);
        // Cardinal Components saves Apoli's power component with its entity.
        PowerHolderComponent.KEY.maybeGet(this).ifPresent(powers -> powers.writeToNbt(nbt));
        return nbt;
    }
    private static class_2499 doubles(double... values) {
        class_2499 list = new class_2499();
        for (double v : values) list.add(class_2489.method_23241(v));
        return list;
    }
    private static double[] numbers(class_2487 nbt, String key, int count) {
        if (!(nbt.method_10580(key) instanceof class_2499 list) || list.size() < count) return null;
        double[] out = new double[count];
        for (int i = 0; i < count; i++) {
            if (!(list.get(i) instanceof class_2514 n)) return null;
            out[i] = n.method_10697();
        }
        return out;
    }
    public void method_5651(class_2487 nbt) {
        if (nbt.method_10545("UUID")) uuid = nbt.method_25926("UUID");
        double[] pos = numbers(nbt, "Pos", 3), motion = numbers(nbt, "Motion", 3), rotation = numbers(nbt, "Rotation", 2);
        if (pos != null) method_5814(pos[0], pos[1], pos[2]);
        if (motion != null) method_18800(motion[0], motion[1], motion[2]);
        if (rotation != null) {
            method_36456((float) rotation[0]);
            method_36457((float) rotation[1]);
        }
        if (nbt.method_10580("FallDistance") instanceof class_2514 fall) field_6017 = fall.method_10700();
        onGround = nbt.method_10577("OnGround");
        invulnerable = nbt.method_10577("Invulnerable");
        method_5803(nbt.method_10577("Silent"));
        noGravity = nbt.method_10577("NoGravity");
        readCustomData(nbt);
        PowerHolderComponent.KEY.maybeGet(this).ifPresent(powers -> powers.readFromNbt(nbt));
    }
    protected void writeCustomData(class_2487 nbt) { }
    protected void readCustomData(class_2487 nbt) { }

    /** The packet that makes a client create this entity. */
    public record SpawnPacket(int id, UUID uuid, class_1299<?> type, double x, double y, double z, float yaw, float pitch)
            implements class_2596<class_2602> { }
    public class_2596<class_2602> method_18002() { return new SpawnPacket(id, uuid, type, x, y, z, yaw, pitch); }
    public class_5630 method_32318(int slot) { return class_5630.field_27860; }
    public class_2168 method_5671() {
        class_3218 level = world instanceof class_3218 s ? s : null;
        return new class_2168(this, method_19538(), new class_241(pitch, yaw), level, getPermissionLevel(),
                method_5476(), method_5682(), this);
    }
    protected int getPermissionLevel() { return 0; }
    public void sendSystemMessage(class_2561 message) { }
    public boolean method_9200() {
        return world instanceof class_3218 level && level.method_8503().method_3767().sendCommandFeedback();
    }
}
