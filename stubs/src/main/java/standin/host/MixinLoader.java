// Stand-in for the Fabric Loader's class loading and mixin application (its Knot class loader):
// loads the game's and the mods' classes itself, passing every class's bytes through the Mixin
// transformer, after adding the mixin configs named in the mods' fabric.mod.json. The JDK and the
// libraries (LWJGL, Mixin and ASM, gson, slf4j, ...) come from the parent class loader.
//   standin.host.MixinLoader [args]   starts Host (the game's main) inside it;
//   standin.host.MixinLoader --check  starts the client without a window (Loader.start), force-loads
//                                     every mixin target and reports; exit code 1 if a mixin failed.
package standin.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinLoader extends ClassLoader {
    /** Packages the parent class loader keeps: the JDK, the libraries, and this loader itself. */
    private static final String[] PARENT_PACKAGES = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.w3c.", "org.xml.", "org.ietf.",
        "org.lwjgl.", "org.spongepowered.", "org.objectweb.asm.", "com.google.", "org.slf4j.",
        "org.joml.", "it.unimi.dsi.fastutil.", "org.vosk.", "org.junit.", "org.opentest4j.",
        "org.apiguardian.", "standin.host.MixinLoader"
    };

    /** A fabricloader version range with a lower bound: major, minor and patch of that bound. */
    private static final Pattern LOWER_BOUND = Pattern.compile("(?:>=|\\^|~|=)?(\\d+)\\.(\\d+)(?:\\.(\\d+))?.*");

    static volatile IMixinTransformer transformer;
    static MixinLoader instance;
    private static final List<String> configs = new ArrayList<>();

    static {
        registerAsParallelCapable();
    }

    private MixinLoader(ClassLoader parent) {
        super("standin-mixin", parent);
    }

    public static void main(String[] args) throws Throwable {
        boolean check = args.length > 0 && args[0].equals("--check");
        if (check) System.setProperty("mixin.debug.countInjections", "true");
        MixinLoader loader = start();
        Thread.currentThread().setContextClassLoader(loader);
        try {
            if (check) {
                Class.forName("standin.host.Loader", true, loader).getMethod("start").invoke(null);
                // A mixin or injector that does not apply throws out of the audit (the exit code is then 1 too).
                MixinEnvironment.getCurrentEnvironment().audit();
                boolean visited = Mixins.getUnvisitedCount() == 0;
                System.out.println("Mixin check " + (visited ? "passed: " : "failed: ") + String.join(", ", configs)
                        + (visited ? ": every mixin applied, every injector found its target" : ": not every config was applied"));
                System.exit(visited ? 0 : 1);
            }
            Class.forName("standin.host.Host", true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Boots Mixin with this host's service, adds every mod's mixin configs and enters the default phase. */
    static synchronized MixinLoader start() throws IOException, ReflectiveOperationException {
        if (instance != null) return instance;
        instance = new MixinLoader(MixinLoader.class.getClassLoader());
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        // The mods are found as the loader stand-in (FabricLoader) finds them: by their fabric.mod.json.
        Map<String, JsonObject> modOfConfig = new HashMap<>();
        // Only fabric.mod.json files on the class path count, whereas Fabric also finds mods in
        // the mods folder and in nested jars.
        Enumeration<URL> found = MixinLoader.class.getClassLoader().getResources("fabric.mod.json");
        while (found.hasMoreElements()) {
            try (var in = new InputStreamReader(found.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(in).getAsJsonObject();
                if (!mod.has("mixins")) continue;
                for (JsonElement e : mod.getAsJsonArray("mixins")) {
                    // The optional environment of an object entry is not read, so every config is
                    // added, whereas Fabric adds a client-only or server-only config only on that
                    // side.
                    String config = e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString();
                    Mixins.addConfiguration(config);
                    modOfConfig.put(config, mod);
                    configs.add(config);
                }
            }
        }
        // As the Fabric Loader does: each config names its mod and the Mixin behaviour the mod asked for.
        for (Config config : Mixins.getConfigs()) {
            JsonObject mod = modOfConfig.get(config.getName());
            if (mod == null) continue;
            config.getConfig().decorate(FabricUtil.KEY_MOD_ID, mod.get("id").getAsString());
            config.getConfig().decorate(FabricUtil.KEY_COMPATIBILITY, mixinCompat(mod));
        }
        // As the Fabric Loader does: the phase change is package-private in Mixin.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        return instance;
    }

    /**
     * The Fabric Loader's choice of Mixin compatibility: by the least fabricloader version the mod depends on (0.16.0
     * and newer: 0.14.0; 0.12.0 and newer: 0.10.0; no lower bound, as with "*": 0.9.2). Of the version forms this
     * reads ">=", "^", "~", "=" or a plain version; any other counts as no lower bound.
     */
    static int mixinCompat(JsonObject mod) {
        JsonObject depends = mod.getAsJsonObject("depends");
        JsonElement loader = depends == null ? null : depends.get("fabricloader");
        int least = -1;
        for (JsonElement range : loader == null ? List.<JsonElement>of() : loader.isJsonArray() ? loader.getAsJsonArray().asList() : List.of(loader)) {
            // Fabric parses the whole predicate, but this reads only a leading bound per range. A
            // range '>=0.16.0' followed by an upper bound counts as 0.16.0 (16000), and one
            // starting with '<' counts as no bound and returns 0.9.2 at once.
            Matcher m = LOWER_BOUND.matcher(range.getAsString().trim());
            if (!m.matches()) return FabricUtil.COMPATIBILITY_0_9_2;
            int v = Integer.parseInt(m.group(1)) * 1_000_000 + Integer.parseInt(m.group(2)) * 1000
                    + (m.group(3) == null ? 0 : Integer.parseInt(m.group(3)));
            least = least < 0 ? v : Math.min(least, v);
        }
        if (least >= 16_000) return FabricUtil.COMPATIBILITY_0_14_0;
        if (least >= 12_000) return FabricUtil.COMPATIBILITY_0_10_0;
        return FabricUtil.COMPATIBILITY_0_9_2;
    }

    static boolean ownsClass(String name) {
        // Knot goes by the jar a class comes from, but here the choice is by name prefix alone, so
        // every other class is loaded and transformed by this loader.
        for (String p : PARENT_PACKAGES) if (name.startsWith(p)) return false;
        return true;
    }

    /** The class file as it lies on the class path, untransformed; null if there is none. */
    static byte[] rawBytes(String name) throws IOException {
        try (InputStream in = MixinLoader.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!ownsClass(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes;
                try {
                    bytes = rawBytes(name);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                if (bytes == null) bytes = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
                if (bytes == null) throw new ClassNotFoundException(name);
                // Only Mixin transforms the bytes, whereas Knot first applies access wideners and
                // strips members marked for the other side.
                bytes = transformer.transformClassBytes(name, name, bytes);
                // No protection domain is passed, so the class's code source has no location,
                // whereas Knot gives it the location of its jar.
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }
}
