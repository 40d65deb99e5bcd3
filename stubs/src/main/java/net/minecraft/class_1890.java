package net.minecraft;

/** EnchantmentHelper: questions about a stack's enchantments. */
public final class class_1890 {
    private class_1890() {}

    /** hasAnyEnchantmentsWith: whether an enchantment on the stack has an effect of this kind */
    public static boolean method_60142(class_1799 stack, class_9331<?> effectType) {
        class_9304 enchantments = stack.method_58695(class_9334.field_49633, class_9304.field_49385);
        for (class_6880<class_1887> e : enchantments.method_57534()) if (e.comp_349().hasEffect(effectType)) return true;
        return false;
    }
}
