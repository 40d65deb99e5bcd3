package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.printer.PrinterPermission;
import de.soltazo.vexoclient.settings.Setting;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1646;
import net.minecraft.class_1661;
import net.minecraft.class_1713;
import net.minecraft.class_1728;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1914;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_492;
import net.minecraft.class_6880;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

/**
 * Trade-Finder — sucht beim Bibliothekar einen bestimmten Zauberbuch-Handel: Das Lesepult
 * wird abgebaut und neu hingestellt, bis der Dorfbewohner das gesuchte Buch anbietet.
 */
public final class TradeFinder extends FeatureModule {

    /** [0] = Zauber-Pfad (ohne "minecraft:"), [1] = Anzeigename */
    private static final String[][] ENCH = {
            {"mending", "Reparatur"}, {"unbreaking", "Haltbarkeit"}, {"efficiency", "Effizienz"},
            {"fortune", "Glück"}, {"silk_touch", "Behutsamkeit"}, {"protection", "Schutz"},
            {"feather_falling", "Federfall"}, {"sharpness", "Schärfe"}, {"looting", "Plünderung"},
            {"power", "Stärke (Bogen)"}, {"infinity", "Unendlichkeit"}, {"respiration", "Atmung"},
            {"depth_strider", "Wasserläufer"}, {"aqua_affinity", "Wasseraffinität"},
            {"thorns", "Dornen"}, {"fire_aspect", "Verbrennung"}, {"knockback", "Rückstoß"},
            {"smite", "Bann"}, {"bane_of_arthropods", "Nemesis der Gliederfüßer"},
            {"sweeping_edge", "Schwungkraft"}, {"blast_protection", "Explosionsschutz"},
            {"fire_protection", "Feuerschutz"}, {"projectile_protection", "Schusssicher"},
            {"frost_walker", "Eisläufer"}, {"luck_of_the_sea", "Glück des Meeres"},
            {"lure", "Köder"}, {"multishot", "Mehrfachschuss"}, {"piercing", "Durchschuss"},
            {"quick_charge", "Schnellladen"}, {"loyalty", "Treue"}, {"riptide", "Sog"},
            {"channeling", "Entladung"}, {"impaling", "Harpune"}, {"punch", "Schlag"},
            {"flame", "Flamme"}, {"breach", "Durchbruch"}, {"density", "Dichte"},
    };

    private int want1 = 0;           // Index in ENCH
    /**
     * Stored offset by one so that 0 means no second book. The real index is want2 - 1, and
     * names2[0] is the placeholder for that 0.
     */
    private int want2 = 0;           // Index in ENCH + 1, 0 = nicht gesetzt
    private boolean maxOnly = true;  // nur die höchste Stufe des gewählten Buchs
    private float maxPrice = 20f;
    private float maxTries = 200f;

    private enum Step { IDLE, OPEN, WAIT_SCREEN, CHECK, BREAK, PICKUP, PLACE, WAIT_JOB }

    private Step step = Step.IDLE;
    private class_1297 villager;
    private class_2338 lectern;
    private int tries, wait, lecternsBefore;
    private boolean breaking;

    TradeFinder() {
        super("tradefinder", "Trade-Finder");
        String[] names = new String[ENCH.length];
        String[] names2 = new String[ENCH.length + 1];
        names2[0] = "—";
        // names2 is shifted one slot to the right of names so that a chosen value v maps to ENCH[v
        // - 1], matching the want2 encoding.
        for (int i = 0; i < ENCH.length; i++) { names[i] = ENCH[i][1]; names2[i + 1] = ENCH[i][1]; }
        addSetting(Setting.choice("want1", "Gesuchtes Buch", names, () -> want1, v -> want1 = v));
        addSetting(Setting.choice("want2", "Oder", names2, () -> want2, v -> want2 = v));
        addSetting(Setting.toggle("maxonly", "Nur höchste Stufe", () -> maxOnly, v -> maxOnly = v));
        addSetting(Setting.slider("maxprice", "Höchstpreis (Smaragde)", 5, 64, 1, "", () -> maxPrice, v -> maxPrice = v));
        addSetting(Setting.slider("maxtries", "Höchstens Versuche", 10, 1000, 10, "", () -> maxTries, v -> maxTries = v));
    }

