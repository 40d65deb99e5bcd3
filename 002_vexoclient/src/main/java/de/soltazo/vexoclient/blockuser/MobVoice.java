/*
 * Replaces the voice-chat audio of transformed players with sounds of their mob type, driven by
 * loudness. onAudio receives PCM frames, looks the speaker up in the UUID cache kept by BlockUser,
 * drops their audio, and when the frame is loud enough and the per-speaker cooldown has passed,
 * schedules play on the client thread. sound picks a cached call or hurt sound for the mob type
 * using the module's soundKind setting.
 */
package de.soltazo.vexoclient.blockuser;

import de.soltazo.vexoclient.module.BlockUserModule;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_7923;

/**
 * Ersetzt die Sprachchat-Stimme verwandelter Spieler durch Mob-Geräusche,
 * gesteuert durch die Lautstärke der Stimme.
 */
public final class MobVoice {

	private MobVoice() {
	}

	/** RMS-Schwelle, ab der Sprechen erkannt wird; darunter kein Geräusch */
	private static final double SPEAK_RMS = 450.0;

	/**
	 * Earliest time in milliseconds at which each speaker may trigger the next mob sound.
	 */
	private static final Map<UUID, Long> NEXT = new ConcurrentHashMap<>();

	/**
	 * true = Audio verwerfen (Spieler ist verwandelt), false = normal abspielen.
	 * pcm wird nur gelesen.
	 */
	public static boolean onAudio(UUID who, short[] pcm) {
		BlockUserModule m = BlockUser.module();
		// With the module, transform or sounds switched off, or with null input, the audio is
		// played unchanged.
		if (who == null || pcm == null || !(m.enabled && m.transformOn && m.soundsOn)) {
			return false;
		}
		String kind = BlockUser.BY_UUID.get(who);
		if (kind == null) {
			return false; // nicht verwandelt -> normal spielen lassen
		}

		double sum = 0;
		for (short s : pcm) {
			sum += (double) s * s;
		}
		// Root mean square of the samples; an empty frame counts as silence. Example: every sample
		// 1000 gives an RMS of 1000, above SPEAK_RMS.
		double rms = pcm.length == 0 ? 0 : Math.sqrt(sum / pcm.length);
		if (rms < SPEAK_RMS) {
			return true; // verwandelt = stumm
		}

		long now = System.currentTimeMillis();
		Long next = NEXT.get(who);
		// While the cooldown runs, the frame is still dropped but no sound is triggered.
		if (next != null && now < next) {
			return true;
		}
		ThreadLocalRandom r = ThreadLocalRandom.current();
		// nextInt(500) returns 0 to 499, so the next sound is allowed 500 to 999 ms later.
		NEXT.put(who, now + 500 + r.nextInt(500));

		// Example: RMS 1000 gives 0.55 + 1000/9000 ≈ 0.66; from an RMS of 4050 upward the factor
		// is capped at 1.0.
		float loud = (float) Math.min(1.0, 0.55 + rms / 9000.0);
		// Pitch varies randomly between 0.9 and 1.1.
		float pitch = 0.9f + r.nextFloat() * 0.2f;
		int choice = m.soundKind;
		class_310 mc = class_310.method_1551();
		// Playback is handed to the client through execute, and onAudio returns true at once.
		mc.execute(() -> play(mc, who, kind, choice, loud, pitch));
		return true;
	}

	private static void play(class_310 mc, UUID who, String kind, int choice, float loud, float pitch) {
		if (mc.field_1687 == null) {
			return;
		}
		class_1657 p = mc.field_1687.method_18470(who);
		if (p == null) {
			return;
		}
		class_3414 ev = sound(kind, choice);
		if (ev == null) {
			return;
		}
		// The module volume in percent is scaled by the loudness factor, e.g. volume 80 with
		// loudness 0.66 gives about 0.53.
		float vol = BlockUser.module().volume / 100.0f * loud;
		mc.field_1687.method_8486(p.method_23317(), p.method_23320(), p.method_23321(), ev, class_3419.field_15248, vol, pitch, false);
	}

	private static final Map<String, class_3414[]> CACHE = new ConcurrentHashMap<>();

	/** wählt je nach Einstellung Ruf- oder Schmerzgeräusch der Mobart */
	static class_3414 sound(String kind, int choice) {
		// Each mob id is looked up once and cached; either entry of the pair may be null.
		class_3414[] s = CACHE.computeIfAbsent(kind, MobVoice::lookup);
		class_3414 call = s[0];
		class_3414 hurt = s[1];
		// soundKind 1 prefers the hurt sound, falling back to the call.
		if (choice == 1) {
			return hurt != null ? hurt : call;
		}
		// soundKind 2 picks the hurt sound one time in four when both exist; any other value
		// prefers the call.
		if (choice == 2 && hurt != null && call != null) {
			return ThreadLocalRandom.current().nextInt(4) == 0 ? hurt : call;
		}
		return call != null ? call : hurt;
	}

	private static final Map<String, List<String>> CALLS = Map.of(
		"creeper", List.of("entity.creeper.primed"),
		"wolf", List.of("entity.wolf.ambient", "entity.wolf_classic.ambient", "entity.wolf.growl"),
		"iron_golem", List.of("entity.iron_golem.repair", "entity.iron_golem.hurt"),
		"slime", List.of("entity.slime.squish", "entity.slime.jump"),
		"magma_cube", List.of("entity.magma_cube.squish", "entity.magma_cube.jump"),
		"villager", List.of("entity.villager.ambient", "entity.villager.trade"),
		"warden", List.of("entity.warden.ambient", "entity.warden.roar"),
		"ender_dragon", List.of("entity.ender_dragon.growl"),
		"fish", List.of("entity.cod.flop"));

	/**
	 * Example: "minecraft:zombie" has no CALLS entry, so entity.zombie.ambient is tried first,
	 * then say, idle, living and growl, and entity.zombie.hurt is the hurt sound.
	 */
	private static class_3414[] lookup(String kind) {
		class_2960 id = class_2960.method_12829(kind);
		String name = id == null ? kind : id.method_12832();
		String ns = id == null ? "minecraft" : id.method_12836();

		class_3414 call = null;
		// Overrides from CALLS are tried in list order and the first registered event wins.
		for (String c : CALLS.getOrDefault(name, List.of())) {
			call = call != null ? call : get(ns, c);
		}
		for (String suf : new String[]{"ambient", "say", "idle", "living", "growl"}) {
			call = call != null ? call : get(ns, "entity." + name + "." + suf);
		}
		class_3414 hurt = get(ns, "entity." + name + ".hurt");
		return new class_3414[] { call, hurt };
	}

	/** Sound-Event aus der Registry, null wenn es nicht bekannt ist */
	private static class_3414 get(String ns, String path) {
		// Unparsable or unregistered ids give null, which lookup treats as "try the next
		// candidate".
		class_2960 id = class_2960.method_12829(ns + ":" + path);
		if (id == null || !class_7923.field_41172.method_10250(id)) {
			return null;
		}
		return (class_3414) class_7923.field_41172.method_63535(id);
	}
}
