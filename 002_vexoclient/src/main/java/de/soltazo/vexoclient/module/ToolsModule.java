/*
 * Keeps low-durability held items from being used and can switch to the best hotbar item for the
 * block being mined. The Fabric attack and use callbacks call the static blocks() through instance
 * and return class_1269.field_5814 instead of field_5811 when the item is low. registerHooks also
 * adds early() to START_CLIENT_TICK, which first moves away from a low item, then runs autoTool.
 * prevSlot, autoSlot and idleTicks carry an auto-switch across ticks so the earlier slot can be
 * restored.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_746;

/** Merged Tools feature: Tool Safety (halt before breaking) + Auto Tool (best tool for each block). */
public final class ToolsModule extends FeatureModule {
    ToolsModule() { super("tools", "Werkzeuge");
        // The static hooks read this field; the most recently constructed module is the one used.
        instance = this;
        safety = feature("safety", "Tool-Schutz", "Werkzeug wechselt und sperrt sich, bevor es kaputtgeht.", true);
        // unit 0 compares remaining points, 1 compares percent.
        safety.add(Setting.choice("safety.unit", "Grenze in", new String[] {"Haltbarkeitspunkten", "Prozent"}, () -> unit, v -> unit = v));
        safety.add(Setting.slider("safety.limit", "Schutz ab (uebrige Haltbarkeit)", 1f, 100f, 1f, "", () -> limit, v -> limit = v));
        // action 0 only cancels actions; action 1 also switches slots in early().
        safety.add(Setting.choice("safety.action", "Bei niedriger Haltbarkeit", new String[] {"Nur sperren", "Wechseln und sperren"}, () -> action, v -> action = v));
        safety.add(Setting.toggle("safety.message", "Meldung in der Actionbar", () -> safeMessage, v -> safeMessage = v));
        auto = feature("autotool", "Auto-Werkzeug", "Wechselt beim Abbauen automatisch auf das passende Werkzeug.", false);
        auto.add(Setting.toggle("autotool.restore", "Danach zurueckwechseln", () -> restore, v -> restore = v));
        auto.add(Setting.toggle("autotool.sneak", "Nicht wechseln beim Schleichen", () -> skipSneak, v -> skipSneak = v)); }
    private final SubFeature safety, auto;
    private static ToolsModule instance;

    /**
     * TOOL SAFETY
     */
    private int unit = 0; private float limit = 10f;
    private int action = 1;
    private boolean safeMessage = true;

    /**
     * Example: max 250 and damage 242 leave 8 remaining. With unit 0 and limit 10 that is low; in
     * percent, 8 × 100 / 250 = 3.2 ≤ 10 is also low.
     */
    private boolean isLow(class_1799 s) {
        if (s.method_7960() || !s.method_7963()) return false;
        int max = s.method_7936(); int remaining = max - s.method_7919();
        return unit == 0 ? remaining <= Math.round(limit) : remaining * 100f / max <= limit;
    }

    /**
     * lastNotice throttles messages to one per 2.5 s.
     */
    private long lastNotice;
    private void notice(String text) {
        class_310 mc = class_310.method_1551(); long now = System.currentTimeMillis();
        if (safeMessage && mc.field_1724 != null && now - lastNotice > 2500) { lastNotice = now;
            mc.field_1724.method_7353(class_2561.method_43470(text), true); }
    }

    /** Called from the action hooks: true cancels the action so the tool never breaks. */
    private static boolean blocks(class_1657 p, class_1268 hand) {
        ToolsModule t = instance;
        // Does nothing when the module or the safety feature is off, or when p.method_68878() is
        // true.
        if (t == null || !t.enabled || !t.safety.active() || p == null || p.method_68878()) return false;
        class_1799 s = p.method_5998(hand);
        if (t.isLow(s)) { t.notice("Tool-Schutz: " + s.method_7964().getString() + " ist fast kaputt"); return true; }
        return false;
    }

