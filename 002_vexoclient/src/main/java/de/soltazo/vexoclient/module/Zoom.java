package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;

import java.util.Locale;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5498;

/**
 * Zoom: hold or toggle a key to zoom in by a factor, with optional smoothing, mouse-wheel
 * adjustment, lower mouse sensitivity, cinematic camera, hidden hand and a short zoom-level display.
 */
public final class Zoom extends FeatureModule {
	/**
	 * Set by the constructor, so the static accessors see the last created instance and fall back
	 * to neutral values while it is null.
	 */
	private static Zoom instance;
	/**
	 * Written on the render path and read by the static accessors; 1 means no zoom.
	 */
	private static volatile float divisor = 1f;
	// last rendered FOV, recorded via recordFov
	private static volatile float renderFov = -1f;

	private int key = 67; // C
	private int mode = 0; // 0 hold, 1 toggle
	private float factor = 4f; // zoom factor
	private boolean smooth = true;
	private float speed = 8f;
	private boolean lowerSens = true;
	private boolean scrollZoom = true;
	private boolean steps = false;
	private boolean cinematic = false; // vanilla "cinematic camera" only while zooming
	private boolean hideHand = false; // hand/item hidden while zooming
	private boolean showLevel = true;
	private final boolean thirdEyes = false;
	private class_5498 savedCam; // perspective to restore once zoomed back out
	private boolean cineSet;
	private boolean cineBefore;
	private long levelShownAt;

	private static final float[] STEPS = {1.5f, 2f, 3f, 4f, 6f, 8f, 12f, 16f, 24f, 30f};

	private float override; // scroll override of the factor (0 = unused)
	private static volatile boolean zooming;
	private float current = 1f;
	private float velocity; // log-space spring velocity (critically damped feel)
	private boolean toggled;
	private long last = System.nanoTime();
	private final KeyPoll poll = new KeyPoll();

	Zoom() {
		super("zoom", "Zoom");
		instance = this;
		addSetting(Setting.key("key", "Zoom-Taste", () -> key, v -> key = v));
		addSetting(Setting.choice("mode", "Modus",
				new String[]{"Halten", "Umschalten"}, () -> mode, v -> mode = v));
		addSetting(Setting.slider("factor", "Zoom-Staerke", 1.5f, 12f, 0.5f, "x", () -> factor, v -> factor = v));
		addSetting(Setting.toggle("smooth", "Sanfter Zoom", () -> smooth, v -> smooth = v));
		addSetting(Setting.slider("speed", "Zoom-Geschwindigkeit", 1f, 15f, 1f, "", () -> speed, v -> speed = v));
		addSetting(Setting.toggle("scroll", "Mausrad aendert Zoom (rein/raus)", () -> scrollZoom, v -> scrollZoom = v));
		addSetting(Setting.toggle("lowersens", "Maus beim Zoomen langsamer", () -> lowerSens, v -> lowerSens = v));
		addSetting(Setting.toggle("steps", "Mausrad in festen Stufen (2x, 4x, 8x ...)", () -> steps, v -> steps = v));
		addSetting(Setting.toggle("cinematic", "Filmische Kamera beim Zoomen", () -> cinematic, v -> cinematic = v)
				.tip("Weiche Kamerabewegung wie die Vanilla-Option \"Filmische Kamera\" - nur solange du zoomst."));
		addSetting(Setting.toggle("hidehand", "Hand beim Zoomen ausblenden", () -> hideHand, v -> hideHand = v));
		addSetting(Setting.toggle("showlevel", "Zoom-Stufe kurz anzeigen", () -> showLevel, v -> showLevel = v));
	}

	/** Current zoom divisor (1 = no zoom). */
	public static float divisor() {
		return divisor;
	}

	/** Mouse sensitivity multiplier while zoomed in (1 = unchanged). */
	public static float sensitivity() {
		Zoom z = instance;
		float d = divisor;
		// The 1.001 margin treats a spring that has nearly settled at 1 as unzoomed.
		if (z == null || !z.enabled || !z.lowerSens || d <= 1.001f) return 1f;
		// Sensitivity is divisor^-0.75, so a 4x zoom gives about 0.35 and a 16x zoom gives 0.125.
		return (float) Math.pow(d, -0.75);
	}

	/** Mouse wheel changes the zoom factor while zooming; returns true if the scroll was consumed. */
	public static boolean scroll(double vertical) {
		Zoom z = instance;
		if (z == null || !z.enabled || !z.scrollZoom || !zooming || vertical == 0) return false;
		// Scrolling continues from an earlier scroll override if there is one, otherwise from the
		// slider factor.
		float base = z.override > 0 ? z.override : z.factor;
		if (z.steps) base = step(base, vertical > 0 ? 1 : -1);
		else base *= (float) Math.pow(1.2, vertical);
		// Clamped to 1.1..30, which also caps the result of the fixed steps.
		z.override = Math.max(1.1f, Math.min(30f, base));
		z.levelShownAt = System.currentTimeMillis();
		return true;
	}

