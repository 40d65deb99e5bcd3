package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.VexoUI;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2599;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_638;

/**
 * Signal-Rekorder (Redstone-Oszilloskop)
 * ──────────────────────────────────────
 * Beobachtet an allen gewählten Positionen gleichzeitig jeden Tick die
 * Signalstärke, rund 30 Sekunden lang.
 *
 * Bedienung: die Taste setzt / entfernt einen Kanal auf dem angeschauten Block,
 * Shift + Taste leert alle Kanäle.
 */
final class RedstoneScope {

  /** Gespeicherte Zeit: 30 Sekunden bei 20 Ticks. */
  static final int MAX_TICKS = 600;
  /**
   * The number of colours is also the channel limit. Each new channel takes the first colour no
   * other channel holds, so colours stay distinct after removals.
   */
  private static final int[] COLORS = { 0xFFFF5A5A, 0xFF4FC3F7, 0xFF3DDC84, 0xFFFFC83D, 0xFFB28CFF, 0xFFFF8AD8 };

  /** Ein beobachteter Block: seine Position plus die aufgezeichneten Werte. */
  static final class Probe {
    final class_2338 pos;
    final String dim;
    final String name;
    final int color;
    /** Stärke 0-15 je Tick. Ringpuffer - der jüngste Wert steht vor {@link #head}. */
    final byte[] ring = new byte[MAX_TICKS];

    /**
     * count rises to MAX_TICKS and then stays there. head is the next slot to write and always
     * lies in 0..MAX_TICKS-1.
     */
    int count;
    int head;

    Probe(class_2338 pos, String dim, String name, int color) {
      this.pos = pos;
      this.dim = dim;
      this.name = name;
      this.color = color;
    }

    /** Stärke von vor {@code back} Ticks (0 = aktuell). -1 = noch nichts da. */
    int at(int back) {
      if (back >= count) {
        return -1;
      }
      // floorMod keeps the index non-negative when it wraps. For example, head 2 and back 5 give
      // slot 596.
      return ring[Math.floorMod(head - 1 - back, MAX_TICKS)];
    }
  }

  /**
   * Insertion order; the channel number shown when adding is the list size at that moment.
   */
  static final List<Probe> PROBES = new ArrayList<>();
  /** Einfrieren, um in Ruhe zu lesen - solange wird nichts aufgezeichnet. */
  static boolean paused;

  private static final KeyPoll POLL = new KeyPoll();
  private static String note = "";
  private static long noteUntil;

  private RedstoneScope() {
  }

  /**
   * Stärke eines Blocks als 0-15: die Signalstärke aus dem Blockzustand bzw.
   * dem Komparator, bei Ein/Aus-Zuständen 0 oder 15, sonst die stärkste
   * Nachbarleistung.
   */
  static int value(class_638 w, class_2338 pos) {
    // Order matters: an explicit power value wins, then the comparator's stored output, then
    // on/off states, and only then neighbour power.
    class_2680 s = w.method_8320(pos);
    if (s.method_28498(class_2741.field_12511)) {
      return s.method_11654(class_2741.field_12511);
    }
    // The comparator output needs its block entity. Without one, the later checks apply.
    if (s.method_27852(class_2246.field_10377) && w.method_8321(pos) instanceof class_2599 c) {
      return c.method_11071();
    }
    if (s.method_28498(class_2741.field_12484)) {
      return s.method_11654(class_2741.field_12484) ? 15 : 0;
    }
    if (s.method_28498(class_2741.field_12548)) {
      return s.method_11654(class_2741.field_12548) ? 15 : 0;
    }
    if (s.method_28498(class_2741.field_12552)) {
      return s.method_11654(class_2741.field_12552) ? 15 : 0;
    }
    if (s.method_28498(class_2741.field_12522)) {
      return s.method_11654(class_2741.field_12522) ? 15 : 0;
    }
    // Clamped to 0..15 so the value fits the byte ring and the 15-step trace scale.
    return Math.max(0, Math.min(15, w.method_49804(pos)));
  }

