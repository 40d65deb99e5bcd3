package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

/** ClientPlayerEntity: the local player; the host ticks it, its input comes from the movement keys. */
public class class_746 extends class_742 {
    /** input */
    public class_744 field_3913;

    private final class_310 client;

    /** the signed-in player, placed at the world's spawn and added to it */
    public class_746(class_310 client, class_638 world) {
        super(world, profile(client));
        this.client = client;
        field_3913 = client == null || client.field_1690 == null ? new class_744() : new class_743(client.field_1690);
        class_2338 spawn = world.method_43126();
        method_5808(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5, 0.0F, 0.0F);
        // The player adds itself to the world here, where in the game the network handler adds the
        // new player when the world is joined.
        world.method_8649(this);
    }

    private static GameProfile profile(class_310 client) {
        class_320 s = client == null ? null : client.method_1548();
        String name = s == null || s.method_1676() == null ? "Spieler" : s.method_1676();
        UUID id = s == null || s.method_44717() == null ? UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()) : s.method_44717();
        return new GameProfile(id, name);
    }

    /** tickMovement: reads the input, then walks, jumps, sneaks and sprints by it */
    @Override
    public void method_6007() {
        field_3913.method_3129();
        class_10185 in = field_3913.field_54155;
        method_5660(in.comp_3164());
        method_18380(in.comp_3164() ? class_4050.field_18081 : class_4050.field_18076);
        if (in.comp_3165() && in.comp_3159() && !in.comp_3164() && method_7344().method_7586() > 6) method_5728(true);
        else if (!in.comp_3159() || field_5976) method_5728(false);
        class_241 m = field_3913.field_55868;
        float f = in.comp_3164() ? 0.3F : 1.0F;
        standinMovementInput = new class_241(m.field_1343 * f * 0.98F, m.field_1342 * f * 0.98F);
        // a fresh jump in the air with an elytra on starts gliding
        if (in.comp_3163() && !field_6282 && !method_31549().field_7479) standinStartGliding();
        field_6282 = in.comp_3163();
        super.method_6007();
    }

    /** isSpectator: in the spectator game mode */
    @Override
    public boolean method_7325() {
        return client != null && client.field_1761 != null && client.field_1761.method_2920() == class_1934.field_9219;
    }

    /**
     * What the crosshair is on, as the game works it out each frame: the block within the block reach, or a nearer
     * entity within the entity reach (the host sets the client's crosshairTarget from it).
     */
    public class_239 standinCrosshairTarget(float delta) {
        class_239 block = method_5745(method_55754(), delta, false);
        class_243 eye = method_5836(delta), look = method_5828(delta);
        double reach = method_55755();
        double best = block.method_17783() == class_239.class_240.field_1333 ? reach * reach : Math.min(reach * reach, eye.method_1025(block.method_17784()));
        class_243 end = eye.method_1019(look.method_1021(reach));
        class_3966 hit = null;
        for (class_1297 e : world.method_8335(this, method_5829().method_18804(look.method_1021(reach)).method_1014(1.0))) {
            if (e instanceof class_1542 || e.method_7325()) continue;
            java.util.Optional<class_243> at = e.method_5829().method_1014(0.3).method_992(eye, end);
            if (at.isPresent() && eye.method_1025(at.get()) < best) {
                best = eye.method_1025(at.get());
                hit = new class_3966(e, at.get());
            }
        }
        return hit != null ? hit : block;
    }

    /** dropSelectedItem: one item, or the whole stack, of the selected hotbar slot */
    public boolean method_7290(boolean entireStack) {
        class_1661 inv = method_31548();
        class_1799 held = inv.method_7391();
        if (held.method_7960()) return false;
        class_1799 out = entireStack ? inv.method_5441(inv.method_67532()) : inv.method_5434(inv.method_67532(), 1);
        method_7328(out, true);
        return true;
    }

    /** closeHandledScreen: and the screen closes */
    @Override
    public void method_7346() {
        super.method_7346();
        if (client != null) client.method_1507(null);
    }

    /** sendMessage: into the chat, or above the hotbar */
    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        if (client == null || client.field_1705 == null) return;
        if (overlay) client.field_1705.method_1758(message, false);
        else client.field_1705.method_1743().method_1812(message);
    }

    /** requestRespawn: a dead player stands up again at the spawn as a new player: full health and food, no effects, level 0 */
    public void method_7331() {
        // The same entity is reset on the spot here, while the game's requestRespawn only asks the
        // server, which then sends a new player.
        if (!method_29504()) return;
        method_6033(method_6063());
        method_7344().method_7580(20);
        method_6012();
        field_7520 = 0;
        field_6213 = field_6235 = 0;
        class_2338 spawn = ((class_638) world).method_43126();
        method_5808(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5, method_36454(), 0.0F);
        method_18800(0, 0, 0);
    }
}
