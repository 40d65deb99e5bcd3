package de.soltazo.vexoclient.printer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.config.VexoPaths;
import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.mixin.BlockItemAccessor;
import de.soltazo.vexoclient.module.CombatBot;
import de.soltazo.vexoclient.module.Freecam;
import de.soltazo.vexoclient.module.SchematicModule;
import de.soltazo.vexoclient.schematic.BuildVerifier;
import de.soltazo.vexoclient.schematic.ChestSelection;
import de.soltazo.vexoclient.schematic.MaterialMath;
import de.soltazo.vexoclient.schematic.Materials;
import de.soltazo.vexoclient.schematic.Placement;
import de.soltazo.vexoclient.schematic.Schematic;
import de.soltazo.vexoclient.schematic.SchematicManager;
import de.soltazo.vexoclient.schematic.SharedSchematics;
import de.soltazo.vexoclient.social.ServerRules;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1569;
import net.minecraft.class_1661;
import net.minecraft.class_1713;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2199;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2269;
import net.minecraft.class_2272;
import net.minecraft.class_2304;
import net.minecraft.class_2312;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2346;
import net.minecraft.class_2349;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2399;
import net.minecraft.class_2401;
import net.minecraft.class_2404;
import net.minecraft.class_2428;
import net.minecraft.class_243;
import net.minecraft.class_2458;
import net.minecraft.class_2533;
import net.minecraft.class_2546;
import net.minecraft.class_2549;
import net.minecraft.class_2551;
import net.minecraft.class_2555;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2769;
import net.minecraft.class_2828;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3489;
import net.minecraft.class_3532;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4174;
import net.minecraft.class_465;
import net.minecraft.class_638;
import net.minecraft.class_642;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_7713;
import net.minecraft.class_7715;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

/**
 * Der Baukopf: baut das geladene Schema.
 *  Bauhilfe    - zeigt, was als Naechstes dran ist. Man platziert selbst.
 *  Automatisch - klickt selbst Bloecke in Reichweite, laeuft mit {@link Navigator}
 *                zu neuen Stellen und holt fehlendes Material mit {@link ChestFetcher} aus Kisten.
 * Auf Servern ohne Freigabe (siehe {@link PrinterPermission} und ServerRules) bleibt die Automatik aus.
 */
public final class Printer {
    /**
     * Stored in the module as printerMode and compared against these values. Each value is also
     * the index of its label in MODE_NAMES.
     */
    public static final int MODE_ASSIST = 0, MODE_AUTO = 1;
    public static final String[] MODE_NAMES = {"Bauhilfe (selbst klicken)", "Automatisch"};

    /**
     * Properties that must agree in matches(). A property only counts when both the target state
     * and the actual state have it.
     */
    private static final List<class_2769<?>> PLACEMENT_PROPS = List.of(class_2741.field_12525,
            class_2741.field_12481, class_2741.field_12545, class_2741.field_28062, class_2741.field_12496,
            class_2741.field_12529, class_2741.field_12518, class_2741.field_12485, class_2741.field_12533,
            class_2741.field_12555, class_2741.field_12532, class_2741.field_23333, class_2741.field_12520,
            class_2741.field_17104, class_2741.field_12483);

    private static PrinterLogic.State state = PrinterLogic.State.IDLE;
    private static PrinterLogic.Reason reason = PrinterLogic.Reason.NONE;
    private static String detail = "";
    private static final PrinterLogic.RateLimiter limiter = new PrinterLogic.RateLimiter();
    private static final PrinterLogic.Failures failures = new PrinterLogic.Failures();
    private static final List<Pending> pending = new ArrayList<>();
    private static long tick;
    private static int placed;
    /**
     * A value of -1 means no baseline yet. The damage check in tick stays off until a real health
     * value has been stored.
     */
    private static float lastHealth = -1f;
    /**
     * Compared by identity in tick. Any other world object ends the job with WORLD_CHANGED.
     */
    private static Object world;

    /** Naechster Block fuer die Bauhilfe. */
    private static class_2338 hintPos;
    private static class_1792 hintItem;

    /** Fehlende Materialien in Reichweite (Anzeige, Bauhilfe-Overlay). */
    private static final Map<class_1792, Integer> missingNearby = new LinkedHashMap<>();
    private static int notOrientable, wrongBlocks;

    private static PrinterLogic.Phase phase = PrinterLogic.Phase.BUILD;
    private static final Navigator nav = new Navigator();
    // Freilauf aktiv: dann muss der Navigator beim Freigeben gestoppt werden.
    private static boolean controlling;
    private static long phaseAt;
    private static class_2338 moveTarget;

    /**
     * Counts how often each target was tried. Above 3, startMove moves the target to giveUp. A
     * blocked walk in human mode adds 2 at once, and stepping down from a helper refunds one.
     */
    private static final Map<Long, Integer> moveAttempts = new HashMap<>();
    /**
     * Skipped targets, by position key. search, nextTarget and solidsLeft ignore them until
     * retrySkipped or the final check clears the set.
     */
    private static final Set<Long> giveUp = new HashSet<>();

    /**
     * Helper tries per stuck target. At 8 tries, helperPlan stops looking for that target.
     */
    private static final Map<Long, Integer> helperAttempts = new HashMap<>();
    // Eigene Hilfsbloecke, werden am Ende wieder abgebaut.
    private static final List<class_2338> helpers = new ArrayList<>();
    private static class_2248 helperBlock;
    /**
     * The block placed at each helper position. Cleanup only removes a helper while that exact
     * block still stands there.
     */
    private static final Map<class_2338, class_2248> helperBlocks = new HashMap<>();
    /** Diese Bloecke stehen in Reichweite, lassen sich aber nicht anklicken. */
    private static final List<class_2338> stuck = new ArrayList<>();
    private static long nextTargetScan;
    /**
     * Integer.MIN_VALUE means no tower is planned. moveTick and pillarTick test this value.
     */
    private static int pillarTop = Integer.MIN_VALUE;
    private static class_2338 pillarBase;
    /** Block, der gerade abgebaut wird. */
    private static class_2338 breaking;
    /** Falscher Block, der beim Bauen entfernt wird. */
    private static class_2338 fixPos;
    private static final List<class_2338> wrongNear = new ArrayList<>();
    // Falsche Bloecke, die nach dem Abbauen noch stehen; sie werden nicht erneut angegangen.
    private static final Set<Long> wrongSkip = new HashSet<>();
    private static long breakStart;

    private static ChestSelection restockChest;
    private static int restockStep;
    /**
     * Chests already tried this run. Cleared whenever a real schematic block is confirmed, so the
     * same chest can be used again after progress.
     */
    private static final Set<Long> restockTried = new HashSet<>();
    /**
     * Holds the real end reason while CLEANUP runs. null ends the job as FINISHED.
     */
    private static PrinterLogic.Reason endReason;
    private static String endText = "";
    /**
     * Helpers that could not be reached or removed. The count is added to the final status text.
     */
    private static int leftHelpers;

    private Printer() {
    }

    public static PrinterLogic.State state() {
        return state;
    }

    public static PrinterLogic.Reason reason() {
        return reason;
    }

    public static String detail() {
        return detail;
    }

    public static int placed() {
        return placed;
    }

    public static int failures() {
        return failures.total();
    }

    public static int skipped() {
        return failures.skipped();
    }

    /**
     * Baustatus in einer Zeile: die Ebene, auf der man dran ist, und was nahe
     * fehlt.
     */
    public static String layerInfo() {
        BuildVerifier v = SchematicManager.verifier();
        class_2338 h = hintPos;
        StringBuilder sb = new StringBuilder();
        if (v != null && h != null) {
            int layer = h.method_10264() - v.placement().origin().method_10264() + 1;
            int total = v.placement().sizeY();
            if (layer >= 1 && layer <= total) sb.append("Ebene ").append(layer).append("/").append(total);
        }
        if (!missingNearby.isEmpty()) {
            int n = 0;
            sb.append(sb.length() > 0 ? "  \u00b7  " : "").append("fehlt: ");
            for (class_1792 it : missingNearby.keySet()) {
                if (n++ >= 2) {
                    sb.append(" ...");
                    break;
                }
                sb.append(n > 1 ? ", " : "").append(Materials.name(it));
            }
        }
        return sb.toString();
    }

    /** Naechster Block in Weltkoordinaten fuer den Weltmarker. */
    public static class_2338 hintPos() {
        return state != PrinterLogic.State.RUNNING && state != PrinterLogic.State.PAUSED ? null : hintPos;
    }

    /** Fehlende Materialien in Reichweite - Bauhilfe-Overlay. Nicht veraendern. */
    public static Map<class_1792, Integer> missingNearby() {
        return missingNearby;
    }

    public static int notOrientable() {
        return notOrientable;
    }

    public static int wrongBlocks() {
        return wrongBlocks;
    }

    public static PrinterLogic.Phase phase() {
        return phase;
    }

    public static int helperCount() {
        return helpers.size();
    }

    public static int givenUp() {
        return giveUp.size();
    }

    private static SchematicModule module() {
        return SchematicManager.module();
    }

    public static int mode() {
        return module().printerMode;
    }

    public static boolean running() {
        return state == PrinterLogic.State.RUNNING || CreativePaste.active();
    }

    public static void start(class_310 mc) {
        if (CreativePaste.possible(mc)) {
            if (CreativePaste.start(mc)) return;
        }
        // Reset on every start and every resume, not only on a fresh run: the final check starts over.
        finalCheckDone = false;
        // Only a startable or resumable state passes. A running job is left alone.
        if (!PrinterLogic.canStart(state) && !PrinterLogic.canResume(state)) {
            return;
        }
        if (SchematicManager.verifier() == null) {
            stop(PrinterLogic.Reason.NO_SCHEMATIC, "");
            return;
        }
        if (SharedSchematics.active()) {
            int[] area = SharedSchematics.myArea();
            VexoToasts.push(VexoToasts.Kind.INFO, "Gemeinsam bauen", area == null ? "Noch keine Bereiche verteilt - der Printer baut alles." : "Printer baut nur deine Ebenen " + (area[0] + 1) + "-" + (area[1] + 1) + ".");
        }
        if (mode() == MODE_AUTO && ServerRules.denied("printer")) {
            stop(PrinterLogic.Reason.NOT_ALLOWED, "Dieser Server verbietet automatisches Bauen (Serverregel) - die Bauhilfe geht weiter.");
            return;
        }
        if (mode() == MODE_AUTO && !PrinterPermission.allowed(mc)) {
            stop(PrinterLogic.Reason.NOT_ALLOWED, "Nutze die Bauhilfe oder gib den Server frei, wenn er es erlaubt.");
            return;
        }
        // Fresh runs only. A resume keeps counters, skip lists and pending work.
        if (PrinterLogic.canStart(state)) {
            failures.reset();
            placed = 0;
            pending.clear();
            moveAttempts.clear();
            giveUp.clear();
            giveUpMark = -1;
            // A resume keeps them, so a player who paused the job and stays close doesn't pause it again.
            dangerSeen.clear();
            retryRounds = 0;
            wrongSkip.clear();
            fixPos = null;
            helperAttempts.clear();
            noSpace.clear();
            restockTried.clear();
            leftHelpers = 0;
            // Helpers that are still standing from an earlier run keep their block map, so cleanup
            // can still remove them.
            if (helpers.isEmpty()) {
                helperBlock = null;
                helperBlocks.clear();
            }
            fluidCleanupDone = false;
        }
        pickHandHelper(mc);
        setPhase(PrinterLogic.Phase.BUILD);
        // Nach einem Stopp geht es erst zur alten Stelle zurueck, bevor der Bau weitergeht.
        goResume = resumePos != null && mc.field_1724 != null
                && module().printerResumeWalk && mode() == MODE_AUTO && module().printerMove
                && resumePos.method_10262(mc.field_1724.method_24515()) > 36;
        limiter.reset();
        state = PrinterLogic.State.RUNNING;
        reason = PrinterLogic.Reason.NONE;
        detail = "";
        runWorld = worldKey(mc);
        // Marks the job as running in the resume file, so a restart of the game can continue it.
        saveResume(mc, true);
        // Sets the health baseline so the damage check compares against the health at start.
        lastHealth = mc.field_1724 == null ? -1 : mc.field_1724.method_6032();
        world = mc.field_1687;
        if (!module().enabled) module().setEnabled(mc, true);
    }

    public static void pause() {
        CreativePaste.stop();
        // Must run before the state changes, because rememberStop only records a position while
        // the state is RUNNING or PAUSED.
        rememberStop();
        if (PrinterLogic.canPause(state)) {
            state = PrinterLogic.State.PAUSED;
            reason = PrinterLogic.Reason.USER;
            detail = "";
            releaseControl(class_310.method_1551());
        }
    }

    public static void resume(class_310 mc) {
        if (PrinterLogic.canResume(state)) start(mc);
    }

    public static void cancel() {
        CreativePaste.stop();
        creativePaste = false;
        // Clears the running flag in the resume file first, so a restart does not resume a
        // cancelled job.
        saveResume(class_310.method_1551(), false);
        // Called while the old state is still set. Once it is STOPPED, rememberStop would record
        // nothing.
        rememberStop();
        if (state != PrinterLogic.State.IDLE) {
            state = PrinterLogic.State.STOPPED;
            reason = PrinterLogic.Reason.USER;
            detail = "Abgebrochen";
        }
        pending.clear();
        hintPos = null;
        releaseControl(class_310.method_1551());
        resetAuto();
        setPhase(PrinterLogic.Phase.BUILD);
    }

    private static void stop(PrinterLogic.Reason r, String text) {
        // Nur ein Weltwechsel laesst den Auftrag fuers automatische Weiterbauen als laufend stehen.
        saveResume(class_310.method_1551(), r == PrinterLogic.Reason.WORLD_CHANGED);
        // Runs before the new state is set, for the same reason as in pause. A finished build
        // drops the return point, so a later start does not walk back to it.
        if (r != PrinterLogic.Reason.FINISHED) rememberStop();
        else resumePos = null;
        // PrinterLogic maps the reason to the state, e.g. DONE or STOPPED.
        state = PrinterLogic.stateFor(r);
        reason = r;
        detail = text == null ? "" : text;
        pending.clear();
        releaseControl(class_310.method_1551());
        resetAuto();
        setPhase(PrinterLogic.Phase.BUILD);
        VexoToasts.Kind kind = r == PrinterLogic.Reason.FINISHED ? VexoToasts.Kind.SUCCESS : VexoToasts.Kind.ERROR;
        VexoToasts.push(kind, "Printer: " + r.text, detail);
    }

    public static String statusText() {
        return switch (state) {
            case IDLE -> "Bereit";
            case RUNNING -> (mode() == MODE_AUTO ? phase.text : "Bauhilfe aktiv") + (detail.isEmpty() ? "" : " - " + detail);
            case PAUSED -> "Pausiert: " + reason.text + (detail.isEmpty() ? "" : " (" + detail + ")");
            case DONE -> "Fertig: alles gebaut";
            case STOPPED -> "Gestoppt: " + reason.text + (detail.isEmpty() ? "" : " (" + detail + ")");
        };
    }

