/*
 * Restyles a pause screen's buttons. install scans the screen's visible class_4185 buttons and
 * records each as an Entry. It makes most of them nearly transparent through method_25350 while
 * they stay clickable. draw then paints rounded replacements over them on every frame. Small
 * square buttons whose label matches no known glyph are left to vanilla and only get a thin
 * outline. The fade-in comes from the time since the instance was built, so install belongs to the
 * moment the screen opens, and draw paints any corner signature and at most one tooltip last.
 */
package de.soltazo.vexoclient.gui;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.config.GlobalConfig;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** Macht das VANILLA-Pause-Menue modern - NACH addClientButton ausfuehren. */
public final class PauseStyle {

	// Vanilla-Knopftexte mit ihren Nerd-Font-Icon-Gegenstuecken
	private static final String[][] GLYPHS = {
		{"menu.reportBugs", "\uf188"},
		{"menu.sendFeedback", "\uf0e7"},
		{"menu.feedback", "\uf0e7"},
		{"menu.server_links", "\uf0c1"},
		{"menu.playerReporting", "\uf505"},
		{"gui.socialInteractions.title", "\uf0c0"},
		{"gui.socialInteractions.tooltip", "\uf0c0"},
	};

	/**
	 * One recorded button: vanilla marks an icon button with no known glyph, primary marks the
	 * topmost wide button, and logo marks a label equal to the single character checked in
	 * install.
	 */
	private record Entry(class_339 w, String label, String glyph, boolean icon, boolean logo, boolean primary, boolean vanilla) {}

	private final List<Entry> entries = new ArrayList<>();
	/**
	 * Nanosecond creation time from which draw derives its 0..1 fade-in.
	 */
	private final long opened = System.nanoTime();

	private PauseStyle() {}

	/** Verbirgt die Vanilla-Buttons und merkt sich Position/Label fuer das moderne Zeichnen. */
	public static PauseStyle install(class_437 screen) {
		// A RuntimeException anywhere in the scan is logged at debug level and yields null, as
		// does a screen without usable buttons, so callers must accept null.
		try {
			PauseStyle s = new PauseStyle();
			// primaerer Knopf = oberster sichtbarer Button mit mindestens 100px Breite
			class_339 first = null;
			// A separate first pass is needed because the second pass compares each widget against
			// the result. Among visible class_4185 widgets whose method_25368 is at least 100, the
			// smallest method_46427 wins, and the strict comparison keeps the earlier widget on
			// ties.
			for (class_339 w : Screens.getButtons(screen))
				if (w instanceof class_4185 && w.field_22764 && w.method_25368() >= 100
					&& (first == null || w.method_46427() < first.method_46427())) first = w;
			for (class_339 w : Screens.getButtons(screen)) {
				if (!(w instanceof class_4185) || !w.field_22764) continue;
				String label = w.method_25369().getString();
				// Square-ish and small: 20 by 20 counts as an icon, while 24 by 19 differs by 5
				// and does not.
				boolean icon = w.method_25368() <= 24 && Math.abs(w.method_25368() - w.method_25364()) <= 4;
				boolean logo = label.equals("\ue000");
				String glyph = null;
				if (icon && !logo) {
					glyph = glyphFor(label);
					if (glyph == null) { // unbekanntes Icon bleibt sichtbar+klickbar
						s.entries.add(new Entry(w, label, null, true, false, false, true));
						continue;
					}
					// glyphFor returns the label itself when it is already a private-use
					// character. The label is then replaced by the translated text of the first
					// GLYPHS row with that glyph, or stays empty if no row has it.
					if (glyph.equals(label)) {
						label = ""; // reines Icon-Zeichen -> Text suchen
						for (String[] g : GLYPHS) if (g[1].equals(glyph)) { label = class_2561.method_43471(g[0]).getString(); break; }
					}
				}
				// Icon buttons additionally get method_47400 called with null.
				w.method_25350(0.02f); // unsichtbar, klickbar
				if (icon) w.method_47400(null);
				s.entries.add(new Entry(w, logo ? "VexoClient" : label, glyph, icon, logo, w == first, false));
			}
			return s.entries.isEmpty() ? null : s;
		} catch (RuntimeException e) {
			VexoClient.LOGGER.debug("ESC-Men\u00fc-Stil nicht m\u00f6glich", e);
			return null;
		}
	}

