/*
 * Seeds the relay with a friend who is in game with a fresh position and ping, a pending request
 * from a second player, and a third player known only by name. It also seeds a party of the friend
 * and the local player. The first test, ordered before the rest, checks what the tick loop's sync
 * puts into VexoApi. Tests without @Order run after it and send requests through request(), then
 * check relay state, the relay log and the HUD. All share one RelayRun and so one relay state.
 */
package de.soltazo.vexoclient.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.module.PingMarker;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.class_642;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Friends and party through the relay, as the mod's tick loop and the friends screen use it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VexoApiSocialTest {
    /**
     * Fixed UUIDs let the seed JSON, the party and the assertions refer to the same players.
     */
    private static final String FRIEND = "00000000-0000-0000-0000-00000000f001", ASKER = "00000000-0000-0000-0000-00000000a002",
        STRANGER = "00000000-0000-0000-0000-00000000b003";

    @TempDir
    static Path game;
    private static RelayRun run;

    @BeforeAll
    static void start() throws Exception {
        long now = System.currentTimeMillis() / 1000; // Lena's position and her ping were sent just now
        // Single quotes are swapped for double quotes before parsing. The friend's ping point is
        // 0.5, -60, 8.5, at the same server as her position.
        JsonObject state = JsonParser.parseString(("{'players':{"
            + "'" + FRIEND + "':{'name':'Lena','online':true,'status':'ingame','server':'play.example.net',"
            + "'pos':{'server':'play.example.net','x':0.5,'y':-60,'z':8.5,'dim':'minecraft:overworld','t':" + now
            + ",'ping':[0.5,-60,8.5," + now + "]}},"
            + "'" + ASKER + "':{'name':'Tom'},'" + STRANGER + "':{'name':'Mira'}},"
            + "'friends':{'" + FRIEND + "':1700000000},'incoming':{'" + ASKER + "':1700000100},"
            + "'parties':{'P1':{'id':'P1','leader':'" + FRIEND + "','members':['" + FRIEND + "','" + RelayRun.ME + "']}}}")
            .replace('\'', '"')).getAsJsonObject();
        run = new RelayRun(game, state);
    }

    @AfterAll
    static void stop() {
        run.stop();
    }

    @Test
    @Order(1) // before the requests, whose replies also carry the friends list
    void syncFromTheTickLoopAppliesFriendsPartyAndRequests() throws Exception {
        // Sync runs from the tick loop, so ticking until the friends list fills both triggers the
        // sync and waits for it.
        run.tickUntil(() -> !VexoApi.friends.isEmpty());
        VexoApi.Friend lena = VexoApi.friends.get(0);
        assertEquals("Lena", lena.name);
        assertTrue(lena.ingame());
        assertEquals("play.example.net", lena.server);
        assertEquals(List.of("Tom"), VexoApi.incoming.stream().map(f -> f.name).toList());
        assertNotNull(VexoApi.party);
        assertEquals(FRIEND, VexoApi.party.leader);
        // Members come back as names in the order the party lists them: the friend first, then the
        // local player.
        assertEquals(List.of("Lena", "Spieler"), VexoApi.party.members.stream().map(f -> f.name).toList());
        assertTrue(VexoApi.connected);
        assertTrue(run.log().contains("POST /social/sync"));
        assertEquals(RelayRun.ME, VexoApi.account.uuid);
    }

    @Test
    void friendRequestReachesTheRelay() throws Exception {
        AtomicReference<String> status = new AtomicReference<>();
        request("Mira", status);
        assertEquals("ok", status.get());
        // The relay's state file shows the request landed under outgoing, keyed by the stranger's
        // UUID, although the request only gave a name.
        assertTrue(run.state().getAsJsonObject("outgoing").has(STRANGER));
        assertEquals(List.of("Mira"), VexoApi.outgoing.stream().map(f -> f.name).toList());
        assertTrue(run.log().lines().anyMatch(l -> l.contains("POST /social/request") && l.contains("\"name\":\"Mira\"")));
    }

    @Test
    void refusedRequestsGiveTheGermanMessage() {
        AtomicReference<String> status = new AtomicReference<>();
        request("Niemand", status);
        // Both sentences arrive through the error callback. The second shows that a lower-case
        // spelling of the own name is still recognised as the player.
        assertEquals("Spieler nicht gefunden (er muss den VexoClient einmal gestartet haben).", status.get());
        request("spieler", status);
        assertEquals("Das bist du selbst.", status.get());
    }

    @Test
    void aFriendsPingOnTheSameServerShowsWithItsDistance() {
        PingMarker marker = TestGame.module(PingMarker.class);
        marker.enabled = true;
        // The joined server has the same address as the server stored with the friend's position
        // and ping.
        run.mc.standinJoinWorld(new class_642("Server", "play.example.net", class_642.class_8678.field_45611));
        try {
            // The player is placed at 0.5, -60, 0.5 and the ping is at 0.5, -60, 8.5. Only z
            // differs, so the distance is 8.5 - 0.5 = 8 m, the number the HUD text must show.
            run.mc.field_1724.method_5808(0.5, -60, 0.5, 0, 0);
            run.tickUntil(() -> TestGame.hud(run.mc).has("Lena  ·  8 m"));
        } finally {
            marker.enabled = false;
            run.mc.standinDisconnect();
        }
    }

    /** The call FriendsScreen.addFriend makes; status gets "ok" or the failure text. */
    private static void request(String name, AtomicReference<String> status) {
        // Reset to null so tickUntil waits for this call's reply, not an earlier one.
        status.set(null);
        JsonObject b = new JsonObject();
        b.addProperty("name", name);
        VexoApi.call("social/request", b, res -> status.set("ok"), status::set);
        run.tickUntil(() -> status.get() != null);
    }
}
