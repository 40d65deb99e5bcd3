package de.soltazo.vexoclient.mixin;

import net.minecraft.class_1735;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Read-only views of a handled screen's geometry: the panel origin, its extent, and the slot
 *  currently under the cursor. */
@Mixin(class_465.class)
public interface HandledScreenAccessor {
    /**
     * These accessors have no require = 0 fallback. Each named field must exist for the mixin to
     * apply.
     */
    @Accessor("field_2776") int vexo$getX();
    @Accessor("field_2800") int vexo$getY();
    @Accessor("field_2792") int vexo$getBackgroundWidth();
    @Accessor("field_2779") int vexo$getBackgroundHeight();
    @Accessor("field_2787") class_1735 vexo$getFocusedSlot();
}