  /** Pro Tick einmal aufrufen: liest jeden Kanal und hängt ihn an seinen Ring. */
  static void tick(class_310 mc, int key) {
    // Without a world or player, neither the key nor the channels are read.
    if (mc.field_1687 == null || mc.field_1724 == null) {
      return;
    }
    if (POLL.pressed(mc, key)) {
      boolean shift = mc.field_1690.field_1832.method_1434();
      if (shift) {
        PROBES.clear();
        say("Signal-Rekorder: alle Kanäle gelöscht");
      } else if (mc.field_1765 instanceof class_3965 b
          && mc.field_1765.method_17783() == class_239.class_240.field_1332) {
        class_2338 pos = b.method_17777().method_10062();
        String dim = mc.field_1687.method_27983().method_29177().toString();
        // A channel is identified by position and dimension together. The same coordinates in
        // another dimension are a separate channel.
        Probe ex = null;
        for (Probe p : PROBES) {
          if (p.pos.equals(pos) && p.dim.equals(dim)) {
            ex = p;
          }
        }
        if (ex != null) {
          PROBES.remove(ex);
          say("Kanal entfernt: " + ex.name);
        } else if (PROBES.size() >= COLORS.length) {
          say("Höchstens " + COLORS.length + " Kanäle - erst einen entfernen");
        } else {
          String name = mc.field_1687.method_8320(pos).method_26204()
              .method_9518().getString();
          // Bitmask of colours in use. Channels holding colours 0 and 2 give used = 0b101, so ci
          // becomes 1.
          int used = 0;
          for (Probe p : PROBES) {
            for (int i = 0; i < COLORS.length; i++) {
              if (p.color == COLORS[i]) {
                used |= 1 << i;
              }
            }
          }
          int ci = 0;
          // This always stops inside COLORS: the size check above leaves at least one bit free.
          while ((used & (1 << ci)) != 0) {
            ci++;
          }
          PROBES.add(new Probe(pos, dim, name, COLORS[ci]));
          say("Kanal " + PROBES.size() + ": " + name
              + " (" + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260() + ")");
        }
      } else {
        say("Signal-Rekorder: einen Block anschauen und Taste drücken");
      }
    }
    // While frozen, rings, head and count stay untouched, so the trace does not shift.
    if (paused || mc.method_1493()) {
      return; // Aufzeichnung steht - zum Lesen
    }
    String dim = mc.field_1687.method_27983().method_29177().toString();
    for (Probe p : PROBES) {
      // In einer anderen Dimension oder ungeladen zählt der Kanal als 0.
      int v = p.dim.equals(dim) && mc.field_1687.method_8477(p.pos) ? value(mc.field_1687, p.pos) : 0;
      p.ring[p.head] = (byte) v;
      p.head = (p.head + 1) % MAX_TICKS;
      // Saturates at MAX_TICKS once the ring is full; after that, the oldest value is overwritten
      // each tick.
      p.count = Math.min(MAX_TICKS, p.count + 1);
    }
  }

  private static void say(String s) {
    note = s;
    // The note stays visible for 3 seconds and also keeps the panel drawn with no channels.
    noteUntil = System.currentTimeMillis() + 3000L;
  }

  /**
   * Pulslänge und Takt eines Kanals aus den Flanken im sichtbaren Fenster:
   * Länge des letzten abgeschlossenen Pulses und Abstand der letzten beiden
   * steigenden Flanken.
   *
   * @return {Pulslänge, Takt, Ende des letzten Pulses} in Ticks, -1 wenn unbekannt
   */
  static int[] timing(Probe p, int window) {
    int len = -1;
    int period = -1;
    int lastRise = -1;
    int prevRise = -1;
    boolean inPulse = false;
    int end = -1;
    // Walks from the oldest visible tick to the newest. A pulse that started before the window
    // sets no rise, so it is never measured.
    for (int back = Math.min(window, p.count) - 1; back >= 0; back--) {
      boolean on = p.at(back) > 0;
      // The older neighbour may lie outside the window if it is recorded, so an already-high start
      // is not taken as a rising edge.
      boolean before = back + 1 < p.count && p.at(back + 1) > 0;
      if (on && !before) {
        prevRise = lastRise;
        lastRise = back;
        inPulse = true;
      }
      if (!on && before && inPulse) {
        end = back;
        // A rise at back 10 and a fall at back 6 give 4 ticks high (back 10..7).
        len = lastRise - end; // Flanke bis zur fallenden Flanke
        inPulse = false;
      }
    }
    if (prevRise >= 0 && lastRise >= 0) {
      // prevRise is the older rise. Rises at back 30 and back 10 give a period of 20.
      period = prevRise - lastRise;
    }
    return new int[] { len, period, end };
  }

  /** Höhe des Panels - 0, wenn noch nichts gewählt ist. */
  static int height() {
    if (PROBES.isEmpty()) {
      return 0;
    }
    // Header 22, 30 per channel, 4 padding. For example, 2 channels give 86.
    return 22 + PROBES.size() * 30 + 4;
  }

