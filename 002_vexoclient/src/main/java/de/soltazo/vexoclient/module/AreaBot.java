package de.soltazo.vexoclient.module;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.config.VexoPaths;
import de.soltazo.vexoclient.gui.AreaBotScreen;
import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.printer.Navigator;
import de.soltazo.vexoclient.printer.PrinterPermission;
import de.soltazo.vexoclient.schematic.SchematicRenderer;
import de.soltazo.vexoclient.settings.Setting;
import de.soltazo.vexoclient.social.ServerRules;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_1268;
import net.minecraft.class_1661;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1944;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2404;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_4174;
import net.minecraft.class_4587;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

/**
 * Der "Bau-Bot": zwei Punkte nehmen, drei Listen belegen (Wände / Boden /
 * Decke), fertig. Zuerst wird der Quader von oben nach unten ausgeräumt,
 * Schicht für Schicht, bis ein Durchgang nichts mehr findet. Erst DANN werden
 * Wände, Boden und Decke gebaut. Zuletzt wird genug Licht gesetzt, damit im
 * Raum nichts spawnen kann. Geräte, Kisten und geschützte Blöcke werden nie
 * angerührt.
 * <p>
 * Steuerung: Bot-Menü (Taste / Buttons). Die Punkte können auf den Block
 * gesetzt werden, den man gerade anschaut.
 */
public final class AreaBot extends FeatureModule {

    private static final String FILE = "vexoclient_areabot.json";
    private static final int MAX_VOLUME = 120_000;

    /** Reichweite zum Setzen von der Augenposition aus. */
    private static final double PLACE_REACH = 4.0;
    private static final double MINE_STAND = 3.6;
    private static final double PLACE_STAND = 3.3;

    public static final int ROLE_WALL = 0;
    public static final int ROLE_FLOOR = 1;
    public static final int ROLE_CEIL = 2;
    public static final String[] ROLE_NAMES = {"Wände", "Boden", "Decke"};
    private static final String[] ROLE_KEYS = {"wall", "floor", "ceiling"};

    /** Massenblöcke, von denen doppelte Stapel weggeworfen werden dürfen. */
    private static final Set<class_1792> JUNK = Set.of(
        class_1802.field_8831, class_1802.field_20412, class_1802.field_29025, class_1802.field_20391,
        class_1802.field_28866, class_1802.field_8110, class_1802.field_8858, class_1802.field_8200,
        class_1802.field_20407, class_1802.field_20401, class_1802.field_20394, class_1802.field_27021,
        class_1802.field_8328, class_1802.field_8460, class_1802.field_37537, class_1802.field_20384,
        class_1802.field_22000, class_1802.field_23843, class_1802.field_8270, class_1802.field_8382,
        class_1802.field_8511);

    /** Füllblöcke für Lava/Wasser, in dieser Reihenfolge gesucht. */
    private static final class_1792[] FILLERS = {
        class_1802.field_20412, class_1802.field_29025, class_1802.field_8328, class_1802.field_8831,
        class_1802.field_20391, class_1802.field_20407, class_1802.field_20401, class_1802.field_20394,
        class_1802.field_28866, class_1802.field_27021, class_1802.field_23843, class_1802.field_20399,
        class_1802.field_20384, class_1802.field_22000};

    public int key = -1, menuKey = -1;
    /** Belegbar: Punkt 1 / 2 auf den Block setzen, den man anschaut. */
    public int pos1Key = -1, pos2Key = -1;
    private final KeyPoll poll = new KeyPoll();
    private final KeyPoll menuPoll = new KeyPoll();
    private final KeyPoll p1Poll = new KeyPoll();
    private final KeyPoll p2Poll = new KeyPoll();

    private boolean wallsOn = true, floorOn = true, ceilOn = true, torchesOn = true;
    private boolean safety = true, dropJunk = true;
    private float minLight = 5f;

    /** Die Punkte (geteilt zwischen Instanzen). */
    private static class_2338 pos1, pos2;
    private static String dim = "";
    /** Block-IDs je Rolle (Wände, Boden, Decke). */
    private static final List<LinkedHashSet<String>> LISTS =
        List.of(new LinkedHashSet<>(), new LinkedHashSet<>(), new LinkedHashSet<>());
    private static boolean loaded;
    private static AreaBot self;

    private enum Phase { DIG, BUILD, LIGHT }
    private enum Kind { MINE, FILL, PLACE, TORCH }

    /** Wie ein Block angepackt wird: gegen welche Fläche. */
    private record Sup(class_2338 pos, class_2350 face) {}
    /** Die eine Aufgabe, die der Bot als nächstes macht - steuert alles. */
    private record Task(Kind kind, class_2338 pos, Sup sup, int role) {}

    private boolean running;
    private Phase phase = Phase.DIG;
    private String status = "Bereit";
    private int tickN;

    /** Grenzen des Quaders, einmal beim Start berechnet. */
    private int minX, minY, minZ, maxX, maxY, maxZ;
    private final List<List<class_2248>> roleBlocks = new ArrayList<>();
    private int mined, filled, placed, torchCount, failCount;
    /** Endgültig aufgegebene Stellen. */
    private final Set<Long> failed = new HashSet<>();
    /** Blöcke, die der Bot bewusst NIE anrührt (Geräte, Kisten, Truhen). Mitzählen,
     *  damit der Spieler sieht, warum der Bereich nicht "leer" wird. */
    private final Set<Long> protectedSet = new HashSet<>();
    /** Wie oft auf eine Lava/Wasser-Stelle platziert wurde - bei wiederholtem Scheitern
     *  aufhören, sonst Endlosschleife ohne Baublock. */
    private final Map<Long, Integer> coverTries = new HashMap<>();

    /** Aktuelle Schicht beim Scannen (von oben nach unten) und Durchgangszähler. */
    private int curY, passes;
    private boolean foundInPass;
    /** Ziele der aktuellen Schicht, die es noch zu erledigen gilt. */
    private final List<class_2338> work = new ArrayList<>();
    /** Wohin in der Build-Phase noch etwas gehört. */
    private final List<class_2338> build = new ArrayList<>();

    private Task task;
    private int taskTicks, posFails, lightWait, placeCool, dropCool, eatTicks;
    private List<class_2338> path = List.of();
    private int pi, replans, stuck;
    private class_243 lastPos = class_243.field_1353;
    private static class_2338 breaking;
    private int breakStart;

    AreaBot() {
        super("areabot", "Bau-Bot");
        enabled = true;
        // get() returns the most recently constructed instance.
        self = this;
        addSetting(Setting.key("key", "Taste: Bot starten / stoppen",
            () -> key, v -> key = v));
        addSetting(Setting.key("menukey", "Taste: Bot-Menü öffnen",
            () -> menuKey, v -> menuKey = v));
        addSetting(Setting.key("pos1key", "Taste: Punkt 1 setzen (Blick-Block)",
            () -> pos1Key, v -> pos1Key = v)
            .tip("Setzt Punkt 1 auf den Block, den du anschaust (sonst auf deine Position)."));
        addSetting(Setting.key("pos2key", "Taste: Punkt 2 setzen (Blick-Block)",
            () -> pos2Key, v -> pos2Key = v)
            .tip("Setzt Punkt 2 auf den Block, den du anschaust (sonst auf deine Position)."));
        addSetting(Setting.toggle("walls", "Wände bauen", () -> wallsOn, v -> wallsOn = v)
            .tip("Die äußerste Schicht des Quaders an den vier Seiten wird aus den "
                + "gewählten Wand-Blöcken gebaut."));
        addSetting(Setting.toggle("floor", "Boden bauen", () -> floorOn, v -> floorOn = v));
        addSetting(Setting.toggle("ceiling", "Decke bauen", () -> ceilOn, v -> ceilOn = v));
        addSetting(Setting.toggle("torches", "Mit Fackeln ausleuchten", () -> torchesOn, v -> torchesOn = v)
            .tip("Setzt Fackeln, bis überall im Raum genug Licht ist, damit keine "
                + "Monster spawnen."));
        addSetting(Setting.slider("minlight", "Mindest-Licht", 1f, 14f, 1f, "",
            () -> minLight, v -> minLight = v)
            .tip("Im Overworld reicht 1, damit nichts spawnt. Höher = mehr Fackeln, "
                + "dafür sicherer. Im Nether wird immer dicht ausgeleuchtet."));
        addSetting(Setting.toggle("safety", "Lava und Wasser entfernen", () -> safety, v -> safety = v)
            .tip("Baut Lava und Wasser im Bereich zu und sichert jeden Block, bevor "
                + "er geöffnet wird. Braucht Füllblöcke (Bruchstein, Erde ...)."));
        addSetting(Setting.toggle("dropjunk", "Bei vollem Inventar Überschuss wegwerfen",
            () -> dropJunk, v -> dropJunk = v)
            .tip("Wirft nur doppelte Stapel von Erde, Stein, Bruchstein, Kies, Sand usw. "
                + "weg (je Sorte bleibt ein Stapel). Deine Bau-Blöcke nie."));
    }

