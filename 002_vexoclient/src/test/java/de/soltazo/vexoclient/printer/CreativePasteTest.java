package de.soltazo.vexoclient.printer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.schematic.Placement;
import de.soltazo.vexoclient.schematic.SchematicManager;
import de.soltazo.vexoclient.schematic.SchematicIO;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_642;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The creative paster: /setblock commands on a server that allows them, direct writes in singleplayer. */
class CreativePasteTest {

    @TempDir
    static Path game;
    private static class_310 mc;
    private static final List<String> sent = new ArrayList<>();

    @BeforeAll
    static void start() {
        mc = TestGame.start(game);
        ClientSendMessageEvents.ALLOW_COMMAND.register(c -> {
            sent.add(c);
            return true;
        });
    }

    @AfterAll
    static void clear() {
        TestGame.stop(mc);
    }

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

    @Test
    void serverPasteSendsOneSetblockPerMissingBlock() throws Exception {
        mc.standinJoinWorld(new class_642("Bau", "bau.example", class_642.class_8678.field_45611));
        mc.method_1562().method_2886().register(LiteralArgumentBuilder.literal("setblock"));
        mc.field_1761.method_2907(class_1934.field_9220);
        Placement p = load("Server");
        class_2338 a = p.world(0, new class_2338.class_2339()).method_10062();
        class_2338 b = p.world(1, new class_2338.class_2339()).method_10062();
        mc.field_1687.method_8652(b, class_2246.field_10566.method_9564(), 3);

        sent.clear();
        Printer.startCreative(mc);
        mc.standinTick();
        assertEquals(List.of("setblock " + a.method_10263() + " " + a.method_10264() + " " + a.method_10260() + " minecraft:stone"),
                sent, "a block already right is skipped");
        assertEquals("Kreativ-Paste fertig: 1 Blöcke gesetzt", SchematicManager.status());
    }

    @Test
    void pasteNeedsCreativeAndAServerThatAllowsSetblock() throws Exception {
        mc.standinJoinWorld(new class_642("Streng", "streng.example", class_642.class_8678.field_45611));
        mc.field_1761.method_2907(class_1934.field_9220);
        load("Streng");
        assertFalse(CreativePaste.possible(mc), "the server offers no /setblock");
        mc.method_1562().method_2886().register(LiteralArgumentBuilder.literal("setblock"));
        mc.field_1761.method_2907(class_1934.field_9215);
        assertFalse(CreativePaste.possible(mc), "survival");
    }

    @Test
    void singleplayerPasteWritesTheBlocksDirectly() throws Exception {
        mc.standinJoinWorld(null);
        mc.field_1761.method_2907(class_1934.field_9220);
        Placement p = load("Einzel");
        sent.clear();
        assertTrue(CreativePaste.start(mc));
        mc.standinTick();
        assertTrue(sent.isEmpty());
        class_2338.class_2339 pos = new class_2338.class_2339();
        assertEquals(class_2246.field_10340, mc.field_1687.method_8320(p.world(0, pos)).method_26204());
        assertEquals(class_2246.field_10566, mc.field_1687.method_8320(p.world(1, pos)).method_26204());
    }
}
