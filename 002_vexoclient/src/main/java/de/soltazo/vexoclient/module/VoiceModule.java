/*
 * Each tick, this module copies its settings into VoiceChat's static fields, publishes the
 * player's position as a JSON string and works out per-sender stereo gains, then runs VoiceWords
 * and VoiceChat. VoiceChat's maps HEARD, ART and GAINS and its fields lastSent and micMuted are
 * shared state: tick and updateGains write into them, and render reads them back. Each frame,
 * render draws a status sprite and a list of the current speakers. VoiceChat.tick runs last in
 * tick, so it sees every value set earlier in that tick.
 */
package de.soltazo.vexoclient.module;

import com.google.gson.JsonObject;

import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.gui.VexoUI;
import de.soltazo.vexoclient.gui.VoiceScreen;
import de.soltazo.vexoclient.settings.Setting;
import de.soltazo.vexoclient.social.VoiceChat;
import de.soltazo.vexoclient.social.VoiceWords;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_642;

import org.joml.Matrix3x2fStack;

/** Voice chat with party members and nearby players on the same server,
 *  with push-to-talk, voice activation or toggle, stereo panning by
 *  distance and direction, an optional word filter and HUD indicators. */
public final class VoiceModule extends FeatureModule {
    /**
     * Index into the "mode" choice: 0 push-to-talk, 1 voice activation, 2 toggle. tick reads it
     * for the toggle key, pushToTalk and keyDown.
     */
    private int mode = 0;
    /**
     * Percent from the slider (25–300). tick divides it by 100, so 150 becomes a mic gain of 1.5.
     */
    private float micGain = 100;
    private boolean agc = true, noise = true;
    /**
     * 0, 1 or 2, which tick maps to a VoiceChat.maxQueue of 3, 6 or 10.
     */
    private int latency = 1;
    /**
     * Flipped only by the talk key while mode is 2. In the other modes keyDown ignores it, so a
     * stale true has no effect there.
     */
    private boolean toggled;
    private final KeyPoll togglePoll = new KeyPoll();
    public int key = 86, muteKey = -1; // GLFW key code for V
    private float sensitivity = 40; // higher = lower voice-activation threshold
    private float volume = 100;
    private boolean deafen = false, showSpeakers = true, showIcon = true;
    private int range = 0; // 0 = nearby + party, 1 = party only
    private float hearRange = 48; // blocks; Whisper sends 8 while held
    private boolean stereo = true;
    private boolean headIcons = true;
    public int menuKey = 74, whisperKey = -1; // GLFW key code for J
    private final KeyPoll menuPoll = new KeyPoll();
    /**
     * iconPos picks the corner (1 and 3 are on the right, 2 and 3 at the top). iconSize 1 draws
     * the status sprite at 1.5x.
     */
    private int iconPos = 0, iconSize = 0;
    private boolean wordCheck = false;
    /**
     * Index of the language choice, passed to VoiceWords.languages unchanged on every tick.
     */
    private int wordLang = 0;

    // 16x16 sprites: k=outline, g=shade, '.'=transparent, anything else tint.
    private static final String[] MIC = {
            "......kkkk......",
            ".....kwwwwk.....",
            ".....kwwwwk.....",
            ".....kwggwk.....",
            ".....kwwwwk.....",
            "...kkkwggwkkk...",
            "..kwkkwwwwkkwk..",
            "..kwk.kwwk.kwk..",
            "..kwwk.kk.kwwk..",
            "...kwwkkkkwwk...",
            "....kkwwwwkk....",
            "......kwwk......",
            "......kwwk......",
            "....kkkwwkkk....",
            "....kwwwwwwk....",
            "....kkkkkkkk...." };
    /**
     * icon reads each row left to right in runs of equal characters. Each run of one letter
     * becomes a single rectangle, and '.' runs are skipped.
     */
    private static final String[] SPEAKER = {
            "................",
            "................",
            "......kk........",
            ".....kwk....w...",
            "....kwwk..w..w..",
            ".kkkkwwk...w..w.",
            ".kwwwwwk.w..w.w.",
            ".kwggwwk..w.w..w",
            ".kwggwwk..w.w..w",
            ".kwwwwwk.w..w.w.",
            ".kkkkwwk...w..w.",
            "....kwwk..w..w..",
            ".....kwk....w...",
            "......kk........",
            "................",
            "................" };
    private final KeyPoll mutePoll = new KeyPoll();