    @Override public boolean isAction() { return true; }
    @Override public void act(class_310 mc) { mc.method_1507(new AreaBotScreen()); }

    public static AreaBot get() { return self; }
    public boolean running() { return running; }
    public String status() { return status; }
    public int mined() { return mined; }
    public int placed() { return placed; }
    public int torches() { return torchCount; }

    /**
     * The menu uses "junk" for dropJunk, while the setting is registered as "dropjunk". Unknown
     * ids read as false, and setOpt ignores them.
     */
    public boolean opt(String id) {
        return switch (id) {
            case "walls" -> wallsOn;
            case "floor" -> floorOn;
            case "ceiling" -> ceilOn;
            case "torches" -> torchesOn;
            case "safety" -> safety;
            case "junk" -> dropJunk;
            default -> false;
        };
    }

    public void setOpt(String id, boolean v) {
        switch (id) {
            case "walls" -> wallsOn = v;
            case "floor" -> floorOn = v;
            case "ceiling" -> ceilOn = v;
            case "torches" -> torchesOn = v;
            case "safety" -> safety = v;
            case "junk" -> dropJunk = v;
            default -> {}
        }
    }

    public static class_2338 point(int which) {
        load();
        return which == 1 ? pos1 : pos2;
    }

    public static void setPoint(class_310 mc, int which, class_2338 p) {
        load();
        if (which == 1) pos1 = p.method_10062(); else pos2 = p.method_10062();
        // The dimension only changes when a world is loaded. start() refuses points whose stored
        // dimension differs.
        if (mc.field_1687 != null) dim = dimension(mc);
        save();
    }

    /** Setzt den Punkt auf den angeschauten Block (sonst auf die Stehposition)
     *  und bestätigt per Toast. Für Taste und Menü. */
    public static void setPointFromView(class_310 mc, int which) {
        if (mc.field_1724 == null) return;
        // Only a hit result of type field_1332 uses the block that was hit. Otherwise the player's
        // own position is taken.
        class_2338 p = mc.field_1765 instanceof class_3965 hit
            && hit.method_17783() == class_239.class_240.field_1332
            ? hit.method_17777() : mc.field_1724.method_24515();
        setPoint(mc, which, p);
        VexoToasts.push(VexoToasts.Kind.INFO, "Bau-Bot",
            "Punkt " + which + ": " + p.method_10263() + " " + p.method_10264() + " " + p.method_10260());
    }

    public static void clearPoints() {
        load();
        pos1 = null;
        pos2 = null;
        save();
    }

    /** Ausmaße des Bereichs in Blöcken, oder null ohne beide Punkte. */
    public static int[] size() {
        load();
        if (pos1 == null || pos2 == null) return null;
        // Sizes are inclusive: x from 3 to 7 gives 5.
        return new int[] {
            Math.abs(pos1.method_10263() - pos2.method_10263()) + 1,
            Math.abs(pos1.method_10264() - pos2.method_10264()) + 1,
            Math.abs(pos1.method_10260() - pos2.method_10260()) + 1};
    }

    public static List<String> blocks(int role) {
        load();
        // Returns a copy, so callers cannot change the stored list.
        return new ArrayList<>(LISTS.get(role));
    }

    public static void addBlock(int role, class_2248 b) {
        load();
        // Stored as a registry id string. The set ignores duplicates and keeps insertion order.
        LISTS.get(role).add(class_7923.field_41175.method_10221(b).toString());
        save();
    }

    public static void removeBlock(int role, String id) {
        load();
        LISTS.get(role).remove(id);
        save();
    }

    public static void clearBlocks(int role) {
        load();
        LISTS.get(role).clear();
        save();
    }

    public static class_2248 block(String id) {
        class_2960 ident = class_2960.method_12829(id);
        if (ident == null) return null;
        class_2248 b = class_7923.field_41175.method_63535(ident);
        // class_2246.field_10124 is rejected as well, so it is treated like an unparsable id.
        return b != null && b != class_2246.field_10124 ? b : null;
    }

    private static String dimension(class_310 mc) {
        return mc.field_1687.method_27983().method_29177().toString();
    }

    public void toggle(class_310 mc) {
        if (running) stop(mc, "Gestoppt"); else start(mc);
    }

    /** Startet den Durchlauf - nur mit zwei Punkten, solo oder wo erlaubt. */
    public void start(class_310 mc) {
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        load();
        if (pos1 == null || pos2 == null) {
            VexoToasts.push(VexoToasts.Kind.ERROR, "Bau-Bot", "Erst beide Punkte festlegen (Bot-Menü).");
            return;
        }
        if (!dim.equals(dimension(mc))) {
            VexoToasts.push(VexoToasts.Kind.ERROR, "Bau-Bot", "Die Punkte gehören zu einer anderen Dimension.");
            return;
        }
        int[] sz = size();
        // Sizes are inclusive, and the product is taken as long so it cannot overflow int. 50 × 40
        // × 60 = 120000 is still allowed; one more layer is not.
        long vol = (long) sz[0] * sz[1] * sz[2];
        if (vol > MAX_VOLUME) {
            VexoToasts.push(VexoToasts.Kind.ERROR, "Bau-Bot",
                "Bereich zu groß (" + vol + " Blöcke, höchstens " + MAX_VOLUME + ").");
            return;
        }
        boolean single = PrinterPermission.singleplayer(mc);
        // Outside singleplayer, the bot refuses when the server rules deny either this bot or the
        // farm bot.
        if (!single && (ServerRules.denied("areabot") || ServerRules.denied("farmbot"))) {
            VexoToasts.push(VexoToasts.Kind.ERROR, "Bau-Bot", "Auf diesem Server ist der Bot nicht erlaubt.");
            return;
        }
        if (!single && !ServerRules.allowed("areabot")) {
            VexoToasts.push(VexoToasts.Kind.INFO, "Bau-Bot",
                "Achtung: Viele Server verbieten Bots - Serverregeln beachten.");
        }

        minX = Math.min(pos1.method_10263(), pos2.method_10263());
        maxX = Math.max(pos1.method_10263(), pos2.method_10263());
        // The lower bound is clamped to method_31607 of the world, while the volume check above
        // uses the unclamped points.
        minY = Math.max(Math.min(pos1.method_10264(), pos2.method_10264()), mc.field_1687.method_31607());
        maxY = Math.max(pos1.method_10264(), pos2.method_10264());
        minZ = Math.min(pos1.method_10260(), pos2.method_10260());
        maxZ = Math.max(pos1.method_10260(), pos2.method_10260());

        roleBlocks.clear();
        for (int i = 0; i < 3; i++) {
            List<class_2248> l = new ArrayList<>();
            for (String id : LISTS.get(i)) {
                class_2248 b = block(id);
                if (b != null) l.add(b);
            }
            // Fehlen Boden/Decke die Blöcke, nimmt der Bot die der Wände.
            if (l.isEmpty() && i != ROLE_WALL) l = new ArrayList<>(roleBlocks.get(ROLE_WALL));
            roleBlocks.add(l);
        }
        boolean wantsBuild = wallsOn || floorOn || ceilOn;
        if (wantsBuild && roleBlocks.get(ROLE_WALL).isEmpty()
                && roleBlocks.get(ROLE_FLOOR).isEmpty() && roleBlocks.get(ROLE_CEIL).isEmpty()) {
            VexoToasts.push(VexoToasts.Kind.INFO, "Bau-Bot",
                "Keine Bau-Blöcke gewählt - der Bot gräbt nur" + (torchesOn ? " und leuchtet aus." : "."));
        }
        if (torchesOn && BotKit.findItem(mc.field_1724.method_31548(), class_1802.field_8810) < 0) {
            VexoToasts.push(VexoToasts.Kind.INFO, "Bau-Bot",
                "Keine Fackeln im Inventar - ohne Fackeln wird nicht ausgeleuchtet.");
        }
        if (safety && fillerSlot(mc.field_1724.method_31548()) < 0) {
            VexoToasts.push(VexoToasts.Kind.INFO, "Bau-Bot",
                "Keine Füllblöcke (Bruchstein, Erde ...) dabei - Lava/Wasser kann so nicht zugebaut werden.");
        }
        // Nether: Fackeln verhindern dort Spawns nur bei sehr dichtem Licht.
        if (mc.field_1687.method_27983().method_29177().method_12832().equals("the_nether") && torchesOn) {
            VexoToasts.push(VexoToasts.Kind.INFO, "Bau-Bot",
                "Nether: Fackeln verhindern Spawns nur bei sehr dichtem Licht - es wird dicht ausgeleuchtet.");
        }

        running = true;
        // Per-run counters and sets are reset here, while points and block lists persist across
        // runs.
        mined = filled = placed = torchCount = failCount = 0;
        failed.clear();
        protectedSet.clear();
        coverTries.clear();
        work.clear();
        build.clear();
        task = null;
        path = List.of();
        curY = maxY;
        passes = 0;
        foundInPass = false;
        lightWait = placeCool = 0;
        phase = Phase.DIG;
        status = "Startet ...";
        VexoToasts.push(VexoToasts.Kind.SUCCESS, "Bau-Bot", "Läuft - Taste oder Bot-Menü zum Stoppen.");
    }

