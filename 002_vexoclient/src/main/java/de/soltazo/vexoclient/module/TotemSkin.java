/*
 * Builds a resource pack in which the totem texture is the local player's skin, shrunk into a
 * 16x16 figure. Enabling the module or the first tick with a player starts build, which raises
 * both flags, downloads the skin and composes the image on a daemon thread. Back on the client
 * thread, it enables the pack and reloads only if the PNG bytes changed. The flags stop a second
 * build from starting while one is running, or again in the same session after one has started.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.gui.VexoToasts;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;

import net.minecraft.class_1011;
import net.minecraft.class_310;
import net.minecraft.class_3283;

/** Skin-Totem: das Totem trägt deinen eigenen Spieler-Skin als Textur.
 *
 *  Der Skin kommt über einen Skin-Dienst (crafatar, sonst mc-heads.net). Daraus
 *  wird eine 16x16-Figur zusammengesetzt und als Ressourcenpaket geschrieben,
 *  das die Totem-Textur ersetzt.
 */
public final class TotemSkin extends FeatureModule {

    public static final String PACK = "VexoClient-Totem";
    /**
     * The "file/" prefix plus the directory name is the id that setPack enables or disables and
     * that isOn looks for in the options list.
     */
    private static final String PACK_ID = "file/" + PACK;

    /**
     * Volatile because it is set on the client thread and read by tick, while the worker clears it
     * only through mc.execute.
     */
    private volatile boolean building;
    private boolean doneThisSession;

    TotemSkin() {
        super("skintotem", "Skin-Totem");
    }

    @Override
    public void onToggle(class_310 mc, boolean nowEnabled) {
        if (nowEnabled) {
            // Clearing the flag lets a re-enable rebuild; with no player yet, tick builds later
            // without a toast.
            doneThisSession = false;
            if (mc.field_1724 != null) build(mc, true);
        } else {
            setPack(mc, false);
        }
    }

    /** Baut das Paket einmal pro Sitzung, sobald ein Spieler da ist. */
    @Override
    public void tick(class_310 mc) {
        if (!enabled || doneThisSession || building || mc.field_1724 == null) return;
        build(mc, false);
    }

    private void build(class_310 mc, boolean announce) {
        // Both flags are set before the thread starts, so later ticks return early instead of
        // starting a second download.
        doneThisSession = true;
        building = true;
        UUID id = mc.field_1724.method_5667();
        Path dir = mc.method_1479().resolve(PACK);

        Thread t = new Thread(() -> {
            try {
                byte[] skin = download(id);
                // Figur in ein 16x16-Bild zusammensetzen, über eine temporäre
                // Datei als PNG schreiben und nur bei Änderung neu laden.
                try (class_1011 src = class_1011.method_4309(new ByteArrayInputStream(skin));
                     class_1011 out = new class_1011(16, 16, true)) {
                    compose(src, out);
                    Path tex = dir.resolve("assets/minecraft/textures/item/totem_of_undying.png");
                    Files.createDirectories(tex.getParent());
                    Path tmp = dir.resolve("totem.tmp.png");
                    out.method_4314(tmp);
                    byte[] png = Files.readAllBytes(tmp);
                    Files.deleteIfExists(tmp);
                    // Comparing with the existing file means an unchanged skin enables the pack
                    // without a full reload.
                    boolean changed = !Files.exists(tex)
                            || !Arrays.equals(Files.readAllBytes(tex), png);
                    Files.write(tex, png);

                    Files.writeString(dir.resolve("pack.mcmeta"),
                            "{\"pack\": {\"pack_format\": 34, \"supported_formats\": [34, 999],"
                                    + " \"min_format\": 34, \"max_format\": 999,"
                                    + " \"description\": \"VexoClient: Totem mit deinem Skin\"}}",
                            StandardCharsets.UTF_8);

                    // Pack switching and reloading run on the client thread; a module disabled
                    // meanwhile only clears building.
                    mc.execute(() -> {
                        building = false;
                        if (!enabled) return;
                        setPack(mc, true);
                        // The reload only runs when the pack is already listed in the options, so
                        // a freshly enabled, unchanged pack is not reloaded.
                        if (changed && isOn(mc)) mc.method_1521();
                        if (announce) VexoToasts.push(VexoToasts.Kind.INFO,
                                "Skin-Totem", "Dein Totem trägt jetzt deinen Skin.");
                    });
                }
            } catch (Exception e) {
                VexoClient.LOGGER.info("Skin-Totem: {}", e.toString());
                mc.execute(() -> {
                    building = false;
                    if (announce) VexoToasts.push(VexoToasts.Kind.ERROR, "Skin-Totem",
                            "Skin konnte nicht geladen werden - später nochmal.");
                });
            }
        }, "VexoClient-Skin-Totem");
        t.setDaemon(true);
        t.start();
    }

    private static boolean isOn(class_310 mc) {
        return mc.field_1690.field_1887.contains(PACK_ID);
    }

    private static void setPack(class_310 mc, boolean on) {
        try {
            class_3283 pm = mc.method_1520();
            pm.method_14445();
            // Options are written back only when enabling or disabling reports a change.
            boolean changed = on ? pm.method_49427(PACK_ID) : pm.method_49428(PACK_ID);
            if (changed) mc.field_1690.method_49598(pm);
        } catch (RuntimeException e) {
            VexoClient.LOGGER.warn("Skin-Totem: Ressourcenpaket nicht umschaltbar", e);
        }
    }

