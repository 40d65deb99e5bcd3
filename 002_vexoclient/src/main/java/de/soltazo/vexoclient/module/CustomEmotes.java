package de.soltazo.vexoclient.module;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.api.Http;
import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.config.VexoPaths;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_572;

/**
 * <em>Custom emotes</em>: small JSON keyframe scripts that drive the player model's bones over time,
 * like {@link Emotes}, but interpolated between keyframes.
 *
 * <h2>File format — {@code VexoPaths.shared()/custom_emotes/*.json}</h2>
 * <pre>
 * {
 *   "id":    "wave2",            // A..Z, a..z, 0-9, _ and -; at most 40 characters
 *   "name":  "Wave Hi",          // shown name, at most 24 characters
 *   "len":   2.0,                // seconds per loop, 0.2..20
 *   "loop":  true,               // repeat the timeline, or play once and rest at the final pose
 *   "music": "magic_throne",     // optional music id (a..z and _ only)
 *   "keys": [
 *     {
 *       "t": 0.0,                                   // time in seconds (0..len)
 *       "head":  [0,0,0],  "body": [0,0,0],         // X, Y, Z rotation in DEGREES per part
 *       "rarm":  [0,0,0],  "larm": [20,0,0],
 *       "rleg":  [0,0,0],  "lleg": [-20,0,0],
 *       "lift":  0                                  // vertical offset, -24..24
 *     },
 *     { "t": 0.5, "rarm": [60,0,0], ... },
 *     { "t": 1.0, ... }
 *   ]
 * }
 * </pre>
 * Keyframes are eased with a smoothstep between neighbours (looping wraps from the last key back to
 * the first). A part not listed in a key is 0 for that key.
 *
 * <h2>Limits</h2>
 * {@value #MAX_KEYS} keyframes per script; at most about 200 cached remote scripts.
 */
public final class CustomEmotes {

    public static final int WIRE = 50;
    /** Index of the first local emote; local emote {@code i} has index {@code BASE + i}. */
    public static final int BASE = 1000;
    /** Hard cap on keyframes per script. */
    public static final int MAX_KEYS = 64;

    /** Pose channels fed by a keyframe (X,Y,Z triplets); {@code lift} is appended after them. */
    static final String[] PARTS = {"head", "body", "rarm", "larm", "rleg", "lleg"};

    /** A parsed script: id, name, duration, loop flag, optional music id, and time-sorted keys. */
    public record Emote(String id, String name, float len, boolean loop, String music, List<Key> keys, String raw) {}

    /**
     * One keyframe: a time plus 18 pose channels ({@code [part][x,y,z]} flattened) and a lift.
     * {@code v[p*3+c]} is part {@code p} component {@code c} in degrees; {@code v[18]} is the lift.
     */
    public record Key(float t, float[] v) {}

    private CustomEmotes() {}

    /** The directory {@link #local()} reads from. */
    public static Path dir() {
        return VexoPaths.shared().resolve("custom_emotes");
    }

    // ── Local library (disk scan, cached for a few seconds) ──

    private static volatile List<Emote> local = List.of();
    /**
     * 0 at class load, so the first call always scans.
     */
    private static long lastScan;

    /** Every valid script on disk, sorted by name. Rescans at most every few seconds. */
    public static List<Emote> local() {
        long now = System.currentTimeMillis();
        // Between scans the previous list is returned even if files changed.
        if (now - lastScan > 3000) {
            lastScan = now;
            List<Emote> out = new ArrayList<>();
            Path d = dir();
            if (Files.isDirectory(d)) {
                // Non-recursive: only *.json files directly in the directory.
                try (DirectoryStream<Path> ds = Files.newDirectoryStream(d, "*.json")) {
                    for (Path p : ds) {
                        try {
                            Emote e = parse(Files.readString(p, StandardCharsets.UTF_8));
                            // parse returns null for scripts without keys or a usable id and
                            // throws for other bad JSON; either way only that file is dropped.
                            if (e != null) out.add(e);
                        } catch (Exception ignored) { /* skip a malformed file, keep the rest */ }
                    }
                } catch (Exception ignored) {}
            }
            // Local indexes (BASE + position) follow this order, so adding or renaming a file can
            // shift the index of other emotes.
            out.sort((a, b) -> a.name().compareToIgnoreCase(b.name()));
            // Replaced as a whole, so a caller holding the old list keeps a consistent snapshot.
            local = Collections.unmodifiableList(out);
        }
        return local;
    }

    public static int count() {
        return local().size();
    }

    /** The local emote at index {@code i} (offset by {@link #BASE}), or {@code null} if out of range. */
    public static Emote byIndex(int i) {
        // One snapshot serves both the bounds check and the get, even if a rescan swaps the list
        // meanwhile.
        List<Emote> l = local();
        int o = i - BASE;
        return (o >= 0 && o < l.size()) ? l.get(o) : null;
    }

