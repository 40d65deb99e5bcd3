/*
 * Draws each player's equipped cosmetic box models onto the player model: head and face pieces,
 * per-leg pants and shoes, belt and body items on the torso part, flapping wings and a floating
 * pet, skipping any slot whose covering equipment stack is non-empty. method_4199 gates on the
 * failure flag and the look, then draw() positions each piece with the pose and hands it to
 * submit()/submitLod(), which queue a solid pass and, for models with see-through boxes, a glass
 * pass. Those passes run emit() → box() → quad() → v(), with emit() setting the static gradient
 * fields that v() reads. Per-entity motion and pet idle state live in two static maps shared by
 * the wing and pet code; both are cleared outright once they grow past their size caps.
 */
package de.soltazo.vexoclient.cosmetics;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.config.GlobalConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_10055;
import net.minecraft.class_11659;
import net.minecraft.class_12249;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Zeichnet die ausgerüsteten Kosmetiken an jedem Spieler.
 */
public final class CosmeticFeatureRenderer extends class_3887<class_10055, class_591>
{
    /**
     * Texture for the glass render type built in glass(); SHADE below backs the solid render type
     * built in solid().
     */
    private static final class_2960 WHITE =
            class_2960.method_60655("vexoclient", "textures/cosmetics/white.png");
    private static final class_2960 SHADE =
            class_2960.method_60655("vexoclient", "textures/cosmetics/shade.png");

    public CosmeticFeatureRenderer(final class_3883<class_10055, class_591> parent)
    {
        super(parent);
    }

    /**
     * Built on the first call and cached in SOLID, so every later call returns the same render
     * type instance.
     */
    private static class_1921 solid()
    {
        if (SOLID == null)
        {
            SOLID = class_12249.method_75994(SHADE);
        }
        return SOLID;
    }

    private static class_1921 glass()
    {
        if (GLASS == null)
        {
            GLASS = class_12249.method_76000(WHITE);
        }
        return GLASS;
    }

    private static class_1921 SOLID;
    private static class_1921 GLASS;

    /**
     * Once set, method_4199 returns at once for every later call; nothing here resets it.
     */
    private static boolean failed;

    /* Bewegungszustand je Entity-ID: Position, Tempo, Steigen, Drehrate, Pet-Lage und
       Animationsphasen. */
    private static final Map<Integer, float[]> MOTION = new HashMap<>();
    /**
     * Counts caught draw failures across all players and frames; it is never reset, so five
     * failures in total, not five in a row, set failed.
     */
    private static int errors;

    /**
     * Returns the 20-float motion record for an entity, keyed by the same id as PET_STILL: [0..2]
     * last position, [3] last age, [4] smoothed speed 0..1, [5] smoothed vertical speed, [6] last
     * body yaw, [7] smoothed turn rate, [8..10] pet offset, [11..12] pet yaw/pitch, [13] pet
     * appear start, [14] pet hash, [15]/[16] wing/pet phase, [17] last dt. drawWings and the pet
     * code both call it in one frame; only the first call with a newer age updates anything.
     */
    private static float[] motion(final int id, final double x, final double y, final double z,
                                  final float age, final float bodyYaw)
    {
        float[] m = MOTION.get(id);
        if (m == null)
        {
            // A hard cap: past 512 entries the whole map is dropped, so every entity restarts from
            // a fresh record rather than evicting single entries.
            if (MOTION.size() > 512)
            {
                MOTION.clear();
            }
            m = new float[20];
            m[0] = (float) x;
            m[1] = (float) y;
            m[2] = (float) z;
            m[3] = age;
            m[6] = bodyYaw;
            // Startlage des Pets relativ zum Spieler
            m[8] = -12.0F;
            m[9] = -3.0F;
            m[10] = 3.0F;
            // Hash des zuletzt gezeigten Pets
            m[14] = Float.NaN;
            // [18]/[19]: letzter Zeitpunkt der Flügel- bzw. Pet-Animation
            m[18] = age;
            m[19] = age;
            MOTION.put(id, m);
            return m;
        }

        // Time step in age units; entries [3] and [6] are only advanced below, so the second call
        // in a frame sees dt of zero.
        final float dt = age - m[3];
        // Cleared on every call so [17] is non-zero only when this call actually advanced the
        // record.
        m[17] = 0.0F;

        if (dt <= 0.0F)
        {
            return m; // zweiter Zeichendurchgang im selben Frame
        }

        // Gaps over 10 age units re-anchor position and yaw without smoothing, so a long pause or
        // teleport does not register as a huge speed or turn.
        if (dt > 10.0F)
        {
            // nach längerer Pause: sauber neu ansetzen
            m[0] = (float) x;
            m[1] = (float) y;
            m[2] = (float) z;
            m[3] = age;
            m[6] = bodyYaw;
            return m;
        }

        final double dx = x - m[0];
        final double dy = y - m[1];
        final double dz = z - m[2];
        // Horizontal speed per age unit; moving 0.22 blocks in dt = 1 gives sp = 0.22, which maps
        // to a full 1.0 in [4] below.
        final float sp = (float) Math.sqrt(dx * dx + dz * dz) / dt; // Blöcke/Tick
        // Frame-rate-independent smoothing factor: dt = 1 gives k ≈ 0.259, and two steps of dt =
        // 0.5 leave the same remainder exp(-0.3) as one step of dt = 1.
        final float k = 1.0F - (float) Math.exp(-dt * 0.3F);

        m[4] += (Math.min(1.0F, sp / 0.22F) - m[4]) * k;
        m[5] += ((float) (dy / dt) - m[5]) * k;

        // Drehrate des Körpers in Grad/Tick, begrenzt
        final float turn = wrap(bodyYaw - m[6]) / dt;
        m[7] += (Math.max(-30.0F, Math.min(30.0F, turn)) - m[7]) * k;

        m[0] = (float) x;
        m[1] = (float) y;
        m[2] = (float) z;
        m[3] = age;
        m[6] = bodyYaw;
        m[17] = dt;

        return m;
    }

