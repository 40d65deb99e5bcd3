package de.soltazo.vexoclient.twitch;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Twitch chat over IRC. Connects to irc.chat.twitch.tv with CAP REQ for the
 * tags and commands capabilities, so messages carry their colour and badges
 * and subs, raids and clears arrive as their own commands.
 *
 * Without a login the connection is anonymous (justinfan) and read-only; with
 * an oauth token it joins writable.
 */
final class TwitchChat {

    private final String channel;
    private final String login;
    private final String token;
    private final Consumer<Line> onLine;
    private final Consumer<TwitchAlert> onAlert;
    private volatile boolean alertsFromChat;

    private volatile Socket socket;
    private volatile OutputStream out;
    private volatile boolean stop;
    private volatile boolean joined;
    private volatile String error = "";
    private Thread thread;

    /** One chat line ready to hand to the screen. */
    record Line(String user, int color, String text, boolean system, boolean action,
                String badges, long at) {
    }

    TwitchChat(String channel, String login, String token, boolean alertsFromChat,
               Consumer<Line> onLine,
               Consumer<TwitchAlert> onAlert) {
        this.channel = channel.toLowerCase(Locale.ROOT);
        this.login = login;
        this.token = token;
        this.alertsFromChat = alertsFromChat;
        this.onLine = onLine;
        this.onAlert = onAlert;
    }

    String channel() {
        return channel;
    }

    boolean canWrite() {
        return token != null && login != null && joined;
    }

    boolean joined() {
        return joined;
    }

    String error() {
        return error;
    }

    boolean sameSetup(String ch, String lg, String tk) {
        return channel.equals(ch == null ? "" : ch.toLowerCase(Locale.ROOT))
                && Objects.equals(login, lg) && Objects.equals(token, tk);
    }

    void alertsFromChat(boolean on) {
        this.alertsFromChat = on;
    }

    void start() {
        thread = new Thread(this::run, "VexoClient-Twitch-Chat");
        thread.setDaemon(true);
        thread.start();
    }

