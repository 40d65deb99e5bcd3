/*
 * Detaches the view from the player body into a camera that flies on its own, with orbit, follow
 * and ambient-flight modes, nine stored tripod poses and an automatic start when the player stays
 * idle. Once per client tick, preTick queues 1-9 combos. Then tick handles the toggle, the
 * tripods, idle detection, damage, body control, night vision and the mode keys, starting and
 * ending runs through begin, stopAnimated and stop. Separately, advance runs move to update the
 * logical pose (cx, cy, cz, camYaw, camPitch), then output to derive the render pose (ox..opitch)
 * that camX, lookVec and aim read. Static entry points reach the live object through the static
 * instance field.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.printer.Navigator;
import de.soltazo.vexoclient.printer.Printer;
import de.soltazo.vexoclient.settings.Setting;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Random;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2533;
import net.minecraft.class_2561;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_408;
import net.minecraft.class_638;
import net.minecraft.class_744;
import net.minecraft.class_746;

/**
 * Free-flying camera with orbit, follow and ambient modes, tripod slots
 * (freecam key + 1-9) and an automatic flight while the player is AFK.
 */
public final class Freecam extends FeatureModule {
    /**
     * Camera snapshot: a position plus yaw and pitch in degrees. Tripod slots store it, and begin
     * uses it both as the restored start view and as the endpoint of the take-off animation.
     */
    private record Pose(double x, double y, double z, float yaw, float pitch) {
    }

    /**
     * Scales the normalized input direction in move into blocks per second, since dt is in
     * seconds. At hSpeed 1 that is 12 blocks/s, doubled to 24 while the sprint boost applies.
     */
    private static final float BASE_SPEED = 12.0f;
    /**
     * Half the edge of the cube that blocked() tests around a point. The camera therefore counts
     * as a 0.6-block cube, both for collisions and for the ambient clearance probes.
     */
    private static final double HALF_BOX = 0.3;
    private static final double ORBIT = 4.0;

    private int toggleKey = 293;                // F4
    private int controlKey = 295;               // F6
    private int controlMode = 0;                // 0 = toggle, 1 = hold
    private int resetKey = -1;                  // clears the combo-selected tripod
    private int flightMode = 0;                 // 0 = standard, 1 = creative flight
    private float hSpeed = 1.0f;
    private float vSpeed = 1.0f;
    private boolean sprintBoost = true;
    private boolean scrollSpeed = true;
    private boolean ignoreTransparent = true;
    private boolean ignoreOpenable = true;
    /**
     * When true, stepTo moves without any collision test. When checkInitial is off, it also
     * decides whether initialPose shortens the start view at a block.
     */
    private boolean ignoreAll = true;
    private boolean checkInitial = false;
    private int perspective = 0;                 // 0 = in player, 1 = behind, 2 = front
    private boolean showBody = true;
    private boolean showHand = false;
    private boolean fullBright = false;
    private boolean showFog = false;
    private boolean autoOff = true;
    private boolean freeze = false;
    private boolean allowInteraction = false;
    private int interactionMode = 0;            // 0 = camera, 1 = player
    private boolean message = true;
    private boolean tripodMessage = true;

    private final KeyPoll controlPoll = new KeyPoll();
    /**
     * Indexed by camMode: 0 free, 1 orbit, 2 follow, 3 ambient flight. The mode key cycles through
     * it modulo its length, and the names prefix the target messages.
     */
    private static final String[] MODES = {"Frei", "Orbit", "Verfolgen", "Umgebung"};
    private int camMode = 0;
    private int modeKey = 264;                  // arrow down
    private int nextKey = 262;                  // arrow right
    private int prevKey = 263;                  // arrow left
    private final KeyPoll modePoll = new KeyPoll();
    private final KeyPoll nextPoll = new KeyPoll();
    private final KeyPoll prevPoll = new KeyPoll();
    private float orbitRadius = 6f;
    private float orbitSpeed = 15f;            // degrees per second
    private float orbitHeight = 2f;
    private float autoSwitch = 0f;             // seconds, 0 = off
    private float targetRange = 64f;
    private boolean targetPlayers = true;
    private boolean targetMobs = true;
    private boolean targetSelf = true;
    private boolean cinematic = false;
    private boolean flyAnim = true;
    /**
     * While non-zero, animStep owns the camera every frame and move skips all other modes.
     * animFrom and animTo hold x, y, z, yaw and pitch in that order.
     */
    private int anim;                          // 0 none, 1 takeoff, 2 landing
    private double animT, animDur;
    private final double[] animFrom = new double[5];
    private final double[] animTo = new double[5];
    private float smooth = 0.85f;
    /**
     * At most one of target and targetBlock is set at a time. setTarget clears the block, and aim
     * clears the entity before it stores a block, so orbit knows which center to use.
     */
    private class_1297 target;
    private class_2338 targetBlock;            // when orbiting a block
    private boolean targetObjects = true;
    private int aimKey = 265;                  // arrow up
    private final KeyPoll aimPoll = new KeyPoll();
    private float ambientSpeed = 5f;
    private float ambientRange = 32f;
    private boolean autoAfk = true;
    private boolean afkHideHud = true;
    private boolean hudHidden, hudSaved;
    private float afkSeconds = 20f;
    private boolean autoStarted;               // current run was started by auto-AFK
    private int savedMode;
    /**
     * Set by turn when the mouse moves during an auto-started flight. tick reads it to end that
     * flight, and afkWatch and stop reset it.
     */
    private volatile boolean wake;
    private long idleSince = System.currentTimeMillis();
    /**
     * NaN marks that no sample exists yet, so the first afkWatch call counts as movement and only
     * records the current pose.
     */
    private double idleX = Double.NaN, idleY, idleZ;
    private float idleYaw, idlePitch;
    private boolean ambInit;
    private int shot = -1;
    private double shotT, shotLen = 16, shotA;
    private int shotDir = 1;
    private double shotR0, shotR1, shotH0, shotH1;
    private double fx, fy, fz;                 // current shot focus (smoothed)
    private double lift = Double.NaN;          // smoothed camera height
    private double[] blendFrom;                // shot transition carry-over
    private double[] blendLook;
    private double dirX, dirY, dirZ;           // roam heading
    private double[] roamTarget;
    private long roamSince;
    private final Random rnd = new Random();
    private double orbitAngle;
    private float orbitTilt = 20f;
    private long targetSince;

    private double ox, oy, oz;                 // cached render position (per frame)
    private float oyaw, opitch;                // cached render rotation (per frame)
    /**
     * Forces the next output call to copy the logical pose exactly instead of easing toward it.
     * begin and every animation frame set it.
     */
    private boolean snapOut = true;
    /**
     * Frame time measured by move, kept so that output's frame-rate-aware easing uses the same
     * step. It starts at 0.016 s until the first frame is measured.
     */
    private float lastDt = 0.016f;
    private boolean active, controlling;
    /**
     * Player input object taken over by begin. While the camera flies, holdBody swaps a fresh
     * class_744 into the player in its place. It is put back when the body is steered and on stop.
     */
    private class_744 savedInput;

    private double cx, cy, cz;                 // logical camera position
    private float camYaw, camPitch;
    private double vx, vy, vz;                 // camera velocity
    private double lockX, lockZ;               // locked body X/Z while the camera flies
    private float lockYaw, lockPitch;          // ... and rotation
    private long last = System.nanoTime();
    /**
     * Last seen health and p.field_6235 value. tick compares them every tick to detect a hit, and
     * begin re-reads them so stale values from an earlier run cannot count as damage.
     */
    private float lastHealth;
    private int lastHurt;
    private boolean nightVisionApplied;
    /**
     * savedCull keeps mc.field_1730 as it was found when a run began. cullSaved guards it, so a
     * second begin within the same run cannot overwrite the original value. stop, or the
     * world-less branch of tick, restores it.
     */
    private boolean cullSaved, savedCull = true;

    /**
     * Slot i belongs to hotbar key i+1. A null slot is empty, and begin then falls back to
     * initialPose.
     */
    private final Pose[] tripods = new Pose[9];
    private int tripod = -1;                 // the spot currently occupied, -1 = none
    /**
     * toggleHeld tracks the freecam key across ticks so the toggle fires on release. comboUsed is
     * set by preTick and turns that release into a no-op after a 1-9 combo.
     */
    private boolean toggleHeld, comboUsed;
    /**
     * Slot indexes queued by preTick and consumed once in tick; -1 means nothing is pending.
     */
    private int pendingTripod = -1, pendingReset = -1;

    /**
     * Set in the constructor and read by the static entry points. Most of them check it for null,
     * but camX..camPitch and lookVec read it directly, so they need a constructed module.
     */
    private static Freecam instance;

