package net.minecraft;

/** HeldItemRenderer: the items in the first-person hands (nothing is drawn). */
public class class_759 {
    /** renderFirstPersonItem */
    public void method_3228(class_742 player, float tickProgress, float pitch, class_1268 hand, float swingProgress,
            class_1799 item, float equipProgress, class_4587 matrices, class_11659 queue, int light) { }

    /** renderItem */
    public void method_3233(class_1309 entity, class_1799 stack, class_811 displayContext, class_4587 matrices,
            class_11659 queue, int light) { }
}