    /** Register the action-intercept hooks. */
    public void registerHooks() {
        // Every hook acts only when w.method_8608() is true. The attack hooks always check the
        // hand constant field_5808, and the use hooks check the hand they receive.
        AttackBlockCallback.EVENT.register((p, w, h, pos, d) ->
                w.method_8608() && blocks(p, class_1268.field_5808) ? class_1269.field_5814 : class_1269.field_5811);
        AttackEntityCallback.EVENT.register((p, w, h, e, hr) ->
                w.method_8608() && blocks(p, class_1268.field_5808) ? class_1269.field_5814 : class_1269.field_5811);
        UseBlockCallback.EVENT.register((p, w, h, hr) ->
                w.method_8608() && blocks(p, h) ? class_1269.field_5814 : class_1269.field_5811);
        UseItemCallback.EVENT.register((p, w, h) ->
                w.method_8608() && blocks(p, h) ? class_1269.field_5814 : class_1269.field_5811);
        ClientTickEvents.START_CLIENT_TICK.register(this::early); }
    private void early(class_310 mc) {
        class_746 p = mc.field_1724;
        // Resetting the slots here drops any pending restore.
        if (!enabled || p == null || mc.field_1687 == null || p.method_68878()) { prevSlot = -1; autoSlot = -1; return; }
        // Runs every tick while the held item stays low, so each new low item is moved away from
        // again.
        if (safety.active() && action == 1 && isLow(p.method_6047())) switchAway(p);
        if (auto.active()) autoTool(mc, p); }

    /**
     * Scores hotbar slots 0–8 other than the selected one, skipping low items: the same item type
     * scores 3, an empty slot 2, anything else 1, and the first highest slot wins. If every other
     * slot is low, nothing switches, but blocks() still cancels.
     */
    private void switchAway(class_746 p) {
        class_1661 inv = p.method_31548(); class_1799 held = p.method_6047(); int sel = inv.method_67532();
        int best = -1, bestScore = 0;
        for (int i = 0; i < 9; i++) { if (i == sel) continue; class_1799 s = inv.method_5438(i);
            if (isLow(s)) continue;
            int score = s.method_7909() == held.method_7909() ? 3 : (s.method_7960() ? 2 : 1);
            if (score > bestScore) { bestScore = score; best = i; } }
        if (best >= 0) { inv.method_61496(best); notice("Tool-Schutz: " + held.method_7964().getString() + " geschont"); } }

    /**
     * AUTO TOOL
     */
    private boolean restore = true, skipSneak = false;
    /**
     * prevSlot is the slot before the first auto switch, autoSlot the slot switched to, and
     * idleTicks counts ticks since mining last continued.
     */
    private int prevSlot = -1, autoSlot = -1, idleTicks;

    private float score(class_1799 s, class_2680 state) {
        // A suitability bonus of 1000 always outweighs the speed value: a suitable 8.0 scores
        // 1008, an unsuitable one 8.
        boolean suitable = !state.method_29291() || s.method_7951(state);   // bare hand fails materials requiring a tool
        return (suitable ? 1000f : 0f) + s.method_7924(state);
    }

    private void autoTool(class_310 mc, class_746 p) {
        class_1661 inv = p.method_31548();
        boolean attacking = mc.field_1690.field_1886.method_1434() && mc.field_1755 == null;
        class_239 hit = mc.field_1765;
        if (!attacking || !(hit instanceof class_3965 bhr) || hit.method_17783() != class_239.class_240.field_1332) {
            // After more than 6 idle ticks, prevSlot is restored only if the player is still on
            // autoSlot, so a manual slot change is not overridden.
            if (autoSlot >= 0 && ++idleTicks > 6) { if (restore && prevSlot >= 0 && inv.method_67532() == autoSlot) inv.method_61496(prevSlot);
                autoSlot = -1; prevSlot = -1; idleTicks = 0; }
            return; }
        if (skipSneak && p.method_5715()) return;
        class_2680 state = mc.field_1687.method_8320(bhr.method_17777());
        if (state.method_26215()) return;
        // The current slot is the baseline. Another slot must beat it by more than 0.01, so ties
        // keep the current item.
        int sel = inv.method_67532(); float best = score(inv.method_5438(sel), state); int bestSlot = sel;
        // Low items are skipped only while the safety feature is active.
        for (int i = 0; i < 9; i++) { class_1799 s = inv.method_5438(i); if (i == sel || (safety.active() && isLow(s))) continue; float sc = score(s, state);
            if (sc > best + .01f) { best = sc; bestSlot = i; } }
        // prevSlot is recorded only on the first switch of a streak, so chained switches still
        // restore the original slot.
        if (bestSlot != sel) { if (autoSlot < 0) prevSlot = sel; inv.method_61496(bestSlot); autoSlot = bestSlot; }
        // Any tick spent mining a block resets the idle countdown.
        idleTicks = 0; }
}
