package de.soltazo.vexoclient.printer;

import de.soltazo.vexoclient.schematic.BuildVerifier;
import de.soltazo.vexoclient.schematic.MaterialMath;
import de.soltazo.vexoclient.schematic.Materials;
import de.soltazo.vexoclient.schematic.Schematic;
import de.soltazo.vexoclient.schematic.SchematicManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_465;
import net.minecraft.class_746;
import net.minecraft.class_9334;

/**
 * Walks an opened container and moves the materials the loaded schematic
 * needs into the player's inventory, one stack at a time.
 */
public final class ChestFetcher {
	/**
	 * This is a hard cap on clicks per start(). Once reached, the session stops even if material
	 * is still missing.
	 */
	private static final int MAX_CLICKS = 200;

	private static class_1703 handler;
	private static int clicks;
	/**
	 * tick counts every call, even while idle. A click sets nextTick two ticks ahead, so there are
	 * at most one click per two ticks.
	 */
	private static long tick, nextTick;
	// per container slot: how often it was already tried (retry once on lag)
	private static final Map<Integer, Integer> tried = new HashMap<>();
	private static String status = "";
	private static Map<class_1792, Integer> nextNeed = new HashMap<>();
	// stufenweises Holen: pro Item die Menge, die in die freien Slots passt,
	// statt alles gleichzeitig zu räumen.
	private static Map<class_1792, Long> stage = new HashMap<>();
	private static int dumped;

	private ChestFetcher() {}

	public static boolean active() { return handler != null; }
	public static String status() { return status; }

	public static void start(class_310 mc, class_465<?> screen) {
		if (SchematicManager.verifier() == null) { status = "Kein Bauplan geladen"; return; }
		handler = screen.method_17577();
		clicks = 0;
		tried.clear();
		nextNeed = computeNextNeed();
		stage = computeStage(mc.field_1724);
		dumped = 0;
		status = "Hole Material ...";
	}

	public static void stop(String why) { handler = null; status = why; }

	public static void tick(class_310 mc) {
		tick++;
		if (handler == null) return;
		class_746 player = mc.field_1724;
		if (player == null || player.field_7512 != handler || mc.field_1761 == null) {
			stop(""); // container closed or world gone
			return;
		}
		if (tick < nextTick) return;
		// A non-empty cursor stack means a move is still in progress. Clicking now would mix
		// items, so wait for it to finish.
		if (!handler.method_34255().method_7960()) return; // finish the current move first
		if (clicks >= MAX_CLICKS) { stop("Abgebrochen: zu viele Klicks"); return; }

		class_1661 inv = player.method_31548();
		Map<class_1792, Long> have = new HashMap<>();
		// Only inventory indices 0..35 are counted as owned stock.
		for (int i = 0; i < 36; i++) {
			class_1799 st = inv.method_5438(i);
			if (!st.method_7960()) have.merge(st.method_7909(), (long) st.method_7947(), Long::sum);
		}
		// remaining is recomputed from the verifier, not tracked by ourselves
		SchematicManager.refreshMaterials();
		// Rows are ordered by the lowest layer that still needs them. Items missing from nextNeed
		// sort last through Integer.MAX_VALUE.
		List<MaterialMath.Row<class_1792>> rows =
			new ArrayList<>(SchematicManager.materials().rows());
		// most imminent layer first
		rows.sort(Comparator.comparingInt(
			(MaterialMath.Row<class_1792> a) ->
				nextNeed.getOrDefault(a.key, Integer.MAX_VALUE)));

		boolean anyNeeded = false;
		for (var r : rows) {
			// stufenweise: nur bis zur berechneten Stufenmenge auffüllen
			long want = stage.isEmpty() ? r.remaining : Math.min(r.remaining, stage.getOrDefault(r.key, 0L));
			long need = want - have.getOrDefault(r.key, 0L);
			if (need <= 0) continue;
			anyNeeded = true;
			if (!hasRoom(inv, r.key)) continue; // can't take anything more of this
			for (class_1735 s : handler.field_7761) {
				// Player inventory slots also belong to the handler. Skipping them keeps items
				// from being shifted back into the container.
				if (s.field_7871 instanceof class_1661) continue; // our own inventory
				if (!s.method_7677().method_31574(r.key)) continue;
				// tried is keyed by handler slot id. A container slot is clicked at most twice, so
				// one laggy click gets one retry.
				int t = tried.getOrDefault(s.field_7874, 0);
				if (t >= 2) continue;
				tried.put(s.field_7874, t + 1);
				// Only one click per call; the return waits for the next allowed tick.
				mc.field_1761.method_2906(handler.field_7763, s.field_7874, 0,
					class_1713.field_7794, player); // shift-click
				clicks++;
				nextTick = tick + 2;
				status = "Hole " + r.name + " ...";
				return;
			}
		}
		// Dumping is tried only when something is still needed and no inventory slot is empty. It
		// is also capped at 27 dumps. A true result means a click was sent, so the session
		// continues next tick.
		if (anyNeeded && !anyRoom(inv) && SchematicManager.module().printerMakeRoom
				&& dumped < 27 && makeRoom(mc, player, rows)) return;
		if (!anyNeeded) stop("Fertig: alles für die nächsten Ebenen ist im Inventar");
		else if (!anyRoom(inv)) stop("Inventar voll");
		else stop("Fertig: mehr ist in dieser Kiste nicht da");
		// Refreshing after stopping makes the shown counts match the new inventory.
		SchematicManager.refreshMaterials();
	}

