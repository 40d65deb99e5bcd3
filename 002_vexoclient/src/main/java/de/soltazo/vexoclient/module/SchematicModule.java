package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.MaterialListScreen;
import de.soltazo.vexoclient.gui.PrinterScreen;
import de.soltazo.vexoclient.gui.SchematicScreen;
import de.soltazo.vexoclient.gui.VexoUI;
import de.soltazo.vexoclient.gui.WorldProj;
import de.soltazo.vexoclient.printer.Printer;
import de.soltazo.vexoclient.printer.PrinterLogic;
import de.soltazo.vexoclient.printer.SchematicCam;
import de.soltazo.vexoclient.schematic.Placement;
import de.soltazo.vexoclient.schematic.Schematic;
import de.soltazo.vexoclient.schematic.SchematicManager;
import de.soltazo.vexoclient.schematic.SchematicTools;
import de.soltazo.vexoclient.settings.Setting;

import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;

/**
 * Umbrella that bundles the "Schematic" features into the module system. The actual work happens in
 * {@link SchematicManager}/{@link Placement}/{@link Printer}; this only collects the settings (so
 * they appear in the module GUI) and drives the hotkeys and the name tag in the world.
 */
public final class SchematicModule extends FeatureModule {

    /**
     * renderMode stores an index into this array, so reordering the entries changes what existing
     * values mean.
     */
    public static final String[] RENDER_MODES = {"Geisterblöcke + Rahmen", "Nur Geisterblöcke", "Nur Rahmen"};