    public void stop(class_310 mc, String why) {
        running = false;
        status = why;
        path = List.of();
        task = null;
        // A break in progress is aborted only while field_1761 exists; breaking is cleared either
        // way.
        if (breaking != null && mc.field_1761 != null) {
            breaking = null;
            mc.field_1761.method_2925();
        }
        breaking = null;
        Navigator.release(mc);
        // Releases the key that eatTick holds down.
        if (mc.field_1690 != null) mc.field_1690.field_1904.method_23481(false);
    }

    public static boolean holdsBreaking() {
        // Reports a break only while the bot is running.
        return breaking != null && self != null && self.running;
    }

    private boolean inBox(class_2338 p) {
        return p.method_10263() >= minX && p.method_10263() <= maxX && p.method_10264() >= minY
            && p.method_10264() <= maxY && p.method_10260() >= minZ && p.method_10260() <= maxZ;
    }

    /** Rolle einer Bereichs-Position oder -1, wenn dort Luft bleibt. Überlappende
     *  Flächen gehen nach Priorität Boden > Decke > Wand. */
    private int role(class_2338 p) {
        // Checks go floor, then ceiling, then wall, so a bottom edge cell counts as floor. In a
        // one-layer box minY equals maxY, and floor wins.
        int r = -1;
        if (floorOn && p.method_10264() == minY) r = ROLE_FLOOR;
        else if (ceilOn && p.method_10264() == maxY) r = ROLE_CEIL;
        else if (wallsOn && (p.method_10263() == minX || p.method_10263() == maxX
                || p.method_10260() == minZ || p.method_10260() == maxZ)) r = ROLE_WALL;
        // Ohne Blockliste für die Rolle bleibt die Position frei.
        return r >= 0 && roleBlocks.size() >= 3 && !roleBlocks.get(r).isEmpty() ? r : -1;
    }

    /** Liegt an der Position schon ein richtiger Baublock? Liegt das FALSCHE dort
     *  (z. B. Klinker wo Bruchstein hin soll), muss es weg. */
    private boolean satisfied(class_2338 p, class_2680 st) {
        int r = role(p);
        // Any block from the role's list satisfies the cell. Anything else in a role cell has to
        // be mined and replaced.
        return r >= 0 && roleBlocks.get(r).contains(st.method_26204());
    }

    @Override
    public void tick(class_310 mc) {
        // Keys are only read while no screen is open.
        if (mc.field_1755 == null && mc.field_1724 != null) {
            if (poll.pressed(mc, key)) toggle(mc);
            if (menuPoll.pressed(mc, menuKey)) act(mc);
            if (p1Poll.pressed(mc, pos1Key)) setPointFromView(mc, 1);
            if (p2Poll.pressed(mc, pos2Key)) setPointFromView(mc, 2);
        }
        if (!running) return;
        class_746 p = mc.field_1724;
        // Without a player, a world or field_1761, the run ends and the status stays as it was.
        if (p == null || mc.field_1687 == null || mc.field_1761 == null) {
            running = false;
            breaking = null;
            Navigator.release(mc);
            return;
        }
        tickN++;

        // While the combat bot is fighting, the bot waits without touching any input.
        if (CombatBot.fighting()) { status = "wartet - Kampf-Bot kämpft"; return; }
        if (mc.field_1755 != null) {
            Navigator.release(mc);
            status = "Pause (Menü offen)";
            return;
        }
        // Zero health gets its own status and no toast.
        if (p.method_6032() <= 0f) { stop(mc, "Gestorben - Bot gestoppt"); return; }
        // Stops below 7 health, which is 3.5 hearts.
        if (p.method_6032() < 7f) {
            stop(mc, "Wenig Leben - Bot gestoppt");
            VexoToasts.push(VexoToasts.Kind.ERROR, "Bau-Bot", "Wenig Leben - gestoppt.");
            return;
        }
        if (p.method_5809() || p.method_5771()) {
            stop(mc, "In Lava/Feuer - Bot gestoppt");
            VexoToasts.push(VexoToasts.Kind.ERROR, "Bau-Bot", "Feuer/Lava - gestoppt.");
            return;
        }
        // Each of these returns true when it used up the tick, and then the phase does nothing.
        // The order is food, then inventory, then liquids.
        if (eatTick(mc, p)) return;
        if (inventoryTick(mc, p)) return;
        if (hazardTick(mc, p)) return;

        switch (phase) {
            case DIG -> digTick(mc, p);
            case BUILD -> buildTick(mc, p);
            case LIGHT -> lightTick(mc, p);
        }
    }

    // ===== Phase 1: alles ausräumen, bis nirgendwo mehr etwas zu finden ist =====

    private void digTick(class_310 mc, class_746 p) {
        if (task == null) {
            task = pickDig(mc, p);
            resetTaskState();
            if (task == null) {
                enterBuild(mc);
                return;
            }
        }
        runTask(mc, p);
    }

    private void resetTaskState() {
        taskTicks = posFails = replans = stuck = 0;
        path = List.of();
        pi = 0;
    }

    /** Art der Bearbeitung für einen Bereichsblock - oder null zum Übergehen. */
    private Kind kindFor(class_638 w, class_2338 c, class_2680 st) {
        if (st.method_26215()) return null;
        // With safety off, liquid is left alone entirely rather than mined.
        if (st.method_26204() instanceof class_2404) return safety ? Kind.FILL : null;
        // Blocks with negative hardness and protected blocks are never targeted. They are counted
        // so the final message can report them.
        if (st.method_26214(w, c) < 0f || BotKit.protectedBlock(st, true)) {
            protectedSet.add(c.method_10063());
            return null;
        }
        // A correct build block that is already in place survives the dig phase.
        if (satisfied(c, st)) return null;
        return Kind.MINE;
    }

