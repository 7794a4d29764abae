// Stand-in for Minecraft's ResourceManager (class_3300): the files of the loaded packs. Folders reads pack
// folders laid out as <pack>/data/<namespace>/<path>; later packs come later in each list.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Resolves ids against an ordered list of pack folders: each id maps to
 * <pack>/<type>/<namespace>/<path>, and a file found in several packs gives one entry per pack, in
 * pack order.
 */
public interface class_3300 {
    Set<String> method_14487();

    /** Every copy of the file, one per pack that has it. */
    List<class_3298> method_14489(class_2960 id);

    /** Every file under the folder (ids as namespace:folder/rest) that passes the filter, with all its copies. */
    Map<class_2960, List<class_3298>> findAll(String folder, Predicate<class_2960> filter);

    final class Folders implements class_3300 {
        private final List<Path> packs;
        private final String type;

        public Folders(class_3264 type, List<Path> packs) {
            this.type = type.directory();
            this.packs = List.copyOf(packs);
        }

        public Set<String> method_14487() {
            Set<String> namespaces = new TreeSet<>();
            for (Path pack : packs) {
                try (Stream<Path> dirs = list(pack.resolve(type))) {
                    dirs.filter(Files::isDirectory).forEach(d -> namespaces.add(d.getFileName().toString()));
                }
            }
            return namespaces;
        }

        public List<class_3298> method_14489(class_2960 id) {
            List<class_3298> found = new ArrayList<>();
            for (Path pack : packs) {
                Path file = pack.resolve(type).resolve(id.method_12836()).resolve(id.method_12832());
                if (Files.isRegularFile(file)) found.add(new class_3298(pack.getFileName().toString(), file));
            }
            return found;
        }

        public Map<class_2960, List<class_3298>> findAll(String folder, Predicate<class_2960> filter) {
            Map<class_2960, List<class_3298>> found = new LinkedHashMap<>();
            for (Path pack : packs) {
                for (String namespace : method_14487()) {
                    Path root = pack.resolve(type).resolve(namespace);
                    Path dir = root.resolve(folder);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.walk(dir)) {
                        files.filter(Files::isRegularFile).sorted().forEach(file -> {
                            // The id keeps the folder as its path prefix, and backslashes become
                            // slashes so Windows paths give the same ids.
                            class_2960 id = class_2960.method_12829(namespace + ":" + root.relativize(file).toString().replace('\\', '/'));
                            if (id != null && filter.test(id)) {
                                found.computeIfAbsent(id, k -> new ArrayList<>()).add(new class_3298(pack.getFileName().toString(), file));
                            }
                        });
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
            }
            return found;
        }

        private static Stream<Path> list(Path dir) {
            try {
                return Files.isDirectory(dir) ? Files.list(dir) : Stream.empty();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
