package de.soltazo.vexoclient.config;

import de.soltazo.vexoclient.VexoClient;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Speicherort fuer Einstellungen UND Daten. Ohne Override: der normale Fabric-config-Ordner.
 * Mit dem optionalen Java-Property {@code -Dvexoclient.shared=PFAD} wandern die "shared"-Dateien
 * (z.B. hud-profiles.json) in diesen Ordner statt ins Profil-Verzeichnis.
 */
public final class VexoPaths {

    /**
     * Volatile so the unlocked read in shared() sees a fully set path.
     */
    private static volatile Path shared;

    private VexoPaths() {}

    /** Pfad in der Profil-Konfiguration (config/&lt;datei&gt;). */
    public static Path local(String name) {
        return FabricLoader.getInstance().getConfigDir().resolve(name);
    }

    /** Verzeichnis fuer gemeinsam geteilte Dateien (Einstellungen, Daten). */
    public static Path shared() {
        Path d = shared;
        if (d != null) {
            return d;
        }
        synchronized (VexoPaths.class) {
            if (shared == null) {
                Path dir = null;
                // The property is read only once; later changes have no effect during this run.
                String p = System.getProperty("vexoclient.shared", "").trim();
                if (!p.isEmpty()) {
                    try {
                        dir = Path.of(p).toAbsolutePath().normalize();
                        Files.createDirectories(dir);
                    } catch (Exception e) {
                        VexoClient.LOGGER.warn("Gemeinsamer Einstellungs-Ordner '{}' nicht nutzbar - nutze den Profil-Ordner", p, e);
                        dir = null;
                    }
                }
                // Never null after this; the choice stays fixed for the process.
                shared = dir != null ? dir : FabricLoader.getInstance().getConfigDir();
            }
            return shared;
        }
    }

    /** {@code true}, wenn ein gemeinsamer Ordner aktiv ist (nicht der Profil-Ordner). */
    public static boolean isShared() {
        // Both sides are normalized, so a property pointing at the config folder counts as not
        // shared.
        Path cfg = FabricLoader.getInstance().getConfigDir().toAbsolutePath().normalize();
        return !shared().toAbsolutePath().normalize().equals(cfg);
    }

    /** Schreibpfad fuer eine gemeinsame Datei. */
    public static Path file(String name) {
        return shared().resolve(name);
    }

    /**
     * Lesepfad fuer eine gemeinsame Datei: der gemeinsame Ordner hat Vorrang, aber solange dort
     * (noch) nichts liegt und eine Profil-Datei existiert, wird diese gelesen.
     */
    public static Path read(String name) {
        Path f = file(name);
        // The profile file is used only while the shared one is missing; if neither exists, the
        // shared path is returned.
        if (!Files.exists(f)) {
            Path l = local(name);
            if (Files.exists(l)) {
                return l;
            }
        }
        return f;
    }
}