    // ---- settings ----
    public int menuKey = GLFW.GLFW_KEY_M;          // open the schematic menu
    /**
     * Key fields use -1 for "unbound"; the scroll handler skips any negative code.
     */
    public int listKey = -1;                       // open the material list (unbound by default)
    public int renderMode = 0;
    /**
     * Alpha values are percentages (10..100), not 0..1 fractions.
     */
    public float ghostAlpha = 60;                  // % (10–100)
    public float lowerLayerAlpha = 35;             // % for layers below the current one in "up to" mode
    public boolean layerOutline = true;            // caged-in box around the whole current layer
    public boolean ghostTint = false;              // tint real-block ghosts slightly blue
    public float range = 48;
    public float maxBlocks = 6000;                 // draw at most this many blocks (nearest first)
    public boolean showMissing = true;
    public boolean showWrong = true;
    public boolean showWrongState = true;          // correct block, wrong facing/state
    public boolean showCorrect = false;
    public boolean showBox = true;
    public boolean showName = true;
    public boolean ignoreProperties = false;       // ignore facing/state when judging "correct" (off = exact state)
    public float speed = 20000;                    // blocks per tick for the missing-block check
    public int printerMode = 0;
    public float printerSpeed = 4;                 // blocks per second (automatic)
    /**
     * A one-based slot number (1-9) from a float slider, not a zero-based hotbar index.
     */
    public float printerSlot = 9;                  // which hotbar slot replaces items (1-9)
    public boolean printerStopOnDamage = true;
    public boolean printerAutoSelect = true;       // select the right hotbar item in assist mode
    public int printerKey = -1;                    // start/pause the printer (unbound by default)
    public int printerStopKey = GLFW.GLFW_KEY_X;   // stop/cancel the printer
    public int printerCreativeKey = -1;            // start/pause the creative server paster (unbound by default)
    public float printerCreativeSpeed = 40;        // creative paster: blocks per second
    public float printerPasteRate = 32;            // on servers, the paster sends this many /setblock per tick
    public boolean printerMove = true;             // walk to the next missing block and place it from our own position
    public boolean printerHuman = false;           // human click: aim at each block and click only with line of sight
    public boolean printerSilentRotate = true;     // direction-aware blocks (stairs/logs/...) face the right way server-side, without turning the camera
    public boolean printerDangerPause = true;      // auto-pause on nearby foreign players / lava
    public boolean printerRotate = true;           // turn the camera to the right facing so stairs/chests/furnaces/... come out correctly (active in automatic mode)
    public boolean printerHelpers = true;          // fill under floating blocks and tower up high spots (only with material the plan doesn't need)
    /**
     * This is an index into PrinterLogic.HELPER_CHOICES, so its meaning depends on that array's
     * order.
     */
    public int printerHelperItem = 0;              // which throwaway blocks the printer uses (index into PrinterLogic.HELPER_CHOICES)
    public boolean printerRemoveHelpers = true;    // break own helper blocks again when the build is done (newest first)
    public boolean printerFixWrong = false;        // destroy wrong blocks at plan positions and build the right one
    public boolean printerEat = true;              // automatic mode: eat from the inventory when hungry
    public boolean printerHumanOrder = true;       // build layers like a person: perimeter walls first, then inward to the center, roof last
    public boolean printerAutoResume = true;       // resume automatically after a relog/crash (same server, same plan)
    public boolean printerMakeRoom = true;          // when the inventory is full, put unneeded items into the material chest (never plan blocks/tools/food/armor)
    public boolean printerRestock = true;          // automatic mode: walk to the marked material chests when material runs out and pull from the one that holds that block
    public boolean printerBands = true;            // tall walls: scaffold up on the wall and place the ring reachable before each new layer
    public boolean printerDefend = true;           // fight hostile mobs that come within melee reach with the best hotbar weapon
    public boolean printerWater = true;            // catch falls with a water bucket, which is scooped back up right after (deeper drops, faster repositioning)
    public boolean printerElytra = true;           // fly to far or unreachable spots (elytra + rockets)
    public boolean printerTrident = true;          // riptide trident in water or rain to launch toward far spots
    public float printerFlyMin = 20;               // only fly/throw when the next block is at least this far away
    public float printerReach = 4.5f;              // block-place reach from eye height (4.5 = vanilla)
    public boolean printerBoost = false;           // speed boost on servers that allow it (automatic mode): blocks per second x printerBoostFactor
    public float printerBoostFactor = 2.0f;
    public boolean printerFreecam = true;          // keep building (and walking) while the freecam is active
    public boolean printerResumeWalk = true;       // walk the player back to the pause/stop position before building
    public boolean printerHud = true;              // small progress HUD at the top of the screen
    public int printerWindowKey = GLFW.GLFW_KEY_N; // open the printer window (only when a plan is loaded)
    public int camKey = -1;                        // bauplan camera: orbit the structure (unbound by default)
    public float camSpeed = 8;                     // degrees per second
    public float camDistance = 1.0f;               // multiplier on the camera distance
    public float camHeight = 0.6f;                 // multiplier on the vertical offset
    public boolean camReturn = true;               // back to the player on its own once material runs out
    public int moveKey = GLFW.GLFW_KEY_LEFT_ALT;   // hold + mouse wheel: nudge the plan in the looking direction
    public int rotateKey = -1;                     // rotate the plan 90° (unbound by default — bind to taste)
    public int mirrorKey = -1;                     // mirror the plan
    public int layerUpKey = GLFW.GLFW_KEY_PAGE_UP; // step the visible layer up (first press picks the layer at the player's height)
    public int layerDownKey = GLFW.GLFW_KEY_PAGE_DOWN;
    public int previewKey = -1;                    // toggle the ghost/frame preview
    public int errorKey = -1;                      // mark the next missing/wrong block
    public boolean infoHud = true;                 // persistent plan info box at the top left

    // ---- key rising-edge tracking (handled here so keys work without opening a screen) ----
    private final KeyPoll menuPoll = new KeyPoll(), listPoll = new KeyPoll(), printerPoll = new KeyPoll(),
            creativePoll = new KeyPoll(), stopPoll = new KeyPoll(), windowPoll = new KeyPoll(), camPoll = new KeyPoll();
    /**
     * Each key needs its own KeyPoll because each one keeps its own previous state; sharing one
     * between two keys would swallow or duplicate edges.
     */
    private final KeyPoll rotatePoll = new KeyPoll(), mirrorPoll = new KeyPoll(), layerUpPoll = new KeyPoll(),
            layerDownPoll = new KeyPoll(), previewPoll = new KeyPoll(), errorPoll = new KeyPoll();

