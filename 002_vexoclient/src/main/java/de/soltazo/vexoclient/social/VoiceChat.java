package de.soltazo.vexoclient.social;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.api.Http;
import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.blockuser.MobVoice;
import de.soltazo.vexoclient.gui.VexoToasts;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

import net.minecraft.class_310;

/**
 * Voice chat over a TCP relay: audio frames are sent to the relay, which
 * forwards them to the other players.
 *
 * Threading:
 * - the connection thread receives frames (who is talking + audio)
 * - a capture thread reads the mic and sends (only while talking)
 * - a playback thread mixes and plays who is talking, with a small
 *   capped jitter buffer per sender
 * - a position thread reports the own position to the relay
 */
public final class VoiceChat {

    private static final AudioFormat FORMAT = new AudioFormat(16000f, 16, 1, true, false);
    private static final AudioFormat STEREO = new AudioFormat(16000f, 16, 2, true, false);
    private static final int FRAME = 320; // 320 samples = 20 ms

    /** Push-to-talk mode (otherwise voice activation). */
    public static volatile boolean pushToTalk = true;
    /** Whether the PTT key is currently held. */
    public static volatile boolean keyDown;
    /** Deafen - hear nobody. */
    public static volatile boolean deafened;
    /** Self-mute - keep listening but stop transmitting. */
    public static volatile boolean micMuted;
    public static volatile float volume = 1f;
    public static volatile float threshold = 0.02f;
    /** Input gain (mic sensitivity). 1.0 = unity; higher = louder mic. */
    public static volatile float micGain = 1.0f;
    /** Automatic gain control - boosts quiet voices, tames shouting. */
    public static volatile boolean agc = true;
    /** Noise suppression - smart gate that cuts only noise, keeps voice. */
    public static volatile boolean noiseSuppress = true;
    /** Echo test - hear your own mic back through the stream (latency check). */
    public static volatile boolean echoTest;
    /** Current mic level 0..1 for the settings meter. */
    public static volatile float micLevel;
    /** Adaptive noise floor (so "quiet room" auto-calibrates). */
    public static volatile float noiseFloor = 0.004f;
    /** Whether voice is being *sent right now* (for the HUD badge). */
    public static volatile boolean sending;
    /** Maximum number of queued frames per sender (jitter vs lag). */
    public static volatile int maxQueue = 6;

    /** Pseudo-sender id that carries your own mic for the echo test. */
    private static final UUID SELF_ECHO = new UUID(0, 1);

    /** Who recently talked. */
    public static final Map<UUID, Long> HEARD = new ConcurrentHashMap<>();

    /** Per-sender playback gains [left, right]. */
    public static final Map<UUID, float[]> GAINS = new ConcurrentHashMap<>();

    /** Per-player art id from the relay (1 on legacy servers). */
    public static final Map<UUID, Integer> ART = new ConcurrentHashMap<>();

    /** ---- v2: proximity + routing ---- */
    /** Client muted voice: frames from these players are dropped. */
    public static final Set<UUID> MUTED = ConcurrentHashMap.newKeySet();
    /** Per-player voice gain (right-click slider), 1.0 = normal. */
    public static final Map<UUID, Float> PLAYER_VOL = new ConcurrentHashMap<>();
    /** Own position "x,y,z" (sent to the relay in proximity mode). */
    public static volatile String position = "";
    /** Ob der Relay den Nahbereichs-Modus erlaubt. */
    public static volatile boolean proximityAllowed = true;
    /** Time of the last sent audio frame (for the HUD). */
    public static volatile long lastSent;
    /** HUD-Status. */
    public static volatile String status = "";

    /** Pro Sender ein Jitter-Buffer (aeltere Frames werden gekappt). */
    private static final Map<UUID, ConcurrentLinkedDeque<short[]>> QUEUES = new ConcurrentHashMap<>();

    private static volatile boolean v2;
    private static volatile Socket sock;
    private static volatile boolean starting;
    private static volatile long retryAt;

    // ---- Audiogeraete-Auswahl (0 = Standard) ----
    public static volatile int inDevice;
    public static volatile int outDevice;

