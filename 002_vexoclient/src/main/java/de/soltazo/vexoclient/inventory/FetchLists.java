/*
 * Keeps named shopping lists of needed items, loaded once from a JSON file on first access and
 * written back after each change. Free text goes through addText, which splits it into lines. Each
 * line goes to parse to pull out an amount and then to resolve to map the rest to an item, and
 * repeats are merged into existing rows. have and done compare a row's need with the player's
 * inventory count, plus the list's chest when that chest was assigned in the current world. The
 * list collection and the selected index are static and shared by all callers.
 */
package de.soltazo.vexoclient.inventory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.config.VexoPaths;
import de.soltazo.vexoclient.schematic.SchematicManager;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;

/**
 * Einkaufslisten: der persönliche „ich brauche noch"-Zettel des Spielers.
 * Jede Zeile ist ein Item mit benötigter Menge; gezählt wird, was im Inventar
 * und (falls zugewiesen) in der Listen-Kiste liegt.
 *
 * Mengen-Eingabe ist frei: „64", „2 stacks", „IrOn", „x32" — deutsch wie
 * englisch, Schreibweise egal (Alias-Tabelle + Ähnlichkeits-Suche).
 */
public final class FetchLists {
    private static final String FILE = "vexoclient_fetchlists.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /** Mengen-Angaben: "64", "x64", "64x". */
    private static final Pattern NUM = Pattern.compile("(?i)(?<![\\w:])x?(\\d{1,5})x?(?![\\w:])");
    /** "3 stacks" / "2st" → ×64. */
    private static final Pattern STACKS = Pattern.compile("(?i)(\\d{1,3})\\s*(stacks?|st\\.?|stapel)\\b");

    /** Deutsche und Kurz-Namen → englische Item-id (Matching ist case-insensitiv). */
    private static final Map<String, String> ALIAS = new HashMap<>();
    static {
        // Keys are lowercase because resolve lowercases the query before looking it up. A query
        // with one extra trailing "s" also reaches a key, so "kohles" maps like "kohle".
        for (String[] pair : new String[][] {
            {"iron", "iron_ingot"}, {"eisen", "iron_ingot"}, {"eisenbarren", "iron_ingot"},
            {"gold", "gold_ingot"}, {"goldbarren", "gold_ingot"},
            {"kupfer", "copper_ingot"}, {"copper", "copper_ingot"},
            {"netherite", "netherite_ingot"}, {"netherit", "netherite_ingot"},
            {"diamant", "diamond"}, {"diamanten", "diamond"}, {"diamonds", "diamond"},
            {"smaragd", "emerald"}, {"smaragde", "emerald"}, {"emeralds", "emerald"},
            {"kohle", "coal"}, {"lapis", "lapis_lazuli"}, {"quarz", "quartz"},
            {"stein", "stone"}, {"bruchstein", "cobblestone"}, {"cobble", "cobblestone"},
            {"holz", "oak_log"}, {"wood", "oak_log"}, {"bretter", "oak_planks"}, {"planks", "oak_planks"},
            {"glas", "glass"}, {"kies", "gravel"}, {"erde", "dirt"},
            {"fackel", "torch"}, {"fackeln", "torch"}, {"torches", "torch"},
            {"stock", "stick"}, {"stöcke", "stick"}, {"sticks", "stick"},
            {"faden", "string"}, {"knochen", "bone"}, {"leder", "leather"},
            {"papier", "paper"}, {"buch", "book"}, {"bücher", "book"},
            {"enderperle", "ender_pearl"}, {"enderperlen", "ender_pearl"}, {"perlen", "ender_pearl"}, {"pearls", "ender_pearl"},
            {"schleim", "slime_ball"}, {"pfeil", "arrow"}, {"pfeile", "arrow"}, {"arrows", "arrow"},
            {"rakete", "firework_rocket"}, {"raketen", "firework_rocket"}, {"rockets", "firework_rocket"}, {"rocket", "firework_rocket"},
            {"brot", "bread"}, {"steak", "cooked_beef"},
            {"wolle", "white_wool"}, {"wool", "white_wool"}, {"ziegel", "brick"},
            {"goldkarotte", "golden_carrot"}, {"goldkarotten", "golden_carrot"},
            {"goldapfel", "golden_apple"}, {"goldäpfel", "golden_apple"},
            {"totem", "totem_of_undying"}, {"totems", "totem_of_undying"},
            {"tnt", "tnt"}, {"obsi", "obsidian"},
            {"eimer", "bucket"}, {"lore", "minecart"}, {"loren", "minecart"}, {"schienen", "rail"},
            {"redstonestaub", "redstone"}, {"xp", "experience_bottle"}, {"exp", "experience_bottle"},
            {"sand", "sand"}, {"schwarzpulver", "gunpowder"}, {"pulver", "gunpowder"},
            {"zucker", "sugar"},
        }) ALIAS.put(pair[0], pair[1]);
    }

