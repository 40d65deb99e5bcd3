/*
 * Shares the loaded schematic file and its placement with friends through a server session, then
 * keeps every participant in step. share uploads the file as Base64 together with the placement
 * JSON, and accept downloads it into the "geteilt" folder and loads it. The received placement is
 * parked in pendingPlacement until tick sees that exact file loaded. tick syncs at most once a
 * second: it sends the local placement only when its signature differs from sentSig, sends
 * progress, and merges the reply through readSession, reloading via accept when the file revision
 * rises. All state is static; clear resets the session part, and INVITES is guarded by
 * synchronizing on the list itself.
 */
package de.soltazo.vexoclient.schematic;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.api.Http;
import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.module.Waypoints;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_310;

/**
 * GEMEINSAM BAUEN - ein geteilter Bauplan mit mehreren Bauleuten.
 * Der Server haelt pro Sitzung die Bauplan-Datei (bis 1,5 MB), die
 * EINE Ausrichtung und die Baufortschritte; wer den Plan teilt,
 * ist der Besitzer.
 */
public final class SharedSchematics {

    /**
     * All members are static, so the class is never instantiated.
     */
    private SharedSchematics() {}

    /** Maximale Groesse der geteilten Datei fuer den Upload. */
    public static final long MAX_FILE = 1_500_000L;

    // ===================================================== SITZUNG

    /** Bauleute der geteilten Sitzung (vom Server in jedem Sync). */
    public record Member(String uuid, String name, boolean owner, boolean online,
                         int done, int total, int from, int to) {
        /** Fortschritt in Prozent. */
        public int percent() {
            // A total of zero or less yields 0 instead of dividing by zero; otherwise the value is
            // rounded, e.g. done 2 of total 3 gives 66.67, which rounds to 67.
            return total <= 0 ? 0 : Math.round(done * 100f / total);
        }
    }

    /** Einladung eines Freundes. */
    public record Invite(String id, String from, String name, long at) {}

    /** Sitzungs-ID; null = keine aktiv. */
    private static volatile String sessionId;
    private static volatile String sessionName = "";
    private static volatile String owner = "";
    private static volatile String lastEditor = "";
    /**
     * readSession replaces this list with a freshly built one instead of mutating it, so panel
     * readers always see a complete list; it starts empty and immutable.
     */
    private static volatile List<Member> members = List.of();

    /** Offene Einladungen (neueste zuerst, hoechstens 5). */
    public static final List<Invite> INVITES = new ArrayList<>();
    /**
     * fileRev is the server's file revision; tick compares it before and after readSession to spot
     * a re-upload, and 0 means none is known yet, so the first sync after joining does not trigger
     * a reload.
     */
    private static int fileRev = 0;
    private static int rev = 0;

    /** Lokale Datei der Sitzung + Ausrichtsignatur, die wir zuletzt schickten. */
    private static Path sessionFile;
    /**
     * Signature of the placement we last sent or applied from the server; comparing against it
     * stops an unchanged or just-received placement from being sent again.
     */
    private static String sentSig = "";
    /** Beim Annehmen gelesene Ausrichtung, die nach dem Laden angewendet wird. */
    private static JsonObject pendingPlacement;

    /**
     * busy stays true while a sync request is in flight so tick never starts a second one.
     */
    private static boolean busy;
    /**
     * nextAt is the earliest time for the next sync: one second after a start, three seconds after
     * an error, or ten seconds when not connected.
     */
    private static long nextAt;
    /** Kurze Rueckmeldung fuers Panel. */
    private static String status = "";

    // ---- oeffentliche Sicht fuers Panel ----
    public static boolean active() { return sessionId != null; }
    public static String sessionName() { return sessionName; }
    public static List<Member> members() { return members; }
    public static String status() { return status; }
    public static String lastEditor() { return lastEditor; }
    public static boolean isOwner() {
        class_310 mc = class_310.method_1551();
        // The UUID's toString form must match owner exactly; the result is false while
        // mc.field_1724 is null.
        return mc.field_1724 != null && mc.field_1724.method_5667().toString().equals(owner);
    }