  /**
   * Zeichnet alle Spuren unter einer gemeinsamen Zeitachse: rechts die neuesten
   * Ticks, links die ältesten - so liegen gleichzeitige Ereignisse übereinander.
   *
   * @param window sichtbare Zeit in Ticks
   */
  static void draw(class_332 ctx, class_310 mc, int x, int y, int w, int window) {
    // With no channels, a pending note still gets a minimal 22-pixel panel.
    if (PROBES.isEmpty() && System.currentTimeMillis() > noteUntil) {
      return;
    }
    class_327 font = mc.field_1772;
    int h = Math.max(22, height());
    VexoUI.shadow(ctx, x, y, w, h, 6, 100);
    VexoUI.rrect(ctx, x, y, w, h, 9, 0xE6111019);
    VexoUI.rline(ctx, x, y, w, h, 9, 0x22FFFFFF);

    VexoUI.tb(ctx, font, "Signal-Rekorder", x + 8, y + 6, 0xFFFFFFFF);
    String right = paused ? "PAUSE" : (window / 20) + " s";
    VexoUI.ts(ctx, font, right, x + w - 8 - VexoUI.tw(font, right) * 0.75f, y + 7, 0.75f,
        paused ? 0xFFFFC83D : 0xFF8E8CA2, false);
    if (System.currentTimeMillis() < noteUntil) {
      VexoUI.ts(ctx, font, note, x + 8, y + h - 9, 0.7f, 0xFFB8B4D0, false);
    }

    int gx = x + 8;
    int gw = w - 16;
    int ry = y + 20;
    for (Probe p : PROBES) {
      int cur = p.at(0);
      // Kopf: Farbe, Name, aktueller Wert
      VexoUI.rrect(ctx, gx, ry + 1, 4, 4, 2, p.color);
      VexoUI.ts(ctx, font, VexoUI.fit(font, p.name, (int) ((gw - 60) / 0.7f)),
          gx + 7, ry, 0.7f, 0xFFE6E4F0, false);
      String cv = cur < 0 ? "-" : String.valueOf(cur);
      VexoUI.ts(ctx, font, cv, gx + gw - VexoUI.tw(font, cv) * 0.8f,
          ry - 1, 0.8f, p.color, true);

      // Spur
      int top = ry + 8;
      int gh = 14;
      ctx.method_25294(gx, top, gx + gw, top + gh, 0x30000000);
      // Jede Sekunde ein schwacher Strich, damit der Zeitmaßstab lesbar bleibt.
      for (int t = 20; t < window; t += 20) {
        // Marks are counted from the right edge, so t = 20 is one second before now.
        int lx = gx + gw - Math.round(t * (float) gw / window);
        ctx.method_25294(lx, top, lx + 1, top + gh, 0x18FFFFFF);
      }
      // Treppenlinie der Stärke, darunter gefüllt, solange ein Signal anliegt.
      int prevY = -1;
      for (int back = 0; back < Math.min(window, p.count); back++) {
        int v = p.at(back);
        // One tick spans gw/window pixels. With gw 200 and window 600 that is a third of a pixel,
        // so each segment is at least 1 px wide.
        int x1 = gx + gw - Math.round((back + 1) * (float) gw / window);
        int x2 = gx + gw - Math.round(back * (float) gw / window);
        // Maps 0..15 onto gh-2 pixels: 15 lands at top+1 and 0 at top+13. back < count, so v is
        // never -1 here.
        int vy = top + gh - 1 - Math.round(v * (gh - 2) / 15f);
        ctx.method_25294(x1, vy, Math.max(x1 + 1, x2), vy + 1, p.color);
        if (v > 0) {
          // Same hue as the line with its alpha replaced by 0x26.
          ctx.method_25294(x1, vy + 1, Math.max(x1 + 1, x2), top + gh, (p.color & 0x00FFFFFF) | 0x26000000);
        }
        if (prevY >= 0 && prevY != vy) {
          // Vertical connector at the tick boundary where the level changes.
          ctx.method_25294(x2, Math.min(prevY, vy), x2 + 1, Math.max(prevY, vy) + 1, p.color);
        }
        prevY = vy;
      }

      // Zeile darunter: Puls und Takt in Ticks, Redstone-Ticks und Sekunden.
      int[] tm = timing(p, window);
      String info = (tm[0] >= 0 ? "Puls " + tm[0] + " t (" + fmtRt(tm[0]) + ")" : "Puls -")
          + "   " + (tm[1] >= 0 ? "Takt " + tm[1] + " t (" + fmtRt(tm[1]) + ")" : "");
      VexoUI.ts(ctx, font, info, gx, top + gh + 1, 0.65f, 0xFF8E8CA2, false);
      // Must match the 30 per channel in height().
      ry += 30;
    }
  }

  /**
   * Spielticks als Redstone-Ticks (zwei Spielticks je Redstone-Tick) und
   * Sekunden, mit Dezimalkomma.
   */
  private static String fmtRt(int ticks) {
    // An odd tick count is half a redstone tick. 7 ticks give "3,5 rt · 0,35 s".
    return (ticks % 2 == 0 ? String.valueOf(ticks / 2) : (ticks / 2) + ",5")
        + " rt \u00B7 "
        + String.format(Locale.ROOT, "%.2f", ticks / 20f).replace('.', ',') + " s";
  }
}
