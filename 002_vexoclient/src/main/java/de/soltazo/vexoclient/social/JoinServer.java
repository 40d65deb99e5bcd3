/*
 * Checks the trimmed address with class_639.method_36224. It shows a toast and stops if the
 * address is empty, invalid, or equal (ignoring case) to field_3761 of mc.method_1558(). Otherwise
 * it builds a new class_642 for the address and passes it, together with a new class_442, to
 * class_412.method_36877.
 */
package de.soltazo.vexoclient.social;

import de.soltazo.vexoclient.gui.VexoToasts;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_442;
import net.minecraft.class_639;
import net.minecraft.class_642;

/** Betritt einen Server über seine Adresse. Ist man bereits dort, gibt es nur einen Hinweis. */
public final class JoinServer {
    private JoinServer() {}

    public static void join(final class_310 mc, final String address) {
        final String addr = address == null ? "" : address.trim();
        if (addr.isEmpty() || !class_639.method_36224(addr)) {
            VexoToasts.push(VexoToasts.Kind.ERROR, "Beitreten nicht möglich", "Ungültige Server-Adresse: " + addr);
            return;
        }
        final class_642 current = mc.method_1558();
        // The comparison uses the trimmed input, so surrounding spaces in the argument do not hide
        // a match.
        if (current != null && addr.equalsIgnoreCase(current.field_3761)) {
            VexoToasts.push(VexoToasts.Kind.INFO, "Schon da", "Du bist bereits auf " + addr + ".");
            return;
        }
        if (mc.field_1687 != null) mc.method_73360(class_2561.method_43470("Wechsle zu " + addr));
        final class_642 info = new class_642(addr, addr, class_642.class_8678.field_45611);
        class_412.method_36877(new class_442(), mc, class_639.method_2950(addr), info, false, null);
    }
}
