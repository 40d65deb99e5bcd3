/*
 * Adds inventory-screen tools and hand refills: slot locks stored in a text file, a search box
 * that outlines matching slots and dims the rest, sort and move buttons, a sort hotkey,
 * mouse-wheel moves, Ctrl-click move-all, a hold-to-split menu, Shift-drag quick-moves, and
 * automatic restocking of both hands. All state lives in one instance, set in the constructor and
 * reached by static entry points (noteDrop, scrollInventory, blocksClick, isLocked) that other
 * code calls. registerHooks must run first: it loads the locks and, on each handled-screen init,
 * calls setup, which adds the widgets and one render hook per screen. Each frame that hook runs
 * overlay, splitTick and drawSplit, while tick handles the lock key, the refills and the profile
 * key. The moves made here are ordinary slot clicks sent through mc.field_1761.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.config.VexoPaths;
import de.soltazo.vexoclient.gui.InventoryToolsScreen;
import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.inventory.ChestGuide;
import de.soltazo.vexoclient.inventory.ChestIndex;
import de.soltazo.vexoclient.inventory.InvProfiles;
import de.soltazo.vexoclient.inventory.ItemCategory;
import de.soltazo.vexoclient.mixin.HandledScreenAccessor;
import de.soltazo.vexoclient.schematic.ChestSelection;
import de.soltazo.vexoclient.settings.Setting;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_11908;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1716;
import net.minecraft.class_1722;
import net.minecraft.class_1733;
import net.minecraft.class_1735;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_481;
import net.minecraft.class_490;
import net.minecraft.class_746;
import net.minecraft.class_7919;
import net.minecraft.class_7923;

import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;

/**
 * Inventar-Zusätze à la Mouse Tweaks: Buttons zum Sortieren und Verschieben, Item-Suche,
 * Sperren gegen Verschieben/Droppen — alles nur über die normalen Klick-Pakete.
 */
public final class InventoryModule extends FeatureModule {

    /**
     * Player-inventory indices (method_34266 values) that are locked, shared by every static
     * check. Index 40 also counts, because blocksClick compares swap buttons, including the
     * offhand button 40, against this set.
     */
    private static final Set<Integer> LOCKS = new HashSet<>();
    /**
     * The single module, set by the constructor. isActive and scrollInventory test it for null
     * before the static hooks use it.
     */
    private static InventoryModule instance;

    /** Slot under the cursor locks/unlocks — press L over a slot of your own inventory. */
    private int lockKey = GLFW.GLFW_KEY_L;
    /**
     * When false, blocksClick only stops throw clicks on locked slots. When true, it also blocks
     * pick-up, quick-move, swap and the other listed click types on them.
     */
    private boolean lockMove = false;
    private boolean showSearch = true;
    /**
     * Percent from 0 to 100, turned into the alpha byte of the dimming colour in overlay: 60 gives
     * round(60 × 2.55) = 153. At 0 no dimming is drawn.
     */
    private float dim = 60;
    private boolean showButtons = true;
    /**
     * Index into the sort-mode choice: 0 sorts by item id, 1 by the total count of the kind, 2 by
     * ItemCategory. compare reads it.
     */
    private int sortMode = 0;
    /** Profile selector — applies the chosen saved inventory layout on a key. */
    private int profileKey = -1;

    /**
     * Exposes the bound profile key; -1 means no key.
     */
    public int profileKey() {
        return profileKey;
    }

    /**
     * Edge detector for the profile key, polled in tick only while no screen is open.
     */
    private final KeyPoll profilePoll = new KeyPoll();
    private int lockColor = 0xFFE8B230;
    private int hitColor = 0xFFFFD84A;
    private boolean hotbarMark = true;
    private boolean showTotals = true;

    private final SubFeature refill;
    private final SubFeature dropRefill;
    private final SubFeature wheel;
    private final SubFeature drag;
    private boolean wheelInvert = false;
    /** Sort the hovered container or the player's storage — pick a key/button, or none. */
    private int sortKey = 1002; // middle mouse button
    private final KeyPoll sortPoll = new KeyPoll();
    /**
     * Handler slot ids already quick-moved during the current Shift-drag, so each slot moves at
     * most once per press. It is cleared on release and when a new press starts.
     */
    private final Set<Integer> dragged = new HashSet<>();
    private boolean dragActive = false;
    /**
     * Set by noteDrop: the held stack as it was before the drop, its hotbar slot, and a countdown
     * of ticks in which dropRefill watches for the slot to become empty.
     */
    private class_1799 pendingDrop = class_1799.field_8037;
    private int pendingDropSlot = -1;
    private int pendingDropTicks = 0;
    /**
     * Snapshots from the previous tick of the main-hand stack, its slot and the offhand stack.
     * refill compares them with the current state to detect consumption; an empty snapshot means
     * nothing to compare.
     */
    private class_1799 lastStack = class_1799.field_8037;
    private int lastSlot = -1;
    private class_1799 lastOff = class_1799.field_8037;
    private final SubFeature ctrlMove;
    private final SubFeature split;

    private boolean btnSort = true, btnMatch = true, btnAll = true;
    private boolean btnLabels = true;

    /** Set while internal moves run, so they don't re-enter the click handling. */
    private boolean reentry;

    /**
     * Left-button state from the previous frame, so splitTick reacts only to a fresh press.
     */
    private boolean lmbWas;
    private long pressAt;
    /**
     * Handler slot id under the cursor at the press. The menu opens only if the hold ends on the
     * same slot; pressAt 0 means no hold is being timed.
     */
    private int pressSlot = -1;
    /**
     * While true, scroll events go to splitScroll and specialClick swallows every click.
     */
    private boolean splitOpen;
    /**
     * Set when the menu closes, so the release of that click and any clicks until the button is up
     * are swallowed too.
     */
    private boolean swallowRelease;
    /**
     * Top-left corner of the split menu in screen coordinates, shared by the hit test in splitTick
     * and by drawSplit.
     */
    private int splitX, splitY;
    /**
     * Slot the stack was lifted from, the carried count when the menu opened, and the exact amount
     * tuned with the wheel.
     */
    private int splitFrom = -1, splitTotal, splitAmount;
    private final KeyPoll lockPoll = new KeyPoll();

    /**
     * Search text, trimmed and lower-cased, shared across screens so it survives reopening. An
     * empty string means no search.
     */
    private static String query = "";
    private SearchField searchField;
    /**
     * Screen that already has the render hook. Re-running setup on the same screen (for example on
     * a resize) must not register a second hook.
     */
    private class_437 hooked;

