/*
 * Covers the player-facing modules: the emote wheel, keyframe emotes loaded from JSON, emote
 * music, per-mob volumes and danger arrows, low-health music ducking, the icon hint and the
 * reference lookup screen. One client joined in the class temp directory is shared by all tests. A
 * custom emote file is written before the join, and tests that change static config, module state
 * or player health undo it at the end. Sounds are checked through the sound manager's
 * standinPlaying list, and rendered text is checked through TestGame.Drawn.
 */
package de.soltazo.vexoclient.module;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonPrimitive;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.config.GlobalConfig;
import de.soltazo.vexoclient.gui.EmoteWheelScreen;
import de.soltazo.vexoclient.gui.ReferenceScreen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1109;
import net.minecraft.class_11908;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5819;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Emote wheel, custom keyframe emotes, emote music, mob volumes and warning arrows, icon hint, lookup screen. */
class PlayerJobsTest {

    @TempDir
    static Path game;
    private static class_310 mc;

    @BeforeAll
    static void start() throws IOException {
        // The emote file must exist before the join so it is loaded with the game. Its id "wave
        // 2!" loses the space and "!" to become "custom:wave2". The values 999 and lift 40 are
        // beyond range and get clamped.
        Files.createDirectories(game.resolve("config/custom_emotes"));
        Files.writeString(game.resolve("config/custom_emotes/gruss.json"), """
                {"id":"wave 2!","name":"Wave Hi","len":2,"music":"disco",
                 "keys":[{"t":0,"rarm":[0,0,0]},{"t":1,"rarm":[90,0,999],"lift":40}]}""");
        mc = TestGame.join(game);
    }

    @AfterAll
    static void clear() {
        TestGame.stop(mc);
    }

    /**
     * Enables the emote module, opens a new wheel as the current screen and sends it one key
     * press, so the wheel picks the slot for that key.
     */
    private static void pressInWheel(int key) {
        ModuleManager.EMOTES.setEnabled(mc, true);
        EmoteWheelScreen wheel = new EmoteWheelScreen();
        mc.method_1507(wheel);
        wheel.method_25404(new class_11908(key, 0, 0));
    }

    private static boolean playing(String sound) {
        // Matches by the full identifier string, for example "vexoclient:emote.tanzen".
        return mc.method_1483().standinPlaying().stream().anyMatch(s -> s.method_4775().toString().equals(sound));
    }

    @Test
    void wheelKeyPlaysTheEmoteOfThatSlotWithItsMusic() {
        // Key 2 selects slot index 1, so current() is 1 and the name "Tanzen" moves to the front
        // of the recent list.
        pressInWheel(GLFW.GLFW_KEY_2);
        assertNull(mc.field_1755, "the wheel closes");
        assertEquals(1, Emotes.current());
        assertEquals("Tanzen", GlobalConfig.emoteRecent.get(0));
        assertTrue(playing("vexoclient:emote.tanzen"));

        // Playing the emote that is already running toggles it off and sets current() to -1.
        Emotes.play(1);
        assertEquals(-1, Emotes.current(), "the running emote again stops it");
        assertFalse(playing("vexoclient:emote.tanzen"));
    }

    @Test
    void customEmoteFromJsonFillsAnEmptySlotAndIsPlayedFromTheWheel() {
        // Emptying slot 2 lets the first custom emote, at index CustomEmotes.BASE, take that slot;
        // key 3 then plays it.
        GlobalConfig.emoteSlots[2] = "";
        pressInWheel(GLFW.GLFW_KEY_3);
        assertEquals(CustomEmotes.BASE, Emotes.current());
        assertEquals("Wave Hi", Emotes.name(Emotes.current()));
        assertEquals("custom:wave2", Emotes.key(Emotes.current()), "characters not allowed in an id are dropped");
        assertTrue(playing("vexoclient:emote.disco"), "a custom emote may use a looping built-in track");
        // Playing it again stops it, and the slot gets its built-in name back so other tests see
        // the default slots.
        Emotes.play(Emotes.current());
        GlobalConfig.emoteSlots[2] = Emotes.NAMES[2];
    }

