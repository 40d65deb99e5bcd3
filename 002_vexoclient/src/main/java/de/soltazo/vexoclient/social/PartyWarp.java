/*
 * Shows a confirmation dialog on the client thread that offers to join the server a party member
 * named by from is on. Confirming joins through JoinServer; declining brings back the screen that
 * was open before. Nothing is shown for an empty server name or when the current server matches
 * it.
 */
package de.soltazo.vexoclient.social;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_410;
import net.minecraft.class_437;
import net.minecraft.class_642;

public final class PartyWarp {

    private PartyWarp() {}

    public static void offer(String server, String from) {
        class_310 mc = class_310.method_1551();
        mc.execute(() -> {
            if (server == null || server.isEmpty()) return;
            class_642 info = mc.method_1558();
            if (info != null && server.equalsIgnoreCase(info.field_3761)) return;
            class_437 back = mc.field_1755;
            mc.method_1507(new class_410(yes -> {
                if (yes) {
                    JoinServer.join(mc, server);
                } else {
                    mc.method_1507(back);
                }
            }, class_2561.method_43470(from + " holt die Party auf " + server), class_2561.method_43470("Jetzt beitreten? Du verlässt dabei deine aktuelle Welt bzw. den Server.")));
        });
    }
}
