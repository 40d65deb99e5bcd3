package de.soltazo.vexoclient.module;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.config.VexoPaths;
import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.gui.WaypointScreen;
import de.soltazo.vexoclient.settings.Setting;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_642;

import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;

/**
 * Named, persistent waypoints with on-screen markers: press a key to mark the
 * current spot, open the list to manage them, and pick up waypoints shared in chat.
 *
 * <p>Waypoints are scoped to the world you set them in (singleplayer level or
 * the server you are on); points set on one server never show up on another.
 * Markers are drawn on the HUD at their projected position with the label below,
 * and clamp to the screen edge when off-view so you always know which way to turn.
 */
public final class Waypoints extends FeatureModule {

    /** A single waypoint. */
    public static final class Wp {
        public String name = "";
        public int x, y, z;
        /** Dimension id, so nether and overworld markers never mix. */
        public String dim = "minecraft:overworld";
        public int color = Waypoints.COLORS[0];
        public boolean visible = true;
        public boolean death;
        /** Millis when set. */
        public long at = System.currentTimeMillis();
        /** Who shared it; empty once accepted. */
        public String from = "";
    }

    /** Marker palette; COLOR_NAMES holds the matching names. */
    public static final int[] COLORS = {
            0xFF7C5CFF, 0xFF3DDC84, 0xFFFFB02E, 0xFF55AAFF, 0xFFFF5A5A, 0xFFFF55FF, 0xFFFFFFFF, 0xFFFFE08A
    };
    /**
     * Parallel to COLORS: the same length and the same order.
     */
    public static final String[] COLOR_NAMES = {"Lila", "Grün", "Orange", "Blau", "Rot", "Pink", "Weiß", "Gelb"};

    /** Waypoints of the world that is currently loaded. */
    public static final List<Wp> LIST = new ArrayList<>();
    /** Shares not yet accepted. */
    public static final List<Wp> RECEIVED = new ArrayList<>();

    private static final DateTimeFormatter HHMM = DateTimeFormatter.ofPattern("HH:mm");
    /** Shared points arrive as "[Wegpunkt] Name: X -100 Y 64 Z 250 (Oberwelt)". */
    private static final java.util.regex.Pattern SHARED = java.util.regex.Pattern.compile(
            "\\[Wegpunkt\\] (.{1,32}?): X (-?\\d{1,8}) Y (-?\\d{1,4}) Z (-?\\d{1,8})(?: \\(([^)]{1,40})\\))?");

    public int addKey = GLFW.GLFW_KEY_O;
    public int listKey = GLFW.GLFW_KEY_U;
    private boolean showDist = true;
    private boolean edge = true;
    private boolean deathPoint = true;
    private float maxDeaths = 3;
    private float size = 1.0f;
    private float range = 0;

    private final KeyPoll addPoll = new KeyPoll();
    private final KeyPoll listPoll = new KeyPoll();
    private boolean wasDead;

    Waypoints() {
        super("waypoints", "Wegpunkte");
        // get() returns null until the module has been constructed.
        instance = this;
        addSetting(Setting.key("addkey", "Taste: Wegpunkt hier setzen", () -> addKey, v -> addKey = v));
        addSetting(Setting.key("listkey", "Taste: Wegpunkt-Liste", () -> listKey, v -> listKey = v)
                .tip("Liste: umbenennen, Farbe, ein-/ausblenden, teilen, löschen."));
        addSetting(Setting.toggle("autochat", "Wegpunkt-Codes anderer Mods sofort übernehmen", () -> autoForeign, v -> autoForeign = v)
                .tip("Aus = im Chat erscheint ein Knopf „+ Hinzufügen“."));
        addSetting(Setting.toggle("dist", "Entfernung anzeigen", () -> showDist, v -> showDist = v));
        addSetting(Setting.toggle("edge", "Am Bildschirmrand zeigen, wenn außer Sicht", () -> edge, v -> edge = v));
        addSetting(Setting.toggle("death", "Todespunkt automatisch setzen", () -> deathPoint, v -> deathPoint = v));
        addSetting(Setting.slider("deaths", "Todespunkte behalten", 1, 10, 1, "", () -> maxDeaths, v -> maxDeaths = v));
        addSetting(Setting.slider("size", "Größe", 0.5f, 2.0f, 0.1f, "x", () -> size, v -> size = v));
        addSetting(Setting.slider("range", "Nur bis Entfernung (0 = alle)", 0, 10000, 100, " m", () -> range, v -> range = v));
    }