    /** True wenn der lokal geladene Plan nicht die geteilte Sitzungsdatei ist. */
    public static boolean differentLoaded() {
        Schematic s = SchematicManager.schematic();
        // Compares absolute paths, so relative and absolute forms of the same file count as equal;
        // without a session or a known session file the result is false.
        return active() && s != null && sessionFile != null
            && !s.file.toAbsolutePath().equals(sessionFile.toAbsolutePath());
    }

    public static void registerHooks() {
    }

    // ===================================================== SENDEN

    private static JsonObject placementJson(class_310 mc, Placement p) {
        JsonObject o = new JsonObject();
        class_2338 b = p.origin();
        o.addProperty("x", b.method_10263());
        o.addProperty("y", b.method_10264());
        o.addProperty("z", b.method_10260());
        o.addProperty("rot", p.rotation());
        o.addProperty("mirror", p.mirror());
        // The dim value is empty when mc.field_1687 is null; sig ignores it, so a dimension change
        // alone never causes a resend.
        o.addProperty("dim", mc.field_1687 == null ? "" : Waypoints.dim(mc));
        return o;
    }

    private static String sig(JsonObject o) {
        // Joins the five numbers with missing keys as 0, e.g. "10,64,-5,1,0"; the string is only
        // compared for equality.
        return Http.lng(o, "x", 0) + "," + Http.lng(o, "y", 0) + "," + Http.lng(o, "z", 0)
            + "," + Http.lng(o, "rot", 0) + "," + Http.lng(o, "mirror", 0);
    }

    /** Anwenden einer Ausrichtung von oben (anderer Bauherr ODER geladener Stand). */
    private static void apply(JsonObject o) {
        Placement p = SchematicManager.placement();
        // Without a local placement there is nothing to move, so the server value is dropped.
        if (p == null) return;
        p.setOrigin(new class_2338((int) Http.lng(o, "x", 0), (int) Http.lng(o, "y", 0),
            (int) Http.lng(o, "z", 0)));
        int r = (int) Http.lng(o, "rot", 0), m = (int) Http.lng(o, "mirror", 0);
        // The transform is reset only when rotation or mirror actually differ; the origin is
        // always set.
        if (r != p.rotation() || m != p.mirror()) p.setTransform(r, m);
        SchematicManager.placementChanged();
        sentSig = sig(o); // nicht zurückschicken, was von dort kommt
    }

    // ===================================================== AKTIONEN

    /** Wer den Plan teilt, ist Besitzer; der Server legt die Sitzung an. */
    public static void share(Runnable done) { share(done, true); }

    /** Interner Aufruf: ein veraltetes lokales Sitzungs-Merkzeichen duerfen wir
     * EINMAL wegwischen und komplett neu anlegen. */
    private static void share(Runnable done, boolean retry) {
        class_310 mc = class_310.method_1551();
        Schematic s = SchematicManager.schematic();
        Placement p = SchematicManager.placement();
        // Both a loaded schematic and a placement are required; otherwise only status changes and
        // done never runs.
        if (s == null || p == null) { status = "Lade zuerst einen Bauplan."; return; }
        if (s.file == null || !Files.isRegularFile(s.file)) {
            status = "Bauplan-Datei nicht gefunden - bitte neu laden."; return;
        }
        String fn = s.file.getFileName().toString();
        int dot = fn.lastIndexOf('.');
        // The extension keeps its dot and is lower-cased, e.g. "Haus.Litematic" gives
        // ".litematic"; a name without a dot gives "".
        String ext = dot < 0 ? "" : fn.substring(dot).toLowerCase(java.util.Locale.ROOT);
        byte[] data;
        try {
            // The size is checked before reading, so a file above 1,500,000 bytes is never read
            // into memory; Base64 then grows the payload by about a third.
            if (Files.size(s.file) > MAX_FILE) {
                status = "Bauplan zu gro\u00DF zum Teilen (max. 1,5 MB)."; return;
            }
            data = Files.readAllBytes(s.file);
        } catch (IOException e) { status = "Datei konnte nicht gelesen werden."; return; }

        JsonObject b = new JsonObject();
        // The id is included only when a session is already known locally.
        if (sessionId != null) b.addProperty("id", sessionId);
        b.addProperty("name", s.name);
        b.addProperty("ext", ext);
        b.addProperty("file", Base64.getEncoder().encodeToString(data));
        b.add("placement", placementJson(mc, p));
        status = "Teile ...";
        // Diese lokale Datei ist AB JETZT die der Sitzung.
        Path file = s.file;
        VexoApi.playerPost("/social/build/share", b, res -> {
            readSession(res.getAsJsonObject("session"));
            sessionFile = file;
            sentSig = sig(placementJson(mc, p));
            status = "Geteilt - lade jetzt Freunde ein.";
            if (done != null) done.run();
        }, err -> {
            // Veraltetes lokales Merkzeichen: einmal frisch anlegen.
            if (retry && sessionId != null
                && (err.code == 404 || err.code == 403)) { clear(); share(done, false); return; }
            status = errText(err);
        });
    }