	public static void recordFov(float fov) {
		renderFov = fov;
	}

	public static float renderFov() {
		return renderFov;
	}

	@Override
	public void tick(class_310 mc) {
		if (!enabled) return;
	}

	@Override
	public void render(class_332 context, class_310 mc) {
		long now = System.nanoTime();
		// The step is capped at 0.1 s so a stalled frame cannot make the spring jump.
		float dt = Math.min(0.1f, (now - last) / 1_000_000_000f);
		// This is updated before the enabled check so that re-enabling does not see the whole
		// disabled time as one step.
		last = now;
		if (!enabled) return;

		if (mode == 1 && poll.pressed(mc, key)) toggled = !toggled;
		// Zoom is only wanted while mc.field_1755 is null, even if the key is held or the toggle
		// is on.
		boolean want = mc.field_1755 == null && (mode == 0 ? KeyPoll.down(mc, key) : toggled);
		if (want && !zooming) levelShownAt = System.currentTimeMillis(); // show the factor the moment we zoom
		zooming = want;

		// The saved perspective comes back only once the divisor has eased below 1.3 on the way
		// out.
		if (!want && savedCam != null && divisor < 1.3f) { // finished easing back out: restore the perspective
			mc.field_1690.method_31043(savedCam);
			savedCam = null;
		}

		// cinematic camera only while zooming; restore the previous setting afterwards
		if (cinematic && want && !cineSet) {
			cineBefore = mc.field_1690.field_1914;
			mc.field_1690.field_1914 = true;
			cineSet = true;
		} else if (cineSet && (!want || !cinematic)) {
			mc.field_1690.field_1914 = cineBefore;
			cineSet = false;
		}

		// Releasing zoom drops the scroll override, so the next zoom starts again at the slider
		// factor.
		if (!want) override = 0;

		float target = want ? (override > 0 ? override : factor) : 1f;
		if (!smooth) {
			current = target;
			velocity = 0;
		} else {
			// critically damped spring in log-space
			float omega = Math.max(1f, speed) * 0.9f;
			// Working in log space makes 1x to 4x take as long as 4x to 16x.
			float x = (float) Math.log(current);
			float t = (float) Math.log(target);
			float e = (float) Math.exp(-omega * dt);
			float change = x - t;
			float temp = (velocity + omega * change) * dt;
			velocity = (velocity - omega * temp) * e;
			x = t + (change + temp) * e;
			current = (float) Math.exp(x);
			// Snaps once within 0.002 so the spring settles exactly and does not keep drifting.
			if (Math.abs(current - target) < 0.002f && Math.abs(velocity) < 0.002f) {
				current = target;
				velocity = 0;
			}
		}
		divisor = current;

		if (showLevel && want && System.currentTimeMillis() - levelShownAt < 1200) {
			String t = String.format(Locale.ROOT, "%.1fx", target);
			int tw = mc.field_1772.method_1727(t);
			int x = context.method_51421() / 2 - tw / 2;
			int y = context.method_51443() / 2 + 14;
			context.method_25294(x - 3, y - 2, x + tw + 3, y + 10, 0x90000000);
			context.method_51433(mc.field_1772, t, x, y, 0xFFFFFFFF, true);
		}
	}

	@Override
	public void onToggle(class_310 mc, boolean enabled) {
		toggled = false;
		override = 0;
		zooming = false;
		velocity = 0;
		current = 1f;
		divisor = 1f;
		// Resets here so a toggle in the middle of a zoom leaves no cinematic mode, perspective or
		// divisor behind.
		if (cineSet && mc.field_1690 != null) { // restore the user's cinematic setting
			mc.field_1690.field_1914 = cineBefore;
			cineSet = false;
		}
		if (savedCam != null && mc.field_1690 != null) {
			mc.field_1690.method_31043(savedCam);
			savedCam = null;
		}
	}

	private static float step(float cur, int dir) {
		if (dir > 0) {
			// The 0.01 margin skips the step equal to cur: stepping up from 4 gives 6, and from 30
			// or more it stays at 30.
			for (float s : STEPS) if (s > cur + 0.01f) return s;
			return STEPS[STEPS.length - 1];
		}
		// Stepping down from 4 gives 3; from 1.5 or less it stays at 1.5.
		for (int i = STEPS.length - 1; i >= 0; i--) if (STEPS[i] < cur - 0.01f) return STEPS[i];
		return STEPS[0];
	}

	/** True while zoomed in with the hide-hand option enabled. */
	public static boolean hidesHand() {
		Zoom z = instance;
		return z != null && z.enabled && z.hideHand && divisor > 1.05f;
	}
}
