package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContextImpl;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;

import org.joml.Matrix4f;

/**
 * GameRenderer: the camera and the world's frame. The stand-in draws no 3D world; each frame it moves the camera,
 * submits the entities (their renderers and feature renderers run, nothing is shown), fires the world render
 * events and renders the first-person hands through the held item renderer and the in-camera overlays (nothing is
 * shown); the frame is cleared to the fog colour of what the camera is in.
 */
public class class_757 {
    private final class_310 client;
    private final class_4184 camera = new class_4184();
    private final class_4597.class_4598 consumers = new class_4597.class_4598();
    private class_898 entityRenderDispatcher;
    /** firstPersonRenderer: made with the entity render dispatcher */
    private class_759 firstPersonRenderer;
    /** overlayTexture: made with the renderer, as in the game (the stand-in draws no entity with it) */
    private final class_4608 overlayTexture = new class_4608();

    public class_757(class_310 client) {
        this.client = client;
    }

    /** getCamera */
    public class_4184 method_19418() { return camera; }

    /** getFov: the FOV option (70 when the FOV is not being changed by the options) */
    public float method_3196(class_4184 camera, float tickProgress, boolean changingFov) {
        if (!changingFov) return 70f;
        // The game also scales the option by the movement field of view multiplier and narrows it
        // under water or lava; this stub returns the option value unchanged.
        Object fov = client.field_1690.method_41808().method_41753();
        return ((Number) fov).floatValue();
    }

    /**
     * renderHand: in first person and not asleep, the player's hands (unless the HUD is hidden (F1) or as a spectator),
     * then the in-camera overlays
     */
    public void method_3172(class_4184 camera, float tickProgress, Matrix4f positionMatrix) {
        class_746 player = client.field_1724;
        boolean asleep = client.method_1560() instanceof class_1309 living && living.method_6113();
        if (player == null || asleep || !client.field_1690.method_31044().method_31034()) return;
        if (!client.field_1690.field_1842 && !player.method_7325()) {
            firstPersonRenderer.method_22976(tickProgress, new class_4587(), new class_11661(consumers), player, 0xF000F0);
        }
        class_4603.method_23067(client, new class_4587());
    }

    /** the fog colour the frame is cleared to, by what the camera is in (asked each frame): water, lava, powder snow, sky */
    public int standinFogColor() {
        return switch (camera.method_19334()) {
            case WATER -> 0xFF050533;
            case LAVA -> 0xFF991A00;
            case POWDER_SNOW -> 0xFF9FBBC8;
            case NONE -> 0xFF78A7FF;
        };
    }

    /** bobView: the view does not bob in the stand-in */
    public void method_3186(class_4587 matrices, float tickProgress) { }

    /** tiltViewWhenHurt: the view does not tilt in the stand-in */
    public void method_3198(class_4587 matrices, float tickProgress) { }

    /** the vertex consumers of the world frame (entity and world render event drawing goes here) */
    public class_4597.class_4598 standinConsumers() { return consumers; }

    /**
     * The world part of a frame, for the host to call every frame: with a world and a camera entity, updates the
     * camera from it (first or third person from the options), submits every entity but the camera entity in first
     * person, fires {@link WorldRenderEvents#BEFORE_TRANSLUCENT} and renders the hands. The entity renderers are built
     * (and mods' feature renderers added) on the first call.
     */
    public void standinRenderWorld(float tickProgress) {
        class_638 world = client.field_1687;
        class_1297 focused = client.method_1560() != null ? client.method_1560() : client.field_1724;
        if (world == null || focused == null) return;
        boolean thirdPerson = !client.field_1690.method_31044().method_31034();
        camera.method_19321(world, focused, thirdPerson, false, tickProgress);
        method_3196(camera, tickProgress, true); // the projection's field of view, asked for each frame as in the game
        if (entityRenderDispatcher == null) {
            entityRenderDispatcher = new class_898(camera);
            firstPersonRenderer = new class_759(entityRenderDispatcher);
        }
        class_12075 cameraState = new class_12075();
        cameraState.field_63081.set(camera.method_23767());
        class_11661 queue = new class_11661(consumers);
        class_4587 matrices = new class_4587();
        class_243 cam = camera.method_71156();
        for (Object o : world.method_18112()) {
            class_1297 entity = (class_1297) o;
            if (entity == focused && !camera.method_19333()) continue;
            if (entityRenderDispatcher.method_3950(entity, null, cam.field_1352, cam.field_1351, cam.field_1350)) {
                entityRenderDispatcher.standinRender(entity, tickProgress, matrices, queue, cameraState);
            }
        }
        WorldRenderEvents.BEFORE_TRANSLUCENT.invoker().beforeTranslucent(new WorldRenderContextImpl(client));
        method_3172(camera, tickProgress, new Matrix4f());
        consumers.method_22993();
    }
}