    /** Nächste erledigbare Aufgabe dieser Runde. */
    private Task pickDig(class_310 mc, class_746 p) {
        class_638 w = mc.field_1687;
        class_243 me = p.method_73189();
        // Work is refilled one layer at a time, and only when it is empty. Reaching null here
        // means every layer of the last sweep came up empty, and the dig phase is over.
        while (!work.isEmpty() || nextLayer(w)) {
            Task best = null;
            double bd = Double.MAX_VALUE;
            for (Iterator<class_2338> it = work.iterator(); it.hasNext(); ) {
                class_2338 c = it.next();
                if (failed.contains(c.method_10063()) || !w.method_8477(c)) { it.remove(); continue; }
                class_2680 st = w.method_8320(c);
                Kind k = kindFor(w, c, st);
                if (k == null) { it.remove(); continue; }
                Sup sup = null;
                if (k == Kind.FILL) {
                    sup = fillSupport(w, c);
                    // A liquid cell without a usable neighbour stays in work for a later round
                    // instead of failing at once.
                    if (sup == null) continue;     // gerade nicht erreichbar
                }
                // Vertical offset counts double. A target one block up weighs like two blocks
                // sideways: dy 1 adds 4 to the squared sum, dx 1 adds 1.
                double dx = c.method_10263() + 0.5 - me.field_1352, dy = (c.method_10264() + 0.5 - me.field_1351) * 2,
                    dz = c.method_10260() + 0.5 - me.field_1350;
                double d = dx * dx + dy * dy + dz * dz;
                if (d < bd) { bd = d; best = new Task(k, c, sup, -1); }
            }
            if (best != null) return best;
            // Nichts in dieser Schicht erledigbar: alles als gescheitert vermerken
            // und mit der nächsten Schicht weitermachen.
            if (!work.isEmpty()) {
                // Only reached when every remaining cell was skipped. They are marked failed so
                // that the next loop round moves on to the next layer instead of repeating this
                // one.
                for (class_2338 c : work) { failed.add(c.method_10063()); failCount++; }
                work.clear();
            }
        }
        return null;
    }

    /** Baut die Ziele der nächsten Schicht (von oben) auf. Ein Durchgang ohne
     *  Fund (oder mehr als vier Durchgänge) beendet die Suche. */
    private boolean nextLayer(class_638 w) {
        while (true) {
            if (curY < minY) {
                // A sweep that found nothing ends the search. Otherwise passes counts finished
                // sweeps, so at most five top-to-bottom sweeps run: the fifth raises passes to 5
                // and stops.
                if (!foundInPass || ++passes > 4) return false;
                foundInPass = false;
                curY = maxY;
            }
            // Layers go from maxY down, so everything above a cell has already been handled before
            // the cell itself comes up.
            int y = curY--;
            work.clear();
            for (int x = minX; x <= maxX; x++)
                for (int z = minZ; z <= maxZ; z++) {
                    class_2338 c = new class_2338(x, y, z);
                    if (!failed.contains(c.method_10063()) && w.method_8477(c)
                        && kindFor(w, c, w.method_8320(c)) != null) work.add(c);
                }
            if (!work.isEmpty()) { foundInPass = true; return true; }
        }
    }

    /** Alles frei - jetzt werden Wände, Boden und Decke gebaut. */
    private void enterBuild(class_310 mc) {
        class_638 w = mc.field_1687;
        phase = Phase.BUILD;
        build.clear();
        work.clear();
        for (int y = minY; y <= maxY; y++)
            for (int x = minX; x <= maxX; x++)
                for (int z = minZ; z <= maxZ; z++) {
                    class_2338 c = new class_2338(x, y, z);
                    if (role(c) < 0 || failed.contains(c.method_10063()) || !w.method_8477(c)) continue;
                    if (!satisfied(c, w.method_8320(c))) build.add(c);
                }
        status = build.isEmpty() ? "Nichts zu bauen" : "Baut Wände ...";
    }

    // ===== Phase 2: Wände, Boden, Decke =====

    private void buildTick(class_310 mc, class_746 p) {
        if (task == null) {
            task = pickBuild(mc, p);
            resetTaskState();
            if (task == null) {
                phase = Phase.LIGHT;
                status = "Leuchtet aus ...";
                return;
            }
        }
        runTask(mc, p);
    }

    /** Nächster Schritt des Hausbaus: von unten nach oben, dann nach Nähe. */
    private Task pickBuild(class_310 mc, class_746 p) {
        class_638 w = mc.field_1687;
        class_243 me = p.method_73189();
        Task best = null;
        int bestY = Integer.MAX_VALUE;
        double bestD = Double.MAX_VALUE;
        for (Iterator<class_2338> it = build.iterator(); it.hasNext(); ) {
            class_2338 c = it.next();
            int r = role(c);
            class_2680 st = w.method_8320(c);
            if (r < 0 || failed.contains(c.method_10063()) || !w.method_8477(c) || satisfied(c, st)) {
                it.remove();
                continue;
            }
            Task t;
            if (st.method_26215() || st.method_26204() instanceof class_2404) {
                Sup s = supportFor(w, c);
                // The cell stays in the build list. Only a round in which no entry at all is
                // workable fails the rest below.
                if (s == null) continue;         // gerade nicht erreichbar
                t = new Task(Kind.PLACE, c, s, r);
            } else {
                if (st.method_26214(w, c) < 0f || BotKit.protectedBlock(st, true)) {
                    it.remove();
                    continue;
                }
                t = new Task(Kind.MINE, c, null, r);
            }
            double dx = c.method_10263() + 0.5 - me.field_1352, dy = c.method_10264() + 0.5 - me.field_1351,
                dz = c.method_10260() + 0.5 - me.field_1350;
            double d = dx * dx + dy * dy + dz * dz;
            // The lowest layer wins first, and distance only breaks ties inside a layer. Floors
            // and lower wall rows therefore exist before anything is set on top of them.
            if (c.method_10264() < bestY || (c.method_10264() == bestY && d < bestD)) {
                bestY = c.method_10264();
                bestD = d;
                best = t;
            }
        }
        // Nothing workable is left, so the remainder is given up for good and the next call moves
        // on to lighting.
        if (best == null && !build.isEmpty()) {
            for (class_2338 c : build) { failed.add(c.method_10063()); failCount++; }
            build.clear();
        }
        if (best != null) {
            status = "Baut " + ROLE_NAMES[best.role() < 0 ? 0 : best.role()]
                + " ...  ·  noch " + build.size();
        }
        return best;
    }

    // ===== Phase 3: ausleuchten =====

    private int needLight(class_310 mc) {
        // The Nether always needs 12, whatever the slider says. Elsewhere the slider is rounded,
        // with a minimum of 1: 4.6 gives 5.
        return mc.field_1687.method_27983().method_29177().method_12832().equals("the_nether")
            ? 12 : Math.max(1, Math.round(minLight));
    }

    private void lightTick(class_310 mc, class_746 p) {
        if (!torchesOn) { finish(mc); return; }
        if (lightWait > 0) {
            lightWait--;
            status = "Fackeln: wartet auf Licht ...";
            Navigator.release(mc);
            return;
        }
        if (task == null) {
            class_1661 inv = p.method_31548();
            if (torchSlot(inv, needLight(mc)) < 0) {
                stop(mc, "Keine Fackeln mehr");
                VexoToasts.push(VexoToasts.Kind.ERROR, "Bau-Bot",
                    "Keine Fackeln mehr (" + torchCount + " gesetzt). Auffüllen und neu starten.");
                return;
            }
            task = pickTorch(mc, p);
            resetTaskState();
            if (task == null) { finish(mc); return; }
            status = "Setzt Fackeln ...  ·  " + torchCount + " gesetzt";
        }
        runTask(mc, p);
    }

    /** Nächste zu dunkle Stelle (Luft mit fester Fläche darunter) - oder null,
     *  wenn es überall hell genug ist. */
    private Task pickTorch(class_310 mc, class_746 p) {
        class_638 w = mc.field_1687;
        int need = needLight(mc);
        class_243 me = p.method_73189();
        class_2338 best = null;
        double bd = Double.MAX_VALUE;
        for (int y = minY; y <= maxY; y++)
            for (int x = minX; x <= maxX; x++)
                for (int z = minZ; z <= maxZ; z++) {
                    class_2338 c = new class_2338(x, y, z);
                    // Candidates are only cells without a role, which stay air, that a mob could
                    // stand on.
                    if (failed.contains(c.method_10063()) || !w.method_8477(c) || role(c) >= 0
                        || !spawnSurface(w, c)) continue;
                    if (w.method_8314(class_1944.field_9282, c) >= need) continue;
                    double dx = x + 0.5 - me.field_1352, dy = (y + 0.5 - me.field_1351) * 2, dz = z + 0.5 - me.field_1350;
                    double d = dx * dx + dy * dy + dz * dz;
                    if (d < bd) { bd = d; best = c; }
                }
        if (best == null) return null;
        // The torch goes on top of the block below the spot.
        return new Task(Kind.TORCH, best, new Sup(best.method_10074(), class_2350.field_11036), -1);
    }

