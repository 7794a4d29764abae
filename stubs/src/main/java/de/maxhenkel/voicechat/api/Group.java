// Stand-in for Simple Voice Chat's voice group.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public class Group {
    private final UUID id = UUID.randomUUID();
    private final String name;

    public Group(String name) {
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
