package net.minecraft;

/**
 * HeldItemRenderer: the items in the first-person hands, each frame through the same calls as in the game: the
 * hand's item, or the bare main-hand arm through the player renderer (nothing is drawn).
 */
public class class_759 {
    private final class_898 entityRenderDispatcher;

    public class_759(class_898 entityRenderDispatcher) {
        this.entityRenderDispatcher = entityRenderDispatcher;
    }

    /** renderItem(tickProgress, ...): both hands, the swinging one with its swing (the game leaves one out while a bow or the like is drawn) */
    public void method_22976(float tickProgress, class_4587 matrices, class_11659 queue, class_746 player, int light) {
        float swing = player.field_6229 + (player.field_6251 - player.field_6229) * tickProgress;
        for (class_1268 hand : class_1268.values()) {
            // Equip progress is always 0 here, so items never lower and rise on switching, unlike
            // the game, which animates it.
            method_3228(player, tickProgress, player.method_36455(), hand, hand == player.field_6266 ? swing : 0f,
                    player.method_5998(hand), 0f, matrices, queue, light);
        }
    }

    /** renderFirstPersonItem */
    public void method_3228(class_742 player, float tickProgress, float pitch, class_1268 hand, float swingProgress,
            class_1799 item, float equipProgress, class_4587 matrices, class_11659 queue, int light) {
        boolean right = (hand == class_1268.field_5808) == (player.method_6068() == class_1306.field_6183);
        matrices.method_22903();
        if (!item.method_7960()) {
            // method_3233 has an empty body in this stub, so no item is drawn; the game draws the
            // stack's model.
            method_3233(player, item, right ? class_811.field_4322 : class_811.field_4321, matrices, queue, light);
        } else if (hand == class_1268.field_5808 && !player.method_5767()) {
            // renderArmHoldingItem: the players here wear the render state's default skin
            class_1007<?> renderer = (class_1007<?>) entityRenderDispatcher.method_3953(player);
            class_2960 skin = renderer.method_55269().field_53520.comp_1626().comp_3627();
            if (right) renderer.method_4220(matrices, queue, light, skin, true);
            else renderer.method_4221(matrices, queue, light, skin, true);
        }
        matrices.method_22909();
    }

    /** renderItem */
    public void method_3233(class_1309 entity, class_1799 stack, class_811 displayContext, class_4587 matrices,
            class_11659 queue, int light) { }
}
