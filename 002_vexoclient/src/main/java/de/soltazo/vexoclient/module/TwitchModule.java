/*
 * Filters, queues and draws Twitch activity, and copies this module's settings into static fields
 * of Twitch on every tick. Each tick drains Twitch.pollAlert through allowed() into the shared
 * QUEUE, which holds at most 20 entries. renderAlerts takes alerts from that queue one at a time
 * as current and animates each for alertSeconds. drawContent draws the chat and info overlay from
 * Twitch.chat and Twitch.stream. registerHooks installs command and chat listeners that reach the
 * module through the static instance set by the constructor. QUEUE is read by tick and
 * renderAlerts, so both lock on it.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.HudEditorScreen;
import de.soltazo.vexoclient.gui.VexoUI;
import de.soltazo.vexoclient.settings.Setting;
import de.soltazo.vexoclient.twitch.Twitch;
import de.soltazo.vexoclient.twitch.TwitchAlert;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_408;

import org.joml.Matrix3x2fStack;

/**
 * Twitch-Modul: Chat im Spiel, Stream-Alerts als Banner mit Ton, LIVE-Tag unter dem eigenen
 * Namen, Clips/Marker per Taste – und die Viewer-Seite: LIVE-Tags und Kanalnamen anderer
 * Spieler. Die Anmeldung läuft im Launcher (Einstellungen → Erweitert → Twitch).
 */
public final class TwitchModule extends Module {

    // ── Sub-Settings ──
    private final SubFeature alertsF;
    /**
     * Per-type alert switches that allowed() reads before an alert is queued.
     */
    public boolean aFollow = true, aSubs = true, aBits = true, aRaid = true, aRedeem = true,
            aHype = true, aPoll = true, aStream = true;
    /**
     * Held as a float for the slider and rounded when compared. With 1, every bits alert of at
     * least 1 passes.
     */
    private float minBits = 1;
    /**
     * Seconds a banner stays up; renderAlerts multiplies this by 1000 to get its duration in
     * milliseconds.
     */
    private float alertSeconds = 6;
    private boolean alertSound = true;
    /**
     * Percent from 0 to 100; playSound divides it by 100, and a value of 0 plays no sound at all.
     */
    private float alertVolume = 70;

    private final SubFeature chatF;
    /**
     * Floats because the sliders write floats; they are rounded wherever a line count or pixel
     * width is needed. chatFade 0 turns fading off.
     */
    private float chatLines = 8, chatFade = 30, chatWidth = 220;
    private boolean badges = true;
    /**
     * Index into the "Schreiben mit" choice; the ALLOW_CHAT hook only intercepts messages while
     * this is 0.
     */
    private int sendPrefix = 0; // 0 = "#", 1 = aus

    private final SubFeature infoF;
    private final SubFeature liveF;
    private boolean showName = true;

    // ── Viewer-Seite: andere Spieler ──
    private boolean autoStreamer = false;
    private boolean othersLive = true, othersNames = true;

    /**
     * Key codes set through the key settings; both start at -1.
     */
    private int clipKey = -1, markerKey = -1;

    /**
     * One poller per key, each queried once per enabled tick.
     */
    private final KeyPoll clipPoll = new KeyPoll(), markerPoll = new KeyPoll();

    /**
     * Counts tick calls so that Twitch.tick runs only on every 20th one.
     */
    private int ticks;
    /**
     * Stays false until the first tick, so the info toggle's setter does nothing before then.
     */
    private boolean ready;

    /**
     * Alerts waiting for the banner. Every access locks on the deque itself because tick adds and
     * renderAlerts removes.
     */
    private static final Deque<TwitchAlert> QUEUE = new ArrayDeque<>();
    /**
     * The banner being shown, with currentStart as its start time in milliseconds. renderAlerts
     * replaces it, and tick clears it while the module is off.
     */
    private static TwitchAlert current;
    private static long currentStart;
    /**
     * Set by the constructor. The static hooks and renderAlerts read it, and they do nothing, or
     * let the message through, while it is null.
     */
    private static TwitchModule instance;

