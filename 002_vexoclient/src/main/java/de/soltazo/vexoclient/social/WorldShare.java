/*
 * Shares the running singleplayer world through a relay server. start reuses or opens a LAN port,
 * asks VexoApi for the relay host and control port, and then hands off to run on a worker thread.
 * run holds a control socket that announces visitor connections. For each announced id, openData
 * connects a relay socket and a local socket, and two pipe loops copy bytes between them. The
 * state, address, error and ctrl fields are shared volatile values; ctrl also marks the active
 * session, so a run whose socket is no longer ctrl treats itself as stopped.
 */
package de.soltazo.vexoclient.social;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.api.Http;
import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.gui.VexoToasts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1132;
import net.minecraft.class_310;

/**
 * Welt teilen: shares the singleplayer world through the VexoClient server.
 * The world is opened to LAN on a local port, and each data connection the
 * server announces is spliced onto that port.
 */
public final class WorldShare {

    private WorldShare() {
    }

    /**
     * OFF until start, STARTING during the LAN and relay handshake, ON after the relay replies ok,
     * and ERROR after fail; stop returns to OFF from any state.
     */
    public enum State {
        OFF, STARTING, ON, ERROR
    }

    public static volatile State state = State.OFF;
    /**
     * Holds "host:port" only while ON; it is empty otherwise.
     */
    public static volatile String address = "";
    public static volatile String error = "";
    /**
     * Sent in the hello message, and pushed to a live control socket by setFriendsOnly.
     */
    public static volatile boolean friendsOnly = true;

    /**
     * Counts data connections whose two sockets both connected; it rises before piping and falls
     * once the relay-to-LAN pipe returns.
     */
    public static final AtomicInteger VISITORS = new AtomicInteger();

    /**
     * The active control socket. stop and setFriendsOnly snapshot it, and run compares against it
     * to tell whether it still owns the session.
     */
    private static volatile Socket ctrl;
    private static volatile int lanPort;

