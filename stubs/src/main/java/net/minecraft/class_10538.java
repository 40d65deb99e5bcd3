package net.minecraft;

/** PlayerSkinTextureDownloader: downloads skins (the stand-in downloads none). */
public class class_10538 {
}
