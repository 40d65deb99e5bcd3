/*
 * Registers the client command tree /blockuser, whose subcommands transform, hide, show, reset,
 * list, sounds and reload each call into BlockUser and answer with a chat message to the local
 * player. transform and hide switch the module on and persist the settings before they change a
 * player, while show, reset and reload only change the stored tables. The sounds switches set a
 * module flag and write it to both blockuser.json and the general config.
 */
package de.soltazo.vexoclient.blockuser;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import de.soltazo.vexoclient.config.ConfigManager;
import de.soltazo.vexoclient.module.BlockUserModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_2172;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_640;

/** Client-Befehl /blockuser. */
public final class BlockUserCommands {

	private BlockUserCommands() {
	}

	/**
	 * Suggests names from the current player list plus every stored key, so players who are
	 * offline but still stored can be completed too.
	 */
	private static <S> SuggestionProvider<S> getPlayers() {
		return (c, b) -> {
			List<String> names = new ArrayList<>();
			class_310 mc = class_310.method_1551();
			if (mc.method_1562() != null) {
				for (class_640 i : mc.method_1562().method_2880()) {
					names.add(i.method_2966().name());
				}
			}
			names.addAll(BlockUser.entries().keySet());
			// distinct compares exactly, so a listed "Steve" and the stored key "steve" are both
			// offered.
			return class_2172.method_9264(names.stream().distinct(), b);
		};
	}

	private static <S> SuggestionProvider<S> mobs() {
		// Offers the same mob names that mobId accepts again.
		return (c, b) -> class_2172.method_9265(BlockUser.mobNames(), b);
	}

	private static <S> LiteralArgumentBuilder<S> lit(String name) {
		return LiteralArgumentBuilder.literal(name);
	}

	private static <S, T> RequiredArgumentBuilder<S, T> arg(String name, ArgumentType<T> type) {
		return RequiredArgumentBuilder.argument(name, type);
	}

	/**
	 * The mob argument is a greedy string, so everything after the player name is passed to mobId,
	 * which trims it.
	 */
	public static <S> void register(CommandDispatcher<S> d) {
		d.register(BlockUserCommands.<S>lit("blockuser")
			.executes(c -> help(c))
			.then(BlockUserCommands.<S>lit("transform")
				.then(BlockUserCommands.<S, String>arg("spieler", StringArgumentType.word()).suggests(getPlayers())
					.then(BlockUserCommands.<S, String>arg("mob", StringArgumentType.greedyString()).suggests(mobs())
						.executes(c -> {
							String who = StringArgumentType.getString(c, "spieler");
							// mobId returns null for unknown or unsuitable types, which is
							// reported as a failure without changing anything.
							String mob = BlockUser.mobId(StringArgumentType.getString(c, "mob"));
							if (mob == null) {
								return fail(c, "Unbekannter Mob. Tippe /blockuser transform " + who + " und drücke Tab.");
							}
							// Switches the module on before transforming, otherwise the new entry
							// would have no visible effect.
							enable();
							BlockUser.transform(who, mob);
							return ok(c, who + " ist jetzt bei dir: " + mob.replace("minecraft:", ""));
						}))))
			.then(BlockUserCommands.<S>lit("hide").then(BlockUserCommands.<S, String>arg("spieler", StringArgumentType.word()).suggests(getPlayers()).executes(c -> {
				String who = StringArgumentType.getString(c, "spieler");
				// hide also switches the module on, because hidden returns false while the module
				// is off.
				enable();
				BlockUser.hide(who);
				return ok(c, who + " ist bei dir unsichtbar (/blockuser show " + who + ").");
			})))
			.then(BlockUserCommands.<S>lit("show").then(BlockUserCommands.<S, String>arg("spieler", StringArgumentType.word()).suggests(getPlayers()).executes(c -> {
				String who = StringArgumentType.getString(c, "spieler");
				BlockUser.show(who);
				return ok(c, who + " ist wieder sichtbar.");
			})))
			.then(BlockUserCommands.<S>lit("reset")
				.then(BlockUserCommands.<S>lit("all").executes(c -> {
					// The literal "all" is matched before the player argument, so "reset all"
					// always clears every entry.
					BlockUser.resetAll();
					return ok(c, "Alle Spieler sehen wieder normal aus.");
				}))
				.then(BlockUserCommands.<S, String>arg("spieler", StringArgumentType.word()).suggests(getPlayers()).executes(c -> {
					String who = StringArgumentType.getString(c, "spieler");
					BlockUser.reset(who);
					return ok(c, who + " sieht wieder normal aus, Stimme normal.");
				})))
			.then(BlockUserCommands.<S>lit("list").executes(c -> list(c)))
			.then(BlockUserCommands.<S>lit("sounds")
				.then(BlockUserCommands.<S>lit("on").executes(c -> {
					// Only the flag changes; save writes it to blockuser.json and the general
					// config.
					BlockUser.module().soundsOn = true;
					save();
					return ok(c, "Mob-Geräusche im Sprachchat: an");
				}))
				.then(BlockUserCommands.<S>lit("off").executes(c -> {
					BlockUser.module().soundsOn = false;
					save();
					return ok(c, "Mob-Geräusche im Sprachchat: aus (normale Stimmen)");
				})))
			.then(BlockUserCommands.<S>lit("reload").executes(c -> {
				// Rereads the file, discarding unsaved changes, and reports how many players it
				// now lists.
				BlockUser.scanPacks();
				return ok(c, "blockuser.json neu geladen (" + BlockUser.entries().size() + " Einträge).");
			}))
		);
	}

