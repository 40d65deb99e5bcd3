/*
 * Shows one module's settings as a card inside a larger screen: an optional page sidebar on the
 * left, an optional live HUD preview on top, a header with title and on/off switch, a scrolling
 * list of setting rows, and a description strip at the bottom. The owning screen must call layout
 * before render or any input method, because every hit test reuses the geometry fields computed
 * there. render rebuilds the hover state each frame, and drawDescription reads it afterwards.
 * Clicks start slider or colour drags, which drag and release continue and end, or arm key
 * capture, which tick or a later mouse click completes.
 */
package de.soltazo.vexoclient.gui;

import de.soltazo.vexoclient.api.ModCatalog;
import de.soltazo.vexoclient.api.Products;
import de.soltazo.vexoclient.module.SubFeature;
import de.soltazo.vexoclient.settings.Setting;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

/**
 * Rechte Settings-Karte: Einstellungen eines Moduls, aufgeteilt in einzelne
 * Seiten, die links in einer Seitenleiste gewaehlt werden.
 *
 * Layout: Vorschau oben (HUDs), Kopf mit Titel und An/Aus-Schalter, Zeilen mit
 * rechtsbuendigen Controls (Schieber, Auswahl, Schalter, Farbe, Keybind),
 * Beschreibung unten. Die Seite "Optionen" ist standardmaessig ausgewaehlt.
 */
public final class SettingsPanel {

	private static final int ROW_H = 22;
	private static final int PAGE_H = 24;
	/** Kopf ueber den Zeilen: klar abgesetzt (Titel + Untertitel + Schalter). */
	private static final int HEAD_H = 32;
	/** Unterer Beschreibungs-Riegel. */
	private static final int DESC_H = 34;
	private static final int ACCENT = 0xFF7C5CFF;

	private final de.soltazo.vexoclient.module.Module module;
	private final class_310 mc;
	private final class_327 font;
	/**
	 * Per-object animation progress from 0 to 1, keyed by object identity, so callers must pass
	 * the same key instance every frame for a value to carry over.
	 */
	private final Map<Object, Float> anim = new IdentityHashMap<>();
	private long lastNs = System.nanoTime();
	/**
	 * Seconds since the previous render, clamped to 0..0.1; anim uses it for frame-rate
	 * independent easing.
	 */
	private float frameDt;

	// Geometrie (vom Screen gesetzt)
	private int x, y, w, h, pagesW;
	/**
	 * rx is x itself without a sidebar, otherwise x + pagesW + 8.
	 */
	private int rx, rw;      // rechte Seite (nach der Seitenleiste)
	private int ry;          // Oberkante der Feature-Kopfkarte
	private int previewH;
	private int listTop, listBottom;
	/**
	 * ctrlX is chosen so that ctrlX + ctrlW leaves an 8 px margin to the card's right edge.
	 */
	private int ctrlX, ctrlW; // Bereich der Controls rechts in den Zeilen

	// Zustand
	private int page;
	private float scroll, scrollTarget;
	private String hoverTip = "";
	private Setting<?> hoverSetting;
	/**
	 * The Slider or ColorPick currently being dragged; dragChannel picks the colour channel 0..2,
	 * or -1 for a slider.
	 */
	private Setting<?> dragging;
	private int dragChannel = -1;
	/**
	 * Non-null while a key binding waits for input; tick or click writes the captured key into it
	 * and clears it.
	 */
	private Setting.Key listening;

	SettingsPanel(de.soltazo.vexoclient.module.Module module, class_310 mc) {
		this.module = module;
		this.mc = mc;
		this.font = mc.field_1772;
		// Optionen-Seite standardmaessig ausgewaehlt
		List<SubFeature> cards = module.visibleCards();
		// Starts on the card whose id is "options"; if several match, the last one wins, and if
		// none does, page stays 0.
		for (int i = 0; i < cards.size(); i++)
			if (cards.get(i).id.equals("options")) page = i;
	}

	/**
	 * Recomputes all geometry from the outer rectangle. Example: w=300 and h=300 with several
	 * cards give pagesW = clamp(300/3, 84, 130) = 100 and rx = x+108. For an unplanned HUD module,
	 * previewH = clamp(90, 64, 110) = 90 and ry = y+98.
	 */
	void layout(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		// Seitenleiste nur bei mehr als einer Seite
		this.pagesW = module.visibleCards().size() <= 1 ? 0 : Math.max(84, Math.min(130, w / 3));
		this.rx = pagesW == 0 ? x : x + pagesW + 8;
		this.rw = w - (rx - x);
		// Vorschau: in % der verfuegbaren Hoehe
		this.previewH = (module.hud() && !module.planned && h >= 230)
				? Math.max(64, Math.min(110, h * 30 / 100)) : 0;
		this.ry = previewH > 0 ? y + previewH + 8 : y;
		this.listTop = ry + HEAD_H + 4;
		this.listBottom = y + h - DESC_H - 6;
		// Controls take 45 % of the right width, kept within 110..160; rw=192 gives 86, which
		// becomes 110.
		this.ctrlW = Math.max(110, Math.min(160, rw * 45 / 100));
		this.ctrlX = rx + rw - 8 - ctrlW;
	}