    /** The index for a local emote id, or {@code -1} if no local emote has that id. */
    public static int indexOfId(String id) {
        List<Emote> l = local();
        // With duplicate ids the first in name order wins.
        for (int i = 0; i < l.size(); i++) if (l.get(i).id().equals(id)) return BASE + i;
        return -1;
    }

    // ── Parsing / validation ────────────────────────────────────────────────────────────────────

    /**
     * Parse + validate + sanitize a script. Returns {@code null} if it's unusable (no keys, bad id).
     * Angles are clamped to ±360°, the key count to {@link #MAX_KEYS}; reading stops at the first
     * key that isn't an object.
     */
    public static Emote parse(String json) {
        // Throws, rather than returning null, when the root isn't an object or a value has the
        // wrong type; local() and remote() catch it.
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        // Disallowed characters are stripped, not rejected, so "wave 2!" becomes "wave2"; the
        // length check applies after stripping.
        String id = str(o, "id", "").replaceAll("[^A-Za-z0-9_-]", "");
        if (id.isEmpty() || id.length() > 40) return null;
        // Control characters and § are removed before truncating to 24.
        String name = str(o, "name", "Eigenes Emote").replaceAll("[\\p{Cntrl}§]", "");
        if (name.length() > 24) name = name.substring(0, 24);
        float len = clamp(o.has("len") ? o.get("len").getAsFloat() : 2f, 0.2f, 20f);
        // An absent loop flag means looping.
        boolean loop = !o.has("loop") || o.get("loop").getAsBoolean();
        // Leaves only a-z and _; an empty result means no music.
        String music = str(o, "music", "").replaceAll("[^a-z_]", "");

        List<Key> keys = new ArrayList<>();
        if (o.has("keys") && o.get("keys").isJsonArray()) {
            for (JsonElement ke : o.getAsJsonArray("keys")) {
                // Stops, rather than skipping, at the first non-object entry, so every later key
                // is dropped.
                if (keys.size() >= MAX_KEYS || !ke.isJsonObject()) break;
                JsonObject k = ke.getAsJsonObject();
                // Parts or components not given stay 0; components past the third are ignored.
                float[] v = new float[19];
                for (int p = 0; p < PARTS.length; p++) {
                    String part = PARTS[p];
                    if (k.has(part) && k.get(part).isJsonArray()) {
                        JsonArray a = k.getAsJsonArray(part);
                        for (int c = 0; c < 3 && c < a.size(); c++) v[p * 3 + c] = clamp(a.get(c).getAsFloat(), -360f, 360f);
                    }
                }
                v[18] = clamp(k.has("lift") ? k.get("lift").getAsFloat() : 0f, -24f, 24f);
                // A key without t sits at 0; times are clamped to the script length.
                keys.add(new Key(clamp(k.has("t") ? k.get("t").getAsFloat() : 0f, 0f, len), v));
            }
        }
        if (keys.isEmpty()) return null;
        // Stable sort, so keys with equal times keep their file order.
        keys.sort((a, b) -> Float.compare(a.t(), b.t()));
        // raw holds the input text as received, not the sanitized values.
        return new Emote(id, name, len, loop, music, List.copyOf(keys), json);
    }

    private static String str(JsonObject o, String k, String def) {
        return (o.has(k) && o.get(k).isJsonPrimitive()) ? o.get(k).getAsString() : def;
    }

    private static float clamp(float v, float lo, float hi) {
        // NaN becomes 0 instead of reaching the pose angles.
        return Float.isNaN(v) ? 0f : Math.max(lo, Math.min(hi, v));
    }

    // ── Keyframe sampling + application ─────────────────────────────────────────────────────────

    /**
     * Sample a script at {@code time} seconds into its current cycle, returning degrees for the 19
     * channels. Looping scripts wrap (the track from the last key back to the first is interpolated);
     * non-looping ones clamp at the final pose. Each segment is eased with a smoothstep.
     */
    public static float[] sample(Emote e, float time) {
        List<Key> ks = e.keys();
        // Here and in the early returns below the key's own array is returned, so callers must not
        // write into the result.
        if (ks.size() == 1) return ks.get(0).v();

        // Keeps the wrap segment at least 0.05 s long when the last key sits at len: len 2 with a
        // key at 2 loops over 2.05.
        float len = Math.max(e.len(), ks.get(ks.size() - 1).t() + 0.05f);
        // Non-looping playback holds at the final key time.
        float t = e.loop() ? (time % len) : Math.min(time, ks.get(ks.size() - 1).t());

        // Find [a,b] bracketing t, allowing the wrap segment for looping scripts.
        Key a = ks.get(ks.size() - 1), b = ks.get(0);
        // Default pairing: the last key moved one cycle back, then the first key.
        float ta = a.t() - len, tb = b.t();          // default: wrap (a before the start)
        for (int i = 0; i < ks.size(); i++) {
            if (ks.get(i).t() > t) {
                b = ks.get(i); tb = b.t();
                // Before the first key a loop blends in from the previous cycle's last key; a
                // one-shot shows the first pose.
                if (i > 0) { a = ks.get(i - 1); ta = a.t(); } else if (e.loop()) { a = ks.get(ks.size() - 1); ta = a.t() - len; } else { return b.v(); }
                break;
            }
            // Past the last key a loop blends to the next cycle's first key: keys at 0.5 and 1.5
            // with len 2 and t = 1.8 give u = 0.3, eased to 0.216.
            if (i == ks.size() - 1) {
                if (!e.loop()) return ks.get(i).v();
                a = ks.get(i); ta = a.t();
                b = ks.get(0); tb = b.t() + len;
            }
        }
        float span = tb - ta;
        // Keys at the same time jump straight to b.
        float u = span <= 1e-4f ? 1f : (t - ta) / span;
        u = Math.max(0f, Math.min(1f, u));
        // Smoothstep 3u²-2u³ has zero slope at both ends; u = 0.5 stays 0.5.
        u = u * u * (3f - 2f * u);
        float[] out = new float[19];
        for (int c = 0; c < 19; c++) out[c] = a.v()[c] + (b.v()[c] - a.v()[c]) * u;
        return out;
    }

