/*
 * Checks two things the relay delivers while the player is in a world, with one RelayRun shared by
 * both tests. The first is a waypoint notice queued in the relay's state from the start. The
 * second is the online link for a schematic saved on disk.
 */
package de.soltazo.vexoclient.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.module.Waypoints;
import de.soltazo.vexoclient.schematic.GalleryOnline;
import de.soltazo.vexoclient.schematic.SchematicIO;

import java.nio.file.Path;

import net.minecraft.class_2246;
import net.minecraft.class_2680;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the relay hands over while the player is in a world: a friend's shared waypoint, a schematic's online page. */
class RelaySharesTest {
    @TempDir
    static Path game;
    private static RelayRun run;

    @BeforeAll
    static void start() throws Exception {
        // Single quotes keep the JSON readable inside Java; replace turns them into double quotes
        // before parsing. The notice carries id 1 and a waypoint named Basis at 100, 64, -20.
        JsonObject state = JsonParser.parseString(("{'notices':[{'id':1,'kind':'waypoint','from_name':'Lena',"
            + "'wp':{'name':'Basis','x':100,'y':64,'z':-20}}]}").replace('\'', '"')).getAsJsonObject();
        run = new RelayRun(game, state);
        run.mc.standinJoinWorld(null);
    }

    @AfterAll
    static void stop() {
        run.stop();
    }

    @Test
    void aWaypointFromAFriendLandsOnTheMapAndTheToastNamesHim() {
        // The notice is only handled while the game ticks, so the test ticks until the waypoint
        // shows up in Waypoints.LIST and only then checks the toast naming the sender.
        run.tickUntil(() -> Waypoints.LIST.stream().anyMatch(w -> w.name.equals("Basis")));
        assertTrue(TestGame.toasts().contains("Wegpunkt von Lena: Basis ist jetzt auf deiner Karte."), TestGame.toasts().toString());
    }

    @Test
    void onlineViewWithoutABrowserSaysOnlyThatTheLinkIsCopied() throws Exception {
        Path file = game.resolve("Haus.schem");
        // A one-block schematic: size 1 by 1 by 1, holding a single block state.
        SchematicIO.saveSponge(file, "Haus", "Spieler", 1, 1, 1, new class_2680[] {class_2246.field_10340.method_9564()});
        // Waits for VexoApi.connected first so view() runs against a live relay; busy() turning
        // false then marks the end of the view's work.
        run.tickUntil(() -> VexoApi.connected);
        GalleryOnline.view(file, "Haus");
        run.tickUntil(() -> !GalleryOnline.busy());
        assertTrue(run.mc.field_1774.method_1460().contains("/gallery/"), "the page link is copied");
        // This machine has no xdg-open: the browser does not open.
        assertTrue(TestGame.toasts().contains("Online ansehen: Browser ging nicht auf - Link ist in der Zwischenablage"));
        assertFalse(TestGame.toasts().stream().anyMatch(t -> t.contains("Im Browser geöffnet")), TestGame.toasts().toString());
    }
}
