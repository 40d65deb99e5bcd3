/*
 * Static hotkey and per-tick handlers that act on SchematicManager's current placement and layer
 * settings, then report results in the action bar through say. Placement transforms call
 * SchematicManager.placementChanged, while layer changes and the preview toggle call
 * SchematicManager.save. The tick method runs in three steps: it follows the player's layer,
 * advances finished layers, and then checks whether the error marker from findNext is resolved.
 * The marker state lives in the focus fields, and both tick and focus() check its deadline.
 */
package de.soltazo.vexoclient.schematic;

import de.soltazo.vexoclient.gui.PrinterScreen;
import de.soltazo.vexoclient.gui.VexoToasts;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Schematic hotkey actions: nudging, rotating and mirroring the placement,
 * preview toggle, layer stepping, follow-player-layer and auto layer advance,
 * and the find-next-error marker.
 */
public final class SchematicTools {
    /**
     * Block position of the error marker set by findNext. It is cleared by tick, by clearFocus, or
     * by a findNext call that finds nothing.
     */
    private static class_2338 focus;
    /**
     * Verifier status code (1 to 3) of the marked block, which typeName turns into text. Clearing
     * the marker does not reset it.
     */
    private static byte focusType;
    /**
     * Wall-clock deadline in milliseconds, set 60 seconds after findNext marks a block.
     */
    private static long focusUntil;
    /**
     * Only counts autoLayer calls that get past the enabled and layer-mode checks.
     */
    private static int layerTick;

    private SchematicTools() {}

    /** Live error marker, null once resolved or expired. */
    public static class_2338 focus() {
        // Hides an expired marker even before tick nulls the field.
        return focus != null && System.currentTimeMillis() < focusUntil ? focus : null;
    }
    public static byte focusType() { return focusType; }
    public static void clearFocus() { focus = null; }

    /** Also logged via SchematicManager.info. */
    static void say(class_310 mc, String message) {
        SchematicManager.info(message);
        if (mc.field_1724 != null)
            mc.field_1724.method_7353(class_2561.method_43470(message).method_54663(0xC9B8FF), true);
    }

    /** Steep pitch up or down selects UP/DOWN, otherwise the horizontal facing. */
    static class_2350 lookDirection(class_310 mc) {
        // Pitch is in degrees and negative means looking up. For example, -60 gives UP, while 30
        // falls through to the horizontal facing.
        float pitch = mc.field_1724.method_36455();
        if (pitch < -55) return class_2350.field_11036;
        if (pitch > 55) return class_2350.field_11033;
        return mc.field_1724.method_5735();
    }

    /** Moves the placement by the given steps along the look direction. */
    public static boolean nudge(class_310 mc, int steps) {
        Placement placement = SchematicManager.placement();
        if (placement == null || mc.field_1724 == null || steps == 0) return false;
        class_2350 dir = lookDirection(mc);
        // Scales the direction's unit offsets. For example, facing east (1,0,0) with steps 3 moves
        // x by +3, and negative steps move backwards.
        placement.move(dir.method_10148() * steps, dir.method_10164() * steps, dir.method_10165() * steps);
        SchematicManager.placementChanged();
        class_2338 o = placement.origin();
        say(mc, "Bauplan verschoben: " + o.method_10263() + " " + o.method_10264() + " " + o.method_10260());
        return true;
    }

    public static void rotate(class_310 mc) {
        Placement placement = SchematicManager.placement();
        if (placement == null) { say(mc, "Kein Bauplan geladen"); return; }
        // Each call advances one rotation step. The label comes from indexing ROT_NAMES with
        // rotation().
        placement.rotate(1);
        SchematicManager.placementChanged();
        say(mc, "Bauplan gedreht: " + Placement.ROT_NAMES[placement.rotation()]);
    }

    public static void mirror(class_310 mc) {
        Placement placement = SchematicManager.placement();
        if (placement == null) { say(mc, "Kein Bauplan geladen"); return; }
        placement.cycleMirror();
        SchematicManager.placementChanged();
        say(mc, "Spiegeln: " + Placement.MIRROR_NAMES[placement.mirror()]);
    }