    /**
     * Settings appear in the order they are added here. Each getter/setter lambda reads or writes
     * a module field or a VoiceChat static directly. The device lists are fetched once, when the
     * module is constructed.
     */
    VoiceModule() {
        super("voice", "Sprachchat");
        addSetting(Setting.choice("mode", "Sprechen", new String[] {
                "Push-to-Talk (Taste halten)", "Sprachaktivierung",
                "Umschalten (Taste drücken = an/aus)" }, () -> mode, v -> mode = v));
        // Choosing a device stores its index in VoiceChat and then calls devicesChanged(), so
        // VoiceChat can react to the new choice.
        addSetting(Setting.choice("indevice", "Mikrofon (Eingabegerät)", VoiceChat.inputDevices(),
                () -> VoiceChat.inDevice, v -> { VoiceChat.inDevice = v; VoiceChat.devicesChanged(); }));
        addSetting(Setting.choice("outdevice", "Lautsprecher / Headset (Ausgabegerät)", VoiceChat.outputDevices(),
                () -> VoiceChat.outDevice, v -> { VoiceChat.outDevice = v; VoiceChat.devicesChanged(); }));
        addSetting(Setting.slider("micgain", "Mikrofon-Verstärkung", 25, 300, 5, " %", () -> micGain, v -> micGain = v));
        addSetting(Setting.toggle("agc", "Automatische Mikrofon-Lautstärke", () -> agc, v -> agc = v)
                .tip("Hebt leise Mikrofone an und senkt zu laute ab - alle klingen ähnlich laut."));
        addSetting(Setting.toggle("noise", "Rauschunterdrückung", () -> noise, v -> noise = v)
                .tip("Misst das Grundrauschen (Lüfter, Tastatur) und sendet nur, wenn du lauter sprichst; Hochpass gegen Brummen."));
        addSetting(Setting.choice("latency", "Verzögerung", new String[] {
                "Niedrig", "Normal", "Stabil (schlechtes Netz)" }, () -> latency, v -> latency = v));
        // Bound to VoiceChat.echoTest itself rather than a module field, so the toggle always
        // shows VoiceChat's current value.
        addSetting(Setting.toggle("echotest", "Mikrofon-Test (dich selbst hören)",
                () -> VoiceChat.echoTest, v -> VoiceChat.echoTest = v));
        addSetting(Setting.key("key", "Push-to-Talk-Taste", () -> key, v -> key = v));
        addSetting(Setting.key("mutekey", "Taste: Mikrofon stumm an/aus", () -> muteKey, v -> muteKey = v));
        addSetting(Setting.slider("sensitivity", "Empfindlichkeit (Sprachaktivierung)", 1, 100, 1, " %",
                () -> sensitivity, v -> sensitivity = v)
                .tip("Höher = reagiert schon auf leise Stimmen (und Geräusche)."));
        addSetting(Setting.slider("volume", "Lautstärke der anderen", 0, 200, 5, " %",
                () -> volume, v -> volume = v));
        addSetting(Setting.toggle("deafen", "Andere stumm schalten", () -> deafen, v -> deafen = v));
        addSetting(Setting.choice("reach", "Wer hört dich", new String[] {
                "Spieler in der Nähe + Party", "Nur Party" }, () -> range, v -> range = v)
                .tip("Nähe wie bei Simple Voice Chat: VexoClient-Spieler auf demselben Server hören dich, wenn sie nah sind."));
        addSetting(Setting.slider("hearrange", "Hörweite", 8, 96, 4, " Bl.",
                () -> hearRange, v -> hearRange = v));
        addSetting(Setting.toggle("stereo", "Stereo (Richtung hören)", () -> stereo, v -> stereo = v));
        addSetting(Setting.key("whisper", "Flüstern (nur 8 Blöcke, halten)", () -> whisperKey, v -> whisperKey = v));
        addSetting(Setting.key("menu", "Sprachchat-Menü (Spieler stumm/lauter)", () -> menuKey, v -> menuKey = v));
        addSetting(Setting.toggle("headicons", "Symbol über sprechenden Spielern",
                () -> headIcons, v -> headIcons = v));
        addSetting(Setting.toggle("speakers", "Anzeigen, wer spricht", () -> showSpeakers, v -> showSpeakers = v));
        addSetting(Setting.toggle("icon", "Mikrofon-Symbol anzeigen", () -> showIcon, v -> showIcon = v));
        addSetting(Setting.choice("iconpos", "Symbol-Position", new String[] {
                "Unten links", "Unten rechts", "Oben links", "Oben rechts" },
                () -> iconPos, v -> iconPos = v));
        addSetting(Setting.choice("iconsize", "Symbol-Größe", new String[] { "Normal", "Groß" },
                () -> iconSize, v -> iconSize = v));
        addSetting(Setting.toggle("wordcheck", "Wortfilter (Spracherkennung)", () -> wordCheck, v -> wordCheck = v)
                .tip("Standard: aus. Erkennt, was du sprichst, auf DEINEM PC und schickt nur den erkannten TEXT (kein Ton) zur Prüfung an den VexoClient-Server (Regeln gegen Beleidigungen usw.). Beim ersten Einschalten werden die Sprachmodelle geladen (ca. 40-50 MB je Sprache, braucht etwas Arbeitsspeicher). Verstöße können zu Sperre oder Bann führen."));
        addSetting(Setting.choice("wordlang", "Wortfilter: Sprachen",
                new String[] { "Deutsch + Englisch", "Nur Deutsch", "Nur Englisch" },
                () -> wordLang, v -> wordLang = v)
                .tip("Weniger Sprachen = weniger Arbeitsspeicher und weniger Fehlalarme."));
    }

