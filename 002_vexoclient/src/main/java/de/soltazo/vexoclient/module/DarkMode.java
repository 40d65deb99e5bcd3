/*
 * Builds a resource pack of darkened menu textures in the game's pack folder and switches it on
 * and off with the module. It can also draw container titles again in a light colour. tick marks
 * the module ready on its first call and builds only if no pack.mcmeta exists yet; onToggle and
 * the style setting go through rebuild, which turns an active pack off and waits for method_1521
 * before calling build. build lists texture ids on the calling thread, then darkens and writes
 * them on a daemon thread, and finally hands back to mc.execute to switch the pack on. The
 * volatile building flag keeps only one build running at a time.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.mixin.ContainerLabelAccessor;
import de.soltazo.vexoclient.mixin.HandledScreenAccessor;
import de.soltazo.vexoclient.settings.Setting;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_1011;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3283;
import net.minecraft.class_465;
import net.minecraft.class_466;
import net.minecraft.class_481;
import net.minecraft.class_490;

/**
 * Dunkler Modus: erzeugt aus den Texturen des Spiels ein Ressourcenpaket mit
 * abgedunkelten Menü-Texturen und schaltet es ein. Das Paket liegt im
 * Ressourcenpaket-Ordner des Spiels.
 */
public final class DarkMode extends FeatureModule {

    public static final String PACK = "VexoClient-DarkMode";
    /**
     * Pack id as isOn and setPack look it up in the pack list: the folder name PACK prefixed with
     * "file/".
     */
    private static final String PACK_ID = "file/" + PACK;

    /** Unter diesen Pfaden werden Texturen abgedunkelt. */
    private static final String[] FOLDERS = {
            "textures/gui/container", "textures/gui/sprites/container",
            "textures/gui/sprites/widget", "textures/gui/sprites/recipe_book",
            "textures/gui/sprites/popup", "textures/gui/sprites/toast",
            "textures/gui/sprites/advancements", "textures/gui/advancements",
            "textures/gui/sprites/statistics", "textures/gui/sprites/social_interactions",
            "textures/gui/book.png", "textures/gui/demo_background.png",
            "textures/gui/recipe_book.png"
    };

    /** Bleibt farbig: Fortschritt, Flammen, Füllstände, Herzen, Häkchen, Glanz. */
    private static final String[] KEEP = {
            "progress", "lit", "flame", "fuel", "bubbles", "blaze", "brew",
            "arrow", "heart", "experience", "checkmark", "enchanted", "glint",
            "error", "lock", "trim"
    };

    /**
     * mapColor treats 1 and 2 specially and any other value as the plain dark look.
     */
    private int style = 0; // 0 Dunkel, 1 Sehr dunkel (OLED), 2 Vexo (lila)
    /** Titel in den Inventaren hell zeigen (hilft auf den dunklen Flächen). */
    public boolean lightTitles = true;

    /**
     * Set before a build starts and cleared only in the main-thread callback at the end of build,
     * which is why it is volatile. While it is set, rebuild returns at once.
     */
    private volatile boolean building;
    /**
     * False until the first tick; until then onToggle and the style setting switch nothing.
     */
    private boolean ready;
    /**
     * Style the pack on disk was built with, or -1 when unknown; a style change rebuilds only if
     * the new style differs from this one.
     */
    private int builtStyle = -1;

    DarkMode() {
        super("darkmode", "Dark Mode");
        // Static handle so titlesActive, called from the render callbacks, can reach the module's
        // state.
        instance = this;
        addSetting(Setting.choice("style", "Stil",
                new String[]{"Dunkel", "Sehr dunkel (OLED)", "Vexo (lila)"},
                () -> style, v -> {
            style = v;
            // Rebuilds at once on a style change, but only after the first tick, while enabled,
            // and when the chosen style differs from the one on disk.
            if (ready && enabled && builtStyle != v) rebuild(class_310.method_1551(), true);
        }));
        addSetting(Setting.toggle("titles", "Titel in Inventaren hell", () -> lightTitles, v -> lightTitles = v)
                .tip("Zeichnet z. B. \u201eKiste\u201c und \u201eInventar\u201c hell, damit man sie auf dunklem Grund lesen kann."));
    }

