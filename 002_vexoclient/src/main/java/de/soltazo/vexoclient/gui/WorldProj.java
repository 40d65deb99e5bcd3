package de.soltazo.vexoclient.gui;

import de.soltazo.vexoclient.module.Zoom;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4184;

/** World-to-screen projection from the camera, for markers that live in the world. */
public final class WorldProj {

    /**
     * All state is static. It is valid only after begin returned true and is shared by every
     * caller until the next begin.
     */
    private static double ex, ey, ez;      // eye position
    private static double fx, fy, fz;      // camera forward
    private static double rx, rz;          // camera right (horizontal)
    private static double ux, uy, uz;      // camera up
    private static double tanHalf;         // tan(fov/2)
    private static double aspect;
    private static int sw, sh;
    /** normalised screen coordinate beyond which a point counts as off-screen */
    private static final double MAX_EXTENT = 1.1;
    /**
     * Overwritten by every project call; read them right after it returns true.
     */
    public static float sx, sy;
    public static double depth;
    public static double pxPerBlock;
    /** Partial tick of the current frame. */
    public static float partial;

    private WorldProj() {}

    /** Snapshot the camera of the current frame; false if there is nothing to project onto. */
    public static boolean begin(class_332 ctx, class_310 mc) {
        return begin(ctx, mc, false);
    }

    /** @param inScreen also project while a screen is open */
    public static boolean begin(class_332 ctx, class_310 mc, boolean inScreen) {
        // Fails with no player or world, or when field_1755 is set and inScreen is false.
        if (mc.field_1724 == null || mc.field_1687 == null || (!inScreen && mc.field_1755 != null)) return false;
        partial = mc.method_61966().method_60637(false);
        class_4184 cam = mc.field_1773.method_19418();
        class_243 eye = cam.method_71156();
        double yaw = Math.toRadians(cam.method_19330()), pitch = Math.toRadians(cam.method_19329());
        ex = eye.field_1352;
        ey = eye.field_1351;
        ez = eye.field_1350;
        // standard Minecraft camera basis (independent of zoom/FOV)
        fx = -Math.sin(yaw) * Math.cos(pitch);
        fy = -Math.sin(pitch);
        fz = Math.cos(yaw) * Math.cos(pitch);
        rx = -Math.cos(yaw);
        rz = -Math.sin(yaw);
        // up = right × forward; both are unit length and perpendicular. At yaw 0 and pitch 0:
        // forward (0, 0, 1), right (-1, 0, 0), up (0, 1, 0).
        ux = -rz * fy;
        uy = rz * fx - rx * fz;
        uz = rx * fy;
        sw = ctx.method_51421();
        sh = ctx.method_51443();
        // Uses Zoom.renderFov() when positive, otherwise the option value divided by
        // Zoom.divisor(). For example, 70° gives tanHalf = tan 35° ≈ 0.70.
        float fov = Zoom.renderFov() > 0f ? Zoom.renderFov()
                : mc.field_1690.method_41808().method_41753() / Zoom.divisor();
        tanHalf = Math.tan(Math.toRadians(fov) / 2);
        aspect = (double) sw / sh;
        return true;
    }

    /** Eye position of the snapshot. */
    public static double eyeX() { return ex; }
    public static double eyeY() { return ey; }
    public static double eyeZ() { return ez; }

    /** Unit ray through a screen pixel, same basis as {@link #project}. */
    public static double[] ray(double screenX, double screenY) {
        // Inverse of project: the centre pixel gives forward, and the edges give ±tanHalf (times
        // aspect horizontally).
        double nx = (screenX / sw - 0.5) * 2 * tanHalf * aspect;
        double ny = (0.5 - screenY / sh) * 2 * tanHalf;
        double dx = fx + nx * rx + ny * ux;
        // There is no right term in dy because right is horizontal.
        double dy = fy + ny * uy;
        double dz = fz + nx * rz + ny * uz;
        double l = Math.sqrt(dx * dx + dy * dy + dz * dz);
        return new double[]{dx / l, dy / l, dz / l};
    }

    /** Projects to the last snapshot; {@link #sx}/{@link #sy} hold the pixel position when true. */
    public static boolean project(double x, double y, double z) {
        double dx = x - ex, dy = y - ey, dz = z - ez;
        depth = dx * fx + dy * fy + dz * fz;
        // depth is the distance along forward. Rejecting anything under 0.3 also keeps the
        // divisions below away from zero.
        if (depth < 0.3) return false; // behind or too close to the camera
        double nx = (dx * rx + dz * rz) / (depth * tanHalf * aspect);
        double ny = (dx * ux + dy * uy + dz * uz) / (depth * tanHalf);
        // off-screen
        if (Math.abs(nx) > MAX_EXTENT || Math.abs(ny) > MAX_EXTENT) return false;
        sx = (float) ((nx * 0.5 + 0.5) * sw);
        // y is flipped because screen y grows downward. nx = 0.5 with sw = 854 gives sx = 640.5.
        sy = (float) ((0.5 - ny * 0.5) * sh);
        // pixel size of one metre at this depth (half-fov tangent per half height)
        pxPerBlock = sh / 2.0 / (tanHalf * depth);
        return true;
    }
}
