package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.config.VexoPaths;
import de.soltazo.vexoclient.gui.MenuScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.class_310;

/**
 * A group of modules behind one button. Switching the group off turns its members
 * off and remembers which of them were on; switching it on again restores those
 * (or the defaults when nothing was saved yet).
 */
public final class GroupHub extends FeatureModule {
    private final Supplier<List<Module>> members;
    private final int color;
    private final String[] defaults;
    /**
     * True while onToggle switches members, so tick() cannot count the group as on again partway
     * through.
     */
    private boolean switching;

    GroupHub(String id, String name, int color, Supplier<List<Module>> members, String... defaults) {
        super(id, name);
        this.members = members;
        this.color = color;
        this.defaults = defaults;
        // on by default
        enabled = true;
    }

    public List<Module> members() {
        return members.get();
    }

    public int color() {
        return color;
    }

    /** Clicking the widget opens the group menu instead of toggling. */
    @Override
    public boolean isAction() {
        return true;
    }

    @Override
    public void act(class_310 mc) {
        // An off group is switched on first, which brings its members back, before its menu opens.
        if (!enabled) setEnabled(mc, true);
        mc.method_1507(MenuScreen.hub(mc.field_1755, this));
    }

    @Override
    public void onToggle(class_310 mc, boolean nowEnabled) {
        switching = true;
        try {
            if (!nowEnabled) {
                Set<String> on = new LinkedHashSet<>();
                // Planned members are neither remembered nor switched off.
                for (Module m : members()) if (m.enabled && !m.planned) {
                    on.add(m.id);
                    m.setEnabled(mc, false);
                }
                // An empty set is written as an empty file. On the next load that gives an empty
                // set and not null, so nothing is restored and the defaults are not used.
                save(on);
            } else {
                Set<String> on = load();
                for (Module m : members()) {
                    // Null means no file or an unreadable one; only then do the defaults decide.
                    boolean want = on == null ? Arrays.asList(defaults).contains(m.id) : on.contains(m.id);
                    if (want && !m.enabled) m.setEnabled(mc, true);
                }
            }
        } finally {
            switching = false;
        }
    }

    /** Something turned a member on while the group is off: the group counts as on again. */
    @Override
    public void tick(class_310 mc) {
        // Does nothing while on or while onToggle runs. Otherwise, the first active member that
        // isn't planned marks the group on again without calling onToggle.
        if (enabled || switching) return;
        for (Module m : members())
            if (m.enabled && !m.planned) { enabled = true; return; }
    }

    private Path file() {
        return VexoPaths.file("vexoclient_group_" + id + ".txt");
    }

    private void save(Set<String> ids) {
        // Write errors are swallowed; the next switch-on reads whatever file is already there, or
        // falls back to the defaults.
        try { Files.writeString(file(), String.join("\n", ids)); } catch (Exception ignored) {}
    }

    private Set<String> load() {
        try {
            Path f = file();
            if (!Files.exists(f)) return null;
            Set<String> out = new LinkedHashSet<>();
            for (String l : Files.readAllLines(f)) if (!l.isBlank()) out.add(l.trim());
            return out;
        } catch (Exception e) {
            return null;
        }
    }
}