    private static DarkMode instance;

    /** Registriert den Titel-Zeichner für Container-Menüs. */
    public static void registerHooks() {
        // Runs for every screen once it is set up; only class_465 screens that are neither
        // class_481 nor class_466 get the after-render title drawer.
        ScreenEvents.AFTER_INIT.register((mc, screen, w, h) -> {
            if (!(screen instanceof class_465<?> hs)
                    || screen instanceof class_481
                    || screen instanceof class_466) return;
            ScreenEvents.afterRender(screen).register(
                    (s, ctx, mx, my, delta) -> {
                        // Checked on every frame, so toggling the module or the titles setting
                        // takes effect without reopening the screen.
                        if (!titlesActive()) return;
                        // Any Throwable from the accessor casts or the drawing is caught and
                        // ignored, so the screen still renders with its normal labels.
                        try {
                            ContainerLabelAccessor la = (ContainerLabelAccessor) hs;
                            HandledScreenAccessor ha = (HandledScreenAccessor) hs;
                            int x = ha.vexo$getX();
                            int y = ha.vexo$getY();
                            // Draws over what the screen already rendered, at the screen position
                            // plus the label offset read through the accessors.
                            ctx.method_51439(mc.field_1772, hs.method_25440(),
                                    x + la.vexo$titleX(), y + la.vexo$titleY(), 0xFFE6E4F0, false);
                            // class_490 screens get only the first title; the other matching
                            // screens also get the second label from vexo$invTitle.
                            if (!(screen instanceof class_490)) {
                                ctx.method_51439(mc.field_1772, la.vexo$invTitle(),
                                        x + la.vexo$invX(), y + la.vexo$invY(), 0xFFE6E4F0, false);
                            }
                        } catch (Throwable ignored) {
                        }
                    });
        });
    }

    public static boolean titlesActive() {
        DarkMode d = instance;
        return d != null && d.enabled && d.lightTitles;
    }

    @Override
    public void onToggle(class_310 mc, boolean nowEnabled) {
        if (!ready) return; // vor dem ersten Tick nichts umschalten
        if (nowEnabled) {
            // Turning on always rebuilds, so the pack matches the current style even if one is
            // already on disk.
            rebuild(mc, true);
        } else {
            // Turning off only removes the pack from the enabled list and calls method_1521; the
            // files on disk are kept.
            setPack(mc, false);
            mc.method_1521();
        }
    }

    @Override
    public void tick(class_310 mc) {
        // Only the first tick does any work; ready then stays true.
        if (ready) return;
        ready = true;
        if (!enabled) return;
        // Beim Start nur bauen, wenn noch kein Paket liegt.
        if (!Files.exists(mc.method_1479().resolve(PACK).resolve("pack.mcmeta"))) {
            rebuild(mc, false);
        } else {
            // An existing pack is taken to match the current style, so picking that style later
            // does not rebuild.
            builtStyle = style;
        }
    }

    private void rebuild(class_310 mc, boolean announce) {
        // A request made while a build is running is dropped here; build's callback picks up a
        // style that changed in the meantime.
        if (building) return;
        building = true;
        boolean wasOn = isOn(mc);
        // An active pack is switched off first, and build runs through mc.execute only after the
        // future from method_1521 completes, so the textures read in build do not come from this
        // pack.
        if (wasOn) {
            setPack(mc, false);
            mc.method_1521().thenRun(() -> mc.execute(() -> build(mc, announce)));
        } else {
            build(mc, announce);
        }
    }

