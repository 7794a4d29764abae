// Stand-in for Styled Nicknames' per-player nickname holder: a plain nickname per player.
package eu.pb4.stylednicknames;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class NicknameHolder {
    private static final Map<UUID, NicknameHolder> HOLDERS = new ConcurrentHashMap<>();

    private volatile String nickname;

    public static NicknameHolder of(class_3222 player) {
        return HOLDERS.computeIfAbsent(player.method_5667(), id -> new NicknameHolder());
    }

    public void styledNicknames$set(String nickname) {
        this.nickname = nickname;
    }

    /** The nickname as text, or null when none is set. */
    public class_2561 styledNicknames$getParsed() {
        String name = nickname;
        return name == null ? null : class_2561.method_43470(name);
    }
}
