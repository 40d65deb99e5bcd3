package net.minecraft;

/** Click: where the mouse was pressed or released, and which button. */
public record class_11909(double comp_4798, double comp_4799, int button) {
    /** button */
    public int method_74245() { return button; }
}
