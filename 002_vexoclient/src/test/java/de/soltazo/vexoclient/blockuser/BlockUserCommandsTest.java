/*
 * Sends /blockuser commands the way chat does, then checks what BlockUser gives the render hooks
 * (disguise, hidden). It also checks the chat replies, the saved blockuser.json and MobVoice's
 * frame filter. One world with a player named Steve is built once and shared. Before every test
 * "reset all" clears the entries, so the tests don't depend on their order. Names are handled
 * without regard to case: Steve, STEVE and steve reach the same entry.
 */
package de.soltazo.vexoclient.blockuser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.module.ModuleManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_310;
import net.minecraft.class_408;
import net.minecraft.class_745;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** /blockuser typed in chat, and what the render hooks (EntityRenderDispatcherMixin) then get from BlockUser. */
class BlockUserCommandsTest {

    @TempDir
    static Path game;
    private static class_310 mc;
    private static class_745 steve;

    @BeforeAll
    static void start() {
        mc = TestGame.join(game);
        // Added to the world so that disguise and hidden have a real entity to work on.
        steve = new class_745(mc.field_1687, new GameProfile(UUID.randomUUID(), "Steve"));
        mc.field_1687.method_53875(steve);
    }

    @AfterAll
    static void clear() {
        TestGame.stop(mc);
    }

    @BeforeEach
    void reset() {
        // Clears every entry, including those loaded by reloadReadsTheFileAgain, so each test
        // starts from the empty list that unknownOrLifelessMobIsRefused and the list test expect.
        command("blockuser reset all");
    }

    private static void command(String c) {
        mc.method_1562().method_45730(c);
    }

    @Test
    void transformTurnsAPlayerIntoTheMobLocallyAndRemembersIt() throws IOException {
        // Switched off first, so the later check proves that transform turns the module on by
        // itself.
        ModuleManager.BLOCK_USER.enabled = false;
        command("blockuser transform Steve Zombie");
        assertEquals("[VexoClient] Steve ist jetzt bei dir: zombie", TestGame.lastChat(mc));
        assertTrue(ModuleManager.BLOCK_USER.enabled, "transform switches the module on");
        assertSame(class_1299.field_6051, BlockUser.disguise(steve, 0f).method_5864());
        // The disguise keeps Steve's x position, so the mob is drawn where the player stands.
        assertEquals(steve.method_23317(), BlockUser.disguise(steve, 0f).method_23317());

        var saved = JsonParser.parseString(Files.readString(game.resolve("config/blockuser.json"))).getAsJsonObject();
        // Saved under the lower-cased player name with the namespaced mob id: Steve and Zombie
        // become "steve": "minecraft:zombie".
        assertEquals("minecraft:zombie", saved.getAsJsonObject("transform").get("steve").getAsString());
    }

    @Test
    void unknownOrLifelessMobIsRefused() {
        command("blockuser transform Steve Drache");
        assertTrue(TestGame.lastChat(mc).startsWith("[VexoClient] Unbekannter Mob."));
        // minecraft:item is a known entity id, yet it gets the same refusal as an unknown word.
        command("blockuser transform Steve minecraft:item");
        assertTrue(TestGame.lastChat(mc).startsWith("[VexoClient] Unbekannter Mob."));
        // Neither refusal leaves an entry behind.
        assertTrue(BlockUser.entries().isEmpty());
    }

    @Test
    void chatOffersMobsForTheTypedStartAndNoneForAnUnknownOne() {
        mc.method_1507(new class_408(""));
        // Typing the start of a mob name in the open chat screen makes the suggestion list draw
        // zombie.
        TestGame.type(mc, "/blockuser transform Steve zomb");
        assertTrue(TestGame.frame(mc).has("zombie"));
        // Four backspaces remove "zomb", leaving "/blockuser transform Steve ", to which "xyz" is
        // then added.
        for (int i = 0; i < 4; i++) TestGame.key(mc, GLFW.GLFW_KEY_BACKSPACE);
        TestGame.type(mc, "xyz");
        TestGame.Drawn shown = TestGame.frame(mc);
        assertTrue(BlockUser.mobNames().stream().noneMatch(shown::has), shown.texts.toString());
        // With no suggestion shown, Tab must not complete anything. Enter therefore sends "xyz",
        // and the unknown-mob reply proves it.
        TestGame.key(mc, GLFW.GLFW_KEY_TAB);
        TestGame.key(mc, GLFW.GLFW_KEY_ENTER);
        assertTrue(TestGame.lastChat(mc).startsWith("[VexoClient] Unbekannter Mob."), "Tab put nothing in");
    }

