// Stand-in for Fabric API (not served): events fired while the game renders the world.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.fabricmc.fabric.api.event.Event;

public final class WorldRenderEvents {
    /** fired after the solid world and entities are drawn, before the translucent parts */
    public static final Event<BeforeTranslucent> BEFORE_TRANSLUCENT = new Event<>(list -> context -> {
        for (BeforeTranslucent listener : list) listener.beforeTranslucent(context);
    });

    private WorldRenderEvents() {
    }

    @FunctionalInterface
    public interface BeforeTranslucent {
        void beforeTranslucent(WorldRenderContext context);
    }
}
