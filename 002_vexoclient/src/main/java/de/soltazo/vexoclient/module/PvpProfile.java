/*
 * On enable, stores the current particle, cloud, shadow and view-bobbing options as one
 * semicolon-separated line and then applies fixed values. On disable, reads that line back and
 * restores the four options in the same order. Any exception is swallowed, including a missing
 * file, fewer than four fields or an unparsable number, so a disable can stop partway through.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.config.VexoPaths;

import java.nio.file.Files;

import net.minecraft.class_310;

/** PvP-Profil: Partikel minimal, Wolken aus, Schatten aus, Kamera-Wackeln aus — gesicherte Werte werden sauber zurueckgespielt. */
public final class PvpProfile extends FeatureModule {

    private static final String FILE = "vexoclient_pvpprofile.txt";
    private static final String PARTICLES = "options.particles";
    private static final String CLOUDS = "options.renderClouds";
    private static final String SHADOWS = "options.entityShadows";
    private static final String BOBBING = "options.viewBobbing";

    PvpProfile() { super("pvpprofile", "PvP-Profil"); }

    @Override public void onToggle(class_310 mc, boolean nowEnabled) {
        try {
            if (nowEnabled) {
                // Negative indices are clamped to 0 and the booleans default to true, giving text
                // of the form index;index;bool;bool, e.g. "1;2;true;true".
                String before = Math.max(0, GameOpts.getIndex(PARTICLES)) + ";"
                        + Math.max(0, GameOpts.getIndex(CLOUDS)) + ";"
                        + GameOpts.getBool(SHADOWS, true) + ";"
                        + GameOpts.getBool(BOBBING, true);
                // The file is written before any option changes, so a failed write leaves every
                // option untouched.
                Files.writeString(VexoPaths.file(FILE), before);
                GameOpts.setIndex(PARTICLES, 2);      // minimal
                GameOpts.setIndex(CLOUDS, 0);         // aus
                GameOpts.set(SHADOWS, false);
                GameOpts.set(BOBBING, false);
            } else {
                String[] parts = Files.readString(VexoPaths.read(FILE)).trim().split(";");
                // If a later field fails to parse, the options restored before it stay restored.
                GameOpts.setIndex(PARTICLES, Integer.parseInt(parts[0]));
                GameOpts.setIndex(CLOUDS, Integer.parseInt(parts[1]));
                GameOpts.set(SHADOWS, Boolean.parseBoolean(parts[2]));
                GameOpts.set(BOBBING, Boolean.parseBoolean(parts[3]));
            }
        } catch (Exception ignored) {}
    }
}
