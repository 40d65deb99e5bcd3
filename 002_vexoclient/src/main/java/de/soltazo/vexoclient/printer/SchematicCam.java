/*
 * Computes a camera pose each frame that fades from the player's view into an orbit around the
 * placed schematic's bounding box. frame() receives the player's pose, moves blend towards 1 while
 * wantsOrbit() holds and towards 0 otherwise, then mixes the player pose with an orbit pose and
 * stores the result for camX() to camPitch(). In printer mode the orbit angle advances by itself;
 * in placement mode it follows turn, tilt and zoom collected by placeDrag() and placeZoom(). All
 * state is static and shared by every caller.
 */
package de.soltazo.vexoclient.printer;

import de.soltazo.vexoclient.module.Freecam;
import de.soltazo.vexoclient.module.SchematicModule;
import de.soltazo.vexoclient.schematic.Placement;
import de.soltazo.vexoclient.schematic.SchematicManager;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * Betrachterkamera um das Schematic: kreist automatisch um das Modell (Druckbetrieb) oder lässt sich im Platzierungsmodus
 * per Maus drehen, neigen und zoomen. Ein- und Ausblenden laufen über eine Smoothstep-Überblendung.
 */
public final class SchematicCam
{
    /** Sekunden Überblendzeit zwischen Spielerkamera und Orbit. */
    private static final double TRANSITION_S = 1.4;

    /**
     * Printer-mode switch; switching on through set() also re-derives the orbit angle.
     */
    private static boolean on;
    /**
     * 0 means pure player camera and 1 pure orbit; frame() moves it by dt divided by the fade
     * time.
     */
    private static double blend;
    /** Orbitwinkel um das Modell (Bogenmaß); NaN = beim nächsten Frame aus der Spielerposition übernehmen. */
    private static double angle;
    /**
     * Zero until the first frame, so the first frame uses a dt of 0.
     */
    private static long lastNs;
    /**
     * Last pose produced by frame(); with blend at or below 0.002 it equals the player pose passed
     * in.
     */
    private static double x;
    private static double y;
    private static double z;
    private static float yaw;
    private static float pitch;
    private static boolean wasAway;
    /** Platzierungs-Kamera: Orbit mit Maussteuerung statt automatischer Drehung. */
    private static boolean place;
    /** Platzierungs-Kamera: noch nicht angewandte Drehung (Bogenmaß), Neigung (Grad) und Zoom (Faktor auf den Auto-Abstand). */
    private static double placeTurn;
    /**
     * Degrees, clamped by placeDrag() to -10..85.
     */
    private static float placeTilt = 30f;
    /**
     * Clamped by placeZoom() to 0.25..4; it scales the placement orbit distance, so smaller values
     * are closer.
     */
    private static float placeZoom = 1f;

    private SchematicCam()
    {
    }

    public static boolean on()
    {
        return on;
    }

    public static void set(boolean value)
    {
        on = value;
        if (value)
        {
            // NaN makes the next frame take the angle from the player's position, so the orbit
            // starts on the player's side of the model.
            angle = Double.NaN;
        }
    }

    public static void toggle()
    {
        set(!on);
    }

    public static boolean placeMode()
    {
        return place;
    }

    /** Platzierungs-Kamera ein-/ausschalten; beim Einschalten wird der Winkel neu genommen. */
    public static void setPlaceMode(boolean v)
    {
        if (v && !place)
        {
            angle = Double.NaN;
            // Drops any turn collected before placement mode was entered.
            placeTurn = 0;
        }
        place = v;
    }

    public static void placeDrag(double dx, double dy)
    {
        // 0.4 degrees of orbit per unit of dx, collected until frame() consumes it; tilt applies
        // at once at 0.3 degrees per unit of dy.
        placeTurn += Math.toRadians(dx * 0.4);
        placeTilt = (float) class_3532.method_15350(placeTilt + dy * 0.3, -10, 85);
    }

    public static void placeZoom(double vertical)
    {
        // Positive vertical multiplies by 1/1.12 and negative by 1.12, so one step each way
        // cancels out; for example 1 becomes about 0.893 and moves the camera closer.
        placeZoom = (float) class_3532.method_15350(placeZoom * (vertical > 0 ? 0.8928571428571428 : 1.12), 0.25, 4);
    }

    /** Ist die Orbit-Kamera gerade (teilweise) eingeblendet? */
    public static boolean active()
    {
        // Uses the same 0.002 cutoff below which frame() copies the player pose unchanged.
        return blend > 0.002 && !Freecam.active();
    }

    /** Soll gerade in die Orbit-Kamera überblendet werden? */
    public static boolean wantsOrbit()
    {
        if (place)
        {
            return SchematicManager.placement() != null && !Freecam.active();
        }
        if (!on || SchematicManager.verifier() == null || Freecam.active())
        {
            return false;
        }
        if (!Printer.running())
        {
            return false;
        }
        SchematicModule m = SchematicManager.module();
        // && binds tighter than ||: with camReturn off the orbit stays even during restock; with
        // it on, the orbit is wanted only outside RESTOCK and while the player is not needed.
        return !m.camReturn || Printer.phase() != PrinterLogic.Phase.RESTOCK && !Printer.needsPlayer();
    }

    public static double camX()
    {
        return x;
    }

    public static double camY()
    {
        return y;
    }

    public static double camZ()
    {
        return z;
    }

