/*
 * Spawns client-side particle auras around players. tick is meant to run once per client tick, and
 * it advances the shared tick counter that times every effect. For each player that passes its
 * checks, tick reads the "aura" cosmetic and any bonus aura from CosmeticSets and passes each one
 * to spawn. spawn derives a per-player phase from the counter and the entity ID, then switches on
 * the aura ID: phase modulo checks pick the ticks that emit particles, and angles derived from the
 * phase rotate them. IDs that spawn does not handle go to dustAura, and IDs unknown there produce
 * nothing.
 */
package de.soltazo.vexoclient.cosmetics;

import de.soltazo.vexoclient.config.GlobalConfig;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1657;
import net.minecraft.class_2390;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_310;
import net.minecraft.class_5819;

/** Partikel-Auras um Spieler, die ein Aura-Kosmetikum besitzen (Client-seitig). */
public final class Auras {
    private Auras() {}

    /**
     * Shared random source for scattered positions, radii, velocities and the glitter color
     * choice.
     */
    private static final class_5819 RANDOM = class_5819.method_43047();
    /**
     * Fixed dust effects, each built from an RGB color and a size, are created once here, whereas
     * the rainbow and dustAura effects are built per call.
     */
    private static final class_2390 VEXO =
            new class_2390(0x7C5CFF, 0.9f);
    private static final class_2390 VEXO_LIGHT =
            new class_2390(0xB9A8FF, 0.7f);
    private static final class_2390 GLITTER =
            new class_2390(0xF4F7FF, 0.55f);
    private static final class_2390 GLITTER_BLUE =
            new class_2390(0xCFE3FF, 0.5f);
    private static final class_2390 PINK =
            new class_2390(0xFF7AA8, 0.7f);
    private static final class_2390 FROST =
            new class_2390(0xDDF3FF, 0.6f);
    private static final class_2390 PETAL =
            new class_2390(0xFFB7D5, 0.75f);
    private static final class_2390 SOUL_BLUE =
            new class_2390(0x4DE1FF, 0.6f);
    private static final class_2390 SPARK_BLUE =
            new class_2390(0xA8E6FF, 0.5f);
    private static final class_2390 EMBER =
            new class_2390(0xFF9A3C, 0.6f);
    private static final class_2390 SPOT =
            new class_2390(0xFFE9A8, 0.85f);
    /**
     * Counts the calls to tick that pass the early return; spawn masks it, so overflow never
     * yields a negative phase.
     */
    private static int ticks;
    /**
     * Maps an entity ID to the last x, y, z seen for a rainbow-aura wearer, read and replaced by
     * that case on each tick.
     */
    private static final Map<Integer, double[]> LAST = new HashMap<>();

    /**
     * Returns early when the world or local player field is null, when auras are off in
     * GlobalConfig, or when method_1493 is true; ticks only advances past this guard, so effects
     * pause with it.
     */
    public static void tick(class_310 mc) {
        if (mc.field_1687 == null || mc.field_1724 == null || !GlobalConfig.showAuras || mc.method_1493()) {
            return;
        }
        ticks++;
        // Bounds the map once it holds more than 256 entries rather than tracking departed
        // players; right after a clear, each rainbow wearer has no previous position and draws no
        // trail for that tick.
        if (LAST.size() > 256) LAST.clear();
        for (class_1657 player : mc.field_1687.method_18456()) {
            // Skips players for whom method_5767 or method_7325 is true.
            if (player.method_5767() || player.method_7325()) continue;
            // The local player's own aura is skipped while the perspective check returns true.
            if (player == mc.field_1724 && mc.field_1690.method_31044().method_31034()) continue;
            // Other players beyond a squared distance of 48 * 48 = 2304, that is 48 blocks, are
            // skipped; the local player is never dropped by this check.
            if (player != mc.field_1724 && player.method_5858(mc.field_1724) > 48 * 48) continue;
            CosmeticsManager.Look look = CosmeticsManager.forRender(player.method_5667());
            String aura = look.get("aura");
            if (aura != null) spawn(mc, player, aura);
            String extra = CosmeticSets.bonusAura(look);
            // A bonus aura equal to the chosen aura is not spawned again, which would double its
            // particles.
            if (extra != null && !extra.equals(aura)) spawn(mc, player, extra);
        }
    }