	void refresh() {
		// Dropping all animation values makes every switch and page highlight jump straight to its
		// current state on the next frame.
		anim.clear();
	}

	// ── Seiten-Zugriff ──────────────────────────────────────────────────

	private SubFeature current() {
		List<SubFeature> cards = module.visibleCards();
		if (cards.isEmpty()) return null;
		// Clamps the stored page in place, so an index that is out of range after the card list
		// shrinks lands on the last card.
		page = Math.max(0, Math.min(page, cards.size() - 1));
		return cards.get(page);
	}

	/** Text fuer inaktive/gesperrte Karten, sonst null (= Einstellungen zeigen). */
	private String info(SubFeature c) {
		// The checks run in priority order: soon, then locked, then inactive, then empty. A
		// non-null result replaces the settings list and also disables scrolling.
		if (c.soon) return "Kommt bald - diese Funktion ist noch in Arbeit.";
		if (c.locked()) return c.lockInfo();
		if (!c.active()) return "Zum Ändern der Optionen oben rechts einschalten.";
		if (c.settings().isEmpty()) return "Keine weiteren Optionen.";
		return null;
	}

	private int maxScroll() {
		SubFeature c = current();
		if (c == null || info(c) != null) return 0;
		// Example: 10 settings give 220 px of rows; with a 150 px list area the list can scroll by
		// 70 px. Lists that fit scroll by 0.
		return Math.max(0, c.settings().size() * ROW_H - (listBottom - listTop));
	}

	private float anim(Object key, boolean on) {
		// A missing key starts at its target, so a newly seen control shows no transition.
		float t = anim.getOrDefault(key, on ? 1f : 0f);
		// Moves a fraction frameDt*16 of the remaining distance: at frameDt 0.05, t goes from 0 to
		// 0.8. At the 0.1 clamp the factor reaches 1 and t snaps to the target.
		t += ((on ? 1f : 0f) - t) * Math.min(1f, frameDt * 16f);
		anim.put(key, t);
		return t;
	}

	// ── Render ──────────────────────────────────────────────────────────

	void render(class_332 ctx, int mx, int my) {
		long now = System.nanoTime();
		// Clamping the frame time keeps a long pause between renders from overshooting the eased
		// values.
		frameDt = Math.max(0f, Math.min(0.1f, (now - lastNs) / 1_000_000_000f));
		lastNs = now;
		scroll += (scrollTarget - scroll) * Math.min(1f, frameDt * 16f);
		// Clamps after easing, so a list that shrank, or a page switch, pulls both values back
		// into range.
		scrollTarget = Math.max(0f, Math.min(scrollTarget, maxScroll()));
		scroll = Math.max(0f, Math.min(scroll, maxScroll()));
		// Hover state is cleared before drawing; drawRow and drawPages set it again, and
		// drawDescription and hoverTip() read the result of this frame.
		hoverTip = "";
		hoverSetting = null;

		// The sidebar is drawn before the null check, so the sidebar still appears when there are
		// no visible cards.
		drawPages(ctx, mx, my);
		SubFeature c = current();
		if (c == null) return;

		if (previewH > 0) drawPreview(ctx);

		// Auch die Feature-Kopfkarte sitzt in einer Zelle wie die Einstellungen
		VexoUI.rrect(ctx, rx, ry, rw, h - (ry - y), 10, 0x0CFFFFFF);
		drawPageHead(ctx, c, mx, my);

		String info = info(c);
		if (info != null) {
			// Hinweis mit Symbol statt der Einstellungen
			VexoUI.icon(ctx, font, c.locked() ? "\uf023" : "\uf05a",
					rx + rw / 2f, listTop + 22, 1.6f, 0xFF6E6C80);
			int ly = listTop + 36;
			for (String l : VexoUI.wrap(font, info, rw - 30, 3)) {
				VexoUI.tc(ctx, font, l, rx + rw / 2, ly, 0xFFB9B7C9);
				ly += 11;
			}
		} else {
			List<Setting<?>> list = c.settings();
			// Rows are drawn between method_44379, called with the list rectangle, and
			// method_44380.
			ctx.method_44379(rx, listTop, rx + rw, listBottom);
			for (int i = 0; i < list.size(); i++) {
				// Each row's top is offset by the rounded scroll; rows lying completely above
				// listTop or below listBottom are skipped.
				int ry = listTop + i * ROW_H - Math.round(scroll);
				if (ry + ROW_H < listTop || ry > listBottom) continue;
				drawRow(ctx, list.get(i), ry, i, mx, my);
			}
			ctx.method_44380();
			int max = maxScroll();
			if (max > 0) {
				int trackH = listBottom - listTop;
				// The bar is proportional to visible/total: trackH 200 and max 100 give barH 133,
				// and scroll 50 puts it round(67*0.5) = 34 px below listTop.
				int barH = Math.max(14, trackH * trackH / (trackH + max));
				int barY = listTop + Math.round((trackH - barH) * scroll / max);
				VexoUI.rrect(ctx, rx + rw - 4, barY, 2, barH, 1, 0x70FFFFFF);
			}
		}

		drawDescription(ctx, c);
	}