    /** Kann hier ein Monster stehen? Luft, darüber frei und ohne Flüssigkeit,
     *  darunter fester Boden ohne Flüssigkeit. */
    private static boolean spawnSurface(class_638 w, class_2338 c) {
        class_2680 at = w.method_8320(c);
        if (!at.method_26215()) return false;
        class_2338 up = c.method_10084();
        class_2680 above = w.method_8320(up);
        // The cell above must have an empty collision shape and no fluid. The floor must be solid
        // on its top face and hold no fluid.
        if (!above.method_26220(w, up).method_1110() || !above.method_26227().method_15769()) return false;
        class_2338 down = c.method_10074();
        class_2680 ground = w.method_8320(down);
        return ground.method_26227().method_15769()
            && ground.method_26206(w, down, class_2350.field_11036);
    }

    /** Normale Fackel zuerst; die andere Sorte nur, wenn wenig Licht verlangt ist. */
    private int torchSlot(class_1661 inv, int need) {
        int s = BotKit.findItem(inv, class_1802.field_8810);
        // The second torch kind is only used when need is 10 or less, so never in the Nether,
        // where need is 12.
        if (s < 0 && need <= 10) s = BotKit.findItem(inv, class_1802.field_22001);
        return s;
    }

    // ===== Arbeit ausführen (alle Phasen) =====

    private void runTask(class_310 mc, class_746 p) {
        class_638 w = mc.field_1687;
        // A task is given up after 1500 ticks in total, walking included.
        if (++taskTicks > 1500) { failTask(mc, "Zeitüberschreitung"); return; }
        class_2338 tp = task.pos();
        if (!w.method_8477(tp)) { failTask(mc, "Bereich nicht geladen"); return; }
        class_2680 st = w.method_8320(tp);
        // Schon erledigt -> nächste Aufgabe.
        if (taskDone(task, st)) { completeTask(mc, st); return; }

        if (!inPosition(mc, p, task)) { walkToTask(mc, p); return; }

        Navigator.release(mc);
        path = List.of();
        doTask(mc, p, st);
    }

    private boolean taskDone(Task t, class_2680 st) {
        return switch (t.kind()) {
            // A MINE task is done once the cell is air or liquid, but only air increases mined.
            case MINE -> st.method_26215() || st.method_26204() instanceof class_2404;
            case FILL -> !(st.method_26204() instanceof class_2404);
            case PLACE -> !st.method_26215() && !(st.method_26204() instanceof class_2404);
            // A torch task is done once anything occupies the cell.
            case TORCH -> !st.method_26215();
        };
    }

    private void completeTask(class_310 mc, class_2680 st) {
        switch (task.kind()) {
            case MINE -> { if (st.method_26215()) mined++; breaking = null; }
            case FILL -> filled++;
            case PLACE -> placed++;
            // Waits 20 ticks so the light around the new torch is read again before the next dark
            // spot is picked.
            case TORCH -> { torchCount++; lightWait = 20; }
        }
        task = null;
        path = List.of();
        Navigator.release(mc);
    }

    private void failTask(class_310 mc, String why) {
        // Failed cells are skipped by every later scan in this run.
        if (task != null) { failed.add(task.pos().method_10063()); failCount++; }
        if (breaking != null) { breaking = null; mc.field_1761.method_2925(); }
        task = null;
        path = List.of();
        Navigator.release(mc);
    }

    private static class_243 hitPoint(Sup s) {
        // This is the centre of the support block moved half a block toward the face, i.e. the
        // middle of that face. Support at 0 64 0 with the face pointing up gives 0.5 65.0 0.5.
        return class_243.method_24953(s.pos()).method_1031(s.face().method_10148() * 0.5,
            s.face().method_10164() * 0.5, s.face().method_10165() * 0.5);
    }

    // ===== Hinlaufen / Arbeiten =====

    /** Stehen wir nahe genug? Beim Setzen muss zudem die Sicht auf die
     *  Stützfläche frei sein. */
    private boolean inPosition(class_310 mc, class_746 p, Task t) {
        class_243 eye = p.method_33571();
        if (t.kind() == Kind.MINE) {
            // 18.49 is 4.3 squared, so the block centre must be within 4.3 of the eyes.
            return eye.method_1025(class_243.method_24953(t.pos())) <= 18.49;
        }
        class_243 hit = hitPoint(t.sup());
        if (eye.method_1025(hit) > PLACE_REACH * PLACE_REACH) return false;
        if (!BotKit.clearLine(mc.field_1687, eye, t.sup().pos())) return false;
        return t.kind() == Kind.TORCH
            || !p.method_5829().method_994(new class_238(t.pos())); // nie in den Block hinein platzieren
    }

    /**
     * This check is stricter than inPosition: 3.6 instead of 4.3 for mining, and 3.3 instead of
     * 4.0 for placing. A spot reached slightly off-centre still passes the reach test.
     */
    private boolean standOk(class_638 w, class_2338 s, Task t) {
        // Eye height is 1.62 above the bottom centre of the stand block.
        class_243 eye = class_243.method_24955(s).method_1031(0, 1.62, 0);
        if (t.kind() == Kind.MINE) {
            return eye.method_1025(class_243.method_24953(t.pos())) <= MINE_STAND * MINE_STAND
                && (BotKit.touches(s, t.pos()) || BotKit.touches(s.method_10084(), t.pos())
                    || BotKit.clearLine(w, eye, t.pos()));   // angrenzend oder freie Sicht
        }
        if (eye.method_1025(hitPoint(t.sup())) > PLACE_STAND * PLACE_STAND) return false;
        // For anything but a torch, neither the feet nor the head may be in the cell being filled.
        if (t.kind() != Kind.TORCH && (s.equals(t.pos()) || s.method_10084().equals(t.pos()))) return false;
        return BotKit.clearLine(w, eye, t.sup().pos());
    }

    private static class_2338 standPos(class_746 p) {
        // Adding 0.2 before rounding down counts a player standing just below a block boundary as
        // standing in the block above: y 63.9 becomes block 64.
        return class_2338.method_49637(p.method_23317(), p.method_23318() + 0.2, p.method_23321());
    }

    /** Pfad zu einem Stehplatz für die Aufgabe. Graben darf der Weg nur in der
     *  Abbau-Phase. */
    private void walkToTask(class_310 mc, class_746 p) {
        class_638 w = mc.field_1687;
        if (path.isEmpty()) {
            // The route may only break blocks during the dig phase.
            boolean allowDig = phase == Phase.DIG;
            List<class_2338> route = BotKit.find(w, standPos(p), s -> standOk(w, s, task),
                task.pos(), task.pos(),
                allowDig, safety && fillerSlot(p.method_31548()) >= 0, this::inBox);
            if (route == null) { failTask(mc, "kein Weg"); return; }
            if (route.size() <= 1) {
                // A route with a single entry has no steps; the fourth such result fails the task.
                if (++posFails > 3) { failTask(mc, "Position nicht erreichbar"); return; }
                // Kein Weg mit Schritten: zum Ziel drehen und erneut versuchen.
                BotKit.lookFlat(p, task.pos());
                Navigator.release(mc);
                return;
            }
            path = route;
            pi = 0;
            stuck = 0;
        }
        status = (task.kind() == Kind.MINE
            ? (phase == Phase.DIG ? "Läuft zum Abbau" : "Läuft") + " · " + mined + " abgebaut"
            : switch (task.kind()) {
                case FILL -> "Läuft zu Lava/Wasser";
                case TORCH -> "Läuft zur dunklen Stelle";
                default -> "Läuft zum Bauplatz";
            });
        walkStep(mc, p);
    }