    public static void tick(class_310 mc) {
        // Counts every client tick, even when idle. The limiter, blocked sight, caches and every
        // timeout in this class are measured in this counter.
        tick++;
        CreativePaste.tick(mc);
        class_746 player = mc.field_1724;

        if (state != PrinterLogic.State.RUNNING && state != PrinterLogic.State.PAUSED) return;

        // Weltwechsel beendet den Auftrag, das Schema ist an diese Koordinaten gebunden.
        if (mc.field_1687 != world) {
            stop(PrinterLogic.Reason.WORLD_CHANGED, "");
            return;
        }
        BuildVerifier v = SchematicManager.verifier();
        // The verifier, the player and the interaction manager are all used below. Losing any of
        // them ends the job.
        if (v == null || player == null || mc.field_1761 == null) {
            stop(PrinterLogic.Reason.NO_SCHEMATIC, "");
            return;
        }
        // A paused job still reacts above to a world change or a lost schematic, but does nothing
        // else.
        if (state == PrinterLogic.State.PAUSED) return;

        SchematicModule m = module();
        // Any drop against the previous tick counts as damage.
        if (m.printerStopOnDamage && lastHealth >= 0 && player.method_6032() < lastHealth) {
            lastHealth = player.method_6032();
            stop(PrinterLogic.Reason.DAMAGE, "");
            return;
        }
        // Also follows regeneration upward, so only a fresh drop stops the job.
        lastHealth = player.method_6032();

        if (mode() == MODE_AUTO && !PrinterPermission.allowed(mc)) {
            stop(PrinterLogic.Reason.NOT_ALLOWED, "");
            return;
        }

        checkPending(mc);
        // checkPending can end the job after repeated rejections.
        if (state != PrinterLogic.State.RUNNING) return;

        // Restocking must run before the screen check below, because it works while the chest
        // screen is open.
        if (mode() == MODE_AUTO && phase == PrinterLogic.Phase.RESTOCK) {
            restockTick(mc, player, m);
            return;
        }

        if (Freecam.active() && !m.printerFreecam) {
            releaseControl(mc);
            detail = "wartet, bis die Freecam aus ist";
            return;
        }

        // Bei offenem Bildschirm oder im Zuschauermodus wird nichts getan.
        if (mc.field_1755 != null || player.method_7325()) {
            releaseControl(mc);
            return;
        }

        // Eating blocks building while it lasts. eatTick returns true for as long as it holds the
        // use key.
        if (mode() == MODE_AUTO && m.printerEat && !ServerRules.denied("autoeat") && eatTick(mc, player)) {
            return;
        }

        if (mode() == MODE_AUTO && CombatBot.fighting()) {
            if (phase == PrinterLogic.Phase.MOVE) {
                nav.stop(mc);
                setPhase(PrinterLogic.Phase.BUILD);
            }
            controlling = false;
            detail = "wartet - Kampf-Bot kämpft";
            return;
        }

        // Ausweichen, Notwehr und Erholen gehen vor dem Bauen.
        if (mode() == MODE_AUTO) {
            // Order matters: evading a creeper comes before fighting, and fighting comes before
            // waiting to heal. The first one that acts ends the tick.
            if (creeperTick(mc, player) || defendTick(mc, player) || healTick(mc, player)) return;
            if (dangerTick(mc, player)) return;
        }

        if (mode() == MODE_AUTO) watchdog();

        // Bauhilfe: nur anzeigen, alle fuenf Ticks neu suchen.
        if (mode() == MODE_ASSIST) {
            // In assist mode every fifth tick runs a search, e.g. ticks 5, 10 and 15.
            if (tick % 5 == 0) {
                Plan p = search(mc, v, false);
                assist(mc, v, p);
            }
            return;
        }

        switch (phase) {
            case MOVE -> {
                moveTick(mc);
                return;
            }
            case PILLAR -> {
                pillarTick(mc, player, m);
                return;
            }
            case DESCEND -> {
                descendTick(mc, player);
                return;
            }
            case CLEANUP -> {
                cleanupTick(mc, player, v);
                return;
            }
            default -> {
            }
        }

        if (goResume) {
            goResume = false;
            if (startMoveTo(mc, resumePos, 2.5)) {
                detail = "zurück zur Stopp-Stelle";
                return;
            }
        }

        // Ein falscher Block in Reichweite wird zuerst abgebaut.
        if (fixPos != null) {
            double fr = reach(player);
            // The wrong block is dropped when the option is off, when it is already air, or when
            // it is out of reach.
            if (m.printerFixWrong && !mc.field_1687.method_8320(fixPos).method_26215()
                    && !(player.method_33571().method_1025(class_243.method_24953(fixPos)) > fr * fr)) {
                detail = "falscher Block wird abgebaut";
                if (breakTick(mc, player, fixPos)) {
                    // breakTick also returns true on timeout. A block that is still standing then
                    // goes to wrongSkip and is not tried again.
                    if (!mc.field_1687.method_8320(fixPos).method_26215()) wrongSkip.add(fixPos.method_10063());
                    fixPos = null;
                }
                return;
            }
            fixPos = null;
            breaking = null;
        }

        // Blocks per tick follow from the effective speed.
        int per = PrinterLogic.boostPerTick(effectiveBps(m));
        if (!limiter.ready(tick)) return;
        // Caps unconfirmed placements at eight ticks' worth. At 2 per tick, planning waits once 16
        // are pending.
        if (!pending.isEmpty() && pending.size() >= per * 8) return;

        Plan p = search(mc, v, true);
        // Wrong blocks are only removed when nothing is placeable and no placement waits for
        // confirmation.
        if (p == null && m.printerFixWrong && !wrongNear.isEmpty() && pending.isEmpty()) {
            fixPos = wrongNear.get(0);
            wrongNear.clear();
            detail = "falscher Block wird abgebaut";
            return;
        }
        if (p != null) {
            detail = "";
            execute(mc, player, v, p, m);
            // Weitere Bloecke im selben Tick, solange sie ohne Drehen und Tauschen gehen.
            for (int i = 1; i < per && state == PrinterLogic.State.RUNNING; i++) {
                Plan q = search(mc, v, true);
                // Only plans that need no visible turn are batched. They must also sit in the
                // hotbar and, in human mode, use the same item as the first plan.
                if (q == null || (q.rotate() && !m.printerSilentRotate)) break;
                if (q.slot >= 9 || (q.item != p.item && m.printerHuman)) break;
                // Every execute books the limiter. The reset lets the extra placements of this
                // tick through.
                limiter.reset();
                execute(mc, player, v, q, m);
            }
            return;
        }
        if (!pending.isEmpty()) return;

        // Helpers are allowed only below 512 standing helpers. abilities() uses the same cap.
        Plan helper = helperPlan(mc, player, v, m.printerHelpers && helpers.size() < 512, true);
        // Done only after a full verifier pass with nothing left. A zero count alone is not
        // enough.
        boolean finished = v.fullPassDone() && remainingTotal(v) == 0;
        class_2338 next = null;
        // Die Zielsuche ist teuer, ohne Ergebnis wird sie erst ein paar Ticks spaeter wiederholt.
        boolean moveOk = m.printerMove && tick >= nextTargetScan;
        if (helper == null && !finished && moveOk) {
            next = nextTarget(mc, v);
            // An empty scan pauses the search for three ticks. A hit keeps it running every tick.
            nextTargetScan = next == null ? tick + 3 : tick;
        }
        // Wasser und Lava kommen als Letztes, wenn keine festen Bloecke mehr offen sind.
        if (helper == null && !finished && next == null && stuck.isEmpty()
                && solidsLeft(mc, v) == 0) {
            // The fluid pass below resets missingAnywhere. The value from the solid pass is merged
            // back afterwards.
            boolean missingBefore = missingAnywhere;
            Plan fp = search(mc, v, true, true);
            // Before water and lava, helper blocks are cleared once per run. continueAfterCleanup
            // then returns to BUILD instead of ending the job.
            if ((fp != null || !stuck.isEmpty() || m.printerMove && nextTarget(mc, v, true) != null)
                    && !fluidCleanupDone && m.printerRemoveHelpers && m.printerMove && !helpers.isEmpty()) {
                fluidCleanupDone = true;
                continueAfterCleanup = true;
                detail = "Hilfsblöcke weg, dann Wasser/Lava";
                setPhase(PrinterLogic.Phase.CLEANUP);
                return;
            }
            if (fp != null) {
                detail = "Wasser/Lava";
                execute(mc, player, v, fp, m);
                return;
            }
            if (m.printerMove) {
                next = nextTarget(mc, v, true);
                missingAnywhere |= missingBefore;
                if (next != null) nextTargetScan = tick;
            }
        }
        boolean noHelperItem = helper == null && !stuck.isEmpty()
                && m.printerHelpers && helperItem(player) == null;
        // The target scan is throttled this tick. Deciding now would treat "not scanned" as
        // "nothing left".
        if (helper == null && !finished && m.printerMove && next == null && !moveOk) return;
        boolean missing = !missingNearby.isEmpty() || missingAnywhere;
        // Beim gemeinsamen Bauen endet der Auftrag, sobald der eigene Bereich fertig ist.
        if (SharedSchematics.active() && SharedSchematics.myArea() != null
                && helper == null && next == null && moveOk && !missing
                && pending.isEmpty() && stuck.isEmpty()) {
            end(mc, PrinterLogic.Reason.FINISHED, "Dein Bereich ist fertig \u00b7 " + placed + " Blöcke gesetzt");
            return;
        }
        // Only looks for a chest when something is missing and both restocking and walking are
        // enabled.
        ChestSelection chest = missing && m.printerRestock && m.printerMove ? restockSource(mc) : null;
        // Bevor aufgegeben wird, werden die uebersprungenen Bloecke nochmal angegangen.
        if (helper == null && !finished && next == null && chest == null && m.printerMove && !giveUp.isEmpty()) {
            if (retrySkipped()) return;
        }
        PrinterLogic.Action a = PrinterLogic.decide(false, helper != null, next != null, missing, chest != null, finished, !giveUp.isEmpty() && m.printerMove);
        switch (a) {
            case HELPER -> {
                detail = helper.helper ? "Hilfsblock" : "";
                execute(mc, player, v, helper, m);
            }
            case MOVE -> startMove(mc, next);
            case RESTOCK -> startRestock(mc, chest);
            case FINISH -> {
                // The first FINISH only clears skip lists and attempt counters and resets the
                // verifier, so the whole build is checked again. The job ends on the next FINISH,
                // once finalCheckDone is set.
                if (!finalCheckDone) {
                    finalCheckDone = true;
                    giveUp.clear();
                    failures.reset();
                    moveAttempts.clear();
                    blockedSight.clear();
                    nextTargetScan = 0;
                    v.reset();
                    detail = "Endkontrolle: prüft den ganzen Bau";
                } else {
                    end(mc, PrinterLogic.Reason.FINISHED, placed + " Blöcke gesetzt \u00b7 Endkontrolle ok");
                }
            }
            // NO_MATERIAL never goes through cleanup in end(), so helpers stay standing.
            case NO_MATERIAL -> end(mc, PrinterLogic.Reason.NO_MATERIAL, missingText() + (giveUp.isEmpty() ? "" : " \u00b7 " + giveUp.size() + " Blöcke nicht erreichbar"));
            case NO_PATH -> {
                // NO_PATH first tries the skipped blocks again. It only ends the job once
                // retrySkipped refuses.
                if (!retrySkipped()) end(mc, PrinterLogic.Reason.NO_PATH, giveUp.size() + " Blöcke übersprungen");
            }
            // Waiting text only; nothing else changes this tick.
            default -> detail = noHelperItem
                    ? "Hilfsblöcke nötig, aber kein übriges Material (z. B. Erde, Bruchstein)"
                    : !helperWhy.isEmpty() && m.printerHelpers ? helperWhy
                    : !m.printerMove
                    ? (notOrientable > 0 ? "Blickrichtung passt für die nächsten Blöcke nicht"
                        : "nichts in Reichweite - geh näher heran (oder \"Selbst laufen\" einschalten)")
                    : "sucht ...";
        }
    }

    /* -------------------------- Zielen -------------------------- */

    private static long aimKey = Long.MIN_VALUE;
    /**
     * Counts ticks spent aiming at aimKey. humanAim gives up after 40.
     */
    private static int aimTicks;
    // Stellen, die sich nicht anvisieren liessen, bis zu diesem Tick ueberspringen.
    private static final Map<Long, Long> blockedSight = new HashMap<>();
    private static class_243 stuckPos;
    private static long stuckAt;
    private static boolean finalCheckDone;
    private static class_1792 lastItem;

    /**
     * An expired entry is removed when it is read, so the map only holds blocks that are still
     * waiting.
     */
    private static boolean sightBlocked(long key) {
        Long until = blockedSight.get(key);
        if (until == null) return false;
        if (tick > until) {
            blockedSight.remove(key);
            return false;
        }
        return true;
    }

    /**
     * Returns yaw and pitch in degrees towards t; the factor is 180/π. A target straight along +z
     * gives an atan2 of 90°, and minus 90 yields yaw 0.
     */
    private static float[] lookAt(class_243 eye, class_243 t) {
        double x = t.field_1352 - eye.field_1352, y = t.field_1351 - eye.field_1351, z = t.field_1350 - eye.field_1350;
        double hd = Math.sqrt(x * x + z * z);
        return new float[] {class_3532.method_15393((float) (class_3532.method_15349(z, x) * 57.29577951308232) - 90F), (float) -(class_3532.method_15349(y, hd) * 57.29577951308232)};
    }

    /** Dreht den Kopf schrittweise; true, wenn die Richtung erreicht ist. */
    private static boolean turnHuman(class_746 player, float yaw, float pitch) {
        float dy = class_3532.method_15393(yaw - player.method_36454());
        float dp = pitch - player.method_36455();
        // Within 0.8° on both axes counts as aimed. The head is not moved then.
        if (Math.abs(dy) < 0.8f && Math.abs(dp) < 0.8f) return true;
        // Each step is 60% of the remaining angle, at least 3° and at most 38° (32° for pitch),
        // and never past the goal. 50° left turns by 30°; 2° left turns by exactly 2°.
        float sy = Math.signum(dy) * Math.min(Math.abs(dy), Math.max(3f, Math.min(38f, Math.abs(dy) * 0.6f)));
        float sp = Math.signum(dp) * Math.min(Math.abs(dp), Math.max(3f, Math.min(32f, Math.abs(dp) * 0.6f)));
        player.method_36456(player.method_36454() + sy);
        // Pitch is kept within -90 to 90.
        player.method_36457(class_3532.method_15363(player.method_36455() + sp, -90f, 90f));
        return false;
    }

    private static boolean stillValid(class_310 mc, class_746 player,
                                      Plan p, class_3965 hit) {
        // Items that are not block items have no placement prediction here, so they always pass.
        if (!(p.item instanceof class_1747 bi)) return true;
        double r = range(player);
        // Uses the stack now in hand, which can differ from the one used when the plan was made.
        return tryHits(player, mc.field_1687, p.pos, p.target, player.method_31548().method_7391(),
                bi, List.of(hit), player.method_33571(), r * r) != null;
    }

    /** Dreht langsam zur Klickstelle und liefert den Treffer, sobald sie anvisiert ist. */
    private static class_3965 humanAim(class_310 mc, class_746 player, Plan p) {
        long key = p.pos.method_10063();
        if (key != aimKey) {
            aimKey = key;
            aimTicks = 0;
        }
        // After 40 ticks on one target it is blocked for 200 ticks, so search moves on to other
        // blocks.
        if (++aimTicks > 40) {
            aimKey = Long.MIN_VALUE;
            blockedSight.put(key, tick + 200L);
            return null;
        }
        // With a planned rotation the head turns to that rotation. Otherwise it turns to the
        // planned hit point.
        float[] want = p.rotate() ? new float[] {p.yaw, p.pitch} : lookAt(player.method_33571(), p.hit.method_17784());
        if (!turnHuman(player, want[0], want[1])) return null;
        if (p.rotate()) return stillValid(mc, player, p, p.hit) ? p.hit : null;
        // The ray reaches 0.6 past range, so a face right at the limit is still hit.
        class_239 hr = player.method_5745(range(player) + 0.6, 1.0f, false);
        if (hr instanceof class_3965 bh && hr.method_17783() == class_239.class_240.field_1332
                && bh.method_17777().equals(p.hit.method_17777()) && bh.method_17780() == p.hit.method_17780()) {
            // The real hit point is preferred. If it does not predict the target state, the
            // planned hit is tried instead.
            if (stillValid(mc, player, p, bh)) return bh;
            return stillValid(mc, player, p, p.hit) ? p.hit : null;
        }
        // Etwas verdeckt die Stelle: eine Weile ueberspringen.
        aimKey = Long.MIN_VALUE;
        // Something else was hit first: the target is skipped for 80 ticks.
        blockedSight.put(key, tick + 80L);
        return null;
    }

    /** Sendet nur dem Server eine Kopfdrehung, ohne die eigene Kamera zu bewegen. */
    private static void silentLook(class_310 mc, class_746 player, float yaw, float pitch) {
        // Sends the current ground and collision flags with the rotation, so only the rotation
        // changes for the server.
        mc.method_1562().method_52787(new class_2828.class_2831(yaw, pitch, player.method_24828(), player.field_5976));
    }

    /* -------- Gefahr erkennen: Lava, fremde Spieler -------- */

    private static final Set<String> dangerSeen = new HashSet<>();
    private static boolean healing;

    /** Wechsel des Materials kostet etwas, damit gleiche Bloecke zusammen gebaut werden. */
    private static double typeCost(class_2680 target) {
        // Penalises a change of material by 3 in the search cost, so runs of the same material
        // stay together.
        return lastItem != null && Materials.item(target) != lastItem ? 3.0 : 0.0;
    }

    private static boolean inMyArea(int y) {
        if (!SharedSchematics.active()) return true;
        int[] a = SharedSchematics.myArea();
        // The range is inclusive in schematic y. With no range assigned, every layer counts as the
        // own area.
        return a == null || (y >= a[0] && y <= a[1]);
    }

    private static boolean dangerTick(class_310 mc, class_746 player) {
        if (!module().printerDangerPause) return false;
        if (player.method_5771()) {
            pause();
            VexoToasts.push(VexoToasts.Kind.INFO, "Printer pausiert", "Du stehst in Lava!");
            return true;
        }
        Set<String> near = new HashSet<>();
        for (class_742 o : mc.field_1687.method_18456()) {
            // Uses the distance measure of this call; only players within 64 by that measure are
            // looked at.
            if (o == player || player.method_5858(o) > 64.0) continue;
            String n = o.method_5477().getString();
            if (!VexoApi.isFriendName(n)) near.add(n);
        }
        dangerSeen.retainAll(near); // Wer wieder weg ist, darf spaeter neu zaehlen.
        for (String n : near) {
            // add returns false for names already counted. Each nearby player therefore pauses the
            // job only once while they stay close.
            if (dangerSeen.add(n)) {
                pause();
                SchematicManager.info("Printer pausiert: " + n + " ist in der Nähe");
                VexoToasts.push(VexoToasts.Kind.INFO, "Printer pausiert", n + " ist in der Nähe");
                return true;
            }
        }
        return false;
    }

