/*
 * Gives client-side hit feedback along two paths. registerHooks adds an attack callback. Through
 * the static instance, that callback calls onHit when the module is enabled and the world's
 * method_8608 is true; onHit stamps hitAt, may play a sound and bursts particles at the target.
 * Separately, tick compares the health of each living entity within 32 blocks with its value from
 * the last tick and queues a Num for every change. render draws the crosshair marks for 250 ms
 * after hitAt and projects the queued numbers into the world. The nums list and the lastHp map are
 * shared state between tick and render.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.VexoUI;
import de.soltazo.vexoclient.gui.WorldProj;
import de.soltazo.vexoclient.settings.Setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2398;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_746;

import org.joml.Matrix3x2fStack;

/**
 * Impact feedback, all client-side:
 *  • trefferzeichen — small marks around the crosshair
 *  • treffer-partikel — vanilla crit particles burst around the entity that was hit
 *  • schadenszahlen — damage numbers over nearby entities
 *
 * The numbers come from each nearby entity's health change between ticks.
 */
public final class HitFx extends FeatureModule {

    /**
     * COLORS and COLOR_NAMES are parallel by index, and markerColor selects from both. Because
     * render takes markerColor modulo the length, an index of 7 would wrap to 1.
     */
    private static final int[] COLORS = {0xFFFF4D5E, 0xFFFFFFFF, 0xFFB9A8FF, 0xFFFFD25A, 0xFF3DDC84, 0xFF6EA8FF};
    private static final String[] COLOR_NAMES = {"Rot", "Weiß", "Vexo-Lila", "Gold", "Grün", "Blau"};

    private boolean marker = true;
    private int markerColor = 0;
    private boolean particles = true;
    private float particleAmount = 8f;
    private boolean numbers = true;
    private boolean heal = true;
    private float numberSize = 1.0f;
    /**
     * This is an index into HIT_SOUNDS. 0 plays nothing, 1 to 4 map to explicit sounds, and 5 or
     * any other value takes the default sound.
     */
    private int hitSound = 0;
    private float hitVolume = 80f;

    private static final String[] HIT_SOUNDS = {"Aus", "Pling", "Glocke", "Glockenspiel", "Xylophon", "Retro (8-Bit)"};

    /**
     * The constructor sets this field, and the static hook reads it. If more than one HitFx is
     * built, the last one receives the hits.
     */
    private static HitFx instance;
    private long hitAt;
    /**
     * Maps each entity's method_5628 value to its health at the previous tick. The map is rebuilt
     * every tick, so entities no longer found drop out.
     */
    private final Map<Integer, Float> lastHp = new HashMap<>();
    private final List<Num> nums = new ArrayList<>();
    private final Random rnd = new Random();
    private int scan;

