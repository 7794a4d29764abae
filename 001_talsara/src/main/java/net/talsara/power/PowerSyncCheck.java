package net.talsara.power;

import io.github.apace100.apoli.power.PowerType;
import io.github.apace100.apoli.power.PowerTypeRegistry;
import io.github.apace100.apoli.power.factory.PowerFactory;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataType;
import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2540;
import net.talsara.TooManyAttributes;

/**
 * Looks for powers that will fail to read back from a packet,
 * after the server starts and after every data pack reload.
 */
public final class PowerSyncCheck {
    private PowerSyncCheck() {}

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(server -> run());
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resources, success) -> run());
    }

    /**
     * This only logs. No power is changed or removed.
     */
    private static void run() {
        int bad = 0;
        for (PowerType<?> type : PowerTypeRegistry.values()) {
            PowerFactory.Instance instance = type.getFactory();
            // Types without a factory instance can't be written, so they are skipped.
            if (instance == null) continue;
            String verdict = check(instance);
            if (verdict != null) {
                bad++;
                TooManyAttributes.LOGGER.error("Power {} won't sync to clients and will disconnect them: {}",
                        type.getIdentifier(), verdict);
            }
        }
        if (bad > 0) {
            TooManyAttributes.LOGGER.error("{} power(s) failed the client sync check", bad);
        }
    }

    /** null if the power reads back out of a packet fine, otherwise why it can't. */
    private static String check(PowerFactory.Instance instance) {
        class_2540 buffer = new class_2540(Unpooled.buffer());
        try {
            instance.write(buffer);
            // skip the factory id written ahead of the data
            buffer.method_10810();
            // An error from reading, including reading past the end, lands in the catch below.
            instance.getFactory().read(buffer);
            // Leftover bytes mean the reader took less than the writer put in.
            if (buffer.readableBytes() == 0) return null;
            return "the read stopped " + buffer.readableBytes() + " byte(s) short. " + findField(instance);
        } catch (Exception e) {
            return "reading it back failed (" + e + "). " + findField(instance);
        } finally {
            // The buffer is released on every path: returned, short, or thrown.
            buffer.release();
        }
    }

    /** Points at the first field that can't be written out and read straight back, if there is one. */
    private static String findField(PowerFactory.Instance instance) {
        SerializableData data = instance.getFactory().getSerializableData();
        SerializableData.Instance values = instance.getDataInstance();
        for (String name : data.getFieldNames()) {
            // An absent field is treated the same as an explicit null.
            Object value = values.isPresent(name) ? values.get(name) : null;
            SerializableData.Field<?> field = data.getField(name);
            if (value == null) {
                // Only a problem if something still expects a value for this field
                if (!field.hasDefault() || field.getDefault(values) != null) {
                    return "Field \"" + name + "\" is empty, so nothing is written for it,"
                            + " but the reader expects a value.";
                }
                continue;
            }
            // Round-trips this value on its own to count the bytes the type writes
            SerializableDataType type = field.getDataType();
            class_2540 buffer = new class_2540(Unpooled.buffer());
            try {
                type.send(buffer, value);
                // writerIndex is read before receive, so it counts only what send wrote. If 8 are
                // written and 5 are left unread, the report says it reads 3.
                int wrote = buffer.writerIndex();
                type.receive(buffer);
                if (buffer.readableBytes() == 0) continue;
                return "Field \"" + name + "\" writes " + wrote + " byte(s) and reads "
                        + (wrote - buffer.readableBytes()) + ".";
            } catch (Exception e) {
                return "Field \"" + name + "\" fails to read back: " + e;
            } finally {
                buffer.release();
            }
        }
        // Reached when every field passes on its own but the whole power still failed.
        return "Every field reads back on its own, so it's the way fields are put together.";
    }
}
