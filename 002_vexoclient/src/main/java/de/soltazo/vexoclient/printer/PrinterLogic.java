package de.soltazo.vexoclient.printer;

import java.util.HashMap;
import java.util.Map;

/**
 * Pure building blocks of the printer's decision logic. Everything here has
 * no Minecraft dependencies.
 */
public final class PrinterLogic {
	public static final int MAX_MOVES_PER_TARGET = 3;
	public static final int MAX_HELPERS_PER_TARGET = 8;
	public static final int MAX_HELPERS = 512;
	public static final int MAX_PILLAR = 24;

	private PrinterLogic() {}

	public enum State { IDLE, RUNNING, PAUSED, DONE, STOPPED }

	/** Warum der Bot nicht weiterbaut; {@code text} ist die Meldung dazu. */
	public enum Reason {
		NONE(""),
		USER("Vom Spieler angehalten"),
		NO_MATERIAL("Material fehlt"),
		NOT_ALLOWED("Automatisches Bauen ist hier nicht freigegeben"),
		REJECTED("Der Server hat mehrere Platzierungen abgelehnt"),
		DAMAGE("Schaden erhalten"),
		WORLD_CHANGED("Welt gewechselt"),
		NO_SCHEMATIC("Kein Bauplan geladen"),
		NO_PATH("Restliche Blöcke nicht erreichbar"),
		FINISHED("Alles gebaut");

		public final String text;
		Reason(String text) { this.text = text; }
	}

	public static boolean canStart(State s) {
		// A new run may start from IDLE, STOPPED or DONE, but never while running or paused.
		return s == State.IDLE || s == State.STOPPED || s == State.DONE;
	}

	public static boolean canPause(State s) { return s == State.RUNNING; }

	public static boolean canResume(State s) { return s == State.PAUSED; }

	public static boolean canCancel(State s) { return s == State.RUNNING || s == State.PAUSED; }

	/** Welcher Zustand nach dem Anhalten gilt — Spieler, Material, Schaden und
	 *  Pfadproblem pausieren, „Alles gebaut" ist fertig, alles andere stoppt. */
	public static State stateFor(Reason r) {
		switch (r) {
			// NONE is not a stop reason; the bot keeps running.
			case NONE: return State.RUNNING;
			case USER: case NO_MATERIAL: case DAMAGE: case NO_PATH: return State.PAUSED;
			case FINISHED: return State.DONE;
			default: return State.STOPPED;
		}
	}

	/** Ticks zwischen zwei Platzierungen; begrenzt bleibt der Takt immer. */
	public static int intervalTicks(float blocksPerSecond) {
		// The rate is clamped to 0.5..10 blocks/s, then converted to ticks at 20 per second, never
		// below 2. Examples: 10 gives 2, 3 gives 7 (6.67 rounded), and 0.5 gives 40.
		float bps = Math.max(0.5f, Math.min(10.0f, blocksPerSecond));
		return Math.max(2, Math.round(20.0f / bps));
	}

	/** Hält den „nicht öfter als N Blöcke pro Sekunde"-Takt über alle
	 *  Phasen hinweg ein. */
	public static final class RateLimiter {
		private long nextTick;

		public boolean ready(long tick) { return tick >= nextTick; }

		/**
		 * At least one tick, so ready() is never true again in the same tick.
		 */
		public void used(long tick, int interval) { nextTick = tick + Math.max(1, interval); }

		public void reset() { nextTick = 0; }
	}

	/** Niedrigere Schicht zuerst, bei gleicher Schicht das nähere Ziel. */
	public static int order(int ay, double aDist2, int by, double bDist2) {
		if (ay != by) return Integer.compare(ay, by);
		return Double.compare(aDist2, bDist2);
	}

	// error feedback: a position is skipped after MAX_PER_POSITION failures,
	// and failed() reports true once MAX_IN_A_ROW placements failed in a row
	public static final class Failures {
		public static final int MAX_PER_POSITION = 2;
		public static final int MAX_IN_A_ROW = 5;

		private final Map<Long, Integer> perPos = new HashMap<>();
		private int inARow, total;

		public boolean failed(long pos) {
			// Each failure counts toward the position, the current streak and the total.
			perPos.merge(pos, 1, Integer::sum);
			inARow++;
			total++;
			return inARow >= MAX_IN_A_ROW;
		}

