package net.minecraft;

/** InGameOverlayRenderer: the in-camera overlays (underwater, in wall, on fire); nothing is drawn. */
public class class_4603 {
    /** renderOverlays */
    public static void method_23067(class_310 client, class_4587 matrices) { }

    /** renderFireOverlay */
    public static void method_23070(class_310 client, class_4587 matrices) { }
}