    /**
     * Set once the "no party, no server" toast has been shown. tick resets it when the module is
     * off, so the hint can appear again after re-enabling.
     */
    private boolean hinted;

    @Override
    public void tick(class_310 mc) {
        // Connect when in a party, or on a server with nearby players allowed.
        VexoApi.Party party = VexoApi.party;
        // A party with a single member counts as no party.
        boolean inParty = party != null && party.members.size() > 1;
        String srv = server(mc);
        // && binds tighter than ||, so this reads enabled && (inParty || (range == 0 && on a
        // server)). For example, party-only reach on a server without a party gives false.
        boolean want = enabled && (inParty || range == 0 && !srv.isEmpty());
        if (enabled && !hinted && !inParty && srv.isEmpty()) {
            hinted = true;
            VexoToasts.push(VexoToasts.Kind.INFO, "Sprachchat",
                    "Auf einem Server hörst du Spieler in der Nähe (mit VexoClient). Sonst: Freunde-Menü › PARTY.");
        }
        // Own position for proximity voice.
        if (enabled && mc.field_1724 != null && mc.field_1687 != null) {
            // While the whisper key is held, the range sent below drops to 8 blocks regardless of
            // hearRange.
            boolean whisper = KeyPoll.down(mc, whisperKey);
            JsonObject pos = new JsonObject();
            pos.addProperty("srv", srv);
            pos.addProperty("dim", mc.field_1687.method_27983().method_29177().toString());
            // Rounds to one decimal: 12.345 → 123.45 → 123 → 12.3.
            pos.addProperty("x", Math.round(mc.field_1724.method_23317() * 10) / 10.0);
            pos.addProperty("y", Math.round(mc.field_1724.method_23318() * 10) / 10.0);
            pos.addProperty("z", Math.round(mc.field_1724.method_23321() * 10) / 10.0);
            pos.addProperty("mode", range == 1 ? "party" : "all");
            // Math.round on the float gives an int, so the default 48 is sent as 48.
            pos.addProperty("range", whisper ? 8 : Math.round(hearRange));
            VoiceChat.position = pos.toString();
            // Needs the player and the world, which the enclosing check guarantees are non-null.
            updateGains(mc);
        }
        if (enabled && menuPoll.pressed(mc, menuKey)) mc.method_1507(new VoiceScreen());
        if (!enabled) hinted = false;
        // The short-circuit means togglePoll is only polled in mode 2. Each press flips toggled
        // and shows its new state as a toast.
        if (mode == 2 && togglePoll.pressed(mc, key)) {
            toggled = !toggled;
            VexoToasts.push(VexoToasts.Kind.INFO, "Sprachchat",
                    toggled ? "Du sprichst (Taste erneut = aus)" : "Mikrofon aus");
        }
        // Toggle mode counts as push-to-talk, with "key held" replaced by the toggled flag on the
        // next line.
        VoiceChat.pushToTalk = (mode != 1);
        VoiceChat.keyDown = mode == 0 ? KeyPoll.down(mc, key) : mode == 2 && toggled;
        VoiceChat.micGain = micGain / 100f;
        VoiceChat.agc = agc;
        VoiceChat.noiseSuppress = noise;
        VoiceChat.maxQueue = latency == 0 ? 3 : (latency == 1 ? 6 : 10);
        // The threshold runs from 0.002 at sensitivity 100 to 0.0614 at sensitivity 1. The default
        // 40 gives 0.002 + 0.6 × 0.060 = 0.038.
        VoiceChat.threshold = 0.002f + (100 - sensitivity) / 100f * 0.060f;
        VoiceChat.volume = volume / 100f;
        VoiceChat.deafened = deafen;
        // Polled on every tick whether or not the module is enabled. Each press flips micMuted and
        // confirms it with a toast.
        if (mutePoll.pressed(mc, muteKey)) {
            VoiceChat.micMuted = !VoiceChat.micMuted;
            VexoToasts.push(VexoToasts.Kind.INFO, "Sprachchat",
                    VoiceChat.micMuted ? "Mikrofon stumm" : "Mikrofon an");
        }
        VoiceWords.languages = wordLang;
        // languages is assigned first, so VoiceWords.tick sees the current choice. Recognition
        // runs only while enabled, wordCheck is on and VoiceChat is connected.
        VoiceWords.tick(enabled && wordCheck && VoiceChat.connected());
        VoiceChat.tick(mc, want);
    }