    public static void invite(String to, String label) {
        // Without a session the plan is shared first and invite re-runs from share's done callback
        // with sessionId set; if sharing fails, done never runs and no invitation is sent.
        if (sessionId == null) { share(() -> invite(to, label)); return; }
        JsonObject b = new JsonObject();
        b.addProperty("id", sessionId); b.addProperty("to", to);
        VexoApi.playerPost("/social/build/invite", b, res -> {
            int n = (int) Http.lng(res, "sent", 0);
            // A sent count of 0 means the friend was not newly invited.
            status = n > 0 ? "Eingeladen: " + label : label + " ist schon dabei.";
            de.soltazo.vexoclient.gui.VexoToasts.push(de.soltazo.vexoclient.gui.VexoToasts.Kind.SUCCESS,
                "Einladung gesendet", label);
        }, err -> {
            // Server kennt unsere Sitzung nicht mehr -> neu anlegen.
            if (err.getMessage() != null && err.getMessage().contains("session not found")) {
                // Same recovery as in share: clear, reshare once without a further retry, then
                // invite again.
                clear(); share(() -> invite(to, label), false); return;
            }
            status = errText(err);
        });
    }

    public static void onInvite(JsonObject n) {
        String id = Http.str(n, "id", "");
        // An invite without an id is ignored completely, including its toast.
        if (id.isEmpty()) return;
        synchronized (INVITES) {
            INVITES.removeIf(i -> i.id().equals(id));
            // Any older entry with the same id is removed first, the new one goes to the front,
            // and the list is trimmed from the end to five, e.g. a sixth invite drops the oldest.
            INVITES.add(0, new Invite(id, Http.str(n, "from_name", "?"),
                Http.str(n, "name", "Bauplan"), System.currentTimeMillis()));
            while (INVITES.size() > 5) INVITES.remove(INVITES.size() - 1);
        }
        de.soltazo.vexoclient.gui.VexoToasts.push(de.soltazo.vexoclient.gui.VexoToasts.Kind.REQUEST,
            "Bauplan von " + Http.str(n, "from_name", "?"),
            Http.str(n, "name", "Bauplan") + " \u2013 annehmen: Baupl\u00e4ne \u203a GEMEINSAM");
    }

    /** Eine Einladung wegklicken (ohne Annehmen). */
    public static void decline(Invite inv) {
        // Records compare by all components, so only an entry equal in id, sender, name and time
        // is removed.
        synchronized (INVITES) { INVITES.remove(inv); }
    }

