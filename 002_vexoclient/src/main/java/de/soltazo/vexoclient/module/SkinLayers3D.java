/*
 * Replaces the flat overlay parts of a player model with shells of small cuboids, one voxel per
 * opaque overlay pixel of the skin, and puts the original cuboid lists back when the feature is
 * off, out of range or failing. Render hooks call rememberSkin and rememberFile to record each
 * entity's texture and where its file lies, then apply chooses per part between the voxel list and
 * the original. Skin pixels are read once into a 64x64 alpha mask, and finished voxel lists are
 * cached per skin, part, arm shape and depth, both in LRU maps. Face axes and UV placement are
 * measured by building probe cuboids and reading their vertices. All maps and the failed flag are
 * static and shared; a runtime error sets failed and restores every recorded part.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.mixin.CuboidAccessor;
import de.soltazo.vexoclient.mixin.ModelPartAccessor;
import de.soltazo.vexoclient.settings.Setting;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_10055;
import net.minecraft.class_1011;
import net.minecraft.class_2350;
import net.minecraft.class_2960;
import net.minecraft.class_630;

/*
 * 3D-Skin-Layers: baut aus dem Skin echte Voxel-Quader fuer Hut, Jacke,
 * Aermel und Hosen statt flacher Overlays.
 *
 * Die Zuordnung von Flaechen zu Skin-Bereichen wird nicht ueber Flaechen-
 * Namen angenommen, sondern mit Probe-Quadern ermittelt: UV, Normale und
 * Pixel-Anker werden direkt aus den erzeugten Vertices gelesen.
 */
public final class SkinLayers3D extends FeatureModule {

    /**
     * Set by the constructor so the static hooks can read the settings; while it is null, apply
     * treats the feature as off and restores swapped parts.
     */
    private static SkinLayers3D instance;
    /** Subunits je Skin-Pixel. */
    static final int S = 4;
    /**
     * Side length of the alpha mask in pixels; larger square skins are downsampled to it, and SKIN
     * * S = 256 is the texture size used in subunit space.
     */
    private static final int SKIN = 64;
    /** Skin-Texel mit Alpha ab diesem Wert gelten als Material. */
    private static final int ALPHA_MIN = 20;

    private boolean head = true;
    private boolean body = true;
    private boolean arms = true;
    private boolean legs = true;
    /**
     * Thickness in skin pixels; apply converts it to subunits, e.g. 0.5 * S = 2.
     */
    private float depth = 0.5F;
    /**
     * In blocks; apply compares it squared, so 24 becomes 576.
     */
    private float range = 24F;
    /**
     * Once set by fail it blocks voxels in apply until the module is enabled again through
     * onToggle.
     */
    private static boolean failed;

    /**
     * Each setting reads and writes a field of this object; assigning instance here is what lets
     * the static render hooks see those values.
     */
    SkinLayers3D() {
        super("skinlayers3d", "3D Skin Layers");
        instance = this;
        addSetting(Setting.toggle("head", "Kopf (Hut)", () -> head, v -> head = v));
        addSetting(Setting.toggle("body", "Koerper (Jacke)", () -> body, v -> body = v));
        addSetting(Setting.toggle("arms", "Arme (Aermel)", () -> arms, v -> arms = v));
        addSetting(Setting.toggle("legs", "Beine (Hosen)", () -> legs, v -> legs = v));
        addSetting(Setting.slider("depth", "Dicke der Schicht", 0.25F, 1F, 0.25F, " px", () -> depth, v -> depth = v));
        addSetting(Setting.slider("range", "Nur bis Entfernung (Bloecke)", 8F, 64F, 4F, "", () -> range, v -> range = v));
    }

    @Override
    public void onToggle(net.minecraft.class_310 mc, boolean nowEnabled) {
        // Enabling clears an earlier failure so building is tried again; disabling restores parts
        // at once instead of waiting for the next apply call.
        if (nowEnabled) failed = false; else restoreAll();
    }

