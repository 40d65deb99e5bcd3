/*
 * Draws the total arrow count beside the crosshair whenever a bow or crossbow is in either hand.
 * All drawing happens in render, placed from the screen centre, so the size and draw hooks are
 * fixed stubs.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.VexoUI;
import de.soltazo.vexoclient.settings.Setting;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_332;

/** Arrow count next to the crosshair while a bow or crossbow is held. */
public final class BowArrows extends Module {
    private boolean warn = true;

    BowArrows() {
        super("bowarrows", "Pfeile am Bogen", false, 0, 0);
        addSetting(Setting.toggle("warn", "Rot bei weniger als 10 Pfeilen", () -> warn, v -> warn = v));
    }

    /**
     * Not draggable and sized 1x1, because render ignores the module position and anchors the text
     * to the screen centre.
     */
    @Override public boolean draggable() { return false; }
    @Override public int baseWidth(class_310 mc) { return 1; }
    @Override public int baseHeight(class_310 mc) { return 1; }
    @Override protected void drawContent(class_332 context, class_310 mc) {}

    private static boolean bow(class_1799 s) { return s.method_31574(class_1802.field_8102) || s.method_31574(class_1802.field_8399); }

    @Override public void render(class_332 ctx, class_310 mc) {
        if (!enabled || mc.field_1724 == null || mc.field_1755 != null || mc.field_1690.field_1842) return;
        if (!bow(mc.field_1724.method_6047()) && !bow(mc.field_1724.method_6079())) return;
        // The count is taken before the ability check on the next line, so it is computed even on
        // frames that draw nothing.
        int n = ItemCounter.count(mc.field_1724.method_31548(), class_1802.field_8107, class_1802.field_8236, class_1802.field_8087);
        if (mc.field_1724.method_31549().field_7477) return;
        String s = String.valueOf(n);
        // Zero arrows is always red. With warn on, 1 to 9 arrows is orange, e.g. 9 gives orange,
        // but 9 with warn off stays white.
        int col = n == 0 ? 0xFFFF5A5A : (warn && n < 10 ? 0xFFFF9F43 : 0xFFFFFFFF);
        VexoUI.ts(ctx, mc.field_1772, s, ctx.method_51421() / 2f + 8,
                ctx.method_51443() / 2f + 5, 0.8f, col, true);
    }
}