    private void build(class_310 mc, boolean announce) {
        // Style is captured once; both the worker and the final callback use this copy.
        int st = style;
        Path dir = mc.method_1479().resolve(PACK);

        // Texturliste im Hauptthread einsammeln (Ressourcenverwaltung ist dort).
        List<class_2960> ids = new ArrayList<>();
        // Entries ending in .png name a single texture and are added as they are; the other
        // entries are folders listed through method_14488, keeping only .png paths.
        for (String f : FOLDERS) {
            if (f.endsWith(".png")) {
                ids.add(class_2960.method_60655("minecraft", f));
            } else {
                ids.addAll(mc.method_1478()
                        .method_14488(f, id -> id.method_12832().endsWith(".png")).keySet());
            }
        }

        Thread t = new Thread(() -> {
            int done = 0;
            try {
                // The previous pack is deleted first, so textures that the new style leaves
                // unchanged do not stay behind.
                clear(dir);
                for (class_2960 id : ids) {
                    // Only the "minecraft" namespace is processed, and any texture whose file name
                    // matches KEEP is skipped.
                    if (!"minecraft".equals(id.method_12836()) || keep(id.method_12832())) continue;
                    // Any failure reading or writing one image is ignored and that texture is left
                    // out of the pack.
                    try (InputStream in = mc.method_1478().open(id);
                         class_1011 img = class_1011.method_4309(in)) {
                        // Only images that darken actually changed are written, so untouched
                        // textures are not part of the pack.
                        if (darken(img, st)) {
                            Path out = dir.resolve("assets/minecraft/" + id.method_12832());
                            Files.createDirectories(out.getParent());
                            img.method_4314(out);
                            // .mcmeta erhalten (Folgebilder, Skalierung …), fehlt sie: egal.
                            class_2960 meta = class_2960.method_60655("minecraft", id.method_12832() + ".mcmeta");
                            try (InputStream m = mc.method_1478().open(meta)) {
                                Files.write(dir.resolve("assets/minecraft/" + meta.method_12832()),
                                        m.readAllBytes());
                            } catch (Exception ignored) {
                            }
                            done++;
                        }
                    } catch (Exception ignored) {
                    }
                }
                // Written after all textures, and tick later treats its presence as an existing
                // pack. If clear or this write throws, the error is logged and the callback still
                // runs.
                Files.writeString(dir.resolve("pack.mcmeta"),
                        "{\"pack\": {\"pack_format\": 34, \"supported_formats\": [34, 999], "
                                + "\"min_format\": 34, \"max_format\": 999, "
                                + "\"description\": \"VexoClient: Dark Mode\"}}",
                        StandardCharsets.UTF_8);
            } catch (Exception e) {
                VexoClient.LOGGER.warn("Dark Mode: Paket nicht gebaut: {}", e.toString());
            }
            int count = done;
            // Back on the main thread, the flag is cleared and builtStyle is set before the
            // checks, so a follow-up rebuild is not blocked.
            mc.execute(() -> {
                building = false;
                builtStyle = st;
                if (!enabled) return; // inzwischen ausgeschaltet
                // If the style changed during the build, it starts over with the new style instead
                // of enabling a pack in the old one.
                if (style != st) {
                    rebuild(mc, announce);
                    return;
                }
                setPack(mc, true);
                mc.method_1521();
                // The toast reports the number of written textures, or shows an error toast when
                // none were written.
                if (announce) {
                    VexoToasts.push(count > 0 ? VexoToasts.Kind.SUCCESS : VexoToasts.Kind.ERROR,
                            "Dark Mode",
                            count > 0 ? count + " Men\u00fc-Texturen abgedunkelt." : "Keine Texturen gefunden.");
                }
            });
        }, "VexoClient-DarkMode");
        // A daemon thread does not keep the JVM running at exit.
        t.setDaemon(true);
        t.start();
    }

    private static boolean keep(String path) {
        // Matches substrings of the lowercased file name only, e.g. lit_progress.png is kept
        // because it contains "progress".
        String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
        for (String k : KEEP) if (name.contains(k)) return true;
        return false;
    }

