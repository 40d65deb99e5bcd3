package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_310;

/**
 * Counts your kills, deaths and kill streaks. Optionally the tally is reset whenever the world changes.
 *
 * <p>A "kill" is counted when an entity dies shortly after you hit it.
 */
public final class KillCounter extends LinesModule {

    private int kills, deaths, streak, best;
    /**
     * -1 means there is no pending target.
     */
    private int lastTarget = -1;
    private long lastHitAt;

    private boolean mobs = false; // count mobs, not only players
    private boolean resetPerWorld = true;

    private Object lastWorld;

    KillCounter() {
        super("killcounter", "Kill-Z\u00e4hler", 6, 360);
        addSetting(Setting.toggle("mobs", "Auch Mobs z\u00e4hlen", () -> mobs, v -> mobs = v));
        addSetting(Setting.toggle("reset", "Je Server neu z\u00e4hlen", () -> resetPerWorld, v -> resetPerWorld = v));
    }

    /** Notes whom you last hit, so a death that follows shortly after can be credited. */
    public void onAttack(class_1297 target) {
        if (target != null) {
            lastTarget = target.method_5628();
            lastHitAt = System.currentTimeMillis();
        }
    }

    /** A death happened: credits a kill to you or counts yours, plus the kill effect for players. */
    public void onDeath(class_1297 e) {
        if (e == null) return;
        class_310 mc = class_310.method_1551();
        if (e == mc.field_1724) {
            // Deaths count only while enabled. The early return means your own death is never
            // credited as a kill.
            if (enabled) { deaths++; streak = 0; }
            return;
        }
        // A kill needs the dead entity's id to match your last hit, within 4000 ms of that hit.
        boolean kill = e.method_5628() == lastTarget && System.currentTimeMillis() - lastHitAt < 4000;
        if (!kill) return;
        // Cleared so the same target cannot be credited a second time.
        lastTarget = -1;
        // the kill effect reacts to every confirmed kill, regardless of the counter
        if (e instanceof class_1657) {
            Clips.onKill(e.method_5477().getString());
            ReplayModule r = ReplayModule.get();
            if (r != null) r.onKill(e);
        }
        // This runs after the kill effects above, so those fire even while the counter is
        // disabled.
        if (enabled && (mobs || e instanceof class_1657)) {
            kills++;
            streak++;
            best = Math.max(best, streak);
        }
    }

    @Override
    public void tick(class_310 mc) {
        Object w = mc.field_1687;
        // Compared by reference, so any change of the field_1687 object counts, including a change
        // to or from null.
        if (w != lastWorld) {
            lastWorld = w;
            // best is kept across worlds; only streak, deaths and kills start over.
            if (resetPerWorld) { streak = 0; deaths = 0; kills = 0; }
        }
    }

    @Override
    protected List<String> lines(class_310 mc) {
        List<String> out = new ArrayList<>();
        out.add("Kills: " + kills + "  \u00b7  Tode: " + deaths);
        out.add("Serie: " + streak + "  \u00b7  Beste: " + best);
        return out;
    }
}
