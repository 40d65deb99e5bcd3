/*
 * Lets the local client see chosen players as a living mob or not see them at all, keyed by
 * lower-cased player name and stored in blockuser.json. Commands mutate the TRANSFORM and HIDDEN
 * tables through load, change, save, and then refreshUuids, which maps the UUIDs in the current
 * player list onto mob ids for MobVoice. disguise builds one cached mob per transformed player
 * UUID and copies the player's state onto it on every call. tick drives periodic UUID refreshes
 * and dummy cleanup.
 */
package de.soltazo.vexoclient.blockuser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.soltazo.vexoclient.config.VexoPaths;
import de.soltazo.vexoclient.module.BlockUserModule;
import de.soltazo.vexoclient.module.ModuleManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3730;
import net.minecraft.class_4050;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_7923;

/**
 * BlockUser-Kern: verwandelt Spieler lokal in Mobs oder blendet sie aus.
 * Der Zustand wird in blockuser.json gespeichert.
 */
public final class BlockUser {

	/** spielername(lc) -> mob-id (minecraft:xyz) */
	private static final Map<String, String> TRANSFORM = new ConcurrentHashMap<>();
	/** unsichtbar pro Spieler (spielername(lc)) */
	private static final Set<String> HIDDEN = ConcurrentHashMap.newKeySet();
	/** cache uuid -> mob-id, aus der Spielerliste aufgebaut */
	static final Map<UUID, String> BY_UUID = new ConcurrentHashMap<>();

	/**
	 * One dummy mob per player UUID, with the mob id it was built from kept in DUMMY_KIND so a
	 * changed transform forces a rebuild.
	 */
	private static final Map<UUID, class_1297> DUMMIES = new HashMap<>();
	private static final Map<UUID, String> DUMMY_KIND = new HashMap<>();
	/**
	 * World the current dummies were created in; when the client world object changes, all dummies
	 * are dropped and rebuilt for the new world.
	 */
	private static class_638 dummyLevel;

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * Set before the first read, so load reads the file at most once unless scanPacks is called
	 * again.
	 */
	private static boolean loaded;

	private BlockUser() {
	}

	static BlockUserModule module() {
		return ModuleManager.BLOCK_USER;
	}

	/** normalisiert einen frei tippbaren Mob-Namen auf eine gültige ID, sonst null. */
	public static String mobId(String in) {
		if (in == null || in.isBlank()) {
			return null;
		}
		// Example: " Zombie " becomes "zombie", is parsed as "minecraft:zombie", and that string
		// is returned if the registry field_41177 knows it.
		String s = in.trim().toLowerCase(Locale.ROOT);
		class_2960 id = s.contains(":") ? class_2960.method_12829(s) : class_2960.method_12829("minecraft:" + s);
		if (id == null || !class_7923.field_41177.method_10250(id)) {
			return null;
		}
		class_1299<?> t = class_7923.field_41177.method_63535(id);
		// The type field_6097 is rejected even though it is registered, so it can never be chosen
		// as a disguise.
		if (t == class_1299.field_6097) {
			return null;
		}
		// nur lebende Entities taugen als Tarnung (Test nur möglich, wenn eine Welt geladen ist)
		class_310 mc = class_310.method_1551();
		// Without a loaded world no test instance can be created, so any registered type other
		// than field_6097 passes.
		if (mc.field_1687 != null) {
			class_1297 test = t.method_5883(mc.field_1687, class_3730.field_52444);
			if (!(test instanceof class_1309)) {
				return null;
			}
		}
		return id.toString();
	}

	/** alle sinnvollen Mob-Ids für die Tab-Vervollständigung */
	public static List<String> mobNames() {
		List<String> out = new ArrayList<>();
		for (class_2960 id : class_7923.field_41177.method_10235()) {
			class_1299<?> t = class_7923.field_41177.method_63535(id);
			if (t == class_1299.field_6097) {
				continue;
			}
			// Types whose method_5891 category differs from field_17715 are kept; types in that
			// category only pass if their path is listed in MISC_MOBS.
			boolean livingVerwandt = t.method_5891() != class_1311.field_17715;
			if (!livingVerwandt && !MISC_MOBS.contains(id.method_12832())) {
				continue;
			}
			// Vanilla ids are listed by path alone ("zombie") and others in full, and both forms
			// are accepted again by mobId.
			out.add("minecraft".equals(id.method_12836()) ? id.method_12832() : id.toString());
		}
		out.sort(String::compareTo);
		return out;
	}

