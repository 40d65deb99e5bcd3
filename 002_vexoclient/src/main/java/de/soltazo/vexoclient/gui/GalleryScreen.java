/*
 * Shows the PNG files from the game directory's screenshots folder in two modes: a scrollable grid
 * of tiles, and a single-image view with previous, overview, delete, folder and next buttons.
 * Textures come from tex, which reads and shrinks a file on Http.IO and then registers the result
 * in a task handed to the client via execute. The static cache is shared by all instances of the
 * screen and evicts the oldest loaded entries beyond 48. The open field switches between the grid
 * (-1) and an index into files. drawContent and clickContent each compute the same geometry, so
 * hit areas match what was drawn.
 */
package de.soltazo.vexoclient.gui;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.api.Http;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Vexo-Galerie: zeigt die Screenshots aus dem Spielordner.
 * Bilder werden im Hintergrund gelesen, verkleinert und als eigene Textur gehalten.
 */
public class GalleryScreen extends VexoFrame {

	private static final int TILE_W = 96;
	private static final int TILE_H = 54;
	private static final int GAP = 6;

	record Tex(class_2960 id, int w, int h) {}

	/**
	 * CACHE maps a path to its current texture. ORDER lists cached paths from oldest to newest
	 * load. BIG marks entries built at the large size. LOADING holds paths with a read in flight,
	 * so they are not submitted a second time.
	 */
	private static final Map<Path, Tex> CACHE = new HashMap<>();
	private static final List<Path> ORDER = new ArrayList<>();
	private static final Set<Path> LOADING = new HashSet<>();
	private static final Set<Path> BIG = new HashSet<>();
	private static final int MAX_CACHE = 48;
	/**
	 * Incremented for every registered texture, so each id within a run is distinct.
	 */
	private static int counter;

	private List<Path> files = new ArrayList<>();
	private int scroll;
	private int open = -1; // -1 = Übersicht
	/**
	 * Millisecond timestamp up to which a second Delete click really deletes; 0 means no
	 * confirmation is pending.
	 */
	private long confirmDelete;
	private String note = "";

	public GalleryScreen(class_437 parent) {
		super(parent, Nav.GALLERY, "Screenshots");
	}

	private static Path folder() {
		return FabricLoader.getInstance().getGameDir().resolve("screenshots");
	}

