package net.minecraft;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

/** PlayerSkinTextureDownloader: downloads skins (the stand-in downloads none). */
public class class_10538 {
    /** downloadAndRegisterTexture: the stand-in fetches nothing and answers with the id at once */
    public CompletableFuture<class_2960> method_65861(class_2960 id, Path file, String url, boolean remapAlpha) {
        return CompletableFuture.completedFuture(id);
    }
}