    /** Ein Hotbar-Slot, der kein noch gebrauchtes Baumaterial haelt. */
    private static int swapSlot(class_1661 inv, SchematicModule m) {
        // printerSlot is one-based: 3 gives index 2. Values outside 1..9 are clamped to 0..8.
        int fallback = Math.max(0, Math.min(8, Math.round(m.printerSlot) - 1));
        Set<class_1792> needed = new HashSet<>();
        for (MaterialMath.Row<class_1792> r : SchematicManager.materials().rows()) {
            if (r.remaining > 0) needed.add(r.key);
        }
        int unused = -1;
        for (int i = 0; i < 9; i++) {
            class_1799 st = inv.method_5438(i);
            if (st.method_7960()) return i; // Ein leerer Slot waere perfekt.
            // Only block items the schematic no longer needs qualify, and never the printer's own
            // slot.
            if (unused < 0 && st.method_7909() instanceof class_1747 && !needed.contains(st.method_7909()) && i != fallback) {
                unused = i;
            }
        }
        return unused >= 0 ? unused : fallback;
    }

    /** Schwenk zum Ziel hin, jeden Takt hoechstens 45 Grad. */
    private static void turnSmooth(class_746 player, float yaw, float pitch) {
        float dy = class_3532.method_15393(yaw - player.method_36454());
        float dp = pitch - player.method_36455();
        player.method_36456(player.method_36454() + class_3532.method_15363(dy, -45f, 45f));
        player.method_36457(player.method_36455() + class_3532.method_15363(dp, -45f, 45f));
    }

    private static boolean defendTick(class_310 mc, class_746 player) {
        if (!module().printerDefend) return false;
        class_1309 foe = null;
        // Only hostile targets inside 3.2 are considered, compared squared against the eye.
        double best = 3.2 * 3.2;
        for (class_1297 e : mc.field_1687.method_18112()) {
            if (!(e instanceof class_1569) || !(e instanceof class_1309 le)) continue;
            // Three entity types are skipped. One of them is the type creeperTick evades instead.
            if (!le.method_5805() || e.method_5864() == class_1299.field_6046 || e.method_5864() == class_1299.field_6091
                    || e.method_5864() == class_1299.field_6050 || !player.method_6057(e)) {
                continue;
            }
            double d = player.method_33571().method_1025(e.method_5829().method_1005());
            if (d < best) {
                best = d;
                foe = le;
            }
        }
        if (foe == null) return false;

        Navigator.release(mc);
        controlling = true;
        class_1661 inv = player.method_31548();
        int weapon = -1;
        for (int i = 0; i < 9; i++) {
            class_1799 st = inv.method_5438(i);
            // A slot with the first tag wins at once. The second tag is only used when nothing
            // with the first tag is found.
            if (st.method_31573(class_3489.field_42611)) {
                weapon = i;
                break;
            }
            if (weapon < 0 && st.method_31573(class_3489.field_42612)) weapon = i;
        }
        if (weapon >= 0) inv.method_61496(weapon);
        class_243 c = foe.method_5829().method_1005();
        class_243 eye = player.method_33571();
        double dx = c.field_1352 - eye.field_1352, dz = c.field_1350 - eye.field_1350;
        float yaw = (float) (class_3532.method_15349(dz, dx) * 57.29577951308232) - 90.0F;
        float pitch = (float) -(class_3532.method_15349(c.field_1351 - eye.field_1351, Math.sqrt(dx * dx + dz * dz)) * 57.29577951308232);
        turnSmooth(player, yaw, pitch);
        detail = "wehrt sich gegen " + foe.method_5477().getString();
        // Attacks only when facing the target within 20° and when the attack cooldown is at least
        // 0.92.
        if (Math.abs(class_3532.method_15393(yaw - player.method_36454())) < 20f && player.method_7261(0f) >= 0.92f) {
            mc.field_1761.method_2918(player, foe);
            player.method_6104(class_1268.field_5808);
        }
        return true;
    }

    /** Bei wenig Leben wartet er, bis er sich erholt hat. */
    private static boolean healTick(class_310 mc, class_746 player) {
        float hp = player.method_6032();
        // Starts waiting below 8 health and stops at 14. The gap keeps it from toggling on and
        // off.
        if (!healing && hp < 8 && !player.method_68878()) {
            healing = true;
            nav.stop(mc);
            VexoToasts.push(VexoToasts.Kind.INFO, "Printer", "Wenig Leben - wartet, bis er sich erholt hat");
        }
        // Also stops when hunger is below 18 and no food is left, because waiting would not
        // restore health then.
        if (healing && (hp >= 14 || player.method_7344().method_7586() < 18 && !hasFood(player))) {
            healing = false;
            if (phase == PrinterLogic.Phase.MOVE) setPhase(PrinterLogic.Phase.BUILD);
        }
        if (!healing) return false;
        Navigator.release(mc);
        controlling = false;
        // Health divided by two, rounded: 7 health shows as 4 hearts.
        detail = "erholt sich (" + Math.round(hp / 2.0F) + " Herzen)";
        return true;
    }

    private static boolean hasFood(class_746 player) {
        class_1661 inv = player.method_31548();
        // Only the 36 main and hotbar slots are checked.
        for (int i = 0; i < 36; i++) if (inv.method_5438(i).method_57826(class_9334.field_50075)) return true;
        return false;
    }

    private static long creeperSince = -1;

    /** Weicht einem nahen Creeper aus, bevor weitergebaut wird. */
    private static boolean creeperTick(class_310 mc, class_746 player) {
        class_1297 near = null;
        // Only creepers closer than 7.5, compared squared, count.
        double best = 7.5 * 7.5;
        for (class_1297 e : mc.field_1687.method_18112()) {
            if (e.method_5864() != class_1299.field_6046 || !e.method_5805()) continue;
            double d = e.method_5858(player);
            if (d < best) {
                best = d;
                near = e;
            }
        }
        if (near == null) {
            if (creeperSince >= 0) {
                // The creeper is gone: movement keys are released, and an interrupted walk goes
                // back to BUILD.
                creeperSince = -1;
                Navigator.release(mc);
                if (phase == PrinterLogic.Phase.MOVE) setPhase(PrinterLogic.Phase.BUILD);
            }
            return false;
        }
        // The creeper timer is set on the first sighting only, so the navigator is stopped and the
        // toast shown just once.
        if (creeperSince < 0) {
            creeperSince = tick;
            nav.stop(mc);
            VexoToasts.push(VexoToasts.Kind.INFO, "Printer", "Creeper in der Nähe - weicht aus");
        }
        controlling = true;
        // Direkt vom Creeper weg laufen, wenn der Boden davor begehbar ist.
        double dx = player.method_23317() - near.method_23317(), dz = player.method_23321() - near.method_23321();
        double len = Math.max(0.01, Math.sqrt(dx * dx + dz * dz));
        // The point one block further, moving horizontally away from the creeper.
        class_2338 ahead = class_2338.method_49637(player.method_23317() + dx / len, player.method_23318() + 0.01, player.method_23321() + dz / len);
        boolean safe = Navigator.walkable(mc.field_1687, ahead) || Navigator.walkable(mc.field_1687, ahead.method_10084());
        player.method_36456((float) (class_3532.method_15349(dz, dx) * 57.29577951308232) - 90.0F);
        // Moves only when the ground ahead, or one step up, is walkable. Jumps only when the step
        // up is walkable and the player stands on the ground.
        Navigator.drive(mc, safe, safe && Navigator.walkable(mc.field_1687, ahead.method_10084()) && player.method_24828(), safe);
        detail = safe ? "Creeper in der Nähe - weicht aus" : "Creeper in der Nähe - wartet (kein sicherer Weg)";
        return true;
    }

    /* ---------------- Wachhund gegen leise Haenger ---------------- */

    private static int watchPlaced = -1;
    private static long watchAt;

    private static void watchdog() {
        // Placed blocks and standing helpers both count as progress.
        int progress = placed + helpers.size();
        // Stockt der Baufortschritt zu lange, werden die Merker geleert und neu gesucht.
        if (progress == watchPlaced && phase != PrinterLogic.Phase.RESTOCK && phase != PrinterLogic.Phase.CLEANUP) {
            // 240 ticks in human mode and 600 otherwise, i.e. 12 or 30 seconds at 20 ticks per
            // second.
            if (tick - watchAt > (module().printerHuman ? 240 : 600)) {
                watchAt = tick;
                noSpace.clear();
                helperAttempts.clear();
                moveAttempts.clear();
                stuck.clear();
                if (phase == PrinterLogic.Phase.MOVE) {
                    nav.stop(class_310.method_1551());
                    controlling = false;
                    setPhase(PrinterLogic.Phase.BUILD);
                }
                detail = "hing fest - sucht neu";
            }
            // Without progress watchAt is kept, so the timer keeps counting from the last
            // progress.
            return;
        }
        watchPlaced = progress;
        watchAt = tick;
    }

    /**
     * Baut die eigenen Hilfsbloecke ab, bevor er endet. Bei fehlendem Material
     * bleiben sie stehen.
     */
    private static void end(class_310 mc, PrinterLogic.Reason r, String text) {
        // Helpers are cleared before ending, except when material is missing. The end reason waits
        // in endReason until cleanup is done.
        if (module().printerRemoveHelpers && module().printerMove
                && !helpers.isEmpty() && r != PrinterLogic.Reason.NO_MATERIAL) {
            endReason = r;
            endText = text;
            setPhase(PrinterLogic.Phase.CLEANUP);
            return;
        }
        // Cleanup is not possible here, so the number of helpers left standing goes into the
        // status text.
        stop(r, text + (leftHelpers > 0 ? " · " + leftHelpers + " Hilfsblöcke blieben stehen" : ""));
    }

    private static void resetAuto() {
        restockChest = null;
        restockStep = 0;
        cleanupWalking = false;
        continueAfterCleanup = false;
        pillarTop = Integer.MIN_VALUE;
        pillarBase = null;
        moveTarget = null;
        giveUpMark = -1;
        retryRounds = 0;
    }

    private static void setPhase(PrinterLogic.Phase p) {
        // Setting the same phase again keeps phaseAt, so phase timeouts do not restart.
        if (phase == p) return;
        phase = p;
        phaseAt = tick;
        // Any break in progress belongs to the old phase.
        breaking = null;
    }

    private static void releaseControl(class_310 mc) {
        if (controlling) {
            nav.stop(mc);
            controlling = false;
        }
        // Also stops a break that is in progress, so the block is not left half mined.
        if (breaking != null && mc.field_1761 != null) {
            breaking = null;
            mc.field_1761.method_2925();
        }
    }

    /* --------------- Hilfsblock aus der Hand waehlen --------------- */

    private static boolean resumeArmed = true;
    private static String runWorld;
    private static long resumeAt;
    private static class_2338 resumePos;
    /** Der letzte gesetzte Block, die eigentliche Stopp-Stelle. */
    private static class_2338 lastWork;
    private static boolean goResume;

    private static void pickHandHelper(class_310 mc) {
        Path f = VexoPaths.file("printer-helper.txt");
        // The saved id is read once, while nothing is known in memory. Read errors leave it empty.
        if (PrinterLogic.handHelperId.isEmpty()) {
            try { PrinterLogic.handHelperId = Files.readString(f).trim(); } catch (Exception ignored) {}
        }
        // The held block is only taken as helper when the helper option is 7.
        if (module().printerHelperItem != 7 || mc.field_1724 == null) return;
        if (mc.field_1724.method_6047().method_7909() instanceof class_1747 bi) {
            String id = class_7923.field_41178.method_10221(bi).toString();
            if (!id.equals(PrinterLogic.handHelperId)) {
                PrinterLogic.handHelperId = id;
                // Written only when the id changes. Write errors are ignored.
                try { Files.writeString(f, id); } catch (Exception ignored) {}
            }
            VexoToasts.push(VexoToasts.Kind.INFO, "Hilfsblock gewählt",
                    mc.field_1724.method_6047().method_7964().getString()
                            + " - wird für Gerüst/Türme benutzt und danach abgebaut.");
        } else if (PrinterLogic.handHelperId.isEmpty()) {
            VexoToasts.push(VexoToasts.Kind.INFO, "Kein Hilfsblock",
                    "Halte beim Start den Block in der Hand, den der Printer als Gerüst nehmen soll.");
        }
    }

    /* ---------------------- Nach einem Neustart weiterbauen ---------------------- */

    private static Path resumeFile() {
        return VexoPaths.file("printer-resume.json");
    }

    // Schema und Server, sonst baut er den Rest an der falschen Stelle weiter.
    private static String worldKey(class_310 mc) {
        class_642 sd = mc.method_1558();
        // Servers are keyed by their lowercase address. Everything else is "local".
        return sd != null && !mc.method_1542() ? "server:" + sd.field_3761.toLowerCase(Locale.ROOT) : "local";
    }

    private static void saveResume(class_310 mc, boolean running) {
        try {
            JsonObject o = new JsonObject();
            Schematic s = SchematicManager.schematic();
            // Only true while a schematic is loaded. Without one there is nothing to resume.
            o.addProperty("running", running && s != null);
            o.addProperty("world", runWorld != null ? runWorld : worldKey(mc));
            // The absolute path is compared in resumeTick against the schematic loaded then.
            o.addProperty("file", s == null || s.file == null ? "" : s.file.toAbsolutePath().toString());
            // Nicht die Spielerfigur, sondern der letzte Baufortschritt ist die Stopp-Stelle.
            class_2338 rp = lastWork != null ? lastWork : resumePos;
            if (rp != null) {
                o.addProperty("x", rp.method_10263());
                o.addProperty("y", rp.method_10264());
                o.addProperty("z", rp.method_10260());
            }
            o.addProperty("t", System.currentTimeMillis());
            // Errors are swallowed. The only effect is that no resume happens later.
            Files.writeString(resumeFile(), o.toString());
        } catch (Exception ignored) {
        }
    }

    public static void resumeTick(class_310 mc) {
        // Leaving the world arms the resume check again for the next join.
        if (mc.field_1687 == null || mc.field_1724 == null) {
            resumeArmed = true;
            resumeAt = 0;
            return;
        }
        if (!resumeArmed) return;
        long now = System.currentTimeMillis();
        // Nach dem Betreten der Welt erst einige Sekunden warten.
        if (resumeAt == 0) {
            // 8000 ms after joining, so the world has time to load first.
            resumeAt = now + 8000;
            return;
        }
        if (now < resumeAt) return;
        // Disarmed before any check, so each join makes at most one attempt.
        resumeArmed = false;
        if (!module().printerAutoResume || state == PrinterLogic.State.RUNNING) return;
        try {
            JsonObject o = JsonParser.parseString(Files.readString(resumeFile())).getAsJsonObject();
            Schematic s = SchematicManager.schematic();
            if (!o.get("running").getAsBoolean()) return;
            // Resumes only the same schematic file, in the same world or on the same server.
            if (s == null || s.file == null || !s.file.toAbsolutePath().toString().equals(o.get("file").getAsString())) return;
            if (!worldKey(mc).equals(o.get("world").getAsString())) return;
            if (now - o.get("t").getAsLong() > 7L * 24 * 60 * 60 * 1000) return; // aelter als eine Woche
            if (o.has("x")) resumePos = new class_2338(o.get("x").getAsInt(), o.get("y").getAsInt(), o.get("z").getAsInt());
            VexoToasts.push(VexoToasts.Kind.INFO, "Printer baut weiter", s.name + " - genau da, wo er aufgehört hat.");
            start(mc);
        } catch (Exception ignored) {
        }
    }

    /* ---------------------- Stopp-Merker und Tempo ---------------------- */

    /** Zeitpunkte der in der letzten Minute gesetzten Bloecke, fuers Tempo. */
    private static final ArrayDeque<Long> doneTimes = new ArrayDeque<>();
    /** Gesetzt, wenn fuer irgendeinen offenen Block das Material fehlt. */
    private static boolean missingAnywhere;

    private static void rememberStop() {
        class_310 mc = class_310.method_1551();
        if (state == PrinterLogic.State.RUNNING || state == PrinterLogic.State.PAUSED) {
            // The last placed block is preferred. Without one, the player's position is taken, or
            // else the old value is kept.
            resumePos = lastWork != null ? lastWork
                    : (mc.field_1724 != null ? mc.field_1724.method_24515() : resumePos);
        }
    }

    /** Ein Block ist gerade wirklich gesetzt. */
    private static void noteDone(class_2338 pos) {
        lastWork = pos.method_10062();
        long now = System.currentTimeMillis();
        // Only the last 60 seconds are kept, which keeps the deque short.
        doneTimes.addLast(now);
        while (!doneTimes.isEmpty() && now - doneTimes.peekFirst() > 60000) doneTimes.removeFirst();
    }

    public static class_2338 resumePos() {
        return resumePos;
    }

    public static void forgetResume() {
        resumePos = null;
    }

    public static int perMinute() {
        long now = System.currentTimeMillis();
        while (!doneTimes.isEmpty() && now - doneTimes.peekFirst() > 60000) doneTimes.removeFirst();
        return doneTimes.size();
    }

    /** Restzeit beim aktuellen Tempo in Sekunden, -1 bei zu wenig Beobachtung. */
    public static long etaSeconds() {
        BuildVerifier v = SchematicManager.verifier();
        int pm = perMinute();
        // Fewer than three blocks per minute is too little data, so -1 is returned.
        if (v == null || pm < 3) return -1;
        // E.g. 600 blocks left at 120 per minute gives 300 seconds.
        return Math.round(remainingTotal(v) * 60.0 / pm);
    }

