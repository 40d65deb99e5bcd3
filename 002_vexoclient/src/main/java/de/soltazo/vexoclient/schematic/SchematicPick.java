package de.soltazo.vexoclient.schematic;

import net.minecraft.class_1661;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Pick-block for the ghost: left-clicking a still-missing ghost block selects
 * (or fetches) the matching item into the hotbar.
 */
public final class SchematicPick {
    private static boolean wasDown;

    private SchematicPick() {}

    public static void tick(class_310 mc) {
        class_746 p = mc.field_1724;
        // Screens and a missing player count as released, so a press already held when a screen
        // closes does not fire.
        boolean down = p != null && mc.field_1755 == null && mc.field_1690.field_1871.method_1434();
        boolean pressed = down && !wasDown;
        // Updated before the enabled and visible checks, so a key held while the preview turns on
        // is not taken as a new press.
        wasDown = down;
        if (!pressed || !SchematicManager.module().enabled || !SchematicManager.visible) return;
        class_2680 target = targetAt(mc);
        if (target == null) return;
        // Drain buffered presses so the click does not also reach the game.
        while (mc.field_1690.field_1871.method_1436()) {}
        pick(mc, p, target);
    }

    /**
     * Walks the crosshair ray and returns the first ghost block that is in a
     * visible layer and whose real cell is air or replaceable with a different
     * block. Null when nothing matches or a solid real block is hit first.
     */
    private static class_2680 targetAt(class_310 mc) {
        Placement placement = SchematicManager.placement();
        class_746 p = mc.field_1724;
        if (placement == null || mc.field_1687 == null) return null;
        class_243 eye = p.method_33571();
        class_243 look = p.method_5828(1.0F);
        // Block interaction range plus a little slack.
        double reach = Math.max(4.5, p.method_55754()) + 1.5;
        class_2338 last = null;
        for (double t = 0; t <= reach; t += 0.05) {
            class_2338 b = class_2338.method_49637(eye.field_1352 + look.field_1352 * t,
                    eye.field_1351 + look.field_1351 * t, eye.field_1350 + look.field_1350 * t);
            // Consecutive samples in the same cell are checked once.
            if (b.equals(last)) continue;
            last = b;
            class_2680 real = mc.field_1687.method_8320(b);
            int idx = placement.indexAt(b.method_10263(), b.method_10264(), b.method_10260());
            class_2680 want = (idx < 0) ? null : placement.target(idx);
            // A replaceable real block of the same type as the target does not count as missing.
            boolean ghost = want != null && !want.method_26215()
                    && SchematicManager.layerVisible(b.method_10264() - placement.origin().method_10264())
                    && (real.method_26215() || real.method_45474())
                    && real.method_26204() != want.method_26204();
            if (ghost) return want;
            // Solid real terrain blocks the ray.
            if (!real.method_26215() && !real.method_45474()) return null;
        }
        return null;
    }

    private static void pick(class_310 mc, class_746 p, class_2680 state) {
        class_1792 item = Materials.item(state);
        if (item == null || item == class_1802.field_8162) {
            p.method_7353(class_2561.method_43470("Dieser Block hat kein Item"), true);
            return;
        }
        class_1661 inv = p.method_31548();
        // The selected slot is the destination for both the swap and the creative copy.
        int previousSlot = inv.method_67532();
        for (int i = 0; i < 9; i++)  // hotbar: just select it
            if (inv.method_5438(i).method_31574(item)) { inv.method_61496(i); return; }
        for (int i = 9; i < 36; i++)  // inventory: swap into the selected hotbar slot
            if (inv.method_5438(i).method_31574(item) && mc.field_1761 != null) {
                mc.field_1761.method_2906(p.field_7498.field_7763, i,
                        previousSlot, class_1713.field_7791, p);
                return;
            }
        if (p.method_31549().field_7477 && mc.field_1761 != null) {
            class_1799 stack = new class_1799(item);
            // Set locally first, then sent to the server as container slot 36 plus the hotbar
            // index. It overwrites whatever the selected slot held.
            inv.method_5447(previousSlot, stack);
            mc.field_1761.method_2909(stack, 36 + previousSlot);
            return;
        }
        p.method_7353(class_2561.method_43470("✖ " + stack(item) + " fehlt im Inventar"), true);
    }

    private static String stack(class_1792 item) {
        return new class_1799(item).method_7964().getString();
    }
}
