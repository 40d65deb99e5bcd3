package net.minecraft;

import net.fabricmc.fabric.api.event.client.player.ClientPlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;

/**
 * ClientPlayerInteractionManager: what the player does to the world: breaking and placing blocks, opening containers,
 * clicking slots, using items, attacking and using entities. The stand-in carries it out on its own world at once.
 */
public class class_636 {
    private final class_310 client;
    private class_1934 gameMode = class_1934.field_9215;
    private class_2338 breakingPos;
    private float breakingProgress;
    private boolean breaking;
    /** ticks until the next block can be dug after one broke (blockBreakingCooldown) */
    private int breakingCooldown;

    public class_636(class_310 client) {
        this.client = client;
    }

    /** getCurrentGameMode */
    public class_1934 method_2920() { return gameMode; }

    /** setGameMode: the abilities of the client player follow */
    public void method_2907(class_1934 mode) {
        gameMode = mode;
        class_746 p = client.field_1724;
        if (p != null) {
            class_1656 a = p.method_31549();
            a.field_7477 = mode == class_1934.field_9220;
            a.field_7478 = a.field_7480 = mode == class_1934.field_9220 || mode == class_1934.field_9219;
            if (!a.field_7478) a.field_7479 = false;
        }
    }

    /** hasStatusBars: survival and adventure */
    public boolean method_2908() { return gameMode == class_1934.field_9215 || gameMode == class_1934.field_9216; }

    // ---- blocks ----

    /**
     * attackBlock: asks the attack-block callbacks first; creative and blocks broken within one tick go at once, others
     * start being broken (the progress comes with each updateBlockBreakingProgress); the block being broken stays as it is
     */
    public boolean method_2910(class_2338 pos, class_2350 side) {
        class_746 p = client.field_1724;
        class_638 w = client.field_1687;
        if (p == null || w == null || gameMode == class_1934.field_9219 || gameMode == class_1934.field_9216) return false;
        if (AttackBlockCallback.EVENT.invoker().interact(p, w, class_1268.field_5808, pos, side) != class_1269.field_5811) return false;
        class_2680 st = w.method_8320(pos);
        if (st.method_26215()) return false;
        if (gameMode == class_1934.field_9220) {
            breakBlock(p, w, pos, st, false);
            breakingCooldown = 5;
            return true;
        }
        if (breaking && pos.equals(breakingPos)) return true;
        breakingProgress = 0;
        if (breakingDelta(p, w, pos, st) >= 1.0F) {
            breaking = false;
            breakingPos = null;
            breakBlock(p, w, pos, st, p.method_7305(st));
            return true;
        }
        breakingPos = pos.method_10062();
        breaking = true;
        return true;
    }

    /**
     * updateBlockBreakingProgress: adds one tick of digging (tool speed over hardness, as the game); after a block broke
     * by digging (or in creative at once) the next one waits five ticks
     */
    public boolean method_2902(class_2338 pos, class_2350 side) {
        class_746 p = client.field_1724;
        class_638 w = client.field_1687;
        if (p == null || w == null) return false;
        if (breakingCooldown > 0) {
            breakingCooldown--;
            return true;
        }
        if (gameMode == class_1934.field_9220) return method_2910(pos, side);
        if (!breaking || !pos.equals(breakingPos)) return method_2910(pos, side);
        class_2680 st = w.method_8320(pos);
        if (st.method_26215()) {
            breaking = false;
            return false;
        }
        breakingProgress += breakingDelta(p, w, pos, st);
        if (breakingProgress >= 1.0F) {
            breakBlock(p, w, pos, st, p.method_7305(st));
            breaking = false;
            breakingProgress = 0;
            breakingPos = null;
            breakingCooldown = 5;
        }
        return true;
    }

    /** breaks the block and tells the block-break listeners; a shulker box with contents drops even in creative */
    private static void breakBlock(class_746 p, class_638 w, class_2338 pos, class_2680 st, boolean drop) {
        w.method_22352(pos, drop || w.method_8321(pos) instanceof class_2624 box && !box.standinSpills() && !box.method_5442());
        ClientPlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(w, p, pos, st);
    }

    /** the share of the block broken in one tick; 0 for unbreakable blocks */
    private static float breakingDelta(class_1657 p, class_1937 w, class_2338 pos, class_2680 st) {
        float hardness = st.method_26214(w, pos);
        if (hardness < 0) return 0;
        if (hardness == 0) return 1;
        // The game's breaking speed also counts Efficiency, Haste, Mining Fatigue, being under
        // water and being off the ground; only the held item's speed for the block counts here.
        float speed = Math.max(1.0F, p.method_6047().method_7924(st));
        return speed / hardness / (p.method_7305(st) ? 30.0F : 100.0F);
    }