	/**
	 * Prints a header with the count and one line per stored player, each with a clickable link
	 * that runs "/blockuser reset <name>".
	 */
	private static int list(CommandContext<?> c) {
		Map<String, String> all = BlockUser.entries();
		if (all.isEmpty()) {
			return ok(c, "Niemand verwandelt oder ausgeblendet.");
		}
		say(prefix().method_10852(class_2561.method_43470(all.size() + " Spieler:").method_27692(class_124.field_1068)));
		for (Map.Entry<String, String> e : all.entrySet()) {
			class_5250 line = class_2561.method_43470("  " + e.getKey() + " → " + e.getValue() + "  ")
				.method_27692(class_124.field_1080)
				.method_10852(class_2561.method_43470("[Zurücksetzen]")
					.method_27694(s -> s.method_10977(class_124.field_1076)
						.method_10958(new class_2558.class_10609("/blockuser reset " + e.getKey()))
						.method_10949(new class_2568.class_10613(class_2561.method_43470("Normales Aussehen für " + e.getKey())))));
			say(line);
		}
		return 1;
	}

	private static int help(CommandContext<?> c) {
		say(prefix().method_10852(class_2561.method_43470("/blockuser transform <Spieler> <Mob> · hide · show · reset <Spieler|all> · list · sounds on|off · reload")
			.method_27692(class_124.field_1080)));
		return 1;
	}

	/**
	 * Saves even when the module was already on, so both files are written before the command's
	 * own change.
	 */
	private static void enable() {
		BlockUserModule m = BlockUser.module();
		if (!m.enabled) {
			m.setEnabled(class_310.method_1551(), true);
		}
		save();
	}

	/**
	 * Errors thrown while saving the general config are swallowed so the command still answers.
	 */
	private static void save() {
		BlockUser.save();
		try {
			ConfigManager.save();
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Without a local player (field_1724 is null) the message is dropped.
	 */
	private static void say(class_2561 msg) {
		class_310 mc = class_310.method_1551();
		if (mc.field_1724 != null) {
			mc.field_1724.method_7353(msg, false);
		}
	}

	private static class_5250 prefix() {
		return class_2561.method_43470("[VexoClient] ").method_27692(class_124.field_1076);
	}

	/**
	 * Returns 1 as the command result; fail returns 0.
	 */
	private static int ok(CommandContext<?> c, String text) {
		say(prefix().method_10852(class_2561.method_43470(text).method_27692(class_124.field_1068)));
		return 1;
	}

	private static int fail(CommandContext<?> c, String text) {
		say(class_2561.method_43470("[VexoClient] " + text).method_27692(class_124.field_1061));
		return 0;
	}
}