    /**
     * Each setting gets a getter and a setter lambda bound directly to a field, so settings edits
     * land in the fields that tick and move read. The card calls group them under headings.
     */
    Freecam() {
        super("freecam", "Freecam");
        instance = this;
        addSetting(Setting.key("key", "Freecam-Taste (mit 1-9 = Stativ)", () -> toggleKey, v -> toggleKey = v));
        addSetting(Setting.key("controlkey", "Spieler-steuern-Taste (Ansicht bleibt)", () -> controlKey, v -> controlKey = v));
        addSetting(Setting.choice("controlmode", "Spieler steuern", new String[]{"Umschalten", "Halten"},
                () -> controlMode, v -> controlMode = v));
        addSetting(Setting.key("resetkey", "Stativ-Reset-Taste (mit 1-9)", () -> resetKey, v -> resetKey = v));

        SubFeature move = card("move", "Bewegung", "Flugmodus und Geschwindigkeit");
        move.add(Setting.choice("flight", "Flugmodus", new String[]{"Standard", "Creative"}, () -> flightMode, v -> flightMode = v));
        move.add(Setting.slider("hspeed", "Horizontale Geschwindigkeit", 0.1f, 30f, 0.1f, "x", () -> hSpeed, v -> hSpeed = v));
        move.add(Setting.slider("vspeed", "Vertikale Geschwindigkeit", 0.1f, 30f, 0.1f, "x", () -> vSpeed, v -> vSpeed = v));
        move.add(Setting.toggle("sprint", "Schneller mit Sprint-Taste", () -> sprintBoost, v -> sprintBoost = v));
        move.add(Setting.toggle("scrollspeed", "Mausrad aendert die Geschwindigkeit", () -> scrollSpeed, v -> scrollSpeed = v));

        SubFeature cm = card("cammode", "Kamera-Modus", "Orbit um aktive Spieler/Mobs, Ziel wechseln, Cinematic");
        cm.add(Setting.choice("cammode", "Modus", MODES, () -> camMode, v -> camMode = v)
                .tip("Orbit: kreist um das Ziel. Verfolgen: schwebt hinter dem Ziel. Frei: normale Freecam."));
        cm.add(Setting.key("modekey", "Modus wechseln", () -> modeKey, v -> modeKey = v));
        cm.add(Setting.key("nextkey", "N\u00e4chstes Ziel", () -> nextKey, v -> nextKey = v));
        cm.add(Setting.key("prevkey", "Vorheriges Ziel", () -> prevKey, v -> prevKey = v));
        cm.add(Setting.key("aimkey", "Anvisiertes Objekt/Block als Ziel", () -> aimKey, v -> aimKey = v)
                .tip("In der Freecam auf ein Objekt (R\u00fcstungsst\u00e4nder, Item, Lore, Boot ...), ein Lebewesen oder einen Block schauen und diese Taste dr\u00fccken - die Kamera kreist dann darum."));
        cm.add(Setting.toggle("tobjects", "Objekte als Ziel (R\u00fcstungsst\u00e4nder, Items, Loren ...)", () -> targetObjects, v -> targetObjects = v));
        cm.add(Setting.slider("orbitradius", "Abstand", 2f, 40f, 0.5f, " Bl\u00f6cke", () -> orbitRadius, v -> orbitRadius = v)
                .tip("Im Orbit/Verfolgen: Mausrad und W/S \u00e4ndern den Abstand."));
        cm.add(Setting.slider("orbitspeed", "Kreis-Geschwindigkeit", 0f, 90f, 1f, " \u00b0/s", () -> orbitSpeed, v -> orbitSpeed = v));
        cm.add(Setting.slider("orbitheight", "H\u00f6he \u00fcber dem Ziel", -4f, 20f, 0.5f, " Bl\u00f6cke", () -> orbitHeight, v -> orbitHeight = v));
        cm.add(Setting.slider("autoswitch", "Auto-Wechsel nach", 0f, 60f, 1f, " s", () -> autoSwitch, v -> autoSwitch = v)
                .tip("0 = aus. Sonst springt die Kamera nach dieser Zeit zum gerade aktivsten Ziel."));
        cm.add(Setting.slider("targetrange", "Ziele bis", 16f, 160f, 4f, " Bl\u00f6cke", () -> targetRange, v -> targetRange = v));
        cm.add(Setting.toggle("tplayers", "Spieler als Ziel", () -> targetPlayers, v -> targetPlayers = v));
        cm.add(Setting.toggle("tmobs", "Mobs als Ziel", () -> targetMobs, v -> targetMobs = v));
        cm.add(Setting.toggle("tself", "Dich selbst als Ziel", () -> targetSelf, v -> targetSelf = v));
        cm.add(Setting.slider("ambspeed", "Umgebung: Fluggeschwindigkeit", 1f, 15f, 0.5f, " Bl\u00f6cke/s", () -> ambientSpeed, v -> ambientSpeed = v)
                .tip("Modus Umgebung: die Kamera fliegt frei durch die Gegend, weicht aus und h\u00e4lt ca. 3 Bl\u00f6cke Abstand zu Bl\u00f6cken."));
        cm.add(Setting.slider("ambrange", "Umgebung: Umkreis", 12f, 96f, 4f, " Bl\u00f6cke", () -> ambientRange, v -> ambientRange = v));
        cm.add(Setting.toggle("autoafk", "Bei AFK automatisch Umgebungs-Flug", () -> autoAfk, v -> autoAfk = v)
                .tip("Bist du eine Weile AFK, startet die Freecam von selbst im Modus Umgebung. Taste oder Maus = sofort zur\u00fcck."));
        cm.add(Setting.toggle("afkhud", "AFK-Flug ohne HUD (Kino-Look)", () -> afkHideHud, v -> afkHideHud = v));
        cm.add(Setting.slider("afksec", "AFK ab", 10f, 300f, 5f, " s", () -> afkSeconds, v -> afkSeconds = v));
        cm.add(Setting.toggle("flyanim", "Flug-Animation beim Ein- und Aussteigen", () -> flyAnim, v -> flyAnim = v)
                .tip("Die Kamera hebt weich aus deinem Kopf ab und fliegt beim Beenden zur\u00fcck."));
        cm.add(Setting.toggle("cinematic", "Cinematic-Kamera (weich)", () -> cinematic, v -> cinematic = v)
                .tip("Gl\u00e4ttet Bewegung und Drehung - f\u00fcr Aufnahmen und Kamerafahrten. Gilt in allen Modi."));
        cm.add(Setting.slider("smooth", "Weichheit", 0.3f, 0.98f, 0.01f, "", () -> smooth, v -> smooth = v));

        SubFeature col = card("collision", "Kollision", "Durch welche Bloecke die Kamera fliegen kann");
        col.add(Setting.toggle("ignoretransparent", "Transparente Bloecke ignorieren", () -> ignoreTransparent, v -> ignoreTransparent = v));
        col.add(Setting.toggle("ignoreopenable", "Tueren, Falltueren, Tore ignorieren", () -> ignoreOpenable, v -> ignoreOpenable = v));
        col.add(Setting.toggle("ignoreall", "Alle Kollision ignorieren", () -> ignoreAll, v -> ignoreAll = v));
        col.add(Setting.toggle("checkinitial", "Startansicht immer auf Kollision pruefen", () -> checkInitial, v -> checkInitial = v));

        SubFeature vis = card("visual", "Ansicht", "Startansicht und was du in der Freecam siehst");
        vis.add(Setting.choice("perspective", "Startansicht", new String[]{"Im Spieler", "Hinter dir", "Vor dir"},
                () -> perspective, v -> perspective = v));
        vis.add(Setting.toggle("showbody", "Spieler an seiner Position zeigen", () -> showBody, v -> showBody = v));
        vis.add(Setting.toggle("showhand", "Hand zeigen", () -> showHand, v -> showHand = v));
        vis.add(Setting.toggle("fullbright", "Volle Helligkeit", () -> fullBright, v -> fullBright = v));
        vis.add(Setting.toggle("showfog", "Nebel unter Wasser/Lava/Pulverschnee zeigen", () -> showFog, v -> showFog = v));

        SubFeature use = card("utility", "Nutzung", "Schaden, Einfrieren und Interaktion");
        use.add(Setting.toggle("autooff", "Bei Schaden beenden", () -> autoOff, v -> autoOff = v));
        use.add(Setting.toggle("freeze", "Spieler einfrieren (nicht fuer Multiplayer)", () -> freeze, v -> freeze = v));
        use.add(Setting.toggle("interact", "Interaktion erlauben (nicht fuer Multiplayer)", () -> allowInteraction, v -> allowInteraction = v));
        use.add(Setting.choice("interactmode", "Interaktion geht von", new String[]{"Kamera", "Spieler"},
                () -> interactionMode, v -> interactionMode = v));

        SubFeature notes = card("notify", "Meldungen", "Hinweise in der Actionbar");
        notes.add(Setting.toggle("message", "Freecam-Meldungen", () -> message, v -> message = v));
        notes.add(Setting.toggle("tripodmessage", "Stativ-Meldungen", () -> tripodMessage, v -> tripodMessage = v));
    }

    /// Mausrad in der Freecam: im Modus Umgebung die Fluggeschwindigkeit, mit
    /// Ziel den Abstand, sonst die Fluggeschwindigkeit der freien Kamera.
    /// Gibt true zurueck, wenn das Scrollen verbraucht wurde.
    public static boolean scroll(double vertical) {
        Freecam f = instance;
        // Returns false, leaving the scroll to the game, when no run is active, while the body is
        // steered, or for a zero delta.
        if (f == null || !f.active || f.controlling || vertical == 0) return false;
        class_310 mc = class_310.method_1551();
        // No player, or an open screen, also passes the scroll through.
        if (mc.field_1724 == null || mc.field_1755 != null) return false;
        boolean forward = vertical > 0;
        if (f.camMode == 3) {                        // Umgebung: Fluggeschwindigkeit
            // Each notch multiplies by 1.15 or divides by it, clamped to 1..15 blocks/s. For
            // example, 5 becomes 5.75 scrolling forward and about 4.35 backward.
            f.ambientSpeed = Math.max(1f, Math.min(15f, f.ambientSpeed * (forward ? 1.15f : 1 / 1.15f)));
            f.say(mc, "Fluggeschwindigkeit: " + String.format(Locale.ROOT, "%.1f", f.ambientSpeed) + " Bl\u00f6cke/s");
            return true;
        }
        // With a target in orbit or follow mode, scrolling forward moves the camera closer. For
        // example, 6 becomes about 5.36, clamped to the 2..40 slider range.
        if (f.camMode != 0 && (f.target != null || f.targetBlock != null)) {
            f.orbitRadius = Math.max(2, Math.min(40, f.orbitRadius * (forward ? 1f / 1.12f : 1.12f)));
            f.say(mc, "Abstand: " + String.format(Locale.ROOT, "%.1f", f.orbitRadius) + " Bl\u00f6cke");
            return true;
        }
        // Free flight changes both speeds together through bump, and the message reports only the
        // horizontal one.
        if (!f.scrollSpeed) return false;
        f.hSpeed = bump(f.hSpeed, forward);
        f.vSpeed = bump(f.vSpeed, forward);
        f.say(mc, "Freecam-Geschwindigkeit: " + String.format(Locale.ROOT, "%.1f", f.hSpeed) + "x");
        return true;
    }

    private static float bump(float v, boolean forward) {
        // Rounds the scaled speed to one decimal. When rounding swallows the change, as at 0.1
        // forward (0.115 rounds back to 0.1), it steps by 0.1 instead, giving 0.2, so small speeds
        // still move. The result is clamped to 0.1..30.
        float n = Math.round(v * (forward ? 1.15f : 1f / 1.15f) * 10f) / 10f;
        if (n == v) n = v + (forward ? 0.1f : -0.1f);
        return Math.max(0.1f, Math.min(30f, n));
    }

    /// Set while a replay drives the camera; keeps it running even with the
    /// module disabled.
    private boolean replay;

    public static void replayStart(class_310 mc, class_1297 focus) {
        Freecam f = instance;
        if (f == null) return;
        // Set before begin so that tick does not stop the run while the module itself is disabled.
        // camMode becomes orbit only when there is an entity to circle.
        f.replay = true;
        f.camMode = focus != null ? 1 : 0;
        f.begin(mc, -1);
        // Must follow begin, because begin clears target. setTarget then starts the orbit angle
        // from the camera's current position.
        if (focus != null) f.setTarget(mc, focus);
    }

