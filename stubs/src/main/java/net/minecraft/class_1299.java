/*
 * Only a few of the game's entity types exist here, and each mob is a bare walker and hitter
 * without the game's own goals, sounds or loot.
 */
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
    public static final class_1299<class_1308> field_6051 = register("zombie", class_1311.field_6302, (t, w) -> new Hostile(t, w, 3, 1.95F));
    /** SKELETON (it carries its bow, and hits with it rather than shooting) */
    public static final class_1299<class_1308> field_6137 = register("skeleton", class_1311.field_6302,
            (t, w) -> new Hostile(t, w, 2, 1.99F).standinHolding(class_1802.field_8102));
    /** VINDICATOR (it carries an iron axe) */
    public static final class_1299<class_1308> field_6117 = register("vindicator", class_1311.field_6302,
            (t, w) -> new Hostile(t, w, 5, 1.95F).standinHolding(class_1802.field_8475));
    /** CREEPER */
    public static final class_1299<class_1308> field_6046 = register("creeper", class_1311.field_6302, Creeper::new);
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

    /** HostileEntity: a mob of the monster group, which the game marks as a Monster; those with a hit go for players. */
    static class Hostile extends class_1308 implements class_1569 {
        Hostile(class_1299<? extends class_1308> type, class_1937 world) {
            super(type, world);
        }

        Hostile(class_1299<? extends class_1308> type, class_1937 world, float attack, float height) {
            super(type, world);
            standinAttack = attack;
            standinSize(0.6F, height);
        }

        /** with the item in its main hand, as the game spawns it */
        Hostile standinHolding(class_1792 item) {
            method_5673(class_1304.field_6173, new class_1799(item));
            return this;
        }
    }

    /**
     * CreeperEntity: walks to players like the others but does not hit; within 3 blocks of one its fuse burns, and
     * after 1.5 seconds it blows up: everything living within 6 blocks is hurt the more the nearer (43 right at it, as
     * an explosion of power 3 does with nothing in the way), and it is gone.
     */
    static final class Creeper extends Hostile {
        private int fuse;

        Creeper(class_1299<? extends class_1308> type, class_1937 world) {
            super(type, world, 0, 1.7F);
        }

        @Override
        protected boolean standinGoesForPlayers() { return true; }

        @Override
        protected void standinHit(class_1657 target) { }

        @Override
        public void method_5773() {
            super.method_5773();
            if (!method_5805()) return;
            boolean near = false;
            for (class_1657 p : world.method_18456()) {
                near |= p.method_5805() && !p.method_68878() && !p.method_7325() && method_5858(p) < 9;
            }
            fuse = near ? fuse + 1 : Math.max(0, fuse - 1);
            if (fuse < 30) return;
            // Unlike the game's explosion, no blocks break, nothing is knocked back and walls in
            // between shield nothing.
            for (class_1297 e : world.method_8335(this, method_5829().method_1014(6))) {
                double impact = 1 - Math.sqrt(method_5858(e)) / 6;
                if (e instanceof class_1309 living && impact > 0) living.standinDamage((float) ((impact * impact + impact) / 2 * 42 + 1), this);
            }
            method_31472();
        }
    }

    /** create: a new entity of this type in the world, or null for types that can't be created so */
    public T method_5883(class_1937 world, class_3730 reason) {
        // Item and experience-orb types give null here, while the game can create both, empty,
        // straight from the type.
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