	/** Linke Seiten-Leiste ("Seiten"). */
	private void drawPages(class_332 ctx, int mx, int my) {
		if (pagesW == 0) return;
		List<SubFeature> cards = module.visibleCards();
		VexoUI.rrect(ctx, x, y, pagesW, h, 10, 0x0CFFFFFF);
		VexoUI.ts(ctx, font, "SEITEN", x + 10, y + 8, 0.7f, 0xFF8E8CA2, true);
		for (int i = 0; i < cards.size(); i++) {
			SubFeature c = cards.get(i);
			// Page rows are spaced PAGE_H+2 apart starting at y+20; click uses the same formula
			// for hit testing, so the two must stay in sync.
			int py = y + 20 + i * (PAGE_H + 2);
			// Pages that would overflow the sidebar's height are not drawn, and later pages are
			// skipped as well.
			if (py + PAGE_H > y + h) break;
			boolean act = i == page;
			boolean hover = VexoUI.inside(mx, my, x + 4, py, pagesW - 8, PAGE_H);
			// The highlight fades with the card id as key, so it blends from the hover tint
			// towards the accent as the page becomes selected.
			float t = anim(c.id, act);
			if (t > 0.02f || hover)
				VexoUI.rrect(ctx, x + 4, py, pagesW - 8, PAGE_H, 7,
						VexoUI.lerp(hover ? 0x16FFFFFF : 0x00FFFFFF, 0x337C5CFF, t));
			if (act) VexoUI.rrect(ctx, x + 4, py + 6, 2, 12, 1, ACCENT);
			// Status-Punkt nur fuer abschaltbare Seiten; immer aktive Seiten sind ohne.
			int tx = x + 12;
			if (!c.alwaysOn) {
				int dot = c.soon || c.locked() ? 0xFF6E6C80
						: (c.active() ? ACCENT : 0xFF4A4858);
				VexoUI.rrect(ctx, tx, py + PAGE_H / 2 - 2, 5, 5, 2, dot);
				tx += 9;
			}
			VexoUI.t(ctx, font, VexoUI.fit(font, c.label, pagesW - (tx - x) - 8),
					tx, py + 8, act ? 0xFFFFFFFF : (hover ? 0xFFE0E0E8 : 0xFFA9A7BC));
			if (hover && !act) hoverTip = c.desc;
		}
	}

	/** Live-Vorschau des ausgewaehlten HUDs. */
	private void drawPreview(class_332 ctx) {
		int bx = rx, by = y, bw = rw, bh = previewH;
		// The sky, horizon and ground bands are split at a third and at 64 % of the preview height
		// behind the module's own preview drawing.
		int grass = by + bh * 64 / 100;
		VexoUI.rrect(ctx, bx, by, bw, bh, 10, 0xFF6F98D4);
		VexoUI.box(ctx, bx, by + bh / 3, bw, grass - by - bh / 3, 0xFF86ADE0);
		VexoUI.box(ctx, bx, grass, bw, bh - (grass - by) - 10, 0xFF5B8A3C);
		VexoUI.rrect(ctx, bx, by + bh - 20, bw, 20, 10, 0xFF5B8A3C);
		VexoUI.box(ctx, bx, grass, bw, 3, 0xFF4E7A33);
		VexoUI.rrect(ctx, bx, by, bw, bh, 10, 0x30000000);
		ctx.method_44379(bx, by, bx + bw, by + bh);
		// renderPreview returns whether it drew anything; false shows a fallback text instead.
		boolean ok = module.renderPreview(ctx, mc, bx, by, bw, bh);
		ctx.method_44380();
		if (!ok) VexoUI.tc(ctx, font, "Keine Vorschau verfügbar",
				bx + bw / 2, by + bh / 2 - 4, 0xFFFFFFFF);
		else if (!module.enabled)
			VexoUI.chip(ctx, font, bx + 8, by + 8, "Im Spiel aus", 0x66000000, 0xFFFFD25A);
		String lv = "Live-Vorschau";
		VexoUI.chip(ctx, font, bx + bw - VexoUI.tw(font, lv) - 18, by + bh - 18,
				lv, 0x80000000, 0xFFFFFFFF);
	}

