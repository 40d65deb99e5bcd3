/*
 * Warns while the player holds the mining key (field_1886) and aims at a block: lava next to the
 * block, a drop or fluid under the block beneath the feet, and optionally nearby water. tick
 * filters the situation, skips blocks already warned about via lastPos, and asks check for a
 * message; check tests the neighbours first, then the column below, then water. For a lava message
 * it can release the key once so mining pauses.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_638;

/**
 * Warnt beim <b>Abbauen</b> vor Gefahr: Lava neben dem anvisierten Block (nicht weitergraben!),
 * ein Loch unter den eigenen Füßen und wahlweise auch Wasser.
 */
public final class DigWarning extends FeatureModule {
    private boolean sound = true;
    private boolean water = true;
    private boolean holes = true;
    private boolean stopLava = true;

    /**
     * Packed position (method_10063) of the last block that produced a warning. It only changes
     * when a warning fires, so looking away at a harmless block and back does not warn again.
     */
    private long lastPos = Long.MIN_VALUE;

    DigWarning() {
        super("digwarn", "Graben-Warnung");
        enabled = true;
        addSetting(Setting.toggle("sound", "Mit Warnton", () -> sound, v -> sound = v));
        addSetting(Setting.toggle("water", "Auch bei Wasser warnen", () -> water, v -> water = v));
        addSetting(Setting.toggle("holes", "Loch unter dir melden", () -> holes, v -> holes = v)
                .tip("Wenn du den Block unter deinen Füßen abbaust und darunter 3+ Blöcke Luft, Lava oder Wasser sind."));
        addSetting(Setting.toggle("stoplava", "Bei Lava erst anhalten", () -> stopLava, v -> stopLava = v)
                .tip("Das Abbauen wird einmal gestoppt. Nochmal klicken = trotzdem abbauen."));
    }

    @Override
    public void tick(class_310 mc) {
        // Nothing runs without player and world, while a screen is open, or while the mining key
        // is not held.
        if (!enabled || mc.field_1724 == null || mc.field_1687 == null || mc.field_1755 != null
                || !mc.field_1690.field_1886.method_1434()) return;
        class_239 target = mc.field_1765;
        // Misses and hits of any type other than field_1332 stop here.
        if (!(target instanceof class_3965 hit)
                || hit.method_17783() != class_239.class_240.field_1332) return;

        class_2338 pos = hit.method_17777();
        if (pos.method_10063() == lastPos) return; // zu diesem Block wurde schon gewarnt
        String warning = check(mc, pos, hit.method_17780());
        if (warning == null) return;

        lastPos = pos.method_10063();
        // Both lava messages from check start with "Lava" and no other message does, so the prefix
        // alone marks the lava case.
        boolean lava = warning.startsWith("Lava");
        Alerts.warn(mc, "Vorsicht beim Graben", warning, sound);

        if (lava && stopLava) {
            // Releasing the key and calling method_2925 interrupts mining once. lastPos now holds
            // this block, so the next press mines it without another stop.
            mc.field_1690.field_1886.method_23481(false);
            if (mc.field_1761 != null) mc.field_1761.method_2925();
        }
    }

    /** Beurteilt den anvisierten Block; liefert die Warnung oder {@code null}. */
    private String check(class_310 mc, class_2338 pos, class_2350 face) {
        // Order matters: a lava neighbour returns at once, the column check comes next, and nearby
        // water is reported only if neither produced a message.
        class_638 world = mc.field_1687;

        // Nachbarn des Blocks prüfen.
        boolean waterNear = false;
        for (class_2350 side : class_2350.values()) {
            if (side == face) continue; // die Seite, von der wir abbauen, zählt nicht
            class_2680 neighbor = world.method_8320(pos.method_10093(side));
            if (neighbor.method_27852(class_2246.field_10164)) {
                return "Lava " + where(side, face) + " - nicht weitergraben!";
            }
            // Water is only remembered here so that a lava neighbour on a side checked later still
            // wins.
            if (!neighbor.method_26227().method_15769()) waterNear = true;
        }

        // Block unter den eigenen Füßen: was liegt darunter?
        class_2338 feet = mc.field_1724.method_24515();
        // Applies only when the aimed block is directly below the player's foot position.
        if (holes && pos.equals(feet.method_10074())) {
            int airBelow = 0;
            // Scans up to 24 blocks down. Lava or any fluid ends the scan with a message. A fluid
            // with water off returns null and also skips the later water check. Counting stops at
            // the first block whose shape does not report method_1110.
            for (int i = 1; i <= 24; i++) {
                class_2680 below = world.method_8320(pos.method_10087(i));
                if (below.method_27852(class_2246.field_10164)) return "Lava " + i + " Blöcke unter dir!";
                if (!below.method_26227().method_15769()) {
                    return water ? "Wasser " + i + " Blöcke unter dir" : null;
                }
                if (below.method_26220(world, pos.method_10087(i)).method_1110()) airBelow++; else break;
            }
            // Example: three counted blocks, then a solid one, gives "Loch unter dir: 3 Blöcke
            // tief". A count of 23 or 24 adds "oder mehr".
            if (airBelow >= 3) {
                return "Loch unter dir: " + airBelow + " Blöcke tief" + (airBelow >= 23 ? " oder mehr" : "");
            }
        }

        if (water && waterNear) return "Wasser hinter dem Block";
        return null;
    }

    /**
     * Example: mining the north face, lava on the south side is opposite the face, giving "direkt
     * dahinter".
     */
    private static String where(class_2350 side, class_2350 face) {
        if (side == face.method_10153()) return "direkt dahinter";
        if (side == class_2350.field_11036) return "darüber";
        if (side == class_2350.field_11033) return "darunter";
        return "daneben";
    }
}
