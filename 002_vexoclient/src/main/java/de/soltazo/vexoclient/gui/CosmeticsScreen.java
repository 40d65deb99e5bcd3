/*
 * Draws a cosmetics menu inside VexoFrame: a tab strip, a scrollable grid of catalog items for the
 * chosen slot, and a side panel with a rotatable player model, three outfit slots and random/clear
 * buttons. Ownership and equipped state are read from VexoApi.account on every frame. Clicks
 * become VexoApi equip or save requests, and a timed status line reports what happened. While a
 * card is hovered, CosmeticsManager.preview holds a one-slot map so the model wears that item;
 * layout sets CosmeticsManager.inMenu, and method_25432 clears it along with the preview. Drawing
 * and click handling share the same geometry helpers, so both compute identical card and button
 * positions.
 */
package de.soltazo.vexoclient.gui;

import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.cosmetics.Catalog;
import de.soltazo.vexoclient.cosmetics.CosmeticIcons;
import de.soltazo.vexoclient.cosmetics.CosmeticsManager;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_10799;
import net.minecraft.class_11909;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_490;

/** The cosmetics menu: grid of item tiles + a live player preview that wears the equipped
 *  cosmetics. Needs a login. */
public class CosmeticsScreen extends VexoFrame {

	/**
	 * TABS and TAB_SLOTS are parallel arrays: the label at index i selects the slot passed to
	 * Catalog.bySlot, and index 0 passes null for the all-items tab. Adding a tab needs an entry
	 * in both arrays.
	 */
	private static final String[] TABS = {"ALLE", "HÜTE", "MASKEN", "UMHÄNGE", "AUREN", "SCHUHE", "HOSEN", "PETS", "FLÜGEL"};
	private static final String[] TAB_SLOTS = {null, "head", "face", "back", "aura", "feet", "legs", "pet", "wings"};
	/**
	 * Card height and gap in pixels, shared by drawGrid, clickContent and maxScroll so drawn cards
	 * and click targets line up.
	 */
	private static final int CARD_H = 60;
	private static final int GAP = 4;

	/**
	 * Static, so the selected tab survives reopening the screen, while scroll starts at zero with
	 * each new instance.
	 */
	private static int tab = 0;
	private int scroll;

	/** Preview player rotation, dragged by holding the 3D model. */
	private float yaw = 25f;
	/**
	 * The press position and yaw are captured on mouse down so each drag event recomputes yaw from
	 * that start point instead of adding up small steps.
	 */
	private boolean dragging;
	private double dragStartX;
	private float dragStartYaw;

	/**
	 * The status text is shown only while the current time is before statusUntil, which setStatus
	 * sets 4000 ms ahead.
	 */
	private String status = "";
	private int statusColor = 0xFFB8B6C8;
	private long statusUntil;

	// id of the hovered card, set per frame, drives the live preview
	private String hovered;

	public CosmeticsScreen(class_437 parent) {
		super(parent, Nav.COSMETICS, "Kosmetik");
	}

	/**
	 * Marks the menu as open for CosmeticsManager and requests a sync with a 1000 ms argument.
	 */
	@Override protected void layout() {
		CosmeticsManager.inMenu = true;
		VexoApi.syncSoon(1000L);
	}

	/**
	 * Undoes the flag set in layout and drops any hover preview so it does not outlive the screen.
	 */
	@Override public void method_25432() {
		super.method_25432();
		CosmeticsManager.inMenu = false;
		CosmeticsManager.preview = null;
	}

	/**
	 * The preview width is a third of cw, clamped to 96..130; for example, cw 450 gives 150, which
	 * clamps to 130.
	 */
	private int previewW() { return Math.max(96, Math.min(130, cw / 3)); }
	private int gridX() { return cx + 6; }
	/**
	 * The grid takes what is left between gridX and the preview panel after a 10 px right margin
	 * and an 8 px gap; previewX uses the same terms, so the grid and the panel never overlap.
	 */
	private int gridW() { return px + pw - 10 - previewW() - 8 - gridX(); }

	/**
	 * One column per 78 px, with at least two; for example, gridW 320 gives 4 columns and cardW
	 * (320 - 12) / 4 = 77.
	 */
	private int cols() { return Math.max(2, gridW() / 78); }
	private int cardW() { return (gridW() - GAP * (cols() - 1)) / cols(); }