    /** Während das Lesepult abgebaut wird: der Abbau darf nicht jeden Tick abgebrochen werden (ClientPlayerInteractionManagerMixin). */
    public static boolean holdsBreaking() {
        return ModuleManager.TRADE_FINDER.breaking && ModuleManager.TRADE_FINDER.enabled;
    }

    private void say(String t) { VexoToasts.push(VexoToasts.Kind.INFO, "Trade-Finder", t); }

    private void finish(class_310 mc, String why) {
        // A dig still in progress is cancelled so that no block stays half broken. breaking is
        // cleared first, or the mixin would skip the cancel while holdsBreaking() is true.
        if (breaking && mc.field_1761 != null) { breaking = false; mc.field_1761.method_2925(); }
        breaking = false; step = Step.IDLE; villager = null;
        if (why != null) say(why);
        // Only disables while still enabled, so calling this from the disable path does not toggle
        // a second time.
        if (enabled) setEnabled(mc, false);
    }

    @Override
    public void onToggle(class_310 mc, boolean nowEnabled) {
        if (!nowEnabled) {
            if (step != Step.IDLE) finish(mc, "Gestoppt nach " + tries + " Versuchen");
            return;
        }
        class_746 p = mc.field_1724;
        if (p == null || mc.field_1687 == null) return;

        if (!PrinterPermission.allowed(mc)) {
            say("Auf diesem Server erst erlauben (Inventar-Menü > Kisten-Finder > Erlauben) - Serverregeln beachten.");
            // Disabling is queued as a client task instead of being done inside onToggle itself.
            mc.execute(() -> setEnabled(mc, false));
            return;
        }

        // Dorfbewohner: anvisiert oder am nächsten (in Reichweite)
        class_1297 v = mc.field_1765 instanceof class_3966 eh && eh.method_17782() instanceof class_1646 ? eh.method_17782() : null;
        if (v == null) {
            // Squared distance, so only villagers closer than 5 blocks are taken when none is
            // targeted.
            double best = 25;
            for (class_1297 e : mc.field_1687.method_18112())
                if (e instanceof class_1646 && e.method_5858(p) < best) { best = e.method_5858(p); v = e; }
        }
        if (v == null) { say("Kein Dorfbewohner in der Nähe - stell dich vor einen Bibliothekar."); mc.execute(() -> setEnabled(mc, false)); return; }

        // Lesepult: anvisiert oder das nächste im Umkreis um den Dorfbewohner
        class_2338 l = null;
        if (mc.field_1765 instanceof class_3965 bh && mc.field_1687.method_8320(bh.method_17777()).method_27852(class_2246.field_16330))
            l = bh.method_17777();
        else {
            double best = Double.MAX_VALUE; class_2338 c = v.method_24515();
            // The search box spans 3 blocks sideways and 2 blocks vertically around the villager.
            // The lectern nearest the player's eyes wins.
            for (class_2338 b : class_2338.method_10097(c.method_10069(-3, -2, -3), c.method_10069(3, 2, 3)))
                if (mc.field_1687.method_8320(b).method_27852(class_2246.field_16330) && class_243.method_24953(b).method_1025(p.method_33571()) < best)
                    { best = class_243.method_24953(b).method_1025(p.method_33571()); l = b.method_10062(); }
        }
        if (l == null) { say("Kein Lesepult neben dem Dorfbewohner gefunden."); mc.execute(() -> setEnabled(mc, false)); return; }

        villager = v; lectern = l; tries = 0; step = Step.OPEN;
        say("Suche " + ENCH[want1][1] + (want2 > 0 ? " oder " + ENCH[want2 - 1][1] : "") + " bis " + Math.round(maxPrice) + " Smaragde ...");
    }

