/*
 * Wraps a value that lives elsewhere, reached only through a getter and setter pair, and adds an
 * id, a label, a tooltip, a remembered default and JSON round-tripping. Every write goes through
 * sanitize, which four of the five subclasses override to normalise: a Choice index is clamped, a
 * colour is made opaque, a key code is made non-negative and a slider value is stepped; Toggle
 * keeps the value as given. captureDefault has to run before reset or isDefault can have any
 * effect, because until then def is null. The static factories build the five kinds.
 */
package de.soltazo.vexoclient.settings;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.lwjgl.glfw.GLFW;

public abstract class Setting<T> {
   public final String id;
   public final String label;
   private final Supplier<T> getter;
   private final Consumer<T> setter;
   /**
    * Holds the getter's value as it was when captureDefault ran, unsanitized; it stays null until
    * then.
    */
   private T def;
   private String tip = "";

   protected Setting(String id, String label, Supplier<T> getter, Consumer<T> setter) {
      this.id = id;
      this.label = label;
      this.getter = getter;
      this.setter = setter;
   }

   public T get() {
      return this.getter.get();
   }

   public void set(T v) {
      // Because sanitizing happens here, every write path (reset, cycle, setChannel, setFraction
      // and each fromJson) stores a normalised value.
      this.setter.accept(this.sanitize(v));
   }

   public void captureDefault() {
      this.def = this.get();
   }

   public void reset() {
      if (this.def != null) {
         this.set(this.def);
      }
   }

   public boolean isDefault() {
      // Comparing the sanitized default as well covers a captured default that set would change.
      // For example, a Slider with step 0.5 and default 1.3 holds 1.5 after reset (round(2.6) = 3,
      // 3 × 0.5), and it still counts as default.
      return this.def == null || this.def.equals(this.get()) || this.sanitize(this.def).equals(this.get());
   }

   public Setting<T> tip(String text) {
      // Null becomes empty so that tip() never returns null; returning this allows chaining right
      // after a factory call.
      this.tip = text == null ? "" : text;
      return this;
   }

   public String tip() {
      return this.tip;
   }

   protected T sanitize(T v) {
      return v;
   }

   public abstract JsonElement toJson();

   /**
    * Every implementation passes the parsed value to set, so loaded values are sanitized; the
    * getAs* calls throw if the element is not the expected primitive.
    */
   public abstract void fromJson(JsonElement e);

   public static Setting.Toggle toggle(String id, String label, Supplier<Boolean> g, Consumer<Boolean> s) {
      return new Setting.Toggle(id, label, g, s);
   }

   public static Setting.Slider slider(
      String id, String label, float min, float max, float step, String suffix, Supplier<Float> g, Consumer<Float> s
   ) {
      return new Setting.Slider(id, label, min, max, step, suffix, g, s);
   }

   public static Setting.ColorPick color(String id, String label, Supplier<Integer> g, Consumer<Integer> s) {
      return new Setting.ColorPick(id, label, g, s);
   }

   public static Setting.Choice choice(String id, String label, String[] names, Supplier<Integer> g, Consumer<Integer> s) {
      return new Setting.Choice(id, label, names, g, s);
   }

   public static Setting.Key key(String id, String label, Supplier<Integer> g, Consumer<Integer> s) {
      return new Setting.Key(id, label, g, s);
   }

   public static final class Choice extends Setting<Integer> {
      public final String[] names;

      Choice(String id, String label, String[] names, Supplier<Integer> g, Consumer<Integer> s) {
         super(id, label, g, s);
         this.names = names;
      }

      @Override
      protected Integer sanitize(Integer v) {
         // Clamps the index to 0 … names.length - 1; with three names, 5 becomes 2 and -1 becomes
         // 0.
         return Math.max(0, Math.min(this.names.length - 1, v));
      }

      public String text() {
         // Sanitizes on read as well, so a backing value written without going through set still
         // indexes inside names.
         return this.names[this.sanitize(this.get())];
      }

      /** Weiter in Richtung dir, am Ende wird umgebrochen. */
      public void cycle(int dir) {
         int n = this.names.length;
         // The double modulo keeps the result non-negative, because Java's % keeps the sign of the
         // dividend. With n = 3, index 0 and dir -1 give (-1 % 3) = -1, then 2 % 3 = 2, which
         // wraps to the last entry.
         this.set(((this.get() + dir) % n + n) % n);
      }

      @Override
      public JsonElement toJson() {
         return new JsonPrimitive(this.get());
      }

      @Override
      public void fromJson(JsonElement e) {
         this.set(e.getAsInt());
      }
   }

   public static final class ColorPick extends Setting<Integer> {
      ColorPick(String id, String label, Supplier<Integer> g, Consumer<Integer> s) {
         super(id, label, g, s);
      }

      /** Farben sind immer voll deckend. */
      @Override
      protected Integer sanitize(Integer v) {
         // Forces the alpha byte to full, so 0x00FF8800 is stored as 0xFFFF8800.
         return v | 0xFF000000;
      }

