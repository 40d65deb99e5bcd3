package net.minecraft;

/** InGameOverlayRenderer: the in-camera overlays (underwater, in wall, on fire); nothing is drawn. */
public class class_4603 {
    /** renderOverlays: unless the player is a spectator, the fire overlay while it burns (no underwater one here) */
    public static void method_23067(class_310 client, class_4587 matrices) {
        if (!client.field_1724.method_7325() && client.field_1724.method_5809()) method_23070(client, matrices);
    }

    /** renderFireOverlay: two fire layers, each moved to its side and down (nothing drawn) */
    public static void method_23070(class_310 client, class_4587 matrices) {
        for (int i = 0; i < 2; i++) {
            matrices.method_22903();
            // Unlike the game, no ten-degree turn and no fire quad follow this move.
            matrices.method_46416(-(i * 2 - 1) * 0.24F, -0.3F, 0.0F);
            matrices.method_22909();
        }
    }
}
