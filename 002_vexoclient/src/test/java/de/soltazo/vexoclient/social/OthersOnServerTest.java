/*
 * Seeds a relay run with one player entry (role, equipped cape, emote) keyed by Alex's id. The
 * standin.others property then puts a player named Alex into the joined world. The test ticks
 * until the client marks Alex as a Vexo user with a remote emote, then checks the cape, the
 * logo-prefixed name and the emote number. The run and the property are shared by the class, so
 * stop clears the property and later tests don't inherit it.
 */
package de.soltazo.vexoclient.social;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.api.RelayRun;
import de.soltazo.vexoclient.cosmetics.CosmeticsManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_642;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Other players on a server (the stand-in's start option standin.others): what the relay says about them shows on them. */
class OthersOnServerTest {
    /**
     * A name-based UUID made from "OfflinePlayer:" plus the name, the id an offline-mode server
     * gives that player. The state keys, the world lookup and every manager call must use this
     * same value.
     */
    private static final UUID ALEX = UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes(StandardCharsets.UTF_8));

    @TempDir
    static Path game;
    private static RelayRun run;

    @BeforeAll
    static void start() throws Exception {
        JsonObject state = JsonParser.parseString(("{'players':{'" + ALEX + "':{'name':'Alex','role':'builder',"
                + "'equipped':{'cape':'cape_vexo'},'emote':{'e':3,'speed':1}}}}").replace('\'', '"'))
                .getAsJsonObject();
        run = new RelayRun(game, state);
        System.setProperty("standin.others", "Alex");
        run.mc.standinJoinWorld(new class_642("Server", "play.example", class_642.class_8678.field_45611));
    }

    @AfterAll
    static void stop() {
        System.clearProperty("standin.others");
        run.stop();
    }

    @Test
    void aVexoPlayerNearbyShowsBadgeCosmeticsAndEmote() {
        class_1657 alex = run.mc.field_1687.method_18470(ALEX);
        assertNotNull(alex, "Alex stands near the spawn");
        // Relay data arrives over ticks, so the test waits for both the Vexo-user flag and the
        // emote rather than asserting at once.
        run.tickUntil(() -> CosmeticsManager.isVexoUser(ALEX) && RemoteEmotes.get(ALEX) != null);
        assertEquals("cape_vexo", CosmeticsManager.get(ALEX).equipped().get("cape"));
        String name = VexoUsers.decorate(alex.method_5477(), ALEX).getString();
        assertTrue(name.startsWith(VexoUsers.LOGO) && name.endsWith("Alex"), name);
        assertEquals(3, RemoteEmotes.get(ALEX).emote());
    }
}
