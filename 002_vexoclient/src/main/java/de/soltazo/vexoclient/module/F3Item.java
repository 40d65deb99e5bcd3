/*
 * Renders one line from the owning BetterF3 as its own HUD box. Width and drawing fetch the
 * current line from the owner on every call, so while the owner returns null for this kind the box
 * shrinks to an 8-pixel placeholder and draws nothing.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.VexoUI;

import net.minecraft.class_310;
import net.minecraft.class_332;

/** Ein HUD-Modul für genau eine F3-Zeile aus [BetterF3]. */
final class F3Item extends Module {
    private final BetterF3 owner;
    private final BetterF3.Kind kind;

    F3Item(BetterF3 owner, BetterF3.Kind kind, int x, int y) {
        super("f3_" + kind.id, "Better F3: " + kind.label, false, x, y);
        this.owner = owner;
        this.kind = kind;
        // The item starts hidden and reports persistEnabled as false.
        this.hidden = true;
    }

    BetterF3.Kind kind() { return kind; }

    @Override
    public boolean persistEnabled() { return false; }

    @Override
    protected int style() { return 0; }

    private String label(BetterF3.Line ln) { return owner.labels() ? ln.label() : ""; }

    @Override
    public int baseWidth(class_310 mc) {
        BetterF3.Line ln = owner.line(kind, mc);
        if (ln == null) return 8;
        // The width is the label plus the value text, with 4 pixels of padding on each side;
        // drawContent starts its text at x 4 to match.
        return VexoUI.tw(mc.field_1772, label(ln) + ln.value()) + 8;
    }

    @Override
    public int baseHeight(class_310 mc) { return 13; }

    @Override
    protected void drawContent(class_332 g, class_310 mc) {
        BetterF3.Line ln = owner.line(kind, mc);
        if (ln == null) return;
        drawBox(g, baseWidth(mc), baseHeight(mc));
        int x = 4;
        String lab = label(ln);
        // label returns an empty string when the owner's labels are off, so the value then starts
        // directly at x 4.
        if (!lab.isEmpty()) {
            VexoUI.t(g, mc.field_1772, lab, x, 3, owner.labelColor());
            x += VexoUI.tw(mc.field_1772, lab);
        }
        VexoUI.t(g, mc.field_1772, ln.value(), x, 3, ln.valueColor());
    }
}
