package net.minecraft;

/**
 * Properties: the block-state properties. The public ones are those 002 names; the package-private ones
 * (yarn names) are what the stand-in's blocks also carry.
 */
public final class class_2741 {
    private class_2741() {}

    private static final class_2350 D = class_2350.field_11033, U = class_2350.field_11036, N = class_2350.field_11043,
            S = class_2350.field_11035, W = class_2350.field_11039, E = class_2350.field_11034;

    /** HORIZONTAL_FACING */
    public static final class_2754<class_2350> field_12481 = new class_2754<>("facing", class_2350.class, N, E, S, W);
    /** BED_PART */
    public static final class_2754<class_2742> field_12483 = new class_2754<>("part", class_2742.class);
    /** POWERED */
    public static final class_2746 field_12484 = new class_2746("powered");
    /** SLAB_TYPE */
    public static final class_2754<class_2771> field_12485 = new class_2754<>("type", class_2771.class);
    /** AXIS */
    public static final class_2754<class_2350.class_2351> field_12496 = new class_2754<>("axis", class_2350.class_2351.class);
    /** WATERLOGGED */
    public static final class_2746 field_12508 = new class_2746("waterlogged");
    /** EGGS */
    public static final class_2758 field_12509 = new class_2758("eggs", 1, 4);
    /** POWER */
    public static final class_2758 field_12511 = new class_2758("power", 0, 15);
    /** BLOCK_HALF */
    public static final class_2754<BlockHalf> field_12518 = new class_2754<>("half", BlockHalf.class);
    /** DOOR_HINGE */
    public static final class_2754<DoorHinge> field_12520 = new class_2754<>("hinge", DoorHinge.class);
    /** TRIGGERED */
    public static final class_2746 field_12522 = new class_2746("triggered");
    /** FACING */
    public static final class_2754<class_2350> field_12525 = new class_2754<>("facing", class_2350.class, N, E, S, W, U, D);
    /** HORIZONTAL_AXIS */
    public static final class_2754<class_2350.class_2351> field_12529 = new class_2754<>("axis", class_2350.class_2351.class,
            class_2350.class_2351.field_11048, class_2350.class_2351.field_11051);
    /** ROTATION */
    public static final class_2758 field_12532 = new class_2758("rotation", 0, 15);
    /** DOUBLE_BLOCK_HALF */
    public static final class_2754<class_2756> field_12533 = new class_2754<>("half", class_2756.class);
    /** LAYERS */
    public static final class_2758 field_12536 = new class_2758("layers", 1, 8);
    /** PICKLES */
    public static final class_2758 field_12543 = new class_2758("pickles", 1, 4);
    /** HOPPER_FACING */
    public static final class_2754<class_2350> field_12545 = new class_2754<>("facing", class_2350.class, D, N, S, W, E);
    /** LIT */
    public static final class_2746 field_12548 = new class_2746("lit");
    /** EXTENDED */
    public static final class_2746 field_12552 = new class_2746("extended");
    /** BLOCK_FACE */
    public static final class_2754<class_2738> field_12555 = new class_2754<>("face", class_2738.class);
    /** HANGING */
    public static final class_2746 field_16561 = new class_2746("hanging");
    /** ATTACHMENT (of a bell) */
    public static final class_2754<Attachment> field_17104 = new class_2754<>("attachment", Attachment.class);
    /** ORIENTATION (of a jigsaw or crafter) */
    public static final class_2754<Orientation> field_23333 = new class_2754<>("orientation", Orientation.class);
    /** CANDLES */
    public static final class_2758 field_27220 = new class_2758("candles", 1, 4);
    /** VERTICAL_DIRECTION */
    public static final class_2754<class_2350> field_28062 = new class_2754<>("vertical_direction", class_2350.class, U, D);
    /** FLOWER_AMOUNT */
    public static final class_2758 field_42835 = new class_2758("flower_amount", 1, 4);
    /** SEGMENT_AMOUNT */
    public static final class_2758 field_55829 = new class_2758("segment_amount", 1, 4);