    /**
     * Per overlay part: the top-left texel of its UV region in the 64x64 skin, and cuboid size and
     * origin in pixels for classic and slim arms; only the sleeves differ, being 3 instead of 4
     * wide when slim.
     */
    private enum Part {
        //          u0 v0  Groesse/Ursprung klassisch              Groesse/Ursprung slim
        HAT(32, 0, new int[]{8, 8, 8}, new int[]{-4, -8, -4}, new int[]{8, 8, 8}, new int[]{-4, -8, -4}),
        JACKET(16, 32, new int[]{8, 12, 4}, new int[]{-4, 0, -2}, new int[]{8, 12, 4}, new int[]{-4, 0, -2}),
        R_SLEEVE(40, 32, new int[]{4, 12, 4}, new int[]{-3, -2, -2}, new int[]{3, 12, 4}, new int[]{-2, -2, -2}),
        L_SLEEVE(48, 48, new int[]{4, 12, 4}, new int[]{-1, -2, -2}, new int[]{3, 12, 4}, new int[]{-1, -2, -2}),
        R_PANTS(0, 32, new int[]{4, 12, 4}, new int[]{-2, 0, -2}, new int[]{4, 12, 4}, new int[]{-2, 0, -2}),
        L_PANTS(0, 48, new int[]{4, 12, 4}, new int[]{-2, 0, -2}, new int[]{4, 12, 4}, new int[]{-2, 0, -2});

        final int u0, v0;
        final int[] size, origin; // klassisch
        final int[] thinSize, thinOrigin; // slim

        Part(int u0, int v0, int[] size, int[] origin, int[] thinSize, int[] thinOrigin) {
            this.u0 = u0;
            this.v0 = v0;
            this.size = size;
            this.origin = origin;
            this.thinSize = thinSize;
            this.thinOrigin = thinOrigin;
        }
    }

    // --------------------------------------------------------- Render-Hooks

    private static final Map<Integer, class_2960> SKIN_BY_ENTITY = new HashMap<>();
    /** Auf die Platte geladene Skins; Ersatzquelle fuer die Textur-Pixel. */
    private static final Map<class_2960, Path> SKIN_FILES = new HashMap<>();
    /**
     * The first cuboid list seen on each part, captured before any swap; weak keys let parts that
     * are no longer referenced drop out.
     */
    private static final Map<class_630, List<class_630.class_628>> ORIGINAL = new WeakHashMap<>();
    /**
     * Parts currently holding voxels; restore uses the removal from this map to decide whether the
     * scale must be reset.
     */
    private static final Map<class_630, Boolean> SWAPPED = new WeakHashMap<>();

    public static void rememberSkin(int entityId, class_2960 texture) {
        // Recorded only while the feature is enabled; a later texture for the same entity id
        // replaces the earlier one.
        if (instance != null && instance.enabled && texture != null) SKIN_BY_ENTITY.put(entityId, texture);
    }

    /**
     * Merkt sich, wo der Skin als Datei liegt. Von dort werden die Textur-Pixel
     * gelesen, wenn die geladene Textur kein Bild liefert.
     */
    public static void rememberFile(class_2960 id, Path path) {
        if (id == null || path == null) return;
        // Locked because readAlpha reads this map under the same monitor.
        synchronized (SKIN_FILES) { SKIN_FILES.put(id, path); }
    }

    /** Setzt alle getauschten Teile auf ihre Original-Quader zurueck. */
    public static void restoreAll() {
        if (SWAPPED.isEmpty()) return;
        try {
            // The key set is copied first because restore removes entries from SWAPPED while the
            // loop runs, which would break iteration over the live set.
            for (class_630 part : new java.util.ArrayList<>(SWAPPED.keySet())) restore(part);
        } catch (RuntimeException e) {
            fail(e);
        }
    }

    /**
     * Puts back the captured list if there is one, and resets the three scale fields to 1 only for
     * parts that were swapped, so untouched parts keep their own values.
     */
    private static void restore(class_630 part) {
        List<class_630.class_628> original = ORIGINAL.get(part);
        if (original != null) ((ModelPartAccessor) part).vexo$setCuboids(original);
        if (SWAPPED.remove(part) != null) {
            part.field_37938 = 1F;
            part.field_37939 = 1F;
            part.field_37940 = 1F;
        }
    }

