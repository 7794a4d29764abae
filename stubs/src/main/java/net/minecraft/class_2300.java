// Stand-in for Minecraft's EntitySelector (class_2300): a parsed player name, UUID or @s/@p/@a/@e/@r
// selector with [type=, name=, distance=, limit=, sort=] options, resolved against the server.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

public class class_2300 {
    private static final SimpleCommandExceptionType INVALID_NAME =
            new SimpleCommandExceptionType(BuiltInExceptions.message("Invalid name or UUID"));
    private static final DynamicCommandExceptionType UNKNOWN_SELECTOR =
            new DynamicCommandExceptionType(kind -> BuiltInExceptions.message("Unknown selector type '" + kind + "'"));
    private static final DynamicCommandExceptionType UNKNOWN_OPTION =
            new DynamicCommandExceptionType(option -> BuiltInExceptions.message("Unknown option '" + option + "'"));
    private static final DynamicCommandExceptionType BAD_VALUE =
            new DynamicCommandExceptionType(option -> BuiltInExceptions.message("Invalid value for option '" + option + "'"));

    private String playerName;
    private UUID uuid;
    private char kind;
    private int limit = Integer.MAX_VALUE;
    private String sort = "arbitrary";
    private boolean includesNonPlayers;
    private Predicate<class_1297> filter = entity -> true;
    private double minDistance = 0;
    private double maxDistance = Double.MAX_VALUE;

    public boolean includesNonPlayers() {
        return includesNonPlayers;
    }

    public boolean isSenderOnly() {
        return kind == 's';
    }

    public int getLimit() {
        return limit;
    }