	/**
	 * Checks GLYPHS in order against freshly translated keys, so the first matching row wins.
	 * Otherwise a single character from 0xF000 to 0xF8FF is accepted as its own glyph, and
	 * anything else gives null.
	 */
	private static String glyphFor(String label) {
		for (String[] g : GLYPHS)
			if (class_2561.method_43471(g[0]).getString().equals(label)) return g[1];
		// schon ein Nerd-Font-Zeichen? -> passt
		if (label.length() == 1 && label.charAt(0) >= 0xF000 && label.charAt(0) <= 0xF8FF) return label;
		return null;
	}

	/** Zeichnet die modernen Knoepfe DARUEBER (nach der unsichtbaren Vanilla-Pass). */
	public void draw(class_332 ctx, class_310 mc, class_437 screen, int mouseX, int mouseY) {
		class_327 font = mc.field_1772;
		// Linear fade over 220 ms: after 110 ms in is 0.5, and from 220 ms on it stays 1.
		float in = Math.min(1f, (System.nanoTime() - opened) / 220_000_000f);
		String tip = null; int tipX = 0, tipY = 0;
		for (Entry e : entries) {
			class_339 w = e.w();
			if (!w.field_22764) continue;
			int x = w.method_46426(), y = w.method_46427(), bw = w.method_25368(), bh = w.method_25364();
			// Hover requires field_22763, so disabled buttons never highlight or show a tooltip.
			boolean hover = w.field_22763 && VexoUI.inside(mouseX, mouseY, x, y, bw, bh);
			// Vanilla-Knoepfe BEHALTEN ihre Form - nur ein duenner halbtransparenter Rand
			if (e.vanilla()) {
				// Radius is at most 7 and at most half of bh: bh 20 gives 7, bh 10 gives 5.
				int rv = Math.min(7, bh / 2);
				VexoUI.rline(ctx, x, y, bw, bh, rv, hover ? 0xB07C5CFF : 0x30FFFFFF);
				continue;
			}
			int r = Math.min(7, bh / 2);
			int fill, border, text;
			if (!w.field_22763) { fill = 0xF0141320; border = 0x10FFFFFF; text = 0xFF6E6C80; }
			else if (e.primary()) { fill = hover ? 0xFF8C70FF : PauseMenuBranding.ACCENT; border = 0x40FFFFFF; text = 0xFFFFFFFF; }
			else { fill = hover ? 0xF62A2446 : 0xF01A1926; border = hover ? 0xB07C5CFF : 0x22FFFFFF; text = hover ? 0xFFFFFFFF : 0xFFE2E0EC; }
			int a = Math.round(255 * in);
			VexoUI.shadow(ctx, x, y, bw, bh, 4, Math.round(90 * in));
			VexoUI.rrect(ctx, x, y, bw, bh, r, alpha(fill, a));
			VexoUI.rline(ctx, x, y, bw, bh, r, alpha(border, a));
			if (e.logo()) {
				// kleines VexoClient-Logo statt Text
				int lw = Math.min(bw - 4, 16);
				PauseMenuBranding.drawLogoImage(ctx, x + (bw - lw) / 2, y + (bh - PauseMenuBranding.logoHeight(lw)) / 2, lw);
			}
			else if (e.icon()) {
				VexoUI.icon(ctx, font, e.glyph(), x + bw / 2f, y + bh / 2f + 0.5f, 1f, alpha(text, a));
			}
			else VexoUI.tc(ctx, font, VexoUI.fit(font, e.label(), bw - 10), x + bw / 2, y + (bh - 8) / 2, alpha(text, a));
			// Tooltip fuer Icon-Knoepfe, bei fehlendem Label der Original-Text
			if (hover && e.icon()) {
				// An empty label falls back to the button's own text via tooltipOf.
				String t = e.logo() ? "VexoClient - Mods, Kosmetik, Freunde ..." : e.label().isEmpty() ? tooltipOf(w) : e.label();
				// Later hovered entries overwrite earlier ones, so at most one tooltip is drawn
				// after the loop.
				if (!t.isEmpty()) { tip = t; tipX = x + bw / 2; tipY = y; }
			}
		}
		if (GlobalConfig.pauseBranding) drawCorner(ctx, font, screen.field_22789, screen.field_22790, in);
		// Tooltip ZULETZT zeichnen, damit er ueber Logo/Branding liegt
		if (tip != null) drawTip(ctx, font, tip, tipX, tipY, screen.field_22789);
	}

