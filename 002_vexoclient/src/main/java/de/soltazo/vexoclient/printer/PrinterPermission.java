/*
 * Decides whether the printer may run on the current server and keeps a persistent allow list of
 * server keys in a JSON file. allowed() checks singleplayer first, then ServerRules, and only then
 * the stored set; allow() adds or removes the current key and writes the whole set back. The set
 * is filled from the file at most once, on the first call of either method that reaches load().
 * Keys are trimmed and lowercased both when taken from mc and when read from the file, so "
 * MyServer " and "myserver" match.
 */
package de.soltazo.vexoclient.printer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.config.VexoPaths;
import de.soltazo.vexoclient.social.ServerRules;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_310;
import net.minecraft.class_642;

/** Server-Erlaubnis für den Drucker, pro Server-Adresse gespeichert. Einzelspieler ist immer erlaubt. */
public final class PrinterPermission
{
    /**
     * Loading resolves this name through VexoPaths.read and saving through VexoPaths.file.
     */
    private static final String FILE = "vexoclient_printer.json";
    /**
     * Holds normalized server keys; insertion order is kept, so the saved array lists servers in
     * the order they were loaded or allowed.
     */
    private static final Set<String> allowed = new LinkedHashSet<>();
    /**
     * Set before the file is read, so a failed read is not retried and later saves write only what
     * is in memory.
     */
    private static boolean loaded;

    private PrinterPermission()
    {
    }

    /** Server-Schlüssel (Adresse); null ohne Welt oder im Einzelspieler, leer ohne bekannte Adresse. */
    public static String server(class_310 mc)
    {
        // A null result makes allow() do nothing and makes allowed() false, unless singleplayer()
        // already returned true.
        if (mc.field_1687 == null || mc.method_1542())
        {
            return null;
        }
        class_642 info = mc.method_1558();
        // The empty key is kept apart from null: allow() ignores it and allowed() never matches
        // it.
        return info == null || info.field_3761 == null || info.field_3761.isBlank()
            ? ""
            : info.field_3761.trim().toLowerCase(Locale.ROOT);
    }

    public static boolean singleplayer(class_310 mc)
    {
        return mc.field_1687 != null && mc.method_1542();
    }

    /** true wenn der Drucker hier laufen darf; Server-Regeln gehen der gespeicherten Erlaubnis vor. */
    public static boolean allowed(class_310 mc)
    {
        // Singleplayer is checked before any server rule, so rules never block it; a deny rule is
        // checked before an allow rule and wins when both are set.
        if (singleplayer(mc))
        {
            return true;
        }
        if (ServerRules.denied("printer"))
        {
            return false;
        }
        if (ServerRules.allowed("printer"))
        {
            return true;
        }
        String server = server(mc);
        // Reached only when no rule decided, so the file is never read for singleplayer or
        // rule-decided servers.
        load();
        return server != null && !server.isEmpty() && allowed.contains(server);
    }

    public static void allow(class_310 mc, boolean yes)
    {
        String server = server(mc);
        if (server == null || server.isEmpty())
        {
            return;
        }
        // Loading before the change keeps entries already in the file; without it save() would
        // overwrite them with this one key.
        load();
        if (yes)
        {
            allowed.add(server);
        }
        else
        {
            allowed.remove(server);
        }
        // Writes the file on every call, even when the set did not change.
        save();
    }

    private static void load()
    {
        if (loaded)
        {
            return;
        }
        loaded = true;
        Path file = VexoPaths.read(FILE);
        if (!Files.exists(file))
        {
            return;
        }
        try (Reader reader = Files.newBufferedReader(file))
        {
            JsonElement root = JsonParser.parseReader(reader);
            if (root.isJsonObject())
            {
                JsonElement servers = root.getAsJsonObject().get("allowedServers");
                if (servers != null && servers.isJsonArray())
                {
                    for (JsonElement e : servers.getAsJsonArray())
                    {
                        if (e.isJsonPrimitive())
                        {
                            // Non-string primitives such as numbers are kept as their string form;
                            // null, array and object entries are skipped.
                            allowed.add(e.getAsString().trim().toLowerCase(Locale.ROOT));
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Entries added before a parse failure stay in the set.
            VexoClient.LOGGER.warn("{} konnte nicht gelesen werden", FILE, e);
        }
    }

    private static void save()
    {
        JsonObject obj = new JsonObject();
        JsonArray servers = new JsonArray();
        for (String s : allowed)
        {
            servers.add(s);
        }
        obj.add("allowedServers", servers);
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        Path file = VexoPaths.file(FILE);
        try
        {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file))
            {
                gson.toJson(obj, writer);
            }
        }
        catch (Exception e)
        {
            // A failed save is only logged; the in-memory set keeps the change for the rest of the
            // session.
            VexoClient.LOGGER.warn("{} konnte nicht gespeichert werden", FILE, e);
        }
    }
}
