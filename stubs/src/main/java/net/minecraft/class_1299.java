package net.minecraft;

import java.util.function.BiFunction;

/** EntityType: a kind of entity with its id, spawn group and the way to create one. */
public final class class_1299<T extends class_1297> {
    /** PLAYER (players are not created from their type) */
    public static final class_1299<class_1657> field_6097 = register("player", class_1311.field_17715, null);
    /** ITEM (item entities are made with their stack, not from the type) */
    public static final class_1299<class_1542> field_6052 = register("item", class_1311.field_17715, null);
    /** EXPERIENCE_ORB (orbs are made with their amount, not from the type) */
    public static final class_1299<class_1303> field_6044 = register("experience_orb", class_1311.field_17715, null);
    /** VILLAGER */
    public static final class_1299<class_1646> field_6077 = register("villager", class_1311.field_17715, class_1646::new);
    /** ZOMBIE */
    public static final class_1299<class_1308> field_6051 = mob("zombie", class_1311.field_6302);
    /** CREEPER */
    public static final class_1299<class_1308> field_6046 = mob("creeper", class_1311.field_6302);
    /** ENDERMAN */
    public static final class_1299<class_1308> field_6091 = mob("enderman", class_1311.field_6302);
    /** PIGLIN */
    public static final class_1299<class_1308> field_22281 = mob("piglin", class_1311.field_6302);
    /** ZOMBIFIED_PIGLIN */
    public static final class_1299<class_1308> field_6050 = mob("zombified_piglin", class_1311.field_6302);
    /** BEE */
    public static final class_1299<class_1308> field_20346 = mob("bee", class_1311.field_6294);

    private final class_1311 group;
    private final BiFunction<class_1299<T>, class_1937, T> factory;

    private class_1299(class_1311 group, BiFunction<class_1299<T>, class_1937, T> factory) {
        this.group = group;
        this.factory = factory;
    }

    private static <T extends class_1297> class_1299<T> register(String id, class_1311 group,
            BiFunction<class_1299<T>, class_1937, T> factory) {
        return class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("minecraft", id), new class_1299<>(group, factory));
    }

    private static class_1299<class_1308> mob(String id, class_1311 group) {
        return register(id, group, group == class_1311.field_6302 ? Hostile::new : class_1308::new);
    }

    /** HostileEntity: a mob of the monster group, which the game marks as a Monster. */
    static final class Hostile extends class_1308 implements class_1569 {
        Hostile(class_1299<? extends class_1308> type, class_1937 world) {
            super(type, world);
        }
    }

    /** create: a new entity of this type in the world, or null for types that can't be created so */
    public T method_5883(class_1937 world, class_3730 reason) {
        return factory == null ? null : factory.apply(this, world);
    }

    /** getSpawnGroup */
    public class_1311 method_5891() { return group; }

    /** getTranslationKey: entity.minecraft.zombie */
    public String method_5882() {
        class_2960 id = class_7923.field_41177.method_10221(this);
        return "entity." + id.method_12836() + "." + id.method_12832();
    }

    @Override
    public String toString() { return method_5882(); }
}