    private static void clear(Path dir) throws Exception {
        if (!Files.exists(dir)) return;
        try (var s = Files.walk(dir)) {
            // Reverse path order puts every entry before the folder that holds it, so each folder
            // is already empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) {
                Files.deleteIfExists(p);
            }
        }
    }

    /** Bildet Grautöne per Tonwert-Kurve auf dunkle Töne ab. true = geändert. */
    static boolean darken(class_1011 img, int st) {
        boolean changed = false;
        for (int y = 0; y < img.method_4323(); y++) {
            for (int x = 0; x < img.method_4307(); x++) {
                int c = img.method_61940(x, y);
                int a = c >>> 24;
                // Fully transparent pixels are skipped; mapColor keeps the alpha of all other
                // pixels.
                if (a == 0) continue;
                int n = mapColor(c, st);
                // Only differing pixels are written back; the result tells build whether to save
                // the image.
                if (n != c) {
                    img.method_61941(x, y, n);
                    changed = true;
                }
            }
        }
        return changed;
    }

    /** [hell, dunkel] Stützpunkte zwischen Schwarz und Weiß. */
    private static final int[][] CURVE = {
            {0, 0}, {55, 30}, {85, 20}, {110, 30}, {139, 27}, {160, 38}, {198, 46},
            {219, 58}, {255, 82}
    };

    static int mapColor(int c, int st) {
        int a = c >>> 24;
        int r = (c >> 16) & 0xFF;
        int g = (c >> 8) & 0xFF;
        int b = c & 0xFF;
        int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        // Farbige Pixel bleiben, nur Grautöne werden abgedunkelt.
        if (max > 0 && (float) (max - min) / max > 0.12f) return c;
        // Brightness is the plain average of the three channels.
        int l = (r + g + b) / 3;
        int v = 0;
        // Takes the first curve point whose light value is at least l and interpolates linearly
        // from the point before it, using integer division. Example: l=128 lies between {110,30}
        // and {139,27}, giving 30 + (-3*18)/29 = 30 - 1 = 29.
        for (int i = 1; i < CURVE.length; i++) {
            if (l <= CURVE[i][0]) {
                int[] p = CURVE[i - 1];
                int[] q = CURVE[i];
                v = p[1] + (q[1] - p[1]) * (l - p[0]) / Math.max(1, q[0] - p[0]);
                break;
            }
        }
        // With l=128, style 1 turns 29 into 29*6/10 = 17.
        if (st == 1) v = v * 6 / 10; // deutlich stärker abgedunkelt
        int nr = v, ng = v, nb = v + 3; // leicht bläulicher Farbton
        if (st == 2) { nr = v + 4; ng = v; nb = v + 12; } // Vexo-Lila
        // Each channel is capped at 255 and the original alpha is put back. For v=29, style 0
        // gives (29,29,32) and style 2 gives (33,29,41).
        return (a << 24) | (Math.min(255, nr) << 16) | (Math.min(255, ng) << 8) | Math.min(255, nb);
    }

    private static boolean isOn(class_310 mc) {
        // True when the options' pack list already contains PACK_ID.
        return mc.field_1690.field_1887.contains(PACK_ID);
    }

    private static void setPack(class_310 mc, boolean on) {
        try {
            class_3283 pm = mc.method_1520();
            // method_14445 is called before the id is enabled or disabled. The manager is passed
            // to method_49598 only when that call reports a change, and a RuntimeException is
            // logged instead of thrown.
            pm.method_14445();
            boolean changed = on ? pm.method_49427(PACK_ID) : pm.method_49428(PACK_ID);
            if (changed) mc.field_1690.method_49598(pm);
        } catch (RuntimeException e) {
            VexoClient.LOGGER.warn("Dark Mode: Ressourcenpaket nicht umschaltbar", e);
        }
    }
}
