package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

/** RenderPipelines: the pipelines GUI drawing names. */
public final class class_10799 {
    /** GUI_TEXTURED */
    public static final RenderPipeline field_56883 = new RenderPipeline("gui_textured");

    private class_10799() {
    }
}
