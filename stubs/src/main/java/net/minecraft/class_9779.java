package net.minecraft;

/** RenderTickCounter: how far the current frame is between two ticks. */
public final class class_9779 {
    /**
     * method_60637 ignores its argument, but Minecraft's result can differ with it while ticking
     * is frozen.
     */
    private float progress;

    public void standinSet(float progress) { this.progress = progress; }

    /** getTickProgress */
    public float method_60637(boolean ignoreFreeze) { return progress; }
}
