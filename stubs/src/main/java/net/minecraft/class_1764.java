package net.minecraft;

/** CrossbowItem */
public class class_1764 extends class_1792 {
    /** isCharged: loaded with a projectile */
    public static boolean method_7781(class_1799 stack) {
        java.util.List<class_1799> loaded = stack.method_58694(class_9334.CHARGED_PROJECTILES);
        return loaded != null && !loaded.isEmpty();
    }
}
