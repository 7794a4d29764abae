package net.talsara.power;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.apace100.apoli.component.PowerHolderComponent;
import io.github.apace100.apoli.power.Power;
import io.github.apace100.apoli.power.PowerType;
import io.github.apace100.apoli.power.PowerTypeRegistry;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataType;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.talsara.OriginsPowerfulPowers;

/**
 * Named, data-defined groups of powers, loaded from {@code data/<namespace>/opp_power_tags.json}:
 *
 * <pre>
 * {
 *   "combat_powers": [
 *     "my_pack:strength",
 *     "my_pack:advanced_*"
 *   ]
 * }
 * </pre>
 *
 * Tags gather from every data folder (one pack file can extend another namespace's tag). In a
 * value, {@code *} matches any run of characters — {@code "my_pack:*"} catches a whole pack.
 *
 * <p>Results aren't cached: every check ({@link #has}) reads the holder's live power
 * component state.
 */
public final class PowerTags {

    private static final String FILE = "opp_power_tags.json";

    /**
     * TAGS and SOURCES always share the same keys. Each pattern sits at the same index as the text
     * it was compiled from.
     */
    private static final Map<String, List<Pattern>> TAGS = new LinkedHashMap<>();
    private static final Map<String, List<String>> SOURCES = new LinkedHashMap<>();

    private PowerTags() {}

    /**
     * A tag reference: the full id, or a bare name that defaults to the file's namespace —
     * {@code combat_powers} reads as {@code my_pack:combat_powers} inside {@code my_pack}.
     */
    public static final SerializableDataType<String> TAG_NAME = new SerializableDataType<>(
            String.class,
            (buffer, name) -> buffer.method_10814(name),
            buffer -> buffer.method_19772(),
            json -> qualify(json.getAsString(), SerializableData.CURRENT_NAMESPACE));

    /**
     * The full reference: already-qualified names as-is, bare ones inside the given
     * namespace. With no namespace to qualify it against, a bare name stays bare.
     */
    static String qualify(String name, String namespace) {
        // Examples: "combat_powers" in namespace my_pack becomes "my_pack:combat_powers", and
        // "other:x" is returned unchanged. Surrounding spaces are trimmed either way.
        String trimmed = name.trim();
        return trimmed.indexOf(':') < 0 && namespace != null && !namespace.isEmpty()
                ? namespace + ":" + trimmed : trimmed;
    }

    public static void register() {
        ResourceManagerHelper.get(class_3264.field_14190).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public class_2960 getFabricId() {
                return OriginsPowerfulPowers.id("power_tags");
            }

            @Override
            public void method_14491(class_3300 manager) {
                load(manager);
            }
        });
    }

    /** Reloads every tag from the tag files of all namespaces. */
    static void load(class_3300 manager) {
        // Both maps are rebuilt from scratch, so tags removed from data disappear on reload.
        TAGS.clear();
        SOURCES.clear();
        // Every pack that provides a namespace's file contributes to the tags.
        for (String namespace : manager.method_14487()) {
            class_2960 id = new class_2960(namespace, FILE);
            for (class_3298 resource : manager.method_14489(id)) {
                // A failing file is logged and skipped, and the other files still load. Entries it
                // added before the failure are kept.
                try (BufferedReader reader = resource.method_43039()) {
                    read(id, JsonParser.parseReader(reader));
                } catch (IOException | RuntimeException e) {
                    OriginsPowerfulPowers.LOGGER.error("[power tags] couldn't read {}: {}", id, e.getMessage());
                }
            }
        }
        if (!TAGS.isEmpty()) {
            OriginsPowerfulPowers.LOGGER.info("Origins: Powerful Powers: loaded {} power tag(s)", TAGS.size());
        }
    }

    private static void read(class_2960 file, JsonElement json) {
        if (!(json instanceof JsonObject object)) {
            throw new IllegalArgumentException("expected an object of \"tag\": [\"power\", ...] entries");
        }
        for (var tag : object.entrySet()) {
            if (tag.getValue() instanceof JsonArray values) {
                // Tag keys are qualified against the file's own namespace. Power values are not
                // qualified and must be written in full.
                String name = qualify(tag.getKey(), file.method_12836());
                List<Pattern> patterns = TAGS.computeIfAbsent(name, key -> new ArrayList<>());
                List<String> sources = SOURCES.computeIfAbsent(name, key -> new ArrayList<>());
                for (var value : values) {
                        // getAsString() throws on a non-string value, which ends the read of this
                        // file.
                        String written = value.getAsString().trim();
                        patterns.add(toPattern(written));
                        sources.add(written);
                }
            } else {
                OriginsPowerfulPowers.LOGGER.error("[power tags] {}: the tag {} isn't a list of power ids", file, tag.getKey());
            }
        }
    }

    /** Compiles a value: {@code *} globs anything, the rest matches literally. */
    private static Pattern toPattern(String value) {
        List<String> quoted = new ArrayList<>();
        // The -1 limit keeps trailing empty pieces. "my_pack:*" splits into "my_pack:" and "",
        // giving my_pack: followed by .* so the trailing star still matches anything.
        for (String literal : value.split("\\*", -1)) {
            quoted.add(Pattern.quote(literal));
        }
        // Patterns are used with matches(), so they must cover the whole id. "a:b*" does not match
        // "x:a:b".
        return Pattern.compile(String.join(".*", quoted));
    }

    /** Whether a tag of this name has been loaded. */
    public static boolean exists(String tag) {
        return TAGS.containsKey(tag);
    }

    /** Every loaded tag name, in load order. */
    public static Collection<String> tags() {
        // This is the live key view, so it reflects later reloads.
        return TAGS.keySet();
    }

    /** A tag's declared values as written (empty for an unknown tag). */
    public static List<String> entriesOf(String tag) {
        return SOURCES.getOrDefault(tag, List.of());
    }

    /** Whether {@code tag} covers a power id. Unknown tags match nothing. */
    public static boolean matches(String tag, class_2960 powerId) {
        // Ids are compared in their "namespace:path" string form.
        String id = powerId.toString();
        for (Pattern pattern : TAGS.getOrDefault(tag, List.of())) {
            if (pattern.matcher(id).matches()) {
                return true;
            }
        }
        return false;
    }

    /** The registry ids a tag covers, sorted. */
    public static List<String> powersIn(String tag) {
        List<String> powers = new ArrayList<>();
        // The registry ids are sorted by their string form before matching.
        PowerTypeRegistry.identifiers()
                .sorted(Comparator.comparing(class_2960::toString))
                .forEach(id -> {
                    if (matches(tag, id)) {
                        powers.add(id.toString());
                    }
                });
        return powers;
    }

    /** Every tag covering a power id, sorted — what one power is grouped under. */
    public static Collection<String> tagsOf(class_2960 powerId) {
        // The TreeSet yields tag names in alphabetical order rather than load order.
        Collection<String> found = new TreeSet<>();
        for (String tag : TAGS.keySet()) {
            if (matches(tag, powerId)) {
                found.add(tag);
            }
        }
        return found;
    }

    /**
     * Whether the holder has any power under the tag — active ones only unless told
     * otherwise.
     */
    public static boolean has(class_1297 entity, String tag, boolean includeInactive) {
        // An entity without a power component has no powers under any tag.
        return PowerHolderComponent.KEY.maybeGet(entity).map(component -> {
            for (Power power : component.getPowers()) {
                PowerType<?> type = power.getType();
                if ((includeInactive || power.isActive())
                        && matches(tag, type.getIdentifier())) {
                    return true;
                }
            }
            return false;
        }).orElse(false);
    }
}
