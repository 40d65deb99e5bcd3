/*
 * Has no logic of its own: on() is true only once the constructor has stored the instance and the
 * module is enabled.
 */
package de.soltazo.vexoclient.module;

/** Schalter: Verlassen best\u00e4tigen. */
public final class ConfirmLeave extends FeatureModule {

    private static ConfirmLeave instance;

    public static boolean on() { return instance != null && instance.enabled; }

    ConfirmLeave() {
        super("confirmleave", "Verlassen best\u00e4tigen");
        instance = this;
    }
}
