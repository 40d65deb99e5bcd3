// Stand-in for Fabric API (not served): told after the local player broke a block.
package net.fabricmc.fabric.api.event.client.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_638;
import net.minecraft.class_746;

public final class ClientPlayerBlockBreakEvents {
    public static final Event<After> AFTER = new Event<>(list -> (world, player, pos, state) -> {
        for (After a : list) a.afterBlockBreak(world, player, pos, state);
    });

    private ClientPlayerBlockBreakEvents() {
    }

    public interface After {
        void afterBlockBreak(class_638 world, class_746 player, class_2338 pos, class_2680 state);
    }
}
