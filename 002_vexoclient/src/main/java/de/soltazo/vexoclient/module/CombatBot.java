/*
 * Runs a per-tick combat loop for the local player. onHurt counts hits from other players; once
 * one reaches the configured count, that player becomes the foe for 600 ticks. tick then takes
 * that foe, or else the nearest visible hostile mob that is not excluded, and chooses between
 * retreating, dodging a creeper, firing the bow or fighting in melee. All of this shares static
 * state: the hit map, the foe, the tick counter, and the bow and shield flags. The constructor
 * stores the shared instance, and every tick first stops all actions when a guard condition or the
 * permission check fails.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.printer.Navigator;
import de.soltazo.vexoclient.printer.PrinterPermission;
import de.soltazo.vexoclient.settings.Setting;
import de.soltazo.vexoclient.social.ServerRules;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3489;
import net.minecraft.class_3532;
import net.minecraft.class_746;

/**
 * Reaktiver Kampf-Bot:
 *
 *  - Wehr dich gegen Spieler: Ab X Treffern eines Spielers (Standard 3) wird er f\u00fcr
 *    eine Weile zum Gegner und im Nahkampf angegriffen.
 *  - Monster-Modus: Das n\u00e4chste sichtbare Monster in Reichweite wird bek\u00e4mpft, auf
 *    Abstand mit dem Bogen (ballistisch vorgehalten), sonst im Nahkampf. Creepern wird
 *    ausgewichen. Endermen, Zombie-Piglins und Bienen werden ignoriert.
 *  - Zwischen den Schl\u00e4gen blockt ein Schild in der Zweithand. Wird das Leben kritisch,
 *    l\u00e4uft der Bot weg.
 */
public final class CombatBot extends FeatureModule {

    // Gegen Spieler wehren
    public boolean retaliate = true;
    /**
     * Kept as a float for the slider; onHurt rounds it, so the range 2 to 6 always yields a whole
     * hit count.
     */
    public float hitsToFight = 3;

    // Monster-Modus
    public boolean mobs = true;
    public boolean useBow = true;
    /**
     * tick compares its square against the distance values, so 16 becomes 256, and a creeper's
     * value is halved before the comparison.
     */
    public float mobRange = 16;
    /** Unter diesem Abstand zu Creepern wird weggelaufen. */
    public float creeperDist = 5;
    /**
     * When false, melee still turns toward the target but drives with every input off, even while
     * the target is out of reach.
     */
    public boolean chase = true;

    /**
     * Set by the constructor so the static hooks onHurt and fighting() can reach the settings; it
     * stays null until the constructor runs.
     */
    private static CombatBot instance;
    /** Ob der Bot in diesem Tick k\u00e4mpft. */
    private static boolean fighting;
    private static int fightTicks;

    /** Trefferz\u00e4hler je Spieler und der Tick des j\u00fcngsten Treffers. */
    private static final Map<UUID, long[]> HITS = new HashMap<>();
    private static UUID foe;
    /**
     * Tick number after which the foe is dropped; each qualifying hit sets it to tick + 600, so
     * further hits extend the chase.
     */
    private static long foeUntil;
    /**
     * Counts calls to tick; onHurt ages hit records by it, so the hit window is measured in module
     * ticks rather than wall time.
     */
    private static long tick;

    /** Wie viele Ticks der Bogen schon gespannt ist. */
    private static int bowTicks;

    public boolean useShield = true;
    /**
     * 0 disables retreat because tick also requires retreatHp > 0; with 6, the bot retreats at 6
     * health or less.
     */
    public float retreatHp = 6;

    /**
     * True only for ticks in which tick() picked a target, and only while the instance exists and
     * is enabled.
     */
    public static boolean fighting() { return fighting && instance != null && instance.enabled; }

    /**
     * Both the printer permission and the server rule named "combatbot" must allow fighting; tick
     * checks this on every tick after the basic guards.
     */
    private static boolean allowed(class_310 mc) {
        return PrinterPermission.allowed(mc) && !ServerRules.denied("combatbot");
    }

