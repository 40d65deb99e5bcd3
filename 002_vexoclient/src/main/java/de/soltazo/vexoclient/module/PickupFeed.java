/*
 * On each tick, tick totals every item in the player's inventory and compares the totals with the
 * previous tick's snapshot. Gains go to this feed when it is enabled and to the farm counter when
 * that module is enabled. Losses go to the feed only when the losses option is on. The comparison
 * is skipped while no baseline exists, during a settle countdown after a world change, while a
 * screen is open, or while the player fails the state checks. add merges the changes into a list
 * that is newest first and holds at most 12 entries. drawContent fades entries out and slides them
 * in, and it shows sample rows in the HUD editor when the list is empty.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.HudEditorScreen;
import de.soltazo.vexoclient.gui.VexoUI;
import de.soltazo.vexoclient.settings.Setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.joml.Matrix3x2fStack;

/**
 * Erhaltene Items als Einblendungen mit Icon. Der Inventar-Vergleich versorgt
 * auch den Farm-Counter und läuft, sobald eines der beiden Module aktiv ist.
 * Gleiche Items werden innerhalb von 2,5 s zu einer Zeile zusammengefasst.
 */
public final class PickupFeed extends Module {
    private static final int W = 128;
    private static final int ROW = 16;
    private static final long MERGE_MS = 2500L;

    /**
     * Slider values are stored as floats; maxRows is rounded wherever it is used.
     */
    private float showSec = 3f;
    private float maxRows = 5f;
    private boolean losses = false;
    private boolean alignRight = false;

    /**
     * time moves forward on each merge and drives fading, while born stays fixed for the slide-in
     * animation.
     */
    private static final class Entry {
        final class_1792 item;
        class_1799 icon;
        int amount;
        long time;
        final long born;

        Entry(class_1792 item, class_1799 icon, int amount, long now) {
            this.item = item;
            this.icon = icon;
            this.amount = amount;
            this.time = now;
            this.born = now;
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    /**
     * Totals per item from the previous tick; an item that is missing counts as 0.
     */
    private final Map<class_1792, Integer> last = new HashMap<>();
    private boolean baseline;
    /**
     * Number of ticks during which differences are still ignored, even though the snapshot keeps
     * updating.
     */
    private int settle;
    /**
     * Compared by identity, so any new world object resets the baseline and starts a 20-tick
     * settle.
     */
    private Object lastLevel;

    PickupFeed() {
        super("pickups", "Item-Einblendung", false, 6, 120);
        addSetting(Setting.slider("time", "Anzeigedauer", 1f, 8f, 0.5f, " s", () -> showSec, v -> showSec = v));
        addSetting(Setting.slider("rows", "Zeilen", 1f, 8f, 1f, "", () -> maxRows, v -> maxRows = v));
        addSetting(Setting.toggle("losses", "Auch Verluste (-) zeigen", () -> losses, v -> losses = v)
                .tip("Zeigt z. B. \"-1 Brot\" beim Essen oder Wegwerfen."));
        addSetting(Setting.toggle("right", "Rechtsbündig", () -> alignRight, v -> alignRight = v)
                .tip("Für den rechten Bildschirmrand."));
    }

    @Override
    protected int style() {
        return 4;
    }

    @Override
    public int baseWidth(class_310 mc) {
        return W;
    }

    @Override
    public int baseHeight(class_310 mc) {
        // Each row is 16 px plus 2 px of margin; five rows give 82.
        return Math.round(maxRows) * ROW + 2;
    }

    /**
     * Sums stack counts over all slots per item and skips empty stacks; for example, stacks of 32
     * and 10 of one item give 42.
     */
    private static Map<class_1792, Integer> count(class_1661 inv) {
        Map<class_1792, Integer> map = new HashMap<>();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (!stack.method_7960()) {
                map.merge(stack.method_7909(), stack.method_7947(), Integer::sum);
            }
        }
        return map;
    }