    public static void toggleVisible(class_310 mc) {
        SchematicManager.visible = !SchematicManager.visible;
        SchematicManager.save();
        say(mc, SchematicManager.visible ? "Bauplan-Vorschau an" : "Bauplan-Vorschau aus");
    }

    /**
     * Switches to the layer mode chosen for the layer keys. Coming from an
     * all-layers or follow mode it starts at the player's layer, otherwise it
     * steps the current layer by delta.
     */
    public static void layerStep(class_310 mc, int delta) {
        Placement placement = SchematicManager.placement();
        if (placement == null) { say(mc, "Kein Bauplan geladen"); return; }
        // A layerKeyMode of 2 selects layer mode 2, and any other value selects mode 1.
        int want = SchematicManager.layerKeyMode == 2 ? 2 : 1;
        // Modes 0 (all layers) and 3 (follow) have no meaningful current layer to step from, so
        // delta is ignored for them.
        boolean wasAll = SchematicManager.layerMode == 0 || SchematicManager.layerMode == 3;
        SchematicManager.layerMode = want;
        if (wasAll) {
            int start = mc.field_1724 == null
                    ? SchematicManager.layer
                    : mc.field_1724.method_24515().method_10264() - placement.origin().method_10264();
            // Feet y relative to the origin, clamped. For example, origin y 64, feet 70 and sizeY
            // 5 give start 6, which clamps to 4.
            SchematicManager.layer = Math.max(0, Math.min(placement.sizeY() - 1, start));
        }
        else SchematicManager.layer =
                Math.max(0, Math.min(placement.sizeY() - 1, SchematicManager.layer + delta));
        SchematicManager.save();
        say(mc, SchematicManager.layerText(placement));
    }

    /** Follow-player-layer mode: track the feet layer. */
    static void followLayer(class_310 mc) {
        Placement placement = SchematicManager.placement();
        // Runs every tick, but only in mode 3. Unlike layerStep, it does not save.
        if (SchematicManager.layerMode != 3 || placement == null || mc.field_1724 == null) return;
        int y = Math.max(0, Math.min(placement.sizeY() - 1,
                mc.field_1724.method_24515().method_10264() - placement.origin().method_10264()));
        if (y != SchematicManager.layer) SchematicManager.layer = y;
    }

    /**
     * Auto layer advance: once a full pass is done and every block of the
     * current layer is OK, move to the next layer that has blocks.
     * Checked every 20 ticks.
     */
    static void autoLayer(class_310 mc) {
        // Short-circuiting means layerTick only increments when auto-advance is on in mode 1 or 2,
        // so the check runs on every 20th such call.
        if (!SchematicManager.autoLayer
                || !(SchematicManager.layerMode == 1 || SchematicManager.layerMode == 2)
                || ++layerTick % 20 != 0) return;
        BuildVerifier verifier = SchematicManager.verifier();
        if (verifier == null || !verifier.fullPassDone()) return;
        class_2338 unused = null;
        Placement placement = verifier.placement();
        int layer = SchematicManager.layer;
        if (layer >= placement.sizeY() - 1) return; // already at the top
        int[] solid = placement.schematic.solid;
        int inLayer = 0;
        // The verifier's statuses are indexed in the same order as schematic.solid, so status(k)
        // belongs to solid[k]. Any status other than 4 keeps the layer.
        for (int k = 0; k < solid.length; k++) {
            if (placement.schematic.y(solid[k]) != layer) continue;
            inLayer++;
            if (verifier.status(k) != 4) return; // this layer not done
        }
        int next = layer + 1;
        while (next < placement.sizeY() - 1 && !hasBlocks(placement, next)) next++;
        SchematicManager.layer = next;
        SchematicManager.save();
        // A layer without blocks is left silently. The shown height is absolute: origin 64 and
        // next 5 give "Höhe 69 (6/6)".
        if (inLayer > 0) VexoToasts.push(VexoToasts.Kind.SUCCESS, "Ebene fertig ✔",
                "Weiter mit Höhe " + (placement.origin().method_10264() + next) + " (" + (next + 1) + "/" + placement.sizeY() + ")");
    }

    private static boolean hasBlocks(Placement placement, int y) {
        // Linear scan over every solid index for each probed layer.
        for (int idx : placement.schematic.solid)
            if (placement.schematic.y(idx) == y) return true;
        return false;
    }