    public static boolean needsPlayer() {
        // Beim Holen aus der Kiste steuert der Printer die Hand selbst.
        return state != PrinterLogic.State.RUNNING || phase == PrinterLogic.Phase.RESTOCK;
    }

    public static float effectiveBps(SchematicModule m) {
        // Creative paste uses its own speed, at least 1 block per second.
        if (creativePaste) return Math.max(1f, m.printerCreativeSpeed);
        return PrinterLogic.effectiveBps(m.printerSpeed, m.printerBoost, m.printerBoostFactor);
    }

    public static boolean walkToResume(class_310 mc) {
        // Only in auto mode, while running, and with a stored stop point.
        if (resumePos == null || mc.field_1724 == null || state != PrinterLogic.State.RUNNING || mode() != MODE_AUTO) return false;
        return startMoveTo(mc, resumePos, 2.5);
    }

    /** Bis auf {@code dist} Bloecke an einen Block heranlaufen. */
    private static boolean startMoveTo(class_310 mc, class_2338 goal, double dist) {
        double d2 = dist * dist;
        class_243 gc = class_243.method_24953(goal);
        // A stand counts when its cell centre lies within dist of the goal's centre. A dist of 2.5
        // compares against 6.25.
        if (nav.start(mc, s -> gc.method_1028(s.method_10263() + 0.5, s.method_10264() + 0.5, s.method_10260() + 0.5) <= d2, goal)) {
            controlling = true;
            moveTarget = null;
            setPhase(PrinterLogic.Phase.MOVE);
            return true;
        }
        return false;
    }

    /**
     * Set far in the past, so the first call always computes the band.
     */
    private static long bandAt = -100;
    private static int bandTopY = Integer.MAX_VALUE;

    /** Oberste Hoehe des Dreier-Bandes, in dem das naechste Ziel liegt; kurz gecacht. */
    private static int bandTop(class_310 mc, BuildVerifier v) {
        // Cached for 10 ticks because nextTarget scans the whole schematic.
        if (tick - bandAt < 10) return bandTopY;
        bandAt = tick;
        // nextTarget overwrites missingAnywhere, so the caller's value is restored.
        boolean keep = missingAnywhere;
        class_2338 t = nextTarget(mc, v);
        missingAnywhere = keep;
        Placement pl = v.placement();
        int i = t == null ? -1 : pl.indexAt(t.method_10263(), t.method_10264(), t.method_10260());
        // Bands are three layers high in schematic y. Schematic y 7 at world y 71 gives 7 % 3 = 1,
        // so the band starts at 70 and its top is 72. With no target there is no band limit.
        bandTopY = i < 0 ? Integer.MAX_VALUE : t.method_10264() - pl.schematic.y(i) % 3 + 2;
        return bandTopY;
    }

    /**
     * Naechstes Schema-Ziel: offen, nicht uebersprungen, geladen; die Reihenfolge
     * legt {@link PrinterLogic#order} fest.
     */
    private static class_2338 nextTarget(class_310 mc, BuildVerifier v) {
        return nextTarget(mc, v, false);
    }

    /** Wie viele feste Bloecke noch offen sind, gecacht. */
    private static long solidsAt = -100;
    private static int solidsCache;

    private static int solidsLeft(class_310 mc, BuildVerifier v) {
        // Cached for 20 ticks because it walks every solid index.
        if (tick - solidsAt < 20) return solidsCache;
        solidsAt = tick;
        Placement pl = v.placement();
        class_638 w = mc.field_1687;
        class_2338.class_2339 pos = new class_2338.class_2339();
        int n = 0;
        int[] solid = pl.schematic.solid;
        for (int k = 0; k < solid.length; k++) {
            byte st = v.status(k);
            // Unlike nextTarget, status 0 also counts here.
            if (st != 1 && st != 2 && st != 0) continue;
            class_2680 t = pl.target(solid[k]);
            if (t == null || fluidTarget(t) || Materials.item(t) == class_1802.field_8162) continue;
            pl.world(solid[k], pos);
            if (giveUp.contains(pos.method_10063()) || failures.skip(pos.method_10063())) continue;
            // A status-2 block only counts when the block in the world is replaceable.
            if (st == 2 && !w.method_8320(pos).method_45474()) continue;
            n++;
        }
        solidsCache = n;
        return n;
    }

    private static class_2338 nextTarget(class_310 mc, BuildVerifier v, boolean fluids) {
        class_746 player = mc.field_1724;
        class_638 w = mc.field_1687;
        Placement pl = v.placement();
        int[] solid = pl.schematic.solid;

        // Einmal ins Inventar schauen, dann wird jeder Block gegen den Vorrat gemessen.
        Map<class_1792, Long> have = inventoryCounts(player.method_31548());

        class_243 eye = player.method_33571();
        class_2338.class_2339 pos = new class_2338.class_2339();
        long best = 0;
        double bestD = 0;
        int bestY = 0;
        boolean found = false;
        // Recomputed on every scan. Only fully checked targets of the matching kind can set it.
        missingAnywhere = false;
        for (int k = 0; k < solid.length; k++) {
            byte st = v.status(k);
            // Only statuses 1 and 2 are targets.
            if (st != 1 && st != 2) continue;
            int idx = solid[k];
            if (!SchematicManager.layerVisible(pl.schematic.y(idx))) continue;
            if (!inMyArea(pl.schematic.y(idx))) continue;
            pl.world(idx, pos);
            long key = pos.method_10063();
            if (giveUp.contains(key) || failures.skip(key) || isPending(pos)) continue;
            // Unloaded positions are skipped, so the walk never aims at them.
            if (!w.method_8477(pos)) continue;
            // Ein falscher Block wird nur ueberbaut, wenn er ersetzbar ist.
            if (st == 2 && !w.method_8320(pos).method_45474()) continue;
            class_2680 target = pl.target(idx);
            if (target == null) continue;
            class_1792 item = Materials.item(target);
            // A pass looks at solid blocks only or at fluids only, never both.
            if (fluidTarget(target) != fluids) continue; // Pass nur fest oder nur Fluessigkeit
            if (item == class_1802.field_8162 || !fluids && !(item instanceof class_1747)) continue;
            // A target without stock only marks missing material. That is how restocking and
            // NO_MATERIAL learn about it.
            if (have.getOrDefault(item, 0L) <= 0) { missingAnywhere = true; continue; }
            if (!fluids && gravityWaits(w, pl, pos, target)) continue;
            double d = eye.method_1028(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
            // Von aussen nach innen bauen: Abstand zum Schemarand verteuert das Ziel.
            if (module().printerHumanOrder) {
                int sx = pl.schematic.x(idx);
                int sz = pl.schematic.z(idx);
                int edge = Math.min(Math.min(sx, pl.schematic.sizeX - 1 - sx), Math.min(sz, pl.schematic.sizeZ - 1 - sz));
                // The squared distance grows by 40 per layer away from the edge, counted up to 6.
                // A block two in from the edge adds 80.
                d += Math.min(edge, 6) * 40.0;
            }
            // PrinterLogic.order weighs height before distance.
            if (!found || PrinterLogic.order(pos.method_10264(), d, bestY, bestD) < 0) {
                found = true;
                best = key;
                bestD = d;
                bestY = pos.method_10264();
            }
        }
        return found ? class_2338.method_10092(best) : null;
    }

    private static Map<class_1792, Long> inventoryCounts(class_1661 inv) {
        Map<class_1792, Long> m = new HashMap<>();
        // Only the 36 main and hotbar slots are counted.
        for (int i = 0; i < 36; i++) {
            class_1799 st = inv.method_5438(i);
            if (!st.method_7960()) m.merge(st.method_7909(), (long) st.method_7947(), Long::sum);
        }
        return m;
    }

    /** Reichweite mit Puffer, damit Klicks nicht an der Grenze scheitern. */
    private static double maxReach(class_746 player) {
        return Math.min(player.method_55754(), module().printerReach);
    }

    private static double range(class_746 player) {
        // E.g. with a maximum reach of 4.5: range is 4.3 with bands and 4.0 without, and reach is
        // 3.7.
        return Math.max(1.0, maxReach(player) - (module().printerBands ? 0.2 : 0.5));
    }

    private static double reach(class_746 player) {
        return Math.max(1.5, maxReach(player) - 0.8);
    }

    /** Ein Standplatz darf keinen noch offenen Schema-Block belegen. */
    private static boolean freeOfSchematic(Placement pl, class_638 w, class_2338 feet) {
        // Checks the cell for the feet and the one above, where the body stands.
        for (class_2338 c : new class_2338[] {feet, feet.method_10084()}) {
            int idx = pl.indexAt(c.method_10263(), c.method_10264(), c.method_10260());
            class_2680 t = idx < 0 ? null : pl.target(idx);
            if (t == null || t.method_26215()) continue;
            // A cell that is already built is fine. Only an unfinished schematic cell blocks the
            // stand.
            if (!matches(w.method_8320(c), t)) return false;
        }
        return true;
    }

    /** Uebersprungene Bloecke werden hoechstens zwoelfmal und nur bei Fortschritt erneut angegangen. */
    private static int giveUpMark = -1;
    private static int retryRounds;

    private static Navigator.Abilities abilities() {
        SchematicModule m = module();
        Navigator.Abilities a = new Navigator.Abilities();
        a.water = m.printerWater;
        a.elytra = m.printerElytra;
        a.trident = m.printerTrident;
        a.flyMin = m.printerFlyMin;
        // The navigator may only build while fewer than 512 helpers stand.
        if (m.printerHelpers && helpers.size() < 512) a.builder = SCAFFOLD;
        return a;
    }

    /**
     * Laesst den Navigator unterwegs Bloecke setzen: Schema-Bloecke mit ihrem echten
     * Material, sonst Hilfsbloecke, die spaeter wieder abgebaut werden.
     */
    private static final Navigator.Builder SCAFFOLD = new Navigator.Builder() {
        @Override
        public int kind(class_2338 c) {
            class_310 mc = class_310.method_1551();
            BuildVerifier v = SchematicManager.verifier();
            // 0 means no block here, 1 a helper block, 2 the schematic block in its own material.
            if (v == null || mc.field_1687 == null || mc.field_1724 == null || !mc.field_1687.method_8477(c)) return 0;
            // Nur Luft und ersetzbare Luecken, nie Vorgefundenes.
            class_2680 here = mc.field_1687.method_8320(c);
            if (!(here.method_26215() || here.method_45474()) || !here.method_26227().method_15769()) return 0;
            Placement pl = v.placement();
            int i = pl.indexAt(c.method_10263(), c.method_10264(), c.method_10260());
            class_2680 t = i < 0 ? null : pl.target(i);
            // A schematic cell the navigator can't fill with its real material is never filled
            // with a helper.
            if (t != null && !t.method_26215()) return pillarable(t)
                    && findSlot(mc.field_1724.method_31548(), Materials.item(t)) >= 0 ? 2 : 0;
            return 1; // ein Hilfsblock, der spaeter wieder abgebaut wird
        }

        @Override
        public boolean scaffolding() {
            class_746 player = class_310.method_1551().field_1724;
            return player != null && findSlot(player.method_31548(), class_1802.field_16482) >= 0;
        }

        @Override
        public int budget() {
            class_746 player = class_310.method_1551().field_1724;
            class_1792 item = player == null ? null : helperItem(player);
            if (item == null) return 0;
            long have = inventoryCounts(player.method_31548()).getOrDefault(item, 0L);
            long need = 0;
            for (MaterialMath.Row<class_1792> r : SchematicManager.materials().rows()) if (r.key == item) need = Math.max(0, r.remaining);
            long surplus = have - need;
            // The surplus beyond what the schematic still needs, capped at 256: 100 held with 40
            // needed gives 60. Without a surplus, the whole stock may be used only if helpers are
            // removed later.
            return (int) Math.max(0L, Math.min(256L, surplus > 0 ? surplus : module().printerRemoveHelpers ? have : 0L));
        }

        @Override
        public boolean place(class_310 mc, class_2338 cell, class_2338 against, class_2350 face) {
            class_746 p2 = mc.field_1724;
            BuildVerifier v = SchematicManager.verifier();
            // Shares the rate limiter with normal building and skips cells already waiting for
            // confirmation.
            if (p2 == null || v == null || !limiter.ready(tick) || isPending(cell)) return false;
            // Schema-Zelle: das Material des Plans. Sonst ein Hilfsblock; direkt unter den
            // eigenen Fuessen nach oben wird Geruest genommen, wenn vorhanden.
            Placement pl = v.placement();
            int ti = pl.indexAt(cell.method_10263(), cell.method_10264(), cell.method_10260());
            class_2680 ts = ti < 0 ? null : pl.target(ti);
            boolean real = ts != null && !ts.method_26215() && pillarable(ts);
            class_1792 item = real ? Materials.item(ts) : helperItem(p2);
            class_2338 pf = p2.method_24515();
            // Building straight up under one's own feet uses the item checked just before, when it
            // is in the inventory.
            if (!real && face == class_2350.field_11036 && cell.method_10263() == pf.method_10263() && cell.method_10260() == pf.method_10260()
                    && findSlot(p2.method_31548(), class_1802.field_16482) >= 0) item = class_1802.field_16482;
            int slot = item == null ? -1 : findSlot(p2.method_31548(), item);
            if (!(item instanceof class_1747 bi) || slot < 0) return false;
            // On a block of the same kind, the click goes to a different face.
            if (item == class_1802.field_16482 && mc.field_1687.method_8320(against).method_27852(class_2246.field_16492)) face = class_2350.field_11043;
            // A schematic cell goes through the full plan, so it is confirmed and counted like any
            // placed block.
            if (real) {
                Plan bp = new Plan(cell, ts, new class_3965(new class_243(
                        against.method_10263() + 0.5 + face.method_10148() * 0.5,
                        against.method_10264() + 0.5 + face.method_10164() * 0.5,
                        against.method_10260() + 0.5 + face.method_10165() * 0.5), face, against, false),
                        item, slot, false, Float.NaN, Float.NaN);
                execute(mc, p2, v, bp, module());
            } else {
                // Mitten auf die Seitenflaeche des Nachbarn klicken.
                class_243 hp = new class_243(against.method_10263() + 0.5 + face.method_10148() * 0.5,
                        against.method_10264() + 0.5 + face.method_10164() * 0.5,
                        against.method_10260() + 0.5 + face.method_10165() * 0.5);
                class_3965 hit = new class_3965(hp, face, against, false);
                Plan hp2 = new Plan(cell, bi.method_7711().method_9564(), hit, item, slot, true, Float.NaN, Float.NaN);
                execute(mc, p2, v, hp2, module());
            }
            return true;
        }
    };

    /**
     * Ein einfacher Vollblock im Grundzustand, der nicht faellt; auf so einem
     * Schema-Block darf man sich hochbauen.
     */
    static boolean pillarable(class_2680 t) {
        // The state must be the block's default state, so no orientation or shape has to match.
        return t.method_26216() && !t.method_31709()
                && t == t.method_26204().method_9564()
                && !(t.method_26204() instanceof class_2346)
                && Materials.item(t) instanceof class_1747;
    }

    private static boolean standOnWall(Placement pl, class_638 w, class_2338 feet, int minY) {
        for (class_2338 c : new class_2338[] {feet, feet.method_10084()}) {
            int i = pl.indexAt(c.method_10263(), c.method_10264(), c.method_10260());
            class_2680 t = i < 0 ? null : pl.target(i);
            // An unbuilt cell is fine to stand in only if it is pillarable and not below minY.
            if (t != null && !t.method_26215() && !matches(w.method_8320(c), t)
                    && (!pillarable(t) || c.method_10264() < minY)) return false;
        }
        return true;
    }

    private static boolean builtSchematic(Placement pl, class_638 w, class_2338 b) {
        int i = pl.indexAt(b.method_10263(), b.method_10264(), b.method_10260());
        class_2680 t = i < 0 ? null : pl.target(i);
        return t != null && !t.method_26215() && matches(w.method_8320(b), t);
    }

    /* ---------------------- Bewegung zwischen den Abschnitten ---------------------- */

    private static boolean startWallMove(class_310 mc, class_2338 target, Placement pl, class_638 w) {
        SchematicModule m = module();
        int ti = pl.indexAt(target.method_10263(), target.method_10264(), target.method_10260());
        if (m.printerBands && m.printerHelpers && ti >= 0) {
            class_746 player = mc.field_1724;
            // The lowest world y of the three-layer band that holds the target.
            int base = target.method_10264() - (pl.schematic.y(ti) % 3);

            class_2338 feet = class_2338.method_49637(player.method_23317(), player.method_23318() + 0.01, player.method_23321());
            Predicate<class_2338> g;
            String what;
            if (target.method_10263() == feet.method_10263() && target.method_10260() == feet.method_10260()
                    && target.method_10264() >= feet.method_10264() && target.method_10264() <= feet.method_10264() + 3) {
                // Ziel in der eigenen Saeule: in der Mauer hochbauen, solange die Schema-Bloecke das zulassen.
                int top = feet.method_10264();
                // Climbs up to 3 unbuilt pillarable cells of the own column. The first built or
                // unfit cell stops it.
                for (int y = feet.method_10264(); y < feet.method_10264() + 3; y++) {
                    class_2338 c = new class_2338(feet.method_10263(), y, feet.method_10260());
                    int i = pl.indexAt(c.method_10263(), c.method_10264(), c.method_10260());
                    class_2680 t = i < 0 ? null : pl.target(i);
                    if (t == null || t.method_26215() || matches(w.method_8320(c), t) || !pillarable(t)) break;
                    top = y + 1;
                }
                // Nothing to climb, so the wall move is not possible.
                if (top == feet.method_10264()) return false;
                class_2338 goalPos = new class_2338(feet.method_10263(), top, feet.method_10260());
                g = s -> s.equals(goalPos);
                what = "baut sich in der Mauer hoch";
            } else {
                class_243 tc = class_243.method_24953(target);
                double ra = range(player);
                double ra2 = ra * ra;
                // Zuerst ein Stand oben auf dem fertigen Band, von dem aus das Ziel erreichbar ist.
                Predicate<class_2338> top = s -> s.method_10264() == base + 3
                        && tc.method_1028(s.method_10263() + 0.5, s.method_10264() + 1.62, s.method_10260() + 0.5) <= ra2
                        && builtSchematic(pl, w, s.method_10074()) && standOnWall(pl, w, s, base + 3);
                // First a stand on top of the finished band, at base + 3. When that works, g stays
                // null, because the walk is already running.
                if (!nav.start(mc, top, target, abilities())) {
                    // Otherwise a stand inside the band, with reach capped at 3.6.
                    double r = Math.min(reach(player), 3.6);
                    double r2 = r * r;
                    g = s -> s.method_10264() >= base && s.method_10264() <= base + 2
                            && !s.equals(target) && !s.method_10084().equals(target)
                            && tc.method_1028(s.method_10263() + 0.5, s.method_10264() + 1.62, s.method_10260() + 0.5) <= r2
                            && builtSchematic(pl, w, s.method_10074()) && standOnWall(pl, w, s, target.method_10264());
                    what = "auf die Mauer";
                } else {
                    g = null;
                    what = "läuft oben auf der Mauer";
                }
            }
            // A path that fails means no wall move. The caller then tries other ways.
            if (g != null && !nav.start(mc, g, target, abilities())) return false;
            moveTarget = target;
            controlling = true;
            setPhase(PrinterLogic.Phase.MOVE);
            detail = what;
            return true;
        }
        return false;
    }

    /**
     * Bester Standplatz nahe am Ziel: moeglichst viele fehlende Bloecke in Reichweite,
     * moeglichst kurzer Weg.
     */
    private static class_2338 bestStand(class_310 mc, Placement pl, class_638 w, class_2338 target, double r2) {
        class_746 player = mc.field_1724;
        double rr = range(player);
        double rr2 = rr * rr;
        List<class_2338> missing = new ArrayList<>();
        int band = Integer.MAX_VALUE;
        if (module().printerBands && module().printerMove) band = bandTop(mc, SchematicManager.verifier());
        class_2338.class_2339 m = new class_2338.class_2339();
        // Collects unbuilt non-fluid cells within ±6 in y and ±7 in x and z of the target. Skipped
        // cells are left out.
        for (int dy = -6; dy <= 6; dy++) for (int dx = -7; dx <= 7; dx++) for (int dz = -7; dz <= 7; dz++) {
            m.method_10103(target.method_10263() + dx, target.method_10264() + dy, target.method_10260() + dz);
            // Cells above the current band don't count, because they are not built yet.
            if (m.method_10264() > band) continue;
            int i = pl.indexAt(m.method_10263(), m.method_10264(), m.method_10260());
            class_2680 t = i < 0 ? null : pl.target(i);
            if (t == null || t.method_26215() || fluidTarget(t)) continue;
            if (giveUp.contains(m.method_10063())) continue;
            if (!matches(w.method_8320(m), t)) missing.add(m.method_10062());
        }
        class_243 tc = class_243.method_24953(target);
        class_243 pp = player.method_73189();
        class_2338 best = null;
        double bestScore = -Double.MAX_VALUE;
        // Candidate stands lie 5 below to 1 above the target and within 3 sideways.
        for (int dy = -5; dy <= 1; dy++) for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) {
            class_2338 c = target.method_10069(dx, dy, dz);
            if (c.equals(target) || c.method_10084().equals(target)) continue; // im Zielblock
            if (!Navigator.walkable(w, c)) continue;
            if (tc.method_1028(c.method_10263() + 0.5, c.method_10264() + 1.62, c.method_10260() + 0.5) > r2) continue;
            if (!freeOfSchematic(pl, w, c)) continue;
            double ex = c.method_10263() + 0.5, ey = c.method_10264() + 1.62, ez = c.method_10260() + 0.5;
            int covered = 0;
            for (class_2338 b : missing) {
                double bx = b.method_10263() + 0.5 - ex, by = b.method_10264() + 0.5 - ey, bz = b.method_10260() + 0.5 - ez;
                // In Reichweite und nicht der eigene Standplatz.
                if (bx * bx + by * by + bz * bz <= rr2
                        && (b.method_10263() != c.method_10263() || b.method_10260() != c.method_10260()
                        || b.method_10264() != c.method_10264() && b.method_10264() != c.method_10264() + 1)) covered++;
            }
            // Height difference weighs double.
            double walk = Math.hypot(ex - pp.field_1352, ez - pp.field_1350) + Math.abs(c.method_10264() - pp.field_1351) * 2;
            // Each covered block is worth three blocks of walking: 5 covered at a 4-block walk
            // scores 11.
            double score = covered * 3.0 - walk;
            if (score > bestScore) {
                bestScore = score;
                best = c;
            }
        }
        return best;
    }

