package de.soltazo.vexoclient.social;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.module.Mixed;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2625;
import net.minecraft.class_2940;
import net.minecraft.class_310;
import net.minecraft.class_410;
import net.minecraft.class_745;
import net.minecraft.class_8791;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The social parts that need no relay: streamer aliases, chat censoring, launcher notices, party warp, lyrics, now playing. */
class OfflineSocialTest {

    @TempDir
    static Path game;
    private static class_310 mc;

    @BeforeAll
    static void start() {
        mc = TestGame.join(game);
    }

    @AfterAll
    static void clear() {
        TestGame.stop(mc);
        VexoApi.account = null;
    }

    @Test
    void streamerModeGivesOtherPlayersAStableAliasForCreatorsOnly() throws Exception {
        Files.writeString(game.resolve("config/vexoclient_streamer.json"), "{\"hide_names\":true}");
        UUID other = UUID.fromString("00000000-0000-0000-0000-000000002a10");
        class_2561 name = class_2561.method_43470("Alex");
        // EntityMixin passes every player's display name through hide().
        assertSame(name, StreamerMode.hide(name, other), "only a creator's account may hide names");

        VexoApi.Account creator = new VexoApi.Account();
        creator.creatorCode = "VEXO";
        creator.creatorStatus = "active";
        VexoApi.account = creator;
        assertEquals("Spieler-" + String.format("%04d", Math.abs(other.hashCode() % 10000)), StreamerMode.hide(name, other).getString());
        assertEquals(StreamerMode.hide(name, other).getString(), StreamerMode.alias(other));
        assertSame(name, StreamerMode.hide(name, mc.field_1724.method_5667()), "the own name stays");
        VexoApi.account = null;
    }

    @Test
    @SuppressWarnings("unchecked")
    void ownOptionsCarryTheMarkerAndMarkedPlayersAreRecognised() throws ReflectiveOperationException {
        // GameOptionsMixin replaces the synced client options with mark(...).
        var marked = (class_8791) VexoUsers.mark(mc.field_1690.method_53842());
        assertEquals(0xFF, marked.playerModelParts());
        assertSame(marked, VexoUsers.mark(marked), "never marked twice");

        var alex = new class_745(mc.field_1687, new GameProfile(UUID.randomUUID(), "Alex"));
        mc.field_1687.method_53875(alex);
        // What the server passes on from Alex's own marked options: his skin-parts byte.
        var parts = class_1657.class.getDeclaredField("field_7518");
        parts.setAccessible(true);
        alex.method_5841().method_12778((class_2940<Byte>) parts.get(null), (byte) 0xFF);
        for (int i = 0; i < 20; i++) mc.standinTick();
        assertTrue(VexoUsers.isVexo(alex.method_5667()));
    }

    @Test
    void censorStarsListedWordsAlsoInLeetspeak() {
        Censor.enabled = true;
        Censor.everyone = true;
        Censor.setWords(List.of("mist"));
        assertEquals("So ein ****!", Censor.censor("So ein M1$t!"));
        assertEquals("**** und *******", Censor.censor("mist und m-i-s-t"));
        assertNull(Censor.censor("Kompostmist riecht"), "not starting inside a word");
        assertNull(Censor.censor("alles gut"));
    }

    @Test
    void aForbiddenWordTypedOnASignIsCensoredInWhatTheSignGetsOnClosing() {
        Censor.enabled = true;
        Censor.everyone = true;
        Censor.setWords(List.of("mist"));
        // The server opens the editor for the sign just placed.
        class_2625 sign = new class_2625(new class_2338(2, -60, 2), class_2246.field_10124.method_9564());
        mc.method_1507(new Mixed.SignEdit(sign));
        TestGame.type(mc, "so ein mist");
        TestGame.frame(mc);
        mc.method_1507(null);
        assertEquals("so ein ****", sign.method_49853().method_49859(0, false).getString());
    }

    @Test
    void censorOnlyWhileStreamerModeHidesNamesWhenNotForEveryone() {
        Censor.setWords(List.of("mist"));
        Censor.everyone = false;
        assertNull(Censor.censor("mist"));
        Censor.everyone = true;
        Censor.enabled = false;
        assertNull(Censor.censor("mist"));
        Censor.enabled = true;
    }