    /**
     * Setzt je Teil entweder die Voxel-Huelle oder das Original ein.
     * Nichts aendern, wenn schon das Richtige liegt.
     */
    public static void apply(class_10055 state, boolean thin,
                             class_630 hat, class_630 jacket,
                             class_630 leftSleeve, class_630 rightSleeve,
                             class_630 leftPants, class_630 rightPants) {
        // Everything below is computed once per call and shared by all six parts.
        SkinLayers3D m = instance;
        try {
            // Off when there is no instance, the module is disabled or an earlier error set
            // failed.
            boolean on = m != null && m.enabled && !failed;
            class_2960 skin = on ? SKIN_BY_ENTITY.get(state.field_53528) : null;
            // The state value is treated as a squared distance against range squared, so no square
            // root is needed.
            boolean near = on && state.field_53332 <= (double) m.range * m.range;
            // The mask is only looked up for near entities with a known skin; a null mask turns
            // use off, and layer then restores every swapped part.
            byte[] alpha = near && skin != null ? alphaOf(skin) : null;
            boolean use = alpha != null;
            // Dicke in Subunits, auf 1..S begrenzt
            int dSub = on ? Math.max(1, Math.min(S, Math.round(m.depth * S))) : 1;

            // dSub is depth * S rounded and clamped to 1..S, e.g. 0.25 gives 1, 0.5 gives 2, 1.0
            // gives 4; each part is switched by its own setting.
            layer(hat, Part.HAT, use && m.head, skin, alpha, thin, dSub);
            layer(jacket, Part.JACKET, use && m.body, skin, alpha, thin, dSub);
            layer(rightSleeve, Part.R_SLEEVE, use && m.arms, skin, alpha, thin, dSub);
            layer(leftSleeve, Part.L_SLEEVE, use && m.arms, skin, alpha, thin, dSub);
            layer(rightPants, Part.R_PANTS, use && m.legs, skin, alpha, thin, dSub);
            layer(leftPants, Part.L_PANTS, use && m.legs, skin, alpha, thin, dSub);
        } catch (RuntimeException e) {
            fail(e);
        }
    }

    private static void layer(class_630 part, Part def, boolean want, class_2960 skin, byte[] alpha, boolean thin, int dSub) {
        if (part == null) return;
        ModelPartAccessor acc = (ModelPartAccessor) part;
        // This capture has to run before the first setCuboids, otherwise the voxel list would
        // later be taken for the original.
        if (!ORIGINAL.containsKey(part)) ORIGINAL.put(part, acc.vexo$getCuboids());
        if (want) {
            List<class_630.class_628> voxels = voxels(skin, alpha, def, thin, dSub);
            if (voxels != null) {
                // The cached list is compared by identity, so a part that already holds it is not
                // reassigned every frame.
                if (acc.vexo$getCuboids() != voxels) acc.vexo$setCuboids(voxels);
                // Voxel sind in Subunits gebaut, daher auf 1/S skalieren
                part.field_37938 = 0.25F;
                part.field_37939 = 0.25F;
                part.field_37940 = 0.25F;
                SWAPPED.put(part, Boolean.TRUE);
                return;
            }
        }
        // Reached when voxels are not wanted or none came back; only swapped parts are restored.
        if (SWAPPED.containsKey(part)) restore(part);
    }

    /**
     * Logs only the first error, then restores every part that has an original recorded; errors
     * during that restore are swallowed so fail never throws back into rendering.
     */
    private static void fail(RuntimeException e) {
        if (!failed) {
            failed = true;
            de.soltazo.vexoclient.VexoClient.LOGGER.error("3D Skin Layers: Fehler, es bleibt bei den flachen Overlays", e);
        }
        try {
            // Iterates ORIGINAL rather than SWAPPED, so parts that were not swapped get their list
            // set again as well.
            for (class_630 part : new java.util.ArrayList<>(ORIGINAL.keySet())) restore(part);
        } catch (RuntimeException ignored) {
        }
    }

    // ----------------------------------------------------------- Skin lesen

