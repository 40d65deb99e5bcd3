/*
 * Guards block placement: the hook installed by registerHooks catches each right-click made with a
 * block item, works out where the new block would land, and asks reason whether to refuse. reason
 * checks the held-block lock first, then the sneak rule for valuable blocks, then the block the
 * loaded schematic expects at that position. The first refusal cancels the click, and say shows
 * its text with a throttle. The lock lives in the locked field, which tick sets or clears on a key
 * press, onToggle clears on switch-off, and the hook reads on every placement.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.printer.Printer;
import de.soltazo.vexoclient.schematic.BuildVerifier;
import de.soltazo.vexoclient.schematic.Placement;
import de.soltazo.vexoclient.schematic.SchematicManager;
import de.soltazo.vexoclient.settings.Setting;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2269;
import net.minecraft.class_2286;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_2401;
import net.minecraft.class_2428;
import net.minecraft.class_2462;
import net.minecraft.class_2480;
import net.minecraft.class_2533;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3709;

/**
 * "Smart-Place". Blöcke besser setzen — mit drei Helfern nach Wunsch:
 * <ul>
 *   <li><b>Bauplan-Prüfung</b>: liegt die Stelle in deinem geladenen Bauplan und
 *       gehört dort ein <i>anderer</i> Block hin, wird gar nicht gesetzt.</li>
 *   <li><b>Schleich-Schutz</b> für wertvolle Blöcke (Shulker, Beacon, TNT,
 *       Spawner…) — ohne Sneaken kein Setzen.</li>
 *   <li><b>Block-Sperre</b>: auf eine Taste wird der Block in deiner Hand
 *       gesperrt — alle anderen sind dann raus, bis du die Sperre löst.</li>
 * </ul>
 * Greift präventiv in den Platzier-Event: das Setzen wird <i>nicht</i>
 * weitergereicht und ein dezenter Hinweis am unteren Rand erklärt warum.
 */
public final class SmartPlace extends FeatureModule {

    private boolean schematic = true;
    private boolean schematicAir = false;
    private boolean valuable = true;
    public int lockKey = -1;

    private final KeyPoll lockPoll = new KeyPoll();
    /**
     * Block the lock is held on, or null for no lock.
     */
    private class_2248 locked;
    /**
     * Time in milliseconds of the last refusal actually shown, used by say for its 600 ms
     * throttle.
     */
    private long lastMsg;

    SmartPlace() {
        super("smartplace", "Smart Place");
        addSetting(Setting.toggle("schem", "Mit Bauplan: nur den richtigen Block setzen",
                () -> schematic, v -> schematic = v)
                .tip("Liegt die Stelle in deinem Bauplan und gehört dort ein anderer Block hin, wird nicht gesetzt."));
        addSetting(Setting.toggle("schemair", "Mit Bauplan: auch leere Stellen freihalten",
                () -> schematicAir, v -> schematicAir = v)
                .tip("Wo im Bauplan Luft ist, kann innerhalb des Bauplans nichts gesetzt werden."));
        addSetting(Setting.toggle("valuable", "Wertvolle Blöcke nur mit Schleichen setzen",
                () -> valuable, v -> valuable = v)
                .tip("Shulkerkisten, Diamant-/Smaragd-/Netherit-Block, Leuchtfeuer, Drachenei, TNT, Spawner."));
        addSetting(Setting.key("lock", "Taste: Block-Sperre an/aus", () -> lockKey, v -> lockKey = v)
                .tip("Sperrt auf den Block in deiner Hand: andere Blöcke werden dann nicht gesetzt. Nochmal = aus."));
    }