		/**
		 * A success resets only the streak; per-position counts stay until reset().
		 */
		public void succeeded() { inARow = 0; }

		public boolean skip(long pos) {
			Integer n = perPos.get(pos);
			return n != null && n >= MAX_PER_POSITION;
		}

		public int total() { return total; }

		public int skipped() {
			int n = 0;
			for (int v : perPos.values()) if (v >= MAX_PER_POSITION) n++;
			return n;
		}

		public void reset() { perPos.clear(); inARow = 0; total = 0; }
	}

	/** Bau-Ende vs. Weiterlaufen: das Muster ist fertig NUR wenn es komplett gesucht
	 *  wurde UND kein Block mehr offen ist. Sind nur noch nicht erreichbare
	 *  Restblöcke offen, geht es ohne Grund weiter, nicht „Alles gebaut". */
	public static Reason afterSearch(int placeable, int missingMaterial, int remainingTotal,
			boolean fullyChecked) {
		// A placeable block always wins. FINISHED needs a full search with nothing left. Missing
		// material is checked only after that.
		if (placeable > 0) return Reason.NONE;
		if (fullyChecked && remainingTotal == 0) return Reason.FINISHED; // wirklich leer
		if (missingMaterial > 0) return Reason.NO_MATERIAL;
		return Reason.NONE; // offene, aber nicht erreichbare/gerade unverlegbare Blöcke → weiter warten
	}

	public enum Phase {
		BUILD("Baut"),
		MOVE("Läuft zum nächsten Block"),
		PILLAR("Baut sich hoch"),
		DESCEND("Steigt ab"),
		RESTOCK("Holt Material aus einer Kiste"),
		CLEANUP("Räumt Hilfsblöcke weg");

		public final String text;

		Phase(String text) { this.text = text; }
	}

	/** Welche Aktion der nächste Tick ausführt. Reihenfolge: platzieren, fertig,
	 *  Hilfsblock, laufen, Material holen, dann die Gründe fürs Anhalten. */
	public enum Action { PLACE, HELPER, MOVE, RESTOCK, FINISH, NO_MATERIAL, NO_PATH, WAIT }

	public static Action decide(boolean placeable, boolean helperPossible, boolean moveTarget,
			boolean missingMaterial, boolean restockPossible, boolean finished,
			boolean skippedTargets) {
		// The checks run in priority order. FINISH comes before HELPER and MOVE, so no support
		// blocks or walking happen once finished.
		if (placeable) return Action.PLACE;
		if (finished) return Action.FINISH;
		if (helperPossible) return Action.HELPER;
		if (moveTarget) return Action.MOVE;
		if (missingMaterial && restockPossible) return Action.RESTOCK;
		if (missingMaterial) return Action.NO_MATERIAL;
		return skippedTargets ? Action.NO_PATH : Action.WAIT;
	}

	// support blocks in order of preference (see helperRank)
	public static final String[] HELPER_ITEMS = {
		"minecraft:dirt", "minecraft:coarse_dirt", "minecraft:netherrack",
		"minecraft:cobblestone", "minecraft:cobbled_deepslate", "minecraft:stone",
		"minecraft:andesite", "minecraft:diorite", "minecraft:granite", "minecraft:tuff",
		"minecraft:blackstone", "minecraft:end_stone",
		"minecraft:oak_planks", "minecraft:spruce_planks", "minecraft:birch_planks"
	};

	/** Helfer, die geliehen werden dürfen. */
	public static final String[] HELPER_LOAN_ITEMS = {
		"minecraft:dirt", "minecraft:netherrack", "minecraft:cobblestone",
		"minecraft:cobbled_deepslate", "minecraft:andesite", "minecraft:diorite",
		"minecraft:granite", "minecraft:end_stone", "minecraft:oak_planks",
		"minecraft:spruce_planks", "minecraft:birch_planks"
	};

	/** Die Stufen der Hilfsblock-Auswahl; ungültige Werte fallen auf
	 *  „Automatisch". */
	public static final String[] HELPER_CHOICES = {
		"Automatisch", "Erde", "Netherrack", "Bruchstein", "Bruch-Tiefenschiefer", "Stein",
		"Eichenbretter", "Block in der Hand"
	};

	/** Index der „Block in der Hand"-Stufe in {@link #HELPER_CHOICES}. */
	public static final int HELPER_HAND = 7;