	private static final Set<String> MISC_MOBS = Set.of("villager", "iron_golem", "snow_golem", "wandering_trader", "armor_stand");

	public static void transform(String player, String mob) {
		// Each mutator loads first, because save rewrites the whole file and would otherwise
		// overwrite stored entries with an empty table.
		load();
		TRANSFORM.put(key(player), mob);
		HIDDEN.remove(key(player));
		save();
		// The UUID cache is rebuilt at once so voice replacement follows the new transform without
		// waiting for the next tenth tick.
		refreshUuids();
	}

	public static void hide(String player) {
		load();
		HIDDEN.add(key(player));
		save();
	}

	public static void show(String player) {
		load();
		HIDDEN.remove(key(player));
		save();
	}

	public static void reset(String player) {
		load();
		TRANSFORM.remove(key(player));
		HIDDEN.remove(key(player));
		save();
		refreshUuids();
	}

	public static void resetAll() {
		load();
		TRANSFORM.clear();
		HIDDEN.clear();
		save();
		refreshUuids();
	}

	/** für /blockuser list: Eintrag -> Beschreibung */
	public static Map<String, String> entries() {
		load();
		Map<String, String> out = new TreeMap<>();
		// Keys come out sorted by the TreeMap; a transformed and hidden player reads "zombie,
		// ausgeblendet", a player who is only hidden reads "ausgeblendet".
		TRANSFORM.forEach((k, v) -> out.put(k, v.replace("minecraft:", "")));
		for (String h : HIDDEN) {
			out.merge(h, "ausgeblendet", (a, b) -> a + ", ausgeblendet");
		}
		return out;
	}

	/**
	 * Callers must pass a non-null name; every table key goes through here, so "Steve" and "
	 * steve" refer to the same entry.
	 */
	private static String key(String name) {
		return name.trim().toLowerCase(Locale.ROOT);
	}

	/** true, wenn der Spieler lokal ausgeblendet werden soll. */
	public static boolean hidden(class_1297 e) {
		if (e instanceof class_1657 p) {
			BlockUserModule m = module();
			// The isEmpty check skips building the lower-cased key when nobody is hidden.
			return m.enabled && m.hideOn && !HIDDEN.isEmpty() && HIDDEN.contains(key(p.method_7334().name()));
		}
		return false;
	}

	/**
	 * Liefert den zum Spieler synchronisierten Tarn-Dummy, falls der Spieler
	 * verwandelt ist, sonst null.
	 */
	public static class_1297 disguise(class_1297 e, float partialTick) {
		if (e instanceof class_1657 p && !TRANSFORM.isEmpty()) {
			BlockUserModule m = module();
			if (m.enabled && m.transformOn) {
			String kind = TRANSFORM.get(key(p.method_7334().name()));
			if (kind == null) {
				return null;
			}
			class_310 mc = class_310.method_1551();
			if (mc.field_1687 == null) {
				return null;
			}
			// Comparing world identity also catches a switch to a different world with the same
			// settings, so no dummy outlives the world it was made for.
			if (dummyLevel != mc.field_1687) {
				DUMMIES.clear();
				DUMMY_KIND.clear();
				dummyLevel = mc.field_1687;
			}
			UUID id = p.method_5667();
			class_1297 mob = DUMMIES.get(id);
			// Rebuilt when missing or when the stored mob id differs, e.g. after transforming the
			// same player from zombie to creeper.
			if (mob == null || !kind.equals(DUMMY_KIND.get(id))) {
				class_2960 ident = class_2960.method_12829(kind);
				if (ident == null || !class_7923.field_41177.method_10250(ident)) {
					return null;
				}
				class_1299<?> type = class_7923.field_41177.method_63535(ident);
				mob = type.method_5883(mc.field_1687, class_3730.field_52444);
				if (mob == null) {
					return null;
				}
				// Only class_1308 instances get method_5977(true) and method_5971; other living
				// types are used as created.
				if (mob instanceof class_1308 mb) {
					mb.method_5977(true); // No AI
					mb.method_5971();
				}
				mob.method_5803(true);
				DUMMIES.put(id, mob);
				DUMMY_KIND.put(id, kind);
			}
			// State is copied on every call, so the returned dummy reflects the player's current
			// frame.
			sync(p, mob, m);
			return mob;
			}
		}
		return null;
	}

