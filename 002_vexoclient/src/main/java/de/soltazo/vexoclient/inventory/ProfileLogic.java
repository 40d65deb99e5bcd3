package de.soltazo.vexoclient.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Reine Logik der Inventarprofile — ohne Minecraft-Typen: Anlegen von Swap-Plänen
 * und Regelvalidierung.
 */
public final class ProfileLogic {

    /** Slots, die ein Profil verwaltet. */
    public static final int SLOTS = 36;

    /**
     * Regel-Grammatik: leer, {@code item:<id-mit-namespace>} oder {@code cat:<KATEGORIE>}.
     */
    private static final java.util.regex.Pattern RULE =
        java.util.regex.Pattern.compile("^(item:[a-z0-9_.-]+:[a-z0-9_./-]+|cat:[A-Z]+)?$");

    private ProfileLogic() {}

    /** Ein Swap-Plan: Liste {@code [quelle, ziel]} + {@code missing} (Slot konnte nicht gefüllt werden). */
    public record Plan(List<int[]> swaps, List<Integer> missing) {}

    /**
     * Null is invalid, and the empty string is valid because the regex group is optional. `cat:`
     * accepts any uppercase letters without checking them against ItemCategory names.
     */
    public static boolean validRule(String rule) {
        return rule != null && rule.length() <= 80 && RULE.matcher(rule).matches();
    }

    /** Prüft einen Profilentwurf (Name + 36 Regeln). {@code null} = gültig, sonst Fehlertext. */
    public static String validate(String name, String[] rules) {
        if (name == null || name.isBlank() || name.length() > 32)
            return "Name fehlt oder ist zu lang (max. 32 Zeichen)";
        if (rules == null || rules.length != SLOTS) return "Ein Profil hat genau 36 Pl\u00e4tze";
        // Only the first failing rule is reported; a null rule shows as "null".
        for (String rule : rules) if (!validRule(rule)) return "Ung\u00fcltige Regel: " + rule;
        return null;
    }

    /** Erfüllt das Item (per item-id und Kategorie beschrieben) die Regel? */
    public static boolean matches(String rule, String itemId, String category) {
        // An empty rule matches anything, including an empty slot. A non-empty rule never matches
        // an empty slot.
        if (rule == null || rule.isEmpty()) return true;
        if (itemId == null || itemId.isEmpty()) return false;
        if (rule.startsWith("item:")) return rule.substring(5).equals(itemId);
        if (rule.startsWith("cat:")) return rule.substring(4).equals(category);
        return false;
    }

    /**
     * Planung: Items so tauschen, dass alle Regeln erfüllt werden können.
     * {@code items}/{@code cats} sind der Ist-Zustand, {@code rules} die Regeln,
     * {@code locked} markiert Slots, die weder als Quelle noch als Ziel eines Tauschs dienen dürfen.
     * Item-Regeln werden vor Kategorie-Regeln bedient.
     */
    public static Plan plan(String[] items, String[] cats, String[] rules, boolean[] locked) {
        // Swaps are simulated on copies, so the caller's arrays stay unchanged. Later steps see
        // earlier swaps, so the swaps must run in list order.
        String[] items2 = items.clone();
        String[] cats2 = cats.clone();
        boolean[] taken = new boolean[SLOTS];
        List<int[]> swaps = new ArrayList<>();
        List<Integer> noPick = new ArrayList<>();
        // Pass 0 serves only item rules and pass 1 only cat rules.
        for (int pass = 0; pass < 2; pass++) {
            boolean item = pass == 0;
            for (int t = 0; t < SLOTS; t++) {
                String rule = rules[t];
                if (rule == null || rule.isEmpty()) continue;
                if (item != rule.startsWith("item:")) continue;
                // Locked targets are skipped and are not reported as missing.
                if (locked[t]) continue;
                // An already satisfied target becomes taken, so no later target can pull from it.
                if (matches(rule, items2[t], cats2[t])) { taken[t] = true; continue; }
                int best = -1;
                for (int s = 0; s < SLOTS; s++) {
                    if (s == t || taken[s] || locked[s]) continue;
                    if (!matches(rule, items2[s], cats2[s])) continue;
                    // Quellslots ohne eigene Regel werden gegenüber beregelten bevorzugt.
                    if (best < 0 || (rules[best] != null && !rules[best].isEmpty()
                                     && (rules[s] == null || rules[s].isEmpty()))) best = s;
                }
                // The slot keeps its current item. Example: rules[0]="cat:FOOD" with no FOOD
                // outside slot 0 adds 0.
                if (best < 0) { noPick.add(t); continue; }
                swaps.add(new int[]{best, t});
                String ti = items2[t];
                String tc = cats2[t];
                items2[t] = items2[best];
                cats2[t] = cats2[best];
                items2[best] = ti;
                cats2[best] = tc;
                taken[t] = true;
            }
        }
        return new Plan(swaps, noPick);
    }
}