    public SchematicModule() {
        super("schematics", "Vexo Litematica");
        addSetting(Setting.key("menukey", "Menü-Taste", () -> menuKey, v -> menuKey = v)
                .tip("Öffnet das Bauplan-Menü (Standard: M)."));
        addSetting(Setting.key("listkey", "Materialliste-Taste", () -> listKey, v -> listKey = v)
                .tip("Öffnet direkt die Materialliste (Standard: nicht belegt)."));
        // settings are grouped into cards
        card("render", "Vorschau", "Wie der Bauplan in der Welt angezeigt wird")
                .add(Setting.choice("rendermode", "Darstellung", RENDER_MODES, () -> renderMode, v -> renderMode = v)
                        .tip("Geisterblöcke zeigen die echten Blöcke halb durchsichtig, Rahmen nur farbige Kästen."))
                .add(Setting.slider("alpha", "Deckkraft", 10, 100, 5, "%", () -> ghostAlpha, v -> ghostAlpha = v))
                .add(Setting.slider("loweralpha", "Untere Ebenen (bei \"Bis zu\")", 10, 100, 5, "%", () -> lowerLayerAlpha, v -> lowerLayerAlpha = v)
                        .tip("Ebenen unter der aktuellen werden blasser gezeichnet, damit die aktuelle Ebene heraussticht. 100 % = gleich hell."))
                .add(Setting.toggle("layeroutline", "Rahmen um die aktuelle Ebene", () -> layerOutline, v -> layerOutline = v))
                .add(Setting.toggle("ghosttint", "Geister leicht blau einfärben", () -> ghostTint, v -> ghostTint = v))
                .add(Setting.slider("range", "Reichweite", 8, 160, 8, " Bl.", () -> range, v -> range = v)
                        .tip("Nur Blöcke in diesem Abstand werden gezeichnet (spart Leistung)."))
                .add(Setting.slider("maxblocks", "Max. Blöcke", 500, 30000, 500, "", () -> maxBlocks, v -> maxBlocks = v)
                        .tip("Höchstens so viele Blöcke (die nächsten zuerst) werden gezeichnet."))
                .add(Setting.toggle("bbox", "Umriss des Bauplans", () -> showBox, v -> showBox = v))
                .add(Setting.toggle("bname", "Name über dem Bauplan", () -> showName, v -> showName = v));
        card("status", "Farben", "Welche Blöcke markiert werden")
                .add(Setting.toggle("missing", "Fehlende Blöcke (blau)", () -> showMissing, v -> showMissing = v))
                .add(Setting.toggle("wrong", "Falscher Block (rot)", () -> showWrong, v -> showWrong = v))
                .add(Setting.toggle("wrongstate", "Falsch ausgerichtet (orange)", () -> showWrongState, v -> showWrongState = v))
                .add(Setting.toggle("correct", "Richtig platziert (grün)", () -> showCorrect, v -> showCorrect = v));
        card("check", "Prüfung", "Vergleich mit der Welt")
                .add(Setting.toggle("ignoreprops", "Ausrichtung ignorieren", () -> ignoreProperties, v -> ignoreProperties = v)
                        .tip("AN = gleicher Block zählt als richtig, auch wenn Richtung/Zustand abweichen."))
                .add(Setting.slider("speed", "Prüf-Tempo", 2000, 100000, 2000, " /Tick", () -> speed, v -> speed = v)
                        .tip("Wie viele Blöcke pro Tick mit der Welt verglichen werden. Höher = schneller, braucht mehr Leistung."));
        card("printer", "Printer", "Fehlende Blöcke setzen (Bauhilfe oder automatisch)")
                .add(Setting.choice("pmode", "Modus", Printer.MODE_NAMES, () -> printerMode, v -> printerMode = v)
                        .tip("Bauhilfe: zeigt den nächsten Block und wählt das Item, du klickst selbst. Automatisch: nur Einzelspieler oder freigegebene Server."))
                .add(Setting.slider("pspeed", "Tempo", 1, 10, 1, " Bl./s", () -> printerSpeed, v -> printerSpeed = v)
                        .tip("Höchstens so viele Blöcke pro Sekunde (automatischer Modus)."))
                .add(Setting.slider("pslot", "Printer-Slot", 1, 9, 1, "", () -> printerSlot, v -> printerSlot = v)
                        .tip("In diesen Hotbar-Slot werden Items aus dem Inventar getauscht."))
                .add(Setting.toggle("pdamage", "Bei Schaden anhalten", () -> printerStopOnDamage, v -> printerStopOnDamage = v))
                .add(Setting.toggle("pselect", "Bauhilfe: Item automatisch wählen", () -> printerAutoSelect, v -> printerAutoSelect = v)
                        .tip("Wählt das passende Item aus der Hotbar, wenn du auf die Stelle des nächsten Blocks schaust."))
                .add(Setting.key("pkey", "Printer Start/Pause-Taste", () -> printerKey, v -> printerKey = v))
                .add(Setting.key("pstop", "Printer Stopp-Taste", () -> printerStopKey, v -> printerStopKey = v)
                        .tip("Bricht den Printer sofort ab (Standard: X)."))
                .add(Setting.key("pcreative", "Server-Paster-Taste (Kreativ)", () -> printerCreativeKey, v -> printerCreativeKey = v)
                        .tip("Nur im Kreativmodus: startet/pausiert den Printer als Paster – fehlende Blöcke kommen automatisch aus dem Kreativ-Inventar (Standard: nicht belegt)."))
                .add(Setting.slider("ppaste", "Kreativ-Paste Tempo (Server)", 1, 200, 1, " Bl/Tick", () -> printerPasteRate, v -> printerPasteRate = v)
                        .tip("Kreativ-Paste auf Servern: /setblock-Befehle pro Tick. Zu viele können vom Server gebremst werden."))
                .add(Setting.slider("pcspeed", "Server-Paster Tempo", 2, 40, 1, " Bl/s", () -> printerCreativeSpeed, v -> printerCreativeSpeed = v)
                        .tip("Blöcke pro Sekunde im Kreativ-Paster. Zu schnell kann von Anti-Cheat gebremst werden."));
        card("printerauto", "Printer: Automatik", "Nur im Modus \"Automatisch\" (Einzelspieler oder freigegebene Server)")
                .add(Setting.toggle("pdanger", "Bei Gefahr pausieren", () -> printerDangerPause, v -> printerDangerPause = v)
                        .tip("Hält an, wenn ein fremder Spieler näher als 8 Blöcke kommt oder du in Lava stehst (Freunde zählen nicht)."))
                .add(Setting.toggle("psilent", "Ohne Hinschauen bauen (schnell)", () -> printerSilentRotate, v -> printerSilentRotate = v)
                        .tip("Baut auch durch Wände und ohne die Kamera zu drehen – Richtung für Treppen usw. bekommt nur der Server. Am schnellsten."))
                .add(Setting.toggle("psight", "Sichtprüfung (nur mit freiem Blick)", () -> printerHuman, v -> printerHuman = v)
                        .tip("Aus = schnell durch Wände bauen. An = schaut jeden Block an und klickt nur mit freier Sicht (für strenge Anti-Cheats)."))
                .add(Setting.toggle("pmove", "Selbst laufen", () -> printerMove, v -> printerMove = v)
                        .tip("Läuft mit normalen Schritten (vorwärts/springen) zum nächsten fehlenden Block. Meidet Lava, Wasser, Feuer und Stürze über 3 Blöcke."))
                .add(Setting.toggle("protate", "Selbst drehen", () -> printerRotate, v -> printerRotate = v)
                        .tip("Dreht dich so, dass Treppen, Truhen, Öfen, Schilder usw. richtig herum herauskommen."))
                .add(Setting.toggle("phelpers", "Hilfsblöcke benutzen", () -> printerHelpers, v -> printerHelpers = v)
                        .tip("Setzt Hilfsblöcke unter schwebende Blöcke und baut sich bei hohen Stellen einen Turm. Verbraucht nur Material, das der Bauplan nicht braucht."))
                .add(Setting.choice("phelperitem", "Hilfsblock-Material", PrinterLogic.HELPER_CHOICES, () -> printerHelperItem, v -> printerHelperItem = v)
                        .tip("Automatisch: Erde, Netherrack, Bruchstein ... (was du übrig hast). Block in der Hand: jeder Block, den du beim Start hältst."))
                .add(Setting.toggle("premovehelpers", "Hilfsblöcke danach abbauen", () -> printerRemoveHelpers, v -> printerRemoveHelpers = v)
                        .tip("Baut am Ende alle eigenen Hilfsblöcke wieder ab (neueste zuerst)."))
                .add(Setting.toggle("pfixwrong", "Falsche Blöcke abbauen", () -> printerFixWrong, v -> printerFixWrong = v)
                        .tip("Steht an einer Bauplan-Stelle ein falscher Block, baut der Printer ihn ab und setzt den richtigen."))
                .add(Setting.toggle("phumanorder", "Bauen wie ein Mensch (erst Wände, dann innen)", () -> printerHumanOrder, v -> printerHumanOrder = v)
                        .tip("In jeder Ebene zuerst den Rand, dann nach innen - weniger Hin- und Herlaufen, das Dach kommt zuletzt."))
                .add(Setting.toggle("pautoresume", "Nach Relog/Absturz weiterbauen", () -> printerAutoResume, v -> printerAutoResume = v)
                        .tip("Lief der Printer beim Verlassen der Welt, baut er beim nächsten Betreten (gleicher Server, gleicher Bauplan) nach 8 s weiter."))
                .add(Setting.toggle("proom", "Platz schaffen beim Material holen", () -> printerMakeRoom, v -> printerMakeRoom = v)
                        .tip("Ist das Inventar voll, legt er Unnötiges (nicht im Bauplan, kein Werkzeug/Essen/Rüstung) in die Material-Kiste. Er holt immer nur, was für die nächsten Ebenen passt."))
                .add(Setting.toggle("peat", "Selbst essen", () -> printerEat, v -> printerEat = v)
                        .tip("Bei Hunger isst der Printer das beste Essen aus deinem Inventar und baut danach weiter."))
                .add(Setting.toggle("prestock", "Aus Material-Kisten nachfüllen", () -> printerRestock, v -> printerRestock = v)
                        .tip("Fehlt Material, läuft der Printer zur nächsten gewählten Kiste, die es enthält, öffnet sie und holt das Fehlende."));
        card("printerextra", "Printer: Reichweite, Boost, Kamera", "Auch im Printer-Fenster (Taste N) einstellbar")
                .add(Setting.key("pwindow", "Printer-Fenster-Taste", () -> printerWindowKey, v -> printerWindowKey = v)
                        .tip("Öffnet das Printer-Fenster (nur, wenn ein Bauplan geladen ist)."))
                .add(Setting.slider("preach", "Reichweite", 2, 6, 0.5f, " Bl.", () -> printerReach, v -> printerReach = v)
                        .tip("Wie weit der Printer setzt. Mehr als das Spiel erlaubt geht nie (normal 4,5)."))
                .add(Setting.toggle("pboost", "Boost", () -> printerBoost, v -> printerBoost = v)
                        .tip("Tempo x Boost-Faktor (bis 40 Blöcke/s). Nur im Einzelspieler oder auf Servern, die das erlauben!"))
                .add(Setting.slider("pboostf", "Boost-Faktor", 1.5f, 4, 0.5f, "x", () -> printerBoostFactor, v -> printerBoostFactor = v))
                .add(Setting.toggle("pbands", "Hohe Mauern: auf der Mauer hochbauen", () -> printerBands, v -> printerBands = v)
                        .tip("Stellt sich auf die Mauer, setzt die Reihen ringsum und baut sich in der Mauer mit den richtigen Blöcken 3 hoch."))
                .add(Setting.toggle("pdefend", "Gegen Monster wehren", () -> printerDefend, v -> printerDefend = v)
                        .tip("Schlägt Zombies, Skelette, Spinnen usw. in Schlagweite mit dem besten Schwert/der besten Axt aus der Hotbar. Creepern weicht er aus, Endermen lässt er in Ruhe."))
                .add(Setting.toggle("pwater", "Wassereimer benutzen", () -> printerWater, v -> printerWater = v)
                        .tip("Fängt Stürze mit dem Wassereimer ab und nimmt das Wasser danach wieder auf. Dadurch darf er auch tiefer hinunterspringen."))
                .add(Setting.toggle("pelytra", "Mit Elytra fliegen", () -> printerElytra, v -> printerElytra = v)
                        .tip("Mit Elytra und Feuerwerk im Inventar: fliegt zu weit entfernten oder zu Fuß unerreichbaren Stellen."))
                .add(Setting.toggle("ptrident", "Dreizack mit Sog benutzen", () -> printerTrident, v -> printerTrident = v)
                        .tip("Im Wasser oder Regen (oder mit gesetztem Wasser aus dem Eimer) schleudert er sich hoch, nimmt das Wasser sofort wieder auf und gleitet mit Elytra weiter."))
                .add(Setting.slider("pflymin", "Fliegen erst ab", 10, 120, 5, " Bl.", () -> printerFlyMin, v -> printerFlyMin = v)
                        .tip("Elytra und Dreizack nur, wenn das Ziel weiter weg ist. Näher läuft er oder baut sich hin."))
                .add(Setting.toggle("pfreecam", "In der Freecam weiterbauen", () -> printerFreecam, v -> printerFreecam = v)
                        .tip("Der Printer baut (und läuft) weiter, während du mit der Freecam herumfliegst."))
                .add(Setting.toggle("presume", "Beim Fortsetzen zur Stopp-Stelle laufen", () -> printerResumeWalk, v -> printerResumeWalk = v)
                        .tip("Nach Pause/Stopp läuft der Printer zuerst dorthin zurück, wo er aufgehört hat. Die Stelle ist in der Welt markiert."))
                .add(Setting.toggle("phud", "Fortschritt anzeigen (kleine Anzeige oben)", () -> printerHud, v -> printerHud = v))
                .add(Setting.key("camkey", "Bauplan-Kamera-Taste", () -> camKey, v -> camKey = v)
                        .tip("Kamera kreist um das Gebäude, während der Printer baut."))
                .add(Setting.slider("camspeed", "Kamera: Tempo", 2, 30, 1, "°/s", () -> camSpeed, v -> camSpeed = v))
                .add(Setting.slider("camdist", "Kamera: Abstand", 0.5f, 2.5f, 0.1f, "x", () -> camDistance, v -> camDistance = v))
                .add(Setting.slider("camheight", "Kamera: Höhe", 0, 1.5f, 0.1f, "x", () -> camHeight, v -> camHeight = v))
                .add(Setting.toggle("camreturn", "Kamera: zurück zum Spieler, wenn Material fehlt", () -> camReturn, v -> camReturn = v));
        card("controls", "Steuerung im Spiel", "Wie bei Litematica: Bauplan ohne Menü bewegen, drehen, Ebenen und Fehler")
                .add(Setting.key("movekey", "Verschieben-Taste (halten + Mausrad)", () -> moveKey, v -> moveKey = v)
                        .tip("Taste halten und Mausrad drehen: Bauplan 1 Block in Blickrichtung (mit Shift 5). Steil nach oben/unten schauen = Höhe."))
                .add(Setting.key("rotatekey", "Drehen (90°)", () -> rotateKey, v -> rotateKey = v))
                .add(Setting.key("mirrorkey", "Spiegeln", () -> mirrorKey, v -> mirrorKey = v))
                .add(Setting.choice("layerkeymode", "Ebene hoch/runter zeigt",
                        new String[]{"Nur diese Ebene", "Alle bis zu dieser Ebene"}, () -> SchematicManager.layerKeyMode == 2 ? 1 : 0, v -> SchematicManager.layerKeyMode = v == 1 ? 2 : 1)
                        .tip("Vorher festlegen: Nur diese Ebene = nur eine Schicht sichtbar. Alle bis zu = alles darunter bleibt sichtbar."))
                .add(Setting.key("layerup", "Ebene hoch", () -> layerUpKey, v -> layerUpKey = v)
                        .tip("Erster Druck: zeigt die Ebene auf deiner Höhe (je nach Einstellung oben). Standard: Bild hoch."))
                .add(Setting.key("layerdown", "Ebene runter", () -> layerDownKey, v -> layerDownKey = v))
                .add(Setting.key("previewkey", "Vorschau an/aus", () -> previewKey, v -> previewKey = v))
                .add(Setting.key("errorkey", "Nächsten Fehler zeigen", () -> errorKey, v -> errorKey = v)
                        .tip("Markiert den nächsten fehlenden/falschen Block (leuchtender Kasten) und zeigt Richtung und Abstand. Nochmal drücken = nächster."))
                .add(Setting.toggle("infohud", "Bauplan-Anzeige (oben links)", () -> infoHud, v -> infoHud = v)
                        .tip("Name, Fortschritt, Fehler, Ebene und Richtung zum markierten Fehler."));
    }

