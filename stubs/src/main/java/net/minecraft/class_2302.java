package net.minecraft;

/** CropBlock: a crop that grows by its age property */
public class class_2302 extends class_2248 {
    class_2302(float hardness, class_2769<?>... properties) {
        super(hardness, properties);
    }

    /** isMature: at the highest age */
    public boolean method_9825(class_2680 state) {
        // Finds age by name; the game uses getAgeProperty().
        for (class_2769<?> p : state.method_28501()) {
            if (p.method_11899().equals("age") && p instanceof class_2758 age) {
                return state.method_11654(age) >= age.method_11898().get(age.method_11898().size() - 1);
            }
        }
        return false;
    }
}
