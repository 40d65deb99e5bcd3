/*
 * Starts the game once with vexoclient.shared set and an old settings file in config/. It then
 * checks that startup reads that file, limits out-of-range globals, and that saving writes to the
 * shared folder while keeping unknown keys. Later tests round-trip globals, a broken file, named
 * module profiles, shared profile import and HUD profiles through ConfigManager and HudProfiles.
 * All tests share the game and the files. The first is therefore ordered to see the startup state,
 * and the test that breaks the file saves again before it ends.
 */
package de.soltazo.vexoclient.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.module.Module;
import de.soltazo.vexoclient.module.ModuleManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_310;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** vexoclient.json (globals, profiles) and hud-profiles.json, with a shared settings folder set by -Dvexoclient.shared. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SettingsFilesTest {

    @TempDir
    static Path game;
    private static Path shared;
    private static class_310 mc;

    @BeforeAll
    static void start() throws IOException {
        shared = game.resolve("gemeinsam");
        // Set before TestGame.start, so the load at startup already uses the shared folder.
        System.setProperty("vexoclient.shared", shared.toString());
        // An older start kept the settings in the profile's config folder, with a key this version doesn't know.
        Files.createDirectories(game.resolve("config"));
        // menuBg 7, menuView -1 and hudBoost 2.0 lie outside the ranges the first test expects
        // them to be limited to. A module section and a top-level key that no module or setting
        // uses come along too.
        Files.writeString(game.resolve("config/vexoclient.json"), """
                {"modules":{"cps":{"enabled":true,"x":7,"y":9},"gibtsnicht":{"enabled":true}},
                 "menuBg":7,"menuView":-1,"hudBoost":2.0,"eigenerSchluessel":"bleibt"}""");
        mc = TestGame.start(game);
    }

    @AfterAll
    static void clear() {
        TestGame.stop(mc);
        System.clearProperty("vexoclient.shared");
    }

    private static JsonObject saved() throws IOException {
        return JsonParser.parseString(Files.readString(shared.resolve("vexoclient.json"))).getAsJsonObject();
    }

    @Test
    @Order(1)
    void settingsFromTheProfileFolderMoveToTheSharedFolderWithClampedGlobals() throws IOException {
        assertTrue(ModuleManager.CPS.enabled);
        assertEquals(7, ModuleManager.CPS.x);
        // Each value is limited to its range: 7 down to 3, -1 up to 0, 2.0 down to 1.5.
        assertEquals(3, GlobalConfig.menuBg);
        assertEquals(0, GlobalConfig.menuView);
        assertEquals(1.5f, GlobalConfig.hudBoost);

        // Save writes to the shared folder, and saved() reads from there, not from config/.
        ConfigManager.save();
        JsonObject o = saved();
        assertEquals("bleibt", o.get("eigenerSchluessel").getAsString());
        assertTrue(o.getAsJsonObject("modules").has("gibtsnicht"), "sections of unknown modules are kept");
        // A token the old file lacked is now present, 32 characters long, and written to the file
        // as it is in memory.
        assertEquals(GlobalConfig.token, o.get("token").getAsString());
        assertEquals(32, GlobalConfig.token.length());
    }

    @Test
    void globalSettingsSurviveSaveAndLoad() {
        // Each global is set, saved, overwritten, then loaded, so equality afterwards proves the
        // file carried it.
        GlobalConfig.showWings = false;
        GlobalConfig.relayUrl = "http://relay.test";
        GlobalConfig.emoteFavs.add("Winken");
        GlobalConfig.emoteSlots[0] = "Tanzen";
        ConfigManager.save();
        GlobalConfig.showWings = true;
        GlobalConfig.relayUrl = "";
        GlobalConfig.emoteFavs.clear();
        GlobalConfig.emoteSlots[0] = "";

        ConfigManager.load();
        assertFalse(GlobalConfig.showWings);
        assertEquals("http://relay.test", GlobalConfig.relayUrl);
        // emoteFavs is copied into a List so the comparison works whatever collection type it is.
        assertEquals(List.of("Winken"), List.copyOf(GlobalConfig.emoteFavs));
        assertEquals("Tanzen", GlobalConfig.emoteSlots[0]);
    }

    @Test
    void unreadableSettingsFileIsKeptAsBrokenCopy() throws IOException {
        // Saving first gives a valid file; the broken text then replaces it.
        ConfigManager.save();
        Files.writeString(shared.resolve("vexoclient.json"), "{ kaputt");
        GlobalConfig.menuBg = 1;
        ConfigManager.load();
        assertEquals("{ kaputt", Files.readString(shared.resolve("vexoclient.json.broken")));
        assertEquals(1, GlobalConfig.menuBg, "settings in memory stay as they were");
        // Writes a valid file again, so later tests that load don't hit the broken one.
        ConfigManager.save();
    }

    @Test
    void savedProfileSwitchesModulesBackThroughTheToggle() {
        Module cps = ModuleManager.CPS;
        // setEnabled with mc is the toggle path, and applyProfile is handed the same path as its
        // callback.
        cps.setEnabled(mc, true);
        cps.setting("mode").fromJson(new JsonPrimitive(1));
        ConfigManager.saveProfile("PvP");
        // profileTime is above 0 once a profile is saved, and 0 for a name never saved, as the
        // import test checks.
        assertTrue(ConfigManager.profileTime("PvP") > 0);

        cps.setEnabled(mc, false);
        cps.setting("mode").fromJson(new JsonPrimitive(0));
        assertTrue(ConfigManager.applyProfile("PvP", (m, on) -> m.setEnabled(mc, on)));
        assertTrue(cps.enabled);
        assertEquals(new JsonPrimitive(1), cps.setting("mode").toJson());
        // A name that was never saved makes applyProfile return false.
        assertFalse(ConfigManager.applyProfile("Bauen", (m, on) -> m.setEnabled(mc, on)), "never saved");
    }

    @Test
    void sharedProfileWithoutModulesIsRefused() {
        JsonObject bad = new JsonObject();
        // modules given as a string rather than an object makes the import fail and leaves no time
        // for that name.
        bad.addProperty("modules", "keine");
        assertFalse(ConfigManager.importShared("Eigenes 2", bad, (m, on) -> { }));
        assertEquals(0L, ConfigManager.profileTime("Eigenes 2"));
    }

    @Test
    void renamedHudProfileBringsBackStyleAndSwitchesItsModulesOn() {
        Module cps = ModuleManager.CPS;
        cps.setEnabled(mc, true);
        cps.setting("scale").fromJson(new JsonPrimitive(2f));
        // Both profiles use the same 800 by 600 screen size that apply uses below.
        HudProfiles.save("Turnier", 800, 600);
        HudProfiles.save("Zwei", 800, 600);
        assertFalse(HudProfiles.rename("Turnier", "Zwei"), "the name is taken");
        // The surrounding spaces and tab are trimmed, so the profile is later found as "Neu".
        assertTrue(HudProfiles.rename("Turnier", "  Neu\t"));
        // The two profiles saved here are the last two names. After the rename, Neu sits where
        // Turnier was, before Zwei.
        assertEquals(List.of("Neu", "Zwei"), HudProfiles.names().subList(HudProfiles.names().size() - 2, HudProfiles.names().size()),
                "a renamed profile keeps its place");

        cps.setEnabled(mc, false);
        cps.setting("scale").fromJson(new JsonPrimitive(1f));
        assertTrue(HudProfiles.apply("Neu", 800, 600, (m, on) -> m.setEnabled(mc, on)));
        assertTrue(cps.enabled);
        assertEquals(new JsonPrimitive(2f), cps.setting("scale").toJson());
        // The old name no longer exists after the rename.
        assertFalse(HudProfiles.apply("Turnier", 800, 600, (m, on) -> m.setEnabled(mc, on)));
    }
}
