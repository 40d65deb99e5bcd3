/*
 * Adds schematic controls to the client UI: when a screen is initialised, container screens get
 * material-chest buttons, and three HUD elements draw the printer status bar, the schematic info
 * panel and the compact material list. The init listener always reports the opened container to
 * SchematicManager. It adds buttons only when the schematics module is enabled and a schematic is
 * loaded. setup keeps each screen's button and position in a weak map, so re-initialising a screen
 * refreshes them without registering a second render hook. Every HUD element re-reads shared
 * static state from SchematicManager, Printer and ModuleManager on each frame.
 */
package de.soltazo.vexoclient.gui;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.config.GlobalConfig;
import de.soltazo.vexoclient.mixin.HandledScreenAccessor;
import de.soltazo.vexoclient.module.ModuleManager;
import de.soltazo.vexoclient.module.SchematicModule;
import de.soltazo.vexoclient.printer.ChestFetcher;
import de.soltazo.vexoclient.printer.Printer;
import de.soltazo.vexoclient.printer.PrinterLogic;
import de.soltazo.vexoclient.schematic.BuildVerifier;
import de.soltazo.vexoclient.schematic.ChestSelection;
import de.soltazo.vexoclient.schematic.Placement;
import de.soltazo.vexoclient.schematic.SchematicManager;
import de.soltazo.vexoclient.schematic.SchematicTools;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_465;
import net.minecraft.class_7919;

/**
 * Client-seitige Anbindung des Bauplan-Systems: die Materialkisten-Knöpfe am
 * Container, der Printer-Statusbalken, die Bauplan-Info und die kompakte
 * Materialliste im HUD.
 *
 * <p>Beim Öffnen eines Containers erscheinen links der Kiste (oder, wenn dort kein
 * Platz ist, darüber) ein Knopf, der die Kiste als Materialquelle wählt oder wieder
 * entfernt, und "Material holen", das die fehlenden Stapel per Shift-Klick ins
 * Inventar zieht. Die gewählten Kisten verwaltet
 * {@link de.soltazo.vexoclient.schematic.SchematicManager}.
 */
public final class SchematicHooks {
    private SchematicHooks() {}

    /**
     * Width of both buttons. The buttons sit BTN_W + 6 px left of the chest, and the fetch status
     * text starts at the same x.
     */
    private static final int BTN_W = 96;

