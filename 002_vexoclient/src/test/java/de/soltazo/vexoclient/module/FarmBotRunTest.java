/*
 * Drives the farm bot end to end in one shared relay-backed game. The setup starts a RelayRun
 * whose rules deny the bot on one server and gives the bot the "crops" preset as its only targets.
 * One test reaches the bot's screen through the mod menu search, sets a ripe and a young crop, and
 * ticks until the bot has mined once, checking that only the ripe crop was taken. The other joins
 * the denying server and ticks until the rule stops the bot and a toast says why. Both tests share
 * the same client and the instance from FarmBot.get(), so each begins by joining its own server.
 */
package de.soltazo.vexoclient.module;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.api.RelayRun;
import de.soltazo.vexoclient.gui.FarmBotScreen;
import de.soltazo.vexoclient.gui.MenuScreen;
import de.soltazo.vexoclient.gui.VexoToasts;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2758;
import net.minecraft.class_2769;
import net.minecraft.class_310;
import net.minecraft.class_642;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FarmBotRunTest {

    static RelayRun run;
    static class_310 mc;

    @BeforeAll
    static void start(@TempDir Path game) throws IOException {
        // The relay knows one server that forbids the bot.
        run = new RelayRun(game, JsonParser.parseString("{'server_rules':{'streng.test':{'rules':{'farmbot':'deny'}}}}")
                .getAsJsonObject());
        mc = run.mc;
        // Clearing first makes the preset the whole target list, whatever an earlier test in the
        // same JVM left in it.
        FarmBot.clearBlocks();
        FarmBot.addPreset("crops");
    }

    @AfterAll
    static void stop() {
        run.stop();
    }

    @Test
    void openedFromTheMenuTheBotHarvestsRipeCropsAndLeavesUnripeOnes() {
        mc.standinJoinWorld(new class_642("Frei", "frei.test", class_642.class_8678.field_45611));
        mc.standinTick(); // drops the last server's rules, as the ticks between two servers do
        // The bot is a member of a hub, so the mod menu shows it on a search.
        mc.method_1507(new MenuScreen(null));
        TestGame.clickText(mc, "Suchen ...");
        for (char c : "farm-bot".toCharArray()) mc.standinChar(c, 0);
        TestGame.clickText(mc, "Farm-Bot");
        assertInstanceOf(FarmBotScreen.class, mc.field_1755);
        mc.method_1507(null);

        // Both crops sit one above GROUND_Y, one at x 2 and the other at z 2, with age 7 for the
        // ripe one and age 3 for the young one.
        int y = class_1937.GROUND_Y + 1;
        class_2338 ripe = new class_2338(2, y, 0), unripe = new class_2338(0, y, 2);
        mc.field_1687.method_8652(ripe, aged(class_2246.field_10293, 7), 3);
        class_2680 young = aged(class_2246.field_10609, 3);
        mc.field_1687.method_8652(unripe, young, 3);
        FarmBot bot = FarmBot.get();
        bot.start(mc);

        // Both conditions must hold at the same tick: exactly one block mined and a status saying
        // nothing is left in reach.
        run.tickUntil(() -> bot.mined() == 1 && bot.status().startsWith("Nichts in Reichweite"));
        assertTrue(mc.field_1687.method_8320(ripe).method_26215());
        // The young crop must still hold the very state it was given.
        assertSame(young, mc.field_1687.method_8320(unripe));
        // After clearing its reach the bot keeps running, since no rule on this server turns it
        // off.
        assertTrue(bot.running());
    }

    @Test
    void aServerRuleAgainstTheBotStopsItAndSaysWhy() {
        mc.standinJoinWorld(new class_642("Streng", "streng.test", class_642.class_8678.field_45611));
        FarmBot bot = FarmBot.get();
        bot.start(mc);
        // Starting succeeds before any rule has arrived, so the stop awaited below can only come
        // from the relay's rule.
        assertTrue(bot.running());

        // The rules arrive from the relay after the first tick on this server.
        run.tickUntil(() -> !bot.running());
        TestGame.Drawn toasts = new TestGame.Drawn(mc);
        VexoToasts.render(toasts);
        assertTrue(toasts.has("Farm-Bot ist hier aus"), toasts.texts::toString);
    }

    /**
     * Returns the crop's default state with its integer property named "age" set to the given
     * value, and fails the test if the block has no such property.
     */
    private static class_2680 aged(class_2248 crop, int age) {
        class_2680 st = crop.method_9564();
        for (class_2769<?> p : st.method_28501())
            if (p instanceof class_2758 a && a.method_11899().equals("age")) return st.method_11657(a, age);
        throw new AssertionError("no age");
    }
}