    public static class_2300 parse(StringReader reader) throws CommandSyntaxException {
        class_2300 selector = new class_2300();
        int start = reader.getCursor();
        if (!reader.canRead() || reader.peek() != '@') {
            String token = reader.readUnquotedString();
            if (token.isEmpty() || token.length() > 16 && token.length() != 36) {
                reader.setCursor(start);
                throw INVALID_NAME.createWithContext(reader);
            }
            try {
                selector.uuid = token.length() == 36 ? UUID.fromString(token) : null;
            } catch (IllegalArgumentException e) {
                reader.setCursor(start);
                throw INVALID_NAME.createWithContext(reader);
            }
            selector.playerName = selector.uuid == null ? token : null;
            selector.includesNonPlayers = selector.uuid != null;
            selector.limit = 1;
            return selector;
        }
        reader.skip();
        selector.kind = reader.canRead() ? reader.read() : ' ';
        switch (selector.kind) {
            case 's', 'p', 'r' -> selector.limit = 1;
            case 'a' -> { }
            case 'e' -> selector.includesNonPlayers = true;
            default -> {
                reader.setCursor(start);
                throw UNKNOWN_SELECTOR.createWithContext(reader, "@" + selector.kind);
            }
        }
        selector.includesNonPlayers |= selector.kind == 's';
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            while (reader.canRead() && reader.peek() != ']') {
                selector.readOption(reader);
                if (reader.canRead() && reader.peek() == ',') {
                    reader.skip();
                }
            }
            reader.expect(']');
        }
        return selector;
    }

    private void readOption(StringReader reader) throws CommandSyntaxException {
        reader.skipWhitespace();
        int start = reader.getCursor();
        String option = reader.readUnquotedString();
        reader.skipWhitespace();
        reader.expect('=');
        reader.skipWhitespace();
        boolean negated = reader.canRead() && reader.peek() == '!';
        if (negated) {
            reader.skip();
        }
        int valueStart = reader.getCursor();
        StringBuilder text = new StringBuilder();
        // The value is taken raw up to the next comma or closing bracket, so quotes stay in it and
        // a comma always ends it; Minecraft reads the name option as a possibly quoted string.
        while (reader.canRead() && reader.peek() != ',' && reader.peek() != ']') {
            text.append(reader.read());
        }
        String value = text.toString().trim();
        try {
            switch (option) {
                case "type" -> {
                    class_2960 id = class_2960.method_12829(value);
                    // No registry check is made here: an unknown type id is accepted and just
                    // matches nothing, and #tags are not resolved, whereas Minecraft rejects an
                    // unknown entity type and accepts entity type tags.
                    String wanted = id == null ? value : id.toString();
                    Predicate<class_1297> type = entity -> class_1299.method_5890(entity.method_5864()).toString().equals(wanted);
                    and(negated ? type.negate() : type);
                    includesNonPlayers = negated || !wanted.equals("minecraft:player");
                }
                case "name" -> {
                    Predicate<class_1297> name = entity -> entity.method_5477().getString().equals(value);
                    and(negated ? name.negate() : name);
                }
                case "limit" -> limit = Integer.parseInt(value);
                case "sort" -> {
                    if (!List.of("nearest", "furthest", "random", "arbitrary").contains(value)) {
                        throw new IllegalArgumentException(value);
                    }
                    sort = value;
                }
                case "distance" -> {
                    int dots = value.indexOf("..");
                    String low = dots < 0 ? value : value.substring(0, dots);
                    String high = dots < 0 ? value : value.substring(dots + 2);
                    minDistance = low.isEmpty() ? 0 : Double.parseDouble(low);
                    maxDistance = high.isEmpty() ? Double.MAX_VALUE : Double.parseDouble(high);
                }
                // Only type, name, limit, sort and distance are known to this stub; other options
                // Minecraft supports, such as x, y, z, tag, team, scores, gamemode or nbt, end
                // here as unknown.
                default -> {
                    reader.setCursor(start);
                    throw UNKNOWN_OPTION.createWithContext(reader, option);
                }
            }
        } catch (IllegalArgumentException e) {
            reader.setCursor(valueStart);
            throw BAD_VALUE.createWithContext(reader, option);
        }
        if (negated && !option.equals("type") && !option.equals("name") || limit < 1) {
            reader.setCursor(valueStart);
            throw BAD_VALUE.createWithContext(reader, option);
        }
    }

    /**
     * Each option only adds one more test, so repeating name= or type= without ! is accepted here;
     * Minecraft refuses a second non-negated name or type option as not applicable.
     */
    private void and(Predicate<class_1297> test) {
        filter = filter.and(test);
    }

    /** The entities this selector names for the source, sorted and limited. */
    public List<class_1297> resolve(class_2168 source) {
        List<class_1297> found = new ArrayList<>();
        List<class_3222> players = source.method_9211().method_3760().method_14571();
        if (playerName != null) {
            for (class_3222 player : players) {
                if (player.method_7334().getName().equalsIgnoreCase(playerName)) {
                    found.add(player);
                }
            }
            return found;
        }
        if (kind == 's') {
            if (source.getEntity() != null) {
                found.add(source.getEntity());
            }
        } else if (uuid != null || kind == 'e') {
            // Entities of every world are gathered and, when distance is set, measured by raw
            // coordinates against the source; Minecraft limits a distance-filtered selector to the
            // source's own world.
            for (class_3218 world : source.method_9211().method_3738()) {
                for (class_1297 entity : world.method_27909()) {
                    if (uuid == null ? entity.method_5805() : entity.method_5667().equals(uuid)) {
                        found.add(entity);
                    }
                }
            }
        } else {
            for (class_3222 player : players) {
                if (kind == 'a' || player.method_5805()) {
                    found.add(player);
                }
            }
        }
        class_243 origin = source.getPosition();
        found.removeIf(entity -> {
            double distance = Math.sqrt(entity.method_19538().method_1025(origin));
            return !filter.test(entity) || distance < minDistance || distance > maxDistance;
        });
        Comparator<class_1297> nearest = Comparator.comparingDouble(entity -> entity.method_19538().method_1025(origin));
        switch (kind == 'p' && sort.equals("arbitrary") ? "nearest" : kind == 'r' ? "random" : sort) {
            case "nearest" -> found.sort(nearest);
            case "furthest" -> found.sort(nearest.reversed());
            case "random" -> Collections.shuffle(found);
            default -> { }
        }
        return found.size() > limit ? new ArrayList<>(found.subList(0, limit)) : found;
    }
}
