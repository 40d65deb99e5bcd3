/*
 * Adds a side panel to the anvil screen that lists enchantments still applicable to the item in
 * the left slot, lets the player pick them with target levels, and shows an EnchantPlanner plan
 * with per-step level costs. Each time the screen initialises, a fresh Panel holds all state and
 * is captured by the button callbacks and the two render hooks. Clicks only edit entries and set
 * the dirty flag. On every frame, refresh reloads entries when the input item changes, rescans
 * books at most once a second and rebuilds the plan when dirty. Then updateButtons re-derives
 * labels, visibility and enabled states from that state.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.VexoClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_471;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

public final class SmartEnchant extends FeatureModule {
	/**
	 * Number of enchantment rows per page; the row, minus and plus button lists each hold exactly
	 * this many buttons.
	 */
	private static final int ROWS = 6;
	/**
	 * Panel width and height in pixels, used both for placement and for the background fill.
	 */
	private static final int PW = 196;
	private static final int PH = 200;
	/**
	 * Weak keys let a panel's entry vanish once its screen is no longer referenced elsewhere.
	 */
	private static final Map<class_471, Panel> PANELS = new WeakHashMap<>();

	/** Eine auswählbare Verzauberung mit ihrer ausgewählten Zielstufe. */
	private static final class Entry {
		final class_6880<class_1887> holder;
		final String name;
		final int maxLevel;
		final int currentLevel;
		final int bookMult;
		boolean selected;
		int level;

		Entry(class_6880<class_1887> holder, int currentLevel) {
			this.holder = holder;
			class_1887 enchant = holder.comp_349();
			// Takes the level-1 display name and strips a trailing roman numeral, so "Sharpness I"
			// becomes "Sharpness".
			this.name = class_1887.method_8179(holder, 1).getString().replaceAll("\\s+[IVX]+$", "");
			this.maxLevel = enchant.method_8183();
			this.currentLevel = currentLevel;
			// Halved anvil cost, floored at 1, passed to the planner as the book multiplier.
			this.bookMult = Math.max(1, enchant.method_58446() / 2);
			// New entries start at the enchantment's maximum level.
			this.level = maxLevel;
		}

		boolean maxed() {
			return currentLevel >= maxLevel;
		}

		/**
		 * Lowest level worth choosing is one above the level already on the item, capped at the
		 * maximum. For example, current 2 and max 4 gives 3.
		 */
		int minLevel() {
			return Math.min(maxLevel, currentLevel + 1);
		}

		String label(int lvl) {
			return class_1887.method_8179(holder, lvl).getString();
		}
	}

	private static final class Panel {
		final List<class_4185> rows = new ArrayList<>();
		final List<class_4185> minus = new ArrayList<>();
		final List<class_4185> plus = new ArrayList<>();
		class_4185 tabPick, tabSteps, previous, next, clear;
		/** Verzauberungen, die noch aufs Item auf dem linken Slot passen. */
		List<Entry> entries = List.of();
		class_1799 lastItem = class_1799.field_8037;
		int page, stepPage;
		boolean stepsView;
		String notice = "";
		EnchantPlanner.Plan plan;
		String itemName = "Item";
		int itemPenalty;
		/**
		 * Starts true so the first refresh builds a plan; refresh clears it after calling
		 * buildPlan.
		 */
		boolean dirty = true;
		/**
		 * Time in milliseconds of the last inventory scan, throttling scanBooks in refresh.
		 */
		long invCheck;
		List<class_1799> inventoryBooks = List.of();
	}

	SmartEnchant() {
		super("smartenchant", "Smart Enchant");
		this.enabled = true;
	}

	public void registerHooks() {
		ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
			if (!(screen instanceof class_471 anvil)) {
				return;
			}
			Panel p = new Panel();
			PANELS.put(anvil, p);
			// Panel position is computed once here and captured by every button and render
			// callback below.
			int[] pos = position(width, height);
			int x = pos[0], y = pos[1];

			p.tabPick = class_4185.method_46430(class_2561.method_43470("Auswahl"), b -> {
				p.stepsView = false;
				updateButtons(p);
			}).method_46434(x + 5, y + 17, 92, 14).method_46431();
			p.tabSteps = class_4185.method_46430(class_2561.method_43470("Anleitung"), b -> {
				p.stepsView = true;
				p.stepPage = 0;
				updateButtons(p);
			}).method_46434(x + 99, y + 17, 92, 14).method_46431();
			Screens.getButtons(anvil).add(p.tabPick);
			Screens.getButtons(anvil).add(p.tabSteps);

			// Rows are spaced 17 pixels apart starting 35 below the panel top. A button's entry
			// index is page * ROWS + row, read at click time, so page 2 row 3 targets entry 15.
			for (int i = 0; i < ROWS; i++) {
				final int row = i;
				int ry = y + 35 + i * 17;
				class_4185 main = class_4185.method_46430(class_2561.method_43470("—"),
						b -> toggle(p, p.page * ROWS + row)).method_46434(x + 5, ry, 140, 16).method_46431();
				class_4185 minus = class_4185.method_46430(class_2561.method_43470("-"),
						b -> changeLevel(p, p.page * ROWS + row, -1)).method_46434(x + 148, ry, 20, 16).method_46431();
				class_4185 plus = class_4185.method_46430(class_2561.method_43470("+"),
						b -> changeLevel(p, p.page * ROWS + row, 1)).method_46434(x + 170, ry, 20, 16).method_46431();
				p.rows.add(main);
				p.minus.add(minus);
				p.plus.add(plus);
				Screens.getButtons(anvil).add(main);
				Screens.getButtons(anvil).add(minus);
				Screens.getButtons(anvil).add(plus);
			}

			// Navigation row sits 2 pixels below the last entry row, at y + 139.
			int by = y + 35 + ROWS * 17 + 2;
			p.previous = class_4185.method_46430(class_2561.method_43470("<"), b -> {
				if (p.stepsView) {
					p.stepPage = Math.max(0, p.stepPage - 1);
				} else {
					p.page = Math.max(0, p.page - 1);
				}
				updateButtons(p);
			}).method_46434(x + 5, by, 24, 16).method_46431();
			p.next = class_4185.method_46430(class_2561.method_43470(">"), b -> {
				if (p.stepsView) {
					// Next is clamped to the last page of whichever view is shown, so it never
					// goes past stepPages - 1 or pages - 1.
					p.stepPage = Math.min(stepPages(p) - 1, p.stepPage + 1);
				} else {
					p.page = Math.min(pages(p) - 1, p.page + 1);
				}
				updateButtons(p);
			}).method_46434(x + 31, by, 24, 16).method_46431();
			p.clear = class_4185.method_46430(class_2561.method_43470("Leeren"), b -> {
				// Only deselects. Levels stay as chosen, and the plan is rebuilt on the next
				// frame.
				for (Entry e : p.entries) {
					e.selected = false;
				}
				p.notice = "";
				p.dirty = true;
				updateButtons(p);
			}).method_46434(x + 135, by, 56, 16).method_46431();
			Screens.getButtons(anvil).add(p.previous);
			Screens.getButtons(anvil).add(p.next);
			Screens.getButtons(anvil).add(p.clear);
			// Initial sync so disabled rows and arrows are correct before the first frame.
			updateButtons(p);

			// The background is filled before the screen renders, so the panel's buttons appear on
			// top of it. Refresh also runs here, so button states are current before they are
			// drawn.
			ScreenEvents.beforeRender(anvil).register((scr, ctx, mouseX, mouseY, tickDelta) -> {
				if (!enabled) {
					return;
				}
				try {
					refresh(client, anvil, p);
					drawBack(ctx, x, y);
				} catch (RuntimeException ex) {
					VexoClient.LOGGER.error("Smart Enchant konnte das Amboss-Menue nicht anzeigen", ex);
				}
			});
			// Text is drawn after the screen so it overlays the background and widgets.
			ScreenEvents.afterRender(anvil).register((scr, ctx, mouseX, mouseY, tickDelta) -> {
				if (!enabled) {
					return;
				}
				try {
					draw(client, ctx, p, x, y);
				} catch (RuntimeException ex) {
					VexoClient.LOGGER.error("Smart Enchant konnte das Amboss-Menue nicht anzeigen", ex);
				}
			});
		});
	}

	private static int[] position(int width, int height) {
		// Assumes the anvil GUI is 176 wide and centred. First tries right of it with a 72-pixel
		// gap, then 24, then left of it, then against the right edge. For width 800: left 312,
		// candidate 560, and 560 + 196 fits within 798.
		int left = (width - 176) / 2;
		int x = -1;
		for (int reserve : new int[] {72, 24}) {
			int cand = left + 176 + reserve;
			if (cand + PW <= width - 2) {
				x = cand;
				break;
			}
		}
		// No right-side spot fits, so try left of the anvil with a 6-pixel gap.
		if (x < 0) {
			x = left - 6 - PW;
		}
		// Left placement fell off screen, for example at width 480 x becomes -50, so the panel is
		// pinned 4 pixels from the right edge: 280.
		if (x < 4) {
			x = Math.max(4, width - PW - 4);
		}
		int y = (height - 166) / 2;
		// Keeps the 200-pixel panel on screen vertically. At height 240, y goes from 37 to 36.
		if (y + PH > height - 4) {
			y = Math.max(4, height - PH - 4);
		}
		return new int[] {x, y};
	}

	private static void refresh(class_310 mc, class_471 screen, Panel p) {
		// Reads the stack in menu slot 0, the anvil's left input.
		class_1799 input = screen.method_17577().method_7611(0).method_7677();
		// Compares against a copy taken earlier, so changes to the live slot stack are detected
		// rather than shared.
		if (!class_1799.method_7973(input, p.lastItem)) {
			p.lastItem = input.method_7972();
			p.page = 0;
			p.stepPage = 0;
			p.notice = "";
			p.dirty = true;
			p.itemName = input.method_7960() ? "Item" : input.method_7964().getString();
			// Stored repair cost of the item, 0 when absent, fed to the planner as the existing
			// penalty.
			p.itemPenalty = input.method_58695(class_9334.field_49639, 0);
			p.entries = findEntries(mc, input);
			updateButtons(p);
		}
		long now = System.currentTimeMillis();
		// Inventory books are rescanned at most once per second, not every frame.
		if (now - p.invCheck > 1000) {
			p.invCheck = now;
			p.inventoryBooks = scanBooks(mc);
			updateButtons(p);
		}
		if (p.dirty) {
			p.dirty = false;
			p.plan = buildPlan(p);
			// Clamps the step page after a rebuild, since a smaller plan can have fewer pages.
			p.stepPage = Math.min(p.stepPage, stepPages(p) - 1);
			updateButtons(p);
		}
	}

	/** Alphabetisch sortierte Liste der Verzauberungen, die noch aufs Item passen und nicht kollidieren. */
	private static List<Entry> findEntries(class_310 mc, class_1799 input) {
		List<Entry> found = new ArrayList<>();
		// Empty item or no world loaded yields no entries, which draw shows as the instruction
		// text.
		if (input.method_7960() || mc.field_1687 == null) {
			return found;
		}
		class_2378<class_1887> registry = mc.field_1687.method_30349().method_30530(class_7924.field_41265);
		class_9304 current = input.method_58694(class_9334.field_49633);
		for (class_6880<class_1887> holder : registry.method_42017().toList()) {
			var enchant = holder.comp_349();
			if (!enchant.method_60046(input)) {
				continue;
			}
			int have = current == null ? 0 : current.method_57536(holder);
			// An enchantment is dropped if it cannot be combined with any enchantment already on
			// the item other than itself.
			boolean conflict = false;
			for (class_6880<class_1887> existing : current == null
					? Set.<class_6880<class_1887>>of() : current.method_57534()) {
				if (!existing.equals(holder) && !class_1887.method_60033(holder, existing)) {
					conflict = true;
					break;
				}
			}
			if (conflict) {
				continue;
			}
			Entry e = new Entry(holder, have);
			// Enchantments already at max level on the item are left out.
			if (!e.maxed()) {
				found.add(e);
			}
		}
		found.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
		return found;
	}

	private static List<class_1799> scanBooks(class_310 mc) {
		List<class_1799> out = new ArrayList<>();
		if (mc.field_1724 == null) {
			return out;
		}
		class_1661 inv = mc.field_1724.method_31548();
		for (int i = 0; i < inv.method_5439(); i++) {
			class_1799 stack = inv.method_5438(i);
			if (stack.method_7960()) {
				continue;
			}
			class_9304 stored = stack.method_58694(class_9334.field_49643);
			// Keeps only stacks with a non-empty stored enchantments component, that is, enchanted
			// books with content.
			if (stored != null && !stored.method_57543()) {
				out.add(stack);
			}
		}
		return out;
	}

	private static boolean haveBook(Panel p, Entry e, int level) {
		for (class_1799 stack : p.inventoryBooks) {
			class_9304 stored = stack.method_58694(class_9334.field_49643);
			// A book counts if it carries the enchantment at the requested level or higher.
			if (stored != null && stored.method_57536(e.holder) >= level) {
				return true;
			}
		}
		return false;
	}

	// ---- Interaktion ----

	private static void toggle(Panel p, int index) {
		if (index < 0 || index >= p.entries.size()) {
			return;
		}
		Entry e = p.entries.get(index);
		p.notice = "";
		if (e.selected) {
			e.selected = false;
		} else {
			List<String> removed = new ArrayList<>();
			for (Entry other : p.entries) {
				// Selecting an entry deselects every other selected entry it cannot be combined
				// with, and names them in the notice.
				if (other != e && other.selected && !class_1887.method_60033(e.holder, other.holder)) {
					other.selected = false;
					removed.add(other.name);
				}
			}
			e.selected = true;
			// Clamps the remembered level into [minLevel, maxLevel] in case it fell outside.
			e.level = Math.max(e.minLevel(), Math.min(e.level, e.maxLevel));
			if (!removed.isEmpty()) {
				p.notice = "Ersetzt: " + String.join(", ", removed);
			} else if (countSelected(p) > 10) {
				e.selected = false;
				p.notice = "Maximal 10 Verzauberungen";
			}
		}
		p.dirty = true;
		updateButtons(p);
	}

	private static void changeLevel(Panel p, int index, int delta) {
		if (index < 0 || index >= p.entries.size()) {
			return;
		}
		Entry e = p.entries.get(index);
		// Clamped step. Level 3 with min 2 and max 5, plus delta 1, gives 4. At a bound, the level
		// stays unchanged.
		e.level = Math.max(e.minLevel(), Math.min(e.maxLevel, e.level + delta));
		p.dirty = true;
		updateButtons(p);
	}

	private static int countSelected(Panel p) {
		int n = 0;
		for (Entry e : p.entries) {
			if (e.selected) {
				n++;
			}
		}
		return n;
	}

	/**
	 * One Book per selected entry, in alphabetical entry order. Null means nothing is selected,
	 * and draw and drawSteps then show hints.
	 */
	private static EnchantPlanner.Plan buildPlan(Panel p) {
		List<EnchantPlanner.Book> books = new ArrayList<>();
		for (Entry e : p.entries) {
			if (e.selected) {
				books.add(new EnchantPlanner.Book(e.label(e.level), e.level, e.bookMult));
			}
		}
		if (books.isEmpty()) {
			return null;
		}
		return EnchantPlanner.plan(p.itemName, p.itemPenalty, books);
	}

	private static int pages(Panel p) {
		// Ceiling division with at least one page: 13 entries give (13 + 5) / 6 = 3, and 0 entries
		// give 1.
		return Math.max(1, (p.entries.size() + ROWS - 1) / ROWS);
	}

	private static int stepPages(Panel p) {
		int n = p.plan == null ? 0 : p.plan.steps().size();
		// Five steps per page, at least one page. For example, 7 steps give 2 pages.
		return Math.max(1, (n + 4) / 5);
	}

	private static void updateButtons(Panel p) {
		boolean pick = !p.stepsView;
		for (int i = 0; i < ROWS; i++) {
			int index = p.page * ROWS + i;
			class_4185 main = p.rows.get(i);
			class_4185 minus = p.minus.get(i);
			class_4185 plus = p.plus.get(i);
			// Rows past the end of entries are blanked and disabled.
			boolean has = index < p.entries.size();
			main.field_22764 = pick;
			minus.field_22764 = pick;
			plus.field_22764 = pick;
			if (!has) {
				main.method_25355(class_2561.method_43470("—"));
				main.field_22763 = false;
				minus.field_22763 = false;
				plus.field_22763 = false;
				continue;
			}
			Entry e = p.entries.get(index);
			String lvl;
			// Single-level enchantments show no number. Selected entries show the chosen level.
			// Others show the selectable range, for example current 1 and max 4 gives "II–IV".
			if (e.maxLevel == 1) {
				lvl = e.name;
			} else if (e.selected) {
				lvl = e.label(e.level);
			} else {
				lvl = e.name + " " + (e.minLevel() == e.maxLevel ? roman(e.maxLevel)
						: roman(e.minLevel()) + "–" + roman(e.maxLevel));
			}
			// The check mark refers to the chosen level when selected, otherwise to the lowest
			// useful level.
			boolean book = haveBook(p, e, e.selected ? e.level : e.minLevel());
			main.method_25355(class_2561.method_43470((e.selected ? "» " : "") + lvl + (book ? " ✓" : "")));
			main.field_22763 = true;
			// Level buttons only work on selected entries and are disabled at either bound.
			minus.field_22763 = e.selected && e.level > e.minLevel();
			plus.field_22763 = e.selected && e.level < e.maxLevel;
		}
		// Arrows page the steps list or the entry list, depending on the active tab.
		int total = p.stepsView ? stepPages(p) : pages(p);
		int cur = p.stepsView ? p.stepPage : p.page;
		p.previous.field_22763 = cur > 0;
		p.next.field_22763 = cur + 1 < total;
		p.clear.field_22763 = countSelected(p) > 0;
		// The tab for the current view is disabled, marking it as active.
		p.tabPick.field_22763 = p.stepsView;
		p.tabSteps.field_22763 = !p.stepsView;
	}

	private static String roman(int n) {
		String[] names = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
		// Values outside 0 to 10 fall back to digits, so 11 gives "11".
		return n >= 0 && n < names.length ? names[n] : Integer.toString(n);
	}

	// ---- Zeichnen ----

	private static void drawBack(class_332 ctx, int x, int y) {
		ctx.method_25294(x, y, x + PW, y + PH, 0xF0101420);
		ctx.method_25294(x, y, x + PW, y + 1, 0xFF55C7FF);
	}

	private static void draw(class_310 mc, class_332 ctx, Panel p, int x, int y) {
		class_327 font = mc.field_1772;
		ctx.method_51439(font, class_2561.method_43470("Smart Enchant"), x + 6, y + 6, 0xFFFFFFFF, true);

		if (p.lastItem.method_7960()) {
			ctx.method_51439(font, class_2561.method_43470("Lege ein Item links in den Amboss."), x + 6, y + 40,
					0xFFB8C5D6, false);
			ctx.method_51439(font, class_2561.method_43470("Dann siehst du alle passenden"), x + 6, y + 54,
					0xFFB8C5D6, false);
			ctx.method_51439(font, class_2561.method_43470("Verzauberungen mit Levelkosten."), x + 6, y + 66,
					0xFFB8C5D6, false);
			return;
		}
		if (p.entries.isEmpty()) {
			ctx.method_51439(font, class_2561.method_43470("Keine weiteren Verzauberungen"), x + 6, y + 40,
					0xFFFF7777, false);
			ctx.method_51439(font, class_2561.method_43470("möglich (alles schon maximal)."), x + 6, y + 54,
					0xFFFF7777, false);
			return;
		}

		// Footer starts 20 pixels below the navigation row, at y + 159, with further lines every
		// 11 pixels.
		int footer = y + 35 + ROWS * 17 + 22;
		if (p.stepsView) {
			drawSteps(font, ctx, p, x, y);
		} else {
			ctx.method_51439(font, class_2561.method_43470("✓ = Buch im Inventar"), x + 60, y + 35 + ROWS * 17 + 6,
					0xFF7FE8A0, false);
		}

		if (p.plan == null) {
			ctx.method_51439(font, class_2561.method_43470("Wähle Verzauberungen (+/− = Stufe)."), x + 6, footer,
					0xFFB8C5D6, false);
			ctx.method_51439(font, class_2561.method_43470("Es gehen nur passende Verzauberungen."), x + 6, footer + 11,
					0xFF8895A8, false);
		} else {
			int sel = countSelected(p);
			// Whole summary turns red when the planner flags the plan as too expensive.
			int color = p.plan.tooExpensive() ? 0xFFFF6666 : 0xFFFFD36A;
			ctx.method_51439(font, class_2561.method_43470(
					sel + " gewählt · Gesamt: " + p.plan.total() + " Level"), x + 6, footer, color, true);
			String line2 = p.plan.tooExpensive()
					? "Zu teuer! Ein Schritt ≥ 40 Level. Weniger wählen."
					: "Teuerster Schritt: " + p.plan.maxStep() + " Level · " + p.plan.steps().size() + " Schritte";
			ctx.method_51439(font, class_2561.method_43470(fit(font, line2, 184)), x + 6, footer + 11,
					p.plan.tooExpensive() ? 0xFFFF6666 : 0xFFB8C5D6, false);
		}
		// A pending notice takes the third footer line in place of the item's prior repair cost.
		if (!p.notice.isEmpty()) {
			ctx.method_51439(font, class_2561.method_43470(fit(font, p.notice, 184)), x + 6, footer + 22,
					0xFFFFA860, false);
		} else if (p.itemPenalty > 0 && p.plan != null) {
			ctx.method_51439(font, class_2561.method_43470("Vorarbeit des Items: +" + p.itemPenalty + " Level"),
					x + 6, footer + 22, 0xFF8895A8, false);
		}
	}

	private static void drawSteps(class_327 font, class_332 ctx, Panel p, int x, int y) {
		int top = y + 35;
		if (p.plan == null || p.plan.steps().isEmpty()) {
			ctx.method_51439(font, class_2561.method_43470("Wähle zuerst Verzauberungen"), x + 6, top + 4,
					0xFFB8C5D6, false);
			ctx.method_51439(font, class_2561.method_43470("im Reiter „Auswahl“."), x + 6, top + 16, 0xFFB8C5D6, false);
			return;
		}
		List<EnchantPlanner.Step> steps = p.plan.steps();
		// Shows up to five steps per page, 20 pixels each: a combination line and a cost line.
		int from = p.stepPage * 5;
		for (int i = 0; i < 5 && from + i < steps.size(); i++) {
			EnchantPlanner.Step step = steps.get(from + i);
			int ly = top + i * 20;
			// Cost colour: 40 or more red, 30 to 39 yellow, otherwise green.
			int color = step.cost() >= 40 ? 0xFFFF6666 : step.cost() >= 30 ? 0xFFFFD36A : 0xFF7FE8A0;
			// Only the first step onto the item is labelled with the item name. Later item steps
			// use the step's left operand.
			String label = step.onItem() && (from + i) == firstItemStep(steps)
					? p.itemName : shortName(step.left());
			ctx.method_51439(font, class_2561.method_43470(fit(font, (from + i + 1) + ". " + label + " + "
					+ shortName(step.right()), 184)), x + 6, ly, 0xFFFFFFFF, false);
			ctx.method_51439(font, class_2561.method_43470(fit(font, "   → " + step.cost() + " Level"
					+ (step.onItem() ? "  (aufs Item)" : "  (Buch kombinieren)"), 184)), x + 6, ly + 10, color, false);
		}
		ctx.method_51439(font, class_2561.method_43470("Seite " + (p.stepPage + 1) + "/" + stepPages(p)),
				x + 62, y + 35 + ROWS * 17 + 6, 0xFF8895A8, false);
	}

	private static int firstItemStep(List<EnchantPlanner.Step> steps) {
		for (int i = 0; i < steps.size(); i++) {
			if (steps.get(i).onItem()) {
				return i;
			}
		}
		return -1;
	}

	private static String shortName(String s) {
		return s.replace("Buch: ", "Buch ");
	}

	private static String fit(class_327 font, String text, int width) {
		// Text wider than the limit is trimmed so that the trimmed part plus the appended ellipsis
		// fits within the width.
		if (font.method_1727(text) <= width) {
			return text;
		}
		return font.method_27523(text, width - font.method_1727("…")) + "…";
	}
}
