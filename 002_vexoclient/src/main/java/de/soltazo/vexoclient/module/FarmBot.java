/*
 * A mining automation module. start() fixes an anchor at the player's block, resolves the chosen
 * block types and checks server rules. Each tick() then runs safety checks and takes the nearest
 * wanted block inside a sphere around the anchor, walks there with the Navigator when it is out of
 * reach, and breaks it through mc.field_1761. The block list is static, loaded lazily from a JSON
 * file and saved on every edit. The static breaking field lets holdsBreaking report whether this
 * bot owns the current break, and failed positions are skipped for the rest of a run.
 */
package de.soltazo.vexoclient.module;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.config.VexoPaths;
import de.soltazo.vexoclient.gui.FarmBotScreen;
import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.printer.Navigator;
import de.soltazo.vexoclient.printer.PrinterPermission;
import de.soltazo.vexoclient.settings.Setting;
import de.soltazo.vexoclient.social.ServerRules;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1268;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2302;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;

/**
 * Der "Farm-Bot": baut die gewählten Blöcke im Umkreis um den Startpunkt ab, immer den
 * nächsten zuerst. Unreife Pflanzen bleiben stehen, Blöcke neben Lava werden mit Lava-Schutz
 * nicht angefasst. Findet er nichts mehr, wartet er und sucht regelmäßig neu (nachwachsende
 * Felder, Bäume). Laufen über den Navigator, optional mit Elytra.
 */
public final class FarmBot extends FeatureModule {

    private static final String FILE = "vexoclient_farmbot.json";
    /** Stand spot: the block centre must be within this distance of the eyes. */
    private static final double MINE_STAND = 3.6;

    /**
     * Ids without a namespace; addPreset prefixes "minecraft:" when adding them.
     */
    private static final String[] ORES = {"coal_ore", "deepslate_coal_ore", "iron_ore", "deepslate_iron_ore",
        "copper_ore", "deepslate_copper_ore", "gold_ore", "deepslate_gold_ore", "redstone_ore",
        "deepslate_redstone_ore", "lapis_ore", "deepslate_lapis_ore", "diamond_ore", "deepslate_diamond_ore",
        "emerald_ore", "deepslate_emerald_ore", "nether_gold_ore", "nether_quartz_ore", "ancient_debris"};
    private static final String[] WOOD = {"oak_log", "spruce_log", "birch_log", "jungle_log", "acacia_log",
        "dark_oak_log", "mangrove_log", "cherry_log", "pale_oak_log", "crimson_stem", "warped_stem"};
    private static final String[] CROPS = {"wheat", "carrots", "potatoes", "beetroots", "melon", "pumpkin"};
    private static final String[] STONE = {"stone", "cobblestone", "deepslate", "cobbled_deepslate", "andesite",
        "diorite", "granite", "tuff", "calcite", "netherrack", "blackstone", "end_stone"};

    /** Ziel-Blöcke als Registry-IDs, in Einfügereihenfolge. */
    private static final LinkedHashSet<String> BLOCKS = new LinkedHashSet<>();
    /**
     * Set before the file is read, so a failed read is not retried and the list then holds only
     * what was read up to the failure.
     */
    private static boolean loaded;
    private static FarmBot self;
    /**
     * Position this bot started breaking; static so holdsBreaking works without an instance. null
     * when no break is in progress.
     */
    private static class_2338 breaking;

    public int key = -1, menuKey = -1;
    private final KeyPoll poll = new KeyPoll();
    private final KeyPoll menuPoll = new KeyPoll();
    private float radius = 16f;
    private boolean elytra, lavaSafe = true;

    private final Navigator nav = new Navigator();
    private boolean running, walking;
    private String status = "Bereit";
    /**
     * tickN only advances while running and in a world; targetAt, breakStart and nextScan are
     * tickN values compared against it.
     */
    private int mined, tickN, targetAt, breakStart, nextScan;
    private class_2338 anchor, target;
    private final Set<class_2248> targets = new HashSet<>();
    /** Gefundene, noch nicht bearbeitete Zielblöcke. */
    private final List<class_2338> found = new ArrayList<>();
    /** Aufgegebene Stellen dieses Durchlaufs. */
    private final Set<Long> failed = new HashSet<>();