    static void tick(class_310 mc) {
        // Layer tracking runs before the marker check so that both layer updates happen even when
        // there is no marker.
        followLayer(mc);
        autoLayer(mc);
        BuildVerifier verifier = SchematicManager.verifier();
        if (focus == null || verifier == null) return;
        // An expired marker is dropped without a message.
        if (System.currentTimeMillis() > focusUntil) { focus = null; return; }
        // Resolve the marker as soon as the block counts as OK.
        Placement placement = verifier.placement();
        int idx = placement.indexAt(focus.method_10263(), focus.method_10264(), focus.method_10260());
        // The binary search relies on solid being sorted ascending. A cell outside the placement,
        // or one no longer in solid, also counts as resolved.
        int k = idx < 0 ? -1 : Arrays.binarySearch(placement.schematic.solid, idx);
        if (k < 0 || verifier.status(k) == 4) {
            focus = null;
            say(mc, "Fehler behoben \u2714");
        }
    }

    public static String typeName(byte type) {
        // The codes match the verifier statuses used by findNext: 1 missing, 2 wrong, 3
        // misrotated.
        return type == 1 ? "Fehlender Block"
                : type == 2 ? "Falscher Block"
                : type == 3 ? "Falsch ausgerichtet" : "Fehler";
    }

    /**
     * Marks the nearest error in the visible layers, skipping the current
     * marker. Missing blocks rank behind wrong or misrotated ones.
     */
    public static void findNext(class_310 mc) {
        BuildVerifier verifier = SchematicManager.verifier();
        if (verifier == null || mc.field_1724 == null) { say(mc, "Kein Bauplan geladen"); return; }
        Placement placement = verifier.placement();
        int[] solid = placement.schematic.solid;
        class_2338 playerPos = mc.field_1724.method_24515();
        class_2338.class_2339 pos = new class_2338.class_2339();
        // Reads through focus() so that an expired marker is not skipped.
        class_2338 old = focus();
        long bestScore = Long.MAX_VALUE;
        class_2338 best = null;
        byte bestType = 0;
        int errors = 0;
        for (int k = 0; k < solid.length; k++) {
            byte state = verifier.status(k);
            if (state != 1 && state != 2 && state != 3) continue;
            int idx = solid[k];
            if (!SchematicManager.layerVisible(placement.schematic.y(idx))) continue; // hidden layer
            // The count includes the current marker, so the reported total covers every visible
            // error.
            errors++;
            placement.world(idx, pos);
            if (old != null && pos.equals(old)) continue; // skip the current marker
            long distSq = (long) pos.method_10262(playerPos);
            // Missing blocks tie with wrong ones at twice the distance. For example, a missing
            // block at distSq 10 scores 40 and loses to a wrong block at distSq 30.
            long score = state == 1 ? distSq * 4L : distSq; // missing blocks rank lower
            // Takes an immutable copy because pos is overwritten by the next world call.
            if (score < bestScore) { bestScore = score; best = pos.method_10062(); bestType = state; }
        }
        // When the current marker is the only remaining error, it is kept and its deadline is
        // renewed.
        if (best == null && old != null && errors > 0) {
            best = old;
            bestType = focusType;
        }
        if (best == null) {
            focus = null;
            // The messages distinguish three cases: a completed pass with no errors, a pass still
            // running, and a case where only the skipped marker was found but it no longer counts.
            say(mc, errors == 0
                    ? (verifier.fullPassDone() ? "Keine Fehler – alles richtig gebaut ✔" : "Noch keine Fehler gefunden (Prüfung läuft)")
                    : "Kein weiterer Fehler");
            return;
        }
        focus = best;
        focusType = bestType;
        focusUntil = System.currentTimeMillis() + 60_000L;
        // Rounded Euclidean distance. For example, a squared distance of 50 gives 7 blocks.
        int dist = (int) Math.round(Math.sqrt(best.method_10262(playerPos)));
        say(mc, typeName(bestType) + ": " + dist + " Bl. " + PrinterScreen.direction(playerPos, best)
                + "  (" + best.method_10263() + " " + best.method_10264() + " " + best.method_10260() + ")  ·  " + errors + " Fehler");
    }
}
