/*
 * Registers Fabric client handlers that cancel outgoing chat and text-bearing commands and hold
 * each one as a Pending entry while the server checks it. A server reply, an error or the tick
 * timeout releases each entry once. Release resends through the same event, which recognises the
 * resend through a single-use entry in APPROVED. The same handlers keep a rolling chat log for
 * reports, answer the local profile and report commands, and after a sign editor closes compare
 * remembered sign texts so that changed text can be sent for checking. register must run once for
 * any of this to take effect.
 */
package de.soltazo.vexoclient.social;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.api.Http;
import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.config.ConfigManager;
import de.soltazo.vexoclient.gui.VexoToasts;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2625;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_642;
import net.minecraft.class_7743;
import net.minecraft.class_8242;

/**
 * Hält ausgehende Spieler-Nachrichten (Chat, /me, /msg, Team- und Gruppenchat …, /nick) zurück
 * und lässt den Server sie auf verbotene Wörter prüfen. Gesendet wird eine Nachricht dann
 * nachträglich per sendChatMessage / sendCommand. Antwortet der Server nicht, wird die
 * Nachricht nach 2 Sekunden unverändert gesendet. Abgeschaltet für 5 min, wenn der
 * Server meldet, dass nicht geprüft wurde. Greift nur mit VexoClient-Account.
 */
public final class ChatGuard {
   /**
    * Checked only in tick, so an entry is released on the first tick after two seconds have
    * passed.
    */
   private static final long TIMEOUT_MS = 2000;

   private static final Set<String> COMMANDS_WITH_TARGET = Set.of(
      "msg", "tell", "w", "whisper", "pm", "dm", "m", "mail"
   );
   private static final Set<String> COMMANDS_TEXT = Set.of(
      "me", "say", "r", "reply", "teammsg", "tm", "shout", "g", "global", "local", "l",
      "a", "ac", "helpop", "broadcast", "bc", "nick"
   );

   /** Einmal freigegebene Inhalte, die beim erneuten Senden durchgelassen werden. */
   private static final Set<String> APPROVED = ConcurrentHashMap.newKeySet();

   /**
    * Touched by network callbacks, release and tick; every access synchronizes on the list itself.
    */
   private static final List<Pending> PENDING = new ArrayList<>();
   /**
    * Starts at 0 so the guard is active at once; hold moves it five minutes ahead when the server
    * says it did not check.
    */
   private static long offUntil;

   private ChatGuard() {}

   private static boolean active() {
      return VexoApi.canLogin() && System.currentTimeMillis() >= offUntil;
   }

   public static void register() {
      ClientSendMessageEvents.ALLOW_CHAT.register(message -> {
         // Runs before the active check so that the resend issued from hold's callback passes
         // instead of being held again in a loop.
         if (APPROVED.remove("c:" + message)) {
            return true;
         }
         if (!active() || message.isBlank()) {
            return true;
         }
         hold(message, "chat", () -> {
            class_310 mc = class_310.method_1551();
            // Without a value from method_1562 the message is dropped and no approval is added.
            if (mc.method_1562() != null) {
               APPROVED.add("c:" + message);
               mc.method_1562().method_45729(message);
            }
         });
         // Cancels the original send; only the release callback sends it.
         return false;
      });

      // Mitschrift der Chatzeilen – für /melden
      ClientReceiveMessageEvents.CHAT.register((msg, signed, sender, params, ts) -> remember(msg.getString()));
      ClientReceiveMessageEvents.GAME.register((msg, overlay) -> {
         if (!overlay) {
            remember(msg.getString());
         }
      });

      ClientSendMessageEvents.ALLOW_COMMAND.register(command -> {
         // Eigene Befehle werden lokal behandelt und nie an den Server gesendet
         String low = command.trim().toLowerCase(Locale.ROOT);
         // Local commands are matched before approval and activity are checked, and they are never
         // forwarded.
         if (low.equals("vprofil") || low.startsWith("vprofil ") || low.startsWith("vexoprofil")) {
            profileCommand(command.trim());
            return false;
         }
         // Spieler melden: der eigene Chatverlauf wird mitgeschickt
         if (low.equals("melden") || low.startsWith("melden ") || low.equals("vreport") || low.startsWith("vreport ")) {
            report(command.trim());
            return false;
         }
         // The key is the command exactly as received, the same string the callback resends.
         if (APPROVED.remove("k:" + command)) {
            return true;
         }
         if (!active()) {
            return true;
         }
         // Commands that are not listed give empty text and pass unchecked.
         String text = commandText(command);
         if (text.isBlank()) {
            return true;
         }
         hold(text, "command", () -> {
            class_310 mc = class_310.method_1551();
            if (mc.method_1562() != null) {
               APPROVED.add("k:" + command);
               mc.method_1562().method_45730(command);
            }
         });
         return false;
      });

      ScreenEvents.AFTER_INIT.register((client, screen, sw, sh) -> {
         if (screen instanceof class_7743) {
            rememberSigns(client);
            // Nach dem Schließen zweimal prüfen: nach 5 und nach 40 Ticks
            ScreenEvents.remove(screen).register(s -> {
               // tick counts these down; the first scan fires after 5 ticks and the final one,
               // which also clears the memory, after 40.
               signScanIn = 5;
               signScanLate = 40;
            });
         }
      });

      ClientTickEvents.END_CLIENT_TICK.register(ChatGuard::tick);
   }

