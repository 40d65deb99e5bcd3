package net.minecraft;

/** BipedEntityRenderState (with the living-entity state it builds on): pose flags, body yaw, worn items. */
public class class_10034 extends class_10017 {
    /** bodyYaw */
    public float field_53446;
    /** isGliding */
    public boolean field_53411;
    /** isSwimming */
    public boolean field_53412;
    /** equippedHeadStack */
    public class_1799 field_55309 = class_1799.field_8037;
    /** equippedChestStack */
    public class_1799 field_53418 = class_1799.field_8037;
    /** equippedLegsStack */
    public class_1799 field_53419 = class_1799.field_8037;
    /** equippedFeetStack */
    public class_1799 field_53420 = class_1799.field_8037;
}