    FarmBot() {
        super("farmbot", "Farm-Bot");
        // Enabled by default; start() tries to enable it again if it was switched off.
        enabled = true;
        self = this;
        addSetting(Setting.key("key", "Taste: Bot starten / stoppen", () -> key, v -> key = v));
        addSetting(Setting.key("menukey", "Taste: Bot-Menü öffnen", () -> menuKey, v -> menuKey = v));
        addSetting(Setting.slider("radius", "Radius", 4f, 32f, 1f, " Blöcke", () -> radius, v -> radius = v)
            .tip("Abgebaut wird nur im Umkreis um die Stelle, an der der Bot gestartet wurde."));
        addSetting(Setting.toggle("elytra", "Elytra für weite Wege", () -> elytra, v -> elytra = v)
            .tip("Fliegt mit Elytra und Raketen, wenn kein Weg zu Fuß da ist."));
        addSetting(Setting.toggle("lava", "Lava-Schutz", () -> lavaSafe, v -> lavaSafe = v)
            .tip("Blöcke direkt neben Lava bleiben stehen, damit keine Lava ausläuft."));
    }

    @Override public boolean isAction() { return true; }
    @Override public void act(class_310 mc) { mc.method_1507(new FarmBotScreen()); }

    public static FarmBot get() { return self; }
    public boolean running() { return running; }
    public String status() { return status; }
    public int mined() { return mined; }

    public static List<String> blocks() {
        load();
        // A copy, so callers cannot change the set without going through save().
        return new ArrayList<>(BLOCKS);
    }

    public static void addBlock(class_2248 b) {
        load();
        // Stored as the registry id string. A duplicate leaves the order unchanged but still
        // rewrites the file.
        BLOCKS.add(class_7923.field_41175.method_10221(b).toString());
        save();
    }

    /** Schnellauswahl: "ores", "wood", "crops" oder "stone". */
    public static void addPreset(String preset) {
        String[] ids = switch (preset) {
            case "ores" -> ORES;
            case "wood" -> WOOD;
            case "crops" -> CROPS;
            case "stone" -> STONE;
            // An unknown preset adds nothing but still triggers a save.
            default -> new String[0];
        };
        load();
        for (String id : ids) BLOCKS.add("minecraft:" + id);
        save();
    }

    public static void removeBlock(String id) {
        load();
        BLOCKS.remove(id);
        save();
    }

    public static void clearBlocks() {
        load();
        BLOCKS.clear();
        save();
    }

    public static class_2248 block(String id) {
        return AreaBot.block(id);
    }

    public static boolean holdsBreaking() {
        // breaking alone could outlive a run, so self must also be running.
        return breaking != null && self != null && self.running;
    }

    public void toggle(class_310 mc) {
        if (running) stop(mc, "Gestoppt"); else start(mc);
    }

    /** Startet am aktuellen Standort - nur mit Zielblöcken, solo oder wo erlaubt. */
    public void start(class_310 mc) {
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        // A product lock refuses here with its own notice.
        if (!enabled) setEnabled(mc, true);
        // setEnabled may refuse, so enabled is checked again.
        if (!enabled) return;
        targets.clear();
        for (String id : blocks()) {
            // Ids that block() cannot resolve are skipped without notice.
            class_2248 b = block(id);
            if (b != null) targets.add(b);
        }
        if (targets.isEmpty()) {
            VexoToasts.push(VexoToasts.Kind.ERROR, "Farm-Bot", "Erst Blöcke wählen (Bot-Menü).");
            return;
        }
        boolean single = PrinterPermission.singleplayer(mc);
        // Solo play skips both rule checks. A denying server stops here, while one not allowing
        // the bot only gets a warning.
        if (!single && ServerRules.denied(id)) {
            VexoToasts.push(VexoToasts.Kind.ERROR, "Farm-Bot", "Auf diesem Server ist der Bot nicht erlaubt.");
            return;
        }
        if (!single && !ServerRules.allowed(id)) {
            VexoToasts.push(VexoToasts.Kind.INFO, "Farm-Bot",
                "Achtung: Viele Server verbieten Bots - Serverregeln beachten.");
        }
        // The scan sphere stays centred on this block for the whole run, even as the player moves.
        anchor = mc.field_1724.method_24515();
        running = true;
        mined = 0;
        failed.clear();
        found.clear();
        target = null;
        walking = false;
        // nextScan = tickN lets the first running tick scan at once.
        nextScan = tickN;
        status = "Startet ...";
        VexoToasts.push(VexoToasts.Kind.SUCCESS, "Farm-Bot", "Läuft - Taste oder Bot-Menü zum Stoppen.");
    }

