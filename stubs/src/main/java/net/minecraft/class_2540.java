// Stand-in for Minecraft's PacketByteBuf (class_2540): a netty ByteBuf (sharing the wrapped buffer's
// bytes) with the game's encodings: VarInts, UTF-8 strings prefixed by their byte length, ids, enums,
// UUIDs, nullable values and collections.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.IntFunction;

@SuppressWarnings("deprecation")
public class class_2540 extends DuplicatedByteBuf {
    public class_2540(ByteBuf parent) {
        super(parent);
    }

    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            // Minecraft throws a RuntimeException with this message, not an
            // IllegalArgumentException.
            if (shift >= 35) throw new IllegalArgumentException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public class_2540 method_10788(String text, int maxLength) {
        // Minecraft throws netty's EncoderException for this, not an IllegalArgumentException.
        if (text.length() > maxLength) throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public class_2540 method_10814(String text) {
        return method_10788(text, 32767);
    }

    /**
     * Each failure here throws an IllegalArgumentException, where Minecraft throws netty's
     * DecoderException.
     */
    public String method_10800(int maxLength) {
        int length = method_10816();
        if (length > maxLength * 3 || length < 0) throw new IllegalArgumentException("String too long: " + length + " bytes, max " + maxLength * 3);
        String text = toString(readerIndex(), length, StandardCharsets.UTF_8);
        skipBytes(length);
        if (text.length() > maxLength) throw new IllegalArgumentException("String too long: " + text.length() + " characters, max " + maxLength);
        return text;
    }

    public String method_19772() {
        return method_10800(32767);
    }

    public class_2540 method_10812(class_2960 id) {
        return method_10814(id.toString());
    }

    public class_2960 method_10810() {
        return new class_2960(method_19772());
    }

    public class_2540 method_10817(Enum<?> value) {
        return method_10804(value.ordinal());
    }

    public <T extends Enum<T>> T method_10818(Class<T> type) {
        return type.getEnumConstants()[method_10816()];
    }

    public class_2540 method_10797(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID method_10790() {
        return new UUID(readLong(), readLong());
    }

    /** A compound in binary form (a null compound as type 0). */
    public class_2540 method_10794(class_2487 tag) {
        if (tag == null) writeByte(0);
        else writeTag(tag);
        return this;
    }

    /**
     * Reads without the size and nesting limits that Minecraft puts on received compounds.
     */
    public class_2487 method_10798() {
        byte type = getByte(readerIndex());
        if (type == 0) {
            readByte();
            return null;
        }
        return (class_2487) readTag();
    }

    /**
     * Not Minecraft's binary NBT: counts and lengths are VarInts, a compound gives its entry count
     * instead of ending with an end tag, a list carries no element type, and strings use this
     * buffer's UTF-8 form.
     */
    private void writeTag(class_2520 tag) {
        writeByte(tag.type());
        if (tag instanceof class_2487 c) {
            method_10804(c.method_10541().size());
            c.method_10541().forEach(key -> {
                method_10814(key);
                writeTag(c.method_10580(key));
            });
        } else if (tag instanceof class_2499 l) {
            method_10804(l.size());
            l.forEach(this::writeTag);
        } else if (tag instanceof class_2519 s) {
            method_10814(s.method_10714());
        } else if (tag instanceof class_2520.Ints a) {
            method_10804(a.value().length);
            for (int v : a.value()) writeInt(v);
        } else if (tag instanceof class_2520.Bytes a) {
            method_10804(a.value().length);
            writeBytes(a.value());
        } else {
            class_2514 n = (class_2514) tag;
            switch (tag.type()) {
                case 1 -> writeByte(n.method_10698());
                case 3 -> writeInt(n.method_10701());
                case 4 -> writeLong(n.method_10699());
                case 5 -> writeFloat(n.method_10700());
                default -> writeDouble(n.method_10697());
            }
        }
    }

    private class_2520 readTag() {
        byte type = readByte();
        switch (type) {
            case 10 -> {
                class_2487 c = new class_2487();
                for (int i = method_10816(); i > 0; i--) c.method_10566(method_19772(), readTag());
                return c;
            }
            case 9 -> {
                class_2499 l = new class_2499();
                for (int i = method_10816(); i > 0; i--) l.add(readTag());
                return l;
            }
            case 8 -> { return class_2519.method_23256(method_19772()); }
            case 11 -> {
                int[] v = new int[method_10816()];
                for (int i = 0; i < v.length; i++) v[i] = readInt();
                return new class_2520.Ints(v);
            }
            case 7 -> {
                byte[] v = new byte[method_10816()];
                readBytes(v);
                return new class_2520.Bytes(v);
            }
            case 1 -> { return class_2481.of(readByte()); }
            case 3 -> { return class_2497.method_23247(readInt()); }
            case 4 -> { return class_2503.method_23251(readLong()); }
            case 5 -> { return class_2494.method_23244(readFloat()); }
            case 6 -> { return class_2489.method_23241(readDouble()); }
            default -> throw new IllegalArgumentException("Unknown tag type " + type);
        }
    }

    public <T> void method_43826(T value, BiConsumer<class_2540, T> writer) {
        writeBoolean(value != null);
        if (value != null) writer.accept(this, value);
    }

    public <T> T method_43827(Function<class_2540, T> reader) {
        return readBoolean() ? reader.apply(this) : null;
    }

    /** A VarInt count, then that many elements. */
    public <T, C extends Collection<T>> C method_34068(IntFunction<C> factory, Function<class_2540, T> reader) {
        int count = method_10816();
        C out = factory.apply(count);
        for (int i = 0; i < count; i++) out.add(reader.apply(this));
        return out;
    }

    /** Reads one value from a buffer. */
    public interface class_7461<T> extends Function<class_2540, T> {
    }
}