    /**
     * Handles the mouse wheel while a modifier is held: with a layer key held it steps the layer,
     * with the move key held it nudges the plan (1 block, 5 with shift, see {@link SchematicTools#nudge}).
     * The layer keys win if both are held.
     */
    public static boolean scroll(double vertical) {
        // The module instance may still be null, which is checked before any setting is read.
        SchematicModule m = ModuleManager.SCHEMATICS;
        class_310 mc = class_310.method_1551();
        // Returns false in all of these cases, so the scroll is not consumed and reaches its
        // normal handler. A zero delta is also passed through.
        if (m == null || !m.enabled || vertical == 0 || mc.field_1724 == null
                || mc.field_1755 != null || SchematicManager.placement() == null) {
            return false;
        }
        // Negative key codes mean unbound (-1) and are never queried. If both a layer key and the
        // move key are held, this branch returns first.
        if ((m.layerUpKey >= 0 && KeyPoll.down(mc, m.layerUpKey))
                || (m.layerDownKey >= 0 && KeyPoll.down(mc, m.layerDownKey))) {
            // Only the sign of the delta matters, so any upward scroll is one layer up, whatever
            // its size.
            SchematicTools.layerStep(mc, vertical > 0 ? 1 : -1);
            return true;
        }
        if (m.moveKey >= 0 && KeyPoll.down(mc, m.moveKey)) {
            // Only left shift selects the 5-block step; right shift is not checked. It is read
            // with rawDown, unlike the bound keys above.
            int step = KeyPoll.rawDown(mc, GLFW.GLFW_KEY_LEFT_SHIFT) ? 5 : 1;
            return SchematicTools.nudge(mc, vertical > 0 ? step : -step);
        }
        return false;
    }

