/*
 * Runs a tick-driven state machine, all in static fields, that walks to known chests, takes items
 * until the inventory holds a target count, and optionally carries list items to a collection
 * chest. fetch and fetchList queue Jobs and call begin; tick must then be called every client tick
 * to move through WALK, OPEN, WAIT, TAKE and CLOSE, with next() choosing the job and nearest chest
 * from ChestIndex, skipping chests in tried. When the queue is empty, finish either ends or runs
 * the DEPOSIT_ steps to the list's chest. stop resets everything and closes a container only in
 * steps where one of ours may be open.
 */
package de.soltazo.vexoclient.inventory;

import de.soltazo.vexoclient.api.Products;
import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.module.ModuleManager;
import de.soltazo.vexoclient.printer.Navigator;
import de.soltazo.vexoclient.printer.PrinterPermission;
import de.soltazo.vexoclient.schematic.ChestSelection;
import de.soltazo.vexoclient.schematic.SchematicManager;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_465;
import net.minecraft.class_490;
import net.minecraft.class_746;

/**
 * Sucht Sachen in den Kisten in der Naehe und holt sie ins Inventar - und packt sie, wenn eine Sammel-Kiste
 * eingestellt ist, wo sie hingehoeren.
 */
public final class AutoFetch {

	/**
	 * Compared squared (16) with the distance from the player's eye to the chest's block centre in
	 * inReach.
	 */
	private static final double REACH = 4.0;

	private AutoFetch() {
	}

	/**
	 * target is the absolute inventory count at which the job is done, not the amount still to
	 * fetch.
	 */
	private record Job(class_1792 item, int target) {
	}

	private enum Step {
		IDLE,
		WALK,
		OPEN,
		WAIT,
		TAKE,
		CLOSE,
		DEPOSIT_WALK,
		DEPOSIT_OPEN,
		DEPOSIT_WAIT,
		DEPOSIT_PUT
	}

	private static final Deque<Job> jobs = new ArrayDeque<>();
	/**
	 * Packed positions of chests ruled out for the current job; cleared when next() takes a new
	 * job and in begin.
	 */
	private static final Set<Long> tried = new HashSet<>();
	private static final Navigator nav = new Navigator();

	private static Step step = Step.IDLE;
	private static Job job;
	private static net.minecraft.class_2338 chest;
	private static FetchLists.FList list;
	private static long tick;
	private static long stepAt;
	/**
	 * Tick before which take or deposit must not click again, spacing clicks so the container can
	 * update.
	 */
	private static long nextClick;
	/**
	 * Click counter shared by take and deposit, reset only in begin; over 400 the run aborts.
	 */
	private static int clicks;
	private static String status = "";
	/**
	 * Number of jobs dropped because no known chest had the item, reported when the run ends.
	 */
	private static int missing;

	public static boolean running() {
		return step != Step.IDLE || !jobs.isEmpty();
	}

	public static String status() {
		return status;
	}

	/** Warum gerade nichts geht - oder null, wenn es geht. */
	public static String blockedReason(net.minecraft.class_310 mc) {
		// Checks product lock, module switch and server permission in that order and returns the
		// first failing reason; tick stops the run as soon as this is non-null.
		if (Products.locked("autofinder"))
			return "Auto-Finder: " + Products.lockText(Products.rule("autofinder"));
		if (!ModuleManager.AUTOFINDER.enabled)
			return "Im Mod-Menü „Auto-Finder“ einschalten";
		if (!PrinterPermission.allowed(mc))
			return "Auf diesem Server erst erlauben (Serverregeln beachten).";
		return null;
	}

	/** Holt "amount" von einem Item. */
	public static String fetch(net.minecraft.class_310 mc, class_1792 item, int amount) {
		String why = blockedReason(mc);
		if (why != null)
			return why;
		// Target adds to the current count, e.g. 10 held and amount 32 gives 42; amount 0 still
		// asks for one more (target 11).
		int have = mc.field_1724.method_31548().method_18861(item);
		jobs.add(new Job(item, have + Math.max(1, amount)));
		// Clearing the list means the run ends without a deposit trip, even if a list run was
		// under way.
		list = null;
		begin(mc);
		return "Hole " + amount + "x " + new class_1799(item).method_7964().getString() + " ...";
	}

