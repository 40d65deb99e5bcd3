/*
 * HUD text module that only draws while ReplayModule reports recording or playback. It shows the
 * module's hudLines.
 */
package de.soltazo.vexoclient.module;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;

public final class ReplayHud extends LinesModule {
  ReplayHud() {
    super("replayhud", "Replay-Anzeige", 6, 40);
    this.enabled = true; // sichtbar nur während Aufnahme oder Wiedergabe (active())
  }

  public boolean active() {
    var r = ReplayModule.get();
    return r != null && (r.recording() || r.playing());
  }

  @Override
  public void render(class_332 context, class_310 mc) {
    if (active()) {
      super.render(context, mc);
    }
  }

  @Override
  protected List<String> lines(class_310 mc) {
    var r = ReplayModule.get();
    List<String> l = r == null ? List.of() : r.hudLines();
    // The "Replay" placeholder keeps the panel from being empty, even when no ReplayModule
    // instance exists.
    return l.isEmpty() ? List.of("Replay") : l;
  }
}