    private static void startMove(class_310 mc, class_2338 target) {
        class_746 player = mc.field_1724;
        long key = target.method_10063();
        int n = moveAttempts.merge(key, 1, Integer::sum);
        // The fourth attempt on the same target gives it up instead of walking again.
        if (n > 3) {
            giveUp.add(key);
            return;
        }
        pillarTop = Integer.MIN_VALUE;
        Placement pl = SchematicManager.verifier().placement();
        class_638 w = mc.field_1687;
        class_2338 pf = player.method_24515();
        boolean ownColumn = target.method_10263() == pf.method_10263() && target.method_10260() == pf.method_10260() && target.method_10264() >= pf.method_10264();

        double r = Math.min(reach(player), 3.5);
        double r2 = r * r;
        class_243 tc = class_243.method_24953(target);
        Predicate<class_2338> near = s -> !s.equals(target) && !s.method_10084().equals(target)
                && tc.method_1028(s.method_10263() + 0.5, s.method_10264() + 1.62, s.method_10260() + 0.5) <= r2
                && freeOfSchematic(pl, w, s);

        // Erst nur zu Fuss, ohne Bauen, Elytra oder Dreizack.
        Navigator.Abilities walk = abilities();
        walk.builder = null;
        walk.elytra = false;
        walk.trident = false;
        // A search limit for the walk-only attempts.
        walk.maxNodes = 6000;
        class_2338 stand = bestStand(mc, pl, w, target, r2);
        // The target in the own column can't be reached by walking beside it, so these attempts
        // are skipped there.
        boolean ok = !ownColumn && stand != null && nav.start(mc, s -> s.equals(stand), target, walk);
        if (!ok && !ownColumn) ok = nav.start(mc, near, target, walk);
        // Targets more than one block above the feet, or in the own column, try the wall routes
        // before any flying or building.
        if (!ok && (ownColumn || target.method_10264() > pf.method_10264() + 1)
                && startWallMove(mc, target, pl, w)) {
            return;
        }
        // Last walking attempt, with all allowed abilities.
        if (!ok) ok = nav.start(mc, near, target, abilities());
        moveTarget = target;
        if (ok) {
            controlling = true;
            setPhase(PrinterLogic.Phase.MOVE);
            detail = "zu " + target.method_23854();
            return;
        }

        // Kein Weg: neben dem Ziel einen Turm aus Hilfsbloecken bauen.
        if (module().printerHelpers && target.method_10264() > player.method_24515().method_10264() + 1 && helperItem(player) != null) {
            int top = target.method_10264() - 1;
            boolean ok2 = nav.start(mc, s -> {
                int dx = Math.abs(s.method_10263() - target.method_10263()), dz = Math.abs(s.method_10260() - target.method_10260());
                // The tower base must be 1 to 2 blocks from the target and below the top, at most
                // 24 lower. Every cell up to top + 1 must be free.
                if (Math.max(dx, dz) < 1 || Math.max(dx, dz) > 2 || s.method_10264() >= top || top - s.method_10264() > 24) return false;
                for (int y = s.method_10264(); y <= top + 1; y++) {
                    class_2338 c = new class_2338(s.method_10263(), y, s.method_10260());
                    if (!Navigator.passable(w, c) || !freeOfSchematic(pl, w, c)) return false;
                }
                return true;
            }, target);
            if (ok2) {
                pillarTop = top;
                controlling = true;
                setPhase(PrinterLogic.Phase.MOVE);
                detail = "Turm bei " + target.method_23854();
                return;
            }
        }

        // Steht er auf einem eigenen Hilfsblock, erst hinunter und dann erneut versuchen.
        if (isOwnHelper(player.method_24515().method_10074())) {
            // Refunds this attempt, since stepping down is not a failure of the target.
            moveAttempts.merge(key, -1, Integer::sum);
            setPhase(PrinterLogic.Phase.DESCEND);
            return;
        }
        // No walk, tower or step down was possible.
        giveUp.add(key);
    }

    private static void moveTick(class_310 mc) {
        controlling = true;
        // Bewegt sich die Figur drei Sekunden kaum, gilt der Weg als blockiert.
        if (module().printerHuman && mc.field_1724 != null) {
            class_243 here = mc.field_1724.method_73189();
            // Moving more than 0.6 blocks (0.36 squared) resets the timer. 60 ticks without that
            // counts as blocked.
            if (stuckPos == null || here.method_1025(stuckPos) > 0.36) {
                stuckPos = here;
                stuckAt = tick;
            } else if (tick - stuckAt > 60) {
                stuckPos = null;
                nav.stop(mc);
                controlling = false;
                Navigator.release(mc);
                // A blocked walk counts as two attempts, so the target is given up sooner.
                if (moveTarget != null) moveAttempts.merge(moveTarget.method_10063(), 2, Integer::sum);
                setPhase(PrinterLogic.Phase.BUILD);
                detail = "Weg blockiert - sucht einen anderen";
                return;
            }
        }
        // Auf einem normalen Weg zu einem Ziel darf nebenbei gebaut werden; Turm, Kiste
        // oder Aufraeumen gehen allein zum Ziel.
        boolean plainMove = moveTarget != null && pillarTop == Integer.MIN_VALUE
                && restockChest == null && !cleanupWalking;
        if (plainMove) {
            class_746 player = mc.field_1724;
            BuildVerifier v = SchematicManager.verifier();
            SchematicModule m = module();
            int per = PrinterLogic.boostPerTick(effectiveBps(m));
            // Builds on the way only outside human mode, and only while fewer than three ticks'
            // worth of placements are pending.
            if (v != null && !m.printerHuman && limiter.ready(tick) && pending.size() < per * 3) {
                Plan p = search(mc, v, true);
                if (p != null && !(p.rotate() && !m.printerSilentRotate) && p.slot < 9 && !p.helper) {
                    execute(mc, player, v, p, m);
                }
            }
            // Stops 0.3 inside reach, so the target is not right at the edge once the player
            // stands still.
            double r = reach(player) - 0.3;
            // Schon nah genug und auf freiem Boden: anhalten und bauen.
            if (player.method_24828() && player.method_33571().method_1025(class_243.method_24953(moveTarget)) <= r * r
                    && !player.method_24515().equals(moveTarget) && !player.method_24515().method_10084().equals(moveTarget)
                    && v != null && freeOfSchematic(v.placement(), mc.field_1687, player.method_24515())) {
                nav.stop(mc);
                controlling = false;
                Navigator.release(mc);
                noSpace.clear();
                setPhase(PrinterLogic.Phase.BUILD);
                return;
            }
        }
        boolean done = nav.tick(mc);
        if (!done) {
            // Shows the navigator's own status while walking.
            if (!nav.status().isEmpty()) detail = nav.status();
            return;
        }

        controlling = false;
        Navigator.release(mc);
        // A failed walk counts one more attempt for its target.
        if (nav.failed() && moveTarget != null) moveAttempts.merge(moveTarget.method_10063(), 1, Integer::sum);
        if (!nav.failed()) noSpace.clear();
        if (cleanupWalking) {
            cleanupWalking = false;
            if (nav.failed()) {
                // Nicht erreichbar: der Hilfsblock bleibt stehen.
                if (!helpers.isEmpty()) {
                    // The helper that could not be reached is the last one in the list; it stays
                    // standing.
                    helpers.remove(helpers.size() - 1);
                    leftHelpers++;
                }
            }
            setPhase(PrinterLogic.Phase.CLEANUP);
            return;
        }
        // Step 0 means the walk to the chest. Arrival moves on to opening it.
        if (restockChest != null && restockStep == 0) {
            if (nav.failed()) {
                detail = "kein Weg zur Kiste " + restockChest.label();
                restockChest = null;
                setPhase(PrinterLogic.Phase.BUILD);
            } else {
                restockStep = 1;
                setPhase(PrinterLogic.Phase.RESTOCK);
            }
            return;
        }
        // Turm: erst am Fuss angekommen, dann hochbauen.
        if (pillarTop != Integer.MIN_VALUE) {
            // At the tower base: a successful walk starts building up, a failed one drops the
            // tower.
            if (!nav.failed()) {
                setPhase(PrinterLogic.Phase.PILLAR);
                return;
            }
            pillarTop = Integer.MIN_VALUE;
        }
        setPhase(PrinterLogic.Phase.BUILD);
    }

    /* ---------------------- Hilfsbloecke ---------------------- */

    /** Ein Item aus dem Inventar, das sich als Hilfsblock eignet, oder null. */
    private static class_1792 helperItem(class_746 player) {
        Map<class_1792, Long> have = inventoryCounts(player.method_31548());
        Map<class_1792, Long> need = new HashMap<>();
        for (MaterialMath.Row<class_1792> r : SchematicManager.materials().rows()) need.put(r.key, r.remaining);

        for (String id : PrinterLogic.helperCandidates(module().printerHelperItem)) {
            class_2960 ident = class_2960.method_12829(id);
            if (ident == null || !class_7923.field_41178.method_10250(ident)) continue;
            class_1792 it = class_7923.field_41178.method_63535(ident);
            // Candidates of the chosen option come first, in their order. The first one with
            // enough stock wins.
            if (PrinterLogic.helperUsable(have.getOrDefault(it, 0L), need.getOrDefault(it, 0L))) return it;
        }
        // Only option 0 falls back to picking a block automatically.
        if (module().printerHelperItem != 0) return null;
        // Sonst der Vollblock mit dem groessten Ueberschuss, der nicht faellt und nicht leuchtet.
        class_1792 best = null;
        long bestSurplus = 0;
        for (Map.Entry<class_1792, Long> e : have.entrySet()) {
            if (!(e.getKey() instanceof class_1747 bi)) continue;
            class_2680 st = bi.method_7711().method_9564();
            // Must be a full block without a block entity, not a falling block, and not giving off
            // light.
            if (!st.method_26216() || st.method_31709() || bi.method_7711() instanceof class_2346 || st.method_26213() > 0) continue;
            // A negative remaining count is taken as no need.
            long surplus = e.getValue() - Math.max(0, need.getOrDefault(e.getKey(), 0L));
            if (surplus > bestSurplus) {
                bestSurplus = surplus;
                best = e.getKey();
            }
        }
        // Notfalls Material leihen, das nach dem Bau wieder abgebaut wird.
        if (best == null && module().printerRemoveHelpers) {
            // Loan items are only used when helpers will be removed later.
            for (String id : PrinterLogic.HELPER_LOAN_ITEMS) {
                class_2960 ident = class_2960.method_12829(id);
                if (ident != null && class_7923.field_41178.method_10250(ident)
                        && have.getOrDefault(class_7923.field_41178.method_63535(ident), 0L) > 0)
                    return class_7923.field_41178.method_63535(ident);
            }
        }
        return best;
    }

    /** Ob ein Hilfsblock einen fertigen Schema-Block traegt. */
    private static boolean supportsSchematic(class_638 w, Placement pl, class_2338 h) {
        for (class_2350 d : class_2350.values()) {
            class_2338 n = h.method_10093(d);
            int idx = pl.indexAt(n.method_10263(), n.method_10264(), n.method_10260());
            class_2680 t = idx < 0 ? null : pl.target(idx);
            class_2680 now = w.method_8320(n);
            // Only neighbours that are already built and match their target count.
            if (t == null || t.method_26215() || !matches(now, t)) continue;
            if (d == class_2350.field_11036 && now.method_26204() instanceof class_2346) return true;
            if (!now.method_26234(w, n)) return true;
        }
        return false;
    }

    /** Steht hier noch ein eigener Hilfsblock? */
    private static boolean isOwnHelper(class_2338 p) {
        class_2248 b = helperBlocks.get(p);
        // The position must still be in the list and still hold the block placed there.
        return b != null && helpers.contains(p)
                && class_310.method_1551().field_1687.method_8320(p).method_27852(b);
    }

