package net.minecraft;

/** EntityStatusS2CPacket: the server tells of an event of an entity (3 death, 35 totem, 30 shield disabled, ...). */
public class class_2663 implements class_2596 {
    private final int entityId;
    private final byte status;

    public class_2663(class_1297 entity, byte status) {
        this.entityId = entity.method_5628();
        this.status = status;
    }

    /** getEntity */
    public class_1297 method_11469(class_1937 world) { return world.method_8469(entityId); }
    /** getStatus */
    public byte method_11470() { return status; }
}
