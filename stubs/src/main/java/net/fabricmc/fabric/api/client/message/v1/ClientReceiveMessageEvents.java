// Stand-in for Fabric API (not served): asked whether a received chat or game message is shown,
// then told that it was.
package net.fabricmc.fabric.api.client.message.v1;

import com.mojang.authlib.GameProfile;

import java.time.Instant;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_7471;

/**
 * Fabric API's class also has MODIFY_GAME, CHAT_CANCELED and GAME_CANCELED; this stub offers only
 * the allow and notify events.
 */
public final class ClientReceiveMessageEvents {
    public static final Event<AllowChat> ALLOW_CHAT = new Event<>(list -> (message, signed, sender, params, time) -> {
        for (AllowChat a : list) if (!a.allowReceiveChatMessage(message, signed, sender, params, time)) return false;
        return true;
    });
    public static final Event<AllowGame> ALLOW_GAME = new Event<>(list -> (message, overlay) -> {
        for (AllowGame a : list) if (!a.allowReceiveGameMessage(message, overlay)) return false;
        return true;
    });
    public static final Event<Chat> CHAT = new Event<>(list -> (message, signed, sender, params, time) -> {
        for (Chat c : list) c.onReceiveChatMessage(message, signed, sender, params, time);
    });
    public static final Event<Game> GAME = new Event<>(list -> (message, overlay) -> {
        for (Game g : list) g.onReceiveGameMessage(message, overlay);
    });

    private ClientReceiveMessageEvents() {
    }

    public interface AllowChat {
        boolean allowReceiveChatMessage(class_2561 message, class_7471 signed, GameProfile sender,
                class_2556.class_7602 params, Instant receptionTimestamp);
    }

    public interface AllowGame {
        boolean allowReceiveGameMessage(class_2561 message, boolean overlay);
    }

    public interface Chat {
        void onReceiveChatMessage(class_2561 message, class_7471 signed, GameProfile sender,
                class_2556.class_7602 params, Instant receptionTimestamp);
    }

    public interface Game {
        void onReceiveGameMessage(class_2561 message, boolean overlay);
    }
}