    public static void registerHooks() {
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            HitFx h = instance;
            // The callback returns class_1269.field_5811 whether or not onHit ran.
            if (h != null && h.enabled && world.method_8608()) h.onHit(entity);
            return class_1269.field_5811;
        });
    }

    private void onHit(class_1297 e) {
        hitAt = System.currentTimeMillis();
        if (hitSound > 0) {
            class_746 pl = class_310.method_1551().field_1724;
            if (pl != null) {
                final class_3414 snd = switch (hitSound) {
                    case 1 -> class_3417.field_14622.comp_349();
                    case 2 -> class_3417.field_14793.comp_349();
                    case 3 -> class_3417.field_14725.comp_349();
                    case 4 -> class_3417.field_14776.comp_349();
                    default -> class_3417.field_18311.comp_349();
                };
                // Volume is hitVolume / 100, so 80 becomes 0.8. Pitch is varied randomly from 1.2
                // up to just under 1.35.
                pl.method_5783(snd, hitVolume / 100f, 1.2f + rnd.nextFloat() * 0.15f);
            }
        }
        if (!particles) return;
        class_310 mc = class_310.method_1551();
        // The slider value is rounded to a whole number of particles: 8.4 gives 8.
        int n = Math.round(particleAmount);
        double h = e.method_17682();
        for (int i = 0; i < n; i++) {
            // Particles spread within ±0.4 of the target on x and z, and between 30 % and 90 % of
            // the target's height on y. Their speed is ±0.3 sideways and 0 to 0.4 upward.
            mc.field_1713.method_3056(class_2398.field_11205,
                    e.method_23317() + (rnd.nextDouble() - 0.5) * 0.8,
                    e.method_23318() + h * (0.3 + rnd.nextDouble() * 0.6),
                    e.method_23321() + (rnd.nextDouble() - 0.5) * 0.8,
                    (rnd.nextDouble() - 0.5) * 0.6, rnd.nextDouble() * 0.4, (rnd.nextDouble() - 0.5) * 0.6);
        }
    }

    HitFx() {
        super("hitfx", "Treffer-Effekte");
        instance = this;
        addSetting(Setting.toggle("marker", "Trefferzeichen am Fadenkreuz", () -> marker, v -> marker = v));
        addSetting(Setting.choice("color", "Treffer-Farbe", COLOR_NAMES, () -> markerColor, v -> markerColor = v));
        addSetting(Setting.toggle("particles", "Krit-Partikel bei jedem Treffer", () -> particles, v -> particles = v));
        addSetting(Setting.slider("amount", "Partikel-Menge", 2f, 30f, 1f, "", () -> particleAmount, v -> particleAmount = v));
        addSetting(Setting.toggle("numbers", "Schadenszahlen", () -> numbers, v -> numbers = v));
        addSetting(Setting.toggle("heal", "Heilung grün anzeigen", () -> heal, v -> heal = v));
        addSetting(Setting.choice("hitsound", "Treffer-Ton", HIT_SOUNDS, () -> hitSound, v -> hitSound = v)
                .tip("Eigener Ton bei jedem Treffer (nur du hörst ihn)."));
        addSetting(Setting.slider("hitvol", "Lautstärke Treffer-Ton", 10f, 100f, 5f, " %", () -> hitVolume, v -> hitVolume = v));
        addSetting(Setting.slider("size", "Zahlengröße", 0.5f, 2.0f, 0.1f, "x", () -> numberSize, v -> numberSize = v));
    }

    @Override
    public void tick(class_310 mc) {
        // Clearing on any early exit means the first tick after re-enabling only seeds lastHp.
        // Health that changed while the module was off is therefore never shown as damage.
        if (!enabled || !numbers || mc.field_1687 == null || mc.field_1724 == null) {
            lastHp.clear();
            nums.clear();
            return;
        }
        // diff health of every nearby living entity each tick
        Map<Integer, Float> seen = new HashMap<>();
        for (class_1297 e : mc.field_1687.method_18112()) {
            // Squared distance is compared with 1024 (32 × 32), so the 32-block radius is checked
            // without a square root.
            if (!(e instanceof class_1309 le) || e == mc.field_1724 || e.method_5858(mc.field_1724) > 32 * 32) continue;
            float hp = le.method_6032();
            Float old = lastHp.get(e.method_5628());
            seen.put(e.method_5628(), hp);
            // An entity seen for the first time is recorded, but no number is queued for it.
            if (old == null) continue;
            float d = old - hp;
            // Changes of 0.05 or less are ignored. A drop is damage, and a rise is shown only when
            // heal is on. For example, 20 falling to 14.5 gives d = 5.5 and queues a damage number
            // of 5.5.
            if (d > 0.05f || (heal && d < -0.05f))
                nums.add(new Num(e.method_23317() + (rnd.nextDouble() - 0.5) * 0.4,
                        e.method_23318() + e.method_17682() + 0.2, e.method_23321() + (rnd.nextDouble() - 0.5) * 0.4,
                        Math.abs(d), System.currentTimeMillis(), d < 0));
        }
        lastHp.clear();
        lastHp.putAll(seen);
        long now = System.currentTimeMillis();
        // The 1100 ms lifetime matches the divisor render uses for age.
        nums.removeIf(n -> now - n.at > 1100);
        // Entries are appended in time order, so clearing the front keeps the newest 40.
        if (nums.size() > 40) nums.subList(0, nums.size() - 40).clear();
    }

    @Override
    public void render(class_332 ctx, class_310 mc) {
        if (!enabled) return;
        long now = System.currentTimeMillis();
        class_327 font = mc.field_1772;

        // ── crosshair marker: four small diagonal marks that flash in the chosen color and fade ──
        if (marker && now - hitAt < 250 && mc.field_1755 == null) {
            // k falls from 1 to 0 over 250 ms, and the offset grows from 4 to 6. At 125 ms, k is
            // 0.5, the alpha is 128 and the offset is 5.
            float k = 1f - (now - hitAt) / 250f;
            int a = Math.round(255 * k);
            int c = (a << 24) | (COLORS[markerColor % COLORS.length] & 0xFFFFFF);
            int cx = ctx.method_51421() / 2, cy = ctx.method_51443() / 2;
            int o = 4 + Math.round((1f - k) * 2);
            // Each corner gets three one-pixel squares, each one step closer to the centre,
            // forming a short diagonal line.
            for (int i = 0; i < 3; i++) {
                ctx.method_25294(cx - o - 3 + i, cy - o - 3 + i, cx - o - 2 + i, cy - o - 2 + i, c);
                ctx.method_25294(cx + o + 2 - i, cy - o - 3 + i, cx + o + 3 - i, cy - o - 2 + i, c);
                ctx.method_25294(cx - o - 3 + i, cy + o + 2 - i, cx - o - 2 + i, cy + o + 3 - i, c);
                ctx.method_25294(cx + o + 2 - i, cy + o + 2 - i, cx + o + 3 - i, cy + o + 3 - i, c);
            }
        }

        // ── damage numbers above entities ──
        if (numbers && !nums.isEmpty() && WorldProj.begin(ctx, mc)) {
            Matrix3x2fStack pose = ctx.method_51448();
            for (Iterator<Num> it = nums.iterator(); it.hasNext(); ) {
                Num n = it.next();
                float age = (now - n.at) / 1100f;
                // Skips expired entries and ones WorldProj.project rejects. The anchor rises 0.7
                // blocks over the number's life.
                if (age >= 1f || !WorldProj.project(n.x, n.y + age * 0.7, n.z)) continue;
                // Values of 10 or more, or values within 0.05 of a whole number, are printed as
                // integers. 12.3 prints as 12 and 5.5 as 5.5.
                String t = (n.amount >= 10 || Math.abs(n.amount - Math.round(n.amount)) < 0.05f)
                        ? String.valueOf(Math.round(n.amount))
                        : String.format(Locale.ROOT, "%.1f", n.amount);
                t = (n.healing ? "+" : "-") + t;
                // pop in, settle, fade out
                float pop = age < 0.15f ? 1f + (0.15f - age) * 3f : 1f;
                // The distance factor is pxPerBlock × 0.3 / 9, clamped to 0.6–2.2. A pxPerBlock of
                // 60 gives a factor of 2.0.
                float s = (float) (numberSize * pop
                        * Math.min(2.2, Math.max(0.6, WorldProj.pxPerBlock * 0.3 / 9.0)));
                // Alpha stays full for the first half of the life, then fades linearly. At age
                // 0.75, (1 − 0.75) × 2 = 0.5 gives an alpha of 128.
                int a = Math.round(255 * Math.min(1f, (1f - age) * 2f));
                int base = n.healing ? 0xFF3DDC84 : COLORS[markerColor % COLORS.length];
                int tw = VexoUI.twb(font, t);
                // Pushing and popping the pose keeps each number's translate and scale from adding
                // up across numbers.
                pose.pushMatrix();
                pose.translate(WorldProj.sx, WorldProj.sy);
                pose.scale(s, s);
                // drop shadow
                VexoUI.tb(ctx, font, t, -tw / 2 + 1, -3, Math.round(160 * a / 255f) << 24);
                VexoUI.tb(ctx, font, t, -tw / 2, -4, (a << 24) | (base & 0xFFFFFF));
                pose.popMatrix();
            }
        }
    }

    /**
     * Holds one floating number: its world anchor, its magnitude, when it was created and whether
     * it is healing. All fields are final after construction.
     */
    private static final class Num {
        final double x, y, z;
        final float amount;
        final long at;
        final boolean healing;

        Num(double x, double y, double z, float amount, long at, boolean healing) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.amount = amount;
            this.at = at;
            this.healing = healing;
        }
    }
}
