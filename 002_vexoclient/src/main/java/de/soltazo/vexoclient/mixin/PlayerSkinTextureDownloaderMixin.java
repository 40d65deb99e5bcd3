package de.soltazo.vexoclient.mixin;

import de.soltazo.vexoclient.module.SkinLayers3D;

import java.nio.file.Path;

import net.minecraft.class_10538;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Records which file a skin texture id is downloaded to, for SkinLayers3D. require = 0: a
 * missing hook only loses the feature.
 */
@Mixin(class_10538.class)
public abstract class PlayerSkinTextureDownloaderMixin {

    @Inject(method = "method_65861(Lnet/minecraft/class_2960;Ljava/nio/file/Path;Ljava/lang/String;Z)Ljava/util/concurrent/CompletableFuture;",
            at = @At("HEAD"), require = 0)
    private void vexo$rememberFile(class_2960 id, Path file, String url, boolean remapAlpha,
                                   CallbackInfoReturnable<?> cir) {
        // Recorded at HEAD, before the download starts, so the mapping exists even if the download
        // fails or has not finished.
        SkinLayers3D.rememberFile(id, file);
    }
}