    /**
     * Folds an angle into [-180, 180): Java % keeps the dividend's sign, so 540 becomes 180 then
     * -180, and -540 becomes -180 and stays.
     */
    private static float wrap(float deg)
    {
        deg %= 360.0F;
        if (deg >= 180.0F)
        {
            deg -= 360.0F;
        }
        if (deg < -180.0F)
        {
            deg += 360.0F;
        }
        return deg;
    }

    /** Nähert cur um den Anteil k an want an. */
    private static float approach(final float cur, final float want, final float k)
    {
        return cur + (want - cur) * k;
    }

    /**
     * Works in radians; atan2(sin, cos) yields the shortest signed difference, so cur = 3.0 and
     * want = -3.0 give d ≈ 0.283 instead of -6.0, stepping across π rather than back around.
     */
    private static float angleApproach(final float cur, final float want, final float k)
    {
        final float d = (float) Math.atan2(Math.sin(want - cur), Math.cos(want - cur));
        return cur + d * k;
    }

    /* Je Entity-ID: seit wann das Pet still steht (Float.MAX_VALUE = in Bewegung). */
    private static final Map<Integer, Float> PET_STILL = new HashMap<>();
    private static final boolean PET_LOOK_AT_CAMERA = false;

    @Override
    public void method_4199(final class_4587 matrices, final class_11659 queue, final int light,
                            final class_10055 state, final float limbAngle, final float limbDistance)
    {
        // Nothing is drawn after the renderer has been disabled or when either of the two state
        // flags is set.
        if (failed || state.field_53333 || state.field_53542)
        {
            return;
        }

        // field_53528 is both the lookup key for the look here and the key of the MOTION and
        // PET_STILL maps.
        final UUID id = CosmeticsManager.uuidOf(state.field_53528);
        final CosmeticsManager.Look look = CosmeticsManager.forRender(id);

        // With nothing equipped the method leaves before draw(), so no motion or pet state is
        // created for that entity.
        if (look.equipped().isEmpty())
        {
            return;
        }

        // Only RuntimeException is caught; the first four failures are dropped silently and the
        // fifth logs once and sets failed.
        try
        {
            this.draw(matrices, queue, light, state, look, limbDistance);
        }
        catch (final RuntimeException e)
        {
            // Nach fünf Fehlern abschalten, statt jeden Frame zu loggen
            if (++errors >= 5)
            {
                failed = true;
                VexoClient.LOGGER.error("Kosmetik konnte nicht gezeichnet werden und wurde abgeschaltet", e);
            }
        }
    }

    /**
     * Treats a null stack the same as an empty one; the slot gates below rely on this.
     */
    private static boolean empty(final class_1799 stack)
    {
        return stack == null || stack.method_7960();
    }