    private void walkStep(class_310 mc, class_746 p) {
        class_638 w = mc.field_1687;
        if (pi >= path.size() - 1) { Navigator.release(mc); path = List.of(); return; }
        class_2338 prev = path.get(pi), next = path.get(pi + 1);
        List<class_2338> need = new ArrayList<>(3);
        // Going up also needs headroom two blocks above the current stand block, besides the head
        // and feet cells of the target.
        if (next.method_10264() > prev.method_10264()) need.add(prev.method_10086(2));
        need.add(next.method_10084());
        need.add(next);
        for (class_2338 c : need) {
            class_2680 st = w.method_8320(c);
            if (Navigator.passable(w, c)) continue;
            // Liquid cells and cells that may not be broken are not dug through; the route is
            // searched again instead.
            if (!st.method_26227().method_15769() || !BotKit.breakable(w, c, st, inBox(c))) {
                replan(mc);
                return;
            }
            Navigator.release(mc);
            if (safety && cover(mc, p, c)) {
                status = "Baut Lava/Wasser zu ...";
                return;
            }
            status = "Gräbt ...";
            breakTick(mc, p, c, false);
            return;
        }
        breaking = null;
        class_2680 under = w.method_8320(next.method_10074());
        // The bot never steps onto a cell whose floor holds fluid or counts as dangerous.
        if (!under.method_26227().method_15769() || BotKit.danger(under)) {
            replan(mc);
            return;
        }
        class_243 pos = p.method_73189();
        double dx = next.method_10263() + 0.5 - pos.field_1352, dz = next.method_10260() + 0.5 - pos.field_1350;
        double hd = Math.sqrt(dx * dx + dz * dz);
        boolean vertical = next.method_10263() == prev.method_10263() && next.method_10260() == prev.method_10260();
        // Arrival means within 0.3 sideways (0.45 on a straight up/down step) and within 0.6
        // vertically.
        if ((hd < 0.3 || (vertical && hd < 0.45)) && Math.abs(pos.field_1351 - next.method_10264()) < 0.6) {
            pi++;
            stuck = 0;
            return;
        }
        if (vertical) {
            Navigator.release(mc);
            // On a straight vertical step, the bot only nudges forward when it is more than 0.2
            // off the column centre.
            if (hd > 0.2) {
                BotKit.lookFlat(p, next);
                Navigator.drive(mc, true, false, false);
            }
        } else {
            BotKit.lookFlat(p, next);
            boolean up = next.method_10264() > prev.method_10264();
            // The bot jumps only when the step goes up, the player is on the ground, and the
            // target column is within 1.4.
            Navigator.drive(mc, true, up && p.method_24828() && hd < 1.4, false);
        }
        // Moving less than about 0.045 blocks (0.002 squared) counts as stuck. lastPos only
        // updates on real movement, so 51 such ticks in a row trigger a replan.
        if (pos.method_1025(lastPos) < 0.002) {
            if (++stuck > 50) replan(mc);
        } else {
            stuck = 0;
            lastPos = pos;
        }
    }

    private void replan(class_310 mc) {
        Navigator.release(mc);
        stuck = 0;
        path = List.of();
        // Nur begrenzt neu suchen.
        if (++replans > 6) failTask(mc, "Weg blockiert");
    }

    /** Aufgabe ausführen, sobald der Spieler in Position steht. */
    private void doTask(class_310 mc, class_746 p, class_2680 st) {
        class_1661 inv = p.method_31548();
        switch (task.kind()) {
            case MINE -> {
                if (safety && cover(mc, p, task.pos())) {
                    status = "Baut Lava/Wasser zu ...";
                    return;
                }
                status = (phase == Phase.DIG ? "Gräbt: " : "Räumt: ")
                    + st.method_26204().method_9518().getString() + "  ·  " + mined + " abgebaut";
                breakTick(mc, p, task.pos(), true);
            }
            case FILL -> {
                int slot = fillerSlot(inv);
                if (slot < 0) { noFiller(mc); return; }
                // placeCool counts down before each placement, so a value of 2 puts the next
                // placement three ticks later.
                if (placeCool > 0) { placeCool--; return; }
                status = "Baut Lava/Wasser zu ...";
                placeAt(mc, p, slot, task.sup());
                placeCool = 2;
            }
            case PLACE -> {
                int slot = roleSlot(inv, task.role());
                if (slot < 0) {
                    // role() only returns roles with a non-empty list, so get(0) exists here.
                    class_2248 first = roleBlocks.get(task.role()).get(0);
                    stop(mc, "Bau-Blöcke aufgebraucht");
                    VexoToasts.push(VexoToasts.Kind.ERROR, "Bau-Bot",
                        first.method_9518().getString() + " ist aufgebraucht (" + ROLE_NAMES[task.role()]
                            + "). Auffüllen und neu starten - der Bot macht dort weiter.");
                    return;
                }
                if (placeCool > 0) { placeCool--; return; }
                status = "Baut " + ROLE_NAMES[task.role()] + " ...  ·  noch " + build.size();
                placeAt(mc, p, slot, task.sup());
                placeCool = 2;
            }
            case TORCH -> {
                int slot = torchSlot(inv, needLight(mc));
                if (slot < 0) { stop(mc, "Keine Fackeln mehr"); VexoToasts.push(VexoToasts.Kind.ERROR, "Bau-Bot", "Keine Fackeln mehr (" + torchCount + " gesetzt)."); return; }
                if (placeCool > 0) { placeCool--; return; }
                status = "Setzt Fackel ...  ·  " + torchCount + " gesetzt";
                placeAt(mc, p, slot, task.sup());
                // Torches wait one tick longer: the next placement comes four ticks later.
                placeCool = 3;
            }
        }
    }

    private void noFiller(class_310 mc) {
        stop(mc, "Keine Füllblöcke für Lava/Wasser");
        VexoToasts.push(VexoToasts.Kind.ERROR, "Bau-Bot",
            "Lava/Wasser gefunden, aber keine Füllblöcke (Bruchstein, Erde ...) dabei - gestoppt.");
    }

    private void placeAt(class_310 mc, class_746 p, int slot, Sup sup) {
        BotKit.hold(mc, p, slot);
        class_243 hit = hitPoint(sup);
        BotKit.lookAt(p, hit);
        mc.field_1761.method_2896(p, class_1268.field_5808,
            new class_3965(hit, sup.face(), sup.pos(), false));
        p.method_6104(class_1268.field_5808);
    }

    /** Ein Tick Abbauen am Block; nach 600 Ticks wird aufgegeben. */
    private void breakTick(class_310 mc, class_746 p, class_2338 pos, boolean isTask) {
        class_638 w = mc.field_1687;
        class_2680 st = w.method_8320(pos);
        if (st.method_26215()) { breaking = null; return; }
        class_243 eye = p.method_33571();
        class_243 c = class_243.method_24953(pos);
        // The side closest to the eye-to-centre direction, i.e. the face turned toward the player.
        class_2350 side = class_2350.method_10142(eye.field_1352 - c.field_1352, eye.field_1351 - c.field_1351,
            eye.field_1350 - c.field_1350);
        BotKit.lookAt(p, c);
        if (breaking != null && breaking.equals(pos)) {
            mc.field_1761.method_2902(pos, side);
        } else {
            // Switching tools uses up this tick, and the break starts on the next one.
            if (BotKit.selectTool(mc, p, st)) return;   // erst Werkzeug wechseln
            breaking = pos;
            breakStart = tickN;
            mc.field_1761.method_2910(pos, side);
        }
        p.method_6104(class_1268.field_5808);
        // Counted from the first hit on this block. After 600 ticks a task cell fails for good,
        // while a cell on the path only triggers a new route.
        if (tickN - breakStart > 600) {
            breaking = null;
            mc.field_1761.method_2925();
            if (isTask) failTask(mc, "Abbau dauert zu lange"); else replan(mc);
        }
    }

    // ===== Stellen finden =====

