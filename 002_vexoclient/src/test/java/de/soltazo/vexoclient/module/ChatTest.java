/*
 * Tests the chat features on one shared test game with the chat module on. The incoming() helper
 * replays how an arriving line is merged, decorated and recorded, and the tests then read printed
 * lines, toasts, chat screen buttons and files on disk. Module flags such as CHAT_TABS,
 * CHAT_HELPER and the translate setting are global, so each test switches them back before it
 * ends. Lines printed by one test stay in the chat for the next.
 */
package de.soltazo.vexoclient.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.config.VexoPaths;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_338;
import net.minecraft.class_408;
import net.minecraft.class_5250;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Chat. Tests load classes without mixins, so where the chat mixin does the work
 * ({@code ChatHudMixin}), the test calls the mod's hooks in the mixin's order: ChatTweaks.sameAsLast/decorate,
 * then ChatTabs.record.
 */
class ChatTest {
    @TempDir
    static Path game;
    static class_310 mc;

    /**
     * Created on first use, with CHAT enabled once here; a test that switches CHAT off turns it
     * back on itself.
     */
    static class_310 mc() {
        if (mc == null) {
            mc = TestGame.joinWithoutKeys(game);
            ModuleManager.CHAT.enabled = true;
        }
        return mc;
    }

    @AfterAll
    static void stop() {
        TestGame.stop(mc);
    }

    /** An incoming line as the chat mixin handles it: merged with the newest if it repeats, decorated, recorded. */
    static class_2561 incoming(String text) {
        class_338 hud = mc.field_1705.method_1743();
        List<String> shown = TestGame.chat(mc);
        // A line equal to the newest printed one continues its count: three equal lines give 1, 2
        // and 3, so the second ends in x2 and the third in x3, while a different line restarts at
        // 1.
        int count = !shown.isEmpty() && ChatTweaks.sameAsLast(text, shown.getLast()) ? ChatTweaks.lastCount() + 1 : 1;
        class_2561 out = ChatTweaks.decorate(class_2561.method_43470(text), text, count);
        ChatTabs.record(hud, out, text, count);
        // The decorated text, with time stamp and count, is what the hud receives and what the
        // caller gets back for its assertions.
        hud.method_1812(out);
        return out;
    }

    @Test
    void linesGetATimeStampRepeatsCountUpAndTheHistoryIsLonger() {
        mc();
        assertTrue(incoming("<Max> moin").getString().matches("\\[\\d\\d:\\d\\d] <Max> moin"));
        assertTrue(incoming("<Max> moin").getString().endsWith("<Max> moin x2"));
        assertTrue(incoming("<Max> moin").getString().endsWith(" x3"));
        assertFalse(incoming("<Max> tschüss").getString().endsWith("x4"));
        // With the module on, the history holds 500 lines instead of the game's 100.
        assertEquals(500, ChatTweaks.historySize(100));
        ModuleManager.CHAT.enabled = false;
        assertEquals(100, ChatTweaks.historySize(100), "off: the game's 100");
        ModuleManager.CHAT.enabled = true;
    }

    @Test
    void theTranslateButtonLinksToGoogleTranslate() {
        mc();
        TestGame.set(ModuleManager.CHAT, "translate", true);
        class_5250 out = (class_5250) incoming("<Max> Guten Morgen & so");
        TestGame.set(ModuleManager.CHAT, "translate", false);
        class_2561 button = out.method_10855().stream().filter(t -> t.getString().equals(" ⇄")).findFirst().orElseThrow();
        // The expected link is form-encoded: < and > become %3C and %3E, spaces become + and &
        // becomes %26, with automatic source language and German as target.
        assertTrue(String.valueOf(button.method_10866().method_10970())
                .contains("https://translate.google.com/?sl=auto&tl=de&op=translate&text=%3CMax%3E+Guten+Morgen+%26+so"));
    }

    @Test
    void theChatIsKeptOnDiskAndFoundByChatsuche() throws IOException {
        class_310 mc = mc();
        incoming("<Max> das Passwort ist Kuchen");
        incoming("<Ida> Kuchen ist alle");
        mc.method_1562().method_45730("chatsuche kuchen");
        List<String> all = TestGame.chat(mc);
        // Only the last three printed lines belong to the search: a header with the hit count,
        // then the hits newest first, each with a bracketed prefix. The lower-case query also
        // finds the capitalised Kuchen.
        List<String> chat = all.subList(all.size() - 3, all.size()); // as printed
        assertEquals("§eChat-Suche „kuchen“ – 2 Treffer (neueste oben):", chat.get(0));
        assertTrue(chat.get(1).startsWith("§8[") && chat.get(1).endsWith("] §f<Ida> Kuchen ist alle"), "newest first");
        assertTrue(chat.get(2).endsWith("§f<Max> das Passwort ist Kuchen"));
        mc.standinJoinWorld(null); // leaving saves
        // Each saved line puts a tab between its prefix and the line text.
        assertTrue(Files.readString(VexoPaths.file("chat_history.txt")).contains("\t<Max> das Passwort ist Kuchen\n"));
    }

