/*
 * Every query is answered from the shared maps plus the flat ground. Block changes run no
 * neighbour updates or block callbacks. Light, heights and biomes are worked out on each call, not
 * kept by the game's chunk and lighting systems.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * World: blocks in a map over a flat ground (bedrock at y -64, two dirt, grass at -61, air above; netherrack in the
 * Nether, end stone in the End), block entities, entities, time and weather. The client world and the integrated
 * server's world of a dimension share one such storage; a server's dimensions share the time.
 */
public class class_1937 {
    /** the lowest and the highest block y */
    static final int BOTTOM = -64, TOP = 319;
    /** the y of the grass layer */
    public static final int GROUND_Y = -61;

    /** the dimensions of a server */
    static final List<String> DIMENSIONS = List.of("overworld", "the_nether", "the_end");

    /** what the client world and the server world share */
    static final class Storage {
        /** the dimension's id path: overworld, the_nether or the_end */
        final String dimension;
        /** the storages of the server's dimensions, shared by all of them */
        final Map<String, Storage> dimensions;
        final Map<Long, class_2680> blocks = new HashMap<>();
        final Map<Long, Integer> columnTop = new HashMap<>();
        /** the set blocks that give light, by their luminance */
        final Map<Long, Integer> emitters = new HashMap<>();
        final Map<Long, class_2586> blockEntities = new HashMap<>();
        final Map<Integer, class_1297> entities = new LinkedHashMap<>();
        final class_638.class_5271 properties;
        final class_5455 registries = class_5455.standinInstance();
        final java.util.Random random = new java.util.Random();
        float rain, thunder;

        /** the overworld of a new server */
        Storage() {
            this("overworld", new HashMap<>(), new class_638.class_5271());
        }

        private Storage(String dimension, Map<String, Storage> dimensions, class_638.class_5271 properties) {
            this.dimension = dimension;
            this.dimensions = dimensions;
            this.properties = properties;
            dimensions.put(dimension, this);
        }

        /** the storage of a dimension of the same server, made on the first visit */
        Storage dimension(String id) {
            Storage s = dimensions.get(id);
            return s != null ? s : new Storage(id, dimensions, properties);
        }
    }

    final Storage storage;
    private final boolean client;

    protected class_1937(boolean client) {
        this(new Storage(), client);
    }

    /** a view of another world's storage (the integrated server's world) */
    protected class_1937(class_1937 shared, boolean client) {
        this(shared.storage, client);
    }

    /** a view of a dimension of the same server as another world */
    protected class_1937(class_1937 sameServer, String dimension, boolean client) {
        this(sameServer.storage.dimension(dimension), client);
    }

    private class_1937(Storage storage, boolean client) {
        this.storage = storage;
        this.client = client;
    }

    /** isClient */
    public boolean method_8608() { return client; }

    /** getRegistryKey: minecraft:overworld, minecraft:the_nether or minecraft:the_end */
    public class_5321<class_1937> method_27983() {
        return class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", storage.dimension));
    }

    /** getDimension: the overworld's (sky light, no ceiling), the Nether's (a ceiling, no sky light) or the End's */
    public class_2874 method_8597() {
        return switch (storage.dimension) {
            case "the_nether" -> class_2874.NETHER;
            case "the_end" -> class_2874.END;
            default -> class_2874.OVERWORLD;
        };
    }

    /** getRegistryManager */
    public class_5455 method_30349() { return storage.registries; }

    /** getLevelProperties */
    public class_5217 method_28104() { return storage.properties; }

    /** getTickManager: always 20 ticks a second */
    public class_8921 method_54719() { return class_8921.NORMAL; }

    // ---- blocks ----

    /** getBottomY */
    public int method_31607() { return BOTTOM; }
    /** getTopYInclusive */
    public int method_31600() { return TOP; }
    /** isOutOfHeightLimit */
    public boolean method_31606(class_2338 pos) { return pos.method_10264() < BOTTOM || pos.method_10264() > TOP; }
    /** isInBuildLimit */
    public boolean method_24794(class_2338 pos) { return !method_31606(pos) && Math.abs(pos.method_10263()) < 30000000 && Math.abs(pos.method_10260()) < 30000000; }