	/**
	 * Copies both current and previous position and rotation values from the player, so the
	 * dummy's movement and turning match the player's.
	 */
	private static void sync(class_1657 p, class_1297 mob, BlockUserModule m) {
		mob.field_6014 = p.field_6014;
		mob.field_6036 = p.field_6036;
		mob.field_5969 = p.field_5969;
		mob.field_6038 = p.field_6038;
		mob.field_5971 = p.field_5971;
		mob.field_5989 = p.field_5989;
		mob.method_5814(p.method_23317(), p.method_23318(), p.method_23321());
		mob.method_36456(p.method_36454());
		mob.method_36457(p.method_36455());
		mob.field_5982 = p.field_5982;
		mob.field_6004 = p.field_6004;
		mob.field_6012 = p.field_6012;
		mob.method_24830(p.method_24828());
		mob.method_5648(p.method_5767());
		mob.method_5660(p.method_5715()); // Gebueckt-Pose folgen
		// Only pose field_18081 is mirrored; every other player pose is shown as field_18076.
		mob.method_18380(p.method_18376() == net.minecraft.class_4050.field_18081 ? net.minecraft.class_4050.field_18081 : net.minecraft.class_4050.field_18076);
		mob.method_18799(p.method_18798());
		if (mob instanceof class_1309 le) {
			le.field_6283 = p.field_6283;
			le.field_6220 = p.field_6220;
			le.field_6241 = p.field_6241;
			le.field_6259 = p.field_6259;
			le.field_6235 = p.field_6235;
			le.field_6254 = p.field_6254;
			le.field_6213 = p.field_6213;
			le.field_6251 = p.field_6251;
			le.field_6229 = p.field_6229;
			le.field_6252 = p.field_6252;
			le.field_6279 = p.field_6279;
			le.field_6266 = p.field_6266;
			// The field_42108 object is copied field by field instead of sharing the player's
			// instance with the dummy.
			copyFields(p.field_42108, le.field_42108);
		}
		// With hideNametags the name is cleared and hidden; otherwise the player's display name is
		// shown unless method_5767 is true for the player.
		if (m.hideNametags) {
			mob.method_5665(null);
			mob.method_5880(false);
		} else {
			mob.method_5665(p.method_5476());
			mob.method_5880(!p.method_5767());
		}
	}

	/**
	 * Per-class cache of the fields copyFields uses, filled once per runtime class.
	 */
	private static final Map<Class<?>, Field[]> FIELDS = new HashMap<>();

	/** Kopiert alle nicht-statischen, in der Klasse deklarierten Felder per Reflection. */
	private static void copyFields(Object from, Object to) {
		// Both objects must have the exact same runtime class; null or differing classes copy
		// nothing.
		if (from == null || to == null || from.getClass() != to.getClass()) {
			return;
		}
		Field[] fs = FIELDS.computeIfAbsent(from.getClass(), c -> {
			List<Field> l = new ArrayList<>();
			// getDeclaredFields covers only fields declared in that class itself, not inherited
			// ones.
			for (Field f1 : c.getDeclaredFields()) {
				if (Modifier.isStatic(f1.getModifiers())) {
					continue;
				}
				try {
					f1.setAccessible(true);
					l.add(f1);
				} catch (RuntimeException ex) {
					// nicht zugreifbar, übersprungen
				}
			}
			return l.toArray(new Field[0]);
		});
		for (Field f : fs) {
			try {
				// Each field is copied independently; a field that throws is skipped and the rest
				// are still copied.
				f.set(to, f.get(from));
			} catch (ReflectiveOperationException | RuntimeException ex) {
				// nicht kopierbar, übersprungen
			}
		}
	}

	private static int tickN;