    @Test
    void repeatedSpamIsHiddenAndWhispersShowAToast() {
        class_310 mc = mc();
        ModuleManager.CHAT_HELPER.enabled = true;
        for (int i = 1; i <= 3; i++) mc.method_1562().method_45729("kauft bei mir " + i + " Diamanten");
        // Of the three messages, which differ only in their number, two stay visible and the toast
        // reports one hidden duplicate.
        assertEquals(2, TestGame.chat(mc).stream().filter(l -> l.contains("kauft bei mir")).count(), "numbers don't make it new");
        assertTrue(TestGame.toasts().contains("Spam ausgeblendet: 1 doppelte Nachrichten (Chat-Helfer)"));
        mc.method_1562().method_45729("[Max -> mir] bist du da?");
        assertTrue(TestGame.toasts().contains("Privatnachricht: <Spieler> [Max -> mir] bist du da?"));
        ModuleManager.CHAT_HELPER.enabled = false;
    }

    @Test
    void aTabShowsOnlyItsLinesAndCountsUnread() {
        class_310 mc = mc();
        ModuleManager.CHAT_TABS.enabled = true;
        incoming("<Max> hallo");
        incoming("Max flüstert dir: geheim");
        incoming("[Party] los geht's");
        mc.method_1507(new class_408(""));
        // The whisper is counted as the one unread line of the Privat tab.
        assertTrue(TestGame.button(mc.field_1755, "Privat").method_25369().getString().equals("Privat (1)"));
        TestGame.click(mc.field_1755, "Privat");
        mc.standinTick();
        // After the tab switch and a tick, only the whisper is left in the chat view and the
        // active tab carries the ● mark.
        assertEquals(1, TestGame.chat(mc).size());
        assertTrue(TestGame.chat(mc).get(0).endsWith("Max flüstert dir: geheim"));
        assertEquals("● Privat", TestGame.button(mc.field_1755, "●").method_25369().getString());
        TestGame.click(mc.field_1755, "Alle");
        mc.standinTick();
        assertTrue(TestGame.chat(mc).size() >= 3);
        ModuleManager.CHAT_TABS.enabled = false;
    }

    @Test
    void aMergedRepeatIsOneUnreadLineAlsoAfterATabSwitch() {
        class_310 mc = mc();
        ModuleManager.CHAT_TABS.enabled = true;
        mc.method_1507(new class_408(""));
        // Opening Server and going back to Alle marks the earlier server lines as read, so the
        // unread count starts from zero.
        TestGame.click(mc.field_1755, "Server"); // read what came before
        TestGame.click(mc.field_1755, "Alle");
        incoming("<Max> wiederholung");
        incoming("<Max> wiederholung");
        mc.method_1507(new class_408(""));
        // The two equal lines are merged into one x2 line and so count as one unread line.
        assertEquals("Server (1)", TestGame.button(mc.field_1755, "Server").method_25369().getString(), "one unread line");
        TestGame.click(mc.field_1755, "Server");
        mc.standinTick();
        List<String> lines = TestGame.chat(mc).stream().filter(l -> l.contains("wiederholung")).toList();
        assertEquals(1, lines.size(), lines.toString());
        assertTrue(lines.get(0).endsWith("<Max> wiederholung x2"));
        TestGame.click(mc.field_1755, "Alle");
        mc.standinTick();
        ModuleManager.CHAT_TABS.enabled = false;
    }

    @Test
    void makroStoresATextAndFillsInWhereYouAre() throws IOException {
        class_310 mc = mc();
        mc.method_1562().method_45730("makro 2 Treffpunkt {x} {y} {z} in {dim}");
        assertTrue(TestGame.toasts().contains("Makro 2 gespeichert: Treffpunkt {x} {y} {z} in {dim}"));
        List<String> saved = Files.readAllLines(FabricLoader.getInstance().getConfigDir().resolve("vexoclient/makros.txt"));
        // Macro 2 is stored as the second line of makros.txt.
        assertEquals("Treffpunkt {x} {y} {z} in {dim}", saved.get(1));
        mc.field_1724.method_5814(-3.5, -60, 12.2);
        // -3.5 gives -4 rather than -3, 12.2 gives 12, and the dimension is filled in as Oberwelt.
        assertEquals("Treffpunkt -4 -60 12 in Oberwelt", ModuleManager.MACROS.fill(mc, saved.get(1)));

        mc.method_1562().method_45730("makro 9 zu weit");
        // Slot 9 is refused and the usage hint is shown instead.
        assertTrue(TestGame.toasts().contains("Chat-Makros: So geht's: /makro 1 Ich bin bei {x} {y} {z}"));
    }
}