    public void stop(class_310 mc, String why) {
        running = false;
        status = why;
        target = null;
        walking = false;
        // The abort call method_2925 is only sent when a break was in progress; breaking is
        // cleared either way.
        if (breaking != null && mc.field_1761 != null) {
            breaking = null;
            mc.field_1761.method_2925();
        }
        breaking = null;
        nav.stop(mc);
    }

    /** Switched off (also by a product lock or a server rule): a running bot stops. */
    @Override
    public void onToggle(class_310 mc, boolean nowEnabled) {
        if (!nowEnabled && running) stop(mc, "Ausgeschaltet");
    }

    @Override
    public void tick(class_310 mc) {
        // Hotkeys only work while no screen is open and a player exists.
        if (mc.field_1755 == null && mc.field_1724 != null) {
            if (poll.pressed(mc, key)) toggle(mc);
            if (menuPoll.pressed(mc, menuKey)) act(mc);
        }
        if (!running) return;
        class_746 p = mc.field_1724;
        class_638 w = mc.field_1687;
        // Leaving the world ends the run without changing status or showing a toast.
        if (p == null || w == null || mc.field_1761 == null) {
            running = false;
            breaking = null;
            nav.stop(mc);
            return;
        }
        tickN++;
        // Checked every tick, so a rule that changes during a run still stops the bot.
        if (!PrinterPermission.singleplayer(mc) && ServerRules.denied(id)) {
            stop(mc, "Auf diesem Server nicht erlaubt");
            VexoToasts.push(VexoToasts.Kind.ERROR, "Farm-Bot", "Auf diesem Server ist der Bot nicht erlaubt - gestoppt.");
            return;
        }
        if (CombatBot.fighting()) { status = "wartet - Kampf-Bot kämpft"; return; }
        // With a screen open, held inputs are released through Navigator.release, but target and
        // walk state stay, so the run resumes once the screen closes.
        if (mc.field_1755 != null) {
            Navigator.release(mc);
            status = "Pause (Menü offen)";
            return;
        }
        // A method_6032 value below 7 ends the run instead of pausing it.
        if (p.method_6032() < 7f) {
            stop(mc, "Wenig Leben - Bot gestoppt");
            VexoToasts.push(VexoToasts.Kind.ERROR, "Farm-Bot", "Wenig Leben - gestoppt.");
            return;
        }
        if (p.method_5809() || p.method_5771()) {
            stop(mc, "In Lava/Feuer - Bot gestoppt");
            VexoToasts.push(VexoToasts.Kind.ERROR, "Farm-Bot", "Feuer/Lava - gestoppt.");
            return;
        }
        // Zero free slots ends the run, and the toast reports the mined count.
        if (BotKit.freeSlots(p.method_31548()) == 0) {
            stop(mc, "Inventar voll");
            VexoToasts.push(VexoToasts.Kind.INFO, "Farm-Bot", "Inventar voll - gestoppt (" + mined + " abgebaut).");
            return;
        }

        // The target is gone: harvested by this bot (counted) or by someone else.
        if (target != null && !wanted(w, target)) {
            // Counted only if this bot had started breaking exactly this position; a block removed
            // by anyone else is not counted.
            if (target.equals(breaking)) mined++;
            breaking = null;
            target = null;
            walking = false;
            nav.stop(mc);
        }
        if (target == null) {
            // After an empty pick this waits until nextScan; 40 ticks is about two seconds at 20
            // ticks per second.
            if (tickN < nextScan) return;
            target = pick(w, p);
            if (target == null) {
                // Nothing ripe or left: look again in two seconds.
                nextScan = tickN + 40;
                status = "Nichts in Reichweite - wartet ...";
                return;
            }
            targetAt = tickN;
        }
        // A target is given up after a minute, walking included.
        if (tickN - targetAt > 1200) { fail(mc); return; }

        class_2338 t = target;
        // Tested from the current eyes and feet with BotKit.REACH. The navigator goal below
        // instead tests each candidate stand spot s with eyes 1.62 above it and the MINE_STAND
        // distance.
        if (!reachable(w, p.method_33571(), p.method_24515(), t, BotKit.REACH)) {
            if (!walking) {
                Navigator.Abilities ab = new Navigator.Abilities();
                ab.elytra = elytra;
                if (!nav.start(mc, s -> reachable(w, class_243.method_24955(s).method_1031(0, 1.62, 0), s, t, MINE_STAND),
                        t, ab)) { fail(mc); return; }
                walking = true;
            }
            status = "Läuft zum Block · " + mined + " abgebaut";
            // nav.tick returns true when the walk ended. Only a failed walk gives up the target; a
            // finished one lets the next tick test reach again.
            if (nav.tick(mc)) {
                walking = false;
                if (nav.failed()) fail(mc);
            }
            return;
        }
        // Once in reach, walking stops before breaking starts.
        if (walking) { nav.stop(mc); walking = false; }
        breakTick(mc, p, w.method_8320(t));
    }

