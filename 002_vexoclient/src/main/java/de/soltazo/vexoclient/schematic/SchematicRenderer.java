/*
 * Draws an in-world preview of a loaded build plan, along with corner selections, the block under
 * the crosshair, printer and focus markers and the AreaBot overlay. The only entry points are
 * tick, which is called from outside, and the render hook that register installs. At most every
 * fourth call, tick rebuilds an immutable Snapshot of nearby plan blocks from BuildVerifier and
 * Placement data. The hook reads that snapshot on each frame. Ghost quads for missing blocks and
 * per-block status boxes are drawn from it through draw, which flushes each batch straight away.
 * The model quads for each block state are cached in GHOSTS and rebuilt when the model object for
 * that state changes.
 */
package de.soltazo.vexoclient.schematic;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.module.AreaBot;
import de.soltazo.vexoclient.module.BlockOutline;
import de.soltazo.vexoclient.module.SchematicModule;
import de.soltazo.vexoclient.printer.Printer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_1087;
import net.minecraft.class_10889;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4722;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_777;

/**
 * Bauplan-Vorschau in der Welt:
 *  • "Ghost": fehlende Blöcke als halbtransparentes Modell (optional leicht getönt),
 *  • Kasten um jeden Block: rot = fehlt, violett = falsch, orange = Zustand falsch,
 *    grün = fertig,
 *  • Gesamt-Quader der Build-Zone.
 */
public final class SchematicRenderer {

    /**
     * Texture for the filled-box layer that boxLayer() creates lazily, keyed by namespace and
     * path.
     */
    private static final class_2960 WHITE = class_2960.method_60655("vexoclient", "textures/cosmetics/white.png");

    /**
     * RGB-only colours for the status boxes: missing, wrong, wrong state and correct, in that
     * order. The alpha byte is shifted in per frame with (a << 24) | color.
     */
    private static final int C_MISSING = 0xFF3A3A;
    private static final int C_WRONG = 0xD946EF;
    private static final int C_STATE = 0xFFA030;
    private static final int C_CORRECT = 0x3DDC84;
    /**
     * Packed light value that is passed to every ghost quad and box vertex, so the preview does
     * not take on the world's lighting.
     */
    private static final int FULL_LIGHT = 0xF000F0;

    // ─── Snapshot: Daten, aus dem der Renderer zeichnet ─────────────────
    private record Snapshot(int[] xyz, byte[] status, class_2680[] states, int count,
                            Set<Long> opaque) {
    }

    /**
     * Shared between tick, which replaces the whole record, and render, which only reads it.
     * Starts as an empty snapshot with count 0, so render draws nothing until the first build.
     */
    private static Snapshot snapshot = new Snapshot(new int[0], new byte[0], new class_2680[0], 0, Set.of());
    /**
     * Stamps of the last build: verifier version, placement revision, settings hash and player
     * position. tick compares all four to decide whether a rebuild is needed.
     */
    private static int builtVersion = -1;
    private static int builtRevision = -1;
    private static int builtSettings;
    private static class_2338 builtAt = class_2338.field_10980;
    /**
     * Counts tick calls so that the comparison and rebuild run at most once per four calls.
     */
    private static int ticker;
    /**
     * Set once the render hook has caught an exception. After that the hook returns at once, and
     * nothing in this class clears the flag.
     */
    private static boolean failed;

    /**
     * Created on first use by boxLayer() and then reused for all filled boxes.
     */
    private static class_1921 boxLayer;

    /**
     * Ghost-Cache: gebakte Quads je Zustand, zusammen mit dem Modell, aus dem
     * sie gebaut wurden. Ändert sich das Modell, erkennen wir das am fremden
     * Modell-Objekt.
     */
    private record Ghost(class_1087 model, class_777[] quads, byte[] dirs) {}

    /**
     * Keyed by object identity rather than equals, so each distinct state instance gets its own
     * entry. quads() clears the map completely once it holds more than 4096 entries.
     */
    private static final Map<class_2680, Ghost> GHOSTS = new IdentityHashMap<>();

    /** Zeichenlogik, die auf Pose + Buffer malt, egal welcher Render-Typ. */
    @FunctionalInterface
    private interface Body {
        /**
         * The pose argument is the entry of ctx.matrices() at the time draw is called. Ghost
         * drawing ignores it and pushes its own pose per block.
         */
        void render(class_4587.class_4665 pose, class_4588 buffer);
    }

    private SchematicRenderer() {
    }