    /** cancelBlockBreaking: a break in progress is dropped (its progress lost), and the attack cooldown starts anew; the client calls it each tick the attack key is not held */
    public void method_2925() {
        if (!breaking) return;
        breaking = false;
        breakingProgress = 0;
        breakingPos = null;
        if (client.field_1724 != null) client.field_1724.method_7350();
    }

    /** interactBlock: asks the use-block callbacks first, then opens a container (unless sneaking with something in hand), else places a held block item */
    public class_1269 method_2896(class_746 player, class_1268 hand, class_3965 hit) {
        class_638 w = client.field_1687;
        if (w == null || gameMode == class_1934.field_9219) return class_1269.field_5811;
        class_1269 asked = UseBlockCallback.EVENT.invoker().interact(player, w, hand, hit);
        if (asked != class_1269.field_5811) return asked;
        class_2338 pos = hit.method_17777();
        class_1799 stack = player.method_5998(hand);
        boolean skipBlock = player.method_5715() && !(player.method_6047().method_7960() && player.method_6079().method_7960());
        // The game lets the block run its own use action (doors, levers, buttons and more); here
        // only blocks that yield a screen handler factory react.
        class_3908 factory = skipBlock ? null : w.method_8320(pos).method_26196(w, pos);
        if (factory != null) {
            if (hand == class_1268.field_5808) openScreen(player, factory);
            return class_1269.field_5812;
        }
        if (stack.method_7909() instanceof class_1747 bi && gameMode != class_1934.field_9216) {
            class_1750 ctx = new class_1750(player, hand, stack, hit);
            if (!ctx.method_7716()) return class_1269.field_5814;
            class_2680 state = bi.method_7707(ctx);
            // The game's BlockItem fails when the placement state is null; here the block's
            // default state is placed instead.
            if (state == null) state = bi.method_7711().method_9564();
            if (!w.method_8628(state, ctx.method_8037(), class_3726.method_16195(player))) return class_1269.field_5814;
            w.method_8652(ctx.method_8037(), state, 11);
            if (w.method_8321(ctx.method_8037()) instanceof class_2624 be) be.standinReadComponents(stack);
            if (!player.method_68878()) stack.method_7934(1);
            return class_1269.field_5812;
        }
        return class_1269.field_5811;
    }

    /** opens a container's handler and its screen */
    private void openScreen(class_746 player, class_3908 factory) {
        class_1703 handler = factory.method_17357(class_1703.standinNextSyncId(), player.method_31548(), player);
        player.field_7512 = handler;
        client.method_1507(class_465.standinScreenFor(handler, player.method_31548(), factory.method_5476()));
    }

    // ---- items and entities ----