	/** Sammelt eine ganze Liste und bringt alles, falls eingestellt, zur Sammel-Kiste. */
	public static String fetchList(net.minecraft.class_310 mc, FetchLists.FList l) {
		String why = blockedReason(mc);
		if (why != null)
			return why;
		// Replaces queued jobs; a job already in progress is not cleared and finishes first.
		jobs.clear();
		for (FetchLists.Row r : l.rows) {
			if (FetchLists.done(mc, l, r))
				continue;
			// was schon in der Sammel-Kiste liegt, muss nicht mehr geholt werden
			int inChest = l.hasChest(mc) ? ChestIndex.countAt(mc, l.chest, r.item) : 0;
			// Here the target is a plain inventory count: need 64 with 20 already in the
			// collection chest gives 44; if the chest holds more than needed the target is 0 and
			// next() drops the job at once.
			jobs.add(new Job(r.item, Math.max(0, r.need - inChest)));
		}
		if (jobs.isEmpty())
			return l.hasChest(mc) ? "Alles schon da" : "Alles schon im Inventar";
		list = l;
		begin(mc);
		return "Sammle " + jobs.size() + " Sachen für „" + l.name + "“ ...";
	}

	public static void stop(net.minecraft.class_310 mc, String why) {
		jobs.clear();
		job = null;
		nav.stop(mc);
		// Nur schliessen, wenn in diesem Schritt ein Container-Menue von uns offen sein kann.
		if ((step == Step.TAKE || step == Step.DEPOSIT_PUT || step == Step.WAIT || step == Step.DEPOSIT_WAIT)
				&& mc.field_1724 != null && mc.field_1755 instanceof class_465)
			mc.field_1724.method_7346();
		step = Step.IDLE;
		status = why;
		if (why != null && !why.isEmpty())
			VexoToasts.push(VexoToasts.Kind.INFO, "Auto-Finder", why);
	}

	/**
	 * Resets per-run counters; next() is only called when idle, otherwise the running machine
	 * reaches the new queue on its own when it next calls next().
	 */
	private static void begin(net.minecraft.class_310 mc) {
		tried.clear();
		missing = 0;
		clicks = 0;
		if (step == Step.IDLE)
			next(mc);
	}

	/**
	 * stepAt records when the step began, used for the 2-, 40- and 100-tick waits.
	 */
	private static void set(Step s) {
		step = s;
		stepAt = tick;
	}