    @Test
    void keyframesAreClampedAndEasedBetweenKeys() {
        CustomEmotes.Emote e = CustomEmotes.byIndex(CustomEmotes.BASE);
        // At t = 1 the sample is the second key clamped: index 6 is 90, index 8 is 999 clamped to
        // 360, and index 18 is lift 40 clamped to 24.
        float[] end = CustomEmotes.sample(e, 1f);
        assertEquals(90f, end[6]);
        assertEquals(360f, end[8], "angles are held within a full turn");
        assertEquals(24f, end[18], "the lift within 24");
        assertEquals(45f, CustomEmotes.sample(e, 0.5f)[6], 1e-4f);
        // Smoothstep 3t² − 2t³ at t = 0.2 gives 0.12 − 0.016 = 0.104, so the angle is 90 × 0.104 =
        // 9.36.
        assertEquals(90f * 0.104f, CustomEmotes.sample(e, 0.2f)[6], 1e-3f, "smoothstep: slow at the start");
        // With len 2 the loop runs from the key at t = 1 back to the first key at t = 2, so t =
        // 1.5 is halfway and smoothstep(0.5) = 0.5 gives 45.
        assertEquals(45f, CustomEmotes.sample(e, 1.5f)[6], 1e-4f, "a loop blends back to the first key");
    }