    /**
     * Every particle goes through this one world call with the same two boolean flags.
     */
    private static void addAuraParticle(class_310 mc, class_2394 effect, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        mc.field_1687.method_8466(effect, false, true, x, y, z, velocityX, velocityY, velocityZ);
    }

    private static void spawn(class_310 mc, class_1657 player, String aura) {
        double x = player.method_23317();
        double y = player.method_23318();
        double z = player.method_23321();
        double height = player.method_17682();
        // Entity ID times 7 offsets each player's timing so different players' auras are out of
        // step. The mask clears the top two bits, keeping the sum non-negative even after int
        // overflow, so each phase % n stays in 0 to n - 1. Example: ticks 100 and ID 5 give 135,
        // and 135 % 9 == 0 fires a heart.
        int phase = (ticks + player.method_5628() * 7) & 0x3FFFFFFF;
        switch (aura) {
            case "aura_hearts" -> {
                // Every 9th phase places a heart on a circle of radius 0.65, and phase / 9 % 6
                // steps its height through six levels; at phase 27 that is level 3, y + 0.3 +
                // height / 2.
                if (phase % 9 == 0) {
                    double a = phase * 0.21;
                    addAuraParticle(mc, class_2398.field_11201, x + Math.cos(a) * 0.65, y + 0.3 + (phase / 9 % 6) * height / 6.0, z + Math.sin(a) * 0.65, 0, 0.015, 0);
                }
                // Every 70th phase adds a burst of three hearts above the head.
                if (phase % 70 == 0) {
                    for (int i = 0; i < 3; i++) {
                        addAuraParticle(mc, class_2398.field_11201, x + (RANDOM.method_43058() - 0.5) * 0.7, y + height + 0.35, z + (RANDOM.method_43058() - 0.5) * 0.7, 0, 0.03, 0);
                    }
                }
                // The negated angle turns the pink ring opposite to the hearts.
                if (phase % 3 == 0) {
                    double a = -phase * 0.18;
                    addAuraParticle(mc, PINK, x + Math.cos(a) * 0.55, y + height * 0.55, z + Math.sin(a) * 0.55, 0, 0, 0);
                }
            }
            case "aura_flame" -> {
                if (phase % 2 == 0) {
                    double a = phase * 0.33;
                    for (int i = 0; i < 2; i++) {
                        // The two flames sit half a turn apart on the same circle.
                        double b = a + i * Math.PI;
                        addAuraParticle(mc, class_2398.field_27783, x + Math.cos(b) * 0.62, y + 0.05, z + Math.sin(b) * 0.62, 0, 0.02 + RANDOM.method_43058() * 0.02, 0);
                    }
                }
                // Embers appear at random points inside a 0.6 radius disk, from 0.2 up to 0.2 +
                // 0.8 * height.
                if (phase % 4 == 0) {
                    double a = RANDOM.method_43058() * Math.PI * 2;
                    double r = RANDOM.method_43058() * 0.6;
                    addAuraParticle(mc, EMBER, x + Math.cos(a) * r, y + 0.2 + RANDOM.method_43058() * height * 0.8, z + Math.sin(a) * r, 0, 0.04, 0);
                }
                if (phase % 14 == 0) {
                    addAuraParticle(mc, class_2398.field_11251, x + (RANDOM.method_43058() - 0.5) * 0.6, y + 0.3, z + (RANDOM.method_43058() - 0.5) * 0.6, 0, 0.03, 0);
                }
            }
            case "aura_snow" -> {
                // Flakes start above the head in a ring of radius 0.3 to 0.9, falling with a small
                // random sideways drift.
                if (phase % 3 == 0) {
                    double a = RANDOM.method_43058() * Math.PI * 2;
                    double r = 0.3 + RANDOM.method_43058() * 0.6;
                    addAuraParticle(mc, class_2398.field_28013, x + Math.cos(a) * r, y + height + 0.6, z + Math.sin(a) * r, (RANDOM.method_43058() - 0.5) * 0.01, -0.03, (RANDOM.method_43058() - 0.5) * 0.01);
                }
                // Every second phase, two frost points opposite each other circle the feet.
                if (phase % 2 == 0) {
                    double a = phase * 0.16;
                    addAuraParticle(mc, FROST, x + Math.cos(a) * 0.75, y + 0.06, z + Math.sin(a) * 0.75, 0, 0, 0);
                    addAuraParticle(mc, FROST, x + Math.cos(a + Math.PI) * 0.75, y + 0.06, z + Math.sin(a + Math.PI) * 0.75, 0, 0, 0);
                }
            }
            case "aura_notes" -> {
                if (phase % 7 == 0) {
                    double a = phase * 0.13;
                    // The first velocity component steps from 0 to 1 in 25 steps, one step per
                    // note; at phase 14 it is (2 % 25) / 24, about 0.083. The height bobs by up to
                    // 0.15.
                    addAuraParticle(mc, class_2398.field_11224, x + Math.cos(a) * 0.7, y + height + 0.15 + Math.sin(phase * 0.05) * 0.15, z + Math.sin(a) * 0.7, (phase / 7 % 25) / 24.0, 0, 0);
                }
            }
            case "aura_magic" -> {
                if (phase % 2 == 0) {
                    double a = phase * 0.3;
                    // Height climbs from the feet to the top over 36 phases, then jumps back down.
                    double yy = y + (phase % 36) / 36.0 * height;
                    addAuraParticle(mc, class_2398.field_11249, x + Math.cos(a) * 0.6, yy, z + Math.sin(a) * 0.6, 0, 0.005, 0);
                }
                if (phase % 5 == 0) {
                    double a = RANDOM.method_43058() * Math.PI * 2;
                    // Starts 1.2 above mid-body, with a downward velocity and a random outward
                    // direction of length 0.9.
                    addAuraParticle(mc, class_2398.field_11215, x, y + height * 0.5 + 1.2, z, Math.cos(a) * 0.9, -1.1, Math.sin(a) * 0.9);
                }
            }
            case "aura_vexo" -> {
                // Unlike most cases this emits on every phase: two points opposite each other
                // climb together over 40 phases, forming a double spiral.
                double a = phase * 0.28;
                double yy = y + (phase % 40) / 40.0 * height;
                addAuraParticle(mc, VEXO, x + Math.cos(a) * 0.7, yy, z + Math.sin(a) * 0.7, 0, 0, 0);
                addAuraParticle(mc, VEXO_LIGHT, x + Math.cos(a + Math.PI) * 0.7, yy, z + Math.sin(a + Math.PI) * 0.7, 0, 0, 0);
                // Every 6th phase adds a particle circling above the head in the other direction.
                if (phase % 6 == 0) {
                    double b = -phase * 0.2;
                    addAuraParticle(mc, class_2398.field_11207, x + Math.cos(b) * 0.45, y + height + 0.3, z + Math.sin(b) * 0.45, 0, 0.004, 0);
                }
            }
            case "aura_cherry" -> {
                if (phase % 4 == 0) {
                    double a = RANDOM.method_43058() * Math.PI * 2;
                    double r = 0.4 + RANDOM.method_43058() * 0.6;
                    addAuraParticle(mc, class_2398.field_43379, x + Math.cos(a) * r, y + height + 0.5, z + Math.sin(a) * r, 0, 0, 0);
                }
                if (phase % 3 == 0) {
                    double a = phase * 0.12;
                    addAuraParticle(mc, PETAL, x + Math.cos(a) * 0.8, y + 0.6 + Math.sin(phase * 0.07) * 0.5, z + Math.sin(a) * 0.8, 0, 0, 0);
                }
            }
            case "aura_souls" -> {
                if (phase % 2 == 0) {
                    double a = phase * 0.30;
                    addAuraParticle(mc, class_2398.field_22246, x + Math.cos(a) * 0.65, y + 0.05, z + Math.sin(a) * 0.65, 0, 0.02 + RANDOM.method_43058() * 0.02, 0);
                }
                if (phase % 3 == 0) {
                    double a = -phase * 0.2;
                    // The height swings between -0.1 and 0.7 of the player height while this ring
                    // turns opposite to the soul flames.
                    addAuraParticle(mc, SOUL_BLUE, x + Math.cos(a) * 0.5, y + height * (0.3 + 0.4 * Math.sin(phase * 0.04)), z + Math.sin(a) * 0.5, 0, 0, 0);
                }
                if (phase % 25 == 0) {
                    addAuraParticle(mc, class_2398.field_23114, x + (RANDOM.method_43058() - 0.5) * 0.6, y + 0.2, z + (RANDOM.method_43058() - 0.5) * 0.6, 0, 0.03, 0);
                }
            }
            case "aura_sparks" -> {
                double a = phase * 0.25;
                for (int i = 0; i < 2; i++) {
                    // The second point uses the mirrored angle, so the two sparks circle in
                    // opposite directions; the i * 2 term below offsets their height waves.
                    double b = i == 0 ? a : -a + Math.PI;
                    double yy = y + height * (0.35 + 0.3 * Math.sin(phase * 0.08 + i * 2));
                    addAuraParticle(mc, SPARK_BLUE, x + Math.cos(b) * 0.65, yy, z + Math.sin(b) * 0.65, 0, 0, 0);
                    if (phase % 3 == 0) {
                        addAuraParticle(mc, class_2398.field_29644, x + Math.cos(b) * 0.65, yy, z + Math.sin(b) * 0.65, (RANDOM.method_43058() - 0.5) * 0.08, 0.02, (RANDOM.method_43058() - 0.5) * 0.08);
                    }
                }
            }
            case "aura_glitter" -> {
                for (int i = 0; i < 2; i++) {
                    double a = RANDOM.method_43058() * Math.PI * 2;
                    double r = 0.45 + RANDOM.method_43058() * 0.45;
                    // Two specks per phase land in a ring of radius 0.45 to 0.9, each taking one
                    // of the two colors at random.
                    addAuraParticle(mc, RANDOM.method_43056() ? GLITTER : GLITTER_BLUE, x + Math.cos(a) * r, y + RANDOM.method_43058() * height, z + Math.sin(a) * r, 0, 0, 0);
                }
                if (phase % 5 == 0) {
                    double a = phase * 0.4;
                    addAuraParticle(mc, class_2398.field_11207, x + Math.cos(a) * 0.6, y + RANDOM.method_43058() * height, z + Math.sin(a) * 0.6, 0, 0.004, 0);
                }
            }
            case "aura_spotlight" -> {
                if (phase % 2 == 0) {
                    double a = phase * 0.22;
                    for (int i = 0; i < 2; i++) {
                        double b = a + i * Math.PI;
                        addAuraParticle(mc, SPOT, x + Math.cos(b) * 0.8, y + 0.05, z + Math.sin(b) * 0.8, 0, 0, 0);
                    }
                }
                if (phase % 4 == 0) {
                    double a = RANDOM.method_43058() * Math.PI * 2;
                    double r = RANDOM.method_43058() * 0.55;
                    // Particles start 1.4 above the head within radius 0.55 and move downward.
                    addAuraParticle(mc, class_2398.field_11207, x + Math.cos(a) * r, y + height + 1.4, z + Math.sin(a) * r, 0, -0.05, 0);
                }
            }
            case "aura_rainbow" -> {
                // The previous position must be read before the current one is stored; if the
                // order were reversed, every read would see the current position and report no
                // movement.
                double[] last = LAST.get(player.method_5628());
                LAST.put(player.method_5628(), new double[]{x, y, z});
                // Only horizontal movement counts, and a missing entry counts as standing still.
                double moved = last == null ? 0 : Math.hypot(x - last[0], z - last[2]);
                // Hue cycles once every 60 phases; phase 45 gives 0.75.
                float hue = (phase % 60) / 60f;
                // Below 0.03 the player counts as standing, and 4 or more per tick counts as a
                // jump in position; only movement in between draws the trail, placed around the
                // previous position.
                if (moved > 0.03 && moved < 4) {
                    for (int i = 0; i < 2; i++) {
                        // The second particle shifts the hue by 0.08, wrapped into 0 to 1; the
                        // mask drops the alpha byte that HSBtoRGB sets.
                        int rgb = Color.HSBtoRGB((hue + i * 0.08f) % 1f, 0.75f, 1f) & 0xFFFFFF;
                        addAuraParticle(mc, new class_2390(rgb, 1.1f), last[0] + (RANDOM.method_43058() - 0.5) * 0.35, y + 0.08 + RANDOM.method_43058() * 0.1, last[2] + (RANDOM.method_43058() - 0.5) * 0.35, 0, 0, 0);
                    }
                } else if (phase % 3 == 0) {
                    double a = phase * 0.26;
                    int rgb = Color.HSBtoRGB(hue, 0.7f, 1f) & 0xFFFFFF;
                    addAuraParticle(mc, new class_2390(rgb, 0.8f), x + Math.cos(a) * 0.6, y + 0.06, z + Math.sin(a) * 0.6, 0, 0, 0);
                }
            }
            case "aura_runes" -> {
                for (int i = 0; i < 2; i++) {
                    double a = RANDOM.method_43058() * Math.PI * 2;
                    double r = 1.0 + RANDOM.method_43058() * 0.6;
                    // Two particles per phase start above the head and fly outward at 1.0 to 1.6
                    // and downward.
                    addAuraParticle(mc, class_2398.field_11215, x, y + height * 0.6 + 1.2, z,
                            Math.cos(a) * r, -(0.6 + RANDOM.method_43058()), Math.sin(a) * r);
                }
            }
            case "aura_ender" -> {
                for (int i = 0; i < 2; i++) {
                    // Two particles per phase leave the player's axis at random heights, with
                    // random velocity of up to 1 sideways and 0.6 vertically.
                    addAuraParticle(mc, class_2398.field_11214, x, y + RANDOM.method_43058() * height, z,
                            (RANDOM.method_43058() - 0.5) * 2, (RANDOM.method_43058() - 0.5) * 1.2, (RANDOM.method_43058() - 0.5) * 2);
                }
                if (phase % 6 == 0) {
                    double a = RANDOM.method_43058() * Math.PI * 2;
                    addAuraParticle(mc, class_2398.field_23190, x + Math.cos(a) * 0.5, y + 0.1, z + Math.sin(a) * 0.5, 0, 0.05, 0);
                }
            }
            case "aura_fireflies" -> {
                if (phase % 4 == 0) {
                    double a = RANDOM.method_43058() * Math.PI * 2;
                    double r = 0.8 + RANDOM.method_43058() * 0.6;
                    // Placed at radius 0.8 to 1.4 and at heights from 0.3 up to 0.5 above the top,
                    // drifting slightly.
                    addAuraParticle(mc, class_2398.field_56509, x + Math.cos(a) * r, y + 0.3 + RANDOM.method_43058() * (height + 0.2), z + Math.sin(a) * r,
                            (RANDOM.method_43058() - 0.5) * 0.02, 0.005, (RANDOM.method_43058() - 0.5) * 0.02);
                }
            }
            // Any ID not matched above is handed on, and dustAura ignores the IDs it does not
            // know.
            default -> dustAura(mc, aura, x, y, z, height, phase);
        }
    }