    /**
     * Cached pool of daemon threads, used for each control loop, each data connection and each
     * LAN-to-relay pipe, so none of them keeps the JVM alive.
     */
    private static final ExecutorService IO = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "VexoClient-WeltTeilen");
        t.setDaemon(true);
        return t;
    });

    public static boolean inSingleplayer(class_310 mc) {
        return mc.method_1576() != null && mc.field_1724 != null;
    }

    /**
     * Binds an ephemeral port, reads its number and closes it so openLan can bind it; returns
     * 25565 if binding fails.
     */
    private static int freePort() {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (IOException e) {
            return 25565;
        }
    }

    private static boolean openLan(class_310 mc, class_1132 server, int port) {
        return server.method_3763(mc.field_1761.method_2920(), false, port);
    }

    private static boolean published(class_1132 server) {
        return server.method_3860();
    }

    private static int publishedPort(class_1132 server) {
        return server.method_3756();
    }

    /**
     * Returns an empty name when the lookup throws, so the hello still carries a world field.
     */
    private static String worldName(class_1132 server) {
        try {
            return server.method_27728().method_150();
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * Ignored while STARTING or ON; after ERROR or OFF a new call starts over.
     */
    public static void start(class_310 mc) {
        if (state == State.STARTING || state == State.ON) {
            return;
        }
        class_1132 server = mc.method_1576();
        if (server == null || mc.field_1724 == null) {
            fail("Nur in einer Einzelspieler-Welt m\u00f6glich.");
            return;
        }
        if (!VexoApi.canLogin()) {
            String hint = VexoApi.loginHint();
            fail(hint.isEmpty() ? "Nicht mit dem VexoClient-Server verbunden." : hint);
            return;
        }
        int port;
        // A world that is already published keeps its port; otherwise it is opened on a fresh
        // port.
        if (published(server)) {
            port = publishedPort(server);
        } else {
            port = freePort();
            if (!openLan(mc, server, port)) {
                fail("Die Welt konnte nicht ge\u00f6ffnet werden.");
                return;
            }
        }
        lanPort = port;
        // Set before the async call so the callback and run can detect a stop() in between, since
        // stop sets OFF.
        state = State.STARTING;
        error = "";
        String world = worldName(server);
        VexoApi.call("community/tunnel/info", new JsonObject(), res -> {
            if (state != State.STARTING) {
                return;
            }
            if (!Http.bool(res, "enabled", false)) {
                fail("Welt teilen ist auf dem VexoClient-Server gerade ausgeschaltet.");
                return;
            }
            // Falls back to the host of VexoApi.relay() when the reply has none; a malformed URI
            // or one without a host ends in fail.
            String host = Http.str(res, "host", "");
            if (host.isEmpty()) {
                try {
                    host = URI.create(VexoApi.relay()).getHost();
                } catch (RuntimeException e) {
                    host = "";
                }
            }
            if (host == null || host.isEmpty()) {
                fail("Server-Adresse unbekannt.");
                return;
            }
            // Defaults to 25570 when the reply omits the port; the long is narrowed to int.
            int cport = (int) Http.lng(res, "port", 25570L);
            JsonObject auth = VexoApi.authBody();
            String h = host;
            IO.execute(() -> run(h, cport, auth, world));
        }, WorldShare::fail);
    }

    /**
     * A null message becomes "Fehler". The toast goes through the executor of
     * class_310.method_1551(), because fail is called from callback and worker threads.
     */
    private static void fail(String msg) {
        error = msg == null ? "Fehler" : msg;
        state = State.ERROR;
        address = "";
        class_310.method_1551().execute(
                () -> VexoToasts.push(VexoToasts.Kind.ERROR, "Welt teilen", error));
    }

    /**
     * Maps known relay error codes to German texts; any other code is shown after "Server meldet:
     * ".
     */
    private static String reason(String code) {
        return switch (code) {
            case "no free port" -> "Gerade sind alle Pl\u00e4tze belegt - bitte sp\u00e4ter nochmal.";
            case "tunnel disabled" -> "Welt teilen ist auf dem VexoClient-Server ausgeschaltet.";
            case "banned" -> "Dein Konto ist gesperrt.";
            default -> "Server meldet: " + code;
        };
    }

    /**
     * Locks on the socket so the pong from run and the update from setFriendsOnly, which run on
     * different threads, cannot interleave their bytes; each message is one UTF-8 line ending in a
     * newline.
     */
    private static void send(Socket socket, String line) throws IOException {
        synchronized (socket) {
            OutputStream out = socket.getOutputStream();
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    /**
     * c is published as ctrl before connecting so stop can close it mid-connect; the STARTING
     * check then catches a stop that came earlier.
     */
    private static void run(String host, int cport, JsonObject auth, String world) {
        Socket c = new Socket();
        ctrl = c;
        try {
            if (state != State.STARTING) {
                ctrl = null;
                return;
            }
            c.connect(new InetSocketAddress(host, cport), 8000);
            // A read blocks at most 120 s, so the relay must send a line within that window, or
            // the loop ends with a lost-connection failure.
            c.setSoTimeout(120_000);
            // Copied so the added type, friends_only and world fields stay off the auth body.
            JsonObject hello = auth.deepCopy();
            hello.addProperty("type", "host");
            hello.addProperty("friends_only", Boolean.valueOf(friendsOnly));
            hello.addProperty("world", world);
            send(c, hello.toString());

            BufferedReader in = new BufferedReader(new InputStreamReader(
                    c.getInputStream(), StandardCharsets.UTF_8));
            String first = in.readLine();
            if (first == null) {
                throw new IOException("keine Antwort");
            }
            JsonObject reply = JsonParser.parseString(first).getAsJsonObject();
            if (!Http.bool(reply, "ok", false)) {
                ctrl = null;
                fail(reason(Http.str(reply, "error", "?")));
                return;
            }
            String secret = Http.str(reply, "secret", "");
            // For example, host h with port 30001 gives "h:30001"; a missing port gives "h:0".
            address = host + ":" + Http.lng(reply, "port", 0L);
            state = State.ON;
            class_310.method_1551().execute(() -> {
                VexoToasts.push(VexoToasts.Kind.SUCCESS, "Welt geteilt", address + " - Freunde k\u00f6nnen jetzt beitreten.");
                VexoApi.syncSoon(0L);
            });

            String line;
            // The loop ends when stop clears ctrl or the relay closes the stream. An "open"
            // message spawns a data connection, "ping" gets a pong, and any other message is
            // ignored.
            while (ctrl == c && (line = in.readLine()) != null) {
                JsonObject msg = JsonParser.parseString(line).getAsJsonObject();
                if (msg.has("open")) {
                    String id = msg.get("open").getAsString();
                    IO.execute(() -> openData(host, cport, id, secret));
                } else if (msg.has("ping")) {
                    send(c, "{\"pong\":1}");
                }
            }
        } catch (IOException | RuntimeException e) {
            // Reports only for the active session; the exception caused by stop closing c stays
            // silent because ctrl was already cleared.
            if (ctrl == c) {
                VexoClient.LOGGER.info("Welt teilen beendet: {}", e.toString());
                fail("Verbindung zum VexoClient-Server verloren.");
            }
        } finally {
            try {
                c.close();
            } catch (IOException ignored) {
            }
            // Resets only its own session. ON turns to OFF, but an ERROR set by fail stays so its
            // message remains visible.
            if (ctrl == c) {
                ctrl = null;
                if (state == State.ON) {
                    state = State.OFF;
                }
                address = "";
            }
        }
    }

    private static void openData(String host, int cport, String id, String secret) {
        Socket data = new Socket();
        Socket lan = new Socket();
        try {
            data.connect(new InetSocketAddress(host, cport), 8000);
            JsonObject request = new JsonObject();
            request.addProperty("type", "data");
            request.addProperty("conn", id);
            request.addProperty("secret", secret);
            send(data, request.toString());
            lan.connect(new InetSocketAddress("127.0.0.1", lanPort), 5000);
        } catch (IOException e) {
            close(data, lan);
            return;
        }
        VISITORS.incrementAndGet();
        // The pool thread copies LAN to relay while this thread copies relay to LAN; each pipe
        // closes both sockets on exit, which also ends the other pipe.
        IO.execute(() -> pipe(lan, data));
        pipe(data, lan);
        VISITORS.decrementAndGet();
    }

    /**
     * Flushes after every chunk of up to 16 KiB so game traffic is forwarded at once; an
     * IOException simply ends the copy.
     */
    private static void pipe(Socket from, Socket to) {
        byte[] buf = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            close(from, to);
        }
    }

    private static void close(Socket... sockets) {
        for (Socket s : sockets) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Stores the value for the next hello and, if a control socket is live, sends the update on a
     * pool thread; send errors are dropped.
     */
    public static void setFriendsOnly(boolean v) {
        friendsOnly = v;
        Socket c = ctrl;
        if (c != null) {
            IO.execute(() -> {
                try {
                    send(c, "{\"friends_only\":" + v + "}");
                } catch (IOException ignored) {
                }
            });
        }
    }

    /**
     * ctrl is cleared before closing so run sees it no longer owns the session and ends without
     * calling fail.
     */
    public static void stop() {
        state = State.OFF;
        Socket c = ctrl;
        ctrl = null;
        if (c != null) {
            close(c);
        }
        address = "";
        error = "";
    }

    /** Closes the tunnel when the world goes away. */
    public static void tick(class_310 mc) {
        // Only ON and STARTING trigger this, so stop and syncSoon run once per lost world, not on
        // every later tick.
        if ((state == State.ON || state == State.STARTING) && mc.method_1576() == null) {
            stop();
            VexoApi.syncSoon(0L);
        }
    }
}