    /** Blocks the missing-block check may process per tick. */
    public int checkSpeed() {
        // A floor of 1000 applies even if speed is set below the slider minimum of 2000.
        // Math.round(float) yields an int, so 20000 gives 20000 and 500 gives 1000.
        return Math.max(1000, Math.round(speed));
    }

    /**
     * Runs every tick. It samples all hotkey edges first, then applies plan edits, starts or
     * pauses the printer, and finally opens at most one screen.
     */
    @Override
    public void tick(class_310 mc) {
        // always sample every key edge, so master-off never leaves a stale "was pressed"
        boolean menu = menuPoll.pressed(mc, menuKey);
        boolean list = listPoll.pressed(mc, listKey);
        boolean printer = printerPoll.pressed(mc, printerKey);
        // Keep pressed() as the left operand: && short-circuits, so this edge is sampled every
        // tick even when the module is off, and only then does the rest of the condition gate the
        // action.
        if (creativePoll.pressed(mc, printerCreativeKey) && enabled && mc.field_1724 != null) {
            if (!mc.field_1724.method_68878())
                SchematicManager.info("Server-Paster geht nur im Kreativmodus");
            else if (SchematicManager.schematic() == null)
                SchematicManager.info("Server-Paster: erst einen Bauplan laden");
            else if (Printer.running()) { Printer.pause(); SchematicManager.info("Server-Paster pausiert"); }
            else { Printer.startCreative(mc); SchematicManager.info("Server-Paster gestartet (Kreativ)"); }
        }
        // The printer window key is read here but acted on only after the enabled/player check
        // further down.
        boolean pWindow = windowPoll.pressed(mc, printerWindowKey);
        // As with the creative key, pressed() is evaluated before enabled, so the camera key edge
        // is tracked even while disabled.
        if (camPoll.pressed(mc, camKey) && enabled) {
            SchematicCam.toggle();
            SchematicManager.info(SchematicCam.on() ? "Bauplan-Kamera an" : "Bauplan-Kamera aus");
        }
        // Unlike the other actions, the stop key is not gated by enabled or by a present player,
        // so a running printer can be cancelled even after the module is switched off. It only
        // depends on PrinterLogic.canCancel for the current state.
        if (stopPoll.pressed(mc, printerStopKey) && PrinterLogic.canCancel(Printer.state())) {
            Printer.cancel();
            SchematicManager.info("Printer gestoppt");
        }
        boolean rot = rotatePoll.pressed(mc, rotateKey);
        boolean mir = mirrorPoll.pressed(mc, mirrorKey);
        boolean up = layerUpPoll.pressed(mc, layerUpKey);
        boolean down = layerDownPoll.pressed(mc, layerDownKey);
        boolean prev = previewPoll.pressed(mc, previewKey);
        boolean err = errorPoll.pressed(mc, errorKey);
        // Every key edge must be polled above this return. A pressed() call moved below it would
        // stop sampling while disabled or without a player, and a key still held at re-enable
        // would then fire once.
        if (!enabled || mc.field_1724 == null) return;
        if (SchematicManager.schematic() != null) {
            if (rot) SchematicTools.rotate(mc);
            if (mir) SchematicTools.mirror(mc);
            // If both layer keys fire in the same tick, up wins and only one step is taken.
            if (up || down) SchematicTools.layerStep(mc, up ? 1 : -1);
            if (prev) SchematicTools.toggleVisible(mc);
            if (err) SchematicTools.findNext(mc);
        }
        // The key toggles between pause and start. Clearing creativePaste first makes this key
        // always start the normal printer, even if the last run came from the creative paster key.
        if (printer) {
            if (Printer.running()) Printer.pause();
            else { Printer.creativePaste = false; Printer.start(mc); }
        }
        // This else-if chain opens at most one screen per tick, with priority window, then menu,
        // then list. Each branch requires mc.field_1755 to be null, so a press while it is set
        // opens nothing.
        if (pWindow && mc.field_1755 == null) PrinterScreen.open(mc, null);
        else if (menu && mc.field_1755 == null) mc.method_1507(new SchematicScreen(null));
        else if (list && mc.field_1755 == null) {
            // Without a loaded plan, the list key reports an error and opens the schematic menu
            // instead of the material list.
            if (SchematicManager.schematic() != null) mc.method_1507(new MaterialListScreen(null));
            else { SchematicManager.error("Kein Bauplan geladen"); mc.method_1507(new SchematicScreen(null)); }
        }
    }

