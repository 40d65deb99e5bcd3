package net.minecraft;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;

/**
 * ClientCommandSource: who runs commands on the client; Fabric API makes it the source of the mods' client commands
 * too, whose answers go to the chat.
 */
public class class_637 implements FabricClientCommandSource {
    private final class_310 client;

    public class_637(class_310 client) {
        this.client = client;
    }

    @Override
    public void sendFeedback(class_2561 message) {
        client.field_1705.method_1743().method_1812(message);
    }

    @Override
    public void sendError(class_2561 message) {
        client.field_1705.method_1743().method_1812(class_2561.method_43473().method_10852(message).method_27692(class_124.field_1061));
    }

    @Override
    public class_310 getClient() {
        return client;
    }
}