    public static void replayFree(class_310 mc) {
        Freecam f = instance;
        if (f != null && f.active) {
            f.camMode = 0;                 // frei-Modus: kein Ziel mehr
            f.target = null;
            f.targetBlock = null;
        }
    }

    public static void replayOrbit(class_310 mc, class_1297 e) {
        Freecam f = instance;
        // Ignored when no run is active or e is null, so it cannot start the camera by itself.
        if (f != null && f.active && e != null) {
            f.camMode = 1;
            f.setTarget(mc, e);
        }
    }

    /// Whether the orbit currently circles an entity (false in other modes
    /// and around blocks).
    public static boolean replayOrbiting() {
        Freecam f = instance;
        return f != null && f.active && f.camMode == 1 && f.target != null;
    }

    public static void replayStop(class_310 mc) {
        Freecam f = instance;
        if (f == null) return;
        // Cleared first so that later ticks with the module disabled behave normally. The stop is
        // immediate, without the fly-back animation.
        f.replay = false;
        if (f.active) f.stop(mc);
    }

    public static boolean active() {
        return instance != null && instance.active;
    }

    /// True while the player steers the body and the view stays in place.
    public static boolean controllingBody() {
        return instance != null && instance.active && instance.controlling;
    }

    /// True while mouse movement turns the camera instead of the player.
    public static boolean turnsCamera() {
        return instance != null && instance.active && !instance.controlling;
    }

    public static boolean interactsFromCamera() {
        return instance != null && instance.active && !instance.controlling && instance.allowInteraction
                && instance.interactionMode == 0;
    }

    /// Printer actions stay allowed even while the camera blocks interaction.
    private static boolean blocksInteraction() {
        // True only while the camera is flying (active and not steering the body), interaction is
        // disallowed and the Printer is not acting.
        return turnsCamera() && !instance.allowInteraction
                && !Printer.acting();
    }

    /// Holds the body at its locked position and rotation.
    private void pin(class_746 p) {
        // Only X and Z come from the lock captured by holdBody. The middle argument is read back
        // from the player itself, so the lock does not hold the height.
        p.method_5814(lockX, p.method_23318(), lockZ);
        class_243 v = p.method_18798();
        // Keeps only the middle velocity component and drops the other two. The locked yaw then
        // goes to the rotation setters, and method_5728 is called with false as begin does.
        p.method_18800(0, v.field_1351, 0);
        p.method_36456(lockYaw);
        p.method_36457(lockPitch);
        p.method_5636(lockYaw);
        p.method_5847(lockYaw);
        p.method_5728(false);
    }

    /// Registers the interaction blockers and the start-of-tick hook.
    public void registerHooks() {
        // All five callbacks apply one rule. When both w.method_8608() and blocksInteraction()
        // hold, they answer class_1269.field_5814; otherwise they answer class_1269.field_5811.
        AttackBlockCallback.EVENT.register(((p, w, h, pos, dir) ->
                w.method_8608() && blocksInteraction()
                        ? class_1269.field_5814
                        : class_1269.field_5811));
        UseBlockCallback.EVENT.register(((p, w, h, hit) ->
                w.method_8608() && blocksInteraction()
                        ? class_1269.field_5814
                        : class_1269.field_5811));
        UseItemCallback.EVENT.register(((p, w, h) ->
                w.method_8608() && blocksInteraction()
                        ? class_1269.field_5814
                        : class_1269.field_5811));
        AttackEntityCallback.EVENT.register(((p, w, h, e, hit) ->
                w.method_8608() && blocksInteraction()
                        ? class_1269.field_5814
                        : class_1269.field_5811));
        UseEntityCallback.EVENT.register(((p, w, h, e, hit) ->
                w.method_8608() && blocksInteraction()
                        ? class_1269.field_5814
                        : class_1269.field_5811));
        ClientTickEvents.START_CLIENT_TICK.register(mc -> {
            // Runs at the start of each client tick.
            if (mc.field_1724 == null) return;
            // preTick drains the hotbar key presses here, at the start of the client tick,
            // whenever a player exists.
            preTick(mc);
            // The body is pinned every tick only while the camera flies with freeze on and
            // Navigator is not overriding. Body steering and navigation therefore keep their own
            // movement.
            if (active && !controlling && freeze && !Navigator.overriding())
                pin(mc.field_1724);
        });
    }

    // -------- Camera reads --------

    public static double camX() { return instance.ox; }
    /**
     * These return the render pose last written by output, not the logical pose, so callers see
     * the eased position rather than cx..camPitch.
     */
    public static double camY() { return instance.oy; }
    public static double camZ() { return instance.oz; }
    public static float camYaw() { return instance.oyaw; }
    public static float camPitch() { return instance.opitch; }

    /// Forward vector of the rendered camera rotation.
    public static class_243 lookVec() {
        // Yaw 0, pitch 0 gives (0, 0, 1), and yaw 90 gives (-1, 0, 0). Positive pitch tips the
        // vector downward, reaching (0, -1, 0) at 90. orbit and ambient invert this with
        // atan2(-dx, dz).
        double yr = Math.toRadians(instance.oyaw);
        double pr = Math.toRadians(instance.opitch);
        return new class_243(-Math.sin(yr) * Math.cos(pr), -Math.sin(pr), Math.cos(yr) * Math.cos(pr));
    }

    public static boolean showsBody() { return instance != null && instance.showBody; }
    public static boolean showsHand() { return instance != null && instance.showHand; }
    public static boolean showsFog() { return instance != null && instance.showFog; }

    /// Mouse turn: wakes an AFK flight, turns the orbit around its target,
    /// or turns the free camera.
    public static void turn(double relX, double relY) {
        if (instance == null) return;
        // During an auto-started flight the mouse only wakes the camera. A movement whose two axes
        // sum to more than 2 sets wake, smaller jitter is ignored, and the view never turns.
        if (instance.autoStarted) { if (Math.abs(relX) + Math.abs(relY) > 2) instance.wake = true; return; }
        if (instance.camMode == 3) return;          // Umgebung fliegt alleine
        if (instance.camMode != 0 && (instance.target != null || instance.targetBlock != null)) {
            // Around a target, the mouse moves the camera along the orbit at 0.15 degrees per unit
            // instead of turning it in place. The tilt stays within -60..85.
            instance.orbitAngle += relX * 0.15;     // im Orbit dreht die Maus
            instance.orbitTilt = Math.max(-60, Math.min(85, instance.orbitTilt + (float) (relY * 0.15)));
            return;
        }
        // Free camera: 0.15 degrees per unit of mouse movement, with pitch clamped between
        // straight up and straight down.
        instance.camYaw += (float) (relX * 0.15);
        instance.camPitch = Math.max(-90f, Math.min(90f, instance.camPitch + (float) (relY * 0.15)));
    }

    public static void advance(class_310 mc) {
        // Does nothing unless a run is active. move updates the logical pose for this frame before
        // output eases the render pose toward it.
        if (instance == null || !instance.active) return;
        instance.move(mc);
        instance.output();
    }

    /// Converts the latest logical camera into the render pose used this frame.
    /// Normal modes stay exact; smoothing modes get a short, frame-rate-aware ease.
    private void output() {
        // Free, orbit and follow modes without cinematic copy the pose exactly. A pending snap
        // also copies once and then clears itself.
        if (snapOut || (!cinematic && camMode != 3)) {
            snapOut = false;
            ox = cx; oy = cy; oz = cz; oyaw = camYaw; opitch = camPitch; return;
        }
        // Ambient flight without cinematic eases with a fixed 0.90; otherwise the smooth setting
        // applies.
        double s = camMode == 3 && !cinematic ? 0.90 : smooth;
        // Turns a retention s per 20 Hz step into a per-frame blend factor. At s 0.85, a 0.05 s
        // frame gives a = 0.15 and a 0.016 s frame gives about 0.05, so the catch-up per second
        // stays the same. Clamping s to 0.995 keeps a above zero.
        double a = 1 - Math.pow(Math.max(0, Math.min(0.995, s)), lastDt * 20.0);
        ox += (cx - ox) * a; oy += (cy - oy) * a; oz += (cz - oz) * a;
        // Yaw eases along the wrapped difference, the same wrap startAnim uses for the shortest
        // way around. Going from 179 to -179 therefore moves 2 degrees instead of 358.
        float dyaw = class_3532.method_15393(camYaw - oyaw);
        oyaw += dyaw * (float) a; opitch += (camPitch - opitch) * (float) a;
    }

    // -------- Orbit-Kamera (Entitätenkreisen) --------

    private boolean validTarget(class_310 mc, class_1297 e) {
        // Rejects null entities and those failing the method_31481 or method_5805 checks. The
        // player itself is accepted on targetSelf alone, without the range test. Any other entity
        // needs its kind enabled and must lie within targetRange of the player; objects are
        // entities that are neither class_1657 nor class_1308.
        if (e == null || e.method_31481() || !e.method_5805() || mc.field_1724 == null) return false;
        if (e == mc.field_1724) return targetSelf;
        boolean ok = (targetPlayers && e instanceof class_1657)
                || (targetMobs && e instanceof class_1308)
                || (targetObjects && !(e instanceof class_1657)
                        && !(e instanceof class_1308));
        return ok && e.method_5739(mc.field_1724) <= targetRange;
    }

    private List<class_1297> targets(class_310 mc) {
        // Scans mc.field_1687.method_18112(), keeps what validTarget accepts and sorts it. This
        // order defines next/previous stepping in pickTarget.
        List<class_1297> out = new ArrayList<>();
        if (mc.field_1687 == null || mc.field_1724 == null) return out;
        for (class_1297 e : mc.field_1687.method_18112())
            if (validTarget(mc, e)) out.add(e);
        class_746 me = mc.field_1724;
        out.sort(Comparator.comparingDouble(
                e -> e == me ? -1 : e.method_5858(me)));   // self first, then by distance
        return out;
    }

    /// Activity score: speed, plus a bonus for hurt entities and for players.
    private static double activity(class_1297 e) {
        // The score is the velocity length times 20, plus 6 while class_1309.field_6235 is
        // positive, plus 2 for any class_1657. For example, a player moving at 0.25 with that
        // field set scores 5 + 6 + 2 = 13.
        double s = e.method_18798().method_37267() * 20;
        if (e instanceof class_1309 le && le.field_6235 > 0) s += 6;
        if (e instanceof class_1657) s += 2;
        return s;
    }