    private static String[] inNames;
    private static String[] outNames;
    private static Mixer.Info[] inMixers;
    private static Mixer.Info[] outMixers;

    private VoiceChat() {}

    private static synchronized void scanDevices() {
        // Devices are scanned once; later calls return the cached lists.
        if (inNames != null) return;
        var is = new ArrayList<Mixer.Info>();
        var os = new ArrayList<Mixer.Info>();
        try {
            for (Mixer.Info mi : AudioSystem.getMixerInfo()) {
                Mixer m = AudioSystem.getMixer(mi);
                if (m.isLineSupported(new DataLine.Info(TargetDataLine.class, FORMAT))) is.add(mi);
                if (m.isLineSupported(new DataLine.Info(SourceDataLine.class, STEREO))) os.add(mi);
            }
        } catch (Exception ignored) {}
        inMixers = is.toArray(new Mixer.Info[0]);
        outMixers = os.toArray(new Mixer.Info[0]);
        inNames = names(inMixers);
        outNames = names(outMixers);
    }

    private static String[] names(Mixer.Info[] list) {
        // Index 0 is the default device, so a selected index d maps to mixer d - 1.
        var n = new String[list.length + 1];
        n[0] = "Standard (Windows)";
        for (int i = 0; i < list.length; i++) {
            String nm = list[i].getName().replace("Port ", "").trim();
            n[i + 1] = nm.length() > 40 ? nm.substring(0, 40) + "…" : nm;
        }
        return n;
    }

    public static String[] inputDevices() {
        scanDevices();
        return inNames;
    }

    public static String[] outputDevices() {
        scanDevices();
        return outNames;
    }

    /** Drops the connection after the user changes a device. */
    public static void devicesChanged() {
        // The next tick that still wants voice reconnects, and the new threads open the chosen
        // devices.
        if (connected()) stop(); // reconnect with the new device
    }

    private static TargetDataLine openMic() throws Exception {
        scanDevices();
        int d = inDevice;
        // Index 0 or one outside the list falls back to the system default.
        if (d > 0 && d <= inMixers.length) {
            try {
                return (TargetDataLine) AudioSystem.getMixer(inMixers[d - 1])
                        .getLine(new DataLine.Info(TargetDataLine.class, FORMAT));
            } catch (Exception ignored) {
                status = "Gewähltes Mikrofon nicht verfügbar - nutze Standard";
            }
        }
        return AudioSystem.getTargetDataLine(FORMAT);
    }

    private static SourceDataLine openSpeaker() throws Exception {
        scanDevices();
        int d = outDevice;
        if (d > 0 && d <= outMixers.length) {
            try {
                return (SourceDataLine) AudioSystem.getMixer(outMixers[d - 1])
                        .getLine(new DataLine.Info(SourceDataLine.class, STEREO));
            } catch (Exception ignored) {
                status = "Gewählte Ausgabe nicht verfügbar - nutze Standard";
            }
        }
        return AudioSystem.getSourceDataLine(STEREO);
    }

    public static boolean connected() {
        return sock != null;
    }

    /** Called every tick; connects or disconnects as wanted. */
    public static void tick(class_310 mc, boolean want) {
        if (!want) {
            if (sock != null) stop();
            return;
        }
        // Skips while connected, while a start is pending, during the retry back-off, or without
        // login.
        if (sock != null || starting || System.currentTimeMillis() < retryAt
                || !VexoApi.canLogin()) return;

        // Set before the async call so ticks during it start nothing twice.
        starting = true;
        status = "Verbinde ...";
        VexoApi.call("community/voice/info", new JsonObject(), res -> {
            if (!Http.bool(res, "enabled", false)) {
                starting = false;
                // Back-off is 60 s when disabled, 30 s on API error, and 10 s after a dropped
                // connection.
                retryAt = System.currentTimeMillis() + 60_000;
                status = "Auf dem Server ausgeschaltet";
                return;
            }
            String host = Http.str(res, "host", "");
            if (host.isEmpty()) {
                try {
                    // Without a host in the reply, the relay URI's host is used. An unparsable URI
                    // leaves it empty.
                    host = URI.create(VexoApi.relay()).getHost();
                } catch (RuntimeException ignored) {
                    host = "";
                }
            }
            int port = (int) Http.lng(res, "port", 25571);
            JsonObject hello = VexoApi.authBody();
            hello.addProperty("v", 2); // protocol v2: proximity + routing
            String h = host;
            var t = new Thread(() -> run(h, port, hello), "VexoClient-Sprachchat");
            t.setDaemon(true);
            t.start();
        }, err -> { starting = false; retryAt = System.currentTimeMillis() + 30_000;
            status = err; });
    }

