package net.minecraft;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntMaps;

import java.util.Set;

/** ItemEnchantmentsComponent: enchantments with their levels. */
public final class class_9304 {
    /** DEFAULT: no enchantments */
    public static final class_9304 field_49385 = new class_9304(new Object2IntLinkedOpenHashMap<>());

    private final Object2IntMap<class_6880<class_1887>> levels;

    /**
     * Levels outside 0 to 255 are accepted here, whereas Minecraft's constructor throws on them.
     */
    private class_9304(Object2IntMap<class_6880<class_1887>> levels) { this.levels = Object2IntMaps.unmodifiable(levels); }

    /** getLevel: 0 when absent */
    public int method_57536(class_6880<class_1887> enchantment) { return levels.getInt(enchantment); }

    /** getEnchantments */
    public Set<class_6880<class_1887>> method_57534() { return levels.keySet(); }

    /** getEnchantmentEntries */
    public Set<Object2IntMap.Entry<class_6880<class_1887>>> method_57539() { return levels.object2IntEntrySet(); }

    /** isEmpty */
    public boolean method_57543() { return levels.isEmpty(); }

    /** with: a copy with this enchantment at this level (0 removes it) */
    class_9304 with(class_6880<class_1887> enchantment, int level) {
        Object2IntMap<class_6880<class_1887>> copy = new Object2IntLinkedOpenHashMap<>(levels);
        if (level > 0) copy.put(enchantment, level); else copy.removeInt(enchantment);
        return new class_9304(copy);
    }

    /** Builder: enchantments added one by one */
    public static final class class_9305 {
        private class_9304 built;

        public class_9305(class_9304 from) { built = from; }

        /** add: keeps the higher of the present and the given level */
        public void method_57550(class_6880<class_1887> enchantment, int level) {
            // Minecraft caps an added level at 255, but here any higher level is kept.
            if (level > built.method_57536(enchantment)) built = built.with(enchantment, level);
        }

        /** build */
        public class_9304 method_57549() { return built; }
    }
}