    /** Platzier-Wächter. Blockt und meldet {@link #reason}. */
    public static void registerHooks() {
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            SmartPlace m = ModuleManager.SMART_PLACE;
            // Returning field_5811 hands the click on to normal handling. The guard acts only
            // while the module is on, world.method_8608() is true and Printer.acting() is false,
            // so clicks made while Printer is acting are never refused.
            if (m == null || !m.enabled || !world.method_8608() || Printer.acting())
                return class_1269.field_5811;
            class_1799 held = player.method_5998(hand);
            class_1792 item = held.method_7909();
            // Only class_1747 items carry a block to place, so every other item passes untouched.
            if (!(item instanceof class_1747 blockItem)) return class_1269.field_5811;

            class_2338 bp = hit.method_17777();
            class_2680 there = world.method_8320(bp);
            class_2248 clicked = there.method_26204();
            // Rechtsklick ohne Schleichen auf einen INTERAKTIONS-Block
            // (Truhe/Tür/Knopf…) öffnet bzw. bedient ihn — DAS nie blocken.
            boolean interact = clicked instanceof class_2323 || clicked instanceof class_2533
                    || clicked instanceof class_2349 || clicked instanceof class_2269
                    || clicked instanceof class_2401 || clicked instanceof class_2244
                    || clicked instanceof class_2428 || clicked instanceof class_2462
                    || clicked instanceof class_2286 || clicked instanceof class_3709;
            // Without sneaking, a click on a block with a method_26196 result or of a listed
            // interaction type uses that block instead of placing, so it passes. When sneaking,
            // the click goes on to the checks.
            if (!player.method_5715() && (there.method_26196(world, bp) != null || interact))
                return class_1269.field_5811;
            // Zielstelle: ersetzbarer Block → die Stelle selbst, sonst die Nachbarstelle.
            class_2338 target = there.method_45474() ? bp : bp.method_10093(hit.method_17780());

            // The sneak state is passed so reason can waive the valuable-block rule.
            String why = m.reason(blockItem.method_7711(), target, player.method_5715());
            if (why == null) return class_1269.field_5811;
            m.say(why);
            // field_5814 ends the click so nothing is placed, and the message has already been
            // shown.
            return class_1269.field_5814;
        });
    }

    /** Warum dieser Block hier NICHT gesetzt werden darf — oder {@code null}. */
    private String reason(class_2248 block, class_2338 pos, boolean sneaking) {
        // The first matching rule wins. With stone locked and a diamond block in hand, the lock
        // message shows, not the sneak message.
        if (locked != null && block != locked)
            return "Block-Sperre: nur " + locked.method_9518().getString();
        if (valuable && !sneaking && valuable(block))
            return block.method_9518().getString() + ": zum Setzen schleichen";
        if (schematic) {
            try {
                BuildVerifier v = SchematicManager.verifier();
                Placement p = v == null ? null : v.placement();
                // With no verifier or no placement, idx stays -1, which is treated as outside.
                // Only a non-negative index means the position lies inside the schematic.
                int idx = p == null ? -1 : p.indexAt(pos.method_10263(), pos.method_10264(), pos.method_10260());
                if (idx >= 0) {
                    class_2680 expect = p.target(idx);
                    // An expected air or null state refuses only when schematicAir is on, and
                    // otherwise anything may go there. A different expected block is refused by
                    // comparing block identity only, not the full state.
                    if (expect == null || expect.method_26215()) {
                        if (schematicAir) return "Bauplan: hier bleibt es leer";
                    } else if (expect.method_26204() != block)
                        return "Bauplan: hier gehört " + expect.method_26204().method_9518().getString() + " hin";
                }
            } catch (RuntimeException ignored) { /* Bauplan defekt → kein Schutz  */ }
        }
        return null;
    }

    private static boolean valuable(class_2248 b) {
        // Every class_2480 instance matches through the type check, and the rest are compared one
        // by one against single class_2246 constants.
        return b instanceof class_2480 ||
                b == class_2246.field_10201 || b == class_2246.field_10234 ||
                b == class_2246.field_22108 || b == class_2246.field_10327 ||
                b == class_2246.field_10081 || b == class_2246.field_10375 ||
                b == class_2246.field_10260 || b == class_2246.field_22109 ||
                b == class_2246.field_10205;
    }

    private void say(String msg) {
        class_310 mc = class_310.method_1551();
        long now = System.currentTimeMillis();
        // A refusal within 600 ms of the last shown one is dropped. With refusals at 1000 and 1400
        // ms, only the first appears, and lastMsg moves only when a message is shown.
        if (mc.field_1724 != null && now - lastMsg > 600) {
            lastMsg = now;
            mc.field_1724.method_7353(class_2561.method_43470("✖ " + msg), true);
        }
    }

    @Override
    public void tick(class_310 mc) {
        // Nothing happens without a player, while mc.field_1755 is non-null, or unless lockPoll
        // reports a press of lockKey.
        if (!enabled || mc.field_1724 == null || mc.field_1755 != null || !lockPoll.pressed(mc, lockKey)) return;
        if (locked != null) {
            locked = null;
            mc.field_1724.method_7353(class_2561.method_43470("Block-Sperre aus"), true);
        } else if (mc.field_1724.method_6047().method_7909() instanceof class_1747 bi) {
            locked = bi.method_7711();
            mc.field_1724.method_7353(class_2561.method_43470("Block-Sperre: nur " + locked.method_9518().getString()), true);
        } else
            mc.field_1724.method_7353(class_2561.method_43470("Für die Block-Sperre einen Block in die Hand nehmen"), true);
    }

    @Override
    public void onToggle(class_310 mc, boolean nowOn) {
        // Switching off drops the lock so it does not come back on the next enable.
        if (!nowOn) locked = null;
    }
}