    /** Fläche, an die für "Füllblöcke dort hinsetzen" eine Lava/Wasser-Zelle
     *  angepackt werden kann. */
    private static Sup fillSupport(class_638 w, class_2338 n) {
        for (class_2350 e : BotKit.DIRS6) {
            // Returns the first solid, non-liquid neighbour in DIRS6 order. The face is the one
            // pointing back at the liquid cell.
            class_2338 s = n.method_10093(e);
            if (BotKit.solid(w, s) && !(w.method_8320(s).method_26204() instanceof class_2404))
                return new Sup(s, e.method_10153());
        }
        return null;
    }

    /** Fläche für einen Bau-Platz - unten zuerst. */
    private static Sup supportFor(class_638 w, class_2338 c) {
        // Below comes first, then the four sides, and above last.
        class_2350[] order = {class_2350.field_11033, class_2350.field_11043, class_2350.field_11035,
            class_2350.field_11039, class_2350.field_11034, class_2350.field_11036};
        for (class_2350 e : order) {
            class_2338 s = c.method_10093(e);
            if (BotKit.solid(w, s) && !(w.method_8320(s).method_26204() instanceof class_2404))
                return new Sup(s, e.method_10153());
        }
        return null;
    }

    /** Lava/Wasser an den sechs Nachbarn von {@code c} zubauen. Nie in die
     *  Hitbox des Spielers. */
    private boolean cover(class_310 mc, class_746 p, class_2338 c) {
        class_638 w = mc.field_1687;
        for (class_2350 d : BotKit.DIRS6) {
            class_2338 n = c.method_10093(d);
            class_2680 ns = w.method_8320(n);
            if (!(ns.method_26204() instanceof class_2404) || p.method_5829().method_994(new class_238(n))
                || coverTries.getOrDefault(n.method_10063(), 0) > 6) continue;
            int slot = fillerSlot(p.method_31548());
            if (slot < 0) return false;
            Sup sup;
            // If the target cell has a collision shape, filler goes straight onto its face toward
            // the liquid. Otherwise a solid block next to the liquid is needed.
            if (!w.method_8320(c).method_26220(w, c).method_1110()) {
                // Ziel ist fest: direkt an seine Seite setzen.
                sup = new Sup(c, d);
            } else {
                sup = fillSupport(w, n);
                if (sup == null) continue;     // nächsten Nachbarn versuchen
            }
            // Returning true during the cooldown keeps the caller from breaking the target until
            // the liquid has been handled.
            if (placeCool > 0) { placeCool--; return true; }
            if (breaking != null) { breaking = null; mc.field_1761.method_2925(); }
            coverTries.merge(n.method_10063(), 1, Integer::sum);
            placeAt(mc, p, slot, sup);
            placeCool = 2;
            return true;
        }
        return false;
    }

    /** Lava/Wasser in Reichweite wird zugebaut - im Bereich und direkt neben
     *  dem Spieler. */
    private boolean hazardTick(class_310 mc, class_746 p) {
        if (!safety) return false;
        class_638 w = mc.field_1687;
        class_2338 feet = p.method_24515();
        class_243 eye = p.method_33571();
        class_2338 best = null;
        Sup bestSup = null;
        double bd = Double.MAX_VALUE;
        boolean lavaNear = false;
        // Scans the 9×9×9 cube (729 cells) around the feet every tick.
        for (int dx = -4; dx <= 4; dx++)
            for (int dy = -4; dy <= 4; dy++)
                for (int dz = -4; dz <= 4; dz++) {
                    class_2338 c = feet.method_10069(dx, dy, dz);
                    class_2680 st = w.method_8320(c);
                    if (!(st.method_26204() instanceof class_2404)) continue;
                    // "Next to the player" means at most one block sideways, from one below the
                    // feet to two above.
                    boolean nextToMe = Math.abs(dx) <= 1 && dy >= -1 && dy <= 2 && Math.abs(dz) <= 1;
                    if (!inBox(c) && !nextToMe) continue;   // außerhalb nur direkt neben dem Spieler
                    if (coverTries.getOrDefault(c.method_10063(), 0) > 6) continue;
                    // This is set before the reach test, so liquid of this type that is out of
                    // reach still counts for the stop below.
                    if (st.method_27852(class_2246.field_10164)) lavaNear = true;
                    double d = eye.method_1025(class_243.method_24953(c));
                    if (d > PLACE_REACH * PLACE_REACH || p.method_5829().method_994(new class_238(c))) continue;
                    Sup s = fillSupport(w, c);
                    if (s != null && d < bd) { bd = d; best = c; bestSup = s; }
                }
        if (best == null) return false;
        int slot = fillerSlot(p.method_31548());
        if (slot < 0) {
            if (lavaNear) { noFiller(mc); return true; }
            return false;       // Wasser ohne Füllblock: nicht abbrechen
        }
        // Movement is released during the wait so the player stays at the spot being covered.
        if (placeCool > 0) { placeCool--; Navigator.release(mc); return true; }
        if (breaking != null) { breaking = null; mc.field_1761.method_2925(); }
        Navigator.release(mc);
        coverTries.merge(best.method_10063(), 1, Integer::sum);
        status = "Baut Lava/Wasser zu ...";
        placeAt(mc, p, slot, bestSup);
        placeCool = 2;
        return true;
    }

    private static int fillerSlot(class_1661 inv) {
        // The first match in FILLERS order wins, so earlier entries are used up before later ones.
        for (class_1792 it : FILLERS) {
            int s = BotKit.findItem(inv, it);
            if (s >= 0) return s;
        }
        return -1;
    }

    /** Inventar-Slot eines Blocks der Rolle, oder -1. */
    private int roleSlot(class_1661 inv, int role) {
        for (class_2248 b : roleBlocks.get(role)) {
            class_1792 it = b.method_8389();
            // Blocks whose item is class_1802.field_8162 are skipped.
            if (it == class_1802.field_8162) continue;
            int s = BotKit.findItem(inv, it);
            if (s >= 0) return s;
        }
        return -1;
    }

    /** Volles Inventar: Überschuss wegwerfen, sonst stoppen. */
    private boolean inventoryTick(class_310 mc, class_746 p) {
        class_1661 inv = p.method_31548();
        int free = BotKit.freeSlots(inv);
        // Acts only with at most one free slot. With exactly one free slot and nothing to throw
        // away, the bot keeps working; with none free, it stops below.
        if (free > 1) return false;
        if (dropJunk) {
            // The cooldown only counts down while the inventory is nearly full.
            if (dropCool > 0) { dropCool--; return false; }
            int slot = junkSlot(inv);
            if (slot >= 0) {
                Navigator.release(mc);
                // Inventory slots 0-8 sit at 36-44 in the player's own container, and the others
                // keep their index. Slot 4 becomes 40, slot 20 stays 20.
                int menuSlot = slot < 9 ? slot + 36 : slot;
                int id = p.field_7498.field_7763;
                mc.field_1761.method_2906(id, menuSlot, 0, class_1713.field_7790, p);
                // The first click picks the stack up. The second click at -999, outside the
                // window, throws the carried stack out.
                mc.field_1761.method_2906(id, -999, 0, class_1713.field_7790, p);
                // Waits 10 ticks before the next stack is thrown.
                dropCool = 10;
                status = "Wirft Überschuss weg ...";
                return true;
            }
        }
        if (free != 0) return false;
        stop(mc, "Inventar voll");
        VexoToasts.push(VexoToasts.Kind.INFO, "Bau-Bot",
            "Inventar voll - gestoppt (" + mined + " abgebaut).");
        return true;
    }

    /** Wegzuwerfender Stapel: nie ein Bau-Block, je Sorte ein Stapel behalten. */
    private int junkSlot(class_1661 inv) {
        Set<class_1792> needed = new HashSet<>();
        for (List<class_2248> l : roleBlocks)
            for (class_2248 b : l) needed.add(b.method_8389());
        Set<class_1792> kept = new HashSet<>();
        for (int i = 0; i < 36; i++) {
            class_1799 st = inv.method_5438(i);
            if (st.method_7960() || !JUNK.contains(st.method_7909())) continue;
            // Items used in any role list are never thrown away, even when they are in JUNK.
            if (needed.contains(st.method_7909())) continue;
            // The first stack of each kind is kept. The loop starts at slot 0, so a hotbar stack
            // is the one kept when there is one.
            if (!kept.add(st.method_7909())) return i;     // zweiter+ Stapel -> weg
        }
        return -1;
    }

