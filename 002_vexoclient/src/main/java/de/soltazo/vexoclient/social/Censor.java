/*
 * Masks words from a server-supplied list by replacing each match with asterisks. The first censor
 * call triggers an asynchronous fetch, and later calls refetch only after 30 minutes, or after one
 * minute when the request failed with code 0. Until a response arrives, censor returns null. The
 * shared fields are volatile and the pattern list is replaced as a whole, so a reader sees either
 * the old list or the new one. compile turns each word into a regex that tolerates look-alike
 * characters, repeated letters and up to two separators between letters.
 */
package de.soltazo.vexoclient.social;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.soltazo.vexoclient.api.VexoApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Clientseitige Zensur anhand der Wortliste vom Server: verbotene Wörter werden lokal geschwärzt.
 */
public final class Censor {
   private static final long RELOAD_MS = 30 * 60 * 1000;
   /**
    * Never mutated in place; censor reads it once into a local variable.
    */
   private static volatile List<Pattern> patterns = List.of();
   private static volatile long loadedAt;
   /**
    * Stops a second request from starting while one is outstanding.
    */
   private static volatile boolean loading;

   public static volatile boolean enabled = true;

   /** Aus: verbotene Wörter werden nur bei aktiver Spielernamen-Verdeckung geschwärzt. */
   public static volatile boolean everyone = true;

   private Censor() {}

   /** Aktiv, wenn eingeschaltet und entweder global oder bei verdeckten Spielernamen. */
   public static boolean active() {
      return enabled && (everyone || StreamerMode.hidesNames());
   }

   private static String charClass(char c) {
      return switch (c) {
         case 'a' -> "[a4@ä]";
         case 'e' -> "[e3€]";
         case 'i' -> "[i1!|l]";
         case 'o' -> "[o0ö]";
         case 's' -> "[s5$z]";
         case 'b' -> "[b8]";
         case 'g' -> "[g9]";
         case 't' -> "[t7]";
         case 'u' -> "[uüv]";
         // Characters without a class are quoted, so regex metacharacters in a word match
         // literally.
         default -> Pattern.quote(String.valueOf(c));
      };
   }

   /** Wort → Regex: jeder Buchstabe als Leetspeak-Klasse, dazwischen bis zu zwei Trennzeichen erlaubt. */
   static Pattern compile(String word) {
      // The lookbehind stops a match from starting right after a letter or digit. There is no
      // lookahead at the end, so a word also matches as the start of a longer word.
      StringBuilder b = new StringBuilder("(?<![\\p{L}\\p{N}])");
      String w = word.toLowerCase(Locale.ROOT).replaceAll("\\s+", "");
      for (int i = 0; i < w.length(); i++) {
         if (i > 0) {
            b.append("[^\\p{L}\\p{N}]{0,2}");
         }
         // "test" becomes [t7]+ gap [e3€]+ gap [s5$z]+ gap [t7]+, which matches "T3st", "t.e.s.t"
         // and "teeest".
         b.append(charClass(w.charAt(i))).append('+');
      }
      return Pattern.compile(b.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
   }

   private static void reloadIfNeeded() {
      long now = System.currentTimeMillis();
      // loadedAt starts at 0, so the first call always loads.
      if (loading || now - loadedAt < RELOAD_MS) {
         return;
      }
      loading = true;
      // Stamping the time before the request stops calls during the request, and for 30 minutes
      // after it, from fetching again.
      loadedAt = now;
      VexoApi.playerPost(
         "/social/censor/words",
         new JsonObject(),
         res -> {
            List<Pattern> out = new ArrayList<>();
            JsonElement arr = res.get("words");
            if (arr != null && arr.isJsonArray()) {
               for (JsonElement e : arr.getAsJsonArray()) {
                  try {
                     String w = e.getAsString();
                     // Words shorter than two characters are skipped; entries that are not strings
                     // or fail to compile are dropped by the catch.
                     if (w.length() >= 2) {
                        out.add(compile(w));
                     }
                  } catch (RuntimeException ignored) {
                  }
               }
            }
            // Any success replaces the list, even when "words" is missing, which leaves censoring
            // with no patterns.
            patterns = out;
            loading = false;
         },
         err -> {
            loading = false;
            if (err.code == 0) {
               // Backdates loadedAt so the 30-minute check passes after 60 seconds; other error
               // codes wait the full interval.
               loadedAt = System.currentTimeMillis() - RELOAD_MS + 60_000; // in 1 Min nochmal
            }
         }
      );
   }

   /** Geschwärzte Version des Textes – oder null, wenn nichts zu zensieren ist. */
   public static String censor(String text) {
      if (text == null || text.isEmpty() || !active()) {
         return null;
      }
      reloadIfNeeded();
      List<Pattern> ps = patterns;
      if (ps.isEmpty()) {
         return null;
      }
      String out = text;
      boolean hit = false;
      for (Pattern p : ps) {
         Matcher m = p.matcher(out);
         if (!m.find()) {
            continue;
         }
         StringBuilder sb = new StringBuilder();
         int last = 0;
         do {
            // Each match becomes asterisks of the same length, and at least two. "a t3st b"
            // becomes "a **** b". Later patterns run on the already-masked text.
            sb.append(out, last, m.start()).append("*".repeat(Math.max(2, m.end() - m.start())));
            last = m.end();
         } while (m.find());
         sb.append(out.substring(last));
         out = sb.toString();
         hit = true;
      }
      // Returning null signals "unchanged", so the caller keeps its original text.
      return hit ? out : null;
   }

   /** Wortliste direkt setzen, ohne Nachladen. */
   static void setWords(List<String> words) {
      // Unlike the server path, this applies no length filter and does not catch compile errors.
      // It also stamps loadedAt, so no reload happens for 30 minutes.
      List<Pattern> out = new ArrayList<>();
      for (String w : words) {
         out.add(compile(w));
      }
      patterns = out;
      loadedAt = System.currentTimeMillis();
   }
}
