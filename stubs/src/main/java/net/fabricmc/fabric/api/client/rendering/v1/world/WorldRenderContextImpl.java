// Stand-in for Fabric API's world render context (not served): a fresh matrix stack at the camera and the game
// renderer's vertex consumers, built for one frame.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

public final class WorldRenderContextImpl implements WorldRenderContext {
    private final class_4587 matrices = new class_4587();
    private final class_4597.class_4598 consumers;

    public WorldRenderContextImpl(class_310 client) {
        this.consumers = client.field_1773.standinConsumers();
    }

    @Override
    public class_4587 matrices() { return matrices; }

    @Override
    public class_4597 consumers() { return consumers; }
}