    public static void register() {
        // Fehler beim Anlegen der Knöpfe werden nur geloggt, der Screen öffnet trotzdem.
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            // Only handled screens whose handler ChestSelection.isContainer accepts get any hooks.
            if (!(screen instanceof class_465<?> hs)
                    || !ChestSelection.isContainer(hs.method_17577())) {
                return;
            }
            try {
                // The manager hears about every matching container, before the module and
                // schematic checks can return early.
                SchematicManager.onContainerOpened(client, hs);
                if (!ModuleManager.SCHEMATICS.enabled
                        || SchematicManager.schematic() == null) {
                    return;
                }
                setup(client, hs);
            } catch (RuntimeException e) {
                VexoClient.LOGGER.error(
                        "Materialkiste-Knopf konnte nicht angelegt werden", e);
            }
        });

        HudElementRegistry.addLast(
                class_2960.method_60655("vexoclient", "printer"),
                (ctx, tick) -> {
            class_310 mc = class_310.method_1551();
            PrinterLogic.State st = Printer.state();
            // The bar is drawn only while the printer is RUNNING or PAUSED and the HUD is not
            // hidden. drawPrinterStatus also checks the printerHud toggle.
            if (mc.field_1690.field_1842
                    || (st != PrinterLogic.State.RUNNING && st != PrinterLogic.State.PAUSED)) {
                return;
            }
            drawPrinterStatus(ctx, mc);
        });

        // Bauplan-Info oben links, nur ohne offenen Screen und bei eingeblendetem HUD.
        HudElementRegistry.addLast(
                class_2960.method_60655("vexoclient", "schematic_info"),
                (ctx, tick) -> {
            class_310 mc = class_310.method_1551();
            if (ModuleManager.SCHEMATICS.enabled && ModuleManager.SCHEMATICS.infoHud
                    && !mc.field_1690.field_1842 && mc.field_1755 == null
                    && SchematicManager.verifier() != null) {
                drawSchematicInfo(ctx, mc);
            }
        });

        // Kompakte Materialliste an der gespeicherten Fensterposition und -größe,
        // auf den sichtbaren Bildschirm begrenzt.
        HudElementRegistry.addLast(
                class_2960.method_60655("vexoclient", "materials"),
                (ctx, tick) -> {
            class_310 mc = class_310.method_1551();
            if (!SchematicManager.hud || mc.field_1755 != null || mc.field_1690.field_1842
                    || !ModuleManager.SCHEMATICS.enabled
                    || SchematicManager.schematic() == null) return;
            // The saved width is clamped to 150..220, so a saved 300 gives 220 and a saved 100
            // gives 150.
            int w = Math.max(150, Math.min(220, SchematicManager.winW));
            // x keeps 2 px from both edges. With screen width 400 and w 220, x is limited to
            // 2..178. On a screen narrower than w + 4, the outer max wins and x is 2.
            int x = Math.max(2, Math.min(mc.method_22683().method_4486() - w - 2,
                    SchematicManager.winX));
            // y is clamped only at the top. The bottom is handled through maxH.
            int y = Math.max(2, SchematicManager.winY);
            // Height is the saved winH, capped to the room between y and 4 px above the bottom
            // edge.
            int maxH = Math.min(SchematicManager.winH,
                    mc.method_22683().method_4502() - y - 4);
            MaterialListScreen.drawCompact(ctx, mc, x, y, w, maxH);
        });
    }

    /**
     * Per-screen state shared between setup and the after-render hook: the toggle button whose
     * label gets refreshed, the chest's left x, the buttons' top y, and whether the buttons sit
     * left of the chest.
     */
    private static final class Layout {
        class_4185 button;
        int gx, by;
        boolean left;
    }
    /**
     * Keyed weakly by screen, so an entry does not keep a closed screen reachable.
     */
    private static final Map<class_465<?>, Layout> LAYOUTS = new WeakHashMap<>();

    private static void setup(class_310 mc, class_465<?> hs) {
        // Position der Kiste über den Accessor lesen.
        HandledScreenAccessor acc = (HandledScreenAccessor) hs;
        int gx = acc.vexo$getX();
        int gy = acc.vexo$getY();
        // The buttons go left of the chest when a 96 px button plus a 6 px gap still leaves a 2 px
        // margin, which needs gx >= 104. For example, gx 150 gives bx 48 with by equal to the
        // chest's top. Otherwise they start at the chest's left edge, 22 px above it, but never
        // above y 2.
        boolean left = gx - BTN_W - 6 >= 2;
        int bx = left ? gx - BTN_W - 6 : gx;
        int by = left ? gy : Math.max(2, gy - 22);

        final WeakReference<class_465<?>> screenRef = new WeakReference<>(hs);
        class_4185 b = class_4185.method_46430(class_2561.method_43470(label(hs)), btn -> {
            // The click handler reaches the screen only through the weak reference and ignores the
            // click once it is cleared.
            class_465<?> s = screenRef.get();
            if (s == null) return;
            SchematicManager.toggleChest(mc, s);
            // The label is recomputed right after toggling, so the tick and index change at once.
            btn.method_25355(class_2561.method_43470(label(s)));
        }).method_46434(bx, by, BTN_W, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43470(
                        "Diese Kiste als (weitere) Materialquelle wählen oder wieder entfernen"
                        + " - mehrere Kisten werden zusammengezählt. Der Inhalt wird nur"
                        + " gelesen, nichts wird verschoben. Der Printer kann gewählte Kisten"
                        + " zum Nachfüllen anlaufen.")))
                .method_46431();
        Screens.getButtons(hs).add(b);
        // This button sits 22 px below the toggle (20 px height plus a 2 px gap). It adds the
        // chest to the selection before starting the fetch on this screen.
        class_4185 fetch = class_4185.method_46430(class_2561.method_43470("Material holen"), btn -> {
            SchematicManager.addChest(mc, hs); // wählt die Kiste direkt mit
            ChestFetcher.start(mc, hs);
        }).method_46434(bx, by + 22, BTN_W, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43470(
                        "Verschiebt die Stapel, die für den Bauplan noch fehlen,"
                        + " per Shift-Klick ins Inventar (ganze Stapel, höchstens"
                        + " ein Klick alle 2 Ticks).")))
                .method_46431();
        Screens.getButtons(hs).add(fetch);

        // The first setup for a screen creates its Layout. Later calls for the same screen only
        // overwrite the fields, so the hook registered earlier draws with the newest button and
        // position.
        Layout l = LAYOUTS.get(hs);
        boolean first = l == null;
        if (first) {
            l = new Layout();
            LAYOUTS.put(hs, l);
        }
        l.button = b;
        l.gx = gx;
        l.by = by;
        l.left = left;
        if (!first) return; // Render-Hook nur einmal je Screen registrieren

        final Layout layout = l;
        ScreenEvents.afterRender(hs).register((screen, ctx, mx, my, delta) -> {
            // Label laufend an den aktuellen Kisten-Stand anpassen.
            layout.button.method_25355(class_2561.method_43470(label(hs)));
            // Kompakte Materialliste links neben der Kiste, wenn dort mindestens
            // 120 px Platz sind; sonst nichts weiter zeichnen.
            if (SchematicManager.besideChest && layout.left
                    && SchematicManager.schematic() != null) {
                // The list is up to 160 px wide, limited to the room left of the chest minus 8 px.
                // gx 130 gives 122 and is drawn. gx 127 gives 119, which returns before even the
                // fetch status is drawn.
                int w = Math.min(160, layout.gx - 8);
                if (w < 120) {
                    return;
                }
                // Abfüll-Status in eigener Zeile unter den beiden Knöpfen.
                String fs = ChestFetcher.status();
                // 46 px below the buttons' top clears both 20 px buttons and the 2 px gap between
                // them, with 4 px to spare.
                int y = layout.by + 46;
                if (!fs.isEmpty()) {
                    // The status is trimmed to 128 px and aligned with the buttons' left edge.
                    // When it is shown, the list starts 9 px lower.
                    VexoUI.small(ctx, mc.field_1772, mc.field_1772.method_27523(fs, 128),
                            layout.gx - BTN_W - 6, y, VexoUI.ACCENT_LIGHT);
                    y += 9;
                }
                // The list's right edge stays 6 px left of the chest, and its height runs to 4 px
                // above the screen bottom.
                MaterialListScreen.drawCompact(ctx, mc, layout.gx - w - 6, y, w,
                        screen.field_22790 - y - 4);
                return;
            }
            // Ohne kompakte Liste den Abfüll-Status allein unter den Knöpfen zeigen.
            String fs0 = ChestFetcher.status();
            // This path draws the status untrimmed, unlike the 128 px trim used beside the list.
            if (!fs0.isEmpty()) {
                VexoUI.small(ctx, mc.field_1772, fs0, layout.gx - BTN_W - 6, layout.by + 46,
                        VexoUI.ACCENT_LIGHT);
            }
        });
    }

    // === Printer-Statusbalken =================================================

    private static void drawPrinterStatus(class_332 ctx, class_310 mc) {
        // Über das Schematics-Modul abschaltbar.
        if (!ModuleManager.SCHEMATICS.printerHud) return;
        class_327 tr = mc.field_1772;
        boolean run = Printer.running();
        BuildVerifier v = SchematicManager.verifier();
        // Without a verifier, progress is 0, which shows "0 %" and an empty bar, and the counter
        // part of the second line is empty.
        float prog = v == null ? 0 : v.progress();
        String pct = Math.round(prog * 100) + " %";
        String status = Printer.statusText();
        long eta = Printer.etaSeconds();
        // Zweite Zeile: Zähler, Tempo und Restzeit.
        String sub = (v == null ? "" : v.count((byte) 4) + "/" + v.total())
                + "  ·  " + Printer.perMinute() + "/Min."
                + (eta >= 0 ? "  ·  ~" + PrinterScreen.time(eta) : "");
        String layer = Printer.layerInfo();
        // Layer info, when present, goes in front of counter, speed and time.
        if (!layer.isEmpty()) sub = layer + "  ·  " + sub;
        // Gestoppt: stattdessen Entfernung und Richtung zur Stelle, an der es weitergeht.
        class_2338 rp = Printer.resumePos();
        // When the printer is not running and a resume position exists, the whole second line is
        // replaced. The distance is the rounded square root of the squared block distance, so
        // blocks 3 and 4 apart on two axes read 5 Bl.
        if (!run && rp != null && mc.field_1724 != null) {
            class_2338 me = mc.field_1724.method_24515();
            sub = "Stopp-Stelle: " + Math.round(Math.sqrt(rp.method_10262(me))) + " Bl. "
                    + PrinterScreen.direction(me, rp);
        }
        int key = ModuleManager.SCHEMATICS.printerStopKey;
        // The stop-key hint is appended only for key >= 0 and only while running.
        if (key >= 0 && run) sub += "  ·  Stopp " + SettingsPanel.keyName(key);
        int sw = mc.method_22683().method_4486();
        // The box is at least 150 px, but never wider than screen width minus 20. It grows to fit
        // status plus percentage with 26 px padding, or 0.75 of the second line's width plus 16.
        // For example, status 100 and pct 20 give 146, and a 240 px second line gives 196, so w is
        // 196.
        int w = Math.min(sw - 20, Math.max(150, Math.max(
                tr.method_1727(status) + tr.method_1727(pct) + 26,
                (int) (tr.method_1727(sub) * 0.75f) + 16)));
        // The bar is centred horizontally, 3 px below the top, and 25 px tall.
        int x = (sw - w) / 2;
        int y = 3;
        VexoUI.box(ctx, x, y, w, 25, 0xB01C1C28);
        ctx.method_25294(x, y, x + 2, y + 25, run ? VexoUI.GREEN : VexoUI.ORANGE); // läuft = grün, sonst orange
        // Zeile 1: Status links, Fortschritt rechts.
        ctx.method_51433(tr, tr.method_27523(status, w - 20 - tr.method_1727(pct)),
                x + 7, y + 3, -1, false);
        ctx.method_51433(tr, pct, x + w - 5 - tr.method_1727(pct), y + 3,
                VexoUI.GREEN, false);
        // Fortschrittsbalken über die volle Breite.
        ctx.method_25294(x + 7, y + 13, x + w - 5, y + 15, 1090519039);
        // The fill covers (w - 12) * prog px from x + 7, so at full progress it ends exactly at
        // the track's end, x + w - 5.
        ctx.method_25294(x + 7, y + 13, x + 7 + Math.round((w - 12) * prog), y + 15, VexoUI.GREEN);
        // The trim width is divided by 0.75, the same factor this line uses in the width estimate
        // above.
        VexoUI.small(ctx, tr, tr.method_27523(sub, (int) ((w - 12) / 0.75f)),
                x + 7, y + 17, VexoUI.TEXT_DIM);
    }

    // === Info-Panel (Baufortschritt-HUD + Menü-Aufruf) =========================

    /** Bauplan-Info im Stil des Printer-Balkens: Name und Fortschritt, Fehler-Zähler
     *  und darunter Wegweiser, Ebenen-Info oder Tastenhinweise. */
    private static void drawSchematicInfo(class_332 ctx, class_310 mc) {
        class_327 tr = mc.field_1772;
        // The HUD callback checks verifier() != null before calling, so v is not null here.
        BuildVerifier v = SchematicManager.verifier();
        Placement p = v.placement();
        float prog = v.progress();
        String name = p.schematic.name;
        String pct = Math.round(prog * 100) + " %";
        int miss = v.count((byte) 1);
        int wrong = v.count((byte) 2);
        int state = v.count((byte) 3);
        String l2 = "Fehlt " + miss + "  ·  Falsch " + wrong
                + "  ·  Ausr. " + state;
        // Mit fokussiertem Baustellen-Block statt der Bedienhinweise den Wegweiser dorthin.
        class_2338 fp = SchematicTools.focus();
        String l3;
        // Line three has a priority order: guidance to the focused block first, then layer text
        // when layerMode is not 0, then key hints.
        if (fp != null && mc.field_1724 != null) {
            class_2338 me = mc.field_1724.method_24515();
            // An up or down arrow is added when the focused block's y is above or below the
            // player's.
            l3 = "→ " + SchematicTools.typeName(SchematicTools.focusType())
                    + ": " + Math.round(Math.sqrt(fp.method_10262(me)))
                    + " Bl. " + PrinterScreen.direction(me, fp)
                    + (fp.method_10264() > me.method_10264() ? " ↑"
                            : fp.method_10264() < me.method_10264() ? " ↓" : "");
        } else if (SchematicManager.layerMode != 0) {
            l3 = SchematicManager.layerText(p);
        } else {
            SchematicModule sm = ModuleManager.SCHEMATICS;
            // The move-key hint appears only when moveKey >= 0.
            l3 = SettingsPanel.keyName(sm.menuKey) + " Menü  ·  "
                    + SettingsPanel.keyName(sm.printerWindowKey) + " Printer"
                    + (sm.moveKey >= 0 ? "  ·  " + SettingsPanel.keyName(sm.moveKey)
                            + "+Rad verschieben" : "");
        }

        // Width is between 130 and 200 px. It fits name plus percentage with 18 px padding, or
        // 0.75 of the counter line plus 14.
        int w = Math.max(130, Math.min(200, Math.max(
                tr.method_1727(name) + tr.method_1727(pct) + 18,
                (int) (tr.method_1727(l2) * 0.75f) + 14)));
        // Only layerText can leave l3 null. Without a third line, the panel is 25 px tall instead
        // of 33.
        int h = l3 == null ? 25 : 33;
        int x = 3;
        // Bei eingeblendetem Ingame-Overlay darunter andocken.
        int y = GlobalConfig.showIngameOverlay ? 40 : 3;
        VexoUI.box(ctx, x, y, w, h, 0xA01C1C28);
        ctx.method_25294(x, y, x + 2, y + h, VexoUI.ACCENT);

        ctx.method_51433(tr, tr.method_27523(name, w - 18 - tr.method_1727(pct)),
                x + 6, y + 3, -1, false);
        // The percentage turns green once progress reaches 0.999. Below that it uses the light
        // accent colour.
        ctx.method_51433(tr, pct, x + w - 4 - tr.method_1727(pct), y + 3,
                prog >= 0.999f ? VexoUI.GREEN : VexoUI.ACCENT_LIGHT, false);
        ctx.method_25294(x + 6, y + 13, x + w - 4, y + 15, 1090519039);
        // The fill spans (w - 10) * prog from x + 6 and ends at the track's end, x + w - 4, at
        // full progress.
        ctx.method_25294(x + 6, y + 13, x + 6 + Math.round((w - 10) * prog), y + 15, VexoUI.GREEN);

        VexoUI.small(ctx, tr, l2, x + 6, y + 17,
                wrong + state > 0 ? 0xFFFFB0A0 : VexoUI.TEXT_DIM); // Fehler vorhanden = hervorgehoben
        // The third line is highlighted in cyan while a focus target exists.
        if (l3 != null) VexoUI.small(ctx, tr,
                tr.method_27523(l3, (int) ((w - 10) / 0.75f)), x + 6, y + 25,
                fp != null ? 0xFF7FE8FF : VexoUI.TEXT_DIM);
    }

    /**
     * A selected chest shows its 1-based place among all selected chests, so the second of three
     * reads "✔ Kiste 2/3". An unselected chest shows "+ Materialkiste", with the selected count in
     * brackets when there are any, for example "(2)".
     */
    private static String label(class_465<?> hs) {
        ChestSelection c = SchematicManager.chestFor(hs);
        int n = SchematicManager.chests().size();
        return c != null
                ? "✔ Kiste " + (SchematicManager.chests().indexOf(c) + 1) + "/" + n
                : "+ Materialkiste" + (n > 0 ? " (" + n + ")" : "");
    }
}
