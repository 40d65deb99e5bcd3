package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.AutoClickerScreen;
import de.soltazo.vexoclient.gui.VexoUI;
import de.soltazo.vexoclient.settings.Setting;

import net.minecraft.class_1268;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3966;
import net.minecraft.class_746;

import org.lwjgl.glfw.GLFW;

/**
 * Automatischer Klicker mit kleinem Einstellungs-Fenster (Panel-Taste) und HUD-Anzeige.
 *
 * Zwei Aktionen:
 *
 *  - Schlagen: greift das direkt anvisierte Wesen an, mit einstellbarer Klickrate (CPS).
 *    Optional wird gewartet, bis der Angriff voll aufgeladen ist.
 *  - Abbauen: hält die „Angriff"-Taste gedrückt. Der CPS-Regler zählt dann NICHT.
 *    Der Wechsel zwischen „Umschalten" und „Halten" betrifft nur die Auslösung (siehe {@link #holdMode}).
 *
 * Bei Schaden (einstellbar) oder Tod wird gestoppt; bei offenem Bildschirm oder Pause passiert nichts.
 */
public final class AutoClicker extends Module {

    /**
     * Both keys are GLFW key codes. They are read through the KeyPoll instances below.
     */
    private int toggleKey = GLFW.GLFW_KEY_I;
    private int panelKey = GLFW.GLFW_KEY_J;
    /** 0 = Umschalten, 1 = Halten. Rein die AUSLÖSUNG — siehe holdMode(). */
    private int keyMode = 0;
    /** 0 = Schlagen, 1 = Abbauen. */
    private int action = 0;
    private float cps = 8.0f;
    private boolean fullCharge = true;
    private boolean stopOnHurt = true;
    private boolean showHud = true;
    private boolean message = true;

    private final KeyPoll togglePoll = new KeyPoll();
    private final KeyPoll panelPoll = new KeyPoll();

    private boolean running;
    private boolean holding;
    /** Set by the safety stop; in hold mode the key must be let go before it can start again. */
    private boolean hurtStop;
    /**
     * Attacks owed, in units of one attack. Each tick adds cps/20, and the value is capped at 2.
     */
    private float acc;
    private float lastHealth;
    private int lastHurt;

    /**
     * Each setting reads and writes these same fields, so the settings screen and the panel
     * methods always share one state.
     */
    AutoClicker() {
        super("autoclicker", "Autoclicker", false, 6, 90);

        addSetting(Setting.key("key", "Start/Stopp-Taste", () -> toggleKey, v -> toggleKey = v));
        addSetting(Setting.choice("keymode", "Taste", new String[]{"Umschalten", "Halten"},
                () -> keyMode, v -> keyMode = v));
        addSetting(Setting.key("panelkey", "Panel-Taste (kleines Einstellungs-Fenster)",
                () -> panelKey, v -> panelKey = v));
        addSetting(Setting.choice("action", "Aktion", new String[]{"Schlagen", "Abbauen"},
                () -> action, v -> { action = v; release(class_310.method_1551()); }));
        addSetting(Setting.slider("cps", "Klicks pro Sekunde (beim Schlagen)", 1f, 20f, 1f, "",
                () -> cps, v -> cps = v));
        addSetting(Setting.toggle("fullcharge", "Beim Schlagen auf volle Ladung warten",
                () -> fullCharge, v -> fullCharge = v));
        addSetting(Setting.toggle("stophurt", "Bei Schaden automatisch stoppen",
                () -> stopOnHurt, v -> stopOnHurt = v));
        addSetting(Setting.toggle("showhud", "Kleine Anzeige im HUD", () -> showHud, v -> showHud = v));
        addSetting(Setting.toggle("message", "Meldung in der Actionbar (beim Druecken der Taste)",
                () -> message, v -> message = v));
    }

    // ---- Zustand fürs Panel -------------------------------------------------------------

    public boolean running() { return running; }
    public boolean mining() { return action == 1; }
    public String actionName() { return action == 1 ? "Abbauen" : "Schlagen"; }
    /**
     * Flips action between 0 and 1. Release drops any held mining key.
     */
    public void cycleAction(class_310 mc) { action = 1 - action; release(mc); }
    public int cps() { return Math.round(cps); }
    /**
     * Rounds first, then adds and clamps to the slider range 1..20. For example, 7.6 + 1 gives 9.
     */
    public void changeCps(int delta) { cps = Math.max(1f, Math.min(20f, Math.round(cps) + delta)); }
    /** Alleiniger Einfluss des Tastenmodus: wie die Taste ausgelöst wird (siehe tick()). */
    public boolean holdMode() { return keyMode == 1; }
    public void cycleKeyMode() { keyMode = 1 - keyMode; }
    public boolean fullCharge() { return fullCharge; }
    public void toggleFullCharge() { fullCharge = !fullCharge; }
    public boolean stopOnHurt() { return stopOnHurt; }
    public void toggleStopOnHurt() { stopOnHurt = !stopOnHurt; }

    /**
     * Does nothing when the state is unchanged, so hold mode calling this every tick does not
     * repeat the message.
     */
    public void setRunning(class_310 mc, boolean on) {
        if (running == on) return;
        running = on;
        // Starting at 1 makes the first running tick attack at once. At 8 CPS that is 1 + 0.4 =
        // 1.4, which attacks and leaves 0.4.
        acc = 1f;
        class_746 p = mc.field_1724;
        // Takes a fresh health and field_6235 baseline, so damage from before the start cannot
        // stop the clicker on its first tick.
        if (on && p != null) { lastHealth = p.method_6032(); lastHurt = p.field_6235; }
        if (!on) release(mc);
        say(mc, "Autoclicker: " + (on ? "AN (" + (action == 1 ? "Abbauen" : "Schlagen, " + cps() + " CPS")
                + ")" : "AUS"));
    }