    /**
     * Also registers this object as the shared instance, so a second construction would replace it
     * for all static hooks.
     */
    CombatBot() {
        super("combatbot", "Kampf-Bot");
        instance = this;
        addSetting(Setting.toggle("retaliate", "Gegen Spieler wehren", () -> retaliate, v -> retaliate = v));
        addSetting(Setting.slider("hits", "Wehren ab Treffer", 2, 6, 1, "", () -> hitsToFight, v -> hitsToFight = v));
        addSetting(Setting.toggle("mobs", "Monster bek\u00e4mpfen", () -> mobs, v -> mobs = v));
        addSetting(Setting.toggle("bow", "Bogen benutzen (Abstand)", () -> useBow, v -> useBow = v));
        addSetting(Setting.slider("range", "Reichweite Monster", 6, 32, 1, " Bl\u00f6cke", () -> mobRange, v -> mobRange = v));
        addSetting(Setting.slider("creeper", "Abstand zu Creepern", 3, 10, 1, " Bl\u00f6cke", () -> creeperDist, v -> creeperDist = v));
        addSetting(Setting.toggle("chase", "Hinterherlaufen (Nahkampf)", () -> chase, v -> chase = v));
        addSetting(Setting.toggle("shield", "Schild benutzen (Zweithand)", () -> useShield, v -> useShield = v)
                .tip("Blockt zwischen den Schl\u00e4gen, wenn ein Schild in der Zweithand ist."));
        addSetting(Setting.slider("retreat", "R\u00fcckzug bei Leben", 0, 14, 1, " HP", () -> retreatHp, v -> retreatHp = v)
                .tip("Darunter l\u00e4uft der Bot weg statt weiterzuk\u00e4mpfen (0 = nie)."));
    }

    /* ------------------------------------------------------------ Treffer */

    /** Aufgerufen, wenn der eigene Spieler getroffen wird. */
    public static void onHurt(class_310 mc, class_1297 attacker) {
        CombatBot b = instance;
        if (b == null || !b.enabled || !b.retaliate) return;
        // Attackers that are not players, and the local player itself, never count.
        if (!(attacker instanceof class_1657 pl) || pl == mc.field_1724) return;
        // Each record is {hit count, tick of latest hit}, keyed by the attacker's id and created
        // on that attacker's first hit.
        long[] rec = HITS.computeIfAbsent(pl.method_5667(), k -> new long[]{0, 0});
        // Example: hits at tick 100 and tick 1400 give a gap of 1300 > 1200, so the count drops to
        // 0 and then becomes 1.
        if (tick - rec[1] > 1200) rec[0] = 0; // alte Treffer verfallen nach 1200 Ticks
        rec[0]++;
        rec[1] = tick;
        // With 3 needed, the first hit reports 1/3 as ignored, the second warns 2/3, and the third
        // sets the foe. The count keeps rising, so each later hit re-arms the foe for another 600
        // ticks.
        int need = Math.round(b.hitsToFight);
        String who = pl.method_5477().getString();
        if (rec[0] >= need) {
            foe = pl.method_5667();
            foeUntil = tick + 600; // 30 Sekunden wird gefolgt
            say(mc, who + " hat dich " + rec[0] + "x geschlagen - du wehrst dich!", class_124.field_1061);
        } else {
            if (rec[0] == 1)
                say(mc, who + " hat dich geschlagen (1/" + need + ") - ignoriert.", class_124.field_1080);
            else
                say(mc, who + " hat dich geschlagen (" + rec[0] + "/" + need
                        + ") - beim n\u00e4chsten Mal wehrst du dich.", class_124.field_1065);
        }
    }

    private static void say(class_310 mc, String msg, class_124 col) {
        // Without a player nothing is sent; the message gets a colored prefix.
        if (mc.field_1724 == null) return;
        mc.field_1724.method_7353(
                class_2561.method_43470("[Kampf-Bot] ").method_27692(class_124.field_1076)
                        .method_10852(class_2561.method_43470(msg).method_27692(col)),
                false);
    }