    public static float camYaw()
    {
        return yaw;
    }

    public static float camPitch()
    {
        return pitch;
    }

    public static void frame(double px, double py, double pz, float pyaw, float ppitch)
    {
        long now = System.nanoTime();
        // Capped at 0.1 s, so after a stall blend and angle move by at most one 0.1 s step.
        double dt = lastNs == 0 ? 0 : Math.min(0.1, (now - lastNs) / 1e9);
        lastNs = now;
        boolean want = wantsOrbit();
        if (want && !wasAway)
        {
            wasAway = true;
        }
        else if (!want && wasAway && blend > 0.5)
        {
            wasAway = false;
        }
        // Fades take 0.6 s in placement mode and 1.4 s otherwise; at 60 frames per second dt is
        // about 0.0167, so blend rises about 0.0119 per frame and needs about 84 frames in printer
        // mode.
        blend = class_3532.method_15350(blend + (want ? dt : -dt) / (place ? 0.6 : TRANSITION_S), 0, 1);
        if (blend <= 0.002)
        {
            x = px;
            y = py;
            z = pz;
            yaw = pyaw;
            pitch = ppitch;
            return;
        }
        Placement pl = SchematicManager.placement();
        if (pl == null)
        {
            // Snaps back without writing a pose this frame; the next frame sees blend 0 and copies
            // the player pose.
            blend = 0;
            return;
        }
        SchematicModule m = SchematicManager.module();
        class_2338 origin = pl.origin();
        class_2338 corner = pl.maxCorner();
        double minX = Math.min(origin.method_10263(), corner.method_10263());
        // The +1 covers the far block fully; for example origin x 10 and corner x 12 give 10..13
        // with a center of 11.5.
        double maxX = Math.max(origin.method_10263(), corner.method_10263()) + 1;
        double minY = Math.min(origin.method_10264(), corner.method_10264());
        double maxY = Math.max(origin.method_10264(), corner.method_10264()) + 1;
        double minZ = Math.min(origin.method_10260(), corner.method_10260());
        double maxZ = Math.max(origin.method_10260(), corner.method_10260()) + 1;
        double cx = (minX + maxX) / 2;
        double cy = (minY + maxY) / 2;
        double cz = (minZ + maxZ) / 2;
        double size = Math.max(maxX - minX, maxZ - minZ);
        // For a footprint of 20 the radius is max(8, 21) = 21, then scaled by camDistance.
        double radius = Math.max(8.0, size * 0.75 + 6.0) * m.camDistance;
        // camHeight is a fraction of the box height above minY, plus 4 blocks.
        double height = minY + (maxY - minY) * m.camHeight + 4;
        if (Double.isNaN(angle))
        {
            // Angle of the player relative to the center, matching the cos/sin used for the orbit
            // position below.
            angle = Math.atan2(pz - cz, px - cx);
        }
        double ox;
        double oz;
        double oy;
        if (place)
        {
            angle += placeTurn;
            placeTurn = 0;
            // Uses the largest of width, depth and height with a floor of 6; a 10x20x10 box gives
            // 20 * 0.9 + 6 = 24 before zoom.
            double reach = Math.max(6.0, Math.max(size, maxY - minY) * 0.9 + 6.0) * placeZoom;
            double tilt = Math.toRadians(placeTilt);
            // The horizontal circle shrinks by cos(tilt) while the height above the center grows
            // by sin(tilt); at 30 degrees the camera sits half of reach above cy.
            ox = cx + Math.cos(angle) * reach * Math.cos(tilt);
            oz = cz + Math.sin(angle) * reach * Math.cos(tilt);
            oy = cy + Math.sin(tilt) * reach;
        }
        else
        {
            // camSpeed is applied as degrees per second, scaled by dt.
            angle += Math.toRadians(m.camSpeed) * dt;
            ox = cx + Math.cos(angle) * radius;
            oz = cz + Math.sin(angle) * radius;
            oy = height;
        }
        double dx = cx - ox;
        double dy = cy - oy;
        double dz = cz - oz;
        double hd = Math.sqrt(dx * dx + dz * dz);
        float oyaw = (float) (class_3532.method_15349(dz, dx) * (180.0 / Math.PI)) - 90f;
        float opitch = (float) -(class_3532.method_15349(dy, hd) * (180.0 / Math.PI));
        // Smoothstep-Überblendung zwischen Spieler- und Orbit-Kamera
        double t = blend * blend * (3 - 2 * blend);
        x = px + (ox - px) * t;
        y = py + (oy - py) * t;
        z = pz + (oz - pz) * t;
        yaw = pyaw + class_3532.method_15393(oyaw - pyaw) * (float) t;
        pitch = ppitch + (opitch - ppitch) * (float) t;
    }

    /** Mittelpunkt des platzierten Schematic, ohne Platzierung der Nullpunkt. */
    public static class_243 center()
    {
        Placement pl = SchematicManager.placement();
        if (pl == null)
        {
            return class_243.field_1353;
        }
        class_2338 origin = pl.origin();
        class_2338 corner = pl.maxCorner();
        // Same +1 box center as in frame(); coordinates 10 and 12 give 11.5.
        return new class_243(
            (origin.method_10263() + corner.method_10263() + 1) / 2.0,
            (origin.method_10264() + corner.method_10264() + 1) / 2.0,
            (origin.method_10260() + corner.method_10260() + 1) / 2.0
        );
    }
}