    // ---- Logik ----

    @Override
    public void tick(class_310 mc) {
        class_746 p = mc.field_1724;
        // Without a player or world, or while disabled, running is forced off on every tick.
        if (p == null || mc.field_1687 == null || !enabled) { running = false; release(mc); return; }

        // Taste verarbeiten: beim Umschalten kehrt ein frischer Druck um, beim Halten folgt der
        // Zustand der Taste (nur ohne offenen Bildschirm).
        if (keyMode == 1) {
            // Hold mode reads the raw key state every tick. It only follows the key while no
            // screen is open, so opening a screen keeps the current state.
            boolean down = KeyPoll.down(mc, toggleKey);
            if (!down) hurtStop = false;
            if (mc.field_1755 == null && down != running && !hurtStop) setRunning(mc, down);
        } else if (togglePoll.pressed(mc, toggleKey)) {
            setRunning(mc, !running);
        }

        // Panel-Taste.
        if (panelPoll.pressed(mc, panelKey)) {
            // Opening the panel ends this tick, so no click happens in the same tick.
            mc.method_1507(new AutoClickerScreen(this));
            return;
        }

        if (!running) { release(mc); return; }

        // Sicherheitsstopp bei Schaden.
        boolean hurt = p.method_6032() < lastHealth - 0.001f || p.field_6235 > lastHurt;
        lastHealth = p.method_6032();
        lastHurt = p.field_6235;
        // Death stops the clicker even when stopOnHurt is off.
        if (!p.method_5805() || (stopOnHurt && hurt)) {
            running = false;
            hurtStop = true;
            release(mc);
            say(mc, "Autoclicker: AUS (Schaden)");
            return;
        }

        // Offener Bildschirm (Inventar, Chat, Pause …): nichts anfassen, das Halten loslassen.
        if (mc.field_1755 != null || mc.method_1493()) { release(mc); return; }

        if (action == 1) {
            // Abbauen = Angriff-Taste gedrückt halten.
            mc.field_1690.field_1886.method_23481(true);
            // Marks that this module pressed the key. release() only lets go of it while this is
            // set.
            holding = true;
        } else {
            // Lets go of a mining key that may still be held before attacking.
            release(mc);
            attackTick(mc, p);
        }
    }

    private void attackTick(class_310 mc, class_746 p) {
        // Assumes 20 ticks per second. At 8 CPS, 0.4 is added per tick, so attacks alternate
        // between gaps of 2 and 3 ticks.
        acc += cps / 20f;
        if (acc < 1f) return;
        // Only one attack happens per tick, so the cap keeps at most one extra attack in reserve.
        if (acc > 2f) acc = 2f; // kein Nachholen nach einem Lagspike
        if (tryAttack(mc, p)) acc -= 1f;
        else {
            // Kein Angriff möglich: den Vorrat nicht aufbauen, sonst folgen beim nächsten Treffer mehrere.
            acc = Math.min(acc, 1f);
        }
    }

    /**
     * Returns true only after both calls below ran. It returns false without a class_3966 target,
     * without field_1761, or while method_7261(0f) is below 0.99 with fullCharge on.
     */
    private boolean tryAttack(class_310 mc, class_746 p) {
        if (!(mc.field_1765 instanceof class_3966 hit) || mc.field_1761 == null) return false;
        // Volle Ladung abwarten.
        if (fullCharge && p.method_7261(0f) < 0.99f) return false;
        mc.field_1761.method_2918(p, hit.method_17782());
        p.method_6104(class_1268.field_5808);
        return true;
    }

    /**
     * Safe to call at any time. It only un-presses a key this module pressed itself.
     */
    private void release(class_310 mc) {
        if (holding && mc != null) mc.field_1690.field_1886.method_23481(false);
        holding = false;
    }

    @Override
    public void onToggle(class_310 mc, boolean nowEnabled) {
        // Turning the module off also stops the clicker and lets go of the key.
        if (!nowEnabled) { running = false; release(mc); }
    }

    private void say(class_310 mc, String text) {
        // Shown only with the message option on and a player present.
        if (message && mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_43470(text), true);
    }

    // ---- Mini-Anzeige im HUD -------------------------------------------------------------

    @Override
    public boolean draggable() { return showHud; }

    @Override
    public void render(class_332 context, class_310 mc) {
        // The box is hidden together with dragging when showHud is off.
        if (showHud) super.render(context, mc);
    }

    private String line2() {
        return action == 1 ? "Abbauen (halten)" : "Schlagen  " + cps() + " CPS";
    }

    @Override
    public int baseWidth(class_310 mc) {
        // Measured against "AUS", the longer of the two status words, so the width does not jump
        // when toggling. The +10 is 5 px padding on each side.
        return Math.max(VexoUI.tw(mc.field_1772, "Autoclicker  AUS"), VexoUI.tw(mc.field_1772, line2())) + 10;
    }

    @Override
    public int baseHeight(class_310 mc) { return 25; }

    @Override
    protected void drawContent(class_332 context, class_310 mc) {
        drawBox(context, baseWidth(mc), baseHeight(mc));
        String title = "Autoclicker  ";
        VexoUI.t(context, mc.field_1772, title, 5, 4, color);
        // Drawn directly after the measured title width, in green for on and red for off.
        VexoUI.t(context, mc.field_1772, running ? "AN" : "AUS", 5 + VexoUI.tw(mc.field_1772, title), 4,
                running ? 0xFF55FF55 : 0xFFFF7777);
        VexoUI.t(context, mc.field_1772, line2(), 5, 14, 0xFFBBBBBB);
    }
}