    /* ----------------------------------------------------------------- Kampf */

    @Override
    public void tick(class_310 mc) {
        // Incremented before any guard, so the counter and the hit window keep advancing on ticks
        // where the bot is idle.
        tick++;
        // Holds last tick's state, so Navigator is released only on the tick a fight ends, not on
        // every idle tick.
        boolean was = fighting;
        fighting = false;
        class_746 p = mc.field_1724;
        if (!enabled || p == null || mc.field_1687 == null || mc.field_1761 == null
                || p.method_7325() || mc.field_1755 != null || p.method_6128()) {
            // Any drawn bow and any raised shield are released before leaving.
            stopBow(mc);
            if (blocking && p != null) block(mc, p, false);
            if (was) Navigator.release(mc);
            return;
        }
        if (!allowed(mc)) {
            stopBow(mc);
            if (blocking) block(mc, p, false);
            if (was) Navigator.release(mc);
            return;
        }

        // Wer ist das Ziel? Feind aus Treffern, sonst das n\u00e4chste Monster in Reichweite.
        class_1297 target = null;
        boolean creeper = false;
        if (foe != null) {
            // Resolves the foe by id in the current world; the result is null when that player is
            // not found.
            class_1657 fp = mc.field_1687.method_18470(foe);
            // The foe stays the target only while alive, within the deadline and within 10 blocks.
            // Only a dead foe clears its hit record, so a foe dropped for distance or time becomes
            // the foe again on the next hit within 1200 ticks.
            if (fp != null && fp.method_5805() && tick <= foeUntil && !(fp.method_5739(p) > 10.0F)) target = fp;
            else {
                if (fp != null && !fp.method_5805()) {
                    say(mc, fp.method_5477().getString() + " ist besiegt.", class_124.field_1060);
                    HITS.remove(foe);
                }
                foe = null;
            }
        }
        // Mobs are searched only when no foe target remains.
        if (target == null && mobs) {
            double best = mobRange * mobRange;
            for (class_1297 e : mc.field_1687.method_18112()) {
                if (!(e instanceof class_1569) || !(e instanceof class_1309) || !e.method_5805() || neutral(e)) continue;
                double d = e.method_5858(p);
                boolean crp = e.method_5864() == class_1299.field_6046;
                // Halving the squared distance favours creepers up to about 1.41 times farther
                // away. Example: a creeper at 10 blocks (100 becomes 50) beats a zombie at 8
                // blocks (64).
                if (crp) d *= 0.5; // Creeper werden bevorzugt
                // The visibility check runs only for candidates already closer than the current
                // best.
                if (d < best && p.method_6057(e)) { best = d; target = e; creeper = crp; }
            }
        }

        if (target == null) {
            stopBow(mc);
            if (blocking) block(mc, p, false);
            // fightTicks resets only on the first idle tick after a fight.
            if (was) { Navigator.release(mc); fightTicks = 0; }
            return;
        }

        fighting = true;
        fightTicks++;
        // Runs once on entering a fight and clears the pressed state of that key binding.
        if (!was) mc.field_1690.field_1886.method_23481(false);
        double dist = Math.sqrt(p.method_5858(target));
        // Bow mode needs the setting, a bow in inventory slots 0 to 35, and arrows, unless the
        // method_68878 check on the player passes.
        boolean bow = useBow && hasBow(p) && hasArrows(p);

        // R\u00fcckzug bei kritischem Leben, nicht gegen Creeper.
        if (retreatHp > 0 && p.method_6032() <= retreatHp && !creeper) {
            stopBow(mc);
            // The warning prints once per low-health phase; the flag resets only on ticks that get
            // past the retreat branch.
            if (!retreatSaid) { retreatSaid = true; say(mc, "Wenig Leben - R\u00fcckzug!", class_124.field_1065); }
            block(mc, p, dist < 5);
            flee(mc, p, target);
            return;
        }
        retreatSaid = false;

        // A creeper closer than creeperDist makes the bot run without raising the shield.
        if (creeper && dist < creeperDist) {
            stopBow(mc);
            flee(mc, p, target);
            return;
        }

        boolean player = target instanceof class_1657;
        // Creepers are never fought in melee: beyond creeperDist they are shot, or the bot stands
        // still without a bow. Example: with a bow, a zombie at 8 blocks is shot and one at 6
        // blocks gets melee.
        if (creeper || (bow && dist > 6.5 && !player)) {
            // Fernkampf gegen Monster; Spieler werden immer im Nahkampf angegriffen.
            if (bow) shoot(mc, p, (class_1309) target);
            else Navigator.release(mc);
            return;
        }
        stopBow(mc);
        melee(mc, p, (class_1309) target, dist);
    }

