/*
 * Keeps the client's Twitch state and drives it from a periodic tick. tick() reloads credentials
 * from the client's own file or from the launcher session, fetches the relay's Twitch config, and
 * starts, reuses or closes the chat and EventSub connections. Network work runs on one daemon
 * worker thread, one task at a time; this covers token checks, stream polls, relay sync, clips,
 * markers and logout. Busy flags and next-time fields keep tick() from queuing duplicate tasks.
 * Chat lines and alerts arrive through callbacks into bounded buffers that the UI reads via
 * chat(max) and pollAlert(), and save() stores credentials with an updated stamp that load() uses
 * to pick the newer source.
 */
package de.soltazo.vexoclient.twitch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.api.Http;
import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.config.VexoPaths;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hält den Twitch-Zustand und einen guten Teil der Ereignis-Logik.
 */
public final class Twitch {
	/**
	 * Name of the client's own credentials file; load() reads it through VexoPaths.read and save()
	 * writes it through VexoPaths.file.
	 */
	private static final String FILE = "vexoclient_twitch.json";

	/** Berechtigungen, die wir anfordern: Chat lesen & schreiben, Alerts, Werbung. */
	public static final String[] SCOPES = {
		"chat:read", "chat:edit",                    // Chat lesen + schreiben
		"moderator:read:followers",                  // Follow-Alerts
		"channel:read:subscriptions",                // Sub / Gift Sub
		"bits:read",                                 // Bits
		"channel:read:redemptions",                  // Kanalpunkte
		"channel:read:hype_train",                   // Hype Train
		"channel:read:polls", "channel:read:predictions", "channel:read:ads",
		"clips:edit",                                // Clip erstellen
		"channel:manage:broadcast"                   // Stream-Marker setzen
	};

	// ── Schalter ───────────────────────────────────────────────────────────
	public static volatile boolean active;          // Twitch überhaupt benutzen (Default aus)
	/**
	 * Feature switches read on every tick(): turning one off makes the next tick close the
	 * matching connection. liveTag also gates the own LIVE line and is sent to the relay as
	 * live_tag.
	 */
	public static volatile boolean wantChat = true;
	public static volatile boolean wantAlerts = true;
	public static volatile boolean liveTag = true;
	/** Eigenen Anzeigenamen für andere sichtbar (Gegenstück zu {@link #showOthersNames}). */
	public static volatile boolean showName = true;
	/** Mit welchem Kanal verbinden; leer = eigener Kanal. */
	public static volatile String watchChannel = "";

	/** Andere Spieler, die live sind, als LIVE markieren? */
	public static volatile boolean showOthersLive = true;
	/** Deren Name als {@code twitch.tv/…} anzeigen (sonst nur der Punkt)? */
	public static volatile boolean showOthersNames = true;
	/** Eigenen Namen bei Live-Übertragung automatisch verbergen. */
	public static volatile boolean autoStreamerMode;

	/** Fremder Streamer (gemeldet über den Relay). */
	public record LiveInfo(String login, int viewers) {}

	/**
	 * Live status of other players, keyed by player UUID. A ConcurrentHashMap rejects null keys
	 * and values, hence the null checks in setLive and liveOf.
	 */
	private static final Map<UUID, LiveInfo> LIVE = new ConcurrentHashMap<>();

	/**
	 * A null info means the player is no longer live and removes the entry; a null id is ignored.
	 */
	public static void setLive(UUID id, LiveInfo info) {
		if (id == null) return;
		if (info == null) LIVE.remove(id);
		else LIVE.put(id, info);
	}

	public static LiveInfo liveOf(UUID id) { return id == null ? null : LIVE.get(id); }

	/** LIVE-Zeile für den eigenen oder einen fremden Spieler; leer = nichts anzeigen. */
	public static String liveLine(UUID id, boolean self) {
		// The own line needs the master switch, the liveTag setting and a live stream. The login
		// is appended only when showName is on and a login is known, e.g. login "abc" gives "●
		// LIVE  twitch.tv/abc".
		if (self) {
			if (active && liveTag && stream.live()) return showName && !login.isEmpty() ? "● LIVE  twitch.tv/" + login : "● LIVE";
			return "";
		}
		// For other players, showOthersLive hides everything and showOthersNames decides whether
		// the relay-reported login is shown.
		if (!showOthersLive) return "";
		LiveInfo l = liveOf(id);
		if (l == null) return "";
		return showOthersNames && !l.login().isEmpty() ? "● LIVE  twitch.tv/" + l.login() : "● LIVE";
	}

	/**
	 * True only while streamer mode is on, Twitch is active and the last stream poll reported
	 * live, so names reappear once a poll sees the stream end.
	 */
	public static boolean autoHideNames() { return autoStreamerMode && active && stream.live(); }

	/** Zuletzt an den Server übermittelte Einstellungen (Default: ja). */
	private static volatile boolean sentShowName = true;
	/**
	 * The server's last confirmed values; tick() compares them with showName and liveTag to decide
	 * whether sendSettings must run.
	 */
	private static volatile boolean sentLiveTag = true;

	/** Nächste Abfrage von {@code twitch/me}; steuert nur, ob eine neue Anfrage gestartet wird. */
	private static volatile long nextMe;
	/**
	 * Set before syncServer or sendSettings is queued and cleared in their finally blocks, so
	 * tick() queues at most one of them at a time.
	 */
	private static volatile boolean meBusy;