	/**
	 * Abgesetzter Kopf der Feature-Karte: grosser Titel, Untertitel und ganz
	 * rechts entweder ein Status-Chip (bald/gesperrt) oder der An/Aus-Schalter.
	 */
	private void drawPageHead(class_332 ctx, SubFeature c, int mx, int my) {
		// right is the width held back on the right for the status chip or switch, so the title
		// and subtitle are truncated before reaching it.
		int right = 12;
		if (c.soon) {
			VexoUI.chip(ctx, font, rx + rw - 10 - VexoUI.tw(font, "BALD") - 10, ry + 10,
					"BALD", 0x33FFC83D, 0xFFFFC83D);
			right = 12 + 48;
		} else if (c.locked()) {
			String b = c.lockBadge();
			VexoUI.chip(ctx, font, rx + rw - 10 - VexoUI.tw(font, b) - 10, ry + 10, b,
					0x30FFFFFF, c.accessLock() != null && !"offline".equals(c.accessLock())
							? 0xFFFFC83D : 0xFFF87171);
			right = 20 + VexoUI.tw(font, b) + 10;
		} else if (!c.alwaysOn) {
			boolean hv = VexoUI.inside(mx, my, rx + rw - 44, ry + 8, 34, 16);
			// The switch uses the card itself as its animation key; its clickable area in click
			// starts at rx+rw-50, which is a little wider than the drawn 30 px switch.
			switchAt(ctx, rx + rw - 42, ry + 10, c, c.on, hv);
			right = 42 + 10;
		}
		VexoUI.tb(ctx, font, VexoUI.fit(font, c.label, rw - 20 - right), rx + 10, ry + 7, 0xFFFFFFFF);
		// The fit width is divided by 0.8, the same factor the Toggle row uses when measuring
		// small text.
		VexoUI.small(ctx, font, VexoUI.fit(font, c.desc,
						Math.round((rw - 20 - right) / 0.8f)),
				rx + 10, ry + 19, 0xFF8E8CA2);
		// dezente Trennlinie unter dem Kopf
		ctx.method_25294(rx + 8, ry + 32, rx + rw - 8, ry + 32 + 1, 0x12FFFFFF);
	}

	/** Beschreibung unten: zur Zeile unter der Maus, sonst zur Seite. */
	private void drawDescription(class_332 ctx, SubFeature c) {
		int dy = y + h - DESC_H;
		VexoUI.rrect(ctx, rx + 6, dy, rw - 12, DESC_H - 4, 8, 0x14FFFFFF);
		String title;
		String text;
		// hoverSetting comes from drawRow in this frame, so this method has to run after the rows.
		if (hoverSetting != null) {
			title = hoverSetting.label;
			text = hoverSetting.tip().isEmpty() ? "Keine Beschreibung." : hoverSetting.tip();
			// The reset hint is added only when the setting differs from its default, which is
			// when a right-click on the name has any effect.
			if (!hoverSetting.isDefault())
				text += "  ·  Rechtsklick auf den Namen = zurücksetzen";
		} else {
			title = c.label;
			text = c.desc;
		}
		VexoUI.icon(ctx, font, "\uf05a", rx + 17, dy + 10, 0.8f, 0xFFB9A8FF);
		VexoUI.tb(ctx, font, VexoUI.fit(font, title, rw - 40), rx + 26, dy + 6, 0xFFFFFFFF);
		VexoUI.small(ctx, font, VexoUI.fit(font, text, Math.round((rw - 34) / 0.8f)),
				rx + 14, dy + 18, 0xFFB9B7C9);
	}