    /** Ein Stack des Items (für das Icon) – sonst ein frischer von diesem Typ. */
    private static class_1799 find(class_1661 inv, class_1792 item) {
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_31574(item)) {
                return stack.method_46651(1);
            }
        }
        // A new stack is the fallback when no slot holds the item any more.
        return new class_1799(item);
    }

    @Override
    public void tick(class_310 mc) {
        boolean farm = ModuleManager.FARM_COUNTER.enabled;
        if (!enabled && !farm) {
            baseline = false; // beim nächsten Einschalten neu einlesen
            return;
        }
        if (mc.field_1724 == null || mc.field_1687 == null) {
            baseline = false;
            entries.clear();
            return;
        }
        if (mc.field_1687 != lastLevel) {
            lastLevel = mc.field_1687;
            baseline = false;
            settle = 20; // Sync-Rutsch beim Welt-/Server-Wechsel schlucken
        }
        class_1661 inv = mc.field_1724.method_31548();
        Map<class_1792, Integer> now = count(inv);
        // Decided before settle is decremented, so a settle value of 1 still skips this tick.
        boolean counting = baseline && settle <= 0 && mc.field_1755 == null
                && mc.field_1724.method_5805() && !mc.field_1724.method_68878();
        if (settle > 0) {
            settle--;
        }
        if (mc.field_1755 != null || !mc.field_1724.method_5805()) {
            settle = Math.max(settle, 2); // auch offene Screens sind keine "echten" Änderungen
        }
        if (counting) {
            long t = System.currentTimeMillis();
            for (Map.Entry<class_1792, Integer> e : now.entrySet()) {
                // An item with no previous total counts in full; for example, picking up 5 of a
                // new item gives a diff of 5.
                int diff = e.getValue() - last.getOrDefault(e.getKey(), 0);
                if (diff > 0) {
                    if (enabled) {
                        add(e.getKey(), find(inv, e.getKey()), diff, t);
                    }
                    if (farm) {
                        ModuleManager.FARM_COUNTER.gained(e.getKey(), diff, t);
                    }
                }
            }
            if (enabled && losses) {
                // Iterates the old totals so that items that left the inventory completely are
                // caught; their icon is a new stack because no slot holds them.
                for (Map.Entry<class_1792, Integer> e : last.entrySet()) {
                    int diff = now.getOrDefault(e.getKey(), 0) - e.getValue();
                    if (diff < 0) {
                        add(e.getKey(), new class_1799(e.getKey()), diff, t);
                    }
                }
            }
        }
        // The snapshot updates even when nothing was counted, so changes that were suppressed
        // never show up later.
        last.clear();
        last.putAll(now);
        baseline = true;
    }

    private void add(class_1792 item, class_1799 icon, int amount, long now) {
        for (Entry e : entries) {
            // Merges only the same item with the same sign within 2.5 s of its last update; for
            // example, +3 followed by +2 a second later becomes +5, and the window restarts.
            if (e.item == item && (e.amount > 0) == (amount > 0) && now - e.time < MERGE_MS) {
                e.amount += amount;
                e.time = now;
                e.icon = icon;
                return;
            }
        }
        // Newest entries go to index 0, and the oldest ones are dropped beyond 12.
        entries.add(0, new Entry(item, icon, amount, now));
        while (entries.size() > 12) {
            entries.remove(entries.size() - 1);
        }
    }

    @Override
    protected void drawContent(class_332 context, class_310 mc) {
        boolean editor = mc.field_1755 instanceof HudEditorScreen;
        long now = System.currentTimeMillis();
        long life = Math.round(showSec * 1000f);

        List<Entry> list = new ArrayList<>();
        if (editor && entries.isEmpty()) {
            list.add(new Entry(class_1802.field_8620, new class_1799(class_1802.field_8620), 12, now));
            list.add(new Entry(class_1802.field_8477, new class_1799(class_1802.field_8477), 3, now));
            list.add(new Entry(class_1802.field_20412, new class_1799(class_1802.field_20412), 64, now));
        } else {
            // Entries are kept 400 ms past their display time to allow the fade-out, then removed.
            entries.removeIf(e -> now - e.time > life + 400L);
            list.addAll(entries);
        }

        class_327 font = mc.field_1772;
        int rows = Math.min(list.size(), Math.round(maxRows));
        for (int i = 0; i < rows; i++) {
            Entry e = list.get(i);
            long age = now - e.time;
            // in der Editor-Vorschau nie ausgeblendet
            float fade = editor ? 1f : (age > life ? Math.max(0f, 1f - (age - life) / 400f) : 1f);
            // Einblend-Animation (Hineingleiten)
            float progress = Math.min(1f, (now - e.born) / 160f);
            // A skipped row still uses its index, so its slot stays empty instead of the rows
            // below moving up.
            if (fade <= 0.02f) {
                continue;
            }
            String name = e.icon.method_7964().getString();
            // Negative amounts already carry their minus sign, so only gains get a plus sign.
            String amount = (e.amount > 0 ? "+" : "") + e.amount;
            int nameW = VexoUI.tw(font, name);
            int amW = VexoUI.twb(font, amount);
            // The name gets the width left after the icon, padding and amount; when too long it is
            // cut 6 px shorter and given an ellipsis.
            int maxName = W - 30 - amW;
            if (nameW > maxName) {
                name = font.method_27523(name, maxName - 6) + "…";
                nameW = VexoUI.tw(font, name);
            }
            int w = Math.min(W, 26 + amW + nameW + 6);
            // Slides in over 160 ms from 14 px off, from the left edge or from the right when
            // right-aligned.
            int slide = Math.round((1f - progress) * 14) * (alignRight ? 1 : -1);
            int x = (alignRight ? W - w : 0) + slide;
            int y = i * ROW;

            int alpha = Math.round(255 * fade);
            if (background) {
                VexoUI.rrect(context, x, y, w, 14, 6, mul(bgArgb, alpha));
            }
            Matrix3x2fStack matrices = context.method_51448();
            matrices.pushMatrix();
            matrices.translate(x + 2, y + 1);
            matrices.scale(0.75f, 0.75f); // 16→12 px Icon
            context.method_51427(e.icon, 0, 0);
            matrices.popMatrix();

            int col = e.amount > 0 ? 0xFF6EE7A0 : 0xFFFF6B6B;
            VexoUI.tb(context, font, amount, x + 17, y + 3, mul(col, alpha));
            VexoUI.t(context, font, name, x + 17 + amW + 4, y + 3, mul(0xFFE6E4F0, alpha));
        }
    }

    private static int mul(int color, int a) {
        // Scales only the alpha byte by a/255 and leaves the RGB unchanged; for example, 0xFF with
        // a = 128 becomes 128.
        int ca = (color >>> 24 & 255) * a / 255;
        return ca << 24 | (color & 0xFFFFFF);
    }
}
