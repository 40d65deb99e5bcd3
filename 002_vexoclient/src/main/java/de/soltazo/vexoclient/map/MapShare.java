/*
 * Shares explored map chunks with a server and merges chunks uploaded by others into the local
 * store. tick is the single driver: it resets session state when the world or dimension changes,
 * then, on "mp:" worlds only, starts at most one push and one pull at a time, gated by the busy
 * flags and next-run timestamps. changed() queues chunk keys in PENDING, and push drains up to 300
 * of them per request. pull asks for regions around the player or the map view, sends the SINCE
 * timestamps it holds and stores the ones returned. encode and decode define the compressed
 * per-chunk payload used in both directions.
 */
package de.soltazo.vexoclient.map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.soltazo.vexoclient.api.VexoApi;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Map sharing among players that have the mod: every ~15s the newly
 * discovered chunks are pushed, every ~45s (with the map open: every 6s + a 3x3
 * around), regions are pulled, sending the newest timestamp we already hold per region.
 * Only active on multiplayer worlds (mp: world key).
 */
public final class MapShare {
   public static volatile boolean enabled = true;

   private static final Set<Long> PENDING = ConcurrentHashMap.newKeySet();
   //regionKey -> newest saved-at we hold ("x,z"); persistent for the session,
   // dimension- and server-specific (cleared on world change) - this is what
   // makes "only what's missing" possible.
   private static final Map<String, Double> SINCE = new HashMap<>();

   private static String lastWorld = "";
   private static long nextPush, nextPull;
   private static volatile boolean busyPush, busyPull;
   private static volatile double viewX = Double.NaN, viewZ;
   private static volatile long viewAt;
   private static volatile int friendCount = -1;
   private static volatile long lastMerge;

   private MapShare() {}

   /**
    * Packs x into the high 32 bits and z into the low 32; masking z stops a negative z from
    * setting the high bits, e.g. cx=1, cz=-1 gives 0x00000001FFFFFFFF, which push unpacks with
    * k>>32 and (int)k.
    */
   private static long key(int cx, int cz) { return ((long) cx << 32) ^ (cz & 0xFFFFFFFFL); }

   static void changed(int cx, int cz) {
      // The 20000 cap bounds the queue; changes arriving while it is full are dropped.
      if (enabled && MapStore.worldKey().startsWith("mp:") && PENDING.size() < 20000) PENDING.add(key(cx, cz));
   }

   /** The position the fullscreen map is looking at right now (block coords). */
   public static void viewAt(double x, double z) {
      viewX = x;
      viewZ = z;
      viewAt = System.currentTimeMillis();
   }

   /** Friend count reported by the last pull (-1 = unknown). */
   public static int friends() { return friendCount; }

   /**
    * True for 2.5 s after a pull merged at least one chunk.
    */
   public static boolean recentlyMerged() { return System.currentTimeMillis() - lastMerge < 2500L; }

   private static JsonObject base() {
      JsonObject b = new JsonObject();
      b.addProperty("w", MapStore.worldKey());
      b.addProperty("d", MapStore.dimension());
      return b;
   }

   public static void tick(int px, int pz) {
      String w = MapStore.worldKey() + '|' + MapStore.dimension();
      // The key includes the dimension, so a dimension switch also clears the queue and SINCE, and
      // nextPull=0 forces an immediate pull.
      if (!w.equals(lastWorld)) { lastWorld = w; PENDING.clear(); SINCE.clear(); nextPull = 0; friendCount = -1; }
      if (!enabled || !MapStore.worldKey().startsWith("mp:")) return;
      long now = System.currentTimeMillis();
      // The map counts as open if viewAt was called within the last 1.5 s, and the pull then
      // centres on the view position instead of the player.
      boolean mapOpen = now - viewAt < 1500L;
      if (!busyPush && now >= nextPush && !PENDING.isEmpty()) push(now);
      if (!busyPull && now >= nextPull) pull(now, mapOpen ? (int) Math.floor(viewX) : px, mapOpen ? (int) Math.floor(viewZ) : pz, mapOpen);
   }

   private static void push(long now) {
      // The next push is scheduled before the request is sent, and busyPush blocks overlapping
      // pushes while one is in flight.
      nextPush = now + 15000L;
      JsonArray arr = new JsonArray();
      List<Long> sent = new ArrayList<>();
      java.util.Iterator<Long> it = PENDING.iterator();
      while (it.hasNext() && arr.size() < 300) {
         long k = it.next();
         int cx = (int) (k >> 32), cz = (int) k;
         int[] c = MapStore.chunk(cx, cz);
         // Keys are marked sent even without stored data, so they leave the queue instead of being
         // retried forever.
         sent.add(k);
         if (c == null) continue; //nothing stored -> nothing to send
         JsonArray e = new JsonArray();
         e.add(cx);
         e.add(cz);
         short[] h = MapStore.heights(cx, cz);
         e.add(encode(c, h));
         arr.add(e);
      }
      PENDING.removeAll(sent);
      if (arr.isEmpty()) return;
      JsonObject b = base();
      b.add("chunks", arr);
      busyPush = true;
      VexoApi.playerPost("/social/map/push", b, res -> busyPush = false, err -> {
         busyPush = false;
         // On code 0, 5xx or 429 the sent keys are requeued (still under the cap) and pushing
         // pauses for 60 s; any other error drops them.
         if (err.code == 0 || err.code >= 500 || err.code == 429) {
            for (long k : sent) if (PENDING.size() < 20000) PENDING.add(k);
            nextPush = System.currentTimeMillis() + 60_000L;
         }
      });
   }

