package net.talsara.overgrown;

import java.util.List;

import net.minecraft.class_1291;
import net.minecraft.class_2960;
import net.minecraft.class_4081;
import net.talsara.TooManyAttributes;

/**
 * A datapack-defined status effect. Its category, colour, powers, name and
 * icon can be replaced in place, so a reinstall updates an existing instance.
 */
public final class CustomMobEffect extends class_1291 {
	public final class_2960 id;
	/**
	 * The source every grant of this effect's powers is tagged with, which is
	 * what lets {@link CustomEffects} grant and revoke an effect's powers
	 * without touching anything else.
	 */
	public final class_2960 source;

	// Volatile: reinstalls replace these contents in place.
	private volatile class_4081 category;
	private volatile int color;
	private volatile List<class_2960> powers;
	private volatile String descriptionId;
	private volatile class_2960 icon;

	CustomMobEffect(class_2960 id, class_4081 type, int color, List<class_2960> powers, String name, class_2960 icon) {
		// The superclass gets only the initial values; the overridden getters read the volatile
		// fields, so copyFrom changes take effect.
		super(type, color);

		this.id = id;
		this.source = sourceFor(id);

		this.category = type;
		this.color = color;
		this.powers = List.copyOf(powers);
		// The default key for "ns:foo/bar" is "effect.ns.foo.bar".
		this.descriptionId = name != null
				? name
				: "effect." + id.method_12836() + "." + id.method_12832().replace('/', '.');
		this.icon = icon;
	}

	/** The power source a given effect grants its powers under. */
	public static class_2960 sourceFor(class_2960 effectId) {
		// For "ns:foo/bar" the source path is "effect/ns/foo/bar". cleanUp recognises these grants
		// by the "effect/" prefix.
		return TooManyAttributes.id("effect/" + effectId.method_12836() + "/" + effectId.method_12832());
	}

	/**
	 * Replaces the contents of an already-registered effect instead of swapping
	 * in a new one, so everything holding this instance sees the update. The
	 * {@link #id} and {@link #source} stay.
	 */
	void copyFrom(CustomMobEffect other) {
		this.category = other.category;
		this.color = other.color;
		// Shares the other effect's list, which its constructor made an unmodifiable copy.
		this.powers = other.powers;
		this.descriptionId = other.descriptionId;
		this.icon = other.icon;
	}

	/** The powers granted while this effect is present. */
	public List<class_2960> powers() {
		return powers;
	}

	public class_2960 icon() {
		return icon;
	}

	@Override
	public class_4081 method_18792() {
		return category;
	}

	@Override
	public int method_5556() {
		return color;
	}

	/** Only the beneficial category counts; neutral is {@code false}. */
	@Override
	public boolean method_5573() {
		return category == class_4081.field_18271;
	}

	@Override
	public String method_5567() {
		return descriptionId;
	}
}
