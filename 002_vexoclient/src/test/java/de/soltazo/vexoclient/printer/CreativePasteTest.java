/*
 * Runs the creative-mode paste and ghost pick-block against one started client shared by every
 * test. Each test joins a world (a server entry, or null for singleplayer), switches to creative
 * through a chat command and loads a two-block Sponge plan. It then checks one of three results:
 * the /setblock commands caught by the command listener, the blocks in the world, or the item in
 * hand. The client, its game directory and the sent list persist from test to test. So a test
 * clears sent right before the step whose commands it checks, and each plan gets its own name.
 */
package de.soltazo.vexoclient.printer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.schematic.Placement;
import de.soltazo.vexoclient.schematic.SchematicManager;
import de.soltazo.vexoclient.schematic.SchematicIO;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_642;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/**
 * Creative mode with a plan loaded: the paster (/setblock commands on a server, direct writes in singleplayer) and the
 * ghost pick-block. Creative comes from /gamemode, as a player sets it.
 */
class CreativePasteTest {

    /**
     * Static so one directory serves the whole class, both as the client's game directory and as
     * the place the plan files are written.
     */
    @TempDir
    static Path game;
    private static class_310 mc;
    /**
     * Filled by the listener registered in start with every command the client sends; nothing
     * empties it between tests, so tests clear it themselves.
     */
    private static final List<String> sent = new ArrayList<>();

    @BeforeAll
    static void start() {
        mc = TestGame.start(game);
        // Returning true lets each command go on to the server after it is recorded, which is why
        // the world check after the paste sees the /setblock take effect.
        ClientSendMessageEvents.ALLOW_COMMAND.register(c -> {
            sent.add(c);
            return true;
        });
    }

    @AfterAll
    static void clear() {
        TestGame.stop(mc);
    }

    /**
     * Writes a 2 x 1 x 1 plan (index 0 stone, index 1 the second block) and polls up to 100 times,
     * 20 ms apart. The name check matters: a plan from an earlier test is still loaded, so
     * checking for a non-null placement alone would return that older plan at once. After the
     * polls run out, the result may be null or the older plan.
     */
    private static Placement load(String name) throws Exception {
        Path file = game.resolve(name + ".schem");
        SchematicIO.saveSponge(file, name, "Test", 2, 1, 1,
                new class_2680[] {class_2246.field_10340.method_9564(), class_2246.field_10566.method_9564()});
        SchematicManager.load(file);
        for (int i = 0; i < 100 && (SchematicManager.placement() == null || !SchematicManager.schematic().name.equals(name)); i++) {
            Thread.sleep(20);
            mc.standinTick();
        }
        return SchematicManager.placement();
    }

    /**
     * Sent through the client's network handler, so it passes the same ALLOW_COMMAND listener as a
     * typed command.
     */
    private static void command(String c) {
        mc.method_1562().method_45730(c);
    }

    @Test
    void serverPasteSetsEachMissingBlockWithOneSetblock() throws Exception {
        mc.standinJoinWorld(new class_642("Bau", "bau.example", class_642.class_8678.field_45611));
        command("gamemode creative");
        Placement p = load("Server");
        class_2338 a = p.world(0, new class_2338.class_2339()).method_10062();
        class_2338 b = p.world(1, new class_2338.class_2339()).method_10062();
        // Block b already matches the plan, so only a is missing and exactly one /setblock is
        // expected.
        mc.field_1687.method_8652(b, class_2246.field_10566.method_9564(), 3);

        // Drops the gamemode command and anything earlier, so only what the paste sends is
        // compared.
        sent.clear();
        Printer.startCreative(mc);
        // A single tick must be enough: the assertions expect every command and the final status
        // after it.
        mc.standinTick();
        assertEquals(List.of("setblock " + a.method_10263() + " " + a.method_10264() + " " + a.method_10260() + " minecraft:stone"),
                sent, "a block already right is skipped");
        assertEquals("Kreativ-Paste fertig: 1 Blöcke gesetzt", SchematicManager.status());
        assertEquals(class_2246.field_10340, mc.field_1687.method_8320(a).method_26204(), "the server ran the /setblock");
    }

    @Test
    void pasteNeedsCreative() throws Exception {
        mc.standinJoinWorld(new class_642("Streng", "streng.example", class_642.class_8678.field_45611));
        load("Streng");
        // The plan is loaded while not yet in creative, so possible is decided at call time from
        // the current game mode rather than when loading.
        command("gamemode creative");
        assertTrue(CreativePaste.possible(mc), "the server offers /setblock");
        command("gamemode survival");
        assertFalse(CreativePaste.possible(mc), "survival");
    }

    @Test
    void singleplayerPasteWritesTheBlocksDirectly() throws Exception {
        // Null joins singleplayer, where the paste must write blocks itself instead of sending
        // commands, hence the empty sent list below.
        mc.standinJoinWorld(null);
        command("gamemode creative");
        Placement p = load("Einzel");
        sent.clear();
        assertTrue(CreativePaste.start(mc));
        mc.standinTick();
        assertTrue(sent.isEmpty());
        class_2338.class_2339 pos = new class_2338.class_2339();
        assertEquals(class_2246.field_10340, mc.field_1687.method_8320(p.world(0, pos)).method_26204());
        assertEquals(class_2246.field_10566, mc.field_1687.method_8320(p.world(1, pos)).method_26204());
    }

    @Test
    void middleClickOnAGhostBlockGivesItsItemInCreative() throws Exception {
        mc.standinJoinWorld(null);
        command("gamemode creative");
        Placement p = load("Geist");
        // Moves the plan so its index 0 block sits at x 0, y -60, z -3, straight ahead of the
        // player standing at z 0.5.
        p.setOrigin(new class_2338(0, -60, -3));
        // Yaw 180 faces -z. The pitch aims at the ghost's centre: 3 is the horizontal distance
        // from z 0.5 to z -2.5, and 1.12 is the drop from a standing eye at y -58.38 to y -59.5.
        // That gives atan2(1.12, 3) ≈ 20.5° downward.
        mc.field_1724.method_5808(0.5, -60, 0.5, 180, (float) Math.toDegrees(Math.atan2(1.12, 3)));
        // Press, tick, release: the click is only acted on during the tick in between.
        mc.standinMouseButton(GLFW.GLFW_MOUSE_BUTTON_MIDDLE, GLFW.GLFW_PRESS, 0);
        mc.standinTick();
        mc.standinMouseButton(GLFW.GLFW_MOUSE_BUTTON_MIDDLE, GLFW.GLFW_RELEASE, 0);
        assertTrue(mc.field_1724.method_6047().method_31574(class_1802.field_20391), "the ghost's stone, " + mc.field_1724.method_6047());
        // The spot is still air, so pick-block only filled the hand and placed nothing.
        assertTrue(mc.field_1687.method_8320(new class_2338(0, -60, -3)).method_26215(), "the ghost stays a ghost");
    }
}
