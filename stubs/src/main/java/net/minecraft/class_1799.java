/*
 * Changes made on one stack sit in a patch map over the item's defaults, and a removed component
 * is stored as a marker; several checks below are narrower than the game's.
 */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** ItemStack: an item, a count and the components set on this stack over the item's defaults. */
public final class class_1799 {
    /** EMPTY */
    public static final class_1799 field_8037 = new class_1799(null, 0);

    private static final Object REMOVED = new Object();

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> patch = new HashMap<>();

    public class_1799(class_1935 item) { this(item, 1); }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    /** getItem: air for an empty stack */
    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }

    /** getCount */
    public int method_7947() { return method_7960() ? 0 : count; }

    /** setCount */
    public void method_7939(int count) {
        if (this != field_8037) this.count = count;
    }

    /** increment */
    public void method_7933(int amount) { method_7939(count + amount); }

    /** decrement */
    public void method_7934(int amount) { method_7939(count - amount); }

    /** isEmpty */
    public boolean method_7960() { return item == null || item == class_1802.field_8162 || count <= 0; }

    /** copy */
    public class_1799 method_7972() { return method_46651(count); }

    /** copyWithCount */
    public class_1799 method_46651(int count) {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.patch.putAll(patch);
        return copy;
    }

    /** split: takes up to amount off this stack into a new one */
    public class_1799 method_7971(int amount) {
        int n = Math.min(amount, method_7947());
        class_1799 part = method_46651(n);
        method_7934(n);
        return part;
    }

    /** isOf */
    public boolean method_31574(class_1792 item) { return method_7909() == item; }

    /** isIn */
    public boolean method_31573(class_6862<class_1792> tag) { return tag.contains(class_7923.field_41178.method_10221(method_7909())); }

    /** get: this stack's value, else the item's default */
    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<? extends T> type) {
        Object v = patch.containsKey(type) ? patch.get(type) : method_7960() ? null : item.components.get(type);
        return v == REMOVED ? null : (T) v;
    }

    /** getOrDefault */
    public <T> T method_58695(class_9331<? extends T> type, T fallback) {
        T v = method_58694(type);
        return v != null ? v : fallback;
    }

    /** contains */
    public boolean method_57826(class_9331<?> type) { return method_58694(type) != null; }

    /** set: returns the previous value */
    public <T> T method_57379(class_9331<T> type, T value) {
        T old = method_58694(type);
        patch.put(type, value == null ? REMOVED : value);
        return old;
    }

    /** remove: returns the previous value */
    public <T> T method_57381(class_9331<? extends T> type) {
        T old = method_58694(type);
        patch.put(type, REMOVED);
        return old;
    }

    /** getMaxCount */
    public int method_7914() { return method_58695(class_9334.field_50071, 1); }

    /** isStackable */
    public boolean method_7946() { return method_7914() > 1 && (!method_7963() || method_7919() == 0); }

    /** isDamageable */
    public boolean method_7963() { return method_7936() > 0; }

    /** getMaxDamage */
    public int method_7936() { return method_58695(class_9334.field_50072, 0); }

    /** getDamage */
    public int method_7919() { return Math.max(0, Math.min(method_58695(class_9334.field_49629, 0), method_7936())); }

    /** damage: wears a damageable stack (not a creative player's); at its max damage it breaks and is gone */
    public void method_7970(int amount, class_1309 holder, class_1304 slot) {
        // Neither the Unbreakable component nor the Unbreaking enchantment is consulted here,
        // unlike the game; so an iron sword at 249 damage that takes 1 more always reaches its 250
        // maximum and loses one item.
        if (!method_7963() || amount <= 0 || holder instanceof class_1657 p && p.method_68878()) return;
        int damage = method_7919() + amount;
        if (damage < method_7936()) {
            method_57379(class_9334.field_49629, damage);
        } else {
            method_7934(1);
            method_57379(class_9334.field_49629, 0);
        }
    }

    /** getName: the custom name, else the item's */
    public class_2561 method_7964() {
        class_2561 custom = method_58694(class_9334.field_49631);
        return custom != null ? custom : method_7909().method_63680();
    }

    /** getTooltip: the name, the stored enchantments and the enchantments ("Sharpness V"), then what the item-tooltip listeners add */
    public java.util.List<class_2561> method_7950(class_1792.class_9635 context, class_1657 player, class_1836 type) {
        // Only the name and enchantment lines are built here; the game's tooltip also lists
        // attribute modifiers, lore and, in advanced mode, durability before the listeners run.
        java.util.List<class_2561> lines = new java.util.ArrayList<>();
        lines.add(method_7964());
        for (class_9331<class_9304> enchantments : java.util.List.of(class_9334.field_49643, class_9334.field_49633)) {
            for (var e : method_58695(enchantments, class_9304.field_49385).method_57539()) lines.add(class_1887.method_8179(e.getKey(), e.getIntValue()));
        }
        net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback.EVENT.invoker().getTooltip(this, context, type, lines);
        return lines;
    }

    /** getMiningSpeedMultiplier: the tool's speed on blocks it mines, else 1 */
    public float method_7924(class_2680 state) {
        class_6862<class_2248> mineable = method_7909().mineable;
        return mineable != null && state.method_26164(mineable) ? method_7909().miningSpeed : 1;
    }

    /** isSuitableFor: a tool for this block, of the tier the block needs (iron ore wants a stone pickaxe or better) */
    public boolean method_7951(class_2680 state) {
        class_6862<class_2248> mineable = method_7909().mineable;
        // Suitability compares the item's numeric tier with the block's needs field, where the
        // game checks the tool component's rules and incorrect-for-tool tags.
        return mineable != null && state.method_26164(mineable) && method_7909().tier >= state.method_26204().needs;
    }

    /** The effective components: the item's defaults with this stack's changes. */
    private Map<class_9331<?>, Object> components() {
        Map<class_9331<?>, Object> all = new HashMap<>(method_7960() ? Map.of() : item.components);
        patch.forEach((k, v) -> { if (v == REMOVED) all.remove(k); else all.put(k, v); });
        return all;
    }

    /** areItemsEqual */
    public static boolean method_7984(class_1799 a, class_1799 b) { return a.method_31574(b.method_7909()); }

    /** areItemsAndComponentsEqual */
    public static boolean method_31577(class_1799 a, class_1799 b) {
        if (a.method_7960() || b.method_7960()) return a.method_7960() && b.method_7960();
        return method_7984(a, b) && a.components().equals(b.components());
    }

    /** areEqual: same item, count and components */
    public static boolean method_7973(class_1799 a, class_1799 b) {
        return a == b || a.method_7947() == b.method_7947() && method_31577(a, b);
    }

    @Override
    public String toString() { return method_7947() + " " + class_7923.field_41178.method_10221(method_7909()); }
}