    /** Staub-Auras aus zwei Farben und einem Bewegungsmuster; unbekannte IDs erzeugen nichts. */
    private static void dustAura(class_310 mc, String aura, double x, double y, double z, double height, int phase) {
        // Each known ID fixes a main color, an accent color and one of five pattern names.
        int c1;
        int c2;
        String pat;
        switch (aura) {
            case "aura_ring_purple" -> { c1 = 0x9C84FF; c2 = 0xD8CCFF; pat = "ring"; }
            case "aura_helix_ice" -> { c1 = 0x8FD3FF; c2 = 0xFFFFFF; pat = "helix"; }
            case "aura_helix_fire" -> { c1 = 0xFF7A1A; c2 = 0xFFE066; pat = "helix"; }
            case "aura_orbit_gold" -> { c1 = 0xFFC83D; c2 = 0xFFF1A8; pat = "orbit"; }
            case "aura_rise_green" -> { c1 = 0x5BD65B; c2 = 0xB8FFB0; pat = "rise"; }
            case "aura_crown_blue" -> { c1 = 0x4DB8FF; c2 = 0xCFE9FF; pat = "crown"; }
            // Unknown IDs return here, so the pattern switch below only sees the five names.
            default -> { return; }
        }
        // Effects are rebuilt on every call, with the main color larger than the accent.
        class_2390 a = new class_2390(c1, 0.85f);
        class_2390 b = new class_2390(c2, 0.65f);
        switch (pat) {
            case "ring" -> {
                double t = phase * 0.22;
                for (int i = 0; i < 3; i++) {
                    // Three points 120 degrees apart spin at the feet, the first one in the accent
                    // color.
                    double ang = t + i * Math.PI * 2 / 3;
                    addAuraParticle(mc, i == 0 ? b : a, x + Math.cos(ang) * 0.8, y + 0.08, z + Math.sin(ang) * 0.8, 0, 0, 0);
                }
                if (phase % 2 == 0) {
                    double ang = -t * 1.3;
                    addAuraParticle(mc, b, x + Math.cos(ang) * 0.55, y + height * 0.5, z + Math.sin(ang) * 0.55, 0, 0, 0);
                }
            }
            case "helix" -> {
                double t = phase * 0.3;
                // The pair climbs over 30 phases to 0.3 above the player's height; at phase 15 it
                // sits at y + (height + 0.3) / 2.
                double yy = y + ((phase % 30) / 30.0) * (height + 0.3);
                addAuraParticle(mc, a, x + Math.cos(t) * 0.6, yy, z + Math.sin(t) * 0.6, 0, 0, 0);
                addAuraParticle(mc, b, x + Math.cos(t + Math.PI) * 0.6, yy, z + Math.sin(t + Math.PI) * 0.6, 0, 0, 0);
                if (phase % 5 == 0) {
                    addAuraParticle(mc, b, x + Math.cos(t + Math.PI / 2) * 0.15, yy, z + Math.sin(t + Math.PI / 2) * 0.15, 0, 0, 0);
                }
            }
            case "orbit" -> {
                double t = phase * 0.2;
                // The lead point rises and falls by 0.35 while it circles at radius 0.9.
                double tilt = Math.sin(t) * 0.35;
                addAuraParticle(mc, a, x + Math.cos(t) * 0.9, y + height * 0.6 + tilt, z + Math.sin(t) * 0.9, 0, 0, 0);
                for (int k = 1; k <= 2; k++) {
                    // Two accent points trail 0.25 and 0.5 radians behind the lead, each tilted by
                    // its own angle.
                    double tt = t - k * 0.25;
                    addAuraParticle(mc, b, x + Math.cos(tt) * 0.9, y + height * 0.6 + Math.sin(tt) * 0.35, z + Math.sin(tt) * 0.9, 0, 0, 0);
                }
            }
            case "rise" -> {
                double t = phase * 0.35;
                // The radius shrinks from 0.5 to 0.25 while the point climbs over 24 phases; at
                // phase 12 it is 0.375 at half height.
                double r = 0.5 - ((phase % 24) / 24.0) * 0.25;
                addAuraParticle(mc, a, x + Math.cos(t) * r, y + ((phase % 24) / 24.0) * height, z + Math.sin(t) * r, 0, 0.02, 0);
                if (phase % 3 == 0) {
                    double ang = RANDOM.method_43058() * Math.PI * 2;
                    addAuraParticle(mc, b, x + Math.cos(ang) * 0.4, y + 0.1, z + Math.sin(ang) * 0.4, 0, 0.07, 0);
                }
            }
            case "crown" -> {
                double t = phase * 0.12;
                for (int i = 0; i < 5; i++) {
                    // Five points 72 degrees apart ring the top of the head at radius 0.36.
                    double ang = t + i * Math.PI * 2 / 5;
                    addAuraParticle(mc, a, x + Math.cos(ang) * 0.36, y + height + 0.22, z + Math.sin(ang) * 0.36, 0, 0, 0);
                }
                if (phase % 3 == 0) {
                    // The accent rises from the crown point chosen by phase % 5, 0.2 above the
                    // ring.
                    double ang = t + (phase % 5) * Math.PI * 2 / 5;
                    addAuraParticle(mc, b, x + Math.cos(ang) * 0.36, y + height + 0.42, z + Math.sin(ang) * 0.36, 0, 0.005, 0);
                }
            }
            default -> {
            }
        }
    }
}