    /**
     * These three entity types are skipped during the mob search.
     */
    private static boolean neutral(class_1297 e) {
        class_1299<?> t = e.method_5864();
        return t == class_1299.field_6091 || t == class_1299.field_6050 || t == class_1299.field_22281;
    }

    /* ----------------------------------------------------------------- Nahkampf */

    private void melee(class_310 mc, class_746 p, class_1309 target, double dist) {
        // The result of pick is ignored, so melee goes on with whatever is in hand when no weapon
        // is found.
        pick(p, true);
        class_243 tc = target.method_5829().method_1005();
        float[] yp = rotTo(p.method_33571(), tc);
        // Turning is capped at 40 degrees per tick, and attacks need yaw within 25 degrees, so a
        // large turn delays the first swing by a few ticks.
        turn(p, yp[0], yp[1], 40f);
        boolean facing = Math.abs(class_3532.method_15393(yp[0] - p.method_36454())) < 25f;

        if (dist > 2.9 && chase) {
            // The block one step toward the target at foot level, plus the blocks above and below
            // it, decides whether driving is allowed.
            double dx = tc.field_1352 - p.method_23317();
            double dz = tc.field_1350 - p.method_23321();
            class_2338 ahead = class_2338.method_49637(p.method_23317() + dx / dist, p.method_23318() + 0.01,
                    p.method_23321() + dz / dist);
            boolean ok = Navigator.walkable(mc.field_1687, ahead) || Navigator.walkable(mc.field_1687, ahead.method_10084())
                    || Navigator.walkable(mc.field_1687, ahead.method_10074());
            // The first flag also needs facing, the second needs the p.field_5976 and
            // p.method_24828 checks, and the third needs a distance above 4 blocks.
            Navigator.drive(mc, ok && facing, ok && p.field_5976 && p.method_24828(), ok && dist > 4);
        } else {
            Navigator.drive(mc, false, false, false);
        }

        // Schild: blocken, solange der Schlag noch nicht aufgeladen ist.
        block(mc, p, dist < 4.5 && p.method_7261(0f) < 0.8f);

        // A swing needs a distance of 3 or less, facing, a value of at least 0.92 and a lowered
        // shield.
        if (dist <= 3 && facing && p.method_7261(0f) >= 0.92f && !blocking) {
            mc.field_1761.method_2918(p, target);
            p.method_6104(class_1268.field_5808);
        }
    }

    /* ----------------------------------------------------------------- Bogen */