    @Override
    public void tick(class_310 mc) {
        if (step == Step.IDLE) return;
        class_746 p = mc.field_1724;
        if (!enabled || p == null || mc.field_1687 == null || mc.field_1761 == null
                || villager == null || villager.method_31481()) {
            // A toast is shown only when the villager has gone. Every other cause stops silently.
            finish(mc, villager != null && villager.method_31481() ? "Dorfbewohner ist weg" : null);
            return;
        }
        // Squared distances are compared, so this stops once the eye is more than 5.5 blocks from
        // the lectern centre.
        if (p.method_33571().method_1025(class_243.method_24953(lectern)) > 5.5 * 5.5) { finish(mc, "Zu weit vom Lesepult weg"); return; }
        wait++;

        switch (step) {
            case OPEN -> {
                if (mc.field_1755 != null) return;
                look(p, villager.method_33571());
                mc.field_1761.method_2905(p, villager, class_1268.field_5808);
                go(Step.WAIT_SCREEN);
            }
            case WAIT_SCREEN -> {
                // The screen can be open before its offers arrive, so CHECK only starts once the
                // list is not empty.
                if (mc.field_1755 instanceof class_492 ms && !ms.method_17577().method_17438().isEmpty()) go(Step.CHECK);
                else if (wait > 60) finish(mc, "Handelsmenü ging nicht auf");
            }
            case CHECK -> {
                // If the trade screen was closed in between, the villager is opened again.
                if (!(mc.field_1755 instanceof class_492 ms)) { go(Step.OPEN); return; }
                class_1728 h = ms.method_17577();
                String hit = match(h);
                if (hit != null) { finish(mc, "Gefunden nach " + tries + " Versuchen: " + hit);
                    p.method_5783(class_3417.field_14709, 1f, 1f); return; }
                // Nicht gefunden -> neue Angebote gibt es nur über einen neuen Beruf.
                // Bereits ein Handel passiert? Die Angebote sind dann fest - neu öffnen
                // erzeugt dieselben Angebote, der Versuch wäre sinnlos.
                if (villager instanceof class_1646 ve && ve.method_7231().comp_3522() > 1) {
                    p.method_7346(); finish(mc, "Mit diesem Dorfbewohner wurde schon gehandelt - die Angebote sind fest.");
                    return;
                }
                if (++tries >= Math.round(maxTries)) { p.method_7346(); finish(mc, "Nach " + tries + " Versuchen nichts Passendes gefunden"); return; }
                p.method_7346();
                // The count taken before breaking lets PICKUP spot the dropped lectern as an
                // increase rather than an absolute amount.
                lecternsBefore = p.method_31548().method_18861(class_1802.field_16312);
                go(Step.BREAK);
            }
            case BREAK -> {
                if (mc.field_1755 != null) return;
                // Air means the lectern is gone. Resetting breaking makes the next round start a
                // fresh dig.
                if (mc.field_1687.method_8320(lectern).method_26215()) { breaking = false; go(Step.PICKUP); return; }
                look(p, class_243.method_24953(lectern));
                selectAxe(p);
                if (!breaking) { mc.field_1761.method_2910(lectern, class_2350.field_11036); breaking = true; }
                else mc.field_1761.method_2902(lectern, class_2350.field_11036);
                p.method_6104(class_1268.field_5808);
                if (wait > 200) finish(mc, "Lesepult lässt sich nicht abbauen");
            }
            case PICKUP -> {
                // After 30 ticks any lectern already held is accepted. This covers a drop that
                // never lands in the inventory while a spare is at hand.
                if (p.method_31548().method_18861(class_1802.field_16312) > lecternsBefore
                        || (wait > 30 && p.method_31548().method_18861(class_1802.field_16312) > 0)) go(Step.PLACE);
                else if (wait > 60) finish(mc, "Kein Lesepult im Inventar");
            }
            case PLACE -> {
                if (mc.field_1687.method_8320(lectern).method_27852(class_2246.field_16330)) { go(Step.WAIT_JOB); return; }
                // wait is already 1 on the first tick here, so placement is tried at once and then
                // every 10 ticks (1, 11, 21 ...) until the block appears or 80 ticks pass.
                if (wait % 10 != 1) return;
                if (!holdLectern(mc, p)) { finish(mc, "Kein Lesepult im Inventar"); return; }
                class_2338 below = lectern.method_10074();
                // The click goes on the top face of the block below, at its centre. Placing
                // against that face puts the new lectern back at the lectern position.
                class_243 hitPos = new class_243(lectern.method_10263() + 0.5, lectern.method_10264(), lectern.method_10260() + 0.5);
                look(p, hitPos);
                mc.field_1761.method_2896(p, class_1268.field_5808, new class_3965(hitPos, class_2350.field_11036, below, false));
                p.method_6104(class_1268.field_5808);
                if (wait > 80) finish(mc, "Lesepult lässt sich nicht hinstellen");
            }
            // Even if the profession is librarian again, at least 10 ticks pass before the menu is
            // reopened.
            case WAIT_JOB -> {
                // Warten, bis der Dorfbewohner wieder Bibliothekar ist.
                if (villager instanceof class_1646 ve
                        && ve.method_7231().comp_3521().method_55840().endsWith("librarian") && wait > 10)
                    go(Step.OPEN);
                else if (wait > 300) finish(mc, "Dorfbewohner nimmt den Beruf nicht an (Nacht? anderes Lesepult?)");
            }
            default -> { }
        }
    }

