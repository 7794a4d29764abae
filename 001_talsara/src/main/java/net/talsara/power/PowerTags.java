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
import net.talsara.TooManyAttributes;

/**
 * Power tags read from tma_power_tags.json files. Each file is an object of
 * "tag": ["power id", ...] entries, where a * in a power id matches any text, for example:
 * <pre>
 * "moves_the_player": [
 *     "*:strength/*",
 *     "*:multijump/*"
 * ]
 * </pre>
 * A tag name without a namespace takes the namespace of the file it comes from.
 */
public final class PowerTags {
    /**
     * Looked up at the root of each namespace, for example "example:tma_power_tags.json".
     */
    private static final String FILE = "tma_power_tags.json";

    /** Power IDs as patterns, a * turns into .* */
    private static final Map<String, List<Pattern>> TAGS = new LinkedHashMap<>();

    /** Each tag's entries as they were written */
    private static final Map<String, List<String>> SOURCES = new LinkedHashMap<>();

    private PowerTags() {}

    /**
     * A tag's name as a data type. In JSON a name without a namespace
     * gets the namespace of the data being read.
     */
    public static final SerializableDataType<String> TAG_NAME = new SerializableDataType<>(
            String.class,
            (buffer, tag) -> buffer.method_10814(tag),
            buffer -> buffer.method_19772(),
            json -> qualify(json.getAsString(), SerializableData.CURRENT_NAMESPACE)
    );

    /** Adds the namespace to a tag name that has none: "leveling" read in "example" becomes "example:leveling". */
    static String qualify(String name, String writingNamespace) {
        // The name is trimmed first. A colon anywhere counts as a namespace. A null or empty
        // namespace leaves the bare name, so "leveling" read with no namespace stays "leveling".
        String tag = name.trim();
        boolean namespaced = tag.indexOf(':') >= 0;
        return !namespaced && writingNamespace != null && !writingNamespace.isEmpty()
                ? writingNamespace + ":" + tag
                : tag;
    }


    public static void register() {
        // Tags are rebuilt each time these resources reload.
        ResourceManagerHelper.get(class_3264.field_14190).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public class_2960 getFabricId() {
                return TooManyAttributes.id("power_tags");
            }

            @Override
            public void method_14491(class_3300 manager) {
                PowerTags.load(manager);
            }
        });
    }

    /**
     * Reads every tma_power_tags.json in the data packs,
     * each under its file's namespace.
     */
    static void load(class_3300 manager) {
        // Both maps are cleared together, so tags removed from the data packs vanish on reload.
        // The maps always share the same keys in the same order.
        TAGS.clear();
        SOURCES.clear();
        for (String namespace : manager.method_14487()) {
            class_2960 file = new class_2960(namespace, FILE);
            // Every copy of the file across packs is read. The same tag in several files appends
            // their entries in load order.
            for (class_3298 resource : manager.method_14489(file)) {
                try (BufferedReader reader = resource.method_43039()) {
                    read(file, JsonParser.parseReader(reader));
                } catch (IOException | RuntimeException e) {
                    TooManyAttributes.LOGGER.error("[power tags] couldn't read {}: {}", file, e.getMessage());
                }
            }
        }
        if (!TAGS.isEmpty()) {
            TooManyAttributes.LOGGER.info("Too Many Attributes: loaded {} power tag(s)", TAGS.size());
        }
    }

    private static void read(class_2960 file, JsonElement json) {
        if (!(json instanceof JsonObject object)) {
            throw new IllegalArgumentException("expected an object of \"tag\": [\"power\", ...] entries");
        }
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            // A tag that isn't an array is skipped, and the rest of the file is still read.
            if (!(entry.getValue() instanceof JsonArray values)) {
                TooManyAttributes.LOGGER.error("[power tags] {}: the tag {} isn't a list of power ids",
                        file, entry.getKey());
                continue;
            }
            // Tags without a namespace take the file's namespace
            String tag = qualify(entry.getKey(), file.method_12836());
            List<Pattern> patterns = TAGS.computeIfAbsent(tag, name -> new ArrayList<>());
            List<String> sources = SOURCES.computeIfAbsent(tag, name -> new ArrayList<>());
            for (JsonElement value : values) {
                // getAsString throws on a non-string entry. That ends this file through the catch
                // in load.
                String written = value.getAsString().trim();
                patterns.add(toPattern(written));
                sources.add(written);
            }
        }
    }

    /** Turns a power match like "*:strength/*" into a regex. Everything else is literal. */
    private static Pattern toPattern(String value) {
        List<String> quoted = new ArrayList<>();
        for (String part : value.split("\\*", -1)) {
            quoted.add(Pattern.quote(part));
        }
        return Pattern.compile(String.join(".*", quoted));
    }

    public static boolean exists(String tag) {return TAGS.containsKey(tag);}

    public static Collection<String> tags() {return TAGS.keySet();}

    /** Each entry of a tag as it's written, wildcards and all, or an empty list */
    public static List<String> entriesOf(String tag) {
        return SOURCES.getOrDefault(tag, List.of());
    }

    /** Does one power id fall under one tag. */
    public static boolean matches(String tag, class_2960 powerId) {
        String id = powerId.toString();
        // An unknown tag has no patterns, so nothing matches.
        for (Pattern pattern : TAGS.getOrDefault(tag, List.of())) {
            if (pattern.matcher(id).matches()) return true;
        }
        return false;
    }

    /** Every registered power id matched by a tag, sorted. */
    public static List<String> powersIn(String tag) {
        List<String> powers = new ArrayList<>();
        // Ids are sorted by their string form, so the list order is stable.
        PowerTypeRegistry.identifiers()
                .sorted(Comparator.comparing(class_2960::toString))
                .forEach(id -> {
                    if (matches(tag, id)) powers.add(id.toString());
                });
        return powers;
    }

    public static Collection<String> tagsOf(class_2960 powerId) {
        // The TreeSet sorts the tag names and drops duplicates.
        Collection<String> found = new TreeSet<>();
        for (String tag : TAGS.keySet()) {
            if (matches(tag, powerId)) found.add(tag);
        }
        return found;
    }

    /**
     * True if the entity has any power carrying the tag.
     * includeInactive also counts powers that are currently inactive.
     */
    public static boolean has(class_1297 entity, String tag, boolean includeInactive) {
        // An entity without a power component never has the tag.
        return PowerHolderComponent.KEY.maybeGet(entity).map(component -> {
            for (Power power : component.getPowers()) {
                PowerType<?> type = power.getType();
                if (matches(tag, type.getIdentifier()) && (includeInactive || power.isActive())) return true;
            }
            return false;
        }).orElse(false);
    }
}