    @Test
    void launcherMessageIsShownOnceAsToast() throws Exception {
        Path f = game.resolve("vexoclient/launcher_notice.json");
        Files.createDirectories(f.getParent());
        Files.writeString(f, "{\"id\":" + System.currentTimeMillis() + ",\"title\":\"Neu\\u0007\",\"text\":\"Version 2 ist da\"}");
        for (int i = 0; i < 100; i++) mc.standinTick();
        assertTrue(TestGame.toasts().contains("Neu: Version 2 ist da"));

        TestGame.clearToasts();
        Files.setLastModifiedTime(f, FileTime.fromMillis(System.currentTimeMillis() + 5000));
        for (int i = 0; i < 100; i++) mc.standinTick();
        assertFalse(TestGame.toast("Neu"), "the same message is not shown again");
    }

    @Test
    void partyWarpAsksThenJoinsTheServer() {
        PartyWarp.offer("party.example", "Alex");
        mc.standinTick();
        class_410 ask = assertInstanceOf(class_410.class, mc.field_1755);
        assertEquals("Alex holt die Party auf party.example", ask.method_25440().getString());
        TestGame.click(ask, "Ja");
        assertEquals("party.example", mc.method_1558().field_3761);

        PartyWarp.offer("PARTY.example", "Alex");
        mc.standinTick();
        assertNull(mc.field_1755, "no question for the server one is on");
        mc.standinJoinWorld(null);
    }

    @Test
    void joinRefusesAnInvalidAddress() {
        JoinServer.join(mc, "kein server:abc");
        assertTrue(TestGame.toasts().contains("Beitreten nicht möglich: Ungültige Server-Adresse: kein server:abc"));
        assertNull(mc.method_1558());
    }

    @Test
    void lyricsAreParsedWithSeveralStampsAndWordTimes() {
        List<Lyrics.Line> lines = Lyrics.parse("[ar:Band]\n[00:05.5][01:00.25]Hallo Welt\n[00:01.123]<00:01.2>Ein <00:01.9>neuer Tag\nohne Zeit");
        assertEquals(List.of(1123L, 5500L, 60250L), lines.stream().map(Lyrics.Line::at).toList());
        assertEquals("Ein neuer Tag", lines.get(0).text());
        assertArrayEquals(new long[] {1200, 1900, 1900}, lines.get(0).words());
        assertEquals(-1, Lyrics.index(lines, 1000));
        assertEquals(1, Lyrics.index(lines, 6000));
        assertEquals(2, Lyrics.index(lines, 99_000));
    }

    @Test
    void songOffsetIsKeptPerSongWithinTenSeconds() throws Exception {
        Lyrics.setSongOffset("Band - Song A", 15_000);
        assertEquals(10_000, Lyrics.songOffset("band - song a"), "case and punctuation are folded");
        Lyrics.setSongOffset("Band - Song A", 0);
        assertEquals(0, Lyrics.songOffset("Band - Song A"));
        assertTrue(Files.exists(game.resolve("config/vexoclient/songtext-versatz.properties")));
    }

    @Test
    void nowPlayingPrefersPlayingMusicAppsAndNamesOtherApps() {
        assertEquals("Firefox", NowPlaying.appName("Mozilla.Firefox.exe"));
        assertEquals("Bar", NowPlaying.appName("Foo.Bar_abcdefghijklm!App"));
        assertTrue(NowPlaying.isAd("", "Spotify Werbung"));
        assertTrue(NowPlaying.isAd("Spotify", "Irgendwas"));
        assertFalse(NowPlaying.isAd("Band", "Werbung für alle"), "with an artist only exact ad titles count");
    }

    @Test
    void spotifyAdIsReportedOnlyOnTheSecondPollInARow() {
        String ad = "NP\tSpotify.exe\u001f\u001fAdvertisement\u001f0\u001f0\u001f30000\u001fPlaying";
        NowPlaying.pickSession(ad);
        assertFalse(NowPlaying.ad());
        NowPlaying.pickSession(ad);
        assertTrue(NowPlaying.ad());
        NowPlaying.pickSession("NP\tchrome.exe\u001fBand\u001fSong\u001f1000\u001f" + System.currentTimeMillis() + "\u001f200000\u001fPlaying"
                + "\tSpotify.exe\u001f\u001fAdvertisement\u001f0\u001f0\u001f30000\u001fPlaying");
        assertFalse(NowPlaying.ad(), "something else playing outranks the ad");
    }
}