    private static Waypoints instance;

    public static Waypoints get() { return instance; }

    /** Stable key of the world the player is in, or null when not in a world. */
    public static String worldKey(class_310 mc) {
        if (mc.field_1687 == null) return null;
        class_642 srv = mc.method_1558();
        // Server entries are keyed by trimmed, lowercased address. Example: " My.Server " →
        // "mp:my.server". Singleplayer uses the level name, and "other" covers the rest.
        if (srv != null && srv.field_3761 != null && !srv.field_3761.isBlank()) return "mp:" + srv.field_3761.trim().toLowerCase(Locale.ROOT);
        if (mc.method_1576() != null) return "sp:" + mc.method_1576().method_27728().method_150();
        return "other";
    }

    public static String dim(class_310 mc) {
        return mc.field_1687 == null ? "minecraft:overworld" : mc.field_1687.method_27983().method_29177().toString();
    }

    public static String dimName(String dim) {
        return switch (dim) {
            case "minecraft:overworld" -> "Oberwelt";
            case "minecraft:the_nether" -> "Nether";
            case "minecraft:the_end" -> "Ende";
            // 10 is the length of "minecraft:". dimId() puts the prefix back, and other namespaces
            // pass through unchanged.
            default -> dim.startsWith("minecraft:") ? dim.substring(10) : dim;
        };
    }

    private static String dimId(String name) {
        if (name == null) return null;
        return switch (name.trim()) {
            case "Oberwelt", "Overworld" -> "minecraft:overworld";
            case "Nether" -> "minecraft:the_nether";
            case "Ende", "End" -> "minecraft:the_end";
            default -> name.contains(":") ? name.trim() : "minecraft:" + name.trim();
        };
    }

    private static String loadedKey;
    private static JsonObject all;

    /** Swaps in the waypoint list of the world we just entered. */
    public static void ensureLoaded(class_310 mc) {
        String key = worldKey(mc);
        // A null key matches a null loadedKey, so repeated calls outside a world do nothing.
        // Leaving a world still clears LIST once.
        if (Objects.equals(key, loadedKey)) return;
        loadedKey = key;
        LIST.clear();
        if (key == null) return;
        JsonElement arr = root().get(key);
        if (arr == null || !arr.isJsonArray()) return;
        for (JsonElement e : arr.getAsJsonArray()) {
            if (!e.isJsonObject()) continue;
            JsonObject o = e.getAsJsonObject();
            try {
                Wp w = new Wp();
                // Missing coordinates throw and skip only that entry. A missing "at" loads as 0,
                // not the load time.
                w.name = o.has("name") ? o.get("name").getAsString() : "Wegpunkt";
                w.x = o.get("x").getAsInt();
                w.y = o.get("y").getAsInt();
                w.z = o.get("z").getAsInt();
                w.dim = o.has("dim") ? o.get("dim").getAsString() : "minecraft:overworld";
                w.color = o.has("color") ? o.get("color").getAsInt() : COLORS[0];
                w.visible = !o.has("visible") || o.get("visible").getAsBoolean();
                w.death = o.has("death") && o.get("death").getAsBoolean();
                w.at = o.has("at") ? o.get("at").getAsLong() : 0;
                LIST.add(w);
            } catch (RuntimeException ex) {
                VexoClient.LOGGER.debug("Wegpunkt uebersprungen", ex);
            }
        }
    }

