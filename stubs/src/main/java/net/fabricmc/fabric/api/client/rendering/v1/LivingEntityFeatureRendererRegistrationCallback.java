// Stand-in for Fabric API (not served): lets mods add feature layers to a living entity's
// renderer when the game builds it.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1299;
import net.minecraft.class_3887;
import net.minecraft.class_5617;
import net.minecraft.class_922;

public interface LivingEntityFeatureRendererRegistrationCallback {
    Event<LivingEntityFeatureRendererRegistrationCallback> EVENT = new Event<>(list -> (type, renderer, helper, context) -> {
        for (LivingEntityFeatureRendererRegistrationCallback c : list) c.registerRenderers(type, renderer, helper, context);
    });

    void registerRenderers(class_1299<?> entityType, class_922<?, ?, ?> entityRenderer, RegistrationHelper helper,
            class_5617.class_5618 context);

    interface RegistrationHelper {
        void register(class_3887<?, ?> featureRenderer);
    }
}
