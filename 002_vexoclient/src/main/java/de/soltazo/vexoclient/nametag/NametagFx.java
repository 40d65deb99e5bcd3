package de.soltazo.vexoclient.nametag;

import de.soltazo.vexoclient.api.NametagStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

/**
 * Per-character animated-text effects. {@link #compute} produces a per-glyph offset / scale /
 * rotation / color for a style; {@link #draw2d} draws text with it and {@link #decorateName}
 * recolors a name inside an existing text.
 */
public final class NametagFx {

	/** Per-character render adjustment. Reset + written in place to avoid per-glyph allocations. */
	public static final class Glyph {
		public float dx, dy;      // offset from the glyph's position, before scale
		public float rot;         // roll, radians (about the glyph's own center)
		public float sx = 1f, sy = 1f; // per-glyph scale
		public float shear;       // horizontal shear factor, for italic
		public int color = 0xFFFFFFFF;
		public int outline;       // 0 = none; otherwise ARGB drawn behind the glyph (ring offsets)
		public float chroma;      // >0 = red/cyan split drawn each side at this pixel offset before the
								  //      real glyph

		void reset(int baseColor) { dx = dy = rot = shear = chroma = 0f; sx = sy = 1f; color = baseColor; outline = 0; }
	}

	// Base palette.
	public static final int ACCENT = 0xFF7C5CFF;       // purple
	public static final int ACCENT_LIGHT = 0xFFB9A8FF; // lighter purple (iterating highlight)

	/** Seconds, wrapping every hour so sin() stays accurate. */
	public static float time() {
		// Milliseconds modulo 3,600,000 keep the seconds value below 3600, so the float keeps its
		// fraction for the sin() calls.
		return (System.nanoTime() / 1_000_000L % 3_600_000L) / 1000f;
	}

	// ---- style element: "<effect>" or "<effect>@<hexA>,<hexB>" --------------------------------

	/** Parsed style: effect name plus up to two picked colors (-1 = not picked). */
	private record Colors(String style, int c1, int c2) {}

	// colors(...) is called per glyph on the render thread, so cache the parsed result
	private static final Map<String, Colors> COLORS = new ConcurrentHashMap<>();

	/**
	 * A null style maps to "none", and styles without '@' are not cached; both use 0xFFFFFFFF (-1)
	 * as the "not picked" colour.
	 */
	private static Colors colors(String style) {
		if (style == null) return new Colors("none", 0xFFFFFFFF, 0xFFFFFFFF);
		int at = style.indexOf('@');
		if (at < 0) return new Colors(style, 0xFFFFFFFF, 0xFFFFFFFF); // no picked colors -> theme fallback
		Colors c = COLORS.get(style);
		if (c == null) {
			// The -1 limit keeps trailing empty fields, so "x@ff0000," gives the parts "ff0000"
			// and "".
			String[] p = style.substring(at + 1).split(",", -1);
			int c1 = NametagStyle.parseHex(p.length > 0 ? p[0] : "");
			int c2 = NametagStyle.parseHex(p.length > 1 ? p[1] : "");
			c = new Colors(style.substring(0, at),
					c1 < 0 ? 0xFFFFFFFF : c1,
					c2 < 0 ? 0xFFFFFFFF : c2);
			// Clearing everything once there are more than 256 entries bounds memory without
			// tracking usage.
			if (COLORS.size() > 256) COLORS.clear(); // cap the cache size
			COLORS.put(style, c);
		}
		return c;
	}

	public static String baseStyle(String style) { return colors(style).style; }

	// A picked color shows even with no animation, so draw the label for a pure-color rule too.
	public static boolean visible(String style) {
		Colors c = colors(style);
		return !"none".equals(c.style) || c.c1 >= 0;
	}

