package net.minecraft;

/** ClientPlayPacketListener: what the client does with the server's packets during play. */
public interface class_2602 {
    /** onEntityStatus */
    void method_11148(class_2663 packet);

    /** onEntityDamage */
    void method_49034(class_8143 packet);
}