	public static void tick(net.minecraft.class_310 mc) {
		// The counter advances even while idle, so timing stays consistent.
		tick++;
		if (step == Step.IDLE)
			return;
		class_746 p = mc.field_1724;
		// Missing player, world or interaction manager, or a dead player, ends the run with an
		// empty reason, so no toast is shown.
		if (p == null || mc.field_1687 == null || mc.field_1761 == null || !p.method_5805()) {
			stop(mc, "");
			return;
		}
		if (blockedReason(mc) != null) {
			stop(mc, blockedReason(mc));
			return;
		}
		// Der Spieler greift selbst ein, ob beim Holen oder beim Wegbringen: abbrechen statt mitlaufen.
		boolean walking = step == Step.WALK || step == Step.DEPOSIT_WALK;
		// Any of the three checked key bindings held during a walk step cancels the run.
		if (walking && (mc.field_1690.field_1881.method_1434() || mc.field_1690.field_1913.method_1434()
				|| mc.field_1690.field_1849.method_1434())) {
			stop(mc, "Abgebrochen (du bist selbst gelaufen)");
			return;
		}
		switch (step) {
			case WALK, DEPOSIT_WALK -> {
				// Even when already in reach it waits over 2 ticks in the step and until the
				// player is on the ground before clicking.
				if (p.method_24828() && inReach(p, chest) && tick - stepAt > 2) {
					nav.stop(mc);
					set(step == Step.WALK ? Step.OPEN : Step.DEPOSIT_OPEN);
				} else if (nav.tick(mc)) {
					// On a navigation end without reach, a fetch marks the chest tried and picks
					// another; a deposit has only one chest, so it stops.
					if (!nav.failed() && inReach(p, chest))
						set(step == Step.WALK ? Step.OPEN : Step.DEPOSIT_OPEN);
					else if (step == Step.DEPOSIT_WALK)
						stop(mc, "Kein Weg zur Sammel-Kiste");
					else {
						tried.add(chest.method_10063());
						next(mc);
					}
				}
			}
			case OPEN, DEPOSIT_OPEN -> {
				// Any open screen other than a class_490 blocks the click; the step waits up to
				// 100 ticks for it to close.
				if (mc.field_1755 != null && !(mc.field_1755 instanceof class_490)) {
					// Never clicks a chest while another screen is open (the player's own inventory,
					// where the chest finder returns to, is no container); after 100 ticks it gives up.
					if (tick - stepAt > 100)
						stop(mc, "Erst das offene Menü schließen");
					return;
				}
				class_243 cc = class_243.method_24953(chest);
				class_243 eye = p.method_33571();
				// Welche Seite der Kiste dem Spieler zugewandt ist
				class_2350 side = class_2350.method_10142(eye.field_1352 - cc.field_1352,
						eye.field_1351 - cc.field_1351, eye.field_1350 - cc.field_1350);
				// Yaw is atan2(dz, dx) in degrees minus 90 and pitch is the negated angle of
				// height over horizontal distance; 57.2957... converts radians to degrees.
				// Example: chest straight along +z (dx 0, dz 1) gives 90 − 90 = yaw 0; a chest 1
				// up at horizontal distance 1 gives pitch −45.
				double dx = cc.field_1352 - eye.field_1352;
				double dy = cc.field_1351 - eye.field_1351;
				double dz = cc.field_1350 - eye.field_1350;
				p.method_36456((float) (class_3532.method_15349(dz, dx) * 57.29577951308232) - 90f);
				p.method_36457((float) -(class_3532.method_15349(dy, Math.sqrt(dx * dx + dz * dz)) * 57.29577951308232));
				// Treffpunkt in der Mitte dieser Seitenflaeche
				class_243 hit = cc.method_1031(side.method_10148() * 0.5, side.method_10164() * 0.5,
						side.method_10165() * 0.5);
				// The hit is the centre plus half the face normal, e.g. side up gives the middle
				// of the top face, and it names the chest position and that side.
				class_1269 r = mc.field_1761.method_2896(p, class_1268.field_5808,
						new class_3965(hit, side, chest, false));
				// The step moves to WAIT whatever the result; a refused click is caught by the
				// 40-tick wait timeout.
				if (r.method_23665())
					p.method_6104(class_1268.field_5808);
				set(step == Step.OPEN ? Step.WAIT : Step.DEPOSIT_WAIT);
			}
			case WAIT, DEPOSIT_WAIT -> {
				// Only a handled screen whose handler ChestSelection accepts as a container
				// counts; the first click then waits 2 ticks.
				if (mc.field_1755 instanceof class_465<?> hs && ChestSelection.isContainer(hs.method_17577())) {
					set(step == Step.WAIT ? Step.TAKE : Step.DEPOSIT_PUT);
					nextClick = tick + 2;
				} else if (tick - stepAt > 40) {
					if (step == Step.DEPOSIT_WAIT)
						stop(mc, "Sammel-Kiste ging nicht auf");
					else {
						tried.add(chest.method_10063());
						next(mc);
					}
				}
			}
			case TAKE -> take(mc, p);
			// Closes the container if still open, then after more than one tick hands over to
			// next().
			case CLOSE -> {
				if (mc.field_1755 instanceof class_465)
					p.method_7346();
				if (tick - stepAt > 1)
					next(mc);
			}
			case DEPOSIT_PUT -> deposit(mc, p);
			default -> {
			}
		}
	}

	private static boolean inReach(class_746 p, class_2338 pos) {
		return net.minecraft.class_243.method_24953(pos).method_1025(p.method_33571()) <= REACH * REACH;
	}

	/**
	 * Loops until a job has a reachable chest or the queue runs out; satisfied jobs and jobs with
	 * no known chest are dropped without leaving the loop.
	 */
	private static void next(net.minecraft.class_310 mc) {
		class_746 p = mc.field_1724;
		while (true) {
			if (job == null) {
				job = jobs.poll();
				// tried is only cleared when a new job starts, so chests ruled out stay excluded
				// for the rest of that job.
				tried.clear();
				if (job == null) {
					finish(mc);
					return;
				}
			}
			int have = p.method_31548().method_18861(job.item());
			if (have >= job.target()) {
				job = null;
				continue;
			}
			// The tried set and, if the list has one, the collection chest are passed to
			// ChestIndex.nearestWith.
			net.minecraft.class_2338 best = ChestIndex.nearestWith(mc, job.item(), tried,
					list != null && list.hasChest(mc) ? list.chest : null);
			if (best != null) {
				chest = best;
				status = "Hole " + new class_1799(job.item()).method_7964().getString() + " (" + have + "/"
						+ job.target() + ")";
				goTo(mc, Step.WALK, Step.OPEN);
				return;
			}
			// An unfound job is counted, announced with the missing amount (target − have), and
			// dropped.
			missing++;
			VexoToasts.push(VexoToasts.Kind.INFO, "Auto-Finder",
					new class_1799(job.item()).method_7964().getString() + ": "
							+ (job.target() - have) + " nicht gefunden (Kisten erst einmal öffnen, damit ich sie kenne)");
			job = null;
		}
	}

