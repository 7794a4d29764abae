// Stand-in for Minecraft's ResourceType (class_3264): which pack folder resources come from (field_14190: "data").
package net.minecraft;

public enum class_3264 {
    field_14190("data");

    private final String directory;

    class_3264(String directory) {
        this.directory = directory;
    }

    public String directory() {
        return directory;
    }
}