	private static String tooltipOf(class_339 w) {
		String s = w.method_25369().getString();
		// A lone character at or above 0xF000 gives an empty string, so draw shows no tooltip
		// rather than the raw glyph.
		return (s.length() == 1 && s.charAt(0) >= 0xF000) ? "" : s;
	}

	private static void drawTip(class_332 ctx, class_327 font, String text, int cx, int top, int screenW) {
		int w = VexoUI.tw(font, text) + 14, h = 16;
		// Centres the box over cx but keeps a 4 px margin: screenW 320, w 60, cx 310 gives
		// min(256, 280) = 256.
		int x = Math.max(4, Math.min(screenW - w - 4, cx - w / 2));
		int y = top - h - 5;
		VexoUI.shadow(ctx, x, y, w, h, 5, 140);
		VexoUI.rrect(ctx, x, y, w, h, 6, 0xF8191824);
		VexoUI.rline(ctx, x, y, w, h, 6, 0x667C5CFF);
		VexoUI.t(ctx, font, text, x + 7, y + 4, 0xFFFFFFFF);
	}

	/** Signatur unten rechts: Logo, Name und Autorenzeile. */
	public static void drawCorner(class_332 ctx, class_327 font, int sw, int sh, float in) {
		int a = Math.round(255 * in);
		float s = 1.45f;
		String name = "VexoClient";
		int nameW = Math.round(VexoUI.twb(font, name) * s);
		// Logo klein links vom Namen
		int logoW = 34, logoH = PauseMenuBranding.logoHeight(logoW);
		int pad = 10;
		// Right-aligns the scaled name 10 px from the corner; the logo goes 4 px left of x.
		int x = sw - pad - nameW, y = sh - pad - 18;
		PauseMenuBranding.drawLogoImage(ctx, x - logoW - 4, y + 9 - logoH / 2, logoW);
		VexoUI.ts(ctx, font, "Vexo", x, y, s, alpha(0xFFFFFFFF, a), true);
		// "Client" starts right after the scaled width of "Vexo" so the two parts read as one
		// word.
		int vw = Math.round(VexoUI.twb(font, "Vexo") * s);
		// "Client" in hellem Lila direkt hinter "Vexo"
		VexoUI.ts(ctx, font, "Client", x + vw, y, s, alpha(0xFFB9A8FF, a), true);
		String ver = "made by Kai";
		// The author line is right-aligned at 0.75 scale, 13 px below the name.
		VexoUI.ts(ctx, font, ver, sw - pad - Math.round(VexoUI.tw(font, ver) * 0.75f), y + 13, 0.75f, alpha(0xFF8E8CA2, a), false);
	}

	private static int alpha(int color, int a) {
		int ca = (color >>> 24) & 0xFF;
		// Scales the colour's own alpha by a and keeps RGB: 0xFFFFFFFF with a 128 gives
		// 255*128/255 = 128, so 0x80FFFFFF.
		return ((ca * a / 255) << 24) | (color & 0x00FFFFFF);
	}
}