    private void pickTarget(class_310 mc, int step) {
        List<class_1297> list = targets(mc);
        // An empty list drops the entity target and reports it. orbit then returns without
        // touching the camera.
        if (list.isEmpty()) { target = null; say(mc, "Keine Ziele in der N\u00e4he"); return; }
        class_1297 next;
        // The current target is excluded so that auto-switching picks someone else. If it is the
        // only candidate, the fallback list.get(0) returns it again.
        if (step == 0) {                       // most active, excluding current
            next = list.stream().filter(e -> e != target)
                    .max(Comparator.comparingDouble(Freecam::activity))
                    .orElse(list.get(0));
        } else {
            // A target missing from the list (lost or never set) starts at index 0 whatever the
            // step. Otherwise floorMod wraps: with 3 entries, index 0 and step -1 lands on index
            // 2.
            int i = list.indexOf(target);
            next = list.get(Math.floorMod((i < 0 ? 0 : i + step), list.size()));
        }
        setTarget(mc, next);
    }

    private void setTarget(class_310 mc, class_1297 e) {
        // Picking a new entity converts the camera's offset from it into an orbit angle, so the
        // orbit starts where the camera already is instead of jumping. Reselecting the same entity
        // keeps the current angle.
        if (e != target && e != null)     // start the orbit from where the camera is
            orbitAngle = Math.toDegrees(Math.atan2(cz - e.method_23321(), cx - e.method_23317()));
        target = e;
        targetBlock = null;
        // Restarts the auto-switch timer that orbit compares against autoSwitch.
        targetSince = System.currentTimeMillis();
        if (e != null) say(mc, MODES[camMode] + ": " + e.method_5477().getString());
    }

    private void orbit(class_310 mc, float dt) {
        if (targetBlock == null) {
            // Entity orbits re-validate every frame, and a lost target is replaced by the most
            // active candidate. With none left, nothing more happens this frame, and move falls
            // back to free flight.
            if (!validTarget(mc, target)) {                 // auto-pick an active target
                pickTarget(mc, 0);
                if (target == null) return;
            }
            // Auto-switch: after autoSwitch seconds on one target, pickTarget moves to the most
            // active other one, which also restarts the timer.
            if (autoSwitch > 0 && System.currentTimeMillis() - targetSince > autoSwitch * 1000)
                pickTarget(mc, 0);
        }

        // Abstand per Vor/Zurueck, Winkel per Links/Rechts, Hoehe per Springen/Schleichen.
        class_315 o = mc.field_1690;
        // Rates per second: radius 6 blocks, angle 60 degrees, height 4 blocks, each clamped to
        // the same range as its slider.
        if (o.field_1894.method_1434()) orbitRadius = Math.max(2f, orbitRadius - dt * 6f);
        if (o.field_1881.method_1434()) orbitRadius = Math.min(40f, orbitRadius + dt * 6f);
        if (o.field_1913.method_1434()) orbitAngle -= dt * 60;
        if (o.field_1849.method_1434()) orbitAngle += dt * 60;
        if (o.field_1903.method_1434()) orbitHeight = Math.min(20f, orbitHeight + dt * 4f);
        if (o.field_1832.method_1434()) orbitHeight = Math.max(-4f, orbitHeight - dt * 4f);

        // The center is the middle of the block, or the entity position from
        // target.method_30950(partial) raised by 0.8 times target.method_17682().
        float partial = mc.method_61966().method_60637(false);
        double tx, ty, tz;
        if (targetBlock != null) {
            tx = targetBlock.method_10263() + 0.5;
            ty = targetBlock.method_10264() + 0.5;
            tz = targetBlock.method_10260() + 0.5;
        } else {
            class_243 tp = target.method_30950(partial);
            tx = tp.field_1352; ty = tp.field_1351 + target.method_17682() * 0.8; tz = tp.field_1350;
        }

        double ang;
        // Follow mode derives the angle from the target's own yaw and leaves orbitAngle untouched.
        // With a block target it takes the orbit branch instead.
        if (camMode == 2 && target != null) {
            // Verfolgen: hinter dem Ziel, entgegen seiner Blickrichtung
            ang = Math.toRadians(target.method_36454() - 90);
        } else {
            // Orbit mode adds orbitSpeed degrees per second on top of the mouse and key changes.
            orbitAngle += orbitSpeed * dt;
            ang = Math.toRadians(orbitAngle);
        }
        double tilt = Math.toRadians(orbitTilt);
        // Position auf der geneigten Umlaufbahn, Blick aufs Ziel.
        double r = orbitRadius;
        // Example: radius 6, tilt 20, angle 0 and height 2 put the camera 5.64 blocks along +X
        // from the center and 2 + 1.03 = 3.03 above it. A larger tilt pulls the camera in
        // horizontally while adding half of sin(tilt) times r in height.
        double nx = tx + Math.cos(ang) * Math.cos(tilt) * r;
        double nz = tz + Math.sin(ang) * Math.cos(tilt) * r;
        double ny = ty + orbitHeight + Math.sin(tilt) * r * 0.5;
        cx = nx; cy = ny; cz = nz;
        double dx = tx - nx, dy = ty - ny, dz = tz - nz;
        // Yaw and pitch aim at the center, using the inverse of lookVec's convention.
        camYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        camPitch = (float) Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
    }

    /// Raycast from the camera; the nearest entity or block becomes the
    /// orbit target.
    private void aim(class_310 mc) {
        // Casts 96 blocks from the logical camera along the rendered look direction. A block hit
        // sets the first best distance, and any entity whose box, grown by 0.3, crosses the
        // segment closer replaces it.
        if (mc.field_1687 == null || mc.field_1724 == null) return;
        class_243 from = new class_243(cx, cy, cz);
        class_243 dir = lookVec();
        class_243 to = from.method_1019(dir.method_1021(96));
        class_3965 bh = mc.field_1687.method_17742(
                new class_3959(from, to,
                        class_3959.class_3960.field_17559,
                        class_3959.class_242.field_1348, mc.field_1724));
        double best = bh.method_17783() == class_239.class_240.field_1332
                ? from.method_1022(bh.method_17784()) : Double.MAX_VALUE;
        class_1297 hitE = null;
        for (class_1297 e : mc.field_1687.method_18112()) {
            // The player's own entity is skipped when showBody is off.
            if (e == mc.field_1724 && !showBody) continue;
            class_238 box = e.method_5829().method_1014(0.3);
            Optional<class_243> hit = box.method_992(from, to);
            if (hit.isPresent()) {
                double d = from.method_1022(hit.get());
                if (d < best) { best = d; hitE = e; }
            }
        }
        // Aiming switches free and ambient mode to orbit; follow mode is kept.
        if (camMode == 0 || camMode == 3) camMode = 1;   // aiming means: orbit it
        // target is nulled first so that setTarget treats the hit as a new entity and recomputes
        // the orbit angle, even when it is the current target.
        if (hitE != null) { target = null; setTarget(mc, hitE); }
        else if (bh.method_17783() == class_239.class_240.field_1332) {
            target = null;
            targetBlock = bh.method_17777();
            // keep the current viewing angle, set the radius to the hit distance
            orbitAngle = Math.toDegrees(Math.atan2(cz - (targetBlock.method_10260() + 0.5),
                    cx - (targetBlock.method_10263() + 0.5)));
            // The radius equals the hit distance clamped to 2.5..40, so a block hit 12 blocks away
            // keeps the camera about 12 blocks from its center.
            orbitRadius = (float) Math.max(2.5, Math.min(40, best));
            say(mc, MODES[camMode] + ": " + mc.field_1687.method_8320(targetBlock)
                    .method_26204().method_9518().getString());
        } else say(mc, "Nichts anvisiert");
    }

    // -------- Umgebungs-Flug: weich, mit Ausweichen, ~3 Blöcke Abstand --------

    private void afkWatch(class_310 mc, class_746 p) {
        // Nothing is measured while a run is active or auto-AFK is off. Outside a run the idle
        // timer is held at the current time, so the countdown only starts once auto-AFK can
        // trigger.
        if (active || !autoAfk) { if (!active) idleSince = System.currentTimeMillis(); return; }
        // Movement thresholds: 0.03 blocks in X or Z, 0.05 in Y, and 0.3 degrees of yaw or pitch.
        boolean moved = Double.isNaN(idleX)
                || Math.abs(p.method_23317() - idleX) > 0.03 || Math.abs(p.method_23318() - idleY) > 0.05
                || Math.abs(p.method_23321() - idleZ) > 0.03
                || Math.abs(p.method_36454() - idleYaw) > 0.3f || Math.abs(p.method_36455() - idlePitch) > 0.3f;
        idleX = p.method_23317(); idleY = p.method_23318(); idleZ = p.method_23321();
        idleYaw = p.method_36454(); idlePitch = p.method_36455();
        boolean chat = mc.field_1755 instanceof class_408;
        // Ein offener Chat zaehlt als AFK, solange nicht getippt wird.
        if (moved || (mc.field_1755 != null && !chat) || anyInput(mc) || (chat && chatTyping(mc)) || !mc.method_1569()) {
            idleSince = System.currentTimeMillis();
            return;
        }
        // After afkSeconds of stillness, the current mode is saved for stop to restore, and
        // ambient flight is set to start fresh. An open chat is closed before begin.
        if (System.currentTimeMillis() - idleSince > afkSeconds * 1000f) {
            savedMode = camMode;
            camMode = 3;
            ambInit = false;
            wake = false;
            if (mc.field_1755 instanceof class_408) mc.method_1507(null);
            // begin runs before autoStarted is set, so its own start message is sent and the AFK
            // message follows it.
            begin(mc, -1);
            autoStarted = true;
            // The HUD flag is saved only once per hidden phase, so stop restores the value from
            // before hiding.
            if (afkHideHud && !hudHidden) {
                hudSaved = mc.field_1690.field_1842;
                mc.field_1690.field_1842 = true;
                hudHidden = true;
            }
            say(mc, "AFK: Umgebungs-Flug - Taste oder Maus = zur\u00fcck");
        }
    }

    // Tasten, die beim Tippen im Chat gedrueckt werden.
    private static final int[] TYPE_KEYS = buildTypeKeys();

    private static int[] buildTypeKeys() {
        // Sized exactly for 26 letters, 10 digits and 6 extra codes. Letters and digits are stored
        // as their character codes.
        int[] k = new int[26 + 10 + 6];
        int n = 0;
        for (int c = 'A'; c <= 'Z'; c++) k[n++] = c;
        for (int c = '0'; c <= '9'; c++) k[n++] = c;
        k[n++] = 32;      // space
        k[n++] = 259;     // backspace
        k[n++] = 257;     // enter
        k[n++] = 265;     // arrow up
        k[n++] = 1000;
        k[n++] = 1001;
        return k;
    }