	private void drawRow(class_332 ctx, Setting<?> s, int ry, int index, int mx, int my) {
		// Hover is limited to the visible part of the list, so a partly scrolled-out row does not
		// react beyond listTop or listBottom.
		boolean hover = mx >= rx && mx < rx + rw && my >= Math.max(listTop, ry)
				&& my < Math.min(listBottom, ry + ROW_H);
		// Zeilen-Abgrenzung als eigene Zellen:
		// Hover zeichnet die Zelle, sonst jeder zweite Streifen.
		if (hover) {
			VexoUI.rrect(ctx, rx + 4, ry + 1, rw - 8, ROW_H - 2, 7, 0x12FFFFFF);
			hoverSetting = s;
			hoverTip = s.tip();
		} else if (index % 2 == 1) {
			VexoUI.rrect(ctx, rx + 4, ry + 1, rw - 8, ROW_H - 2, 7, 0x05FFFFFF);
		}
		int lx = rx + 12;
		// Geaendert-Marker (rechtsklick setzt zurueck)
		if (!s.isDefault())
			VexoUI.rrect(ctx, rx + 7, ry + ROW_H / 2 - 2, 4, 4, 2, ACCENT);
		VexoUI.t(ctx, font, VexoUI.fit(font, s.label, ctrlX - lx - 8), lx, ry + 7,
				hover ? 0xFFFFFFFF : 0xFFDCDAE6);

		int cy = ry + 3; // Control mittig in der Zeile
		int chH = 16;
		// Gesperrte Einstellungen: auf Standard halten und mit sichtbarem Label anzeigen
		String lock = lockOf(s);
		if (lock != null) {
			// A locked setting is reset to its default every time its row is drawn, so a stored
			// non-default value does not last while the lock holds.
			if (!s.isDefault()) s.reset();
			int lw = VexoUI.tw(font, lock) + 24;
			int lx2 = rx + rw - 10 - lw;
			boolean plus = "VEXO+".equals(lock);
			VexoUI.rrect(ctx, lx2, cy, lw, chH, 7, plus ? 0x33FFC83D : 0x1CFFFFFF);
			VexoUI.icon(ctx, font, "\uf023", lx2 + 10, cy + chH / 2f + 0.5f, 0.65f,
					plus ? 0xFFFFC83D : 0xFFB4B2C8);
			VexoUI.t(ctx, font, lock, lx2 + 17, cy + 4, plus ? 0xFFFFC83D : 0xFFC8C6D8);
			// The hover tip shows the explanation for the lock instead of the setting's own tip.
			if (hover) hoverTip = lockText(lock);
			return;
		}

		if (s instanceof Setting.Toggle tg) {
			boolean on = tg.get();
			// The switch counts as hovered only inside the control column, not over the label.
			boolean hv = hover && mx >= ctrlX;
			VexoUI.small(ctx, font, on ? "An" : "Aus",
					rx + rw - 46 - Math.round(VexoUI.tw(font, on ? "An" : "Aus") * 0.8f),
					ry + 8, on ? 0xFFB9A8FF : 0xFF8E8CA2);
			switchAt(ctx, rx + rw - 40, ry + 4, tg, on, hv);
		} else if (s instanceof Setting.Slider sl) {
			// Wertefeld links vom Schieber, Schieber fuellt bis zur Zellenkante
			String val = sl.text();
			int valW = 40;
			VexoUI.rrect(ctx, ctrlX, cy, valW, chH, 6, 0x18FFFFFF);
			VexoUI.tc(ctx, font, VexoUI.fit(font, val, valW - 4), ctrlX + valW / 2,
					cy + 4, 0xFFFFFFFF);
			// The track starts 8 px after the 40 px value box, at ctrlX+48 with width ctrlW-52;
			// applyDrag uses the same numbers.
			int tx = ctrlX + valW + 8;
			int tw = ctrlW - valW - 12;
			float f = sl.fraction();
			VexoUI.rrect(ctx, tx, cy + chH / 2 - 2, tw, 4, 2, 0x26FFFFFF);
			VexoUI.rrect(ctx, tx, cy + chH / 2 - 2, Math.max(4, Math.round(tw * f)), 4, 2, ACCENT);
			// The 10 px knob moves over tw-10 so that it stays inside the track at fraction 1.
			int kx = tx + Math.round((tw - 10) * f);
			boolean grab = dragging == sl;
			VexoUI.rrect(ctx, kx, cy + chH / 2 - 5, 10, 10, 5, grab ? 0xFFFFFFFF : 0xFFE8E6F2);
			if (grab || (hover && mx >= tx - 4))
				VexoUI.rline(ctx, kx - 1, cy + chH / 2 - 6, 12, 12, 6, 0x887C5CFF);
		} else if (s instanceof Setting.Choice ch) {
			// Wenige kurze Optionen -> Segmenttaster;
			// alles andere -> dezente Auswahl-Leiste mit < und >
			int[] g = seg(ch);
			if (g != null) {
				// g holds the left x, the width of each segment and the segment count, as built by
				// seg.
				VexoUI.rrect(ctx, g[0] - 2, cy - 1, g[1] * g[2] + 4, chH + 2, 8, 0x14FFFFFF);
				for (int i = 0; i < g[2]; i++) {
					int sx = g[0] + i * g[1];
					boolean sel = ch.get() == i;
					if (sel) VexoUI.rrect(ctx, sx, cy, g[1], chH, 7, ACCENT);
					VexoUI.tc(ctx, font, ch.names[i], sx + g[1] / 2, cy + 4, sel ? 0xFFFFFFFF : 0xFFB4B2C8);
				}
			} else {
				boolean hv = hover && mx >= ctrlX;
				VexoUI.rrect(ctx, ctrlX, cy, ctrlW, chH, 7, hv ? 0x26FFFFFF : 0x18FFFFFF);
				String txt = VexoUI.fit(font, ch.text(), ctrlW - 30);
				VexoUI.tc(ctx, font, txt, ctrlX + ctrlW / 2, cy + 4, 0xFFFFFFFF);
				VexoUI.icon(ctx, font, "\uf053", ctrlX + 9, cy + chH / 2f + 0.5f, 0.6f, 0xFF8E8CA2);
				VexoUI.icon(ctx, font, "\uf054", ctrlX + ctrlW - 9, cy + chH / 2f + 0.5f, 0.6f, 0xFF8E8CA2);
			}
		} else if (s instanceof Setting.ColorPick cp) {
			// Farbfeld + drei R/G/B-Kanalbalken
			VexoUI.rrect(ctx, ctrlX, cy, chH, chH, 5, 0xFF000000 | cp.get());
			VexoUI.rline(ctx, ctrlX, cy, chH, chH, 5, 0x60FFFFFF);
			int sx = ctrlX + chH + 6;
			int sw = channelW();
			int[] tint = {0xFFFF5A5F, 0xFF3DDC84, 0xFF4F8BFF};
			for (int k = 0; k < 3; k++) {
				int bx = sx + k * (sw + 4);
				VexoUI.rrect(ctx, bx, cy, sw, chH, 6, 0x18FFFFFF);
				// Each channel bar fills in proportion to its 0..255 value; fills of 2 px or less
				// are not drawn.
				int fw = Math.round(sw * cp.channel(k) / 255f);
				if (fw > 2) VexoUI.rrect(ctx, bx, cy + chH - 3, fw, 3, 1, tint[k]);
				String v = String.valueOf(cp.channel(k));
				VexoUI.small(ctx, font, v, bx + sw / 2f - VexoUI.tw(font, v) * 0.4f,
						cy + 3, 0xFFFFFFFF);
			}
		} else if (s instanceof Setting.Key k) {
			int kw = 84;
			int kx = rx + rw - 10 - kw;
			boolean lis = listening == k;
			boolean hv = hover && mx >= kx;
			VexoUI.rrect(ctx, kx, cy, kw, chH, 7, lis ? 0x447C5CFF : (hv ? 0x26FFFFFF : 0x18FFFFFF));
			if (lis) VexoUI.rline(ctx, kx, cy, kw, chH, 7, ACCENT);
			String txt = VexoUI.fit(font, lis ? "Taste drücken ..." : keyName(k.get()), kw - 8);
			VexoUI.tc(ctx, font, txt, kx + kw / 2, cy + 4, 0xFFFFFFFF);
		}
	}