    void close() {
        stop = true;
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (Exception ignored) {
            }
        }
        if (thread != null) {
            thread.interrupt();
        }
    }

    /** Sends a message; returns false when read-only. */
    boolean send(String text) {
        if (!canWrite()) {
            return false;
        }
        String t = text.replaceAll("[\\r\\n]", " ").trim();
        if (t.isEmpty()) {
            return false;
        }
        if (t.length() > 500) {
            t = t.substring(0, 500);
        }
        try {
            write("PRIVMSG #" + channel + " :" + t);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private synchronized void write(String line) throws Exception {
        OutputStream o = out;
        if (o != null) {
            o.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
            o.flush();
        }
    }

    private void run() {
        int backoff = 2000;
        while (!stop) {
            try {
                javax.net.SocketFactory factory = SSLSocketFactory.getDefault();
                Socket s = factory.createSocket();
                s.connect(new InetSocketAddress("irc.chat.twitch.tv", 6697), 10_000);
                SSLParameters params = ((SSLSocket) s).getSSLParameters();
                params.setEndpointIdentificationAlgorithm("HTTPS");
                ((SSLSocket) s).setSSLParameters(params);
                s.setSoTimeout((240 + 120) * 1000);
                socket = s;
                out = s.getOutputStream();
                write("CAP REQ :twitch.tv/tags twitch.tv/commands");
                if (token != null && login != null) {
                    write("PASS oauth:" + token);
                    write("NICK " + login);
                } else {
                    write("NICK justinfan" + ThreadLocalRandom.current().nextInt(10000, 99999));
                }
                write("JOIN #" + channel);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                backoff = 2000;
                String raw;
                while (!stop && (raw = in.readLine()) != null) {
                    if (handle(raw)) {
                        break; // server asked us to reconnect
                    }
                }
            } catch (Exception e) {
                if (!stop) {
                    error = e.getClass().getSimpleName();
                }
            } finally {
                joined = false;
                Socket s = socket;
                if (s != null) {
                    try {
                        s.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            if (stop) {
                return;
            }
            try {
                Thread.sleep(backoff);
            } catch (InterruptedException e) {
                return;
            }
            backoff = Math.min(60000, backoff * 2);
        }
    }

    /** The parsed pieces of one IRC line. */
    record Msg(Map<String, String> tags, String nick, String command, String target, String trailing) {
    }

    /** Parses one IRC line into its prefix, tags, command, target and trailing text. */
    static Msg parse(String line) {
        Map<String, String> tags = new HashMap<>();
        int i = 0;
        if (line.startsWith("@")) {
            int sp = line.indexOf(' ');
            if (sp < 0) {
                return null;
            }
            for (String kv : line.substring(1, sp).split(";")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    tags.put(kv.substring(0, eq), unescape(kv.substring(eq + 1)));
                } else if (!kv.isEmpty()) {
                    tags.put(kv, "");
                }
            }
            i = sp + 1;
        }
        String nick = "";
        if (line.startsWith(":", i)) {
            int sp = line.indexOf(' ', i);
            if (sp < 0) {
                return null;
            }
            String prefix = line.substring(i + 1, sp);
            int bang = prefix.indexOf('!');
            nick = bang > 0 ? prefix.substring(0, bang) : prefix;
            i = sp + 1;
        }
        String rest = line.substring(i);
        String trailing = "";
        int colon = rest.indexOf(" :");
        if (colon >= 0) {
            trailing = rest.substring(colon + 2);
            rest = rest.substring(0, colon);
        }
        String[] parts = rest.trim().split(" ");
        String command = parts.length > 0 ? parts[0] : "";
        String target = parts.length > 1 ? parts[1] : "";
        return new Msg(tags, nick, command, target, trailing);
    }

    /** IRCv3 tag value escaping. */
    static String unescape(String value) {
        if (value.indexOf('\\') < 0) {
            return value;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                sb.append(switch (next) {
                    case ':' -> ';';
                    case 's' -> ' ';
                    case 'r' -> '\r';
                    case 'n' -> '\n';
                    case '\\' -> '\\';
                    default -> next;
                });
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /** Dispatches one raw IRC line; returns true when we should reconnect. */
    private boolean handle(String raw) throws Exception {
        if (raw.startsWith("PING")) {
            write("PONG" + raw.substring(4));
            return false;
        }
        Msg m = parse(raw);
        if (m == null) {
            return false;
        }
        switch (m.command()) {
            case "PRIVMSG" -> privmsg(m);
            case "USERNOTICE" -> usernotice(m);
            case "CLEARCHAT" -> {
                if (m.trailing().isEmpty()) {
                    onLine.accept(new Line("", 0xFFB4B2C8, "Der Chat wurde geleert.", true, false, "",
                            System.currentTimeMillis()));
                }
            }
            case "ROOMSTATE" -> {
                if (!joined) {
                    joined = true;
                    error = "";
                    onLine.accept(new Line("", 0xFF9146FF,
                            "Verbunden mit #" + channel + (token == null ? " (nur lesen)" : ""),
                            true, false, "", System.currentTimeMillis()));
                }
            }
            case "NOTICE" -> {
                String t = m.trailing();
                if (t.toLowerCase(Locale.ROOT).contains("authentication failed")
                        || t.toLowerCase(Locale.ROOT).contains("improperly formatted auth")) {
                    error = "Anmeldung abgelehnt";
                    stop = true;
                }
                onLine.accept(new Line("", 0xFFB4B2C8, t, true, false, "", System.currentTimeMillis()));
            }
            case "RECONNECT" -> {
                return true;
            }
            default -> {
            }
        }
        return false;
    }

    private void privmsg(Msg m) {
        Map<String, String> tags = m.tags();
        String user = tags.getOrDefault("display-name", "");
        if (user.isEmpty()) {
            user = m.nick();
        }
        String text = m.trailing();
        boolean action = false;
        if (text.startsWith("\u0001ACTION ") && text.endsWith("\u0001")) {
            text = text.substring(8, text.length() - 1);
            action = true;
        }
        onLine.accept(new Line(user, color(tags.get("color"), user), clean(text), false, action,
                badges(tags.get("badges")), System.currentTimeMillis()));
        int bits = parseInt(tags.get("bits"));
        if (bits > 0 && alertsFromChat) {
            onAlert.accept(TwitchAlert.of(TwitchAlert.Type.BITS, user,
                    user + " schickt " + bits + " Bits", clean(text), bits));
        }
    }

    private void usernotice(Msg m) {
        Map<String, String> tags = m.tags();
        String id = tags.getOrDefault("msg-id", "");
        String sys = tags.getOrDefault("system-msg", "");
        String user = tags.getOrDefault("display-name", tags.getOrDefault("login", ""));
        String msg = clean(m.trailing());
        if (!sys.isEmpty()) {
            onLine.accept(new Line("", 0xFFFFC83D, clean(sys)
                    + (msg.isEmpty() ? "" : "  " + msg), true, false, "", System.currentTimeMillis()));
        }
        if (!alertsFromChat) {
            return;
        }
        switch (id) {
            case "sub" -> onAlert.accept(TwitchAlert.of(TwitchAlert.Type.SUB, user,
                    user + " hat abonniert!", tier(tags.get("msg-param-sub-plan")), 1));
            case "resub" -> {
                int months = parseInt(tags.get("msg-param-cumulative-months"));
                onAlert.accept(TwitchAlert.of(TwitchAlert.Type.SUB, user,
                        user + " ist seit " + months + " Monaten dabei!",
                        msg.isEmpty() ? tier(tags.get("msg-param-sub-plan")) : msg, months));
            }
            case "subgift" -> onAlert.accept(TwitchAlert.of(TwitchAlert.Type.GIFT, user,
                    user + " verschenkt ein Abo",
                    "an " + tags.getOrDefault("msg-param-recipient-display-name", "?"), 1));
            case "submysterygift" -> {
                int n = parseInt(tags.get("msg-param-mass-gift-count"));
                onAlert.accept(TwitchAlert.of(TwitchAlert.Type.GIFT, user,
                        user + " verschenkt " + n + " Abos!", "", n));
            }
            case "raid" -> {
                int n = parseInt(tags.get("msg-param-viewerCount"));
                String from = tags.getOrDefault("msg-param-displayName", user);
                onAlert.accept(TwitchAlert.of(TwitchAlert.Type.RAID, from,
                        "Raid von " + from + "!", n + " Zuschauer kommen rein", n));
            }
            case "announcement" -> onAlert.accept(TwitchAlert.of(TwitchAlert.Type.INFO, user,
                    "Ank\u00fcndigung", msg, 0));
            default -> {
            }
        }
    }

    static String tier(String plan) {
        if (plan == null) {
            return "";
        }
        return switch (plan) {
            case "2000" -> "Stufe 2";
            case "3000" -> "Stufe 3";
            case "Prime" -> "mit Prime Gaming";
            default -> "Stufe 1";
        };
    }

    /** Turns the badges tag into the small letters the chat row shows. */
    static String badges(String list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String part : list.split(",")) {
            String k = part.split("/")[0];
            switch (k) {
                case "broadcaster" -> sb.append('B');
                case "moderator" -> sb.append('M');
                case "vip" -> sb.append('V');
                case "subscriber", "founder" -> sb.append('S');
                default -> {
                }
            }
        }
        return sb.toString();
    }

    /**
     * Parses the name colour (or picks a palette colour) and lightens colours
     * that are too dark to read on the chat background.
     */
    static int color(String hex, String user) {
        int rgb;
        if (hex == null || hex.length() != 7 || hex.charAt(0) != '#') {
            rgb = fallback(user);
        } else {
            try {
                rgb = Integer.parseInt(hex.substring(1), 16);
            } catch (NumberFormatException e) {
                rgb = fallback(user);
            }
        }
        int r = rgb >> 16 & 0xFF;
        int g = rgb >> 8 & 0xFF;
        int b = rgb & 0xFF;
        int lum = (r * 299 + g * 587 + b * 114) / 1000;
        if (lum < 90) {
            // Too dark to read: blend towards white.
            r = r + (255 - r) / 2;
            g = g + (255 - g) / 2;
            b = b + (255 - b) / 2;
        }
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    private static final int[] DEFAULT_COLORS = {
            0xFF0000, 0x0000FF, 0x00FF00, 0xB22222, 0xFF7F50, 0x9ACD32, 0xFF4500,
            0x2E8B57, 0xDAA520, 0xD2691E, 0x5F9EA0, 0x1E90FF, 0xFF69B4, 0x8A2BE2,
            0x00FF7F};

    /** Picks a palette colour from the hash of the user name. */
    private static int fallback(String user) {
        return DEFAULT_COLORS[Math.floorMod(user == null ? 0 : user.hashCode(), DEFAULT_COLORS.length)];
    }

    static int parseInt(String s) {
        try {
            return s == null || s.isEmpty() ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Removes control characters and Minecraft's section sign, then trims. */
    static String clean(String s) {
        return s == null ? "" : s.replaceAll("[\\p{Cntrl}\u00a7]", "").trim();
    }
}
