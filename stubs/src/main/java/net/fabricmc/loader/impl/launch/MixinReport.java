// Stand-in for Fabric Loader's mixin bookkeeping: which listed mixins applied to their targets, which failed.
package net.fabricmc.loader.impl.launch;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.extensibility.IMixinErrorHandler;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.service.IMixinAuditTrail;

public class MixinReport implements IMixinErrorHandler, IMixinAuditTrail {
    static final MixinReport INSTANCE = new MixinReport();
    private static final Map<String, List<String>> listed = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> applied = new ConcurrentHashMap<>();
    private static final Map<String, String> failed = new ConcurrentHashMap<>();

    static void list(String mixin, List<String> targets) {
        listed.put(mixin, targets);
    }

    static void fail(String mixin, String why) {
        failed.putIfAbsent(mixin, why);
    }

    /** A target class whose transformation threw: every listed mixin on it that did not already fail is failed. */
    static void targetFailed(String target, Throwable t) {
        listed.forEach((mixin, targets) -> {
            if (targets.contains(target)) fail(mixin, target + ": " + t);
        });
    }

    /** Listed mixin class name -> its target class names. */
    public static Map<String, List<String>> listed() {
        return new TreeMap<>(listed);
    }

    /** Listed mixin class name -> "applied", "pending" (a target not loaded yet) or "failed: why". */
    public static Map<String, String> status() {
        Map<String, String> out = new TreeMap<>();
        listed.forEach((mixin, targets) -> {
            String why = failed.get(mixin);
            if (why != null) out.put(mixin, "failed: " + why);
            else out.put(mixin, applied.getOrDefault(mixin, Set.of()).containsAll(targets) ? "applied" : "pending");
        });
        return out;
    }

    @Override
    public ErrorAction onPrepareError(IMixinConfig config, Throwable t, IMixinInfo mixin, ErrorAction action) {
        fail(mixin != null ? mixin.getClassName() : config.getName(), String.valueOf(t));
        return action;
    }

    @Override
    public ErrorAction onApplyError(String target, Throwable t, IMixinInfo mixin, ErrorAction action) {
        fail(mixin.getClassName(), target + ": " + t);
        return action;
    }

    @Override
    public void onApply(String className, String mixinInfo) {
        // mixinInfo reads "<config>:<name in the config's package> from mod <id>"
        String name = "." + mixinInfo.substring(mixinInfo.indexOf(':') + 1).split(" ")[0];
        for (String mixin : listed.keySet()) {
            if (mixin.endsWith(name)) applied.computeIfAbsent(mixin, k -> ConcurrentHashMap.newKeySet()).add(className);
        }
    }

    @Override public void onPostProcess(String className) { }
    @Override public void onGenerate(String className, String generatorName) { }
}