    private void shoot(class_310 mc, class_746 p, class_1309 target) {
        // The bot stands still while shooting and gives up when no bow is found.
        Navigator.drive(mc, false, false, false);
        if (!pick(p, false)) return;

        class_243 eye = p.method_33571();
        class_243 tc = target.method_5829().method_1005();
        double hd = Math.hypot(tc.field_1352 - eye.field_1352, tc.field_1350 - eye.field_1350);
        // Zielpunkt mit der Bewegung des Ziels vorhalten, Flugzeit grob gesch\u00e4tzt.
        class_243 aim = tc.method_1019(target.method_18798().method_1021(hd / 2.6));
        double dx = aim.field_1352 - eye.field_1352;
        double dz = aim.field_1350 - eye.field_1350;
        double h = Math.sqrt(dx * dx + dz * dz);
        double v = aim.field_1351 - eye.field_1351;
        float yaw = (float) (class_3532.method_15349(dz, dx) * 57.29577951308232) - 90f;
        float pitch = ballistic(h, v);
        // Rotation is capped at 30 degrees per tick.
        turn(p, yaw, pitch, 30f);

        // Bogen spannen, falls noch nicht geschehen.
        if (!p.method_6115()) {
            // Drawing starts fresh whenever no item is in use, which also restarts the bowTicks
            // count.
            mc.field_1761.method_2919(p, class_1268.field_5808);
            bowTicks = 0;
        }
        // The same key binding serves shield blocking, so stopBow and block both release it.
        mc.field_1690.field_1904.method_23481(true);
        bowTicks++;
        boolean aimed = Math.abs(class_3532.method_15393(yaw - p.method_36454())) < 2f
                && Math.abs(pitch - p.method_36455()) < 2f;
        // The arrow is released only after at least 21 use ticks and with yaw and pitch both
        // within 2 degrees; otherwise drawing continues.
        if (p.method_6048() >= 21 && aimed) {
            mc.field_1690.field_1904.method_23481(false);
            mc.field_1761.method_2897(p);
            bowTicks = 0;
        }
    }

    /** Pitch in Grad f\u00fcr einen Pfeil (v=3, g=0,05) \u00fcber Entfernung h und H\u00f6henunterschied dy. */
    static float ballistic(double h, double dy) {
        // v2 holds the speed squared (3 × 3). A negative discriminant means the point is out of
        // reach, and then the pitch of the straight line is used. Example: h = 20, dy = 0 gives
        // under = 81 − 1 = 80 and atan((9 − 8.944) / 1) ≈ 3.19°, so the result is about −3.99°.
        double v2 = 9;
        double g = 0.05;
        double under = v2 * v2 - g * (g * h * h + 2 * dy * v2);
        if (under < 0 || h < 0.5) return (float) -(class_3532.method_15349(dy, Math.max(0.5, h)) * 57.29577951308232);
        double angle = Math.atan((v2 - Math.sqrt(under)) / (g * h)); // die flachere L\u00f6sung
        return (float) -Math.toDegrees(angle) - (float) (h * 0.04); // plus Luftwiderstands-Puffer
    }

    /* ----------------------------------------------------------------- Schild */

    /** Ob der Bot gerade mit dem Schild blockt. */
    private static boolean blocking;
    private static boolean retreatSaid;

    /** Hebt oder senkt den Schild in der Zweithand. */
    private void block(class_310 mc, class_746 p, boolean want) {
        class_1799 off = p.method_6079();
        // Blocking needs the setting and a shield in the off hand, and the method_7357 check on
        // that item must fail.
        boolean canShield = useShield && !off.method_7960() && off.method_31574(class_1802.field_8255)
                && !p.method_7357().method_7904(off);
        if (want && canShield) {
            // The key is pressed only on the change to blocking, so repeated requests leave it
            // alone.
            if (!blocking) { blocking = true; mc.field_1690.field_1904.method_23481(true); }
        } else if (blocking) {
            blocking = false;
            mc.field_1690.field_1904.method_23481(false);
            // Ein noch aktiver Schild wird explizit gesenkt.
            if (p.method_6115() && p.method_6030().method_31574(class_1802.field_8255))
                mc.field_1761.method_2897(p);
        }
    }

    private static void stopBow(class_310 mc) {
        class_746 p = mc.field_1724;
        // Acts only after shoot has counted at least one tick and while a bow is still in use;
        // bowTicks is reset either way.
        if (bowTicks > 0 && p != null && p.method_6115() && p.method_6030().method_31574(class_1802.field_8102)) {
            mc.field_1690.field_1904.method_23481(false);
            mc.field_1761.method_2897(p);
        }
        bowTicks = 0;
    }

