/*
 * Uploads a schematic file to the server and opens the page it returns in the system browser. view
 * checks the extension and size on the calling thread, reads the whole file, Base64-encodes it
 * into a JSON body and posts it with VexoApi.playerPost. The busy flag is set just before posting
 * and cleared first thing in both callbacks, so a second view call while a request is in flight
 * returns silently. On success it resets LiveProgress so progress for this plan is sent at once,
 * passes the link to the client and calls open, which picks a launch command by OS name.
 */
package de.soltazo.vexoclient.schematic;

import com.google.gson.JsonObject;

import de.soltazo.vexoclient.api.Http;
import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.gui.VexoToasts;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Locale;

import net.minecraft.class_310;

/** Laedt einen Bauplan hoch und oeffnet ihn im Browser. */
public final class GalleryOnline {
    /** Groesste Datei, die hochgeladen wird (3 MB). */
    private static final long MAX_FILE = 3 * 1024 * 1024L;
    /**
     * Set only after every local check has passed, so the early returns in view never leave it
     * stuck at true.
     */
    private static volatile boolean busy;

    private GalleryOnline() {}

    public static boolean busy() { return busy; }

    /** Schickt den Bauplan an den Server, kopiert den gelieferten Link und oeffnet ihn im Browser. */
    public static void view(Path file, String name) {
        // A null file or an upload that is still running makes the call a no-op, without any
        // toast.
        if (busy || file == null) return;
        String fn = file.getFileName().toString();
        int dot = fn.lastIndexOf('.');
        // The extension keeps its dot and is lower-cased, so "Plan.SCHEM" yields ".schem"; a name
        // without a dot yields "" and is rejected below.
        String ext = dot < 0 ? "" : fn.substring(dot).toLowerCase(Locale.ROOT);
        // Nur echte Bauplan-Formate verschicken - eine beliebige Datei waere kein Bauplan.
        if (!ext.equals(".litematic") && !ext.equals(".schem") && !ext.equals(".nbt")) {
            VexoToasts.push(VexoToasts.Kind.ERROR, "Online ansehen", "Nur .litematic, .schem oder .nbt");
            return;
        }
        byte[] data;
        try {
            // The size check runs before reading, so a file over 3,145,728 bytes is never loaded;
            // an IOException from either call ends in the same read-error toast.
            if (Files.size(file) > MAX_FILE) {
                VexoToasts.push(VexoToasts.Kind.ERROR, "Online ansehen", "Bauplan zu groß (höchstens 3 MB)");
                return;
            }
            data = Files.readAllBytes(file);
        } catch (Exception e) {
            VexoToasts.push(VexoToasts.Kind.ERROR, "Online ansehen", "Datei konnte nicht gelesen werden");
            return;
        }
        busy = true;
        JsonObject b = new JsonObject();
        // Falls back to the file name without its extension, so a blank name for "haus.litematic"
        // sends "haus"; at most 48 characters go out.
        String nm = (name != null && !name.isBlank()) ? name : (dot < 0 ? fn : fn.substring(0, dot));
        b.addProperty("name", nm.length() > 48 ? nm.substring(0, 48) : nm);
        b.addProperty("ext", ext);
        // Base64 grows the payload by about a third, so a 3 MB file becomes roughly 4 MB of text
        // in the body.
        b.addProperty("file", Base64.getEncoder().encodeToString(data));
        VexoToasts.push(VexoToasts.Kind.INFO, "Online ansehen", "Wird hochgeladen ...");
        VexoApi.playerPost("/social/gallery/upload_raw", b,
            res -> {
                // Cleared before anything else, so the early return below still allows a new
                // upload.
                busy = false;
                LiveProgress.uploaded(); // der Server kennt diesen Plan jetzt - Fortschritt sofort senden
                // An empty relay base or a missing path counts as an unexpected reply; a non-empty
                // login replaces path only in the browser URL, while the client call below always
                // gets base + path.
                String base = VexoApi.relay(), path = Http.str(res, "path", ""), login = Http.str(res, "login", "");
                if (base.isEmpty() || path.isEmpty()) {
                    VexoToasts.push(VexoToasts.Kind.ERROR, "Online ansehen", "Unerwartete Antwort vom Server");
                    return;
                }
                // A RuntimeException from this client call is ignored so the browser step still
                // runs.
                try { class_310.method_1551().field_1774.method_1455(base + path); }
                catch (RuntimeException ignored) {}
                open(base + (login.isEmpty() ? path : login));
            },
            err -> {
                busy = false;
                // Code 0 is reported as no connection; any code not listed shows "Fehler" followed
                // by the number.
                String why = switch (err.code) {
                    case 503, 404 -> "Der Server kennt die Bauplan-Webseite noch nicht (Server-Update nötig)";
                    case 409 -> "Zu viele Baupläne online - im Launcher alte löschen";
                    case 413 -> "Bauplan zu groß";
                    case 400 -> "Bauplan konnte nicht gelesen werden";
                    case 0 -> "Keine Verbindung zum VexoClient-Server (Spiel über den Launcher starten)";
                    default -> "Fehler " + err.code;
                };
                VexoToasts.push(VexoToasts.Kind.ERROR, "Online ansehen", why);
            });
    }

    static void open(String url) {
        // Matching is by substring of the lower-cased os.name: "windows 11" uses rundll32, "mac os
        // x" uses open, and anything else, including an empty name, uses xdg-open.
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        try {
            if (os.contains("win")) new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", url).start();
            else if (os.contains("mac")) new ProcessBuilder("open", url).start();
            else new ProcessBuilder("xdg-open", url).start();
            VexoToasts.push(VexoToasts.Kind.SUCCESS, "Online ansehen", "Im Browser geöffnet - Link ist kopiert");
        } catch (Exception e) {
            // A failed start() only produces an info toast, because the link has already been
            // handed to the client.
            VexoToasts.push(VexoToasts.Kind.INFO, "Online ansehen", "Browser ging nicht auf - Link ist in der Zwischenablage");
        }
    }
}
