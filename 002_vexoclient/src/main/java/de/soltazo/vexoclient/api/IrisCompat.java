package de.soltazo.vexoclient.api;

import de.soltazo.vexoclient.VexoClient;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Iris and Sodium are only reached by reflection, so this class loads without them. Every entry
 * point catches errors and returns false, "" or null.
 */
public final class IrisCompat {
	private IrisCompat() {}

	public static boolean available() {
		return FabricLoader.getInstance().isModLoaded("iris");
	}

	// ---- shaders-enabled toggle (public Iris API via reflection) ----------

	private static Object apiConfig() throws ReflectiveOperationException {
		Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
		Object inst = api.getMethod("getInstance").invoke(null);
		return inst.getClass().getMethod("getConfig").invoke(inst);
	}

	public static boolean shadersEnabled() {
		try {
			Object c = apiConfig();
			return (Boolean) c.getClass().getMethod("areShadersEnabled").invoke(c);
		} catch (Throwable t) {
			// Also false when Iris is missing or too old.
			return false;
		}
	}

	/** Toggles Iris. :returns true on success (false = Iris not available/recent enough). */
	public static boolean setEnabled(boolean on) {
		try {
			Object c = apiConfig();
			c.getClass().getMethod("setShadersEnabledAndApply", boolean.class).invoke(c, on);
			return true;
		} catch (Throwable t) {
			VexoClient.LOGGER.warn("Iris: Shader an/aus fehlgeschlagen: {}", t.toString());
			return false;
		}
	}

	// ---- shaderpack selection (Iris' own config, via reflection) ----------

	private static Object irisConfig() throws ReflectiveOperationException {
		Class<?> iris = Class.forName("net.irisshaders.iris.Iris");
		return iris.getMethod("getIrisConfig").invoke(null);
	}

	/** Currently selected shaderpack name ("" = none / built-in). */
	@SuppressWarnings("unchecked")
	public static String currentPack() {
		try {
			Object cfg = irisConfig();
			Object o = cfg.getClass().getMethod("getShaderPackName").invoke(cfg);
			// getShaderPackName may return an Optional or a plain value. Both are handled, and an
			// empty Optional gives "".
			if (o instanceof Optional<?>) return ((Optional<String>) o).map(Object::toString).orElse("");
			return o == null ? "" : o.toString();
		} catch (Throwable t) {
			return "";
		}
	}

	/** Selects a shaderpack (by file/folder name), enables shaders, applies. */
	public static boolean selectPack(String name) {
		try {
			Object cfg = irisConfig();
			cfg.getClass().getMethod("setShaderPackName", String.class).invoke(cfg, name);
			try {
				cfg.getClass().getMethod("setShadersEnabled", boolean.class).invoke(cfg, true);
			} catch (NoSuchMethodException ignored) {}
			// The name is set and saved before any reload runs.
			cfg.getClass().getMethod("save").invoke(cfg);
			// apply via Iris.reload() (no-arg) if present
			Class<?> iris = Class.forName("net.irisshaders.iris.Iris");
			for (Method m : iris.getMethods())
				if (m.getName().equals("reload") && m.getParameterCount() == 0) { m.invoke(null); return true; }
			// Returns true whether or not setEnabled succeeds.
			setEnabled(true); // fallback: at least enable
			return true;
		} catch (Throwable t) {
			VexoClient.LOGGER.warn("Iris: Shaderpaket waehlen fehlgeschlagen: {}", t.toString());
			return false;
		}
	}

	// ---- shaderpacks folder + import -------------------------------------

	public static Path packDir() {
		return FabricLoader.getInstance().getGameDir().resolve("shaderpacks");
	}

	/** Names of the installed packs (folders + .zip). */
	public static List<String> packs() {
		List<String> out = new ArrayList<>();
		Path d = packDir();
		if (!Files.isDirectory(d)) return out;
		try (Stream<Path> s = Files.list(d)) {
			s.forEach(p -> {
				String n = p.getFileName().toString();
				// Only directories and names ending in .zip (any case) count. If listing fails,
				// the names gathered so far are returned.
				if (Files.isDirectory(p) || n.toLowerCase(java.util.Locale.ROOT).endsWith(".zip")) out.add(n);
			});
		} catch (Exception ignored) {}
		out.sort(String.CASE_INSENSITIVE_ORDER);
		return out;
	}

	/** Imports a shaderpack (.zip or folder) from disk into shaderpacks/. :returns pack name or null. */
	public static String importPack(Path src) {
		try {
			String n = src.getFileName().toString();
			if (!Files.isDirectory(src) && !n.toLowerCase(java.util.Locale.ROOT).endsWith(".zip")) return null;
			Files.createDirectories(packDir());
			Path dst = packDir().resolve(n);
			// When the source already is the target, copying is skipped but the pack is still
			// selected.
			if (!dst.toAbsolutePath().normalize().equals(src.toAbsolutePath().normalize())) {
				if (Files.isDirectory(src)) {
					try (Stream<Path> walk = Files.walk(src)) {
						for (Path p : (Iterable<Path>) walk::iterator) {
							// Files.walk yields each directory before its contents, so target
							// folders exist before files are copied into them.
							Path t = dst.resolve(src.relativize(p).toString());
							if (Files.isDirectory(p)) Files.createDirectories(t);
							else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
						}
					}
				} else Files.copy(src, dst, StandardCopyOption.REPLACE_EXISTING);
			}
			// direkt waehlen + aktivieren
			if (available()) { setEnabled(true); selectPack(n); }
			// The name is returned even when Iris is not loaded.
			return n;
		} catch (Exception e) {
			return null;
		}
	}

	/** Builds Iris' shaderpack screen with `parent` as its parent screen. :returns the screen or null. */
	public static Object packScreen(Object parent, Class<?> screenClass) {
		try {
			Class<?> c = Class.forName("net.irisshaders.iris.gui.screen.ShaderPackScreen");
			// getConstructor needs a constructor whose parameter type is exactly screenClass.
			return c.getConstructor(screenClass).newInstance(parent);
		} catch (Throwable t) {
			return null;
		}
	}

	// ---- Sodium detection + video settings ---------------------------------

	public static boolean sodiumAvailable() {
		return FabricLoader.getInstance().isModLoaded("sodium");
	}

	/** Builds Sodium's video-settings screen with `parent` as its parent screen.
	 *  :param screenClass the screen type Sodium's factory or constructor takes.
	 *  :returns the screen or null. */
	public static Object sodiumScreen(Object parent, Class<?> screenClass) {
		// Known class names; each may offer a static factory(Screen) or a constructor(Screen).
		String[] names = {
				"net.caffeinemc.mods.sodium.client.gui.SodiumOptionsGUI",
				"net.caffeinemc.mods.sodium.client.gui.VideoSettingsScreen",
				"me.jellysquid.mods.sodium.client.gui.SodiumOptionsGUI",
		};
		// Names are tried in order, and the first that builds a screen wins. Any error moves on to
		// the next name.
		for (String cn : names)
			try {
				Class<?> c = Class.forName(cn);
				for (Method m : c.getMethods())
					if (Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 1
							&& m.getParameterTypes()[0].isAssignableFrom(screenClass)
							&& screenClass.isAssignableFrom(m.getReturnType()))
						return m.invoke(null, parent);
				for (Constructor<?> k : c.getConstructors())
					if (k.getParameterCount() == 1 && k.getParameterTypes()[0].isAssignableFrom(screenClass))
						return k.newInstance(parent);
			} catch (Throwable ignored) {}
		return null;
	}
}