    /** interactItem: asks the use-item callbacks first; food, bows, shields, crossbows (with an arrow) and tridents start being used, a loaded crossbow shoots; ender pearls cool down; a rocket pushes a glider */
    public class_1269 method_2919(class_1657 player, class_1268 hand) {
        if (gameMode == class_1934.field_9219) return class_1269.field_5811;
        class_1269 asked = UseItemCallback.EVENT.invoker().interact(player, player.method_73183(), hand);
        if (asked != class_1269.field_5811) return asked;
        class_1799 stack = player.method_5998(hand);
        if (stack.method_7960() || player.method_7357().method_7904(stack)) return class_1269.field_5811;
        class_1792 item = stack.method_7909();
        if (item == class_1802.field_8639 && player.method_6128()) {
            player.standinRocketBoost();
            if (!player.method_68878()) stack.method_7934(1);
            return class_1269.field_5812;
        }
        if (item == class_1802.field_8634) {
            // The game also throws a pearl entity; here only the 20-tick cooldown and the used
            // pearl remain.
            player.method_7357().method_62835(stack, 20);
            if (!player.method_68878()) stack.method_7934(1);
            return class_1269.field_5812;
        }
        if (item == class_1802.field_8550 || item == class_1802.field_8705 || item == class_1802.field_8187) return useBucket(player, hand, stack);
        if (item == class_1802.field_8399 && class_1764.method_7781(stack)) {
            class_1764.standinShoot(player, stack, hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
            return class_1269.field_21466;
        }
        if (item == class_1802.field_8399 && class_1764.standinArrow(player).method_7960()) return class_1269.field_5814;
        class_4174 food = stack.method_58694(class_9334.field_50075);
        boolean usable = item == class_1802.field_8102 || item == class_1802.field_8399 || item == class_1802.field_8547 || item == class_1802.field_8255;
        if (food != null && (player.method_7344().method_7587() || food.comp_2493() || player.method_68878()) || usable) {
            player.method_6019(hand);
            return class_1269.field_21466;
        }
        return class_1269.field_5811;
    }

    /** BucketItem.use: a full bucket pours a source at the block looked at (or in front of its face), an empty one takes a source up */
    private class_1269 useBucket(class_1657 player, class_1268 hand, class_1799 stack) {
        class_1304 slot = hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171;
        class_638 w = client.field_1687;
        boolean empty = stack.method_31574(class_1802.field_8550);
        if (!(player.method_5745(player.method_55754(), 1.0F, empty) instanceof class_3965 hit) || hit.method_17783() != class_239.class_240.field_1332) {
            return class_1269.field_5811;
        }
        class_2338 pos = hit.method_17777();
        class_2680 st = w.method_8320(pos);
        if (empty) {
            // The game also drains waterlogged and other drainable blocks; here only a fluid block
            // holding a source is taken up.
            if (!(st.method_26204() instanceof class_2404 fluid) || !st.method_26227().method_15771()) return class_1269.field_5811;
            w.method_8652(pos, class_2246.field_10124.method_9564(), 11);
            class_1799 full = new class_1799(fluid == class_2246.field_10164 ? class_1802.field_8187 : class_1802.field_8705);
            if (player.method_68878()) return class_1269.field_5812;
            stack.method_7934(1);
            if (stack.method_7960()) player.method_5673(slot, full);
            else player.method_31548().method_7398(full);
            return class_1269.field_5812;
        }
        if (!st.method_45474()) {
            pos = pos.method_10093(hit.method_17780());
            if (!w.method_8320(pos).method_45474()) return class_1269.field_5814;
        }
        // The game also fills waterloggable blocks and lets water vanish in dimensions that
        // evaporate it; here the fluid always replaces the block.
        w.method_8652(pos, (stack.method_31574(class_1802.field_8187) ? class_2246.field_10164 : class_2246.field_10382).method_9564(), 11);
        if (!player.method_68878()) player.method_5673(slot, new class_1799(class_1802.field_8550));
        return class_1269.field_5812;
    }

    /** stopUsingItem */
    public void method_2897(class_1657 player) { player.method_6075(); }

    /** interactEntity: asks the use-entity callbacks first; a villager with a profession opens its trades */
    public class_1269 method_2905(class_1657 player, class_1297 entity, class_1268 hand) {
        if (gameMode == class_1934.field_9219) return class_1269.field_5811;
        class_1269 asked = UseEntityCallback.EVENT.invoker().interact(player, player.method_73183(), hand, entity, null);
        if (asked != class_1269.field_5811) return asked;
        // The game lets each entity handle its own interaction and turns villagers away when baby,
        // sleeping or already trading, or when the player sneaks; here only a living villager with
        // offers reacts.
        if (entity instanceof class_1646 v && v.method_5805() && !v.method_8264().isEmpty() && player instanceof class_746 cp) {
            class_1728 handler = new class_1728(class_1703.standinNextSyncId(), cp.method_31548(), v);
            cp.field_7512 = handler;
            client.method_1507(new class_492(handler, cp.method_31548(), v.method_5476()));
            return class_1269.field_5812;
        }
        return class_1269.field_5811;
    }

    /**
     * attackEntity: asks the attack-entity callbacks first; the held weapon's damage (1 for a fist) scaled by the attack
     * cooldown as the game does; a weapon that hit wears (a sword, trident or mace by 1, other tools by 2)
     */
    public void method_2918(class_1657 player, class_1297 target) {
        if (gameMode == class_1934.field_9219 || target == player) return;
        if (AttackEntityCallback.EVENT.invoker().interact(player, player.method_73183(), class_1268.field_5808, target, null) != class_1269.field_5811) return;
        if (target instanceof class_1309 living) {
            float f = player.method_7261(0.5F);
            class_1799 weapon = player.method_6047();
            // The game also adds enchantment damage, critical hits, sweeping and knockback; here
            // only the cooldown-scaled base damage lands, e.g. f = 0.5 gives 0.2 + 0.25·0.8 = 0.4,
            // so 7 damage becomes 2.8.
            if (living.standinDamage(player.standinAttackDamage() * (0.2F + f * f * 0.8F), player) && weapon.method_57826(class_9334.field_55878)) {
                boolean light = weapon.method_31573(class_3489.field_42611) || weapon.method_31574(class_1802.field_8547) || weapon.method_31574(class_1802.field_49814);
                weapon.method_7970(light ? 1 : 2, player, class_1304.field_6173);
            }
        }
        player.method_7350();
    }

    // ---- slots ----

    /** clickSlot: on the player's open handler, if the sync id is its own */
    public void method_2906(int syncId, int slotId, int button, class_1713 action, class_1657 player) {
        if (player.field_7512.field_7763 != syncId) return;
        player.field_7512.method_7593(slotId, button, action, player);
    }

    /** clickCreativeStack: in creative, puts the stack into the player's own handler slot */
    public void method_2909(class_1799 stack, int slotId) {
        class_746 p = client.field_1724;
        if (p == null || gameMode != class_1934.field_9220 || slotId < 0 || slotId >= p.field_7498.field_7761.size()) return;
        p.field_7498.method_7611(slotId).method_48931(stack);
    }
}
