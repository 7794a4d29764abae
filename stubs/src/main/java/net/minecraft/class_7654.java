// Stand-in for Minecraft's ResourceFinder (class_7654): the files of one kind in a data folder, e.g.
// data/<ns>/effects/<name>.json as the id <ns>:<name>.
package net.minecraft;

import java.util.List;
import java.util.Map;

public class class_7654 {
    private final String folder;
    private final String extension;

    private class_7654(String folder, String extension) {
        this.folder = folder;
        this.extension = extension;
    }

    /** JSON files in the folder. */
    public static class_7654 method_45114(String folder) {
        return new class_7654(folder, ".json");
    }

    /** Every matching file with all its copies, keyed by its path id (namespace:folder/name.json). */
    public Map<class_2960, List<class_3298>> method_45116(class_3300 resources) {
        return resources.findAll(folder, id -> id.method_12832().endsWith(extension));
    }

    /** The id a path id stands for: folder and extension dropped. */
    public class_2960 method_45115(class_2960 path) {
        String p = path.method_12832();
        return new class_2960(path.method_12836(), p.substring(folder.length() + 1, p.length() - extension.length()));
    }
}
