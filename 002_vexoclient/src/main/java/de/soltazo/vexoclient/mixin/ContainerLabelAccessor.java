package de.soltazo.vexoclient.mixin;

import net.minecraft.class_2561;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read access to the title and inventory label positions and the inventory label text.
 */
@Mixin({class_465.class})
public interface ContainerLabelAccessor {
   @Accessor("field_25267")
   int vexo$titleX();

   @Accessor("field_25268")
   int vexo$titleY();

   @Accessor("field_25269")
   int vexo$invX();

   @Accessor("field_25270")
   int vexo$invY();

   @Accessor("field_29347")
   class_2561 vexo$invTitle();
}