      /** Kanal 0 = Rot, 1 = Grün, 2 = Blau. */
      public int channel(int ch) {
         // By operator precedence this reads as (value >> (16 - 8·ch)) & 0xFF, a shift of 16, 8 or
         // 0 bits. For 0xFF336699, channel 1 gives 0x66.
         return this.get() >> 16 - 8 * ch & 0xFF;
      }

      public void setChannel(int ch, int value) {
         // Clamping to 0 … 255 keeps the new byte from spilling into the neighbouring channel.
         int v = Math.max(0, Math.min(255, value));
         int shift = 16 - 8 * ch;
         // Clears the channel's byte with the inverted mask, then ORs in the new byte. Setting
         // channel 2 of 0xFF336699 to 0x10 gives 0xFF336610.
         this.set(this.get() & ~(255 << shift) | v << shift);
      }

      @Override
      public JsonElement toJson() {
         return new JsonPrimitive(this.get());
      }

      @Override
      public void fromJson(JsonElement e) {
         this.set(e.getAsInt());
      }
   }

   public static final class Key extends Setting<Integer> {
      /** Tastencodes ab diesem Wert stehen für Maustasten. */
      public static final int MOUSE = 1000;

      public static boolean isMouse(int key) {
         // Codes 1000 … 1007 become mouse buttons 0 … 7 once MOUSE is subtracted; codes above 1007
         // are neither keyboard nor mouse.
         return key >= 1000 && key <= 1007;
      }

      public static boolean isDown(long window, int key) {
         // Negative means unbound, since sanitize stores every negative code as -1.
         if (key < 0) {
            return false;
         }
         if (key >= 1000) {
            // Codes above 1007 return false without polling; 1 is GLFW's pressed state.
            return isMouse(key) && GLFW.glfwGetMouseButton(window, key - 1000) == 1;
         }
         return GLFW.glfwGetKey(window, key) == 1;
      }

      Key(String id, String label, Supplier<Integer> g, Consumer<Integer> s) {
         super(id, label, g, s);
      }

      @Override
      protected Integer sanitize(Integer v) {
         // All negative codes collapse to -1, the single marker for an unbound key.
         return v >= 0 ? v : -1;
      }

      @Override
      public JsonElement toJson() {
         return new JsonPrimitive(this.get());
      }

      @Override
      public void fromJson(JsonElement e) {
         this.set(e.getAsInt());
      }
   }

   public static final class Slider extends Setting<Float> {
      public final float min;
      public final float max;
      public final float step;
      private final String suffix;

      Slider(String id, String label, float min, float max, float step, String suffix, Supplier<Float> g, Consumer<Float> s) {
         super(id, label, g, s);
         this.min = min;
         this.max = max;
         // A step of zero or less is replaced by 1, so sanitize never divides by zero.
         this.step = step <= 0.0F ? 1.0F : step;
         this.suffix = suffix == null ? "" : suffix;
      }

      @Override
      protected Float sanitize(Float v) {
         // Snaps to the nearest multiple of step counted from zero, not from min, then rounds to
         // two decimals to remove float noise, then clamps. With step 0.25, 0.8 becomes round(3.2)
         // = 3, so 0.75.
         float r = Math.round(v / this.step) * this.step;
         r = Math.round(r * 100.0F) / 100.0F;
         return Math.max(this.min, Math.min(this.max, r));
      }

      public String text() {
         float v = this.get();
         // Steps of 1 or more print as whole numbers, and finer steps print with one decimal.
         // Locale.ROOT keeps the separator a dot, so 1.5 always reads "1.5".
         String num = this.step >= 1.0F ? String.valueOf(Math.round(v)) : String.format(Locale.ROOT, "%.1f", v);
         return num + this.suffix;
      }

      public float fraction() {
         // A zero-width or inverted range returns 0 instead of dividing by zero or by a negative
         // width.
         return this.max <= this.min ? 0.0F : (this.get() - this.min) / (this.max - this.min);
      }

      public void setFraction(float f) {
         f = Math.max(0.0F, Math.min(1.0F, f));
         // The clamped fraction maps linearly and set then snaps it. With min 0, max 10, step 1, a
         // fraction of 0.37 gives 3.7, which becomes 4.
         this.set(this.min + f * (this.max - this.min));
      }

      @Override
      public JsonElement toJson() {
         return new JsonPrimitive(this.get());
      }

      @Override
      public void fromJson(JsonElement e) {
         this.set(e.getAsFloat());
      }
   }

   public static final class Toggle extends Setting<Boolean> {
      Toggle(String id, String label, Supplier<Boolean> g, Consumer<Boolean> s) {
         super(id, label, g, s);
      }

      @Override
      public JsonElement toJson() {
         return new JsonPrimitive(this.get());
      }

      @Override
      public void fromJson(JsonElement e) {
         this.set(e.getAsBoolean());
      }
   }
}