    /** Lowercased address of the current server, or "" when not on one. */
    private static String server(class_310 mc) {
        // Returns "" when there is no server entry, no address, or no world. Otherwise " Host.Name
        // " becomes "host.name".
        class_642 info = mc.method_1558();
        return info == null || info.field_3761 == null || mc.field_1687 == null ? "" :
                info.field_3761.trim().toLowerCase(Locale.ROOT);
    }

    /** Per-sender stereo gains: linear falloff to the hearing range and
     *  L/R panning by direction relative to the player's facing. Party
     *  senders keep full volume and pan only half; senders not in this
     *  world get a fixed gain. */
    private void updateGains(class_310 mc) {
        // Senders not heard for more than 3000 ms are skipped, so their previous GAINS entry is
        // left as it was.
        long now = System.currentTimeMillis();
        double yaw = Math.toRadians(mc.field_1724.method_36454());
        // At yaw 0 this gives (-1, 0). A sender at dx = -5, dz = 0 then gets (5) / 5 = pan 1,
        // which is fully right.
        double rx = -Math.cos(yaw), rz = -Math.sin(yaw); // right-hand direction of the facing
        for (var entry : VoiceChat.HEARD.entrySet()) {
            if (now - entry.getValue() > 3000) continue;
            UUID id = entry.getKey();
            // A missing ART entry defaults to 1, the party case, so an unknown sender plays at
            // full volume.
            int art = VoiceChat.ART.getOrDefault(id, 1);
            // null when the sender is not a player loaded in the current world.
            class_1657 sender = mc.field_1687.method_18470(id);
            float pan = 0, l;
            if (sender == null) {
                l = art == 1 ? 1f : 0.3f;
            } else {
                double dx = sender.method_23317() - mc.field_1724.method_23317();
                double dy = sender.method_23318() - mc.field_1724.method_23318();
                double dz = sender.method_23321() - mc.field_1724.method_23321();
                double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
                // Linear falloff with a divisor of at least 8. With hearRange 48, a sender 12
                // blocks away gets 1 − 12/48 = 0.75, and one 48 or more blocks away gets 0.
                l = art == 1 ? 1f
                        : (float) Math.max(0, Math.min(1, 1 - dist / Math.max(8, hearRange)));
                // Within half a block the direction is not meaningful, so pan stays 0 (centered).
                if (stereo && dist > 0.5) {
                    // Only the horizontal offset counts. Its length is clamped to at least 0.5, so
                    // a sender almost straight above gets a weaker pan: dx = 0.3, dz = 0 gives 0.3
                    // / 0.5 = 0.6.
                    pan = (float) Math.max(-1, Math.min(1,
                            (dx * rx + dz * rz) / Math.max(0.5, Math.sqrt(dx * dx + dz * dz))));
                    pan *= art == 1 ? 0.5f : 1f; // party voices pan only half
                }
            }
            // Equal-power panning. At pan 0 both sides get about l (√0.5 × 1.414 ≈ 1). At pan 1
            // the right side gets l × 1.414 and the left gets 0, and the cap on the next line
            // limits that to 1.2.
            float left = l * (float) Math.sqrt((1 - pan) / 2) * 1.414f, right = l * (float) Math.sqrt((1 + pan) / 2) * 1.414f;
            // Overwrites this sender's entry with a new two-element [left, right] array.
            VoiceChat.GAINS.put(id, new float[] { Math.min(1.2f, left), Math.min(1.2f, right) });
        }
    }