    /**
     * Resetting wait makes every step's timeout count from the moment it is entered.
     */
    private void go(Step s) { this.step = s; this.wait = 0; }

    /** Prüft die Angebote gegen beide Suchziele; null = keines passt. */
    private String match(class_1728 h) {
        for (class_1914 o : h.method_17438()) {
            class_1799 sell = o.method_8250();
            if (!sell.method_31574(class_1802.field_8598)) continue;
            class_9304 comp = sell.method_58694(class_9334.field_49643);
            if (comp == null) continue;
            // Only the count of the first cost item is taken as the price. A second cost item is
            // not checked.
            int price = o.method_19272().method_7947();
            for (Object2IntMap.Entry<class_6880<class_1887>> en : comp.method_57539()) {
                String path = en.getKey().method_55840();
                // Strips the namespace so registry names compare against ENCH paths, e.g.
                // "minecraft:mending" becomes "mending". A name without a colon is used as is.
                path = path.contains(":") ? path.substring(path.indexOf(':') + 1) : path;
                int lvl = en.getIntValue();
                boolean wanted = path.equals(ENCH[want1][0])
                        || (want2 > 0 && path.equals(ENCH[want2 - 1][0]));
                // With maxOnly, only a book at the enchantment's own max level matches, so a level
                // 3 book fails when that max is 5. The price limit is rounded the same way as the
                // slider.
                if (wanted && (!maxOnly || lvl >= en.getKey().comp_349().method_8183()) && price <= Math.round(maxPrice))
                    return class_1887.method_8179(en.getKey(), lvl).getString() + " für " + price + " Smaragde";
            }
        }
        return null;
    }

    private static void look(class_746 p, class_243 c) {
        class_243 eye = p.method_33571();
        double dx = c.field_1352 - eye.field_1352, dy = c.field_1351 - eye.field_1351, dz = c.field_1350 - eye.field_1350;
        // Subtracting 90 degrees turns the math angle into yaw, where 0 faces +Z. A target at dx =
        // 0, dz = 1 gives atan2 = 90, so yaw is 0.
        p.method_36456((float) (class_3532.method_15349(dz, dx) * (180 / Math.PI)) - 90f);
        // Pitch is negated so that a target above the eye (dy > 0) gives a negative pitch, which
        // means looking up.
        p.method_36457((float) -(class_3532.method_15349(dy, Math.sqrt(dx * dx + dz * dz)) * (180 / Math.PI)));
    }

    private static void selectAxe(class_746 p) {
        class_1661 inv = p.method_31548();
        // Only hotbar slots 0 to 8 are searched. Without an axe the selected slot stays unchanged.
        for (int i = 0; i < 9; i++) {
            String id = class_7923.field_41178.method_10221(inv.method_5438(i).method_7909()).method_12832();
            if (id.endsWith("_axe")) { inv.method_61496(i); return; }
        }
    }

    private static boolean holdLectern(class_310 mc, class_746 p) {
        class_1661 inv = p.method_31548();
        for (int i = 0; i < 9; i++) if (inv.method_5438(i).method_31574(class_1802.field_16312)) { inv.method_61496(i); return true; }
        for (int i = 9; i < 36; i++)
            if (inv.method_5438(i).method_31574(class_1802.field_16312)) {
                // SWAP with the selected hotbar slot as the button moves the lectern from the main
                // inventory (slots 9 to 35) into the hand.
                mc.field_1761.method_2906(p.field_7498.field_7763, i, inv.method_67532(),
                        class_1713.field_7791, p);
                return true;
            }
        return false;
    }
}