   private static final ArrayDeque<String> CHAT_LOG = new ArrayDeque<>();

   /** Merkt sich die letzten 60 Chatzeilen (je höchstens 220 Zeichen) für /melden. */
   private static void remember(String line) {
      if (line == null || line.isBlank()) {
         return;
      }
      synchronized (CHAT_LOG) {
         // Lines are cut to 220 characters and only the newest 60 are kept; the lock is shared
         // with report, which copies the log.
         CHAT_LOG.addLast(line.length() > 220 ? line.substring(0, 220) : line);
         while (CHAT_LOG.size() > 60) {
            CHAT_LOG.removeFirst();
         }
      }
   }

   /**
    * Profil-Teilen über einen Code: /vprofil teilen [Name] · /vprofil laden CODE.
    */
   private static void profileCommand(String command) {
      class_310 mc = class_310.method_1551();
      // The split limit of 3 keeps spaces in the rest, so "vprofil teilen Mein PvP" gives the name
      // "Mein PvP".
      String[] p = command.split("\\s+", 3);
      String sub = p.length > 1 ? p[1].toLowerCase(Locale.ROOT) : "";
      if (sub.equals("teilen") || sub.equals("share")) {
         JsonObject body = new JsonObject();
         body.addProperty("name", p.length > 2 ? p[2] : "Mein Profil");
         body.addProperty("data", ConfigManager.snapshot().toString());
         VexoApi.playerPost("/social/profile/share", body, res -> {
            // A missing code yields an empty string, which is still passed on and shown.
            String code = res.has("code") ? res.get("code").getAsString() : "";
            mc.field_1774.method_1455(code);
            VexoToasts.push(
               VexoToasts.Kind.SUCCESS, "Profil-Code: " + code,
               "Kopiert! Freunde laden es mit /vprofil laden " + code + " (30 Tage gültig)."
            );
         }, e -> VexoToasts.push(VexoToasts.Kind.ERROR, "Profil teilen", e.code == 0 ? "Nicht verbunden." : "Fehler: " + e.error));
      } else if ((sub.equals("laden") || sub.equals("load")) && p.length > 2) {
         JsonObject body = new JsonObject();
         body.addProperty("code", p[2].trim());
         VexoApi.playerPost("/social/profile/get", body, res -> {
            try {
               // data is a JSON string nested in the response and parsed a second time. Parse
               // errors and missing fields land in the catch below.
               JsonObject wrap = JsonParser.parseString(res.get("data").getAsString()).getAsJsonObject();
               boolean ok = ConfigManager.importShared("Eigenes 2", wrap, (module, on) -> module.setEnabled(mc, on));
               VexoToasts.push(
                  ok ? VexoToasts.Kind.SUCCESS : VexoToasts.Kind.ERROR,
                  ok ? "Profil übernommen" : "Profil ungültig",
                  ok
                     ? "„" + res.get("name").getAsString() + "“ von " + res.get("by").getAsString() + " ist aktiv (gespeichert als „Eigenes 2“)."
                     : "Der Code enthält kein gültiges Profil."
               );
            } catch (RuntimeException ex) {
               VexoToasts.push(VexoToasts.Kind.ERROR, "Profil ungültig", "Der Code enthält kein gültiges Profil.");
            }
         }, e -> VexoToasts.push(
            VexoToasts.Kind.ERROR, "Profil laden",
            e.code == 404 ? "Code nicht gefunden oder abgelaufen." : e.code == 0 ? "Nicht verbunden." : "Fehler: " + e.error
         ));
      } else {
         VexoToasts.push(VexoToasts.Kind.INFO, "Profil teilen", "/vprofil teilen [Name]  ·  /vprofil laden CODE");
      }
   }