    /**
     * Hooks rendering into the event that runs before translucent geometry, and wraps each frame
     * so that the first RuntimeException turns the preview off instead of repeating every frame.
     */
    public static void register() {
        WorldRenderEvents.BEFORE_TRANSLUCENT.register(ctx -> {
            if (failed) {
                return;
            }
            try {
                render(ctx);
            } catch (RuntimeException e) {
                // Fehler sichtbar machen und die Vorschau abschalten statt
                // jeden Frame weiter zu werfen.
                failed = true;
                VexoClient.LOGGER.error("Bauplan-Vorschau verursachte einen Fehler und wurde abgeschaltet", e);
                SchematicManager.error("Vorschau abgeschaltet (Fehler, siehe Log). Neustart aktiviert sie wieder.");
            }
        });
    }

    // ─── Snapshot aufbauen (höchstens alle 4 Ticks) ─────────────────────
    public static void tick(class_310 mc) {
        // Without a verifier, a player, an enabled module or visibility, the snapshot is emptied.
        // The version stamp is reset to its initial -1 so that a stale stamp is not reused when
        // the preview comes back.
        BuildVerifier v = SchematicManager.verifier();
        SchematicModule m = SchematicManager.module();
        if (v == null || mc.field_1724 == null || !m.enabled || !SchematicManager.visible) {
            if (snapshot.count > 0) {
                snapshot = new Snapshot(new int[0], new byte[0], new class_2680[0], 0, Set.of());
            }
            builtVersion = -1;
            return;
        }
        // With ticker starting at 0, calls 1 to 3 return here and the fourth call goes on and
        // resets the counter to 0.
        if (++ticker < 4) {
            return;
        }
        ticker = 0;
        class_2338 here = mc.field_1724.method_24515();
        int settings = settingsHash(m);
        // Counts as moved only when the method_10262 measure against the last build position
        // exceeds 4, so small steps reuse the old snapshot.
        boolean moved = here.method_10262(builtAt) > 4;
        // A rebuild happens only if the verifier version, the placement revision, the settings
        // hash or the position check differs from the last build.
        if (v.version() == builtVersion && v.placement().revision() == builtRevision
                && !moved && settings == builtSettings) {
            return;
        }
        builtVersion = v.version();
        builtRevision = v.placement().revision();
        builtSettings = settings;
        builtAt = here;
        snapshot = build(v, here, m);
    }

    private static int settingsHash(SchematicModule m) {
        // Folds range, block limit, the four visibility flags as bits 1, 2, 4 and 8, and the layer
        // selection into one int. Example: range 32 and maxBlocks 500 give 32*31+500 = 1492 before
        // the flags are mixed in.
        int h = Math.round(m.range) * 31 + Math.round(m.maxBlocks);
        h = h * 31 + (m.showMissing ? 1 : 0) + (m.showWrong ? 2 : 0)
                + (m.showWrongState ? 4 : 0) + (m.showCorrect ? 8 : 0);
        // Layer mode is weighted by 1000 so that it and the layer number land in one term, for
        // example mode 1 and layer 7 give 1007.
        h = h * 31 + SchematicManager.layerMode * 1000 + SchematicManager.layer;
        return h;
    }