	/** Id des Blocks in der Hand, den {@link #helperCandidates} für die
	 *  Stufe {@link #HELPER_HAND} liefert. */
	public static String handHelperId = "";

	/** Ids, die bei der gewählten Stufe versucht werden: 0 und ungültige
	 *  Werte = die gestaffelte Liste, eine feste Stufe
	 *  oder die Hand-Auswahl = genau dieser Block oder gar keiner. */
	public static String[] helperCandidates(int choice) {
		// The hand choice is checked first because HELPER_CHOICE_IDS holds null at that index. An
		// empty or null hand id yields an empty array.
		if (choice == HELPER_HAND)
			return handHelperId != null && !handHelperId.isEmpty()
				? new String[] { handHelperId } : new String[0];
		if (choice > 0 && choice < HELPER_CHOICE_IDS.length)
			return new String[] { HELPER_CHOICE_IDS[choice] };
		// Choice 0, negative and too large values all return the shared HELPER_ITEMS array itself.
		return HELPER_ITEMS;
	}

	/**
	 * Aligned by index with HELPER_CHOICES. Entry 0 (automatic) and entry 7 (hand) have no fixed
	 * id.
	 */
	private static final String[] HELPER_CHOICE_IDS = {
		null, "minecraft:dirt", "minecraft:netherrack", "minecraft:cobblestone",
		"minecraft:cobbled_deepslate", "minecraft:stone", "minecraft:oak_planks", null
	};

	/** Obergrenze fürs Turbo-Bauen in Blöcken pro Sekunde. */
	public static final float MAX_BOOST_BPS = 40.0f;

	/** Lower rank = preferred support block. */
	public static int helperRank(String id) {
		for (int i = 0; i < HELPER_ITEMS.length; i++)
			if (HELPER_ITEMS[i].equals(id)) return i;
		return -1; // not a support block
	}

	/** Taugt ein Hilfsblock-Kandidat? Nur wenn nach dem Restbedarf des Bauplans
	 *  noch etwas übrig bleibt; ein negativer Restbedarf zählt als keiner. */
	public static boolean helperUsable(long have, long need) {
		return have - Math.max(0L, need) > 0;
	}

	/** Yaw für eine Rotation 0..15 in 22,5°-Schritten, Rotation 0 = -180°. */
	public static float yawForRotation(int r) {
		// Only the low four bits count, so 16 behaves like 0. Examples: r = 4 gives -90° and r = 8
		// gives 0°.
		float yaw = (r & 15) * 22.5f - 180.0f;
		if (yaw < -180.0f) yaw += 360.0f;
		return yaw;
	}

	/** Umkehrung: welches {@link #yawForRotation} ein Yaw ergibt. */
	public static int rotationForYaw(float yaw) {
		// The yaw is rounded to the nearest 22.5° step. Examples: yaw 0 gives 8, and yaw 180 gives
		// 16, which wraps to 0.
		return Math.floorMod(Math.round((yaw + 180.0f) / 22.5f), 16);
	}

	/** Effektiver Bautakt: Grundtakt 0,5..10 Blöcke/s, mit Turbo mal Faktor
	 *  1..4, höchstens {@link #MAX_BOOST_BPS}. */
	public static float effectiveBps(float speed, boolean boost, float factor) {
		// Examples: speed 20 clamps to 10, and boost 4 then gives 40, the cap. Speed 5 with factor
		// 2 gives 10.
		float bps = Math.max(0.5f, Math.min(10.0f, speed));
		if (boost) bps *= Math.max(1.0f, Math.min(4.0f, factor));
		return Math.min(MAX_BOOST_BPS, bps);
	}

	/** Ticks zwischen zwei Platzierungen im Turbo: bis 10 Blöcke/s der
	 *  normale Takt, darüber jeder Tick. */
	public static int boostInterval(float bps) {
		// Up to 10 blocks/s, the normal interval applies, so never faster than every second tick.
		if (bps <= 10.0f) return PrinterLogic.intervalTicks(bps);
		return 1;
	}

	/** Blöcke pro Tick: bis 20 Blöcke/s einer, darüber entsprechend mehr. */
	public static int boostPerTick(float bps) {
		// Examples: 40 blocks/s gives 2 per tick, and 25 gives ceil(1.25) = 2.
		return bps <= 20.0f ? 1 : (int) Math.ceil(bps / 20.0f);
	}
}
