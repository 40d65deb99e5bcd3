// Stand-in for Minecraft's blaze3d RenderPipeline: names how something is drawn; the Java2D
// draw context of the stand-in needs nothing more than the name.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