    /** Mitmachen: Datei laden, Ausrichtung uebernehmen. */
    public static void accept(String id) {
        JsonObject b = new JsonObject();
        b.addProperty("id", id);
        status = "Lade Bauplan ...";
        VexoApi.playerPost("/social/build/get", b, res -> {
            // The invite is removed only after the server answered successfully; on error it stays
            // listed.
            synchronized (INVITES) { INVITES.removeIf(i -> i.id().equals(id)); }
            JsonObject s = res.getAsJsonObject("session");
            readSession(s);
            String ext = Http.str(s, "ext", ".litematic");
            // Every character outside letters, digits, space, underscore and hyphen becomes "_",
            // e.g. "Haus/../x" turns into "Haus____x"; a name that is empty after trimming falls
            // back to "Bauplan".
            String name = Http.str(s, "name", "Bauplan").replaceAll("[^A-Za-z0-9 _-]", "_").trim();
            if (name.isEmpty()) name = "Bauplan";
            try {
                byte[] data = Base64.getDecoder().decode(Http.str(s, "file", ""));
                Path dir = SchematicManager.ownFolder().resolve("geteilt");
                Files.createDirectories(dir);
                // The extension comes from the server unsanitized, so the normalized path must
                // still sit directly in the folder; otherwise the IllegalArgumentException lands
                // in the catch below and nothing is written.
                Path f = dir.resolve(name + ext).normalize();
                if (!dir.normalize().equals(f.getParent())) {
                    throw new IllegalArgumentException("Ungueltige Dateiendung: " + ext);
                }
                // An existing file with the same name is overwritten.
                Files.write(f, data);
                sessionFile = f;
                // The placement is not applied here; tick applies it once the loaded schematic's
                // path equals sessionFile.
                pendingPlacement = s.getAsJsonObject("placement");
                class_310 mc = class_310.method_1551();
                // The module is enabled before loading when it is off.
                if (!SchematicManager.module().enabled) SchematicManager.module().setEnabled(mc, true);
                SchematicManager.load(f);
                status = "Du baust mit an: " + sessionName;
            } catch (IOException | IllegalArgumentException e) {
                VexoClient.LOGGER.warn("Geteilter Bauplan konnte nicht gespeichert werden", e);
                status = "Bauplan konnte nicht gespeichert werden.";
            }
        }, err -> status = errText(err));
    }

    public static void leave() {
        // Without a session this does nothing, not even a status update.
        if (sessionId == null) return;
        JsonObject b = new JsonObject(); b.addProperty("id", sessionId);
        // The leave request has no callbacks, and the local session is cleared immediately
        // whatever the server answers; the downloaded file is not deleted.
        VexoApi.playerPost("/social/build/leave", b, null, null);
        clear();
        status = "Sitzung verlassen - der Bauplan bleibt bei dir.";
    }

    private static void clear() {
        // Only session fields are reset; status, lastEditor, INVITES, busy and nextAt keep their
        // values.
        sessionId = null; sessionName = ""; owner = ""; members = List.of();
        sessionFile = null; pendingPlacement = null; sentSig = ""; fileRev = 0; rev = 0;
    }

    private static void readSession(JsonObject s) {
        // Each scalar field falls back to its current value when its key is missing, so partial
        // replies keep older data.
        if (s == null) return;
        sessionId = Http.str(s, "id", sessionId);
        sessionName = Http.str(s, "name", sessionName);
        owner = Http.str(s, "owner", owner);
        fileRev = (int) Http.lng(s, "file_rev", fileRev);
        rev = (int) Http.lng(s, "rev", rev);
        List<Member> out = new ArrayList<>();
        JsonElement m = s.get("members");
        // A reply without a members array still replaces the list, leaving it empty.
        if (m != null && m.isJsonArray()) for (JsonElement e : m.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            out.add(new Member(Http.str(o, "uuid", ""), Http.str(o, "name", "?"),
                Http.bool(o, "owner", false), Http.bool(o, "online", false),
                (int) Http.lng(o, "done", 0), (int) Http.lng(o, "total", 0),
                (int) Http.lng(o, "from", -1), (int) Http.lng(o, "to", -1)));
        }
        members = out;
    }

    private static String errText(Http.ApiException e) {
        String m = e.getMessage() == null ? "" : e.getMessage();
        // Order matters: code 0 wins first, and "session not found" is tested before the plain
        // "not found" it contains.
        if (e.code == 0) return "Nicht verbunden.";
        if (m.contains("not friends")) return "Ihr seid keine Freunde.";
        // This branch and the "not invited"/"not a member" branch also clear the local session.
        if (m.contains("session not found")) { clear(); return "Die Sitzung gibt es nicht mehr."; }
        // Der Server kennt die Bauplan-Routen noch nicht
        if (m.contains("not found")) return "Der Server kennt das Teilen noch nicht"
            + " - Relay-Server aktualisieren.";
        if (m.contains("not invited") || m.contains("not a member")) { clear(); return "Du bist nicht (mehr) eingeladen."; }
        if (m.contains("full")) return "Die Sitzung ist voll (max. 8).";
        if (e.code == 413) return "Bauplan zu gro\u00DF zum Teilen.";
        if (e.code == 503) return m.contains("maintenance") ? "Wartungsarbeiten - gleich nochmal versuchen."
            : "Server ausgelastet - gleich nochmal.";
        if (e.code == 429) return "Zu viele geteilte Baupl\u00E4ne - alte Sitzung erst verlassen.";
        if (m.contains("bad file type")) return "Dieses Format kann nicht geteilt werden (.litematic, .schem, .schematic, .nbt).";
        return "Teilen fehlgeschlagen (" + m + ").";
    }