    /**
     * Publishes this object as instance, then builds every setting from getter and setter lambdas
     * over this object's fields.
     */
    TwitchModule() {
        super("twitch", "Twitch", false, 6, 120);
        instance = this;
        // The toggle shows Twitch.loggedIn() as its state. Flipping it either way calls startLogin
        // and ignores the new value.
        options().show(Setting.toggle("info", "Twitch-Konto im Launcher verbinden",
                () -> Twitch.loggedIn(),
                v -> { if (ready) Twitch.startLogin(); })
                .tip("Die Anmeldung läuft im VexoClient-Launcher: Einstellungen > Erweitert > Twitch. Danach geht alles hier automatisch."));

        alertsF = feature("alerts", "Alerts", "Follower, Subs, Bits, Raids ... als Banner oben im Bild", true);
        alertsF.add(Setting.toggle("a.follow", "Neue Follower", () -> aFollow, v -> aFollow = v));
        alertsF.add(Setting.toggle("a.subs", "Subs, Resubs und Geschenk-Subs", () -> aSubs, v -> aSubs = v));
        alertsF.add(Setting.toggle("a.bits", "Bits", () -> aBits, v -> aBits = v));
        // The range runs from 1 to 1000 in steps of 1. allowed() compares the rounded value
        // against the alert's amount.
        alertsF.add(Setting.slider("a.minbits", "Bits ab", 1, 1000, 1, "", () -> minBits, v -> minBits = v)
                .tip("Kleinere Bits-Spenden zeigen keinen Alert."));
        alertsF.add(Setting.toggle("a.raid", "Raids", () -> aRaid, v -> aRaid = v));
        alertsF.add(Setting.toggle("a.redeem", "Kanalpunkte-Belohnungen", () -> aRedeem, v -> aRedeem = v));
        alertsF.add(Setting.toggle("a.hype", "Hype Train", () -> aHype, v -> aHype = v));
        alertsF.add(Setting.toggle("a.poll", "Umfragen und Vorhersagen", () -> aPoll, v -> aPoll = v));
        alertsF.add(Setting.toggle("a.stream", "Stream an/aus und Werbung", () -> aStream, v -> aStream = v));
        alertsF.add(Setting.slider("a.time", "Anzeigedauer", 3, 15, 1, " s", () -> alertSeconds, v -> alertSeconds = v));
        alertsF.add(Setting.toggle("a.sound", "Ton", () -> alertSound, v -> alertSound = v));
        alertsF.add(Setting.slider("a.volume", "Lautstärke", 0, 100, 5, "%", () -> alertVolume, v -> alertVolume = v));

        chatF = feature("chat", "Twitch-Chat", "Chat im Spiel lesen; mit #Nachricht in den Twitch-Chat schreiben", true);
        chatF.add(Setting.slider("c.lines", "Zeilen", 3, 20, 1, "", () -> chatLines, v -> chatLines = v));
        chatF.add(Setting.slider("c.width", "Breite", 140, 360, 10, " px", () -> chatWidth, v -> chatWidth = v));
        chatF.add(Setting.slider("c.fade", "Ausblenden nach", 0, 120, 5, " s", () -> chatFade, v -> chatFade = v)
                .tip("0 = nie ausblenden. Bei offenem Minecraft-Chat ist immer alles sichtbar."));
        chatF.add(Setting.toggle("c.badges", "Abzeichen (Streamer, Mod, VIP, Sub)", () -> badges, v -> badges = v));
        chatF.add(Setting.choice("c.send", "Schreiben mit", new String[]{"#Nachricht", "Aus"},
                () -> sendPrefix, v -> sendPrefix = v)
                .tip("Im Minecraft-Chat „#Hallo“ eingeben = „Hallo“ im Twitch-Chat. Anderer Kanal: /twitch join <kanal>"));

        // Has no settings of its own; while active it adds a 13 px info header through header().
        infoF = feature("info", "Stream-Infos", "LIVE, Laufzeit, Zuschauer und Follower über dem Chat", true);

        liveF = feature("livetag", "LIVE-Tag", "Andere VexoClient-Spieler sehen „● LIVE“ unter deinem Namen, solange du streamst", true);
        liveF.add(Setting.toggle("l.name", "Twitch-Namen dazu zeigen", () -> showName, v -> showName = v)
                .tip("An: „● LIVE  twitch.tv/deinname“. Aus: nur „● LIVE“."));
        liveF.add(Setting.toggle("l.streamer", "Streamer-Modus automatisch", () -> autoStreamer, v -> autoStreamer = v)
                .tip("Solange du live bist, werden die Namen anderer Spieler versteckt."));

        // tick copies these values to Twitch before it checks enabled.
        SubFeature others = card("others", "Andere Spieler", "Was du bei anderen Streamern siehst (gilt auch bei ausgeschaltetem Modul)");
        others.add(Setting.toggle("o.live", "LIVE-Tags anderer Spieler anzeigen", () -> othersLive, v -> othersLive = v));
        others.add(Setting.toggle("o.names", "Twitch-Namen anderer Spieler anzeigen", () -> othersNames, v -> othersNames = v)
                .tip("Aus = nur „● LIVE“ ohne Kanalnamen."));

        SubFeature keys = card("keys", "Tasten", "Clip und Stream-Marker (nur wenn du live bist)");
        keys.add(Setting.key("k.clip", "Clip erstellen", () -> clipKey, v -> clipKey = v));
        keys.add(Setting.key("k.marker", "Stream-Marker setzen", () -> markerKey, v -> markerKey = v));
    }

