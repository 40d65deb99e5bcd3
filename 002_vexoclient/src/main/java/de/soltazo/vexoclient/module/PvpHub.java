/*
 * Acts as a master switch over ModuleManager.pvpMembers(). Switching it off disables the members
 * that are enabled and not planned, and writes their ids to a text file. Switching it on enables
 * the saved ids, or three fixed default modules when load() returns null. tick sets the flag back
 * on by itself once a member becomes enabled elsewhere, but not while onToggle is running. act
 * makes sure the switch is enabled and then opens the PvP menu.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.config.VexoPaths;
import de.soltazo.vexoclient.gui.MenuScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.class_310;

/** PvP-Schalter: AUS schaltet die aktiven PvP-Module ab und merkt sie sich, EIN schaltet die gemerkten wieder an. */
public final class PvpHub extends FeatureModule {

    private static final String FILE = "vexoclient_pvp.txt";

    /**
     * The hub starts enabled.
     */
    PvpHub() { super("pvp", "PvP"); enabled = true; }

    @Override public boolean isAction() { return true; }
    @Override public void act(class_310 mc) {
        if (!enabled) setEnabled(mc, true);
        mc.method_1507(MenuScreen.pvp(mc.field_1755));
    }

    private boolean switching;

    @Override public void onToggle(class_310 mc, boolean nowEnabled) {
        switching = true;
        try {
            if (!nowEnabled) {
                // Aktive Kandidaten vormerken und AUS schalten
                Set<String> on = new LinkedHashSet<>();
                for (Module m : ModuleManager.pvpMembers())
                    if (m.enabled && !m.planned) { on.add(m.id); m.setEnabled(mc, false); }
                // The file is overwritten even with an empty set, and an empty file loads as an
                // empty set, so the next switch-on enables nothing instead of the defaults.
                save(on);
            } else {
                // Vorgemerkte wieder EIN (erstes Mal: Standard)
                Set<String> on = load();
                for (Module m : ModuleManager.pvpMembers()) {
                    // on is null only when the file is missing or could not be read, and only then
                    // are the three defaults used.
                    boolean want = on != null ? on.contains(m.id)
                            : m == ModuleManager.SHIELD_STATUS || m == ModuleManager.TOTEM_POPS || m == ModuleManager.PVP_TARGET;
                    if (want) m.setEnabled(mc, true);
                }
            }
        } finally { switching = false; }
    }

    /** Schaltet den Schalter wieder EIN, sobald eines der PvP-Module aktiv ist. */
    @Override public void tick(class_310 mc) {
        if (enabled || switching) return;
        // The flag is set directly instead of through setEnabled, and the saved id list is left as
        // it was.
        for (Module m : ModuleManager.pvpMembers()) if (m.enabled && !m.planned) { enabled = true; return; }
    }

    private static Path file() { return VexoPaths.file(FILE); }
    private static void save(Set<String> ids) {
        // Write errors are swallowed, so the remembered list can be lost silently.
        try { Files.writeString(file(), String.join("\n", ids)); } catch (Exception ignored) {}
    }
    private static Set<String> load() {
        try {
            Path f = file();
            if (!Files.exists(f)) return null;
            Set<String> out = new LinkedHashSet<>();
            // Blank lines are skipped and ids are trimmed, so stray whitespace in the file does no
            // harm.
            for (String l : Files.readAllLines(f)) if (!l.isBlank()) out.add(l.trim());
            return out;
        } catch (Exception e) { return null; }
    }
}