	private int gridTop() { return belowTabs(); }
	private List<Catalog.Item> items() { return Catalog.bySlot(TAB_SLOTS[tab]); }
	/**
	 * Rows come from ceiling division, and one gap is removed because none is drawn below the last
	 * row. For example, 9 items in 4 columns make 3 rows and 188 px; a 150 px area gives a max
	 * scroll of 38, and a negative result clamps to 0.
	 */
	private int maxScroll() {
		int rows = (items().size() + cols() - 1) / cols();
		return Math.max(0, rows * (CARD_H + GAP) - GAP - (bottom - gridTop()));
	}

	/**
	 * Both checks return false while no account is loaded, so every card then looks locked.
	 */
	private boolean owns(Catalog.Item it) { VexoApi.Account a = VexoApi.account; return a != null && a.items.contains(it.id()); }
	/**
	 * Compares by id against the account's entry for the item's slot; a slot with no entry yields
	 * null and therefore false.
	 */
	private boolean equipped(Catalog.Item it) { VexoApi.Account a = VexoApi.account; return a != null && it.id().equals(a.equipped.get(it.slot())); }

	/**
	 * Glyph for the fallback tile; any slot not listed, including legs, gets the default.
	 */
	private static String slotGlyph(String slot) {
		return switch (slot) {
			case "head" -> "\uf8c0";
			case "face" -> "\uf6fa";
			case "back" -> "\uf024";
			case "feet" -> "\uf54b";
			case "pet" -> "\uf6e2";
			case "wings" -> "\uf0e7";
			case "aura" -> "\ue2ca";
			default -> "\uf696";
		};
	}