    @Override protected int style() { return 12; }

    @Override
    public void tick(class_310 mc) {
        // From here on the info toggle's setter may start a login.
        ready = true;

        // Every setting is mirrored on each tick, so Twitch sees a change within one tick.
        Twitch.active = enabled;
        Twitch.wantChat = chatF.active();
        Twitch.wantAlerts = alertsF.active();
        Twitch.liveTag = liveF.active();
        Twitch.showName = showName;
        Twitch.autoStreamerMode = autoStreamer;
        Twitch.showOthersLive = othersLive;
        Twitch.showOthersNames = othersNames;

        // The pre-increment makes the first call happen on tick 20, then 40, 60 and so on.
        if (++ticks % 20 == 0) Twitch.tick();

        // Ereignisse nur sammeln, wenn das Modul an ist; sonst verwerfen.
        TwitchAlert a;
        // Drains the feed fully on every tick, even when disabled, so alerts do not build up in
        // Twitch. Disabled or filtered alerts are simply discarded.
        while ((a = Twitch.pollAlert()) != null) {
            if (!enabled || !allowed(a)) continue;
            synchronized (QUEUE) {
                // Once 20 alerts are waiting, newer ones are dropped until the banner catches up.
                if (QUEUE.size() < 20) QUEUE.addLast(a);
            }
        }
        // While the module is off, pending and showing alerts are dropped and the keys are not
        // polled.
        if (!enabled) {
            synchronized (QUEUE) { QUEUE.clear(); }
            current = null;
            return;
        }

        if (clipPoll.pressed(mc, clipKey)) Twitch.clip();
        if (markerPoll.pressed(mc, markerKey)) Twitch.marker("");
    }

    /**
     * INFO alerts pass even with the Alerts feature off. Every other type needs alertsF active
     * plus its own switch, and types not listed pass. Example: minBits 4.6 rounds to 5, so an
     * alert with an amount of 4 is rejected.
     */
    private boolean allowed(TwitchAlert a) {
        if (a.type() == TwitchAlert.Type.INFO) return true; // Info-Meldungen immer
        if (!alertsF.active()) return false;
        return switch (a.type()) {
            case FOLLOW -> aFollow;
            case SUB, GIFT -> aSubs;
            case BITS -> aBits && a.amount() >= Math.round(minBits);
            case RAID -> aRaid;
            case REDEEM -> aRedeem;
            case HYPE -> aHype;
            case POLL, PREDICTION -> aPoll;
            case STREAM, AD -> aStream;
            default -> true;
        };
    }

    // ── Befehle + Senden ──