    /** Ein Tick Abbauen am Ziel; nach 600 Ticks wird aufgegeben. */
    private void breakTick(class_310 mc, class_746 p, class_2680 st) {
        class_2338 pos = target;
        class_243 eye = p.method_33571();
        class_243 c = class_243.method_24953(pos);
        // side is derived from the vector pointing from the block centre towards the eyes.
        class_2350 side = class_2350.method_10142(eye.field_1352 - c.field_1352, eye.field_1351 - c.field_1351,
            eye.field_1350 - c.field_1350);
        BotKit.lookAt(p, c);
        status = "Baut ab: " + st.method_26204().method_9518().getString() + "  ·  " + mined + " abgebaut";
        // Same block as in the last tick: the break continues with method_2902. Otherwise, after
        // any tool switch, a new break starts with method_2910 and breakStart is reset.
        if (pos.equals(breaking)) {
            mc.field_1761.method_2902(pos, side);
        } else {
            // Switching tools uses up this tick.
            if (BotKit.selectTool(mc, p, st)) return;
            breaking = pos;
            breakStart = tickN;
            mc.field_1761.method_2910(pos, side);
        }
        // The main hand swings on every break tick.
        p.method_6104(class_1268.field_5808);
        // 600 ticks from breakStart is about 30 seconds on one block.
        if (tickN - breakStart > 600) fail(mc);
    }

    private void fail(class_310 mc) {
        // Keyed by the packed long method_10063, which pick compares against before considering a
        // position.
        if (target != null) failed.add(target.method_10063());
        if (breaking != null) {
            breaking = null;
            mc.field_1761.method_2925();
        }
        target = null;
        walking = false;
        nav.stop(mc);
    }

    /** Nächster Zielblock nach Nähe zum Spieler; ist die Liste leer, wird der Umkreis neu abgesucht. */
    private class_2338 pick(class_638 w, class_746 p) {
        // Only an empty list triggers a rescan, so blocks that become wanted later are not seen
        // until the list runs out.
        if (found.isEmpty()) scan(w);
        class_243 me = p.method_73189();
        class_2338 best = null;
        double bd = Double.MAX_VALUE;
        // Entries that failed, cannot be checked, are no longer wanted or sit next to lava (with
        // lava protection) are removed as they are met, so they are not tested again.
        for (Iterator<class_2338> it = found.iterator(); it.hasNext(); ) {
            class_2338 c = it.next();
            if (failed.contains(c.method_10063()) || !w.method_8477(c) || !wanted(w, c)
                    || lavaSafe && lavaNear(w, c)) { it.remove(); continue; }
            // Height counts double, as with the area bot.
            double dx = c.method_10263() + 0.5 - me.field_1352, dy = (c.method_10264() + 0.5 - me.field_1351) * 2,
                dz = c.method_10260() + 0.5 - me.field_1350;
            // Worked example: a block 3 away horizontally and 2 up scores 3² + (2·2)² = 25, the
            // same as one 5 away on the level.
            double d = dx * dx + dy * dy + dz * dz;
            if (d < bd) { bd = d; best = c; }
        }
        // Taking best out of the pool prevents picking it twice. When nothing is left, best is
        // null and removing null changes nothing.
        found.remove(best);
        return best;
    }