	/**
	 * Order matters: drawGrid resets and refills hovered before the preview map is chosen, so the
	 * model follows the card under the mouse in the same frame.
	 */
	@Override protected void drawContent(class_332 ctx, int mouseX, int mouseY, float delta) {
		// status banner sits in the title row, right of the title
		if (!status.isEmpty() && System.currentTimeMillis() < statusUntil) {
			// The banner starts at least 10 px right of the title, otherwise it is right-aligned,
			// and it is shortened to pw - 160 px.
			int sw = VexoUI.tw(field_22793, status);
			VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, status, pw - 160),
					Math.max(headerTitleRight() + 10, px + pw - 10 - sw), py + 14, statusColor);
		}
		// without a login and an account there is nothing to show yet
		if (!VexoApi.canLogin() || VexoApi.account == null) {
			// The title shows a connecting state when login is possible but the account is not
			// loaded yet, and an unavailable state otherwise; a non-empty loginHint replaces the
			// default body text.
			String hint = VexoApi.loginHint();
			drawNotice(ctx, "\uf553", VexoApi.canLogin() ? "Verbinde ..." : "Kosmetik nicht verfügbar",
					hint.isEmpty() ? "Deine Kosmetik wird geladen." : hint, top + 40);
			return;
		}

		drawTabs(ctx, TABS, tab, mouseX, mouseY);

		hovered = null;
		drawGrid(ctx, mouseX, mouseY);

		// the preview wears the hovered item live, the equipped loadout otherwise
		Map<String, String> pv = null;
		// Hovering an already equipped card, or an id that Catalog.get does not know, leaves pv
		// null, so the model keeps the real loadout.
		if (hovered != null) {
			Catalog.Item it = Catalog.get(hovered);
			if (it != null && !equipped(it)) {
				pv = new HashMap<>();
				pv.put(it.slot(), it.id());
			}
		}
		// This is assigned on every frame, so moving off a card clears the preview on the next
		// frame.
		CosmeticsManager.preview = pv;

		drawPreview(ctx, mouseX, mouseY);
	}

	private void drawGrid(class_332 ctx, int mouseX, int mouseY) {
		List<Catalog.Item> list = items();
		// Clamped on every frame because a tab change or a resize can shrink maxScroll below the
		// stored value.
		scroll = Math.max(0, Math.min(scroll, maxScroll()));
		int gx = gridX(), gy = gridTop(), cwid = cardW(), c = cols();
		boolean plus = VexoApi.account != null && VexoApi.account.plus;

		VexoUI.box(ctx, gx - 3, gy - 3, gridW() + 9, bottom - gy + 3, 0x8C0E0E14); // translucent layer so the screen bg shows through
		// Starts the clip to the grid area; the method_44380 call after the loop closes it, so the
		// pair must stay balanced.
		ctx.method_44379(gx, gy, gx + gridW(), bottom);
		// Hover also requires the mouse inside the grid, so a card cut off by the clip cannot be
		// hovered through the part that is not shown.
		boolean inGrid = VexoUI.inside(mouseX, mouseY, gx, gy, gridW(), bottom - gy);

		for (int i = 0; i < list.size(); i++) {
			Catalog.Item it = list.get(i);
			// Column i % c and row i / c, shifted up by scroll; clickContent repeats this formula,
			// so any change must be made in both places.
			int x = gx + (i % c) * (cwid + GAP);
			int y = gy + (i / c) * (CARD_H + GAP) - scroll;
			if (y + CARD_H < gy || y > bottom) continue; // only paint cards that are inside the clip

			boolean own = owns(it);
			boolean on = equipped(it);
			boolean hover = inGrid && VexoUI.inside(mouseX, mouseY, x, y, cwid, CARD_H);
			if (hover) hovered = it.id();

			// Colour precedence is equipped, then hovered, then idle.
			VexoUI.box(ctx, x, y, cwid, CARD_H, on ? 0x24FFFFFF : hover ? 0x1EFFFFFF : 0x10FFFFFF);
			VexoUI.line(ctx, x, y, cwid, CARD_H, on ? 0x58FFFFFF : hover ? 0x507C5CFF : 0x1FFFFFFF);

			// item "image": the item icon, or the slot glyph in a soft tile
			int tile = 32, tx = x + (cwid - tile) / 2, ty = y + 3;
			CosmeticIcons.Icon img = CosmeticIcons.get(it.id());
			if (img != null) {
				// pre-rendered item icon, slightly enlarged on hover
				int size = hover ? tile + 2 : tile;
				// The enlarged icon moves by half its growth to stay centred: at 34 px it shifts 1
				// px left and up.
				int ox = tx - (size - tile) / 2, oy = ty - (size - tile) / 2;
				ctx.method_25293(class_10799.field_56883, img.id(),
						ox, oy, 0f, 0f, size, size, img.width(), img.height(),
						img.width(), img.height(), own ? 0xFFFFFFFF : 0x8CFFFFFF);
			} else {
				int t2 = 22, tx2 = x + (cwid - t2) / 2, ty2 = y + 7;
				// The fallback tile keeps the item colour's RGB with a fixed low alpha; the glyph
				// is drawn at full colour when owned, otherwise blended 55% toward grey.
				VexoUI.box(ctx, tx2, ty2, t2, t2, (it.color() & 0xFFFFFF) | 0x33000000);
				VexoUI.icon(ctx, field_22793, slotGlyph(it.slot()), tx2 + t2 / 2f, ty2 + t2 / 2f + 0.5f, 1.4f,
						own ? (it.color() | 0xFF000000) : VexoUI.lerp(it.color() | 0xFF000000, 0xFF505060, 0.55f));
			}

			String name = VexoUI.head(field_22793, it.name(), cwid - 6);
			int nameCol = own ? 0xFFFFFFFF : 0xFFB8B6C8;
			VexoUI.t(ctx, field_22793, name, x + (cwid - VexoUI.tw(field_22793, name)) / 2, y + 38, nameCol);

			// Badge precedence: equipped first, then the owned labels (plus-only, free, beta,
			// unlocked), then the locked kinds plus-only, beta and code.
			String badge;
			int badgeCol;
			if (on) { badge = "ANGELEGT"; badgeCol = 0xFFB9A8FF; }
			else if (own) { badge = it.plusOnly() ? "Vexo+" : it.free() ? "GRATIS" : it.beta() ? "BETA" : "FREIGESCHALTET";
				badgeCol = it.plusOnly() ? 0xFFFFC83D : it.beta() ? 0xFFB9A8FF : 0xFF8A879E; }
			else if (it.plusOnly()) { badge = "Vexo+"; badgeCol = 0xFFFFC83D; }
			else if (it.beta()) { badge = "BETA"; badgeCol = 0xFFB9A8FF; }
			else { badge = "CODE"; badgeCol = 0xFF8A879E; }
			VexoUI.smallCentered(ctx, field_22793, badge, x + cwid / 2f, y + 49, badgeCol);

			// corner mark: lock icon / check
			if (!own) VexoUI.icon(ctx, field_22793, "\uf023", x + cwid - 11, y + 4, it.plusOnly() ? 0xFFFFC83D : 0xFF8A879E);
			else if (on) VexoUI.icon(ctx, field_22793, "\uf00c", x + cwid - 12, y + 4, 0xFFB9A8FF);

			if (hover) {
				// For a plus-only card, the note is only the name once the account has plus.
				if (on) hoverNote = it.name() + ": Klick zum Ablegen.";
				else if (own) hoverNote = it.name() + ": Klick zum Anlegen.";
				else if (it.plusOnly()) hoverNote = it.name() + (plus ? "" : ": nur mit Vexo+ (Vorschau rechts).");
				else if (it.beta()) hoverNote = it.name() + ": nur für Beta-Tester – mit Beta-Code freischalten (Vorschau rechts).";
				else hoverNote = it.name() + ": mit einem Code freischalten (Vorschau rechts).";
			}
		}
		// Closes the grid clip opened above.
		ctx.method_44380();

		// scrollbar
		int max = maxScroll();
		if (max > 0) {
			int trackH = bottom - gy;
			// Thumb height follows the visible share with a 14 px minimum; for a 150 px track and
			// max 38 it is 22500 / 188 = 119. The offset is computed in long so the product cannot
			// overflow.
			int barH = Math.max(14, trackH * trackH / (trackH + max));
			int barY = gy + (int) ((long) (trackH - barH) * scroll / max);
			VexoUI.box(ctx, gx + gridW() + 2, gy, 2, trackH, 0x14FFFFFF);
			VexoUI.box(ctx, gx + gridW() + 2, barY, 2, barH, 0xB07C5CFF);
		}
	}

	// --- 3D preview ---------------------------------------------------------------------------

	private int previewX() { return px + pw - 10 - previewW(); }

	private void drawPreview(class_332 ctx, int mouseX, int mouseY) {
		int x = previewX(), y = belowTabs(), w = previewW(), h = bottom - y;
		VexoUI.box(ctx, x, y, w, h, 0xA0101018); // translucent layer so the screen bg shows through
		VexoUI.line(ctx, x, y, w, h, 0x1FFFFFFF);

		// soft gradient at the bottom behind the buttons
		ctx.method_25296(x + 1, y + h - 40, x + w - 1, y + h - 1, 0x00000000, 0x407C5CFF);

		// your nick tag
		int tagH = SelfTag.draw(ctx, field_22793, x + w / 2f, y + 4, w - 6);

		// 3D player at the top of the panel - wears CosmeticsManager.preview
		if (field_22787.field_1724 != null) {
			// Model size comes from the remaining height, clamped to 30..56; for example, h 200
			// and tagH 12 give (200 - 46 - 12) / 2 - 2 = 69, which clamps to 56.
			int size = Math.max(30, Math.min(56, (h - 46 - tagH) / 2 - 2));
			int cxp = x + w / 2, baseY = y + h - 30;
			drawAura(ctx, cxp, baseY - size, size);
			// Turns yaw into a horizontal look target: at the default 25° it is tan * 40 ≈ 18.7 px
			// left of centre, and the ±70° clamp keeps tan finite.
			float lookX = cxp - (float) Math.tan(Math.toRadians(yaw)) * 40f;
			float lookY = baseY - size * 1.6f;
			// Clips the model to the panel's inner edge; the method_44380 call below must pair
			// with it.
			ctx.method_44379(x + 1, y + 1, x + w - 1, y + h - 1);
			class_490.method_2486(ctx, x + 1, y + 6 + tagH, x + w - 1, baseY + 4, size, 0.0625f,
					lookX, lookY, field_22787.field_1724);
			ctx.method_44380();
		}

		// outfit save slots
		VexoApi.Account a = VexoApi.account;
		// n counts equipped slot entries; the clear button is drawn and hoverable only when n > 0.
		int n = a == null ? 0 : a.equipped.size();
		int ox = outfitX(x, w), oy = y + h - 27;
		VexoUI.small(ctx, field_22793, "OUTFIT", ox, oy + 2, 0xFF8A879E);
		// Three 13x11 slots 15 px apart, starting 30 px right of the label; clickContent tests the
		// same boxes at y0 + h0 - 28, which equals oy - 1 here.
		for (int i = 0; i < 3; i++) {
			int bx = ox + 30 + i * 15;
			// A null entry at index i means the slot is empty.
			boolean saved = a != null && a.outfits.get(i) != null;
			boolean hov = VexoUI.inside(mouseX, mouseY, bx, oy - 1, 13, 11);
			VexoUI.box(ctx, bx, oy - 1, 13, 11, saved
					? (hov ? 0xFF8C70FF : 0xC07C5CFF) : (hov ? 0x1EFFFFFF : 0x10FFFFFF));
			VexoUI.smallCentered(ctx, field_22793, String.valueOf(i + 1), bx + 6.5f, oy + 1, saved ? 0xFFFFFFFF : 0xFF8A879E);
			if (hov) hoverNote = saved
					? "Outfit " + (i + 1) + ": Klick = anlegen, Rechtsklick = neu speichern."
					: "Outfit " + (i + 1) + " ist leer: Klick speichert, was du gerade trägst.";
		}

		// The bottom row is split in half, random on the left and clear on the right; clickContent
		// tests the same rectangles.
		boolean hr = VexoUI.inside(mouseX, mouseY, x + 4, y + h - 14, w / 2 - 6, 11);
		boolean hover = n > 0 && VexoUI.inside(mouseX, mouseY, x + w / 2 + 2, y + h - 14, w / 2 - 6, 11);
		VexoUI.smallCentered(ctx, field_22793, "ZUFALL", x + w * 0.27f, y + h - 12, hr ? 0xFFB9A8FF : 0xFF8A879E);
		if (n > 0) VexoUI.smallCentered(ctx, field_22793, "ABLEGEN", x + w * 0.73f, y + h - 12, hover ? 0xFFFF5A5A : 0xFF8A879E);
		if (hr) hoverNote = "Zufälliges Outfit aus deinen freigeschalteten Items.";
		else if (hover) hoverNote = "Alle Items ablegen.";
		// This is set last, so anywhere in the panel above the bottom 30 px the drag hint replaces
		// notes set above.
		if (VexoUI.inside(mouseX, mouseY, x, y, w, h - 30)) hoverNote = "Ziehen zum Drehen.";
	}

	/** Little particle cloud behind the preview for the equipped aura, purely visual. */
	private void drawAura(class_332 ctx, int centerX, int centerY, int size) {
		// Reads the "aura" entry from CosmeticsManager.self(); with no aura nothing is drawn.
		String aura = CosmeticsManager.self().get("aura");
		if (aura == null) return;
		int color;
		String glyph;
		// An aura id not listed falls back to the default glyph and colour.
		switch (aura) {
			case "aura_hearts": glyph = "\uf004"; color = 0xFFFF4D6D; break;
			case "aura_flame": glyph = "\uf06d"; color = 0xFFFF8A00; break;
			case "aura_snow": glyph = "\uf2dc"; color = 0xFFBFE9FF; break;
			case "aura_notes": glyph = "\uf001"; color = 0xFF4CD964; break;
			case "aura_magic": glyph = "\ue2ca"; color = 0xFFB45CFF; break;
			case "aura_cherry": glyph = "\uf3a5"; color = 0xFFFFB7D5; break;
			case "aura_souls": glyph = "\uf06d"; color = 0xFF4DE1FF; break;
			case "aura_sparks": glyph = "\uf005"; color = 0xFFFFF176; break;
			case "aura_glitter": glyph = "\uf3a5"; color = 0xFFF4F7FF; break;
			case "aura_spotlight": glyph = "\uf005"; color = 0xFFFFE9A8; break;
			case "aura_rainbow": glyph = "\uf111"; color = 0xFFFF7AD9; break;
			case "aura_runes": glyph = "\uf031"; color = 0xFFC9D3FF; break;
			case "aura_ender": glyph = "\uf3a5"; color = 0xFFC77DFF; break;
			case "aura_fireflies": glyph = "\uf111"; color = 0xFFE8FF7A; break;
			default: glyph = "\uf0e7"; color = 0xFF9C84FF; break;
		}
		// Milliseconds modulo 100000, in seconds, so t runs 0..100 and wraps every 100 s, which
		// keeps the float precise.
		float t = (System.nanoTime() / 1_000_000L % 100000L) / 1000f;
		for (int i = 0; i < 6; i++) {
			// Six particles spaced 60° apart circle at 0.9 rad/s; the vertical term uses half that
			// rate plus a per-particle phase, and alpha swings between 0.10 and 0.80.
			float a = t * 0.9f + i * (float) (Math.PI * 2 / 6);
			float r = size * 0.85f;
			float px0 = centerX + (float) Math.cos(a) * r;
			float py0 = centerY + (float) Math.sin(a * 0.5f + i) * size * 0.9f;
			float alpha = 0.45f + 0.35f * (float) Math.sin(t * 2 + i);
			int c = color;
			// rainbow cycles its hue
			if ("aura_rainbow".equals(aura)) {
				// The rainbow aura replaces the fixed colour with a hue that drifts over time and
				// is offset per particle.
				c = Color.HSBtoRGB((t * 0.15f + i / 6f) % 1f, 0.7f, 1f);
			}
			// Keeps the colour's RGB and replaces its alpha byte with the computed fade.
			VexoUI.icon(ctx, field_22793, glyph, px0, py0, 0.9f, (c & 0x00FFFFFF) | (Math.round(alpha * 255) << 24));
		}
	}

	// --- outfit slots ---------------------------------------------------------------------------

	/** Left edge of the three outfit slots, centered under the preview. */
	private static int outfitX(int x, int w) { return x + (w - 72) / 2; }

	/** Slots play like presets: a filled slot WEARS its outfit with one click, an empty one saves
	 *  what you carry right now. Right click always (re)saves. */
	private void outfitClick(int i, boolean save) {
		VexoApi.Account a = VexoApi.account;
		if (a == null) return;
		Map<String, String> saved = a.outfits.get(i);
		if (!save && saved != null) {
			// apply the whole outfit in one request: slots the outfit leaves empty get cleared too
			Map<String, String> want = new HashMap<>();
			// Every slot in Catalog.SLOTS is put, with null where the outfit has none, so applying
			// the outfit clears those slots.
			for (String slot : Catalog.SLOTS) want.put(slot, saved.get(slot));
			VexoApi.equipMany(want, err -> setStatus(err, 0xFFFF5A5A));
			// The success text is set right away; if the callback runs with an error, its text
			// replaces this one.
			setStatus("Outfit " + (i + 1) + " angelegt", 0xFFB9A8FF);
			return;
		}
		// Saving is refused when nothing is equipped, so an empty loadout never overwrites a slot.
		if (a.equipped.isEmpty()) {
			setStatus("Leg zuerst Items an", 0xFFB8B6C8);
			return;
		}
		// Copies the map so the request gets a snapshot instead of the account's own map.
		Map<String, String> now = new HashMap<>(a.equipped);
		VexoApi.saveOutfit(i, now, err -> setStatus(err, 0xFFFF5A5A));
		setStatus("Outfit " + (i + 1) + " gespeichert", 0xFF3DDC84);
	}

	/** Picks a random owned item per slot - like a lucky roll. */
	private void randomOutfit() {
		VexoApi.Account a = VexoApi.account;
		if (a == null) return;
		Random r = new Random();
		Map<String, String> pick = new HashMap<>();
		boolean any = false;
		for (String slot : Catalog.SLOTS) {
			List<String> mine = new ArrayList<>();
			for (Catalog.Item it : Catalog.bySlot(slot)) if (a.items.contains(it.id())) mine.add(it.id());
			// some slots are more likely to stay empty
			double chance = slot.equals("head") || slot.equals("back") || slot.equals("feet") || slot.equals("legs") ? 0.85 : 0.5;
			// Because of short-circuit evaluation, nextDouble is drawn only when the slot has
			// owned items.
			String item = mine.isEmpty() || r.nextDouble() >= chance ? null : mine.get(r.nextInt(mine.size()));
			pick.put(slot, item);
			any |= item != null;
		}
		// If every slot ended up null, no request is sent.
		if (!any) {
			setStatus("Noch keine Items freigeschaltet", 0xFFB8B6C8);
			return;
		}
		// Every slot is included, so slots left null by the roll get cleared.
		VexoApi.equipMany(pick, err -> setStatus(err, 0xFFFF5A5A));
		setStatus("Zufälliges Outfit!", 0xFFB9A8FF);
	}

	// --- clicks ---------------------------------------------------------------------------------

	private void setStatus(String text, int color) {
		status = text;
		statusColor = color;
		statusUntil = System.currentTimeMillis() + 4000;
	}

	/**
	 * Returns true when the click was consumed; with no account loaded nothing here reacts.
	 */
	@Override protected boolean clickContent(double mx, double my, int button) {
		if (!VexoApi.canLogin() || VexoApi.account == null) return false;
		// outfit slots: left wears a saved outfit (or saves what you carry if the slot is empty),
		// right click saves over the slot
		if (button == 0 || button == 1) {
			int x0 = previewX(), y0 = belowTabs(), w0 = previewW(), h0 = bottom - y0;
			int ox = outfitX(x0, w0);
			for (int i = 0; i < 3; i++) {
				if (VexoUI.inside(mx, my, ox + 30 + i * 15, y0 + h0 - 28, 13, 11)) {
					outfitClick(i, button == 1);
					return true;
				}
			}
		}
		if (button != 0) return false;

		int t = clickTabs(TABS, mx, my);
		// A non-negative index selects that tab and jumps back to the top of the grid.
		if (t >= 0) { tab = t; scroll = 0; return true; }

		int x = previewX(), y = belowTabs(), w = previewW(), h = bottom - y;
		if (VexoUI.inside(mx, my, x + 4, y + h - 14, w / 2 - 6, 11)) {
			randomOutfit();
			return true;
		}
		// Clearing works only when something is equipped; otherwise the click falls through and
		// starts a drag.
		if (VexoUI.inside(mx, my, x + w / 2 + 2, y + h - 14, w / 2 - 6, 11) && !VexoApi.account.equipped.isEmpty()) {
			Map<String, String> none = new HashMap<>();
			for (String slot : Catalog.SLOTS) none.put(slot, null);
			VexoApi.equipMany(none, err -> setStatus(err, 0xFFFF5A5A));
			setStatus("Alles abgelegt", 0xFFB8B6C8);
			return true;
		}
		// grab the preview to spin the model
		if (VexoUI.inside(mx, my, x, y, w, h)) {
			dragging = true;
			dragStartX = mx;
			dragStartYaw = yaw;
			return true;
		}

		int gx = gridX(), gy = gridTop();
		// Clicks outside the visible grid are ignored, so cards scrolled out of view cannot be
		// hit.
		if (!VexoUI.inside(mx, my, gx, gy, gridW(), bottom - gy)) return false;
		List<Catalog.Item> list = items();
		int c = cols(), cwid = cardW();
		for (int i = 0; i < list.size(); i++) {
			int cx0 = gx + (i % c) * (cwid + GAP);
			int cy0 = gy + (i / c) * (CARD_H + GAP) - scroll;
			if (!VexoUI.inside(mx, my, cx0, cy0, cwid, CARD_H)) continue;
			Catalog.Item it = list.get(i);
			// A click on an equipped card unequips it, on an owned card equips it into its slot,
			// and on a locked card only shows how to unlock it.
			if (equipped(it)) {
				VexoApi.equip(it.slot(), null, err -> setStatus(err, 0xFFFF5A5A));
				setStatus(it.name() + " abgelegt", 0xFFB8B6C8);
			} else if (owns(it)) {
				VexoApi.equip(it.slot(), it.id(), err -> setStatus(err, 0xFFFF5A5A));
				setStatus(it.name() + " angelegt", 0xFF3DDC84);
			} else if (it.plusOnly()) {
				setStatus("Nur mit Vexo+ (Vexo+ > Code einlösen)", 0xFFFFC83D);
			} else {
				setStatus("Gesperrt: mit einem Code freischalten (Vexo+ > Code einlösen)", 0xFFFFC83D);
			}
			return true;
		}
		return false;
	}

	@Override public boolean method_25403(class_11909 click, double dx, double dy) {
		if (dragging) {
			// Yaw is the start yaw plus 0.8° per pixel moved, clamped to ±70; for example,
			// dragging 50 px right from 25 gives 65.
			yaw = Math.max(-70f, Math.min(70f, dragStartYaw + (float) (click.comp_4798() - dragStartX) * 0.8f));
			return true;
		}
		return super.method_25403(click, dx, dy);
	}

	@Override public boolean method_25406(class_11909 click) {
		// Any release ends the drag, whichever button was pressed.
		dragging = false;
		return super.method_25406(click);
	}

	@Override public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
		// Each wheel step of 1 moves 14 px, and positive vertical scrolls up; the event is always
		// consumed.
		scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) (vertical * 14)));
		return true;
	}
}