    /** Whether to draw the speaker icon above this player. */
    public static boolean headIcon(UUID id) {
        // Static so that code without a module reference can ask. It goes through
        // ModuleManager.VOICE.
        VoiceModule mod = ModuleManager.VOICE;
        return mod.enabled && mod.headIcons && VoiceChat.talking(id);
    }

    @Override
    public void onToggle(class_310 mc, boolean nowEnabled) {
        // Disabling stops both the voice connection and the word recognition. Enabling only takes
        // effect through tick on later ticks.
        if (!nowEnabled) {
            VoiceChat.stop();
            VoiceWords.stop();
        }
    }

    /**
     * Looks up party members first, then players loaded in the world, and otherwise falls back to
     * the first 8 characters of the UUID string.
     */
    public static String nameOf(class_310 mc, UUID id) {
        VexoApi.Party p = VexoApi.party;
        if (p != null) for (VexoApi.Friend f : p.members)
            if (f.uuid.replace("-", "").equalsIgnoreCase(id.toString().replace("-", ""))) return f.name;
        class_1657 pl = mc.field_1687 == null ? null : mc.field_1687.method_18470(id);
        return pl != null ? pl.method_5477().getString() : id.toString().substring(0, 8);
    }

    // ---- HUD drawing ----

    /** A 16x16 sprite, optionally crossed out. */
    private static void icon(class_332 context, String[] rows, int x, int y, int tint, boolean slash) {
        // Each color channel is scaled to 3/4 with the alpha forced opaque. The green 0xFF3DDC84
        // becomes 0xFF2DA563 (61→45, 220→165, 132→99).
        int dark = 0xFF000000 | (((tint >> 16) & 0xFF) * 3 / 4) << 16
                | (((tint >> 8) & 0xFF) * 3 / 4) << 8 | ((tint & 0xFF) * 3 / 4);
        for (int r = 0; r < rows.length; r++) {
            String row = rows[r];
            // c jumps to the end of each run, so every run of equal characters is filled with one
            // one-pixel-tall rectangle.
            for (int c = 0; c < row.length(); ) {
                char ch = row.charAt(c);
                int end = c + 1;
                while (end < row.length() && row.charAt(end) == ch) end++;
                if (ch != '.')
                    context.method_25294(x + c, y + r, x + end, y + r + 1, ch == 'k' ? 0xFF000000 : ch == 'g' ? dark : tint);
                c = end;
            }
        }
        // Draws a diagonal from the top-left to the bottom-right in 14 steps. A 4×3 black block
        // under each 2×1 red block forms the outline.
        if (slash) {
            // Black outline first, then the red line on top.
            for (int i = 1; i < 15; i++)
                context.method_25294(x + i - 1, y + i - 1, x + i + 3, y + i + 2, 0xFF000000);
            for (int i = 1; i < 15; i++)
                context.method_25294(x + i, y + i, x + i + 2, y + i + 1, 0xFFFF3B3B);
        }
    }

