// Stand-in for Minecraft's StatusEffectInstance (class_1293): effect, duration, amplifier and display flags.
package net.minecraft;

public class class_1293 {
    private final class_1291 type;
    private int duration;
    private int amplifier;
    private boolean ambient, showParticles, showIcon;

    public class_1293(class_1291 type, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.showParticles = showParticles;
        this.showIcon = showIcon;
    }
    public class_1293(class_1291 type, int duration, int amplifier) { this(type, duration, amplifier, false, true, true); }

    public class_1291 method_5579() { return type; }
    public int method_5584() { return duration; }
    public int method_5578() { return amplifier; }
    public boolean method_5591() { return ambient; }
    public boolean method_5581() { return showParticles; }
    public boolean method_5592() { return showIcon; }
    public boolean method_48559() { return duration == -1; }

    /** Counts down one tick; false once the effect has run out. */
    public boolean tick() { return method_48559() || --duration > 0; }
    /**
     * No hidden effect is kept in this stub: a stronger effect simply replaces the weaker one,
     * unlike Minecraft, which keeps a longer-lasting weaker one hidden beneath it.
     */
    public boolean upgrade(class_1293 other) {
        boolean changed = false;
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && !method_48559() && (other.method_48559() || other.duration > duration)) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient || other.showParticles != showParticles || other.showIcon != showIcon) {
            ambient = other.ambient;
            showParticles = other.showParticles;
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    public class_2487 method_5582(class_2487 nbt) {
        nbt.method_10582("id", String.valueOf(class_7923.field_41174.method_10221(type)));
        nbt.method_10566("Amplifier", class_2497.method_23247(amplifier));
        nbt.method_10566("Duration", class_2497.method_23247(duration));
        nbt.method_10556("Ambient", ambient);
        nbt.method_10556("ShowParticles", showParticles);
        nbt.method_10556("ShowIcon", showIcon);
        return nbt;
    }
    public static class_1293 method_5583(class_2487 nbt) {
        class_2960 id = class_2960.method_12829(nbt.method_10558("id"));
        class_1291 type = id == null ? null : class_7923.field_41174.method_10223(id);
        return type == null ? null : method_24275(type, nbt);
    }
    private static class_1293 method_24275(class_1291 type, class_2487 nbt) {
        int amplifier = nbt.method_10580("Amplifier") instanceof class_2514 a ? a.method_10701() : 0;
        int duration = nbt.method_10580("Duration") instanceof class_2514 d ? d.method_10701() : 0;
        return new class_1293(type, duration, amplifier, nbt.method_10577("Ambient"), nbt.method_10577("ShowParticles"),
                nbt.method_10577("ShowIcon"));
    }
    /**
     * Prints " x 1" even at amplifier 0, unlike Minecraft, which omits the multiplier there.
     */
    @Override public String toString() { return type + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