    /**
     * Builds the snapshot in two passes. The first pass keeps only shown, layer-visible blocks
     * within range and trims them to the max nearest. The second resolves world position, status
     * and target state for the survivors only.
     */
    private static Snapshot build(BuildVerifier v, class_2338 here, SchematicModule m) {
        Placement p = v.placement();
        Schematic s = p.schematic;
        int[] solid = s.solid;
        double range = m.range;
        double r2 = range * range;
        // The block limit is never below 100, whatever the module setting holds.
        int max = Math.max(100, Math.round(m.maxBlocks));
        class_2338.class_2339 pos = new class_2338.class_2339();

        // Box-Distanz-Schnelltest: liegt der Spieler weiter als Range von der
        // Bauplan-Box entfernt, ist kein einziger Block in Reichweite — sofort leer
        // abbrechen statt über alle Schemablöcke zu iterieren.
        class_2338 lo = p.origin();
        class_2338 hi = p.maxCorner();
        // Per-axis distance from the player to the plan's bounding box, which is 0 on an axis
        // where the player lies inside the box. Example: player x=5 with box x from 10 to 20 gives
        // max(0, max(5, -15)) = 5.
        double dx = Math.max(0, Math.max(lo.method_10263() - here.method_10263(), here.method_10263() - hi.method_10263()));
        double dy = Math.max(0, Math.max(lo.method_10264() - here.method_10264(), here.method_10264() - hi.method_10264()));
        double dz = Math.max(0, Math.max(lo.method_10260() - here.method_10260(), here.method_10260() - hi.method_10260()));
        // Compared against range squared, so range 8 (64) rejects a box distance of (5, 6, 0),
        // which is 61 < 64 and passes, only if it grows beyond 64.
        if (dx * dx + dy * dy + dz * dz > r2) {
            return new Snapshot(new int[0], new byte[0], new class_2680[0], 0, Set.of());
        }

        // Pass 1: alle relevanten & in Reichweite liegenden Blöcke als (idx, distSq)
        // sammeln und bei vollem Puffer auf die max nächstgelegenen kürzen, damit der
        // Speicher begrenzt bleibt. idx = Index in solid[], distSq = ganzzahliger
        // Quadrat-Abstand zum Spieler.
        int cap = Math.min(solid.length, max * 4);
        // Buffer growth is bounded by cap = min(solid count, 4*max). Example: max 100 and 10000
        // solid blocks give cap 400, so the buffer starts at 400 entries and is trimmed to the 100
        // nearest each time it fills.
        int[] cand = new int[Math.max(16, Math.min(cap, 4096))];
        long[] dist = new long[cand.length];
        int n = 0;
        for (int k = 0; k < solid.length; k++) {
            byte st = v.status(k);
            if (!show(st, m)) {
                continue;
            }
            int idx = solid[k];
            if (!SchematicManager.layerVisible(s.y(idx))) {
                continue;
            }
            p.world(idx, pos);
            long ddx = pos.method_10263() - here.method_10263();
            long ddy = pos.method_10264() - here.method_10264();
            long ddz = pos.method_10260() - here.method_10260();
            long d2 = ddx * ddx + ddy * ddy + ddz * ddz;
            if (d2 > r2) {
                continue;
            }
            // On a full buffer, it is trimmed if it has already reached cap, otherwise it is
            // doubled up to cap. In both cases there is a free slot before the write below.
            if (n == cand.length) {
                if (n >= cap) {
                    n = keepNearest(cand, dist, n, max);
                } else {
                    int len = Math.min(cap, cand.length * 2);
                    cand = Arrays.copyOf(cand, len);
                    dist = Arrays.copyOf(dist, len);
                }
            }
            cand[n] = k;
            dist[n] = d2;
            n++;
        }
        // A final trim is needed because the buffer can hold up to cap entries, which may be more
        // than max.
        if (n > max) {
            n = keepNearest(cand, dist, n, max);
        }

        // Pass 2: Render-Daten nur für die Überlebenden auflösen.
        int[] xyz = new int[n * 3];
        byte[] stats = new byte[n];
        class_2680[] states = new class_2680[n];
        for (int i = 0; i < n; i++) {
            int k = cand[i];
            int idx = solid[k];
            p.world(idx, pos);
            xyz[i * 3] = pos.method_10263();
            xyz[i * 3 + 1] = pos.method_10264();
            xyz[i * 3 + 2] = pos.method_10260();
            stats[i] = v.status(k);
            states[i] = p.target(idx);
        }
        // Positions of missing blocks whose target state passes method_26216, stored as packed
        // longs. The ghost pass uses them to drop faces between two adjacent missing blocks.
        Set<Long> opaque = new HashSet<>();
        for (int i = 0; i < n; i++) {
            if (stats[i] == 1 && states[i] != null && states[i].method_26216()) {
                opaque.add(class_2338.method_10064(xyz[i * 3], xyz[i * 3 + 1], xyz[i * 3 + 2]));
            }
        }
        return new Snapshot(xyz, stats, states, n, opaque);
    }

    /**
     * Maps status 1 to 4 onto the module's visibility flags. Any other status value is never
     * collected into the snapshot.
     */
    private static boolean show(byte st, SchematicModule m) {
        return switch (st) {
            case 1 -> m.showMissing;
            case 2 -> m.showWrong;
            case 3 -> m.showWrongState;
            case 4 -> m.showCorrect;
            default -> false;
        };
    }

