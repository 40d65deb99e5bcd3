/*
 * Exercises the Twitch integration with no network. start writes an older sign-in into the mod's
 * own file and a newer one into the session file of a temp game folder, then joins a test game
 * that clear stops. The tests check which sign-in wins and run /twitch lines through the client's
 * command path, covering the module switch, alerts, channel checks and that nothing reaches the
 * server. They also cover the IRC line parser, badge letters and name colours.
 */
package de.soltazo.vexoclient.twitch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.module.ModuleManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.class_310;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Twitch without Twitch: the /twitch chat commands, the stored sign-in and the IRC line reader. */
class TwitchOfflineTest {

    @TempDir
    static Path game;
    private static class_310 mc;

    @BeforeAll
    static void start() throws IOException {
        Files.createDirectories(game.resolve("config"));
        // The mod's own file is older than the launcher's sign-in in the session file.
        Files.writeString(game.resolve("config/vexoclient_twitch.json"),
                "{\"access\":\"alt\",\"login\":\"frueher\",\"updated\":1000}");
        Files.writeString(game.resolve("config/vexoclient-session.json"),
                "{\"twitch\":{\"access\":\"neu\",\"login\":\"streamer\",\"name\":\"Streamer\",\"updated\":2000,"
                        + "\"scopes\":[\"chat:read\"]}}");
        mc = TestGame.join(game);
    }

    @AfterAll
    static void clear() {
        TestGame.stop(mc);
    }

    @Test
    void newerSignInOfTheLauncherWins() {
        // This passes only because the session file's updated 2000 beats the mod file's 1000,
        // giving login streamer instead of frueher.
        assertTrue(Twitch.loggedIn());
        assertEquals("Streamer", Twitch.displayName());
        assertEquals("streamer", Twitch.login());
    }

    @Test
    void twitchCommandStaysInTheClientAndSwitchesTheModuleOn() {
        // All tests share one game and Twitch's static state, so each sets the module flag itself
        // before relying on it.
        ModuleManager.TWITCH.enabled = false;
        int chatBefore = TestGame.chat(mc).size();
        // Sends the line as a chat command; "twitch test" switches the module on and queues a
        // sample follow alert that pollAlert hands back.
        mc.method_1562().method_45730("twitch test");
        assertTrue(ModuleManager.TWITCH.enabled);
        TwitchAlert alert = Twitch.pollAlert();
        assertEquals(TwitchAlert.Type.FOLLOW, alert.type());
        assertEquals("VexoFan folgt jetzt!", alert.title());
        assertEquals(chatBefore, TestGame.chat(mc).size(), "nothing went to the server");
    }

    @Test
    void statusNeedsNoModuleAndChannelNamesAreChecked() {
        ModuleManager.TWITCH.enabled = false;
        mc.method_1562().method_45730("twitch status");
        assertFalse(ModuleManager.TWITCH.enabled, "status leaves the module off");
        // A channel URL is cut to its last path part and lower-cased, so .../Vexo_TV gives
        // vexo_tv.
        mc.method_1562().method_45730("twitch join https://www.twitch.tv/Vexo_TV");
        assertEquals("vexo_tv", Twitch.watchChannel);
        // kein-kanal! is refused, so watchChannel keeps its old value and an error line goes to
        // the Twitch chat log.
        mc.method_1562().method_45730("twitch join kein-kanal!");
        assertEquals("vexo_tv", Twitch.watchChannel);
        assertTrue(Twitch.chat(2).stream().anyMatch(l -> l.text().equals("Ungültiger Kanalname.")));
        // With no open chat connection, the text must not show up among the last five chat lines.
        mc.method_1562().method_45730("tw hallo");
        assertTrue(Twitch.chat(5).stream().noneMatch(l -> l.text().equals("hallo")), "without a chat nothing is sent");
    }

    @Test
    void ircLineIsSplitIntoTagsSenderCommandAndText() {
        // In IRC tags \s stands for a space, so display-name becomes "Vexo Fan", and color= gives
        // an empty string. The text after " :" past the target is kept whole, inner " : "
        // included.
        TwitchChat.Msg m = TwitchChat.parse("@badges=moderator/1,subscriber/12;display-name=Vexo\\sFan;color= :vexofan!vexofan@x.tmi.twitch.tv"
                + " PRIVMSG #kanal :Hallo : Welt");
        assertEquals("vexofan", m.nick());
        assertEquals("PRIVMSG", m.command());
        assertEquals("#kanal", m.target());
        assertEquals("Hallo : Welt", m.trailing());
        assertEquals(Map.of("badges", "moderator/1,subscriber/12", "display-name", "Vexo Fan", "color", ""), m.tags());
        // Badges are reduced to letters in tag order, so moderator/1,subscriber/12 gives MS.
        assertEquals("MS", TwitchChat.badges(m.tags().get("badges")));
        // A line with only tags and no sender or command gives null instead of a message.
        assertNull(TwitchChat.parse("@nur-tags"));
    }

    @Test
    void tooDarkNameColoursAreLightened() {
        assertEquals(0xFFFFFF00, TwitchChat.color("#FFFF00", "a"));
        // Black is lightened to 0x7F grey in each channel with full alpha, while the yellow above
        // passes unchanged.
        assertEquals(0xFF7F7F7F, TwitchChat.color("#000000", "a"));
        assertNotEquals(0, TwitchChat.color("kaputt", "a") & 0xFFFFFF, "a palette colour for broken values");
    }
}
