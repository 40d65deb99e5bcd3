package de.soltazo.vexoclient.module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Berechnet den <b>Amboss-Plan mit den geringsten XP-Kosten</b>: in welcher Reihenfolge und
 * Klammerung die Bücher untereinander und mit dem Objekt kombiniert werden.
 */
public final class EnchantPlanner {

    /** Ab diesem Preis gilt ein einzelner Ambossschritt als zu teuer. */
    public static final int TOO_EXPENSIVE = 40;

    /** So viele B&uuml;cher nimmt der Rechner h&ouml;chstens in einem Rezept. */
    public static final int MAX_BOOKS = 10;

    /** Ein Verzauberungs-Buch: der Anzeigename, das Level und der Preis je Level. */
    public record Book(String name, int level, int mult) {
        int value() {
            return level * mult;
        }
    }

    /**
     * Ein Ambossschritt: was links und rechts liegt, das Ergebnis und die XP-Kosten des Schritts.
     * {@code onItem} sagt, ob links das Objekt selbst liegt.
     */
    public record Step(String left, String right, String result, int cost, boolean onItem) {}

    /** Das fertige Rezept: siehe {@link #plan}. */
    public record Plan(List<Step> steps, int total, int maxStep, boolean tooExpensive) {}

    /** Obergrenze f&uuml;r die Strafpunkte, damit sie nicht &uuml;berlaufen. */
    private static final int PEN_CAP = 1_048_576;

    /* ================================================================
     * Ein Zustand auf der Pareto-Front einer Buchmenge: Gesamtkosten
     * und Strafpunkte. {@code leftChild}/{@code rightChild} bilden den
     * Buchbaum, {@code prev} den vorigen Stand des Objekts und
     * {@code group} den Buchbaum, der in diesem Schritt aufs Objekt kommt.
     * ================================================================ */
    private static final class State {
        final int cost;
        final int pen;
        final int mask;
        final int stepCost;
        final State leftChild;
        final State rightChild;
        final State prev;
        final State group;

        State(int cost, int pen, int mask, int stepCost,
              State leftChild, State rightChild, State prev, State group) {
            this.cost = cost;
            this.pen = pen;
            this.mask = mask;
            this.stepCost = stepCost;
            this.leftChild = leftChild;
            this.rightChild = rightChild;
            this.prev = prev;
            this.group = group;
        }
    }

    private EnchantPlanner() {}

    /** Berechnet das Rezept mit der kleinsten Summe; {@code tooExpensive} meldet, ob ein Schritt
     *  40&nbsp;XP oder mehr kostet. */
    public static Plan plan(String itemName, int itemPenalty, List<Book> books) {
        // Books beyond MAX_BOOKS are ignored. Ten books give 1024 masks, and the submask loops run
        // about 3^10 pairs times the front sizes.
        int n = Math.min(books.size(), MAX_BOOKS);
        if (n == 0) return new Plan(List.of(), 0, 0, false);
        List<Book> bs = books.subList(0, n);

        // Erst nur mit Schritten unter 40 XP suchen, sonst ohne Grenze.
        Plan under = solve(itemName, itemPenalty, bs, TOO_EXPENSIVE);
        if (under != null) return under;
        Plan full = solve(itemName, itemPenalty, bs, Integer.MAX_VALUE);
        if (full != null) return full;
        return new Plan(List.of(), 0, 0, true);
    }

