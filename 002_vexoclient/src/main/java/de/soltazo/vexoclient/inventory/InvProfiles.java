/*
 * Stores named 36-slot inventory layouts. Each rule is empty, "item:<id>" or "cat:<category
 * name>". Profiles are loaded once from JSON and saved after every change. Rules come from
 * capture, cycle or importText. apply takes a snapshot of item ids, categories and lock flags,
 * asks ProfileLogic.plan for swaps, and replays them as slot clicks on the player's inventory
 * handler. autoTick runs apply only after a hash of the slots has stayed unchanged for a while.
 * The profile list, the selection and the auto flag are static and shared. export's JSON is also
 * the per-profile format that save writes.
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
import de.soltazo.vexoclient.gui.InventoryToolsScreen;
import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.module.InventoryModule;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_1661;
import net.minecraft.class_1713;
import net.minecraft.class_1723;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_490;
import net.minecraft.class_746;
import net.minecraft.class_7923;

/**
 * Benannte Inventar-Profile: je Inventar-Platz eine Regel (ein konkretes Item
 * oder eine Kategorie). Beim Anwenden werden passende Items per Slot-Klick an
 * ihre Plätze getauscht; gesperrte Plätze bleiben unberührt.
 *
 * Profile lassen sich als JSON-Text exportieren und wieder importieren.
 * Gespeichert in vexoclient_inventory_profiles.json.
 */