    /**
     * Enabled by default. Each setting binds a getter and a setter on the fields above. The
     * feature(...) results gate the refill, drop-refill, wheel, Ctrl-move, split and drag paths
     * through their active() checks.
     */
    InventoryModule() {
        super("inventory", "Inventory");
        enabled = true;
        instance = this;
        addSetting(Setting.key("lockkey", "Taste: Slot sperren / entsperren", () -> lockKey, v -> lockKey = v));
        addSetting(Setting.toggle("lockmove", "Gesperrte Slots auch nicht verschieben", () -> lockMove, v -> lockMove = v));
        addSetting(Setting.toggle("hotbarmark", "Sperre in der Hotbar anzeigen", () -> hotbarMark, v -> hotbarMark = v));
        addSetting(Setting.color("lockcolor", "Farbe gesperrter Slots", () -> lockColor, v -> lockColor = v));
        addSetting(Setting.toggle("search", "Suchfeld anzeigen", () -> showSearch, v -> showSearch = v));
        addSetting(Setting.slider("dim", "Abdunkeln (nicht passende Items)", 0, 100, 5, "%", () -> dim, v -> dim = v));
        addSetting(Setting.color("hitcolor", "Farbe der Treffer", () -> hitColor, v -> hitColor = v));
        addSetting(Setting.toggle("buttons", "Knöpfe neben dem Inventar anzeigen", () -> showButtons, v -> showButtons = v));
        addSetting(Setting.toggle("btnlabels", "Knöpfe beschriften (Sortieren, Passende, Alles)", () -> btnLabels, v -> btnLabels = v)
                .tip("Aus = nur kleine Symbole."));
        addSetting(Setting.toggle("btnsort", "Knopf: Sortieren", () -> btnSort, v -> btnSort = v));
        addSetting(Setting.toggle("btnmatch", "Knopf: Passende verschieben", () -> btnMatch, v -> btnMatch = v));
        addSetting(Setting.toggle("btnall", "Knopf: Alles verschieben", () -> btnAll, v -> btnAll = v));
        addSetting(Setting.choice("sortmode", "Sortierung", new String[]{"Name (A-Z)", "Anzahl (viel zuerst)", "Kategorien"}, () -> sortMode, v -> sortMode = v));
        refill = feature("refill", "Hotbar-Nachfuellen", "Geht etwas in der Hand aus (Blöcke, Raketen, Loren, Lava-/Wassereimer, Suppen, Tränke ...), kommt automatisch Nachschub aus dem Inventar - auch in der zweiten Hand.",
                true);
        addSetting(Setting.toggle("refill.count", "Anzahl über der Hotbar zeigen (beim Setzen, Wechseln, Nachlegen)", () -> showTotals, v -> showTotals = v)
                .tip("Kurz über der Hotbar: wie viele du in der Hand hast und wie viele insgesamt im Inventar."));
        dropRefill = feature("droprefill", "Nach Droppen nachlegen",
                "Wirfst du das letzte Item aus der Hand (Q) und hast noch mehr davon, kommt es automatisch in die Hand.", true);
        wheel = feature("wheel", "Mausrad-Verschieben",
                "Mausrad ueber einem Slot verschiebt Items einzeln (wie Mouse Wheelie / Mouse Tweaks): hoch = ein Item in den anderen Bereich (Behaelter <-> Inventar, Inventar <-> Hotbar), runter = ein Item der gleichen Art zurueckholen. Shift = ganzer Stapel, Strg = alle Stapel dieser Sorte.",
                true);
        wheel.add(Setting.toggle("wheel.invert", "Richtung umkehren", () -> wheelInvert, v -> wheelInvert = v));
        ctrlMove = feature("ctrlmove", "Strg-Klick: alle einer Sorte",
                "Strg + Linksklick auf ein Item verschiebt alle Stapel dieser Sorte auf einmal (Kiste <-> Inventar).", true);
        split = feature("split", "Stapel teilen (gedrückt halten)",
                "Linke Maustaste auf einem Stapel kurz gedrückt halten: kleines Menü mit 1, ¼, ½, ¾ oder einer genauen Menge (Mausrad). Die gewählte Menge bleibt an der Maus, der Rest im Slot.",
                true);
        drag = feature("drag", "Ziehen mit Shift",
                "Shift halten und mit gedrueckter linker Maustaste ueber Slots ziehen: jeder Stapel, ueber den du faehrst, wird verschoben (Mouse Tweaks).", true);
        addSetting(Setting.key("profilekey", "Taste: gewähltes Inventar-Profil anwenden", () -> profileKey, v -> profileKey = v)
                .tip("Ordnet das Inventar nach dem gewählten Profil (Rechts-Shift > Inventar > Profile)."));
        addSetting(Setting.key("sortbtn", "Taste / Maustaste: Inventar sortieren", () -> sortKey, v -> sortKey = v)
                .tip("Standard: Mausrad-Klick. Sortiert Behaelter oder Inventar unter der Maus. Feld anklicken, dann Taste oder Maustaste druecken; Rechtsklick = aus."));
    }

    /** Remembers the held stack on a drop, so the drop refill can restock the hand. */
    public static void noteDrop(class_746 player) {
        // Runs only while the module and the drop refill are on. An empty hand records nothing, so
        // no countdown starts.
        if (!isActive() || !instance.dropRefill.active()) return;
        class_1661 inv = player.method_31548();
        class_1799 held = inv.method_5438(inv.method_67532());
        if (held.method_7960()) return;
        // Kept from before the drop, because the slot itself may be empty by the time dropRefill
        // looks. Six ticks give the drop time to take effect.
        instance.pendingDrop = held.method_7972();
        instance.pendingDropSlot = inv.method_67532();
        instance.pendingDropTicks = 6;
    }

