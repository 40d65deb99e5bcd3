package de.soltazo.vexoclient.gui;

/** Per-module colors and glyphs. A module gets its glyph by its id first and by
 * its category second; its color always comes from its category. */
public final class ModStyle {

	/** Glyph for the every-mod entry. */
	public static final String I_ALL = "\uf00a";
	/** Favorite star. */
	public static final String I_FAV = "\uf005";
	/** The favorite star is a warm gold. */
	public static final int FAV_COLOR = 0xFFFFC83D;
	/** Color of the every-mod entry. */
	public static final int ALL_COLOR = 0xFFB9A8FF;

	/**
	 * Keyed by module id. Several ids share a glyph. Ids absent here fall back to their category's
	 * glyph.
	 */
	private static final java.util.Map<String, String> GLYPHS = new java.util.HashMap<>();

	static {
		GLYPHS.put("armorstatus", "\uf3ed");
		GLYPHS.put("autoclicker", "\uf8cc");
		GLYPHS.put("autofinder", "\uf689");
		GLYPHS.put("autogg", "\uf2b5");
		GLYPHS.put("autototem", "\uf644");
		GLYPHS.put("betterf3", "\uf120");
		GLYPHS.put("chat", "\uf086");
		GLYPHS.put("comboreach", "\uf6de");
		GLYPHS.put("compass", "\uf14e");
		GLYPHS.put("cps", "\uf625");
		GLYPHS.put("crosshair", "\uf05b");
		GLYPHS.put("elytraswap", "\uf52d");
		GLYPHS.put("emotes", "\uf118");
		GLYPHS.put("freecam", "\uf03d");
		GLYPHS.put("freelook", "\uf06e");
		GLYPHS.put("fullbright", "\uf185");
		GLYPHS.put("hudclean", "\uf51a");
		GLYPHS.put("inventory", "\uf49e");
		GLYPHS.put("itemcounter", "\uf292");
		GLYPHS.put("keystrokes", "\uf11c");
		GLYPHS.put("minimap", "\uf279");
		GLYPHS.put("targetinfo", "\uf05a");
		GLYPHS.put("graphics", "\uf1fc");
		GLYPHS.put("serverinfo", "\uf233");
		GLYPHS.put("bowcharge", "\uf140");
		GLYPHS.put("darkmode", "\uf186");
		GLYPHS.put("hitfx", "\uf05b");
		GLYPHS.put("invhud", "\uf187");
		GLYPHS.put("weathertime", "\uf185");
		GLYPHS.put("nametagplus", "\uf02b");
		GLYPHS.put("autoreconnect", "\uf2f1");
		GLYPHS.put("chattabs", "\uf086");
		GLYPHS.put("buildhelper", "\uf6e3");
		GLYPHS.put("clips", "\uf03d");
		GLYPHS.put("pickups", "\uf49e");
		GLYPHS.put("farmcount", "\uf6e3");
		GLYPHS.put("deathinfo", "\uf54c");
		GLYPHS.put("mobaudio", "\uf028");
		GLYPHS.put("twitch", "\uf519");
		GLYPHS.put("lyrics", "\uf001");
		GLYPHS.put("music", "\uf001");
		GLYPHS.put("noeffects", "\uf05e");
		GLYPHS.put("potionhud", "\uf492");
		GLYPHS.put("redstonetooltip", "\uf2db");
		GLYPHS.put("schematics", "\uf568");
		GLYPHS.put("shulkertooltip", "\uf466");
		GLYPHS.put("skinlayers3d", "\uf5fd");
		GLYPHS.put("togglesprint", "\uf70c");
		GLYPHS.put("tools", "\uf7d9");
		GLYPHS.put("skintotem", "\uf2c1");
		GLYPHS.put("tradefinder", "\uf0ec");
		GLYPHS.put("villagerinfo", "\ue1b0");
		GLYPHS.put("voice", "\uf130");
		GLYPHS.put("waypoints", "\uf3c5");
		GLYPHS.put("zoom", "\uf00e");
	}

	private ModStyle() {}

	/** The category color, muted by blending it 40% of the way from a gray-violet
	 * neutral. null gets the "all" color. */
	public static int color(de.soltazo.vexoclient.module.Category c) {
		if (c == null) return ALL_COLOR;
		return VexoUI.lerp(0xFFA9A7BC, raw(c), 0.4f);
	}

	/** Full-strength category colors. */
	private static int raw(de.soltazo.vexoclient.module.Category c) {
		// This switch has no default, so a new Category constant will not compile until it is
		// added here and in glyph(Category). A null category would throw here, which is why
		// color() checks it first.
		return switch (c) {
			case HUD -> 0xFF8B6CFF;
			case SICHT -> 0xFF38C8F0;
			case BAUEN -> 0xFF3DDC97;
			case KAMPF -> 0xFFFF7A45;
			case INVENTAR -> 0xFFFFB547;
			case COSMETIC -> 0xFFF06BC0;
			case REDSTONE -> 0xFFFF5A5F;
		};
	}

	/** Category glyph, used for a module id with no explicit glyph of its own. */
	public static String glyph(de.soltazo.vexoclient.module.Category c) {
		if (c == null) return I_ALL;
		return switch (c) {
			case HUD -> "\uf625";
			case INVENTAR -> "\uf49e";
			case COSMETIC -> "\uf553";
			case REDSTONE -> "\uf2db";
			case SICHT -> "\uf06e";
			case BAUEN -> "\uf6e3";
			case KAMPF -> "\uf6de";
		};
	}

	/** The color for a module, by its category. */
	public static int color(de.soltazo.vexoclient.module.Module m) {
		// m must be non-null; a module with a null category gets ALL_COLOR.
		return color(m.category);
	}

	/** The glyph for a module: one shared glyph for "f3_" modules, else its own
	 * per-id glyph when it has one, else its category's. */
	public static String glyph(de.soltazo.vexoclient.module.Module m) {
		// This check runs before the map lookup, so ids starting with "f3_" never use a GLYPHS
		// entry.
		if (m.id.startsWith("f3_")) return "\uf201";
		String g = GLYPHS.get(m.id);
		return g != null ? g : glyph(m.category);
	}

	/** The color with its alpha replaced by a, clamped to 0..255. */
	public static int alpha(int color, int a) {
		// For example, alpha(0x8B6CFF, 300) gives 0xFF8B6CFF, and a negative a gives a fully
		// transparent color.
		return Math.max(0, Math.min(255, a)) << 24 | (color & 0xFFFFFF);
	}
}
