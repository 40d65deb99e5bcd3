/*
 * Labels nearby redstone parts and a few other blocks with numbers drawn over the world, and shows
 * an info card for the block under the crosshair. It also adds item tooltip lines and a
 * comparator-signal chip to container screens. tick() rescans every third tick into the labels
 * list, which render() projects to screen space each frame through drawLabels. lines() builds the
 * card text and, as a side effect, sets boxPower and boxIcon, which cardSize and drawContent read
 * to size and draw the card. The signal recorder and farm calculator feature cards only gate and
 * position calls into RedstoneScope and FarmRate; registerHooks attaches the tooltip and screen
 * callbacks.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.gui.HudEditorScreen;
import de.soltazo.vexoclient.gui.VexoUI;
import de.soltazo.vexoclient.mixin.HandledScreenAccessor;
import de.soltazo.vexoclient.settings.Setting;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1716;
import net.minecraft.class_1722;
import net.minecraft.class_1733;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1944;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2599;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3481;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4184;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_7225;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9334;
import net.minecraft.class_9792;
import net.minecraft.class_9793;

import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;

/**
 * RedstoneToolTip: Zahlen auf Redstone-Bloecken in der Naehe (Signal, Verzoegerung, Ton, Zusatz-Werte)
 * und eine Infobox zum anvisierten Block.
 *
 * <p>Optional {@code anyBlock} zeigt in der Infobox das empfangene Signal jedes Blocks.
 */
public final class RedstoneToolTip extends LinesModule {
    /** Eigenschaften, die als Redstone-Information gelten. */
    private static final Set<String> REDSTONE = Set.of(
            "power", "delay", "powered", "lit", "locked", "mode", "triggered", "inverted", "extended",
            "note", "instrument", "enabled", "crafting", "sculk_sensor_phase");

    /** Scan-Intervall in Ticks (0,15 s). */
    private static final int SCAN_INTERVAL_TICKS = 3;
    /** Hoechstzahl beschrifteter Bloecke im Umkreis. */
    private static final int MAX_LABELS = 250;

    /**
     * Read by showLabels and showBox; in mode 0 draggable also returns false, because there is no
     * card to move.
     */
    private int display = 1; // 0 = nur Block, 1 = Block + Infobox, 2 = nur Infobox
    private boolean nearby = true; // alle Redstone-Komponenten im Umkreis auf dem Block zeigen
    /**
     * Rounded to whole blocks when scanning; drawLabels also uses it to start fading at 70 % of
     * this distance, over a stretch of 40 % of it.
     */
    private float radius = 6f;
    /**
     * When false, addLabel casts a ray from the eye to each label point and drops the label if a
     * different block is hit first.
     */
    private boolean walls = false; // false = nur was ohne Wand-Verdeckung direkt zu sehen ist
    private boolean colorCode = true; // Zahl/Block nach Signalstaerke einfaerben (0 = grau)
    /**
     * Multiplies the depth-based scale from drawLabels, which is itself clamped to 0.5..3 before
     * this factor is applied.
     */
    private float labelSize = 1f; // Groesse der Blockzahlen (Skalierung)
    private boolean anyBlock = false; // in der Infobox das empfangene Signal jedes Blocks zeigen
    private boolean follow = true; // true = Infobox haengt am Fadenkreuz, false = frei platzierbar
    private int detail = 0; // 0 = kompakt (nur belegte Eigenschaften), 1 = ausfuehrlich (+ Hinweise)
    private boolean extras = true; // Zahlen auch auf Kuchen, Kessel, Komposter, Bienenstock, Anker, Geruest, Laub
    private boolean blockInfo = true; // erweiterte Block-Info fuer Bloecke ohne Redstone-Signal
    /**
     * Leaves whose boolean property "persistent" is false get no number at all, not even with
     * showZero.
     */
    private boolean leavesPersistentOnly = true; // Laub: nur vom Spieler platzierte (persistent)
    /**
     * Passed as zeroOk to extraValue only for world labels; the card always passes true, so it
     * still shows a zero.
     */
    private boolean showZero = false; // bei Zusatz-Zahlen auch 0 anzeigen (z. B. leerer Kessel)
    private boolean labelBg = true; // Zahlen auf kleiner Pillen-Plakette statt nacktem Text
    private boolean fadeFar = true; // weit entfernte Zahlen ausblenden
    private boolean repeaterDelay = true; // auf Repeatern die Verzoegerung (1-4) zeigen
    private boolean noteNumbers = true; // auf Notenbloecken die Ton-Nummer (0-24) zeigen
    private boolean itemTips = true; // Item-Tooltips: Aktivierungsdauer + Komparator-Signal pro Schallplatte
    private boolean containerSignal = true; // im Behaelter-Menue das Komparator-Signal des Inhalts + Signal-Chart
    /**
     * The afterRender listener is attached per screen instance, so this guard stops the same
     * screen from collecting a second listener when AFTER_INIT fires for it again.
     */
    private class_437 hooked; // zuletzt verdrahteter Behaelter-Screen

    /** Zahl auf einem Block: Welt-Position, Wert und Farbe (0 = Standard nach Signalstaerke). */
    private record Label(double x, double y, double z, int power, int tint) {}

    /**
     * Replaced as a whole by tick and never changed after assignment, so drawLabels always
     * iterates one complete scan result.
     */
    private List<Label> labels = List.of();

    // Infobox-Zustand: angezeigte Signalstaerke, Symbol und Einblend-Animation
    private boolean modernBox = true;
    /**
     * Signal shown in the card's bar; -1 hides the bar and the extra row that cardSize reserves
     * for it.
     */
    private int boxPower = -1;
    /**
     * The empty stack means "no icon": drawContent then uses the smaller 20 px header and a text
     * offset of 9 instead of 35.
     */
    private class_1799 boxIcon = class_1799.field_8037;
    /**
     * Card opacity from 0 to 1, eased toward its target once per drawContent call.
     */
    private float boxAppear;
    /**
     * Timestamp of the previous drawContent call, used to compute the frame time for the easing.
     */
    private long boxFrame = System.nanoTime();

    // --- Signal-Rekorder und Farm-Rechner (Feature-Karten) ---
    private SubFeature scopeCard;
    /**
     * While active(), tick forwards to FarmRate.tick and render forwards to FarmRate.draw.
     */
    private SubFeature farmCard;
    private int scopeKey = GLFW.GLFW_KEY_Y;
    /**
     * Converted to game ticks for RedstoneScope.draw at 20 per second, so 10 s becomes 200.
     */
    private float scopeSeconds = 10f;
    // Farm-Rechner: Mitte markieren + Umkreis
    private int farmKey = GLFW.GLFW_KEY_H;
    private float farmRadius = 16f;
    private boolean farmXp = true;
    /**
     * With 1 the 190 px panel sits 6 px from the right edge, otherwise 6 px from the left.
     */
    private int panelSide = 1; // 0 = links, 1 = rechts

    /**
     * Cached card size from the last cardSize call; baseWidth and baseHeight return these values.
     */
    private int cardW = 120, cardH = 40;

    /**
     * Only counts ticks in which labels are shown, so the scan cadence pauses while labels are
     * off.
     */
    private int tickCount;