    private static boolean shiftDown(class_310 mc) {
        return KeyPoll.rawDown(mc, GLFW.GLFW_KEY_LEFT_SHIFT)
                || KeyPoll.rawDown(mc, GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    /** Scroll over an inventory slot: split menu amount, or "Mausrad-Verschieben" when it is on. */
    public static boolean scrollInventory(double vertical) {
        // Returns true to consume the scroll. An open split menu takes every non-zero scroll
        // first, even when the wheel feature is off.
        InventoryModule m = instance;
        if (m == null || !m.enabled) return false;
        if (m.splitOpen && vertical != 0) {
            return m.splitScroll(class_310.method_1551(), vertical);
        }
        // Wheel moves need a handled screen other than class_481, a hovered slot and an empty
        // cursor. Otherwise the scroll goes on to the game.
        if (!m.wheel.active() || vertical == 0) return false;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1761 == null || !(mc.field_1755 instanceof class_465<?> hs)
                || hs instanceof class_481) {
            return false;
        }
        class_1735 hovered = ((HandledScreenAccessor) hs).vexo$getFocusedSlot();
        class_1703 h = hs.method_17577();
        if (hovered == null || !h.method_34255().method_7960()) return false;
        try {
            // Positive scroll means up unless wheelInvert flips it. An exception during the clicks
            // is logged and the scroll is not consumed.
            return m.wheelMove(mc, h, hovered, vertical > 0 != m.wheelInvert, shiftDown(mc));
        } catch (RuntimeException e) {
            VexoClient.LOGGER.error("Mausrad-Verschieben fehlgeschlagen", e);
            return false;
        }
    }

    /** Wheel transfers consume the event; locked slots stay untouchable. */
    private boolean wheelMove(class_310 mc, class_1703 h, class_1735 hovered, boolean up, boolean shift) {
        class_1661 inv = mc.field_1724.method_31548();
        // hid is the handler slot id; a slot not in the list cannot be clicked. A slot that
        // refuses its own stack (method_7680 false) is treated as an output: it can only be
        // emptied by Shift, and scrolling down over it does nothing.
        int hid = h.field_7761.indexOf(hovered);
        if (hid < 0) return false;
        class_1799 st = hovered.method_7677();
        if (st.method_7960()) return false;
        boolean output = !hovered.method_7680(st);
        boolean lockedHere = locked(h, hid, inv);
        // Up while locked consumes the scroll without moving, so the wheel cannot empty a locked
        // slot. With Ctrl held, specialClick moves every stack of the kind if the Ctrl move is on.
        if (up) {
            if (lockedHere) return true;
            if (ctrlDown(mc) && !output && specialClick(mc.field_1724, hid, 0, class_1713.field_7790)) {
                return true;
            }
            // Shift quick-moves the whole stack (field_7794) wherever the handler sends it.
            if (shift) {
                click(mc, h, hid, class_1713.field_7794);
                return true;
            }
            if (output) return false; // plain up over an output does nothing
            // Otherwise one item goes to a partial stack of the same kind on the other side, or
            // else to an empty slot. If neither exists, the scroll is still consumed.
            int to = pickTarget(h, targetsFor(h, inv, hovered, mc), st, inv);
            if (to >= 0) moveOne(mc, h, hid, to);
            return true;
        }
        // Scroll down: draw one back from the other side.
        if (output) return false;
        // Down fills the hovered stack. A locked or already full stack consumes the scroll without
        // clicking.
        if (lockedHere || st.method_7947() >= st.method_7914()) return true;
        int from = -1;
        // The first stack of the same kind (method_31577) on the other side that the player may
        // take (method_7674) and that isn't locked becomes the source.
        for (int id : targetsFor(h, inv, hovered, mc)) {
            class_1735 s = h.field_7761.get(id);
            class_1799 c = s.method_7677();
            if (!c.method_7960() && class_1799.method_31577(c, st) && s.method_7674(mc.field_1724) && !locked(h, id, inv)) {
                from = id;
                break;
            }
        }
        if (from < 0) return true;
        // Shift: pick up the whole source stack, drop it on the hovered stack so as much as fits
        // merges, then return any rest. For example, 40 on the hovered slot and 50 at the source
        // with a limit of 64 gives 64 and 26.
        if (shift) {
            click(mc, h, from, class_1713.field_7790);
            click(mc, h, hid, class_1713.field_7790);
            if (!h.method_34255().method_7960()) click(mc, h, from, class_1713.field_7790);
        } else {
            moveOne(mc, h, from, hid);
        }
        return true;
    }

    /** One item via pickup/place — empty slots then accept exactly one. */
    private static void moveOne(class_310 mc, class_1703 h, int from, int to) {
        // The first click picks up the whole source stack. If the cursor is still empty, nothing
        // could be taken and the method stops.
        click(mc, h, from, class_1713.field_7790);
        if (h.method_34255().method_7960()) return;
        // Button 1 places a single item from the cursor on the target, for example 20 at the
        // source becomes 19 there and 1 at the target.
        mc.field_1761.method_2906(h.field_7763, to, 1, class_1713.field_7790, mc.field_1724);
        // Whatever is left on the cursor goes back onto the source, so the cursor ends empty.
        if (!h.method_34255().method_7960()) click(mc, h, from, class_1713.field_7790); // target full
    }

    /** Candidate slots on the other side of the hovered slot. */
    private static List<Integer> targetsFor(class_1703 h, class_1661 inv, class_1735 hovered, class_310 mc) {
        List<Integer> out = new ArrayList<>();
        // Indices up to 35 cover the hotbar and main storage. Player slots above that count as
        // "not main" here, like container slots.
        boolean hoverMain = hovered.field_7871 == inv && hovered.method_34266() <= 35;
        boolean ownHandler = h == mc.field_1724.field_7498;
        // A container exists only in a foreign handler that has at least one slot not backed by
        // the player inventory.
        boolean hasContainer = !ownHandler && h.field_7761.stream().anyMatch(s -> s.field_7871 != inv);
        // From a container (or a player slot above 35), every player slot 0–35 is a candidate,
        // collected in reverse handler order.
        if (!hoverMain) {
            for (int i = h.field_7761.size() - 1; i >= 0; i--) { // hotbar last
                class_1735 s = h.field_7761.get(i);
                if (s.field_7871 == inv && s.method_34266() <= 35) out.add(i);
            }
        } else if (hasContainer) {
            // From player storage with a container open, every non-player slot is a candidate.
            for (int i = 0; i < h.field_7761.size(); i++) {
                if (h.field_7761.get(i).field_7871 != inv) out.add(i);
            }
        } else {
            // Inventory-only screen: cross the hotbar boundary.
            boolean fromHotbar = hovered.method_34266() < 9;
            // With no container, hotbar slots (0–8) target main storage (9–35) and the reverse.
            for (int i = 0; i < h.field_7761.size(); i++) {
                class_1735 s = h.field_7761.get(i);
                if (s.field_7871 == inv) {
                    if (fromHotbar ? (s.method_34266() >= 9 && s.method_34266() <= 35) : s.method_34266() < 9) out.add(i);
                }
            }
        }
        return out;
    }

    private static int pickTarget(class_1703 h, List<Integer> targets, class_1799 st, class_1661 inv) {
        // First pass: a same-kind stack that still has room, so single items top up existing
        // stacks before taking a new slot.
        for (int id : targets) { // partial stack of the same kind first
            class_1735 s = h.field_7761.get(id);
            class_1799 c = s.method_7677();
            if (!c.method_7960() && c.method_7947() < c.method_7914()
                    && class_1799.method_31577(c, st) && s.method_7680(st)
                    && !locked(h, id, inv)) return id;
        }
        // Second pass: the first empty, accepting, unlocked slot in candidate order. -1 tells
        // wheelMove that nothing fits.
        for (int id : targets) {
            class_1735 s = h.field_7761.get(id);
            if (s.method_7677().method_7960() && s.method_7680(st) && !locked(h, id, inv)) return id;
        }
        return -1;
    }

    /** Drag-move (Mouse Tweaks): shift + held left button, one quick-move per slot crossed. */
    private void dragTick(class_310 mc, class_465<?> hs) {
        // Runs every render frame from overlay. Leaving the drag off resets it, so a later press
        // starts cleanly.
        if (!drag.active() || mc.field_1761 == null || mc.method_22683() == null
                || hs instanceof class_481) {
            dragActive = false;
            return;
        }
        // Reads the raw GLFW button state for button 0; a release clears the set of visited slots.
        boolean lmb = GLFW.glfwGetMouseButton(mc.method_22683().method_4490(), 0) == GLFW.GLFW_PRESS;
        if (!lmb) {
            dragActive = false;
            dragged.clear();
            return;
        }
        class_1703 h = hs.method_17577();
        class_1735 s = ((HandledScreenAccessor) hs).vexo$getFocusedSlot();
        int id = s == null ? -1 : h.field_7761.indexOf(s);
        // The first frame of a press only records the slot under the cursor. That slot is skipped
        // because the press's own click acts on it.
        if (!dragActive) {
            dragActive = true;
            dragged.clear();
            if (id >= 0) {
                dragged.add(id); // the press-down slot is skipped once
            }
            return;
        }
        // A slot is quick-moved only on its first visit, only while Shift is held and only with an
        // empty cursor. The drag stays armed without Shift, so Shift may be pressed mid-drag.
        if (id < 0 || dragged.contains(id) || !shiftDown(mc) || !h.method_34255().method_7960()) {
            return;
        }
        dragged.add(id);
        class_1661 inv = mc.field_1724.method_31548();
        // The slot must hold items, accept its own stack and not be locked.
        if (s.method_7681() && s.method_7680(s.method_7677()) && !locked(h, id, inv)) {
            mc.field_1761.method_2906(h.field_7763, id, 0, class_1713.field_7794, mc.field_1724);
        }
    }

    /** The sort key/button acts while hovering a container or your own storage (hotbar stays). */
    private void sortHotkey(class_310 mc, class_465<?> hs, boolean typing) {
        // Nothing happens while typing in the search field, so the bound key can be typed.
        if (sortKey < 0 || !sortPoll.pressedRaw(mc, sortKey) || typing) return;
        class_1735 s = ((HandledScreenAccessor) hs).vexo$getFocusedSlot();
        // With no hovered slot or a player slot hovered, the player's storage is sorted. A
        // non-player slot in the player's own handler does nothing.
        boolean playerSide = s == null || s.field_7871 == mc.field_1724.method_31548();
        if (!playerSide && hs.method_17577() == mc.field_1724.field_7498) return;
        // Only plain storage containers are sorted as a container, as with the buttons.
        if (!playerSide && !ChestSelection.isContainer(hs.method_17577())) return;
        // Only ChestSelection containers are sorted as a container; the player side sorts main
        // storage and leaves the hotbar and locked slots in place.
        sort(mc, hs, playerSide);
    }

    /** Either control key held. */
    private static boolean ctrlDown(class_310 mc) {
        return KeyPoll.rawDown(mc, GLFW.GLFW_KEY_LEFT_CONTROL)
                || KeyPoll.rawDown(mc, GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    /** Ctrl-Klick moves every stack of that item kind (between the two sides). */
    private boolean specialClick(class_1657 player, int slotId, int button, class_1713 type) {
        // While the split menu is open, or until its closing click is released, every click is
        // swallowed so it cannot act on a slot under the menu.
        if (splitOpen || swallowRelease) return true; // no clicks into the menu or over the release
        class_310 mc = class_310.method_1551();
        // Only a plain left click (field_7790, button 0) with Ctrl held qualifies. Anything else
        // returns false so blocksClick goes on to the lock checks.
        if (!ctrlMove.active() || type != class_1713.field_7790 || button != 0
                || !ctrlDown(mc) || mc.field_1761 == null) return false;
        class_1703 h = player.field_7512;
        // The cursor must be empty and the clicked slot must hold items. An out-of-range id falls
        // through unchanged.
        if (slotId < 0 || slotId >= h.field_7761.size() || !h.method_34255().method_7960()) return false;
        class_1735 clicked = h.field_7761.get(slotId);
        if (!clicked.method_7681()) return false;

        // The clicked stack is fixed before moving starts, because the clicked slot itself is
        // emptied during the loop.
        class_1799 type0 = clicked.method_7677().method_7972();
        class_1661 inv = player.method_31548();
        // While set, blocksClick skips specialClick, so the quick-moves below run the lock checks
        // but do not start another move-all.
        reentry = true;
        try {
            // Scans the handler in order and quick-moves each stack from the same inventory as the
            // clicked slot that matches (method_31577), may be taken and isn't locked. Stacks on
            // the other side stay put.
            for (int id = 0; id < h.field_7761.size(); id++) {
                class_1735 s = h.field_7761.get(id);
                if (s.field_7871 != clicked.field_7871 || !s.method_7681()
                        || !class_1799.method_31577(s.method_7677(), type0)
                        || !s.method_7674(player) || locked(h, id, inv)) continue;
                mc.field_1761.method_2906(h.field_7763, id, 0, class_1713.field_7794, mc.field_1724);
            }
        } finally {
            reentry = false;
        }
        return true; // consume the original click
    }

    /** Press-and-hold on a stack opens the split menu (amount at the cursor). */
    private void splitTick(class_310 mc, class_465<?> hs, int mx, int my) {
        // Called every render frame. With the menu open, a fresh press either picks an amount or
        // cancels.
        boolean lmb = GLFW.glfwGetMouseButton(mc.method_22683().method_4490(), 0) == GLFW.GLFW_PRESS;
        class_1703 h = hs.method_17577();
        long now = System.currentTimeMillis();
        if (splitOpen) {
            // A press inside one of the five boxes applies that amount. A press anywhere else just
            // closes the menu, leaving the whole stack on the cursor.
            if (lmb && !lmbWas) {
                int[] amounts = splitAmounts();
                for (int i = 0; i < amounts.length; i++) {
                    if (VexoUIHit.inside(mx, my, splitX + 4 + i * 30, splitY + 16, 28, 14)) {
                        applySplit(mc, h, amounts[i]);
                        break;
                    }
                }
                splitOpen = false;
                // Blocks the rest of this click so it cannot also drop the stack into a slot.
                swallowRelease = true;
            }
            lmbWas = lmb;
            return;
        }
        // Swallowing ends only once the button is up again.
        if (!lmb) swallowRelease = false;
        // Shift and Ctrl presses belong to drag and move-all, so they never start a hold.
        if (!split.active() || shiftDown(mc) || ctrlDown(mc)) {
            pressAt = 0;
            lmbWas = lmb;
            return;
        }
        class_1735 s = ((HandledScreenAccessor) hs).vexo$getFocusedSlot();
        int id = s == null ? -1 : h.field_7761.indexOf(s);
        // A fresh press starts the 400 ms timer and remembers the slot.
        if (lmb && !lmbWas) {
            pressAt = now;
            pressSlot = id;
        }
        // After 400 ms the press has lifted the stack onto the cursor. The menu opens if the hold
        // is still on the same slot, at least 2 items are carried, and the slot is empty or holds
        // the same kind.
        if (lmb && pressAt > 0 && now - pressAt > 400) {
            pressAt = 0;
            class_1799 carried = h.method_34255();
            if (id >= 0 && id == pressSlot && carried.method_7947() >= 2
                    && (!s.method_7681() || class_1799.method_31577(s.method_7677(), carried))) {
                splitOpen = true;
                splitFrom = id;
                splitTotal = carried.method_7947();
                // Default exact amount is half, rounded down: 13 carried gives 6.
                splitAmount = Math.max(1, splitTotal / 2);
                // The menu is 154 px wide (4 + 5 × 30), so clamping to screen width minus 160
                // keeps it on screen. It sits 40 px above the cursor but at least 2 px from the
                // top.
                splitX = Math.min(mx + 6, hs.field_22789 - 160);
                splitY = Math.max(2, my - 40);
            }
        }
        if (!lmb) pressAt = 0;
        lmbWas = lmb;
    }

    private int[] splitAmounts() {
        // Quarter, half and three quarters round down with a floor of 1. For 13: 1, 3, 6, 9, then
        // the wheel amount clamped to 1..13.
        int t = splitTotal;
        return new int[]{1, Math.max(1, t / 4), Math.max(1, t / 2), Math.max(1, t * 3 / 4),
                Math.max(1, Math.min(t, splitAmount))};
    }

    private void applySplit(class_310 mc, class_1703 h, int n) {
        // n is what stays on the cursor; the rest goes back one right-click (button 1) at a time
        // into the source slot. Choosing all items means back is 0, so nothing is clicked.
        int back = splitTotal - n;
        if (splitFrom < 0 || back <= 0 || mc.field_1761 == null) return;
        reentry = true;
        try {
            // For 13 carried and ½ chosen, 7 single clicks return 7 items and 6 stay on the
            // cursor. The loop stops early if the cursor empties.
            for (int i = 0; i < back && !h.method_34255().method_7960(); i++) {
                mc.field_1761.method_2906(h.field_7763, splitFrom, 1, class_1713.field_7790, mc.field_1724);
            }
        } finally {
            reentry = false;
        }
    }

    /** Mouse wheel fine-tunes the amount (shift = steps of 8); scrolling keeps the menu open. */
    private boolean splitScroll(class_310 mc, double vertical) {
        if (!splitOpen) return false;
        // Shift scrolls in steps of 8: at 6 of 13, Shift-up gives 14, clamped to 13. The result
        // never drops below 1.
        int step = shiftDown(mc) ? 8 : 1;
        splitAmount = Math.max(1, Math.min(splitTotal, splitAmount + (vertical > 0 ? step : -step)));
        return true;
    }

    private void drawSplit(class_332 ctx, class_310 mc, int mx, int my) {
        if (!splitOpen) return;
        class_327 font = mc.field_1772;
        int[] amounts = splitAmounts();
        String[] labels = {"1", "\u00bc", "\u00bd", "\u00be", String.valueOf(amounts[4])};
        // Box positions must match the hit test in splitTick: 28 × 14 boxes every 30 px, starting
        // 4 px in and 16 px down.
        int w = 4 + amounts.length * 30;
        ctx.method_25294(splitX, splitY, splitX + w, splitY + 34, 0xF0141320);
        ctx.method_25294(splitX, splitY, splitX + w, splitY + 1, 0xFF7C5CFF);
        ctx.method_51439(font, class_2561.method_43470("Teilen: wie viele an die Maus?"), splitX + 4, splitY + 4, 0xFFE6E4F0, false);
        for (int i = 0; i < amounts.length; i++) {
            int bx = splitX + 4 + i * 30;
            boolean hov = VexoUIHit.inside(mx, my, bx, splitY + 16, 28, 14);
            // The fifth box, the exact amount, is drawn in the accent colour; the others are
            // translucent white, brighter under the cursor.
            ctx.method_25294(bx, splitY + 16, bx + 28, splitY + 30, i == 4 ? (hov ? 0xFF8C70FF : 0xFF7C5CFF) : (hov ? 0x60FFFFFF : 0x30FFFFFF));
            String l = labels[i];
            ctx.method_51439(font, class_2561.method_43470(l), bx + 14 - font.method_1727(l) / 2, splitY + 19, 0xFFFFFFFF, false);
        }
        ctx.method_51439(font, class_2561.method_43470("Mausrad = genaue Zahl  \u00b7  daneben klicken = abbrechen"), splitX + 4, splitY + 36, 0xFFB4B2C8, true);
    }

    private static final class VexoUIHit {
        static boolean inside(double mx, double my, int x, int y, int w, int h) {
            // Half-open rectangle test: the right and bottom edges are outside.
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }


    /** Whether the given player-inventory index is locked. */
    public static boolean isLocked(int inventoryIndex) {
        // Index in the player inventory, as used by findSource and HUD checks.
        return LOCKS.contains(inventoryIndex);
    }

    private static Path lockFile() {
        return VexoPaths.file("vexoclient-locks.txt");
    }

    /**
     * Reads comma- or whitespace-separated integers. A bad number stops parsing but keeps the
     * indices read before it, and a read error leaves the set empty or partial.
     */
    private static void loadLocks() {
        LOCKS.clear();
        try {
            Path file = VexoPaths.read("vexoclient-locks.txt");
            if (Files.exists(file)) {
                // Trimming first avoids an empty leading token; empty tokens are skipped anyway.
                for (String part : Files.readString(file).trim().split("[,\\s]+")) {
                    if (!part.isEmpty()) LOCKS.add(Integer.parseInt(part));
                }
            }
        } catch (IOException | NumberFormatException ignored) {
        }
    }

    /**
     * Writes the indices comma-separated in set order. A write error is ignored, so the locks then
     * stay in memory only.
     */
    private static void saveLocks() {
        try {
            StringBuilder sb = new StringBuilder();
            for (int i : LOCKS) {
                if (sb.length() > 0) sb.append(',');
                sb.append(i);
            }
            // Reads go through VexoPaths.read while writes go through VexoPaths.file.
            Files.writeString(lockFile(), sb.toString());
        } catch (IOException ignored) {
        }
    }

    /**
     * Locks are loaded once here. The init listener then calls setup for every handled screen
     * except class_481, and a failure there is logged so the screen still opens.
     */
    public void registerHooks() {
        loadLocks();
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            if (!enabled || !(screen instanceof class_465<?> hs) || screen instanceof class_481) return;
            try {
                setup(client, hs);
            } catch (RuntimeException e) {
                VexoClient.LOGGER.error("Inventory-Zusatz konnte nicht aufgebaut werden", e);
            }
        });
    }

    @Override
    public void tick(class_310 mc) {
        // Runs every client tick with a player present, whether or not a screen is open.
        if (!enabled || mc.field_1724 == null) return;
        if (mc.field_1755 instanceof class_465<?> hs
                && !(hs instanceof class_481)) {
            // The lock key is ignored while the search field has focus, so the key can be typed.
            boolean typing = searchField != null && searchField.method_25370();
            if (lockPoll.pressedRaw(mc, lockKey) && !typing) {
                class_1735 s = ((HandledScreenAccessor) hs).vexo$getFocusedSlot();
                if (s != null && s.field_7871 == mc.field_1724.method_31548()) {
                    int idx = s.method_34266();
                    // Toggle: remove returns false when the index wasn't locked, and then it is
                    // added. Every toggle is saved at once.
                    if (!LOCKS.remove(idx)) LOCKS.add(idx);
                    saveLocks();
                }
            }
        }
        // The drop refill runs before the hand refill; it clears lastStack, so its swap isn't read
        // as consumption in the same tick.
        dropRefill(mc);
        refill(mc);
        watchHand(mc);
        InvProfiles.autoTick(mc);
        // The profile key only works with no screen open. With no profiles a toast says so.
        if (mc.field_1755 == null && profilePoll.pressed(mc, profileKey)) {
            List<InvProfiles.Profile> all = InvProfiles.all();
            if (all.isEmpty()) {
                VexoToasts.push(VexoToasts.Kind.INFO,
                        "Inventar-Profil", "Noch kein Profil angelegt");
            } else {
                // The selected index is clamped into the list: 5 with 3 profiles uses the last
                // one.
                InvProfiles.Profile p = all.get(
                        Math.max(0, Math.min(all.size() - 1, InvProfiles.selected)));
                VexoToasts.push(VexoToasts.Kind.INFO,
                        "Profil \u201e" + p.name + "\u201c", InvProfiles.apply(mc, p));
            }
        }
    }

    /** Last seen hand state, for the count shown in the action bar. */
    private int popSlot = -1, popCount;
    private class_1792 popItem;
    private long popupAt;
    private String popupText = "";
    private int popupColor = 0xFFFFFFFF;

    /**
     * changed means a different slot or item than last tick. countChanged is only possible when
     * neither changed, so both are never true together.
     */
    private void watchHand(class_310 mc) {
        class_1661 inv = mc.field_1724.method_31548();
        int slot = inv.method_67532();
        class_1799 st = inv.method_5438(slot);
        class_1792 item = st.method_7960() ? null : st.method_7909();
        int count = st.method_7947();
        boolean changed = slot != popSlot || item != popItem;
        boolean countChanged = !changed && count != popCount;
        if ((changed || countChanged) && item != null && showTotals) {
            // Only stackable items on a switch; any item when its count changed.
            if (st.method_7946() || countChanged) {
                // Totals count inventory indices 0–35 plus the offhand, matched by item only, not
                // by method_31577.
                int total = 0;
                for (int k = 0; k < 36; k++) {
                    class_1799 o = inv.method_5438(k);
                    if (o.method_31574(item)) total += o.method_7947();
                }
                class_1799 off = mc.field_1724.method_6079();
                if (off.method_31574(item)) total += off.method_7947();
                // Only a growing count shows a "+n" suffix: 10 in hand after 5 were picked up
                // shows "  +5". A falling count shows no suffix.
                String diff = countChanged ? (count > popCount ? "  +" + (count - popCount) : "") : "";
                showCount(mc, st, count, total, diff);
                // Clearing popupAt hides the fading popup, because the action bar now carries the
                // text.
                popupAt = 0; // the action bar shows it instead of the popup
            }
        } else if (item == null && changed) popupAt = 0;
        popSlot = slot;
        popItem = item;
        popCount = count;
    }

    /** Popup above the hotbar: fully visible for 1.5s, then fades out over 0.5s. */
    private void drawCountPopup(class_332 context, class_310 mc, int sw, int sh) {
        // popupAt 0 or an age above 2000 ms draws nothing.
        long age = System.currentTimeMillis() - popupAt;
        if (popupAt == 0 || age > 2000 || popupText.isEmpty()) return;
        // Fade example: at 1750 ms alpha is 1 − 250/500 = 0.5, giving text alpha 128. The floor of
        // 8 keeps the text from vanishing before the cutoff.
        float alpha = age < 1500 ? 1f : 1f - (age - 1500) / 500f;
        int a = Math.max(8, Math.round(alpha * 255));
        class_327 tr = mc.field_1772;
        int w = tr.method_1727(popupText);
        // When method_2908 is false the popup moves 14 px lower.
        int y = sh - 72 - (mc.field_1761 != null && !mc.field_1761.method_2908() ? -14 : 0);
        int x = (sw - w) / 2;
        // The backdrop fades with the text, from 0x70 alpha down to 0.
        context.method_25294(x - 4, y - 2, x + w + 4, y + 10, (Math.round(alpha * 0x70) << 24));
        context.method_51433(tr, popupText, x, y, (a << 24) | (popupColor & 0xFFFFFF), true);
    }

    private static void showCount(class_310 mc, class_1799 st, int count, int total, String diff) {
        if (mc.field_1724 == null) return;
        // Colour of the total, in three bands: up to 8, up to 32, and more.
        int col = total <= 8 ? 0xFF5A5A : total <= 32 ? 0xFFC83D : 0x6BFF7A;
        // Sent with true as the action-bar message: the name, the total, "(n in der Hand)" only
        // when more exists than is held, then the suffix.
        mc.field_1724.method_7353(class_2561.method_43470("")
                .method_10852(st.method_7964().method_27661().method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470(": ").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(String.valueOf(total)).method_27694(s -> s.method_36139(col)))
                .method_10852(class_2561.method_43470(total > count ? "  (" + count + " in der Hand)" : "").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(diff).method_27692(class_124.field_1060)),
                true);
    }

    /** Puts a freshly dropped stack straight back into the hand from inventory storage. */
    private void dropRefill(class_310 mc) {
        // Counts down the window opened by noteDrop; each exit below ends the window at once.
        if (pendingDropTicks <= 0) return;
        pendingDropTicks--;
        class_746 p = mc.field_1724;
        // Stops when the feature is off, either player check holds, a screen is open, or a foreign
        // handler is in use, since the swap clicks assume the player's own handler ids.
        if (!dropRefill.active() || mc.field_1761 == null || p.method_68878()
                || p.method_7325() || mc.field_1755 != null || p.field_7512 != p.field_7498) {
            pendingDropTicks = 0;
            return;
        }
        class_1661 inv = p.method_31548();
        int sel = inv.method_67532();
        // Switching to another hotbar slot in the meantime cancels the refill.
        if (sel != pendingDropSlot) {
            pendingDropTicks = 0;
            return;
        }
        // The drop may not be applied yet, so the countdown keeps waiting until the slot is empty
        // or the ticks run out.
        if (!inv.method_5438(sel).method_7960()) return; // not empty yet — keep waiting
        int found = -1;
        // Pass 0 accepts only a stack matching the dropped one by method_31577; pass 1 accepts any
        // stack of the same item.
        for (int pass = 0; pass < 2 && found < 0; pass++) {
            // Handler ids 9–35 are main storage with the same inventory index; 36–44 are the
            // hotbar, inventory index id − 36. The selected slot itself is skipped.
            for (int i = 9; i < 45; i++) {
                if (i - 36 == sel) continue;
                // blocksClick is asked with the swap type and the selected slot as button, so lock
                // rules apply to the candidate.
                class_1799 c = inv.method_5438(i < 36 ? i : i - 36);
                if (c.method_7960() || blocksClick(p, i, sel, class_1713.field_7791)) continue;
                if (pass == 0 ? class_1799.method_31577(pendingDrop, c)
                        : c.method_31574(pendingDrop.method_7909())) {
                    found = i; // exact item first, then any same-kind stack
                    break;
                }
            }
        }
        // The window closes whether or not a source was found.
        pendingDropTicks = 0;
        if (found >= 0) {
            // A swap click with the selected hotbar index as button puts the found stack into the
            // emptied hand slot.
            mc.field_1761.method_2906(p.field_7512.field_7763, found, sel,
                    class_1713.field_7791, p);
        }
        lastStack = class_1799.field_8037; // so the refill doesn't read the swap as consumption
    }

    /**
     * Keeps both hands stocked: when a held stack is used up, the same item is swapped in
     * from the inventory.
     */
    private void refill(class_310 mc) {
        // Both hands are watched every tick. Whenever a refill isn't possible, the snapshots are
        // cleared, so a later tick can't compare against stale state.
        class_746 p = mc.field_1724;
        if (!refill.active() || mc.field_1761 == null || p.method_68878() || p.method_7325()
                || mc.field_1755 != null || p.field_7512 != p.field_7498) {
            lastStack = class_1799.field_8037;
            lastOff = class_1799.field_8037;
            lastSlot = -1;
            return;
        }
        class_1661 inv = p.method_31548();
        int sel = inv.method_67532();
        class_1799 cur = inv.method_5438(sel);
        class_1799 offNow = p.method_6079();
        // Swapping hands is not usage: just remember the new state.
        boolean swapped = mc.field_1690.field_1831.method_1434()
                || (!lastStack.method_7960() && cur.method_7960() && class_1799.method_31577(offNow, lastStack))
                || (!lastOff.method_7960() && offNow.method_7960() && class_1799.method_31577(cur, lastOff));
        // A hand swap is detected by the key binding field_1831 being held, or by the old
        // main-hand stack now sitting in the offhand (and the reverse). Then only the snapshots
        // are updated.
        if (swapped) {
            lastStack = cur.method_7960() ? class_1799.field_8037 : cur.method_7972();
            lastOff = offNow.method_7960() ? class_1799.field_8037 : offNow.method_7972();
            lastSlot = sel;
            return;
        }
        // Refill only when the same slot was selected last tick; switching slots never counts as
        // using up.
        if (lastSlot == sel && consumed(lastStack, cur)) {
            // While the key binding field_1869 is held, nothing is swapped in, but the snapshot is
            // still cleared.
            if (!mc.field_1690.field_1869.method_1434()) {
                int src = findSource(inv, lastStack, sel);
                if (src >= 0) {
                    // The source's inventory index is turned into a handler id, then swapped into
                    // the selected hotbar slot via the button number.
                    mc.field_1761.method_2906(p.field_7512.field_7763, handlerSlot(src),
                            sel, class_1713.field_7791, p);
                }
            }
            // Clearing the snapshot stops the next tick from reading the refilled slot as another
            // use.
            lastStack = class_1799.field_8037;
        } else {
            lastStack = cur.method_7960() ? class_1799.field_8037 : cur.method_7972();
        }
        lastSlot = sel;

        // Second hand: same refill for the offhand.
        class_1799 off = p.method_6079();
        // Offhand: the same test, swapped in with button 40. It is skipped when the offhand item
        // was field_8288, and the main-hand slot is not excluded from the search.
        if (consumed(lastOff, off) && !lastOff.method_31574(class_1802.field_8288)) {
            int src = findSource(inv, lastOff, -1);
            if (src >= 0) {
                mc.field_1761.method_2906(p.field_7512.field_7763, handlerSlot(src),
                        40, class_1713.field_7791, p);
            }
            lastOff = class_1799.field_8037;
        } else {
            lastOff = off.method_7960() ? class_1799.field_8037 : off.method_7972();
        }
    }

    /** Used up: turned into its container item, or emptied after a single last item. */
    private static boolean consumed(class_1799 prev, class_1799 cur) {
        // An empty result counts only when a single item was left: a 1-item stack placed counts,
        // while 5 thrown at once from a 5-stack does not.
        return usedUp(prev, cur) && (!cur.method_7960() || prev.method_7947() <= 1);
    }

    private static boolean usedUp(class_1799 prev, class_1799 cur) {
        // Nothing held before means nothing could be used up; a now-empty slot always passes this
        // stage.
        if (prev.method_7960()) return false;
        if (cur.method_7960()) return true;
        // The same item still in hand is a count change, not the end of a stack.
        if (cur.method_31574(prev.method_7909())) return false; // ordinary pickup/count change, not usage
        // Otherwise the path of the old item's registry id decides whether the new item is its
        // leftover container.
        String id = class_7923.field_41178.method_10221(prev.method_7909()).method_12832();
        // Emptied into its container: bucket, bowl or bottle.
        return cur.method_31574(class_1802.field_8550) && id.endsWith("_bucket")
                || cur.method_31574(class_1802.field_8428) && (id.endsWith("_stew") || id.endsWith("_soup"))
                || cur.method_31574(class_1802.field_8469)
                && (id.contains("potion") || id.equals("honey_bottle"));
    }

    /** Main inventory first, hotbar only as last resort; locked hotbar slots off-limits. */
    private static int findSource(class_1661 inv, class_1799 want, int skip) {
        // The first same-item stack in main storage (9–35) wins. Lock state is not checked there.
        for (int i = 9; i < 36; i++) {
            class_1799 c = inv.method_5438(i);
            if (!c.method_7960() && c.method_31574(want.method_7909())) return i;
        }
        // Hotbar stacks are used only if main storage has none, skipping the slot being refilled
        // and locked slots.
        for (int i = 0; i < 9; i++) {
            class_1799 c = inv.method_5438(i);
            if (i != skip && !c.method_7960() && c.method_31574(want.method_7909()) && !isLocked(i)) return i;
        }
        return -1;
    }

    /** Player-inventory index (0-35) to handler slot id. */
    private static int handlerSlot(int i) {
        // Hotbar index 3 maps to handler id 39; indices 9–35 keep their value.
        return i < 9 ? 36 + i : i;
    }

    /**
     * Called for a slot click; true blocks it. Ctrl move-all and split swallowing are checked
     * first, except while reentry marks the module's own clicks.
     */
    public static boolean blocksClick(class_1657 player, int slotId,
                                       int button, class_1713 type) {
        if (isActive() && player != null && !instance.reentry
                && instance.specialClick(player, slotId, button, type)) return true;
        // With no locks, nothing further is blocked.
        if (!isActive() || LOCKS.isEmpty() || player == null) return false;
        class_1703 h = player.field_7512;
        // A slot counts as locked only when it belongs to the player inventory; an out-of-range id
        // is treated as unlocked.
        class_1735 s = slotId >= 0 && slotId < h.field_7761.size() ? h.field_7761.get(slotId) : null;
        boolean slotLocked = s != null && s.field_7871 == player.method_31548()
                && LOCKS.contains(s.method_34266());
        // Locked slots can never be thrown out.
        if (type == class_1713.field_7795) return slotLocked;
        // Throw clicks on locked slots were handled above regardless of this toggle. Everything
        // else needs lockMove.
        if (!instance.lockMove) return false;
        // A locked slot can't be picked up, quick-moved, swapped, or take the other two listed
        // click types.
        if (slotLocked && (type == class_1713.field_7790 || type == class_1713.field_7794
                || type == class_1713.field_7791 || type == class_1713.field_7793
                || type == class_1713.field_7796)) {
            return true;
        }
        // Number-key swaps into a locked hotbar slot or the locked offhand.
        return type == class_1713.field_7791 && (button == 40 || (button >= 0 && button < 9))
                && LOCKS.contains(button);
    }

    public static boolean isActive() {
        return instance != null && instance.enabled;
    }

    /** Draws lock badges and search hits over any handled screen. */
    private void overlay(class_310 mc, class_465<?> hs, class_332 ctx) {
        // Called from the screen's render hook, so the drag and the sort hotkey are polled every
        // frame.
        if (!enabled || mc.field_1724 == null) return;
        dragTick(mc, hs);
        sortHotkey(mc, hs, searchField != null && searchField.method_25370());
        HandledScreenAccessor acc = (HandledScreenAccessor) hs;
        int gx = acc.vexo$getX();
        int gy = acc.vexo$getY();
        class_1661 inv = mc.field_1724.method_31548();
        boolean searching = !query.isEmpty();
        boolean anyHit = false;
        // The colour is a near-black with the dim alpha in the top byte: 60 % gives 0x99101010.
        int dimArgb = (Math.round(dim * 2.55f) << 24) | 0x101010;
        for (class_1735 s : hs.method_17577().field_7761) {
            int sx = gx + s.field_7873;
            int sy = gy + s.field_7872;
            // The padlock sits on the right half of the slot (x + 9), like the HUD marks.
            if (s.field_7871 == inv && LOCKS.contains(s.method_34266())) {
                padlock(ctx, sx + 9, sy, lockColor);
            }
            // Matching stacks get a two-pixel outline (one border offset by −1 and one on the
            // slot); non-matching stacks get a dark overlay if the alpha is above zero.
            if (searching && s.method_7681()) {
                if (matches(s.method_7677())) {
                    anyHit = true;
                    border(ctx, sx - 1, sy - 1, hitColor);
                    border(ctx, sx, sy, hitColor);
                } else if ((dimArgb >>> 24) > 0) {
                    ctx.method_25294(sx, sy, sx + 16, sy + 16, dimArgb);
                }
            }
        }
        // With a query of at least two characters and no visible match, ChestIndex is asked for
        // one hit, and ChestGuide shows it if one is found.
        if (searching && !anyHit && query.length() >= 2) {
            List<ChestIndex.Hit> found = ChestIndex.search(mc, query, null, 1);
            if (!found.isEmpty()) {
                ChestGuide.show(query, found);
            }
        }
    }

    /** A tiny padlock drawn pixel by pixel: shackle, body and keyhole, 7x9 px. */
    private static final String[] PADLOCK = {
            "..###..",
            ".#...#.",
            ".#...#.",
            ".#...#.",
            "#######",
            "#######",
            "###.###",
            "###.###",
            "#######"
    };

    /**
     * First pass: a shadow pixel down and right of every filled cell, so the second pass draws the
     * lock over all shadows.
     */
    private static void padlock(class_332 ctx, int x, int y, int bodyColor) {
        // shadow on the bottom-right of every filled pixel
        for (int row = 0; row < PADLOCK.length; row++) {
            for (int col = 0; col < 7; col++) {
                if (PADLOCK[row].charAt(col) == '#') {
                    ctx.method_25294(x + col + 1, y + row + 1, x + col + 2, y + row + 2, 0xC0000000);
                }
            }
        }
        // Rows 0–3 (the shackle) are light grey; the other filled cells take bodyColor.
        for (int row = 0; row < PADLOCK.length; row++) {
            for (int col = 0; col < 7; col++) {
                char c = PADLOCK[row].charAt(col);
                if (c == '#') {
                    int argb;
                    if (row < 4) argb = 0xFFD0D0D0;            // shackle, light grey
                    else if (col == 3 && (row == 6 || row == 7)) argb = 0xFF202020; // keyhole
                    else argb = bodyColor;
                    ctx.method_25294(x + col, y + row, x + col + 1, y + row + 1, argb);
                }
            }
        }
    }

    /**
     * A 1 px outline of a 16 × 16 slot: top, bottom, then the sides without the corners already
     * drawn.
     */
    private static void border(class_332 ctx, int x, int y, int argb) {
        ctx.method_25294(x, y, x + 16, y + 1, argb);
        ctx.method_25294(x, y + 15, x + 16, y + 16, argb);
        ctx.method_25294(x, y + 1, x + 1, y + 15, argb);
        ctx.method_25294(x + 15, y + 1, x + 16, y + 15, argb);
    }

    /**
     * query is already lower-case, so only the name needs lowering.
     */
    private static boolean matches(class_1799 stack) {
        String name = stack.method_7964().getString().toLowerCase(Locale.ROOT);
        if (name.contains(query)) return true;
        // Also matches the registry path with underscores as spaces: "oak log" finds a stack whose
        // path is oak_log.
        return class_7923.field_41178.method_10221(stack.method_7909()).method_12832().replace('_', ' ').contains(query);
    }

    /**
     * Handler ids of main storage only (inventory 9–35); the hotbar is left out.
     */
    private static List<Integer> playerMain(class_1703 h, class_1661 inv) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < h.field_7761.size(); i++) {
            class_1735 s = h.field_7761.get(i);
            if (s.field_7871 == inv && s.method_34266() >= 9 && s.method_34266() <= 35) ids.add(i);
        }
        return ids;
    }