    /** getBlockState */
    public class_2680 method_8320(class_2338 pos) {
        // Above or below the height limit this gives plain air, where the game gives void air.
        if (method_31606(pos)) return class_2246.field_10124.method_9564();
        class_2680 st = storage.blocks.get(pos.method_10063());
        return st != null ? st : ground(pos.method_10264());
    }

    /** the flat ground's block at a height */
    private class_2680 ground(int y) {
        class_2248 b = y > GROUND_Y ? class_2246.field_10124 : switch (storage.dimension) {
            case "the_nether" -> y == BOTTOM ? class_2246.field_9987 : class_2246.field_10515;
            case "the_end" -> class_2246.field_10471;
            default -> y == BOTTOM ? class_2246.field_9987 : y < GROUND_Y ? class_2246.field_10566 : class_2246.field_10219;
        };
        return b.method_9564();
    }

    /** getFluidState */
    public class_3610 method_8316(class_2338 pos) { return method_8320(pos).method_26227(); }

    /** setBlockState: stores the state, replaces the block entity when the block changes; false if nothing changed */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // The flags are never read, so no neighbour or client updates follow, whatever value is
        // passed.
        if (method_31606(pos)) return false;
        class_2680 old = method_8320(pos);
        if (old == state) return false;
        long key = pos.method_10063();
        storage.blocks.put(key, state);
        long col = class_2338.method_10064(pos.method_10263(), 0, pos.method_10260());
        storage.columnTop.merge(col, pos.method_10264(), Math::max);
        if (state.method_26213() > 0) storage.emitters.put(key, state.method_26213());
        else storage.emitters.remove(key);
        if (old.method_26204() != state.method_26204()) {
            storage.blockEntities.remove(key);
            class_2586 be = class_2586.standinCreate(pos.method_10062(), state);
            if (be != null) storage.blockEntities.put(key, be);
        }
        return true;
    }

    /** breakBlock: air in its place; with drop, what the block drops falls out; a container's contents fall out either way */
    public boolean method_22352(class_2338 pos, boolean drop) {
        class_2680 st = method_8320(pos);
        if (st.method_26215()) return false;
        class_2586 be = method_8321(pos);
        if (drop) {
            class_1799 loot = st.method_26204().standinLoot(be, storage.random);
            if (!loot.method_7960()) standinDrop(pos, loot);
        }
        if (be instanceof class_2624 inv && inv.standinSpills()) {
            for (int i = 0; i < inv.method_5439(); i++) {
                if (!inv.method_5438(i).method_7960()) standinDrop(pos, inv.method_5438(i).method_7972());
            }
        }
        // The block always becomes air, where the game puts in the broken block's fluid, such as
        // water for a waterlogged block.
        return method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    /** an item entity with the stack at the block's centre */
    public void standinDrop(class_2338 pos, class_1799 stack) {
        method_8649(new class_1542(this, pos.method_10263() + 0.5, pos.method_10264() + 0.25, pos.method_10260() + 0.5, stack));
    }

    /** getBlockEntity */
    public class_2586 method_8321(class_2338 pos) { return storage.blockEntities.get(pos.method_10063()); }

    /** canPlace: no entity's box is in the way of the state's collision shape there */
    public boolean method_8628(class_2680 state, class_2338 pos, class_3726 context) {
        // The collision shape is fetched without the context, so shapes that depend on it are not
        // seen, unlike the game, which passes the context on.
        class_265 shape = state.method_26220(this, pos);
        if (shape == null) shape = state.method_26215() ? class_259.method_1073() : class_259.method_1077();
        for (class_238 b : shape.method_1090()) {
            class_238 at = b.method_989(pos.method_10263(), pos.method_10264(), pos.method_10260());
            for (class_1297 e : storage.entities.values()) {
                if (!e.method_31481() && !e.method_7325() && !(e instanceof class_1542) && e.method_5829().method_994(at)) return false;
            }
        }
        return true;
    }

    /** getTopY(heightmap, x, z): one above the highest block that is not air */
    public int method_8624(class_2902.class_2903 heightmap, int x, int z) {
        // The heightmap type is ignored: every kind counts any block that is not air, fluids
        // included, as the game does only for its world-surface heightmap.
        Integer stored = storage.columnTop.get(class_2338.method_10064(x, 0, z));
        class_2338.class_2339 p = new class_2338.class_2339(x, Math.max(GROUND_Y, stored == null ? BOTTOM : stored), z);
        for (; p.method_10264() >= BOTTOM; p.method_10100(0, -1, 0)) {
            if (!method_8320(p).method_26215()) return p.method_10264() + 1;
        }
        return BOTTOM;
    }

    // ---- chunks: every chunk within 16 of a player (or of the spawn when nobody is there) counts as loaded ----

    /** isChunkLoaded */
    public boolean method_8393(int chunkX, int chunkZ) {
        List<? extends class_1657> players = method_18456();
        if (players.isEmpty()) return Math.abs(chunkX) <= 16 && Math.abs(chunkZ) <= 16;
        for (class_1657 p : players) {
            if (Math.abs(chunkX - (p.method_31477() >> 4)) <= 16 && Math.abs(chunkZ - (p.method_31479() >> 4)) <= 16) return true;
        }
        return false;
    }

    /** isPosLoaded */
    public boolean method_8477(class_2338 pos) { return method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4); }

    /** getChunk */
    public class_2818 method_8497(int chunkX, int chunkZ) { return new class_2818(this, chunkX, chunkZ); }

    // ---- light ----

    /** getLightLevel(type, pos): sky light 15 under open sky, else 0; block light from nearby glowing blocks */
    public int method_8314(class_1944 type, class_2338 pos) {
        if (type == class_1944.field_9284) {
            if (!method_8597().comp_642()) return 0;
            return pos.method_10264() >= method_8624(class_2902.class_2903.field_13197, pos.method_10263(), pos.method_10260()) ? 15 : 0;
        }
        int light = 0;
        // Light here goes straight through solid blocks: each emitter gives its luminance less the
        // Manhattan distance, so an emitter of 14 three blocks away gives 11 even behind a wall.
        for (Map.Entry<Long, Integer> e : storage.emitters.entrySet()) {
            int lum = e.getValue();
            if (lum <= light) continue;
            long k = e.getKey();
            int d = Math.abs(class_2338.method_10061(k) - pos.method_10263()) + Math.abs(class_2338.method_10071(k) - pos.method_10264())
                    + Math.abs(class_2338.method_10083(k) - pos.method_10260());
            light = Math.max(light, lum - d);
        }
        return light;
    }

    /** getLightLevel(pos): sky light less the darkness of night and weather, or block light */
    public int method_22339(class_2338 pos) {
        return Math.max(method_8314(class_1944.field_9284, pos) - method_8594(), method_8314(class_1944.field_9282, pos));
    }

    /** getAmbientDarkness: 0 at noon up to 11 at night, more in rain and thunder (the game's formula) */
    public int method_8594() {
        double d = 1.0 - (Math.cos(skyAngle() * Math.PI * 2) * 2.0 + 0.5);
        d = 1.0 - Math.max(0, Math.min(1, d));
        d *= 1.0 - storage.rain * 5.0 / 16.0;
        d *= 1.0 - storage.thunder * 5.0 / 16.0;
        return (int) ((1.0 - d) * 11.0);
    }

    private double skyAngle() {
        double d = (storage.properties.method_217() / 24000.0 - 0.25) % 1.0;
        if (d < 0) d += 1;
        return (d * 2.0 + (0.5 - Math.cos(d * Math.PI) / 2.0)) / 3.0;
    }

    /** getBiome: one biome everywhere: plains in the overworld, nether wastes in the Nether, the end in the End */
    public class_6880<?> method_23753(class_2338 pos) {
        return switch (storage.dimension) {
            case "the_nether" -> NETHER_WASTES;
            case "the_end" -> THE_END;
            default -> PLAINS;
        };
    }

    private static final class_6880<Object> PLAINS = biome("plains"), NETHER_WASTES = biome("nether_wastes"), THE_END = biome("the_end");

    private static class_6880<Object> biome(String id) {
        return new class_6880.class_6883<>(class_5321.method_29179(class_5321.method_29180(class_2960.method_60655("minecraft", "worldgen/biome")),
                class_2960.method_60655("minecraft", id)), null);
    }

    // ---- redstone (the block states say what they emit) ----

    /** getEmittedRedstonePower: what the block at pos sends toward the given side; a solid block passes on strong power */
    public int method_49808(class_2338 pos, class_2350 direction) {
        class_2680 st = method_8320(pos);
        int weak = st.method_26195(this, pos, direction);
        return st.method_26212(this, pos) ? Math.max(weak, method_49809(pos)) : weak;
    }

    /** getReceivedStrongRedstonePower */
    public int method_49809(class_2338 pos) {
        int max = 0;
        for (class_2350 d : class_2350.values()) {
            class_2338 n = pos.method_10093(d);
            max = Math.max(max, method_8320(n).method_26203(this, n, d));
        }
        return max;
    }

    /** getReceivedRedstonePower */
    public int method_49804(class_2338 pos) {
        int max = 0;
        for (class_2350 d : class_2350.values()) max = Math.max(max, method_49808(pos.method_10093(d), d));
        return max;
    }

    // ---- raycast ----

    /** raycast: walks the blocks along the ray and returns the first face hit, or a miss at the end */
    public class_3965 method_17742(class_3959 ctx) {
        class_243 from = ctx.method_17750(), to = ctx.method_17747();
        class_243 d = to.method_1020(from);
        int x = (int) Math.floor(from.field_1352), y = (int) Math.floor(from.field_1351), z = (int) Math.floor(from.field_1350);
        int sx = (int) Math.signum(d.field_1352), sy = (int) Math.signum(d.field_1351), sz = (int) Math.signum(d.field_1350);
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / d.field_1352, tdy = sy == 0 ? Double.MAX_VALUE : sy / d.field_1351,
                tdz = sz == 0 ? Double.MAX_VALUE : sz / d.field_1350;
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? 1 - frac(from.field_1352) : frac(from.field_1352));
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? 1 - frac(from.field_1351) : frac(from.field_1351));
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? 1 - frac(from.field_1350) : frac(from.field_1350));
        class_2338.class_2339 p = new class_2338.class_2339(x, y, z);
        while (true) {
            class_3965 hit = hitIn(ctx, p, from, to);
            if (hit != null) return hit;
            if (tx > 1 && ty > 1 && tz > 1) break;
            if (tx < ty && tx < tz) { p.method_10100(sx, 0, 0); tx += tdx; }
            else if (ty < tz) { p.method_10100(0, sy, 0); ty += tdy; }
            else { p.method_10100(0, 0, sz); tz += tdz; }
        }
        return class_3965.method_17778(to, class_2350.method_10142(-d.field_1352, -d.field_1351, -d.field_1350), class_2338.method_49638(to));
    }

    private static double frac(double v) { return v - Math.floor(v); }

    /** the nearest hit on the block's shape (or its fluid) at p */
    private class_3965 hitIn(class_3959 ctx, class_2338 p, class_243 from, class_243 to) {
        class_2680 st = method_8320(p);
        List<class_238> boxes = new ArrayList<>(ctx.method_17748(st, this, p).method_1090());
        // A fluid the context stops at counts as a full cube here, where the game uses the fluid's
        // own shape up to its surface height.
        if (ctx.standinStopsAt(st.method_26227())) boxes.add(new class_238(0, 0, 0, 1, 1, 1));
        class_3965 best = null;
        double bestT = Double.MAX_VALUE;
        double[] t = new double[1];
        for (class_238 b : boxes) {
            class_238 at = b.method_989(p.method_10263(), p.method_10264(), p.method_10260());
            if (at.method_1006(from)) return new class_3965(from, class_2350.field_11036, p.method_10062(), true);
            class_2350 face = at.enter(from, to, t);
            if (face != null && t[0] < bestT) {
                bestT = t[0];
                best = new class_3965(from.method_1019(to.method_1020(from).method_1021(t[0])), face, p.method_10062(), false);
            }
        }
        return best;
    }

    // ---- entities ----

    /** spawnEntity */
    public boolean method_8649(class_1297 entity) {
        // Every entity is accepted, with no loaded-chunk check, and one whose id is already stored
        // replaces the earlier entity.
        entity.world = this;
        storage.entities.put(entity.method_5628(), entity);
        return true;
    }

    /** getEntityById */
    public class_1297 method_8469(int id) { return storage.entities.get(id); }

    /** getPlayers */
    public List<? extends class_1657> method_18456() {
        List<class_1657> list = new ArrayList<>();
        for (class_1297 e : storage.entities.values()) if (e instanceof class_1657 p) list.add(p);
        return list;
    }

    /** getPlayerByUuid */
    public class_1657 method_18470(UUID uuid) {
        for (class_1657 p : method_18456()) if (p.method_5667().equals(uuid)) return p;
        return null;
    }

    /** getOtherEntities: the entities other than except whose box meets the given box */
    public List<class_1297> method_8335(class_1297 except, class_238 box) {
        List<class_1297> list = new ArrayList<>();
        for (class_1297 e : storage.entities.values()) if (e != except && !e.method_31481() && e.method_5829().method_994(box)) list.add(e);
        return list;
    }

    // ---- what the server tells the client of its entities ----

    /** sendEntityStatus: the client that shows this world hears of an event of the entity (3 death, 35 totem, 30 shield) */
    public void method_8421(class_1297 entity, byte status) {
        // The status goes straight to the one local client, and only while that client shows this
        // storage; there is no tracking range.
        class_634 net = standinClientNetwork();
        if (net != null) net.method_11148(new class_2663(entity, status));
    }

    /** the damage event the server sends with each hit: who was hurt and who caused it (-1: nobody) */
    public void standinSendDamage(class_1297 entity, class_1297 attacker) {
        class_634 net = standinClientNetwork();
        if (net != null) net.method_49034(new class_8143(entity.method_5628(), attacker == null ? -1 : attacker.method_5628()));
    }

    /** the connection of the client whose world this is (the client world or the integrated server's view of it) */
    private class_634 standinClientNetwork() {
        class_310 mc = class_310.method_1551();
        return mc == null || mc.field_1687 == null || mc.field_1687.storage != storage ? null : mc.method_1562();
    }

    // ---- time and weather ----

    /** getTime: the ticks the world has run */
    public long method_75260() { return storage.properties.method_188(); }
    /** getTimeOfDay */
    public long method_8532() { return storage.properties.method_217(); }
    /** getRainGradient */
    public float method_8430(float delta) { return storage.rain; }
    /** setRainGradient */
    public void method_8519(float rain) { storage.rain = Math.max(0, Math.min(1, rain)); }
    /** setThunderGradient */
    public void method_8496(float thunder) { storage.thunder = Math.max(0, Math.min(1, thunder)); }
    /** isRaining */
    public boolean method_8419() { return storage.rain > 0.2F; }

    /** whether rain falls on this block: raining and under open sky */
    public boolean standinRainingAt(class_2338 pos) {
        return method_8419() && method_8314(class_1944.field_9284, pos) == 15;
    }

    // ---- effects nobody sees or hears in the stand-in ----

    /** playSound: the stand-in plays no world sounds */
    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) { }

    /** addParticle: the stand-in draws no particles */
    public void method_8406(class_2394 effect, double x, double y, double z, double vx, double vy, double vz) { }

    /** addParticle(alwaysSpawn) */
    public void method_8466(class_2394 effect, boolean force, boolean canSpawnOnMinimal, double x, double y, double z, double vx, double vy, double vz) { }
}
