/*
 * Damage here has none of the game's invulnerability ticks after a hit, knockback, Resistance or
 * enchantment protection, and max health is a fixed 20 whatever the attribute says; the main arm
 * is always the right, where the game lets players and left-handed mobs use the left.
 */
package net.minecraft;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LivingEntity: an entity with health, status effects, equipment, hand swings, item use and walking physics; it takes
 * damage through armour or a raised shield, its absorption first, a totem of undying saves it, it dies, and with an
 * elytra it glides.
 */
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

    private static final class_1304[] ARMOR_SLOTS = {class_1304.field_6166, class_1304.field_6172, class_1304.field_6174, class_1304.field_6169};

    private final Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();
    private class_1297 lastAttacker;
    private boolean gliding;
    private int glideTicks, boostTicks;
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private float health = 20.0F;
    /** what the absorption effect gave that damage hasn't taken yet */
    private float absorption;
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
    /** getAbsorptionAmount: what the absorption effect gave, at most 4 for each of its levels (none without it) */
    public float method_6067() {
        class_1293 effect = effects.get(class_1294.field_5898);
        return effect == null ? 0.0F : Math.min(absorption, 4 * (effect.method_5578() + 1));
    }
    /** heal */
    public void method_6025(float amount) { if (health > 0) method_6033(health + amount); }
    /** isDead */
    public boolean method_29504() { return health <= 0.0F; }
    /** getArmor: the armor points of the worn pieces' attribute modifiers */
    public int method_6096() { return (int) Math.floor(standinArmorSum(class_5134.field_23724)); }
    /** getMainArm */
    public class_1306 method_6068() { return class_1306.field_6183; }

    @Override
    public boolean method_5805() { return !method_31481() && health > 0.0F; }

    /** takes damage from nobody in particular (the damage command, starving): as below */
    public void standinDamage(float amount) { standinDamage(amount, null); }

    /**
     * damage, as the server applies a hit: a raised shield facing the attacker takes it (and an axe disables it); else
     * the armour reduces it and wears down, absorption takes what it can, the client hears of it, and at 0 health a
     * totem of undying in a hand saves, else the entity dies. False when nothing was taken.
     */
    public boolean standinDamage(float amount, class_1297 attacker) {
        if (method_29504() || method_31481() || amount <= 0) return false;
        if (attacker != null && standinBlocksFrom(attacker)) {
            standinShieldHit(amount, attacker);
            return false;
        }
        float taken = standinAfterArmor(amount);
        standinWearArmor(amount);
        float absorbed = Math.min(taken, method_6067());
        absorption = method_6067() - absorbed;
        taken -= absorbed;
        lastAttacker = attacker;
        field_6235 = field_6254 = 10;
        world.standinSendDamage(this, attacker);
        if (health - taken > 0) {
            method_6033(health - taken);
        } else if (!standinUseTotem()) {
            method_6033(0);
            standinDie();
        }
        return true;
    }

    /** the damage left after the armour: armour points and toughness take their share, as the game's formula does */
    private float standinAfterArmor(float amount) {
        double armor = method_6096(), toughness = standinArmorSum(class_5134.field_23725);
        double points = Math.min(20, Math.max(armor / 5, armor - 4 * amount / (toughness + 8)));
        return (float) (amount * (1 - points / 25));
    }

    /** each worn armour piece loses a point of durability for every 4 of damage (at least one) */
    private void standinWearArmor(float amount) {
        int wear = Math.max(1, (int) (amount / 4));
        for (class_1304 slot : ARMOR_SLOTS) {
            class_1799 piece = method_6118(slot);
            if (piece.method_57826(class_9334.field_49636)) piece.method_7970(wear, this, slot);
        }
    }

    /** isBlocking: a shield raised for at least 5 ticks, facing the attacker (within 90 degrees of the look) */
    private boolean standinBlocksFrom(class_1297 attacker) {
        if (!activeItem.method_31574(class_1802.field_8255) || itemUseTime < 5) return false;
        class_243 to = attacker.method_73189().method_1020(method_73189());
        class_243 look = class_1297.standinRotationVector(0, method_36454());
        return to.field_1352 * look.field_1352 + to.field_1350 * look.field_1350 > 0;
    }

    /** the raised shield takes the hit and wears; an axe's hit disables it for 5 seconds (status 30) */
    private void standinShieldHit(float amount, class_1297 attacker) {
        class_1799 shield = activeItem;
        class_1268 hand = method_6047() == shield ? class_1268.field_5808 : class_1268.field_5810;
        if (amount >= 3) shield.method_7970(1 + (int) amount, this, hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
        if (attacker instanceof class_1309 a && a.method_6047().method_31573(class_3489.field_42612)) {
            if (this instanceof class_1657 p) p.method_7357().method_62835(shield, 100);
            method_6021();
            world.method_8421(this, (byte) 30);
        }
    }

    /** tryUseDeathProtector: a totem of undying in a hand is used up: 1 health, the effects replaced by its own (status 35) */
    private boolean standinUseTotem() {
        for (class_1268 hand : class_1268.values()) {
            class_1799 totem = method_5998(hand);
            if (!totem.method_57826(class_9334.field_54274)) continue;
            totem.method_7934(1);
            method_6033(1.0F);
            method_6012();
            method_6092(new class_1293(class_1294.field_5924, 900, 1, false, true, true));
            method_6092(new class_1293(class_1294.field_5898, 100, 1, false, true, true));
            method_6092(new class_1293(class_1294.field_5918, 800, 0, false, true, true));
            world.method_8421(this, (byte) 35);
            return true;
        }
        return false;
    }

    /** kill (the kill command): death whatever the armour, shield or totem */
    public void standinKill() {
        if (method_29504() || method_31481()) return;
        lastAttacker = null;
        method_6033(0);
        standinDie();
    }

    /** onDeath: the client hears of it (status 3) */
    protected void standinDie() {
        // Unlike the game's onDeath, nothing drops here: no loot, experience or equipment; only
        // gliding ends and status 3 goes out.
        gliding = false;
        world.method_8421(this, (byte) 3);
    }

    /** the death message: who or what killed the entity */
    public class_2561 standinDeathMessage() {
        // The text is fixed German here, where the game builds a translatable death message from
        // the kind of damage taken.
        if (lastAttacker == null) return class_2561.method_43470(method_5477().getString() + " starb");
        return class_2561.method_43470(method_5477().getString() + " wurde von " + lastAttacker.method_5477().getString() + " erschlagen");
    }

    /** what the stack in the main hand adds to an attribute (a weapon's attack damage and speed) */
    public double standinHeldModifier(class_6880<class_1320> attribute) {
        double[] sum = {0};
        class_9285 mods = method_6047().method_58694(class_9334.field_49636);
        if (mods != null) mods.method_57482(class_1304.field_6173, (attr, mod) -> {
            if (attr.equals(attribute)) sum[0] += mod.comp_2449();
        });
        return sum[0];
    }

    /** the sum of one attribute's modifiers over the worn armour */
    private double standinArmorSum(class_6880<class_1320> attribute) {
        double[] sum = {0};
        for (class_1304 slot : ARMOR_SLOTS) {
            class_9285 mods = method_6118(slot).method_58694(class_9334.field_49636);
            if (mods != null) mods.method_57482(slot, (attr, mod) -> {
                if (attr.equals(attribute)) sum[0] += mod.comp_2449();
            });
        }
        return sum[0];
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

    /** addStatusEffect: replaces an effect of the same type; absorption gives 4 absorption for each of its levels */
    public boolean method_6092(class_1293 effect) {
        // Always replaces and returns true here; the game keeps the stronger or longer effect when
        // one is already active and refuses effects the entity can't have.
        if (effect.method_5579().equals(class_1294.field_5898)) absorption = Math.max(method_6067(), 4 * (effect.method_5578() + 1));
        effects.put(effect.method_5579(), effect);
        return true;
    }

    /** clearStatusEffects */
    public boolean method_6012() {
        boolean had = !effects.isEmpty();
        effects.clear();
        return had;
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
        // The swing lasts a fixed 6 ticks here; in the game Haste shortens it and Mining Fatigue
        // lengthens it.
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

    /** stopUsingItem: a crossbow let go after its charge time loads */
    public void method_6075() {
        // Only a crossbow reacts to being let go here; in the game a drawn bow also shoots and a
        // trident is thrown.
        if (activeItem.method_31574(class_1802.field_8399)) class_1764.standinLoad(this, activeItem, itemUseTime);
        method_6021();
    }

    /** called once a use has lasted long enough (eating); false keeps using */
    protected boolean standinFinishUsing(class_1799 stack, int ticks) { return false; }

    /** isSleeping */
    public boolean method_6113() { return false; }
    /** isGliding */
    public boolean method_6128() { return gliding; }

    /** starts gliding if an elytra is worn that has some durability left (the client player asks this when jumping in the air) */
    protected boolean standinStartGliding() {
        if (gliding || method_24828() || method_5799() || !standinCanGlide()) return false;
        gliding = true;
        return true;
    }

    /** a firework rocket used while gliding pushes the flight along the look for a second or so */
    public void standinRocketBoost() { if (gliding) boostTicks = 25; }

    private boolean standinCanGlide() {
        class_1799 chest = method_6118(class_1304.field_6174);
        return chest.method_31574(class_1802.field_8833) && chest.method_7919() < chest.method_7936() - 1;
    }

    /**
     * One tick of elytra flight: the flight follows the look; going down gains speed, going up costs it, the air
     * takes a little, a rocket's push brings it towards 3 blocks a tick, and a slow glider sinks. The elytra wears a
     * point each second; landing or water ends it.
     */
    private void standinGlide() {
        // A simplified model, not the game's elytra formula; in the game a rocket is a separate
        // entity that pushes the flier while it lives.
        if (method_24828() || method_5799() || !standinCanGlide()) {
            gliding = false;
            boostTicks = 0;
            return;
        }
        if (++glideTicks % 20 == 0) method_6118(class_1304.field_6174).method_7970(1, this, class_1304.field_6174);
        class_243 look = class_1297.standinRotationVector(method_36455(), method_36454());
        double speed = Math.max(0, method_18798().method_1033() - 0.08 * look.field_1351) * 0.99;
        if (boostTicks > 0) {
            boostTicks--;
            speed += (3.0 - speed) * 0.1;
        }
        method_18799(look.method_1021(speed).method_1031(0, -Math.max(0, 0.06 - 0.03 * speed), 0));
        standinMove(method_18798());
    }

    /** canSee: nothing solid between the eyes */
    public boolean method_6057(class_1297 e) {
        // The game also returns false for an entity in another world or more than 128 blocks away.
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
            class_1293 effect = it.next();
            // absorption ends once its absorption is used up
            if (!effect.standinTick() || effect.method_5579().equals(class_1294.field_5898) && method_6067() <= 0) it.remove();
        }
        if (method_6115()) {
            itemUseTime++;
            if (standinFinishUsing(activeItem, itemUseTime)) method_6021();
        }
        if (method_29504()) {
            if (++field_6213 >= 20 && !(this instanceof class_1657)) method_5650(class_1297.class_5529.field_26998);
            return;
        }
        method_6007();
    }

    /** tickMovement: gliding, else walking input, jumping, gravity and ground friction */
    public void method_6007() {
        if (gliding) {
            standinGlide();
            return;
        }
        class_243 v = method_18798();
        double vy = field_6282 && method_24828() ? 0.42 : v.field_1351;
        // The speed ignores the movement-speed attribute and effects such as Speed and Slowness,
        // which the game applies.
        double accel = method_24828() ? 0.1 * (method_5624() ? 1.3 : 1.0) : 0.02;
        double fwd = standinMovementInput.field_1342 * accel, side = standinMovementInput.field_1343 * accel;
        double yaw = Math.toRadians(method_36454());
        double vx = v.field_1352 + side * Math.cos(yaw) - fwd * Math.sin(yaw);
        double vz = v.field_1350 + fwd * Math.cos(yaw) + side * Math.sin(yaw);
        method_18800(vx, vy, vz);
        standinMove(method_18798());
        // Friction is the same on every block here; in the game ice and slime blocks are
        // slipperier.
        double friction = method_24828() ? 0.546 : 0.91;
        class_243 after = method_18798();
        method_18800(after.field_1352 * friction, (after.field_1351 - 0.08) * 0.98, after.field_1350 * friction);
    }
}
