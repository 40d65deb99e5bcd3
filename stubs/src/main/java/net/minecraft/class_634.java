package net.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ClientPlayNetworkHandler: the client's side of the connection to the stand-in server. Chat comes
 * back at once as the player's message; commands go to the mods' client commands, else to the
 * server, which runs its vanilla commands (StandinCommands) and knows no others (its command tree
 * holds those and the client commands, which Fabric API adds to it). The player list is the players
 * in the world; on a multiplayer server the players named by the start option standin.others
 * (Alex,Bea) stand near the spawn, and every player has the latency of standin.ping (ms, else 0).
 */
public class class_634 extends class_8673 implements class_2602 {
    private static final Logger LOGGER = LoggerFactory.getLogger("ClientPlayNetworkHandler");

    private final Map<UUID, class_640> playerList = new LinkedHashMap<>();
    private final CommandDispatcher<class_2172> commandDispatcher = new CommandDispatcher<>();
    private final class_637 commandSource;

    public class_634(class_310 client) {
        super(client);
        commandSource = new class_637(client);
        // The game's tree comes from the server with arguments; here each name is a bare literal
        // without children or executor.
        for (String name : StandinCommands.NAMES) commandDispatcher.register(LiteralArgumentBuilder.literal(name));
    }

    /** The other players of the stand-in multiplayer server (-Dstandin.others=Alex,Bea), in a row near the spawn, facing it. */
    void standinSpawnOthers() {
        class_638 world = client.field_1687;
        class_2338 spawn = world.method_43126();
        int i = 0;
        for (String name : System.getProperty("standin.others", "").split(",")) {
            if (name.isBlank()) continue;
            name = name.strip();
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            class_745 other = new class_745(world, new GameProfile(id, name));
            other.method_5808(spawn.method_10263() + 2.5 + 2 * i++, spawn.method_10264(), spawn.method_10260() + 4.5, 180.0F, 0.0F);
            world.method_53875(other);
        }
    }

    /** getPlayerList: an entry for each player in the world, on a multiplayer server with the latency of standin.ping */
    public Collection<class_640> method_2880() {
        Map<UUID, class_640> now = new LinkedHashMap<>();
        if (client.field_1687 != null) {
            for (Object o : client.field_1687.method_18456()) {
                if (!(o instanceof class_1657 p)) continue;
                GameProfile profile = p.method_7334();
                class_640 entry = playerList.get(profile.id());
                if (entry == null) {
                    entry = new class_640(profile);
                    if (!client.method_1542()) entry.standinSetLatency(Integer.getInteger("standin.ping", 0));
                }
                now.put(profile.id(), entry);
            }
        }
        playerList.clear();
        playerList.putAll(now);
        return new ArrayList<>(now.values());
    }

    /** getPlayerListEntry */
    public class_640 method_2871(UUID uuid) {
        // Unlike the game's plain lookup, this rebuilds the list first, so a player no longer in
        // the world gives null.
        method_2880();
        return playerList.get(uuid);
    }

    /** getCommandDispatcher: the server's command tree: its vanilla commands, the mods' client commands added */
    public CommandDispatcher<class_2172> method_2886() { return commandDispatcher; }

    /** getCommandSource */
    public class_637 method_2875() { return commandSource; }

    /** sendChatMessage */
    public void method_45729(String message) {
        // Fabric's MODIFY_CHAT, CHAT and CHAT_CANCELED send events are never fired here; the
        // message stays unchanged and is not signed.
        if (!ClientSendMessageEvents.ALLOW_CHAT.invoker().allowSendChatMessage(message)) return;
        class_320 session = client.method_1548();
        GameProfile sender = new GameProfile(session.method_44717(), session.method_1676());
        class_2561 name = class_2561.method_43470(sender.name());
        class_2561 decorated = class_2561.method_43470("<").method_10852(name).method_27693("> " + message);
        class_2556.class_7602 params = new class_2556.class_7602(name);
        Instant now = Instant.now();
        if (!ClientReceiveMessageEvents.ALLOW_CHAT.invoker().allowReceiveChatMessage(decorated, null, sender, params, now)) return;
        client.field_1705.method_1743().method_44811(decorated, null, null);
        ClientReceiveMessageEvents.CHAT.invoker().onReceiveChatMessage(decorated, null, sender, params, now);
    }

    /** sendChatCommand: a client command runs here; any other goes to the server, which runs its own or doesn't know it */
    public void method_45730(String command) {
        // As with chat, Fabric's MODIFY_COMMAND, COMMAND and COMMAND_CANCELED events are never
        // fired here.
        if (!ClientSendMessageEvents.ALLOW_COMMAND.invoker().allowSendCommandMessage(command)) return;
        CommandDispatcher<FabricClientCommandSource> dispatcher = ClientCommandManager.getActiveDispatcher();
        if (dispatcher != null && dispatcher.knows(command)) {
            try {
                dispatcher.execute(command, commandSource);
            } catch (CommandSyntaxException e) {
                commandSource.sendError(class_2561.method_43470(e.getMessage()));
            } catch (RuntimeException e) {
                LOGGER.error("Error running client command /{}", command, e);
                commandSource.sendError(class_2561.method_43470("Beim Ausführen des Befehls ist ein Fehler aufgetreten"));
            }
            return;
        }
        if (StandinCommands.knows(command)) {
            StandinCommands.run(client, command, this::gameMessage);
            return;
        }
        // Fixed German text, where the game sends translatable keys that follow the client's
        // language.
        gameMessage(class_2561.method_43470("Unbekannter oder unvollständiger Befehl, siehe unten für Fehlermeldung")
                .method_27692(class_124.field_1061));
        gameMessage(class_2561.method_43470(command).method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470("<--[HIER]").method_27692(class_124.field_1061).method_27692(class_124.field_1056)));
    }

    /** A game (system) message from the server. */
    private void gameMessage(class_2561 message) {
        if (!ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(message, false)) return;
        client.field_1705.method_1743().method_1812(message);
        ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(message, false);
    }

    /** onEntityStatus: the world stand-in has already changed the entity; this is where the game's packet arrives */
    @Override
    public void method_11148(class_2663 packet) {
        // The game first switches to the client thread and handles some statuses, like the totem
        // animation, itself; here every status reaches the entity.
        class_1297 entity = client.field_1687 == null ? null : packet.method_11469(client.field_1687);
        if (entity != null) entity.method_5711(packet.method_11470());
    }

    /** onEntityDamage: as onEntityStatus */
    @Override
    public void method_49034(class_8143 packet) {
    }
}
