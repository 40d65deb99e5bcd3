/*
 * Adds a friends button at the top left of the title screen each time that screen is initialised.
 * The online-friends count is read once per init, so the label only changes when the screen is
 * initialised again.
 */
package de.soltazo.vexoclient.gui;

import de.soltazo.vexoclient.api.VexoApi;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_442;
import net.minecraft.class_7919;

/**
 * „Freunde"-Button oben links im Hauptmenü. {@code (N)} = Freunde, die gerade
 * online sind (nur wenn ein Login möglich ist).
 *
 * <p>Öffnet den gemeinsamen VexoFrame beim Freunde-Reiter.
 */
public final class TitleFriendsButton {
    private TitleFriendsButton() {}

    public static void register() {
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            if (!(screen instanceof class_442)) return;
            // When login is not possible, the count is treated as 0. A count of 0 drops the number
            // from the label.
            int n = VexoApi.canLogin() ? VexoApi.onlineFriends() : 0;
            class_4185 b = class_4185.method_46430(
                            class_2561.method_43470(n > 0 ? "Freunde (" + n + ")" : "Freunde"),
                            x -> VexoFrame.open(client, screen, screen, VexoFrame.Nav.FRIENDS))
                    .method_46434(6, 6, 84, 20)
                    .method_46436(class_7919.method_47407(class_2561.method_43470(
                            "Freundesliste, Anfragen und Party (VexoClient)")))
                    .method_46431();
            Screens.getButtons(screen).add(b);
        });
    }
}
