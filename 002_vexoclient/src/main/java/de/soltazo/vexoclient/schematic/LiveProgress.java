package de.soltazo.vexoclient.schematic;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.soltazo.vexoclient.api.VexoApi;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.zip.Deflater;

/**
 * Schickt den Bau-Fortschritt des geladenen Bauplans periodisch an den Server, hoechstens alle
 * acht Sekunden und nur, wenn sich seit dem letzten Senden etwas geaendert hat.
 *
 * <p>Geschickt wird die kompakte Gitter-Form: jeder Block bekommt EIN Byte (0 Luft/unbekannt,
 * 1 offen, 2 falsch, 3 fertig), komprimiert mit Deflate.
 */
public final class LiveProgress {
    /**
     * When false, tick() sends nothing.
     */
    public static boolean enabled = true;

    /**
     * Earliest time in milliseconds for the next attempt.
     */
    private static long next;
    /**
     * uploaded() resets this to -1 so that the next check does not treat the plan as unchanged.
     */
    private static int lastVersion = -1;
    private static String lastKey = "";
    /** Der Server kennt diesen Bauplan nicht oder lehnt ihn ab - dann hier aufhoeren, statt es
     *  jedes Mal aufs Neue zu probieren. */
    private static String notOnline = "";
    private static volatile boolean busy;

    private LiveProgress() {}

    public static void tick() {
        if (!enabled || busy) return;
        long now = System.currentTimeMillis();
        if (now < next) return;
        // The interval moves forward before the checks below, so a skipped tick still waits eight
        // seconds.
        next = now + 8_000;
        Schematic s = SchematicManager.schematic();
        BuildVerifier v = SchematicManager.verifier();
        if (s == null || v == null || s.file == null) return;
        if (!v.fullPassDone()) return; // erst wenn der Stand ueberhaupt feststeht
        String key = s.file.toAbsolutePath().toString();
        if (key.equals(notOnline)) return;
        if (key.equals(lastKey) && v.version() == lastVersion) return; // seit dem letzten Senden unveraendert
        byte[] grid = new byte[s.sizeX * s.sizeY * s.sizeZ];
        for (int k = 0; k < s.solid.length; k++) {
            byte st = v.status(k);
            // Grid cells with no solid index stay 0. Status 4 becomes 3, status 2 or 3 becomes 2,
            // status 1 stays 1, and anything else becomes 0.
            grid[s.solid[k]] = st == 4 ? 3
                    : (st == 2 || st == 3) ? (byte) 2
                    : st == 1 ? (byte) 1 : 0;
        }
        Deflater d = new Deflater(6);
        d.setInput(grid); d.finish();
        // Starts at about an eighth of the grid size, and never below 64 bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(64, grid.length / 8));
        // deflate() returns the number of bytes written into buf, so the loop runs until all input
        // is compressed.
        byte[] buf = new byte[65536];
        while (!d.finished()) out.write(buf, 0, d.deflate(buf));
        // end() frees the Deflater's native memory right away.
        d.end();
        String fn = s.file.getFileName().toString();
        int dot = fn.lastIndexOf('.');
        String name = dot < 0 ? fn : fn.substring(0, dot);
        JsonObject b = new JsonObject();
        b.addProperty("name", name.length() > 48 ? name.substring(0, 48) : name);
        JsonArray size = new JsonArray();
        size.add(s.sizeX); size.add(s.sizeY); size.add(s.sizeZ);
        b.add("size", size);
        b.addProperty("data", Base64.getEncoder().encodeToString(out.toByteArray()));
        b.addProperty("done", v.count((byte) 4));
        b.addProperty("total", v.total());
        // The version is taken before the request, so a change made during it is sent on a later
        // tick.
        int ver = v.version();
        busy = true;
        VexoApi.playerPost("/social/gallery/progress", b, res -> {
            busy = false;
            // These two move only on success, so a failed send is tried again.
            lastKey = key;
            lastVersion = ver;
        }, err -> {
            busy = false;
            // 404 = Bauplan nicht online, 409 = abgelehnt - nicht endlos wiederholen; sonst eine Minute warten.
            if (err.code == 404 || err.code == 409) notOnline = key;
            else next = System.currentTimeMillis() + 60_000;
        });
    }

    /** Nach dem Hochladen sofort wieder senden, auch wenn der Server vorher abgelehnt hat. */
    public static void uploaded() {
        notOnline = "";
        lastVersion = -1;
        next = 0;
    }
}
