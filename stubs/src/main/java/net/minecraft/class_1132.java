package net.minecraft;

/** IntegratedServer: the single-player server; a plain object over the client's world that can be opened to LAN. */
public class class_1132 {
    private final class_3218 world;
    private final java.util.Map<String, class_3218> worlds = new java.util.HashMap<>();
    private final String levelName;
    private int lanPort = -1;

    public class_1132(class_638 world, String levelName) {
        this.world = new class_3218(world);
        worlds.put("overworld", this.world);
        this.levelName = levelName;
    }

    /** getWorld: the world of the overworld, the Nether or the End; null for other keys */
    public class_3218 method_3847(class_5321<class_1937> key) {
        class_2960 id = key.method_29177();
        if (!id.method_12836().equals("minecraft") || !class_1937.DIMENSIONS.contains(id.method_12832())) return null;
        return worlds.computeIfAbsent(id.method_12832(), d -> new class_3218(world, d));
    }

    /** getSaveProperties */
    public class_5219 method_27728() {
        return new class_5219() {
            @Override public String method_150() { return levelName; }
            @Override public boolean method_152() { return false; }
        };
    }

    /** openToLan: the port is kept; no connection is really offered */
    public boolean method_3763(class_1934 gameMode, boolean cheats, int port) {
        lanPort = port;
        return true;
    }

    /** isRemote: opened to LAN */
    public boolean method_3860() { return lanPort >= 0; }

    /** getServerPort */
    public int method_3756() { return lanPort; }

    /** execute: runs the task at once (the stand-in has no server thread) */
    public void execute(Runnable task) { task.run(); }
}
