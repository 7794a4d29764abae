// Stand-in for Fabric Loader's launcher: a Java agent that applies the mods' mixin configs with sponge-mixin
// to every class the app class loader loads (-javaagent:<stubs jar>, -Dtma.side=client for the client mixins).
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.ISyntheticClassRegistry;

/**
 * Fabric Loader applies mixins inside its own class loader, not through a Java agent; here the
 * agent transforms only classes whose defining loader is the system class loader.
 */
public class MixinAgent implements ClassFileTransformer {
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
        "org/objectweb/", "com/google/", "org/junit/", "org/opentest4j/", "org/apache/", "org/slf4j/",
        "net/fabricmc/loader/"};
    private static volatile boolean active;
    private final IMixinTransformer transformer;
    private final ClassLoader appLoader = ClassLoader.getSystemClassLoader();
    private final Instrumentation inst;
    private final Set<String> synthetic = ConcurrentHashMap.newKeySet();

    private MixinAgent(IMixinTransformer transformer, Instrumentation inst) {
        this.transformer = transformer;
        this.inst = inst;
    }

    public static boolean isActive() {
        return active;
    }

    public static void premain(String args, Instrumentation inst) throws Exception {
        MixinBootstrap.init();
        for (Map.Entry<String, String> config : FabricLoaderImpl.INSTANCE.mixinConfigs().entrySet()) {
            Mixins.addConfiguration(config.getKey());
            listMixins(config.getKey());
            for (Config c : Mixins.getConfigs()) {
                if (c.getName().equals(config.getKey())) c.getConfig().decorate(FabricUtil.KEY_MOD_ID, config.getValue());
            }
        }
        Mixins.registerErrorHandlerClass(MixinReport.class.getName());
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        inst.addTransformer(new MixinAgent(TmaMixinService.transformerFactory.createTransformer(), inst));
        active = true;
    }

    /** Reads a mixin config the way sponge-mixin will, so each listed mixin and its targets can be reported. */
    private static void listMixins(String configName) throws Exception {
        TmaMixinService service = new TmaMixinService();
        JsonObject config;
        try (InputStream in = service.getResourceAsStream(configName)) {
            if (in == null) throw new IllegalStateException("mixin config not found on the class path: " + configName);
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String pkg = config.get("package").getAsString();
        List<String> lists = new ArrayList<>(List.of("mixins", TmaMixinService.isClient() ? "client" : "server"));
        for (String list : lists) {
            if (!config.has(list)) continue;
            for (JsonElement e : config.getAsJsonArray(list)) {
                String mixin = pkg + "." + e.getAsString();
                List<String> targets = new ArrayList<>();
                try {
                    ClassNode node = service.getClassNode(mixin, false, 0);
                    for (AnnotationNode a : node.invisibleAnnotations == null ? List.<AnnotationNode>of() : node.invisibleAnnotations) {
                        if (!a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;") || a.values == null) continue;
                        for (int i = 0; i < a.values.size(); i += 2) {
                            if (!a.values.get(i).equals("value") && !a.values.get(i).equals("targets")) continue;
                            for (Object v : (List<?>) a.values.get(i + 1)) {
                                if (v instanceof Type t) targets.add(t.getClassName());
                                else if (v instanceof String s) targets.add(s.replace('/', '.'));
                            }
                        }
                    }
                } catch (ClassNotFoundException ex) {
                    MixinReport.fail(mixin, "mixin class not found");
                }
                MixinReport.list(mixin, targets);
            }
        }
    }

    /** Loads (without initialising) every target of every listed mixin, so all of them get applied now. */
    public static Map<String, String> applyAll() {
        for (List<String> targets : MixinReport.listed().values()) {
            for (String target : targets) {
                try {
                    Class.forName(target, false, ClassLoader.getSystemClassLoader());
                } catch (ClassNotFoundException | LinkageError e) {
                    MixinReport.targetFailed(target, e);
                }
            }
        }
        return MixinReport.status();
    }

    /** Classes a mixin brings along (its anonymous classes) are generated: those the class names go on the class path in a jar. */
    private void addSyntheticClasses(byte[] bytes) throws IOException {
        // Fabric Loader's class loader produces a mixin's generated classes when they are asked
        // for; here they are written to a temporary jar that is appended to the system class path
        // instead.
        ClassReader reader = new ClassReader(bytes);
        char[] buf = new char[reader.getMaxStringLength()];
        ISyntheticClassRegistry registry = transformer.getExtensions().getSyntheticClassRegistry();
        File jar = null;
        JarOutputStream out = null;
        for (int i = 1; i < reader.getItemCount(); i++) {
            int offset = reader.getItem(i);
            if (offset == 0 || reader.readByte(offset - 1) != 7) continue;
            String name = reader.readUTF8(offset, buf);
            if (registry.findSyntheticClass(name) == null || !synthetic.add(name)) continue;
            if (out == null) {
                jar = File.createTempFile("tma-synthetic", ".jar");
                jar.deleteOnExit();
                out = new JarOutputStream(new FileOutputStream(jar));
            }
            out.putNextEntry(new ZipEntry(name + ".class"));
            out.write(transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name.replace('/', '.')));
        }
        if (out == null) return;
        out.close();
        inst.appendToSystemClassLoaderSearch(new JarFile(jar));
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (loader != appLoader || className == null || redefined != null) return null;
        for (String prefix : SKIPPED) {
            if (className.startsWith(prefix)) return null;
        }
        String name = className.replace('/', '.');
        TmaMixinService.loadedClasses.add(name);
        try {
            byte[] out = transformer.transformClassBytes(name, name, bytes);
            if (out == bytes) return null;
            addSyntheticClasses(out);
            return out;
        } catch (Throwable t) {
            MixinReport.targetFailed(name, t);
            System.err.println("[mixin] " + name + " left untransformed: " + t);
            return null;
        }
    }
}