    public static final class Row {
        public class_1792 item;
        /**
         * parse caps each parsed amount at 2304 and turns a missing amount into 1. Later additions
         * of the same item through addText are summed onto this value.
         */
        public int need;
        /** Per Haken als erledigt markiert. */
        public boolean ticked;
        Row(class_1792 item, int need) { this.item = item; this.need = need; }
    }

    public static final class FList {
        public String name;
        public final List<Row> rows = new ArrayList<>();
        /** Feste Kiste der Liste, deren Inhalt mitgezählt wird. */
        public class_2338 chest;
        /**
         * Both stay empty until a chest is assigned. hasChest compares only chestWorld with the
         * current world key, so a chest assigned in another world is not counted.
         */
        public String chestDim = "";
        public String chestWorld = "";
        FList(String name) { this.name = name; }
        public boolean hasChest(class_310 mc) {
            return chest != null && chestWorld.equals(SchematicManager.worldKey(mc));
        }
    }

    /**
     * Filled once by load and changed in place, so the list returned by all() reflects later
     * create and delete calls.
     */
    private static final List<FList> lists = new ArrayList<>();
    /**
     * Read from the file without a range check, so current clamps it before every use.
     */
    public static int selected;
    /**
     * Set before reading, so a failed or partial read is not retried and whatever was parsed stays
     * for the session.
     */
    private static boolean loaded;

    private FetchLists() {}

    public static List<FList> all() { load(); return lists; }

    public static FList current() {
        load();
        if (lists.isEmpty()) return null;
        // With 3 lists, a stored 5 becomes 2 and -1 becomes 0; the clamped value is also written
        // back.
        selected = Math.max(0, Math.min(lists.size() - 1, selected));
        return lists.get(selected);
    }

    public static FList create(String name) {
        load();
        FList l = new FList(name);
        lists.add(l);
        selected = lists.size() - 1;
        save();
        return l;
    }

    public static void delete(FList l) {
        load();
        lists.remove(l);
        // When the last list is removed, min(-1, selected) is -1 and the outer max turns it into
        // 0.
        selected = Math.max(0, Math.min(lists.size() - 1, selected));
        save();
    }

    /**
     * Zeilen aus freiem Text anhängen. Mehrere durch Komma, Semikolon oder
     * Zeilenumbruch getrennt, Menge davor oder dahinter. Nicht erkannte Zeilen
     * kommen als Hinweis-Texte zurück statt still zu verschwinden.
     */
    public static List<String> addText(FList l, String text) {
        List<String> errors = new ArrayList<>();
        // Any run of newlines, semicolons or commas separates entries, so "32 iron, eisen
        // 5;diamond" gives three lines.
        for (String line : text.split("[\\n;,]+")) {
            if (line.isBlank()) continue;
            Parsed p = parse(line);
            if (p.error != null) { errors.add(p.error); continue; }
            // Gleiches Item schon auf der Liste → Menge addieren.
            Row same = null;
            // Items are compared by reference; both sides come from the same registry lookup. If
            // several rows match, the last one is used.
            for (Row r : l.rows) if (r.item == p.item) same = r;
            // A new amount re-opens a ticked row, because the added need is not covered yet.
            if (same != null) { same.need += p.count; same.ticked = false; }
            else l.rows.add(new Row(p.item, p.count));
        }
        // Saves even when every line failed, so rows from earlier lines are kept.
        save();
        return errors;
    }

    public record Parsed(class_1792 item, int count, String error) {}