    /**
     * Draws in a fixed order: head/face, legs, belt, body, wings, pet. Each piece applies root's
     * transform, then its part's, then scales by 1/16 inside its own pose push/pop, so box
     * coordinates are in sixteenths and no piece's transform leaks into the next.
     */
    private void draw(final class_4587 pose, final class_11659 queue, final int light,
                      final class_10055 state, final CosmeticsManager.Look look, final float limbDistance)
    {
        final class_591 model = this.method_17165();
        final class_630 root = model.method_63512();

// ─── Kopf ─────────────────────────────────────────────────────────────
        if (empty(state.field_55309))
        {
            // Runs only when the stack in field_55309 is empty; both the "head" and "face" slots
            // use the same transform chain on field_3398.
            for (final String slot : new String[]{"head", "face"})
            {
                final CosmeticModels.Model m = CosmeticModels.get(look.get(slot));

                if (m == null)
                {
                    continue;
                }

                pose.method_22903();
                root.method_22703(pose);
                model.field_3398.method_22703(pose);
                pose.method_22905(0.0625F, 0.0625F, 0.0625F);

                // The bob is 0.45 sixteenths high with a period of 2π/0.12 ≈ 52.4 age units.
                if (m.bob)
                {
                    // leichtes Auf- und Abwippen
                    pose.method_46416(0.0F, (float) Math.sin(state.field_53328 * 0.12F) * 0.45F, 0.0F);
                }

                submit(pose, queue, m, false, light);
                pose.method_22909();
            }
        }

// ─── Beine: Slot "legs" = Hose, "feet" = Schuh -- jedes Bein einzeln ──

        // Wo kein Rüstungsteil das Bein verdeckt
        final String legsId = empty(state.field_53419) ? look.get("legs") : null;
        // A null id marks a covered slot: legs are gated on field_53419 and feet on field_53420,
        // each independently, and the id is passed straight to CosmeticModels.get.
        final String feetId = empty(state.field_53420) ? look.get("feet") : null;
        final CosmeticModels.Model pants = CosmeticModels.get(legsId);
        final CosmeticModels.Model shoes = CosmeticModels.get(feetId);

        if (pants != null || shoes != null)
        {
            // Side 0 uses field_3392 unmirrored; side 1 uses field_3397 with mirror set, so one
            // model serves both legs.
            for (int side = 0; side < 2; side++)
            {
                final class_630 leg = side == 0 ? model.field_3392 : model.field_3397;

                pose.method_22903();
                root.method_22703(pose);
                leg.method_22703(pose);
                pose.method_22905(0.0625F, 0.0625F, 0.0625F);

                if (pants != null)
                {
                    // Pants and shoes share the leg's pose, so both follow that leg's swing.
                    submit(pose, queue, pants, side == 1, light);
                }

                if (shoes != null)
                {
                    submit(pose, queue, shoes, side == 1, light);
                }

                pose.method_22909();
            }
        }

        // Gürtel zur Hose: am Rumpf, nur ohne Brustrüstung
        final CosmeticModels.Model belt = CosmeticModels.belt(legsId);

        if (belt != null && empty(state.field_53418))
        {
            pose.method_22903();
            root.method_22703(pose);
            model.field_3391.method_22703(pose);
            pose.method_22905(0.0625F, 0.0625F, 0.0625F);
            submit(pose, queue, belt, false, light);
            pose.method_22909();
        }

        // Slot "body": am Rumpf, nur ohne Brustrüstung
        final CosmeticModels.Model bodyItem = CosmeticModels.get(look.get("body"));

        // Drawn with the same torso chain and the same field_53418 gate as the belt.
        if (bodyItem != null && empty(state.field_53418))
        {
            pose.method_22903();
            root.method_22703(pose);
            model.field_3391.method_22703(pose);
            pose.method_22905(0.0625F, 0.0625F, 0.0625F);
            submit(pose, queue, bodyItem, false, light);
            pose.method_22909();
        }

        // ─── Flügel ────────────────────────────────────────────────────────────────────
        // Nur wenn eingeschaltet und keine Elytra getragen wird
        final CosmeticModels.Model wings = CosmeticModels.get(look.get("wings"));

        // Wings need a wings model, the GlobalConfig.showWings switch, and elytra(state) to be
        // false.
        boolean drawWings = wings != null && GlobalConfig.showWings && !elytra(state);
        if (drawWings)
        {
            drawWings(pose, queue, light, state, model, root, wings, limbDistance);
        }

        // ─── Pets ─────────────────────────────────────────────────────────────────────
        final CosmeticModels.Model pet = CosmeticModels.get(look.get("pet"));

        if (pet != null)
        {
            final float t = state.field_53328;
            final float[] mo = motion(state.field_53528, state.field_53325, state.field_53326, state.field_53327, t,
                    state.field_53446);
            // The pet keeps its own timestamp in [19] because motion() returns early on the second
            // call in a frame; the step is clamped to 0..10.
            final float dt = Math.max(0.0F, Math.min(10.0F, t - mo[19]));
            mo[19] = t;
            // Smoothed speed 0..1 from motion(); it drives the pet's offset, swing and tilt below.
            final float pm = mo[4];

            // Anderes Pet: Erscheinen-Animation neu starten
            final int hash = pet.hashCode();

            // [14] starts as NaN, which never equals a hash, so the first frame with a pet, and
            // any change of pet model, restarts the appear animation at t.
            if (mo[14] != hash)
            {
                mo[14] = hash;
                mo[13] = t;
            }

            // Stillstand merken: nach 30 s (600 Ticks) ohne Bewegung wird das Pet AFK
            final Float still = PET_STILL.get(state.field_53528);

            // PET_STILL holds Float.MAX_VALUE while moving, otherwise the time the pet stopped; a
            // stored time later than t is reset to t. Example: still since 100, at t = 730 the afk
            // blend below is (730 - 100 - 600) / 60 = 0.5.
            if (pm > 0.08F || still == null || still > t)
            {
                // Bewegt: Uhr anhalten; still: ab jetzt zählen
                PET_STILL.put(state.field_53528, pm > 0.08F ? Float.MAX_VALUE
                        : still == null || still == Float.MAX_VALUE || still > t ? t : still);
            }

            // Cleared after the put, so past 256 entries even this entity's entry is gone and
            // since is null, giving afk = 0 for this frame.
            if (PET_STILL.size() > 256)
            {
                PET_STILL.clear();
            }

            final Float since = PET_STILL.get(state.field_53528);
            // afk ramps from 0 to 1 over the 60 age units after the 600-unit still threshold.
            final float afk = since == null || since == Float.MAX_VALUE ? 0.0F
                    : Math.max(0.0F, Math.min(1.0F, (t - since - 600.0F) / 60.0F));
            final float sleep = 0.0F; // Schlafen ist deaktiviert

            // Schwingphase: schneller bei Tempo und Steigen/Fallen
            mo[16] += dt * (0.09F + pm * 0.16F + Math.min(1.0F, Math.abs(mo[5]) * 4.0F) * 0.1F)
                    * (1.0F - sleep * 0.7F);

            // The phase rate is 0.09 per age unit at rest, rising to 0.25 at full speed and by up
            // to 0.1 more when climbing or falling.
            final float ph = mo[16];
            final float turn = mo[7]; // geglättete Drehrate in Grad/Tick

            // Ziellage neben dem Spieler, mit Schwingen und Nachziehen bei Drehung/Steigen
            float wx = -12.0F
                    + (float) Math.sin(ph * 0.5F) * 1.6F * (1.0F - pm) * (1.0F - sleep)
                    - Math.max(-4.0F, Math.min(4.0F, turn * 0.35F))
                    + sleep * 2.0F;
            // At rest the target centres on (-12, -3, 3); full speed moves y to -6 and z to 10.
            // Turning shifts x by up to ±4 and vertical speed shifts y by up to ±2.
            float wy = -3.0F - pm * 3.0F + (float) Math.sin(ph) * (1.3F - sleep)
                    - Math.max(-2.0F, Math.min(2.0F, mo[5] * 8.0F))
                    + sleep * 5.0F;
            float wz = 3.0F + pm * 7.0F
                    + (float) Math.sin(ph * 0.5F + 1.2F) * 1.2F * (1.0F - pm);

            // Blends the resting target toward a circle of radius 15 in x/z, weighted by afk.
            if (afk > 0.0F)
            {
                // AFK: das Pet kreist um den Spieler
                final float oa = ph * 0.11F;

                wx += ((float) Math.cos(oa) * 15.0F - wx) * afk;
                wy += (-4.0F + (float) Math.sin(oa * 2.0F) * 2.5F - wy) * afk;
                wz += ((float) Math.sin(oa) * 15.0F - wz) * afk;
            }

            // Positional smoothing factor: dt = 1 gives ks ≈ 0.165, so the pet trails the target
            // instead of snapping to it.
            final float ks = 1.0F - (float) Math.exp(-dt * 0.18F);

            mo[8] = approach(mo[8], wx, ks);
            mo[9] = approach(mo[9], wy, ks);
            mo[10] = approach(mo[10], wz, ks);

            // Erscheinen mit Überschwinger (ease-out-back)
            final float appear = Math.max(0.0F, Math.min(1.0F, (t - mo[13]) / 18.0F));
            // Ease-out-back over 18 age units: appear = 0 gives pop 0, appear = 0.5 gives about
            // 1.088 (the overshoot), and appear = 1 gives exactly 1.
            final float pop = appear >= 1.0F ? 1.0F
                    : (float) (1.0 + 2.70158 * Math.pow(appear - 1.0F, 3.0) + 1.70158 * Math.pow(appear - 1.0F, 2.0));

            // Only root's transform is applied, so the pet follows the body root and not any limb.
            pose.method_22903();
            root.method_22703(pose);
            pose.method_22905(0.0625F, 0.0625F, 0.0625F);

            // ─── Interaktion: Sprung und Überschlag ───
            final float react = PetInteract.react(state.field_53528);
            // A negative react means no reaction. As react goes from 0 to 1, hop peaks at 7
            // sixteenths halfway and flip sweeps from 0 to 2π, one full turn.
            final float hop = react < 0.0F ? 0.0F : (float) Math.sin(react * Math.PI) * 7.0F;
            final float flip = react < 0.0F ? 0.0F : (float) ((1.0 - Math.cos(react * Math.PI)) * Math.PI);

            // During the appear animation the pet starts 6 sixteenths off its y position and
            // slides in as appear reaches 1.
            pose.method_46416(mo[8], mo[9] + (1.0F - appear) * 6.0F - hop, mo[10]);

            // Blickrichtung: leichtes Hin- und Herschauen, bei AFK entlang der Kreisbahn
            final float wantYaw = afk > 0.5F
                    ? (float) Math.atan2(Math.sin(ph * 0.11F), -Math.cos(ph * 0.11F))
                    : (float) Math.sin(ph * 0.23F) * 0.15F;
            // Pitch always aims at 0, so [12] only ever decays toward 0.
            float wantPitch = 0.0F;

            // The transformed pose origin is taken as an offset from the camera position and added
            // to it to report world coordinates to PetInteract.seen. A RuntimeException here only
            // skips the report; drawing continues.
            try
            {
                // Pet-Position in Weltkoordinaten an PetInteract melden
                final Matrix4f pose0 = new Matrix4f(pose.method_23760().method_23761());
                final Vector3f pc = pose0.transformPosition(new Vector3f());
                pc.length();
                final class_4184 cam = class_310.method_1551().field_1773.method_19418();
                final class_243 cpos = cam.method_71156();

                PetInteract.seen(state.field_53528,
                        cpos.field_1352 + pc.x, cpos.field_1351 + pc.y, cpos.field_1350 + pc.z);

                final double cy = Math.toRadians(cam.method_19330());
                final double cp = Math.toRadians(cam.method_19329());
                final float fx = (float) (-Math.sin(cy) * Math.cos(cp));
                final float fy = (float) -Math.sin(cp);
                final float f = (float) (Math.cos(cy) * Math.cos(cp));
            }
            catch (final RuntimeException ignored)
            {
            }

            // Orientation smoothing factor: dt = 1 gives kl ≈ 0.197.
            final float kl = 1.0F - (float) Math.exp(-dt * 0.22F);

            mo[11] = angleApproach(mo[11], wantYaw, kl);
            mo[12] = approach(mo[12], wantPitch, kl);

            // While appearing, the yaw adds up to 9.4 rad, about one and a half turns, that unwind
            // as appear reaches 1.
            pose.method_22907(class_7833.field_40716.rotation(
                    mo[11] + (1.0F - appear) * 9.4F));
            pose.method_22907(class_7833.field_40714.rotation(
                    mo[12] + pm * 0.3F + sleep * 0.25F));

            // Neigung in Kurven und leichtes Wackeln beim Laufen
            pose.method_22907(class_7833.field_40718.rotation(
                    Math.max(-0.5F, Math.min(0.5F, -turn * 0.03F)) + (float) Math.sin(ph * 2.0F) * 0.05F * pm));

            // The flip is an extra rotation about the same axis as the pitch, added after the body
            // tilt.
            if (flip != 0.0F)
            {
                // Überschlag beim Sprung
                pose.method_22907(class_7833.field_40714.rotation(flip));
            }

            // Clamped at 0.01 so the scale never reaches zero, even at the start of the appear
            // animation where pop is 0.
            pose.method_22905(Math.max(0.01F, pop), Math.max(0.01F, pop), Math.max(0.01F, pop));
            submit(pose, queue, pet, false, light);
            pose.method_22909();
        }
    }

