package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** ClientWorld: the world the client shows; a flat stand-in world that the host ticks. */
public class class_638 extends class_1937 {
    private final class_2802 chunkManager = new class_2802(this);
    /**
     * The spawn is fixed here at 0, ground + 1, 0; in the game the client world gets its spawn
     * position from the server.
     */
    private final class_2338 spawn = new class_2338(0, GROUND_Y + 1, 0);

    /** a new flat world with its spawn on the ground at 0, 0 */
    public class_638(class_310 client) {
        super(true);
    }

    /** the client's world of another dimension of the same server, as the game makes one when the player changes dimension */
    public class_638(class_638 sameServer, String dimension) {
        super(sameServer, dimension, true);
    }

    /** getSpawnPos */
    public class_2338 method_43126() { return spawn; }

    /** getLevelProperties */
    @Override
    public class_5271 method_28104() { return storage.properties; }

    /** getChunkManager */
    public class_2802 method_2935() { return chunkManager; }

    /** getEntities */
    public Iterable<class_1297> method_18112() { return new ArrayList<>(storage.entities.values()); }

    /** getPlayers */
    @Override
    public List<class_742> method_18456() {
        List<class_742> list = new ArrayList<>();
        for (class_1297 e : storage.entities.values()) if (e instanceof class_742 p) list.add(p);
        return list;
    }

    /** addEntity */
    public void method_53875(class_1297 entity) { method_8649(entity); }

    /** removeEntity */
    public void method_2945(int id, class_1297.class_5529 reason) {
        class_1297 e = storage.entities.remove(id);
        if (e != null) e.method_5650(reason);
    }

    /**
     * One game tick of the world (the host calls it each tick): time goes on, every entity but the local player
     * ticks (the host ticks that one), removed entities leave.
     */
    public void standinTick() {
        storage.properties.tick();
        for (class_1297 e : new ArrayList<>(storage.entities.values())) {
            if (!e.method_31481() && !(e instanceof class_746)) e.method_5773();
        }
        storage.entities.values().removeIf(class_1297::method_31481);
    }

    /** ClientWorld.Properties: time, weather and difficulty of the client world */
    public static class class_5271 implements class_5217 {
        private long time, timeOfDay = 1000;
        /**
         * Thundering and hardcore have no setters here and stay false, where the game's client
         * world takes them from the server.
         */
        private boolean raining, thundering, hardcore;

        /** setTimeOfDay */
        public void method_165(long timeOfDay) { this.timeOfDay = timeOfDay; }
        /** setRaining */
        public void method_157(boolean raining) { this.raining = raining; }

        @Override public long method_188() { return time; }
        @Override public long method_217() { return timeOfDay; }
        @Override public boolean method_156() { return raining; }
        @Override public boolean method_203() { return thundering; }
        @Override public boolean method_152() { return hardcore; }

        void tick() {
            time++;
            timeOfDay++;
        }
    }
}
