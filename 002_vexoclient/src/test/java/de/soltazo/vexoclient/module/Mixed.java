package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.mixin.HandledScreenAccessor;
import de.soltazo.vexoclient.mixin.MerchantScreenAccessor;
import de.soltazo.vexoclient.mixin.MinecraftClientAccessor;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1728;
import net.minecraft.class_1735;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_465;
import net.minecraft.class_490;
import net.minecraft.class_492;

/**
 * Screens and the client as the game has them with the mod's accessor mixins applied: tests load classes without
 * mixins, so these add the accessors' getters and setters themselves (nothing else).
 */
public final class Mixed {
    private Mixed() {}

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
        @Override public int vexo$getSelected() { return field_19161; }
    }

    /** The client (it becomes the running one when made). */
    public static final class Client extends class_310 implements MinecraftClientAccessor {
        @Override public int vexo$getUseDelay() { return field_1752; }
        @Override public void vexo$setUseDelay(int v) { field_1752 = v; }
    }
}
