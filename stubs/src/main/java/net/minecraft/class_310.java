package net.minecraft;

public class class_310 {
    public class_638 field_1687;
    public class_315 field_1690;
    public java.io.File field_1697;
    public class_702 field_1713;
    public class_746 field_1724;
    public boolean field_1730;
    public int field_1752;
    public class_437 field_1755;
    public class_636 field_1761;
    public class_239 field_1765;
    public class_327 field_1772;
    public class_757 field_1773;
    public class_309 field_1774;
    public class_3300 method_1478() { return null; }
    public java.nio.file.Path method_1479() { return null; }
    public class_1144 method_1483() { return null; }
    public boolean method_1493() { return false; }
    public static boolean method_1498() { return false; }
    public void method_1507(class_437 p0) { }
    public class_3283 method_1520() { return null; }
    public java.util.concurrent.CompletableFuture method_1521() { return null; }
    public class_276 method_1522() { return null; }
    public class_1060 method_1531() { return null; }
    public boolean method_1542() { return false; }
    public class_320 method_1548() { return null; }
    public static class_310 method_1551() { return null; }
    public class_642 method_1558() { return null; }
    public class_1297 method_1560() { return null; }
    public class_634 method_1562() { return null; }
    public boolean method_1569() { return false; }
    public class_1132 method_1576() { return null; }
    public void method_1592() { }
    public class_1041 method_22683() { return null; }
    public int method_47599() { return 0; }
    public class_9779 method_61966() { return null; }
}