	/** Compute glyph transform+color for character {@code i} of {@code n} at time {@code t} (seconds). */
	public static void compute(String fullStyle, int i, int n, float t, int base, Glyph g) {
		Colors cs = colors(fullStyle);
		String style = cs.style;
		int c1 = cs.c1 >= 0 ? (0xFF000000 | cs.c1) : 0xFFFFFFFF; // unset -> white
		// If only c1 is picked, c2 is c1 moved 55% toward white.
		int c2 = cs.c2 >= 0 ? (0xFF000000 | cs.c2) : (cs.c1 >= 0 ? lerp(c1, 0xFFFFFFFF, 0.55f) : 0xFFFFFFFF);
		boolean own = cs.c1 >= 0; // a picked color: animate it instead of the theme colors
		g.reset(own ? c1 : base);
		// f goes from 0 at the first glyph to 1 at the last; n <= 1 gives 0 and avoids a division
		// by zero.
		float f = n <= 1 ? 0f : (float) i / (n - 1);
		switch (style) {
			case "shaking" -> { // fast per-glyph jiggle of offset + roll
				// The hash seed changes 18 times a second, so each glyph jumps to a new random
				// offset at that rate.
				int h = hash(i * 31 + (int) (t * 18));
				g.dx = ((h & 0xFF) / 255f - 0.5f) * 1.3f;
				g.dy = (((h >> 8) & 0xFF) / 255f - 0.5f) * 1.3f;
				g.rot = (((h >> 16) & 0xFF) / 255f - 0.5f) * 0.18f;
			}
			case "waving" -> g.dy = (float) Math.sin(t * 6f - i * 0.55f) * 1.7f;
			case "iterating" -> { // a bright spot travels across, bobbing gently as it passes
				// k cycles over n + 5 values, so for 5 of the 9 steps per second the spot is past
				// the end, which gives a pause.
				int k = (int) (t * 9f) % (n + 5);
				if (i == k) { g.dy = -1.8f; g.color = own ? c2 : ACCENT_LIGHT; }
				else if (i == k - 1 || i == k + 1) g.dy = -0.7f;
			}
			case "flipping" -> { // per-glyph horizontal squash
				float c = (float) Math.cos(t * 3.2f - i * 0.45f);
				// |sx| is kept at 0.08 or more so the glyph never collapses to zero width;
				// copySign keeps the mirrored side.
				g.sx = Math.abs(c) < 0.08f ? Math.copySign(0.08f, c) : c;
			}
			case "skewing" -> // italic pulse
					g.shear = (float) Math.sin(t * 2.6f) * 0.45f;
			case "growing" -> {
				float s = 1f + 0.28f * (float) Math.sin(t * 5f - i * 0.6f);
				g.sx = s;
				g.sy = s;
			}
			case "gradient" -> g.color = own ? lerp(c1, c2, f) : lerp3(0xFF8A6CFF, 0xFFE05CFF, 0xFFFF8FB8, f);
			case "rainbow" -> g.color = hsv((t * 0.35f + i * 0.06f) % 1f, 0.72f, 1f);
			case "metallic" -> { // a bright highlight sweeps across, over a dark->light body gradient
				// p runs from -0.3n to 1.3n, so the highlight enters and leaves beyond both ends;
				// one sweep lasts about 2.9 s.
				float p = (((t * 0.55f) % 1.6f) - 0.3f) * Math.max(1, n);
				float boost = Math.max(0f, 1f - Math.abs(i - p) / 2.2f);
				int body = lerp(own ? lerp(c1, 0xFF000000, 0.35f) : 0xFF8E93A3,
						own ? c1 : 0xFFC9CDD8, (float) (0.5 + 0.5 * Math.sin(i * 0.9)));
				g.color = lerp(body, 0xFFFFFFFF, boost);
			}
			case "fade" -> { // label breathes between transparent-ish and crisp
				// Alpha ranges from 0.30 to 1.0.
				float a = 0.30f + 0.7f * (0.5f + 0.5f * (float) Math.sin(t * 3f - i * 0.5f));
				g.color = withAlpha(own ? c1 : base, a);
			}
			case "shimmer" -> { // a soft moving glint
				float p = (((t * 0.7f) % 1.5f) - 0.25f) * Math.max(1, n);
				float boost = Math.max(0f, 1f - Math.abs(i - p) / 1.8f);
				g.color = lerp(own ? c1 : 0xFF9C84FF, own ? c2 : 0xFFFFFFFF, boost);
			}
			case "blinking" -> { // hard on/off
				// Multiplying sin by 2.5 and clamping leaves alpha at 0.2 or 1 most of the time,
				// with short ramps between.
				float a = 0.2f + 0.8f * clamp(0.5f + (float) Math.sin(t * 4.5f) * 2.5f);
				g.color = withAlpha(own ? c1 : base, a);
			}
			case "chromatic" -> { // red/cyan split each side of the real glyph
				// chroma stays between 0.2 and 0.9, so draw2d always rounds it up to a 1-pixel
				// split.
				g.chroma = 0.55f + 0.35f * (float) Math.sin(t * 5f + i * 0.3f);
				g.color = own ? c1 : 0xFFFFFFFF;
			}
			case "fire" -> { // flickering red->gold with a soft rise
				float v = 0.5f + 0.5f * (float) Math.sin(t * 9f + i * 1.7f + Math.sin(t * 5.3f + i));
				g.color = own ? lerp(c1, c2, v) : lerp(0xFFFF3D1F, 0xFFFFD84A, v);
				g.dy = -Math.abs((float) Math.sin(t * 7f + i * 1.3f)) * 0.6f;
			}
			case "outline" -> { g.color = own ? c1 : ACCENT_LIGHT; g.outline = cs.c2 >= 0 ? c2 : 0xFF140B30; }
			case "glowing" -> { // soft halo pulsing in and out behind the text
				float pulse = 0.5f + 0.5f * (float) Math.sin(t * 3.2f);
				g.color = own ? lerp(c1, 0xFFFFFFFF, pulse * 0.6f) : lerp(0xFFCFC2FF, 0xFFFFFFFF, pulse);
				g.outline = withAlpha(cs.c2 >= 0 ? c2 : own ? c1 : ACCENT, 0.45f + 0.45f * pulse);
			}
			default -> { } // none / unknown
		}
	}