   private static void pull(long now, int bx, int bz, boolean mapOpen) {
      //map open -> pull every 6s; otherwise every 45s.
      nextPull = now + (mapOpen ? 6_000L : 45_000L);
      // >>9 floors division by 512 even for negatives: block -1 gives region -1, block 1023 gives
      // region 1.
      int rx = bx >> 9, rz = bz >> 9;
      int r = mapOpen ? 1 : 0; //map open: 3x3, otherwise just the region you're in
      JsonArray regs = new JsonArray();
      JsonObject since = new JsonObject();
      // r=1 requests 9 regions, r=0 just one; only regions with a known timestamp get a since
      // entry.
      for (int dz = -r; dz <= r; dz++) for (int dx = -r; dx <= r; dx++) {
         JsonArray a = new JsonArray();
         a.add(rx + dx);
         a.add(rz + dz);
         regs.add(a);
         String k = (rx + dx) + "," + (rz + dz);
         Double t = SINCE.get(k);
         if (t != null) since.addProperty(k, t);
      }
      JsonObject b = base();
      b.add("regions", regs);
      b.add("since", since);
      // Captures the world identity so a reply arriving after a world change is discarded.
      String world = lastWorld;
      busyPull = true;
      VexoApi.playerPost("/social/map/pull", b, res -> {
         busyPull = false;
         if (!world.equals(lastWorld)) return; //world changed in the meantime -> ignore
         if (res.has("friends")) friendCount = res.get("friends").getAsInt();
         JsonElement rs = res.get("regions");
         if (rs == null || !rs.isJsonObject()) return;
         boolean any = false;
         for (Map.Entry<String, JsonElement> re : rs.getAsJsonObject().entrySet()) {
            try {
               JsonObject ro = re.getValue().getAsJsonObject();
               // This t is sent back as the region's since value on later pulls, so only newer
               // data is returned.
               SINCE.put(re.getKey(), ro.get("t").getAsDouble());
               for (Map.Entry<String, JsonElement> ce : ro.getAsJsonObject("c").entrySet()) {
                  String[] xz = ce.getKey().split(",");
                  Object[] dec = decode(ce.getValue().getAsString());
                  if (dec == null) continue;
                  MapStore.mergeShared(Integer.parseInt(xz[0]), Integer.parseInt(xz[1]), (int[]) dec[0], (short[]) dec[1]);
                  any = true;
               }
            } catch (RuntimeException ignored) { }
         }
         if (any) lastMerge = System.currentTimeMillis();
      }, err -> {
         busyPull = false;
         // The error backoff replaces the 6/45 s schedule: 15 s after a 429, 90 s otherwise.
         nextPull = System.currentTimeMillis() + (err.code == 429 ? 15_000L : 90_000L);
      });
   }

   /* Wire format per chunk: 256 int colors BE + 256 short heights BE, deflate,
    * Base64. No height = 0x8000 per block. */
   static String encode(int[] c, short[] h) {
      // 1536 bytes hold 256 ints then 256 shorts, big-endian by ByteBuffer default; c must hold
      // 256 entries to match the layout decode reads.
      java.nio.ByteBuffer buf = java.nio.ByteBuffer.allocate(256 * 4 + 256 * 2);
      for (int v : c) buf.putInt(v);
      for (int i = 0; i < 256; i++) buf.putShort(h == null ? (short) 0x8000 : h[i]);
      java.util.zip.Deflater d = new java.util.zip.Deflater(java.util.zip.Deflater.BEST_COMPRESSION);
      d.setInput(buf.array());
      d.finish();
      java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(512);
      byte[] tmp = new byte[1024];
      // Drains the compressed output 1024 bytes at a time until the deflater reports the stream
      // complete.
      while (!d.finished()) {
         int n = d.deflate(tmp);
         out.write(tmp, 0, n);
      }
      d.end();
      return Base64.getEncoder().encodeToString(out.toByteArray());
   }

   /** Returns {colors, heights}; null = broken or incomplete data. */
   static Object[] decode(String s) {
      try {
         byte[] in = Base64.getDecoder().decode(s);
         java.util.zip.Inflater inf = new java.util.zip.Inflater();
         inf.setInput(in);
         byte[] raw = new byte[256 * 4 + 256 * 2];
         int n = 0;
         // The loop stops once 1536 bytes are filled or the stream ends. The break on a zero-byte
         // inflate that needs input or a dictionary keeps truncated data from looping forever.
         while (n < raw.length && !inf.finished()) {
            int r = inf.inflate(raw, n, raw.length - n);
            if (r == 0 && (inf.needsInput() || inf.needsDictionary())) break;
            n += r;
         }
         inf.end();
         // Short output is rejected, so a partial chunk is never merged.
         if (n != raw.length) return null;
         java.nio.ByteBuffer buf = java.nio.ByteBuffer.wrap(raw);
         int[] c = new int[256];
         short[] h = new short[256];
         for (int i = 0; i < 256; i++) c[i] = buf.getInt();
         for (int i = 0; i < 256; i++) h[i] = buf.getShort();
         return new Object[] { c, h };
      } catch (Exception e) { return null; }
   }
}