   /**
    * /melden <Spieler> <Grund>: schickt die letzten 40 Zeilen des eigenen Chatverlaufs mit.
    */
   private static void report(String command) {
      class_310 mc = class_310.method_1551();
      String[] p = command.split("\\s+", 3);
      if (p.length < 2) {
         VexoToasts.push(VexoToasts.Kind.INFO, "Spieler melden", "So geht's: /melden <Name> <Grund>");
         return;
      }
      List<String> chat;
      synchronized (CHAT_LOG) {
         // Copies under the lock and trims to the newest 40 lines afterwards.
         chat = new ArrayList<>(CHAT_LOG);
      }
      if (chat.size() > 40) {
         chat = chat.subList(chat.size() - 40, chat.size());
      }
      class_642 info = mc.method_1558();
      // With no value from method_1558 the server is sent as empty.
      String server = info == null ? "" : info.field_3761;
      JsonObject body = new JsonObject();
      body.addProperty("target", p[1]);
      body.addProperty("reason", p.length > 2 ? p[2] : "");
      body.addProperty("server", server);
      JsonArray arr = new JsonArray();
      chat.forEach(arr::add);
      body.add("chat", arr);
      String target = p[1];
      VexoApi.playerPost("/social/report", body, res ->
         VexoToasts.push(VexoToasts.Kind.SUCCESS, "Gemeldet", target + " wurde ans Team gemeldet. Danke!"),
         e -> VexoToasts.push(
            VexoToasts.Kind.ERROR, "Melden nicht möglich",
            e.code == 429 ? "Bitte warte eine Minute bis zur nächsten Meldung."
               : e.code == 0 ? "Nicht mit dem VexoClient-Server verbunden." : "Fehler: " + e.error
         )
      );
   }

   /** Zu prüfender Text eines Befehls – leer, wenn der Befehl nicht schreibt. */
   static String commandText(String command) {
      // "msg Alex hi there" gives "hi there", "minecraft:me waves" gives "waves", and "msg Alex",
      // "me" or "gamemode creative" give "".
      String c = command.trim();
      int sp = c.indexOf(' ');
      if (sp < 0) {
         return "";
      }
      String name = c.substring(0, sp).toLowerCase(Locale.ROOT);
      int colon = name.indexOf(':');
      if (colon >= 0) {
         name = name.substring(colon + 1); // Namensraum-Präfixe wie minecraft:me
      }
      String rest = c.substring(sp + 1).trim();
      if (COMMANDS_WITH_TARGET.contains(name)) {
         int sp2 = rest.indexOf(' ');
         return sp2 < 0 ? "" : rest.substring(sp2 + 1).trim();
      }
      return COMMANDS_TEXT.contains(name) ? rest : "";
   }

   private static void hold(String text, String where, Runnable send) {
      // The entry is added before the request, so the timeout in tick covers a request that never
      // answers.
      Pending p = new Pending(send);
      synchronized (PENDING) {
         PENDING.add(p);
      }
      VexoApi.gameText(text, where, res -> {
         // A missing "checked" counts as true. If it is false, the guard switches off for five
         // minutes, but this message is still sent.
         if (!Http.bool(res, "checked", true)) {
            offUntil = System.currentTimeMillis() + 5 * 60_000;
         }
         release(p, true);
      }, e -> {
         // Blocked, muted and banned messages are not sent; only the first two show a toast.
         if ("text not allowed".equals(e.error)) {
            String word = e.body == null ? "" : Http.str(e.body, "word", "");
            VexoToasts.push(
               VexoToasts.Kind.ERROR,
               "Nachricht blockiert",
               word.isEmpty() ? "Sie enthält ein verbotenes Wort." : "Das Wort „" + word + "“ ist nicht erlaubt."
            );
            release(p, false);
         } else if ("muted".equals(e.error)) {
            VexoToasts.push(VexoToasts.Kind.ERROR, "Chat-Sperre", "Du bist wegen eines verbotenen Wortes kurz gesperrt.");
            release(p, false);
         } else if ("banned".equals(e.error) || "devmode banned".equals(e.error)) {
            release(p, false);
         } else {
            release(p, true); // sonstige Fehler → trotzdem senden
         }
      });
   }

   /** Sorgt dafür, dass jede Nachricht genau einmal gesendet wird (oder bewusst nicht). */
   private static void release(Pending p, boolean send) {
      synchronized (PENDING) {
         // The done flag makes release idempotent when a reply races the timeout, and only the
         // first call acts. A block that arrives after 2.5 s is ignored because the message
         // already went out.
         if (p.done) {
            return;
         }
         p.done = true;
         PENDING.remove(p);
      }
      if (send) {
         // Runs outside the lock, so no lock is held while the resend goes through the send
         // handlers.
         p.send.run();
      }
   }

