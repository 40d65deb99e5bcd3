/*
 * Registers a Brigadier /replay command tree: the bare command lists recordings, and play, share,
 * stop and delete act on a recording by name. Play and stop are passed to the client thread with
 * mc.execute, while delete and share start on the thread that runs the command. Share reads the
 * gzip-compressed JSON recording from ReplayModule.dir(), wraps it with a display name and posts
 * it through VexoApi. On success it copies the returned link and prints it as a clickable chat
 * line. The list view gives each entry buttons that run or insert the matching subcommand, so the
 * list and the subcommands depend on the same name format.
 */
package de.soltazo.vexoclient.module;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import de.soltazo.vexoclient.api.VexoApi;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.GZIPInputStream;

import net.minecraft.class_124;
import net.minecraft.class_2172;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_310;
import net.minecraft.class_5250;

/**
 * /replay - Aufnahmen auflisten, abspielen, stoppen, hochladen oder löschen.
 */
public final class ReplayCommands {
  private ReplayCommands() {
  }

  private static <S> LiteralArgumentBuilder<S> lit(String name) {
    return LiteralArgumentBuilder.literal(name);
  }

  private static <S> RequiredArgumentBuilder<S, String> nameArg() {
    // A greedy string takes the whole rest of the input, so names with spaces work, but this
    // argument must stay last in every branch.
    return RequiredArgumentBuilder
        .<S, String>argument("name", StringArgumentType.greedyString())
        .suggests(names());
  }

  private static <S> SuggestionProvider<S> names() {
    // Suggestions are built fresh from ReplayModule.list() on each request, so newly recorded or
    // deleted replays show up without re-registering.
    return (c, b) -> class_2172.method_9265(ReplayModule.list(), b);
  }

  public static <S> void register(CommandDispatcher<S> d) {
    d.register(ReplayCommands.<S>lit("replay")
        .executes(c -> list())
        .then(ReplayCommands.<S>lit("play")
            .then(ReplayCommands.<S>nameArg().executes(c -> {
              var mc = class_310.method_1551();
              String name = StringArgumentType.getString(c, "name");
              mc.execute(() -> {
                // play returns an error text, with an empty string meaning success; the same text
                // goes to say(), and a non-empty text also sets the error flag.
                String err = ReplayModule.get().play(mc, name);
                ReplayModule.say(mc, err.isEmpty()
                    ? "Spiele " + name + " ab  \u00B7  K Pause \u00B7 J/L \u00B15s \u00B7 ,/. Tempo \u00B7 R\u00FCcktaste Ende"
                    : err, !err.isEmpty());
              });
              // The command returns 1 at once, before playback has even been tried on the client
              // thread, so the result never reflects a failed play.
              return 1;
            })))
        .then(ReplayCommands.<S>lit("share")
            .then(ReplayCommands.<S>nameArg().executes(c -> {
              share(StringArgumentType.getString(c, "name"));
              return 1;
            })))
        .then(ReplayCommands.<S>lit("stop").executes(c -> {
          var mc = class_310.method_1551();
          mc.execute(() -> ReplayModule.get().stop(mc));
          return 1;
        }))
        .then(ReplayCommands.<S>lit("delete")
            .then(ReplayCommands.<S>nameArg().executes(c -> {
              String name = StringArgumentType.getString(c, "name");
              // Unlike play and stop, delete runs directly on the command's thread, and its
              // boolean result only picks between the two messages.
              ReplayModule.say(class_310.method_1551(),
                  ReplayModule.delete(name) ? "Gelöscht: " + name : "Nicht gefunden: " + name, false);
              return 1;
            }))));
  }

