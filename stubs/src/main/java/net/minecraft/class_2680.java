package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

/** BlockState: a block with one value for each of its properties; equal states are the same object. */
public final class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> entries;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> entries) {
        this.block = block;
        this.entries = entries;
    }

    /** get */
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> value = entries.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return property.method_11902().cast(value);
    }

    /** with */
    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        Comparable<?> current = entries.get(property);
        if (current == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        if (current.equals(value)) return this;
        if (!property.method_11898().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        Map<class_2769<?>, Comparable<?>> values = new LinkedHashMap<>(entries);
        values.put(property, value);
        return block.state(values);
    }

    /** contains */
    public boolean method_28498(class_2769<?> property) { return entries.containsKey(property); }

    /** getEntries */
    public Map<class_2769<?>, Comparable<?>> method_11656() { return entries; }

    /** getProperties */
    public Collection<class_2769<?>> method_28501() { return entries.keySet(); }

    /** getBlock */
    public class_2248 method_26204() { return block; }

    /** isOf */
    public boolean method_27852(class_2248 b) { return block == b; }

    /** isIn */
    public boolean method_26164(class_6862<class_2248> tag) { return tag.contains(class_7923.field_41175.method_10221(block)); }

    /** isAir */
    public boolean method_26215() { return block.air; }

    /** getFluidState: a fluid block's fluid (a source at level 0), water when waterlogged, else empty */
    public class_3610 method_26227() {
        if (block instanceof class_2404 fluid) return new class_3610(fluid.fluid, method_11654(class_2741.LEVEL_15) == 0);
        if (method_28498(class_2741.field_12508) && method_11654(class_2741.field_12508)) return new class_3610(class_3611.WATER, true);
        return class_3610.EMPTY;
    }

    /** getHardness: -1 for unbreakable blocks */
    public float method_26214(class_1937 world, class_2338 pos) { return block.hardness; }

    /** isToolRequired: only the right tool makes it drop */
    public boolean method_29291() { return block.toolRequired; }

    /** isReplaceable: placing a block here replaces it */
    public boolean method_45474() { return block.replaceable; }

    /** hasBlockEntity */
    public boolean method_31709() { return block.blockEntity; }

    /** emitsRedstonePower */
    public boolean method_26219() { return block.redstoneSource; }

    /**
     * getWeakRedstonePower: the power this state sends out toward a neighbour; {@code direction} points from that
     * neighbour to this block.
     */
    public int method_26195(class_1937 world, class_2338 pos, class_2350 direction) {
        if (!block.redstoneSource) return 0;
        boolean powered = method_28498(class_2741.field_12484) && method_11654(class_2741.field_12484);
        if (block == class_2246.field_10002) return 15;
        if (block == class_2246.field_10523) return method_11654(class_2741.field_12548) && direction != class_2350.field_11036 ? 15 : 0;
        if (block instanceof class_2458) {
            return method_11654(class_2741.field_12548) && method_11654(class_2741.field_12481) != direction ? 15 : 0;
        }
        // Wire sends its power to every side but below, without Minecraft's check that it connects
        // toward that side.
        if (block == class_2246.field_10091) return direction == class_2350.field_11033 ? 0 : method_11654(class_2741.field_12511);
        if (block instanceof class_2312) {
            if (!powered || method_11654(class_2741.field_12481) != direction) return 0;
            return block instanceof class_2286 ? world.method_8321(pos) instanceof class_2599 c ? c.method_11071() : 0 : 15;
        }
        if (block == class_2246.field_10282) return powered && method_11654(class_2741.field_12525) == direction ? 15 : 0;
        return powered ? 15 : 0;
    }

    /** getStrongRedstonePower: the power this state sends through the block it is attached to or points into */
    public int method_26203(class_1937 world, class_2338 pos, class_2350 direction) {
        if (!block.redstoneSource || block == class_2246.field_10002) return 0;
        if (block == class_2246.field_10523 || block instanceof class_2458) {
            return direction == class_2350.field_11033 ? method_26195(world, pos, direction) : 0;
        }
        if (block instanceof class_2269 || block instanceof class_2401) {
            class_2738 face = method_11654(class_2741.field_12555);
            class_2350 attached = face == class_2738.field_12473 ? class_2350.field_11033
                    : face == class_2738.field_12475 ? class_2350.field_11036 : method_11654(class_2741.field_12481);
            return method_11654(class_2741.field_12484) && attached == direction ? 15 : 0;
        }
        if (block == class_2246.field_16330) return direction == class_2350.field_11036 ? method_26195(world, pos, direction) : 0;
        return method_26195(world, pos, direction);
    }

    /** getLuminance: 0 while unlit; a respawn anchor by its charges */
    public int method_26213() {
        if (method_28498(class_2741.field_12548) && !method_11654(class_2741.field_12548)) return 0;
        if (method_28498(class_2741.CHARGES)) return (int) Math.floor(method_11654(class_2741.CHARGES) / 4f * block.luminance);
        // Candles and sea pickles get the block's one value whatever their count; in Minecraft
        // their light grows with the count, and a dry sea pickle gives none.
        return block.luminance;
    }

    /** getMapColor */
    public class_3620 method_26205(class_1937 world, class_2338 pos) { return block.mapColor; }

    /** Top of the outline: a snow layer's height by its layers, else the block's height. */
    private double top() {
        return method_28498(class_2741.field_12536) ? method_11654(class_2741.field_12536) / 8.0 : block.height;
    }

    /**
     * One test answers isFullCube, isSolidBlock, isOpaqueFullCube and isSideSolidFullSquare
     * whatever side is passed; in Minecraft a bottom slab's underside is a full square though the
     * block is not a full cube.
     */
    private boolean fullCollision() { return block.collides && top() >= 1; }

    /** getOutlineShape: empty for air and fluids */
    public class_265 method_26218(class_1937 world, class_2338 pos) {
        if (block.air || block instanceof class_2404) return class_259.method_1073();
        // Every shape is one box from the floor up; Minecraft's shapes can be narrower, float, or
        // have several boxes, as a torch or fence does.
        return top() >= 1 ? class_259.method_1077() : class_259.method_1081(0, 0, 0, 1, top(), 1);
    }

    /** getCollisionShape: empty for blocks one walks through; a snow layer one step lower than its outline */
    public class_265 method_26220(class_1937 world, class_2338 pos) {
        if (!block.collides) return class_259.method_1073();
        double top = method_28498(class_2741.field_12536) ? (method_11654(class_2741.field_12536) - 1) / 8.0 : top();
        if (top <= 0) return class_259.method_1073();
        return top >= 1 ? class_259.method_1077() : class_259.method_1081(0, 0, 0, 1, top, 1);
    }

    /** isFullCube */
    public boolean method_26234(class_1937 world, class_2338 pos) { return fullCollision(); }

    /** isSideSolidFullSquare */
    public boolean method_26206(class_1937 world, class_2338 pos, class_2350 side) { return fullCollision(); }

    /** isSolidBlock */
    public boolean method_26212(class_1937 world, class_2338 pos) { return block.opaque && fullCollision(); }

    /** isOpaqueFullCube */
    public boolean method_26216() { return block.opaque && fullCollision(); }

    /** allowsSpawning: on a full top face in light below 14, where the block lets mobs spawn */
    public boolean method_26170(class_1937 world, class_2338 pos, class_1299<?> type) {
        return block.spawnable && method_26206(world, pos, class_2350.field_11036) && method_26213() < 14;
    }

    /** createScreenHandlerFactory: the block entity here, when it opens a screen; an anvil's own */
    public class_3908 method_26196(class_1937 world, class_2338 pos) {
        if (block instanceof class_2199) {
            return new class_3908() {
                @Override public class_2561 method_5476() { return class_2561.method_43471("container.repair"); }
                @Override public class_1703 method_17357(int syncId, class_1661 inv, class_1657 player) { return new class_1706(syncId, inv); }
            };
        }
        Object be = block.blockEntity ? world.method_8321(pos) : null;
        return be instanceof class_3908 factory ? factory : null;
    }

    /** mirror: directions, rotations and hinges of the state mirrored */
    public class_2680 method_26185(class_2415 mirror) {
        if (mirror == class_2415.field_11302) return this;
        Map<class_2769<?>, Comparable<?>> values = new LinkedHashMap<>(entries);
        // Only direction values and the 0 to 15 rotation change; hinges and other values stay as
        // they were, while in Minecraft each block mirrors its own state.
        for (Map.Entry<class_2769<?>, Comparable<?>> e : entries.entrySet()) {
            if (e.getValue() instanceof class_2350 d) values.put(e.getKey(), mirror.method_10343(d));
            else if (e.getKey() == class_2741.field_12532) values.put(e.getKey(), mirror.method_10344((Integer) e.getValue(), 16));
        }
        return block.state(values);
    }

    /** rotate: directions and rotations of the state turned; x and z axes swap on quarter turns */
    public class_2680 method_26186(class_2470 rotation) {
        if (rotation == class_2470.field_11467) return this;
        Map<class_2769<?>, Comparable<?>> values = new LinkedHashMap<>(entries);
        for (Map.Entry<class_2769<?>, Comparable<?>> e : entries.entrySet()) {
            if (e.getValue() instanceof class_2350 d) values.put(e.getKey(), rotation.method_10503(d));
            else if (e.getKey() == class_2741.field_12532) values.put(e.getKey(), rotation.method_10502((Integer) e.getValue(), 16));
            else if (e.getValue() instanceof class_2350.class_2351 a && rotation.swapsAxes() && a != class_2350.class_2351.field_11052) {
                values.put(e.getKey(), a == class_2350.class_2351.field_11048 ? class_2350.class_2351.field_11051 : class_2350.class_2351.field_11048);
            }
        }
        return block.state(values);
    }

    @Override
    public String toString() {
        String props = entries.entrySet().stream().map(e -> e.getKey().method_11899() + "=" + name(e.getKey(), e.getValue()))
                .collect(Collectors.joining(","));
        return block + (props.isEmpty() ? "" : "[" + props + "]");
    }

    @SuppressWarnings("unchecked")
    static <T extends Comparable<T>> String name(class_2769<T> property, Comparable<?> value) {
        return property.method_11901((T) value);
    }
}