    /** Skin-PNG über einen Skin-Dienst, UUID ohne Bindestriche. Der zweite
     *  Dienst wird nur versucht, wenn der erste scheitert. */
    private static byte[] download(UUID id) throws Exception {
        String u = id.toString().replace("-", "");
        Exception last = null;
        for (String url : new String[]{
                "https://crafatar.com/skins/" + u,
                "https://mc-heads.net/skin/" + u}) {
            try {
                HttpURLConnection conn =
                        (HttpURLConnection) URI.create(url).toURL().openConnection();
                conn.setConnectTimeout(6000);
                conn.setReadTimeout(8000);
                conn.setRequestProperty("User-Agent", "VexoClient");
                try (var in = conn.getInputStream()) {
                    // At most 200,000 bytes are read. A body of 8 bytes or fewer moves on to the
                    // next service, and the finally block still disconnects.
                    byte[] data = in.readNBytes(200_000);
                    if (data.length <= 8) continue;
                    return data;
                } finally {
                    conn.disconnect();
                }
            } catch (Exception e) {
                last = e;
            }
        }
        // If every service failed, the last exception is rethrown. If both only returned too-short
        // bodies, last stays null and "kein Skin" is thrown.
        throw last == null ? new IllegalStateException("kein Skin") : last;
    }

    // --- Figur zusammensetzen ---------------------------------------------------

    private static int px(class_1011 s, int x, int y) {
        // Coordinates outside the image read as 0, which is fully transparent. A 64x32 skin's
        // overlay lookups at y+16 beyond row 31 therefore fall back to the base layer.
        return (x < 0 || y < 0 || x >= s.method_4307() || y >= s.method_4323())
                ? 0 : s.method_61940(x, y);
    }

    /** Overlay-Lage, wenn ihre Deckkraft über 128 liegt, sonst die Grundschicht;
     *  beides vollständig deckend. */
    private static int layered(class_1011 s, int x, int y, int ox, int oy) {
        // Niedrige Skins (unter 64 Pixel) haben keine Lage mit Versatz ab 32.
        int top = s.method_4323() < 64 && oy >= 32 ? 0 : px(s, x + ox, y + oy);
        // For example, an overlay alpha of 0x80 (128) is not above 128, so the base pixel wins;
        // either result is forced opaque.
        if ((top >>> 24) > 128) return top | 0xFF000000;
        return px(s, x, y) | 0xFF000000;
    }

    private static void part(class_1011 s, class_1011 o, int sx, int sy, int sw, int sh,
                             int dx, int dy, int dw, int dh, int ox, int oy) {
        for (int y = 0; y < dh; y++)
            for (int x = 0; x < dw; x++) {
                // This is nearest-neighbour scaling. For the torso (sw 8, dw 6), x=5 gives
                // 5*8/6=6, so u=26; Math.min keeps u inside the source rectangle.
                int u = sx + Math.min(sw - 1, x * sw / dw);
                int v = sy + Math.min(sh - 1, y * sh / dh);
                o.method_61941(dx + x, dy + y, layered(s, u, v, ox, oy));
            }
    }

    /** Setzt Kopf, Torso, Arme und Beine aus dem Skin verkleinert auf das
     *  16x16-Bild und zieht einen dunklen Rand um die Figur. */
    private static void compose(class_1011 s, class_1011 o) {
        boolean modern = s.method_4323() >= 64;
        // Leinwand leeren, ARGB 0 = völlig transparent.
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 16; x++)
                o.method_61941(x, y, 0);
        // Each call lists source x, y, w, h, then target x, y, w, h, then overlay offset. The head
        // covers target columns 4-11 and rows 0-7, with the hat read 32 pixels to the right.
        part(s, o, 8, 8, 8, 8, 4, 0, 8, 8, 32, 0);     // Kopf (+ Hut)
        part(s, o, 20, 20, 8, 12, 5, 8, 6, 5, 0, 16);  // Torso
        part(s, o, 44, 20, 4, 12, 2, 8, 3, 4, 0, 16);  // rechter Arm
        if (modern) {
            // The left arm's sleeve is at 36+16=52, and the left leg's overlay is at 20-16=4, both
            // in rows 52-63.
            part(s, o, 36, 52, 4, 12, 11, 8, 3, 4, 16, 0); // linker Arm
            part(s, o, 20, 52, 4, 12, 8, 13, 3, 3, -16, 0); // linkes Bein
        } else {
            // Alte Skins haben keine eigenen linken Gliedmaßen.
            part(s, o, 44, 20, 4, 12, 11, 8, 3, 4, 0, 16);
            // Legacy skins mirror nothing; the right arm and leg are simply reused on the left
            // side.
            part(s, o, 4, 20, 4, 12, 8, 13, 3, 3, 0, 16);
        }
        part(s, o, 4, 20, 4, 12, 5, 13, 3, 3, 0, 16);   // rechtes Bein
        // Dunkler Rand: transparente Pixel neben einem deckenden Pixel einfärben.
        final int black = 0xFF1B1B22; // ARGB
        // The snapshot keeps border pixels drawn in this pass from counting as opaque neighbours,
        // so the outline stays one pixel wide.
        int[] pixels = new int[16 * 16];
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 16; x++)
                pixels[y * 16 + x] = o.method_61940(x, y);
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 16; x++) {
                if (pixels[y * 16 + x] >>> 24 != 0) continue;
                // Only the four direct neighbours count, so diagonal corners of the figure stay
                // transparent.
                for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                    int nx = x + d[0], ny = y + d[1];
                    // Outside the canvas there is nothing to draw, so the head's top row at y=0
                    // gets no border above it.
                    if (nx < 0 || ny < 0 || nx >= 16 || ny >= 16) continue;
                    if (pixels[ny * 16 + nx] >>> 24 != 0) {
                        o.method_61941(x, y, black);
                        break;
                    }
                }
            }
    }
}
