/*
 * Swaps the cape in a render state for one of this mod. apply reads the "back" cosmetic, resolves
 * "cc:" IDs through CommunityCapes and other IDs through a cached asset for the current CapeAnim
 * frame, and writes a new class_8685 back into the state.
 */
package de.soltazo.vexoclient.cosmetics;

import de.soltazo.vexoclient.VexoClient;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_10055;
import net.minecraft.class_12079;
import net.minecraft.class_2960;
import net.minecraft.class_8685;

/** Ersetzt beim Rendern den Umhang-Asset des Spielers durch unseren.
 * Die Skin-Textur und das Modell bleiben unangetastet - nur der Umhang wird getauscht. */
public final class CapeOverride {
    private CapeOverride() {}

    /**
     * Holds one asset per ID, including each animation frame ID.
     */
    private static final Map<String, class_12079.class_10726> ASSETS = new HashMap<>();

    private static class_12079.class_10726 asset(String id) {
        return ASSETS.computeIfAbsent(id, key -> new class_12079.class_10726(
                class_2960.method_60655("vexoclient", "cape/" + key),
                class_2960.method_60655("vexoclient", "textures/cosmetics/capes/" + key + ".png")));
    }

    /**
     * Set on the first RuntimeException and never reset, so apply does nothing afterward.
     */
    private static boolean failed;

    public static void apply(class_10055 state) {
        if (failed || state == null || state.field_53520 == null) return;
        try {
            UUID id = CosmeticsManager.uuidOf(state.field_53528);
            String cape = CosmeticsManager.forRender(id).get("back");
            // Only Catalog IDs or "cc:" IDs are applied; anything else leaves the state untouched.
            if (cape == null || (Catalog.get(cape) == null && !cape.startsWith("cc:"))) return;

            class_8685 current = state.field_53520;
            class_12079.class_10726 capeAsset = cape.startsWith("cc:")
                    ? CommunityCapes.asset(cape)
                    : asset(CapeAnim.frame(cape));
            if (capeAsset == null) return;
            // Keeps the current first, fourth and fifth components, with the cape asset in both
            // the second and third positions.
            state.field_53520 = new class_8685(
                    current.comp_1626(), capeAsset, capeAsset, current.comp_1629(), current.comp_1630());
            state.field_53532 = true;
        } catch (RuntimeException e) {
            failed = true;
            VexoClient.LOGGER.error("Umhang konnte nicht gesetzt werden, Umhaenge werden abgeschaltet", e);
        }
    }
}