    public static void registerHooks() {
        // Returning false cancels the command so it never leaves the client, while true lets it
        // through unchanged.
        ClientSendMessageEvents.ALLOW_COMMAND.register(command -> {
            String c = command.trim(), low = c.toLowerCase(java.util.Locale.ROOT);
            // Matches "twitch" on its own, "twitch …" and "tw …" without regard to case. A bare
            // "tw" is not matched and passes through.
            if (!low.equals("twitch") && !low.startsWith("twitch ") && !low.startsWith("tw ")) return true;
            try {
                // Takes everything after the first space and trims it, keeping the original case.
                // "tw  Hi there" gives "Hi there", and "twitch" alone gives "".
                String args = c.substring(c.indexOf(' ') < 0 ? c.length() : c.indexOf(' ')).trim();
                boolean say = low.startsWith("tw ");
                command(args, say);
            } catch (RuntimeException e) {
                Twitch.info("Fehler: " + e.getMessage());
            }
            return false;
        });

        // Intercepts a message only if the module is on, the send mode is "#", the chat feature is
        // active, and the chat is connected. The message must also start with "#" and have at
        // least one more character. Anything else, "#" alone included, goes to the server.
        ClientSendMessageEvents.ALLOW_CHAT.register(message -> {
            TwitchModule m = instance;
            if (m == null || !m.enabled || m.sendPrefix != 0 || !m.chatF.active()) return true;
            if (!message.startsWith("#") || message.length() < 2 || !Twitch.chatConnected()) return true;
            // The leading "#" is dropped. An empty result from send is treated as success, and any
            // other text is shown as the error.
            String err = Twitch.send(message.substring(1));
            if (!err.isEmpty()) overlay(err);
            return false;
        });
    }

    /**
     * With say set, the whole argument string is sent as a message. Otherwise the first word picks
     * the subcommand, with "status" used when there are no arguments.
     */
    private static void command(String args, boolean say) {
        // /tw sendet immer als Chat-Nachricht, auch wenn etwas wie ein Befehl aussieht
        if (say) {
            String err = Twitch.send(args);
            overlay(err.isEmpty() ? "An Twitch gesendet" : err);
            return;
        }
        // The split limit of 2 keeps the spaces in the rest: "marker big moment" gives "marker"
        // and "big moment".
        String[] p = args.isEmpty() ? new String[0] : args.split(" ", 2);
        String sub = p.length == 0 ? "status" : p[0].toLowerCase(java.util.Locale.ROOT);
        String rest = p.length > 1 ? p[1].trim() : "";
        // /twitch schaltet das Modul ein, falls es aus war
        TwitchModule m = instance;
        // Any subcommand other than status, hilfe and help switches the module on first, unknown
        // ones included. Those then only print the usage line.
        if (m != null && !m.enabled && !(sub.equals("status") || sub.equals("hilfe") || sub.equals("help"))) {
            m.setEnabled(class_310.method_1551(), true);
            overlay("Twitch-Modul eingeschaltet");
        }
        switch (sub) {
            // Login and logout both call startLogin.
            case "login", "verbinden", "logout", "abmelden" -> Twitch.startLogin(); // Anmeldung im Launcher
            // An empty channel prints the same message as leave. The channel name is read from
            // Twitch.watchChannel after watch has run.
            case "join", "kanal" -> { Twitch.watch(rest); Twitch.info(rest.isEmpty() ? "Zurück im eigenen Chat." : "Chat von #" + Twitch.watchChannel + " ..."); }
            case "leave" -> { Twitch.watch(""); Twitch.info("Zurück im eigenen Chat."); }
            case "say", "chat" -> { String err = Twitch.send(rest); overlay(err.isEmpty() ? "An Twitch gesendet" : err); }
            case "clip" -> Twitch.clip();
            case "marker" -> Twitch.marker(rest);
            case "clear" -> Twitch.clearChat();
            case "test" -> Twitch.testAlert();
            case "status" -> { Twitch.info(Twitch.describe()); overlay(Twitch.describe()); }
            default -> Twitch.info("/twitch join <kanal> | leave | say <text> | clip | marker [text] | clear | test | status  -  im Chat: #Nachricht");
        }
    }

