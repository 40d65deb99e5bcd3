/*
 * Checks how the mod follows a launcher's update report through vexoclient/live_update.json, what
 * it shows for each state, and how it answers a ready update by writing live_update_cmd.json and
 * stopping the game. The launcher helper writes the report, moves its modification time forward
 * and ticks the client once, so each test is a series of reported states. Both tests share one
 * client started in the class temp directory, so toasts from one test can still be present in the
 * other.
 */
package de.soltazo.vexoclient.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soltazo.vexoclient.TestGame;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import net.minecraft.class_310;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The launcher's update prompt, talked through vexoclient/live_update.json and live_update_cmd.json. */
class LiveUpdateTest {

    @TempDir
    static Path game;
    private static class_310 mc;
    /**
     * Starts at the current time and rises by 1000 ms on every write, so each report carries a
     * later modification time than the report before it.
     */
    private static long stamp = System.currentTimeMillis();

    @BeforeAll
    static void start() {
        mc = TestGame.start(game);
    }

    @AfterAll
    static void clear() {
        TestGame.stop(mc);
    }

    /** The launcher reports a state; the mod reads the file at most once a second. */
    private static void launcher(String id, String state, long t) throws Exception {
        Path f = game.resolve("vexoclient/live_update.json");
        Files.createDirectories(f.getParent());
        Files.writeString(f, "{\"id\":\"" + id + "\",\"state\":\"" + state + "\",\"version\":\"2.0\",\"t\":" + t + "}");
        // The modification time comes from stamp and not from the clock, so two writes close
        // together still differ by a full second.
        Files.setLastModifiedTime(f, FileTime.fromMillis(stamp += 1000));
        // Waits 1100 ms, a little over the one-second read limit, so the tick that follows reads
        // the new content.
        Thread.sleep(1100);
        mc.standinTick();
    }

    @Test
    void readyUpdateRestartsAfterTheCountdownAndTellsTheLauncher() throws Exception {
        launcher("u1", "available", System.currentTimeMillis());
        assertTrue(TestGame.toast("Update verfügbar"));
        launcher("u1", "ready", System.currentTimeMillis());
        // Polls up to 60 times at 100 ms, about 6 s in all, for the restart command the countdown
        // should write; the loop ends as soon as the file exists.
        for (int i = 0; i < 60 && !Files.exists(game.resolve("vexoclient/live_update_cmd.json")); i++) {
            Thread.sleep(100);
            mc.standinTick();
        }
        JsonObject cmd = JsonParser.parseString(Files.readString(game.resolve("vexoclient/live_update_cmd.json"))).getAsJsonObject();
        assertEquals("u1", cmd.get("id").getAsString());
        assertEquals("restart", cmd.get("action").getAsString());
        // An empty server value is expected for a plain restart.
        assertEquals("", cmd.get("server").getAsString());
        // 31 more ticks are enough for the client to stop after it writes the command.
        for (int i = 0; i < 31; i++) mc.standinTick();
        assertFalse(mc.standinRunning(), "the game stops a few ticks later");
    }

    @Test
    void failedOrStaleUpdateIsShownOnceOrNotAtAll() throws Exception {
        launcher("u0", "failed", System.currentTimeMillis());
        assertTrue(TestGame.toast("Update fehlgeschlagen"));
        // Earlier toasts are cleared so the assertFalse below cannot pick up an "Update verfügbar"
        // toast left by the other test.
        TestGame.clearToasts();
        // The report is dated 7 × 3 600 000 = 25 200 000 ms back, one hour beyond the six-hour
        // limit.
        launcher("alt", "available", System.currentTimeMillis() - 7 * 3_600_000L);
        assertFalse(TestGame.toast("Update verfügbar"), "a report older than six hours is ignored");
    }
}