    /**
     * True when the stack in field_53418 is non-empty and matches class_1802.field_8833. The same
     * field_53418 also hides the belt and body items.
     */
    private static boolean elytra(final class_10055 state)
    {
        return !empty(state.field_53418)
                && state.field_53418.method_31574(class_1802.field_8833);
    }

    /**
     * Zeichnet beide Flügel am Rumpf; der Flügelschlag folgt Tempo und Steigen/Fallen.
     */
    private static void drawWings(final class_4587 pose,
                                  final class_11659 queue, final int light, final class_10055 state,
                                  final class_591 model, final class_630 root, final CosmeticModels.Model wings,
                                  final float limbDistance)
    {
        // Shares the motion record with the pet; whichever of them calls motion() first in a frame
        // advances it.
        final float t = state.field_53328;
        final float[] mo = motion(state.field_53528, state.field_53325, state.field_53326, state.field_53327, t,
                state.field_53446);
        final float move = mo[4];
        final float air = Math.min(1.0F, Math.abs(mo[5]) * 5.0F); // Steigen oder Fallen
        // Schlagfrequenz: Grundtakt plus Tempo und Steigen/Fallen
        final float speed = 0.1F + move * 0.24F + air * 0.22F;
        // Advances the wing phase by the clamped time since [18] times the rate: 0.1 per age unit
        // at rest, up to 0.56 at full speed while rising or falling.
        mo[15] += Math.max(0.0F, Math.min(10.0F, t - mo[18])) * speed;
        mo[18] = t;
        final float ph = mo[15];

        // Über 64 Blöcke Entfernung gar nicht zeichnen
        final double d2 = state.field_53332;

        // field_53332 is compared as a squared distance: 4096 = 64² and 256 = 16².
        if (d2 > 4096.0)
        {
            return;
        }

        // Ab 16 Blöcken kleine Boxen weglassen
        lodMin = d2 > 256.0 ? 0.12F : 0.0F;

        // lodMin has just been set for this call; beyond 16 blocks, boxes with a volume under 0.12
        // are dropped.
        final float wave = (float) Math.sin(ph);
        final float amp = 0.16F + Math.max(move, air) * 0.24F;
        // At rest the wings open by 0.42 rad ± 0.16 with the beat; at full speed the base drops to
        // 0.30 and the amplitude rises to 0.40.
        final float open = 0.42F - move * 0.12F + wave * amp;
        final float lift = (float) Math.sin(ph - 0.9F) * (0.05F + Math.max(move, air) * 0.1F);

        for (int side = 0; side < 2; side++)
        {
            pose.method_22903();

            root.method_22703(pose);
            model.field_3391.method_22703(pose);
            pose.method_22905(0.0625F, 0.0625F, 0.0625F);

            // Each wing's root sits 1 sixteenth to its side, 2.5 up and 3.4 along z from the torso
            // origin.
            pose.method_46416((side == 0 ? -1 : 1), 2.5F, 3.4F);

            // The open and lift angles flip sign per side so the two wings move as mirror images.
            pose.method_22907(class_7833.field_40716.rotation(side == 0 ? open : -open));
            pose.method_22907(class_7833.field_40714.rotation(0.1F + move * 0.06F));
            pose.method_22907(class_7833.field_40718.rotation((side == 0 ? 1 : -1) * lift));

            submitLod(pose, queue, wings, side == 1, light);
            pose.method_22909();
        }
    }

