/*
 * Builds a graphics settings module whose sliders, toggles and choices keep no values of their
 * own: each getter reads a game option through GameOpts by its key, with a default, and each
 * setter writes it back. The settings sit on three cards. On the profiles card, choosing a profile
 * stores its index and calls apply, which writes one preset to eight options at once. apply does
 * nothing until the first tick clears the loading flag. act hands MenuScreen.openModule(this) to
 * mc.method_1507.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.MenuScreen;
import de.soltazo.vexoclient.settings.Setting;

import net.minecraft.class_310;

/** Graphics settings, read and written through the game's own options. */
public final class GraphicsModule extends FeatureModule {

    /**
     * These option keys are shared by the settings' getters and setters and by apply, so changing
     * a key changes both paths.
     */
    private static final String RD = "options.renderDistance";
    private static final String SD = "options.simulationDistance";
    private static final String FPS = "options.framerateLimit";
    private static final String VSYNC = "options.vsync";
    private static final String CLOUDS = "options.renderClouds";
    private static final String PARTICLES = "options.particles";
    private static final String AO = "options.ao";
    private static final String SHADOWS = "options.entityShadows";
    private static final String BIOME = "options.biomeBlendRadius";
    private static final String MIPMAP = "options.mipmapLevels";
    private static final String ENTITY = "options.entityDistanceScaling";

    /**
     * This index follows the order of the labels at the profile choice and the cases in apply: 0
     * goes to case 0, 2 goes to case 2, and any other value goes to the default branch.
     */
    private int profile = 1; // 0 perf, 1 balanced, 2 quality

    GraphicsModule() {
        super("graphics", "Grafik & Leistung");
        SubFeature view = card("view", "Sichtweite & FPS",
                "Wie weit du siehst und wie viele Bilder pro Sekunde");
        // The getter turns the stored int into a float, and the setter rounds the slider value
        // back to an int, so 11.6 is stored as 12.
        view.show(Setting.slider("rd", "Sichtweite", 2f, 32f, 1f, " Chunks",
                () -> (float) GameOpts.getInt(RD, 12), v -> GameOpts.set(RD, Math.round(v)))
                .tip("Mehr Chunks = weiter sehen, aber weniger FPS. 8-12 ist ein guter Wert."));
        view.show(Setting.slider("sd", "Simulationsdistanz", 5f, 32f, 1f, " Chunks",
                () -> (float) GameOpts.getInt(SD, 12), v -> GameOpts.set(SD, Math.round(v)))
                .tip("Wie weit Tiere, Pflanzen und Redstone weiterlaufen (Einzelspieler)."));
        // The option is stored as a factor but shown as a percentage. A stored 0.753 reads as
        // round(75.3) = 75, and a slider value of 75 writes 0.75.
        view.show(Setting.slider("ed", "Objekt-Sichtweite", 50f, 500f, 25f, " %",
                () -> (float) Math.round(GameOpts.getDouble(ENTITY, 1.0) * 100),
                v -> GameOpts.set(ENTITY, v / 100.0))
                .tip("Wie weit Mobs und Spieler sichtbar sind. Weniger = mehr FPS in vollen Gebieten."));
        view.show(Setting.slider("fps", "FPS-Limit", 10f, 260f, 10f, "",
                () -> (float) GameOpts.getInt(FPS, 120), v -> GameOpts.set(FPS, Math.round(v)))
                .tip("260 = unbegrenzt. Ein Limit spart Strom und hält den PC kühler."));
        view.show(Setting.toggle("vsync", "VSync", () -> GameOpts.getBool(VSYNC, true),
                v -> GameOpts.set(VSYNC, v))
                .tip("Gleicht die FPS an den Bildschirm an (kein Bildreißen), kann etwas Verzögerung bringen."));

        SubFeature q = card("quality", "Qualität", "Details, Wolken, Partikel, Licht und Schatten");
        // Math.max turns any negative index from GameOpts.getIndex into 0, so the first label is
        // shown instead of an index outside the array.
        q.show(Setting.choice("clouds", "Wolken", new String[] {"Aus", "Schnell", "Schön"},
                () -> Math.max(0, GameOpts.getIndex(CLOUDS)), v -> GameOpts.setIndex(CLOUDS, v))
                .tip("Wolken kosten vor allem auf schwachen Grafikkarten FPS."));
        q.show(Setting.choice("particles", "Partikel", new String[] {"Alle", "Weniger", "Minimal"},
                () -> Math.max(0, GameOpts.getIndex(PARTICLES)), v -> GameOpts.setIndex(PARTICLES, v))
                .tip("Weniger Partikel = mehr FPS bei Explosionen, Regen und Farmen."));
        q.show(Setting.toggle("ao", "Weiche Beleuchtung", () -> GameOpts.getBool(AO, true),
                v -> GameOpts.set(AO, v)).tip("Weiche Schatten an Blockkanten (Ambient Occlusion)."));
        q.show(Setting.toggle("shadows", "Objekt-Schatten", () -> GameOpts.getBool(SHADOWS, true),
                v -> GameOpts.set(SHADOWS, v)).tip("Runde Schatten unter Mobs und Items."));
        q.show(Setting.slider("biome", "Biom-Übergang", 0f, 7f, 1f, "",
                () -> (float) GameOpts.getInt(BIOME, 2), v -> GameOpts.set(BIOME, Math.round(v)))
                .tip("Weiche Farbübergänge zwischen Biomen. 0 = am schnellsten."));
        q.show(Setting.slider("mipmap", "Mipmap-Stufen", 0f, 4f, 1f, "",
                () -> (float) GameOpts.getInt(MIPMAP, 4), v -> GameOpts.set(MIPMAP, Math.round(v)))
                .tip("Glättet weit entfernte Texturen. Ändern lädt die Texturen neu."));

        SubFeature p = card("profiles", "Profile", "Alle Grafik-Optionen auf einen Klick");
        // The getter returns the profile field, not the options. The choice therefore shows the
        // last profile picked even after single options have changed.
        p.add(Setting.choice("profile", "Profil anwenden",
                new String[] {"Leistung", "Ausgewogen", "Qualität"}, () -> profile,
                v -> { profile = v; apply(v); })
                .tip("Leistung: maximale FPS. Ausgewogen: guter Mittelweg. Qualität: schönste Darstellung."));
    }