    private static JsonObject root() {
        // Read once and cached. On a missing file or a read or parse error, it stays an empty
        // object; an unreadable file is first copied to waypoints.json.broken, as the next save
        // replaces it.
        if (all != null) return all;
        all = new JsonObject();
        Path src = VexoPaths.read("waypoints.json");
        try {
            if (Files.exists(src)) {
                JsonElement e = JsonParser.parseString(Files.readString(src, StandardCharsets.UTF_8));
                if (e != null && e.isJsonObject()) all = e.getAsJsonObject();
            }
        } catch (IOException | RuntimeException e) {
            VexoClient.LOGGER.warn("Wegpunkte konnten nicht geladen werden", e);
            try {
                Files.copy(src, src.resolveSibling("waypoints.json.broken"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ignored) {
            }
        }
        return all;
    }

    public static synchronized void save() {
        // Nothing is written before a world has been loaded, so a null key never reaches the file.
        if (loadedKey == null) return;
        JsonArray arr = new JsonArray();
        for (Wp w : LIST) {
            JsonObject o = new JsonObject();
            o.addProperty("name", w.name);
            o.addProperty("x", w.x);
            o.addProperty("y", w.y);
            o.addProperty("z", w.z);
            o.addProperty("dim", w.dim);
            o.addProperty("color", w.color);
            o.addProperty("visible", w.visible);
            o.addProperty("death", w.death);
            o.addProperty("at", w.at);
            arr.add(o);
        }
        JsonObject r = root();
        // An empty list removes the world's entry instead of writing an empty array.
        if (arr.isEmpty()) r.remove(loadedKey);
        else r.add(loadedKey, arr);
        java.nio.file.Path file = VexoPaths.file("waypoints.json");
        try {
            Files.createDirectories(file.getParent());
            // The temp file is created in the target directory, so the move stays on one file
            // system and the file is replaced whole. The plain replace is used only where an
            // atomic move is unsupported.
            java.nio.file.Path tmp = Files.createTempFile(file.getParent(), "waypoints", ".json.tmp");
            Files.writeString(tmp, new GsonBuilder().setPrettyPrinting().create().toJson(r), StandardCharsets.UTF_8);
            try {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            VexoClient.LOGGER.warn("Wegpunkte konnten nicht gespeichert werden", e);
        }
    }

    private static String freeName() {
        for (int n = 1; ; n++) {
            String name = "Punkt " + n;
            boolean used = false;
            // Returns the lowest free number, compared without case. Example: with "Punkt 1" and
            // "Punkt 3" taken, it returns "Punkt 2". It always ends, since LIST is finite.
            for (Wp w : LIST) if (w.name.equalsIgnoreCase(name)) {
                used = true;
                break;
            }
            if (!used) return name;
        }
    }

    /** Adds a waypoint at the given coordinates in the current world. */
    public static Wp addAt(class_310 mc, int x, int y, int z) {
        if (mc.field_1687 == null) return null;
        ensureLoaded(mc);
        Wp w = new Wp();
        w.name = freeName();
        w.x = x;
        w.y = y;
        w.z = z;
        w.dim = dim(mc);
        // Cycles the palette by list size, death markers included.
        w.color = COLORS[LIST.size() % COLORS.length];
        LIST.add(w);
        save();
        return w;
    }

    /** Adds a waypoint at the player's current position. */
    public static Wp addHere(class_310 mc) {
        if (mc.field_1724 == null) return null;
        ensureLoaded(mc);
        Wp w = new Wp();
        w.name = freeName();
        // floor rather than a plain cast, so -0.5 becomes block -1, not 0.
        w.x = (int) Math.floor(mc.field_1724.method_23317());
        w.y = (int) Math.floor(mc.field_1724.method_23318());
        w.z = (int) Math.floor(mc.field_1724.method_23321());
        w.dim = dim(mc);
        int normal = 0;
        for (Wp o : LIST) if (!o.death) normal++;
        // Only non-death points count, so death markers do not shift the palette. Example: 9
        // normal points give 9 % 8 = 1, so COLORS[1].
        w.color = COLORS[normal % COLORS.length];
        LIST.add(w);
        save();
        return w;
    }

    private void addDeath(class_310 mc) {
        Wp w = new Wp();
        w.name = "Tod " + LocalTime.now().format(HHMM);
        w.x = (int) Math.floor(mc.field_1724.method_23317());
        w.y = (int) Math.floor(mc.field_1724.method_23318());
        w.z = (int) Math.floor(mc.field_1724.method_23321());
        w.dim = dim(mc);
        w.color = 0xFFFF5A5A;
        w.death = true;
        LIST.add(w);
        // Keep only the newest death markers.
        int keep = Math.max(1, Math.round(maxDeaths));
        int deaths = 0;
        // Walks from the newest entry backwards, so the marker just appended is counted first and
        // always kept. Removing while going down never shifts an index still to be visited.
        // Example: keep 3 with 4 deaths removes the oldest one.
        for (int i = LIST.size() - 1; i >= 0; i--) {
            if (!LIST.get(i).death) continue;
            if (++deaths > keep) LIST.remove(i);
        }
        save();
        VexoToasts.push(VexoToasts.Kind.INFO, "Todespunkt gespeichert",
                w.x + " " + w.y + " " + w.z + " (" + dimName(w.dim) + ")");
    }

    /** Plain "[Wegpunkt]" chat line that parse() reads back. */
    public static String shareText(Wp w) {
        // Must stay in step with SHARED. parse() reads names of at most 32 characters and the
        // German dimension names that dimName() writes.
        return "[Wegpunkt] " + w.name + ": X " + w.x + " Y " + w.y + " Z " + w.z + " (" + dimName(w.dim) + ")";
    }

    /** Parses a shared [Wegpunkt]-line, or null when the text is not one. */
    public static Wp parse(String text) {
        if (text == null) return null;
        java.util.regex.Matcher m = SHARED.matcher(text);
        // find() rather than matches(): the marker may follow a chat prefix, which becomes the
        // sender hint.
        if (!m.find()) return null;
        try {
            Wp w = new Wp();
            w.name = m.group(1).trim();
            w.x = Integer.parseInt(m.group(2));
            w.y = Integer.parseInt(m.group(3));
            w.z = Integer.parseInt(m.group(4));
            String d = dimId(m.group(5));
            w.dim = d == null ? "minecraft:overworld" : d;
            // Everything before the marker is kept as the sender hint, cut to 40 chars.
            String before = text.substring(0, m.start()).trim();
            w.from = before.length() > 40 ? before.substring(0, 40) : before;
            return w;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean known(Wp w) {
        // A duplicate means the same block and dimension; the name and colour do not count.
        for (Wp o : LIST) if (o.x == w.x && o.y == w.y && o.z == w.z && o.dim.equals(w.dim)) return true;
        for (Wp o : RECEIVED) if (o.x == w.x && o.y == w.y && o.z == w.z && o.dim.equals(w.dim)) return true;
        return false;
    }

    /** Waypoint codes other mods post in chat:
     * "prefix-waypoint:name:initials:x:y:z:color" plus optional extra fields and an
     * optional ":Internal-&lt;dim&gt;-waypoints" dimension tag. */
    private static final java.util.regex.Pattern FOREIGN = java.util.regex.Pattern.compile(
            "[a-z]{2,10}-waypoint:([^:]{1,40}):([^:]{0,3}):(-?\\d{1,8}):(~|-?\\d{1,4}):(-?\\d{1,8}):(\\d{1,2})"
                    + "(?::[^:\\s]*){0,3}?(?::Internal-([^\\s]*?)-waypoints)?(?=\\s|$)");

    /** Maps a foreign dimension tag to a dimension id, or null when it is unknown. */
    private static String foreignDim(String raw) {
        if (raw == null || raw.isEmpty()) return null;
        String d = raw;
        if (d.startsWith("dim%")) { // "dim%minecraft$overworld" form.
            // Example: "dim%minecraft$overworld" → "minecraft:overworld", and "dim%foo" →
            // "minecraft:foo".
            d = d.substring(4).replace('$', ':');
            return d.contains(":") ? d : ("minecraft:" + d);
        }
        return switch (d) {
            case "overworld" -> "minecraft:overworld";
            case "the-nether", "the_nether", "nether" -> "minecraft:the_nether";
            case "the-end", "the_end", "end" -> "minecraft:the_end";
            default -> null;
        };
    }

    // Minecraft chat color index to RRGGBB.
    private static final int[] MC_COLORS = {0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA,
            0xFFAA00, 0xAAAAAA, 0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};

    public static Wp parseForeign(String text) {
        // Cheap guard before regex work.
        if (text == null || !text.contains("-waypoint:")) return null;
        java.util.regex.Matcher m = FOREIGN.matcher(text);
        if (!m.find()) return null;
        try {
            class_310 mc = class_310.method_1551();
            Wp w = new Wp();
            // Colons separate the fields, so a colon inside the name arrives as "§§".
            w.name = m.group(1).replace("§§", ":").trim();
            if (w.name.isEmpty()) w.name = "Wegpunkt";
            w.x = Integer.parseInt(m.group(3));
            // "~" = no fixed height: anchor to the player's Y.
            w.y = "~".equals(m.group(4)) ? (mc.field_1724 == null ? 64 : (int) Math.floor(mc.field_1724.method_23318()))
                    : Integer.parseInt(m.group(4));
            w.z = Integer.parseInt(m.group(5));
            int c = Integer.parseInt(m.group(6));
            // Index 0 (black) and indices out of range fall back to blue. Otherwise alpha is
            // forced opaque. Example: 12 → 0xFF5555 → 0xFFFF5555.
            w.color = c >= 0 && c < MC_COLORS.length && c != 0 ? (MC_COLORS[c] | 0xFF000000) : COLORS[3];
            String d = foreignDim(m.group(7));
            w.dim = d != null ? d : dim(mc); // Unknown tag: fall back to the current dimension.
            String before = text.substring(0, m.start()).trim();
            w.from = before.length() > 40 ? before.substring(0, 40) : before;
            return w;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Rewrites a foreign waypoint line to Vexo's shareable format, or null if it is not one. */
    public static String rewriteForeign(String plain) {
        Wp w = parseForeign(plain);
        if (w == null) return null;
        // Matches again only for the bounds. The same text and pattern find the same span that
        // parseForeign used.
        java.util.regex.Matcher m = FOREIGN.matcher(plain);
        if (!m.find()) return null;
        return plain.substring(0, m.start()) + shareText(w) + plain.substring(m.end());
    }

    // --- In-chat waypoints ---

    /** Waypoints seen in chat, by chat id (newest 30). */
    private static final java.util.Map<Integer, Wp> CHAT = new java.util.LinkedHashMap<>();
    private static int chatSeq;
    /** Chat id of the last waypoint line handled, or -1. */
    public static int lastChatId = -1;
    /** When on, foreign waypoints are accepted into my own list immediately. */
    public static boolean autoForeign = false;

    /** Handles one incoming chat line: foreign waypoint codes and [Wegpunkt] shares get a chat id
     * for the "+ Hinzufügen" button. With autoForeign, unknown foreign waypoints skip the button
     * and land in my list right away. */
    public static void fromChat(String plain) {
        // Reset on every line, so a line without a waypoint never inherits the previous line's id.
        lastChatId = -1;
        if (plain == null) return;
        Wp w = parseForeign(plain);
        boolean foreign = w != null;
        if (w == null) {
            if (!plain.contains("[Wegpunkt]")) return;
            w = parse(plain);
            if (w == null) return;
            w.color = COLORS[3];
        }
        class_310 mc = class_310.method_1551();
        // Only foreign codes are taken in automatically, and only inside a world and when no point
        // sits on the same block in the same dimension. "[Wegpunkt]" shares always wait for the
        // button.
        if (foreign && autoForeign && mc.field_1687 != null && !known(w)) {
            ensureLoaded(mc);
            accept(w);
            VexoToasts.push(VexoToasts.Kind.SUCCESS, "Wegpunkt übernommen: " + w.name,
                    w.x + " " + w.y + " " + w.z + " (" + dimName(w.dim) + ") - jetzt auf deiner Karte.");
            return;
        }
        synchronized (CHAT) {
            lastChatId = ++chatSeq;
            CHAT.put(lastChatId, w);
            while (CHAT.size() > 30) CHAT.remove(CHAT.keySet().iterator().next());
        }
        // Known points still get a chat id, and so a button, but no received entry and no toast.
        if (known(w)) return;
        RECEIVED.add(0, w); // Newest received share first, at most 10.
        while (RECEIVED.size() > 10) RECEIVED.remove(RECEIVED.size() - 1);
        VexoToasts.push(VexoToasts.Kind.INFO, "Wegpunkt im Chat: " + w.name,
                "Im Chat auf „+ Hinzufügen“ klicken.");
    }

    /** Adds a waypoint that was shared in chat through its "+ Hinzufügen" button. */
    public static void addFromChat(int id) {
        Wp w;
        synchronized (CHAT) { w = CHAT.get(id); }
        class_310 mc = class_310.method_1551();
        if (w == null || mc.field_1687 == null) {
            VexoToasts.push(VexoToasts.Kind.ERROR, "Wegpunkt", "Nicht mehr verfügbar.");
            return;
        }
        ensureLoaded(mc);
        // known() also matches RECEIVED. RECEIVED.contains compares by identity because Wp has no
        // equals, so the same object still waiting in RECEIVED is accepted, while a copy already
        // in LIST is refused.
        if (known(w) && !RECEIVED.contains(w)) {
            VexoToasts.push(VexoToasts.Kind.INFO, "Wegpunkt", w.name + " ist schon auf deiner Karte.");
            return;
        }
        accept(w);
        VexoToasts.push(VexoToasts.Kind.SUCCESS, "Wegpunkt hinzugefügt: " + w.name,
                w.x + " " + w.y + " " + w.z + " (" + dimName(w.dim) + ") - jetzt auf deiner Karte.");
    }

    /** A waypoint sent by another player; it lands on the map when the matching world is loaded,
     * otherwise it waits in the received list. */
    public static void receive(JsonObject o, String fromName) {
        try {
            Wp w = new Wp();
            w.name = o.get("name").getAsString();
            w.x = o.get("x").getAsInt();
            w.y = o.get("y").getAsInt();
            w.z = o.get("z").getAsInt();
            w.dim = o.has("dim") ? o.get("dim").getAsString() : "minecraft:overworld";
            int c = o.has("color") ? o.get("color").getAsInt() : 0;
            // Colour 0 or a missing colour means blue. Any other value is made opaque.
            w.color = c != 0 ? (c | 0xFF000000) : COLORS[3];
            w.from = fromName == null ? "" : fromName;
            String world = o.has("world") ? o.get("world").getAsString() : "";
            class_310 mc = class_310.method_1551();
            String here = worldKey(mc);
            // Known points are dropped before routing, so neither RECEIVED nor LIST gets a copy.
            if (known(w)) return;
            // An empty world matches any world. Without a loaded world the point is always queued.
            if (here == null || (!world.isEmpty() && !world.equalsIgnoreCase(here))) {
                RECEIVED.add(0, w);
                while (RECEIVED.size() > 10) RECEIVED.remove(RECEIVED.size() - 1);
                VexoToasts.push(VexoToasts.Kind.INFO, "Wegpunkt von " + w.from,
                        w.name + " - in der Wegpunkt-Liste übernehmen.");
                return;
            }
            ensureLoaded(mc);
            VexoToasts.push(VexoToasts.Kind.SUCCESS, "Wegpunkt von " + w.from,
                    w.name + " ist jetzt auf deiner Karte.");
            accept(w);
        } catch (RuntimeException e) {
            // Malformed shares are ignored.
        }
    }

    /** Adds a received waypoint to the current world for good. */
    public static void accept(Wp w) {
        RECEIVED.remove(w);
        w.from = "";
        w.visible = true;
        // Saves even when the point was already there, which keeps the file in step after RECEIVED
        // changes.
        if (!known(w)) LIST.add(w);
        save();
    }

    /** Formats a block distance in m, or km from 1000 on. */
    public static String distText(double d) {
        // Rounded metres below 1000, so 999.6 shows "1000 m". From 1000 on it shows one decimal
        // with a dot in every locale, for example 1234 → "1.2 km".
        if (d < 1000) return Math.round(d) + " m";
        return String.format(Locale.ROOT, "%.1f km", d / 1000.0);
    }

    // --- Navigation target ---

    /** The waypoint currently being navigated to; the Minimap draws the way there. */
    public static Wp target;

    public static void setTarget(Wp w) {
        target = w;
        if (w != null) VexoToasts.push(VexoToasts.Kind.INFO, "Ziel: " + w.name,
                "Die Minimap zeigt dir den Weg. Ankommen = Ziel weg.");
    }

    /** Navigates to an ad-hoc point in the current dimension. */
    public static void setTarget(class_310 mc, int x, int y, int z) {
        Wp w = new Wp();
        w.name = "Ziel";
        w.x = x;
        w.y = y;
        w.z = z;
        w.dim = dim(mc);
        w.color = 0xFFFFD25A;
        setTarget(w);
    }

    /** Block distance to the player, or 0 when there is no player. */
    public static double distance(class_310 mc, Wp w) {
        if (mc.field_1724 == null) return 0;
        // Measures to the block centre horizontally and to the block's bottom vertically.
        double dx = w.x + 0.5 - mc.field_1724.method_23317();
        double dy = w.y - mc.field_1724.method_23318();
        double dz = w.z + 0.5 - mc.field_1724.method_23321();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    @Override
    public void tick(class_310 mc) {
        // Cleared with no player or world, so a death right after rejoining is still caught.
        if (mc.field_1724 == null || mc.field_1687 == null) {
            wasDead = false;
            return;
        }
        ensureLoaded(mc); // Module may be disabled; waypoints still swap per world.
        // Reached the target? The way ends within 4 blocks horizontally.
        Wp t = target;
        if (t != null && t.dim.equals(dim(mc))) {
            // Horizontal distance only, and only in the target's dimension. Height does not block
            // arrival.
            double d = Math.hypot(t.x + 0.5 - mc.field_1724.method_23317(), t.z + 0.5 - mc.field_1724.method_23321());
            if (d < 4) {
                target = null;
                VexoToasts.push(VexoToasts.Kind.SUCCESS, "Ziel erreicht", t.name);
            }
        }
        if (!enabled) return;
        // Edge-triggered: one death point per transition to zero health. wasDead follows health
        // even when auto death points are off.
        boolean dead = mc.field_1724.method_6032() <= 0;
        if (dead && !wasDead && deathPoint) addDeath(mc);
        wasDead = dead;
        // Keys only act while no screen is open.
        if (mc.field_1755 == null) {
            if (addPoll.pressed(mc, addKey)) {
                Wp w = addHere(mc);
                if (w != null) VexoToasts.push(VexoToasts.Kind.SUCCESS, "Wegpunkt gesetzt: " + w.name,
                        w.x + " " + w.y + " " + w.z + " - umbenennen in der Liste");
            }
            if (listPoll.pressed(mc, listKey)) mc.method_1507(new WaypointScreen(null));
        }
    }

    @Override
    public void render(class_332 context, class_310 mc) {
        if (!enabled || mc.field_1724 == null || mc.field_1687 == null || LIST.isEmpty()) return;
        if (mc.field_1690.field_1842) return; // F1

        // Player camera basis: forward plus screen-right/up in world space.
        class_4184 cam = mc.field_1773.method_19418();
        class_243 eye = cam.method_71156();
        double yaw = Math.toRadians(cam.method_19330());
        double pitch = Math.toRadians(cam.method_19329());
        double fx = -Math.sin(yaw) * Math.cos(pitch);
        double fy = -Math.sin(pitch);
        double fz = Math.cos(yaw) * Math.cos(pitch);
        // Up = right x forward, computed explicitly to avoid sign mistakes.
        double rx = -Math.cos(yaw), ry = 0, rz = -Math.sin(yaw);
        // Because the right vector has no Y part, up stays perpendicular to forward. Example: yaw
        // 0 and pitch 0 give forward (0,0,1), right (-1,0,0) and up (0,1,0).
        double ux = ry * fz - rz * fy, uy = rz * fx - rx * fz, uz = rx * fy - ry * fx;

        int sw = context.method_51421(), sh = context.method_51443();
        float fovDeg = Zoom.renderFov() > 0 ? Zoom.renderFov() : mc.field_1690.method_41808().method_41753() / Zoom.divisor();
        double tanHalf = Math.tan(Math.toRadians(fovDeg) / 2);
        double aspect = (double) sw / sh;
        String here = dim(mc);

        Matrix3x2fStack m = context.method_51448();
        class_327 font = mc.field_1772;
        // Farthest first, so near markers are drawn on top.
        List<Wp> order = new ArrayList<>(LIST);
        // Distances are recomputed on each comparison; the list order itself is left untouched.
        order.sort((p, q) -> Double.compare(distance(mc, q), distance(mc, p)));
        for (Wp w : order) {
            if (!w.visible || !w.dim.equals(here)) continue;
            double dist = distance(mc, w);
            if (range > 0 && dist > range) continue;

            // Camera-space coordinates; forward weight = depth.
            double dx = w.x + 0.5 - eye.field_1352;
            // The marker floats 1.2 above the block so it clears the block itself.
            double dy = w.y + 1.2 - eye.field_1351;
            double dz = w.z + 0.5 - eye.field_1350;
            double depth = dx * fx + dy * fy + dz * fz;
            double ax = dx * rx + dz * rz;            // no Y on the screen-right axis
            double ay = dx * ux + dy * uy + dz * uz;

            float sx, sy;
            boolean inView;
            // Points closer than 0.3 along the view, or behind the camera, skip projection,
            // because dividing by a tiny or negative depth would flip or blow up the screen
            // position. They take the edge path instead.
            if (depth > 0.3) {
                // Maps to -1..1 on each axis. Example: 1920x1080 with a 70° field of view gives
                // tanHalf ≈ 0.700 and aspect ≈ 1.778. A point 10 deep and 5 to the right gives
                // ndcX ≈ 5 / 12.44 ≈ 0.40, so sx ≈ 1346.
                double ndcX = ax / (depth * tanHalf * aspect), ndcY = ay / (depth * tanHalf);
                if (Math.abs(ndcX) <= 1 && Math.abs(ndcY) <= 1) {
                    inView = true;
                    sx = (float) ((ndcX * 0.5 + 0.5) * sw);
                    // Screen y grows downward, so ndcY is flipped.
                    sy = (float) ((0.5 - ndcY * 0.5) * sh);
                } else { inView = false; sx = sy = 0; }
            } else { inView = false; sx = sy = 0; }

            if (!inView) {
                if (!edge) continue;
                // Off view: push the marker along its screen direction to the edge.
                double hx = sw / 2.0 - 40, hy = sh / 2.0 - 24;
                // With no screen offset at all (straight ahead or behind), a downward direction is
                // forced so k is never zero; the marker then sits at the bottom edge, since sy =
                // sh/2 + hy.
                if (Math.abs(ax) < 1e-6 && Math.abs(ay) < 1e-6) ay = -1;
                // k scales the direction so the larger of the two ratios lands exactly on the
                // inset box. The box is 40 px in from the sides and 24 px from top and bottom,
                // which leaves room for the label.
                double k = Math.max(Math.abs(ax) / hx, Math.abs(ay) / hy);
                sx = (float) (sw / 2.0 + ax / k);
                sy = (float) (sh / 2.0 - ay / k);
            }

            String label = w.name + (showDist ? "  " + distText(dist) : "");
            int tw = font.method_1727(label);
            // The stored alpha is ignored, so markers are always opaque.
            int col = 0xFF000000 | (w.color & 0xFFFFFF);
            m.pushMatrix();
            m.translate(sx, sy);
            // Scaling after translating makes size grow around the anchor point.
            m.scale(size, size);
            // Diamond marker, anchored at the point itself.
            context.method_25294(-1, -9, 2, -2, col);
            context.method_25294(-2, -8, 3, -3, col);
            context.method_25294(-3, -7, 4, -4, col);
            // Label chip below.
            int alpha = inView ? 0xA0 : 0x70;
            context.method_25294(-tw / 2 - 3, 0, tw / 2 + 3, 11, alpha << 24);
            context.method_25294(-tw / 2 - 3, 0, -tw / 2 - 2, 11, col); // color accent
            context.method_51433(font, label, -tw / 2, 2, inView ? 0xFFFFFFFF : 0xFFC8C8D0, true);
            m.popMatrix();
        }
    }
}
