package de.soltazo.vexoclient.schematic;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.config.VexoPaths;
import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.module.ModuleManager;
import de.soltazo.vexoclient.module.SchematicModule;
import de.soltazo.vexoclient.printer.PrinterPermission;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1269;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_465;
import net.minecraft.class_638;

/** The client-side holder for schematics.
 *  Responsibilities: remember the last used block position from the Use
 *  hook (for chests where the screen handler cannot give us one), file
 *  discovery + metadata caching, the chest selection, persistence.
 *
 *  File scans and schematic loads run on a single background thread; the
 *  metadata scan skips files above a byte ceiling. */
public final class SchematicManager {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final String FILE = "vexoclient_schematics.json";
	private static final int MAX_RECENT = 8;
	/**
	 * 50331648 bytes is 48 × 1024 × 1024. Larger files get an error text instead of being parsed
	 * during the scan.
	 */
	private static final long MAX_INFO_BYTES = 50331648L;
	/**
	 * 4194304 is 2^22 blocks, for example 256 × 128 × 128. saveSelection rejects anything larger
	 * before allocating the state array.
	 */
	public static final int MAX_SAVE_VOLUME = 4194304;
	/** Single-threaded executor: rescans and loads never run at the same
	 *  time, and the file screen never blocks on them. */
	private static final ExecutorService IO = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "VexoClient-Bauplaene");
		// Daemon, so a queued scan or load never keeps the process alive on exit.
		t.setDaemon(true);
		return t;
	});

	/** One discovered schematic file plus cached facts. Name/size/blocks are
	 *  read in the background (not every frame); these fields are volatile. */
	public static final class FileEntry {
		public final Path path;
		public final String fileName;
		public final long bytes;
		public final long modified;
		public final boolean own; // true for the own folder, false for the profile folder
		public volatile String name, dims, format;
		public volatile int blocks = -1;
		public volatile String error;

		FileEntry(Path path, long bytes, long modified, boolean own) {
			this.path = path;
			this.fileName = path.getFileName().toString();
			this.bytes = bytes;
			this.modified = modified;
			this.own = own;
		}

		public boolean infoReady() {
			// blocks starts at -1, so an entry is ready once it was parsed or failed.
			return blocks >= 0 || error != null;
		}
	}

	/**
	 * Guarded by synchronized(files): the scan swaps its contents on the IO thread, and files()
	 * hands out a copy.
	 */
	private static final List<FileEntry> files = new ArrayList<>();
	/**
	 * Insertion-ordered, so the eviction loop in readInfo removes the earliest stored keys first
	 * and keeps at most 200.
	 */
	private static final Map<String, FileEntry> infoCache = new LinkedHashMap<>();
	private static volatile boolean scanning;

	// —— state of the loaded schematic ——————————
	private static Schematic schematic;
	private static Placement placement;
	private static BuildVerifier verifier;
	private static final MaterialList materials = new MaterialList();
	private static final List<ChestSelection> chests = new ArrayList<>();
	private static JsonObject savedChests = new JsonObject();
	private static String chestWorld = "";
	public static final int MAX_CHESTS = 16;

	private static volatile boolean loading;
	private static String loadingName = "";

	private static String status = "";
	private static boolean statusError;
	private static long statusAt;

	public static boolean visible = true;
	private static final List<String> recent = new ArrayList<>();
	private static JsonObject placements = new JsonObject();
	private static String lastFile = "";

	/** Window geometry + filters. */
	public static int winX = 10, winY = 40, winW = 230, winH = 170;
	public static int filter = 0;
	public static int sort = 1;
	public static int source = 0;
	public static boolean hud = false;
	public static boolean besideChest = true;
	public static String query = "";

	// —— layer browser ——————————————————————————————
	public static final String[] LAYER_MODES = {
			"Alle Ebenen", "Nur eine Ebene", "Bis zu einer Ebene", "Bis zu deiner Höhe"};
	/** Index of the player-synced mode in {@link #LAYER_MODES}. */
	public static final int LAYER_FOLLOW = 3;
	public static int layerMode;
	public static int layer;
	public static int layerKeyMode = 1;

	public static String layerText(Placement p) {
		String what = layerMode == 1 ? "Nur Ebene "
				: layerMode == 2 ? "Bis Ebene "
				: layerMode == LAYER_FOLLOW ? "Bis deine Höhe: Ebene "
				: "";
		// An unknown layerMode falls back to a clamped mode name. Otherwise the layer is shown
		// 1-based with its absolute height: layer 0 at origin y 64 reads "1/…  ·  Höhe 64".
		if (what.isEmpty() || p == null) return LAYER_MODES[Math.max(0, Math.min(LAYER_MODES.length - 1, layerMode))];
		return what + (layer + 1) + "/" + p.sizeY() + "  \u00b7  H\u00f6he " + (p.origin().method_10264() + layer);
	}

	// —— placement ——————————————————————————————
	public static boolean autoLayer = true;
	public static boolean placed;

	// —— region selection ———————————
	public static class_2338 corner1;
	public static class_2338 corner2;

	// —— last interacted block pos (set by the Use hook) ——————————
	private static class_2338 lastUsed;
	private static int chestSaveTicker;
	private static long lastUsedAt;
	private static int materialTicker;
	private static Object lastWorld;
	private static long lockHintAt;
	// Handler the open position was captured for; screens with a different
	// handler fall back to the recent use position.
	private static Object openHandler;
	private static class_2338 openPos;

	private SchematicManager() {
	}

	public static Path ownFolder() {
		return VexoPaths.shared().resolve("schematics");
	}

	public static Path profileFolder() {
		return FabricLoader.getInstance().getGameDir().resolve("schematics");
	}

	// —— lifecycle ————————————————————————————————
	public static void registerHooks() {
		load();
		// The Use capture: on the client, the player is using a block — the
		// chest the resulting screen belongs to sits at the hit position.
		UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
			// Only the client-side world records the position; the callback returns the same
			// result whether or not it records.
			if (world.method_8608()) {
				lastUsed = hit.method_17777().method_10062();
				lastUsedAt = System.currentTimeMillis();
			}
			return class_1269.field_5811;
		});
	}

	// —— status line ————————————————————————————————
	public static void info(String text) {
		status = text;
		statusError = false;
		statusAt = System.currentTimeMillis();
	}

	public static void error(String text) {
		status = text;
		statusError = true;
		statusAt = System.currentTimeMillis();
	}

	public static String status() {
		// A message expires 12 s after it was set.
		return System.currentTimeMillis() - statusAt < 12_000 ? status : "";
	}

	public static boolean statusError() {
		return statusError;
	}

	// —— file discovery (background scan, cached metadata) —————————
	public static List<FileEntry> files() {
		synchronized (files) {
			return new ArrayList<>(files);
		}
	}

	public static boolean scanning() {
		return scanning;
	}

	public static void rescan() {
		// The flag is checked and set on the calling thread. It is cleared before the info pass,
		// so a new scan can be queued while info reading continues; the single thread runs them
		// one after another.
		if (scanning) return;
		scanning = true;
		IO.execute(() -> {
			List<FileEntry> found = new ArrayList<>();
			try { Files.createDirectories(ownFolder()); }
			catch (IOException e) {
				VexoClient.LOGGER.warn("Bauplan-Ordner konnte nicht angelegt werden: {}", ownFolder(), e);
			}
			collect(ownFolder(), true, found);
				Path prof = profileFolder();
				// Without this check, a profile folder that resolves to the own folder would list
				// every file twice.
				if (!sameFolder(prof, ownFolder())) collect(prof, false, found);
			// The ROOT locale keeps the order independent of the system language.
			found.sort(Comparator.comparing(f -> f.fileName.toLowerCase(Locale.ROOT)));
			synchronized (files) {
				files.clear();
				files.addAll(found);
			}
			// Cleared before the info pass: the list is visible at once, and names and sizes
			// appear later through the volatile fields.
			scanning = false;
			// Then read the (cached where possible) info per new file.
			for (FileEntry f : found) readInfo(f);
		});
	}

	private static boolean sameFolder(Path a, Path b) {
		try {
			// Equal normalized absolute paths need no filesystem access. isSameFile is only asked
			// when both paths exist. Any IOException counts as different folders.
			return a.toAbsolutePath().normalize().equals(b.toAbsolutePath().normalize())
					|| Files.exists(a) && Files.exists(b) && Files.isSameFile(a, b);
		} catch (IOException e) {
			return false;
		}
	}

	/** Scan a folder *and its direct subfolders*. */
	private static void collect(Path dir, boolean own, List<FileEntry> out) {
		// Only one level of subfolders is read; deeper files are not found. An unreadable
		// subfolder is skipped without a log entry.
		if (!Files.isDirectory(dir)) return;
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
			for (Path p : ds) {
				if (Files.isDirectory(p)) {
					try (DirectoryStream<Path> sub = Files.newDirectoryStream(p)) {
						for (Path q : sub) add(q, own, out);
					} catch (IOException ignored) {
					}
				} else add(p, own, out);
			}
		} catch (IOException e) {
			VexoClient.LOGGER.warn("Bauplan-Ordner nicht lesbar: {}", dir, e);
		}
	}

	private static void add(Path p, boolean own, List<FileEntry> out) {
		// A file that vanishes between listing and reading its size or time is dropped.
		if (!Files.isRegularFile(p) || !SchematicIO.supported(p)) return;
		try {
			out.add(new FileEntry(p, Files.size(p), Files.getLastModifiedTime(p).toMillis(), own));
		} catch (IOException ignored) {
		}
	}

	/** Read name/dimensions/blocks in the background, reusing the metadata
	 *  cache (path+mtime key) and a byte ceiling so one big file can't stall
	 *  the scan. */
	private static void readInfo(FileEntry f) {
		// The modification time is part of the key, so an edited file gets a fresh key and is read
		// again. Its old key ages out of the cache.
		String key = f.path.toAbsolutePath() + "|" + f.modified;
		FileEntry cached;
		synchronized (infoCache) {
			cached = infoCache.get(key);
		}
		if (cached != null && cached.infoReady()) {
			f.name = cached.name;
			f.dims = cached.dims;
			f.blocks = cached.blocks;
			f.format = cached.format;
			f.error = cached.error;
			return;
		}
		// An over-size file gets an error and so counts as ready. It is cached like that and not
		// retried until its modification time changes.
		if (f.bytes > MAX_INFO_BYTES) {
			f.error = "Datei sehr groß - Infos erst nach dem Laden";
		} else {
			try {
				Schematic s = SchematicIO.load(f.path);
				f.name = s.name;
				f.dims = s.dimensions();
				f.format = s.format;
				f.blocks = s.blockCount();
			} catch (IOException | RuntimeException e) {
				// A SchematicException shows its own message; any other failure shows only the
				// exception class name.
				f.error = e instanceof SchematicIO.SchematicException se
						? se.getMessage() : "Nicht lesbar: " + e.getClass().getSimpleName();
			}
		}
		synchronized (infoCache) {
			infoCache.put(key, f);
			while (infoCache.size() > 200) // bounded
				infoCache.remove(infoCache.keySet().iterator().next());
		}
	}

	// —— loading / unloading ——————————————————————————
	public static boolean loading() {
		return loading;
	}

	public static String loadingName() {
		return loadingName;
	}

	/** Parse {@code file} on the background thread and activate it on the
	 *  main thread. */
	public static void load(Path file) {
		load(file, true);
	}

	/** @param explicit false for auto-restore after world change — then the
	 *  visibility flag stays untouched and no success toast is shown. */
	private static void load(Path file, boolean explicit) {
		// A second load while one is running is dropped, not queued.
		if (loading) return;
		loading = true;
		loadingName = file.getFileName().toString();
		class_310 mc = class_310.method_1551();
		// Parsing runs on the IO thread. Both the success and the failure paths go back through
		// mc.execute, so loading is reset and the shared state is changed only on the main thread.
		IO.execute(() -> {
			try {
				Schematic s = SchematicIO.load(file);
				mc.execute(() -> {
					loading = false;
					activate(mc, s, explicit);
				});
			} catch (IOException | RuntimeException e) {
				String msg = e instanceof SchematicIO.SchematicException se
						? se.getMessage()
						: "Bauplan konnte nicht geladen werden (" + e.getClass().getSimpleName() + ")";
				VexoClient.LOGGER.warn("Bauplan {} konnte nicht geladen werden", file, e);
				mc.execute(() -> {
					loading = false;
					error(msg);
				});
			}
		});
	}

	private static void activate(class_310 mc, Schematic s, boolean explicit) {
		String key = s.file.toAbsolutePath().toString();
		class_2338 origin = null;
		int rot = 0, mir = 0;
		boolean lock = false;
		JsonElement saved = placements.get(key);
		if (saved != null && saved.isJsonObject()) {
			JsonObject o = saved.getAsJsonObject();
			origin = new class_2338(intOf(o, "x", 0), intOf(o, "y", 0), intOf(o, "z", 0));
			rot = intOf(o, "rot", 0);
			mir = intOf(o, "mirror", 0);
			lock = o.has("locked") && o.get("locked").getAsBoolean();
		}
		// placed is true only when a saved placement exists. Otherwise the front-of-player origin
		// is used and the "steht vor dir" hint is shown.
		placed = origin != null;
		if (origin == null) {
			// No known position ⇒ the schematic stands in front of the player
			// (saved below).
			origin = mc.field_1724 != null
					? frontOrigin(mc, s.sizeX, s.sizeZ)
					: class_2338.field_10980;
		}
		schematic = s;
		placement = new Placement(s, origin, rot, mir);
		placement.setLocked(lock);
		if (saved == null) savePlacement();
		verifier = new BuildVerifier(placement);
		verifier.setIgnoreProperties(module().ignoreProperties);
		materials.update(mc, verifier, chests, source);
		layer = Math.min(layer, s.sizeY - 1);
		lastFile = key;
		// Move to front without duplicates, then trim to MAX_RECENT.
		recent.remove(key);
		recent.add(0, key);
		while (recent.size() > MAX_RECENT) recent.remove(recent.size() - 1);
		if (explicit) {
			visible = true;
			if (!module().enabled) module().setEnabled(mc, true);
		}
		savePlacement();
		save();
		info("Geladen: " + s.name + " (" + s.dimensions() + ", " + s.blockCount() + " Blöcke)");
		if (explicit) {
			VexoToasts.push(VexoToasts.Kind.SUCCESS, "Bauplan geladen",
					s.name + (placed ? "" : " \u2013 steht vor dir. Alt + Mausrad verschiebt ihn."));
		}
	}

	public static void unload() {
		if (schematic != null) savePlacement();
		schematic = null;
		placement = null;
		verifier = null;
		// Unloading is an explicit decision — a later world auto-restore must
		// not silently bring the blueprint back.
		lastFile = "";
		save();
		info("Bauplan entladen");
	}

	/** Auto-restore after world change; silent, and only while the module
	 *  is enabled. */
	private static void restoreLast(class_310 mc) {
		// Only when nothing is loaded or loading, a last file is remembered and the module is
		// enabled.
		if (schematic != null || loading || lastFile.isEmpty() || !module().enabled) return;
		try {
			Path p = Path.of(lastFile);
			if (Files.isRegularFile(p)) load(p, false);
		} catch (RuntimeException e) {
			// Path.of throws on a malformed stored string. Clearing lastFile stops it from being
			// retried on every world change.
			lastFile = "";
		}
	}

	// —— accessors ————————————————————————————————
	public static Schematic schematic() {
		return schematic;
	}

	public static Placement placement() {
		return placement;
	}

	public static BuildVerifier verifier() {
		return verifier;
	}

	public static MaterialList materials() {
		return materials;
	}

	public static List<String> recent() {
		return recent;
	}

	// —— Block ersetzen —————————————————————————
	/** Swap every {@code from} block in the schematic for a held {@code to}
	 *  and save the result as a sibling file instead of overwriting the
	 *  original. */
	public static String replaceBlock(class_310 mc, class_2248 from, class_2248 to) {
		Schematic s = schematic;
		if (s == null || placement == null) return "Kein Bauplan geladen";
		if (from == null || to == null || from == to) return "Gleicher Block";
		if (to.method_9564().method_26215()) return "Nimm einen Block in die Hand";

		// Cloned so the loaded schematic's palette stays unchanged if saving fails.
		class_2680[] pal = s.palette.clone();
		int changed = 0;
		// Index 0 is skipped. Below, values of 0 or less, out of range or with a null palette
		// entry all become air.
		for (int i = 1; i < pal.length; i++) {
			if (pal[i] == null || pal[i].method_26204() != from) continue;
			pal[i] = copyProps(pal[i], to.method_9564());
			changed++;
		}
		if (changed == 0) return "Dieser Block kommt im Bauplan nicht vor";

		class_2680 air = class_2246.field_10124.method_9564();
		class_2680[] states = new class_2680[s.data.length];
		for (int i = 0; i < states.length; i++) {
			int v = s.data[i];
			states[i] = v <= 0 || v >= pal.length || pal[v] == null ? air : pal[v];
		}
		// Strips an existing " (bearbeitet)" or " (bearbeitet N)" suffix, so a second edit of
		// "Haus (bearbeitet)" is named from "Haus" again and never becomes "Haus (bearbeitet)
		// (bearbeitet)".
		String base = s.name.replaceAll(" \\(bearbeitet( \\d+)?\\)$", "");
		String nm = base + " (bearbeitet)";
		Path file = ownFolder().resolve(SchematicIO.safeFileName(nm) + ".litematic");
		// "(bearbeitet)" again ⇒ keep numbering instead of overwriting.
		int n = 2;
		// The loop also stops when the candidate is the loaded file itself. Editing "Haus
		// (bearbeitet)" from the own folder strips to base "Haus", lands on its own path and
		// rewrites it in place. Only an unedited original is never overwritten.
		while (Files.exists(file) && !file.equals(s.file)) {
			nm = base + " (bearbeitet " + n + ")";
			file = ownFolder().resolve(SchematicIO.safeFileName(nm) + ".litematic");
			n++;
		}
		try {
			Files.createDirectories(file.getParent());
			SchematicIO.saveLitematic(file, nm, s.author, s.sizeX, s.sizeY, s.sizeZ, states);
		} catch (IOException e) {
			VexoClient.LOGGER.warn("Bauplan konnte nicht gespeichert werden", e);
			return "Speichern fehlgeschlagen";
		}
		// Placement carries over to the new file.
		JsonObject o = new JsonObject();
		class_2338 b = placement.origin();
		o.addProperty("x", b.method_10263());
		o.addProperty("y", b.method_10264());
		o.addProperty("z", b.method_10260());
		o.addProperty("rot", placement.rotation());
		o.addProperty("mirror", placement.mirror());
		o.addProperty("locked", placement.locked());
		placements.add(file.toAbsolutePath().toString(), o);
		// rescan and load both run on the single IO thread, so the scan is queued ahead of parsing
		// the new file. load is ignored while another load is still running.
		rescan();
		load(file, false);
		VexoToasts.push(VexoToasts.Kind.SUCCESS, "Block getauscht",
				from.method_9518().getString() + " \u2192 " + to.method_9518().getString()
				+ " \u00b7 gespeichert als \u201e" + nm + "\u201c");
		return null;
	}

	/** {@code to}, but with all compatible properties taken over from
	 *  {@code from}'s state (facing, half, …) — as far as the new state
	 *  supports them. */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private static class_2680 copyProps(class_2680 from, class_2680 to) {
		// Only properties the new block state also has are copied; the rest keep the new block's
		// defaults.
		for (class_2769 p : from.method_28501()) {
			if (!to.method_28498(p)) continue;
			to = (class_2680) to.method_11657(p, from.method_11654(p));
		}
		return to;
	}

	// —— placement ————————————————————————————————
	/** Called after a place/rotate/mirror/drag: persist + refresh marker. */
	public static void placementChanged() {
		// Set by the lock checks and consumed here. The lock toast shows at most once per 2.5 s,
		// however often moves are blocked.
		if (Placement.blockedAttempt) {
			Placement.blockedAttempt = false;
			long now = System.currentTimeMillis();
			if (now - lockHintAt > 2500) { // throttle
				lockHintAt = now;
				VexoToasts.push(VexoToasts.Kind.INFO, "Bauplan ist gesperrt",
						"Zum Verschieben erst entsperren (Schloss-Knopf).");
			}
		}
		if (placement != null) {
			placed = true; // any touch counts as placement
			// Rotation can change sizeY, so layer is clamped to 0..sizeY-1 after every change.
			layer = Math.max(0, Math.min(layer, placement.sizeY() - 1)); // rotation may shrink it
			savePlacement();
			save();
		}
	}

	/** Lock/unlock the current placement (saved per file). */
	public static void toggleLock() {
		if (placement == null) return;
		placement.setLocked(!placement.locked());
		savePlacement();
		save();
		VexoToasts.push(VexoToasts.Kind.INFO,
				placement.locked() ? "Bauplan gesperrt" : "Bauplan entsperrt",
				placement.locked() ? "Er bleibt jetzt fest an seinem Platz."
						: "Er lässt sich wieder verschieben und drehen.");
	}

	private static void savePlacement() {
		if (placement == null) return;
		JsonObject o = new JsonObject();
		class_2338 b = placement.origin();
		o.addProperty("x", b.method_10263());
		o.addProperty("y", b.method_10264());
		o.addProperty("z", b.method_10260());
		o.addProperty("rot", placement.rotation());
		o.addProperty("mirror", placement.mirror());
		o.addProperty("locked", placement.locked());
		placements.add(schematic.file.toAbsolutePath().toString(), o);
		// Bounded: drop the oldest entries.
		while (placements.size() > 100)
			placements.remove(placements.keySet().iterator().next());
	}

	/** Origin right in front of the player, depending on the facing — also
	 *  the default for a fresh blueprint. */
	static class_2338 frontOrigin(class_310 mc, int sx, int sz) {
		class_2338 me = mc.field_1724.method_24515();
		class_2350 f = mc.field_1724.method_5735();
		return switch (f) {
			// sx / 2 centres the width on the player: sx = 5 at x = 10 gives origin x 8. With sz =
			// 7 at z = 20, this case gives origin z 12. The next case gives z 22, and the x cases
			// mirror this.
			case field_11043 -> new class_2338(me.method_10263() - sx / 2, me.method_10264(), me.method_10260() - 1 - sz);
			case field_11035 -> new class_2338(me.method_10263() - sx / 2, me.method_10264(), me.method_10260() + 2);
			case field_11034 -> new class_2338(me.method_10263() + 2, me.method_10264(), me.method_10260() - sz / 2);
			default -> new class_2338(me.method_10263() - 1 - sx, me.method_10264(), me.method_10260() - sz / 2);
		};
	}

	/** Move the schematic in front of the player (keeps rotation/mirror). */
	public static void placeInFront(class_310 mc) {
		if (placement != null && mc.field_1724 != null) {
			if (placement.locked()) {
				Placement.blockedAttempt = true;
				placementChanged();
				return;
			}
			placement.setOrigin(frontOrigin(mc, placement.sizeX(), placement.sizeZ()));
			placementChanged();
			info("Bauplan steht jetzt vor dir");
		}
	}

	/** Move the schematic onto the player's feet (keeps rotation/mirror). */
	public static void moveToPlayer(class_310 mc) {
		if (placement != null && mc.field_1724 != null) {
			if (placement.locked()) {
				Placement.blockedAttempt = true;
				placementChanged();
				return;
			}
			placement.setOrigin(mc.field_1724.method_24515());
			placementChanged();
		}
	}

	/** Place the schematic where the crosshair meets a block. */
	public static boolean moveToLook(class_310 mc) {
		if (placement != null && mc.field_1765 instanceof class_3965 hit
				&& hit.method_17783() == class_239.class_240.field_1332) {
			if (placement.locked()) {
				Placement.blockedAttempt = true;
				placementChanged();
				return false;
			}
			// The origin is the neighbour on the hit face, so the schematic sits against the
			// clicked surface, not inside the clicked block.
			placement.setOrigin(hit.method_17777().method_10093(hit.method_17780()));
			placementChanged();
			return true;
		}
		return false;
	}

	// —— chests ————————————————————————————————
	public static List<ChestSelection> chests() {
		return chests;
	}

	public static int activeChests() {
		int n = 0;
		for (ChestSelection c : chests) if (c.enabled) n++;
		return n;
	}

	public static ChestSelection chestFor(class_465<?> screen) {
		class_2338 pos = posFor(screen);
		for (ChestSelection c : chests)
			if (c.is(pos, screen.method_17577())) return c;
		return null;
	}

	/** The last interacted block, but only while the interaction can still
	 *  be the case for the opened screen (GUI navigation ≠ new interaction). */
	private static class_2338 recentPos() {
		// A use older than 5 s is not trusted for the opened screen; null means the position is
		// unknown.
		return System.currentTimeMillis() - lastUsedAt < 5_000 ? lastUsed : null;
	}

	/** Position for a container screen: the one captured when its handler
	 *  was opened, otherwise the recent use position. */
	public static class_2338 posFor(class_465<?> screen) {
		// Compared by identity: only the exact handler captured in onContainerOpened gets openPos.
		// Any other screen falls back to the recent use position, which may be null.
		return screen.method_17577() == openHandler ? openPos : recentPos();
	}

	/** Explicitly set the last used block position. */
	public static void noteUsed(class_2338 pos) {
		lastUsed = pos.method_10062();
		lastUsedAt = System.currentTimeMillis();
	}

	/** Toggle a container screen among the selections (GUI button). */
	public static boolean toggleChest(class_310 mc, class_465<?> screen) {
		ChestSelection c = chestFor(screen);
		if (c != null) {
			removeChest(c);
			return false;
		}
		return addChest(mc, screen) != null;
	}

	/** Select a container screen. Re-adding a container that is already in
	 *  the list just reattaches it and re-enables it. */
	public static ChestSelection addChest(class_310 mc, class_465<?> screen) {
		if (!ChestSelection.isContainer(screen.method_17577())) {
			error("Das ist keine Kiste/kein Behälter mit Inventar");
			return null;
		}
		ChestSelection old = chestFor(screen);
		if (old != null) {
			// Re-adding an existing selection reuses it, so no duplicate is created and the limit
			// is not checked.
			old.reattach(screen.method_17577());
			old.enabled = true;
			return old;
		}
		if (chests.size() >= MAX_CHESTS) {
			error("Höchstens " + MAX_CHESTS + " Kisten - entferne zuerst eine");
			return null;
		}
		ChestSelection c = ChestSelection.capture(mc, screen, posFor(screen));
		chests.add(c);
		refreshMaterials();
		info("Kiste " + chests.size() + " gewählt: " + c.title + " (" + c.slots + " Slots)");
		VexoToasts.push(VexoToasts.Kind.SUCCESS, "Material-Kiste " + chests.size() + " gewählt",
				c.pos == null ? c.title + " (Position unbekannt - der Printer läuft nicht hin)" : c.label());
		saveChests();
		return c;
	}

	public static void removeChest(ChestSelection c) {
		if (chests.remove(c)) {
			info("Kiste entfernt: " + c.title);
			refreshMaterials();
			saveChests();
		}
	}

	/** Pause/resume one chest's contents without forgetting the pairing. */
	public static void setChestEnabled(ChestSelection c, boolean on) {
		c.enabled = on;
		refreshMaterials();
		saveChests();
	}

	public static void clearChests() {
		chests.clear();
		info("Kistenauswahl aufgehoben");
		refreshMaterials();
		saveChests();
	}

	/** A container screen opened — rebind our chests to the fresh handler. */
	public static void onContainerOpened(class_310 mc, class_465<?> screen) {
		if (!ChestSelection.isContainer(screen.method_17577())) return;
		class_2338 pos = recentPos();
		// A position is bound only the first time a handler is seen. Later calls for the same
		// handler keep it even after the 5-second use window in recentPos has expired.
		if (screen.method_17577() != openHandler) {
			openHandler = screen.method_17577();
			openPos = pos;
		}
		pos = openPos;
		if (pos == null) return;
		for (ChestSelection c : chests)
			if (c.pos != null && c.pos.equals(pos) && c.sameWorld(mc))
				c.reattach(screen.method_17577());
	}

	/** Per-server/world key under which chest selections are saved. */
	public static String worldKey(class_310 mc) {
		// Singleplayer is keyed by the save's level name, multiplayer by the server. An empty key
		// means chests are neither loaded nor saved for this world.
		if (mc.method_1576() != null)
			return "sp:" + mc.method_1576().method_27728().method_150();
		String s = PrinterPermission.server(mc);
		return s == null || s.isEmpty() ? "" : "mp:" + s;
	}

	private static void loadChests(class_310 mc) {
		chests.clear();
		chestWorld = worldKey(mc);
		JsonElement arr = chestWorld.isEmpty() ? null : savedChests.get(chestWorld);
		if (arr == null || !arr.isJsonArray()) return;
		for (JsonElement e : arr.getAsJsonArray()) {
			// Entries beyond MAX_CHESTS in the file are ignored.
			if (!e.isJsonObject() || chests.size() >= MAX_CHESTS) continue;
			ChestSelection c = ChestSelection.fromJson(e.getAsJsonObject());
			if (c != null) chests.add(c);
		}
	}

	/** Persist the pairings under the current world (called on world change
	 *  and when the set changes). */
	private static void saveChests() {
		if (chestWorld.isEmpty()) return;
		JsonArray arr = new JsonArray();
		for (ChestSelection c : chests)
			if (c.pos != null && c.dimension != null) arr.add(c.toJson());
		if (arr.isEmpty()) savedChests.remove(chestWorld);
		else savedChests.add(chestWorld, arr);
		save();
	}

	// —— region selection ————————————————————————————
	public static void setCorner(int which, class_2338 pos) {
		if (which == 1) corner1 = pos.method_10062();
		else corner2 = pos.method_10062();
	}

	public static int[] selectionSize() {
		return corner1 == null || corner2 == null ? null
				: new int[]{
				Math.abs(corner1.method_10263() - corner2.method_10263()) + 1,
				Math.abs(corner1.method_10264() - corner2.method_10264()) + 1,
				Math.abs(corner1.method_10260() - corner2.method_10260()) + 1};
	}

	/** Save the selected region as a .litematic into the own folder. */
	public static Path saveSelection(class_310 mc, String name) {
		return saveSelection(mc, name, false);
	}

	/** @param sponge false → Litematica (default), true → WorldEdit-Sponge. */
	public static Path saveSelection(class_310 mc, String name, boolean sponge) {
		class_638 w = mc.field_1687;
		int[] size = selectionSize();
		if (w == null || size == null) {
			error("Zuerst beide Ecken festlegen");
			return null;
		}
		// Multiplies in long so huge selections don't wrap: 2000 × 2000 × 2000 = 8,000,000,000,
		// past the int range, and is still rejected by the check below.
		long vol = (long) size[0] * size[1] * size[2];
		if (vol > MAX_SAVE_VOLUME) {
			error("Bereich ist zu groß (" + vol + " Blöcke, erlaubt: " + MAX_SAVE_VOLUME + ")");
			return null;
		}
		int minX = Math.min(corner1.method_10263(), corner2.method_10263());
		int minY = Math.min(corner1.method_10264(), corner2.method_10264());
		int minZ = Math.min(corner1.method_10260(), corner2.method_10260());
		// The int cast cannot truncate, because vol was just checked to be at most
		// MAX_SAVE_VOLUME.
		class_2680[] states = new class_2680[(int) vol];
		class_2338.class_2339 p = new class_2338.class_2339();
		int i = 0;
		// Fills states with x fastest, then z, then y, so index = x + sizeX * (z + sizeZ * y). For
		// a 3×2×4 (x×y×z) region, cell (1,1,2) lands at 1 + 3 * (2 + 4 * 1) = 19.
		for (int y = 0; y < size[1]; y++)
			for (int z = 0; z < size[2]; z++)
				for (int x = 0; x < size[0]; x++) {
					p.method_10103(minX + x, minY + y, minZ + z);
					// One unloaded cell aborts the whole save, and no file is written.
					if (!w.method_8477(p)) {
						error("Ein Teil des Bereichs ist nicht geladen - näher herangehen");
						return null;
					}
					states[i++] = w.method_8320(p);
				}
		String clean = SchematicIO.safeFileName(name);
		String ext = sponge ? ".schem" : ".litematic";
		Path file = ownFolder().resolve(clean + ext);
		int n = 2;
		while (Files.exists(file)) {
			file = ownFolder().resolve(clean + " (" + n + ")" + ext);
			n++;
		}
		// With no session, the author is left empty.
		String author = mc.method_1548() == null ? "" : mc.method_1548().method_1676();
		try {
			// Name stored inside the file: trimmed, at most 64 characters.
			String shown = name == null || name.isBlank() ? clean : name.trim();
			String nm = shown.length() > 64 ? shown.substring(0, 64) : shown;
			if (sponge)
				SchematicIO.saveSponge(file, nm, author, size[0], size[1], size[2], states);
			else
				SchematicIO.saveLitematic(file, nm, author, size[0], size[1], size[2], states);
		} catch (IOException e) {
			VexoClient.LOGGER.warn("Bauplan konnte nicht gespeichert werden", e);
			error("Speichern fehlgeschlagen: " + e.getMessage());
			return null;
		}
		info("Gespeichert: " + file.getFileName());
		rescan();
		return file;
	}

	// —— import from an external path —————————————————————
	/** Copy an external .litematic/.schem/.nbt into the own folder
	 *  (validated before copying — a wrong path never lands in the list). */
	public static Path importFile(String rawPath) {
		String s = rawPath == null ? "" : rawPath.trim();
		// Strips one pair of surrounding quotes, as pasted from a file manager's "copy as path".
		if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\""))
			s = s.substring(1, s.length() - 1);
		if (s.isEmpty()) {
			error("Bitte den Pfad zur Datei eingeben (z. B. C:\\Users\\...\\haus.litematic)");
			return null;
		}
		Path src;
		try { src = Path.of(s); }
		catch (RuntimeException e) { error("Ungültiger Pfad"); return null; }
		if (!Files.isRegularFile(src)) {
			error("Datei nicht gefunden: " + src.getFileName());
			return null;
		}
		if (!SchematicIO.supported(src)) {
			error("Nur .litematic, .schem oder .nbt");
			return null;
		}
		try {
			// The parsed result is discarded; only whether parsing succeeds matters.
			SchematicIO.load(src); // validate before it lands in the library
		} catch (IOException | RuntimeException e) {
			error("Datei ist kein gültiger Bauplan: " + e.getMessage());
			return null;
		}
		try {
			Files.createDirectories(ownFolder());
			Path target = ownFolder().resolve(src.getFileName().toString());
			// Original stem without the extension; the rest of the file name
			// is kept as the extension for numbered copies.
			String base = SchematicIO.baseName(src);
			// If baseName returns "haus" for "haus.litematic", ext is ".litematic" and copies
			// become "haus (2).litematic", "haus (3).litematic" and so on.
			String ext = src.getFileName().toString().substring(base.length());
			int n = 2;
			while (Files.exists(target)) {
				target = ownFolder().resolve(base + " (" + n + ")" + ext);
				n++;
			}
			// Without a replace option, copy fails with IOException if the target appears in the
			// meantime, and this is reported as an import error.
			Files.copy(src, target);
			info("Importiert: " + target.getFileName());
			rescan();
			return target;
		} catch (IOException e) {
			error("Import fehlgeschlagen: " + e.getMessage());
			return null;
		}
	}

	// —— delete ————————————————————————————————
	/** Delete a schematic file — only ever inside our folders. */
	public static boolean delete(FileEntry f) {
		// Normalized before the prefix test, so ".." segments are judged by where the path really
		// points.
		Path p = f.path.toAbsolutePath().normalize();
		boolean inside = p.startsWith(ownFolder().toAbsolutePath().normalize())
				|| p.startsWith(profileFolder().toAbsolutePath().normalize());
		if (!inside) {
			error("Diese Datei liegt nicht im Bauplan-Ordner");
			return false;
		}
		try {
			// unload writes the current placement and clears lastFile. The entry is then removed
			// from placements and recent before saving.
			if (schematic != null && schematic.file.toAbsolutePath().normalize().equals(p))
				unload();
			Files.deleteIfExists(p);
			placements.remove(p.toString());
			recent.remove(p.toString());
			save();
			info("Gelöscht: " + f.fileName);
			rescan();
			return true;
		} catch (IOException e) {
			error("Löschen fehlgeschlagen: " + e.getMessage());
			return false;
		}
	}

	// —— per-tick ————————————————————————————————
	public static SchematicModule module() {
		return ModuleManager.SCHEMATICS;
	}

	/** Client tick: world-change handling, chest refresh, throttled verify. */
	public static void tick(class_310 mc) {
		// Compared by identity: any new world object, including null on leaving, counts as a
		// change.
		if (mc.field_1687 != lastWorld) {
			lastWorld = mc.field_1687;
			// saveChests still needs the old chestWorld, so the old world's chests are written
			// before the key and the list are cleared. Leaving a world (field_1687 becomes null)
			// only saves and clears.
			if (!chestWorld.isEmpty()) {
				saveChests();
				chestWorld = "";
				chests.clear();
			}
			if (mc.field_1687 != null) {
				loadChests(mc);
				if (verifier != null) verifier.reset();
				restoreLast(mc);
			}
		}
		if (mc.field_1687 == null || verifier == null) return;
		SchematicModule m = module();
		if (!m.enabled) return;

		verifier.setIgnoreProperties(m.ignoreProperties);
		verifier.tick(mc.field_1687, m.checkSpeed());
			SchematicTools.tick(mc);

		// Look-targeted cell rechecks — cheap and confined to the crosshair
		// cell and its neighbour on the hit side.
		if (mc.field_1765 instanceof class_3965 hit
				&& hit.method_17783() == class_239.class_240.field_1332) {
			verifier.recheck(mc.field_1687, hit.method_17777());
			verifier.recheck(mc.field_1687, hit.method_17777().method_10093(hit.method_17780()));
		}
		// Chest refresh for the selections that are live.
		boolean changed = false;
		// Thanks to &&, refresh runs only for live selections; changed stays true once any one
		// reports a change.
		for (ChestSelection c : chests) changed |= c.live() && c.refresh(mc);
		// The counter advances only on ticks with a change, so chests are written once per 100
		// changing ticks, not every tick.
		if (changed && ++chestSaveTicker >= 100) {
			// Counts changed → persist, but only every 100 ticks with changes.
			chestSaveTicker = 0;
			saveChests();
		}
		// The material list is rebuilt every 5th tick.
		if (++materialTicker >= 5) {
			materialTicker = 0;
			materials.update(mc, verifier, chests, source);
		}
	}

	/** Recompute the material list after a state change. */
	public static void refreshMaterials() {
		if (verifier != null) materials.update(class_310.method_1551(), verifier, chests, source);
	}

	// —— ebenenweiser Blick ————————————————————————————————————————
	/** Whether a schematic y-layer is shown under the current layer mode. */
	public static boolean layerVisible(int localY) {
		return switch (layerMode) {
			// Mode 3 filters like mode 2; only the way layer gets set differs.
			case 1 -> localY == layer;
			case 2, 3 -> localY <= layer;
			default -> true;
		};
	}

	// —— persistence ——————————————————————————————
	private static int intOf(JsonObject o, String k, int def) {
		JsonElement e = o.get(k);
		try { return e != null && e.isJsonPrimitive() ? e.getAsInt() : def; }
		// A single malformed field falls back to its default instead of
		// failing the whole settings file.
		catch (RuntimeException ex) { return def; }
	}

	private static boolean boolOf(JsonObject o, String k, boolean def) {
		JsonElement e = o.get(k);
		return e != null && e.isJsonPrimitive() ? e.getAsBoolean() : def;
	}

	private static void load() {
		Path f = VexoPaths.read(FILE);
		if (!Files.exists(f)) return;
		// A failure partway leaves fields already read in place; later fields keep their current
		// values.
		try (Reader r = Files.newBufferedReader(f)) {
			JsonElement root = JsonParser.parseReader(r);
			if (!root.isJsonObject()) return;
			JsonObject o = root.getAsJsonObject();

			JsonElement last = o.get("last");
			lastFile = last != null && last.isJsonPrimitive() ? last.getAsString() : "";
			visible = boolOf(o, "visible", true);
			JsonElement rc = o.get("recent");
			recent.clear();
			if (rc != null && rc.isJsonArray())
				for (JsonElement e : rc.getAsJsonArray())
					if (e.isJsonPrimitive() && recent.size() < MAX_RECENT) recent.add(e.getAsString());
			JsonElement pl = o.get("placements");
			placements = pl != null && pl.isJsonObject() ? pl.getAsJsonObject() : new JsonObject();
			JsonElement w = o.get("window");
			if (w != null && w.isJsonObject()) {
				JsonObject wo = w.getAsJsonObject();
				winX = intOf(wo, "x", winX);
				winY = intOf(wo, "y", winY);
				winW = intOf(wo, "w", winW);
				winH = intOf(wo, "h", winH);
				// Out-of-range indices from the file are clamped: filter to 0–3, sort and source
				// to 0–2.
				filter = Math.max(0, Math.min(3, intOf(wo, "filter", filter)));
				sort = Math.max(0, Math.min(2, intOf(wo, "sort", sort)));
				source = Math.max(0, Math.min(2, intOf(wo, "source", source)));
				hud = boolOf(wo, "hud", hud);
				besideChest = boolOf(wo, "besideChest", besideChest);
			}
			JsonElement ch = o.get("chests");
			savedChests = ch != null && ch.isJsonObject() ? ch.getAsJsonObject() : new JsonObject();
				layerMode = Math.max(0, Math.min(LAYER_FOLLOW, intOf(o, "layerMode", 0)));
			// Only the lower bound is enforced here; activate and placementChanged clamp against
			// the schematic height.
			layer = Math.max(0, intOf(o, "layer", 0));
			// Default on when the key is missing; a saved `false` is kept.
			autoLayer = !o.has("autoLayer") || o.get("autoLayer").getAsBoolean();
		} catch (IOException | RuntimeException ex) {
			VexoClient.LOGGER.warn("{} konnte nicht gelesen werden - Standardwerte", FILE, ex);
		}
	}

	public static void save() {
		JsonObject o = new JsonObject();
		// load does not read the version field.
		o.addProperty("version", 1);
		o.addProperty("last", lastFile);
		o.addProperty("visible", visible);
		JsonArray rc = new JsonArray();
		for (String s : recent) rc.add(s);
		o.add("recent", rc);
		o.add("placements", placements);
		JsonObject w = new JsonObject();
		w.addProperty("x", winX);
		w.addProperty("y", winY);
		w.addProperty("w", winW);
		w.addProperty("h", winH);
		w.addProperty("filter", filter);
		w.addProperty("sort", sort);
		w.addProperty("source", source);
		w.addProperty("hud", hud);
		w.addProperty("besideChest", besideChest);
		o.add("window", w);
				o.addProperty("layerMode", layerMode);
				o.addProperty("layer", layer);
				o.addProperty("autoLayer", autoLayer);
		o.add("chests", savedChests);
		Path f = VexoPaths.file(FILE);
		try {
			Files.createDirectories(f.getParent());
			// Written to a temporary file and then moved over the target, so an interrupted write
			// leaves the previous file intact.
			Path tmp = f.resolveSibling(FILE + ".tmp");
			try (Writer wr = Files.newBufferedWriter(tmp)) {
				GSON.toJson(o, wr);
			}
			Files.move(tmp, f, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			VexoClient.LOGGER.warn("{} konnte nicht gespeichert werden", FILE, e);
		}
	}
}
