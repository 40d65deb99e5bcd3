package net.minecraft;

/** KeyboardInput: the movement input read each tick from the movement key bindings of the options. */
public class class_743 extends class_744 {
    private final class_315 options;

    public class_743(class_315 options) {
        this.options = options;
    }

    /** tick: reads forward, back, left, right, jump, sneak and sprint */
    @Override
    public void method_3129() {
        boolean f = pressed(options.field_1894), b = pressed(options.field_1881), l = pressed(options.field_1913), r = pressed(options.field_1849);
        field_54155 = new class_10185(f, b, l, r, pressed(options.field_1903), pressed(options.field_1832), pressed(options.field_1867));
        float x = (l ? 1 : 0) - (r ? 1 : 0), y = (f ? 1 : 0) - (b ? 1 : 0);
        float len = (float) Math.sqrt(x * x + y * y);
        field_55868 = len > 1 ? new class_241(x / len, y / len) : new class_241(x, y);
    }

    private static boolean pressed(class_304 key) { return key != null && key.method_1434(); }
}
