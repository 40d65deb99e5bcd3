/*
 * Loads community capes named "cc:<id>" on demand: the first call to asset starts a background
 * download, and later calls return the registered texture reference once it is ready. Downloaded
 * bytes reach register through a task posted from the Http.IO worker, and register decodes the
 * image, checks its shape and registers it as a texture. Three shared collections track each id:
 * LOADED for finished ones, LOADING while a download runs, and FAILED with the time of the last
 * failure, used to wait before retrying.
 */
package de.soltazo.vexoclient.cosmetics;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.api.Http;
import de.soltazo.vexoclient.api.VexoApi;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_12079;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/** Community-Umhänge (cc:<id>). Das Bild wird vom Relay geholt und als dynamische Textur registriert. */
public final class CommunityCapes {
    // id → Textur-Referenz
    private static final Map<String, class_12079.class_10726> LOADED = new HashMap<>();
    private static final Set<String> LOADING = new HashSet<>();
    private static final Map<String, Long> FAILED = new HashMap<>();   // id → Versuchszeit (Backoff)
    private static final int MAX_BYTES = 256 * 1024;

    private CommunityCapes() {}

    /** Asset für ein cc:-Item oder null. Startet bei Bedarf den asynchronen Download. */
    public static class_12079.class_10726 asset(String item) {
        if (item == null || !item.startsWith("cc:")) return null;
        // Keeps only lowercase hex characters, so "cc:AB12cd" becomes "12cd"; the result also
        // forms the file name and the texture path.
        String id = item.substring(3).replaceAll("[^a-f0-9]", "");
        if (id.isEmpty() || id.length() > 32) return null;
        class_12079.class_10726 have = LOADED.get(id);
        // While a download runs, have is null, so repeated calls return null without starting a
        // second request.
        if (have != null || LOADING.contains(id)) return have;
        Long fail = FAILED.get(id);
        // Blocks a retry for 120 000 ms after the recorded failure time.
        if (fail != null && System.currentTimeMillis() - fail < 120_000L) return null;   // Backoff nach Fehler
        String base = VexoApi.relay();
        if (base.isEmpty()) return null;
        // Marked before submitting, so the check above sees it on the next call.
        LOADING.add(id);
        Http.IO.submit(() -> {
            byte[] data = fetch(base + "/files/capes/" + id + ".png");
            // Hands the bytes to register through class_310.method_1551().execute, not on the
            // Http.IO thread.
            class_310.method_1551().execute(() -> register(id, data));
        });
        return null;
    }

    private static byte[] fetch(String url) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) URI.create(url).toURL().openConnection();
            c.setConnectTimeout(5000); c.setReadTimeout(8000);
            c.setRequestProperty("User-Agent", "VexoClient-Mod");
            if (c.getResponseCode() != 200) return null;
            try (InputStream in = c.getInputStream()) {
                // Reads one byte past the limit: getting 262 145 bytes means the file is larger
                // than 262 144, so it is rejected.
                byte[] b = in.readNBytes(MAX_BYTES + 1);
                return b.length > MAX_BYTES ? null : b;
            }
        } catch (Exception e) { return null; }
        finally { if (c != null) c.disconnect(); }
    }

    private static void register(String id, byte[] data) {
        // Cleared first so every outcome below, including failure, lets the id be requested again
        // after the backoff.
        LOADING.remove(id);
        if (data == null) { FAILED.put(id, System.currentTimeMillis()); return; }
        try {
            class_1011 img = class_1011.method_4309(new ByteArrayInputStream(data));
            // method_4307() must equal twice method_4323() and lie within 64 to 512; 128 with 64
            // passes, 128 with 128 fails.
            if (img.method_4307() != img.method_4323() * 2 || img.method_4307() < 64 || img.method_4307() > 512) {
                img.close();
                FAILED.put(id, System.currentTimeMillis());
                return;   // kein gültiger 2:1-Umhang
            }
            class_2960 tid = class_2960.method_60655("vexoclient", "community_cape/" + id);
            class_310.method_1551().method_1531().method_4616(tid, new class_1043(() -> "VexoClient community cape " + id, img));
            LOADED.put(id, new class_12079.class_10726(tid, tid));
        } catch (Throwable t) {
            FAILED.put(id, System.currentTimeMillis());
            VexoClient.LOGGER.debug("Umhang {} nicht ladbar: {}", id, t.toString());
        }
    }
}