	/**
	 * Opaque color for glyph {@code i} of {@code n} at time {@code t}. Transform effects get a static
	 * gradient (the picked colors, or the theme gradient); coloring effects use {@link #compute}.
	 * {@code base} is the fallback color.
	 */
	public static int textColor(String style, int i, int n, float t, int base, Glyph g) {
		Colors cs = colors(style);
		float f = n <= 1 ? 0f : (float) i / (n - 1);
		if (moves(style)) {
			// Transform effects animate geometry, so the color is static.
			if (cs.c1 >= 0) return 0xFF000000 | (cs.c2 >= 0 ? lerp(cs.c1, cs.c2, f) : cs.c1);
			return lerp(0xFF9C84FF, ACCENT_LIGHT, f);
		}
		compute(style, i, n, t, base, g); // fills g.color per the effect
		int c = g.color;
		// unpicked "chromatic" alternates red and cyan instead of the white core
		if ("chromatic".equals(cs.style) && cs.c1 < 0) c = (i % 2 == 0) ? 0xFFFF7A7A : 0xFF7AE8FF;
		// translucent colors are blended toward a muted neutral, then made opaque
		int a = (c >>> 24) & 0xFF;
		// Partial alpha mixes the colour toward a dark grey: alpha 0x80 gives roughly the
		// midpoint.
		if (a < 0xFF) c = lerp(0xFF3A3A44, c | 0xFF000000, a / 255f);
		return c | 0xFF000000;
	}

	/** True if {@code style} uses a position/shape effect rather than a coloring one. */
	public static boolean moves(String style) {
		String base = baseStyle(style);
		return switch (base) {
			case "shaking", "waving", "iterating", "flipping", "skewing", "growing" -> true;
			default -> false;
		};
	}

