package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.printer.Navigator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.function.Predicate;

import net.minecraft.class_1661;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2302;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2346;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2480;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Shared helpers for the bots: block safety rules, collision checks,
 * pathfinding and tool handling.
 */
final class BotKit {

    static final double REACH = 4.3;
    /**
     * Cap on nodes taken from the open queue per search, stale entries included; when it is
     * reached find returns null even if a path exists.
     */
    static final int MAX_NODES = 16000;
    /**
     * Cached once so the neighbour loops don't allocate a new values() array on every call.
     */
    static final class_2350[] DIRS6 = class_2350.values();

    private BotKit() {
    }

    /** Blocks that hurt or trap the player; the bots never stand on or dig into them. */
    static boolean danger(class_2680 st) {
        return st.method_27852(class_2246.field_10164) || st.method_27852(class_2246.field_10036)
                || st.method_27852(class_2246.field_22089) || st.method_27852(class_2246.field_10029)
                || st.method_27852(class_2246.field_10092) || st.method_27852(class_2246.field_17350)
                || st.method_27852(class_2246.field_23860) || st.method_27852(class_2246.field_16999)
                || st.method_27852(class_2246.field_27879) || st.method_27852(class_2246.field_10606)
                || st.method_27852(class_2246.field_10343) || st.method_27852(class_2246.field_28048);
    }

    /** Blocks the bots must never break; outside the work region a second group is protected as well. */
    static boolean protectedBlock(class_2680 st, boolean inside) {
        class_2248 b = st.method_26204();
        if (b == class_2246.field_10034 || b == class_2246.field_10380 || b == class_2246.field_16328
                || b == class_2246.field_10443 || b == class_2246.field_10260 || b == class_2246.field_10181
                || b == class_2246.field_16333 || b == class_2246.field_16334 || b == class_2246.field_10312
                || b == class_2246.field_10327 || b == class_2246.field_10375 || b == class_2246.field_27160
                || b == class_2246.field_10398 || b instanceof class_2480) {
            return true;
        }
        if (inside) {
            return false; // inside the work region only the first group is protected
        }
        return b == class_2246.field_9980 || b == class_2246.field_10362 || b instanceof class_2302
                || b == class_2246.field_9974 || b instanceof class_2244 || b instanceof class_2323;
    }

    /** Minable, holds no fluid and is not protected. */
    static boolean breakable(class_638 w, class_2338 c, class_2680 st, boolean inside) {
        // A negative first value marks the block as not minable at all.
        return st.method_26214(w, c) >= 0.0F && st.method_26227().method_15769() && !protectedBlock(st, inside);
    }

    /** Solid for the bots' purpose = collides with the player at all. */
    static boolean solid(class_638 w, class_2338 b) {
        return !w.method_8320(b).method_26220(w, b).method_1110();
    }

    /** Solid, without fluid and not dangerous, so safe to stand on. */
    static boolean solidSafe(class_638 w, class_2338 b) {
        class_2680 st = w.method_8320(b);
        return !st.method_26220(w, b).method_1110() && st.method_26227().method_15769() && !danger(st);
    }