    /**
     * Written by drawWings before each submitLod call; submitLod copies it into a local, so the
     * queued lambdas keep the value from submission time.
     */
    private static float lodMin;

    /** Wie submit(), lässt aber Boxen mit einem Volumen unter lodMin weg. */
    private static void submitLod(final class_4587 pose,
                                  final class_11659 queue, final CosmeticModels.Model m,
                                  final boolean mirror, final int light)
    {
        final float lod = lodMin;

        // Two passes: solid() emits only the non-see boxes, and glass() emits only the see boxes,
        // and only when the model has any.
        queue.method_73483(pose, solid(),
                (entry, vc) -> emit(m, mirror, entry, vc, false, light, lod));

        if (m.hasSee)
        {
            queue.method_73483(pose, glass(),
                    (entry, vc) -> emit(m, mirror, entry, vc, true, light, lod));
        }
    }

    /**
     * Zeichnet alle Boxen des Modells: undurchsichtige und, falls vorhanden, durchsichtige.
     *
     * @param mirror Rechte Seite: an der X-Achse spiegeln.
     */
    private static void submit(final class_4587 pose,
                               final class_11659 queue, final CosmeticModels.Model m,
                               final boolean mirror, final int light)
    {
        // Same two passes as submitLod, but with lod 0, so no box is skipped.
        queue.method_73483(pose, solid(),
                (entry, vc) -> emit(m, mirror, entry, vc, false, light));

        if (m.hasSee)
        {
            queue.method_73483(pose, glass(),
                    (entry, vc) -> emit(m, mirror, entry, vc, true, light));
        }
    }

