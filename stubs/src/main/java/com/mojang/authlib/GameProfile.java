// Stand-in for Mojang's authlib GameProfile (not served on Maven Central): a player's id and name.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
