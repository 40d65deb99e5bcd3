package net.minecraft;

/** ServerInfo: a server entry with its name and address. */
public class class_642 {
    /** name */
    public String field_3752;
    /** address */
    public String field_3761;
    private final class_642.class_8678 type;

    public class_642(String name, String address, class_642.class_8678 type) {
        this.field_3752 = name;
        this.field_3761 = address;
        this.type = type;
    }

    /** ServerType */
    public enum class_8678 {
        /** OTHER: a server from the list or typed in */
        field_45611
    }
}