    /** "32 iron" / "eisen 32" / "2 stacks gold" / "diamond" (= 1). */
    public static Parsed parse(String line) {
        // Removes leading bullets such as "- ", "* " or "• " from pasted lists.
        String s = line.trim().replaceAll("^[-*•\\s]+", "");
        int count = -1;
        Matcher st = STACKS.matcher(s);
        // The stack form is tried first, so "2 stacks gold" gives 128 rather than 2. Only the
        // first match counts, and its text is cut out.
        if (st.find()) { count = Integer.parseInt(st.group(1)) * 64; s = (s.substring(0, st.start()) + " " + s.substring(st.end())).trim(); }
        else {
            Matcher m = NUM.matcher(s);
            // The lookarounds skip digits attached to word characters or colons, so
            // "music_disc_13" keeps its 13 as part of the name. "x32" and "32x" are both read as
            // 32.
            if (m.find()) { count = Integer.parseInt(m.group(1)); s = (s.substring(0, m.start()) + " " + s.substring(m.end())).trim(); }
        }
        // Übrig gebliebene Trenner wie ":" oder "=" entfernen.
        s = s.replaceAll("[:=]+\\s*$", "").replaceAll("^\\s*[:=]+", "").trim();
        // A bare amount such as "64" leaves no item text, and the error quotes the whole line.
        if (s.isEmpty()) return new Parsed(null, 0, "„" + line.trim() + "“: welches Item?");
        class_1792 item = resolve(s);
        if (item == null) return new Parsed(null, 0, "„" + s + "“ kenne ich nicht");
        // A missing amount and "0 diamond" both become 1.
        if (count <= 0) count = 1;
        // The cap is 36 stacks of 64 (2304). For example, "50 stacks" (3200) is stored as 2304.
        return new Parsed(item, Math.min(count, 36 * 64), null);
    }

    /** Klarer Item-Name oder id mit/ohne minecraft: → Item, sonst Ähnlichkeits-Suche über Spiel-Items. */
    public static class_1792 resolve(String raw) {
        // "Iron  Ingot" becomes "iron ingot", and as an id below "iron_ingot".
        String q = raw.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        // 1) Exakte Übereinstimmung mit der Registry-id.
        String under = q.replace(' ', '_');
        // Text without a namespace gets "minecraft:". An invalid id yields null, which the next
        // check rejects.
        class_2960 id = class_2960.method_12829(under.contains(":") ? under : "minecraft:" + under);
        if (id != null && class_7923.field_41178.method_10250(id)) {
            class_1792 it = class_7923.field_41178.method_63535(id);
            // The item compared here is never returned by the id match or by the name search
            // below.
            if (it != class_1802.field_8162) return it;
        }
        // 2) Alias.
        String alias = ALIAS.get(q);
        // Plural fallback: "diamants" is not a key, but "diamant" is, so it maps to diamond.
        if (alias == null && q.endsWith("s")) alias = ALIAS.get(q.substring(0, q.length() - 1));
        if (alias != null) return class_7923.field_41178.method_63535(class_2960.method_60655("minecraft", alias));
        // 3) Suche über den angezeigten Namen; im Zweifel gewinnt der kürzere (genauere) Treffer.
        class_1792 best = null; int bestLen = Integer.MAX_VALUE;
        for (class_1792 it : class_7923.field_41178) {
            if (it == class_1802.field_8162) continue;
            // The display name follows the client's current language, so localized names can match
            // here as well.
            String name = new class_1799(it).method_7964().getString().toLowerCase(Locale.ROOT);
            String path = class_7923.field_41178.method_10221(it).method_12832();
            if (name.equals(q) || path.equals(under)) return it;
            if ((name.contains(q) || path.contains(under)) && name.length() < bestLen) { best = it; bestLen = name.length(); }
        }
        // Null when nothing contains the query; parse turns that into its "kenne ich nicht"
        // message.
        return best;
    }

    /** Was steckt gerade im Inventar plus (wenn zuzuordnen) in der Listen-Kiste. */
    public static int have(class_310 mc, FList l, class_1792 item) {
        // Without a player the inventory part counts as 0.
        int n = mc.field_1724 == null ? 0 : mc.field_1724.method_31548().method_18861(item);
        // Adds the count ChestIndex reports for the chest position, only when hasChest holds.
        if (l != null && l.hasChest(mc)) n += ChestIndex.countAt(mc, l.chest, item);
        return n;
    }