	// ── Sperren ─────────────────────────────────────────────────────────

	/** Sichtbares Lock-Label der Einstellung, sonst null. */
	private String lockOf(Setting<?> s) {
		// ModCatalog.key names the setting within the module for the Products lookups; a feature
		// switched off takes priority over any lock label.
		String k = ModCatalog.key(s);
		if (Products.featureOff(module.id, k)) return "AUS";
		String l = Products.featureLock(module.id, k);
		if (l == null) return null;
		// Unknown lock kinds fall back to "GESPERRT", which lockText explains as a lock that
		// cannot be checked offline.
		return switch (l) {
			case "plus" -> "VEXO+";
			case "beta" -> "BETA";
			case "code" -> "CODE";
			default -> "GESPERRT";
		};
	}

	private static String lockText(String lock) {
		return switch (lock) {
			case "VEXO+" -> "Diese Einstellung gibt es nur mit Vexo+.";
			case "BETA" -> "Diese Einstellung ist nur für Beta-Tester.";
			case "CODE" -> "Diese Einstellung braucht einen Freischaltcode.";
			case "AUS" -> "Vom VexoClient-Team deaktiviert.";
			default -> "Gesperrt (offline nicht prüfbar).";
		};
	}

	// ── Controls ────────────────────────────────────────────────────────

	private void switchAt(class_332 ctx, int sx, int sy, Object key, boolean on, boolean hover) {
		float t = anim(key, on);
		// Aus: dunkel; An: Akzentfarbe (bei Hover jeweils heller)
		VexoUI.rrect(ctx, sx, sy, 30, 14, 7,
				VexoUI.lerp(hover ? 0xFF3C3A4C : 0xFF302E3E, hover ? 0xFF8C70FF : 0xFF7C5CFF, t));
		// The knob slides 16 px between the off and on ends of the 30 px track.
		int kx = sx + 2 + Math.round(16 * t);
		// Knopf: weiss im aktiven Zustand, gedaempft im aus
		VexoUI.rrect(ctx, kx, sy + 2, 10, 10, 5, VexoUI.lerp(0xFFB8B6C8, 0xFFFFFFFF, t));
	}

	private int channelW() {
		// Three channel bars share the width left after the 16 px swatch, a 6 px gap and two 4 px
		// gaps: ctrlW 110 gives 26 px each.
		return (ctrlW - 16 - 6 - 8) / 3;
	}