    /**
     * Registers every setting as a getter/setter lambda pair on the matching field, so changes
     * made through the settings UI take effect on the next tick or frame. The module starts
     * enabled.
     */
    RedstoneToolTip() {
        super("redstonetooltip", "RedstoneToolTip", 340, 120);
        enabled = true;
        // A choice stores the index into the option array, which matches the 0/1/2 meaning of
        // display.
        addSetting(Setting.choice("display", "Anzeige", new String[]{"Nur auf Block", "Block + Infobox", "Nur Infobox"},
                () -> display, v -> display = v));
        addSetting(Setting.toggle("nearby", "Alle Bloecke in der Naehe", () -> nearby, v -> nearby = v));
        // Slider from 2 to 10 blocks in steps of 1; scan rounds the value anyway.
        addSetting(Setting.slider("radius", "Reichweite (Bloecke)", 2f, 10f, 1f, "", () -> radius, v -> radius = v));
        addSetting(Setting.toggle("walls", "Auch durch Waende", () -> walls, v -> walls = v));
        addSetting(Setting.toggle("colorcode", "Farbe nach Staerke", () -> colorCode, v -> colorCode = v));
        // Scale multiplier from 0.5 to 2.5 in steps of 0.1, applied on top of the depth scale in
        // drawLabels.
        addSetting(Setting.slider("labelsize", "Zahlengroesse", 0.5f, 2.5f, 0.1f, "x",
                () -> labelSize, v -> labelSize = v));
        addSetting(Setting.toggle("labelbg", "Zahlen mit dunklem Hintergrund", () -> labelBg, v -> labelBg = v));
        addSetting(Setting.toggle("fadefar", "Weit entfernte Zahlen ausblenden", () -> fadeFar, v -> fadeFar = v));
        addSetting(Setting.toggle("repeaterdelay", "Verzoegerung (1-4) auf Repeatern", () -> repeaterDelay,
                v -> repeaterDelay = v));
        addSetting(Setting.toggle("notenumbers", "Ton-Nummer (0-24) auf Notenbloecken", () -> noteNumbers,
                v -> noteNumbers = v));
        addSetting(Setting.toggle("anyblock", "Empfangenes Signal an jedem Block", () -> anyBlock, v -> anyBlock = v));
        addSetting(Setting.toggle("follow", "Infobox am Fadenkreuz", () -> follow, v -> follow = v));
        addSetting(Setting.toggle("modern", "Moderne Infobox (Symbol, Werte, Signal-Balken)",
                () -> modernBox, v -> modernBox = v));
        addSetting(Setting.choice("detail", "Detailgrad", new String[]{"Kompakt", "Ausfuehrlich"},
                () -> detail, v -> detail = v));
        addSetting(Setting.toggle("blockinfo", "Erweiterte Block-Info (Bienen, Pflanzen, Licht, Werkzeug)",
                () -> blockInfo, v -> blockInfo = v));
        addSetting(Setting.toggle("extras", "Zahlen auf Kuchen, Kessel, Komposter, Bienenstock, Anker, Geruest, Laub",
                () -> extras, v -> extras = v));
        addSetting(Setting.toggle("leavespersist", "Laub: nur vom Spieler gesetztes",
                () -> leavesPersistentOnly, v -> leavesPersistentOnly = v));
        addSetting(Setting.toggle("showzero", "Zusatz-Zahlen: auch Null anzeigen", () -> showZero, v -> showZero = v));
        addSetting(Setting.toggle("itemtips", "Item-Tooltips (Aktivierungsdauer, Schallplatten)",
                () -> itemTips, v -> itemTips = v));
        addSetting(Setting.toggle("containersignal", "Komparator-Signal im Behaelter-Menue",
                () -> containerSignal, v -> containerSignal = v));

        // --- Signal-Rekorder und Farm-Rechner (Feature-Karten) ---
        scopeCard = feature("scope", "Signal-Rekorder",
                "Oszilloskop: Signale über die Zeit als Kurven, mit Puls- und Taktlänge", true);
        // The key code is handed to RedstoneScope.tick every tick, which handles the key press
        // itself.
        scopeCard.add(Setting.key("scopekey", "Kanal hinzufügen/entfernen (Shift = alle löschen)",
                () -> scopeKey, v -> scopeKey = v)
                .tip("Block anschauen (Staub, Repeater, Komparator, Kolben, Lampe ...) und Taste drücken. Bis zu 6 Kanäle."));
        scopeCard.add(Setting.slider("scopesec", "Zeitfenster", 2f, 30f, 1f, " s",
                () -> scopeSeconds, v -> scopeSeconds = v));
        // Writes the static RedstoneScope.paused directly, so this toggle and the recorder share
        // one flag.
        scopeCard.add(Setting.toggle("scopepause", "Aufnahme pausieren",
                () -> RedstoneScope.paused, v -> RedstoneScope.paused = v));
        // Farm calculator card: its key, radius and XP settings are passed to FarmRate on every
        // tick and draw.
        farmCard = feature("farmrate", "Farm-Rechner",
                "Items und XP pro Stunde einer Farm, mit Verlauf pro Minute", true);
        farmCard.add(Setting.key("farmkey", "Farm-Mitte markieren (Shift = beenden)",
                () -> farmKey, v -> farmKey = v)
                .tip("Sammelstelle der Farm anschauen (oder hinstellen) und Taste drücken - erneut = neu starten."));
        farmCard.add(Setting.slider("farmradius", "Umkreis", 4f, 48f, 1f, " Blöcke",
                () -> farmRadius, v -> farmRadius = v));
        farmCard.add(Setting.toggle("farmxp", "XP mitzählen", () -> farmXp, v -> farmXp = v));
        // Added to the module rather than to either card, so the side applies to both stacked
        // panels in render.
        addSetting(Setting.choice("panelside", "Rekorder/Rechner-Seite", new String[]{"Links", "Rechts"},
                () -> panelSide, v -> panelSide = v));
    }

    /** Folgt die Infobox dem Fadenkreuz, ist sie nicht frei platzierbar. */
    @Override
    public boolean draggable() {
        // Free placement only makes sense when a card exists (display 1 or 2) and it is not pinned
        // next to the crosshair.
        return !follow && display != 0;
    }

    /**
     * Numbers on blocks appear in modes 0 and 1.
     */
    private boolean showLabels() {
        return display != 2;
    }

    /**
     * The info card appears in modes 1 and 2.
     */
    private boolean showBox() {
        return display != 0;
    }

    /**
     * Order matters: a missing player or world clears the labels first; the recorders then run
     * whenever the module is enabled, whatever the display mode; only after that does the label
     * gate clear stale numbers and return.
     */
    @Override
    public void tick(class_310 mc) {
        class_746 player = mc.field_1724;
        if (player == null || mc.field_1687 == null) {
            labels = List.of();
            return;
        }
        // Rekorder laufen unabhaengig vom Anzeige-Modus
        if (enabled && scopeCard.active()) RedstoneScope.tick(mc, scopeKey);
        if (enabled && farmCard.active()) FarmRate.tick(mc, farmKey, farmRadius);
        if (!enabled || !showLabels()) {
            if (!labels.isEmpty()) labels = List.of();
            return;
        }
        // Rescans on every third counted tick (3, 6, 9 …); in between, render keeps drawing the
        // previous scan.
        if (++tickCount % SCAN_INTERVAL_TICKS != 0) return;
        labels = scan(mc, mc.field_1687, player);
    }

    /** Augenpunkt der aktiven Kamera (Freecam oder Kamera-Entity). */
    private static class_243 viewEye(class_310 mc, float tp) {
        // Freecam's position wins over the camera entity; without a camera entity the player's eye
        // position is used, taken at the given partial tick.
        if (Freecam.active()) return new class_243(Freecam.camX(), Freecam.camY(), Freecam.camZ());
        class_1297 cam = (mc.method_1560() != null) ? mc.method_1560() : mc.field_1724;
        return cam.method_5836(tp);
    }

    /** Sammelt alle Zahlen: Umkreis um den Blickpunkt + der anvisierte Block. */
    private List<Label> scan(class_310 mc, class_638 world, class_746 player) {
        // Builds a fresh list each scan: a sphere around the eye, cut down to blocks in front of
        // the camera, then the crosshair target if it is not already covered.
        List<Label> out = new ArrayList<>();
        class_243 eye = viewEye(mc, 1f);
        if (nearby) {
            // The sphere test uses (r + 0.5)²; with r = 6 the limit is 42.25, so offset (6,1,1)
            // with 38 passes while (6,2,2) with 44 is skipped.
            int r = Math.round(radius);
            double r2 = (r + 0.5) * (r + 0.5);
            // Centre block of the sphere, taken from the eye position rather than the player's
            // feet.
            class_2338 c = class_2338.method_49638(eye);
            class_243 look = viewLook(mc);
            // One mutable position is reused for every cell; addLabel only reads it during the
            // call and copies the coordinates into doubles.
            class_2338.class_2339 pos = new class_2338.class_2339();
            for (int dx = -r; dx <= r; dx++) {
                for (int dy = -r; dy <= r; dy++) {
                    for (int dz = -r; dz <= r; dz++) {
                        if (dx * dx + dy * dy + dz * dz > r2) continue;
                        pos.method_10103(c.method_10263() + dx, c.method_10264() + dy, c.method_10260() + dz);
                        // Nur Bloecke im Feld vor der Kamera beschriften
                        double ox = pos.method_10263() + 0.5 - eye.field_1352;
                        double oy = pos.method_10264() + 0.5 - eye.field_1351;
                        double oz = pos.method_10260() + 0.5 - eye.field_1350;
                        // With a unit view vector this dot product is the signed distance of the
                        // block centre along the view; blocks more than 1.8 blocks behind the eye
                        // plane are skipped, while blocks beside the camera (dot near 0) are kept.
                        if (ox * look.field_1352 + oy * look.field_1351 + oz * look.field_1350 < -1.8) continue;
                        addLabel(out, world, player, eye, pos);
                    }
                }
            }
            // Nur die naechsten Bloecke beschriften
            if (out.size() > MAX_LABELS) {
                // Orders by squared distance to the eye and keeps the 250 nearest; the subList is
                // copied so the result does not stay tied to the sorted list.
                out.sort((a, b) -> Double.compare(dist2(a, eye), dist2(b, eye)));
                out = new ArrayList<>(out.subList(0, MAX_LABELS));
            }
        }
        // Uebersprungener Block (ausserhalb des Umkreises / Blickfeldes): zumindest
        // das anvisierte Ziel bekommt seine Zahl
        class_239 hit = mc.field_1765;
        // The crosshair target is always considered, even when it lies outside the radius, behind
        // the view cut or nearby is off.
        if (hit instanceof class_3965 blockHit && hit.method_17783() == class_239.class_240.field_1332) {
            class_2338 target = blockHit.method_17777();
            boolean dup = false;
            // A label counts as this block's when it has the same floored x and z and its y lies
            // within 1.5 of the block's y; a block's own label sits at y + top + 0.02, so between
            // y + 0.02 and y + 1.02.
            for (Label label : out) {
                if (Math.floor(label.x()) == target.method_10263()
                        && Math.floor(label.z()) == target.method_10260()
                        && Math.abs(label.y() - target.method_10264()) < 1.5) {
                    dup = true;
                    break;
                }
            }
            // The target still goes through addLabel's value rules and wall check, so it may still
            // produce no label.
            if (!dup) addLabel(out, world, player, eye, target);
        }
        return out;
    }