	/**
	 * Starts navigation toward chest, or jumps straight to the open step when already in reach;
	 * walk and open select the fetch or deposit variants.
	 */
	private static void goTo(net.minecraft.class_310 mc, Step walk, Step open) {
		class_746 p = mc.field_1724;
		if (inReach(p, chest)) {
			set(open);
			return;
		}
		net.minecraft.class_2338 target = chest;
		net.minecraft.class_243 cc = net.minecraft.class_243.method_24953(target);
		// Goal check: the standing block's eye point (block + 0.5, + 1.62, + 0.5) must be within
		// 3.4 blocks of the chest centre, tighter than REACH 4, so arriving passes inReach with
		// margin; e.g. an eye point 3.3 away passes both.
		double r2 = 3.4 * 3.4;
		if (nav.start(mc, s -> cc.method_1028(s.method_10263() + 0.5, s.method_10264() + 1.62, s.method_10260() + 0.5) <= r2, target))
			set(walk);
		else if (walk == Step.WALK) {
			tried.add(chest.method_10063());
			next(mc);
		} else
			stop(mc, "Kein Weg zur Sammel-Kiste");
	}

	// ------------------------------------------------------------------ Aufsammeln

	private static void take(net.minecraft.class_310 mc, class_746 p) {
		if (!(mc.field_1755 instanceof class_465<?> hs)) {
			set(Step.CLOSE);
			return;
		}
		if (tick < nextClick)
			return;
		// Solange noch etwas am Mauszeiger haengt, nicht weiterklicken.
		class_1703 h = hs.method_17577();
		// Waits while the cursor still holds a stack, so the next click doesn't drop or swap it.
		if (!h.method_34255().method_7960())
			return;
		class_1661 inv = p.method_31548();
		if (job == null || inv.method_18861(job.item()) >= job.target()) {
			job = null;
			set(Step.CLOSE);
			return;
		}
		if (!hasRoom(inv, job.item())) {
			stop(mc, "Inventar voll");
			return;
		}
		// Caps one run at 400 clicks so a container that never yields ends the loop.
		if (++clicks > 400) {
			stop(mc, "Abgebrochen: zu viele Klicks");
			return;
		}
		int want = job.target() - inv.method_18861(job.item());
		// Den Stapel mit der knappsten Menge nehmen, der den Auftrag voll deckt - sonst den groessten.
		class_1735 best = null;
		for (class_1735 s : h.field_7761) {
			if (s.field_7871 instanceof class_1661 || !s.method_7677().method_31574(job.item()))
				continue;
			// Prefers the smallest stack that covers want, else the largest. Example want 10:
			// stacks 5, 12, 64 → 12; want 20 with stacks 5, 12 → 12. Player inventory slots are
			// skipped.
			if (best == null
					|| (s.method_7677().method_7947() >= want && (best.method_7677().method_7947() < want
							|| s.method_7677().method_7947() < best.method_7677().method_7947()))
					|| (best.method_7677().method_7947() < want
							&& s.method_7677().method_7947() > best.method_7677().method_7947()))
				best = s;
		}
		if (best == null) {
			// Das Item ist in dieser Truhe nicht mehr - zur naechsten.
			tried.add(chest.method_10063());
			set(Step.CLOSE);
			return;
		}
		// Split only when the stack is at least twice want: want 5, stack 12 → takes half (6);
		// want 10, stack 12 → shift-clicks all 12.
		int n = best.method_7677().method_7947();
		// Stapel ist mindestens doppelt so gross wie noetig: nur die Haelfte nehmen und in einen freien Platz legen.
		if (n > want && n > 1 && n >= want * 2) {
			// Button 1 pickup takes half onto the cursor, which is then dropped into a free
			// inventory slot; with none free it is put back and the whole stack is shift-clicked.
			mc.field_1761.method_2906(h.field_7763, best.field_7874, 1, class_1713.field_7790, p);
			int back = firstFree(h, p);
			if (back >= 0)
				mc.field_1761.method_2906(h.field_7763, back, 0, class_1713.field_7790, p);
			else {
				mc.field_1761.method_2906(h.field_7763, best.field_7874, 0, class_1713.field_7790, p);
				mc.field_1761.method_2906(h.field_7763, best.field_7874, 0, class_1713.field_7794, p);
			}
			// Waits 3 ticks after a split versus 1 after a shift-click.
			nextClick = tick + 3;
			return;
		}
		// Ganzen Stapel per Shift-Klick ins Inventar.
		mc.field_1761.method_2906(h.field_7763, best.field_7874, 0, class_1713.field_7794, p);
		nextClick = tick + 1;
	}