    /**
     * Kürzt die parallelen cand[]/dist[]-Puffer auf die {@code max} nächstgelegenen
     * Einträge (vollständige Sortierung). Gibt die neue Anzahl zurück.
     */
    private static int keepNearest(int[] cand, long[] dist, int n, int max) {
        // Index-Sort nach Distanz, dann Top-K umschreiben.
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++) {
            order[i] = i;
        }
        long[] d = dist;
        // Sorts indices rather than entries so that cand and dist stay paired. Ties in distance
        // keep their earlier order because object-array sort is stable.
        Arrays.sort(order, (a, b) -> Long.compare(d[a], d[b]));
        int keep = Math.min(max, n);
        int[] c2 = new int[keep];
        long[] d2 = new long[keep];
        for (int i = 0; i < keep; i++) {
            c2[i] = cand[order[i]];
            d2[i] = dist[order[i]];
        }
        // Writes the nearest entries back into the front of the same arrays, so the caller keeps
        // its buffers and only the count shrinks.
        System.arraycopy(c2, 0, cand, 0, keep);
        System.arraycopy(d2, 0, dist, 0, keep);
        return keep;
    }

    private static class_1921 boxLayer() {
        if (boxLayer == null) {
            boxLayer = class_12249.method_76000(WHITE);
        }
        return boxLayer;
    }

    // ─── Zeichnen ───────────────────────────────────────────────────────
    private static void render(WorldRenderContext ctx) {
        // Draws every frame in a fixed order: selection, crosshair outline, AreaBot overlay,
        // printer hint, focus marker and resume marker. Only after that does it need a verifier to
        // draw the plan box, ghosts and status boxes.
        class_310 mc = class_310.method_1551();
        class_638 world = mc.field_1687;
        if (world == null) {
            return;
        }
        // All geometry is translated by minus this camera position, so vertices are given relative
        // to the camera.
        class_243 cam = mc.field_1773.method_19418().method_71156();
        if (cam == null) {
            return;
        }
        class_4587 ms = ctx.matrices();
        SchematicModule m = SchematicManager.module();

        // Auswahl und Block-Hervorhebung werden auch ohne geladenes Schema gezeichnet.
        renderSelection(ctx, ms, cam);
        renderOutline(ctx, ms, cam, mc, world);
        // Arbeitsgebiet-Overlay des AreaBot.
        AreaBot.renderOverlay(ctx, ms, cam);

        class_2338 hint = Printer.hintPos();
        if (hint != null && m.enabled) {
            // Pulse runs from 0 to 1 with a period of about 2π*180 ≈ 1131 ms, so alpha swings
            // between 0x80 and 0xFF (128 to 255).
            float pulse = (float) (0.5 + 0.5 * Math.sin(System.currentTimeMillis() / 180.0));
            int a = 0x80 + Math.round(127 * pulse);
            lineBox(ctx, ms, cam, hint.method_10263() - 0.01, hint.method_10264() - 0.01, hint.method_10260() - 0.01,
                    hint.method_10263() + 1.01, hint.method_10264() + 1.01, hint.method_10260() + 1.01, (a << 24) | 0xFFD84A);
        }

        // Fokus-Block: pulsierender Kasten + Lichtsäule darüber.
        class_2338 fp = SchematicTools.focus();
        if (fp != null && m.enabled) {
            float pulse = (float) (0.5 + 0.5 * Math.sin(System.currentTimeMillis() / 160.0));
            int a3 = 0x90 + Math.round(111 * pulse);
            int col = SchematicTools.focusType() == 1
                    ? 0x35E0FF
                    : 0xFF4D6D;
            // Box inflation follows the pulse from 0.04 to 0.08 blocks. Alpha ranges from 0x90 to
            // 0xFF (144 to 255) with a period of about 1005 ms.
            double g = 0.04 + 0.04 * pulse;
            lineBox(ctx, ms, cam, fp.method_10263() - g, fp.method_10264() - g, fp.method_10260() - g,
                    fp.method_10263() + 1 + g, fp.method_10264() + 1 + g, fp.method_10260() + 1 + g, (a3 << 24) | col);
            // A thin 0.2-wide column that starts on top of the focus block and reaches 16 blocks
            // up (y+1 to y+16).
            lineBox(ctx, ms, cam, fp.method_10263() + 0.4, fp.method_10264() + 1, fp.method_10260() + 0.4,
                    fp.method_10263() + 0.6, fp.method_10264() + 16, fp.method_10260() + 0.6, (a3 << 24) | col);
        }

        // Fortsetzungsstelle des Druckers: Leuchtsäule + Kasten. Nur solange der
        // Drucker aus ist.
        class_2338 rp = Printer.resumePos();
        if (rp != null && m.enabled && !Printer.running()) {
            float pulse = (float) (0.5 + 0.5 * Math.sin(System.currentTimeMillis() / 250.0));
            int a2 = 0x90 + Math.round(111 * pulse);
            // Resume marker: a 0.4-wide column from the block's base to 24 blocks up, plus a box
            // 0.02 larger than the block. It uses a slower pulse with a period of about 1571 ms.
            lineBox(ctx, ms, cam, rp.method_10263() + 0.3, rp.method_10264(), rp.method_10260() + 0.3,
                    rp.method_10263() + 0.7, rp.method_10264() + 24, rp.method_10260() + 0.7, (a2 << 24) | 0x3DDC84);
            lineBox(ctx, ms, cam, rp.method_10263() - 0.02, rp.method_10264() - 0.02, rp.method_10260() - 0.02,
                    rp.method_10263() + 1.02, rp.method_10264() + 1.02, rp.method_10260() + 1.02, (a2 << 24) | 0x3DDC84);
        }

        BuildVerifier v = SchematicManager.verifier();
        if (v == null || !m.enabled || !SchematicManager.visible) {
            return;
        }
        Placement p = v.placement();

        // Plan outline from the origin to origin plus size on each axis, fully opaque.
        if (m.showBox) {
            class_2338 o = p.origin();
            lineBox(ctx, ms, cam, o.method_10263(), o.method_10264(), o.method_10260(),
                    o.method_10263() + p.sizeX(), o.method_10264() + p.sizeY(), o.method_10260() + p.sizeZ(), 0xFFB9A8FF);
        }

        // Read once into a local so that both passes draw from the same snapshot even if the
        // static field is replaced.
        Snapshot snap = snapshot;
        if (snap.count == 0) {
            return;
        }
        // The slider is clamped to 10..100 and scaled to a byte. Example: 50 gives round(127.5) =
        // 128, and 5 is clamped to 10, which gives 26.
        int alpha = Math.round(Math.max(10, Math.min(100, m.ghostAlpha)) * 2.55f);
        // renderMode 1 suppresses boxes and 2 suppresses ghosts. Any other value draws both.
        boolean ghosts = m.renderMode != 2;
        boolean boxes = m.renderMode != 1;
        final double cx = cam.field_1352;
        final double cy = cam.field_1351;
        final double cz = cam.field_1350;

        // ── Ghost-Blöcke ────────────────────────────────────────────────
        if (ghosts) {
            // A fixed-seed random source that quads() reseeds to 42 before choosing model parts,
            // so each frame picks the same parts.
            class_5819 random = class_5819.method_43049(42);
            draw(ctx, class_4722.method_29382(), (entry, vc) -> {
                class_2338.class_2339 bp = new class_2338.class_2339();
                class_2338.class_2339 nb = new class_2338.class_2339();
                for (int i = 0; i < snap.count; i++) {
                    // Only missing blocks (status 1) get a ghost model.
                    if (snap.status[i] != 1) {
                        continue;
                    }
                    class_2680 st = snap.states[i];
                    class_777[] quads = quads(mc, st, random);
                    if (quads.length == 0) {
                        continue;
                    }
                    int x = snap.xyz[i * 3], y = snap.xyz[i * 3 + 1], z = snap.xyz[i * 3 + 2];
                    ms.method_22903();
                    // Each block gets its own pushed pose translated by block minus camera. It is
                    // popped below, so the translations do not add up across blocks.
                    ms.method_46416((float) (x - cx), (float) (y - cy), (float) (z - cz));
                    class_4587.class_4665 work = ms.method_23760();
                    bp.method_10103(x, y, z);
                    byte[] qd = dirs(st);
                    for (int qn = 0; qn < quads.length; qn++) {
                        class_777 q = quads[qn];
                        // Außenflächen weglassen, die an einen undurchsichtigen Nachbarn
                        // (Welt oder fehlender Bauplan-Block) grenzen.
                        int dd = qd != null && qn < qd.length ? qd[qn] : 6;
                        // dd is the quad's cull direction ordinal from the cache, or 6 when none
                        // is known. Only quads with a direction can be culled against a neighbour.
                        if (dd < 6) {
                            class_2350 face = DIR6[dd];
                            int nx = x + face.method_10148(), ny = y + face.method_10164(), nz = z + face.method_10165();
                            // The face is dropped when the neighbour is either another missing
                            // plan block in the opaque set or a world block that passes
                            // method_26216.
                            if (snap.opaque().contains(class_2338.method_10064(nx, ny, nz))
                                    || world.method_8320(nb.method_10103(nx, ny, nz)).method_26216()) {
                                continue;
                            }
                        }
                        // Fixed brightness per face direction taken from SHADE, with 0.9 for quads
                        // that have no direction.
                        float shade = SHADE[dd];
                        float r = 1f, g = 1f, b = 1f;
                        // Tinted quads take the colour provider's RGB, and -1 leaves them white.
                        // Example: 0x80FF00 gives r=128/255≈0.50, g=1 and b=0.
                        if (q.method_3360()) {
                            int c = mc.method_1505().method_1697(st, world, bp, q.comp_3722());
                            if (c != -1) {
                                r = ((c >> 16) & 0xFF) / 255f;
                                g = ((c >> 8) & 0xFF) / 255f;
                                b = (c & 0xFF) / 255f;
                            }
                        }
                        // With ghostTint on, red is scaled by 0.85 and green by 0.95, which shifts
                        // the colour toward blue. A white top face becomes 217, 242, 255. Rounding
                        // to whole bytes quantises the colour before it is passed as 0..1 floats.
                        int lr = Math.round(r * shade * (m.ghostTint ? 0.85f : 1f) * 255f);
                        int lg = Math.round(g * shade * (m.ghostTint ? 0.95f : 1f) * 255f);
                        int lb = Math.round(b * shade * 255f);
                        vc.method_22919(work, q, lr / 255f, lg / 255f, lb / 255f, alpha / 255f,
                                FULL_LIGHT, class_4608.field_21444);
                    }
                    ms.method_22909();
                }
            });
        }

        // ── Status-Kästen ───────────────────────────────────────────────
        if (boxes) {
            draw(ctx, boxLayer(), (entry, vc) -> {
                for (int i = 0; i < snap.count; i++) {
                    byte st = snap.status[i];
                    int color;
                    float grow;
                    switch (st) {
                        case 1 -> {
                            // A missing block gets a box only when ghosts are off or its state has
                            // no quads, so that a block never shows both.
                            if (ghosts && quads(mc, snap.states[i], null).length > 0) {
                                continue; // der Ghost zeigt den fehlenden Block bereits
                            }
                            color = C_MISSING;
                            // Missing boxes shrink 0.02 inward and the other statuses grow
                            // slightly outward, so adjacent boxes of different kinds do not lie in
                            // the same plane.
                            grow = -0.02f;
                        }
                        case 2 -> {
                            color = C_WRONG;
                            grow = 0.01f;
                        }
                        case 3 -> {
                            color = C_STATE;
                            grow = 0.01f;
                        }
                        case 4 -> {
                            color = C_CORRECT;
                            grow = 0.006f;
                        }
                        default -> {
                            continue;
                        }
                    }
                    // Missing boxes get half the ghost alpha but at least 25, and the others get
                    // at least 60. Example: alpha 128 gives 64 for missing and 128 for the rest.
                    int a1 = st == 1 ? Math.max(25, alpha / 2) : Math.max(60, alpha);
                    ms.method_22903();
                    ms.method_46416((float) (snap.xyz[i * 3] - cx), (float) (snap.xyz[i * 3 + 1] - cy),
                            (float) (snap.xyz[i * 3 + 2] - cz));
                    filledBox(ms.method_23760(), vc, -grow, -grow, -grow, 1 + grow, 1 + grow, 1 + grow, (a1 << 24) | color);
                    ms.method_22909();
                }
            });
        }
    }

    /** Auswahl-Ecken und der Quader dazwischen. */
    private static void renderSelection(WorldRenderContext ctx, class_4587 ms, class_243 cam) {
        class_2338 a = SchematicManager.corner1;
        class_2338 b = SchematicManager.corner2;
        // Either corner may be set on its own. Each set corner is boxed in its own colour, and the
        // white box spans both once both exist.
        if (a == null && b == null) {
            return;
        }
        if (a != null) {
            lineBox(ctx, ms, cam, a.method_10263(), a.method_10264(), a.method_10260(), a.method_10263() + 1, a.method_10264() + 1, a.method_10260() + 1, 0xFFFF5A5A);
        }
        if (b != null) {
            lineBox(ctx, ms, cam, b.method_10263(), b.method_10264(), b.method_10260(), b.method_10263() + 1, b.method_10264() + 1, b.method_10260() + 1, 0xFF4FB8FF);
        }
        if (a != null && b != null) {
            // Max plus one makes both corner blocks fall inside. Example: corners (0,0,0) and
            // (2,5,1) give the box (0,0,0) to (3,6,2).
            lineBox(ctx, ms, cam, Math.min(a.method_10263(), b.method_10263()), Math.min(a.method_10264(), b.method_10264()), Math.min(a.method_10260(), b.method_10260()),
                    Math.max(a.method_10263(), b.method_10263()) + 1, Math.max(a.method_10264(), b.method_10264()) + 1, Math.max(a.method_10260(), b.method_10260()) + 1,
                    0xFFFFFFFF);
        }
    }

    /**
     * Gecachte Cull-Richtung je Quad-Index (0..5 = Direction.ordinal,
     * 6 = ohne Cull-Richtung). Wird zusammen mit den Quads in quads() gebaut.
     */
    private static byte[] dirs(class_2680 st) {
        // Returns null when quads() has not cached this state. The ghost loop then treats every
        // quad as having no direction (6).
        Ghost g = GHOSTS.get(st);
        return g == null ? null : g.dirs;
    }

    /**
     * Indexed by DIR6 ordinal, with a seventh entry for quads without a cull direction. Its length
     * of 7 matches the 0..6 range stored in the dirs arrays.
     */
    private static final float[] SHADE = {0.5f, 1.0f, 0.8f, 0.8f, 0.6f, 0.6f, 0.9f};
    private static final class_2350[] DIR6 = class_2350.values();

    private static class_777[] quads(class_310 mc, class_2680 st, class_5819 random) {
        // A null target state yields no quads. Callers skip such blocks, or fall back to a box for
        // them.
        if (st == null) {
            return new class_777[0];
        }
        // Aktuelles Modell holen; weicht es vom gecachten ab, werden die Quads neu gebaut.
        class_1087 model = mc.method_1554().method_4743().method_3335(st);
        Ghost g = GHOSTS.get(st);
        // The cache is reused only while the model lookup returns the identical object. Any other
        // model object rebuilds the entry.
        if (g != null && g.model == model) {
            return g.quads;
        }
        // The box pass passes null, so a local fixed-seed source is created here. It is reseeded
        // to 42 below, which gives the same parts as the ghost pass.
        if (random == null) {
            random = class_5819.method_43049(42);
        }
        List<class_777> out = new ArrayList<>();
        List<Byte> dl = new ArrayList<>();
        // Fester Seed, damit die Modellteile reproduzierbar gewählt werden.
        random.method_43052(42);
        List<class_10889> parts = new ArrayList<>();
        // Fills parts with the model parts chosen for the seeded random source.
        model.method_68513(random, parts);
        for (class_10889 part : parts) {
            // Quads are collected for each direction in enum order and then for no direction. The
            // ordinal (or 6) is recorded alongside, so dirs[k] describes quads[k].
            for (class_2350 d : class_2350.values()) {
                for (class_777 q : part.method_68509(d)) {
                    out.add(q); dl.add((byte) d.ordinal());
                }
            }
            for (class_777 q : part.method_68509(null)) {
                out.add(q); dl.add((byte) 6);
            }
        }
        class_777[] arr = out.toArray(new class_777[0]);
        // Clears everything before inserting once the limit is passed, so the map can hold at most
        // 4097 entries before the next clear.
        if (GHOSTS.size() > 4096) {
            GHOSTS.clear();
        }
        byte[] dirs = new byte[dl.size()];
        for (int k = 0; k < dirs.length; k++) dirs[k] = dl.get(k);
        GHOSTS.put(st, new Ghost(model, arr, dirs));
        return arr;
    }

    /** Zeichnet body in den Buffer des Render-Typs und schließt den Batch sofort ab. */
    private static void draw(WorldRenderContext ctx, class_1921 layer, Body body) {
        // Works only with the immediate consumer type that this cast assumes. A null provider
        // skips drawing for this call.
        class_4597.class_4598 consumers = (class_4597.class_4598) ctx.consumers();
        if (consumers == null) {
            return;
        }
        body.render(ctx.matrices().method_23760(), consumers.method_73477(layer));
        // Ends the layer's batch right after body runs, so each draw call is flushed before the
        // next layer is requested.
        consumers.method_22994(layer);
    }

    // ─── Block-Highlight unter dem Fadenkreuz ───────────────────────────
    /** Hebt den Block hervor, auf den der Spieler zielt, solange ein BlockOutline aktiv ist. */
    private static void renderOutline(WorldRenderContext ctx, class_4587 ms, class_243 cam,
                                      class_310 mc, class_638 world) {
        BlockOutline o = BlockOutline.active();
        // Requires an active BlockOutline and a crosshair hit of the block kind. Misses and entity
        // hits draw nothing.
        if (o == null || !(mc.field_1765 instanceof class_3965 hit) || hit.method_17783() != class_239.class_240.field_1332) {
            return;
        }
        class_2338 p = hit.method_17777();
        class_265 shape = world.method_8320(p).method_26218(world, p);
        // An empty shape has no bounding box to outline, so nothing is drawn.
        if (shape.method_1110()) {
            return;
        }
        class_238 b = shape.method_1107();
        // The shape's bounding box is pushed out by 0.003 so that the outline and fill sit just
        // outside the block surface.
        double e = 0.003;
        double x0 = p.method_10263() + b.field_1323 - e, y0 = p.method_10264() + b.field_1322 - e, z0 = p.method_10260() + b.field_1321 - e;
        double x1 = p.method_10263() + b.field_1320 + e, y1 = p.method_10264() + b.field_1325 + e, z1 = p.method_10260() + b.field_1324 + e;
        // The fill is built from camera-relative floats that are computed here, because filledBox
        // does not subtract the camera itself.
        if (o.fill()) {
            float ax = (float) (x0 - cam.field_1352), ay = (float) (y0 - cam.field_1351), az = (float) (z0 - cam.field_1350);
            float bx = (float) (x1 - cam.field_1352), by = (float) (y1 - cam.field_1351), bz = (float) (z1 - cam.field_1350);
            int fc = o.fillColor();
            draw(ctx, boxLayer(), (entry, vc) -> filledBox(entry, vc, ax, ay, az, bx, by, bz, fc));
        }
        lineBox(ctx, ms, cam, x0, y0, z0, x1, y1, z1, o.lineColor());
    }

    // ─── Geometrie ──────────────────────────────────────────────────────
    public static void lineBox(WorldRenderContext ctx, class_4587 ms, class_243 cam,
                                double x0, double y0, double z0, double x1, double y1, double z1, int argb) {
        // Converts both corners to camera-relative floats once. The twelve calls below then draw
        // the four x edges, four y edges and four z edges from these six values.
        float ax = (float) (x0 - cam.field_1352), ay = (float) (y0 - cam.field_1351), az = (float) (z0 - cam.field_1350);
        float bx = (float) (x1 - cam.field_1352), by = (float) (y1 - cam.field_1351), bz = (float) (z1 - cam.field_1350);
        draw(ctx, class_12249.method_76015(), (e, vc) -> {
            line(e, vc, ax, ay, az, bx, ay, az, argb); line(e, vc, ax, by, az, bx, by, az, argb);
            line(e, vc, ax, ay, bz, bx, ay, bz, argb); line(e, vc, ax, by, bz, bx, by, bz, argb);
            line(e, vc, ax, ay, az, ax, by, az, argb); line(e, vc, bx, ay, az, bx, by, az, argb);
            line(e, vc, ax, ay, bz, ax, by, bz, argb); line(e, vc, bx, ay, bz, bx, by, bz, argb);
            line(e, vc, ax, ay, az, ax, ay, bz, argb); line(e, vc, bx, ay, az, bx, ay, bz, argb);
            line(e, vc, ax, by, az, ax, by, bz, argb); line(e, vc, bx, by, az, bx, by, bz, argb);
        });
    }

    private static void line(class_4587.class_4665 e, class_4588 vc, float x0, float y0, float z0, float x1, float y1, float z1, int argb) {
        // The normal is the unit direction of the segment. A zero-length segment keeps the zero
        // vector rather than dividing by 0.
        float nx = x1 - x0, ny = y1 - y0, nz = z1 - z0;
        float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (len > 0) {
            nx /= len;
            ny /= len;
            nz /= len;
        }
        // Both endpoints get the same colour, the same normal and the same trailing 2.0f value.
        vc.method_56824(e, x0, y0, z0).method_39415(argb).method_60831(e, nx, ny, nz).method_75298(2.0f);
        vc.method_56824(e, x1, y1, z1).method_39415(argb).method_60831(e, nx, ny, nz).method_75298(2.0f);
    }

    private static void filledBox(class_4587.class_4665 e, class_4588 vc, float x0, float y0, float z0, float x1, float y1, float z1, int argb) {
        // Six faces in the order bottom, top, north (-z), south (+z), west (-x) and east (+x),
        // each given with its outward normal. quad corrects the winding where needed.
        quad(e, vc, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, 0, -1, 0, argb);
        quad(e, vc, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0, 0, 1, 0, argb);
        quad(e, vc, x0, y1, z0, x1, y1, z0, x1, y0, z0, x0, y0, z0, 0, 0, -1, argb);
        quad(e, vc, x1, y1, z1, x0, y1, z1, x0, y0, z1, x1, y0, z1, 0, 0, 1, argb);
        quad(e, vc, x0, y1, z1, x0, y1, z0, x0, y0, z0, x0, y0, z1, -1, 0, 0, argb);
        quad(e, vc, x1, y1, z0, x1, y1, z1, x1, y0, z1, x1, y0, z0, 1, 0, 0, argb);
    }

    private static void quad(class_4587.class_4665 e, class_4588 vc, float ax, float ay, float az, float bx, float by, float bz, float cx, float cy, float cz, float dx, float dy, float dz, float nx, float ny, float nz, int argb) {
        // Kreuzprodukt (b-a) x (c-a) gegen die Außennormale prüfen, damit die
        // Fläche immer richtig herum gewunden gezeichnet wird.
        float ux = bx - ax, uy = by - ay, uz = bz - az;
        float wx = cx - ax, wy = cy - ay, wz = cz - az;
        // Dot of the corner cross product with the outward normal. Example: for the bottom face,
        // u=(dx,0,0) and w=(dx,0,dz) give the cross (0,-dx*dz,0), so dot = dx*dz > 0 and the order
        // is kept.
        float dot = (uy * wz - uz * wy) * nx + (uz * wx - ux * wz) * ny + (ux * wy - uy * wx) * nz;
        // A non-negative dot keeps the order a, b, c, d. A negative one emits d, c, b, a, which
        // flips the winding.
        if (dot >= 0) {
            vertex(e, vc, ax, ay, az, 0, 0, nx, ny, nz, argb); vertex(e, vc, bx, by, bz, 1, 0, nx, ny, nz, argb);
            vertex(e, vc, cx, cy, cz, 1, 1, nx, ny, nz, argb); vertex(e, vc, dx, dy, dz, 0, 1, nx, ny, nz, argb);
        } else {
            vertex(e, vc, dx, dy, dz, 0, 1, nx, ny, nz, argb); vertex(e, vc, cx, cy, cz, 1, 1, nx, ny, nz, argb);
            vertex(e, vc, bx, by, bz, 1, 0, nx, ny, nz, argb); vertex(e, vc, ax, ay, az, 0, 0, nx, ny, nz, argb);
        }
    }

    private static void vertex(class_4587.class_4665 e, class_4588 vc, float x, float y, float z, float u, float t, float nx, float ny, float nz, int argb) {
        // Each vertex carries its colour, a UV corner of 0 or 1, the fixed overlay, FULL_LIGHT and
        // the face normal.
        vc.method_56824(e, x, y, z).method_39415(argb).method_22913(u, t)
                .method_22922(class_4608.field_21444).method_60803(FULL_LIGHT).method_60831(e, nx, ny, nz);
    }
}
