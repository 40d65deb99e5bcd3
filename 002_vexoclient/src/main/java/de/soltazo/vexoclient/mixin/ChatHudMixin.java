package de.soltazo.vexoclient.mixin;

import de.soltazo.vexoclient.module.AutoGG;
import de.soltazo.vexoclient.module.ChatTabs;
import de.soltazo.vexoclient.module.ChatTweaks;
import de.soltazo.vexoclient.module.Waypoints;
import de.soltazo.vexoclient.social.Censor;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_303;
import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin({class_338.class})
public abstract class ChatHudMixin {
   @Shadow
   @Final
   private List<class_303> field_2061;
   @Shadow
   @Final
   private List<class_303.class_7590> field_2064;

   // Rewrites each incoming message before it is stored. Messages replayed by ChatTabs pass
   // unchanged, so they are not recorded or counted twice. A runtime failure returns msg as
   // changed so far.
   @ModifyVariable(
      method = {"method_44811(Lnet/minecraft/class_2561;Lnet/minecraft/class_7469;Lnet/minecraft/class_7591;)V"},
      at = @At("HEAD"),
      argsOnly = true,
      ordinal = 0,
      require = 0
   )
   private class_2561 vexo$chat(class_2561 msg) {
      if (msg == null) {
         return null;
      } else if (ChatTabs.replaying) {
         return msg;
      } else {
         try {
            String plain = msg.getString();
            Waypoints.fromChat(plain);
            String readable = Waypoints.rewriteForeign(plain);
            if (readable != null) {
               msg = class_2561.method_43470(readable).method_27692(class_124.field_1075);
               plain = readable;
            }

            // Copies the id now because the click command must use this message's waypoint, not a
            // later one.
            if (Waypoints.lastChatId >= 0) {
               int id = Waypoints.lastChatId;
               msg = msg.method_27661().method_10852(class_2561.method_43470("  [+ Hinzufügen]").method_27694((s) -> {
                  return s.method_10977(class_124.field_1060).method_10982(true).method_10958(new class_2558.class_10609("/vexowp add " + id)).method_10949(new class_2568.class_10613(class_2561.method_43470("Wegpunkt auf deine Karte übernehmen")));
               }));
            }

            AutoGG.onChat(plain);
            int count = 1;
            // a repeat of the newest message replaces it, together with its wrapped visible lines
            if (!this.field_2061.isEmpty() && ChatTweaks.sameAsLast(plain, ((class_303)this.field_2061.get(0)).comp_893().getString())) {
               class_303 old = (class_303)this.field_2061.remove(0);
               if (!this.field_2064.isEmpty() && ((class_303.class_7590)this.field_2064.get(0)).comp_895() == old.comp_892()) {
                  // Removes the first visible line, then keeps removing until a line flagged by
                  // comp_898 is at the front. That flagged line stays.
                  for(this.field_2064.remove(0); !this.field_2064.isEmpty() && !((class_303.class_7590)this.field_2064.get(0)).comp_898(); this.field_2064.remove(0)) {
                  }
               }

               // A repeat continues the count. With lastCount 2, the third identical message gets
               // count 3.
               count = ChatTweaks.lastCount() + 1;
            }

            class_2561 out = ChatTweaks.decorate(msg, plain, count);
            // Censoring rebuilds the message from plain text with out's own style only. Per-part
            // styling and the add button are lost whenever censor returns non-null.
            String censored = Censor.censor(out.getString());
            if (censored != null) {
               out = class_2561.method_43470(censored).method_10862(out.method_10866());
            }

            ChatTabs.record((class_338)(Object)this, out, plain, count);
            return out;
         } catch (RuntimeException e) {
            return msg;
         }
      }
   }

   // Replaces the 100-entry limit in both trimming methods with the configured history size.
   @ModifyConstant(
      method = {"method_1815", "method_58744(Lnet/minecraft/class_303;)V"},
      constant = {@Constant(
   intValue = 100
)},
      require = 0
   )
   private int vexo$history(int vanilla) {
      return ChatTweaks.historySize(vanilla);
   }
}