    /**
     * Draws the plan's name tag above the top center of its footprint. It draws only when the
     * module is enabled, showName is on, a plan is placed and visible, and the point projects onto
     * the screen.
     */
    @Override
    public void render(class_332 ctx, class_310 mc) {
        Placement p = SchematicManager.placement();
        Schematic s = SchematicManager.schematic();
        // Nothing is drawn unless both the placement and the schematic exist, because the tag
        // needs the corners of one and the name of the other.
        if (!enabled || !showName || p == null || s == null || !SchematicManager.visible) return;
        if (!WorldProj.begin(ctx, mc)) return;
        class_2338 a = p.origin(), b = p.maxCorner();
        // Block coordinates cover [min, max + 1), so the center is (min + max + 1) / 2. For
        // example, x from 10 to 14 gives 25 / 2 = 12.5, the middle of the five blocks. min/max is
        // used so it does not matter which corner holds the lower value.
        double cx = ((Math.min(a.method_10263(), b.method_10263()) + Math.max(a.method_10263(), b.method_10263())) + 1) / 2.0;
        double cz = ((Math.min(a.method_10260(), b.method_10260()) + Math.max(a.method_10260(), b.method_10260())) + 1) / 2.0;
        // The tag floats 2.2 blocks above the highest y of either corner.
        double top = Math.max(a.method_10264(), b.method_10264()) + 2.2;
        // If projecting the tag point fails, nothing is drawn. No fallback position is used.
        if (!WorldProj.project(cx, top, cz)) return;
        // Tags whose projected depth is beyond 160 are not drawn at all, rather than being shrunk
        // further.
        if (WorldProj.depth > 160) return;
        class_327 font = mc.field_1772;
        String name = s.name;
        // The separator and author are appended only when author is non-empty. author must not be
        // null, because isEmpty() is called on it.
        String sub = s.dimensions() + (s.author.isEmpty() ? "" : "  ·  von " + s.author);
        // Scale follows on-screen block size, clamped to 0.6..1.3. With pxPerBlock 9 it is 0.9,
        // with 20 it is 2.0 clamped to 1.3, and with 5 it is 0.5 raised to 0.6.
        float scale = (float) Math.max(0.6, Math.min(1.3, WorldProj.pxPerBlock * 0.9 / 9.0));
        // The subtitle is drawn at 0.75 scale, so its width counts as 0.75 of the measured width.
        // The wider of the two lines plus 16 (8 padding per side) sets the box width.
        int w = Math.max(VexoUI.twb(font, name), Math.round(VexoUI.tw(font, sub) * 0.75f)) + 16;
        Matrix3x2fStack ms = ctx.method_51448();
        // The translate and scale must stay between push and pop. Otherwise every later draw call
        // on this context would inherit the offset and scale.
        ms.pushMatrix();
        ms.translate(WorldProj.sx, WorldProj.sy);
        ms.scale(scale, scale);
        // The box is 24 high and runs from y = -12, so it is centered on the projected point. -w /
        // 2 uses integer division, so an odd width leaves the extra pixel on the right.
        VexoUI.rrect(ctx, -w / 2, -12, w, 24, 8, 0xD8141320);
        // This is a 3-px accent bar along the box's left edge, with the same height as the box.
        VexoUI.rrect(ctx, -w / 2, -12, 3, 24, 1, 0xFF7C5CFF);
        VexoUI.tbc(ctx, font, name, 0, -9, 0xFFFFFFFF);
        // -tw * 0.375 is half of the 0.75-scaled width, which centers the small subtitle on x = 0
        // like the title.
        VexoUI.ts(ctx, font, sub, -VexoUI.tw(font, sub) * 0.375f, 2, 0.75f, 0xFFB4B2C8, false);
        ms.popMatrix();
    }
}
