/*
 * setPersistent only sets a flag that nothing here reads, while in the game it keeps the mob from
 * despawning.
 */
package net.minecraft;

/**
 * MobEntity: a creature. One that goes for players (a hostile mob with a hit of its own) walks to the nearest player
 * within 16 blocks and hits it when close, once a second; no AI beyond that. The others stand where they are put.
 */
public class class_1308 extends class_1309 {
    private boolean aiDisabled, persistent;
    /** the damage of its bare hit; 0 for mobs that leave players alone */
    protected float standinAttack;
    private int attackCooldown;

    public class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
    }

    /** setAiDisabled */
    public void method_5977(boolean aiDisabled) { this.aiDisabled = aiDisabled; }
    /** setPersistent */
    public void method_5971() { persistent = true; }

    @Override
    public void method_5773() {
        standinMovementInput = class_241.field_1340;
        field_6282 = false;
        if (attackCooldown > 0) attackCooldown--;
        if (!aiDisabled && standinGoesForPlayers() && method_5805()) standinChase();
        super.method_5773();
    }

    /** whether it walks to players (those with a hit of their own) */
    protected boolean standinGoesForPlayers() { return standinAttack > 0; }

    /** turns to the nearest player in reach (not one in creative or spectator), walks to it, and hits it when close */
    private void standinChase() {
        class_1657 target = null;
        double best = 16 * 16;
        for (class_1657 p : world.method_18456()) {
            if (!p.method_5805() || p.method_7325() || p.method_68878()) continue;
            double d = method_5858(p);
            if (d < best) {
                best = d;
                target = p;
            }
        }
        if (target == null) return;
        float yaw = (float) Math.toDegrees(Math.atan2(-(target.method_23317() - method_23317()), target.method_23321() - method_23321()));
        method_36456(yaw);
        method_5636(yaw);
        method_5847(yaw);
        if (best > 1.0) {
            standinMovementInput = new class_241(0, 0.6F);
            field_6282 = field_5976 && method_24828();
        }
        double reach = width * 2 * width * 2 + target.width;
        if (best <= reach && attackCooldown == 0 && method_6057(target)) {
            attackCooldown = 20;
            method_6104(class_1268.field_5808);
            standinHit(target);
        }
    }

    /** tryAttack: its own damage and what the held weapon adds */
    protected void standinHit(class_1657 target) {
        // Unlike the game's tryAttack, no knockback or weapon enchantments apply here, only
        // damage.
        target.standinDamage((float) (standinAttack + standinHeldModifier(class_5134.field_23721)), this);
    }
}
