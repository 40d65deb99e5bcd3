package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/** Entity: anything with a position in a world: position, rotation, velocity, box, flags and a plain physics step. */
public class class_1297 {
    private static final AtomicInteger CURRENT_ID = new AtomicInteger();

    /** prevX */
    public double field_6014;
    /** prevY */
    public double field_6036;
    /** prevZ */
    public double field_5969;
    /** lastRenderX */
    public double field_6038;
    /** lastRenderY */
    public double field_5971;
    /** lastRenderZ */
    public double field_5989;
    /** prevYaw */
    public float field_5982;
    /** prevPitch */
    public float field_6004;
    /** age */
    public int field_6012;
    /** horizontalCollision */
    public boolean field_5976;

    protected final class_1299<?> type;
    protected class_1937 world;
    protected float width = 0.6F, height = 1.8F, eyeHeight = 1.53F;

    /** sets the size of the entity's box; the eyes at 85 % of the height */
    protected void standinSize(float width, float height) {
        this.width = width;
        this.height = height;
        eyeHeight = height * 0.85F;
        method_5814(method_23317(), method_23318(), method_23321());
    }
    private final class_2945 dataTracker = new class_2945();
    private int id = CURRENT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private class_243 pos = class_243.field_1353;
    private class_243 velocity = class_243.field_1353;
    private class_238 box = new class_238(0, 0, 0, 0, 0, 0);
    private float yaw, pitch;
    private boolean onGround, removed, sprinting, sneaking, invisible, silent, customNameVisible;
    /** fireTicks: how long it still burns */
    private int fireTicks;
    private class_4050 pose = class_4050.field_18076;
    private class_2561 customName;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        method_5814(0, 0, 0);
    }

    /** getType */
    public class_1299<?> method_5864() { return type; }
    /** getId */
    public int method_5628() { return id; }
    /** setId */
    public void method_5838(int id) { this.id = id; }
    /** getUuid */
    public UUID method_5667() { return uuid; }
    /** setUuid */
    public void method_5826(UUID uuid) { this.uuid = uuid; }
    /** getDataTracker */
    public class_2945 method_5841() { return dataTracker; }
    /** getEntityWorld */
    public class_1937 method_73183() { return world; }

    /** getName: the custom name, else the type's name */
    public class_2561 method_5477() {
        return customName != null ? customName : type != null ? class_2561.method_43471(type.method_5882()) : class_2561.method_43470("Entity");
    }

    /** getDisplayName */
    public class_2561 method_5476() { return method_5477(); }
    /** setCustomName */
    public void method_5665(class_2561 name) { customName = name; }
    /** setCustomNameVisible */
    public void method_5880(boolean visible) { customNameVisible = visible; }

    /** getX */
    public double method_23317() { return pos.field_1352; }
    /** getY */
    public double method_23318() { return pos.field_1351; }
    /** getZ */
    public double method_23321() { return pos.field_1350; }
    /** getEyeY */
    public double method_23320() { return pos.field_1351 + eyeHeight; }
    /** getEntityPos */
    public class_243 method_73189() { return pos; }
    /** getEyePos */
    public class_243 method_33571() { return new class_243(pos.field_1352, method_23320(), pos.field_1350); }
    /** getBlockPos */
    public class_2338 method_24515() { return class_2338.method_49638(pos); }
    /** getBlockX */
    public int method_31477() { return (int) Math.floor(pos.field_1352); }
    /** getBlockY */
    public int method_31478() { return (int) Math.floor(pos.field_1351); }
    /** getBlockZ */
    public int method_31479() { return (int) Math.floor(pos.field_1350); }
    /** getHeight */
    public float method_17682() { return height; }
    /** getStandingEyeHeight */
    public float method_5751() { return eyeHeight; }
    /** getBoundingBox */
    public class_238 method_5829() { return box; }

    /** getLerpedPos: between the last tick's position and this one */
    public class_243 method_30950(float delta) {
        return new class_243(lerp(delta, field_6014, pos.field_1352), lerp(delta, field_6036, pos.field_1351),
                lerp(delta, field_5969, pos.field_1350));
    }

    private static double lerp(float delta, double from, double to) { return from + delta * (to - from); }

    /** setPosition */
    public void method_5814(double x, double y, double z) {
        pos = new class_243(x, y, z);
        double w = width / 2;
        box = new class_238(x - w, y, z - w, x + w, y + height, z + w);
    }

    /** refreshPositionAndAngles: position and rotation, the previous ones set the same */
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
        field_6014 = field_6038 = x;
        field_6036 = field_5971 = y;
        field_5969 = field_5989 = z;
        field_5982 = this.yaw;
        field_6004 = this.pitch;
    }

    /** getVelocity */
    public class_243 method_18798() { return velocity; }
    /** setVelocity */
    public void method_18799(class_243 v) { velocity = v; }
    /** setVelocity */
    public void method_18800(double x, double y, double z) { velocity = new class_243(x, y, z); }

    /** getYaw */
    public float method_36454() { return yaw; }
    /** getPitch */
    public float method_36455() { return pitch; }
    /** setYaw */
    public void method_36456(float yaw) { this.yaw = yaw; }
    /** setPitch: kept within -90..90 */
    public void method_36457(float pitch) { this.pitch = class_3532.method_15363(pitch, -90.0F, 90.0F); }
    /** setBodyYaw (only living entities have a body yaw) */
    public void method_5636(float yaw) { }
    /** setHeadYaw (only living entities have a head yaw) */
    public void method_5847(float yaw) { }

    /** changeLookDirection: the mouse turns the entity, 0.15 degrees per count */
    public void method_5872(double cursorDeltaX, double cursorDeltaY) {
        float dp = (float) cursorDeltaY * 0.15F, dy = (float) cursorDeltaX * 0.15F;
        method_36457(pitch + dp);
        method_36456(yaw + dy);
        field_6004 = class_3532.method_15363(field_6004 + dp, -90.0F, 90.0F);
        field_5982 += dy;
    }

    /** getRotationVec */
    public class_243 method_5828(float delta) { return standinRotationVector(pitch, yaw); }

    /** the unit look vector of a pitch and yaw in degrees */
    static class_243 standinRotationVector(float pitch, float yaw) {
        double p = Math.toRadians(pitch), y = Math.toRadians(-yaw);
        double c = Math.cos(p);
        return new class_243(Math.sin(y) * c, -Math.sin(p), Math.cos(y) * c);
    }

    /** getCameraPosVec */
    public class_243 method_5836(float delta) {
        return new class_243(lerp(delta, field_6014, pos.field_1352), lerp(delta, field_6036, pos.field_1351) + eyeHeight,
                lerp(delta, field_5969, pos.field_1350));
    }

    /** raycast: the blocks along the look, up to maxDistance */
    public class_239 method_5745(double maxDistance, float delta, boolean includeFluids) {
        class_243 from = method_5836(delta);
        // In this stub method_5828 ignores delta and uses the current pitch and yaw. The game's
        // getRotationVec interpolates both from the previous tick by delta.
        class_243 to = from.method_1019(method_5828(delta).method_1021(maxDistance));
        return world.method_17742(new class_3959(from, to, class_3959.class_3960.field_17559,
                includeFluids ? class_3959.class_242.field_1347 : class_3959.class_242.field_1348, this));
    }

    /** getHorizontalFacing */
    public class_2350 method_5735() {
        return switch ((int) Math.floor(yaw / 90.0 + 0.5) & 3) {
            case 0 -> class_2350.field_11035;
            case 1 -> class_2350.field_11039;
            case 2 -> class_2350.field_11043;
            default -> class_2350.field_11034;
        };
    }

    /** squaredDistanceTo */
    public double method_5649(double x, double y, double z) { return pos.method_1028(x, y, z); }
    /** squaredDistanceTo */
    public double method_5858(class_1297 e) { return pos.method_1025(e.pos); }
    /** distanceTo */
    public float method_5739(class_1297 e) { return (float) Math.sqrt(method_5858(e)); }

    /** isOnGround */
    public boolean method_24828() { return onGround; }
    /** setOnGround */
    public void method_24830(boolean onGround) { this.onGround = onGround; }
    /** getPose */
    public class_4050 method_18376() { return pose; }
    /** setPose */
    public void method_18380(class_4050 pose) { this.pose = pose; }
    /** isSprinting */
    public boolean method_5624() { return sprinting; }
    /** setSprinting */
    public void method_5728(boolean sprinting) { this.sprinting = sprinting; }
    /** isSneaking */
    public boolean method_5715() { return sneaking; }
    /** setSneaking */
    public void method_5660(boolean sneaking) { this.sneaking = sneaking; }
    /** isInvisible */
    public boolean method_5767() { return invisible; }
    /** setInvisible */
    public void method_5648(boolean invisible) { this.invisible = invisible; }
    /** setSilent */
    public void method_5803(boolean silent) { this.silent = silent; }
    /** isAlive */
    public boolean method_5805() { return !removed; }
    /** isRemoved */
    public boolean method_31481() { return removed; }
    /** isSpectator */
    public boolean method_7325() { return false; }
    /** hasVehicle: the stand-in has no riding */
    public boolean method_5765() { return false; }
    /** isOnFire: lava sets it burning for 15 seconds, water puts it out (the stand-in's fire does no damage) */
    public boolean method_5809() { return fireTicks > 0; }

    /** isTouchingWater: a water fluid in the box's blocks */
    public boolean method_5799() {
        return standinInside(p -> {
            class_3610 f = world.method_8316(p);
            return f != null && f.method_15767(class_3486.field_15517);
        });
    }

    /** isInLava */
    public boolean method_5771() { return standinInside(p -> world.method_8320(p).method_27852(class_2246.field_10164)); }
    /** isTouchingWaterOrRain */
    public boolean method_5721() { return method_5799() || world.standinRainingAt(method_24515()); }
    /** isSwimming: sprinting in water */
    public boolean method_5681() { return sprinting && method_5799(); }

    private boolean standinInside(java.util.function.Predicate<class_2338> test) {
        for (class_2338 p : class_2338.method_10097(class_2338.method_49637(box.field_1323, box.field_1322, box.field_1321),
                class_2338.method_49637(box.field_1320, box.field_1325, box.field_1324))) {
            if (test.test(p)) return true;
        }
        return false;
    }

    /** remove */
    public void method_5650(class_5529 reason) { removed = true; }
    /** discard */
    public void method_31472() { method_5650(class_5529.field_26999); }

    /** handleStatus: the entity status byte the server sends (a hook for subclasses) */
    public void method_5711(byte status) { }

    /** playSound: at the entity, unless it is silent */
    public void method_5783(class_3414 sound, float volume, float pitch) {
        if (!silent) world.method_8486(method_23317(), method_23318(), method_23321(), sound, class_3419.field_15248, volume, pitch, false);
    }

    /** tick: keeps the last positions, ages, burns and moves by the velocity (subclasses add their own) */
    public void method_5773() {
        field_6014 = field_6038 = pos.field_1352;
        field_6036 = field_5971 = pos.field_1351;
        field_5969 = field_5989 = pos.field_1350;
        field_5982 = yaw;
        field_6004 = pitch;
        field_6012++;
        if (method_5771()) fireTicks = Math.max(fireTicks, 300);
        else if (method_5799()) fireTicks = 0;
        else if (fireTicks > 0) fireTicks--;
    }

    /** move with the blocks' collision boxes in the way, one axis after the other (y first, as the game) */
    protected void standinMove(class_243 motion) {
        List<class_238> solids = new ArrayList<>();
        class_238 reach = box.method_18804(motion).method_1014(1.0E-7);
        for (class_2338 p : class_2338.method_10097(class_2338.method_49637(reach.field_1323, reach.field_1322 - 1, reach.field_1321),
                class_2338.method_49637(reach.field_1320, reach.field_1325, reach.field_1324))) {
            class_2680 st = world.method_8320(p);
            if (st.method_26215()) continue;
            class_265 shape = st.method_26220(world, p);
            if (shape == null) shape = class_259.method_1077();
            for (class_238 b : shape.method_1090()) solids.add(b.method_989(p.method_10263(), p.method_10264(), p.method_10260()));
        }
        class_238 b = box;
        // The axes are always clipped as y, then x, then z, and the entity never steps up onto a
        // block. The game clips the larger horizontal component before the smaller one and lets
        // entities with a step height climb.
        double dy = clip(solids, b, motion.field_1351, 1);
        b = b.method_989(0, dy, 0);
        double dx = clip(solids, b, motion.field_1352, 0);
        b = b.method_989(dx, 0, 0);
        double dz = clip(solids, b, motion.field_1350, 2);
        method_5814(pos.field_1352 + dx, pos.field_1351 + dy, pos.field_1350 + dz);
        field_5976 = dx != motion.field_1352 || dz != motion.field_1350;
        onGround = motion.field_1351 < 0 && dy != motion.field_1351;
        velocity = new class_243(dx != motion.field_1352 ? 0 : velocity.field_1352, dy != motion.field_1351 ? 0 : velocity.field_1351,
                dz != motion.field_1350 ? 0 : velocity.field_1350);
    }

    /** how far the box can go along one axis (0 x, 1 y, 2 z) before it touches a solid */
    private static double clip(List<class_238> solids, class_238 b, double d, int axis) {
        for (class_238 s : solids) {
            boolean overlap = switch (axis) {
                case 0 -> b.field_1322 < s.field_1325 && b.field_1325 > s.field_1322 && b.field_1321 < s.field_1324 && b.field_1324 > s.field_1321;
                case 1 -> b.field_1323 < s.field_1320 && b.field_1320 > s.field_1323 && b.field_1321 < s.field_1324 && b.field_1324 > s.field_1321;
                default -> b.field_1323 < s.field_1320 && b.field_1320 > s.field_1323 && b.field_1322 < s.field_1325 && b.field_1325 > s.field_1322;
            };
            if (!overlap) continue;
            double lo = axis == 0 ? b.field_1323 : axis == 1 ? b.field_1322 : b.field_1321;
            double hi = axis == 0 ? b.field_1320 : axis == 1 ? b.field_1325 : b.field_1324;
            double slo = axis == 0 ? s.field_1323 : axis == 1 ? s.field_1322 : s.field_1321;
            double shi = axis == 0 ? s.field_1320 : axis == 1 ? s.field_1325 : s.field_1324;
            if (d > 0 && hi <= slo + 1.0E-7) d = Math.min(d, slo - hi);
            else if (d < 0 && lo >= shi - 1.0E-7) d = Math.max(d, shi - lo);
        }
        return d;
    }

    /** Entity.RemovalReason */
    public enum class_5529 {
        /** KILLED */
        field_26998,
        /** DISCARDED */
        field_26999
    }
}