    private static boolean chatTyping(class_310 mc) {
        // True as soon as any listed key reads as down through KeyPoll.rawDown.
        for (int k : TYPE_KEYS) if (KeyPoll.rawDown(mc, k)) return true;
        return false;
    }

    private static boolean anyInput(class_310 mc) {
        // Polls ten key bindings from the game options. afkWatch treats any of them as activity,
        // and tick uses it to end an auto-started flight.
        class_315 o = mc.field_1690;
        return o.field_1894.method_1434() || o.field_1881.method_1434()
                || o.field_1913.method_1434() || o.field_1849.method_1434()
                || o.field_1903.method_1434() || o.field_1832.method_1434()
                || o.field_1886.method_1434() || o.field_1904.method_1434()
                || o.field_1822.method_1434() || o.field_1890.method_1434();
    }

    private void ambient(class_310 mc, float dt) {
        class_746 p = mc.field_1724;
        if (p == null || mc.field_1687 == null) return;
        // First frame of a flight: head along the camera yaw, climbing slightly, with no roam goal
        // yet.
        if (!ambInit) {                                   // in Blickrichtung losfliegen
            ambInit = true;
            double yr = Math.toRadians(camYaw);
            dirX = -Math.sin(yr); dirY = 0.15; dirZ = Math.cos(yr);
            roamTarget = null;
            lift = Double.NaN;
        }
        // neues Fernziel, wenn erreicht oder nach 25 s
        if (roamTarget == null || dist(cx, cy, cz, roamTarget) < 5
                || System.currentTimeMillis() - roamSince > 25000) {
            // A new goal is picked when none exists, when the camera is within 5 blocks of it, or
            // after 25 s.
            roamTarget = pickRoamTarget(mc, p);
            roamSince = System.currentTimeMillis();
        }
        // Richtung zum Ziel; voraus auf 3 bzw. 4 Bloecke pruefen
        double tx = roamTarget[0] - cx, ty = roamTarget[1] - cy, tz = roamTarget[2] - cz;
        double tl = Math.sqrt(tx * tx + ty * ty + tz * tz);
        tx /= tl; ty /= tl; tz /= tl;
        // A detour is taken only when the point 3 blocks toward the goal, or the point 4 blocks
        // along the current heading, lacks clearance.
        if (!clearAt(mc, cx + tx * 3, cy + ty * 3, cz + tz * 3)
                || !clearAt(mc, cx + dirX * 4, cy + dirY * 4, cz + dirZ * 4)) {
            // umleiten: erste Ausweichrichtung, die auf 3 und 6 Bloecke frei ist
            double[] alt = null;
            // Each pair is a yaw offset and then a pitch offset in degrees, tried from small turns
            // to large ones. A candidate needs clearance at both 3 and 6 blocks.
            double[][] tries = {{35, 0}, {-35, 0}, {0, 30}, {70, 0}, {-70, 0}, {0, 60}, {110, 20}, {-110, 20}, {180, 30}};
            for (double[] t : tries) {
                double[] d = rotate(tx, ty, tz, t[0], t[1]);
                if (clearAt(mc, cx + d[0] * 3, cy + d[1] * 3, cz + d[2] * 3)
                        && clearAt(mc, cx + d[0] * 6, cy + d[1] * 6, cz + d[2] * 6)) {
                    alt = d;
                    break;
                }
            }
            // With no free direction, the camera heads straight up and drops the goal, so a new
            // one is chosen on the next frame.
            if (alt != null) { tx = alt[0]; ty = alt[1]; tz = alt[2]; }
            else { tx = 0; ty = 1; tz = 0; roamTarget = null; }   // steckt voll: nach oben raus
        }
        // Abstoßung von nahen Blöcken (rundum, 3 Blöcke Weite)
        double[] push = repel(mc);
        // Block repulsion is weighted 1.5 against the unit goal direction, and the sum is then
        // renormalized.
        tx += push[0] * 1.5; ty += push[1] * 1.5; tz += push[2] * 1.5;
        double ln = Math.sqrt(tx * tx + ty * ty + tz * tz);
        if (ln > 1e-6) { tx /= ln; ty /= ln; tz /= ln; }

        // weich drehen (Trägheit), damit die Bahn fließt statt zu ruckeln
        double k = Math.min(1, dt * 1.3);
        // k = dt * 1.3 blends the heading toward the wanted direction. Per second this closes
        // about 73 % of the gap, so turns flow over roughly a second instead of snapping.
        dirX += (tx - dirX) * k; dirY += (ty - dirY) * k; dirZ += (tz - dirZ) * k;
        double dl = Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
        dirX /= dl; dirY /= dl; dirZ /= dl;

        // Schritt nur, wenn die Stelle frei ist
        double step = ambientSpeed * dt;
        double nx = cx + dirX * step, ny = cy + dirY * step, nz = cz + dirZ * step;
        // The step is taken only if the 0.6 cube at the new point is free. Otherwise the camera
        // stays where it is and picks a new goal on the next frame.
        if (!blocked(mc.field_1687, nx, ny, nz)) { cx = nx; cy = ny; cz = nz; }
        else { roamTarget = null; }               // blockiert: neues Ziel suchen

        // sanft in Flugrichtung drehen, leicht nach unten geneigt
        float wantYaw = (float) Math.toDegrees(Math.atan2(-dirX, dirZ));
        // Pitch follows the heading tilted 12 degrees down, clamped to -35..55. Yaw and pitch then
        // ease toward it by dt * 2 per frame.
        float wantPitch = (float) Math.max(-35, Math.min(55, Math.toDegrees(-Math.atan2(dirY, Math.sqrt(dirX * dirX + dirZ * dirZ))) + 12));
        float kk = (float) Math.min(1, dt * 2.0);
        camYaw += class_3532.method_15393(wantYaw - camYaw) * kk;
        camPitch += (wantPitch - camPitch) * kk;
    }

    private static double dist(double x, double y, double z, double[] t) {
        double a = t[0] - x, b = t[1] - y, c = t[2] - z;
        return Math.sqrt(a * a + b * b + c * c);
    }

    /// dreht den Richtungsvektor um Horizont (yaw-Grad) und Sichtwinkel (pitch-Grad)
    private static double[] rotate(double x, double y, double z, double yawDeg, double pitchDeg) {
        // Yaw turns the vector in the X-Z plane. Pitch is not a true rotation: it adds sin(pitch)
        // to Y before renormalizing. For example, (0, 0, 1) with yaw 90 becomes (-1, 0, 0).
        double a = Math.toRadians(yawDeg);
        double rx = x * Math.cos(a) - z * Math.sin(a), rz = x * Math.sin(a) + z * Math.cos(a);
        double ry = y + Math.sin(Math.toRadians(pitchDeg));
        double l = Math.sqrt(rx * rx + ry * ry + rz * rz);
        return new double[]{rx / l, ry / l, rz / l};
    }

    /// Frei, wenn der Punkt, seine Achsen-Nachbarn in 1,5 und 3 Bloecken und
    /// die acht Ecken eines Wuerfels um ihn frei sind.
    private boolean clearAt(class_310 mc, double x, double y, double z) {
        // Makes 21 probes: the point itself, six axis neighbours at 1.5 and at 3 blocks, and eight
        // cube corners at 1.6. Each uses blocked, so the transparent and openable settings apply
        // but ignoreAll does not.
        if (blocked(mc.field_1687, x, y, z)) return false;
        for (double r : new double[]{1.5, 3.0}) {
            if (blocked(mc.field_1687, x + r, y, z) || blocked(mc.field_1687, x - r, y, z)
                    || blocked(mc.field_1687, x, y + r, z) || blocked(mc.field_1687, x, y - r, z)
                    || blocked(mc.field_1687, x, y, z + r) || blocked(mc.field_1687, x, y, z - r)) return false;
        }
        for (int i = 0; i < 8; i++) {
            if (blocked(mc.field_1687, x + ((i & 1) == 0 ? 1.6 : -1.6),
                    y + ((i & 2) == 0 ? 1.6 : -1.6),
                    z + ((i & 4) == 0 ? 1.6 : -1.6))) return false;
        }
        return true;
    }

    /// Abstoßung vom nächsten Block in den sechs Achsrichtungen (bis 3 Blöcke)
    private double[] repel(class_310 mc) {
        // On each axis, the nearest blocked step at 1, 2 or 3 blocks pushes away with weight (3.5
        // - r) / 3, that is 0.83, 0.5 or 0.17. Walls on opposite sides cancel out.
        double px = 0, py = 0, pz = 0;
        int[][] dirs = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
        for (int[] d : dirs) {
            double r = 1;
            while (r <= 3) {
                if (!blocked(mc.field_1687, cx + d[0] * r, cy + d[1] * r, cz + d[2] * r)) { r++; continue; }
                double f = (3.5 - r) / 3.0;
                px -= d[0] * f; py -= d[1] * f; pz -= d[2] * f;
                break;
            }
        }
        return new double[]{px, py, pz};
    }

    /**
     * Tries up to 24 random points at 25 %..100 % of ambientRange from the player. Each sits 4..18
     * blocks above the ground value from method_8624, at most 40 above the player, and never below
     * ground + 4.
     */
    private double[] pickRoamTarget(class_310 mc, class_746 p) {
        double[] fallback = null;
        for (int i = 0; i < 24; i++) {
            double ang = rnd.nextDouble() * Math.PI * 2;
            double d = ambientRange * (0.25 + rnd.nextDouble() * 0.75);
            double x = p.method_23317() + Math.cos(ang) * d;
            double z = p.method_23321() + Math.sin(ang) * d;
            int ground = mc.field_1687.method_8624(class_2902.class_2903.field_13197,
                    (int) Math.floor(x), (int) Math.floor(z));
            double y = Math.min(ground + 4 + rnd.nextDouble() * 14, p.method_23318() + 40);
            y = Math.max(y, ground + 4);
            if (!clearAt(mc, x, y, z)) continue;     // Ziel steckt in einem Block
            // The first point with clearance is kept in case no point has a clear path.
            if (fallback == null) fallback = new double[]{x, y, z};
            // grobe Sichtlinien-Prüfung (Stichprobe alle 3 Blöcke)
            double len = dist(cx, cy, cz, new double[]{x, y, z});
            boolean ok = true;
            // The path check samples clearAt every 3 blocks along the straight line from the
            // camera.
            for (double t = 3; t < len && ok; t += 3) {
                double f = t / len;
                ok = clearAt(mc, cx + (x - cx) * f, cy + (y - cy) * f, cz + (z - cz) * f);
            }
            if (ok) return new double[]{x, y, z};
        }
        // Without any clear point, the goal is 6 blocks above the camera.
        return fallback != null ? fallback : new double[]{cx, cy + 6, cz};
    }

