// Stand-in for Simple Voice Chat's voice group.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public class Group {
    private final UUID id = UUID.randomUUID();

    public UUID getId() {
        return id;
    }
}