    /**
     * Ein freier Platz fuer einen Hilfsblock: Luft oder ersetzbar, ohne Fluessigkeit,
     * nicht im Schema und nicht im Spieler.
     */
    private static boolean helperCell(class_638 w, Placement pl,
                                      class_746 player, class_2338 c) {
        class_2680 here = w.method_8320(c);
        if (!(here.method_26215() || here.method_45474()) || !here.method_26227().method_15769()) return false;
        int idx = pl.indexAt(c.method_10263(), c.method_10264(), c.method_10260());
        class_2680 t = idx < 0 ? null : pl.target(idx);
        if (t != null && !t.method_26215()) return false;
        // The cell must not overlap the player's own box.
        return !player.method_5829().method_994(new class_238(c));
    }

    /** Grund, warum kein Hilfsblock gesetzt werden konnte, fuer die Anzeige. */
    private static String helperWhy = "";

    /** Stellen, fuer die in Reichweite kein Platz fuer einen Hilfsblock war. */
    private static final Set<Long> noSpace = new HashSet<>();
    private static boolean cleanupWalking;
    /** Nach dem Aufraeumen geht es weiter (fuer den Wasser/Lava-Pass). */
    private static boolean continueAfterCleanup;
    private static boolean fluidCleanupDone;

    /** Gesetzt, solange der Printer selbst klickt. */
    private static volatile boolean acting;

    private static int eatTicks;

    /** Richtung zu dem Block, an dem dieser Block haengt, oder null fuer frei stehende Bloecke. */
    static class_2350 supportDir(class_2680 t) {
        class_2248 b = t.method_26204();
        if (t.method_28498(class_2741.field_12555))
            return switch (t.method_11654(class_2741.field_12555)) {
                case field_12475 -> class_2350.field_11033;
                case field_12473 -> class_2350.field_11036;
                default -> t.method_28498(class_2741.field_12481)
                        ? t.method_11654(class_2741.field_12481).method_10153() : null;
            };
        if ((b instanceof class_2555 || b instanceof class_2458 || b instanceof class_2399
                || b instanceof class_2551 || b instanceof class_2546 || b instanceof class_7715
                || b instanceof class_2549) && t.method_28498(class_2741.field_12481))
            return t.method_11654(class_2741.field_12481).method_10153();
        if (b instanceof class_7713 || (t.method_28498(class_2741.field_16561) && t.method_11654(class_2741.field_16561)))
            return class_2350.field_11036;
        return t.method_26216() ? null : class_2350.field_11033;
    }

    /**
     * Fuer einen nicht anklickbaren Block: erst mit Drehen versuchen, sonst einen
     * Hilfsblock in der Naehe setzen, an dem er danach haften kann.
     */
    private static Plan helperPlan(class_310 mc, class_746 player, BuildVerifier v,
                                   boolean allowHelpers, boolean count) {
        // Cleared on every call, so a stale reason is not shown.
        helperWhy = "";
        if (stuck.isEmpty()) return null;
        class_1792 item = allowHelpers ? helperItem(player) : null;
        if (allowHelpers && item == null) helperWhy = "Hilfsblöcke nötig, aber kein übriges Material (z. B. Erde, Bruchstein)";
        class_1747 bi = item instanceof class_1747 x ? x : null;
        class_1661 inv = player.method_31548();
        int slot = bi == null ? -1 : findSlot(inv, item);
        class_638 w = mc.field_1687;
        Placement pl = v.placement();
        class_243 eye = player.method_33571();
        double range = range(player);
        class_2680 helperState = bi == null ? null : bi.method_7711().method_9564();

        for (class_2338 t : stuck) {
            long tk = t.method_10063();
            int ti = pl.indexAt(t.method_10263(), t.method_10264(), t.method_10260());
            class_2680 ts = ti < 0 ? null : pl.target(ti);
            // With rotation enabled, a new look direction is tried first, before any helper block.
            if (ts != null && module().printerRotate
                    && !fluidTarget(ts) && Materials.item(ts) instanceof class_1747 tb) {
                int tslot = findSlot(inv, tb);
                if (tslot >= 0) {
                    class_2680 here = w.method_8320(t);
                    boolean grow = here.method_26204() == ts.method_26204();
                    Click direct = findClick(mc, player, w, t, ts, inv.method_5438(tslot), tb, grow, eye, range, true);
                    if (direct != null) return new Plan(t, ts, direct.hit, tb, tslot, false, direct.yaw, direct.pitch);
                }
            }
            // Without a helper slot, with no space found before, or after 8 tries, this target
            // gets no helper.
            if (slot < 0 || noSpace.contains(tk) || helperAttempts.getOrDefault(tk, 0) >= 8) continue;
            // Zuerst dort suchen, wo der Block haften muss.
            Plan found = null;
            class_2350 sd = ts == null ? null : supportDir(ts);
            class_2338 seed = sd == null ? null : t.method_10093(sd);
            // First search from the side the target must hang on, if that cell is in range and
            // free.
            if (seed != null && eye.method_1025(class_243.method_24953(seed)) <= range * range
                    && helperCell(w, pl, player, seed)) {
                found = helperBfs(mc, player, w, pl, t, seed, helperState, inv, slot, bi, item, eye, range);
            }
            if (found == null) found = helperBfs(mc, player, w, pl, t, null, helperState, inv, slot, bi, item, eye, range);
            if (found != null) {
                // Only counted in auto mode, and only for hotbar slots. A slot outside the hotbar
                // is first swapped in by execute.
                if (count && slot < 9) helperAttempts.merge(tk, 1, Integer::sum);
                return found;
            }
            helperWhy = "kein Platz für einen Hilfsblock in Reichweite - näher herangehen";
            // Remembered as "no space" only in auto mode. watchdog and a successful walk clear it.
            if (count) noSpace.add(tk);
        }
        return null;
    }

    /** Breitensuche um den Zielblock nach der naechsten setzbaren Stelle fuer einen Hilfsblock. */
    private static Plan helperBfs(class_310 mc, class_746 player, class_638 w,
                                  Placement pl, class_2338 t,
                                  class_2338 seed, class_2680 helperState,
                                  class_1661 inv, int slot, class_1747 bi,
                                  class_1792 item, class_243 eye, double range) {
        ArrayDeque<class_2338> queue = new ArrayDeque<>();
        Map<class_2338, Integer> depth = new HashMap<>();
        // The target itself is at depth 0. It blocks revisits but is never tried as a helper cell.
        depth.put(t, 0);
        if (seed != null) {
            queue.add(seed);
            depth.put(seed, 1);
        } else queue.add(t);
        while (!queue.isEmpty()) {
            class_2338 c = queue.poll();
            int d = depth.get(c);
            if (d > 0) {
                // anyState makes tryHits compare only the block, not its state. finally restores
                // it even when the search throws.
                anyState = true;
                Click click;
                try {
                    click = findClick(mc, player, w, c, helperState, inv.method_5438(slot), bi, false, eye, range, false);
                } finally {
                    anyState = false;
                }
                if (click != null) return new Plan(c, helperState, click.hit, item, slot, true, Float.NaN, Float.NaN);
            }
            // Spreads at most 6 steps from the start.
            if (d >= 6) continue;
            for (class_2350 dir : class_2350.values()) {
                class_2338 n = c.method_10093(dir);
                if (depth.containsKey(n) || eye.method_1025(class_243.method_24953(n)) > range * range) continue;
                if (!helperCell(w, pl, player, n)) continue;
                depth.put(n, d + 1);
                queue.add(n);
            }
        }
        return null;
    }

    private static void pillarTick(class_310 mc, class_746 player, SchematicModule m) {
        class_2338 feet = player.method_24515();
        // 960 ticks (48 seconds) limit the whole tower.
        if (feet.method_10264() >= pillarTop || tick - phaseAt > 960) {
            Navigator.release(mc);
            controlling = false;
            pillarTop = Integer.MIN_VALUE;
            setPhase(PrinterLogic.Phase.BUILD);
            return;
        }
        class_1792 item = helperItem(player);
        int slot = item == null ? -1 : findSlot(player.method_31548(), item);
        if (slot < 0) {
            Navigator.release(mc);
            pillarTop = Integer.MIN_VALUE;
            if (moveTarget != null) giveUp.add(moveTarget.method_10063());
            detail = "kein Hilfsblock-Material";
            setPhase(PrinterLogic.Phase.BUILD);
            return;
        }
        controlling = true;
        // Nach unten schauen, springen und im Sprung unter sich setzen.
        player.method_36457(90);
        if (player.method_24828()) {
            pillarBase = feet;
            // Jumps only once nothing is pending, so the block below is confirmed first.
            Navigator.drive(mc, false, pending.isEmpty());
            return;
        }
        Navigator.drive(mc, false, false);
        // Places only once the feet are at least 1.05 above the stored base, and only while that
        // cell is still empty.
        if (pillarBase == null || !limiter.ready(tick) || player.method_23318() < pillarBase.method_10264() + 1.05
                || !mc.field_1687.method_8320(pillarBase).method_26215()) return;
        class_1747 bi = (class_1747) item;
        // Clicks the top face of the block under the base cell.
        class_3965 hit = new class_3965(new class_243(pillarBase.method_10263() + 0.5, pillarBase.method_10264(), pillarBase.method_10260() + 0.5),
                class_2350.field_11036, pillarBase.method_10074(), false);
        execute(mc, player, SchematicManager.verifier(), new Plan(pillarBase, bi.method_7711().method_9564(), hit,
                item, slot, true, Float.NaN, Float.NaN), m);
    }

    /** Vom eigenen Hilfsblock herunter, indem er unter den Fuessen abgebaut wird. */
    private static void descendTick(class_310 mc, class_746 player) {
        class_2338 below = player.method_24515().method_10074();
        // Breaks only while standing on the ground.
        if (!player.method_24828()) return;
        if (!isOwnHelper(below)) {
            setPhase(PrinterLogic.Phase.BUILD);
            return;
        }
        if (breakTick(mc, player, below)) helpers.remove(below);
    }

    /** Baut die eigenen Hilfsbloecke in umgekehrter Reihenfolge wieder ab. */
    private static void cleanupTick(class_310 mc, class_746 player, BuildVerifier v) {
        class_638 w = mc.field_1687;
        Placement pl = v.placement();
        // Verschwundene oder ersetzte Hilfsbloecke ueberspringen; tragende bleiben stehen.
        while (!helpers.isEmpty()) {
            // Works from the end of the list, the newest helper first.
            class_2338 h = helpers.get(helpers.size() - 1);
            int idx = pl.indexAt(h.method_10263(), h.method_10264(), h.method_10260());
            class_2680 t = idx < 0 ? null : pl.target(idx);
            class_2248 hb = helperBlocks.get(h);
            // Entries whose block is gone or replaced are dropped, and so are entries at a
            // schematic cell that is not air.
            if (!(hb != null && w.method_8320(h).method_27852(hb)) || (t != null && !t.method_26215())) {
                helpers.remove(helpers.size() - 1);
                continue;
            }
            // The first helper that carries nothing stops the loop and is broken below. Helpers
            // that carry finished blocks stay standing and are counted.
            if (!supportsSchematic(w, pl, h)) break;
            leftHelpers++;
            helpers.remove(helpers.size() - 1);
        }
        if (helpers.isEmpty()) {
            releaseControl(mc);
            if (continueAfterCleanup) {
                continueAfterCleanup = false;
                setPhase(PrinterLogic.Phase.BUILD);
                return;
            }
            PrinterLogic.Reason r = endReason == null ? PrinterLogic.Reason.FINISHED : endReason;
            endReason = null;
            stop(r, endText + (leftHelpers > 0 ? " · " + leftHelpers + " Hilfsblöcke blieben stehen" : ""));
            return;
        }
        class_2338 h = helpers.get(helpers.size() - 1);
        double r = reach(player);
        // Within reach it is broken in place. Otherwise the player walks there first.
        if (player.method_33571().method_1025(class_243.method_24953(h)) <= r * r) {
            if (breakTick(mc, player, h)) helpers.remove(helpers.size() - 1);
            return;
        }
        class_243 hc = class_243.method_24953(h);
        double r2 = r * r;
        // The stand must be in reach and must not be the helper itself.
        if (nav.start(mc, s -> hc.method_1028(s.method_10263() + 0.5, s.method_10264() + 1.62, s.method_10260() + 0.5) <= r2
                && !s.method_10074().equals(h), h)) {
            controlling = true;
            cleanupWalking = true;
            setPhase(PrinterLogic.Phase.MOVE);
        } else {
            // Kein Weg dahin: der Block bleibt stehen.
            helpers.remove(helpers.size() - 1);
            leftHelpers++;
        }
    }

    /** Baut einen Block ab; true, sobald er weg ist oder aufgegeben wurde. */
    private static boolean breakTick(class_310 mc, class_746 player, class_2338 pos) {
        class_638 w = mc.field_1687;
        class_2680 st = w.method_8320(pos);
        if (st.method_26215()) {
            breaking = null;
            return true;
        }
        class_243 eye = player.method_33571();
        class_243 c = class_243.method_24953(pos);
        class_2350 side = class_2350.method_10142(eye.field_1352 - c.field_1352, eye.field_1351 - c.field_1351, eye.field_1350 - c.field_1350);
        lookAt(player, c);
        controlling = true;
        acting = true;
        try {
            // The same position continues the break. A new position starts a fresh one.
            if (breaking != null && breaking.equals(pos)) {
                mc.field_1761.method_2902(pos, side);
            } else {
                if (selectTool(mc, player, st)) return false; // Werkzeug erst im naechsten Tick in der Hand
                breaking = pos;
                breakStart = tick;
                mc.field_1761.method_2910(pos, side);
            }
        } finally {
            acting = false;
        }
        player.method_6104(class_1268.field_5808);
        // Nach 20 Sekunden aufgeben.
        if (tick - breakStart > 400) {
            breaking = null;
            mc.field_1761.method_2925();
            // Only helper removals count towards leftHelpers. A wrong block being fixed does not.
            if (fixPos == null) leftHelpers++;
            return true;
        }
        return false;
    }

    public static boolean acting() {
        return acting;
    }

    /** Ob die Hand gerade einen eigenen Abbau haelt. */
    public static boolean holdsBreaking() {
        // Only breaks that belong to cleanup, descent or fixing a wrong block.
        return breaking != null && (phase == PrinterLogic.Phase.CLEANUP
                || phase == PrinterLogic.Phase.DESCEND || fixPos != null);
    }

    /**
     * The hotbar slot held before eating, -1 when there is none to restore.
     */
    private static int eatSlotBefore = -1;

    /** Anzahl Suchen mit Drehen je Durchgang, begrenzt. */
    private static int rotationTries;

    public static volatile boolean creativePaste;

    /**
     * The tick of the last creative supply. creativeSupply allows one per tick.
     */
    private static long lastCreativeGive;

    /** Beim Hilfsblock zaehlt nur der Block, nicht der genaue Zustand. */
    private static boolean anyState;

    /** Isst, wenn der Hunger zu gross wird. */
    private static boolean eatTick(class_310 mc, class_746 player) {
        int food = player.method_7344().method_7586();
        class_1661 inv = player.method_31548();
        // Holds the use key for up to 40 ticks.
        if (eatTicks > 0) {
            eatTicks--;
            class_1799 held = inv.method_5438(inv.method_67532());
            // Stops early when food is full or the held item is no longer food, and then restores
            // the old slot.
            if (eatTicks == 0 || !held.method_57826(class_9334.field_50075) || food >= 20) {
                mc.field_1690.field_1904.method_23481(false);
                eatTicks = 0;
                if (eatSlotBefore >= 0) {
                    inv.method_61496(eatSlotBefore);
                    eatSlotBefore = -1;
                }
                return false;
            }
            mc.field_1690.field_1904.method_23481(true);
            detail = "isst ...";
            return true;
        }
        // Hungry below 14 food, or below 18 while health is not full.
        boolean hungry = food < 14 || food < 18 && player.method_6032() < player.method_6063();
        if (!hungry) return false;
        int best = -1;
        int bestVal = 0;
        for (int i = 0; i < 36; i++) {
            class_1799 st = inv.method_5438(i);
            class_4174 fp = st.method_58694(class_9334.field_50075);
            if (fp == null) continue;
            // These five items are never picked.
            if (st.method_7909() == class_1802.field_8511 || st.method_7909() == class_1802.field_8680
                    || st.method_7909() == class_1802.field_8635 || st.method_7909() == class_1802.field_8323
                    || st.method_7909() == class_1802.field_8233) continue;
            // Nutrition 6 scores 65 in the hotbar and 60 in the main inventory.
            int val = fp.comp_2491() * 10 + (i < 9 ? 5 : 0); // Hotbar leicht bevorzugt
            if (val > bestVal) {
                bestVal = val;
                best = i;
            }
        }
        if (best < 0) return false;
        releaseControl(mc);
        // Main inventory food is swapped into the selected hotbar slot. There is no slot to
        // restore afterwards.
        if (best >= 9) {
            mc.field_1761.method_2906(player.field_7498.field_7763, best, inv.method_67532(),
                    class_1713.field_7791, player);
        } else {
            eatSlotBefore = inv.method_67532();
            inv.method_61496(best);
        }
        // Eating starts on the next call, which holds the use key.
        eatTicks = 40;
        detail = "isst ...";
        return true;
    }

