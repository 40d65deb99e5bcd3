package de.soltazo.vexoclient.cosmetics;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;

import de.soltazo.vexoclient.VexoClient;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Bild-Kosmetiken: laedt die PNGs aus dem per {@code -Dvexoclient.icons} gesetzten Ordner als Texturen.
 *
 * <p>Ohne Pfad gibt es keine Bilder. Bilder werden erst beim ersten Abruf hochgeladen und gehalten;
 * aendert sich die index.json im Ordner, werden sie verworfen und neu geladen.</p>
 */
public final class CosmeticIcons {

    /** Geladenes, bereitstehendes Bild. */
    public record Icon(class_2960 id, int width, int height) {}

    /** item-id → fertig geladenes Icon. Leer, solange der Pfad fehlt. */
    private static final Map<String, Icon> LOADED = new ConcurrentHashMap<>();
    /** item-id → Zeitpunkt des letzten Fehlversuchs (Rate-Limit: erst nach 10 s erneut versuchen). */
    private static final Map<String, Long> MISSING = new ConcurrentHashMap<>();
    /** Zeitstempel der index.json, zuletzt erkannt. Aendert er sich, werden die Bilder neu geladen. */
    private static long indexStamp = -1;
    /**
     * Time of the last real stamp read. The initial 0 makes the first call read it.
     */
    private static long checkedAt;
    /**
     * Only the first load failure is logged. Later failures only end up in MISSING.
     */
    private static boolean warned;

    private CosmeticIcons() {}

    /** Ordner aus {@code -Dvexoclient.icons}, oder {@code null}, wenn keiner gesetzt oder ungueltig ist. */
    private static Path dir() {
        // An unset or blank property means there is no folder, so get() returns null for every
        // item.
        String prop = System.getProperty("vexoclient.icons", "").trim();
        if (prop.isEmpty()) return null;
        try { return Path.of(prop); } catch (RuntimeException e) { return null; }
    }

    /** Pruefen (hoechstens alle 3 s), ob die index.json seit dem letzten Mal veraendert wurde. */
    private static void checkIndex(Path d) {
        long now = System.currentTimeMillis();
        if (now - checkedAt < 3000) return;
        checkedAt = now;
        long stamp;
        try { stamp = Files.getLastModifiedTime(d.resolve("index.json")).toMillis(); }
        catch (Exception e) { stamp = 0; }
        if (stamp != indexStamp) {
            // -1 marks the very first check, when nothing is loaded yet. Only later changes free
            // textures.
            if (indexStamp != -1) clear(); // Index geaendert → Bilder frisch holen
            indexStamp = stamp;
            // Every change also lifts the 10 s block, so images are tried again at once.
            MISSING.clear();
        }
    }

    /** Liefert das Bild fuer eine Item-ID, oder {@code null} (kein Ordner / Bild fehlt / Laden fehlgeschlagen). */
    public static Icon get(String itemId) {
        Path d = dir();
        if (d == null || itemId == null) return null;
        checkIndex(d);
        Icon cached = LOADED.get(itemId);
        if (cached != null) return cached;
        Long missAt = MISSING.get(itemId);
        // Example: a miss at t=0 returns null without touching the disk until t=10000 ms.
        if (missAt != null && System.currentTimeMillis() - missAt < 10_000) return null;

        Path file = d.resolve(itemId + ".png");
        if (!Files.isRegularFile(file)) {
            MISSING.put(itemId, System.currentTimeMillis());
            return null;
        }
        try (InputStream in = Files.newInputStream(file)) {
            class_1011 image = class_1011.method_4309(in);
            // Zeichen, die in einem Ressourcen-Pfad nicht erlaubt sind, werden ersetzt
            String safe = itemId.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_");
            // Different item IDs can collapse to the same path, for example "A b" and "a_b" both
            // become "a_b".
            class_2960 id = class_2960.method_60655("vexoclient", "cosmetic_icon/" + safe);
            class_310.method_1551().method_1531().method_4616(id,
                new Smooth(() -> "VexoClient item " + itemId, image));
            // Width and height are never below 1, so dividing by them cannot hit zero.
            Icon icon = new Icon(id, Math.max(1, image.method_4307()), Math.max(1, image.method_4323()));
            LOADED.put(itemId, icon);
            return icon;
        } catch (Throwable t) {
            MISSING.put(itemId, System.currentTimeMillis());
            if (!warned) {
                warned = true;
                VexoClient.LOGGER.warn("Kosmetik-Bild {} konnte nicht geladen werden: {}", itemId, t.toString());
            }
            return null;
        }
    }

    /** Gibt alle geladenen Bilder frei. */
    public static void clear() {
        class_310 mc = class_310.method_1551();
        for (Icon icon : LOADED.values()) {
            // A release failing for one texture must not stop the others being released.
            try { mc.method_1531().method_4615(icon.id()); } catch (Throwable ignored) {}
        }
        LOADED.clear();
    }

    /**
     * {@link class_1043}, die mit einem linearen Sampler (ohne Mipmaps) gezeichnet wird, damit die Bilder
     * beim Skalieren weich bleiben.
     */
    private static final class Smooth extends class_1043 {
        Smooth(Supplier<String> label, class_1011 image) {
            super(label, image);
            try {
                // If this fails, the texture keeps the sampler the superclass constructor set.
                field_63613 = RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR);
        } catch (Throwable ignored) {}
        }
    }
}