    /**
     * Animate a biped model from an emote at {@code time}: set each part's pitch/yaw/roll to the
     * sampled angles via {@link Emotes#pose} and apply any lift via {@link Emotes#hop}.
     */
    public static void apply(class_572<?> model, Emote e, float time, float blend) {
        float[] v = sample(e, time);
        // π/180.
        final float R = 0.017453292f; // degrees to radians
        // Triplets follow PARTS order, so field_3398 receives the head channels and field_3397 the
        // lleg ones.
        Emotes.pose(model.field_3398, v[0] * R, v[1] * R, v[2] * R, blend);
        Emotes.pose(model.field_3391, v[3] * R, v[4] * R, v[5] * R, blend);
        Emotes.pose(model.field_3401, v[6] * R, v[7] * R, v[8] * R, blend);
        Emotes.pose(model.field_27433, v[9] * R, v[10] * R, v[11] * R, blend);
        Emotes.pose(model.field_3392, v[12] * R, v[13] * R, v[14] * R, blend);
        Emotes.pose(model.field_3397, v[15] * R, v[16] * R, v[17] * R, blend);
        // A lift of 0 skips the hop call.
        if (v[18] != 0f) Emotes.hop(model, v[18], blend);
    }

    // ── Remote (other players' scripts, fetched over the relay) ─────────────────────────────────

    private static final Map<String, Emote> REMOTE = new ConcurrentHashMap<>();
    private static final Set<String> FETCHING = ConcurrentHashMap.newKeySet();
    private static final Map<String, Long> RETRY = new ConcurrentHashMap<>();

    /**
     * The parsed script a player shares, cached per owner uuid and hash. Fetched on demand from the
     * relay on first use. Returns {@code null} while a fetch is in flight, after a failed fetch (retried
     * after 20 seconds), or without a session.
     */
    public static Emote remote(UUID owner, String hash) {
        if (owner == null || hash == null || hash.isEmpty()) return null;
        // The key includes the hash, so a new hash triggers a fresh fetch; the URL carries only
        // the uuid, and whatever comes back is cached under the requested hash.
        String k = owner + ":" + hash;
        Emote cached = REMOTE.get(k);
        if (cached != null) return cached;
        Long retry = RETRY.get(k);
        // After the deadline both markers are cleared; a failed fetch leaves its key in FETCHING,
        // so without this the add below would keep failing.
        if (retry != null) {
            if (System.currentTimeMillis() < retry) return null;
            RETRY.remove(k);
            FETCHING.remove(k);
        }
        // Only one fetch per key at a time; concurrent callers get null.
        if (!FETCHING.add(k)) return null;
        VexoApi.Session sess = VexoApi.session();
        // A missing session or relay sets no retry deadline, so the next call tries again.
        if (sess == null || sess.relay().isEmpty()) { FETCHING.remove(k); return null; }

        String url = Http.base(sess.relay()) + "/emotes/custom?uuid=" + URLEncoder.encode(owner.toString(), StandardCharsets.UTF_8);
        // The caller gets null now; a later call returns the cached result.
        Http.IO.execute(() -> {
            boolean ok = false;
            try {
                JsonObject res = Http.get(url);
                if (res.has("emote") && res.get("emote").isJsonObject()) {
                    Emote e = parse(res.getAsJsonObject("emote").toString());
                    if (e != null) {
                        // Over 200 entries clears the whole cache, so it never holds more than
                        // 201.
                        if (REMOTE.size() > 200) REMOTE.clear();
                        REMOTE.put(k, e);
                        ok = true;
                    }
                }
            } catch (Exception ignored) {}
            // On failure the key stays in FETCHING and the deadline checked above holds further
            // calls off for 20 seconds.
            if (ok) FETCHING.remove(k);
            else RETRY.put(k, System.currentTimeMillis() + 20000L); // offline / no script — don't spam
        });
        return null;
    }
}
