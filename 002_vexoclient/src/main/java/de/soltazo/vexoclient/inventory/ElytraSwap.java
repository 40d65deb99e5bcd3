package de.soltazo.vexoclient.inventory;

import de.soltazo.vexoclient.gui.VexoToasts;

import net.minecraft.class_10192;
import net.minecraft.class_1304;
import net.minecraft.class_1713;
import net.minecraft.class_1723;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1890;
import net.minecraft.class_310;
import net.minecraft.class_465;
import net.minecraft.class_490;
import net.minecraft.class_5134;
import net.minecraft.class_746;
import net.minecraft.class_9285;
import net.minecraft.class_9334;
import net.minecraft.class_9701;

/** Ablegen/Anlegen der Elytra auf einen Schlag. */
public final class ElytraSwap {
    private ElytraSwap() {}

    /** Slot der Brust im Spielerinventar-Menü */
    private static final int CHEST_SLOT = 6;

    /** Null bei Erfolg, sonst der Grund. */
    public static String swap(class_310 mc) {
        class_746 p = mc.field_1724;
        if (p == null || mc.field_1761 == null) return "Nicht in einer Welt";
        // Only another container screen is in the way of the clicks into the player's inventory.
        if (mc.field_1755 instanceof class_465<?> && !(mc.field_1755 instanceof class_490)) {
            return "Erst das Menü schließen";
        }
        class_1723 h = p.field_7498;
        // A cursor item would be swapped into the source slot by the first click.
        if (!h.method_34255().method_7960()) return "Erst das Item an der Maus ablegen";

        class_1799 worn = h.method_7611(CHEST_SLOT).method_7677();
        // Fluch der Bindung verhindert das Ausziehen (außer im Kreativmodus).
        if (!worn.method_7960() && class_1890.method_60142(worn, class_9701.field_51656) && !p.method_68878())
            return "Fluch der Bindung - nicht ausziehbar";
        // Wearing anything but an elytra, including nothing, means an elytra is wanted; wearing
        // one means a chestplate is wanted.
        boolean wantElytra = !worn.method_31574(class_1802.field_8833);

        int src = -1;
        double best = -1;
        // The range 9..44 leaves out CHEST_SLOT and every slot below 9.
        for (int i = 9; i <= 44; i++) {
            class_1799 s = h.method_7611(i).method_7677();
            if (s.method_7960()) continue;
            double score;
            if (wantElytra) {
                // Skips elytras with 1 or less durability left, e.g. max 100 at damage 99.
                if (!s.method_31574(class_1802.field_8833) || s.method_7936() - s.method_7919() <= 1) continue;
                // Die Elytra mit der meisten Rest-Haltbarkeit.
                score = s.method_7936() - s.method_7919();
            } else {
                class_10192 eq = s.method_58694(class_9334.field_54196);
                if (eq == null || eq.comp_3174() != class_1304.field_6174 || s.method_31574(class_1802.field_8833)) continue;
                // Dicke vor Haltbarkeit: lieber Netherit halb als Diamant voll.
                score = armorValue(s) * 1000 + (s.method_7936() - s.method_7919());
            }
            // Weight 1000 means one armor point outweighs up to 999 durability; e.g. 11 armor
            // scores 11000 plus what is left.
            if (score > best) { best = score; src = i; }
        }
        if (src < 0) return wantElytra ? "Keine (heile) Elytra im Inventar" : "Keine Brustplatte im Inventar";

        // Three pickup clicks: take from src, drop on the chest slot (the worn item comes onto the
        // cursor), then put that item into the emptied src.
        int sync = h.field_7763;
        mc.field_1761.method_2906(sync, src, 0, class_1713.field_7790, p);
        mc.field_1761.method_2906(sync, CHEST_SLOT, 0, class_1713.field_7790, p);
        // Vertauschen: was war an der Brust, liegt jetzt noch an der Maus.
        if (!h.method_34255().method_7960())
            mc.field_1761.method_2906(sync, src, 0, class_1713.field_7790, p);
        de.soltazo.vexoclient.gui.VexoToasts.push(de.soltazo.vexoclient.gui.VexoToasts.Kind.INFO,
                wantElytra ? "Elytra angelegt" : "Brustplatte angelegt", "");
        return null;
    }

    /** Rüstung plus Härte aus den Attribut-Modifikatoren für die Brust. */
    private static double armorValue(class_1799 s) {
        class_9285 mods = s.method_58694(class_9334.field_49636);
        if (mods == null) return 0;
        // An array holder, because the lambda cannot assign a local.
        double[] v = {0};
        mods.method_57482(class_1304.field_6174, (attr, mod) -> {
            if (attr.equals(class_5134.field_23724) || attr.equals(class_5134.field_23725))
                v[0] += mod.comp_2449();
        });
        return v[0];
    }
}