    /**
     * Bestes Werkzeug in die Hand, aus dem Hauptinventar per Tausch.
     * true, wenn getauscht wurde und erst im naechsten Tick abgebaut werden soll.
     */
    private static boolean selectTool(class_310 mc, class_746 player, class_2680 st) {
        class_1661 inv = player.method_31548();
        int best = -1;
        // A tool must mine faster than bare hands to be chosen.
        float speed = 1.0001F; // nur besser als nackte Haende zaehlt
        for (int i = 0; i < 36; i++) {
            class_1799 it = inv.method_5438(i);
            // Skips damageable items with 3 or less durability left.
            if (it.method_7960() || it.method_7963() && it.method_7936() - it.method_7919() <= 3) continue;
            float sp = it.method_7924(st);
            // A tool that can harvest a block which needs the right tool always beats a faster one
            // that can't.
            if (st.method_29291() && it.method_7951(st)) sp += 1000;
            // A main inventory slot needs to be 0.01 faster to beat a hotbar slot, since it costs
            // a swap.
            if (sp > speed + (i >= 9 ? 0.01F : 0)) {
                speed = sp;
                best = i;
            }
        }
        if (best < 0) return false;
        if (best < 9) {
            inv.method_61496(best);
            return false;
        }
        // The printer slot is left alone, so building material stays in place.
        int printer = Math.max(0, Math.min(8, Math.round(module().printerSlot) - 1));
        int toolSlot = -1;
        for (int i = 0; i < 9; i++) {
            if (i != printer && inv.method_5438(i).method_7960()) {
                toolSlot = i;
                break;
            }
        }
        // With no empty slot, the slot after the printer slot is used. printerSlot 9 (index 8)
        // gives slot 0.
        if (toolSlot < 0) toolSlot = (printer + 1) % 9;
        mc.field_1761.method_2906(player.field_7498.field_7763, best, toolSlot, class_1713.field_7791, player);
        inv.method_61496(toolSlot);
        return true;
    }

    private static void lookAt(class_746 player, class_243 c) {
        class_243 eye = player.method_33571();
        double dx = c.field_1352 - eye.field_1352, dy = c.field_1351 - eye.field_1351, dz = c.field_1350 - eye.field_1350;
        double hd = Math.sqrt(dx * dx + dz * dz);
        player.method_36456((float) (class_3532.method_15349(dz, dx) * 57.29577951308232) - 90.0F);
        player.method_36457((float) -(class_3532.method_15349(dy, hd) * 57.29577951308232));
    }

    /** Naechste nutzbare Kiste mit fehlendem Material; eine vollere Kiste darf etwas weiter weg sein. */
    private static ChestSelection restockSource(class_310 mc) {
        class_746 player = mc.field_1724;
        Map<class_1792, Long> have = inventoryCounts(player.method_31548());
        ChestSelection best = null;
        double bestD = Double.MAX_VALUE;
        for (ChestSelection c : SchematicManager.chests()) {
            // Skips chests that are disabled, have no position, are in another world, or were
            // already tried.
            if (!c.enabled || c.pos == null || !c.sameWorld(mc) || restockTried.contains(c.pos.method_10063()))
                continue;
            boolean useful = false;
            for (MaterialMath.Row<class_1792> r : SchematicManager.materials().rows()) {
                // A chest is useful when it holds at least one item that is still short.
                if (r.remaining > have.getOrDefault(r.key, 0L) && c.count(r.key) > 0) {
                    useful = true;
                    break;
                }
            }
            if (!useful) continue;
            long gain = 0;
            for (MaterialMath.Row<class_1792> r : SchematicManager.materials().rows()) {
                long need = r.remaining - have.getOrDefault(r.key, 0L);
                if (need > 0) gain += Math.min(need, c.count(r.key));
            }
            double d = player.method_33571().method_1025(class_243.method_24953(c.pos));
            // The gain shortens the distance by one block per 24 items, at most 48. 480 useful
            // items give a 20-block head start.
            d = Math.sqrt(d) - Math.min(48, gain / 24.0);
            if (d < bestD) {
                bestD = d;
                best = c;
            }
        }
        return best;
    }

    private static void startRestock(class_310 mc, ChestSelection c) {
        restockChest = c;
        restockStep = 0;
        // Marked as tried at once, so a chest that can't be reached is not picked again.
        restockTried.add(c.pos.method_10063());
        class_243 cc = class_243.method_24953(c.pos);
        double r = reach(mc.field_1724);
        double r2 = r * r;
        // Kiste schon in Reichweite: direkt oeffnen.
        if (cc.method_1025(mc.field_1724.method_33571()) <= r2) {
            restockStep = 1;
            setPhase(PrinterLogic.Phase.RESTOCK);
        } else if (nav.start(mc, s -> cc.method_1028(s.method_10263() + 0.5, s.method_10264() + 1.62, s.method_10260() + 0.5) <= r2, c.pos)) {
            controlling = true;
            moveTarget = null;
            setPhase(PrinterLogic.Phase.MOVE);
            detail = "zur Kiste " + c.label();
        } else {
            restockChest = null;
            detail = "kein Weg zur Kiste " + c.label();
        }
    }

    /** Kiste oeffnen, Sachen holen, schliessen. */
    private static void restockTick(class_310 mc, class_746 player, SchematicModule m) {
        ChestSelection c = restockChest;
        if (c == null) {
            setPhase(PrinterLogic.Phase.BUILD);
            return;
        }
        switch (restockStep) {
            case 1 -> {
                // Waits while another screen is open.
                if (mc.field_1755 != null) return;
                class_243 cc = class_243.method_24953(c.pos);
                class_243 eye = player.method_33571();
                class_2350 side = class_2350.method_10142(eye.field_1352 - cc.field_1352, eye.field_1351 - cc.field_1351, eye.field_1350 - cc.field_1350);
                lookAt(player, cc);
                class_243 hitPos = cc.method_1031(side.method_10148() * 0.5, side.method_10164() * 0.5, side.method_10165() * 0.5);
                SchematicManager.noteUsed(c.pos);
                boolean sneak = player.method_5715();
                acting = true;
                class_1269 r;
                try {
                    r = mc.field_1761.method_2896(player, class_1268.field_5808,
                            new class_3965(hitPos, side, c.pos, false));
                } finally {
                    acting = false;
                }
                // Swings the hand only when the click was accepted.
                if (r.method_23665()) player.method_6104(class_1268.field_5808);
                restockStep = 2;
                // Starts the 40-tick wait for the chest screen.
                phaseAt = tick;
                detail = sneak ? "" : "öffnet " + c.title;
            }
            case 2 -> {
                if (mc.field_1755 instanceof class_465<?> hs && ChestSelection.isContainer(hs.method_17577())) {
                    ChestFetcher.start(mc, hs);
                    restockStep = 3;
                    phaseAt = tick;
                } else if (tick - phaseAt > 40) {
                    detail = "Kiste ging nicht auf";
                    restockChest = null;
                    setPhase(PrinterLogic.Phase.BUILD);
                }
            }
            case 3 -> {
                detail = ChestFetcher.status();
                // Fetching ends when ChestFetcher is done or after 600 ticks.
                if (!ChestFetcher.active() || tick - phaseAt > 600) restockStep = 4;
            }
            default -> {
                if (mc.field_1755 instanceof class_465)
                    player.method_7346();
                restockChest = null;
                restockStep = 0;
                // Forces a new target scan, since the stock has changed.
                nextTargetScan = 0;
                SchematicManager.refreshMaterials();
                setPhase(PrinterLogic.Phase.BUILD);
            }
        }
    }

    private static int remainingTotal(BuildVerifier v) {
        // Statuses 3 and 4 count as done.
        return v.total() - v.count((byte) 4) - v.count((byte) 3);
    }

    /** Uebersprungene Bloecke nochmal angehen, solange sich seit dem letzten Versuch etwas getan hat. */
    private static boolean retrySkipped() {
        int progress = placed + helpers.size();
        // The first round always runs. Later rounds need progress since the previous round, and
        // there are at most 12 rounds.
        if (progress == giveUpMark && retryRounds > 0 || retryRounds >= 12) return false;
        giveUpMark = progress;
        retryRounds++;
        giveUp.clear();
        moveAttempts.clear();
        helperAttempts.clear();
        noSpace.clear();
        failures.reset();
        nextTargetScan = 0;
        detail = "versucht übersprungene Blöcke nochmal";
        return true;
    }

    private static String missingText() {
        Set<class_1792> list = new LinkedHashSet<>(missingNearby.keySet());
        // With nothing missing nearby, it lists schematic materials the inventory has none of.
        if (list.isEmpty() && class_310.method_1551().field_1724 != null) {
            Map<class_1792, Long> have = inventoryCounts(class_310.method_1551().field_1724.method_31548());
            for (MaterialMath.Row<class_1792> r : SchematicManager.materials().rows()) {
                if (r.remaining > 0 && have.getOrDefault(r.key, 0L) <= 0) list.add(r.key);
            }
        }
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (class_1792 it : list) {
            if (n++ > 0) sb.append(", ");
            // At most three names. A fourth item adds ", ..." instead.
            if (n > 3) {
                sb.append("...");
                break;
            }
            sb.append(Materials.name(it));
        }
        return sb.toString();
    }

    private static void execute(class_310 mc, class_746 player, BuildVerifier v,
                                Plan p, SchematicModule m) {
        class_1661 inv = player.method_31548();
        int interval = PrinterLogic.boostInterval(effectiveBps(m));
        // Material ausserhalb der Hotbar erst in die Hotbar tauschen; geklickt wird spaeter.
        if (p.slot >= 9) {
            int hotbar = swapSlot(inv, m);
            mc.field_1761.method_2906(player.field_7498.field_7763, p.slot, hotbar,
                    class_1713.field_7791, player);
            inv.method_61496(hotbar);
            // The swap uses up this limiter slot. The click follows on a later call.
            limiter.used(tick, interval);
            return;
        }
        if (inv.method_67532() != p.slot) inv.method_61496(p.slot);
        // Waits until the swapped item is really in hand.
        if (!inv.method_7391().method_31574(p.item)) return;

        boolean bucket = p.item == class_1802.field_8705 || p.item == class_1802.field_8187;
        // Ein Eimer wirkt in Blickrichtung, also erst genau hindrehen.
        if (bucket) {
            // A bucket acts where the player looks, so it turns until within 0.5° on both axes.
            if (Math.abs(class_3532.method_15393(player.method_36454() - p.yaw)) > 0.5f
                    || Math.abs(player.method_36455() - p.pitch) > 0.5f) {
                turnSmooth(player, p.yaw, p.pitch);
                return;
            }
        } else if (m.printerHuman) {
            class_3965 click = humanAim(mc, player, p);
            if (click == null) return;
            // The aim is done; the next target starts a new aim.
            aimKey = Long.MIN_VALUE;
            // The plan now carries the real hit without a rotation, so no silent rotation is
            // applied.
            p = new Plan(p.pos, p.target, click, p.item, p.slot, p.helper, Float.NaN, Float.NaN);
        } else if (p.rotate() && m.printerSilentRotate) {
            silentLook(mc, player, p.yaw, p.pitch);
        } else if (p.rotate()) {
            turnSmooth(player, p.yaw, p.pitch);
            return;
        }
        acting = true;
        class_1269 r;
        try {
            // Placement prediction reads the player's rotation. It is set to the planned one for
            // the call and restored in finally.
            if (!bucket && p.rotate() && m.printerSilentRotate) {
                // Fuer die Platziervorhersage kurz die geplante Drehung setzen, danach zuruecksetzen.
                float oy = player.method_36454(), op = player.method_36455();
                player.method_36456(p.yaw);
                player.method_36457(p.pitch);
                try {
                    r = mc.field_1761.method_2896(player, class_1268.field_5808, p.hit);
                } finally {
                    player.method_36456(oy);
                    player.method_36457(op);
                }
            } else {
                r = bucket
                        ? mc.field_1761.method_2919(player, class_1268.field_5808)
                        : mc.field_1761.method_2896(player, class_1268.field_5808, p.hit);
            }
        } finally {
            acting = false;
        }
        limiter.used(tick, interval);
        // A click the game accepted only counts as placed once checkPending sees the block.
        if (r.method_23665()) {
            player.method_6104(class_1268.field_5808);
            pending.add(new Pending(p.pos, p.target, tick, p.helper));
            lastItem = p.item;
            if (p.helper && p.item instanceof class_1747 bi) helperBlock = bi.method_7711();
        } else if (failures.failed(p.pos.method_10063())) {
            stop(PrinterLogic.Reason.REJECTED, "");
        }
    }

    /** Prueft gesetzte Bloecke nach, sobald der Server sie bestaetigt hat oder nach zehn Ticks. */
    private static void checkPending(class_310 mc) {
        class_638 w = mc.field_1687;
        for (Iterator<Pending> it = pending.iterator(); it.hasNext(); ) {
            Pending p = it.next();
            class_2680 now = w.method_8320(p.pos);
            // Helpers compare only the block. Schematic blocks use matches().
            boolean okNow = p.helper ? now.method_26204() == p.target.method_26204() : matches(now, p.target);
            // A matching block is confirmed after 1 tick. A block that does not match gets 10
            // ticks before it counts as failed.
            if (tick - p.at < (okNow ? 1 : 10)) continue;
            it.remove();
            BuildVerifier v = SchematicManager.verifier();
            // The verifier rechecks this position before the result is counted.
            if (v != null) v.recheck(w, p.pos);
            boolean ok = p.helper ? now.method_26204() == p.target.method_26204() : matches(now, p.target);
            if (ok) {
                failures.succeeded();
                if (p.helper) {
                    helpers.add(p.pos);
                    helperBlocks.put(p.pos, p.target.method_26204());
                }
                else {
                    placed++;
                    noteDone(p.pos);
                    // Progress lets chests that were tried before be used again.
                    restockTried.clear();
                }
            } else if (failures.failed(p.pos.method_10063())) {
                stop(PrinterLogic.Reason.REJECTED, "z. B. bei " + p.pos.method_23854());
                return;
            }
        }
    }

    private static void assist(class_310 mc, BuildVerifier v, Plan p) {
        if (p == null && module().printerHelpers && !stuck.isEmpty()) {
            Plan h = helperPlan(mc, mc.field_1724, v, true, false);
            if (h != null) {
                hintPos = h.pos;
                hintItem = h.item;
                detail = h.helper ? "Hilfsblock (" + Materials.name(h.item) + ") hier setzen: " + h.pos.method_23854()
                        : "anders hinschauen für " + Materials.name(h.item) + " bei " + h.pos.method_23854();
                // A helper hint stays the plan. A rotation hint is shown as text only.
                p = h.helper ? h : null;
                if (p == null) return;
            } else if (!helperWhy.isEmpty()) {
                detail = helperWhy;
                return;
            }
        }
        if (p == null) {
            detail = !missingNearby.isEmpty()
                    ? "Material fehlt hier: " + missingText() + " - geh zu anderen Blöcken (selbst laufen: Modus „Automatisch“)"
                    : notOrientable > 0 ? "anders hinstellen/umschauen für die nächsten Blöcke" : "nichts in Reichweite";
            return;
        }
        if (!p.helper) detail = "nächster Block: " + Materials.name(p.item) + " bei " + p.pos.method_23854();
        // Komfort: den passenden Hotbar-Slot waehlen, wenn man auf die Stelle schaut.
        if (module().printerAutoSelect && p.slot >= 0 && p.slot < 9) {
            // Selects the slot only when looking at the target cell or at a face next to it.
            if (mc.field_1765 instanceof class_3965 hit
                    && hit.method_17783() == class_239.class_240.field_1332
                    && (hit.method_17777().method_10093(hit.method_17780()).equals(p.pos) || hit.method_17777().equals(p.pos)))
                mc.field_1724.method_31548().method_61496(p.slot);
        }
    }

    private static Plan search(class_310 mc, BuildVerifier v, boolean auto) {
        return search(mc, v, auto, false);
    }

    /** Wasser oder Lava, gesetzt mit dem Eimer. */
    static boolean fluidTarget(class_2680 t) {
        class_1792 it = Materials.item(t);
        return it == class_1802.field_8705 || it == class_1802.field_8187;
    }

