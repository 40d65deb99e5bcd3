/*
 * Builds game screens and a client that carry the mod's accessor interfaces, so modules under test
 * can be handed objects that behave as they would with the mixins applied. Each screen and client
 * class implements the accessor getters and setters by returning or setting the inherited field
 * directly. Interaction imitates the injected head hooks. It calls the matching
 * ClientPlayerInteractionManagerMixin method by reflection with a cancellable CallbackInfo, and it
 * runs the game's own method only when the hook did not cancel. Tests build these classes
 * directly, and Client becomes the running client once it is made.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.mixin.ClientPlayerInteractionManagerMixin;
import de.soltazo.vexoclient.mixin.HandledScreenAccessor;
import de.soltazo.vexoclient.mixin.MerchantScreenAccessor;
import de.soltazo.vexoclient.mixin.MinecraftClientAccessor;
import de.soltazo.vexoclient.mixin.SignEditScreenAccessor;

import java.lang.reflect.Method;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1728;
import net.minecraft.class_1735;
import net.minecraft.class_2561;
import net.minecraft.class_2625;
import net.minecraft.class_310;
import net.minecraft.class_465;
import net.minecraft.class_490;
import net.minecraft.class_492;
import net.minecraft.class_636;
import net.minecraft.class_7743;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Screens and the client as the game has them with the mod's accessor mixins applied: tests load classes without
 * mixins, so these add the accessors' getters and setters themselves (nothing else); and the interaction manager
 * with the mod's ClientPlayerInteractionManagerMixin hooks run at the head of the hooked methods.
 */
public final class Mixed {
    /**
     * Holds only nested classes and is never instantiated.
     */
    private Mixed() {}

    /** The interaction manager as the mixin changes it: its hooks asked first, the game's method only if they don't cancel. */
    public static final class Interaction extends class_636 {
        /**
         * One instance shared by every Interaction and used only as the receiver of the reflective
         * hook calls.
         */
        private static final ClientPlayerInteractionManagerMixin HOOKS = new ClientPlayerInteractionManagerMixin() { };

        public Interaction(class_310 mc) { super(mc); }

        @Override
        public void method_2906(int syncId, int slotId, int button, class_1713 action, class_1657 player) {
            // The name and parameter types must match the mixin method exactly; hook appends the
            // CallbackInfo parameter itself.
            if (!hook("vexo$lockedSlots", new Class<?>[] {int.class, int.class, int.class, class_1713.class, class_1657.class},
                    syncId, slotId, button, action, player)) super.method_2906(syncId, slotId, button, action, player);
        }

        @Override
        public void method_2925() {
            // The hook takes no game arguments, so only the CallbackInfo is passed to it.
            if (!hook("vexo$keepPrinterBreaking", new Class<?>[0])) super.method_2925();
        }

        /** runs the injector; true when it cancelled */
        private static boolean hook(String name, Class<?>[] types, Object... args) {
            // The callback is made cancellable so the hook is allowed to cancel it; isCancelled is
            // read after the call.
            CallbackInfo ci = new CallbackInfo(name, true);
            // Copies the parameter types with one extra slot for CallbackInfo, matching the
            // injector signature, for example (int, int, int, class_1713, class_1657,
            // CallbackInfo).
            Class<?>[] all = java.util.Arrays.copyOf(types, types.length + 1);
            all[types.length] = CallbackInfo.class;
            // Appends the same callback to the arguments so the hook and the caller share one
            // CallbackInfo object.
            Object[] values = java.util.Arrays.copyOf(args, args.length + 1);
            values[args.length] = ci;
            try {
                // getDeclaredMethod looks only at methods declared on the mixin class itself, so a
                // renamed hook or a changed signature fails with NoSuchMethodException.
                Method m = ClientPlayerInteractionManagerMixin.class.getDeclaredMethod(name, all);
                // Needed so the call succeeds even when the hook method is not public.
                m.setAccessible(true);
                m.invoke(HOOKS, values);
            } catch (ReflectiveOperationException e) {
                // An exception thrown inside the hook arrives wrapped in
                // InvocationTargetException, which is a ReflectiveOperationException, so hook
                // failures and missing hooks both fail the test here.
                throw new AssertionError(e);
            }
            return ci.isCancelled();
        }
    }

    /** The player's own inventory screen. */
    public static final class Inventory extends class_490 implements HandledScreenAccessor {
        public Inventory(class_1657 player) { super(player); }
        @Override public int vexo$getX() { return field_2776; }
        @Override public int vexo$getY() { return field_2800; }
        @Override public int vexo$getBackgroundWidth() { return field_2792; }
        @Override public int vexo$getBackgroundHeight() { return field_2779; }
        @Override public class_1735 vexo$getFocusedSlot() { return field_2787; }
    }

    /** A chest's screen (the player's open handler must be the chest's). */
    public static final class Container extends class_465<class_1703> implements HandledScreenAccessor {
        public Container(class_1707 chest, class_1661 inv) {
            super(chest, inv, class_2561.method_43470("Kiste"));
            // Sets the background height from the chest handler's method_17388 value: 114 plus 18
            // per unit, so a value of 3 gives 114 + 54 = 168.
            field_2779 = 114 + chest.method_17388() * 18;
        }
        @Override public int vexo$getX() { return field_2776; }
        @Override public int vexo$getY() { return field_2800; }
        @Override public int vexo$getBackgroundWidth() { return field_2792; }
        @Override public int vexo$getBackgroundHeight() { return field_2779; }
        @Override public class_1735 vexo$getFocusedSlot() { return field_2787; }
    }

    /** A villager's trade screen. */
    public static final class Merchant extends class_492 implements HandledScreenAccessor, MerchantScreenAccessor {
        public Merchant(class_1728 handler, class_1661 inv) { super(handler, inv, class_2561.method_43470("Händler")); }
        @Override public int vexo$getX() { return field_2776; }
        @Override public int vexo$getY() { return field_2800; }
        @Override public int vexo$getBackgroundWidth() { return field_2792; }
        @Override public int vexo$getBackgroundHeight() { return field_2779; }
        @Override public class_1735 vexo$getFocusedSlot() { return field_2787; }
        /**
         * Adds the trade screen's selected index to the common screen getters.
         */
        @Override public int vexo$getSelected() { return field_19161; }
    }

    /** The editor of a sign's front. */
    public static final class SignEdit extends class_7743 implements SignEditScreenAccessor {
        public SignEdit(class_2625 sign) { super(sign, true, false); }
        /**
         * The field is read by name through TestGame.get on class_7743, and the cast expects it to
         * hold a String array.
         */
        @Override public String[] vexo$getMessages() { return (String[]) TestGame.get(this, class_7743.class, "field_40425"); }
    }

    /** The client (it becomes the running one when made). */
    public static final class Client extends class_310 implements MinecraftClientAccessor {
        @Override public int vexo$getUseDelay() { return field_1752; }
        /**
         * The setter writes the client field directly, so a module that changes the delay changes
         * the client's own value.
         */
        @Override public void vexo$setUseDelay(int v) { field_1752 = v; }
    }
}
