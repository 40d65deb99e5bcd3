package net.minecraft;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;

/**
 * EntityRenderDispatcher: picks the renderer for an entity, fills its render state and submits it. On creation it
 * builds the player renderers and lets mods add feature renderers to them.
 */
public class class_898 {
    /** camera */
    public final class_4184 field_4686;
    private final class_1007<class_1309> widePlayer;
    private final class_1007<class_1309> slimPlayer;
    private final class_916 items = new class_916();
    private final class_897<class_1297, class_10017> others = new class_897<>() {
        @Override
        public class_10017 method_55269() { return new class_10017(); }
    };

    public class_898(class_4184 camera) {
        field_4686 = camera;
        class_5617.class_5618 context = new class_5617.class_5618();
        widePlayer = new class_1007<>(context, false);
        slimPlayer = new class_1007<>(context, true);
        for (class_1007<class_1309> renderer : List.of(widePlayer, slimPlayer)) {
            LivingEntityFeatureRendererRegistrationCallback.EVENT.invoker().registerRenderers(class_1299.field_6097,
                    renderer, feature -> renderer.method_4046(playerFeature(feature)), context);
        }
    }

    @SuppressWarnings("unchecked")
    private static class_3887<class_10055, class_591> playerFeature(class_3887<?, ?> feature) {
        return (class_3887<class_10055, class_591>) feature;
    }

    /** getRenderer: a player's is the player renderer */
    public class_897<?, ?> method_3953(class_1297 entity) {
        // Players always get the wide-arm renderer here, unlike the game, which chooses by skin
        // model; standinRender picks slim or wide from the state instead.
        return entity instanceof class_1657 ? widePlayer : entity instanceof class_1542 ? items : others;
    }

    /** shouldRender: the stand-in has no view frustum, so every entity is rendered */
    public boolean method_3950(class_1297 entity, class_4604 frustum, double x, double y, double z) {
        return true;
    }

    /** getAndUpdateRenderState */
    public class_10017 method_72977(class_1297 entity, float tickProgress) {
        if (entity instanceof class_1657 player) return update(widePlayer, player, tickProgress);
        if (entity instanceof class_1542 item) return update(items, item, tickProgress);
        return update(others, entity, tickProgress);
    }

    private <T extends class_1297, S extends class_10017> S update(class_897<T, S> renderer, T entity, float tickProgress) {
        S state = renderer.method_55269();
        class_243 cam = field_4686.method_71156();
        double dx = entity.method_23317() - cam.field_1352, dy = entity.method_23318() - cam.field_1351;
        double dz = entity.method_23321() - cam.field_1350;
        state.field_53332 = dx * dx + dy * dy + dz * dz;
        renderer.method_62355(entity, state, tickProgress);
        return state;
    }

    /**
     * Renders one entity as the world renderer does: fills its state (through {@link #method_72977}) and submits it
     * with the renderer for that kind of state, the matrices moved to the entity relative to the camera.
     */
    public void standinRender(class_1297 entity, float tickProgress, class_4587 matrices, class_11659 queue,
            class_12075 camera) {
        class_10017 state = method_72977(entity, tickProgress);
        class_243 cam = field_4686.method_71156();
        matrices.method_22903();
        matrices.method_22904(state.field_53325 - cam.field_1352, state.field_53326 - cam.field_1351,
                state.field_53327 - cam.field_1350);
        if (state instanceof class_10055 player) {
            boolean slim = player.field_53520.comp_1629() == class_7920.field_41122;
            (slim ? slimPlayer : widePlayer).method_3936(player, matrices, queue, camera);
        } else if (state instanceof class_10039 item) {
            items.method_3936(item, matrices, queue, camera);
        } else {
            others.method_3936(state, matrices, queue, camera);
        }
        matrices.method_22909();
    }
}