    /**
     * Squared distance only; it is used solely for ordering, so no square root is needed.
     */
    private static double dist2(Label l, class_243 e) {
        double dx = l.x() - e.field_1352, dy = l.y() - e.field_1351, dz = l.z() - e.field_1350;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Blickrichtung der aktiven Kamera (Freecam oder Spielerkopf). */
    private static class_243 viewLook(class_310 mc) {
        // Converts yaw and pitch in degrees to a unit direction; yaw 0 with pitch 0 gives (0,0,1),
        // and pitch 90 gives (0,-1,0).
        if (Freecam.active()) return Freecam.lookVec();
        class_1297 cam = (mc.method_1560() != null) ? mc.method_1560() : mc.field_1724;
        double yaw = Math.toRadians(cam.method_36454());
        double pitch = Math.toRadians(cam.method_36455());
        return new class_243(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** Fuegt die Zahl eines sichtbaren Blocks hinzu (Signal, Delay, Noten, Zusatz-Callouts). */
    private void addLabel(List<Label> out, class_638 world, class_746 player, class_243 eye, class_2338 pos) {
        // Blocks for which method_26215 holds never get a label.
        class_2680 state = world.method_8320(pos);
        if (state.method_26215()) return;
        // Signalstaerke zuerst, sonst Delay, Ton oder Zusatz-Zahl
        int power = signal(world, pos, state);
        int tint = 0; // 0 = nach Signalstaerke einfaerben
        // Only used when the block has no signal value; intProp returns -1 if the "delay" property
        // is missing, which then falls through to the next case.
        if (power < 0 && repeaterDelay && state.method_27852(class_2246.field_10450)) {
            power = intProp(state, "delay");
            tint = 0xFFFF9A5A; // Repeater-Delay: orange
        }
        if (power < 0 && noteNumbers && state.method_27852(class_2246.field_10179)) {
            power = intProp(state, "note");
            tint = 0xFFB28CFF; // Ton-Nummer: lila
        }
        if (power < 0 && extras) {
            // Returns -1 for blocks without an extra value; in that case the early return below
            // discards the label and its tint.
            power = extraValue(state, showZero);
            tint = extraTint(state);
        }
        if (power < 0) return;
        // The label height follows the block's outline: an empty shape counts as a full block
        // (1.0), otherwise the shape's maximum on the vertical axis is used, so a shape with top
        // 0.5 puts the label at y + 0.52.
        class_265 shape = state.method_26218(world, pos);
        double top = shape.method_1110() ? 1.0 : shape.method_1105(class_2350.class_2351.field_11052);
        double lx = pos.method_10263() + 0.5;
        double ly = pos.method_10264() + top + 0.02;
        double lz = pos.method_10260() + 0.5;
        // Ohne Wand-Option: nur Zahlen von Bloecken zeigen, die direkt sichtbar sind
        if (!walls) {
            class_243 to = new class_243(lx, ly, lz);
            // The ray ends just above the block's top; a hit on any block other than this one
            // means the label is hidden, while a hit on the block itself counts as visible.
            class_3965 hitResult = world.method_17742(new class_3959(eye, to,
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
            if (hitResult.method_17783() == class_239.class_240.field_1332
                    && !hitResult.method_17777().equals(pos)) return;
        }
        out.add(new Label(lx, ly, lz, power, tint));
    }

    /** power-Eigenschaft oder Komparator-Ausgang, sonst -1. */
    private static int signal(class_638 world, class_2338 pos, class_2680 state) {
        // Blocks with a power property report it directly; a comparator reads the output stored in
        // its block entity; everything else returns -1, which addLabel treats as "no signal".
        if (state.method_28498(class_2741.field_12511)) return state.method_11654(class_2741.field_12511);
        if (state.method_27852(class_2246.field_10377)
                && world.method_8321(pos) instanceof class_2599 comparator) {
            return comparator.method_11071();
        }
        return -1;
    }

    @Override
    protected List<String> lines(class_310 mc) {
        // In the HUD editor a fixed sample with signal 7 and a comparator icon is returned, so the
        // card can be sized and placed without a target.
        if (mc.field_1755 instanceof HudEditorScreen) {
            boxPower = 7;
            boxIcon = new class_1799(class_2246.field_10377.method_8389());
            return List.of("Redstone-Komparator", "Modus: Subtrahieren", "Signalstaerke: 7");
        }
        // No card while a screen is open or no world is loaded.
        if (mc.field_1687 == null || mc.field_1755 != null) return List.of();
        class_239 hit = mc.field_1765;
        // Only block hits produce a card; misses and entity hits return an empty list, which hides
        // the card.
        if (!(hit instanceof class_3965 bh) || hit.method_17783() != class_239.class_240.field_1332) return List.of();

        class_2338 pos = bh.method_17777();
        class_2680 state = mc.field_1687.method_8320(pos);
        List<String> info = new ArrayList<>(6);
        boolean relevant = false;
        boolean hasPower = false;
        int compOut = -1; // aktueller Komparator-Ausgang (gespiegelt in der Leiste)
        // Each state property in REDSTONE adds one described row; "facing" adds a direction row
        // only in the detailed mode or for the block types listed in isComponent.
        for (Map.Entry<class_2769<?>, Comparable<?>> e : state.method_11656().entrySet()) {
            String name = e.getKey().method_11899();
            String value = String.valueOf(e.getValue());
            if (REDSTONE.contains(name)) {
                relevant = true;
                // A power property already shows the signal, so hasPower later suppresses the
                // separate "received signal" row.
                hasPower |= name.equals("power");
                info.add(describe(name, value));
            } else if (name.equals("facing") && (detail == 1 || isComponent(state))) {
                info.add("Richtung: " + direction(value));
            }
        }
        if (state.method_27852(class_2246.field_10377)) {
            // Beim Komparator zaehlt der echte Ausgang
            if (mc.field_1687.method_8321(pos) instanceof class_2599 comp) {
                info.add("Ausgangssignal: " + comp.method_11071());
                compOut = comp.method_11071();
            }
        }
        if (extras) {
            // zeroOk is true here, so the card shows 0 (for example an empty container block) even
            // when showZero is off for world labels.
            int x = extraValue(state, true);
            if (x >= 0) {
                relevant = true;
                info.add(extraLabel(state) + ": " + x);
            }
        }
        // Empfangenes Signal anzeigen: bei relevanten Bloecken, mit "anyBlock" bei jedem Block
        int received = mc.field_1687.method_49804(pos);
        // Added only if positive, if no power property is already shown, and if the block is
        // relevant or anyBlock is on.
        if (received > 0 && !hasPower && (relevant || anyBlock)) {
            relevant = true;
            info.add("Empfangenes Signal: " + received);
            if (detail == 1) {
                // Davon stark empfangen
                int strong = mc.field_1687.method_49809(pos);
                if (strong > 0) info.add("Davon stark (durch Bloecke): " + strong);
                // Signalquelle verraten: in welche Richtung muss man gehen?
                class_2350 best = null;
                int bestSig = 0;
                // Checks the signal emitted into this block from each of the six neighbours. The
                // comparison is strict, so on a tie the first direction in enum order wins;
                // bestSig starts at 0, so when no neighbour emits anything no source row is added.
                for (class_2350 d : class_2350.values()) {
                    int sig = mc.field_1687.method_49808(pos.method_10093(d), d);
                    if (sig > bestSig) {
                        bestSig = sig;
                        best = d;
                    }
                }
                if (best != null) {
                    info.add("St\u00e4rkste Quelle: " + direction(best.method_15434()) + " (" + bestSig + ")");
                }
            }
        }
        // Behaviour hints are added only in the detailed mode and only for blocks that already
        // have redstone rows.
        if (relevant && detail == 1) {
            String more = componentNote(state);
            if (more != null) info.add(more);
        }
        // Bloecke ohne Redstone-Info: erweiterte Block-Info
        if (!relevant && blockInfo && !state.method_26215()) {
            info.addAll(blockInfo(mc, pos, state));
            relevant = !info.isEmpty();
        }
        if (!relevant) return List.of();

        List<String> out = new ArrayList<>(info.size() + 1);
        // Symbol: kein Symbol fuer Bloecke ohne Item, sonst der Block selbst
        boxIcon = state.method_26204().method_8389() == class_2246.field_10124.method_8389()
                ? class_1799.field_8037 : new class_1799(state.method_26204().method_8389());
        // Bar value by priority: comparator output, then the power property, then the received
        // signal if positive, else -1 (no bar). A block with no power property that receives 12
        // therefore shows 12.
        boxPower = compOut >= 0 ? compOut
                : hasPower ? intProp(state, "power") : (received > 0 ? received : -1);
        // Row 0 is the block's display name; drawContent and cardSize treat the first row as the
        // title and split the rest at ": ".
        out.add(state.method_26204().method_9518().getString());
        out.addAll(info);
        return out;
    }

    /** Hoechstes Alter fuer bekannte wachsende Bloecke (-1 = kein wachsender Block). */
    private static int maxAge(class_2680 state) {
        if (state.method_27852(class_2246.field_10293) || state.method_27852(class_2246.field_10609)
                || state.method_27852(class_2246.field_10247) || state.method_27852(class_2246.field_46287)
                || state.method_27852(class_2246.field_46286)) return 7;
        if (state.method_27852(class_2246.field_10341) || state.method_27852(class_2246.field_9974)
                || state.method_27852(class_2246.field_16999)) return 3;
        if (state.method_27852(class_2246.field_10302)) return 2;
        if (state.method_27852(class_2246.field_43228)) return 4;
        if (state.method_27852(class_2246.field_42749)) return 1;
        return -1;
    }

    /** Erweiterte Info fuer Bloecke ohne Redstone-Signal: Bienenstock, Wachstum, Licht, Werkzeug. */
    private List<String> blockInfo(class_310 mc, class_2338 pos, class_2680 state) {
        // Returns after the first matching category, so each block gets exactly one kind of info.
        List<String> out = new ArrayList<>(6);
        class_638 world = mc.field_1687;
        if (state.method_27852(class_2246.field_20422) || state.method_27852(class_2246.field_20421)) {
            int honey = intProp(state, "honey_level");
            out.add("Honig: " + honey + " / 5" + (honey >= 5 ? "  \u00b7  bereit zum Ernten" : ""));
            out.add("Ernten: Schere = Honigwaben, Glasflasche = Honigflasche");
            boolean smoke = false;
            // Looks up to 5 blocks straight down and stops at the first of the two listed block
            // types whose "lit" property is true.
            for (int i = 1; i <= 5 && !smoke; i++) {
                class_2680 below = world.method_8320(pos.method_10087(i));
                smoke = (below.method_27852(class_2246.field_17350) || below.method_27852(class_2246.field_23860))
                        && boolProp(below, "lit");
            }
            out.add(smoke ? "Lagerfeuer darunter: Bienen bleiben ruhig"
                    : "Kein Lagerfeuer darunter: Bienen greifen beim Ernten an");
            int bees = 0;
            // Counts entities of the matched type across every entity the client world has, within
            // 22 blocks (squared distance under 484) of the block centre.
            for (class_1297 e : world.method_18112()) {
                if (e.method_5864() == class_1299.field_20346
                        && e.method_5649(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5) < 22 * 22) bees++;
            }
            out.add("Bienen in der N\u00e4he (drau\u00dfen): " + bees);
            int flowers = 0;
            // Checks an 11 × 7 × 11 box (847 positions) centred on the block against the tag used
            // for the flower count.
            for (class_2338 f : class_2338.method_10097(pos.method_10069(-5, -3, -5), pos.method_10069(5, 3, 5))) {
                if (world.method_8320(f).method_26164(class_3481.field_20339)) flowers++;
            }
            out.add("Blumen im Umkreis von 5: " + flowers + (flowers == 0 ? "  \u00b7  Bienen finden keinen Pollen" : ""));
            return out;
        }
        int maxAge = maxAge(state);
        if (maxAge > 0) {
            int age = intProp(state, "age");
            // Rounded percentage; for example age 5 of 7 gives round(71.43) = 71.
            int pct = Math.round(age * 100f / maxAge);
            out.add("Wachstum: " + age + " / " + maxAge + " (" + pct + " %)" + (age >= maxAge ? "  \u00b7  reif" : ""));
            // The light row and its threshold of 9 are skipped for two of the growing blocks.
            if (!state.method_27852(class_2246.field_9974) && !state.method_27852(class_2246.field_10302)) {
                int light = world.method_22339(pos);
                out.add("Licht: " + light + (light < 9 ? "  \u00b7  zu dunkel, w\u00e4chst nicht (mind. 9)" : ""));
            }
            class_2680 under = world.method_8320(pos.method_10074());
            // Moisture 7 counts as watered; any lower value is shown as x/7.
            if (under.method_27852(class_2246.field_10362)) {
                int moisture = intProp(under, "moisture");
                out.add("Boden: " + (moisture >= 7 ? "bew\u00e4ssert" : "trocken (" + moisture + "/7) - Wasser in 4 Bl\u00f6cken N\u00e4he"));
            }
            return out;
        }
        if (state.method_27852(class_2246.field_10362)) {
            int moisture = intProp(state, "moisture");
            out.add("Feuchtigkeit: " + moisture + " / 7" + (moisture >= 7 ? "  \u00b7  bew\u00e4ssert" : "  \u00b7  trocken"));
            return out;
        }
        // Blocks in this tag show their "stage" property out of 1 and the light level one block
        // above.
        if (state.method_26164(class_3481.field_15462)) {
            out.add("Wachstum: " + intProp(state, "stage") + " / 1");
            out.add("Licht: " + world.method_22339(pos.method_10084()) + "  \u00b7  mind. 9 zum Wachsen");
            return out;
        }
        if (state.method_27852(class_2246.field_10424) || state.method_27852(class_2246.field_10029)
                || state.method_27852(class_2246.field_9993) || state.method_27852(class_2246.field_10211)) {
            // Counts matching blocks above and below, each capped at 31 steps. Both counters start
            // at 1, so with 2 matches above and 1 below the height is 3 + 2 − 1 = 4.
            int up = 1;
            while (up < 32 && world.method_8320(pos.method_10086(up)).method_27852(state.method_26204())) up++;
            int down = 1;
            while (down < 32 && world.method_8320(pos.method_10087(down)).method_27852(state.method_26204())) down++;
            out.add("H\u00f6he: " + (up + down - 1) + " Bl\u00f6cke");
            return out;
        }
        if (state.method_27852(class_2246.field_10260) || state.method_27852(class_2246.field_47336)) {
            out.add("Licht hier: " + world.method_22339(pos.method_10084()));
            out.add("Aktiv, wenn ein Spieler bis 16 Bl\u00f6cke nah ist");
            return out;
        }
        // Sonst: Licht oben, Werkzeug und Haerte
        {
            // Block light and sky light are read one block above. The spawn hint shows when block
            // light is 0 and the block's collision shape (method_26220) is not empty.
            int block = world.method_8314(class_1944.field_9282, pos.method_10084());
            int sky = world.method_8314(class_1944.field_9284, pos.method_10084());
            out.add("Licht oben: Block " + block + ", Himmel " + sky
                    + (block == 0 && !state.method_26220(world, pos).method_1110() ? "  \u00b7  Monster k\u00f6nnen spawnen" : ""));
            // The first matching tag wins, in this order; a block in none of them is listed as
            // "Hand".
            String tool = state.method_26164(class_3481.field_33715) ? "Spitzhacke"
                    : state.method_26164(class_3481.field_33713) ? "Axt"
                    : state.method_26164(class_3481.field_33716) ? "Schaufel"
                    : state.method_26164(class_3481.field_33714) ? "Hacke" : "Hand";
            // A negative hardness is shown as indestructible; otherwise it is rounded to one
            // decimal, so 1.55 becomes round(15.5) / 10 = 1.6.
            float hard = state.method_26214(world, pos);
            out.add("Werkzeug: " + tool + (hard < 0 ? "  \u00b7  unzerst\u00f6rbar"
                    : "  \u00b7  H\u00e4rte " + (Math.round(hard * 10) / 10f))
                    + (state.method_29291() ? "  \u00b7  n\u00f6tig f\u00fcr Drop" : ""));
            return out;
        }
    }

    /** Redstone-Komponenten, bei denen die Richtung immer angezeigt wird. */
    private static boolean isComponent(class_2680 state) {
        return state.method_27852(class_2246.field_10450) || state.method_27852(class_2246.field_10377)
                || state.method_27852(class_2246.field_10282) || state.method_27852(class_2246.field_10560)
                || state.method_27852(class_2246.field_10615) || state.method_27852(class_2246.field_10312)
                || state.method_27852(class_2246.field_10200) || state.method_27852(class_2246.field_10228);
    }

    /** Verhaltens-Hinweis fuer Redstone-Komponenten (Detail-Stufe "Ausfuehrlich"). */
    private static String componentNote(class_2680 s) {
        // Returns one "Hinweis:" row or null; cardSize and drawContent render rows with that
        // prefix smaller and dimmed.
        if (s.method_27852(class_2246.field_10450)) return "Hinweis: Ausgang vorne, Eingang hinten, Seiten sperren";
        if (s.method_27852(class_2246.field_10377)) return "Hinweis: Eingang hinten, Seiten = Vergleichswert";
        if (s.method_27852(class_2246.field_10282)) return "Hinweis: Beobachtet vorne, Impuls kommt hinten raus";
        if (s.method_27852(class_2246.field_10560) || s.method_27852(class_2246.field_10615))
            return "Hinweis: Schiebt bis zu 12 Bloecke";
        if (s.method_27852(class_2246.field_10312)) return "Hinweis: 1 Item alle 8 Ticks, Signal sperrt";
        return null;
    }

    /** Lesbare Zeile fuer eine Zustandseigenschaft. */
    private String describe(String name, String value) {
        // Maps a property name and value to a "key: value" row; the ": " separator is what
        // drawContent uses to split key from value.
        return switch (name) {
            case "power" -> "Signalstaerke: " + value;
            case "delay" -> {
                String text = "Verzoegerung: " + value + " Redstone-Tick" + (value.equals("1") ? "" : "s");
                if (detail == 1) {
                    try {
                        int rt = Integer.parseInt(value);
                        // 1 Redstone-Tick = 2 Spiel-Ticks = 0,1 s
                        text += String.format(Locale.ROOT, " (%d Ticks, %.1f s)", rt * 2, rt * 0.1);
                    } catch (NumberFormatException ignored) {
                    }
                }
                yield text;
            }
            // Any mode value containing "sub" reads as subtract; every other value reads as
            // compare.
            case "mode" -> "Modus: " + (value.toLowerCase(Locale.ROOT).contains("sub") ? "Subtrahieren" : "Vergleichen");
            case "powered" -> "Eingeschaltet: " + yesNo(value);
            case "lit" -> "Leuchtet: " + yesNo(value);
            case "locked" -> "Gesperrt: " + yesNo(value);
            case "triggered" -> "Ausgeloest: " + yesNo(value);
            case "inverted" -> "Invertiert: " + yesNo(value);
            case "extended" -> "Ausgefahren: " + yesNo(value);
            case "note" -> "Ton: " + value + " (0-24)";
            case "instrument" -> "Instrument: " + instrument(value);
            // The value is inverted: enabled=true is shown as not locked.
            case "enabled" -> "Gesperrt: " + (value.equals("true") ? "Nein" : "Ja");
            case "crafting" -> "Craftet gerade: " + yesNo(value);
            case "sculk_sensor_phase" -> "Phase: " + (value.equals("active") ? "Aktiv"
                    : value.equals("cooldown") ? "Abkuehlung" : "Inaktiv");
            default -> name + ": " + value;
        };
    }

    /**
     * Unknown instrument names are shown unchanged.
     */
    private static String instrument(String value) {
        return switch (value) {
            case "harp" -> "Harfe";
            case "basedrum" -> "Basstrommel";
            case "snare" -> "Snare";
            case "hat" -> "Hi-Hat";
            case "bass" -> "Bass";
            case "flute" -> "Floete";
            case "bell" -> "Glocke";
            case "guitar" -> "Gitarre";
            case "chime" -> "Glockenspiel";
            case "xylophone" -> "Xylophon";
            case "iron_xylophone" -> "Eisen-Xylophon";
            case "cow_bell" -> "Kuhglocke";
            case "didgeridoo" -> "Didgeridoo";
            case "bit" -> "Bit";
            case "banjo" -> "Banjo";
            case "pling" -> "Pling";
            default -> value;
        };
    }

    /**
     * Only the exact string "true" counts as yes.
     */
    private static String yesNo(String value) {
        return value.equals("true") ? "Ja" : "Nein";
    }

    /** Zahlenwert einer Eigenschaft (-1 wenn diese nicht existiert / keine Zahl ist). */
    private static int intProp(class_2680 state, String name) {
        for (Map.Entry<class_2769<?>, Comparable<?>> e : state.method_11656().entrySet()) {
            if (e.getKey().method_11899().equals(name) && e.getValue() instanceof Integer i) return i;
        }
        return -1;
    }

    /**
     * A missing property or a non-Boolean value reads as false.
     */
    private static boolean boolProp(class_2680 state, String name) {
        for (Map.Entry<class_2769<?>, Comparable<?>> e : state.method_11656().entrySet()) {
            if (e.getKey().method_11899().equals(name) && e.getValue() instanceof Boolean b) return b;
        }
        return false;
    }

    /**
     * Unknown direction names are shown unchanged.
     */
    private static String direction(String value) {
        return switch (value) {
            case "north" -> "Norden";
            case "south" -> "Sueden";
            case "east" -> "Osten";
            case "west" -> "Westen";
            case "up" -> "Oben";
            case "down" -> "Unten";
            default -> value;
        };
    }

    /** Zusatz-Zahl fuer Bloecke ohne Komparator-Signal (-1 = keine anzeigen). */
    private int extraValue(class_2680 state, boolean zeroOk) {
        int v = -1;
        if (state.method_27852(class_2246.field_10183)) {
            int bites = intProp(state, "bites");
            v = bites < 0 ? -1 : (7 - bites) * 2; // Komparator-Signal aus verbleibenden Bissen
        } else if (state.method_27852(class_2246.field_17563)) {
            v = intProp(state, "level");
        } else if (state.method_27852(class_2246.field_27097) || state.method_27852(class_2246.field_27878)) {
            v = intProp(state, "level");
        } else {
            if (state.method_27852(class_2246.field_27098)) v = 3;
            else if (state.method_27852(class_2246.field_10593)) v = 0;
            else if (state.method_27852(class_2246.field_20422) || state.method_27852(class_2246.field_20421))
                v = intProp(state, "honey_level"); // Bienenstock: Honig 0-5 (5 = Erntereif)
            else if (state.method_27852(class_2246.field_23152)) {
                int charges = intProp(state, "charges"); // Anker: 0-4
                v = charges < 0 ? -1 : (int) Math.floor(charges / 4f * 15f);
            }
            else if (state.method_27852(class_2246.field_16492)) v = intProp(state, "distance");
            else if (state.method_26164(class_3481.field_15503))
                v = (leavesPersistentOnly && !boolProp(state, "persistent")) ? -1 : intProp(state, "distance");
        } // sonst -1: keine Zusatz-Zahl
        // A 0 becomes -1 (hidden) unless zeroOk is set; -1 stays -1.
        return v == 0 && !zeroOk ? -1 : v;
    }

    /** Einfaerbung der Zusatz-Zahl (geruestfarben, laubgruen, 0 fuer Standard nach Signalstaerke). */
    private static int extraTint(class_2680 state) {
        if (state.method_27852(class_2246.field_16492)) return 0xFFE0C080;
        if (state.method_26164(class_3481.field_15503)) return 0xFF7FD05A;
        return 0;
    }

    /** Beschriftung der Zusatz-Zahl fuer die Infobox (was die Zahl bedeutet). */
    private static String extraLabel(class_2680 state) {
        if (state.method_27852(class_2246.field_16492)) return "Abstand zur Stuetze";
        if (state.method_26164(class_3481.field_15503)) return "Abstand zum Stamm";
        return "Komparator-Ausgang"; // Kuchen, Kessel, Komposter, Bienenstock, Anker
    }

    /**
     * Each call registers a new tooltip listener and a new AFTER_INIT listener. A failing tooltip
     * is only logged, while a failing container overlay switches containerSignal off so it is not
     * retried every frame.
     */
    public void registerHooks() {
        // Item-Tooltips: Aktivierungsdauer (Ticks + Redstone-Ticks) und Komparator-Signal bei Schallplatten
        ItemTooltipCallback.EVENT.register((stack, ctx, type, lines) -> {
            if (!enabled || !itemTips) return;
            try {
                addItemTips(stack, ctx, lines);
            } catch (RuntimeException e) {
                VexoClient.LOGGER.warn("RedstoneToolTip: Item-Tooltip fehlgeschlagen", e);
            }
        });
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            // Only handled screens (class_465) get the overlay; a repeat init of the remembered
            // screen is ignored.
            if (!(screen instanceof class_465<?> hs) || hooked == screen) return;
            hooked = screen;
            ScreenEvents.afterRender(screen)
                    .register((s, c, mx, my, delta) -> {
                        if (!enabled || !containerSignal) return;
                        try {
                            drawContainerSignal(client, hs, c, mx, my);
                        } catch (RuntimeException e) {
                            VexoClient.LOGGER.warn("RedstoneToolTip: Behaelter-Signal fehlgeschlagen", e);
                            containerSignal = false; // Feature abschalten statt jeden Frame neu zu werfen
                        }
                    });
        });
    }

    /** Pulsdauer in Game-Ticks (0 = kein Kurzimpuls bekannt). */
    private static int pulseTicks(String path) {
        if (path.endsWith("weighted_pressure_plate")) return 10; // 0,5 s
        if (path.endsWith("_pressure_plate")) return 20; // 1 s
        if (path.endsWith("_button")) return path.equals("stone_button")
                || path.equals("polished_blackstone_button") ? 20 : 30; // 1 s / 1,5 s
        return switch (path) {
            case "target" -> 8;      // 0,4 s nach dem Treffer
            case "observer", "lectern" -> 2;    // 1 Redstone-Tick Pulslaenge
            case "tripwire_hook" -> 10; // 0,5 s
            case "detector_rail" -> 20; // 1 s
            case "lightning_rod" -> 8; // Signalpuls bei Blitztreffer
            default -> 0;
        };
    }

    /** Spielticks formatiert als Sekunden + Redstone-Ticks (1 RS-Tick = 2 Spiel-Ticks). */
    private static String ticks(int gameTicks) {
        // Whole seconds print without decimals: 20 gives "1 s (10 Redstone-Ticks)" and 30 gives
        // "1.5 s (15 Redstone-Ticks)".
        String sec = (gameTicks % 20 == 0) ? String.valueOf(gameTicks / 20)
                : String.format(Locale.ROOT, "%.1f", gameTicks / 20.0);
        return sec + " s (" + (gameTicks / 2) + " Redstone-Ticks)";
    }

    /**
     * Fixed description rows per item path; unknown paths give an empty list, so nothing is added.
     */
    private static List<String> componentInfo(String path) {
        return switch (path) {
            case "repeater" -> List.of("Verzoegerung: 1-4 Redstone-Ticks (Rechtsklick +1)",
                    "Verstaerkt das Signal auf 15, Seiten sperren");
            case "comparator" -> List.of("Verzoegerung: 1 Redstone-Tick",
                    "Modus: Vergleichen oder Subtrahieren (Rechtsklick)");
            case "redstone_torch" -> List.of("Invertiert, Verzoegerung: 1 Redstone-Tick",
                    "Brennt aus: mehr als 8 Wechsel in 3 s");
            case "redstone_block" -> List.of("Dauerhaft Signalstaerke 15");
            case "lever" -> List.of("Dauerhaft schaltbar, Signalstaerke 15");
            case "piston" -> List.of("Schiebt bis zu 12 Bloecke");
            case "sticky_piston" -> List.of("Schiebt bis zu 12 Bloecke und zieht 1 Block zurueck");
            case "slime_block", "honey_block" -> List.of("Klebrig: zieht/schiebt angrenzende Bloecke mit",
                    "Slime und Honig haften nicht aneinander");
            case "hopper" -> List.of("Transport: 1 Item alle 8 Game-Ticks (2,5 Items/s)",
                    "Signal sperrt den Trichter");
            case "dispenser", "dropper" -> List.of("Ausloesen mit 4 Game-Ticks (2 Redstone-Ticks) Verzoegerung");
            case "redstone_lamp" -> List.of("Geht mit 4 Game-Ticks (2 Redstone-Ticks) Verzoegerung aus");
            case "daylight_detector" -> List.of("Signal je nach Sonnenstand (Rechtsklick: invertiert)");
            case "sculk_sensor" -> List.of("Erkennt Vibrationen im Umkreis von 8 Bloecken");
            case "calibrated_sculk_sensor" -> List.of("Erkennt Vibrationen im Umkreis von 16 Bloecken",
                    "Hoert nur auf die eingestellte Frequenz");
            default -> List.of();
        };
    }

    /** Item-Tooltips: Pulsdauer, Komponenten-Infos und Schallplatten-Daten. */
    private void addItemTips(class_1799 stack, class_1792.class_9635 ctx, List<class_2561> lines) {
        // Pulse and component rows are added only for items in the minecraft namespace; the
        // music-disc rows need a jukebox component, a registry lookup and the "music_disc_" path
        // prefix.
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909()); // Items
        if ("minecraft".equals(id.method_12836())) {
            int gameTicks = pulseTicks(id.method_12832());
            if (gameTicks > 0) {
                lines.add(class_2561.method_43470("Aktivierungsdauer: " + ticks(gameTicks))
                        .method_27692(class_124.field_1061));
                if (id.method_12832().equals("target")) {
                    lines.add(class_2561.method_43470("Pfeil / Dreizack: " + ticks(20))
                            .method_27692(class_124.field_1080));
                }
            }
        }
        // Komponentendaten fuer Vanilla-Items
        if ("minecraft".equals(id.method_12836())) {
            for (String info : componentInfo(id.method_12832())) {
                lines.add(class_2561.method_43470(info).method_27692(class_124.field_1080));
            }
        }
        // Schallplatte: echtes Komparator-Signal + Songlaenge aus der Registry berechnen
        class_9792 jukebox = stack.method_58694(class_9334.field_52175);
        class_7225.class_7874 lookup = ctx.method_59527();
        String discPrefix = "music_disc_";
        if (jukebox == null || lookup == null || !id.method_12832().startsWith(discPrefix)) return;
        try {
            // The song id is the item path with the prefix removed, in the same namespace:
            // "music_disc_cat" becomes "cat".
            class_2960 songId = class_2960.method_60655(
                    id.method_12836(), id.method_12832().substring(discPrefix.length()));
            lookup.method_46762(class_7924.field_52176)
                    .method_46746(class_5321.method_29179(class_7924.field_52176, songId))
                    .ifPresent(entry -> {
                        class_9793 song = entry.comp_349();
                        // The song length is rounded to whole seconds and printed as m:ss, so 185
                        // s becomes "3:05".
                        int secs = Math.round(song.comp_2837());
                        lines.add(class_2561.method_43470("Komparator-Signal: " + song.comp_2838())
                                .method_27692(class_124.field_1061));
                        lines.add(class_2561.method_43470(String.format(Locale.ROOT, "Laenge: %d:%02d",
                                secs / 60, secs % 60)).method_27692(class_124.field_1080));
                    });
        } catch (RuntimeException ignored) {
        }
    }

    /** Komparator-Signal des Behaelter-Inhalts als Chip oben am Screen; Hover zeigt den Signal-Chart. */
    private void drawContainerSignal(class_310 mc, class_465<?> hs, class_332 context, int mx, int my) {
        // Computes the comparator output for the container part of the screen, draws it as a chip,
        // and opens the chart while the mouse is over the chip.
        class_1703 handler = hs.method_17577();
        // Nur echte Behaelter-Screens (Spieler-Inventar-Slots zaehlen nicht mit)
        if (mc.field_1724 == null || !(handler instanceof class_1707 || handler instanceof class_1733
                || handler instanceof class_1716 || handler instanceof class_1722)) return;
        int size = 0, filled = 0;
        float fill = 0f;
        for (var slot : handler.field_7761) {
            // Slots backed by the player's own inventory are excluded, so only the container's
            // slots count toward size.
            if (slot.field_7871 == mc.field_1724.method_31548()) continue; // Spielerinventar nicht mitzaehlen
            size++;
            class_1799 st = slot.method_7677();
            if (!st.method_7960()) {
                filled++;
                // Each slot adds count / min(slot limit, stack limit); 16 items of a kind that
                // stacks to 16 therefore count as a full slot (1.0).
                fill += (float) st.method_7947() / Math.min(slot.field_7871.method_5444(), st.method_7914());
            }
        }
        if (size == 0) return;
        // The output is floor(fill / size × 14), plus 1 if any slot is filled. Example with 27
        // slots: one full stack gives floor(0.52) + 1 = 1, and all 27 full give 14 + 1 = 15.
        int out = (int) Math.floor(fill / size * 14f) + (filled > 0 ? 1 : 0);
        String text = "Signal: " + out;
        HandledScreenAccessor acc = (HandledScreenAccessor) hs;
        class_327 font = mc.field_1772;
        int tw = VexoUI.twb(font, text);
        // The chip is right-aligned inside the container background, 12 px from its right edge and
        // 5 px below its top.
        int tx = acc.vexo$getX() + acc.vexo$getBackgroundWidth() - tw - 12;
        int ty = acc.vexo$getY() + 5;
        VexoUI.rrect(context, tx - 6, ty - 2, tw + 12, 12, 6, 0xE6141320);
        // The accent stripe uses at least strength 1, so an empty container still gets a coloured
        // stripe; only the text turns grey at 0.
        VexoUI.rrect(context, tx - 6, ty - 2, 3, 12, 1, strengthColor(Math.max(1, out)));
        VexoUI.tb(context, font, text, tx, ty, strengthColor(out));
        if (mx >= tx - 6 && mx <= tx + tw + 6 && my >= ty - 2 && my <= ty + 10) {
            drawSignalChart(mc, context, size, out, mx, my);
        }
    }

    /** Signal-Chart-Tabelle am Cursor: Signal 1 bis 15 mit benoetigter Item-Anzahl. */
    private void drawSignalChart(class_310 mc, class_332 context, int size, int current, int mx, int my) {
        class_327 font = mc.field_1772;
        int rowH = 10, pw = 168, ph = 15 * rowH + 30;
        // Placed to the left of the cursor and clamped to stay 2 px inside the screen on every
        // side.
        int x = Math.max(2, Math.min(mx - pw - 6, context.method_51421() - pw - 2));
        int y = Math.max(2, Math.min(my, context.method_51443() - ph - 2));
        context.method_71048();
        VexoUI.shadow(context, x, y, pw, ph, 6, 140);
        VexoUI.rrect(context, x, y, pw, ph, 9, 0xF2111019);
        VexoUI.rline(context, x, y, pw, ph, 9, 0x30E0393E);
        VexoUI.tb(context, font, "Komparator-Signal", x + 8, y + 6, 0xFFFFFFFF);
        VexoUI.ts(context, font, size + " Slots \u00b7 64er-Stapel", x + 8, y + 17, 0.75f, 0xFF9A98AE, false);
        // A completely full container of 64-stacks is the 100 % length for the mini bars.
        int max = Math.max(1, (int) Math.ceil(size * 64.0));
        for (int sig = 1; sig <= 15; sig++) {
            int items = Math.max(1, (int) Math.ceil(size * 64.0 * (sig - 1) / 14.0));
            int ry = y + 27 + (sig - 1) * rowH;
            boolean cur = sig == current;
            if (cur) VexoUI.rrect(context, x + 4, ry - 1, pw - 8, rowH, 4, 0x30FFFFFF);
            VexoUI.t(context, font, String.valueOf(sig), x + 8, ry, cur ? 0xFFFFFF55 : strengthColor(sig));
            int bx = x + 24, bw = 70;
            VexoUI.rrect(context, bx, ry + 3, bw, 3, 1, 0x22FFFFFF);
            VexoUI.rrect(context, bx, ry + 3, Math.max(2, Math.round((float) (bw * items) / max)), 3, 1, strengthColor(sig));
            // Counts of 64 and more also show the number of stacks, so 124 becomes "124 (1.9
            // St.)".
            String text = items >= 64
                    ? String.format(Locale.ROOT, "%d (%.1f St.)", items, items / 64.0) : items + " Items";
            VexoUI.ts(context, font, text, bx + bw + 6, ry + 1, 0.75f, cur ? 0xFFFFFFFF : 0xFFC8C6D8, cur);
        }
    }

    /** Rahmenbreite/-hoehe der modernen Infobox bei bekanntem Inhalt. */
    private void cardSize(class_310 mc, List<String> lines) {
        class_327 font = mc.field_1772;
        int tx = boxIcon.method_7960() ? 8 : 34;
        int w = lines.isEmpty() ? 0 : VexoUI.twb(font, lines.get(0)) + tx + 10, h = 26;
        for (int i = 1; i < lines.size(); i++) {
            String s = lines.get(i);
            if (s.startsWith("Hinweis:")) {
                // substring(9) drops the "Hinweis: " prefix, which is 9 characters long.
                w = Math.max(w, tx + Math.round(VexoUI.tw(font, s.substring(9)) * 0.75f) + 8);
                h += 9;
            } else {
                int cIdx = s.indexOf(": ");
                String k = cIdx > 0 ? s.substring(0, cIdx) : s;
                String v = cIdx > 0 ? s.substring(cIdx + 2) : "";
                w = Math.max(w, tx + VexoUI.tw(font, k) + 14 + VexoUI.twb(font, v) + 10);
                h += 12;
            }
        }
        if (boxPower >= 0) {
            w = Math.max(w, tx + 90 + 26); // Signal-Balken: feste Grundlaenge + Zahl
            h += 12;
        }
        cardW = Math.max(120, w);
        cardH = Math.max(boxIcon.method_7960() ? 26 : 36, h + 5);
    }

    @Override
    public int baseWidth(class_310 mc) {
        // Recomputes the size from the cached lines on every call, so the panel frame always
        // matches the current block.
        if (!modernBox) return super.baseWidth(mc);
        cardSize(mc, cachedLines(mc));
        return cardW;
    }

    @Override
    public int baseHeight(class_310 mc) {
        if (!modernBox) return super.baseHeight(mc);
        cardSize(mc, cachedLines(mc));
        return cardH;
    }

    /** Moderne Infobox: Symbolplakette, Zeilen mit key/value-Kontrast und Signal-Balken (0..15). */
    @Override
    protected void drawContent(class_332 context, class_310 mc) {
        if (!modernBox) {
            super.drawContent(context, mc);
            return;
        }
        List<String> lines = cachedLines(mc);
        long now = System.nanoTime();
        float dt = Math.min(0.1f, (now - boxFrame) / 1e9f);
        boxFrame = now;
        // Frischer Block: sanftes Einschweben statt hartem Aufpoppen
        boxAppear += ((lines.isEmpty() ? 0f : 1f) - boxAppear) * Math.min(1f, dt * 14f);
        // Nothing is drawn when there are no lines or the card is almost invisible; boxAppear
        // still moves toward 0 in that case, so the next block fades in from near zero.
        if (lines.isEmpty() || boxAppear < 0.03f) return;

        cardSize(mc, lines);
        class_327 font = mc.field_1772;
        // Global alpha from 0 to 255, which alpha() multiplies into each colour's own alpha.
        int a = Math.round(255 * boxAppear);
        int w = cardW, h = cardH;

        // Karte (Skalierung/Verschiebung passiert im Panel-Rahmen; hier Inhalt bei 0/0)
        VexoUI.shadow(context, 0, 0, w, h, 8, Math.round(120 * boxAppear));
        // The user's background colour keeps its own alpha, scaled by the fade.
        if (background) VexoUI.rrect(context, 0, 0, w, h, 10,
                alpha(bgArgb | 0xFF000000, Math.round(((bgArgb >>> 24) & 0xFF) * boxAppear)));
        int head = boxIcon.method_7960() ? 20 : 32;
        VexoUI.rrect(context, 1, 1, w - 2, head, 9, alpha(0x1CE0393E, a));
        context.method_25294(8, head + 1, w - 8, head + 2, alpha(0x1AFFFFFF, a));
        VexoUI.rline(context, 0, 0, w, h, 10, alpha(0x2AFFFFFF, a));
        int tx = 9;
        if (!boxIcon.method_7960()) {
            VexoUI.rrect(context, 7, 6, 22, 22, 8, alpha(0x30E0393E, a));
            VexoUI.rline(context, 7, 6, 22, 22, 8, alpha(0x60E0393E, a));
            context.method_51427(boxIcon, 10, 9);
            tx = 35;
        }
        // The title is vertically centred in the taller header when an icon is present.
        VexoUI.tb(context, font, lines.get(0), tx, boxIcon.method_7960() ? 7 : 12, alpha(0xFFFFFFFF, a));

        // Zeilen: Schluessel dim, Wert hell/farbig, abwechselnd getoent
        int y = head + 6;
        int row = 0;
        for (int i = 1; i < lines.size(); i++) {
            String s = lines.get(i);
            if (s.startsWith("Hinweis:")) { // Hinweis-Zeile klein und gedimmt
                VexoUI.ts(context, font, s.substring(9), tx, y + 1, 0.75f, alpha(0xFF9A98AE, a), false);
                y += 9;
                continue;
            }
            int cIdx = s.indexOf(": ");
            String k = cIdx > 0 ? s.substring(0, cIdx) : s;
            String v = cIdx > 0 ? s.substring(cIdx + 2) : "";
            // Every other key/value row gets a faint stripe; hint rows are not counted, so the
            // striping stays regular.
            if ((row++ & 1) == 0) {
                VexoUI.rrect(context, 5, y - 2, w - 10, 12, 4, alpha(0x0CFFFFFF, a));
            }
            VexoUI.t(context, font, k, 9, y, alpha(0xFFB4B2C8, a));
            int vc = 0xFFFFFFFF;
            // Values of one or two digits in rows whose key contains the signal/strength wording
            // are coloured by strength; yes/on values are green and no/off values are red.
            if (v.matches("\\d{1,2}") && (k.contains("ignal") || k.contains("taerke") || k.contains("t\u00e4rke"))) {
                vc = strengthColor(Integer.parseInt(v));
            } else if (v.equals("Ja") || v.equals("An")) vc = 0xFF6EE7A0;
            else if (v.equals("Nein") || v.equals("Aus")) vc = 0xFFFF8A8A;
            // Values are right-aligned 9 px from the card's right edge.
            VexoUI.tb(context, font, v, w - 9 - VexoUI.twb(font, v), y, alpha(vc, a));
            y += 12;
        }

        // Signal-Balken mit Einkerbungen (0..15)
        if (boxPower >= 0) {
            // 26 px are left free at the right of the bar for the "n/15" text.
            int bx = 9, by = y + 2, bw = w - 18 - 26;
            VexoUI.rrect(context, bx, by, bw, 6, 3, alpha(0x22FFFFFF, a));
            if (boxPower > 0) {
                // The filled part is at least 6 px wide; with a 100 px bar, signal 7 fills
                // round(46.67) = 47 px.
                VexoUI.rrect(context, bx, by, Math.max(6, Math.round(bw * boxPower / 15f)), 6, 3,
                        alpha(strengthColor(boxPower), a));
            }
            // 14 notches split the bar into 15 equal steps.
            for (int i = 1; i < 15; i++) {
                context.method_25294(bx + Math.round(bw * i / 15f), by + 1, bx + Math.round(bw * i / 15f) + 1,
                        by + 5, alpha(0x30000000, a));
            }
            String pv = boxPower + "/15";
            VexoUI.ts(context, font, pv, w - 9 - VexoUI.tw(font, pv) * 0.8f, by - 1, 0.8f,
                    alpha(strengthColor(Math.max(1, boxPower)), a), true);
        }
    }

    /**
     * Scales the colour's existing alpha by a / 255 and keeps the RGB unchanged; for example 0x1C
     * (28) at a = 128 becomes 14.
     */
    private static int alpha(int color, int a) {
        int ca = (color >>> 24) & 0xFF;
        return ((ca * a / 255) << 24) | (color & 0xFFFFFF);
    }

    /**
     * Draws in this order: world labels, then the side panels (skipped while a screen is open or
     * the HUD is hidden), then the card. The recorder panel's height, plus a 6 px gap when it has
     * probes, pushes the calculator panel down.
     */
    @Override
    public void render(class_332 context, class_310 mc) {
        if (!enabled || planned) return;
        if (showLabels()) drawLabels(context, mc);
        // Rekorder/Rechner am Bildschirmrand (nicht in Menues und bei ausgeblendetem HUD)
        if (mc.field_1755 == null && !mc.field_1690.field_1842) {
            int pw = 190;
            int px = panelSide == 1 ? context.method_51421() - pw - 6 : 6;
            int py = 34;
            if (scopeCard.active()) {
                RedstoneScope.draw(context, mc, px, py, pw, Math.round(scopeSeconds * 20f));
                py += Math.max(0, RedstoneScope.height()) + (RedstoneScope.PROBES.isEmpty() ? 0 : 6);
            }
            if (farmCard.active()) FarmRate.draw(context, mc, px, py, pw, farmXp);
        }
        // Without follow, the base class positions the card as a normal HUD panel; with follow,
        // the card is drawn 12 px right of and below the screen centre, at the module scale.
        if (showBox() && !cachedLines(mc).isEmpty()) {
            if (!follow) {
                super.render(context, mc);
                return;
            }
            // Infobox neben dem Fadenkreuz
            Matrix3x2fStack matrix = context.method_51448();
            matrix.pushMatrix();
            // rechts unterhalb des Fadenkreuzes
            matrix.translate(context.method_51421() / 2f + 12f, context.method_51443() / 2f + 12f);
            matrix.scale(scale, scale);
            drawContent(context, mc);
            matrix.popMatrix();
        }
    }

    /** Zeichnet alle Zahlen an ihre Bildschirmposition, skaliert nach Tiefe. */
    private void drawLabels(class_332 context, class_310 mc) {
        if (mc.field_1724 == null || labels.isEmpty() || mc.field_1755 != null) return;
        mc.method_61966().method_60637(false);
        class_4184 cam = mc.field_1773.method_19418();
        class_243 eye = cam.method_71156();
        double yaw = Math.toRadians(cam.method_19330());
        double pitch = Math.toRadians(cam.method_19329());
        double fx = -Math.sin(yaw) * Math.cos(pitch);
        double fy = -Math.sin(pitch);
        double fz = Math.cos(yaw) * Math.cos(pitch);
        // Rechts- und Oben-Vektor aus derselben Yaw/Pitch wie die Vorwaertsrichtung
        double rx = -Math.cos(yaw);
        double rz = -Math.sin(yaw);
        double ux = -rz * fy;
        double uy = rz * fx - rx * fz;
        double uz = rx * fy;
        int sw = context.method_51421();
        int sh = context.method_51443();
        // Zoom/effektives FOV beruecksichtigen
        float fovDeg = Zoom.renderFov() > 0 ? Zoom.renderFov()
                : (int) mc.field_1690.method_41808().method_41753() / Zoom.divisor();
        double tanHalf = Math.tan(Math.toRadians(fovDeg) / 2.0);
        double aspect = (double) sw / sh;
        Matrix3x2fStack matrix = context.method_51448();
        class_327 font = mc.field_1772;

        for (int i = 0; i < labels.size(); i++) {
            Label label = labels.get(i);
            double dx = label.x() - eye.field_1352;
            double dy = label.y() - eye.field_1351;
            double dz = label.z() - eye.field_1350;
            double depth = dx * fx + dy * fy + dz * fz;
            // Labels behind the camera or closer than 0.3 blocks along the view are skipped, which
            // also keeps the division by depth away from zero.
            if (depth < 0.3) continue;
            // Perspective divide: the horizontal extent of the view at this depth is depth ×
            // tanHalf × aspect, the vertical extent depth × tanHalf, so ±1 marks the screen edges.
            double ndcX = (dx * rx + dz * rz) / (depth * tanHalf * aspect);
            double ndcY = (dx * ux + dy * uy + dz * uz) / (depth * tanHalf);
            // Keeps labels up to 10 % beyond the screen edge, so those partly visible are still
            // drawn.
            if (Math.abs(ndcX) > 1.1 || Math.abs(ndcY) > 1.1) continue;
            float sx = (float) ((ndcX * 0.5 + 0.5) * sw);
            // Screen y grows downward, so NDC y is flipped.
            float sy = (float) ((0.5 - ndcY * 0.5) * sh);
            // Groesse ~0,32 Bloecke in der Welt, begrenzt
            double pxPerBlock = (sh / 2.0) / (tanHalf * depth);
            float labelScale = (float) (labelSize * Math.min(3.0, Math.max(0.5, pxPerBlock * 0.32 / 9.0)));

            String text = String.valueOf(label.power());
            int tw = VexoUI.tw(font, text);
            matrix.pushMatrix();
            matrix.translate(sx, sy);
            matrix.scale(labelScale, labelScale);
            // Sanftes Ausblenden vor der Reichweiten-Grenze
            float fade = 1f;
            if (fadeFar) {
                // Fading starts at 70 % of the radius and falls linearly to a floor of 0.3 over
                // max(1, 40 % of the radius); with radius 6 and depth 5.4 the fade is 1 − 1.2 /
                // 2.4 = 0.5.
                double start = radius * 0.7;
                fade = (float) Math.max(0.3, Math.min(1.0, 1.0 - (depth - start) / Math.max(1.0, radius * 0.4)));
            }
            int alpha = Math.round(255 * fade);
            int base = label.tint() != 0 ? label.tint() : strengthColor(label.power());
            if (labelBg) { // kleine Pillen-Plakette haelt Lesbarkeit auch im Block-Wald
                // The pill is at least 11 px wide, so single digits still get a round badge.
                int pw = Math.max(11, tw + 7);
                VexoUI.rrect(context, -pw / 2, -6, pw, 11, 5, Math.round(200 * fade) << 24 | 0x0C0B12);
                VexoUI.rline(context, -pw / 2, -6, pw, 11, 5, Math.round(200 * fade) << 24 | (base & 0xFFFFFF));
            } else {
                // Without a badge, a dark copy offset by 1 px serves as a shadow.
                VexoUI.t(context, font, text, -tw / 2 + 1, -3, Math.round(176 * fade) << 24);
            }
            VexoUI.t(context, font, text, -tw / 2, -4, (alpha << 24) | (base & 0xFFFFFF));
            matrix.popMatrix();
        }
    }

    /** Farbe nach Staerke: 0 grau, dann von rot bis orange bei 15. */
    private int strengthColor(int power) {
        if (!colorCode) return color;
        if (power <= 0) return 0xFFAAAAAA;
        int r = 0xB0 + Math.round(power * 4.5f);
        int g = Math.round(Math.max(0, power - 8) * 14f);
        return 0xFF000000 | Math.min(255, r) << 16 | Math.min(255, g) << 8 | 0x30;
    }
}