    // -------- Kameraschuss-Modus: kurze Einstellungen (Kreisen/Überflug/Anflug) --------

    private void ambientShots(class_310 mc, float dt) {
        class_746 p = mc.field_1724;
        if (p == null || mc.field_1687 == null) return;
        if (!ambInit) {
            ambInit = true;
            shot = -1;
            blendFrom = new double[]{cx, cy, cz};
            blendLook = lookPoint();
            newShot(mc, p);
        }
        shotT += dt;
        if (shotT >= shotLen) {
            blendFrom = new double[]{cx, cy, cz};
            blendLook = lookPoint();
            newShot(mc, p);
        }

        // Blickmittelpunkt glätten: bei sprintenden Zielen nicht mitwackeln
        if (shot == 0) {                               // kreist um den Spieler
            fx += (p.method_23317() - fx) * Math.min(1, dt * 2);
            fy += (p.method_23320() - 0.4 - fy) * Math.min(1, dt * 2);
            fz += (p.method_23321() - fz) * Math.min(1, dt * 2);
        }

        double k = shotT / shotLen;                    // 0..1 im Schuss
        double r = shotR0 + (shotR1 - shotR0) * smooth(k);
        double h = shotH0 + (shotH1 - shotH0) * smooth(k);
        shotA += shotDir * dt * ambientSpeed / Math.max(6, r);
        r *= (1 + 0.06 * Math.sin(shotT * .5));        // leichte Atem-Drift

        double x = fx + Math.cos(shotA) * r, z = fz + Math.sin(shotA) * r;
        int ground = mc.field_1687.method_8624(class_2902.class_2903.field_13197,
                (int) Math.floor(x), (int) Math.floor(z));
        // Höhe über Ziel und Boden, weich nachgeführt
        double want = Math.max(fy + h, ground + 3);
        lift = Double.isNaN(lift) ? want : lift + (want - lift) * Math.min(1, dt * 1.5);
        double y = Math.max(lift, ground + 2);
        double lx = fx, ly = fy + Math.min(2, h * 0.08), lz = fz;

        // sanftes Einblenden nach einem Schusswechsel
        double b = smooth(Math.min(1, shotT / 2.5));
        if (b < 1 && blendFrom != null) {
            x = blendFrom[0] + (x - blendFrom[0]) * b;
            y = blendFrom[1] + (y - blendFrom[1]) * b;
            z = blendFrom[2] + (z - blendFrom[2]) * b;
            lx = blendLook[0] + (lx - blendLook[0]) * b;
            ly = blendLook[1] + (ly - blendLook[1]) * b;
            lz = blendLook[2] + (lz - blendLook[2]) * b;
        }

        // Kamera setzen und auf den Blickmittelpunkt ausrichten
        cx = x; cy = y; cz = z;
        double dx = lx - x, dy = ly - y, dz = lz - z, hd = Math.sqrt(dx * dx + dz * dz);
        if (hd > 1e-4) {
            camYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
            camPitch = (float) Math.max(-70, Math.min(70, Math.toDegrees(-Math.atan2(dy, hd))));
        }
    }

    private static double smooth(double t) { t = Math.max(0, Math.min(1, t)); return t * t * (3 - 2 * t); }

    private double[] lookPoint() {
        double yr = Math.toRadians(camYaw), pr = Math.toRadians(camPitch);
        return new double[]{cx - Math.sin(yr) * Math.cos(pr) * 10,
                cy - Math.sin(pr) * 10, cz + Math.cos(yr) * Math.cos(pr) * 10};
    }

    private void newShot(class_310 mc, class_746 p) {
        int next;
        do next = rnd.nextInt(3); while (next == shot);
        shot = next;
        shotT = 0;
        shotDir = rnd.nextBoolean() ? 1 : -1;
        double range = ambientRange;
        switch (shot) {
            case 0 -> {   // enger Umlauf um den Spieler
                fx = p.method_23317(); fy = p.method_23320() - 0.4; fz = p.method_23321();
                shotR0 = shotR1 = 7 + rnd.nextDouble() * 6;
                shotH0 = 2.5 + rnd.nextDouble() * 2; shotH1 = shotH0 + 2 + rnd.nextDouble() * 3;
                shotLen = 16;
            }
            case 1 -> {   // weiter, hoher Umlauf um einen erhöhten Punkt
                double[] f = highPoint(mc, p, range);
                fx = f[0]; fy = f[1]; fz = f[2];
                shotR0 = range * 0.55 + rnd.nextDouble() * range * 0.25;
                shotR1 = shotR0 * (0.85 + rnd.nextDouble() * 0.30);
                shotH0 = 10 + rnd.nextDouble() * 8; shotH1 = shotH0 + 4 + rnd.nextDouble() * 6;
                shotLen = 20;
            }
            default -> {  // Anflug: von weit oben näher heran und herab
                double[] f = highPoint(mc, p, range * .6);
                fx = f[0]; fy = f[1]; fz = f[2];
                shotR0 = range * .70; shotR1 = 8 + rnd.nextDouble() * 5;
                shotH0 = 22 + rnd.nextDouble() * 10; shotH1 = 4 + rnd.nextDouble() * 3;
                shotLen = 18;
            }
        }
        // Startwinkel von der aktuellen Kameraposition aus
        shotA = Math.atan2(cz - fz, cx - fx);
        lift = Double.NaN;
    }

    /// Höchster von zehn zufälligen Bodenpunkten um den Spieler (oder der
    /// Boden unter ihm, wenn keiner höher liegt).
    private double[] highPoint(class_310 mc, class_746 p, double range) {
        double bx = p.method_23317(), bz = p.method_23321();
        int by = mc.field_1687.method_8624(class_2902.class_2903.field_13197,
                (int) Math.floor(bx), (int) Math.floor(bz));
        for (int i = 0; i < 10; i++) {
            double ang = rnd.nextDouble() * Math.PI * 2, d = range * (.2 + rnd.nextDouble() * .6);
            double x = p.method_23317() + Math.cos(ang) * d, z = p.method_23321() + Math.sin(ang) * d;
            int y = mc.field_1687.method_8624(class_2902.class_2903.field_13197,
                    (int) Math.floor(x), (int) Math.floor(z));
            if (y > by + rnd.nextInt(3)) { bx = x; by = y; bz = z; }
        }
        return new double[]{bx, by + 1, bz};
    }