    /**
     * Every slot not backed by the player inventory, in handler order.
     */
    private static List<Integer> containerSlots(class_1703 h, class_1661 inv) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < h.field_7761.size(); i++) {
            if (h.field_7761.get(i).field_7871 != inv) ids.add(i); // ALL extra slots, not just one grid
        }
        return ids;
    }

    /**
     * Same rule as blocksClick: only player-inventory slots can be locked.
     */
    private static boolean locked(class_1703 h, int id, class_1661 inv) {
        class_1735 s = h.field_7761.get(id);
        return s.field_7871 == inv && LOCKS.contains(s.method_34266());
    }

    /**
     * Left-button click (button 0) of the given type through the interaction manager.
     */
    private static void click(class_310 mc, class_1703 h, int slot, class_1713 type) {
        mc.field_1761.method_2906(h.field_7763, slot, 0, type, mc.field_1724);
    }

    /** onlyMatching=true: only items of a kind that the target side already holds. */
    private void move(class_310 mc, class_465<?> hs, boolean playerSide, boolean onlyMatching) {
        // Requires an empty cursor, since every step is a quick-move that could otherwise act on
        // the carried stack.
        if (mc.field_1724 == null || mc.field_1761 == null) return;
        class_1661 inv = mc.field_1724.method_31548();
        class_1703 h = hs.method_17577();
        if (!h.method_34255().method_7960()) return; // nothing may be on the cursor
        // From player storage, main storage (no hotbar) goes to the container; from the container,
        // items go to every player slot 0–35.
        List<Integer> from = playerSide ? playerMain(h, inv) : containerSlots(h, inv);
        List<Integer> to = playerSide ? containerSlots(h, inv) : allPlayer(h, inv);
        // Kinds already on the target side are collected before any move, so items moved in this
        // run don't widen the set.
        Set<class_1792> present = new HashSet<>();
        for (int id : to) {
            class_1799 st = h.field_7761.get(id).method_7677();
            if (!st.method_7960()) present.add(st.method_7909());
        }
        // Each non-empty source slot is quick-moved once; the handler decides where it lands.
        // Locked slots are skipped on the player side only.
        for (int id : from) {
            class_1735 s = h.field_7761.get(id);
            if (!s.method_7681()) continue;
            if (playerSide && locked(h, id, inv)) continue;
            if (onlyMatching && !present.contains(s.method_7677().method_7909())) continue;
            mc.field_1761.method_2906(h.field_7763, id, 0, class_1713.field_7794, mc.field_1724);
        }
    }

    /**
     * Handler ids of main storage and hotbar (inventory 0–35), excluding player slots above 35.
     */
    private static List<Integer> allPlayer(class_1703 h, class_1661 inv) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < h.field_7761.size(); i++) {
            class_1735 s = h.field_7761.get(i);
            if (s.field_7871 == inv && s.method_34266() <= 35) ids.add(i);
        }
        return ids;
    }

    /**
     * Sorts one region in place using only clicks, with an empty cursor at start. Locked player
     * slots are left out of the region, so sorted items flow around them.
     */
    private void sort(class_310 mc, class_465<?> hs, boolean playerSide) {
        if (mc.field_1724 == null || mc.field_1761 == null) return;
        class_1661 inv = mc.field_1724.method_31548();
        class_1703 h = hs.method_17577();
        if (!h.method_34255().method_7960()) return;
        List<Integer> region = new ArrayList<>();
        for (int id : playerSide ? playerMain(h, inv) : containerSlots(h, inv)) {
            if (playerSide && locked(h, id, inv)) continue; // locked slots don't move
            region.add(id);
        }
        int n = region.size();
        // Phase 1: merge partial stacks of the same kind.
        for (int a = 0; a < n; a++) {
            // Phase 1: for each stack with room, later same-kind stacks are picked up and dropped
            // onto it. Example with a limit of 64: 40 and 30 become 64 and 6, and the 6 is put
            // back on the later slot.
            class_1735 sa = h.field_7761.get(region.get(a));
            for (int b = a + 1; b < n; b++) {
                class_1799 A = sa.method_7677();
                if (A.method_7960() || A.method_7947() >= A.method_7914()) break;
                class_1735 sb = h.field_7761.get(region.get(b));
                class_1799 B = sb.method_7677();
                if (B.method_7960() || !class_1799.method_31577(A, B)) continue;
                // The loop stops for this a once A is full; an empty A also stops it.
                mc.field_1761.method_2906(h.field_7763, region.get(b), 0, class_1713.field_7790, mc.field_1724);
                mc.field_1761.method_2906(h.field_7763, region.get(a), 0, class_1713.field_7790, mc.field_1724);
                if (!h.method_34255().method_7960()) {
                    mc.field_1761.method_2906(h.field_7763, region.get(b), 0, class_1713.field_7790, mc.field_1724); // return remainder
                }
            }
        }
        // Phase 2: selection sort by compare(), re-reading the slots at every step.
        Map<class_1792, Integer> totals = new HashMap<>();
        // Totals per item are taken after merging, for sort mode 1; merging doesn't change them
        // anyway.
        for (int id : region) {
            class_1799 st = h.field_7761.get(id).method_7677();
            if (!st.method_7960()) totals.merge(st.method_7909(), st.method_7947(), Integer::sum);
        }
        // Phase 2: selection sort. The stacks are read from the slots at every comparison, because
        // each swap changes them.
        for (int i = 0; i < n; i++) {
            int best = i;
            for (int j = i + 1; j < n; j++) {
                if (compare(h.field_7761.get(region.get(j)).method_7677(), h.field_7761.get(region.get(best)).method_7677(), totals) < 0) {
                    best = j;
                }
            }
            if (best == i) continue;
            // Skips swapping stacks that compare equal, which saves clicks.
            if (compare(h.field_7761.get(region.get(best)).method_7677(), h.field_7761.get(region.get(i)).method_7677(), totals) >= 0) continue;
            // Swap by clicks: pick up best, click i (which takes i's old stack onto the cursor),
            // then click best again to place it. If i was empty, the cursor is empty and the third
            // click is not needed.
            mc.field_1761.method_2906(h.field_7763, region.get(best), 0, class_1713.field_7790, mc.field_1724);
            mc.field_1761.method_2906(h.field_7763, region.get(i), 0, class_1713.field_7790, mc.field_1724);
            if (!h.method_34255().method_7960()) {
                mc.field_1761.method_2906(h.field_7763, region.get(best), 0, class_1713.field_7790, mc.field_1724);
            }
        }
    }

    /** Empty slots last; otherwise by the sort mode, then by item id. */
    private int compare(class_1799 left, class_1799 right, Map<class_1792, Integer> totals) {
        // Empty slots sort after any stack; two empties are equal.
        if (left.method_7960() || right.method_7960()) return left.method_7960() == right.method_7960() ? 0 : left.method_7960() ? 1 : -1;
        // Mode 1: the kind with the larger region total comes first, so all stacks of a common
        // kind cluster at the front.
        if (sortMode == 1) {
            int c = Integer.compare(totals.getOrDefault(right.method_7909(), 0), totals.getOrDefault(left.method_7909(), 0));
            if (c != 0) return c; // most of the kind first
        } else if (sortMode == 2) {
            // Mode 2: by the ordinal of ItemCategory; ties fall through to the id.
            int c = Integer.compare(ItemCategory.of(left).ordinal(),
                    ItemCategory.of(right).ordinal());
            if (c != 0) return c; // category groups first, then by name
        }
        // The final tie-break compares the full registry id strings, namespace included, for
        // example "minecraft:dirt" before "minecraft:stone".
        int c = class_7923.field_41178.method_10221(left.method_7909()).toString().compareTo(class_7923.field_41178.method_10221(right.method_7909()).toString());
        return c;
    }

    /**
     * Runs on every init of a handled screen, including re-inits of the same screen, and adds
     * fresh widgets each time.
     */
    private void setup(class_310 mc, class_465<?> hs) {
        class_1661 inv = mc.field_1724.method_31548();
        class_1703 handler = hs.method_17577();
        HandledScreenAccessor acc = (HandledScreenAccessor) hs;
        int gx = acc.vexo$getX();
        int gy = acc.vexo$getY();
        int colX = gx + acc.vexo$getBackgroundWidth() + 3;
        class_327 font = mc.field_1772;

        // With the search box off, searchField is null, so the focus checks in tick and overlay
        // treat it as not typing.
        if (showSearch) {
            int bgW = acc.vexo$getBackgroundWidth();
            int bgH = acc.vexo$getBackgroundHeight();
            // Centred below the background, clamped so it stays on the screen.
            int fw = Math.min(120, bgW);
            int fx = gx + (bgW - fw) / 2;
            int fy = Math.min(gy + bgH + 4, hs.field_22790 - 16);
            searchField = new SearchField(font, fx, fy, fw, 14);
            // Up to 40 characters; it starts with the shared query, so a search carries over
            // between screens.
            searchField.method_1880(40);
            searchField.method_1852(query);
            // Every edit updates the shared query, which overlay reads on the next frame.
            searchField.method_1863(t -> query = t.trim().toLowerCase(Locale.ROOT));
            Screens.getButtons(hs).add(searchField);
            // Opens the chest finder with the current search term.
            class_4185 chests = class_4185
                    .method_46430(class_2561.method_43470("Kisten"), b -> {
                        // Takes the field's raw text; InventoryToolsScreen.openFinder receives it
                        // as the search term.
                        String q = searchField == null ? query : searchField.method_1882();
                        // The player inventory stays as parent; other screens are closed first.
                        class_437 parent =
                                hs instanceof class_490 ? hs : null;
                        // For class_490 the screen stays as parent; for any other, method_7346
                        // runs on the player before the finder opens.
                        if (parent == null) mc.field_1724.method_7346();
                        mc.method_1507(InventoryToolsScreen.openFinder(parent, q));
                    }).method_46434(fx + fw + 3, fy - 2, 42, 18).method_46431();
            // Tooltip shown on hover for the finder button.
            chests.method_47400(class_7919.method_47407(
                    class_2561.method_43470("Kisten-Finder: wo liegt das Gesuchte? Mit Vexo+ auch automatisch holen.")));
            Screens.getButtons(hs).add(chests);
        } else {
            searchField = null;
        }

        // Button stacks right of the background: container buttons at the top, player
        // buttons next to the player rows.
        boolean container = handler instanceof class_1707
                || handler instanceof class_1733
                || handler instanceof class_1716
                || handler instanceof class_1722;
        // Container buttons start at the top of the background; the player column starts at the
        // row of inventory index 9, one pixel above that slot.
        if (showButtons) {
            int topY = gy; // top of the background — next to a chest the player rows are further down
            if (container) {
                addStack(hs, colX, topY, false);
            }
            // Player buttons line up with the first main-inventory row.
            int invY = topY;
            for (class_1735 s : handler.field_7761) {
                if (s.field_7871 == inv && s.method_34266() == 9) {
                    invY = gy + s.field_7872 - 1;
                    break;
                }
            }
            // Three container buttons take 48 px (3 × 16), so the player column starts at least 62
            // px below the top.
            if (container) invY = Math.max(invY, topY + 62); // stay below the container buttons
            addStack(hs, colX, invY, true);
        }

        // The hook is added once per screen object. The split state is reset so a menu left open
        // on another screen does not carry over.
        if (hooked != hs) {
            hooked = hs;
            // one render hook per screen: lock badges, search hits and the split menu
            splitOpen = false;
            swallowRelease = false;
            // Runs after each frame: overlay, then, with the module on, splitTick reads the mouse
            // and drawSplit draws the menu on top.
            ScreenEvents.afterRender(hs).register((screen, ctx, mx, my, delta) -> {
                overlay(mc, hs, ctx);
                if (enabled && mc.field_1724 != null) {
                    splitTick(mc, hs, mx, my);
                    drawSplit(ctx, mc, mx, my);
                }
            });
        }
    }

    /** A column of sort/move buttons at x,y for one side of the screen. */
    private void addStack(class_465<?> hs, int x, int y, boolean playerSide) {
        // The same four handler types as in setup decide whether the move buttons appear.
        class_310 mc = class_310.method_1551();
        // Move buttons only on plain storage containers.
        boolean container = hs.method_17577() instanceof class_1707
                || hs.method_17577() instanceof class_1733
                || hs.method_17577() instanceof class_1716
                || hs.method_17577() instanceof class_1722;
        String dir = playerSide ? "in den Behälter" : "ins Inventar";
        // Each row holds the symbol, the label and the tooltip for one button.
        String[][] defs = {
                {"⇄", "Sortieren", playerSide ? "Inventar sortieren (Hotbar bleibt)" : "Behälter sortieren"},
                {"=", "Passende", "Nur Items verschieben, die im Ziel schon liegen (" + dir + ")"},
                {"»", "Alles", playerSide ? "Alles in den Behälter (außer Hotbar)" : "Alles ins Inventar"}
        };
        // Sort depends only on its toggle; Matching and All also need a plain storage container.
        boolean[] on = {btnSort, btnMatch && container, btnAll && container};
        // One width for all labelled buttons, measured on the longest label plus 10 px padding.
        int labelW = mc.field_1772.method_1727("» Passende") + 10;
        // Falls back to symbol-only 14 px buttons when a labelled one would reach the screen edge.
        boolean labels = btnLabels && x + labelW < hs.field_22789 - 2; // only while the button fits on screen
        int yy = y;
        for (int i = 0; i < defs.length; i++) {
            if (!on[i]) continue;
            // k is copied so the lambda sees this row's index: 0 sorts, 1 moves matching, 2 moves
            // all.
            int k = i;
            String text = labels ? defs[i][0] + " " + defs[i][1] : defs[i][0];
            int w = labels ? labelW : 14;
            class_4185 b = class_4185
                    .method_46430(class_2561.method_43470(text), btn -> {
                        if (k == 0) sort(mc, hs, playerSide);
                        else move(mc, hs, playerSide, k == 1);
                    }).method_46434(x, yy, w, 14).method_46431();
            b.method_47400(class_7919.method_47407(
                    class_2561.method_43470(defs[i][2] + "\n(Ausblenden: Mod-Menü › Inventory)")));
            Screens.getButtons(hs).add(b);
            // Buttons are 14 px high and spaced 16 px apart; hidden buttons leave no gap.
            yy += 16;
        }
    }

    @Override
    public void render(class_332 context, class_310 mc) {
        // HUD drawing only while no screen is open, so the marks don't sit under an inventory.
        if (!enabled || mc.field_1724 == null || mc.field_1755 != null) return;
        int sw = context.method_51421();
        int sh = context.method_51443();
        // Only hotbar indices 0–8 get a HUD mark; the offset matches the 20 px hotbar slots.
        if (hotbarMark && !LOCKS.isEmpty()) {
            for (int i = 0; i < 9; i++) {
                if (LOCKS.contains(i)) {
                    // hotbar slot i sits at sw/2 - 90 + 20*i, item at +3,+3
                    int ix = sw / 2 - 90 + i * 20 + 3;
                    int iy = sh - 22 + 3;
                    padlock(context, ix + 9, iy, lockColor); // right half of the slot
                }
            }
        }
        // The popup shows only while popupAt is set and younger than 2 s.
        if (showTotals) drawCountPopup(context, mc, sw, sh); // briefly, fading
    }

    /** Total amount of the same block item, small, over its hotbar slot. */
    private void drawTotals(class_332 context, class_310 mc, int sw, int sh) {
        // For each hotbar block item (class_1747), sums the same item over indices 0–35.
        class_1661 inv = mc.field_1724.method_31548();
        Matrix3x2fStack m = context.method_51448();
        for (int i = 0; i < 9; i++) {
            class_1799 st = inv.method_5438(i);
            if (st.method_7960() || !(st.method_7909() instanceof class_1747)) continue;
            int total = 0;
            for (int k = 0; k < 36; k++) {
                class_1799 o = inv.method_5438(k);
                if (o.method_31574(st.method_7909())) total += o.method_7947();
            }
            // Drawn only when more exists than sits in that slot: a slot of 10 with 64 elsewhere
            // shows 74.
            if (total <= st.method_7947()) continue;
            int ix = sw / 2 - 90 + i * 20 + 3;
            int iy = sh - 22 + 3;
            m.pushMatrix();
            m.translate(ix, iy);
            // Scaled to 0.7 around the slot's item corner; push and pop keep the transform from
            // leaking into later drawing.
            m.scale(0.7f, 0.7f);
            context.method_51433(mc.field_1772, String.valueOf(total), 0, 0, 0xFFFFD84A, true);
            m.popMatrix();
        }
    }

    /** Search box that keeps every key except Escape to itself while focused. */
    private static final class SearchField extends class_342 {
        /**
         * The placeholder hint "Suche ..." appears while the box is empty.
         */
        SearchField(class_327 font, int x, int y, int w, int h) {
            super(font, x, y, w, h, class_2561.method_43470("Suche"));
            method_47404(class_2561.method_43470("Suche ..."));
        }

        @Override
        public boolean method_25404(class_11908 input) {
            // While focused, every key except Escape (method_74231) is handled by the field and
            // reported as consumed, so the screen doesn't also act on it.
            if (method_25370() && !input.method_74231()) {
                super.method_25404(input); // typed keys don't reach the screen
                return true;
            }
            return super.method_25404(input);
        }
    }
}
