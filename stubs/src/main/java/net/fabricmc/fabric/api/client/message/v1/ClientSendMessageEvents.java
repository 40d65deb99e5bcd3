// Stand-in for Fabric API (not served): asked before the client sends a chat message or a
// command; any listener answering false keeps it from being sent.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

public final class ClientSendMessageEvents {
    public static final Event<AllowChat> ALLOW_CHAT = new Event<>(list -> message -> {
        for (AllowChat a : list) if (!a.allowSendChatMessage(message)) return false;
        return true;
    });
    public static final Event<AllowCommand> ALLOW_COMMAND = new Event<>(list -> command -> {
        for (AllowCommand a : list) if (!a.allowSendCommandMessage(command)) return false;
        return true;
    });

    private ClientSendMessageEvents() {
    }

    public interface AllowChat {
        boolean allowSendChatMessage(String message);
    }

    public interface AllowCommand {
        boolean allowSendCommandMessage(String command);
    }
}
