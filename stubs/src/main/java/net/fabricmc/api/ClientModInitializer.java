// Stand-in for the Fabric Loader API (not served): the client entrypoint that the loader calls.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