    /// Whether a small box around the point touches a colliding block shape,
    /// honouring the transparent/openable ignore settings.
    private boolean blocked(class_638 world, double x, double y, double z) {
        // Example: the point (10.5, 64.1, 3.9) gives the box 10.2..10.8, 63.8..64.4, 3.6..4.2.
        // Cells x 10, y 63 and 64, and z 3 and 4 are checked, four in all.
        class_238 box = new class_238(x - HALF_BOX, y - HALF_BOX, z - HALF_BOX,
                x + HALF_BOX, y + HALF_BOX, z + HALF_BOX);
        int x0 = (int) Math.floor(box.field_1323), x1 = (int) Math.floor(box.field_1320);
        int y0 = (int) Math.floor(box.field_1322), y1 = (int) Math.floor(box.field_1325);
        int z0 = (int) Math.floor(box.field_1321), z1 = (int) Math.floor(box.field_1324);
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int bx = x0; bx <= x1; bx++) for (int by = y0; by <= y1; by++) for (int bz = z0; bz <= z1; bz++) {
            pos.method_10103(bx, by, bz);
            class_2680 s = world.method_8320(pos);
            // Empty states and empty shapes never block. With ignoreTransparent, states failing
            // s.method_26212 are skipped, and with ignoreOpenable so are the three block classes
            // that setting covers.
            if (s.method_26215()) continue;
            class_265 shape = s.method_26220(world, pos);
            if (shape.method_1110()) continue;
            if (ignoreTransparent && !s.method_26212(world, pos)) continue;
            if (ignoreOpenable && (s.method_26204() instanceof class_2323
                    || s.method_26204() instanceof class_2533
                    || s.method_26204() instanceof class_2349)) continue;
            // Each shape box is moved to the cell coordinates before the overlap test against the
            // probe cube.
            for (class_238 b : shape.method_1090())
                if (b.method_989(bx, by, bz).method_994(box)) return true;
        }
        return false;
    }

    /// Called at the start of every client tick (see {@link #registerHooks()}).
    /// While the freecam or reset key is held, hotbar keys 1-9 queue a tripod
    /// to enter or to clear; {@link #tick} applies it.
    private void preTick(class_310 mc) {
        // Does nothing while the module is off or a screen is open. Beyond that, a combo needs the
        // freecam key or the reset key to be down.
        if (!enabled || mc.field_1755 != null) return;
        boolean toggleDown = KeyPoll.rawDown(mc, toggleKey);
        boolean resetDown = KeyPoll.rawDown(mc, resetKey);
        if (!toggleDown && !resetDown) return;
        // Only the first nine entries of mc.field_1690.field_1852 matter, mapped to slots 0..8.
        class_304[] keys = mc.field_1690.field_1852;
        for (int i = 0; i < keys.length && i < tripods.length; i++) {
            boolean pressed = false;
            while (keys[i].method_1436()) pressed = true;     // drain regardless, so nothing queues up
            if (!pressed) continue;
            comboUsed = true;
            // With both keys down, the reset wins. Several digits in one tick leave the highest
            // index pending.
            if (resetDown) pendingReset = i; else pendingTripod = i;
        }
    }

    @Override
    public void tick(class_310 mc) {
        class_746 p = mc.field_1724;
        // The toggle fires on release, unless the key was used for a 1-9 combo.
        boolean toggle = false;
        // Example: press F4, tap 3, release F4. preTick has set comboUsed, so the release does not
        // toggle and only tripod 3 is entered.
        if (KeyPoll.down(mc, toggleKey)) { toggleHeld = true; }
        else if (toggleHeld) { toggleHeld = false; toggle = !comboUsed; comboUsed = false; }
        // Without a player or world the state is dropped without stop(), so no messages are sent.
        // Culling, HUD and auto-AFK state are still restored.
        if (p == null || mc.field_1687 == null) {
            if (hudHidden) { hudHidden = false; mc.field_1690.field_1842 = hudSaved; }
            if (autoStarted) { autoStarted = false; camMode = savedMode; wake = false; }
            active = false; controlling = false; savedInput = null;
            tripod = -1; nightVisionApplied = false;
            pendingTripod = pendingReset = -1;
            if (cullSaved) { mc.field_1730 = savedCull; cullSaved = false; }
            return;
        }
        // A disabled module stops any run unless a replay is driving it, and pending combos are
        // discarded.
        if (!enabled && !replay) {
            if (active) stop(mc);
            pendingTripod = pendingReset = -1;
            return;
        }

        // The reset is applied before entering, and a pending tripod takes priority over a toggle
        // from the same tick.
        if (pendingReset >= 0) {
            int n = pendingReset; pendingReset = -1;
            tripods[n] = null;
            sayTripod(mc, "Stativ " + (n + 1) + " zurueckgesetzt");
        }
        if (pendingTripod >= 0) {
            int n = pendingTripod; pendingTripod = -1;
            enterTripod(mc, n);
        } else if (toggle) {
            if (active) stopAnimated(mc); else begin(mc, -1);
        }

        // Called every tick after the key handling. When it starts a run, the rest of this tick
        // already processes that run.
        afkWatch(mc, p);                            // auto-start while AFK

        if (!active) return;
        // An auto-started flight ends on wake or any polled movement key, but not while already
        // landing. Repeated input therefore does not cut the landing short.
        if (autoStarted && (wake || anyInput(mc)) && anim != 2) { stopAnimated(mc); return; }

        // Damage counts as a health drop of more than 0.001 or a rising p.field_6235. The baseline
        // is refreshed every tick.
        boolean hurt = p.method_6032() < lastHealth - 0.001f || p.field_6235 > lastHurt;
        lastHealth = p.method_6032();
        lastHurt = p.field_6235;
        // Death always stops the run. Damage stops it when autoOff is on or the run was
        // auto-started. This stop is immediate, without the fly-back.
        if (!p.method_5805() || ((autoOff || autoStarted) && hurt)) { stop(mc); return; }

        // Chunk-Culling bleibt aus, solange die Freecam laeuft.
        if (mc.field_1730) mc.field_1730 = false;

        updateControl(mc, p);

        updateBrightness(mc, p);

        // Kamera-Tasten nur ohne offenen Bildschirm und ohne Spielersteuerung
        if (!controlling && mc.field_1755 == null) {
            if (modePoll.pressed(mc, modeKey)) {
                // Cycling clears a block target. Free and ambient mode also drop the entity, while
                // orbit and follow pick the most active candidate.
                camMode = (camMode + 1) % MODES.length;
                targetBlock = null;
                if (camMode == 0) { target = null; say(mc, "Freecam: frei"); }
                else if (camMode == 3) { target = null; ambInit = false; say(mc, "Freecam: Umgebung (fliegt zuf\u00e4llig durch die Luft)"); }
                else pickTarget(mc, 0);
            }
            if (aimPoll.pressed(mc, aimKey)) aim(mc);
            if (camMode == 1 || camMode == 2) {        // Zielwechsel nur im Orbit/Verfolgen
                if (nextPoll.pressed(mc, nextKey)) pickTarget(mc, 1);
                if (prevPoll.pressed(mc, prevKey)) pickTarget(mc, -1);
            }
        }
    }

    /// Enters a tripod slot; the occupied slot again leaves, otherwise the
    /// current slot is saved first.
    private void enterTripod(class_310 mc, int n) {
        // Repeating the occupied slot's combo leaves the camera immediately; stop saves the pose
        // first.
        if (active && tripod == n) {        // combo again: step off
            stop(mc);
            return;
        }
        // Switching from one slot to another stores the current pose in the old slot before begin
        // loads the new one.
        if (active) saveTripod();
        begin(mc, n);
    }

    /// Stores the current pose in the occupied tripod slot.
    private void saveTripod() {
        // Normal runs have tripod -1 and store nothing.
        if (tripod >= 0 && tripod < tripods.length)
            tripods[tripod] = new Pose(cx, cy, cz, camYaw, camPitch);
    }

    /// Mode 0 flips on each press, mode 1 follows the held key.
    private void updateControl(class_310 mc, class_746 p) {
        boolean want;
        // Hold mode follows the key directly. Toggle mode flips on each press that controlPoll
        // reports.
        if (controlMode == 1) {
            want = KeyPoll.down(mc, controlKey);
        } else {
            want = controlPoll.pressed(mc, controlKey) ? !controlling : controlling;
        }
        if (want == controlling) return;
        controlling = want;
        if (controlling) {
            // Steering the body puts the saved input back and zeroes the camera velocity, so
            // creative easing restarts from rest.
            if (savedInput != null) p.field_3913 = savedInput;
            vx = vy = vz = 0;
            say(mc, "Freecam: Spieler steuern (Ansicht bleibt)");
        } else {
            // Back to the camera: holdBody re-locks the body where it now stands.
            holdBody(p);
            say(mc, "Freecam: Kamera fliegt");
        }
    }

    private void holdBody(class_746 p) {
        // Captures X, Z, yaw and pitch for pin, then replaces the player's input object. The
        // previous object must already be in savedInput, as begin ensures.
        lockX = p.method_23317();
        lockZ = p.method_23321();
        lockYaw = p.method_36454();
        lockPitch = p.method_36455();
        p.field_3913 = new class_744();
    }

    /// "Volle Helligkeit" = Nachtsicht, nur solange das Fullbright-Modul aus
    /// ist. Wird aufgefrischt, sobald sie unter 220 Ticks fällt, und beim
    /// Abschalten wieder entfernt.
    private void updateBrightness(class_310 mc, class_746 p) {
        // Skipped while the separate Fullbright module is on. In that case the effect is also left
        // in place when switching off.
        boolean want = fullBright && !ModuleManager.FULLBRIGHT.enabled;
        if (want) {
            class_1293 cur = p.method_6112(class_1294.field_5925);
            // Refreshed with a new instance of 400 once fewer than 220 remain. nightVisionApplied
            // records that this module owns the effect.
            if (cur == null || cur.method_5584() < 220)
                p.method_6092(new class_1293(
                        class_1294.field_5925, 400, 0, false, false, false));
            nightVisionApplied = true;
        } else if (nightVisionApplied) {
            nightVisionApplied = false;
            if (!ModuleManager.FULLBRIGHT.enabled) p.method_6016(class_1294.field_5925);
        }
    }

    @Override
    public void onToggle(class_310 mc, boolean nowEnabled) {
        if (!nowEnabled) stop(mc);          // disabling the module always ends it
    }

    /// @param tripodIndex -1 for a normal start, 0..8 for a 1-9 tripod spot:
    ///        the saved pose (if any) is restored instead of the usual start
    ///        view; an empty spot starts from the usual start view.
    private void begin(class_310 mc, int tripodIndex) {
        class_746 p = mc.field_1724;
        if (p == null || mc.field_1687 == null) return;
        // fresh separates a new run from re-entering while already active, as when switching
        // tripods. Re-entering keeps the saved input, lock, health baseline and culling flag.
        boolean fresh = !active;
        if (fresh) {
            savedInput = p.field_3913;
            p.method_5728(false);
            active = true; controlling = false;
            holdBody(p);
            last = System.nanoTime();
            lastHealth = p.method_6032(); lastHurt = p.field_6235;
            // The culling flag is saved only if not already held, then forced off for the run.
            if (!cullSaved) { savedCull = mc.field_1730; cullSaved = true; }
            mc.field_1730 = false;
        } else if (controlling) {
            // Re-entering while steering the body returns control to the camera and re-locks the
            // body.
            controlling = false;
            holdBody(p);
        }

        Pose pose = tripodIndex >= 0 ? tripods[tripodIndex] : null;
        boolean saved = pose != null;
        if (pose == null) pose = initialPose(mc, p);
        anim = 0;
        // The take-off animation plays only for a fresh, non-tripod start with flyAnim on.
        if (fresh && tripodIndex < 0 && flyAnim) {        // Start-Animation aus dem Kopf
            Pose to = pose;
            if (perspective == 0) {      // im Spieler: Ziel hinter und über dem Kopf
                // Perspective 0 would end inside the head, so the take-off aims 3.5 blocks behind
                // and 1.8 above the eye. At yaw 0 that is eye + (0, 1.8, -3.5), pulled back to 0.4
                // before any block the ray hits.
                double yr = Math.toRadians(p.method_36454());
                class_243 eye = new class_243(
                        p.method_23317(), p.method_23320(), p.method_23321());
                class_243 back = eye.method_1031(Math.sin(yr) * 3.5, 1.8, -Math.cos(yr) * 3.5);
                class_3965 r = mc.field_1687.method_17742(new class_3959(
                        eye, back, class_3959.class_3960.field_17558,
                        class_3959.class_242.field_1348, p));
                if (r.method_17783() == class_239.class_240.field_1332)
                    back = eye.method_1019(back.method_1020(eye).method_1029()
                            .method_1021(Math.max(0, eye.method_1022(r.method_17784()) - 0.4)));
                // The end pitch is raised 12 degrees, capped at 60.
                to = new Pose(back.field_1352, back.field_1351, back.field_1350,
                        p.method_36454(), Math.min(60f, p.method_36455() + 12));
            }
            startAnim(1, new double[]{p.method_23317(), p.method_23320(), p.method_23321(),
                    p.method_36454(), p.method_36455()}, new double[]{to.x(), to.y(),
                    to.z(), to.yaw(), to.pitch()}, 0.9);
            // The camera starts exactly at the eye, and animStep carries it to the target over 0.9
            // s.
            pose = new Pose(animFrom[0], animFrom[1], animFrom[2], (float) animFrom[3], (float) animFrom[4]);
        }
        cx = pose.x(); cy = pose.y(); cz = pose.z();
        camYaw = pose.yaw(); camPitch = pose.pitch();
        vx = vy = vz = 0;
        snapOut = true; output();                         // no first-frame render interpolation
        // Clearing target here is why replayStart sets its target only after begin.
        target = null; targetSince = System.currentTimeMillis();
        tripod = tripodIndex;
        if (tripodIndex >= 0)
            sayTripod(mc, "Freecam: Stativ " + (tripodIndex + 1) + (saved ? "" : " (neu)"));
        else if (fresh) say(mc, "Freecam: AN");
    }

    private Pose initialPose(class_310 mc, class_746 p) {
        class_243 eye = new class_243(
                p.method_23317(), p.method_23320(), p.method_23321());
        float yaw = p.method_36454(), pitch = p.method_36455();
        // Perspective 0 starts exactly at the eye with the player's rotation.
        if (perspective == 0) return new Pose(eye.field_1352, eye.field_1351, eye.field_1350, yaw, pitch);

        double yr = Math.toRadians(yaw), pr = Math.toRadians(pitch);
        class_243 look = new class_243(
                -Math.sin(yr) * Math.cos(pr), -Math.sin(pr), Math.cos(yr) * Math.cos(pr));
        double distance = 4.0;
        boolean back = perspective == 1;
        // Behind: 4 blocks against the look vector. In front: 4 blocks along it.
        class_243 to = back ? eye.method_1020(look.method_1021(distance)) : eye.method_1019(look.method_1021(distance));

        // With collision checks, pull the start view in front of blocks
        // between the eye and the target point.
        if ((checkInitial || !ignoreAll) && mc.field_1687 != null) {
            class_3965 r = mc.field_1687.method_17742(new class_3959(eye, to,
                    class_3959.class_3960.field_17558,
                    class_3959.class_242.field_1348, p));
            if (r.method_17783() == class_239.class_240.field_1332) {
                // The ray result is used 0.3 short of the first hit, and never behind the eye.
                double dist = Math.max(0.0, eye.method_1022(r.method_17784()) - .3);
                class_243 dir = to.method_1020(eye).method_1029();
                to = eye.method_1019(dir.method_1021(dist));
            }
        }
        // The front view turns yaw by 180 and mirrors pitch so that it looks back at the player.
        // For example, yaw 30 and pitch 10 become 210 and -10.
        return back ? new Pose(to.field_1352, to.field_1351, to.field_1350, yaw, pitch)
                : new Pose(to.field_1352, to.field_1351, to.field_1350, yaw + 180f, -pitch);
    }

    /**
     * Copies both endpoints, then rewrites the target yaw to its nearest equivalent. From 170 to
     * -170 the wrapped difference is 20, so the animation goes to 190 instead of sweeping 340
     * degrees.
     */
    private void startAnim(int kind, double[] from, double[] to, double dur) {
        anim = kind; animT = 0; animDur = dur;
        System.arraycopy(from, 0, animFrom, 0, 5);
        System.arraycopy(to, 0, animTo, 0, 5);
        // shortest way around for the yaw
        animTo[3] = animFrom[3] + class_3532.method_15393((float)(animTo[3] - animFrom[3]));
    }

    /// Animates the camera; returns true while an animation consumes the frame.
    private boolean animStep(class_310 mc, float dt) {
        if (anim == 0) return false;
        class_746 p = mc.field_1724;
        if (anim == 2 && p != null) {        // Landung folgt dem Spieler
            animTo[0] = p.method_23317(); animTo[1] = p.method_23320(); animTo[2] = p.method_23321();
        }
        animT += dt;
        // k is linear progress from 0 to 1, and e eases it cubically: 0.25 gives 0.0625, 0.5 gives
        // 0.5 and 0.75 gives 0.9375.
        double k = Math.min(1, animT / animDur);
        double e = k < .5 ? 4 * k * k * k : 1 - Math.pow(-2 * k + 2, 3) / 2; // cubic ease-in-out
        // weicher Bogen nach oben (Kamera "hebt ab"), stärker bei weiten Wegen
        double arc = Math.sin(k * Math.PI) * Math.min(2.5, dist3() * .25);
        cx = animFrom[0] + (animTo[0] - animFrom[0]) * e;
        cy = animFrom[1] + (animTo[1] - animFrom[1]) * e + arc;
        cz = animFrom[2] + (animTo[2] - animFrom[2]) * e;
        camYaw = (float) (animFrom[3] + (animTo[3] - animFrom[3]) * e);
        camPitch = (float) (animFrom[4] + (animTo[4] - animFrom[4]) * e);
        // Every animation frame snaps the render pose, so output's easing cannot lag behind the
        // animation.
        snapOut = true;
        // A finished take-off hands over to normal flight, while a finished landing ends the run.
        if (k >= 1) { int done = anim; anim = 0; if (done == 2) stop(mc); }
        return true;
    }

    private double dist3() {
        double x = animTo[0] - animFrom[0], y = animTo[1] - animFrom[1], z = animTo[2] - animFrom[2];
        return Math.sqrt(x * x + y * y + z * z);
    }

    /// Flies the camera back into the head before stopping (not on tripods
    /// or while controlling the body).
    private void stopAnimated(class_310 mc) {
        class_746 p = mc.field_1724;
        // The fly-back happens only for a normal run with flyAnim on while the camera is flying.
        // Tripods and body steering stop at once.
        if (flyAnim && active && p != null && tripod < 0 && !controlling) {
            if (anim == 2) { stop(mc); return; }   // already flying back: stop at once
            // The duration grows with the distance d: 0.45 s plus 0.03 s per block, clamped to
            // 0.5..1.6 s. For example, 20 blocks take 1.05 s.
            double d = Math.sqrt(p.method_5649(cx, cy - p.method_5751(), cz));
            startAnim(2, new double[]{cx, cy, cz, camYaw, camPitch},
                    new double[]{p.method_23317(), p.method_23320(), p.method_23321(),
                            p.method_36454(), p.method_36455()}, Math.max(.5, Math.min(1.6, .45 + d * .03)));
            return;
        }
        stop(mc);
    }

    private void stop(class_310 mc) {
        // The HUD, AFK mode, idle timer and block target are reset even when no run is active.
        anim = 0;
        if (hudHidden) { hudHidden = false; mc.field_1690.field_1842 = hudSaved; }
        if (autoStarted) { autoStarted = false; camMode = savedMode; wake = false; }
        idleSince = System.currentTimeMillis();
        targetBlock = null;
        if (!active) return;
        // The pose goes into the occupied slot before tripod is cleared, so leaving a tripod
        // remembers where the camera was.
        saveTripod();
        boolean wasTripod = tripod >= 0;
        active = false; controlling = false; tripod = -1; target = null;
        if (cullSaved) { mc.field_1730 = savedCull; cullSaved = false; }
        vx = vy = vz = 0;
        class_746 p = mc.field_1724;
        if (p != null) {
            // savedInput is given back to the player and then forgotten. Night vision applied by
            // this module is removed unless Fullbright is on.
            if (savedInput != null) p.field_3913 = savedInput;
            if (nightVisionApplied) {
                nightVisionApplied = false;
                if (!ModuleManager.FULLBRIGHT.enabled) p.method_6016(class_1294.field_5925);
            }
            if (wasTripod) sayTripod(mc, "Freecam: Stativ verlassen");
            else say(mc, "Freecam: AUS");
        }
        savedInput = null;
    }

    // -------- Movement (per frame, time-based) --------

    private void move(class_310 mc) {
        long now = System.nanoTime();
        // dt is the real time since the last frame in seconds, capped at 0.1 so that a stall does
        // not make the camera jump. last is updated even when nothing moves below.
        float dt = Math.min(0.1f, (now - last) / 1_000_000_000f);
        last = now;
        lastDt = dt;
        // An animation consumes the frame before any other mode runs.
        if (animStep(mc, dt)) return;
        // Steering the body, an open screen or mc.method_1493() hold the camera still for this
        // frame.
        if (controlling || mc.field_1755 != null || mc.method_1493()) return;

        if (camMode == 3) { ambient(mc, dt); return; }   // fliegt allein durch die Luft

        if (camMode != 0) {                         // umlaufen / verfolgen
            orbit(mc, dt);
            // An orbit without any target falls through to free flight.
            if (target != null || targetBlock != null) return;
        }

        boolean creative = flightMode == 1;
        double yaw = Math.toRadians(camYaw);
        // Creative flight ignores pitch, so forward stays horizontal and height changes only
        // through the up and down keys.
        double pitch = creative ? 0 : Math.toRadians(camPitch);
        class_315 o = mc.field_1690;
        double fx2 = -Math.sin(yaw) * Math.cos(pitch), fy = -Math.sin(pitch), fz2 = Math.cos(yaw) * Math.cos(pitch);
        // This is the strafe axis perpendicular to yaw. At yaw 0, forward is +Z and rx is -1.
        double rx = -Math.cos(yaw), rz = -Math.sin(yaw); // strafe axis (yaw is horizontal)
        double mx = 0, my = 0, mz = 0;
        if (o.field_1894.method_1434()) { mx += fx2; my += fy; mz += fz2; }
        if (o.field_1881.method_1434()) { mx -= fx2; my -= fy; mz -= fz2; }
        if (o.field_1913.method_1434()) { mx -= rx; mz -= rz; }
        if (o.field_1849.method_1434()) { mx += rx; mz += rz; }
        if (o.field_1903.method_1434()) my += 1;
        if (o.field_1832.method_1434()) my -= 1;
        // The pressed directions are normalized, so diagonals are not faster. Horizontal parts use
        // hSpeed and the vertical part uses vSpeed.
        double len = Math.sqrt(mx * mx + my * my + mz * mz);
        double boost = sprintBoost && o.field_1867.method_1434() ? 2.0 : 1.0;
        double tx = 0, ty = 0, tz = 0;
        if (len > 1e-6) {
            tx = mx / len * BASE_SPEED * hSpeed * boost;
            ty = my / len * BASE_SPEED * vSpeed * boost;
            tz = mz / len * BASE_SPEED * hSpeed * boost;
        }
        // Creative eases toward the target with k = dt * 8, about 0.13 at 60 fps, which gives a
        // short drift. Standard sets the velocity directly, so the camera stops as soon as the
        // keys are released.
        if (creative) {
            // exponential ease toward the target speed
            double k = Math.min(1.0, dt * 8.0);
            vx += (tx - vx) * k;
            vy += (ty - vy) * k;
            vz += (tz - vz) * k;
        } else {
            vx = tx; vy = ty; vz = tz;
        }
        // Near-zero velocity skips the collision work.
        if (Math.abs(vx) < 1e-4 && Math.abs(vy) < 1e-4 && Math.abs(vz) < 1e-4) return;
        stepTo(mc, vx * dt, vy * dt, vz * dt);
    }

    private void stepTo(class_310 mc, double dx, double dy, double dz) {
        class_638 world = mc.field_1687;
        // no collision when ignored, without a world, or when already inside a block
        boolean free = ignoreAll || world == null || blocked(world, cx, cy, cz);
        if (free) { cx += dx; cy += dy; cz += dz; return; }
        // axis by axis, so sliding along a wall works
        if (!blocked(world, cx + dx, cy, cz)) cx += dx; else vx = 0;
        if (!blocked(world, cx, cy + dy, cz)) cy += dy; else vy = 0;
        if (!blocked(world, cx, cy, cz + dz)) cz += dz; else vz = 0;
    }

    private void say(class_310 mc, String text) {
        // Both message helpers write to the actionbar (second argument true), each gated by its
        // own setting.
        if (!message || mc.field_1724 == null) return;
        mc.field_1724.method_7353(class_2561.method_43470(text), true);   // actionbar
    }

    private void sayTripod(class_310 mc, String text) {
        if (!tripodMessage || mc.field_1724 == null) return;
        mc.field_1724.method_7353(class_2561.method_43470(text), true);
    }
}