    public static void stop() {
        Socket s = sock;
        // sock is cleared before closing, so every loop checking sock == s exits and the blocked
        // read fails on the closed socket.
        sock = null;
        if (s != null) try { s.close(); } catch (IOException ignored) {}
        QUEUES.clear();
        status = "";
    }

    private static void run(String host, int port, JsonObject hello) {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), 8000);
            s.setTcpNoDelay(true); // small packets without hanging
            OutputStream out = s.getOutputStream();
            out.write((hello.toString() + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            // Antwortzeile Byte fuer Byte lesen.
            String first = readLine(s);
            // The first reply line must be a JSON object with ok=true. A parse error is a
            // RuntimeException and is handled like a refusal.
            JsonObject r = JsonParser.parseString(first).getAsJsonObject();
            if (!Http.bool(r, "ok", false)) throw new IOException(Http.str(r, "error", "abgelehnt"));
            // v2 decides framing for both reading and sending on this connection.
            v2 = Http.lng(r, "v", 1) >= 2;
            proximityAllowed = Http.bool(r, "prox", false);

            // sock is set only after a good handshake, so connected() stays false while
            // handshaking. The worker threads run only while sock is still this socket.
            sock = s;
            status = "Verbunden";
            starting = false;

            var cap = new Thread(() -> capture(s), "VexoClient-Mikrofon");
            cap.setDaemon(true);
            cap.start();
            var play = new Thread(() -> playback(s), "VexoClient-Wiedergabe");
            play.setDaemon(true);
            play.start();

            // Eigene Position regelmaessig an den Relay melden (Nahbereichs-Modus)
            var pos = new Thread(() -> positions(s), "VexoClient-Sprachchat-Position");
            pos.setDaemon(true);
            pos.start();

            receive(s); // runs until the connection breaks
        } catch (IOException | RuntimeException e) {
            VexoClient.LOGGER.info("Sprachchat: {}", e.toString());
            status = "Getrennt";
            retryAt = System.currentTimeMillis() + 10_000;
        } finally {
            starting = false;
            // Clears sock only if it is still this connection, so a newer connection is left
            // alone.
            if (sock == s) sock = null;
            try { s.close(); } catch (IOException ignored) {}
        }
    }

    /** Liest eine \n-abgeschlossene Zeile Byte fuer Byte vom Socket. */
    private static String readLine(Socket s) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        // Reads straight from the socket stream with no buffering wrapper, so no bytes after the
        // newline are taken away from the binary frames that follow. Lines over 4096 chars fail
        // the handshake.
        while ((c = s.getInputStream().read()) != -1 && c != '\n') {
            sb.append((char) c);
            if (sb.length() > 4096) throw new IOException("Antwort zu lang");
        }
        return sb.toString();
    }

    /** Empfangsschleife: Frames reinreichen + Sender merken. */
    private static void receive(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] buf = new byte[2048];
        while (sock == s) {
            int n = in.readUnsignedShort();
            // Frames shorter than the 16-byte sender id, or larger than buf, are skipped whole so
            // the reader stays on the next length prefix.
            if (n < 16 || n > buf.length) {
                in.skipBytes(n);
                continue;
            }
            in.readFully(buf, 0, n);
            // Bytes 0..15 are the sender UUID, big-endian. In v2 byte 16 is the art id and audio
            // starts at 17, otherwise at 16.
            ByteBuffer bb = ByteBuffer.wrap(buf, 0, 16);
            UUID who = new UUID(bb.getLong(), bb.getLong());
            int off = 16;
            if (v2) {
                ART.put(who, buf[16] & 0xFF); // art id
                off = 17;
            } else {
                ART.put(who, 1); // legacy server: assume the default art
            }
            // Also updated for frames later skipped, so the HUD sees every sender.
            HEARD.put(who, System.currentTimeMillis());
            // Heard time and art are recorded before this check, so muted or deafened senders
            // still show as talking. Payloads under 4 bytes are never decoded.
            if (deafened || MUTED.contains(who) || n - off < 4) continue;

            short[] pcm = VoiceCodec.decode(buf, off, n - off);
            // If MobVoice takes the frame, keep it out of the player queue.
            if (MobVoice.onAudio(who, pcm)) continue;
            ConcurrentLinkedDeque<short[]> q =
                    QUEUES.computeIfAbsent(who, k -> new ConcurrentLinkedDeque<>());
            // The queue keeps the newest frames and drops the oldest. It never goes below 3 frames
            // (60 ms) even if maxQueue is lower; at 6 it holds up to 120 ms.
            q.add(pcm);
            while (q.size() > Math.max(3, maxQueue)) q.pollFirst(); // cap latency
        }
    }

    /** Sendet einen Frame: [len][typ][daten] (typ 1 Audio, 2 Position). */
    private static void send(Socket s, int type, byte[] data) throws IOException {
        OutputStream out = s.getOutputStream();
        // v2 frames carry a type byte, and the length prefix counts it; legacy frames have no type
        // byte. The prefix is two bytes, high byte first.
        int len = data.length + (v2 ? 1 : 0);
        synchronized (out) { // capture and positions write concurrently
            out.write(len >> 8);
            out.write(len & 0xFF);
            if (v2) out.write(type);
            out.write(data);
            out.flush();
        }
    }

    /** Meldet die eigene Position an den Relay (fuer den Nahbereichs-Modus). */
    private static void positions(Socket s) {
        String last = "";
        long lastAt = 0;
        try {
            while (sock == s) {
                String p = position;
                long now = System.currentTimeMillis();
                // Sends only on v2 with a known position, and at most once per 400 ms after a
                // change. An unchanged position is re-sent every 4 s.
                if (v2 && !p.isEmpty()
                        && ((!p.equals(last) && now - lastAt > 400) || now - lastAt > 4000)) {
                    send(s, 2, p.getBytes(StandardCharsets.UTF_8));
                    last = p;
                    lastAt = now;
                }
                Thread.sleep(150);
            }
        } catch (IOException | InterruptedException ignored) {}
    }

    /** Mikrofon lesen + senden, solange gesprochen wird. */
    private static void capture(Socket s) {
        TargetDataLine line;
        try {
            line = openMic();
            // 2560 bytes: four 20 ms mono frames, 80 ms.
            line.open(FORMAT, FRAME * 2 * 4);
            line.start();
        } catch (Exception e) {
            status = "Kein Mikrofon - nur zuhören";
            // Ohne Mikro kommt sonst nur eine stumme Statuszeile - der Nutzer
            // merkt nicht, WARUM er nicht gehört wird. Einmal sichtbar sagen.
            class_310.method_1551().execute(() -> VexoToasts.push(VexoToasts.Kind.ERROR,
                    "Sprachchat", "Kein Mikrofon gefunden (oder keine Berechtigung) - du hörst die anderen trotzdem."));
            return;
        }
        byte[] raw = new byte[FRAME * 2];
        short[] pcm = new short[FRAME];
        VoiceCodec.State st = new VoiceCodec.State();
        long hangover = 0;
        boolean wasTalking = false;

        // Signalverarbeitung: Hochpass, Clip-Limiter, AGC,
        // intelligentes Rauschtor mit Rauschbodenfolge, Echo-Test.
        float hpPrevIn = 0f, hpPrevOut = 0f;
        float agcGain = 1f;
        float floor = 0.004f;

        try {
            while (sock == s) {
                int got = line.read(raw, 0, raw.length);
                // A short read drops the partial frame, so pcm always holds a full 320 samples.
                if (got < raw.length) continue;
                double sum = 0;
                float g = micGain * (agc ? agcGain : 1f);
                for (int i = 0; i < FRAME; i++) {
                    // Little-endian sample: the low byte is masked, and the short cast makes the
                    // high byte carry the sign.
                    float x = (short) ((raw[2 * i] & 0xFF) | (raw[2 * i + 1] << 8));
                    // Hochpass (Trittschall/Brummen raus)
                    float y = 0.985f * (hpPrevOut + x - hpPrevIn);
                    hpPrevIn = x;
                    hpPrevOut = y;
                    float v = y * g;
                    // weicher Clip-Limiter (kein harter Knall bei Uebersteuerung)
                    if (v > 24000f) v = 24000f + (v - 24000f) * 0.25f;
                    else if (v < -24000f) v = -24000f + (v + 24000f) * 0.25f;
                    // The soft knee above 24000 has slope 0.25, so the clamp to 32767 is reached
                    // only from about 59068 before limiting.
                    pcm[i] = (short) Math.max(-32768, Math.min(32767, Math.round(v)));
                    sum += (double) pcm[i] * pcm[i];
                }
                double rms = Math.sqrt(sum / FRAME) / 32768.0;
                // The meter is scaled by 6: rms 0.05 shows 0.3, and full scale is reached at about
                // rms 0.167.
                micLevel = (float) Math.min(1.0, rms * 6.0);

                long now = System.currentTimeMillis();
                // Rauschbodenfolge: "leise" wird automatisch kalibriert
                boolean voice = rms > (noiseSuppress ? Math.max(threshold, floor * 2.8f) : threshold);
                // A frame counts as voice above threshold. With noise suppression it must also
                // exceed 2.8 times the learned floor, e.g. floor 0.01 raises the bar to 0.028.
                if (!voice) {
                    // The floor learns only from non-voice frames, with 2% weight per frame, so
                    // speech never raises it.
                    floor = floor * 0.98f + (float) rms * 0.02f; // nur in Pausen lernen
                    noiseFloor = floor;
                }

                // Mute wins over everything, then push-to-talk uses only the key. In voice
                // activation a voiced frame sets the hangover to now + 350 ms; the comparison is
                // always true and only sets it. Silent frames keep sending until the hangover
                // passes.
                boolean talk = micMuted ? false
                        : pushToTalk ? keyDown
                                : (voice ? (hangover = now + 350) > 0 : now < hangover);
                // AGC: Ziel-Lautstaerke wenn gesprochen wird (sanft angleichen)
                if (agc && talk && rms > 0.003) {
                    // Dividing rms by the current AGC gain estimates the level before AGC. The
                    // target gain aims that level at 0.12, e.g. rms 0.06 at gain 1 gives 2.0,
                    // which is then clamped to 0.5..4.
                    float target = 0.12f / (float) Math.max(0.01, rms / Math.max(0.1f, agcGain));
                    target = Math.max(0.5f, Math.min(4.0f, target));
                    // Gain moves 5% of the way toward the target per 20 ms frame. It takes effect
                    // on the next frame, since g is read at the top of the loop.
                    agcGain += (target - agcGain) * 0.05f;
                }
                // Rauschunterdrueckung: waehrend des Sprechens leise Passagen
                // wegdimmen, die unter dem Sprachpegel liegen (kein Tippen/Lueften).
                if (noiseSuppress && talk && !voice) {
                    // Frames sent only because of hangover or a held key, without voice, are cut
                    // to a quarter (about -12 dB).
                    for (int i = 0; i < FRAME; i++) pcm[i] /= 4;
                }
                sending = talk;
                // Echo-Test: das eigene (bearbeitete) Signal im Ausgang hoeren
                if (echoTest && talk) {
                    ConcurrentLinkedDeque<short[]> q =
                            QUEUES.computeIfAbsent(SELF_ECHO, k -> new ConcurrentLinkedDeque<>());
                    // Cloned because pcm is overwritten by the next frame.
                    q.add(pcm.clone());
                    while (q.size() > maxQueue) q.pollFirst();
                }
                // Word recognition is flushed once, when talking turns into silence.
                if (!talk) {
                    if (wasTalking) {
                        wasTalking = false;
                        // Satz vorbei -> Wort-Erkennung abfeuern.
                        VoiceWords.flush();
                    }
                    continue;
                }
                wasTalking = true;
                // Lokale Wort-Erkennung mithoeren.
                VoiceWords.feed(pcm);

                // Codec state lives for the whole connection and carries across frames.
                byte[] enc = VoiceCodec.encode(pcm, st);
                send(s, 1, enc);
                lastSent = System.currentTimeMillis();
            }
        } catch (IOException ignored) {
        } finally {
            // Also flushes on exit, so speech fed before a disconnect is not left pending.
            VoiceWords.flush();
            line.stop();
            line.close();
        }
    }

    /** Mischt die wartenden Frames und spielt sie. */
    private static void playback(Socket s) {
        SourceDataLine line;
        try {
            line = openSpeaker();
            // ~120 ms buffer: enough against GC stalls without adding much lag
            line.open(STEREO, FRAME * 2 * 2 * 6);
            line.start();
        } catch (Exception e) {
            status = "Keine Tonausgabe";
            return;
        }
        byte[] out = new byte[FRAME * 4];
        float[] left = new float[FRAME];
        float[] right = new float[FRAME];
        try {
            while (sock == s) {
                Arrays.fill(left, 0f);
                Arrays.fill(right, 0f);
                // Mixen: pro Sender einen Frame links/rechts, mit dessen
                // Kanal-Gewichten und der Lautstaerke pro Spieler.
                for (Map.Entry<UUID, ConcurrentLinkedDeque<short[]>> e : QUEUES.entrySet()) {
                    // One frame per sender per cycle. An empty queue adds silence, and senders are
                    // summed before clipping.
                    short[] f = e.getValue().pollFirst();
                    if (f == null) continue;
                    float[] g = GAINS.get(e.getKey()); // [links, rechts]
                    float gl = g == null ? 1f : g[0], gr = g == null ? 1f : g[1];
                    float pv = PLAYER_VOL.getOrDefault(e.getKey(), 1f); // right-click volume
                    // A shorter frame only fills its own length; the rest of the cycle stays
                    // silent for it.
                    for (int i = 0; i < FRAME && i < f.length; i++) {
                        left[i] += f[i] * gl * pv;
                        right[i] += f[i] * gr * pv;
                    }
                }
                float vol = volume;
                for (int i = 0; i < FRAME; i++) {
                    // Clamped only after master volume, since summed voices can exceed the 16-bit
                    // range.
                    int l = Math.max(-32768, Math.min(32767, Math.round(left[i] * vol)));
                    int r = Math.max(-32768, Math.min(32767, Math.round(right[i] * vol)));
                    // Interleaved stereo, little-endian: L low, L high, R low, R high.
                    out[4 * i]     = (byte) l;
                    out[4 * i + 1] = (byte) (l >> 8);
                    out[4 * i + 2] = (byte) r;
                    out[4 * i + 3] = (byte) (r >> 8);
                }
                line.write(out, 0, out.length); // blocks briefly -> natural pacing
            }
        } finally {
            line.stop();
            line.close();
        }
    }

    /** Ist irgendwer gerade zu hoeren (fuer HUD-Anzeige)? */
    public static boolean anyTalking() {
        long now = System.currentTimeMillis();
        // A 400 ms window for anyone, against 300 ms per player in talking().
        for (Long t : HEARD.values()) if (now - t < 400) return true;
        return false;
    }

    /** Spricht genau dieser Spieler gerade? */
    public static boolean talking(UUID id) {
        Long t = id == null ? null : HEARD.get(id);
        return t != null && System.currentTimeMillis() - t < 300;
    }

}