	private void scan() {
		List<Path> out = new ArrayList<>();
		try (Stream<Path> s = Files.list(folder())) {
			s.filter(p -> p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png"))
					.forEach(out::add);
		} catch (Exception ignored) {
		} 
		// Sorts newest first by modification time; if either time cannot be read, the pair
		// compares as equal.
		out.sort((a, b) -> {
			try {
				return Files.getLastModifiedTime(b).compareTo(Files.getLastModifiedTime(a));
			} catch (Exception e) {
				return 0;
			}
		});
		files = out;
	}

	@Override
	protected void layout() {
		scan();
		// Keeps the open index inside the rescanned list; with no files, size - 1 is -1, which
		// returns to the grid.
		open = Math.min(open, files.size() - 1);
	}

	private int cols() {
		// Example: cw = 400 gives (400 - 12 + 6) / 102 = 3 columns; narrower areas still get at
		// least 1.
		return Math.max(1, (cw - 12 + GAP) / (TILE_W + GAP));
	}

	// Eintrag aus dem Cache entfernen, ohne die Textur freizugeben
	static void forget(Path p) {
		CACHE.remove(p);
		ORDER.remove(p);
		BIG.remove(p);
	}

	/**
	 * Liefert die Textur zu einem Screenshot; beim ersten Aufruf wird das Bild
	 * im Hintergrund gelesen, verkleinert und als eigene Textur registriert.
	 * null -> wird gerade geladen.
	 */
	static Tex tex(Path p, boolean big) {
		// The cache is keyed by path alone; a big request replaces a thumbnail with the larger
		// version, which then also serves later small requests.
		Tex t = CACHE.get(p);
		// Loads when nothing is cached or when the large size is wanted but only a thumbnail
		// exists, unless a read is already running; meanwhile the old thumbnail, or null, is
		// returned.
		if ((t == null || big && !BIG.contains(p)) && !LOADING.contains(p)) {
			LOADING.add(p);
			Http.IO.submit(() -> {
				class_1011 img = null;
				try (InputStream in = Files.newInputStream(p)) {
					class_1011 full = class_1011.method_4309(in);
					// Thumbnails klein halten - spart Vram,
					// grossansicht etwas größer.
					int maxW = big ? 960 : 256;
					// Only images wider than the limit are scaled. Example: 1920x1080 as a
					// thumbnail becomes 256 x (1080*256/1920) = 256x144, each target pixel taking
					// the source pixel at x*1920/256.
					if (full.method_4307() > maxW) {
						int w = maxW;
						int h = Math.max(1, full.method_4323() * w / full.method_4307());
						class_1011 small = new class_1011(w, h, false);
						for (int y = 0; y < h; y++)
							for (int x = 0; x < w; x++)
								small.method_61941(x, y, full.method_61940(
										x * full.method_4307() / w, y * full.method_4323() / h));
						full.close();
						img = small;
					} else {
						img = full;
					}
				} catch (Throwable e) {
					VexoClient.LOGGER.debug("Screenshot nicht lesbar: {}", p);
				}
				class_1011 done = img;
				class_310.method_1551().execute(() -> {
					// Cleared even when reading failed, so a later call tries the file again.
					LOADING.remove(p);
					if (done == null)
						return;
					class_2960 id = class_2960.method_60655("vexoclient", "gallery/" + counter++);
					class_310.method_1551().method_1531().method_4616(id,
							new class_1043(() -> "VexoClient gallery", done));
					// The previous texture is released only after the new one is registered and
					// stored, so the cache never points at a freed id.
					Tex prev = CACHE.put(p, new Tex(id, done.method_4307(), done.method_4323()));
					ORDER.remove(p);
					ORDER.add(p);
					if (big)
						BIG.add(p);
					if (prev != null)
						class_310.method_1551().method_1531().method_4615(prev.id());
					// älteste freigeben, wenn der Cache voll ist
					while (ORDER.size() > MAX_CACHE) {
						Path old = ORDER.remove(0);
						BIG.remove(old);
						Tex gone = CACHE.remove(old);
						if (gone != null)
							class_310.method_1551().method_1531().method_4615(gone.id());
					}
				});
			});
		}
		return t;
	}

	/**
	 * Unlike forget, also releases the texture; used before deleting the file.
	 */
	private static void drop(Path p) {
		Tex o = CACHE.remove(p);
		ORDER.remove(p);
		BIG.remove(p);
		if (o != null)
			class_310.method_1551().method_1531().method_4615(o.id());
	}

	/** Bild in den Kasten einpassen, nie verzerren, zentriert. */
	private void blitFit(class_332 ctx, Tex t, int x, int y, int w, int h) {
		// Uniform scale that fits both sides. Example: a 256x144 texture in a 96x54 tile gives s =
		// 0.375, drawn at 96x54 with no offset.
		float s = Math.min((float) w / t.w(), (float) h / t.h());
		int dw = Math.max(1, Math.round(t.w() * s));
		int dh = Math.max(1, Math.round(t.h() * s));
		ctx.method_25302(class_10799.field_56883, t.id(), x + (w - dw) / 2, y + (h - dh) / 2,
				0.0F, 0.0F, dw, dh, t.w(), t.h(), t.w(), t.h());
	}

	@Override
	protected void drawContent(class_332 ctx, int mouseX, int mouseY, float delta) {
		int x0 = cx + GAP;
		int y0 = top + 4;

		if (files.isEmpty()) {
			drawNotice(ctx, "\uf06e", "Noch keine Screenshots",
					"Mit F2 machst du einen - er erscheint dann hier.", y0 + 40);
			return;
		}

		if (open >= 0) {
			drawBig(ctx, mouseX, mouseY);
			return;
		}

		// --- raster übersicht ---
		VexoUI.t(ctx, field_22793, files.size() + " Bilder  \u00b7  Klick zum Ansehen", x0, y0, 0xFF8A879E);
		btnRight(ctx, "Ordner \u00f6ffnen", mouseX, mouseY, y0 - 4);

		int cols = cols();
		int gy = y0 + 16;
		int viewH = bottom - gy - 4;
		int rowH = TILE_H + 16;
		// Rows are ceil(files / cols); example: 10 files in 3 columns make 4 rows of 70 px = 280
		// px, minus the visible height.
		int maxScroll = Math.max(0, (files.size() + cols - 1) / cols * rowH - viewH);
		scroll = Math.max(0, Math.min(scroll, maxScroll));

		// Clips tile drawing to the area below the header until the matching call after the loop.
		ctx.method_44379(cx, gy, cx + cw, bottom);
		for (int i = 0; i < files.size(); i++) {
			int r = i / cols, c = i % cols;
			int x = x0 + c * (TILE_W + GAP);
			int y = gy + r * rowH - scroll;
			// Skips tiles fully outside the view, which also keeps them from requesting textures.
			if (y + rowH < gy || y > bottom)
				continue;
			// The mouseY check stops tiles scrolled under the header from highlighting.
			boolean hover = VexoUI.inside(mouseX, mouseY, x, y, TILE_W, TILE_H) && mouseY >= gy;
			VexoUI.rrect(ctx, x - 1, y - 1, TILE_W + 2, TILE_H + 2, 6, hover ? 0xFF7C5CFF : 0x30FFFFFF);
			VexoUI.rrect(ctx, x, y, TILE_W, TILE_H, 5, 0xFF101018);
			Tex t = tex(files.get(i), false);
			if (t != null)
				blitFit(ctx, t, x, y, TILE_W, TILE_H);
			String name = date(files.get(i));
			VexoUI.small(ctx, field_22793, name, x + 1, y + TILE_H + 2, 0xFF8A879E);
		}
		ctx.method_44380();
	}

	private static String date(Path p) {
		try {
			return new SimpleDateFormat("dd.MM.yyyy HH:mm")
					.format(new Date(Files.getLastModifiedTime(p).toMillis()));
		} catch (Exception e) {
			return p.getFileName().toString();
		}
	}

	private void btnRight(class_332 ctx, String label, int mx, int my, int y) {
		int w = VexoUI.tw(field_22793, label) + 16;
		// Same x as the hit test in clickContent; both must change together.
		int x = cx + cw - GAP - 2 - w + 4;
		VexoUI.button(ctx, field_22793, x, y, w, 16, label, null, VexoUI.inside(mx, my, x, y, w, 16), false, true);
	}

	private void drawBig(class_332 ctx, int mx, int my) {
		Path p = files.get(open);
		int y0 = top + 4;
		VexoUI.t(ctx, field_22793, (open + 1) + " / " + files.size() + "  \u00b7  " + date(p), cx + GAP, y0, 0xFFE0E0E6);

		int bx = cx + GAP;
		int by = y0 + 14;
		int bw = cw - GAP * 2;
		int bh = bottom - by - 26;
		VexoUI.rrect(ctx, bx, by, bw, bh, 6, 0xFF0C0C12);
		Tex t = tex(p, true);
		if (t != null)
			blitFit(ctx, t, bx, by, bw, bh);
		else
			VexoUI.tc(ctx, field_22793, "Lade ...", bx + bw / 2, by + bh / 2 - 4, 0xFF8A879E);

		// ---actions ---
		int ry = bottom - 20;
		// Order and text must match the array in clickContent, since widths come from label text
		// and the index selects the action.
		String[] labels = { "\u2039 Zur\u00fcck", "\u00dcbersicht",
				System.currentTimeMillis() < confirmDelete ? "Wirklich l\u00f6schen?" : "L\u00f6schen",
				"Ordner", "Weiter \u203a" };
		int x = bx;
		for (int i = 0; i < labels.length; i++) {
			int w = VexoUI.tw(field_22793, labels[i]) + 16;
			VexoUI.button(ctx, field_22793, x, ry, w, 16, labels[i], null, VexoUI.inside(mx, my, x, ry, w, 16), i == 1, true);
			x += w + GAP;
		}
		if (!note.isEmpty())
			VexoUI.t(ctx, field_22793, note, x + 6, ry + 4, 0xFFB9A8FF);
	}

	@Override
	protected boolean clickContent(double mx, double my, int button) {
		if (button != 0 || files.isEmpty())
			return false;
		int y0 = top + 4;
		if (open >= 0) {
			int ry = bottom - 20;
			String[] labels = { "\u2039 Zur\u00fcck", "\u00dcbersicht",
					System.currentTimeMillis() < confirmDelete ? "Wirklich l\u00f6schen?" : "L\u00f6schen",
					"Ordner", "Weiter \u203a" };
			int x = cx + GAP;
			for (int i = 0; i < labels.length; i++) {
				int w = VexoUI.tw(field_22793, labels[i]) + 16;
				if (VexoUI.inside(mx, my, x, ry, w, 16)) {
					action(i);
					return true;
				}
				x += w + GAP;
			}
			return false;
		}

		String label = "Ordner \u00f6ffnen";
		int w = VexoUI.tw(field_22793, label) + 16;
		if (VexoUI.inside(mx, my, cx + cw - GAP - 2 - w + 4, y0 - 4, w, 16)) {
			openFolder();
			return true;
		}
		int cols = cols();
		int gy = y0 + 16;
		int rowH = TILE_H + 16;
		// Clicks above the grid must not reach tiles scrolled behind the header.
		if (my < gy)
			return false;
		for (int i = 0; i < files.size(); i++) {
			int x = cx + GAP + (i % cols) * (TILE_W + GAP);
			int y = gy + (i / cols) * rowH - scroll;
			if (VexoUI.inside(mx, my, x, y, TILE_W, TILE_H)) {
				open = i;
				note = "";
				return true;
			}
		}
		return false;
	}

	private void action(int i) {
		note = "";
		switch (i) {
			// Wraps around; example: open 0 with 5 files goes to 4.
			case 0 -> open = (open - 1 + files.size()) % files.size();
			case 1 -> open = -1;
			case 2 -> {
				// Deletes only while the confirmation window from a previous click is still open.
				if (System.currentTimeMillis() < confirmDelete) {
					Path p = files.get(open);
					try {
						drop(p);
						Files.deleteIfExists(p);
						note = "Gel\u00f6scht.";
					} catch (Exception e) {
						note = "Konnte nicht l\u00f6schen.";
					}
					confirmDelete = 0;
					scan();
					// Rescans and keeps the same index, which now shows the next file, or the last
					// one if the deleted file was last.
					open = files.isEmpty() ? -1 : Math.min(open, files.size() - 1);
				} else {
					// Opens a 4-second window in which the label changes and a second click
					// deletes.
					confirmDelete = System.currentTimeMillis() + 4_000;
				}
			}
			case 3 -> openFolder();
			// Index 4 is the Next button; it wraps from the last file to the first.
			default -> open = (open + 1) % files.size();
		}
	}

	private void openFolder() {
		try {
			Files.createDirectories(folder());
			class_156.method_668().method_60932(folder());
		} catch (Exception e) {
			note = "Ordner konnte nicht ge\u00f6ffnet werden.";
		}
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
		if (open >= 0) {
			// In the single view, wheel up shows the previous image and wheel down the next.
			action(vertical > 0 ? 0 : 4);
			return true;
		}
		// 30 px per wheel step; the value may leave the valid range here and is clamped on the
		// next draw.
		scroll -= (int) Math.round(vertical * 30);
		return true;
	}
}
