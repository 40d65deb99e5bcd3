/*
 * Holds where and how a Schematic sits in the world: an origin, a Transform for rotation and
 * mirroring, and per-palette target states that are already mirrored and then rotated. world and
 * indexAt convert between schematic indices and world positions through the Transform and a shared
 * scratch array, so one instance must not be used from two threads at once. revision grows on
 * every transform change and on each real origin change, which lets callers notice stale data.
 * While locked, every change is refused and the static blockedAttempt flag is raised.
 */
package de.soltazo.vexoclient.schematic;

import net.minecraft.class_2338;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2680;

/** Position, Drehung und Spiegelung eines geladenen Bauplans. */
public final class Placement {
    /**
     * Indexed by transform.rotation and transform.mirror, in the same order as ROT_NAMES and
     * MIRROR_NAMES.
     */
    private static final class_2470[] ROT = {class_2470.field_11467, class_2470.field_11463, class_2470.field_11464, class_2470.field_11465};
    private static final class_2415[] MIR = {class_2415.field_11302, class_2415.field_11300, class_2415.field_11301};
    public static final String[] ROT_NAMES = {"0°", "90°", "180°", "270°"};
    public static final String[] MIRROR_NAMES = {"Keine", "Links/Rechts", "Vorne/Hinten"};

    public final Schematic schematic;
    private class_2338 origin;
    private Transform transform;
    private class_2680[] states; // Zustand je Palette-Eintrag, schon gespiegelt und gedreht
    /**
     * Scratch space reused by world and indexAt, so neither call allocates.
     */
    private final int[] tmp = new int[3];
    private int revision;
    private boolean locked;
    /** Wird gesetzt, wenn ein gesperrter Plan bewegt, gedreht oder gespiegelt werden sollte. */
    public static boolean blockedAttempt;

    public Placement(Schematic schematic, class_2338 origin, int rotation, int mirror) {
        this.schematic = schematic;
        this.origin = origin.method_10062();
        setTransform(rotation, mirror);
    }

    public void setTransform(int rotation, int mirror) {
        // transform.rotation and transform.mirror index ROT and MIR below, so they must end up in
        // 0..3 and 0..2; rotate passes the raw sum to Transform.
        transform = new Transform(rotation, mirror, schematic.sizeX, schematic.sizeY, schematic.sizeZ);
        class_2680[] p = schematic.palette;
        states = new class_2680[p.length];
        class_2470 r = ROT[transform.rotation];
        class_2415 m = MIR[transform.mirror];
        // Mirror is applied before rotation; null palette entries stay null, and revision grows
        // even if the transform is unchanged.
        for (int i = 0; i < p.length; i++) states[i] = p[i] == null ? null : p[i].method_26185(m).method_26186(r);
        revision++;
    }

    /** Ein gesperrter Plan laesst sich weder verschieben noch drehen oder spiegeln. */
    public boolean locked() { return locked; }
    public void setLocked(boolean v) { locked = v; }

    public void setOrigin(class_2338 o) {
        // While locked, the flag is raised only when the target differs, so setting the same
        // origin again does not count as an attempt; blockedAttempt is static, shared by all
        // placements, and never cleared here.
        if (locked) { blockedAttempt |= !o.equals(origin); return; }
        if (!o.equals(origin)) { origin = o.method_10062(); revision++; }
    }

    public void move(int dx, int dy, int dz) { setOrigin(origin.method_10069(dx, dy, dz)); }

    public void rotate(int steps) {
        // Unlike setOrigin, any rotate or mirror call while locked raises the flag.
        if (locked) { blockedAttempt = true; return; }
        setTransform((transform.rotation + steps), transform.mirror);
    }

    public void cycleMirror() {
        if (locked) { blockedAttempt = true; return; }
        // Mirror cycles 0, 1, 2 and back to 0.
        setTransform(transform.rotation, (transform.mirror + 1) % 3);
    }

    public class_2338 origin() { return origin; }
    public int rotation() { return transform.rotation; }
    public int mirror() { return transform.mirror; }
    public int revision() { return revision; }

    public int sizeX() { return transform.sizeX(); }
    public int sizeY() { return transform.sizeY(); }
    public int sizeZ() { return transform.sizeZ(); }

    /** Weltkoordinaten von Index {@code index}. Schreibt in {@code out}, keine Allokation. */
    public class_2338.class_2339 world(int index, class_2338.class_2339 out) {
        Schematic s = schematic;
        // Schematic coordinates are transformed into tmp, then offset by the origin; the result is
        // written into out and returned.
        transform.apply(s.x(index), s.y(index), s.z(index), tmp);
        return out.method_10103(origin.method_10263() + tmp[0], origin.method_10264() + tmp[1], origin.method_10260() + tmp[2]);
    }

    /** Index der Blockposition {@code (wx, wy, wz)}, oder {@code -1} außerhalb des Baus. */
    public int indexAt(int wx, int wy, int wz) {
        // The origin is subtracted first, then the transform is inverted; -1 means the position is
        // outside the plan.
        if (!transform.invert(wx - origin.method_10263(), wy - origin.method_10264(), wz - origin.method_10260(), tmp)) return -1;
        return schematic.index(tmp[0], tmp[1], tmp[2]);
    }

    /** Der gespiegelte, gedrehte Soll-Zustand an Index {@code index}, oder {@code null} für Luft. */
    public class_2680 target(int index) {
        // Palette id 0 and out-of-range ids give null, the same rule as Schematic.state.
        int v = schematic.data[index];
        return v > 0 && v < states.length ? states[v] : null;
    }

    public class_2680 targetOfPalette(int paletteId) {
        return paletteId > 0 && paletteId < states.length ? states[paletteId] : null;
    }

    public class_2338 maxCorner() {
        // Origin plus size minus one on each axis, so a 1 x 1 x 1 plan gives the origin itself.
        return origin.method_10069(sizeX() - 1, sizeY() - 1, sizeZ() - 1);
    }
}