	/** Segment-Geometrie fuer kleine Auswahlen (passt die Zelle), sonst null. */
	private int[] seg(Setting.Choice ch) {
		int n = ch.names.length;
		// Segments are used only for up to three options, and only if all of them together fit in
		// ctrlW.
		if (n > 3) return null;
		int sw = 0;
		// All segments get the width of the widest label plus 14, so a click index is simply the
		// offset divided by that width.
		for (String s : ch.names) sw = Math.max(sw, VexoUI.tw(font, s) + 14);
		int total = sw * n;
		if (total > ctrlW) return null;
		// Segments are right-aligned, with their right edge 10 px inside the card.
		return new int[]{rx + rw - 10 - total, sw, n};
	}

	// ── Eingabe ─────────────────────────────────────────────────────────

	boolean click(double mx, double my, int button) {
		// Keybind-Aufnahme: Maustasten ab der mittleren als Bindung uebernehmen
		if (listening != null && button >= 2 && button <= 7) {
			// Mouse buttons 2..7 are stored as 1000 + button, which keyName decodes. This runs
			// before the bounds check, so such a button completes the capture anywhere on screen.
			listening.set(1000 + button);
			listening = null;
			return true;
		}
		// Returning false lets the caller pass clicks outside the panel on; every click inside
		// returns true, even on empty space.
		if (mx < x || mx >= x + w || my < y || my >= y + h) return false;
		List<SubFeature> cards = module.visibleCards();
		// Seitenleiste links
		if (mx < x + pagesW) {
			for (int i = 0; i < cards.size(); i++) {
				int py = y + 20 + i * (PAGE_H + 2);
				if (VexoUI.inside(mx, my, x + 4, py, pagesW - 8, PAGE_H)) {
					// Switching pages resets scroll and stops any key capture.
					page = i;
					scroll = 0;
					scrollTarget = 0;
					listening = null;
					return true;
				}
			}
			return true;
		}
		SubFeature c = current();
		if (c == null) return true;
		if (my < ry) return true;
		// Feature-Kopfkarte: An/Aus-Schalter
		if (my < ry + HEAD_H) {
			if (c.alwaysOn || c.soon || c.locked()) return true;
			if (mx >= rx + rw - 50) c.setOn(!c.on);
			return true;
		}
		if (info(c) != null || my < listTop) return true;
		if (my >= listBottom) return true;
		List<Setting<?>> list = c.settings();
		// Converts the y position into a row index with the current scroll: my = listTop+30 and
		// scroll 10 give floor(40/22) = row 1.
		int i = (int) Math.floor((my - listTop + scroll) / (double) ROW_H);
		if (i < 0 || i >= list.size()) return true;
		Setting<?> s = list.get(i);
		// Gesperrte Einstellungen nicht bedienbar (Label-Zeile ist reines Info)
		if (lockOf(s) != null) return true;
		// Rechtsklick auf den Namen -> zuruecksetzen
		if (button == 1 && mx < ctrlX - 6) {
			s.reset();
			return true;
		}
		clickSetting(s, mx, button);
		return true;
	}

	private void clickSetting(Setting<?> s, double mx, int button) {
		if (s instanceof Setting.Toggle tg) {
			tg.set(!tg.get());
		} else if (s instanceof Setting.Slider sl) {
			// Clicks on the 40 px value box do not start a drag; anywhere further right jumps the
			// slider and starts dragging.
			if (mx >= ctrlX + 40) {
				dragging = sl;
				dragChannel = -1;
				applyDrag(mx);
			}
		} else if (s instanceof Setting.Choice ch) {
			int[] g = seg(ch);
			if (g != null) {
				if (mx >= g[0] && mx < g[0] + g[1] * g[2])
					ch.set((int) ((mx - g[0]) / g[1]));
			} else if (mx >= ctrlX) {
				// A right-click or a click on the left 18 px arrow steps back, any other click in
				// the bar steps forward.
				ch.cycle(button == 1 || mx < ctrlX + 18 ? -1 : 1);
			}
		} else if (s instanceof Setting.ColorPick cp) {
			int sx = ctrlX + 16 + 6;
			int sw = channelW();
			for (int k = 0; k < 3; k++) {
				int bx = sx + k * (sw + 4);
				if (mx >= bx && mx < bx + sw) {
					dragging = cp;
					dragChannel = k;
					applyDrag(mx);
					break;
				}
			}
		} else if (s instanceof Setting.Key k) {
			int kw = 84;
			int kx = rx + rw - 10 - kw;
			if (mx >= kx) {
				if (button == 1) {
					// A right-click on the key box unbinds (-1) and cancels any running capture.
					k.set(-1);
					listening = null;
				} else {
					// Arms capture; tick then polls the keyboard, and click accepts mouse buttons
					// 2..7.
					listening = k;
				}
			}
		}
	}

