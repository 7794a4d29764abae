// Stand-in for Apoli's PowerHolderComponent: an entity's powers, each granted by one or more sources.
package io.github.apace100.apoli.component;

import dev.onyxstudios.cca.api.v3.component.ComponentKey;

import io.github.apace100.apoli.power.ModifySlipperinessPower;
import io.github.apace100.apoli.power.Power;
import io.github.apace100.apoli.power.PowerType;
import io.github.apace100.apoli.power.PowerTypeRegistry;
import io.github.apace100.apoli.util.modifier.ModifierUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public class PowerHolderComponent {
    public static final ComponentKey<PowerHolderComponent> KEY =
        new ComponentKey<>(provider -> provider instanceof class_1309 living ? new PowerHolderComponent(living) : null);
    public static final class_2960 SYNC_CHANNEL = new class_2960("apoli", "powers");

    private final class_1309 entity;
    private final Map<PowerType<?>, Power> powers = new LinkedHashMap<>();
    private final Map<PowerType<?>, List<class_2960>> sources = new LinkedHashMap<>();

    public PowerHolderComponent(class_1309 entity) {
        this.entity = entity;
    }

    /** The entity's active powers of a class. */
    public static <T> List<T> getPowers(class_1297 entity, Class<T> powerClass) {
        return KEY.maybeGet(entity).map(component -> component.getPowers(powerClass, false)).orElse(List.of());
    }

    /**
     * The type argument is ignored in this stub, which resends all of the entity's powers, while
     * Apoli's syncPower sends only that one power.
     */
    public static void syncPower(class_1297 entity, PowerType<?> type) {
        KEY.maybeGet(entity).ifPresent(PowerHolderComponent::sync);
    }

    /** The value after the modifiers of every active power of the class that the filter accepts. */
    public static <P extends ModifySlipperinessPower> float modify(class_1297 entity, Class<P> powerClass, float base,
                                                                  Predicate<P> filter) {
        List<io.github.apace100.apoli.util.modifier.Modifier> modifiers = new ArrayList<>();
        for (P power : getPowers(entity, powerClass)) {
            if (filter.test(power)) modifiers.addAll(power.getModifiers());
        }
        return (float) ModifierUtil.applyModifiers(entity, modifiers, base);
    }

    public List<Power> getPowers() {
        return new ArrayList<>(powers.values());
    }

    public <T> List<T> getPowers(Class<T> powerClass, boolean includeInactive) {
        List<T> found = new ArrayList<>();
        for (Power power : getPowers()) {
            if (powerClass.isInstance(power) && (includeInactive || power.isActive())) found.add(powerClass.cast(power));
        }
        return found;
    }

    /**
     * In this stub includeSubPowers is ignored and every held type is listed, while Apoli leaves
     * out sub-power types when it is false.
     */
    public List<PowerType<?>> getPowerTypes(boolean includeSubPowers) {
        return new ArrayList<>(powers.keySet());
    }

    public Power getPower(PowerType<?> type) {
        return powers.get(type);
    }

    public List<class_2960> getSources(PowerType<?> type) {
        return new ArrayList<>(sources.getOrDefault(type, List.of()));
    }

    public boolean hasPower(PowerType<?> type, class_2960 source) {
        return getSources(type).contains(source);
    }

    /** Grants the type from the source; false if that source already granted it. */
    public boolean addPower(PowerType<?> type, class_2960 source) {
        List<class_2960> granted = sources.computeIfAbsent(type, t -> new ArrayList<>());
        if (granted.contains(source)) return false;
        granted.add(source);
        if (!powers.containsKey(type)) {
            Power power = type.create(entity);
            powers.put(type, power);
            power.onAdded();
        }
        return true;
    }

    /** Takes back the source's grant; the power goes when no source is left. */
    public void removePower(PowerType<?> type, class_2960 source) {
        List<class_2960> granted = sources.get(type);
        if (granted == null || !granted.remove(source) || !granted.isEmpty()) return;
        sources.remove(type);
        Power power = powers.remove(type);
        if (power != null) {
            power.onRemoved();
            power.onLost();
        }
    }

    public int removeAllPowersFromSource(class_2960 source) {
        List<PowerType<?>> types = new ArrayList<>();
        sources.forEach((type, granted) -> {
            if (granted.contains(source)) types.add(type);
        });
        types.forEach(type -> removePower(type, source));
        return types.size();
    }

    public void serverTick() {
        for (Power power : getPowers()) {
            if (power.shouldTick() && (power.shouldTickWhenInactive() || power.isActive())) power.tick();
        }
    }

    public void writeToNbt(class_2487 tag) {
        class_2499 list = new class_2499();
        powers.forEach((type, power) -> {
            class_2487 entry = new class_2487();
            entry.method_10582("Type", type.getIdentifier().toString());
            class_2499 granted = new class_2499();
            for (class_2960 source : sources.get(type)) granted.add(class_2519.method_23256(source.toString()));
            entry.method_10566("Sources", granted);
            entry.method_10566("Data", power.toTag());
            list.add(entry);
        });
        tag.method_10566("Powers", list);
    }

    /** Replaces the powers with those saved; types no longer loaded are dropped. */
    public void readFromNbt(class_2487 tag) {
        powers.values().forEach(Power::onRemoved);
        powers.clear();
        sources.clear();
        if (!(tag.method_10580("Powers") instanceof class_2499 list)) return;
        for (class_2520 element : list) {
            class_2487 entry = (class_2487) element;
            class_2960 id = class_2960.method_12829(entry.method_10558("Type"));
            if (id == null || !PowerTypeRegistry.contains(id)) continue;
            PowerType<?> type = PowerTypeRegistry.get(id);
            List<class_2960> granted = new ArrayList<>();
            for (class_2520 source : (class_2499) entry.method_10580("Sources")) granted.add(new class_2960(source.method_10714()));
            Power power = type.create(entity);
            power.fromTag(entry.method_10580("Data"));
            powers.put(type, power);
            sources.put(type, granted);
            power.onAdded();
        }
    }

    /** Sends the powers of a player to its client. */
    public void sync() {
        // In this stub only a player's own client is sent anything, while Apoli syncs through
        // Cardinal Components, which also reaches players tracking the entity, non-player holders
        // included.
        if (!(entity instanceof class_3222 player)) return;
        class_2487 tag = new class_2487();
        writeToNbt(tag);
        class_2540 buf = PacketByteBufs.create();
        buf.method_10794(tag);
        ServerPlayNetworking.send(player, SYNC_CHANNEL, buf);
    }
}
