package de.soltazo.vexoclient.mixin;

import de.soltazo.vexoclient.cosmetics.CosmeticsManager;
import de.soltazo.vexoclient.module.CustomEmotes;
import de.soltazo.vexoclient.module.Emotes;
import de.soltazo.vexoclient.social.RemoteEmotes;

import java.util.UUID;

import net.minecraft.class_10034;
import net.minecraft.class_10055;
import net.minecraft.class_572;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin({class_572.class})
public abstract class BipedEntityModelMixin {
   // Runs after the model sets its pose, so an emote pose overrides it. A local emote for the
   // player wins over any remote one.
   @Inject(
      method = {"method_17087(Lnet/minecraft/class_10034;)V"},
      at = {@At("RETURN")},
      require = 0
   )
   private void vexo$emote(class_10034 state, CallbackInfo ci) {
      if (state instanceof class_10055) {
         class_10055 player = (class_10055)state;
         if (Emotes.activeFor(player.field_53528)) {
            Emotes.applyPose((class_572)(Object)this);
         } else {
            UUID uid = CosmeticsManager.uuidOf(player.field_53528);
            RemoteEmotes.Remote r = RemoteEmotes.get(uid);
            if (r != null) {
               // Emote id 50 carries a custom emote looked up by uuid. Every other id passes null.
               Emotes.applyRemote((class_572)(Object)this, r.emote(), r.elapsed(), r.emote() == 50 ? CustomEmotes.remote(uid, r.custom()) : null);
            }
         }
      }
   }
}