	/** lädt bei Bedarf, frischt den UUID-Cache auf und räumt alte Dummies weg */
	public static void tick(class_310 mc) {
		load();
		tickN++;
		// Every 10 calls the UUID map is rebuilt, picking up players who joined or left.
		if (tickN % 10 == 0) {
			refreshUuids();
		}
		// Dummies von Spielern entfernen, die nicht mehr in der Welt sind
		if (tickN % 200 == 0 && mc.field_1687 != null) {
			// Every 200 calls, dummies whose UUID is no longer found in the world are removed.
			DUMMIES.keySet().removeIf(id -> mc.field_1687.method_18470(id) == null);
		}
	}

	static void refreshUuids() {
		class_310 mc = class_310.method_1551();
		// With no connection (method_1562 returns null) there is no player list, so the cache is
		// emptied.
		if (mc.method_1562() == null) {
			BY_UUID.clear();
			return;
		}
		Map<UUID, String> now = new HashMap<>();
		for (class_640 info : mc.method_1562().method_2880()) {
			String kind = TRANSFORM.get(key(info.method_2966().name()));
			if (kind != null) {
				now.put(info.method_2966().id(), kind);
			}
		}
		// retainAll followed by putAll updates the map in place, so a reader never sees a
		// still-transformed UUID missing during the refresh.
		BY_UUID.keySet().retainAll(now.keySet());
		BY_UUID.putAll(now);
	}

	private static Path file() {
		return VexoPaths.file("blockuser.json");
	}

	/** Liest blockuser.json einmalig ein (Transform, Hide, Schalter). */
	public static synchronized void load() {
		if (loaded) {
			return;
		}
		// Set before scanPacks, which sets it again, so a direct reload also counts as loaded.
		loaded = true;
		scanPacks();
	}

	/**
	 * Liest blockuser.json neu ein. Fehlt die Datei oder schlägt das Parsen
	 * fehl, bleiben die Listen leer.
	 */
	public static synchronized void scanPacks() {
		loaded = true;
		// Tables are cleared before parsing; if parsing fails partway, entries read before the
		// failing element stay in place.
		TRANSFORM.clear();
		HIDDEN.clear();
		try {
			Path f = file();
			if (!Files.exists(f)) {
				return;
			}
			JsonObject o = GSON.fromJson(Files.readString(f), JsonObject.class);
			if (o == null) {
				return;
			}
			if (o.has("transform")) {
				for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("transform").entrySet()) {
					// Names from the file are lower-cased through key, and the mob id is stored as
					// written without going through mobId.
					TRANSFORM.put(key(e.getKey()), e.getValue().getAsString());
				}
			}
			if (o.has("sounds")) {
				// Switches missing from the file keep their current module values.
				module().soundsOn = o.get("sounds").getAsBoolean();
			}
			if (o.has("transformOn")) {
				module().transformOn = o.get("transformOn").getAsBoolean();
			}
			if (o.has("hideOn")) {
				module().hideOn = o.get("hideOn").getAsBoolean();
			}
			if (o.has("hidden")) {
				for (JsonElement e : o.getAsJsonArray("hidden")) {
					HIDDEN.add(key(e.getAsString()));
				}
			}
		} catch (Exception ex) {
			// bleibt beim bisher eingelesenen Stand
		}
		// Dummies and the UUID cache are rebuilt so they follow the table just read.
		DUMMIES.clear();
		DUMMY_KIND.clear();
		refreshUuids();
	}

	/** blockuser.json vollständig aus dem aktuellen Zustand neu schreiben. */
	static synchronized void save() {
		JsonObject o = new JsonObject();
		JsonObject t = new JsonObject();
		// Copying into a TreeMap and sorting HIDDEN writes the entries in a stable alphabetical
		// order.
		new TreeMap<>(TRANSFORM).forEach(t::addProperty);
		o.add("transform", t);
		JsonArray h = new JsonArray();
		HIDDEN.stream().sorted().forEach(h::add);
		o.add("hidden", h);
		o.addProperty("sounds", module().soundsOn);
		o.addProperty("transformOn", module().transformOn);
		o.addProperty("hideOn", module().hideOn);
		try {
			// Overwrites the file with the full current state, including the three module
			// switches.
			Files.writeString(file(), GSON.toJson(o));
		} catch (Exception ex) {
			// Schreibfehler werden ignoriert
		}
	}

}