    /**
     * Naechster setzbarer Block in Reichweite. Sammelt nebenbei fehlendes Material,
     * nicht anklickbare und falsche Bloecke.
     */
    private static Plan search(class_310 mc, BuildVerifier v, boolean auto, boolean fluids) {
        // Every call rebuilds these outputs from scratch. Callers read them right after.
        missingNearby.clear();
        stuck.clear();
        wrongNear.clear();
        notOrientable = 0;
        wrongBlocks = 0;
        hintPos = null;
        hintItem = null;

        class_746 player = mc.field_1724;
        class_638 w = mc.field_1687;
        Placement pl = v.placement();
        double range = range(player);
        class_243 eye = player.method_33571();

        class_2338 center = player.method_24515();
        // The cube reaches one block past range. Distance filters it further below.
        int r = (int) Math.ceil(range) + 1;
        class_2338.class_2339 pos = new class_2338.class_2339();
        List<long[]> cand = new ArrayList<>();

        for (int dy = -r; dy <= r; dy++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    pos.method_10103(center.method_10263() + dx, center.method_10264() + dy, center.method_10260() + dz);
                    int idx = pl.indexAt(pos.method_10263(), pos.method_10264(), pos.method_10260());
                    if (idx < 0) continue;
                    class_2680 target = pl.target(idx);
                    if (target == null || target.method_26215()) continue;
                    if (!SchematicManager.layerVisible(pl.schematic.y(idx))) continue;
                    if (!inMyArea(pl.schematic.y(idx))) continue;
                    double d2 = eye.method_1028(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
                    // Candidates up to range + 1 are kept, so stuck and missing blocks just
                    // outside reach still show.
                    if (d2 > (range + 1) * (range + 1)) continue;
                    long key = pos.method_10063();
                    // Skip lists apply only in auto mode. Assist always shows everything.
                    if (auto && (failures.skip(key) || giveUp.contains(key) || sightBlocked(key))) continue;
                    // Kosten: Abstand, Materialwechsel und wie weit man sich drehen muss.
                    double bx = pos.method_10263() + 0.5 - eye.field_1352, bz = pos.method_10260() + 0.5 - eye.field_1350;
                    double ang = Math.abs(class_3532.method_15393(
                            (float) (class_3532.method_15349(bz, bx) * 57.29577951308232) - 90.0F - player.method_36454()));
                    // The turn penalty grows with the square of the angle. A target 90° to the
                    // side adds 0.25 × 6 = 1.5.
                    double cost = d2 + typeCost(target) + (ang / 180.0) * (ang / 180.0) * 6.0;
                    // Doubles are kept as raw bits so each candidate fits in one long array.
                    cand.add(new long[] {key, Double.doubleToRawLongBits(d2),
                            Double.doubleToRawLongBits(cost)});
                }
            }
        }

        // At most 6 rotation searches per call, since each one tries up to 14 rotations.
        rotationTries = 0;
        cand.sort((a, b) -> PrinterLogic.order(class_2338.method_10071(a[0]),
                Double.longBitsToDouble(a[2]), class_2338.method_10071(b[0]), Double.longBitsToDouble(b[2])));

        class_1661 inv = player.method_31548();
        for (long[] c : cand) {
            class_2338 p = class_2338.method_10092(c[0]);
            if (isPending(p)) continue;
            int idx = pl.indexAt(p.method_10263(), p.method_10264(), p.method_10260());
            class_2680 target = pl.target(idx);
            class_2680 actual = w.method_8320(p);

            boolean grow = false;
            if (matches(actual, target)) continue;
            // Nur im aktuellen Band bauen.
            if (auto && module().printerBands && module().printerMove && p.method_10264() > bandTop(mc, v)) continue;
            if (actual.method_26204() == target.method_26204()) {
                // Gleicher Block mit zu wenig Stueck (z. B. Kerzen): nachsetzen.
                if (Materials.count(target) <= Materials.count(actual)) continue;
                grow = true;
            } else if (!actual.method_26215() && !actual.method_45474()) {
                // Ein falscher Block steht hier.
                wrongBlocks++;
                // Only up to 8 wrong blocks within range are collected. Blocks skipped before, own
                // helpers and blocks that can't be broken are left out.
                if (auto && wrongNear.size() < 8 && !wrongSkip.contains(c[0])
                        && !isOwnHelper(p)
                        && actual.method_26214(w, p) >= 0 // nicht unzerstoerbar
                        && Double.longBitsToDouble(c[1]) <= range * range) wrongNear.add(p.method_10062());
                continue;
            }
            class_1792 item = Materials.item(target);
            if (fluidTarget(target) != fluids) continue;
            if (fluids) {
                boolean flowing = !actual.method_26227().method_15769() && !actual.method_26227().method_15771();
                if (!(actual.method_26215() || flowing || actual.method_45474() && actual.method_26227().method_15769())) continue;
                int bslot = findSlot(inv, item);
                if (bslot < 0) bslot = creativeSupply(mc, player, inv, item);
                // -2 means this tick's creative supply is already used.
                if (bslot == -2) continue;
                if (bslot < 0) { missingNearby.merge(item, 1, Integer::sum); continue; }
                Plan fp = bucketPlan(mc, player, w, p, target, item, bslot, eye, range);
                if (fp != null) {
                    hintPos = p;
                    hintItem = item;
                    return fp;
                }
                // At most 16 stuck blocks, and only those inside range.
                if (stuck.size() < 16 && Double.longBitsToDouble(c[1]) <= range * range) stuck.add(p.method_10062());
                continue;
            }
            if (item == class_1802.field_8162 || !(item instanceof class_1747 bi)) continue;
            int slot = findSlot(inv, item);
            if (slot < 0) slot = creativeSupply(mc, player, inv, item);
            if (slot == -2) continue;
            if (slot < 0) {
                missingNearby.merge(item, 1, Integer::sum);
                continue;
            }
            // Nicht in den eigenen Koerper bauen.
            if (auto && player.method_5829().method_994(new class_238(p))) continue;
            // Die eigene Saeule darueber wird beim Hochbauen gesetzt, nicht hier.
            if (auto && module().printerBands && p.method_10263() == center.method_10263() && p.method_10260() == center.method_10260()
                    && p.method_10264() > center.method_10264() && p.method_10264() <= center.method_10264() + 3
                    && pillarable(target)) continue;
            if (gravityWaits(w, pl, p, target)) continue;

            // Rotation is tried only in auto mode, with the option on, and while under the cap.
            boolean rotate = auto && module().printerRotate && rotationTries < 6;
            class_3965 unusedHit = null;
            Click click = findClick(mc, player, w, p, target, inv.method_5438(slot), bi, grow, eye,
                    range, rotate);
            if (rotate) rotationTries++;
            if (click == null) {
                notOrientable++;
                if (stuck.size() < 16 && Double.longBitsToDouble(c[1]) <= range * range) stuck.add(p.method_10062());
                continue;
            }
            hintPos = p;
            hintItem = item;
            return new Plan(p, target, click.hit, item, slot, false, click.yaw, click.pitch);
        }
        return null;
    }

    /** Eimer-Klick auf die Seite eines festen Nachbarn, mit Sichtpruefung. */
    private static Plan bucketPlan(class_310 mc, class_746 player, class_638 w,
                                   class_2338 p, class_2680 target, class_1792 item, int slot,
                                   class_243 eye, double range) {
        for (class_2350 d : class_2350.values()) {
            class_2338 n = p.method_10093(d);
            class_2680 ns = w.method_8320(n);
            // Needs a solid, dry neighbour.
            if (ns.method_26215() || ns.method_45474() || !ns.method_26227().method_15769()) continue;
            if (interactive(w, n, ns)) continue;
            // Wasser wuerde in einen wasserfuellbaren Block laufen statt davor.
            if (item == class_1802.field_8705 && ns.method_28498(class_2741.field_12508)) continue;
            class_2350 side = d.method_10153();
            class_243 hp = facePoint(n, side, 0.5);
            if (eye.method_1025(hp) > range * range) continue;
            class_243 dir = hp.method_1020(eye);
            // The ray ends 0.05 past the face point, so it really reaches the face.
            class_243 end = eye.method_1019(dir.method_1021(1 + 0.05 / Math.max(0.1, dir.method_1033())));
            class_3965 ray = w.method_17742(new class_3959(eye, end,
                    class_3959.class_3960.field_17559,
                    class_3959.class_242.field_1348, player));
            // The plan is only valid if the ray hits exactly this neighbour on this side.
            if (ray.method_17783() != class_239.class_240.field_1332 || !ray.method_17777().equals(n)
                    || ray.method_17780() != side) continue;
            double hd = Math.sqrt(dir.field_1352 * dir.field_1352 + dir.field_1350 * dir.field_1350);
            float yaw = class_3532.method_15393((float) (class_3532.method_15349(dir.field_1350, dir.field_1352) * 57.29577951308232) - 90.0F);
            float pitch = (float) -(class_3532.method_15349(dir.field_1351, hd) * 57.29577951308232);
            return new Plan(p, target, ray, item, slot, false, yaw, pitch);
        }
        return null;
    }

    /** Ein fallender Block wartet, bis unter ihm etwas Festes steht. */
    static boolean gravityWaits(class_638 w, Placement pl, class_2338 p,
                                class_2680 target) {
        if (!(target.method_26204() instanceof class_2346)) return false;
        class_2338 below = p.method_10074();
        class_2680 b = w.method_8320(below);
        // Waits over air, over replaceable blocks and over fluids.
        return b.method_26215() || b.method_45474() || !b.method_26227().method_15769();
    }

    private static boolean isPending(class_2338 p) {
        for (Pending x : pending) {
            if (x.pos.equals(p)) return true;
        }
        return false;
    }

    public static void startCreative(class_310 mc) {
        creativePaste = true;
        start(mc);
    }

    /**
     * Im Kreativmodus das Material direkt in die Hotbar legen. -1 ohne Kreativmodus,
     * -2 wenn in diesem Tick schon etwas geholt wurde.
     */
    private static int creativeSupply(class_310 mc, class_746 player, class_1661 inv, class_1792 item) {
        if (!player.method_68878() || item == class_1802.field_8162) return -1;
        // Only one supply per tick.
        if (tick == lastCreativeGive) return -2;
        lastCreativeGive = tick;
        int hotbar = Math.max(0, Math.min(8, Math.round(module().printerSlot) - 1));
        class_1799 stack = new class_1799(item, Math.max(1, item.method_7882()));
        // The slot index for the hotbar in this call is 36 plus the hotbar index.
        mc.field_1761.method_2909(stack.method_7972(), 36 + hotbar);
        inv.method_5447(hotbar, stack);
        return hotbar;
    }

    /** Slot mit dem Item, der gewaehlte zuerst; -1 wenn keiner. */
    private static int findSlot(class_1661 inv, class_1792 item) {
        // The selected slot comes first, so no slot change is needed.
        if (inv.method_7391().method_31574(item)) return inv.method_67532();
        for (int i = 0; i < 36; i++) {
            if (inv.method_5438(i).method_31574(item)) return i;
        }
        return -1;
    }

    /**
     * Sucht eine Klickstelle, die genau den Zielzustand ergibt. Mit {@code rotate} werden
     * auch andere Blickrichtungen probiert; die gefundene Drehung kommt im Ergebnis mit.
     */
    private static Click findClick(class_310 mc, class_746 player, class_638 w, class_2338 p, class_2680 target,
                                   class_1799 stack, class_1747 item, boolean grow, class_243 eye, double range, boolean rotate) {
        List<class_3965> hits = new ArrayList<>();
        class_2680 here = w.method_8320(p);
        // In die Stelle selbst klicken, wenn dort etwas Ersetzbares steht oder nachgesetzt wird.
        if (grow || !here.method_26215() && here.method_45474()) {
            for (class_2350 side : class_2350.values()) {
                for (double off : new double[] {0.25, 0.75}) {
                    hits.add(new class_3965(facePoint(p, side, off), side, p, false));
                }
            }
        }
        for (class_2350 d : class_2350.values()) {
            class_2338 n = p.method_10093(d);
            class_2680 ns = w.method_8320(n);
            if (ns.method_26215() || ns.method_45474()) continue;
            // Skips fluid blocks that have an empty shape.
            if (!ns.method_26227().method_15769() && ns.method_26220(w, n).method_1110()) continue;
            // Blocks that react to a click are skipped unless the player sneaks.
            if (!player.method_5715() && interactive(w, n, ns)) continue;
            class_2350 side = d.method_10153();
            // Horizontal faces get two hit points, at heights 0.25 and 0.75. Up and down faces get
            // their centre.
            if (side.method_10166().method_10179()) {
                hits.add(new class_3965(facePoint(n, side, 0.25), side, n, false));
                hits.add(new class_3965(facePoint(n, side, 0.75), side, n, false));
            } else {
                hits.add(new class_3965(facePoint(n, side, 0.5), side, n, false));
            }
        }
        double max2 = range * range;
        class_3965 now = tryHits(player, w, p, target, stack, item, hits, eye, max2);
        if (now == null && rotate && !hits.isEmpty()) {
            float yaw0 = player.method_36454();
            float pitch0 = player.method_36455();
            List<float[]> rots = new ArrayList<>();
            // A rotation property adds its matching yaw and the opposite one first.
            if (target.method_28498(class_2741.field_12532)) {
                float y = PrinterLogic.yawForRotation(target.method_11654(class_2741.field_12532));
                rots.add(new float[] {y, 0.0F});
                rots.add(new float[] {y + 180.0F, 0.0F});
            }
            // Then 12 fixed look directions: four yaws times three pitches.
            for (float y : new float[] {0.0F, 90.0F, 180.0F, -90.0F}) {
                for (float pt : new float[] {0.0F, 75.0F, -75.0F}) {
                    rots.add(new float[] {y, pt});
                }
            }
            try {
                for (float[] r : rots) {
                    player.method_36456(r[0]);
                    player.method_36457(r[1]);
                    class_3965 hit = tryHits(player, w, p, target, stack, item, hits, eye, max2);
                    if (hit != null) return new Click(hit, class_3532.method_15393(r[0]), r[1]);
                }
                return null;
            } finally {
                player.method_36456(yaw0);
                player.method_36457(pitch0);
            }
        }
        return now == null ? null : new Click(now, Float.NaN, Float.NaN);
    }

    /** Erste Klickstelle, deren vorhergesagter Zustand zum Ziel passt und setzbar ist. */
    private static class_3965 tryHits(class_746 player, class_638 w, class_2338 p, class_2680 target, class_1799 stack,
                                      class_1747 item, List<class_3965> hits, class_243 eye, double max2) {
        for (class_3965 hit : hits) {
            // Hit points out of reach are skipped.
            if (eye.method_1025(hit.method_17784()) > max2) continue;
            try {
                class_1750 ctx = item.method_16356(new class_1750(player, class_1268.field_5808, stack, hit));
                // The placement must happen exactly at p, not at a shifted position.
                if (ctx == null || !ctx.method_7716() || !ctx.method_8037().equals(p)) continue;
                class_2680 predicted = ((BlockItemAccessor) item).vexo$placementState(ctx);
                if (predicted == null
                        || (anyState ? predicted.method_26204() != target.method_26204() : !matches(predicted, target))
                        || !w.method_8628(predicted, p, class_3726.method_16195(player))) continue;
                return hit;
            } catch (RuntimeException e) {
                VexoClient.LOGGER.debug("Printer: Vorhersage fuer {} fehlgeschlagen", target, e);
            }
        }
        return null;
    }

    /** Punkt auf einer Seitenflaeche; {@code off} ist die Hoehe auf seitlichen Flaechen. */
    private static class_243 facePoint(class_2338 b, class_2350 side, double off) {
        double x = b.method_10263() + 0.5 + side.method_10148() * 0.5;
        // On a horizontal side, off is the height. Up and down sides sit at y + 1 or y + 0, e.g.
        // the top face of y 64 is at 65.
        double y = b.method_10264() + (side.method_10166().method_10179() ? off : 0.5 + side.method_10164() * 0.5);
        double z = b.method_10260() + 0.5 + side.method_10165() * 0.5;
        return new class_243(x, y, z);
    }

    /** Bloecke, die auf einen Rechtsklick reagieren statt etwas daran zu setzen. */
    private static boolean interactive(class_638 w, class_2338 pos, class_2680 st) {
        if (st.method_26196(w, pos) != null || st.method_31709()) return true;
        class_2248 b = st.method_26204();
        return b instanceof class_2323 || b instanceof class_2533 || b instanceof class_2349
                || b instanceof class_2269 || b instanceof class_2401 || b instanceof class_2312
                || b instanceof class_2428 || b instanceof class_2244 || b instanceof class_2304
                || b instanceof class_2199 || b instanceof class_2272;
    }

    /** Gleicher Block mit gleicher Ausrichtung und Form; andere Eigenschaften zaehlen nicht. */
    public static boolean matches(class_2680 actual, class_2680 target) {
        // Same instance means equal, including when both are null.
        if (actual == target) return true;
        if (actual == null || target == null || actual.method_26204() != target.method_26204()) return false;
        // For this block type, the actual state's fluid check alone decides.
        if (target.method_26204() instanceof class_2404) return actual.method_26227().method_15771();
        for (class_2769<?> p : PLACEMENT_PROPS) {
            if (target.method_28498(p) && actual.method_28498(p)
                    && !actual.method_11654(p).equals(target.method_11654(p))) return false;
        }
        for (class_2769<?> p : new class_2769<?>[] {class_2741.field_27220, class_2741.field_12543,
                class_2741.field_12509, class_2741.field_12536, class_2741.field_42835, class_2741.field_55829}) {
            if (target.method_28498(p) && actual.method_28498(p)
                    && !actual.method_11654(p).equals(target.method_11654(p))) return false;
        }
        return true;
    }

    private record Pending(class_2338 pos, class_2680 target, long at, boolean helper) {
    }

    private record Plan(class_2338 pos, class_2680 target, class_3965 hit, class_1792 item, int slot,
                        boolean helper, float yaw, float pitch) {
        // NaN heisst: ohne eigene Drehung klicken.
        boolean rotate() {
            // A yaw of NaN marks a plan without its own rotation.
            return !Float.isNaN(yaw);
        }
    }

    /** Treffer samt Kopfdrehung, die dafuer noetig ist. */
    private record Click(class_3965 hit, float yaw, float pitch) {
    }
}
