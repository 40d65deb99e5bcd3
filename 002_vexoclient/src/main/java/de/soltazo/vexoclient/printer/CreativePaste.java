package de.soltazo.vexoclient.printer;

import de.soltazo.vexoclient.module.SchematicModule;
import de.soltazo.vexoclient.schematic.Placement;
import de.soltazo.vexoclient.schematic.SchematicManager;

import java.util.ArrayList;

import net.minecraft.class_1132;
import net.minecraft.class_2259;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_638;

/**
 * Creative-only instant paste: either sends the server an exact
 * {@code /setblock} per block, or — in singleplayer — applies the states
 * straight to the integrated server world from its own thread. On servers
 * the command path needs {@code /setblock} permission and sends a limited
 * number of commands per tick.
 */
public final class CreativePaste {
	/**
	 * Direct world writes are cheap, so singleplayer takes far more blocks per tick than the
	 * command path.
	 */
	private static final int SP_PER_TICK = 8192;    // per tick, singleplayer

	private static boolean active;
	private static boolean commands;
	private static Placement placement;
	private static int cursor, placed, skippedUnloaded;
	private static class_638 level;

	private CreativePaste() {}

	public static boolean active() { return active; }

	/** Creative and either singleplayer or with the server allowing
	 *  {@code /setblock}. */
	public static boolean possible(class_310 mc) {
		// Creative mode is required. Then either an integrated server exists, or the command tree
		// offers setblock.
		return mc.field_1724 != null && mc.field_1724.method_68878()
			&& (mc.method_1576() != null || canSetblock(mc));
	}

	private static boolean canSetblock(class_310 mc) {
		try {
			// Any failure while reading the command tree counts as "no permission".
			return mc.method_1562() != null
				&& mc.method_1562().method_2886().getRoot().getChild("setblock") != null;
		} catch (Throwable t) {
			return false;
		}
	}

	/** Starts the paste from block 0; false when impossible. */
	public static boolean start(class_310 mc) {
		Placement pl = SchematicManager.placement();
		if (pl == null || mc.field_1724 == null || mc.field_1687 == null) {
			SchematicManager.info("Kreativ-Paste: erst einen Bauplan laden");
			return false;
		}
		if (!possible(mc)) return false;
		placement = pl;
		level = mc.field_1687;
		// Without an integrated server, the paste goes through commands.
		commands = mc.method_1576() == null;
		cursor = 0;
		placed = 0;
		skippedUnloaded = 0;
		active = true;
		SchematicManager.info(commands
			? "Kreativ-Paste gestartet (/setblock)" : "Kreativ-Paste gestartet");
		return true;
	}

	public static void stop() {
		if (active) {
			active = false;
			SchematicManager.info("Kreativ-Paste gestoppt (" + placed + " Blöcke gesetzt)");
		}
	}

	/** Blöcke pro Tick — im Befehls-Modus konfigurierbar. */
	private static int perTick() {
		SchematicModule m = SchematicManager.module();
		// The command rate comes from the module, rounded and at least 1. It is 32 when no module
		// exists.
		return commands ? Math.max(1, Math.round(m == null ? 32f : m.printerPasteRate)) : SP_PER_TICK;
	}

	/** Called from the client tick while active. */
	public static void tick(class_310 mc) {
		if (!active) return;
		// A world change, a replaced placement or leaving creative ends the paste.
		if (mc.field_1724 == null || mc.field_1687 != level
				|| SchematicManager.placement() != placement
				|| !mc.field_1724.method_68878()) {
			stop();
			return;
		}
		int[] solid = placement.schematic.solid;
		int budget = perTick();
		// Caps how many entries are examined per tick. For example, 32 blocks per tick allow 2048
		// scanned entries.
		int scan = budget * 64;          // skipping air/unloaded stays cheap
		class_2338.class_2339 p = new class_2338.class_2339();
		int n = 0;
		ArrayList<class_2338> posList = commands ? null : new ArrayList<>();
		ArrayList<class_2680> stateList = commands ? null : new ArrayList<>();
		while (cursor < solid.length && n < budget && scan-- > 0) {
			// cursor advances for skipped entries too. Unloaded targets are therefore not
			// revisited in this run, only counted.
			int idx = solid[cursor++];
			class_2680 target = placement.target(idx);
			if (target == null || target.method_26215()) continue;
			placement.world(idx, p);
			// Targets that already hold the wanted state are skipped and do not use the budget.
			if (level.method_31606(p) || level.method_8320(p) == target) continue;
			if (commands) {
				// only targets in chunks the client has loaded; the rest is counted
				if (!level.method_2935()
					.method_12123(p.method_10263() >> 4, p.method_10260() >> 4)) {
					skippedUnloaded++;
					continue;
				}
				mc.method_1562().method_45730("setblock " + p.method_10263() + " "
					+ p.method_10264() + " " + p.method_10260() + " "
					+ class_2259.method_9685(target));
			} else {
				// p is reused for every entry, so the list keeps what method_10062 returns rather
				// than p itself.
				posList.add(p.method_10062());
				stateList.add(target);
			}
			n++;
			placed++;
		}
		if (!commands && !posList.isEmpty()) {
			class_1132 server = mc.method_1576();
			if (server == null) { stop(); return; }
			class_3218 sl = server.method_3847(level.method_27983());
			// Writes run later on the server's own thread. The lists are created fresh each tick,
			// so nothing changes them afterwards.
			if (sl != null) server.execute(() -> {
				for (int i = 0; i < posList.size(); i++)
					sl.method_8652(posList.get(i), stateList.get(i), 18);
			});
		}
		// active is cleared directly, so the finish message replaces the "gestoppt" one from
		// stop().
		if (cursor >= solid.length) {
			active = false;
			SchematicManager.info("Kreativ-Paste fertig: " + placed + " Blöcke gesetzt"
				+ (skippedUnloaded > 0
				? ", " + skippedUnloaded + " nicht geladen (näher heran und nochmal starten)" : ""));
		}
	}
}