    // ===================================================== TEAMWORK-PLAN

    /** Mein Streifen als {von, bis} vertikal, oder null wenn ich keinen habe. */
    public static int[] myArea() {
        String me = VexoApi.account == null ? "" : VexoApi.account.uuid.replace("-", "");
        for (Member m : members) {
            // The account UUID is compared without hyphens and case-insensitively, and only a
            // member with from of at least 0 has an area.
            if (m.uuid().replace("-", "").equalsIgnoreCase(me) && m.from() >= 0)
                return new int[]{m.from(), m.to()};
        }
        return null;
    }

    /** Der hoechste Fortschritt unter den Bauleuten (fuers Gesamt-Balken). */
    public static int teamPercent() {
        int best = 0;
        // Takes the maximum, not an average: members at 40 and 75 percent give 75, and no members
        // give 0.
        for (Member m : members) best = Math.max(best, m.percent());
        return best;
    }

    /** Ebenen gleichmaessig auf die Bauleute verteilen. */
    public static void splitLayers() {
        Schematic s = SchematicManager.schematic();
        // Needs a session, a loaded schematic and at least one member; otherwise nothing is sent.
        if (sessionId == null || s == null || members.isEmpty()) return;
        int n = members.size();
        JsonObject areas = new JsonObject();
        for (int i = 0; i < n; i++) {
            int from = s.sizeY * i / n;
            // Integer division splits height 10 among 3 as 0-2, 3-5 and 6-9. With fewer layers
            // than members, e.g. 2 among 3, to can fall below from and is raised to from, so
            // ranges may repeat.
            int to = s.sizeY * (i + 1) / n - 1;
            JsonArray a = new JsonArray(); a.add(from); a.add(Math.max(from, to));
            // Areas are keyed by member UUID in the order of the current members list.
            areas.add(members.get(i).uuid(), a);
        }
        JsonObject b = new JsonObject(); b.addProperty("id", sessionId); b.add("areas", areas);
        VexoApi.playerPost("/social/build/areas", b, res -> {
            readSession(res.getAsJsonObject("session")); status = "Ebenen verteilt - jeder sieht seinen Bereich.";
        }, err -> status = errText(err));
    }

    // ===================================================== EINLADUNGEN

    /** Poll: serverseitige Einladungen, hoechstens alle 15 Sekunden. */
    private static long invitePollAt;
    private static boolean invitePolling;

    public static void pollInvites(boolean now) {
        long t = System.currentTimeMillis();
        // now=true skips only the 15-second wait, never an in-flight request.
        if (invitePolling || (!now && t < invitePollAt)) return;
        // The next time is set before sending, so a failed poll also waits 15 seconds.
        invitePollAt = t + 15000;
        invitePolling = true;
        VexoApi.playerPost("/social/build/invites", new JsonObject(), res -> {
            invitePolling = false;
            JsonElement arr = res.get("invites");
            // A reply without an invites array leaves INVITES unchanged.
            if (arr == null || !arr.isJsonArray()) return;
            List<Invite> fresh = new ArrayList<>();
            for (JsonElement e : arr.getAsJsonArray()) {
                if (!e.isJsonObject()) continue;
                JsonObject o = e.getAsJsonObject();
                String id = Http.str(o, "id", "");
                // Invites to the session we are already in are skipped.
                if (id.isEmpty() || id.equals(sessionId)) continue;
                fresh.add(new Invite(id, Http.str(o, "from_name", "?"),
                    Http.str(o, "name", "Bauplan"), Http.lng(o, "t", 0) * 1000));
            }
            boolean added = false;
            synchronized (INVITES) {
                for (Invite i : fresh) {
                    if (INVITES.stream().noneMatch(x -> x.id().equals(i.id()))) { INVITES.add(0, i); added = true; }
                }
                // The server list is authoritative: unknown ids are prepended, and local entries
                // it no longer lists, including ones added by onInvite, are removed.
                INVITES.removeIf(x -> fresh.stream().noneMatch(f -> f.id().equals(x.id())));
                while (INVITES.size() > 5) INVITES.remove(INVITES.size() - 1);
            }
            if (added) {
                Invite top = fresh.get(0);
                de.soltazo.vexoclient.gui.VexoToasts.push(de.soltazo.vexoclient.gui.VexoToasts.Kind.REQUEST,
                    "Bauplan von " + top.from(), top.name() + " \u2013 annehmen: Baupl\u00e4ne \u203a GEMEINSAM");
            }
        }, err -> invitePolling = false);
    }

