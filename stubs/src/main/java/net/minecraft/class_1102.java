package net.minecraft;

/** AbstractSoundInstance: a sound instance with plain fields subclasses set. */
public abstract class class_1102 implements class_1113 {
    /** category */
    protected final class_3419 field_5447;
    /** id */
    protected final class_2960 field_5448;
    /** volume */
    protected float field_5442 = 1f;
    /** pitch */
    protected float field_5441 = 1f;
    /** x */
    protected double field_5439;
    /** y */
    protected double field_5450;
    /** z */
    protected double field_5449;
    /** repeat */
    protected boolean field_5446;
    /** repeatDelay */
    protected int field_5451;
    /** attenuationType */
    protected class_1113.class_1114 field_5440 = class_1113.class_1114.field_5476;
    /** relative: positioned relative to the listener */
    protected boolean field_18936;
    /** random */
    protected final class_5819 field_38800;

    protected class_1102(class_2960 id, class_3419 category, class_5819 random) {
        this.field_5448 = id;
        this.field_5447 = category;
        this.field_38800 = random;
    }

    @Override public class_2960 method_4775() { return field_5448; }
    @Override public class_3419 method_4774() { return field_5447; }
    /**
     * These give the fields as set; the game's multiplies volume and pitch by those of the chosen
     * sound.
     */
    @Override public float method_4781() { return field_5442; }
    @Override public float method_4782() { return field_5441; }
    @Override public double method_4784() { return field_5439; }
    @Override public double method_4779() { return field_5450; }
    @Override public double method_4778() { return field_5449; }

    /** isRepeatable */
    public boolean method_4786() { return field_5446; }
}
