// Stand-in for Fabric API (not served): builders for client commands and the dispatcher that the
// registration callback filled on joining a world.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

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

    /** Builds a new dispatcher and lets every mod register into it, as on joining a world. */
    public static CommandDispatcher<FabricClientCommandSource> rebuild() {
        active = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(active, new class_7157());
        return active;
    }

    public static void clear() {
        active = null;
    }
}
