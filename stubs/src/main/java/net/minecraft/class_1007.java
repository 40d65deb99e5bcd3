package net.minecraft;

/** PlayerEntityRenderer: renders players with the player model (classic or slim arms). */
public class class_1007<T extends class_1309> extends class_922<T, class_10055, class_591> {
    public class_1007(class_5617.class_5618 context, boolean slim) {
        super(context, new class_591(slim));
    }

    @Override
    public class_10055 method_55269() { return new class_10055(); }

    /** setupTransforms of a player (the game leans swimming and gliding players; the stand-in turns them as any) */
    @Override
    protected void method_4212(class_10055 state, class_4587 matrices, float bodyYaw, float baseHeight) {
        super.method_4212(state, matrices, bodyYaw, baseHeight);
    }

    @Override
    public void method_62355(T entity, class_10055 state, float tickProgress) {
        super.method_62355(entity, state, tickProgress);
        // Skin, cape, field_53525 and field_62758 are never set here, so players keep the default
        // skin; the game's renderer fills them from the player.
        state.field_53528 = entity.method_5628();
        state.field_53542 = entity.method_7325();
        state.field_55309 = entity.method_6118(class_1304.field_6169);
        state.field_53418 = entity.method_6118(class_1304.field_6174);
        state.field_53419 = entity.method_6118(class_1304.field_6172);
        state.field_53420 = entity.method_6118(class_1304.field_6166);
    }

    /** render: the skin texture is looked up for the model's render layer each time, as the game's does */
    @Override
    public void method_3936(class_10055 state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        method_4216(state);
        super.method_3936(state, matrices, queue, camera);
    }

    /** hasLabel (the label visibility check for a player-like entity) */
    public boolean method_74935(class_11890 entity, double squaredDistanceToCamera) {
        // The game's label check also skips the entity the camera follows and applies team
        // name-tag rules.
        return squaredDistanceToCamera < 64 * 64 && !entity.method_5767();
    }

    @Override
    protected boolean method_3921(T entity, double squaredDistanceToCamera) {
        return entity instanceof class_11890 player && method_74935(player, squaredDistanceToCamera);
    }

    @Override
    protected void method_3926(class_10055 state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        method_4213(state, matrices, queue, camera);
    }

    /** renderLabelIfPresent for players (the label sits higher with extra ears) */
    protected void method_4213(class_10055 state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        // field_53525 is never drawn here; the game's player renderer also draws it when it is
        // set.
        queue.method_73482(matrices, state.field_53338, state.field_62758 ? -10 : 0, state.field_53337,
                !state.field_53334, state.field_61820, state.field_53332, camera);
    }

    /** getTexture: the skin texture */
    public class_2960 method_4216(class_10055 state) { return state.field_53520.comp_1626().comp_3627(); }

    /** renderRightArm (first person; nothing is drawn) */
    public void method_4220(class_4587 matrices, class_11659 queue, int light, class_2960 skinTexture, boolean sleeveVisible) { }

    /** renderLeftArm (first person; nothing is drawn) */
    public void method_4221(class_4587 matrices, class_11659 queue, int light, class_2960 skinTexture, boolean sleeveVisible) { }
}
