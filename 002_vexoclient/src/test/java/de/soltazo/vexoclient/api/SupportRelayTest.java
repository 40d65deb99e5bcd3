/*
 * Fills in the bug report form by clicking and typing at fixed GUI positions, then sends it. The
 * ticket is read back from the relay's state file to check that user names in the attached log's
 * paths were replaced.
 */
package de.soltazo.vexoclient.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.gui.BugReportScreen;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_310;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The support form sending a ticket to the relay's stand-in, at 427x240 GUI pixels: subject field at y 97,
 * description from y 119, SENDEN at y 179.
 */
class SupportRelayTest {
    @TempDir
    static Path game;
    private static RelayRun run;

    @BeforeAll
    static void start() throws Exception {
        run = new RelayRun(game, new JsonObject());
    }

    @AfterAll
    static void stop() {
        run.stop();
    }

    @Test
    void theAttachedLogHasNoUserNameInItsPaths() throws Exception {
        Files.createDirectories(game.resolve("logs"));
        // Two log lines, one with a Unix home path and one with a Windows Users path, each holding
        // a user name segment.
        Files.writeString(game.resolve("logs/latest.log"), "[Render thread/INFO]: Reloading /home/anna/.minecraft/resourcepacks/a.zip\n"
            + "[Render thread/WARN]: Missing C:\\Users\\anna\\AppData\\Roaming\\.minecraft\\options.txt\n");
        class_310 mc = run.mc;
        mc.method_1507(new BugReportScreen(null));
        // Each click is 9 or 10 pixels below the y given in the class comment, so it lands inside
        // the field or button rather than on its edge.
        TestGame.click(mc, 150, 97 + 9);
        TestGame.type(mc, "Pack fehlt");
        TestGame.click(mc, 150, 119 + 10);
        TestGame.type(mc, "Das Paket wird nicht geladen.");
        TestGame.click(mc, 96 + 20, 179 + 9);
        // This toast title is the sign that the relay took the ticket; the state file is read only
        // after it appears.
        run.tickUntil(() -> TestGame.toastTitles().contains("Support-Anfrage gesendet"));

        // The relay started with empty state, so the only ticket is at index 0.
        String log = run.state().getAsJsonArray("tickets").get(0).getAsJsonObject().getAsJsonObject("meta").get("log").getAsString();
        // The name segment after /home/ and after Users\ both become <Benutzer>, and the log's
        // final newline is not kept.
        assertEquals("[Render thread/INFO]: Reloading /home/<Benutzer>/.minecraft/resourcepacks/a.zip\n"
            + "[Render thread/WARN]: Missing C:\\Users\\<Benutzer>\\AppData\\Roaming\\.minecraft\\options.txt", log);
    }
}