    /** Sucht den Plan mit einer Obergrenze f&uuml;r jeden Einzelschritt;
     *  {@code null}, wenn es keinen darunter gibt. */
    private static Plan solve(String itemName, int itemPenalty, List<Book> bs, int limit) {
        int n = bs.size();
        // n = 3 gives 0b111 = 7, one bit per book.
        int full = (1 << n) - 1;

        // Effektwert je Buchmenge.
        int[] value = new int[full + 1];
        for (int m = 1; m <= full; m++) {
            int low = Integer.numberOfTrailingZeros(m);
            // m & (m-1) clears the lowest bit. For m = 6, value[6] = value[4] + book 1's value.
            value[m] = value[m & (m - 1)] + bs.get(low).value();
        }

        // Phase 1: B&uuml;cher untereinander kombinieren - die Pareto-Front je Buchmenge.
        List<List<State>> tree = new ArrayList<>();
        for (int m = 0; m <= full; m++) tree.add(new ArrayList<>());
        for (int m = 1; m <= full; m++) {
            List<State> front = tree.get(m);
            if (Integer.bitCount(m) == 1) {
                front.add(new State(0, 0, m, 0, null, null, null, null));
                continue;
            }
            // Alle Aufteilungen der Menge in einen linken und einen rechten Teil.
            for (int left = (m - 1) & m; left > 0; left = (left - 1) & m) {
                int right = m ^ left;
                for (State lhs : tree.get(left)) {
                    for (State rhs : tree.get(right)) {
                        // Step cost is both penalties plus the value added. Left pen 1, right pen
                        // 0 and right value 3 cost 4.
                        int step = lhs.pen + rhs.pen + value[right];
                        if (step >= limit) continue; // über der Grenze
                        // Keeps a Pareto front over (cost, pen) per mask, because a dearer state
                        // with a lower penalty can win later.
                        insert(front, new State(lhs.cost + rhs.cost + step, next(lhs.pen, rhs.pen),
                                m, step, lhs, rhs, null, null));
                    }
                }
            }
        }

        // Phase 2: Ablauf auf dem Objekt - item(m) entsteht aus item(m ohne sub) und einem
        // Buchbaum f&uuml;r sub.
        List<List<State>> item = new ArrayList<>();
        for (int m = 0; m <= full; m++) item.add(new ArrayList<>());
        // The bare item starts with its own penalty and zero cost.
        item.get(0).add(new State(0, itemPenalty, 0, 0, null, null, null, null));
        for (int m = 1; m <= full; m++) {
            List<State> front = item.get(m);
            // sub includes m itself: all books merged into one tree, then applied in a single
            // step.
            for (int sub = m; sub > 0; sub = (sub - 1) & m) {
                int done = m ^ sub;
                for (State lhs : item.get(done)) {
                    for (State rhs : tree.get(sub)) {
                        int step = lhs.pen + rhs.pen + value[sub];
                        if (step >= limit) continue;
                        insert(front, new State(lhs.cost + rhs.cost + step,
                                next(lhs.pen, rhs.pen), m, step, null, null, lhs, rhs));
                    }
                }
            }
        }

        State best = null;
        for (State s : item.get(full)) {
            if (best == null || s.cost < best.cost
                    || (s.cost == best.cost && s.pen < best.pen)) best = s;
        }
        if (best == null) return null;

        // Die Schritte auf dem Objekt vom Ende her einsammeln.
        List<State> chain = new ArrayList<>();
        // Follows prev back to the item(0) state, which has no prev and is not a step.
        for (State s = best; s != null && s.prev != null; s = s.prev) chain.add(s);
        Collections.reverse(chain);

        List<Step> steps = new ArrayList<>();
        String itemLabel = itemName;
        int total = 0;
        int max = 0;
        List<String> applied = new ArrayList<>();
        for (State s : chain) {
            // emit adds the book merges before the step that applies them, so steps come out in
            // execution order.
            String bookName = emit(s.group, bs, steps);
            applied.add(bookName);
            steps.add(new Step(
                    itemLabel,
                    bookName,
                    itemName + " + " + String.join(", ", applied),
                    s.stepCost,
                    true));
            itemLabel = itemName + " (" + applied.size() + ")";
        }
        for (Step st : steps) {
            total += st.cost();
            if (st.cost() > max) max = st.cost();
        }
        return new Plan(steps, total, max, max >= TOO_EXPENSIVE);
    }

    private static String emit(State s, List<Book> bs, List<Step> out) {
        // Leaves hold a one-bit mask. The lowest bit picks the book.
        if (s.leftChild == null) return bs.get(Integer.numberOfTrailingZeros(s.mask)).name();
        String l = emit(s.leftChild, bs, out);
        String r = emit(s.rightChild, bs, out);
        String res = l + ", " + r;
        out.add(new Step("Buch: " + l, "Buch: " + r, "Buch: " + res, s.stepCost, false));
        return res;
    }

    /** Strafpunkte nach einem Ambossschritt: doppelt so viele wie die h&ouml;here Seite plus eins,
     *  gedeckelt durch {@link #PEN_CAP}. */
    private static int next(int a, int b) {
        // Penalties go 0, 1, 3, 7, ... The cap of 2^20 keeps sums of penalties from overflowing
        // int.
        return Math.min(PEN_CAP, 2 * Math.max(a, b) + 1);
    }

    /** F&uuml;gt den Zustand nur ein, wenn ihn keiner der bestehenden dominiert, und entfernt
     *  die, die er selbst dominiert. */
    private static void insert(List<State> front, State s) {
        for (State t : front) {
            // Rejects states equal to an existing one, so fronts hold no duplicates.
            if (t.cost <= s.cost && t.pen <= s.pen) return;
        }
        front.removeIf(t -> s.cost <= t.cost && s.pen <= t.pen);
        front.add(s);
    }
}
