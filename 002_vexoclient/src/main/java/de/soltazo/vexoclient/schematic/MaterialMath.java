/*
 * Turns per-key need and stock maps into Row objects, classifies each row as COMPLETE, PARTIAL or
 * NONE by comparing remaining with available, and offers filtered, searched and sorted views plus
 * a stack-split count string. The code is generic over the key type, so it holds no item logic
 * itself. Rows have mutable fields, and view returns a new list that shares the same Row objects.
 */
package de.soltazo.vexoclient.schematic;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Materialliste: Bedarf, Rest und Bestand je Eintrag, dazu Filter und Sortierung. */
public final class MaterialMath {
    /**
     * Filter value for view; any value outside the four constants also shows every row.
     */
    public static final int FILTER_ALL = 0;
    /** Nur Eintraege, von denen nichts vorhanden ist. */
    public static final int FILTER_MISSING = 1;
    /** Teilweise vorhanden, aber noch nicht genug fuer den Rest. */
    public static final int FILTER_PARTIAL = 2;
    public static final int FILTER_COMPLETE = 3;

    /**
     * Sort value for view; an unknown value falls back to the name order.
     */
    public static final int SORT_NAME = 0;
    /** Groesster Fehlbestand zuerst. */
    public static final int SORT_SHORTAGE = 1;
    public static final int SORT_TOTAL = 2;

    public enum State { COMPLETE, PARTIAL, NONE }

    public static final class Row<K> {
        public final K key;
        public final String name;
        /** Gesamtbedarf des Bauplans. */
        public long total;
        /** Offen, also noch nicht verbaut. */
        public long remaining;
        /** Vorhandener Bestand. */
        public long available;

        public Row(K key, String name) {
            this.key = key;
            this.name = name == null ? "" : name;
        }

        /**
         * Never negative: remaining 100 with available 30 gives 70, and available 120 gives 0.
         */
        public long shortage() { return Math.max(0, remaining - available); }

        /** Anteil des Rests, der durch den Bestand gedeckt ist (0 bis 1). */
        public float coverage() {
            // Nothing left to build counts as fully covered even with no stock; 30 of 100 gives
            // 0.3.
            if (remaining <= 0) return 1f;
            return Math.min(1f, (float) available / remaining);
        }

        public State state() {
            // Remaining 0 or available at least remaining is COMPLETE; remaining 100 with 30
            // available is PARTIAL, and with 0 available it is NONE.
            if (remaining <= 0 || available >= remaining) return State.COMPLETE;
            return available > 0 ? State.PARTIAL : State.NONE;
        }
    }

    private MaterialMath() {}

    /**
     * Verbindet Bedarf, vorhandene Menge und Anzeigenamen generisch zu Zeilen.
     * Zeilen ohne Gesamtbedarf fallen weg.
     */
    public static <K> List<Row<K>> build(Map<K, long[]> needed, Map<K, Long> stock, Map<K, String> names) {
        Map<K, Row<K>> rows = new LinkedHashMap<>();
        for (var e : needed.entrySet()) {
            long[] v = e.getValue();
            // Rows with a total of zero or less are dropped.
            if (v[0] <= 0) continue;
            Row<K> r = new Row<>(e.getKey(), names.get(e.getKey()));
            r.total = v[0];
            // Remaining is clamped to 0..total: {50, 70} gives 50, and {50, -3} gives 0; negative
            // or missing stock gives 0, and a missing name becomes "".
            r.remaining = Math.min(v[0], Math.max(0, v[1]));
            Long s = stock.get(e.getKey());
            r.available = s == null ? 0 : Math.max(0, s);
            rows.put(e.getKey(), r);
        }
        return new ArrayList<>(rows.values());
    }

    /** Anzahl der vollstaendig gedeckten Zeilen. */
    public static <K> int completeCount(List<Row<K>> rows) {
        int n = 0;
        for (Row<K> r : rows) if (r.state() == State.COMPLETE) n++;
        return n;
    }

    public static <K> List<Row<K>> view(List<Row<K>> rows, int filter, String query, int sort) {
        // A null or blank query matches every row; otherwise it is trimmed, lower-cased and
        // matched as a substring of the lower-cased name.
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<Row<K>> out = new ArrayList<>();
        for (Row<K> r : rows) {
            State s = r.state();
            boolean ok = switch (filter) {
                case FILTER_MISSING -> s == State.NONE;
                case FILTER_PARTIAL -> s == State.PARTIAL;
                case FILTER_COMPLETE -> s == State.COMPLETE;
                default -> true;
            };
            if (ok && (q.isEmpty() || r.name.toLowerCase(Locale.ROOT).contains(q))) out.add(r);
        }
        Comparator<Row<K>> byName = Comparator.comparing(r -> r.name.toLowerCase(Locale.ROOT));
        Comparator<Row<K>> c = switch (sort) {
            // Largest shortage first, with ties broken by case-insensitive name; SORT_TOTAL works
            // the same way on total.
            case SORT_SHORTAGE -> Comparator.<Row<K>>comparingLong(r -> r.shortage()).reversed()
                    .thenComparing(byName);
            case SORT_TOTAL -> Comparator.<Row<K>>comparingLong(r -> r.total).reversed()
                    .thenComparing(byName);
            default -> byName;
        };
        out.sort(c);
        return out;
    }

    /** Menge mit Stack-Aufteilung, z.B. {@code 130 (2x64 + 2)}. */
    public static String stacks(long count, int maxStack) {
        // 130 with 64 gives "130 (2x64 + 2)", 128 gives "128 (2x64)", and 40, or any count when
        // maxStack is 1 or less, gives just the number.
        if (maxStack <= 1 || count < maxStack) return String.valueOf(count);
        long st = count / maxStack, rest = count % maxStack;
        return count + " (" + st + "x" + maxStack + (rest > 0 ? " + " + rest : "") + ")";
    }
}
