package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.api.IrisCompat;
import de.soltazo.vexoclient.gui.ClientSettingsScreen;
import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.settings.Setting;

import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

/**
 * Shader-Taste: schaltet das in Iris gewählte Shaderpaket mit einer Taste an und aus.
 * Ohne Iris, ohne gewähltes Paket oder wenn das Umschalten nicht klappt, öffnet die Taste
 * das Shader-Menü. Iris wird nur über {@link IrisCompat} angesprochen.
 */
public final class ShaderKey extends FeatureModule {

    private int key = GLFW.GLFW_KEY_K;
    private final KeyPoll poll = new KeyPoll();

    /** Eigene Taste, die direkt ins Shader-Menü springt (Standard: keine - frei belegbar). */
    private int menuKey = -1;
    private final KeyPoll menuPoll = new KeyPoll();

    ShaderKey() {
        super("shaderkey", "Shader-Taste");
        enabled = true; // das Modul lauscht nur, kostet sonst nichts
        addSetting(Setting.key("key", "Taste: Shader an/aus", () -> key, v -> key = v)
                .tip("Schaltet das gewählte Shaderpaket an oder aus. Ohne gewähltes Paket öffnet die Taste das Shader-Menü."));
        addSetting(Setting.key("menukey", "Taste: Shader-Menü öffnen", () -> menuKey, v -> menuKey = v));
    }

    @Override
    public void tick(class_310 mc) {
        if (!enabled || mc.field_1724 == null) return;
        // Die Tasten greifen nur, solange ein Spieler in der Welt ist.
        if (menuPoll.pressed(mc, menuKey)) { openMenu(mc); return; }
        if (!poll.pressed(mc, key)) return;

        // Without Iris the pack is null, so the key falls back to the menu.
        String pack = IrisCompat.available() ? IrisCompat.currentPack() : null;
        if (pack == null || pack.isBlank()) {
            // Kein Paket gewählt: die Auswahl öffnen.
            openMenu(mc);
            return;
        }
        // The target state is the inverse of the current one.
        boolean on = !IrisCompat.shadersEnabled();
        if (IrisCompat.setEnabled(on)) {
            VexoToasts.push(VexoToasts.Kind.INFO, on ? "Shader an" : "Shader aus", pack.replaceFirst("(?i)\\.zip$", ""));
        } else {
            // If switching reports failure, the menu opens instead of a toast.
            openMenu(mc);
        }
    }

    private static void openMenu(class_310 mc) {
        mc.method_1507(ClientSettingsScreen.openAt(null, 3));
    }
}