    private static void emit(final CosmeticModels.Model m,
                             final boolean mirror, final class_4587.class_4665 entry,
                             final class_4588 vc, final boolean see, final int light)
    {
        // A lod of 0 turns off the volume filter in the overload below.
        emit(m, mirror, entry, vc, see, light, 0.0F);
    }

    private static void emit(final CosmeticModels.Model m,
                             final boolean mirror, final class_4587.class_4665 entry,
                             final class_4588 vc, final boolean see, final int light, final float lod)
    {
        for (final CosmeticModels.Box b : m.boxes)
        {
            // Nur Boxen dieser Phase; bei LOD Boxen mit kleinem Volumen weglassen
            if (b.see() != see || (lod > 0.0F && (b.x1() - b.x0()) * (b.y1() - b.y0()) * (b.z1() - b.z0()) < lod))
            {
                continue;
            }

            // Glowing boxes use the fixed light value 0xF000F0 instead of the passed light.
            final int l = b.glow() ? 0xF000F0 : light;
            // Mirroring negates and swaps the x bounds, so a box spanning 1..3 becomes -3..-1 and
            // stays ordered low to high.
            final float x0 = mirror ? -b.x1() : b.x0();
            final float x1 = mirror ? -b.x0() : b.x1();

            if (b.glow())
            {
                // Leuchtende Boxen pulsieren sanft in der Helligkeit
                final float k = 0.86F + 0.14F * (float) Math.sin(System.currentTimeMillis() / 320.0);
                // k swings between 0.72 and 1.0 with a period of 2π·320 ms ≈ 2.0 s. It comes from
                // the system clock, so every glowing box pulses in step, and GT = GB makes the
                // colour flat in y.
                GT = scale(b.color(), k);
                GB = GT;
            }
            else
            {
                // Senkrechter Verlauf von heller zu dunkler
                GT = scale(b.color(), 1.14F);
                // GT applies at y0 and GB at y1: 1.14 and 0.84 times the base colour, clamped per
                // channel by scale().
                GB = scale(b.color(), 0.84F);
            }

            // The gradient fields are set just before box() and grad is cleared right after, so
            // v() applies gradient and face shading only to boxes emitted here; other callers of
            // box() get the flat colour.
            GY0 = b.y0();
            GY1 = b.y1();
            grad = true;
            box(entry, vc, x0, b.y0(), b.z0(), x1, b.y1(), b.z1(), b.color(), l);
            grad = false;
        }
    }