	/**
	 * Recolor the span of {@code text} where {@code name} appears (case-insensitive as a fallback) per
	 * glyph with {@code style}; the rest keeps its original style. Returns {@code text} unchanged when
	 * the name is not found or the style is not visible.
	 */
	public static class_2561 decorateName(class_2561 text, String name, String style, float t) {
		if (text == null || name == null || name.isEmpty() || !visible(style)) return text;
		List<String> parts = new ArrayList<>();
		List<class_2583> styles = new ArrayList<>();
		// flatten the text into its styled runs
		text.method_27658((runStyle, s) -> {
			parts.add(s);
			styles.add(runStyle);
			return Optional.empty();
		}, class_2583.field_24360);
		StringBuilder all = new StringBuilder();
		for (String p : parts) all.append(p);
		String flat = all.toString();
		int start = flat.indexOf(name);
		// The index found here is used as a position in flat, and end assumes the match is
		// name.length() long.
		if (start < 0) start = flat.toLowerCase().indexOf(name.toLowerCase());
		if (start < 0) return text;
		int end = start + name.length();
		int n = name.length();
		Glyph g = new Glyph();
		class_5250 out = class_2561.method_43473();
		int pos = 0;
		for (int k = 0; k < parts.size(); k++) {
			String p = parts.get(k);
			class_2583 st = styles.get(k);
			int a = pos, b = pos + p.length();
			// Runs partly covered by the name are split into text before the name, one component
			// per name character, and text after the name.
			if (b > start && a < end) { // run overlaps the name
				int from = Math.max(start, a) - a;
				int to = Math.min(end, b) - a;
				if (from > 0) out.method_10852(class_2561.method_43470(p.substring(0, from)).method_10862(st));
				for (int c = from; c < to; c++) {
					int idx = a + c - start;
					// The glyph's base colour is the run's own colour made opaque, or white if the
					// run has none.
					int base = st.method_10973() != null ? st.method_10973().method_27716() | 0xFF000000 : 0xFFFFFFFF;
					int col = textColor(style, idx, n, t, base, g);
					out.method_10852(class_2561.method_43470(String.valueOf(p.charAt(c)))
							.method_10862(st.method_27703(class_5251.method_27717(col & 0xFFFFFF))));
				}
				if (to < p.length()) out.method_10852(class_2561.method_43470(p.substring(to)).method_10862(st));
			} else {
				out.method_10852(class_2561.method_43470(p).method_10862(st));
			}
			pos = b;
		}
		return out;
	}

	/**
	 * 2D path: draw {@code text} centered at ({@code cx},{@code cy}) at {@code scale}, one glyph at a
	 * time, each transformed and colored by {@link #compute}. The drop shadow is only drawn for glyphs
	 * without outline or chroma.
	 */
	public static void draw2d(class_332 ctx, class_327 tr,
			String text, String style, float cx, float cy, float scale, int base, float t, boolean shadow) {
		int n = text.length();
		if (n == 0) return;
		float total = tr.method_1727(text);
		// left edge of the whole label; each glyph moves x by its own width
		float x = cx - total * scale / 2f;
		Glyph g = new Glyph();
		Matrix3x2fStack m = ctx.method_51448();
		for (int i = 0; i < n; i++) {
			String ch = String.valueOf(text.charAt(i));
			float adv = tr.method_1727(ch);
			compute(style, i, n, t, base, g);
			// Each glyph gets its own push/pop, so rotation, scale and shear never carry over to
			// the next glyph.
			m.pushMatrix();
			// origin at the glyph center plus its offsets
			m.translate(x + (adv / 2f + g.dx) * scale, cy + g.dy * scale);
			if (g.rot != 0) m.rotate(g.rot);
			m.scale(g.sx * scale, g.sy * scale);
			if (g.shear != 0) m.mul(new Matrix3x2f(1, 0, g.shear, 1, 0, 0)); // italic lean
			// draw the glyph centered on the origin, snapped to whole pixels
			int ox = -Math.round(adv / 2f);
			// A fixed 4-unit lift sets the glyph's vertical placement around cy.
			int oy = -4;
			if (g.outline != 0) { // ring first, then the fill on top
				for (int d = 0; d < 8; d++) {
					// d = 0..7 goes around the eight neighbours clockwise from the top-left:
					// (-1,-1), (0,-1), (1,-1), (1,0), (1,1), (0,1), (-1,1), (-1,0).
					int dx = (d == 0 || d == 6 || d == 7) ? -1 : (d == 2 || d == 3 || d == 4) ? 1 : 0;
					int dy = (d <= 2) ? -1 : (d >= 4 && d <= 6) ? 1 : 0;
					ctx.method_51433(tr, ch, ox + dx, oy + dy, g.outline, false);
				}
			}
			if (g.chroma != 0) { // red/cyan fringes left and right before the real glyph
				int off = Math.max(1, Math.round(g.chroma));
				ctx.method_51433(tr, ch, ox - off, oy, 0xB0FF3B3B, false);
				ctx.method_51433(tr, ch, ox + off, oy, 0xB03BE8FF, false);
			}
			// The shadow is turned off when an outline ring or chroma fringe is drawn, since it
			// would show next to them.
			ctx.method_51433(tr, ch, ox, oy, g.color, shadow && g.outline == 0 && g.chroma == 0);
			m.popMatrix();
			x += adv * scale;
		}
	}