public final class InvProfiles {
    private static final String FILE = "vexoclient_inventory_profiles.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static final class Profile {
        public String name;
        /** 36 Regeln; Index = Inventar-Slot (0–8 Hotbar, 9–35 Rucksack). */
        public final String[] rules = new String[36];
        /**
         * Rules start empty rather than null, so used, cycle and label can compare them directly.
         */
        Profile(String name) { this.name = name; Arrays.fill(rules, ""); }
        /**
         * autoTick skips a profile with 0 used rules.
         */
        public int used() {
            int n = 0;
            for (String r : rules) if (!r.isEmpty()) n++;
            return n;
        }
    }

    private static final List<Profile> profiles = new ArrayList<>();
    private static boolean loaded;
    /**
     * May be out of range after loading or select; current clamps it, and delete adjusts it.
     */
    public static int selected;
    /** Automatisch anwenden, sobald das Inventar eine Weile unverändert ist. */
    public static boolean auto;
    /** Inventar-Signatur für den Auto-Apply-Debounce (Änderung der Slots beobachten). */
    private static long sig, stableSince, doneSig = Long.MIN_VALUE, lastAuto;

    private InvProfiles() {}

    public static List<Profile> all() { load(); return profiles; }

    public static Profile create(String name) {
        load();
        Profile p = new Profile(uniqueName(name));
        profiles.add(p);
        selected = profiles.size() - 1;
        save();
        return p;
    }

    /**
     * Tries base, then "base 2", "base 3" and so on, comparing case-insensitively. With "pvp" and
     * "PvP 2" taken, "PvP" becomes "PvP 3". The result is cut to 32 characters.
     */
    private static String uniqueName(String base) {
        String n = base;
        for (int i = 2; byName(n) != null; i++) n = base + " " + i;
        return n.length() > 32 ? n.substring(0, 32) : n;
    }

    public static Profile byName(String n) {
        for (Profile p : profiles) if (p.name.equalsIgnoreCase(n)) return p;
        return null;
    }

    public static Profile duplicate(Profile p) {
        Profile c = new Profile(uniqueName(p.name + " Kopie"));
        // Copies the 36 rule strings into the new profile's own array, so editing the copy leaves
        // the original unchanged.
        System.arraycopy(p.rules, 0, c.rules, 0, 36);
        profiles.add(c);
        selected = profiles.size() - 1;
        save();
        return c;
    }

    public static void delete(Profile p) {
        int idx = profiles.indexOf(p);
        profiles.remove(p);
        // This keeps the same profile selected. With A, B, C and C selected (2), deleting A moves
        // selected to 1. Deleting the selected profile keeps its index, so the next profile takes
        // its place, clamped at the end.
        if (idx >= 0 && idx < selected) selected--;
        selected = Math.max(0, Math.min(selected, profiles.size() - 1));
        save();
    }

    /** Regeln aus dem aktuellen Inventar übernehmen – nur Hotbar (hotbarOnly) bzw. alle 36 Plätze. */
    public static void capture(class_310 mc, Profile p, boolean hotbarOnly) {
        // Needs a player. Only the item type of each slot is stored, not the count. With
        // hotbarOnly, slots 9–35 are cleared rather than kept.
        class_1661 inv = mc.field_1724.method_31548();
        for (int i = 0; i < 36; i++) {
            if (hotbarOnly && i >= 9) { p.rules[i] = ""; continue; }
            class_1799 st = inv.method_5438(i);
            p.rules[i] = st.method_7960() ? "" : "item:" + class_7923.field_41178.method_10221(st.method_7909());
        }
        save();
    }

    /** GUI-Zelle antippen: frei → aktuelles Item fixieren → Kategorie → … */
    public static void cycle(class_310 mc, Profile p, int slot) {
        // The options are, in order: empty, the item now in the slot (if any), then every
        // category. A rule that is not among them, such as an item rule for a different item,
        // gives indexOf -1, and (-1+1) % n picks empty. After the last category the cycle wraps
        // back to empty.
        String r = p.rules[slot];
        class_1799 st = mc.field_1724.method_31548().method_5438(slot);
        List<String> opts = new ArrayList<>();
        opts.add("");
        if (!st.method_7960()) opts.add("item:" + class_7923.field_41178.method_10221(st.method_7909()));
        for (ItemCategory c : ItemCategory.values()) opts.add("cat:" + c.name());
        int i = opts.indexOf(r);
        p.rules[slot] = opts.get((i + 1) % opts.size());
        save();
    }

    public static Profile current() {
        load();
        // Clamps without writing the value back to selected.
        return profiles.isEmpty() ? null : profiles.get(Math.max(0, Math.min(profiles.size() - 1, selected)));
    }

    /** Einmal pro stabilem Inventar-Stand sortieren — per Debounce, damit nicht bei jeder einzelnen Slot-Änderung sortiert wird. */
    public static void autoTick(class_310 mc) {
        class_746 pl = mc.field_1724;
        // Nur im Spiel (kein offener Bildschirm, kein Item in Benutzung).
        if (!auto || pl == null || mc.field_1761 == null || mc.field_1755 != null || !pl.method_5805() || pl.method_6115()) return;
        Profile p = current();
        if (p == null || p.used() == 0) return;
        class_1661 inv = pl.method_31548();
        // A 31-multiplier hash over each slot's item identity, with 0 for empty slots. Moving
        // stacks changes it; changing only a stack's count does not.
        long h = 17;
        for (int i = 0; i < 36; i++) {
            class_1799 st = inv.method_5438(i);
            h = h * 31 + (st.method_7960() ? 0 : System.identityHashCode(st.method_7909()));
        }
        long now = System.currentTimeMillis();
        // Any change restarts the 600 ms stability timer.
        if (h != sig) { sig = h; stableSince = now; return; }
        // Skips a layout already handled, one that has been stable for less than 600 ms, and any
        // run within 1200 ms of the last automatic apply.
        if (h == doneSig || now - stableSince < 600 || now - lastAuto < 1200) return;
        // Recorded before apply, so the same layout is not sorted twice even when apply refuses.
        doneSig = h; lastAuto = now;
        String r = apply(mc, p);
        // No toast when nothing moved ("0 ") or when apply refused with its "Erst…" or "Nicht…"
        // texts.
        if (!r.startsWith("0 ") && !r.startsWith("Erst") && !r.startsWith("Nicht"))
            VexoToasts.push(VexoToasts.Kind.INFO, "Inventar sortiert", "„" + p.name + "“: " + r);
    }

    /** Profil wählen → speichern + anwenden. */
    public static String select(class_310 mc, int idx) {
        load();
        // The index is stored unchecked; current clamps it when reading.
        selected = idx;
        save();
        doneSig = Long.MIN_VALUE; // Auto-Apply greift neu.
        Profile p = current();
        return p == null ? "" : apply(mc, p);
    }

    /**
     * Profil auf das eigene Inventar anwenden. Liefert einen Status-Text.
     * Tauscht per Slot-Klicks im Inventar-Handler; nicht bei offener Kiste
     * oder offenem Menü.
     */
    public static String apply(class_310 mc, Profile p) {
        class_746 pl = mc.field_1724;
        if (pl == null || mc.field_1761 == null) return "Nicht in einer Welt";
        class_1723 handler = pl.field_7498;
        // Swaps are done with the cursor, so an item already held there would be mixed into them.
        if (!handler.method_34255().method_7960()) return "Erst das Item an der Maus ablegen";
        // Runs only with no screen open or with one of the two screen types tested here.
        if (mc.field_1755 != null && !(mc.field_1755 instanceof class_490)
                && !(mc.field_1755 instanceof InventoryToolsScreen))
            return "Erst die Kiste/das Menü schließen";
        class_1661 inv = pl.method_31548();
        String[] items = new String[36], cats = new String[36];
        boolean[] locked = new boolean[36];
        for (int i = 0; i < 36; i++) {
            class_1799 st = inv.method_5438(i);
            items[i] = st.method_7960() ? "" : class_7923.field_41178.method_10221(st.method_7909()).toString();
            cats[i] = st.method_7960() ? "" : ItemCategory.of(st).name();
            locked[i] = InventoryModule.isLocked(i);
        }
        // plan receives parallel arrays indexed by inventory slot. It returns swap pairs of slot
        // indices and the slots it could not fill.
        ProfileLogic.Plan plan = ProfileLogic.plan(items, cats, p.rules, locked);
        for (int[] sw : plan.swaps()) {
            // Slot-Nr → Handler-Nr: Hotbar liegt im Handler zuletzt, Rucksack zuerst.
            int slotA = handlerSlot(sw[0]), slotB = handlerSlot(sw[1]);
            // Takes A's stack onto the cursor. The click on B puts it down and picks up B's stack
            // if B held one, and the third click places that stack in A. If B was empty, the
            // cursor is free after two clicks and the third is skipped.
            mc.field_1761.method_2906(handler.field_7763, slotA, 0, class_1713.field_7790, pl);
            mc.field_1761.method_2906(handler.field_7763, slotB, 0, class_1713.field_7790, pl);
            if (!handler.method_34255().method_7960())
                mc.field_1761.method_2906(handler.field_7763, slotA, 0, class_1713.field_7790, pl);
        }
        // Hängt danach noch etwas an der Maus, abbrechen statt Erfolg zu melden.
        if (!handler.method_34255().method_7960()) return "Abgebrochen: Item hängt an der Maus";
        // For example, "3 verschoben, fehlt für 2 Plätze".
        String s = plan.swaps().size() + " verschoben";
        if (!plan.missing().isEmpty()) s += ", fehlt für " + plan.missing().size() + " Plätze";
        return s;
    }

    /**
     * Inventory 0–8 maps to handler 36–44, and 9–35 stay the same, so index 3 becomes 39 and 20
     * stays 20.
     */
    private static int handlerSlot(int i) { return i < 9 ? 36 + i : i; }

    /** Regel anzeigbar machen ("Schwerter", "Diamant-Schwert", "frei"). */
    public static String label(String rule) {
        // An unknown category name returns the raw rule text.
        if (rule == null || rule.isEmpty()) return "frei";
        if (rule.startsWith("cat:")) {
            try { return ItemCategory.valueOf(rule.substring(4)).label; }
            catch (IllegalArgumentException e) { return rule; }
        }
        // Any other rule is read as "item:" plus an id. "item:minecraft:stone" gives
        // "minecraft:stone" and then the item's display name. An unparsable or unregistered id
        // returns the raw rule.
        class_2960 id = class_2960.method_12829(rule.substring(5));
        return id != null && class_7923.field_41178.method_10250(id)
                ? new class_1799(class_7923.field_41178.method_63535(id)).method_7964().getString() : rule;
    }

    // ── Teilen ────────────────────────────────────────────────────────────────

    public static String export(Profile p) {
        JsonObject o = new JsonObject();
        // The "vexo_profile" key is what importText checks to accept the text.
        o.addProperty("vexo_profile", 1);
        o.addProperty("name", p.name);
        JsonArray a = new JsonArray();
        for (String r : p.rules) a.add(r);
        o.add("slots", a);
        return GSON.toJson(o);
    }

    /** Übernimmt ein geteiltes Profil; Namenskollision → neu benennen. */
    public static Profile importText(String text) {
        JsonObject o;
        // Any parse error, or JSON that is not an object, becomes an IllegalArgumentException with
        // a readable message.
        try { o = JsonParser.parseString(text).getAsJsonObject(); }
        catch (RuntimeException e) { throw new IllegalArgumentException("Kein gültiges Profil in der Zwischenablage"); }
        if (!o.has("vexo_profile") || !o.has("slots") || !o.get("slots").isJsonArray())
            throw new IllegalArgumentException("Kein VexoClient-Profil");
        String name = o.has("name") ? o.get("name").getAsString() : "Import";
        JsonArray a = o.getAsJsonArray("slots");
        String[] rules = new String[a.size()];
        // Entries that are not primitives become "?" before validation.
        for (int i = 0; i < a.size(); i++) rules[i] = a.get(i).isJsonPrimitive() ? a.get(i).getAsString() : "?";
        String err = ProfileLogic.validate(name, rules);
        // validate's message becomes the exception text.
        if (err != null) throw new IllegalArgumentException(err);
        load();
        Profile p = new Profile(uniqueName(name));
        // Copies 36 entries into the new profile.
        System.arraycopy(rules, 0, p.rules, 0, 36);
        profiles.add(p);
        selected = profiles.size() - 1;
        save();
        return p;
    }

    // ── Persistenz ────────────────────────────────────────────────────────────

    private static void load() {
        if (loaded) return;
        loaded = true;
        Path f = VexoPaths.read(FILE);
        if (!Files.exists(f)) return;
        try (Reader r = Files.newBufferedReader(f)) {
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
            for (JsonElement el : root.getAsJsonArray("profiles")) {
                JsonObject o = el.getAsJsonObject();
                JsonArray a = o.getAsJsonArray("slots");
                String[] rules = new String[a.size()];
                for (int i = 0; i < a.size(); i++) rules[i] = a.get(i).getAsString();
                String name = o.get("name").getAsString();
                // A stored profile that fails validation is dropped without a message.
                if (ProfileLogic.validate(name, rules) == null) {
                    Profile p = new Profile(name);
                    System.arraycopy(rules, 0, p.rules, 0, 36);
                    profiles.add(p);
                }
            }
            selected = root.has("selected") ? root.get("selected").getAsInt() : 0;
            // auto stays off unless the file enables it.
            auto = root.has("auto") && root.get("auto").getAsBoolean();
        } catch (IOException | RuntimeException e) {
            // Profiles added before the error stay loaded.
            VexoClient.LOGGER.warn("{} konnte nicht gelesen werden", FILE, e);
        }
    }

    public static void save() {
        JsonObject root = new JsonObject();
        JsonArray arr = new JsonArray();
        // Reuses export's JSON for each profile, so the file and shared text have the same format.
        for (Profile p : profiles) arr.add(JsonParser.parseString(export(p)));
        root.add("profiles", arr);
        root.addProperty("selected", selected);
        root.addProperty("auto", auto);
        Path f = VexoPaths.file(FILE);
        try {
            Files.createDirectories(f.getParent());
            // Writes to a temp file first, so a failed write leaves the previous file in place.
            Path tmp = f.resolveSibling(FILE + ".tmp");
            try (Writer wr = Files.newBufferedWriter(tmp)) { GSON.toJson(root, wr); }
            Files.move(tmp, f, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            VexoClient.LOGGER.warn("{} konnte nicht gespeichert werden", FILE, e);
        }
    }
}