	// ── Verbindungen ───────────────────────────────────────────────────────
	private static TwitchChat chat;
	/**
	 * Connections owned by tick(): replaced through ensureChat and the EventSub setup check, and
	 * closed by stopChat/stopEvents, which null the field before closing.
	 */
	private static TwitchEventSub events;
	/**
	 * Epoch millisecond time at which tick() queues the next stream poll; the EventSub callback
	 * resets it to 0 to force an immediate poll.
	 */
	private static volatile long nextStreamPoll;
	/**
	 * pollStream fetches followers at most every 5 minutes. followersCache keeps the last total,
	 * with -1 meaning unknown, so each stream record carries it between fetches.
	 */
	private static volatile long nextFollowerPoll;
	/** Nächste Wiederholung der Live-Meldung (Herzschlag für den Relay). */
	private static volatile long nextLiveReport;
	/** Zuletzt an den Server gemeldeter eigener Live-Status. */
	private static volatile boolean reportedLive;
	/**
	 * Due time for the next token check: validate() pushes it 55 minutes ahead (3,300,000 ms), a
	 * failed check pushes it 5 minutes ahead, and 0 forces a check on the next tick.
	 */
	private static volatile long nextValidate;
	/**
	 * Keeps tick() from queuing another checkToken while one is pending; cleared in its finally
	 * block.
	 */
	private static volatile boolean tokenBusy;
	private static volatile int followersCache = -1;

	// ── Eigenes ────────────────────────────────────────────────────────────
	public static volatile Stream stream = Stream.OFF;

	/** Angezeigter Device-Code, während die Anmeldung noch läuft. */
	public static volatile String pendingCode = "";
	public static volatile String pendingUrl = "";
	/**
	 * Display text for errors such as an expired login or a relay link error; a successful token
	 * check or link clears it.
	 */
	public static volatile String status = "";

	/**
	 * Twitch app client id, taken from the relay config or the stored credentials. Helix calls and
	 * token refresh send it, and available() requires it to be non-empty.
	 */
	private static volatile String clientId = "";
	private static volatile boolean serverEnabled;
	/**
	 * The config is refetched every 10 minutes, or 1 minute after a failed request; configBusy
	 * prevents overlapping fetches.
	 */
	private static volatile long nextConfig;
	private static volatile boolean configBusy;

	// ── Anmeldung ──────────────────────────────────────────────────────────
	private static volatile String access = "";
	/**
	 * Credential fields filled by load() or the token code and written back by save(); expiresAt
	 * is in epoch milliseconds, with 0 meaning unknown.
	 */
	private static volatile String refresh = "";
	private static volatile long expiresAt;
	private static volatile String login = "";
	private static volatile String userId = "";
	private static volatile String displayName = "";
	private static volatile Set<String> scopes = Set.of();
	/**
	 * Guards load(): once true, credentials are re-read only after tick() sees the file stamp
	 * change and resets it.
	 */
	private static boolean loaded;

	// ── Server-Zustand ─────────────────────────────────────────────────────
	/** Nächste Prüfung, ob sich die Anmeldedateien geändert haben. */
	private static volatile long nextReload;
	/**
	 * Combined file stamp seen at the last load or save; tick() reloads when fileStamp() differs.
	 */
	private static volatile long loadedStamp;
	/** Zeitstempel der zuletzt geladenen oder gespeicherten Anmeldung. */
	private static volatile long updated;
	/**
	 * Link state as last reported by the relay through applyMe. syncServer links again when it is
	 * false or when the linked login differs from the current one.
	 */
	private static volatile boolean linked;
	/** Login, unter dem das Konto serverseitig verknüpft ist. */
	private static volatile String linkedLogin = "";

