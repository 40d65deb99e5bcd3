package de.soltazo.vexoclient.map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Owns one resizable texture registered under a fixed id. ready and draw only become true or
 * active after the first begin call.
 */
public final class MapTexture {
   private final String name;
   private final class_2960 id;
   private class_1043 tex;
   private int w;
   private int h;

   public MapTexture(String name) {
      this.name = name;
      this.id = class_2960.method_60655("vexoclient", "map/" + name);
   }

   /**
    * Recreates and re-registers the texture only when the size changes, so the id always points at
    * the current image. Sizes below 1 are clamped, so 0x5 becomes 1x5.
    */
   public class_1011 begin(int width, int height) {
      if (this.tex == null || width != this.w || height != this.h) {
         this.w = Math.max(1, width);
         this.h = Math.max(1, height);
         this.tex = new class_1043(() -> "VexoClient " + this.name, this.w, this.h, true);
         class_310.method_1551().method_1531().method_4616(this.id, this.tex);
      }

      return this.tex.method_4525();
   }

   /**
    * Pushes the image's current pixels through the texture. Does nothing before begin.
    */
   public void upload() {
      if (this.tex != null) {
         this.tex.method_4524();
      }
   }

   public boolean ready() {
      return this.tex != null;
   }

   /**
    * Scales the whole w by h image into a dw by dh area.
    */
   public void draw(class_332 ctx, int x, int y, int dw, int dh) {
      if (this.tex != null) {
         ctx.method_25302(class_10799.field_56883, this.id, x, y, 0.0F, 0.0F, dw, dh, this.w, this.h, this.w, this.h);
      }
   }

   public static void set(class_1011 img, int x, int y, int argb) {
      img.method_61941(x, y, argb);
   }
}