    /** Alle gewählten Blöcke in der Kugel um den Startpunkt. */
    private void scan(class_638 w) {
        // radius is a float setting of 4 to 32, rounded to whole blocks.
        int r = Math.round(radius);
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    // Keeps the ball: with r = 4, offset (2,2,2) gives 12 and is kept, (3,2,2)
                    // gives 17 and is skipped.
                    if (dx * dx + dy * dy + dz * dz > r * r) continue;
                    class_2338 c = anchor.method_10069(dx, dy, dz);
                    if (w.method_8477(c) && wanted(w, c)) found.add(c);
                }
    }

    /** Ein gewählter, abbaubarer Block; Pflanzen erst, wenn sie reif sind. */
    private boolean wanted(class_638 w, class_2338 c) {
        class_2680 st = w.method_8320(c);
        class_2248 b = st.method_26204();
        // Rejected when the block is not a chosen type, has a negative method_26214 value or is
        // one BotKit.protectedBlock refuses.
        if (!targets.contains(b) || st.method_26214(w, c) < 0f || BotKit.protectedBlock(st, true)) return false;
        // Only class_2302 blocks must also pass method_9825; every other block counts as soon as
        // the checks above pass.
        return !(b instanceof class_2302 crop) || crop.method_9825(st);
    }

    private static boolean lavaNear(class_638 w, class_2338 c) {
        // Checks all six neighbours for class_2246.field_10164.
        for (class_2350 d : BotKit.DIRS6)
            if (w.method_8320(c.method_10093(d)).method_27852(class_2246.field_10164)) return true;
        return false;
    }

    /** Aus dieser Augenposition abbaubar: nah genug und angrenzend oder mit freier Sicht. */
    private static boolean reachable(class_638 w, class_243 eye, class_2338 feet, class_2338 t, double reach) {
        // Squared distance from the eyes to the block centre is compared with reach², so reach 3.6
        // allows up to 12.96. A target touching the feet block or the one above skips the
        // line-of-sight test.
        return eye.method_1025(class_243.method_24953(t)) <= reach * reach
            && (BotKit.touches(feet, t) || BotKit.touches(feet.method_10084(), t) || BotKit.clearLine(w, eye, t));
    }

    // ===== Persistenz =====

    private static void load() {
        // Loaded once; after that all edits work on BLOCKS in memory.
        if (loaded) return;
        loaded = true;
        Path f = VexoPaths.read(FILE);
        if (!Files.exists(f)) return;
        try (Reader r = Files.newBufferedReader(f)) {
            JsonElement root = JsonParser.parseReader(r);
            // Anything but an object with a "blocks" array is ignored, and non-primitive entries
            // are skipped.
            if (root.isJsonObject() && root.getAsJsonObject().get("blocks") instanceof JsonArray a)
                for (JsonElement e : a)
                    if (e.isJsonPrimitive()) BLOCKS.add(e.getAsString());
        } catch (Exception e) {
            // Any read error only logs, so the bot can still start with whatever ids were added
            // before the failure.
            VexoClient.LOGGER.warn("{} konnte nicht gelesen werden", FILE, e);
        }
    }

    private static void save() {
        JsonObject o = new JsonObject();
        JsonArray a = new JsonArray();
        // Written in BLOCKS insertion order, which load restores.
        for (String s : BLOCKS) a.add(s);
        o.add("blocks", a);
        Path f = VexoPaths.file(FILE);
        try {
            // The parent folder is created first, so the first save also works when it does not
            // exist yet.
            Files.createDirectories(f.getParent());
            try (Writer wr = Files.newBufferedWriter(f)) {
                new GsonBuilder().setPrettyPrinting().create().toJson(o, wr);
            }
        } catch (Exception e) {
            // A failed save only logs; the in-memory list keeps the change for this session.
            VexoClient.LOGGER.warn("{} konnte nicht gespeichert werden", FILE, e);
        }
    }
}