	/**
	 * Alerts waiting for the UI, capped at 50 entries by alert().
	 */
	private static final ConcurrentLinkedQueue<TwitchAlert> ALERTS = new ConcurrentLinkedQueue<>();
	/**
	 * Chat history of at most 100 lines. Every access synchronizes on the deque itself because
	 * ArrayDeque is not thread-safe.
	 */
	private static final Deque<ChatLine> CHAT = new ArrayDeque<>();
	/**
	 * Single daemon worker: tasks run one after another in submission order, and the thread does
	 * not keep the JVM alive.
	 */
	private static final ExecutorService IO = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "VexoClient-Twitch");
		t.setDaemon(true);
		return t;
	});

	/**
	 * Snapshot of the own stream; each poll replaces the whole record, so readers see consistent
	 * values. OFF uses followers -1, meaning unknown.
	 */
	public record Stream(boolean live, String title, String game, int viewers, long startedAt, int followers) {
		public static final Stream OFF = new Stream(false, "", "", 0, 0L, -1);
	}

	/**
	 * at is the epoch millisecond time of the line; own messages and info lines use the local
	 * clock.
	 */
	public record ChatLine(String user, int color, String text, boolean system, boolean action, String badges, long at) {}

	private Twitch() {}

	// ── Öffentliche Abfragen ───────────────────────────────────────────────

	public static boolean loggedIn() { load(); return !access.isEmpty() && !login.isEmpty(); }
	public static String login() { return login; }
	public static String displayName() { return displayName.isEmpty() ? login : displayName; }
	/** Vom Server freigegeben und Client-ID vorhanden? */
	public static boolean available() { return serverEnabled && !clientId.isEmpty(); }
	/** Ist das Konto auf dem Server verknüpft? */
	public static boolean linkedOnServer() { return linked; }
	/**
	 * Each query reads the field once into a local. A concurrent stopChat or stopEvents that sets
	 * it to null therefore cannot cause a NullPointerException between the check and the call.
	 */
	public static boolean chatConnected() { TwitchChat c = chat; return c != null && c.joined(); }
	public static boolean canWrite() { TwitchChat c = chat; return c != null && c.canWrite(); }
	public static String chatChannel() { TwitchChat c = chat; return c == null ? "" : c.channel(); }
	public static boolean alertsConnected() { TwitchEventSub e = events; return e != null && e.connected(); }
	public static boolean live() { return stream.live(); }

	/**
	 * Returns the oldest queued alert, or null when none is waiting.
	 */
	public static TwitchAlert pollAlert() { return ALERTS.poll(); }

	/** Neueste Chat-Zeilen (kopiert, damit der Draw-Thread sicher iterieren kann). */
	public static List<ChatLine> chat(int max) {
		// Copies under the lock and returns at most the newest max lines; e.g. 100 stored lines
		// and max 10 give entries 90 to 99 as a view of the private copy.
		synchronized (CHAT) {
			List<ChatLine> out = new ArrayList<>(CHAT);
			return out.size() <= max ? out : out.subList(out.size() - max, out.size());
		}
	}

	public static void clearChat() { synchronized (CHAT) { CHAT.clear(); } }

	/**
	 * Builds the status text in priority order: server unavailable, pending device code, not
	 * logged in, then the logged-in summary with chat channel, alert subscription count, LIVE and
	 * any status message.
	 */
	public static String describe() {
		load();
		// Separates a server that enables Twitch but has no client id from a server that has it
		// disabled.
		if (!available()) return clientId.isEmpty() && serverEnabled
				? "Auf dem VexoClient-Server ist noch keine Twitch-App eingetragen."
				: "Twitch ist auf diesem VexoClient-Server nicht verfügbar.";
		if (!pendingCode.isEmpty()) return "Anmeldung offen: Code " + pendingCode + " auf twitch.tv/activate eingeben.";
		if (!loggedIn()) return "Nicht verbunden - im Launcher: Einstellungen > Erweitert > Twitch.";
		StringBuilder sb = new StringBuilder("Angemeldet als ").append(displayName());
		sb.append(chatConnected() ? " · Chat #" + chatChannel() : " · Chat aus");
		TwitchEventSub e = events; sb.append(e != null && e.connected() ? " · Alerts an (" + e.subscribed() + ")" : " · Alerts aus");
		if (stream.live()) sb.append(" · LIVE");
		if (!status.isEmpty()) sb.append(" · ").append(status);
		return sb.toString();
	}

	// ── Haupt-Tick (Client-Thread) ─────────────────────────────────────────

	public static synchronized void tick() {
		// After the first call load() returns at once; it re-reads only after the stamp check
		// below resets loaded.
		load();
		long now = System.currentTimeMillis();

		// Anmeldedateien (eigene und Launcher-Session) regelmäßig auf Änderungen prüfen.
		if (now >= nextReload) {
			nextReload = now + 15_000;
			long stamp = fileStamp();
			if (stamp != loadedStamp) {
				// As a static synchronized method, tick() already holds the class lock, so this
				// block reenters it. Clearing loaded makes the following load() re-read.
				synchronized (Twitch.class) { loaded = false; }
				load();
			}
		}

		if (now >= nextConfig && !configBusy) fetchConfig();

		// Without the switch, credentials or server support, all connections are closed and a
		// previous live report is withdrawn. The stream snapshot is reset only when Twitch is
		// switched off.
		if (!active || !loggedIn() || !available()) {
			stopChat();
			stopEvents();
			if (reportedLive) reportLive(false);
			if (!active) stream = Stream.OFF;
			// Chat darf auch ohne Anmeldung lesen, wenn ein Kanal beobachtet wird.
			if (active && wantChat && !watchChannel.isEmpty()) ensureChat(watchChannel, null, null, wantAlerts);
			return;
		}

		// Checks the token when it is due or expires within 5 minutes; e.g. expiresAt 4 minutes
		// ahead gives 240,000 < 300,000 ms, and checkToken then refreshes instead of validating.
		if (!tokenBusy && (now >= nextValidate || (expiresAt > 0 && expiresAt - now < 5 * 60_000))) {
			tokenBusy = true;
			IO.execute(Twitch::checkToken);
		}
		// Verknüpfung und Einstellungen mit dem Server abgleichen.
		if (!meBusy && now >= nextMe) {
			meBusy = true;
			// The next sync is scheduled before the task runs; sendSettings0 moves it to 1 minute
			// ahead after a failed send.
			nextMe = now + 5 * 60_000;
			IO.execute(Twitch::syncServer);
		}
		// Geänderte Einstellungen an den Server senden.
		else if (linked && (sentShowName != showName || sentLiveTag != liveTag) && !meBusy) {
			// Reached only when no full sync is due, and only while the account is linked and a
			// setting differs from what the server confirmed.
			meBusy = true;
			IO.execute(Twitch::sendSettings);
		}

		if (wantChat) {
			// An empty watchChannel means the own channel. The token is passed only when chat:read
			// was granted; otherwise login and token go in as null and the chat connects without
			// them.
			String ch = watchChannel.isEmpty() ? login : watchChannel;
			ensureChat(ch, login, scopes.contains("chat:read") ? access : null,
			// Alerts aus dem Chat nur, wenn EventSub sie für diesen Kanal nicht liefert.
			wantAlerts && (!ch.equals(login) || !alertsConnected()));
		} else stopChat();

		if (wantAlerts) {
			TwitchEventSub e = events;
			// A new EventSub client is built when none exists or when the token or user id
			// changed. Its second callback resets nextStreamPoll, so the next tick polls the
			// stream at once.
			if (e == null || !e.sameSetup(access, userId)) {
				stopEvents();
				events = new TwitchEventSub(clientId, access, userId, scopes, Twitch::alert,
					() -> nextStreamPoll = 0, IO);
			}
			events.tick();
		} else stopEvents();

		// The stream status is polled once per minute on the worker thread.
		if (now >= nextStreamPoll) {
			nextStreamPoll = now + 60_000;
			IO.execute(Twitch::pollStream);
		}

		// Reports when the live state changes and repeats the report about every minute while
		// live, as a heartbeat; e.g. going live at t reports at t, then near t+60 s and t+120 s.
		if (stream.live() != reportedLive
			|| (stream.live() && now >= nextLiveReport)) reportLive(stream.live());
	}

	/**
	 * Reuses the running chat when channel, login and token match, updating only whether it turns
	 * chat events into alerts. Any other change closes it and starts a new connection, and the
	 * login is passed only together with a token.
	 */
	private static void ensureChat(String channel, String lg, String tk, boolean alertsFromChat) {
		if (channel == null || channel.isEmpty()) { stopChat(); return; }
		TwitchChat c = chat;
		if (c != null && c.sameSetup(channel, tk == null ? null : lg, tk)) {
			c.alertsFromChat(alertsFromChat);
			return;
		}
		stopChat();
		chat = new TwitchChat(channel, tk == null ? null : lg, tk, alertsFromChat, Twitch::line, Twitch::alert);
		chat.start();
	}

	private static void stopChat() {
		TwitchChat c = chat; chat = null;
		if (c != null) c.close();
	}

	private static void stopEvents() {
		TwitchEventSub e = events; events = null;
		if (e != null) e.close();
	}

	/**
	 * While 50 alerts are waiting, new ones are dropped rather than queued.
	 */
	private static void alert(TwitchAlert a) {
		if (ALERTS.size() < 50) ALERTS.add(a);
	}

	/**
	 * Converts the chat connection's line type into the public ChatLine record.
	 */
	private static void line(TwitchChat.Line l) {
		addLine(new ChatLine(l.user(), l.color(), l.text(), l.system(), l.action(), l.badges(), l.at()));
	}

	/**
	 * Appends, then trims from the front, so the 100 newest lines remain.
	 */
	private static void addLine(ChatLine l) {
		synchronized (CHAT) {
			CHAT.addLast(l);
			while (CHAT.size() > 100) CHAT.removeFirst();
		}
	}

	/** Lokale Systemzeile (Bestätigungen wie „Clip erstellt“). */
	public static void info(String text) {
		// System lines carry the system flag, an empty user and a fixed color, and share the
		// history with chat messages.
		addLine(new ChatLine("", 0xFF9146FF, text, true, false, "", System.currentTimeMillis()));
	}

	// ── Befehle ────────────────────────────────────────────────────────────

	/** Sendet eine Chat-Nachricht; Rückgabe = Fehlertext, leer = alles gut. */
	public static String send(String text) {
		// Checks the connection and write permission before sending. On success the own message is
		// added to the history with the display name and the cleaned text.
		TwitchChat c = chat;
		if (c == null || !c.joined()) return "Twitch-Chat ist nicht verbunden.";
		if (!c.canWrite()) return "Zum Schreiben mit Twitch anmelden (/twitch login).";
		if (!c.send(text)) return "Nachricht konnte nicht gesendet werden.";
		// Eigene Nachricht lokal anzeigen.
		addLine(new ChatLine(displayName(), 0xFFB9A8FF, TwitchChat.clean(text), false, false, "B", System.currentTimeMillis()));
		return "";
	}

	/** Kanal wechseln. */
	public static void watch(String channel) {
		String c = channel == null ? "" : channel.trim().toLowerCase(Locale.ROOT).replaceFirst("^#", "")
			.replaceFirst("^(https?://)?(www\\.)?twitch\\.tv/", "");
		if (!c.matches("[a-z0-9_]{0,25}")) { info("Ungültiger Kanalname."); return; }
		watchChannel = c;
		// The history is cleared so lines from the old channel are not mixed in; the next tick()
		// reconnects to the new channel.
		clearChat();
	}

	/** Clip vom laufenden Stream. */
	public static void clip() {
		// Needs a login with clips:edit; otherwise only an info alert is queued.
		if (!loggedIn() || !scopes.contains("clips:edit")) {
			alert(TwitchAlert.of(TwitchAlert.Type.INFO, "", "Clip nicht möglich", "Mit Twitch anmelden (/twitch login)", 0));
			return;
		}
		IO.execute(() -> {
			try {
				// Creates a clip of the own broadcast. A 404 is shown as not being live, and other
				// errors use the response message.
				TwitchHttp.Res r = TwitchHttp.helix("POST", "/clips?broadcaster_id=" + userId, clientId, access, null);
				if (r.ok()) {
					// The clip id comes from the first element of the response and is used for
					// both the alert and the chat line.
					String id = TwitchHttp.str(TwitchHttp.first(r.json()), "id", "");
					alert(TwitchAlert.of(TwitchAlert.Type.INFO, "", "Clip erstellt!", "clips.twitch.tv/" + id, 0));
					info("Clip: https://clips.twitch.tv/" + id);
				} else {
					alert(TwitchAlert.of(TwitchAlert.Type.INFO, "", "Clip fehlgeschlagen",
						r.code() == 404 ? "Du bist gerade nicht live." : r.message(), 0));
				}
			} catch (Exception e) {
				alert(TwitchAlert.of(TwitchAlert.Type.INFO, "", "Clip fehlgeschlagen", "Twitch nicht erreichbar", 0));
			}
		});
	}

	/** Stream-Marker setzen. */
	public static void marker(String description) {
		// Needs a login with channel:manage:broadcast; otherwise only an info alert is queued.
		if (!loggedIn() || !scopes.contains("channel:manage:broadcast")) {
			alert(TwitchAlert.of(TwitchAlert.Type.INFO, "", "Marker nicht möglich", "Mit Twitch anmelden (/twitch login)", 0));
			return;
		}
		IO.execute(() -> {
			try {
				JsonObject b = new JsonObject();
				b.addProperty("user_id", userId);
				String d = description == null ? "" : description.trim();
				// The description is optional and cut to 140 characters before sending; e.g. a
				// 200-character text keeps its first 140.
				if (!d.isEmpty()) b.addProperty("description", d.length() > 140 ? d.substring(0, 140) : d);
				TwitchHttp.Res r = TwitchHttp.helix("POST", "/streams/markers", clientId, access, b);
				alert(TwitchAlert.of(TwitchAlert.Type.INFO, "", r.ok() ? "Marker gesetzt" : "Marker fehlgeschlagen",
					r.ok() ? (d.isEmpty() ? "Stelle im Video markiert" : d)
						: (r.code() == 404 ? "Du bist gerade nicht live." : r.message()), 0));
			} catch (Exception e) {
				alert(TwitchAlert.of(TwitchAlert.Type.INFO, "", "Marker fehlgeschlagen", "Twitch nicht erreichbar", 0));
			}
		});
	}

	public static void testAlert() {
		TwitchAlert[] samples = {
			TwitchAlert.of(TwitchAlert.Type.FOLLOW, "VexoFan", "VexoFan folgt jetzt!", "Neuer Follower", 0),
			TwitchAlert.of(TwitchAlert.Type.SUB, "Steve", "Steve ist seit 12 Monaten dabei!", "Bester Stream!", 12),
			TwitchAlert.of(TwitchAlert.Type.GIFT, "Alex", "Alex verschenkt 5 Abos!", "Stufe 1", 5),
			TwitchAlert.of(TwitchAlert.Type.BITS, "Creeper", "Creeper schickt 500 Bits", "Boom!", 500),
			TwitchAlert.of(TwitchAlert.Type.RAID, "Enderman", "Raid von Enderman!", "42 Zuschauer kommen rein", 42),
			TwitchAlert.of(TwitchAlert.Type.REDEEM, "Zombie", "Zombie löst ein: Hydrieren", "500 Kanalpunkte", 500),
			TwitchAlert.of(TwitchAlert.Type.HYPE, "", "Hype Train gestartet!", "Stufe 1", 1)
		};
		// Cycles through the seven samples in order, one per call.
		alert(samples[(testIndex++) % samples.length]);
	}
	private static int testIndex;

	/** Anmeldung läuft zentral im Launcher - hier nur Hinweis + Anmeldedaten neu laden. */
	public static void startLogin() {
		alert(TwitchAlert.of(TwitchAlert.Type.INFO, "", "Twitch im Launcher verbinden",
			"Launcher > Einstellungen > Erweitert > Twitch", 0));
		info("Twitch-Konto bitte im VexoClient-Launcher verbinden: Einstellungen > Erweitert > Twitch.");
		// Makes the next tick check the credential files, picking up a login finished in the
		// launcher.
		reloadSoon();
	}

	/** Anmeldedaten beim nächsten Tick neu prüfen. */
	public static void reloadSoon() { nextReload = 0; }

	public static void cancelLogin() {
		// Only hides the displayed code; no request is sent.
		pendingCode = "";
	}

	public static void logout() {
		load();
		// Token and client id are captured before the fields are cleared below, because the worker
		// task runs later and still needs the old token to revoke it.
		String tok = access, cid = clientId;
		pendingCode = "";
		// Connections are stopped under the class lock that tick() holds, so they are not closed
		// in the middle of a tick.
		synchronized (Twitch.class) { stopChat(); stopEvents(); }
		// Vor dem Trennen den Live-Status beim Server zurücknehmen.
		boolean wasLive = reportedLive;
		IO.execute(() -> {
			// On the worker: withdraws the live report, unlinks on the relay, then revokes the
			// token at Twitch; revoke errors are ignored.
			if (wasLive) reportLiveNow(false);
			relayPost("twitch/unlink", new JsonObject());
			if (!tok.isEmpty() && !cid.isEmpty()) try {
				Map<String, String> f = new LinkedHashMap<>();
				f.put("client_id", cid);
				f.put("token", tok);
				TwitchHttp.postForm("https://id.twitch.tv/oauth2/revoke", f);
			} catch (Exception ignored) {}
		});
		// Clearing and saving writes empty credentials with a fresh updated stamp, so load()
		// prefers them over a launcher entry with an older stamp.
		access = ""; refresh = ""; expiresAt = 0;
		login = ""; userId = ""; displayName = ""; scopes = Set.of();
		linked = false; linkedLogin = "";
		stream = Stream.OFF;
		save();
		alert(TwitchAlert.of(TwitchAlert.Type.INFO, "", "Twitch getrennt", "Konto abgemeldet", 0));
	}

	// ── Token ──────────────────────────────────────────────────────────────

	private static void takeToken(JsonObject o) {
		// Keeps the old refresh token when the response has none. expires_in is in seconds, e.g.
		// 14,400 gives expiresAt = now + 14,400,000 ms, and 0 or missing gives 0. Scopes are
		// replaced only when the response lists them.
		access = TwitchHttp.str(o, "access_token", "");
		String rt = TwitchHttp.str(o, "refresh_token", "");
		if (!rt.isEmpty()) refresh = rt;
		int exp = TwitchHttp.num(o, "expires_in", 0);
		expiresAt = exp > 0 ? System.currentTimeMillis() + exp * 1000L : 0;
		JsonElement sc = o.get("scope");
		if (sc != null && sc.isJsonArray()) {
			Set<String> s = new HashSet<>();
			for (JsonElement e : sc.getAsJsonArray()) s.add(e.getAsString());
			scopes = s;
		}
	}

	private static boolean validate() throws Exception {
		// On success updates login, user id, scopes and expiry, and schedules the next check 55
		// minutes ahead. It also fetches the display name when none is known or when it differs
		// from the login by more than case. Returns false when the token is rejected or login or
		// user id is missing.
		TwitchHttp.Res r = TwitchHttp.request("GET", "https://id.twitch.tv/oauth2/validate", null, "OAuth " + access, null, null);
		if (!r.ok()) return false;
		JsonObject o = r.json();
		login = TwitchHttp.str(o, "login", login);
		userId = TwitchHttp.str(o, "user_id", userId);
		JsonElement sc = o.get("scopes");
		if (sc != null && sc.isJsonArray()) {
			Set<String> s = new HashSet<>();
			for (JsonElement e : sc.getAsJsonArray()) s.add(e.getAsString());
			scopes = s;
		}
		int exp = TwitchHttp.num(o, "expires_in", 0);
		if (exp > 0) expiresAt = System.currentTimeMillis() + exp * 1000L;
		nextValidate = System.currentTimeMillis() + 3_300_000;
		if (displayName.isEmpty() || !displayName.equalsIgnoreCase(login)) {
			try {
				TwitchHttp.Res u = TwitchHttp.helix("GET", "/users?id=" + userId, clientId, access, null);
				displayName = TwitchChat.clean(TwitchHttp.str(TwitchHttp.first(u.json()), "display_name", login));
			} catch (Exception ignored) {
				// When the user lookup fails, the login is shown instead.
				displayName = login;
			}
		}
		return !login.isEmpty() && !userId.isEmpty();
	}

	private static boolean refreshToken() throws Exception {
		// Exchanges the refresh token for new tokens, then validates them; returns false without a
		// refresh token or when the request is rejected.
		if (refresh.isEmpty()) return false;
		Map<String, String> f = new LinkedHashMap<>();
		f.put("client_id", clientId);
		f.put("grant_type", "refresh_token");
		f.put("refresh_token", refresh);
		TwitchHttp.Res r = TwitchHttp.postForm("https://id.twitch.tv/oauth2/token", f);
		if (!r.ok()) return false;
		takeToken(r.json());
		return validate();
	}

	private static void checkToken() {
		try {
			// Kurz vor Ablauf direkt erneuern, sonst erst prüfen.
			boolean ok = expiresAt > 0 && expiresAt - System.currentTimeMillis() < 5 * 60_000 ? refreshToken() : validate();
			// A failed validation still tries a refresh. If both fail, the tokens are wiped and
			// saved, and loggedIn() turning false stops further checks in tick().
			if (!ok) ok = refreshToken();
			if (ok) {
				save();
				status = "";
			} else {
				status = "Anmeldung abgelaufen";
				alert(TwitchAlert.of(TwitchAlert.Type.INFO, "", "Twitch-Anmeldung abgelaufen",
					"Bitte neu verbinden (/twitch login)", 0));
				access = "";
				refresh = "";
				save();
			}
		} catch (Exception e) {
			// Network errors keep the tokens and retry in 5 minutes.
			nextValidate = System.currentTimeMillis() + 5 * 60_000;
		} finally {
			tokenBusy = false;
		}
	}

	private static void pollStream() {
		try {
			TwitchHttp.Res r = TwitchHttp.helix("GET", "/streams?user_id=" + userId, clientId, access, null);
			// A 401 forces a token check on the next tick. Only a successful response whose first
			// entry has type "live" counts as live; anything else gives an offline snapshot with
			// the cached follower count.
			if (r.code() == 401) { nextValidate = 0; return; }
			JsonObject s = TwitchHttp.first(r.json());
			boolean live = r.ok() && "live".equals(TwitchHttp.str(s, "type", ""));
			long started = 0;
			if (live) {
				// started_at is an ISO-8601 instant; if it cannot be parsed, the poll time is
				// used.
				try { started = Instant.parse(TwitchHttp.str(s, "started_at", "")).toEpochMilli(); }
				catch (RuntimeException ignored) { started = System.currentTimeMillis(); }
			}
			long now = System.currentTimeMillis();
			if (scopes.contains("moderator:read:followers") && now >= nextFollowerPoll) {
				nextFollowerPoll = now + 5 * 60_000;
				TwitchHttp.Res f = TwitchHttp.helix("GET", "/channels/followers?first=1&broadcaster_id=" + userId,
					clientId, access, null);
				if (f.ok()) followersCache = TwitchHttp.num(f.json(), "total", -1);
			}
			// The whole record is replaced in one assignment; title and game are passed through
			// TwitchChat.clean first.
			stream = live
				? new Stream(true, TwitchChat.clean(TwitchHttp.str(s, "title", "")),
					TwitchChat.clean(TwitchHttp.str(s, "game_name", "")), TwitchHttp.num(s, "viewer_count", 0), started,
					followersCache)
				: new Stream(false, "", "", 0, 0L, followersCache);
		} catch (Exception ignored) {}
	}

	// ── Server (Relay) ─────────────────────────────────────────────────────

	private static void fetchConfig() {
		// The busy flag and next time are set before queuing so tick() does not queue another
		// fetch. An empty relay base disables Twitch and keeps the 10-minute schedule.
		configBusy = true;
		nextConfig = System.currentTimeMillis() + 600_000;
		IO.execute(() -> {
			try {
				String base = Http.base(VexoApi.relay());
				if (base.isEmpty()) { serverEnabled = false; return; }
				JsonObject o = Http.get(base + "/twitch/config");
				serverEnabled = TwitchHttp.bool(o, "enabled", false);
				clientId = TwitchHttp.str(o, "client_id", "");
			} catch (Exception e) {
				nextConfig = System.currentTimeMillis() + 60_000;
			} finally {
				configBusy = false;
			}
		});
	}

	private static JsonObject relayPost(String path, JsonObject extra) {
		// Returns the relay's response, or null when no VexoClient login is possible or the call
		// fails. Only failures of twitch/link reach status; other API errors are logged at debug
		// level, and runtime errors are dropped. The extra fields are added to the account's auth
		// body.
		if (!VexoApi.canLogin()) return null;
		try {
			JsonObject body = VexoApi.authBody();
			for (Map.Entry<String, JsonElement> e : extra.entrySet()) body.add(e.getKey(), e.getValue());
			return Http.post(Http.base(VexoApi.relay()) + "/" + path, body);
		} catch (Http.ApiException e) {
			VexoClient.LOGGER.debug("Twitch-Serveraufruf {} fehlgeschlagen: {}", path, e.error);
			if ("twitch/link".equals(path)) status = "Server: " + e.error;
			return null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static void applyMe(JsonObject r) {
		if (r == null) return;
		// Accepts either a response that wraps the data in a "twitch" object or the data itself.
		// Missing fields default to unlinked, an empty login and both settings on.
		JsonObject t = r.has("twitch") ? TwitchHttp.obj(r, "twitch") : r;
		linked = TwitchHttp.bool(t, "linked", false);
		linkedLogin = TwitchHttp.str(t, "login", "");
		sentShowName = TwitchHttp.bool(t, "show_name", true);
		sentLiveTag = TwitchHttp.bool(t, "live_tag", true);
	}

	private static void syncServer() {
		try {
			JsonObject r = relayPost("twitch/me", new JsonObject());
			applyMe(r);
			// When the relay answered and the account is unlinked or linked under another login
			// (compared ignoring case), it links again; otherwise it pushes settings that differ.
			// Nothing happens when the relay did not answer.
			if (r != null && loggedIn() && (!linked || !linkedLogin.equalsIgnoreCase(login))) link();
			else if (linked && (sentShowName != showName || sentLiveTag != liveTag)) sendSettings0();
		} finally {
			meBusy = false;
		}
	}

	private static void sendSettings() {
		try { sendSettings0(); }
		finally { meBusy = false; }
	}

	private static void sendSettings0() {
		JsonObject b = new JsonObject();
		b.addProperty("show_name", showName);
		b.addProperty("live_tag", liveTag);
		JsonObject r = relayPost("twitch/settings", b);
		// On success the response is applied as the confirmed state.
		if (r != null) {
			applyMe(r);
		} else {
			// Fehlgeschlagen: nicht bei jedem Tick erneut senden, später wieder abgleichen.
			sentShowName = showName;
			sentLiveTag = liveTag;
			nextMe = System.currentTimeMillis() + 60_000;
		}
	}

	private static void link() {
		// Sends the current access token and settings so the relay can link the account; status is
		// cleared only when the relay answered.
		if (access.isEmpty()) return;
		JsonObject b = new JsonObject();
		b.addProperty("access_token", access);
		b.addProperty("show_name", showName);
		b.addProperty("live_tag", liveTag);
		JsonObject r = relayPost("twitch/link", b);
		if (r != null) {
			applyMe(r);
			status = "";
		}
	}

	private static void reportLive(boolean live) {
		// State and next heartbeat are recorded on the calling thread before queuing, so tick()
		// does not report again meanwhile. The stream snapshot taken here decides whether live is
		// sent as true.
		reportedLive = live;
		nextLiveReport = System.currentTimeMillis() + 60_000;
		Stream s = stream;
		IO.execute(() -> reportLiveNow(live && s.live()));
	}

	private static void reportLiveNow(boolean live) {
		// Viewer count, title and game are read from the current stream and sent only with a live
		// report.
		Stream s = stream;
		JsonObject b = new JsonObject();
		b.addProperty("live", live);
		if (live) {
			b.addProperty("viewers", s.viewers());
			b.addProperty("title", s.title());
			b.addProperty("game", s.game());
		}
		relayPost("twitch/live", b);
	}

	// ── Anmeldedaten ───────────────────────────────────────────────────────
	//
	// Gelesen wird die eigene Datei oder der Twitch-Eintrag der Launcher-Session,
	// je nachdem, welcher Stand neuer ist.

	/** Kombinierter Änderungszeitpunkt beider Dateien, um Änderungen zu erkennen. */
	private static long fileStamp() {
		// Adds the own file's modification time to three times the session file's, so a newer time
		// on either raises the sum; e.g. 1,000 and 2,000 give 7,000. Missing files count as 0, and
		// an error returns the sum so far.
		long st = 0;
		try {
			Path f = VexoPaths.read(FILE);
			if (Files.exists(f)) st += Files.getLastModifiedTime(f).toMillis();
			Path ses = VexoPaths.local("vexoclient-session.json");
			if (Files.exists(ses)) st += Files.getLastModifiedTime(ses).toMillis() * 3;
		} catch (Exception ignored) {}
		return st;
	}

	/**
	 * Returns null for a missing file, unreadable content or a top-level value that is not an
	 * object.
	 */
	private static JsonObject readJson(Path f) {
		try {
			if (!Files.exists(f)) return null;
			JsonElement e = JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8));
			return e.isJsonObject() ? e.getAsJsonObject() : null;
		} catch (Exception e) { return null; }
	}

	/**
	 * Reads the updated stamp; 0 when it is absent or not a number.
	 */
	private static long upd(JsonObject o) {
		try { return o != null && o.has("updated") ? o.get("updated").getAsLong() : 0; }
		catch (RuntimeException e) { return 0; }
	}

	private static synchronized void load() {
		if (loaded) return;
		// Marked loaded before reading, so a failed read is not retried until the file stamp
		// changes.
		loaded = true;
		loadedStamp = fileStamp();
		try {
			JsonObject own = readJson(VexoPaths.read(FILE));
			JsonObject ses = readJson(VexoPaths.local("vexoclient-session.json"));
			JsonObject fromLauncher = ses != null && ses.has("twitch") && ses.get("twitch").isJsonObject()
				? ses.getAsJsonObject("twitch") : null;

			// Der neuere Stand gewinnt.
			JsonObject o = upd(fromLauncher) > upd(own) ? fromLauncher : own;
			if (o == null) return;

			String oldAccess = access;
			access = TwitchHttp.str(o, "access", "");
			refresh = TwitchHttp.str(o, "refresh", "");
			login = TwitchHttp.str(o, "login", "");
			userId = TwitchHttp.str(o, "user_id", "");
			displayName = TwitchHttp.str(o, "name", "");
			updated = upd(o);
			String cid = TwitchHttp.str(o, "client_id", "");
			if (!cid.isEmpty()) clientId = cid;
			try { expiresAt = o.has("expires") ? o.get("expires").getAsLong() : 0; }
			catch (RuntimeException e) { expiresAt = 0; }

			Set<String> sc = new HashSet<>();
			JsonElement scopesEl = o.get("scopes");
			if (scopesEl != null && scopesEl.isJsonArray())
				for (JsonElement e : scopesEl.getAsJsonArray()) sc.add(e.getAsString());
			scopes = sc;

			// A changed access token makes the next tick validate it and sync with the relay at
			// once.
			if (!access.equals(oldAccess)) { nextValidate = 0; nextMe = 0; }
		} catch (Exception e) {
			VexoClient.LOGGER.warn("Twitch-Anmeldung konnte nicht gelesen werden: {}", e.toString());
		}
	}

	private static synchronized void save() {
		// Writes every credential field to the own file; scopes are stored as an array that load()
		// reads back.
		JsonObject o = new JsonObject();
		o.addProperty("access", access);
		o.addProperty("refresh", refresh);
		o.addProperty("expires", expiresAt);
		o.addProperty("login", login);
		o.addProperty("user_id", userId);
		o.addProperty("name", displayName);
		o.addProperty("client_id", clientId);
		// Zeitstempel, damit beim Laden der neuere Stand gewinnt.
		updated = System.currentTimeMillis();
		o.addProperty("updated", updated);
		JsonArray a = new JsonArray();
		for (String s : scopes) a.add(s);
		o.add("scopes", a);

		try {
			Path f = VexoPaths.file(FILE);
			// The parent directory is created first, so the first save works when it does not
			// exist yet.
			Files.createDirectories(f.getParent());
			Files.writeString(f, o.toString(), StandardCharsets.UTF_8);
			// Nicht nach uns selbst wieder einlesen müssen.
			loadedStamp = fileStamp();
		} catch (Exception e) {
			VexoClient.LOGGER.warn("Twitch-Anmeldung konnte nicht gespeichert werden: {}", e.toString());
		}
	}
}