	/** Stufenbedarf: Menge pro Item in Bauplan-Reihenfolge, solange die dafür
	 *  nötigen zusätzlichen Stacks in die freien Slots passen.
	 *  Leer zurück = keine Stufung, dann gilt der ganze Bedarf. */
	private static Map<class_1792, Long> computeStage(class_746 player) {
		Map<class_1792, Long> need = new HashMap<>();
		BuildVerifier v = SchematicManager.verifier();
		if (v == null || player == null) return need;
		class_1661 inv = player.method_31548();
		Map<class_1792, Long> have = new HashMap<>();
		int free = 0;
		for (int i = 0; i < 36; i++) {
			class_1799 st = inv.method_5438(i);
			if (st.method_7960()) { free++; continue; }
			have.merge(st.method_7909(), (long) st.method_7947(), Long::sum);
		}
		// One free slot is kept in reserve, but at least one new stack is always allowed. For
		// example, 5 free slots give a budget of 4, and 0 or 1 free slot gives 1.
		int budget = Math.max(1, free - 1); // ein Slot bleibt frei
		int stacks = 0;
		Schematic sc = v.placement().schematic;
		for (int k = 0; k < sc.solid.length; k++) {
			byte st = v.status(k);
			// Positions with status 3 or 4 are not counted toward the stage.
			if (st == 4 || st == 3) continue;
			int pid = sc.data[sc.solid[k]];
			// Palette id 0, ids outside the palette and null entries contribute nothing.
			if (pid <= 0 || pid >= sc.palette.length || sc.palette[pid] == null) continue;
			class_1792 it = Materials.item(sc.palette[pid]);
			if (it == null || it == class_1802.field_8162) continue;
			long n = need.getOrDefault(it, 0L) + 1;
			long extra = n - have.getOrDefault(it, 0L);
			// At least 1, so the modulo below never divides by zero.
			int max = Math.max(1, new class_1799(it).method_7914());
			// A new stack starts at extra 1, max+1, 2·max+1, and so on. With max 64 and 10 owned,
			// the 11th and 75th units each open a stack. The break ends the whole walk, so later
			// items get no stage.
			if (extra > 0 && (extra - 1) % max == 0) { // erste Einheit eines neuen Stacks über dem Vorrat
				if (stacks + 1 > budget) { break; }
				stacks++;
			}
			need.put(it, n);
		}
		return need;
	}

