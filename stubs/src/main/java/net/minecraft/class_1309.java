package net.minecraft;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** LivingEntity: an entity with health, status effects, equipment, hand swings, item use and walking physics. */
public class class_1309 extends class_1297 {
    /** limbAnimator */
    public class_8080 field_42108 = new class_8080();
    /** deathTime */
    public int field_6213;
    /** hurtTime */
    public int field_6235;
    /** maxHurtTime */
    public int field_6254;
    /** bodyYaw */
    public float field_6283;
    /** prevBodyYaw */
    public float field_6220;
    /** headYaw */
    public float field_6241;
    /** prevHeadYaw */
    public float field_6259;
    /** handSwingProgress */
    public float field_6251;
    /** lastHandSwingProgress */
    public float field_6229;
    /** handSwinging */
    public boolean field_6252;
    /** handSwingTicks */
    public int field_6279;
    /** preferredHand */
    public class_1268 field_6266 = class_1268.field_5808;
    /** lastAttackedTicks */
    protected int field_6273;
    /** jumping */
    protected boolean field_6282;

    private final Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private float health = 20.0F;
    private class_1799 activeItem = class_1799.field_8037;
    private int itemUseTime;
    /** the walking input of this tick: sideways (left positive) and forward */
    protected class_241 standinMovementInput = class_241.field_1340;

    public class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    // ---- health ----

    /** getHealth */
    public float method_6032() { return health; }
    /** setHealth */
    public void method_6033(float health) { this.health = Math.max(0, Math.min(method_6063(), health)); }
    /** getMaxHealth */
    public float method_6063() { return 20.0F; }
    /** getAbsorptionAmount: the stand-in has no absorption */
    public float method_6067() { return 0.0F; }
    /** heal */
    public void method_6025(float amount) { if (health > 0) method_6033(health + amount); }
    /** isDead */
    public boolean method_29504() { return health <= 0.0F; }
    /** getArmor: the armor points of the worn pieces' attribute modifiers */
    public int method_6096() {
        double[] armor = {0};
        for (class_1304 slot : new class_1304[] {class_1304.field_6166, class_1304.field_6172, class_1304.field_6174, class_1304.field_6169}) {
            class_9285 mods = method_6118(slot).method_58694(class_9334.field_49636);
            if (mods != null) mods.method_57482(slot, (attr, mod) -> {
                if (attr.equals(class_5134.field_23724)) armor[0] += mod.comp_2449();
            });
        }
        return (int) Math.floor(armor[0]);
    }
    /** getMainArm */
    public class_1306 method_6068() { return class_1306.field_6183; }

    @Override
    public boolean method_5805() { return !method_31481() && health > 0.0F; }

    /** takes damage: the red flash, and death at 0 health */
    public void standinDamage(float amount) {
        if (method_29504() || amount <= 0) return;
        method_6033(health - amount);
        field_6235 = field_6254 = 10;
    }

    /** handleStatus of a living entity (the stand-in's world has already changed it) */
    @Override
    public void method_5711(byte status) {
        super.method_5711(status);
    }

    // ---- status effects ----

    /** getStatusEffects */
    public Collection<class_1293> method_6026() { return effects.values(); }
    /** hasStatusEffect */
    public boolean method_6059(class_6880<class_1291> type) { return effects.containsKey(type); }
    /** getStatusEffect */
    public class_1293 method_6112(class_6880<class_1291> type) { return effects.get(type); }

    /** addStatusEffect: replaces an effect of the same type */
    public boolean method_6092(class_1293 effect) {
        effects.put(effect.method_5579(), effect);
        return true;
    }

    /** setStatusEffect */
    public void method_26082(class_1293 effect, class_1297 source) { method_6092(effect); }
    /** removeStatusEffectInternal */
    public class_1293 method_6111(class_6880<class_1291> type) { return effects.remove(type); }
    /** removeStatusEffect */
    public boolean method_6016(class_6880<class_1291> type) { return effects.remove(type) != null; }

    // ---- equipment and hands ----