    /** Zeile gilt als erledigt, wenn sie abgehakt ist oder genug da ist. */
    public static boolean done(class_310 mc, FList l, Row r) {
        // A tick overrides the counts. Otherwise, a need of 64 with 40 in the inventory and 30 in
        // the chest gives 70 and counts as done.
        return r.ticked || have(mc, l, r.item) >= r.need;
    }

    // ── Persistenz ────────────────────────────────────────────────────────────

    private static void load() {
        if (loaded) return;
        // Set before the file is read, so even an unreadable file is tried only once.
        loaded = true;
        Path f = VexoPaths.read(FILE);
        if (!Files.exists(f)) return;
        try (Reader r = Files.newBufferedReader(f)) {
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
            for (JsonElement el : root.getAsJsonArray("lists")) {
                JsonObject o = el.getAsJsonObject();
                FList l = new FList(o.get("name").getAsString());
                for (JsonElement re : o.getAsJsonArray("rows")) {
                    JsonObject ro = re.getAsJsonObject();
                    class_2960 id = class_2960.method_12829(ro.get("item").getAsString());
                    // Rows whose item id is no longer registered are skipped, and the next save
                    // drops them from the file.
                    if (id == null || !class_7923.field_41178.method_10250(id)) continue;
                    Row row = new Row(class_7923.field_41178.method_63535(id), ro.get("need").getAsInt());
                    row.ticked = ro.has("ticked") && ro.get("ticked").getAsBoolean();
                    l.rows.add(row);
                }
                // The chest fields are written together by save, so the presence of "x" marks an
                // assigned chest.
                if (o.has("x")) {
                    l.chest = new class_2338(o.get("x").getAsInt(), o.get("y").getAsInt(), o.get("z").getAsInt());
                    l.chestDim = o.get("dim").getAsString();
                    l.chestWorld = o.get("world").getAsString();
                }
                lists.add(l);
            }
            selected = root.has("selected") ? root.get("selected").getAsInt() : 0;
        } catch (Exception e) {
            VexoClient.LOGGER.warn("{} konnte nicht gelesen werden", FILE, e);
            // Keep a copy of the unreadable file, since the next save replaces it with what was read.
            try { Files.copy(f, f.resolveSibling(FILE + ".broken"), StandardCopyOption.REPLACE_EXISTING); }
            catch (Exception ce) { VexoClient.LOGGER.warn("{} konnte nicht gesichert werden", FILE, ce); }
        }
    }

    /**
     * Writes every list and row, including ticked. Chest fields are written only for lists with a
     * chest.
     */
    public static void save() {
        JsonObject root = new JsonObject();
        JsonArray arr = new JsonArray();
        for (FList l : lists) {
            JsonObject o = new JsonObject();
            o.addProperty("name", l.name);
            JsonArray rows = new JsonArray();
            for (Row r : l.rows) {
                JsonObject ro = new JsonObject();
                ro.addProperty("item", class_7923.field_41178.method_10221(r.item).toString());
                ro.addProperty("need", r.need);
                ro.addProperty("ticked", r.ticked);
                rows.add(ro);
            }
            o.add("rows", rows);
            if (l.chest != null) {
                o.addProperty("x", l.chest.method_10263());
                o.addProperty("y", l.chest.method_10264());
                o.addProperty("z", l.chest.method_10260());
                o.addProperty("dim", l.chestDim);
                o.addProperty("world", l.chestWorld);
            }
            arr.add(o);
        }
        root.add("lists", arr);
        root.addProperty("selected", selected);
        Path f = VexoPaths.file(FILE);
        try {
            Files.createDirectories(f.getParent());
            // Writing to a sibling temp file and then moving it means a write that fails midway
            // leaves the previous file in place.
            Path tmp = f.resolveSibling(FILE + ".tmp");
            try (Writer wr = Files.newBufferedWriter(tmp)) { GSON.toJson(root, wr); }
            Files.move(tmp, f, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            // Failures are only logged; the in-memory lists stay as they are.
            VexoClient.LOGGER.warn("{} konnte nicht gespeichert werden", FILE, e);
        }
    }
}
