// Stand-in for Fabric API (not served): called once the client has started and when it stops.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;

public final class ClientLifecycleEvents {
    public static final Event<ClientStarted> CLIENT_STARTED = new Event<>(list -> client -> {
        for (ClientStarted c : list) c.onClientStarted(client);
    });
    public static final Event<ClientStopping> CLIENT_STOPPING = new Event<>(list -> client -> {
        for (ClientStopping c : list) c.onClientStopping(client);
    });

    private ClientLifecycleEvents() {
    }

    public interface ClientStarted {
        void onClientStarted(class_310 client);
    }

    public interface ClientStopping {
        void onClientStopping(class_310 client);
    }
}
