/*
 * Draws and handles the world-sharing panel: outside a singleplayer world it shows only a notice,
 * otherwise the share state from WorldShare, a start/stop button, the address with a copy button,
 * the friends-only toggle and, while sharing, an invite button per online friend. No widgets are
 * kept; drawContent and clickContent each rebuild the same vertical layout from cx, cw and top, so
 * a spacing change in one must be repeated in the other or clicks hit the wrong row. Invites go
 * through VexoApi and report back via the status line at the bottom.
 */
package de.soltazo.vexoclient.gui;

import com.google.gson.JsonObject;

import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.social.WorldShare;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * "Welt teilen" - Fenster aus dem Rechts-Shift-Menue. Ausserhalb einer Einzelspieler-Welt zeigt es nur einen Hinweis.
 */
public class WorldShareScreen extends VexoFrame {

	/**
	 * Maps a friend's uuid to the System.currentTimeMillis() of the last invite; entries are never
	 * removed, and one younger than 30000 ms both labels the row as invited and makes invite()
	 * return early.
	 */
	private final Map<String, Long> invited = new HashMap<>();
	private String status = "";
	/**
	 * ARGB colour of the bottom status line, replaced by setStatus together with the text.
	 */
	private int statusColor = 0xFFB8B6C8;

	public WorldShareScreen(class_437 parent) {
		super(parent, VexoFrame.Nav.FRIENDS, "Welt teilen");
	}

	/**
	 * Nothing to place here because every position is computed on each frame and each click.
	 */
	@Override
	protected void layout() {
	}

	/**
	 * Content is inset 10 px on both sides; draw and click code share these two helpers so their x
	 * and width agree.
	 */
	private int x0() {
		return this.cx + 10;
	}

	private int w0() {
		return this.cw - 20;
	}

	@Override
	protected void drawContent(class_332 ctx, int mouseX, int mouseY, float delta) {
		if (!WorldShare.inSingleplayer(this.field_22787)) {
			drawNotice(ctx, "\uF11B", "Nur in einer Einzelspieler-Welt",
					"Öffne deine Welt und komm dann hierher (Rechts-Shift > Freunde > Welt teilen). Deine Freunde können dann beitreten - ohne eigenen Server.",
					this.top + 30);
			return;
		}
		int x = x0();
		int w = w0();
		int y = this.top + 4;
		WorldShare.State st = WorldShare.state;
		boolean on = st == WorldShare.State.ON;

		// big status + action
		String head = st == WorldShare.State.ON ? "Deine Welt ist geteilt"
				: st == WorldShare.State.STARTING ? "Wird geöffnet ..." : st == WorldShare.State.ERROR ? "Nicht geteilt" : "Deine Welt ist privat";
		VexoUI.section(ctx, this.field_22793, x, y, "\uF11B", head);
		y += 14;
		String sub = subText();
		// At most two wrapped lines, 10 px each; clickContent uses the same limit to find the
		// button's y.
		for (String l : VexoUI.wrap(this.field_22793, sub, w, 2)) {
			VexoUI.t(ctx, this.field_22793, l, x, y, st == WorldShare.State.ERROR ? 0xFFFF5A5A : 0xFFB8B6C8);
			y += 10;
		}
		y += 6;
		// Button y is top + 4 + 14 + 10 per sub line + 6, e.g. top + 44 with two lines.
		boolean hb = VexoUI.inside(mouseX, mouseY, x, y, 130, 20);
		// The final flag is false only while the state is STARTING.
		VexoUI.button(ctx, this.field_22793, x, y, 130, 20, on ? "TEILEN BEENDEN" : "WELT TEILEN",
				on ? "\uF00D" : "\uF04B", hb, !on, st != WorldShare.State.STARTING);
		if (on) {
			String addr = WorldShare.address;
			VexoUI.t(ctx, this.field_22793, addr, x + 140, y + 6, 0xFFB9A8FF);
			// The copy button sits 8 px after the address text, so its x moves with the address
			// width; clickContent repeats this calculation.
			int cxp = x + 140 + VexoUI.tw(this.field_22793, addr) + 8;
			boolean hc = VexoUI.inside(mouseX, mouseY, cxp, y + 1, 76, 18);
			VexoUI.button(ctx, this.field_22793, cxp, y + 1, 76, 18, "KOPIEREN", null, hc, false, true);
		}
		y += 28;
		// When toggleRow returns true, a hover note explains what the off setting allows.
		if (toggleRow(ctx, x, y, Math.min(w, 300), "Nur Freunde dürfen beitreten", WorldShare.friendsOnly, mouseX, mouseY))
			hoverNote = "Aus = jeder mit der Adresse kann beitreten (z. B. Freunde ohne VexoClient).";
		y += 24;

		// invite friends who use VexoClient (their client shows "Beitreten")
		if (on) {
			VexoUI.section(ctx, this.field_22793, x, y, "\uF500", "Freunde einladen");
			y += 14;
			List<VexoApi.Friend> online = VexoApi.friends.stream().filter(f -> f.online).toList();
			if (online.isEmpty())
				VexoUI.t(ctx, this.field_22793, "Gerade ist kein Freund online. Teile die Adresse oben.", x, y, 0xFF8A879E);
			// Rows are 22 px apart and drawing stops 20 px above the bottom edge.
			for (int i = 0; i < online.size() && y < this.bottom - 20; i++, y += 22) {
				VexoApi.Friend f = online.get(i);
				VexoUI.t(ctx, this.field_22793, f.name, x, y + 5, 0xFFFFFFFF);
				// The row reads as invited for 30 s after the click, whether or not the server
				// call succeeded.
				boolean sent = invited.containsKey(f.uuid) && System.currentTimeMillis() - invited.get(f.uuid) < 30000;
				boolean hi = VexoUI.inside(mouseX, mouseY, x + 130, y, 86, 18);
				VexoUI.button(ctx, this.field_22793, x + 130, y, 86, 18, sent ? "EINGELADEN" : "EINLADEN", "\uF0E0", hi, !sent, !sent);
			}
		} else {
			String help = "So geht's: \"Welt teilen\" klicken - Freunde mit VexoClient sehen \"Beitreten\" bei dir. Alle anderen tragen die Adresse unter Mehrspieler > Server hinzufügen ein.";
			for (String l : VexoUI.wrap(this.field_22793, help, w, 4)) {
				VexoUI.t(ctx, this.field_22793, l, x, y, 0xFF8A879E);
				y += 10;
			}
		}
		if (!status.isEmpty())
			VexoUI.t(ctx, this.field_22793, VexoUI.head(this.field_22793, status, w), x, this.bottom - 10, this.statusColor);
	}

