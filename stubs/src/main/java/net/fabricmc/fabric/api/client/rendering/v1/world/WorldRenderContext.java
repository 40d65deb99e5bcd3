// Stand-in for Fabric API (not served): what world render event listeners draw with.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.minecraft.class_4587;
import net.minecraft.class_4597;

public interface WorldRenderContext {
    /** the matrices, at the camera position (world coordinates minus the camera position) */
    class_4587 matrices();

    /** the vertex consumers (a class_4597.class_4598 that the listener may draw and flush) */
    class_4597 consumers();
}