	boolean drag(double mx) {
		if (dragging == null) return false;
		applyDrag(mx);
		return true;
	}

	private void applyDrag(double mx) {
		if (dragging instanceof Setting.Slider sl) {
			int tx = ctrlX + 48, tw = ctrlW - 52;
			// Subtracting half the knob width keeps the knob centred under the cursor: with ctrlW
			// 110, tw is 58, and mx = tx+29 gives 24/48 = 0.5.
			sl.setFraction((float) ((mx - tx - 5) / Math.max(1, tw - 10)));
		} else if (dragging instanceof Setting.ColorPick cp && dragChannel >= 0) {
			int sw = channelW();
			int bx = ctrlX + 16 + 6 + dragChannel * (sw + 4);
			float f = (float) ((mx - bx) / sw);
			// The position is clamped to 0..1 before scaling, so dragging past a bar gives 0 or
			// 255; halfway gives round(127.5) = 128.
			cp.setChannel(dragChannel, Math.round(Math.max(0f, Math.min(1f, f)) * 255f));
		}
	}

	/**
	 * Returns whether a drag was actually ended, so the caller knows whether the release event was
	 * used.
	 */
	boolean release() {
		boolean was = dragging != null;
		dragging = null;
		dragChannel = -1;
		return was;
	}

	boolean scroll(double mx, double my, double vertical) {
		if (mx < x || mx >= x + w || my < y || my >= y + h) return false;
		// Seitenleiste: Seiten durchblaettern; rechts: Einstellungen scrollen
		if (mx < x + pagesW) {
			int n = module.visibleCards().size();
			// Wheel up (positive) moves to the previous page; with no cards the clamp yields page
			// 0.
			page = Math.max(0, Math.min(n - 1, page - (int) Math.signum(vertical)));
			scroll = 0;
			scrollTarget = 0;
			return true;
		}
		// Each wheel unit scrolls 24 px of target; render eases the shown scroll towards it.
		scrollTarget = Math.max(0, Math.min(maxScroll(),
				scrollTarget - (float) (vertical * 24.0)));
		return true;
	}

	/** Keybind-Aufnahme: erste gedrueckte Taste wird uebernommen. */
	void tick() {
		// The polling below only happens while a binding is being captured, so tick has to be
		// called regularly for capture to complete.
		if (listening == null) return;
		long handle = mc.method_22683().method_4490();
		// Scans every key code from space to the last GLFW key and takes the lowest one held down;
		// Escape is skipped so it never becomes a binding.
		for (int k = GLFW.GLFW_KEY_SPACE;
			 k <= GLFW.GLFW_KEY_LAST; k++) {
			if (k == GLFW.GLFW_KEY_ESCAPE) continue;
			if (GLFW.glfwGetKey(handle, k)
					== GLFW.GLFW_PRESS) {
				// Delete and Backspace clear the binding to -1 instead of being bound.
				listening.set(k == GLFW.GLFW_KEY_DELETE
						|| k == GLFW.GLFW_KEY_BACKSPACE ? -1 : k);
				listening = null;
				return;
			}
		}
	}

	boolean isListening() { return listening != null; }
	String hoverTip() { return hoverTip; }
	void cancelListening() { listening = null; }

	/** Lesbare Taste fuer die Keybind-Anzeige. */
	public static String keyName(int k) {
		if (k < 0) return "Nicht belegt";
		// Mouse bindings carry the 1000 offset that click adds; buttons after the first three are
		// shown counting from one, so button 3 becomes "Maus 4".
		if (Setting.Key.isMouse(k)) {
			int b = k - 1000;
			return b == 0 ? "Maus links" : b == 1 ? "Maus rechts"
					: b == 2 ? "Mausrad" : "Maus " + (b + 1);
		}
		return switch (k) {
			case 32 -> "Leertaste";
			case 340 -> "L-Shift";
			case 341 -> "L-Strg";
			case 342 -> "L-Alt";
			case 344 -> "R-Shift";
			case 345 -> "R-Strg";
			case 346 -> "R-Alt";
			case 257 -> "Enter";
			case 258 -> "Tab";
			case 262 -> "Pfeil rechts";
			case 263 -> "Pfeil links";
			case 264 -> "Pfeil runter";
			case 265 -> "Pfeil hoch";
			default -> {
				// Codes 290..301 are labelled F1..F12 by subtracting 289.
				if (k >= 290 && k <= 301) yield "F" + (k - 289);
				// Other keys use glfwGetKeyName, which depends on the keyboard layout and returns
				// null for keys without a printable name; those keys show their numeric code.
				String n = GLFW.glfwGetKeyName(k, 0);
				yield n != null ? n.toUpperCase() : "Taste " + k;
			}
		};
	}
}
