package net.minecraft;

/** HungerManager: food level, saturation and exhaustion; a full bar heals, an empty one hurts. */
public class class_1702 {
    private int foodLevel = 20;
    private float saturation = 5.0F, exhaustion;
    private int timer;

    /** getFoodLevel */
    public int method_7586() { return foodLevel; }
    /** setFoodLevel */
    public void method_7580(int food) { foodLevel = Math.max(0, Math.min(20, food)); }
    /** getSaturationLevel */
    public float method_7589() { return saturation; }
    /** isNotFull */
    public boolean method_7587() { return foodLevel < 20; }

    /** addExhaustion */
    public void method_7583(float amount) { exhaustion = Math.min(exhaustion + amount, 40.0F); }

    /** eat: food points and saturation (nutrition * saturation modifier * 2, at most the food level) */
    public void method_7585(int nutrition, float saturationModifier) {
        foodLevel = Math.min(foodLevel + nutrition, 20);
        saturation = Math.min(saturation + nutrition * saturationModifier * 2.0F, foodLevel);
    }

    /** update: once a tick; exhaustion eats saturation then food, a full bar heals every 4 s, an empty one hurts */
    public void method_7588(class_1657 player) {
        if (exhaustion > 4.0F) {
            exhaustion -= 4.0F;
            if (saturation > 0) saturation = Math.max(saturation - 1.0F, 0);
            else foodLevel = Math.max(foodLevel - 1, 0);
        }
        // The game also heals every 10 ticks on a full bar with saturation left, and obeys the
        // naturalRegeneration game rule; this stub has only the 80-tick heal.
        if (foodLevel >= 18 && player.method_6032() > 0 && player.method_6032() < player.method_6063()) {
            if (++timer >= 80) {
                player.method_6025(1.0F);
                method_7583(6.0F);
                timer = 0;
            }
        } else if (foodLevel <= 0) {
            if (++timer >= 80) {
                if (player.method_6032() > 1.0F) player.standinDamage(1.0F);
                timer = 0;
            }
        } else {
            timer = 0;
        }
    }
}
