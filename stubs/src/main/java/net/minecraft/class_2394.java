package net.minecraft;

/** ParticleEffect: a particle type with its parameters, as passed to addParticle. */
public interface class_2394 {
}
