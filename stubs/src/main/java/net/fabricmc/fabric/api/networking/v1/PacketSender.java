// Stand-in for Fabric API (not served): sends custom payloads to the other side; the mod only
// receives one in the join event and sends nothing.
package net.fabricmc.fabric.api.networking.v1;

/**
 * Empty, unlike Fabric API's, which declares payload-sending methods.
 */
public interface PacketSender {
}