    // Verlaufszustand für v()
    private static int GT, GB;
    /**
     * Height range of the current box, read by v() to place each vertex along the gradient.
     */
    private static float GY0, GY1;
    private static boolean grad;

    /**
     * Alpha is kept; each channel is scaled, rounded and capped at 255, e.g. 200·1.14 = 228 and
     * 240·1.14 = 273.6 → 255.
     */
    private static int scale(final int argb, final float k)
    {
        final int r = Math.min(255, Math.round((argb >> 16 & 0xFF) * k));
        final int g = Math.min(255, Math.round((argb >> 8 & 0xFF) * k));
        final int b = Math.min(255, Math.round((argb & 0xFF) * k));

        return argb & 0xFF000000 | r << 16 | g << 8 | b;
    }

    /**
     * Per-channel linear blend with alpha taken from a: f = 0 returns a's channels, f = 1 returns
     * b's.
     */
    private static int lerp(final int a, final int b, final float f)
    {
        final int r = Math.round((a >> 16 & 0xFF) + ((b >> 16 & 0xFF) - (a >> 16 & 0xFF)) * f);
        final int g = Math.round((a >> 8 & 0xFF) + ((b >> 8 & 0xFF) - (a >> 8 & 0xFF)) * f);
        final int bl = Math.round((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * f);

        return a & 0xFF000000 | r << 16 | g << 8 | bl;
    }

    /** Zeichnet einen achsenparallelen Quader mit sechs Flächen. */
    public static void box(final class_4587.class_4665 e,
                           final class_4588 vc, final float x0, final float y0, final float z0,
                           final float x1, final float y1, final float z1, final int color, final int light)
    {
        // -Y / +Y
        quad(e, vc, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, 0, -1, 0, color, light);
        quad(e, vc, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0, 0, 1, 0, color, light);
        // -Z / +Z
        quad(e, vc, x0, y1, z0, x1, y1, z0, x1, y0, z0, x0, y0, z0, 0, 0, -1, color, light);
        quad(e, vc, x1, y1, z1, x0, y1, z1, x0, y0, z1, x1, y0, z1, 0, 0, 1, color, light);
        // -X / +X
        quad(e, vc, x0, y1, z1, x0, y1, z0, x0, y0, z0, x0, y0, z1, -1, 0, 0, color, light);
        quad(e, vc, x1, y1, z0, x1, y1, z1, x1, y0, z1, x1, y0, z0, 1, 0, 0, color, light);
    }

    private static void quad(final class_4587.class_4665 e,
                             final class_4588 vc, final float ax, final float ay, final float az,
                             final float bx, final float by, final float bz, final float cx, final float cy,
                             final float cz, final float dx, final float dy, final float dz, final float nx,
                             final float ny, final float nz, final int color, final int light)
    {
        // Über das Kreuzprodukt prüfen, ob die Eckenreihenfolge zur Normale passt;
        // sonst die Vertices in umgekehrter Reihenfolge ausgeben.
        final float ux = bx - ax, uy = by - ay, uz = bz - az;
        // For the -Y face of a positive box, u = (w, 0, 0) and w = (w, 0, d), so the cross product
        // is (0, -w·d, 0). Its dot with (0, -1, 0) is w·d > 0, and the corners keep their order.
        final float wx = cx - ax, wy = cy - ay, wz = cz - az;
        final float dot = (uy * wz - uz * wy) * nx + (uz * wx - ux * wz) * ny + (ux * wy - uy * wx) * nz;

        // A non-negative dot means a, b, c run counterclockwise when seen from the side the normal
        // points to. Otherwise all four corners are emitted reversed with their u/t values, so
        // each face maps the full texture either way.
        if (dot >= 0)
        {
            v(e, vc, ax, ay, az, 0, 0, nx, ny, nz, color, light);
            v(e, vc, bx, by, bz, 1, 0, nx, ny, nz, color, light);
            v(e, vc, cx, cy, cz, 1, 1, nx, ny, nz, color, light);
            v(e, vc, dx, dy, dz, 0, 1, nx, ny, nz, color, light);
        }
        else
        {
            v(e, vc, dx, dy, dz, 0, 1, nx, ny, nz, color, light);
            v(e, vc, cx, cy, cz, 1, 1, nx, ny, nz, color, light);
            v(e, vc, bx, by, bz, 1, 0, nx, ny, nz, color, light);
            v(e, vc, ax, ay, az, 0, 0, nx, ny, nz, color, light);
        }
    }

    private static void v(final class_4587.class_4665 e,
                          final class_4588 vc, final float x, final float y, final float z, final float u,
                          final float t, final float nx, final float ny, final float nz, final int color,
                          final int light)
    {
        // Farbverlauf über die Höhe je Vertex, danach Schattierung je Flächenrichtung
        int c = color;

        if (grad)
        {
            // f is the vertex's fraction of the box height; a box with no height (GY1 <= GY0)
            // takes f = 0 and gets GT.
            final float f = GY1 > GY0 ? Math.max(0.0F, Math.min(1.0F, (y - GY0) / (GY1 - GY0))) : 0.0F;
            c = lerp(GT, GB, f);

            // Faces are shaded by normal: the -Y face is brightened by 1.08 and mixed 6% toward a
            // fixed colour, and the +Y face is darkened to 0.78 and mixed 8% toward another. X
            // faces take 0.9 and Z faces 0.96.
            if (ny < -0.5F)
            {
                c = lerp(scale(c, 1.08F), 0xFFF4E0 | c & 0xFF000000, 0.06F);     // Deckel: heller, warm
            }
            else if (ny > 0.5F)
            {
                c = lerp(scale(c, 0.78F), 0xFF283050 | c & 0xFF000000, 0.08F);   // Boden: dunkler
            }
            else if (Math.abs(nx) > 0.5F)
            {
                c = scale(c, 0.9F);                    // Seiten etwas dunkler
            }
            else
            {
                c = scale(c, 0.96F);                   // Vorder-/Rückseite leicht dunkler
            }
        }

        // Writes position, colour c, the u/t pair, the class_4608.field_21444 constant, the light
        // value and the normal in that order; position and normal both go through entry e.
        vc.method_56824(e, x, y, z)
                .method_39415(c)
                .method_22913(u, t)
                .method_22922(class_4608.field_21444)
                .method_60803(light)
                .method_60831(e, nx, ny, nz);
    }
}