    /** True if any of the six neighbours holds fluid. */
    static boolean fluidNear(class_638 w, class_2338 x) {
        for (class_2350 d : DIRS6) {
            if (!w.method_8320(x.method_10093(d)).method_26227().method_15769()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Chebyshev distance of at most 1: true for the same cell and for all 26 neighbours, corners
     * included.
     */
    static boolean touches(class_2338 a, class_2338 b) {
        return Math.abs(a.method_10263() - b.method_10263()) <= 1 && Math.abs(a.method_10264() - b.method_10264()) <= 1
                && Math.abs(a.method_10260() - b.method_10260()) <= 1;
    }

    /** Samples the line from the eye to the block centre; false if a colliding block comes before the target. */
    static boolean clearLine(class_638 w, class_243 eye, class_2338 t) {
        class_243 c = class_243.method_24953(t);
        class_243 d = c.method_1020(eye);
        double len = d.method_1033();
        // One sample about every 0.2 blocks; e.g. a length of 4.3 gives 22 steps, sampling i =
        // 1..21 and never the endpoint itself. At 0.2 or less nothing is sampled and the line
        // counts as clear.
        int steps = (int) Math.ceil(len / 0.2);
        for (int i = 1; i < steps; i++) {
            class_2338 b = class_2338.method_49638(eye.method_1019(d.method_1021(i / (double) steps)));
            // Reaching the target cell first means nothing collided before it.
            if (b.equals(t)) {
                return true;
            }
            if (!w.method_8320(b).method_26220(w, b).method_1110()) {
                return false;
            }
        }
        return true;
    }

    static void lookAt(class_746 p, class_243 c) {
        class_243 eye = p.method_33571();
        double dx = c.field_1352 - eye.field_1352;
        double dy = c.field_1351 - eye.field_1351;
        double dz = c.field_1350 - eye.field_1350;
        double hd = Math.sqrt(dx * dx + dz * dz);
        // Radians to degrees; the 90 degree offset turns the angle measured from the x axis into
        // the yaw frame.
        p.method_36456((float) (class_3532.method_15349(dz, dx) * (180 / Math.PI)) - 90.0F);
        // Negated so a target above the eye gives a negative pitch.
        p.method_36457((float) -(class_3532.method_15349(dy, hd) * (180 / Math.PI)));
    }

    /** Turns the yaw toward the block by at most 45 degrees per call and eases the pitch. */
    static void lookFlat(class_746 p, class_2338 c) {
        double dx = c.method_10263() + 0.5 - p.method_23317();
        double dz = c.method_10260() + 0.5 - p.method_23321();
        float want = (float) (class_3532.method_15349(dz, dx) * (180 / Math.PI)) - 90.0F;
        float diff = class_3532.method_15393(want - p.method_36454());
        p.method_36456(p.method_36454() + class_3532.method_15363(diff, -45.0F, 45.0F));
        // Converges on a pitch of 10, since x = 0.6x + 4 gives x = 10; e.g. 40 becomes 28, then
        // 20.8.
        p.method_36457(p.method_36455() * 0.6F + 4.0F);
    }

    /** Total amount of the item in the first 36 inventory slots (0-8 hotbar, 9-35 main). */
    static int count(class_1661 inv, class_1792 item) {
        int n = 0;
        for (int i = 0; i < 36; i++) {
            class_1799 st = inv.method_5438(i);
            if (st.method_31574(item)) {
                n += st.method_7947();
            }
        }
        return n;
    }

    /**
     * First match wins, so hotbar slots come before main slots; -1 if the item is absent.
     */
    static int findItem(class_1661 inv, class_1792 item) {
        for (int i = 0; i < 36; i++) {
            if (inv.method_5438(i).method_31574(item)) {
                return i;
            }
        }
        return -1;
    }

    static int freeSlots(class_1661 inv) {
        int n = 0;
        for (int i = 0; i < 36; i++) {
            if (inv.method_5438(i).method_7960()) {
                n++;
            }
        }
        return n;
    }

    /** Puts an inventory slot into the main hand: hotbar slots are selected, others are swapped into the selected hotbar slot. */
    static void hold(class_310 mc, class_746 p, int slot) {
        class_1661 inv = p.method_31548();
        if (slot < 9) {
            inv.method_61496(slot);
        } else {
            int hb = inv.method_67532();
            mc.field_1761.method_2906(p.field_7498.field_7763, slot, hb, class_1713.field_7791, p);
        }
    }

    /** Puts the fastest acceptable tool for {@code st} into the main hand. Returns true if an inventory swap was needed (retry next tick). */
    static boolean selectTool(class_310 mc, class_746 p, class_2680 st) {
        class_1661 inv = p.method_31548();
        int best = -1;
        // Starting just above 1.0 means items with no speed bonus never count as tools, and the
        // held item stays.
        float speed = 1.0001F;
        for (int i = 0; i < 36; i++) {
            class_1799 it = inv.method_5438(i);
            // Damageable stacks with 3 or less left before breaking are skipped.
            if (it.method_7960() || (it.method_7963() && it.method_7936() - it.method_7919() <= 3)) {
                continue;
            }
            float sp = it.method_7924(st);
            if (st.method_29291() && it.method_7951(st)) {
                // The bonus lets a tool that suits a block needing one beat any faster item that
                // doesn't.
                sp += 1000.0F;
            }
            // A main-inventory slot has to win by more than 0.01, so near-ties go to the hotbar
            // and no swap is needed.
            if (sp > speed + (i >= 9 ? 0.01F : 0.0F)) {
                speed = sp;
                best = i;
            }
        }
        if (best < 0 || best == inv.method_67532()) {
            return false;
        }
        if (best < 9) {
            inv.method_61496(best);
            return false;
        }
        hold(mc, p, best);
        return true;
    }

    // ---- Pathfinding --------------------------------------------------

    private record Node(class_2338 pos, double g, double f) {
    }

    /**
     * A* over feet positions: walk, step up, step down and drop in the four
     * horizontal directions, plus digging straight down when allowed.
     * {@code aim} steers the heuristic; {@code avoid} is never dug through.
     * Returns the path to the first position accepted by {@code done}, or null.
     */
    static List<class_2338> find(class_638 w, class_2338 start, Predicate<class_2338> done,
                               class_2338 aim, class_2338 avoid, boolean allowDig, boolean filler,
                               Predicate<class_2338> inside) {
        PriorityQueue<Node> open = new PriorityQueue<>((a, b) -> Double.compare(a.f(), b.f()));
        Map<class_2338, class_2338> from = new HashMap<>();
        Map<class_2338, Double> cost = new HashMap<>();
        open.add(new Node(start, 0.0, heuristic(start, aim)));
        cost.put(start, 0.0);

        int n = 0;
        while (!open.isEmpty() && n++ < MAX_NODES) {
            Node cur = open.poll();
            // The queue keeps superseded entries instead of updating them; an entry worse than the
            // recorded cost is outdated.
            if (cur.g() > cost.getOrDefault(cur.pos(), Double.MAX_VALUE)) {
                continue;
            }
            if (done.test(cur.pos())) {
                List<class_2338> out = new ArrayList<>();
                // Walks the parent links back to start, so the path includes both start and goal;
                // if start already passes done, it is the whole path.
                for (class_2338 x = cur.pos(); x != null; x = from.get(x)) {
                    out.add(x);
                }
                Collections.reverse(out);
                return out;
            }
            class_2338 p = cur.pos();
            for (class_2350 d : class_2350.class_2353.field_11062) {
                class_2338 side = p.method_10093(d);
                // Walk: body and head cells on the side must be clear, standing on the block below
                // them.
                double c1 = moveCost(w, new class_2338[]{side, side.method_10084()}, side.method_10074(), allowDig, filler, avoid, inside);
                if (c1 >= 0) {
                    relax(open, from, cost, cur, side, 1.0 + c1, aim);
                }
                class_2338 up = side.method_10084();
                if (solid(w, side)) { // step up only onto a solid block
                    // Step up: also needs the cell two above the current feet, the head room for
                    // the jump.
                    double c2 = moveCost(w, new class_2338[]{p.method_10086(2), up, up.method_10084()}, side, allowDig, filler, avoid, inside);
                    if (c2 >= 0) {
                        relax(open, from, cost, cur, up, 1.6 + c2, aim);
                    }
                }
                class_2338 down = side.method_10074();
                // Step down one: the head cell above the side, the side cell and the one below it
                // must be clear, landing on the block under that.
                double c3 = moveCost(w, new class_2338[]{up, side, down}, down.method_10074(), allowDig, filler, avoid, inside);
                if (c3 >= 0) {
                    relax(open, from, cost, cur, down, 1.4 + c3, aim);
                }
                // Drop off the edge: land 2 or 3 blocks below if the column is free and the floor is safe.
                if (Navigator.passable(w, side) && Navigator.passable(w, side.method_10084())) {
                    for (int k = 2; k <= 3; k++) {
                        class_2338 fall = side.method_10087(k);
                        // For k = 2 this checks the cell just under the side cell; any blocked
                        // cell ends the drop.
                        if (!Navigator.passable(w, fall.method_10084())) {
                            break; // column blocked on the way down
                        }
                        if (Navigator.passable(w, fall) && solidSafe(w, fall.method_10074())) {
                            // Cost 1 + k: 3 for a two-block drop, 4 for three.
                            relax(open, from, cost, cur, fall, 1.0 + k, aim);
                            break;
                        }
                    }
                }
            }
            if (allowDig) {
                // Dig straight down through the floor.
                class_2338 down = p.method_10074();
                // Only the block under the feet is dug; the player stands on the one below it.
                double c4 = moveCost(w, new class_2338[]{down}, down.method_10074(), true, filler, avoid, inside);
                if (c4 >= 0) {
                    relax(open, from, cost, cur, down, 2.0 + c4, aim);
                }
            }
        }
        return null;
    }

    private static void relax(PriorityQueue<Node> open, Map<class_2338, class_2338> from,
                              Map<class_2338, Double> cost, Node cur, class_2338 nb, double step, class_2338 goal) {
        double g = cur.g() + step;
        // Only a strictly cheaper route updates the maps; the new entry is added beside the old
        // one, which is then skipped as stale.
        if (g < cost.getOrDefault(nb, Double.MAX_VALUE)) {
            cost.put(nb, g);
            from.put(nb, cur.pos());
            open.add(new Node(nb, g, g + heuristic(nb, goal)));
        }
    }

    private static double heuristic(class_2338 a, class_2338 b) {
        int dx = Math.abs(a.method_10263() - b.method_10263());
        int dy = Math.abs(a.method_10264() - b.method_10264());
        int dz = Math.abs(a.method_10260() - b.method_10260());
        // Weights above the walk cost of 1.0 make the search greedier. It expands fewer nodes, but
        // the path may not be the shortest. The vertical weight matches the step-up cost.
        return 1.2 * (dx + dz) + 1.6 * dy;
    }

    /**
     * Extra cost of moving through the {@code clear} cells while standing on
     * {@code ground}, or -1 if the move is not allowed. Free cells cost nothing
     * unless next to fluid; blocked cells are dug at a cost that grows with
     * hardness.
     */
    private static double moveCost(class_638 w, class_2338[] clear, class_2338 ground,
                                   boolean allowDig, boolean filler, class_2338 avoid, Predicate<class_2338> inside) {
        // Checked first so a bad landing rejects the move before any dig cost is added.
        if (!w.method_8477(ground) || !solidSafe(w, ground)) {
            return -1;
        }
        double c = 0;
        for (class_2338 x : clear) {
            class_2680 st = w.method_8320(x);
            // The avoided cell blocks the route only while it still needs digging; once passable
            // it may be crossed.
            if (x.equals(avoid) && !Navigator.passable(w, x)) {
                return -1;
            }
            if (Navigator.passable(w, x)) {
                // With filler nearby fluid adds no cost.
                if (fluidNear(w, x) && !filler) {
                    c += 3.0; // passing next to fluid costs extra
                }
                continue;
            }
            if (!allowDig || !breakable(w, x, st, inside.test(x)) || danger(st)) {
                return -1;
            }
            if (fluidNear(w, x)) {
                if (!filler) {
                    return -1; // never dig next to fluid without filler
                }
                c += 4.0;
            }
            class_2248 b = st.method_26204();
            if (b instanceof class_2346) {
                // Blocks of this type add 2 on top of the hardness cost.
                c += 2.0;
            }
            float hard = st.method_26214(w, x);
            // E.g. hardness 1.5 adds 3.75, so walking one block through such a cell costs 4.75 in
            // all; hardness 50 adds 76.5, which the search will almost always route around.
            c += 1.5 + hard * 1.5; // harder blocks cost more to dig
        }
        return c;
    }
}
