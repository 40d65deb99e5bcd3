package de.soltazo.vexoclient.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soltazo.vexoclient.TestGame;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

import net.fabricmc.fabric.api.event.client.player.ClientPlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3730;
import net.minecraft.class_408;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Recording and media: clips, 3D replays with /replay, screenshots, world memories and the Wrapped counters. */
class RecordingJobsTest {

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
    }

    /** Draws frames (the HUD layer renders the enabled modules) until the condition holds, at most 5 s. */
    static void framesUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            mc.standinFrame(0f);
            mc.standinTick();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    static List<Path> files(String dir, String ext) throws IOException {
        Path d = game.resolve(dir);
        if (!Files.isDirectory(d)) return List.of();
        try (Stream<Path> s = Files.list(d)) {
            return s.filter(p -> p.toString().endsWith(ext)).toList();
        }
    }

    static boolean exists(String dir, String start, String ext) {
        try {
            return files(dir, ext).stream().anyMatch(p -> p.getFileName().toString().startsWith(start));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    void clipsRecordingIsSavedAsVideoWithItsContext() throws Exception {
        Clips clips = ModuleManager.CLIPS;
        clips.setEnabled(mc, true);
        clips.setting("format").fromJson(new JsonPrimitive(0));
        clips.toggleRecording();
        clips.toggleRecording();
        assertTrue(TestGame.toast("Clips: Noch zu wenig aufgenommen"), "fewer than 4 pictures give no file");

        clips.toggleRecording();
        Thread.sleep(100);
        for (int i = 0; i < 8; i++) {
            mc.standinFrame(0f);
            Thread.sleep(70);
        }
        clips.toggleRecording();
        framesUntil(() -> exists("vexoclips", "clip_", ".avi"));
        Path avi = files("vexoclips", ".avi").get(0);
        framesUntil(() -> Files.exists(Path.of(avi.toString().replace(".avi", ".json"))));
        byte[] head = Files.readAllBytes(avi);
        assertEquals("RIFF", new String(head, 0, 4, StandardCharsets.US_ASCII));
        assertEquals("AVI ", new String(head, 8, 4, StandardCharsets.US_ASCII));
        JsonObject meta = JsonParser.parseString(Files.readString(Path.of(avi.toString().replace(".avi", ".json")))).getAsJsonObject();
        assertEquals("Aufnahme", meta.get("reason").getAsString());
        assertEquals("Neue Welt", meta.get("world").getAsString());
        assertTrue(meta.get("frames").getAsInt() >= 4);
        clips.setEnabled(mc, false);
    }

    @Test
    void killClipIsSavedAsGifAMomentAfterTheKill() throws Exception {
        Clips clips = ModuleManager.CLIPS;
        clips.setEnabled(mc, true);
        clips.setting("format").fromJson(new JsonPrimitive(1));
        Clips.onKill("Alex");
        framesUntil(() -> exists("vexoclips", "clip_", ".gif"));
        Path gif = files("vexoclips", ".gif").get(0);
        framesUntil(() -> Files.exists(Path.of(gif.toString().replace(".gif", ".json"))));
        assertEquals("GIF89a", new String(Files.readAllBytes(gif), 0, 6, StandardCharsets.US_ASCII));
        assertTrue(Files.readString(Path.of(gif.toString().replace(".gif", ".json"))).contains("\"reason\":\"Kill: Alex\""));
        clips.setEnabled(mc, false);
    }

    @Test
    void killReplayIsSavedAndListedByReplayCommand() throws Exception {
        class_1308 zombie = class_1299.field_6051.method_5883(mc.field_1687, class_3730.field_52444);
        mc.field_1687.method_53875(zombie);
        ReplayModule.get().onKill(zombie);
        mc.standinTick();
        Thread.sleep(2600);
        mc.standinTick();
        framesUntil(() -> TestGame.lastChat(mc).startsWith("[VexoClient] Replay gespeichert: "));
        String name = ReplayModule.list().get(0);
        assertTrue(name.endsWith("_Kill_Zombie"), name);

        mc.method_1562().method_45730("replay");
        List<String> chat = TestGame.chat(mc);
        assertEquals("[VexoClient] Replays (neueste zuerst):", chat.get(chat.size() - 2));
        assertEquals(" • " + name + "  [Abspielen] [Teilen] [Löschen]", chat.get(chat.size() - 1));
    }

    private static void writeReplay(String name, String dim, UUID who) throws IOException {
        JsonObject frame = JsonParser.parseString("{\"t\":0,\"p\":[{\"u\":\"" + who + "\",\"n\":\"Alex\",\"x\":3,\"y\":-60,\"z\":4,"
                + "\"yw\":90,\"pt\":0,\"hy\":90,\"by\":90,\"i\":[\"minecraft:diamond\",\"\",\"\",\"\",\"\",\"\"]}]}").getAsJsonObject();
        JsonObject root = new JsonObject();
        root.addProperty("dim", dim);
        JsonArray frames = new JsonArray();
        for (int i = 0; i < 30; i++) frames.add(frame);
        root.add("frames", frames);
        Files.createDirectories(game.resolve("vexoreplays"));
        try (Writer w = new OutputStreamWriter(new GZIPOutputStream(Files.newOutputStream(
                game.resolve("vexoreplays/" + name + ".vxreplay"))), StandardCharsets.UTF_8)) {
            w.write(root.toString());
        }
    }

    @Test
    void replayPlaysAsFiguresInTheWorldUntilStoppedThenIsDeleted() throws Exception {
        UUID alex = UUID.randomUUID();
        writeReplay("2024-01-01_10-00-00_Test", "minecraft:overworld", alex);
        mc.method_1562().method_45730("replay play 2024-01-01_10-00-00_Test");
        mc.standinTick();
        mc.standinTick();
        assertTrue(ReplayModule.get().playing());
        var ghost = mc.field_1687.method_18456().stream().filter(p -> p.method_5667().equals(alex)).findFirst().orElseThrow();
        assertEquals(3.0, ghost.method_23317());
        assertTrue(ghost.method_6047().method_31574(class_1802.field_8477), "the recorded item is in its hand");

        mc.method_1562().method_45730("replay stop");
        mc.standinTick();
        assertFalse(ReplayModule.get().playing());
        assertTrue(mc.field_1687.method_18456().stream().noneMatch(p -> p.method_5667().equals(alex)));

        mc.method_1562().method_45730("replay delete 2024-01-01_10-00-00_Test");
        assertEquals("[VexoClient] Gelöscht: 2024-01-01_10-00-00_Test", TestGame.lastChat(mc));
        mc.method_1562().method_45730("replay delete 2024-01-01_10-00-00_Test");
        assertEquals("[VexoClient] Nicht gefunden: 2024-01-01_10-00-00_Test", TestGame.lastChat(mc));
    }

    @Test
    void savedReplaysAreOfferedInTheChatAndTabPutsTheChosenOneIn() throws Exception {
        writeReplay("2020-05-01_18-00-00_Bau", "minecraft:overworld", UUID.randomUUID());
        writeReplay("2020-06-01_18-00-00_Arena", "minecraft:overworld", UUID.randomUUID());
        mc.method_1507(new class_408(""));
        TestGame.type(mc, "/replay play ");
        TestGame.Drawn shown = TestGame.frame(mc);
        assertTrue(shown.has("2020-05-01_18-00-00_Bau") && shown.has("2020-06-01_18-00-00_Arena"), shown.texts.toString());
        TestGame.key(mc, GLFW.GLFW_KEY_DOWN);
        TestGame.key(mc, GLFW.GLFW_KEY_TAB);
        TestGame.key(mc, GLFW.GLFW_KEY_ENTER);
        mc.standinTick();
        assertTrue(TestGame.chat(mc).stream().anyMatch(l -> l.startsWith("[VexoClient] Spiele 2020-06-01_18-00-00_Arena ab")),
                TestGame.chat(mc).toString());
        mc.method_1562().method_45730("replay stop");
        mc.standinTick();
    }

    @Test
    void replayFromAnotherDimensionOrMissingIsRefused() throws Exception {
        writeReplay("Nether", "minecraft:the_nether", UUID.randomUUID());
        mc.method_1562().method_45730("replay play Nether");
        mc.standinTick();
        assertEquals("[VexoClient] Dieses Replay ist aus einer anderen Dimension (Nether).", TestGame.lastChat(mc));
        mc.method_1562().method_45730("replay play Gibtsnicht");
        mc.standinTick();
        assertEquals("[VexoClient] Replay nicht gefunden oder beschädigt.", TestGame.lastChat(mc));
        mc.method_1562().method_45730("replay share Gibtsnicht");
        assertEquals("[VexoClient] Replay nicht gefunden: Gibtsnicht", TestGame.lastChat(mc));
        assertFalse(ReplayModule.get().playing());
    }

    @Test
    void newScreenshotIsAnnouncedOnceItsFileAppears() throws Exception {
        TestGame.module("shottools").setEnabled(mc, true);
        mc.standinFrame(0f);
        mc.standinKey(GLFW.GLFW_KEY_F2, 0, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 20; i++) mc.standinTick();
        assertFalse(TestGame.toast("Screenshot gespeichert"), "pictures there before are not announced");

        Thread.sleep(20);
        mc.standinKey(GLFW.GLFW_KEY_F2, 0, GLFW.GLFW_PRESS, 0);
        framesUntil(() -> TestGame.toast("Screenshot gespeichert"));
        // Auto-copy is on, but copying a picture needs xclip or wl-copy, which this machine lacks.
        assertEquals(List.of("Screenshot gespeichert"), TestGame.toastTitles().stream().filter(t -> t.startsWith("Screenshot")).toList());
        TestGame.module("shottools").setEnabled(mc, false);
    }

    @Test
    void firstDiamondBecomesAMemoryWithWaypointAndPicture() throws Exception {
        mc.field_1724.method_31548().method_7394(new class_1799(class_1802.field_8477));
        for (int i = 0; i < 10; i++) mc.standinTick();
        assertTrue(TestGame.toast("Erinnerung: Erster Diamant"));
        assertTrue(Waypoints.LIST.stream().anyMatch(w -> w.name.equals("★ Erster Diamant")));
        framesUntil(() -> exists("screenshots", "erinnerung_", ".png"));
        framesUntil(() -> {
            try {
                return Files.readString(game.resolve("config/memories.json")).contains("Erster Diamant");
            } catch (IOException e) {
                return false;
            }
        });

        int waypoints = Waypoints.LIST.size();
        for (int i = 0; i < 10; i++) mc.standinTick();
        assertEquals(waypoints, Waypoints.LIST.size(), "a first find is remembered once per world");
    }

    @Test
    void wrappedCountsWalkingBreakingAndKillsIntoTheMonthFile() throws Exception {
        ModuleManager.WRAPPED.setEnabled(mc, true);
        mc.standinTick();
        var me = mc.field_1724;
        me.method_24830(true);
        me.method_5814(me.method_23317() + 3, me.method_23318(), me.method_23321());
        mc.standinTick();
        ClientPlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(mc.field_1687, me, new class_2338(0, -61, 0),
                class_2246.field_10340.method_9564());
        class_1308 zombie = class_1299.field_6051.method_5883(mc.field_1687, class_3730.field_52444);
        mc.field_1687.method_53875(zombie);
        AttackEntityCallback.EVENT.invoker().interact(me, mc.field_1687, class_1268.field_5808, zombie, null);
        zombie.standinDamage(1000f);
        for (int i = 0; i < 5; i++) mc.standinTick();

        mc.standinDisconnect();
        mc.standinTick();
        Path file = game.resolve("config/wrapped/" + LocalDate.now().toString().substring(0, 7) + ".json");
        JsonObject o = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals(3.0, o.get("dist_walk").getAsDouble());
        assertEquals(1, o.getAsJsonObject("broken_by").get("stone").getAsInt());
        assertEquals(1, o.getAsJsonObject("kills_by").get("zombie").getAsInt());
        mc.standinJoinWorld(null);
    }
}