    @Test
    void unusableScriptsAreRefused() {
        // The id "!!" has no allowed characters left, and an empty keys array has no poses; both
        // make parse return null.
        assertNull(CustomEmotes.parse("{\"id\":\"!!\",\"keys\":[{\"t\":0}]}"));
        assertNull(CustomEmotes.parse("{\"id\":\"leer\",\"keys\":[]}"));
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < 70; i++) keys.append(i == 0 ? "" : ",").append("{\"t\":").append(i / 100f).append('}');
        CustomEmotes.Emote many = CustomEmotes.parse("{\"id\":\"viel\",\"loop\":false,\"keys\":[" + keys + ",7]}");
        // The keys are capped at MAX_KEYS, and get(63) below makes the last kept key index 63.
        assertEquals(CustomEmotes.MAX_KEYS, many.keys().size());
        // Because loop is false, a time past the end, 5 here, gives the last kept key's values.
        assertArrayEquals(many.keys().get(63).v(), CustomEmotes.sample(many, 5f), "one-shot rests at the last pose");
    }

    @Test
    void mobVolumeScalesThatMobsSoundsTogetherWithTheMasterSlider() {
        MobAudio audio = ModuleManager.MOB_AUDIO;
        audio.setting("vol_zombie").fromJson(new JsonPrimitive(50f));
        audio.setting("master").fromJson(new JsonPrimitive(80f));
        assertTrue(audio.enabled, "turning a volume down switches the module on");
        // AbstractSoundInstanceMixin scales each sound's volume by this factor.
        assertEquals(0.4f, MobAudio.volumeFactor(sound("entity.zombie.ambient", 0, 0)), 1e-6f);
        // The player is not listed, so the factor stays 1 and the master slider is not applied to
        // it either.
        assertEquals(1f, MobAudio.volumeFactor(sound("entity.player.hurt", 0, 0)), "mobs not listed keep their volume");
        // A listed mob left at full volume is scaled only by master: 1 × 0.8 = 0.8.
        assertEquals(0.8f, MobAudio.volumeFactor(sound("entity.villager.trade", 0, 0)), 1e-6f);
        audio.setEnabled(mc, false);
        // Once the module is disabled every factor returns to 1.
        assertEquals(1f, MobAudio.volumeFactor(sound("entity.zombie.ambient", 0, 0)));
    }

    private static class_1109 sound(String path, double x, double z) {
        // Places the sound at height -60 in the category the test treats as master, at the given x
        // and z.
        return new class_1109(class_3414.method_47908(class_2960.method_60655("minecraft", path)), class_3419.field_15250,
                1f, 1f, class_5819.method_43047(), x, -60, z);
    }

    @Test
    void dangerousSoundShowsAnArrowWithItsSource() {
        MobAudio audio = ModuleManager.MOB_AUDIO;
        audio.setEnabled(mc, true);
        // One tick before the sounds so the enabled module runs with the current player before
        // rendering.
        mc.standinTick();
        var me = mc.field_1724;
        // The creeper sound comes from 5 blocks toward +x and the zombie sound from 5 blocks
        // toward -x.
        mc.method_1483().method_4873(sound("entity.creeper.primed", me.method_23317() + 5, me.method_23321()));
        mc.method_1483().method_4873(sound("entity.zombie.ambient", me.method_23317() - 5, me.method_23321()));
        TestGame.Drawn d = new TestGame.Drawn(mc);
        audio.render(d, mc);
        assertTrue(d.texts.stream().anyMatch(s -> s.startsWith("Creeper")), d.texts.toString());
        assertTrue(d.texts.stream().noneMatch(s -> s.startsWith("Zombie")), "plain monster noises only when chosen");
        audio.setEnabled(mc, false);
    }

    @Test
    void musicGetsQuieterAtLowHealthWhileTheGameStaysFull() {
        Module smart = TestGame.module("smartsound");
        smart.setEnabled(mc, true);
        mc.field_1724.method_6033(4f);
        // 40 ticks let the music factor move toward its low-health level before it is read.
        for (int i = 0; i < 40; i++) mc.standinTick();
        // SoundVolumeMixin multiplies each sound's volume by this factor.
        float music = SmartSound.factor(new class_1109(class_3414.method_47908(class_2960.method_60655("minecraft", "music.game")),
                class_3419.field_15253, 1f, 1f, class_5819.method_43047(), 0, 0, 0));
        // Allows 0.29 to 0.4 because the factor moves toward 30 % over time.
        assertTrue(music > 0.29f && music < 0.4f, "towards 30 %: " + music);
        assertEquals(1f, SmartSound.factor(sound("entity.zombie.ambient", 0, 0)), "master sounds stay full");
        mc.field_1724.method_6033(20f);
        smart.setEnabled(mc, false);
    }

    @Test
    void iconSwitchHintsAtTheCreatorCodeWithoutALogo() {
        Module icon = TestGame.module("icon");
        // Off first so that turning it on always runs the enable path and raises the hint toast.
        icon.setEnabled(mc, false);
        icon.setEnabled(mc, true);
        assertTrue(TestGame.toasts().contains("Icon: Du bist bei keinem Creator mit Logo eingetragen - trag im Shop einen Creator-Code ein."));
    }

    @Test
    void lookupOpensTheReferenceTablesMarkingIngredientsInTheInventory() {
        TestGame.module("lookup").act(mc);
        ReferenceScreen screen = assertInstanceOf(ReferenceScreen.class, mc.field_1755);
        TestGame.Drawn d = new TestGame.Drawn(mc);
        // Drawn at -1, -1, outside every row, so no hover changes the text.
        screen.method_25394(d, -1, -1, 0f);
        assertEquals("✘", next(d.texts, "Schnelligkeit"));
        // Giving sugar turns the marker of the "Schnelligkeit" row from ✘ to ✔ on the next draw.
        TestGame.command(mc, "give @s minecraft:sugar");
        d = new TestGame.Drawn(mc);
        screen.method_25394(d, -1, -1, 0f);
        assertEquals("✔", next(d.texts, "Schnelligkeit"), "the sugar is in the inventory");
        // Clearing the current screen leaves no reference screen open for later tests.
        mc.method_1507(null);
    }

    private static String next(List<String> texts, String row) {
        // Searches from the row's label onward and returns the first ✔ or ✘. A missing label makes
        // indexOf return -1, so subList throws, and a missing marker makes orElseThrow throw.
        return texts.subList(texts.indexOf(row), texts.size()).stream().filter(s -> s.equals("✔") || s.equals("✘"))
                .findFirst().orElseThrow();
    }
}
