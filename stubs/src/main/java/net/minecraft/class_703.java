package net.minecraft;

/** Particle: one particle; it moves by its velocity each tick and dies after its lifetime (20 ticks here). */
public class class_703 {
    private final class_2394 effect;
    private double x, y, z;
    private final double velocityX, velocityY, velocityZ;
    private int age;
    /** maxAge */
    protected int field_3847 = 20;

    public class_703(class_2394 effect, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        this.effect = effect;
        this.x = x;
        this.y = y;
        this.z = z;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.velocityZ = velocityZ;
    }

    /** tick */
    public void method_3070() {
        // The velocity stays fixed here; the game's Particle tick also pulls by gravity, slows by
        // its velocity multiplier and collides with blocks.
        x += velocityX;
        y += velocityY;
        z += velocityZ;
        age++;
    }

    /** isAlive */
    public boolean method_3086() { return age < field_3847; }

    /** the effect the particle was added with */
    public class_2394 standinEffect() { return effect; }

    @Override
    public String toString() { return effect + " at " + x + ", " + y + ", " + z; }
}