    /* ----------------------------------------------------------------- Flucht */

    private void flee(class_310 mc, class_746 p, class_1297 threat) {
        double dx = p.method_23317() - threat.method_23317();
        double dz = p.method_23321() - threat.method_23321();
        // The floor of 0.01 avoids dividing by zero when both stand on the same spot.
        double len = Math.max(0.01, Math.sqrt(dx * dx + dz * dz));
        class_2338 ahead = class_2338.method_49637(p.method_23317() + dx / len, p.method_23318() + 0.01,
                p.method_23321() + dz / len);
        boolean ok = Navigator.walkable(mc.field_1687, ahead) || Navigator.walkable(mc.field_1687, ahead.method_10084())
                || Navigator.walkable(mc.field_1687, ahead.method_10074());
        // Yaw is set at once rather than through turn's cap, so the bot faces directly away from
        // the threat.
        p.method_36456((float) (class_3532.method_15349(dz, dx) * 57.29577951308232) - 90f);
        Navigator.drive(mc, ok, ok && p.field_5976 && p.method_24828(), ok);
    }

    /* ------------------------------------------------------------------ Hilfen */

    private static float[] rotTo(class_243 eye, class_243 target) {
        double dx = target.field_1352 - eye.field_1352;
        double dy = target.field_1351 - eye.field_1351;
        double dz = target.field_1350 - eye.field_1350;
        float yaw = (float) (class_3532.method_15349(dz, dx) * 57.29577951308232) - 90f;
        float pitch = (float) -(class_3532.method_15349(dy, Math.sqrt(dx * dx + dz * dz)) * 57.29577951308232);
        return new float[]{yaw, pitch};
    }

    private static void turn(class_746 p, float tyaw, float tpitch, float max) {
        // Yaw uses the wrapped difference, so it turns the short way: from 170 to −170 it moves
        // +20, not −340. Pitch is clamped without wrapping.
        p.method_36456(p.method_36454() + class_3532.method_15363(class_3532.method_15393(tyaw - p.method_36454()), -max, max));
        p.method_36457(p.method_36455() + class_3532.method_15363(tpitch - p.method_36455(), -max, max));
    }

    private static boolean hasBow(class_746 p) {
        return slot(p.method_31548(), s -> s.method_31574(class_1802.field_8102)) >= 0;
    }

    private static boolean hasArrows(class_746 p) {
        return p.method_68878() || slot(p.method_31548(), s -> s.method_31573(class_3489.field_18317)) >= 0;
    }

    private static int slot(class_1661 inv, Predicate<class_1799> test) {
        // Scans only indexes 0 to 35 and returns the first match, or −1 if none matches.
        for (int i = 0; i < 36; i++) if (test.test(inv.method_5438(i))) return i;
        return -1;
    }

    /** Nimmt Schwert bzw. Axt ({@code melee}) oder Bogen in die Hand, tauscht ihn bei Bedarf in die Hotbar. */
    private static boolean pick(class_746 p, boolean melee) {
        class_1661 inv = p.method_31548();
        // Melee prefers items in tag field_42611 and falls back to field_42612.
        int s = melee ? slot(inv, st -> st.method_31573(class_3489.field_42611))
                : slot(inv, st -> st.method_31574(class_1802.field_8102));
        if (s < 0 && melee) s = slot(inv, st -> st.method_31573(class_3489.field_42612));
        if (s < 0) return false;
        class_310 mc = class_310.method_1551();
        // An item outside slots 0 to 8 is swapped into the selected slot, which is then used.
        if (s >= 9) {
            int hot = inv.method_67532();
            mc.field_1761.method_2906(p.field_7498.field_7763, s, hot, class_1713.field_7791, p);
            s = hot;
        }
        if (inv.method_67532() != s) inv.method_61496(s);
        return true;
    }
}