	private static int hash(int x) {
		// This integer mixer spreads nearby seeds into unrelated bits for the shaking offsets.
		x ^= x >>> 16; x *= 0x7feb352d; x ^= x >>> 15; x *= 0x846ca68b; x ^= x >>> 16; return x;
	}

	private static float clamp(float v) { return Math.max(0f, Math.min(1f, v)); }

	/** Scale a color's alpha by {@code a}. */
	public static int withAlpha(int c, float a) {
		// Scales the existing alpha rather than replacing it: 0xFF at 0.5 becomes 128, and 0x80 at
		// 0.5 becomes 64.
		return (Math.round(clamp(a) * ((c >>> 24) & 0xFF)) << 24) | (c & 0xFFFFFF);
	}

	public static int lerp(int a, int b, float t) {
		t = clamp(t);
		int r = 0;
		// Shifts 0, 8, 16 and 24 interpolate blue, green, red and alpha separately.
		for (int s = 0; s <= 24; s += 8) {
			int ca = (a >>> s) & 0xFF, cb = (b >>> s) & 0xFF;
			r |= (Math.round(ca + (cb - ca) * t) & 0xFF) << s;
		}
		return r;
	}

	private static int lerp3(int a, int b, int c, float t) {
		// Below t = 0.5 it blends a to b, and above it blends b to c, each over the full 0..1
		// range.
		return t < 0.5f ? lerp(a, b, t * 2f) : lerp(b, c, (t - 0.5f) * 2f);
	}

	/** HSV -> opaque ARGB. */
	public static int hsv(float h, float s, float v) {
		int i = (int) Math.floor(h * 6f);
		float f = h * 6f - i;
		float p = v * (1 - s), q = v * (1 - f * s), u = v * (1 - (1 - f) * s);
		float r, g, b;
		// floorMod wraps sectors outside 0..5, so h of 1.0 or a negative h still maps to a valid
		// hue.
		switch (Math.floorMod(i, 6)) {
			case 0 -> { r = v; g = u; b = p; }
			case 1 -> { r = q; g = v; b = p; }
			case 2 -> { r = p; g = v; b = u; }
			case 3 -> { r = p; g = q; b = v; }
			case 4 -> { r = u; g = p; b = v; }
			default -> { r = v; g = p; b = q; }
		}
		return 0xFF000000 | (Math.round(r * 255) << 16) | (Math.round(g * 255) << 8) | Math.round(b * 255);
	}

	/** Effect id for a style rule ("none" when unstyled). */
	public static String styleOf(NametagStyle n) {
		return n == null ? "none" : n.fx();
	}

	private NametagFx() {}
}