    // Alpha-Masken der zuletzt genutzten Skins (LRU, hoechstens 48)
    private static final java.util.Map<class_2960, byte[]> ALPHA_CACHE =
            new java.util.LinkedHashMap<class_2960, byte[]>(16, 0.75F, true) {
                @Override
                protected boolean removeEldestEntry(java.util.Map.Entry<class_2960, byte[]> e) {
                    // The map is in access order, so once a 49th entry is added the least recently
                    // used skin is evicted.
                    return size() > 48;
                }
            };
    /**
     * Cached for unreadable skins so they are not read again every frame; it is recognised by
     * identity, not content.
     */
    private static final byte[] NONE = new byte[0];

    /** 64x64-Alpha-Maske (Index y*64+x); null, wenn der Skin nicht lesbar ist. */
    private static byte[] alphaOf(class_2960 id) {
        byte[] cached = ALPHA_CACHE.get(id);
        // A cached NONE is reported as null, just like a failed read.
        if (cached != null) return cached == NONE ? null : cached;
        byte[] result = readAlpha(id);
        ALPHA_CACHE.put(id, result == null ? NONE : result);
        return result;
    }

    /**
     * Tries three sources in turn: the image of the loaded texture, the remembered file, then the
     * resource manager.
     */
    private static byte[] readAlpha(class_2960 id) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        class_1011 img = null;
        // True only for images decoded here; the loaded texture's own image belongs to that
        // texture and is left open.
        boolean close = false;
        // zuerst das Bild der geladenen Textur
        try {
            net.minecraft.class_1044 tex = mc.method_1531().method_4619(id);
            // Only a texture of this type yields an image here; any other leaves img null and the
            // file is tried next.
            if (tex instanceof net.minecraft.class_1043 dynTex) img = dynTex.method_4525();
        } catch (RuntimeException ignored) {
            img = null;
        }
        // sonst aus der gemerkten Datei
        if (img == null) {
            Path file;
            synchronized (SKIN_FILES) { file = SKIN_FILES.get(id); }
            // The file is read only if it still exists as a regular file.
            if (file != null && java.nio.file.Files.isRegularFile(file)) {
                try (java.io.InputStream in = java.nio.file.Files.newInputStream(file)) {
                    img = class_1011.method_4309(in);
                    close = true;
                } catch (java.io.IOException | RuntimeException ignored) {
                    img = null;
                }
            }
        }
        // zuletzt ueber den Resource-Manager
        if (img == null) {
            try (java.io.InputStream in = mc.method_1478().open(id)) {
                img = class_1011.method_4309(in);
                close = true;
            } catch (java.io.IOException | RuntimeException ignored) {
                img = null;
            }
        }
        if (img == null) return null;
        try {
            int w = img.method_4307();
            int h = img.method_4323();
            // Accepts only square images whose side is a multiple of 64; a 64x32 image is
            // rejected, while 128x128 gives f = 2 and each mask pixel takes the top-left texel of
            // a 2x2 block.
            if (w < SKIN || h < SKIN || w % SKIN != 0 || h != w) return null;
            int f = w / SKIN;
            byte[] out = new byte[SKIN * SKIN];
            // The top byte of each sampled pixel is stored as its alpha, at index y * 64 + x.
            for (int y = 0; y < SKIN; y++)
                for (int x = 0; x < SKIN; x++)
                    out[y * SKIN + x] = (byte) (img.method_61940(x * f, y * f) >>> 24);
            return out;
        } finally {
            if (close) img.close();
        }
    }

    // --------------------------------------------------------------- Voxel

    private record VoxelKey(class_2960 skin, Part part, boolean thin, int depth) {
    }

    /** Fertige Voxel-Huellen je Skin, Teil, Form und Dicke (LRU, hoechstens 240). */
    private static final Map<VoxelKey, List<class_630.class_628>> VOXELS =
            new java.util.LinkedHashMap<VoxelKey, List<class_630.class_628>>(64, 0.75F, true) {
                @Override
                protected boolean removeEldestEntry(java.util.Map.Entry<VoxelKey, List<class_630.class_628>> e) {
                    // Evicts the least recently used voxel list once a 241st key is added.
                    return size() > 240;
                }
            };

    private static List<class_630.class_628> voxels(class_2960 skin, byte[] alpha, Part part, boolean thin, int dSub) {
        // Nur die Aermel unterscheiden sich zwischen Klassik und Slim
        // (4x12x4 vs. 3x12x4); alle anderen Teile kommen immer in der
        // "false"-Variante in den Cache.
        boolean slimOnly = part == Part.R_SLEEVE || part == Part.L_SLEEVE;
        // The other parts always use false in the key, so classic and slim players share one list
        // for them.
        boolean z = slimOnly && thin;
        VoxelKey key = new VoxelKey(skin, part, z, dSub);
        List<class_630.class_628> list = VOXELS.get(key);
        if (list == null) {
            // key.thin() is passed rather than thin, so a cached list always matches the shape it
            // was stored under.
            list = build(alpha, part, key.thin(), dSub);
            VOXELS.put(key, list);
        }
        return list;
    }

    /**
     * Lage einer Flaeche: Achse und Vorzeichen der Normalen, u/v-Achsen mit
     * Laufrichtung und die obere linke Ecke des UV-Rechtecks.
     */
    private record Face(int nAxis, int nSign, int uAxis, int uSign, int vAxis, int vSign, int rectU, int rectV) {
    }

    /**
     * Erzeugt die Flaeche in Richtung dir und ihr Gegenstueck als Probe-Quader
     * und bestimmt aus deren Ebenen das Vorzeichen der Normalen.
     */
    private static Face probe(class_2350 dir, int u, int v, float[] pos, float[] size, int tw, int th) {
        // Builds the face in direction dir and the opposite face, then compares their plane
        // coordinates: if this face lies higher on the normal axis, e.g. at 4 against -4, the sign
        // is +1, otherwise -1.
        float[] plane = new float[1];
        Face face = probeOne(dir, u, v, pos, size, tw, th, plane);
        float[] opposite = new float[1];
        probeOne(dir.method_10153(), u, v, pos, size, tw, th, opposite);
        int sign = plane[0] > opposite[0] ? 1 : -1;
        return new Face(face.nAxis, sign, face.uAxis, face.uSign, face.vAxis, face.vSign, face.rectU, face.rectV);
    }

    private static Face probeOne(class_2350 dir, int u, int v, float[] pos, float[] size, int tw, int th, float[] planeOut) {
        // A cuboid with only the face dir, so its single side holds just the four vertices to
        // measure.
        class_630.class_628 c = CuboidAccessor.vexo$create(u, v, pos[0], pos[1], pos[2], size[0], size[1], size[2],
                0F, 0F, 0F, false, tw, th, EnumSet.of(dir));
        class_630.class_593[] sides = ((CuboidAccessor) c).vexo$sides();
        if (sides.length != 1)
            throw new IllegalStateException("Probe-Wuerfel hat " + sides.length + " Flaechen");
        // Reads the position and UV of each corner of the single face.
        class_630.class_618[] vs = sides[0].comp_3184();
        float[][] p = new float[4][3];
        float[] tu = new float[4], tv = new float[4];
        for (int i = 0; i < 4; i++) {
            p[i][0] = vs[i].method_74250();
            p[i][1] = vs[i].method_74251();
            p[i][2] = vs[i].method_74252();
            tu[i] = vs[i].comp_3187();
            tv[i] = vs[i].comp_3188();
        }
        // die Flaeche liegt senkrecht zur KLEINSTEN Ausdehnung ihrer Eckpunkte
        int n = 0;
        // For a flat face the smallest extent is zero, and that axis is taken as the normal.
        float best = Float.MAX_VALUE;
        for (int a = 0; a < 3; a++) {
            float lo = Float.MAX_VALUE, hi = -Float.MAX_VALUE;
            for (int i = 0; i < 4; i++) {
                lo = Math.min(lo, p[i][a]);
                hi = Math.max(hi, p[i][a]);
            }
            if (hi - lo < best) {
                best = hi - lo;
                n = a;
            }
        }
        // All corners share this coordinate on the normal axis, so corner 0 gives the face's
        // plane.
        planeOut[0] = p[0][n];
        // eine u/v-Paarung je Achse suchen
        int uAxis = -1, uSign = 0, vAxis = -1, vSign = 0;
        float eps = 1e-4F;
        // Each ordered pair of corners is checked: an edge where only u changes fixes the u axis
        // as the axis of largest position change, and its sign is position direction times u
        // direction, so +1 means u grows toward +axis; v works the same way.
        for (int a = 0; a < 4; a++)
            for (int b = 0; b < 4; b++) {
                float du = tu[b] - tu[a], dv = tv[b] - tv[a];
                if (Math.abs(du) > eps && Math.abs(dv) < eps && uAxis < 0) {
                    int ax = dominant(p[b], p[a]);
                    uAxis = ax;
                    uSign = (int) Math.signum(p[b][ax] - p[a][ax]) * (int) Math.signum(du);
                }
                if (Math.abs(dv) > eps && Math.abs(du) < eps && vAxis < 0) {
                    int ax = dominant(p[b], p[a]);
                    vAxis = ax;
                    vSign = (int) Math.signum(p[b][ax] - p[a][ax]) * (int) Math.signum(dv);
                }
            }
        // The face is accepted only if u, v and normal are three distinct axes with nonzero signs.
        if (uAxis < 0 || vAxis < 0 || uAxis == vAxis || uAxis == n || vAxis == n || uSign == 0 || vSign == 0)
            throw new IllegalStateException("Flaechen-Anordnung nicht erkannt");
        float minU = Math.min(Math.min(tu[0], tu[1]), Math.min(tu[2], tu[3]));
        float minV = Math.min(Math.min(tv[0], tv[1]), Math.min(tv[2], tv[3]));
        // UV kann normiert (0..1) oder in Texturpixeln vorliegen
        float maxU = Math.max(Math.max(tu[0], tu[1]), Math.max(tu[2], tu[3]));
        // A largest u of at most 1.0001 is read as normalised UV and scaled by the texture size,
        // e.g. 0.5 with tw 64 gives 32; otherwise the values are already texels.
        boolean normalized = maxU <= 1.0001F;
        int rectU = Math.round(normalized ? minU * tw : minU);
        int rectV = Math.round(normalized ? minV * th : minV);
        return new Face(n, 1, uAxis, uSign, vAxis, vSign, rectU, rectV);
    }

    /**
     * The axis with the largest absolute difference; ties keep the lower index because the test is
     * strictly greater.
     */
    private static int dominant(float[] a, float[] b) {
        int best = 0;
        float bd = -1F;
        for (int i = 0; i < 3; i++) {
            float d = Math.abs(a[i] - b[i]);
            if (d > bd) {
                bd = d;
                best = i;
            }
        }
        return best;
    }

    private static boolean solid(byte[] alpha, int x, int y) {
        // Coordinates outside the mask count as empty so edge voxels get their side faces; the
        // byte is masked to read 0..255 as unsigned before the ALPHA_MIN test.
        return x >= 0 && y >= 0 && x < SKIN && y < SKIN && (alpha[y * SKIN + x] & 0xFF) >= ALPHA_MIN;
    }

    /**
     * For each of the six directions, places one voxel for every solid texel of that face of the
     * part, with side faces only where the voxel borders empty space.
     */
    private static List<class_630.class_628> build(byte[] alpha, Part part, boolean thin, int dSub) {
        int[] size = thin ? part.thinSize : part.size;
        int[] origin = thin ? part.thinOrigin : part.origin;
        float[] fSize = {size[0], size[1], size[2]};
        float[] fOrigin = {origin[0], origin[1], origin[2]};
        float[] zero = {0F, 0F, 0F};
        // Voxels live in subunit space, so skin texel tx starts at texture coordinate tx * S in a
        // 256x256 texture.
        int tw = SKIN * S;
        List<class_630.class_628> out = new ArrayList<>();
        for (class_2350 dir : class_2350.values()) {
            // Lage der Aussenflaeche dieses Teils in Richtung dir
            Face big = probe(dir, part.u0, part.v0, fOrigin, fSize, SKIN, SKIN);
            int nA = big.nAxis, uA = big.uAxis, vA = big.vAxis;
            // Face width and height in pixels, taken from the part size along the u and v axes.
            int w = size[uA], h = size[vA];
            // ein Voxel: S Subunits je Pixel, in Normalenrichtung dSub dick
            float[] vox = {S, S, S};
            // An S-cube flattened to dSub subunits along the face normal.
            vox[nA] = dSub;
            // Seitenlagen eines einzelnen Voxels am Ursprung
            Face[] vf = new Face[6];
            // Probes all six sides of one voxel at the origin with UV 0,0 to learn each side's
            // axes and UV offset; emit subtracts that offset.
            for (class_2350 d : class_2350.values())
                vf[d.ordinal()] = probe(d, 0, 0, zero, vox, tw, tw);
            // Translates the big face's plus/minus u and v into the voxel side facing that way.
            class_2350 outward = dir, toPlusU = sideToward(vf, uA, big.uSign), toMinusU = sideToward(vf, uA, -big.uSign),
                    toPlusV = sideToward(vf, vA, big.vSign), toMinusV = sideToward(vf, vA, -big.vSign);
            // Ebene der Aussenseite des Teils
            int plane = big.nSign > 0 ? origin[nA] + size[nA] : origin[nA];
            for (int j = 0; j < h; j++)
                for (int i = 0; i < w; i++) {
                    // Texel of this pixel in the 64x64 skin.
                    int tx = big.rectU + i, ty = big.rectV + j;
                    if (!solid(alpha, tx, ty)) continue;
                    int[] lo = new int[3];
                    // Pixelposition je nach Laufrichtung von u/v auf die Achsen abbilden
                    lo[uA] = (big.uSign > 0 ? origin[uA] + i : origin[uA] + size[uA] - 1 - i) * S;
                    lo[vA] = (big.vSign > 0 ? origin[vA] + j : origin[vA] + size[vA] - 1 - j) * S;
                    // On the plus side the voxel starts at the surface and grows outward; on the
                    // minus side it starts dSub lower, e.g. plane -4 with dSub 2 starts at -18 and
                    // ends at -16.
                    lo[nA] = big.nSign > 0 ? plane * S : plane * S - dSub;
                    // The outward face is emitted for every solid texel.
                    emit(out, outward, vf, tx, ty, lo, vox, tw);
                    // A side face is emitted only when the neighbouring texel is empty or this
                    // pixel lies on the edge of the face, so faces between adjacent solid voxels
                    // are left out.
                    if (!solid(alpha, tx + 1, ty) || i + 1 >= w) emit(out, toPlusU, vf, tx, ty, lo, vox, tw);
                    if (!solid(alpha, tx - 1, ty) || i - 1 < 0) emit(out, toMinusU, vf, tx, ty, lo, vox, tw);
                    if (!solid(alpha, tx, ty + 1) || j + 1 >= h) emit(out, toPlusV, vf, tx, ty, lo, vox, tw);
                    if (!solid(alpha, tx, ty - 1) || j - 1 < 0) emit(out, toMinusV, vf, tx, ty, lo, vox, tw);
                }
        }
        return out;
    }

    /**
     * Returns the voxel side whose normal lies on the given axis with the given sign, and throws
     * if none does.
     */
    private static class_2350 sideToward(Face[] vf, int axis, int sign) {
        for (class_2350 d : class_2350.values()) {
            Face f = vf[d.ordinal()];
            if (f.nAxis == axis && f.nSign == sign) return d;
        }
        throw new IllegalStateException("Seite nicht gefunden");
    }

    private static void emit(List<class_630.class_628> out, class_2350 side, Face[] vf, int tx, int ty, int[] lo, float[] vox, int tw) {
        Face f = vf[side.ordinal()];
        // The probe at UV 0,0 found the side's UV region at f.rectU, f.rectV, so subtracting them
        // makes the region start at tx * S, e.g. tx 40 and rectU 4 give u = 156.
        int u = tx * S - f.rectU, v = ty * S - f.rectV;
        // Each cuboid carries only one side, so it adds one quad covering S subunits, which is one
        // skin pixel.
        out.add(CuboidAccessor.vexo$create(u, v, lo[0], lo[1], lo[2], vox[0], vox[1], vox[2],
                0F, 0F, 0F, false, tw, tw, EnumSet.of(side)));
    }
}