    /**
     * Does nothing while field_1724 of the client is null.
     */
    private static void overlay(String text) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_43470(text), true);
    }

    // ── Overlay: Chat + Infozeile ──

    private int header() {
        // 13 px for the info line, matching the y += 13 in drawContent.
        return infoF.active() ? 13 : 0;
    }

    @Override public int baseWidth(class_310 mc) { return Math.round(chatWidth); }
    @Override public int baseHeight(class_310 mc) {
        // Example: with the info line on and 8 chat lines, the height is 13 + 8*10 + 4 + 2 = 99.
        return header() + (chatF.active() ? Math.round(chatLines) * 10 + 4 : 0) + 2;
    }

    @Override
    protected void drawContent(class_332 ctx, class_310 mc) {
        // Open chat or the HUD editor disables fading, and the editor also reserves room for all
        // lines.
        boolean editor = mc.field_1755 instanceof HudEditorScreen;
        boolean chatOpen = mc.field_1755 instanceof class_408;
        class_327 tr = mc.field_1772;
        int w = Math.round(chatWidth);
        int maxLines = Math.round(chatLines);

        // Nachrichten umbrechen; Name und Abzeichen nur in der ersten Zeile.
        java.util.List<String[]> rows = new java.util.ArrayList<>(); // [text, name, badges]
        java.util.List<Integer> colors = new java.util.ArrayList<>();
        if (chatF.active()) {
            long now = System.currentTimeMillis();
            // Fetches twice the line count because fading can hide some lines; the surplus is
            // trimmed below.
            List<Twitch.ChatLine> lines = Twitch.chat(maxLines * 2);
            for (Twitch.ChatLine l : lines) {
                // Hides lines older than chatFade seconds: with 30, anything older than 30000 ms
                // is skipped.
                if (!chatOpen && !editor && chatFade > 0 && now - l.at() > chatFade * 1000) continue;
                // System lines and lines without a user get no prefix. Action lines read "user
                // text", and all others read "user: text".
                String prefix = l.system() || l.user().isEmpty() ? "" : l.user() + (l.action() ? " " : ": ");
                // The wrap width loses 8 px of padding plus the badge strip. For example, width
                // 220 with badges "SM" leaves 220 - 8 - 12 = 200.
                List<String> wrapped = wrap(tr, prefix + l.text(), w - 8 - (badges ? badgeWidth(l.badges()) : 0));
                for (int i = 0; i < wrapped.size(); i++) {
                    // Only the first wrapped row carries the name and the badges.
                    rows.add(new String[]{wrapped.get(i), i == 0 ? l.user() : "", i == 0 && badges ? l.badges() : ""});
                    // System and action lines use the line's own color for the text; ordinary
                    // messages use a fixed light color.
                    colors.add(l.system() ? l.color() : (l.action() ? l.color() : 0xFFE6E6EE)); // text
                    colors.add(l.color());                                                      // name
                }
            }
            // Removes the oldest rows from the front to keep the newest maxLines, taking two
            // colors off per row.
            while (rows.size() > maxLines) { rows.remove(0); colors.remove(0); colors.remove(0); }
        }

        String pending = Twitch.pendingCode;
        // Draws nothing when there are no rows, no info to show and no editor open.
        boolean anything = !rows.isEmpty()
                || (infoF.active() && (Twitch.loggedIn() || !pending.isEmpty()))
                || editor;
        if (!anything) return;

        // The row area is left out when there are no rows outside the editor. Example: info on and
        // 3 rows gives 13 + 34 + 2 = 49.
        int h = header() + (rows.isEmpty() && !editor ? 0 : Math.max(rows.size(), editor ? maxLines : 0) * 10 + 4) + 2;
        drawBox(ctx, w, h);
        int y = 2;

        if (infoF.active()) {
            drawInfo(ctx, tr, w, pending);
            y += 13;
        }

        if (editor && rows.isEmpty()) {
            VexoUI.t(ctx, tr, "Twitch-Chat", 4, y + 2, 0xFFB4B2C8);
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            String[] r = rows.get(i);
            int textColor = colors.get(i * 2), nameColor = colors.get(i * 2 + 1);
            int x = 4;
            // drawBadges returns the x position after the badge strip and its 2 px gap.
            if (!r[2].isEmpty()) x = drawBadges(ctx, r[2], x, y + 2 + i * 10);
            String text = r[0];
            // The name gets its own color only when the row actually starts with it; otherwise the
            // whole row uses the text color.
            if (!r[1].isEmpty() && text.startsWith(r[1])) {
                VexoUI.t(ctx, tr, r[1], x, y + 2 + i * 10, nameColor);
                VexoUI.t(ctx, tr, text.substring(r[1].length()), x + VexoUI.tw(tr, r[1]), y + 2 + i * 10, textColor);
            } else {
                VexoUI.t(ctx, tr, text, x, y + 2 + i * 10, textColor);
            }
        }
    }

    /**
     * A pending code takes priority, then the logged-out hint, and only then the live or offline
     * line.
     */
    private void drawInfo(class_332 ctx, class_327 tr, int w, String pending) {
        if (!pending.isEmpty()) {
            ctx.method_25294(2, 1, w - 2, 12, 0xC09146FF);
            VexoUI.t(ctx, tr, "Code " + pending + " auf twitch.tv/activate", 5, 3, 0xFFFFFFFF);
            return;
        }
        Twitch.Stream s = Twitch.stream;
        int x = 4;
        if (!Twitch.loggedIn()) {
            VexoUI.t(ctx, tr, "Twitch: im Launcher verbinden", x, 3, 0xFF9C9AB0);
            return;
        }
        if (s.live()) {
            // Switches between two reds every 600 ms.
            boolean blink = (System.currentTimeMillis() / 600) % 2 == 0;
            ctx.method_25294(x, 2, x + VexoUI.tw(tr, "LIVE") + 6, 11, blink ? 0xFFE91916 : 0xFFC41412);
            VexoUI.t(ctx, tr, "LIVE", x + 3, 3, 0xFFFFFFFF);
            x += VexoUI.tw(tr, "LIVE") + 10;
            String info = uptime(s.startedAt()) + "  ·  " + s.viewers() + " Zuschauer"
                    + (s.followers() >= 0 ? "  ·  " + s.followers() + " Follower" : "");
            VexoUI.t(ctx, tr, info, x, 3, 0xFFE6E6EE);
        } else {
            VexoUI.t(ctx, tr, "Offline" + (s.followers() >= 0 ? "  ·  " + s.followers() + " Follower" : "") + "  ·  " + Twitch.displayName(), x, 3, 0xFF9C9AB0);
        }
    }

    /**
     * Negative elapsed time is clamped to 0. Example: 3725 s gives "1:02:05".
     */
    private static String uptime(long started) {
        long sec = Math.max(0, (System.currentTimeMillis() - started) / 1000);
        return String.format("%d:%02d:%02d", sec / 3600, (sec / 60) % 60, sec % 60);
    }

    private static int badgeWidth(String b) {
        // 5 px per badge letter plus a 2 px gap, matching how far drawBadges advances.
        return b == null || b.isEmpty() ? 0 : b.length() * 5 + 2;
    }

    private static int drawBadges(class_332 ctx, String b, int x, int y) {
        for (int i = 0; i < b.length(); i++) {
            // Any letter other than B, M or V gets the default color.
            int c = switch (b.charAt(i)) {
                case 'B' -> 0xFFE91916;
                case 'M' -> 0xFF00AD03;
                case 'V' -> 0xFFE005B9;
                default -> 0xFF9146FF; // S
            };
            ctx.method_25294(x, y + 1, x + 4, y + 5, c);
            x += 5;
        }
        return x + 2;
    }

    /**
     * Wraps greedily by words. A word wider than max is cut at its longest prefix that fits,
     * keeping at least one character. Output beyond 4 lines is dropped.
     */
    private static List<String> wrap(class_327 tr, String text, int max) {
        java.util.List<String> out = new java.util.ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            String cand = line.length() == 0 ? word : line + " " + word;
            if (VexoUI.tw(tr, cand) <= max) {
                line.setLength(0);
                line.append(cand);
            } else {
                if (line.length() > 0) { out.add(line.toString()); line.setLength(0); }
                String rest = word;
                // The length check stops the loop when a single character is still too wide.
                while (VexoUI.tw(tr, rest) > max && rest.length() > 1) {
                    int n = rest.length();
                    while (n > 1 && VexoUI.tw(tr, rest.substring(0, n)) > max) n--;
                    out.add(rest.substring(0, n));
                    rest = rest.substring(n);
                }
                // The remainder of a split word starts the next line.
                line.append(rest);
            }
        }
        if (line.length() > 0) out.add(line.toString());
        if (out.size() > 4) out = out.subList(0, 4);
        return out;
    }

    // ── Alert-Anzeige ──

    /** Zeichnet den aktuellen Alert als Banner oben in der Bildmitte. */
    public static void renderAlerts(class_332 ctx, class_310 mc) {
        TwitchModule m = instance;
        if (m == null || !m.enabled) return;
        long now = System.currentTimeMillis();
        long dur = Math.round(m.alertSeconds * 1000);
        // Once its duration has passed, the alert is dropped and the next one is taken on the same
        // frame.
        if (current != null && now - currentStart > dur) current = null;
        if (current == null) {
            // The start time is reset and the sound played only when a new alert begins.
            synchronized (QUEUE) { current = QUEUE.pollFirst(); }
            if (current == null) return;
            currentStart = now;
            m.playSound(mc, current);
        }
        TwitchAlert a = current;
        class_327 tr = mc.field_1772;
        long t = now - currentStart;
        // in rises over the first 250 ms and out falls over the last 300 ms. Example: at t = 125
        // in is 0.5, which eases to 0.875.
        float in = Math.min(1f, t / 250f), out = Math.min(1f, Math.max(0, dur - t) / 300f);
        float vis = Math.min(ease(in), ease(out));

        String title = a.title(), text = a.text();
        int tw = Math.round(VexoUI.tw(tr, title) * 1.25f);
        // The title is measured at 1.25 scale because it is drawn at that scale; 52 px covers the
        // icon and padding. The minimum width is 160.
        int w = Math.max(160, Math.max(tw, VexoUI.tw(tr, text)) + 52);
        int h = text.isEmpty() ? 30 : 40;
        int sw = mc.method_22683().method_4486();
        int x = (sw - w) / 2;
        // Slides from -h, just above the screen, to 10 as vis goes from 0 to 1.
        int y = Math.round(-h + (h + 10) * vis);
        int col = a.type().color;
        int alpha = Math.round(235 * vis);
        // Skips drawing while the banner is almost invisible.
        if (alpha < 8) return;

        VexoUI.shadow(ctx, x, y, w, h, 8, Math.round(alpha * 0.7f));
        VexoUI.rrect(ctx, x, y, w, h, 10, (alpha << 24) | 0x13121C);
        VexoUI.rline(ctx, x, y, w, h, 10, (Math.round(alpha * 0.6f) << 24) | (col & 0xFFFFFF));

        // Restzeit-Balken unten
        float prog = Math.min(1f, (float) t / dur);
        // The remaining-time bar shrinks from w - 20 to 0 and is hidden once it is 2 px or
        // narrower.
        int pw = Math.round((w - 20) * (1f - prog));
        if (pw > 2) VexoUI.rrect(ctx, x + 10, y + h - 4, pw, 2, 1, (Math.round(alpha * 0.8f) << 24) | (col & 0xFFFFFF));

        // Icon pulsiert kurz beim Erscheinen
        float pulse = 1.35f + 0.12f * (float) Math.sin(t / 140.0) * (t < 1200 ? 1f : 0f);
        VexoUI.icon(ctx, tr, a.type().glyph, x + 20.0f, y + h / 2f, pulse, (alpha << 24) | (col & 0xFFFFFF));

        int textAlpha = Math.max(8, alpha) << 24;
        Matrix3x2fStack mat = ctx.method_51448();
        // Push and pop keep the 1.25 scale limited to the title.
        mat.pushMatrix();
        mat.translate(x + 38, y + (text.isEmpty() ? 10 : 7));
        mat.scale(1.25f, 1.25f);
        VexoUI.tb(ctx, tr, title, 0, 0, 0xFFFFFF | textAlpha);
        mat.popMatrix();
        if (!text.isEmpty()) VexoUI.t(ctx, tr, text, x + 38, y + 23, 0xC8C6D8 | textAlpha);
    }

    /**
     * Cubic ease-out, 1 - (1 - t)^3: 0 stays 0, 1 stays 1, and 0.5 gives 0.875.
     */
    private static float ease(float t) {
        return 1f - (1f - t) * (1f - t) * (1f - t);
    }

    private void playSound(class_310 mc, TwitchAlert a) {
        // No sound when sound is off, the volume is 0, or field_1724 of the client is null.
        if (!alertSound || mc.field_1724 == null || alertVolume <= 0) return;
        float vol = alertVolume / 100f;
        // Tonhöhe je nach Alert-Art
        float pitch = switch (a.type()) {
            case FOLLOW -> 1.6f;
            case SUB, GIFT -> 1.2f;
            case BITS -> 1.8f;
            case RAID, HYPE -> 0.8f;
            case INFO -> 2.0f;
            default -> 1.4f;
        };
        mc.field_1724.method_5783((class_3414) class_3417.field_14622.comp_349(), vol, pitch);
        // Subs, gifts and raids add a second sound at 60 % of the volume.
        if (a.type() == TwitchAlert.Type.SUB || a.type() == TwitchAlert.Type.GIFT || a.type() == TwitchAlert.Type.RAID) {
            mc.field_1724.method_5783(class_3417.field_14709, vol * 0.6f, 1.2f);
        }
    }

}
