// Stand-in for the Fabric Loader's start of a client: builds the game client, creates every mod's
// "client" entrypoint named in its fabric.mod.json and calls onInitializeClient, then lets the
// game finish starting and fires client-started.
package standin.host;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_310;
import net.minecraft.class_329;

public final class Loader {
    private Loader() {
    }

    /** Starts the client without a window (as tests do) and the mods; returns it with its title screen open. */
    public static class_310 start() {
        return startWithWindow(0, 854, 480);
    }

    /** Starts the client in the given GLFW window and the mods. */
    public static class_310 startWithWindow(long window, int width, int height) {
        class_310 client = new class_310(window, width, height);
        class_329.standinRegisterVanillaElements();
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            // Only client entrypoints run here, whereas Fabric runs the main entrypoints before
            // them.
            for (String name : mod.entrypoints("client")) {
                try {
                    // Fabric also accepts Class::member names, but here each name must be a class
                    // with a no-argument constructor.
                    Object entry = Class.forName(name).getDeclaredConstructor().newInstance();
                    ((ClientModInitializer) entry).onInitializeClient();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not create entrypoint " + name + " of " + mod.getMetadata().getId(), e);
                }
            }
        }
        client.standinStarted();
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
        return client;
    }
}
