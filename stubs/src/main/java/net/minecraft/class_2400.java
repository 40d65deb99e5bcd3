package net.minecraft;

/** SimpleParticleType: a particle type without parameters, itself the effect. */
public class class_2400 implements class_2394 {
    private final String name;

    /**
     * Takes only a name, where Minecraft's constructor takes an alwaysShow flag.
     */
    public class_2400(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return "minecraft:" + name; }
}