    /** getEquippedStack */
    public class_1799 method_6118(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); }
    /** equipStack */
    public void method_5673(class_1304 slot, class_1799 stack) { equipment.put(slot, stack == null ? class_1799.field_8037 : stack); }
    /** getMainHandStack */
    public class_1799 method_6047() { return method_6118(class_1304.field_6173); }
    /** getOffHandStack */
    public class_1799 method_6079() { return method_6118(class_1304.field_6171); }

    /** getStackInHand */
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? method_6047() : method_6079();
    }

    /** swingHand: starts the swing animation (6 ticks) unless one is just running */
    public void method_6104(class_1268 hand) {
        if (!field_6252 || field_6279 >= 3 || field_6279 < 0) {
            field_6279 = -1;
            field_6252 = true;
            field_6266 = hand;
        }
    }

    // ---- item use ----

    /** setCurrentHand: starts using the stack in that hand */
    public void method_6019(class_1268 hand) {
        activeItem = method_5998(hand);
        itemUseTime = 0;
    }

    /** isUsingItem */
    public boolean method_6115() { return !activeItem.method_7960(); }
    /** getActiveItem */
    public class_1799 method_6030() { return activeItem; }
    /** getItemUseTime: ticks since the use began */
    public int method_6048() { return method_6115() ? itemUseTime : 0; }

    /** clearActiveItem */
    public void method_6021() {
        activeItem = class_1799.field_8037;
        itemUseTime = 0;
    }

    /** stopUsingItem */
    public void method_6075() { method_6021(); }

    /** called once a use has lasted long enough (eating); false keeps using */
    protected boolean standinFinishUsing(class_1799 stack, int ticks) { return false; }

    /** isSleeping */
    public boolean method_6113() { return false; }
    /** isGliding: the stand-in has no elytra flight */
    public boolean method_6128() { return false; }

    /** canSee: nothing solid between the eyes */
    public boolean method_6057(class_1297 e) {
        return world.method_17742(new class_3959(method_33571(), e.method_33571(), class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, this)).method_17783() == class_239.class_240.field_1333;
    }

    @Override
    public void method_5636(float yaw) { field_6283 = yaw; }

    @Override
    public void method_5847(float yaw) { field_6241 = yaw; }

    // ---- ticking ----

    @Override
    public void method_5773() {
        super.method_5773();
        field_6220 = field_6283;
        field_6259 = field_6241;
        field_6273++;
        if (field_6235 > 0) field_6235--;
        field_6229 = field_6251;
        if (field_6252 && ++field_6279 >= 6) {
            field_6279 = 0;
            field_6252 = false;
        }
        field_6251 = field_6252 ? field_6279 / 6.0F : 0.0F;
        for (Iterator<class_1293> it = effects.values().iterator(); it.hasNext(); ) {
            if (!it.next().standinTick()) it.remove();
        }
        if (method_6115()) {
            itemUseTime++;
            if (standinFinishUsing(activeItem, itemUseTime)) method_6021();
        }
        if (method_29504() && ++field_6213 >= 20 && !(this instanceof class_1657)) method_5650(class_1297.class_5529.field_26998);
        method_6007();
    }

    /** tickMovement: walking input, jumping, gravity and ground friction */
    public void method_6007() {
        class_243 v = method_18798();
        double vy = field_6282 && method_24828() ? 0.42 : v.field_1351;
        double accel = method_24828() ? 0.1 * (method_5624() ? 1.3 : 1.0) : 0.02;
        double fwd = standinMovementInput.field_1342 * accel, side = standinMovementInput.field_1343 * accel;
        double yaw = Math.toRadians(method_36454());
        double vx = v.field_1352 + side * Math.cos(yaw) - fwd * Math.sin(yaw);
        double vz = v.field_1350 + fwd * Math.cos(yaw) + side * Math.sin(yaw);
        method_18800(vx, vy, vz);
        standinMove(method_18798());
        double friction = method_24828() ? 0.546 : 0.91;
        class_243 after = method_18798();
        method_18800(after.field_1352 * friction, (after.field_1351 - 0.08) * 0.98, after.field_1350 * friction);
    }
}
