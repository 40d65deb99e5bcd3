/*
 * Tracks a hit combo and the last measured reach for a text display. onAttack, reached through the
 * static instance, counts hits made within 3000 ms of each other and measures the distance from
 * the eyes to the target's box. tick ends the combo when the player's field_6235 rises or 3
 * seconds pass without a hit, and lines formats both values.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1297;
import net.minecraft.class_310;

/** Zeigt den aktuellen Treffer-Kombоz\u00e4hler und die zuletzt gemessene Schlagreichweite. */
public final class ComboReach extends LinesModule {

    private static ComboReach instance;

    private boolean showCombo = true;
    private boolean showReach = true;

    private int combo;
    /**
     * −1 means nothing measured yet, which lines shows as a dash.
     */
    private double reach = -1;
    private long lastHit;
    private int lastHurt;

    /** Bei jedem eigenen Angriff aufgerufen; misst die Reichweite von den Augen zur Trefferbox. */
    public static void onAttack(class_310 mc, class_1297 target) {
        ComboReach m = instance;
        if (m == null || !m.enabled || mc.field_1724 == null || target == null) return;
        long now = System.currentTimeMillis();
        // Example: hits at 0 ms, 2500 ms and 6000 ms give combo values 1, 2, then 1.
        m.combo = now - m.lastHit > 3000 ? 1 : m.combo + 1;
        m.lastHit = now;
        m.reach = Math.sqrt(target.method_5829().method_49271(mc.field_1724.method_33571()));
    }

    ComboReach() {
        super("comboreach", "Combo & Reichweite", 6, 270);
        instance = this;
        addSetting(Setting.toggle("combo", "Combo zeigen", () -> showCombo, v -> showCombo = v));
        addSetting(Setting.toggle("reach", "Reichweite zeigen", () -> showReach, v -> showReach = v));
    }

    @Override
    public void tick(class_310 mc) {
        if (!enabled || mc.field_1724 == null) return;
        // Any rise of field_6235 since the previous tick ends the combo; lastHurt is updated on
        // every tick so that only a new rise counts.
        if (mc.field_1724.field_6235 > lastHurt) combo = 0; // selbst getroffen: Combo vorbei
        lastHurt = mc.field_1724.field_6235;
        if (System.currentTimeMillis() - lastHit > 3000) combo = 0; // nach 3 s ohne Treffer verf\u00e4llt die Combo
    }

    @Override
    protected List<String> lines(class_310 mc) {
        List<String> out = new ArrayList<>();
        if (showCombo) out.add("Combo: " + combo);
        if (showReach) out.add(reach < 0 ? "Reichweite: -"
                : String.format(Locale.ROOT, "Reichweite: %.2f m", reach));
        // Keeps at least one line even with both toggles off.
        if (out.isEmpty()) out.add("Combo");
        return out;
    }
}