   private static final class Pending {
      final Runnable send;
      final long at = System.currentTimeMillis();
      boolean done;

      Pending(Runnable send) {
         this.send = send;
      }
   }

   private static void tick(class_310 mc) {
      long now = System.currentTimeMillis();
      // Late entries are collected under the lock and released afterwards, because release takes
      // the same lock and runs the send.
      List<Pending> late = new ArrayList<>();
      synchronized (PENDING) {
         var it = PENDING.iterator();
         while (it.hasNext()) {
            Pending p = it.next();
            if (now - p.at > TIMEOUT_MS) {
               late.add(p);
            }
         }
      }
      for (Pending p : late) {
         release(p, true);
      }
      // -1 means idle, and the decrement that reaches 0 fires the scan exactly once.
      if (signScanIn > 0 && --signScanIn == 0) {
         scanSigns(mc, false);
      }
      if (signScanLate > 0 && --signScanLate == 0) {
         scanSigns(mc, true);
      }
   }

   // --- Minecraft-Schilder -----------------------------------------------------------------

   private static int signScanIn = -1;
   private static int signScanLate = -1;

   /** Text aller 4 Zeilen beider Seiten eines Schildes – null, wenn das Schild nicht (mehr) da ist. */
   private static String signText(class_310 mc, class_2338 pos) {
      // Null when there is no world or when the block entity at pos is not a class_2625.
      if (mc.field_1687 == null || !(mc.field_1687.method_8321(pos) instanceof class_2625 sign)) {
         return null;
      }
      StringBuilder text = new StringBuilder();
      for (int side = 0; side < 2; side++) {
         // Both sides are read, with empty lines skipped and the rest joined by single spaces.
         class_8242 lines = side == 0 ? sign.method_49853() : sign.method_49854();
         for (int i = 0; i < 4; i++) {
            String l = lines.method_49859(i, false).getString().trim();
            if (!l.isEmpty()) {
               text.append(text.length() > 0 ? " " : "").append(l);
            }
         }
      }
      return text.toString();
   }

   /** Beim Öffnen des Schild-Editors merkt sich der Client das anvisierte Schild. */
   private static final Map<Long, String> SIGN_BEFORE = new HashMap<>();

   private static void rememberSigns(class_310 mc) {
      // Cleared on each editor open, so only the latest hit block and its neighbour are tracked.
      SIGN_BEFORE.clear();
      class_239 hit = mc.field_1765;
      if (hit instanceof class_3965 blockHit
         && hit.method_17783() == class_239.class_240.field_1332) {
         // Records the hit block and the block one step along the hit side; a position with no
         // sign stores "", so a sign that appears there later counts as changed.
         for (class_2338 p : new class_2338[]{blockHit.method_17777(), blockHit.method_17777().method_10093(blockHit.method_17780())}) {
            String t = signText(mc, p);
            SIGN_BEFORE.put(p.method_10063(), t == null ? "" : t);
         }
      }
   }

   /** Schaut, ob sich ein gemerktes Schild inzwischen verändert hat – und prüft das Ergebnis. */
   private static void scanSigns(class_310 mc, boolean last) {
      // When inactive, the memory is kept even on the last scan; the next editor open clears it.
      if (!active()) {
         return;
      }
      for (var e : SIGN_BEFORE.entrySet()) {
         String now = signText(mc, class_2338.method_10092(e.getKey()));
         // Skips signs that are gone, blank or unchanged.
         if (now == null || now.isBlank() || now.equals(e.getValue())) {
            continue;
         }
         // Storing the new text stops the late scan from sending the same text again.
         e.setValue(now);
         // Success is ignored, and a blocked word only shows a toast; the sign itself is left as
         // written.
         VexoApi.gameText(now, "sign", res -> {
         }, err -> {
            if ("text not allowed".equals(err.error)) {
               String word = err.body == null ? "" : Http.str(err.body, "word", "");
               VexoToasts.push(
                  VexoToasts.Kind.ERROR,
                  "Schild nicht erlaubt",
                  word.isEmpty() ? "Auf dem Schild steht ein verbotenes Wort." : "Das Wort „" + word + "“ ist nicht erlaubt."
               );
            }
         });
      }
      if (last) {
         SIGN_BEFORE.clear();
      }
   }

}