    @Test
    void hideAndShowAPlayer() {
        // Typed in capitals, yet it hides the entity named Steve.
        command("blockuser hide STEVE");
        assertTrue(BlockUser.hidden(steve));
        // hideOn is the module's switch: while it is off, hidden() answers false although the
        // entry stays. It is set back on before show.
        ModuleManager.BLOCK_USER.hideOn = false;
        assertFalse(BlockUser.hidden(steve), "the module's switch for hiding is off");
        ModuleManager.BLOCK_USER.hideOn = true;
        command("blockuser show steve");
        assertFalse(BlockUser.hidden(steve));
        assertEquals("[VexoClient] steve ist wieder sichtbar.", TestGame.lastChat(mc));
    }

    @Test
    void listShowsEveryEntryWithAResetLink() {
        command("blockuser list");
        assertEquals("[VexoClient] Niemand verwandelt oder ausgeblendet.", TestGame.lastChat(mc));
        command("blockuser transform Steve bee");
        command("blockuser hide Alex");
        // alex comes before steve although steve was added first, and each line ends in a reset
        // link.
        command("blockuser list");
        List<String> chat = TestGame.chat(mc);
        assertEquals(List.of("[VexoClient] 2 Spieler:", "  alex → ausgeblendet  [Zurücksetzen]",
                "  steve → bee  [Zurücksetzen]"), chat.subList(chat.size() - 3, chat.size()));
    }

    @Test
    void resetOfOnePlayerLeavesTheOthers() {
        command("blockuser transform Steve bee");
        command("blockuser hide Alex");
        command("blockuser reset steve");
        assertNull(BlockUser.disguise(steve, 0f));
        assertEquals(Map.of("alex", "ausgeblendet"), BlockUser.entries());
    }

    @Test
    void voiceOfATransformedPlayerIsNeverPlayedAsIs() {
        // 960 samples, all at 1000: a frame that is plainly not silence.
        short[] loud = new short[960];
        Arrays.fill(loud, (short) 1000);
        // VoiceChat hands every received frame to onAudio; true means the frame is dropped.
        assertFalse(MobVoice.onAudio(steve.method_5667(), loud));
        command("blockuser sounds on");
        command("blockuser transform Steve creeper");
        // With sounds on and Steve a creeper, a frame of zeros is dropped as well as the loud one.
        assertTrue(MobVoice.onAudio(steve.method_5667(), new short[960]), "silence is dropped too");
        assertTrue(MobVoice.onAudio(steve.method_5667(), loud));
        command("blockuser sounds off");
        assertFalse(MobVoice.onAudio(steve.method_5667(), loud), "with mob sounds off the voice stays");
    }

    @Test
    void reloadReadsTheFileAgain() throws IOException {
        // Mixed-case player key, one hidden name and sounds off.
        Files.writeString(game.resolve("config/blockuser.json"),
                "{\"transform\":{\"Steve\":\"minecraft:cow\"},\"hidden\":[\"Alex\"],\"sounds\":false}");
        command("blockuser reload");
        assertEquals("[VexoClient] blockuser.json neu geladen (2 Einträge).", TestGame.lastChat(mc));
        // Reload lower-cases names and drops the namespace: "Steve": "minecraft:cow" becomes steve
        // → cow, and sounds false turns the module's soundsOn off.
        assertEquals(Map.of("steve", "cow", "alex", "ausgeblendet"), BlockUser.entries());
        assertFalse(ModuleManager.BLOCK_USER.soundsOn);
    }
}
