/*
 * Loads creator logos from the relay on demand and draws them as registered textures. draw and
 * texture both go through get, which answers from the LOADED cache or, on a miss, starts one
 * background fetch for that path and returns null until it lands. The fetch runs on Http.IO, then
 * register is posted through class_310.method_1551().execute; it decodes the bytes, registers the
 * texture and fills LOADED, or stores the failure time in FAILED so get skips that path for 60
 * seconds.
 */
package de.soltazo.vexoclient.api;

import de.soltazo.vexoclient.VexoClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Creator-Logos klein anzeigen.
 * Bild kommt per GET aus der Relay-Route /files/creator/<datei>,
 * wird einmal dekodiert (class_1011.method_4309) und als Textur registriert.
 * Fehlgeschlagene Pfade werden eine Minute lang nicht erneut geladen.
 */
public final class CreatorLogo {
	/**
	 * w and h are the decoded image size, clamped to at least 1 in register; draw passes them as
	 * both the source region and the texture size.
	 */
	private record Logo(class_2960 id, int w, int h) {}

	private static final Map<String, Logo> LOADED = new HashMap<>();
	private static final Set<String> LOADING = new HashSet<>();
	private static final Map<String, Long> FAILED = new HashMap<>();
	private static final int MAX_BYTES = 256 * 1024;

	private CreatorLogo() {}

	/** Zeichnet das Logo; false = noch nicht da. */
	public static boolean draw(class_332 ctx, String path, int x, int y, int size) {
		Logo l = get(path);
		if (l == null) return false;
		ctx.method_25302(class_10799.field_56883,
				l.id(), x, y, 0, 0, size, size, l.w(), l.h(), l.w(), l.h());
		return true;
	}

	/** Texture-Id oder null, solange das Logo noch nicht geladen ist. */
	public static class_2960 texture(String path) {
		Logo l = get(path);
		return l == null ? null : l.id();
	}

	private static Logo get(String path) {
		// Only paths under /files/creator/ are fetched; null, empty or other paths return null and
		// never start a load.
		if (path == null || path.isEmpty() || !path.startsWith("/files/creator/")) return null;
		Logo have = LOADED.get(path);
		if (have != null) return have;
		if (LOADING.contains(path)) return null;
		// Fail-Cache: pro Pfad max. 1 Nachladen je Minute
		Long fail = FAILED.get(path);
		// Example: a failure stored at 10 000 ms blocks retries until 70 000 ms; the old entry is
		// never removed but stops blocking after that.
		if (fail != null && System.currentTimeMillis() - fail < 60_000) return null;

		String base = VexoApi.relay();
		if (base.isEmpty()) return null;
		// Marking the path before submitting keeps draw calls in later frames from starting
		// duplicate downloads; register clears the mark.
		LOADING.add(path);
		Http.IO.submit(() -> {
			byte[] data = fetch(base + path);
			class_310.method_1551().execute(() -> register(path, data));
		});
		return null;
	}

	private static byte[] fetch(String url) {
		java.net.HttpURLConnection c = null;
		try {
			c = (java.net.HttpURLConnection) java.net.URI.create(url).toURL().openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(8000);
			c.setRequestProperty("User-Agent", "VexoClient-Mod");
			if (c.getResponseCode() != 200) return null;
			// A declared length over 256 KiB is rejected up front, while an unknown length (-1)
			// passes and is caught by the bounded read below.
			if (c.getContentLengthLong() > MAX_BYTES) return null;
			try (java.io.InputStream in = c.getInputStream()) {
				// Reading one byte past the limit tells an oversized body from one of exactly 262
				// 144 bytes: a 300 KB body yields 262 145 bytes and becomes null.
				byte[] b = in.readNBytes(MAX_BYTES + 1);
				return b.length > MAX_BYTES ? null : b;
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (c != null) c.disconnect();
		}
	}

	private static void register(String path, byte[] data) {
		LOADING.remove(path);
		if (data == null) {
			FAILED.put(path, System.currentTimeMillis());
			return;
		}
		try {
			class_1011 img = class_1011.method_4309(new java.io.ByteArrayInputStream(data));
			// The file name becomes the texture path: /files/creator/My Logo.PNG gives
			// creator_logo/my_logo.png.
			String name = path.substring(path.lastIndexOf('/') + 1)
					.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_");
			class_2960 id = class_2960.method_60655("vexoclient", "creator_logo/" + name);
			class_310.method_1551().method_1531()
					.method_4616(id, new class_1043(() -> "VexoClient creator logo " + name, img));
			LOADED.put(path, new Logo(id, Math.max(1, img.method_4307()), Math.max(1, img.method_4323())));
		} catch (Throwable t) {
			FAILED.put(path, System.currentTimeMillis());
			VexoClient.LOGGER.debug("Creator-Logo {} nicht ladbar: {}", path, t.toString());
		}
	}
}
