package de.soltazo.vexoclient.schematic;

/**
 * Hilfsrechnung: Welcher Block des Schematic sitzt an welchem
 * Weltblock, bei welcher Drehung/Spiegelung? Wir wenden
 * Spiegeln + 90-Grad-Drehungen an.
 */
public final class Transform {

    public final int rotation; // 0..3 -> 0/90/180/270 Grad
    public final int mirror;   // 0 keiner, 1 Z gespiegelt, 2 X gespiegelt
    public final int sx, sy, sz; // Groesse des Schematic

    public Transform(int rotation, int mirror, int sx, int sy, int sz) {
        // Any int maps to 0..3, e.g. -1 becomes 3.
        this.rotation = ((rotation % 4) + 4) % 4;
        // Values outside 0..2 are clamped.
        this.mirror = Math.max(0, Math.min(2, mirror));
        this.sx = sx; this.sy = sy; this.sz = sz;
    }

    /** Groesse nach der Drehung. */
    public int sizeX() { return (rotation & 1) == 1 ? sz : sx; }
    public int sizeY() { return sy; }
    public int sizeZ() { return (rotation & 1) == 1 ? sx : sz; }

    /** Schematic-Position -> Welt-Versatz vom Ursprung aus. */
    public void apply(int x, int y, int z, int[] out) {
        int nx = x, nz = z;
        // Mirroring uses unrotated sizes and comes first; invert undoes both in reverse.
        if (mirror == 1) nz = sz - 1 - nz;
        else if (mirror == 2) nx = sx - 1 - nx;
        int rx = nx, rz = nz;
        switch (rotation) {
            // With sx 4, sz 2: (0,0) goes to (1,0), (3,1) to (0,3).
            case 1 -> { rx = sz - 1 - nz; rz = nx; }
            case 2 -> { rx = sx - 1 - nx; rz = sz - 1 - nz; }
            case 3 -> { rx = nz; rz = sx - 1 - nx; }
            default -> {}
        }
        out[0] = rx; out[1] = y; out[2] = rz;
    }

    /** Weltversatz -> Schematic-Position, oder false wenn ausserhalb. */
    public boolean invert(int ox, int oy, int oz, int[] out) {
        // Bounds use the rotated size; y passes unchanged.
        if (ox < 0 || oy < 0 || oz < 0 || ox >= sizeX() || oy >= sy || oz >= sizeZ()) return false;
        // erst rueckdrehen, dann spiegeln
        int x = ox, z = oz;
        switch (rotation) {
            case 1 -> { x = oz; z = sz - 1 - ox; }
            case 2 -> { x = sx - 1 - ox; z = sz - 1 - oz; }
            case 3 -> { x = sx - 1 - oz; z = ox; }
            default -> {}
        }
        if (mirror == 1) z = sz - 1 - z;
        else if (mirror == 2) x = sx - 1 - x;
        out[0] = x; out[1] = oy; out[2] = z;
        return true;
    }
}