    // ===================================================== TAKT

    /** Jede Sekunde: Ausrichtung und Fortschritt mit dem Server abgleichen. */
    public static void tick(class_310 mc) {
        // Ohne Sitzung nach Einladungen schauen, sobald man im Spiel ist
        if (mc.field_1724 != null && sessionId == null) pollInvites(false);
        if (sessionId == null || mc.field_1687 == null || mc.field_1724 == null) return;
        Placement p = SchematicManager.placement();
        // Angenommene Ausrichtung anwenden, sobald die Sitzungsdatei geladen ist
        if (pendingPlacement != null && p != null && sessionFile != null
            && SchematicManager.schematic().file.toAbsolutePath().equals(sessionFile.toAbsolutePath())) {
            // The parked placement is applied once and then cleared, which also re-enables sending
            // our own placement.
            apply(pendingPlacement); pendingPlacement = null;
        }
        long now = System.currentTimeMillis();
        // Syncing pauses while the schematic module is disabled.
        if (busy || now < nextAt || !SchematicManager.module().enabled) return;
        nextAt = now + 1000;

        JsonObject b = new JsonObject(); b.addProperty("id", sessionId);
        // Ausrichtung nur mitschicken, wenn sie WIR geaendert haben
        boolean ours = p != null && !differentLoaded() && pendingPlacement == null;
        if (ours) {
            JsonObject pj = placementJson(mc, p);
            if (!sig(pj).equals(sentSig)) { b.add("placement", pj); sentSig = sig(pj); }
        }
        // Fortschritt des ganzen Bauplans
        BuildVerifier ver = SchematicManager.verifier();
        if (ours && ver != null) {
            JsonObject pr = new JsonObject();
            pr.addProperty("done", ver.count((byte) 4));
            pr.addProperty("total", ver.total());
            b.add("progress", pr);
        }
        busy = true;
        // The id is captured so a reply arriving after leaving or switching sessions is ignored.
        String id = sessionId;
        VexoApi.playerPost("/social/build/sync", b, res -> {
            busy = false;
            if (!id.equals(sessionId)) return; // Sitzung zwischendurch gewechselt
            JsonObject s = res.getAsJsonObject("session");
            int oldFile = fileRev;
            readSession(s);
            lastEditor = Http.str(s, "edit_by", "");
            // A higher file revision after a known one reloads file and placement through accept,
            // and the rest of the reply is skipped.
            if (fileRev > oldFile && oldFile > 0) {
                de.soltazo.vexoclient.gui.VexoToasts.push(de.soltazo.vexoclient.gui.VexoToasts.Kind.INFO,
                    "Gemeinsam bauen", "Neuer Bauplan: " + sessionName);
                accept(id); // Datei + Ausrichtung nachladen
                return;
            }
            JsonObject pl = s.getAsJsonObject("placement");
            if (pl != null && !b.has("placement") && SchematicManager.placement() != null
                && !differentLoaded() && pendingPlacement == null && !sig(pl).equals(sentSig)) {
                apply(pl); // fremde Aenderung uebernehmen
            }
        }, err -> { busy = false;
            nextAt = System.currentTimeMillis() + (err.code == 0 ? 10000 : 3000);
            // Sitzung weg (beendet/abgelaufen)
            if (err.code == 404 || err.code == 403) {
                status = errText(err);
                de.soltazo.vexoclient.gui.VexoToasts.push(de.soltazo.vexoclient.gui.VexoToasts.Kind.INFO,
                    "Gemeinsam bauen", "Die Sitzung wurde beendet.");
            }
        });
    }

}
