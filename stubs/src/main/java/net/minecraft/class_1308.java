package net.minecraft;

/** MobEntity: a creature; the stand-in's mobs stand where they are put (no AI). */
public class class_1308 extends class_1309 {
    private boolean aiDisabled, persistent;

    public class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
    }

    /** setAiDisabled */
    public void method_5977(boolean aiDisabled) { this.aiDisabled = aiDisabled; }
    /** setPersistent */
    public void method_5971() { persistent = true; }
}
