package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** ParticleManager: the living particles; nothing is drawn. It keeps at most 16384. */
public class class_702 {
    private final List<class_703> particles = new ArrayList<>();

    /** addParticle */
    public class_703 method_3056(class_2394 effect, double x, double y, double z, double velocityX, double velocityY,
            double velocityZ) {
        // A particle is always made here, where the game's addParticle builds it through the
        // effect type's factory and gives null when there is none.
        class_703 particle = new class_703(effect, x, y, z, velocityX, velocityY, velocityZ);
        if (particles.size() >= 16384) particles.remove(0);
        particles.add(particle);
        return particle;
    }

    /** the living particles, oldest first */
    public List<class_703> standinParticles() { return Collections.unmodifiableList(particles); }

    /** one game tick: moves the particles and drops the dead ones */
    public void standinTick() {
        for (class_703 particle : particles) particle.method_3070();
        particles.removeIf(particle -> !particle.method_3086());
    }
}