	@Override
	protected boolean clickContent(double mx, double my, int button) {
		if (button != 0 || !WorldShare.inSingleplayer(this.field_22787))
			return false;
		int x = x0();
		// Rebuilds the button y from drawContent: e.g. one wrapped sub line gives top + 4 + 14 +
		// 10 + 6 = top + 34.
		int y = this.top + 4 + 14 + 10 * Math.min(2, VexoUI.wrap(this.field_22793, subText(), w0(), 2).size()) + 6;
		boolean on = WorldShare.state == WorldShare.State.ON;
		if (VexoUI.inside(mx, my, x, y, 130, 20)) {
			// Stopping also calls VexoApi.syncSoon with a zero delay; starting hands the client to
			// WorldShare.start.
			if (on) {
				WorldShare.stop();
				VexoApi.syncSoon(0L);
			} else
				WorldShare.start(this.field_22787);
			return true;
		}
		if (on) {
			int cxp = x + 140 + VexoUI.tw(this.field_22793, WorldShare.address) + 8;
			if (VexoUI.inside(mx, my, cxp, y + 1, 76, 18)) {
				this.field_22787.field_1774.method_1455(WorldShare.address);
				setStatus("Adresse kopiert", 0xFF3DDC84);
				return true;
			}
		}
		y += 28;
		if (VexoUI.inside(mx, my, x, y, Math.min(w0(), 300), 16)) {
			WorldShare.setFriendsOnly(!WorldShare.friendsOnly);
			return true;
		}
		// 38 equals the 24 px after the toggle row plus the 14 px section header in drawContent,
		// landing on the first friend row.
		y += 38;
		if (on) {
			List<VexoApi.Friend> online = VexoApi.friends.stream().filter(f -> f.online).toList();
			// The invited state isn't checked here; invite() enforces the 30 s gap itself.
			for (VexoApi.Friend f : online) {
				if (VexoUI.inside(mx, my, x + 130, y, 86, 18)) {
					invite(f);
					return true;
				}
				y += 22;
			}
		}
		return false;
	}

	private String subText() {
		WorldShare.State st = WorldShare.state;
		int n = WorldShare.VISITORS.get();
		// n == 1 selects the singular word, any other count the plural.
		return st == WorldShare.State.ON
				? n + (n == 1 ? " Verbindung" : " Verbindungen") + " · läuft, solange dein Spiel offen ist"
				: st == WorldShare.State.ERROR ? WorldShare.error : "Freunde verbinden sich über den VexoClient-Server - deine IP sieht niemand.";
	}

	/** Verschickt eine Einladung - nur mit dem Knopf, nicht automatisch. */
	private void invite(VexoApi.Friend f) {
		// The timestamp is stored before the request is sent, so a failed call still blocks a
		// repeat for 30 s; the error text is shown in red.
		Long last = invited.get(f.uuid);
		if (last != null && System.currentTimeMillis() - last < 30000)
			return;
		invited.put(f.uuid, System.currentTimeMillis());
		JsonObject o = new JsonObject();
		o.addProperty("to", f.uuid);
		o.addProperty("server", WorldShare.address);
		VexoApi.call("social/invite", o, res -> setStatus(f.name + " ist eingeladen", 0xFF3DDC84), err -> setStatus(err, 0xFFFF5A5A));
	}

	private void setStatus(String s, int c) {
		this.status = s;
		this.statusColor = c;
	}
}