  /** Lädt eine lokale Aufzeichnung hoch und legt den Link in die Zwischenablage. */
  private static void share(String name) {
    var mc = class_310.method_1551();
    JsonObject data;
    // Slashes and backslashes are removed before ".vxreplay" is appended, so "a/b" resolves to
    // "ab.vxreplay" inside the replay directory.
    try (Reader r = new InputStreamReader(new GZIPInputStream(
        Files.newInputStream(ReplayModule.dir().resolve(name.replaceAll("[/\\\\]", "") + ".vxreplay"))),
        StandardCharsets.UTF_8)) {
      data = JsonParser.parseReader(r).getAsJsonObject();
    } catch (Exception e) {
      ReplayModule.say(mc, "Replay nicht gefunden: " + name, true);
      return;
    }
    JsonObject body = new JsonObject();
    // A leading date-time stamp in the form digits-digits-digits_digits-digits-digits_ is cut off
    // and underscores become spaces, so "kill_3" is sent as "kill 3".
    body.addProperty("name", name.replaceFirst("^\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}_", "").replace('_', ' '));
    body.add("data", data);
    ReplayModule.say(mc, "Lade Replay hoch ...", false);
    VexoApi.call("social/replay/upload", body, res -> {
      // If the response has no "url" field, the link is just the relay base address.
      String url = VexoApi.relay() + (res.has("url") ? res.get("url").getAsString() : "");
      mc.field_1774.method_1455(url);
      // Link zusätzlich klickbar in den Chat schreiben.
      class_5250 line = class_2561.method_43470("[VexoClient] ")
          .method_27692(class_124.field_1076)
          .method_10852(class_2561.method_43470("Replay geteilt: ")
              .method_27692(class_124.field_1068))
          .method_10852(class_2561.method_43470(url).method_27694(s -> s
              .method_10977(class_124.field_1075).method_30938(true)
              .method_10958(new class_2558.class_10608(URI.create(url)))
              .method_10949(new class_2568.class_10613(
                  class_2561.method_43470("Im Browser in 3D ansehen")))))
          .method_10852(class_2561.method_43470("  (Link kopiert)")
              .method_27692(class_124.field_1080));
      // The link is still copied when no player exists, but the chat line is only printed while in
      // a world.
      if (mc.field_1724 != null) {
        mc.field_1724.method_7353(line, false);
      }
    }, err -> ReplayModule.say(mc, "Teilen fehlgeschlagen: " + err, true));
  }

  /** /replay ohne Argument - die vorhandenen Aufzeichnungen als klickbare Liste im Chat. */
  private static int list() {
    var mc = class_310.method_1551();
    List<String> all = ReplayModule.list();
    if (all.isEmpty()) {
      ReplayModule.say(mc, "Noch keine Replays. F9 = Aufnahme, Kill-Replays entstehen automatisch.", false);
      return 1;
    }
    ReplayModule.say(mc, "Replays (neueste zuerst):", false);
    // At most 12 entries are printed; their order comes from ReplayModule.list().
    for (int i = 0; i < Math.min(12, all.size()); i++) {
      String n = all.get(i);
      // Play and Share use one click action class and run their command at once, while Delete uses
      // another whose hover text says it inserts the command, so deleting takes a second step by
      // the user.
      class_5250 line = class_2561.method_43470(" \u2022 " + n + "  ")
          .method_27692(class_124.field_1080)
          .method_10852(class_2561.method_43470("[Abspielen]").method_27694(s -> s
              .method_10977(class_124.field_1060)
              .method_10958(new class_2558.class_10609("/replay play " + n))
              .method_10949(new class_2568.class_10613(
                  class_2561.method_43470("Im Spiel abspielen")))))
          .method_10852(class_2561.method_43470(" "))
          .method_10852(class_2561.method_43470("[Teilen]").method_27694(s -> s
              .method_10977(class_124.field_1075)
              .method_10958(new class_2558.class_10609("/replay share " + n))
              .method_10949(new class_2568.class_10613(
                  class_2561.method_43470("Hochladen und Link für die Webseite bekommen")))))
          .method_10852(class_2561.method_43470(" "))
          .method_10852(class_2561.method_43470("[Löschen]").method_27694(s -> s
              .method_10977(class_124.field_1061)
              .method_10958(new class_2558.class_10610("/replay delete " + n))
              .method_10949(new class_2568.class_10613(
                  class_2561.method_43470("Befehl zum Löschen einfügen")))));
      if (mc.field_1724 != null) {
        mc.field_1724.method_7353(line, false);
      }
    }
    // Returns 1 whether or not any lines could be printed.
    return 1;
  }
}
