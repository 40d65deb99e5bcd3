package de.soltazo.vexoclient.module;

/**
 * Auto-Finder — Schalter-Modul für die automatische Suche.
 */
public final class AutoFinderModule extends FeatureModule {

    AutoFinderModule() {
        super("autofinder", "Auto-Finder");
        // Starts enabled. All other behaviour comes from FeatureModule.
        enabled = true; // standardmäßig an
    }
}