    /** Status sprite: gray crossed mic = not connected, crossed speaker =
     *  deafened, crossed mic = muted, plain mic = you're talking. */
    private void drawStatusIcon(class_332 context, class_310 mc, long now) {
        String[] rows;
        int tint;
        boolean slash;
        // Shows nothing when there is no party and either reach is party-only or there is no
        // server, because tick's connect condition is false in that case.
        if (!VoiceChat.connected()) {
            boolean proximity = VexoApi.party == null || VexoApi.party.members.size() < 2;
            if (proximity && (range == 1 || server(mc).isEmpty())) return;
            rows = MIC;
            tint = 0xFF8A8A96;
            slash = true;
        } else if (deafen) {
            rows = SPEAKER;
            tint = 0xFFFFFFFF;
            slash = true;
        } else if (VoiceChat.micMuted) {
            rows = MIC;
            tint = 0xFFFFFFFF;
            slash = true;
        } else if (now - VoiceChat.lastSent < 300) {
            rows = MIC;
            tint = 0xFFFFFFFF;
            slash = false;
        } else {
            return;
        }
        // Large size gives 16 × 1.5 = 24 pixels. x and y then keep an 8-pixel margin from the
        // chosen corner.
        float scale = iconSize == 1 ? 1.5f : 1f;
        int size = Math.round(16 * scale);
        int sw = context.method_51421(), sh = context.method_51443();
        int x = iconPos == 1 || iconPos == 3 ? sw - size - 8 : 8;
        int y = iconPos >= 2 ? 8 : sh - size - 8;
        // The push/pop keeps the translate and scale to this sprite. That is why icon is called at
        // 0,0.
        Matrix3x2fStack matrix = context.method_51448();
        matrix.pushMatrix();
        matrix.translate(x, y);
        matrix.scale(scale, scale);
        icon(context, rows, 0, 0, tint, slash);
        matrix.popMatrix();
        // While disconnected, any status text goes beside the icon: to its left when the icon is
        // on the right, so the text stays on screen.
        if (!VoiceChat.connected() && VoiceChat.status != null && !VoiceChat.status.isEmpty()) {
            int tx = iconPos == 1 || iconPos == 3
                    ? x - VexoUI.tw(mc.field_1772, VoiceChat.status) - 4 : x + size + 4;
            VexoUI.t(context, mc.field_1772, VoiceChat.status,
                    tx, y + size / 2 - 4, 0xFFC8C8D0);
        }
    }

    @Override
    public void render(class_332 context, class_310 mc) {
        // Returns early when the module is disabled or when that options flag is set. The status
        // icon and the speaker list are drawn only after this check.
        if (!enabled || mc.field_1690.field_1842) return;
        long now = System.currentTimeMillis();
        if (showIcon) drawStatusIcon(context, mc, now);
        if (!showSpeakers) return;
        List<String> names = new ArrayList<>();
        // Uses the same 300 ms window as the status icon's talking state.
        if (now - VoiceChat.lastSent < 300) names.add("Du");
        // Everyone heard within the last 350 ms.
        for (var entry : VoiceChat.HEARD.entrySet()) {
            // A much shorter window than the 3000 ms in updateGains, so the list clears soon after
            // a voice stops.
            if (now - entry.getValue() > 350) continue;
            // The suffix is added whenever ART is not 0, including the default 1 for senders with
            // no entry.
            names.add(nameOf(mc, entry.getKey())
                    + (VoiceChat.ART.getOrDefault(entry.getKey(), 1) == 0 ? "" : " · Party"));
        }
        // The list starts 30 pixels above the vertical center and moves down 16 pixels per name.
        int y = context.method_51443() / 2 - 30;
        int x = 4;
        Matrix3x2fStack matrix = context.method_51448();
        for (String name : names) {
            int width = VexoUI.tw(mc.field_1772, name) + 20;
            // Two overlapping translucent rectangles, each inset by one pixel on a different axis,
            // give the box notched corners.
            context.method_25294(x + 1, y, x + width - 1, y + 14, 0xA0000000);
            context.method_25294(x, y + 1, x + width, y + 13, 0xA0000000);
            matrix.pushMatrix();
            matrix.translate(x + 2, y + 1);
            // Scales the 16-pixel speaker sprite to 12 pixels, which fits within the 14-pixel-tall
            // row.
            matrix.scale(0.75f, 0.75f);
            icon(context, SPEAKER, 0, 0, 0xFF3DDC84, false);
            matrix.popMatrix();
            VexoUI.t(context, mc.field_1772, name, x + 16, y + 3, 0xFFFFFFFF);
            y += 16;
        }
    }
}
