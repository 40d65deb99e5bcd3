// Stand-in for Fabric API (not served): builders for client commands and the dispatcher that the
// registration callback filled on joining a world.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.tree.CommandNode;

import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_7157;

public final class ClientCommandManager {
    private static CommandDispatcher<FabricClientCommandSource> active;

    private ClientCommandManager() {
    }

    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<FabricClientCommandSource, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** The dispatcher of the current world, or null outside a world. */
    public static CommandDispatcher<FabricClientCommandSource> getActiveDispatcher() {
        return active;
    }

    /**
     * Builds a new dispatcher and lets every mod register into it, as on joining a world; then adds its commands to
     * the server's command tree of the connection, where the chat screen finds them for its suggestions.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static CommandDispatcher<FabricClientCommandSource> rebuild() {
        active = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(active, new class_7157());
        class_634 connection = class_310.method_1551().method_1562();
        if (connection != null) {
            for (CommandNode<FabricClientCommandSource> node : active.getRoot().getChildren()) {
                connection.method_2886().getRoot().addChild((CommandNode) node);
            }
        }
        return active;
    }

    public static void clear() {
        active = null;
    }
}
