package net.minecraft;

import com.mojang.authlib.GameProfile;

/** PlayerEntity: a player with a profile, inventory, hunger, abilities, item cooldowns and screen handlers. */
public class class_1657 extends class_11890 {
    /** PLAYER_MODEL_PARTS: which skin layers show (all by default) */
    protected static final class_2940<Byte> field_7518 = new class_2940<>(17);

    /** playerScreenHandler */
    public final class_1723 field_7498;
    /** currentScreenHandler */
    public class_1703 field_7512;
    /** experienceLevel */
    public int field_7520;

    private final GameProfile profile;
    private final class_1661 inventory = new class_1661(this);
    private final class_1702 hungerManager = new class_1702();
    private final class_1656 abilities = new class_1656();
    private final class_1796 itemCooldownManager = new class_1796();

    public class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.field_6097, world);
        this.profile = profile;
        eyeHeight = 1.62F;
        method_5826(profile.id());
        method_5841().method_12778(field_7518, (byte) 0x7F);
        field_7498 = new class_1723(inventory, this);
        field_7512 = field_7498;
    }

    private Float serverYaw;

    /** the yaw the server has for the player (from a look packet) until the player turns again */
    public void standinServerLook(float yaw) { serverYaw = yaw; }

    /** the yaw the server side acts by: the sent one, else the player's own */
    public float standinServerYaw() { return serverYaw != null ? serverYaw : method_36454(); }

    @Override
    public void method_36456(float yaw) {
        super.method_36456(yaw);
        serverYaw = null;
    }

    @Override
    public void method_36457(float pitch) {
        super.method_36457(pitch);
        serverYaw = null;
    }

    /** getGameProfile */
    public GameProfile method_7334() { return profile; }
    /** getInventory */
    public class_1661 method_31548() { return inventory; }
    /** getHungerManager */
    public class_1702 method_7344() { return hungerManager; }
    /** getAbilities */
    public class_1656 method_31549() { return abilities; }
    /** getItemCooldownManager */
    public class_1796 method_7357() { return itemCooldownManager; }
    /** isInCreativeMode */
    public boolean method_68878() { return abilities.field_7477; }

    @Override
    public class_2561 method_5477() { return class_2561.method_43470(profile.name()); }

    /** getBlockInteractionRange */
    public double method_55754() { return method_68878() ? 5.0 : 4.5; }
    /** getEntityInteractionRange */
    public double method_55755() { return method_68878() ? 5.0 : 3.0; }

    /** getAttackCooldownProgress: 0 right after an attack, 1 after a full swing (20 ticks over the attack speed: 5 for a fist) */
    public float method_7261(float baseTime) {
        double ticks = 20.0 / (class_5134.field_23723.comp_349().method_6169() + standinHeldModifier(class_5134.field_23723));
        return (float) Math.max(0.0, Math.min(1.0, (field_6273 + baseTime) / ticks));
    }

    /** the damage of a fully charged hit: 1 for a fist, more by the held weapon */
    public float standinAttackDamage() { return (float) (1.0 + standinHeldModifier(class_5134.field_23721)); }

    /** a player in creative (invulnerable) takes no damage */
    @Override
    public boolean standinDamage(float amount, class_1297 attacker) {
        return !abilities.field_7480 && super.standinDamage(amount, attacker);
    }

    /** onDeath: everything in the inventory falls out where the player died */
    @Override
    protected void standinDie() {
        // Every stack falls out regardless of the keepInventory game rule and of curse of
        // vanishing, both of which the game respects on death.
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 stack = inventory.method_5438(i);
            if (stack.method_7960()) continue;
            inventory.method_5447(i, class_1799.field_8037);
            class_1542 e = new class_1542(world, method_23317(), method_23320() - 0.3, method_23321(), stack);
            e.method_6982(40);
            double a = Math.random() * Math.PI * 2, f = Math.random() * 0.5;
            e.method_18800(-Math.sin(a) * f, 0.2, Math.cos(a) * f);
            world.method_8649(e);
        }
        super.standinDie();
    }

    /** resetLastAttackedTicks */
    public void method_7350() { field_6273 = 0; }

    /** canHarvest: the block needs no tool, or the held one suits it */
    public boolean method_7305(class_2680 state) {
        return !state.method_29291() || inventory.method_7391().method_7951(state);
    }

    @Override
    public class_1799 method_6118(class_1304 slot) {
        int i = inventory.standinSlotOf(slot);
        return i < 0 ? super.method_6118(slot) : inventory.method_5438(i);
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        int i = inventory.standinSlotOf(slot);
        if (i < 0) super.method_5673(slot, stack);
        else inventory.method_5447(i, stack == null ? class_1799.field_8037 : stack);
    }

    /** closeHandledScreen: back to the own inventory's handler; the closed one gives back what it held */
    public void method_7346() {
        class_1703 closed = field_7512;
        field_7512 = field_7498;
        if (closed != field_7498) closed.method_7595(this);
    }

    /** sendMessage: shown in chat or above the hotbar (the client player does that) */
    public void method_7353(class_2561 message, boolean overlay) { }

    /** dropItem: the stack flies out in front of the player */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960()) return null;
        // The argument retainOwnership is ignored and the throw has no random spread; in the game
        // that flag makes the player the item's thrower, and the direction gets a small random
        // offset.
        class_1542 e = new class_1542(world, method_23317(), method_23320() - 0.3, method_23321(), stack);
        e.method_6982(40);
        class_243 look = method_5828(1.0F).method_1021(0.3);
        e.method_18800(look.field_1352, look.field_1351 + 0.1, look.field_1350);
        world.method_8649(e);
        return e;
    }

    /** food eaten after 32 ticks of use; golden apples give their effects (regeneration and absorption, the enchanted one more) */
    @Override
    protected boolean standinFinishUsing(class_1799 stack, int ticks) {
        class_4174 food = stack.method_58694(class_9334.field_50075);
        // Every food takes 32 ticks here and only golden apples add effects; the game uses each
        // food's own eating time and applies the effects of other foods too.
        if (food == null || ticks < 32) return false;
        hungerManager.method_7585(food.comp_2491(), food.comp_2492());
        if (stack.method_31574(class_1802.field_8463)) {
            method_6092(new class_1293(class_1294.field_5924, 100, 1, false, true, true));
            method_6092(new class_1293(class_1294.field_5898, 2400, 0, false, true, true));
        } else if (stack.method_31574(class_1802.field_8367)) {
            method_6092(new class_1293(class_1294.field_5924, 400, 1, false, true, true));
            method_6092(new class_1293(class_1294.field_5907, 6000, 0, false, true, true));
            method_6092(new class_1293(class_1294.field_5918, 6000, 0, false, true, true));
            method_6092(new class_1293(class_1294.field_5898, 2400, 3, false, true, true));
        }
        if (!method_68878()) stack.method_7934(1);
        return true;
    }

    @Override
    public void method_5773() {
        double x = method_23317(), z = method_23321();
        super.method_5773();
        double moved = Math.hypot(method_23317() - x, method_23321() - z);
        // Besides a small fixed amount each tick, only sprinting distance wears hunger here; the
        // game also adds exhaustion for swimming, jumping and attacking.
        if (!method_68878()) hungerManager.method_7583((float) moved * (method_5624() ? 0.1F : 0.0F) + 0.0005F);
        hungerManager.method_7588(this);
        itemCooldownManager.method_7903();
    }
}