	/** Inventar voll, aber es werden noch Items gebraucht: einen Stack, der nicht
	 *  mehr gebraucht wird, in die offene Kiste legen.
	 *  Nie Werkzeug, nie ein Füll-Block oder anderes Zubehör aus der Liste. */
	private static boolean makeRoom(class_310 mc, class_746 player,
			List<MaterialMath.Row<class_1792>> rows) {
		Set<class_1792> needed = new HashSet<>();
		for (var r : rows) if (r.remaining > 0) needed.add(r.key);
		for (class_1735 s : handler.field_7761) {
			if (!(s.field_7871 instanceof class_1661)) continue;
			// Inventory indices 9..35 only, so the hotbar (0..8) is never dumped.
			if (s.method_34266() < 9 || s.method_34266() >= 36) continue; // nur Hauptinventar
			class_1799 st = s.method_7677();
			// Empty slots and items still listed with remaining > 0 stay.
			if (st.method_7960() || needed.contains(st.method_7909())) continue;
			if (st.method_7963() || st.method_57826(class_9334.field_50075)) continue; // Werkzeug
			if (st.method_57826(class_9334.field_54196)) continue;
			String id = st.method_7909().toString();
			// This is a substring match on the item's string form. For example, "_bed" covers
			// every bed and "bucket" every bucket item.
			if (id.matches(".*(dirt|cobblestone|netherrack|cobbled_deepslate|torch|totem|shulker_box"
					+ "|ender_pearl|bucket|firework|arrow|_bed|scaffolding|elytra).*")) continue;
			int t = tried.getOrDefault(s.field_7874, 0);
			// Each inventory slot is dumped at most once per session.
			if (t >= 1) continue;
			tried.put(s.field_7874, t + 1);
			mc.field_1761.method_2906(handler.field_7763, s.field_7874, 0,
				class_1713.field_7794, player);
			clicks++;
			dumped++;
			nextTick = tick + 2;
			status = "Platz schaffen: " + st.method_7964().getString() + " in die Kiste";
			return true;
		}
		return false;
	}

	/** Pro Item die niedrigste Schicht, in der es noch gebraucht wird. Geholt wird
	 *  schichtgenau: erst was die unterste Ebene braucht, dann weiter nach oben. */
	private static Map<class_1792, Integer> computeNextNeed() {
		Map<class_1792, Integer> out = new HashMap<>();
		BuildVerifier v = SchematicManager.verifier();
		if (v == null) return out;
		Schematic sc = v.placement().schematic;
		// Indexed by palette id. Integer.MAX_VALUE marks an id with no open position.
		int[] minY = new int[sc.palette.length];
		Arrays.fill(minY, Integer.MAX_VALUE);
		for (int k = 0; k < sc.solid.length; k++) {
			byte st = v.status(k);
			if (st == 4 || st == 3) continue;
			int idx = sc.solid[k], pid = sc.data[idx], y = sc.y(idx);
			// The pid bounds check protects minY from data values outside the palette.
			if (pid > 0 && pid < minY.length && y < minY[pid]) minY[pid] = y;
		}
		for (int pid = 1; pid < minY.length; pid++) {
			if (minY[pid] == Integer.MAX_VALUE || sc.palette[pid] == null) continue;
			class_1792 it = Materials.item(sc.palette[pid]);
			// Several palette entries can map to one item; the lowest layer among them wins.
			if (it != null) out.merge(it, minY[pid], Math::min);
		}
		return out;
	}

	private static boolean anyRoom(class_1661 inv) {
		for (int i = 0; i < 36; i++) if (inv.method_5438(i).method_7960()) return true;
		return false;
	}

	/**
	 * There is room for an item when some slot is empty or holds a partial stack of that same
	 * item.
	 */
	private static boolean hasRoom(class_1661 inv, class_1792 item) {
		for (int i = 0; i < 36; i++) {
			class_1799 st = inv.method_5438(i);
			if (st.method_7960()) return true;
			if (st.method_31574(item) && st.method_7947() < st.method_7914()) return true;
		}
		return false;
	}
}