    /**
     * Field initializers run before the constructor body wherever they appear in the source, so
     * loading is already true while the settings above are built.
     */
    private boolean loading = true;

    /**
     * Each branch writes render and simulation distance, clouds, particles, AO, shadows, biome
     * blend and entity distance. FPS limit, VSync and mipmaps keep their current values.
     */
    private void apply(int v) {
        if (loading) return;
        switch (v) {
            case 0 -> {
                GameOpts.set(RD, 8); GameOpts.set(SD, 6);
                GameOpts.setIndex(CLOUDS, 0); GameOpts.setIndex(PARTICLES, 2);
                GameOpts.set(AO, false); GameOpts.set(SHADOWS, false);
                GameOpts.set(BIOME, 0); GameOpts.set(ENTITY, 0.75);
            }
            case 2 -> {
                GameOpts.set(RD, 16); GameOpts.set(SD, 12);
                GameOpts.setIndex(CLOUDS, 2); GameOpts.setIndex(PARTICLES, 0);
                GameOpts.set(AO, true); GameOpts.set(SHADOWS, true);
                GameOpts.set(BIOME, 5); GameOpts.set(ENTITY, 1.5);
            }
            // Besides index 1, this branch also receives any out-of-range index.
            default -> {
                GameOpts.set(RD, 12); GameOpts.set(SD, 8);
                GameOpts.setIndex(CLOUDS, 1); GameOpts.setIndex(PARTICLES, 1);
                GameOpts.set(AO, true); GameOpts.set(SHADOWS, true);
                GameOpts.set(BIOME, 2); GameOpts.set(ENTITY, 1.0);
            }
        }
    }

    @Override
    public void tick(class_310 mc) {
        // From the first tick on, apply takes effect. Before that, a profile change only updates
        // the profile field.
        loading = false;
        GameOpts.tick(mc);
    }

    @Override
    public boolean isAction() {
        return true;
    }

    @Override
    public void act(class_310 mc) {
        mc.method_1507(MenuScreen.openModule(this));
    }
}