    /** Bei Hunger wird gegessen; Essen in der Hotbar wird bevorzugt. Ohne Essen
     *  und bei starkem Hunger stoppt der Bot. */
    private boolean eatTick(class_310 mc, class_746 p) {
        class_1661 inv = p.method_31548();
        if (eatTicks > 0) {
            eatTicks--;
            class_1799 held = inv.method_5438(inv.method_67532());
            // Eating ends after the 40 ticks, as soon as the held stack lacks the food component,
            // or once the food level reaches 20.
            if (eatTicks == 0 || !held.method_57826(class_9334.field_50075)
                || p.method_7344().method_7586() >= 20) {
                mc.field_1690.field_1904.method_23481(false);
                eatTicks = 0;
                return false;
            }
            mc.field_1690.field_1904.method_23481(true);
            status = "Isst ...";
            return true;
        }
        // Eating does not start while a block is being broken, so a running break is not cut off
        // by switching items.
        if (p.method_7344().method_7586() <= 12 && breaking == null) {
            int best = -1, bestVal = 0;
            for (int i = 0; i < 36; i++) {
                class_1799 st = inv.method_5438(i);
                class_4174 fp = st.method_58694(class_9334.field_50075);
                if (fp == null) continue;
                if (st.method_31574(class_1802.field_8511) || st.method_31574(class_1802.field_8680)
                    || st.method_31574(class_1802.field_8635) || st.method_31574(class_1802.field_8323)
                    || st.method_31574(class_1802.field_8233)) continue;
                // Each step of the food value is worth 10 and the hotbar only 5, so the hotbar
                // only wins between equal values. A value of 6 in the hotbar scores 65; a value of
                // 7 elsewhere scores 70.
                int val = fp.comp_2491() * 10 + (i < 9 ? 5 : 0);
                if (val > bestVal) { bestVal = val; best = i; }
            }
            if (best < 0) {
                // Without food the bot only gives up at food level 4 or lower. Between 5 and 12 it
                // keeps working.
                if (p.method_7344().method_7586() <= 4) {
                    stop(mc, "Hunger - kein Essen dabei");
                    VexoToasts.push(VexoToasts.Kind.ERROR, "Bau-Bot", "Hunger und kein Essen - gestoppt.");
                    return true;
                }
                return false;
            }
            Navigator.release(mc);
            BotKit.hold(mc, p, best);
            // From here the branch above counts down from 40 and holds field_1904 down each tick.
            eatTicks = 40;
            return true;
        }
        return false;
    }

    private void finish(class_310 mc) {
        StringBuilder sb = new StringBuilder("Fertig: ").append(mined).append(" abgebaut");
        if (filled > 0) sb.append(", ").append(filled).append(" Lava/Wasser zugebaut");
        if (placed > 0) sb.append(", ").append(placed).append(" Blöcke gesetzt");
        if (torchCount > 0) sb.append(", ").append(torchCount).append(" Fackeln");
        if (failCount > 0) sb.append(" - ").append(failCount).append(" Stellen nicht erreicht");
        if (!protectedSet.isEmpty()) sb.append(" - ").append(protectedSet.size())
            .append(" geschützte Blöcke (Kisten ...) stehen gelassen");
        stop(mc, sb.toString());
        VexoToasts.push(VexoToasts.Kind.SUCCESS, "Bau-Bot", sb.toString());
    }

    // ===== Vorschau & Persistenz =====

    /** Zeichnet die beiden Punkte, den Bereich und den Block der aktuellen Aufgabe. */
    public static void renderOverlay(WorldRenderContext ctx, class_4587 ms, class_243 cam) {
        // Nothing is drawn when the points belong to another dimension.
        if (self == null || pos1 == null && pos2 == null) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || !dim.equals(dimension(mc))) return;
        class_2338 a = pos1, b = pos2;
        if (a != null) {
            SchematicRenderer.lineBox(ctx, ms, cam, a.method_10263(), a.method_10264(), a.method_10260(),
                a.method_10263() + 1, a.method_10264() + 1, a.method_10260() + 1, 0xFFFFA24A);
        }
        if (b != null) {
            SchematicRenderer.lineBox(ctx, ms, cam, b.method_10263(), b.method_10264(), b.method_10260(),
                b.method_10263() + 1, b.method_10264() + 1, b.method_10260() + 1, 0xFF4FE0FF);
        }
        if (a != null && b != null) {
            int x0 = Math.min(a.method_10263(), b.method_10263()), x1 = Math.max(a.method_10263(), b.method_10263());
            int y0 = Math.min(a.method_10264(), b.method_10264()), y1 = Math.max(a.method_10264(), b.method_10264());
            int z0 = Math.min(a.method_10260(), b.method_10260()), z1 = Math.max(a.method_10260(), b.method_10260());
            SchematicRenderer.lineBox(ctx, ms, cam, x0, y0, z0, x1 + 1, y1 + 1, z1 + 1,
                0xFF7CFF6B);
        }
        Task t = self.task;
        if (self.running && t != null) {
            class_2338 c = t.pos();
            // The task box grows by 0.01 on each side so its lines sit just outside the block's
            // edges.
            SchematicRenderer.lineBox(ctx, ms, cam, c.method_10263() - 0.01, c.method_10264() - 0.01,
                c.method_10260() - 0.01, c.method_10263() + 1.01, c.method_10264() + 1.01,
                c.method_10260() + 1.01, 0xFFFFD84A);
        }
    }

    private static void load() {
        // loaded is set first, so a broken file is read only once. Values read before an error are
        // kept.
        if (loaded) return;
        loaded = true;
        Path f = VexoPaths.read(FILE);
        if (!Files.exists(f)) return;
        try (Reader r = Files.newBufferedReader(f)) {
            JsonElement root = JsonParser.parseReader(r);
            if (!root.isJsonObject()) return;
            JsonObject o = root.getAsJsonObject();
            pos1 = readPos(o.get("pos1"));
            pos2 = readPos(o.get("pos2"));
            if (o.get("dim") != null && o.get("dim").isJsonPrimitive()) dim = o.get("dim").getAsString();
            for (int i = 0; i < 3; i++)
                if (o.get(ROLE_KEYS[i]) instanceof JsonArray a)
                    for (JsonElement e : a)
                        if (e.isJsonPrimitive()) LISTS.get(i).add(e.getAsString());
        } catch (Exception e) {
            VexoClient.LOGGER.warn("{} konnte nicht gelesen werden", FILE, e);
        }
    }

    private static class_2338 readPos(JsonElement e) {
        if (!(e instanceof JsonArray a) || a.size() != 3) return null;
        // A non-number entry throws here. load() catches it, and the fields after it stay unread.
        return new class_2338(a.get(0).getAsInt(), a.get(1).getAsInt(), a.get(2).getAsInt());
    }

    private static JsonArray writePos(class_2338 p) {
        JsonArray a = new JsonArray();
        a.add(p.method_10263());
        a.add(p.method_10264());
        a.add(p.method_10260());
        return a;
    }

    private static void save() {
        JsonObject o = new JsonObject();
        if (pos1 != null) o.add("pos1", writePos(pos1));
        if (pos2 != null) o.add("pos2", writePos(pos2));
        // dim is always written, even with both points missing. Missing pos keys load back as
        // null.
        o.addProperty("dim", dim);
        for (int i = 0; i < 3; i++) {
            JsonArray a = new JsonArray();
            for (String s : LISTS.get(i)) a.add(s);
            o.add(ROLE_KEYS[i], a);
        }
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        // Writing goes through VexoPaths.file, while load() reads through VexoPaths.read.
        Path f = VexoPaths.file(FILE);
        try {
            Files.createDirectories(f.getParent());
            try (Writer wr = Files.newBufferedWriter(f)) {
                gson.toJson(o, wr);
            }
        } catch (Exception e) {
            VexoClient.LOGGER.warn("{} konnte nicht gespeichert werden", FILE, e);
        }
    }
}