	private static int firstFree(class_1703 h, class_746 p) {
		for (class_1735 s : h.field_7761) {
			// Only player inventory slots with index below 36 count; the handler's slot id is
			// returned, not the inventory index.
			if (s.field_7871 instanceof class_1661 && s.method_34266() < 36 && s.method_7677().method_7960())
				return s.field_7874;
		}
		return -1;
	}

	private static void finish(net.minecraft.class_310 mc) {
		// With a collection chest set, the run isn't over yet: it walks there and switches to the
		// deposit steps.
		if (list != null && list.hasChest(mc)) {
			chest = list.chest;
			status = "Bringe alles zur Sammel-Kiste ...";
			goTo(mc, Step.DEPOSIT_WALK, Step.DEPOSIT_OPEN);
			return;
		}
		step = Step.IDLE;
		status = missing > 0 ? "Fertig - " + missing + " Sachen nicht gefunden" : "Fertig: alles geholt";
		VexoToasts.push(VexoToasts.Kind.INFO, "Auto-Finder", status);
		list = null;
	}

	// ------------------------------------------------------------------ Einsortieren

	private static void deposit(net.minecraft.class_310 mc, class_746 p) {
		// A closed container or missing list ends the run instead of waiting.
		if (!(mc.field_1755 instanceof class_465<?> hs) || list == null) {
			stop(mc, "Sammel-Kiste geschlossen");
			return;
		}
		if (tick < nextClick)
			return;
		class_1703 h = hs.method_17577();
		for (class_1735 s : h.field_7761) {
			// Only inventory indices 9 to 35 are emptied, so the first nine slots keep their
			// items.
			if (s.field_7871 instanceof class_1661 && s.method_34266() >= 9 && s.method_34266() < 36
					&& !s.method_7677().method_7960()) {
				// nur Sachen in die Sammel-Kiste bringen, die auf der Liste stehen - der Rest bleibt im Inventar.
				boolean keep = false;
				for (FetchLists.Row r : list.rows) {
					if (s.method_7677().method_31574(r.item)) {
						keep = true;
						break;
					}
				}
				if (!keep)
					continue;
				// One shift-click per call, 2 ticks apart, and listed items only.
				mc.field_1761.method_2906(h.field_7763, s.field_7874, 0, class_1713.field_7794, p);
				nextClick = tick + 2;
				if (++clicks > 400) {
					stop(mc, "Abgebrochen: zu viele Klicks");
				}
				return;
			}
		}
		// nichts mehr passendes zum Einsortieren - weitere Auftraege abarbeiten, sonst fertig
		if (!jobs.isEmpty()) {
			set(Step.CLOSE);
			return;
		}
		// Reached when no jobs remain; if jobs were queued while depositing, CLOSE above passes
		// them to next() instead.
		p.method_7346();
		step = Step.IDLE;
		status = missing > 0 ? "In der Sammel-Kiste - " + missing + " Sachen nicht gefunden"
				: "Fertig: alles in der Sammel-Kiste";
		VexoToasts.push(VexoToasts.Kind.INFO, "Auto-Finder", status);
		list = null;
	}

	private static boolean hasRoom(class_1661 inv, class_1792 item) {
		// Room means one of the 36 inventory slots is empty or holds the same item below its max
		// stack size.
		for (int i = 0; i < 36; i++) {
			class_1799 st = inv.method_5438(i);
			if (st.method_7960() || (st.method_31574(item) && st.method_7947() < st.method_7914()))
				return true;
		}
		return false;
	}

	/** Setzt die Kiste, auf die man schaut, als Sammel-Kiste der Liste. */
	public static String setChestFromLook(net.minecraft.class_310 mc, FetchLists.FList l) {
		if (!(mc.field_1765 instanceof net.minecraft.class_3965 bh) || mc.field_1687 == null)
			return "Schau auf eine Kiste und drück dann den Knopf (oder nimm die Taste)";
		net.minecraft.class_2338 pos = bh.method_17777();
		// Only checks that the world returns a non-null object for that position; the dimension id
		// and world key are stored with the position.
		if (mc.field_1687.method_8321(pos) == null)
			return "Das ist keine Kiste";
		l.chest = pos.method_10062();
		l.chestDim = mc.field_1687.method_27983().method_29177().toString();
		l.chestWorld = SchematicManager.worldKey(mc);
		FetchLists.save();
		return "Sammel-Kiste: " + pos.method_23854();
	}
}