    static final class_2758 AGE_1 = new class_2758("age", 0, 1);
    static final class_2758 AGE_2 = new class_2758("age", 0, 2);
    static final class_2758 AGE_3 = new class_2758("age", 0, 3);
    static final class_2758 AGE_4 = new class_2758("age", 0, 4);
    static final class_2758 AGE_7 = new class_2758("age", 0, 7);
    static final class_2758 AGE_15 = new class_2758("age", 0, 15);
    static final class_2758 AGE_25 = new class_2758("age", 0, 25);
    static final class_2758 BITES = new class_2758("bites", 0, 6);
    static final class_2758 DELAY = new class_2758("delay", 1, 4);
    static final class_2758 NOTE = new class_2758("note", 0, 24);
    static final class_2758 HONEY_LEVEL = new class_2758("honey_level", 0, 5);
    static final class_2758 MOISTURE = new class_2758("moisture", 0, 7);
    static final class_2758 LEVEL_3 = new class_2758("level", 1, 3);
    static final class_2758 LEVEL_8 = new class_2758("level", 0, 8);
    static final class_2758 LEVEL_15 = new class_2758("level", 0, 15);
    static final class_2758 CHARGES = new class_2758("charges", 0, 4);
    static final class_2758 DISTANCE_0_7 = new class_2758("distance", 0, 7);
    static final class_2746 LOCKED = new class_2746("locked");
    static final class_2746 ENABLED = new class_2746("enabled");
    static final class_2746 OPEN = new class_2746("open");
    static final class_2746 HAS_BOOK = new class_2746("has_book");
    static final class_2746 HAS_RECORD = new class_2746("has_record");
    static final class_2746 SNOWY = new class_2746("snowy");
    static final class_2746 EYE = new class_2746("eye");
    static final class_2754<Instrument> INSTRUMENT = new class_2754<>("instrument", Instrument.class);
    static final class_2754<ComparatorMode> COMPARATOR_MODE = new class_2754<>("mode", ComparatorMode.class);

    /** BlockHalf: top or bottom half (stairs, trapdoors); no stand-in block has it. */
    public enum BlockHalf implements class_3542 {
        TOP, BOTTOM;
        @Override public String method_15434() { return name().toLowerCase(java.util.Locale.ROOT); }
        @Override public String toString() { return method_15434(); }
    }

    /** DoorHinge: the side a door hangs on; no stand-in block has it. */
    public enum DoorHinge implements class_3542 {
        LEFT, RIGHT;
        @Override public String method_15434() { return name().toLowerCase(java.util.Locale.ROOT); }
        @Override public String toString() { return method_15434(); }
    }

    /** Attachment: how a bell hangs; no stand-in block has it. */
    public enum Attachment implements class_3542 {
        FLOOR, CEILING, SINGLE_WALL, DOUBLE_WALL;
        @Override public String method_15434() { return name().toLowerCase(java.util.Locale.ROOT); }
        @Override public String toString() { return method_15434(); }
    }

    /** Orientation: front and top direction of a jigsaw or crafter; no stand-in block has it. */
    public enum Orientation implements class_3542 {
        DOWN_EAST, DOWN_NORTH, DOWN_SOUTH, DOWN_WEST, UP_EAST, UP_NORTH, UP_SOUTH, UP_WEST,
        WEST_UP, EAST_UP, NORTH_UP, SOUTH_UP;
        @Override public String method_15434() { return name().toLowerCase(java.util.Locale.ROOT); }
        @Override public String toString() { return method_15434(); }
    }

    /** NoteBlockInstrument */
    enum Instrument implements class_3542 {
        /**
         * The mob-head instruments, such as ZOMBIE, SKELETON and CUSTOM_HEAD, are not among these
         * values, unlike Minecraft's NoteBlockInstrument.
         */
        HARP, BASEDRUM, SNARE, HAT, BASS, FLUTE, BELL, GUITAR, CHIME, XYLOPHONE, IRON_XYLOPHONE, COW_BELL,
        DIDGERIDOO, BIT, BANJO, PLING;
        @Override public String method_15434() { return name().toLowerCase(java.util.Locale.ROOT); }
        @Override public String toString() { return method_15434(); }
    }

    /** ComparatorMode */
    enum ComparatorMode implements class_3542 {
        COMPARE, SUBTRACT;
        @Override public String method_15434() { return name().toLowerCase(java.util.Locale.ROOT); }
        @Override public String toString() { return method_15434(); }
    }
}
