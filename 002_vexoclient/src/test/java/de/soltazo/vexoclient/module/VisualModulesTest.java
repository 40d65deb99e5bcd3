/*
 * Drives the visual modules against one shared test game and checks their effects through the
 * game's options, the player, the world, the drawn HUD and files on disk. One game is joined in
 * init and stopped in stop. After every test, reset releases all keys, sets the window back to its
 * normal size and lets TestGame.reset restore the rest, so each test starts from the same state.
 * Most tests switch a module on with TestGame.on, change settings with TestGame.set, then tick or
 * draw a frame and assert. Several mixin hooks are reached by reflection and called directly.
 */
package de.soltazo.vexoclient.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.config.VexoPaths;
import de.soltazo.vexoclient.gui.ItemScaleScreen;
import de.soltazo.vexoclient.mixin.CameraMixin;
import de.soltazo.vexoclient.mixin.InGameOverlayRendererMixin;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import net.minecraft.class_1011;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3730;
import net.minecraft.class_408;
import net.minecraft.class_4184;
import net.minecraft.class_5636;
import net.minecraft.class_746;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** View, camera and visuals: what the toggles change in the game's options, world and HUD. */
class VisualModulesTest {

    /**
     * JUnit fills this static folder once before init, so the whole class shares one game
     * directory.
     */
    @TempDir
    static Path game;
    /**
     * Shared by all tests; it is only usable between init and stop.
     */
    private static class_310 mc;

    @BeforeAll
    static void init() {
        mc = TestGame.joinWithoutKeys(game);
    }

    @AfterEach
    void reset() {
        class_304.standinUnpressAll();
        // centre() makes the window taller for the crosshair tests, so the size is set back before
        // the next test.
        mc.standinResize(854, 480);
        TestGame.reset(mc);
    }

    @AfterAll
    static void stop() {
        TestGame.stop(mc);
    }

    /**
     * These shortcuts read through mc on every call, so they follow whatever the game holds at
     * that moment.
     */
    private static class_746 p() {
        return mc.field_1724;
    }

    private static class_315 o() {
        return mc.field_1690;
    }

    private static class_1661 inv() {
        return p().method_31548();
    }

    /**
     * Spawns a new mob in the current world at x 0.5, y -60 and z 0.5 plus ahead, with yaw 180.
     * zombie(2) therefore stands two blocks further along z than the start spot.
     */
    private static class_1308 zombie(double ahead) {
        class_1308 z = class_1299.field_6051.method_5883(mc.field_1687, class_3730.field_52444);
        z.method_5808(0.5, -60, 0.5 + ahead, 180, 0);
        mc.field_1687.method_8649(z);
        return z;
    }

    /** Ticks (work handed back to the client thread runs in them) until the condition holds, at most 5 s. */
    private static void tickUntil(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each tick, so a condition that already holds costs no
        // tick. The assertion below checks once more, so a condition met on the very last tick
        // still passes.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            mc.standinTick();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean(), "timed out");
    }

    /**
     * A pack counts as on when its name with the file/ prefix is in the option list read here.
     */
    private static boolean packOn(String pack) {
        return o().field_1887.contains("file/" + pack);
    }

    @Test
    void toggleSprintHoldsTheSprintKeyExceptInScreens() {
        ToggleSprint ts = TestGame.on(mc, ModuleManager.TOGGLE_SPRINT);
        // The forward key is held for two ticks; after that, both the sprint key and the sprint
        // state must be set.
        o().field_1894.method_23481(true);
        TestGame.ticks(mc, 2);
        assertTrue(o().field_1867.method_1434() && p().method_5624(), "sprints while walking");
        assertEquals("Sprinten (Dauerhaft)", ts.lines(mc).get(0));
        // Opening a screen and ticking once must be enough for the held sprint key to be released.
        mc.method_1507(new class_408(""));
        mc.standinTick();
        assertFalse(o().field_1867.method_1434(), "no key is forced while a screen is open");
        mc.method_1507(null);
        mc.standinTick();
        // The screen is closed and a tick passes before switching off, so the release checked
        // below comes from setEnabled and not from the screen.
        ts.setEnabled(mc, false);
        assertFalse(o().field_1867.method_1434(), "switching off lets go of the key");
    }

    @Test
    void freecamFliesTheCameraWhileTheBodyStays() throws InterruptedException {
        TestGame.set(ModuleManager.FREECAM, "flyanim", false);
        // The replay player starts the free camera the same way the freecam key does.
        Freecam.replayStart(mc, null);
        // Both start positions are kept, so the camera's move and the body's rest can be measured
        // separately.
        double z0 = Freecam.camZ(), bodyZ = p().method_23321();
        o().field_1894.method_23481(true);
        Freecam.advance(mc);
        // Two advance calls 50 ms apart, with the forward key held, must carry the camera more
        // than 0.3 along z.
        Thread.sleep(50);
        Freecam.advance(mc);
        mc.standinTick();
        assertTrue(Freecam.camZ() > z0 + 0.3, "camera flew forward");
        assertEquals(bodyZ, p().method_23321(), 1e-9, "the body stays");
        assertFalse(mc.field_1730, "chunk culling is off while flying");
        o().field_1894.method_23481(false);
        // Stopping must both end the free camera and turn the game's culling flag back on.
        Freecam.replayStop(mc);
        assertFalse(Freecam.active());
        assertTrue(mc.field_1730, "culling comes back");
    }

    @Test
    void freecamOrbitCirclesItsTarget() {
        TestGame.set(ModuleManager.FREECAM, "flyanim", false);
        class_1308 z = zombie(5);
        Freecam.replayStart(mc, z);
        Freecam.advance(mc);
        assertTrue(Freecam.replayOrbiting());
        double dx = Freecam.camX() - z.method_23317(), dz = Freecam.camZ() - z.method_23321();
        // The expected horizontal distance is about 5.64, which is 6 × cos 20°. Only the x-z
        // distance is compared, so the camera's height is not checked.
        assertEquals(6 * Math.cos(Math.toRadians(20)), Math.hypot(dx, dz), 0.01);
        Freecam.replayStop(mc);
    }

    @Test
    void afterALongFreecamRunTheAfkFlightWaitsItsFullTimeAgain() throws ReflectiveOperationException {
        Freecam f = TestGame.on(mc, ModuleManager.FREECAM);
        TestGame.set(f, "flyanim", false);
        mc.standinTick(); // the AFK watch notes where the player stands
        Freecam.replayStart(mc, null);
        // Half a minute in the free camera: longer than the 20 s of standing still that start the AFK flight.
        Field since = Freecam.class.getDeclaredField("idleSince");
        since.setAccessible(true);
        // Moves the stored time 30 000 ms back, as if the free camera had run that long.
        since.setLong(f, since.getLong(f) - 30_000);
        Freecam.replayStop(mc);
        mc.standinTick();
        // active() staying false after the tick means the backdated time started no AFK flight.
        assertFalse(Freecam.active(), "leaving starts the idle time anew");
    }

    @Test
    void fullbrightNightVisionModeGivesAHiddenEffectAndTakesItBack() {
        Fullbright fb = ModuleManager.FULLBRIGHT;
        TestGame.set(fb, "mode", 1);
        TestGame.on(mc, fb);
        // The effect is read straight from the player; a null result means none was added.
        class_1293 nv = p().method_6112(class_1294.field_5925);
        assertTrue(nv != null && nv.method_48559(), "endless night vision");
        // A frame is drawn with the potion HUD on, to check that the added effect is kept out of
        // its list.
        assertFalse(TestGame.draw(mc, TestGame.on(mc, ModuleManager.POTIONS)).shows("Night Vision"), "not listed as a potion");
        fb.setEnabled(mc, false);
        // After switching off, the effect must be gone entirely, not just hidden.
        assertFalse(p().method_6059(class_1294.field_5925));
    }

    @Test
    void fullbrightLeavesANightVisionPotionAlone() {
        Fullbright fb = ModuleManager.FULLBRIGHT;
        TestGame.set(fb, "mode", 1);
        // A 600-tick effect is added before Fullbright goes on. After on and off, an equal effect
        // must still be there, so switching off must not remove an effect the module did not add.
        class_1293 potion = new class_1293(class_1294.field_5925, 600, 0, false, true, true);
        p().method_6092(potion);
        TestGame.on(mc, fb);
        fb.setEnabled(mc, false);
        assertEquals(potion, p().method_6112(class_1294.field_5925));
    }

    @Test
    void noEffectsRemovesBlindnessAndRain() {
        NoEffects ne = ModuleManager.NO_EFFECTS;
        TestGame.set(ne, "feat.noblind", true);
        TestGame.set(ne, "feat.norain", true);
        p().method_6092(new class_1293(class_1294.field_5919, 600, 0, false, true, true));
        // Rain is forced to full level first, so a level of 0 afterwards can only come from the
        // module.
        mc.field_1687.method_8519(1f);
        TestGame.on(mc, ne);
        mc.standinTick();
        assertFalse(p().method_6059(class_1294.field_5919));
        assertEquals(0f, mc.field_1687.method_8430(1f));
    }

    @Test
    void noEffectsKeepsDarknessWhenOnlyBlindnessIsChosen() {
        NoEffects ne = ModuleManager.NO_EFFECTS;
        TestGame.set(ne, "feat.noblind", true);
        // Only feat.noblind is set, so this other effect must survive the tick while the module is
        // on.
        p().method_6092(new class_1293(class_1294.field_38092, 600, 0, false, true, true));
        TestGame.on(mc, ne);
        mc.standinTick();
        assertTrue(p().method_6059(class_1294.field_38092));
    }

    @Test
    void noEffectsClearsTheWaterFogThroughTheCameraHook() throws ReflectiveOperationException {
        // Water is placed one block above the player's position, and a HUD frame is drawn before
        // the camera's answer is read.
        TestGame.command(mc, "setblock ~ ~1 ~ water");
        TestGame.hud(mc);
        class_4184 camera = mc.field_1773.method_19418();
        // CameraMixin's hook on what the camera answers each frame
        CallbackInfoReturnable<class_5636> in = new CallbackInfoReturnable<>("method_19334", true, camera.method_19334());
        Method hook = CameraMixin.class.getDeclaredMethod("vexo$clearFluids", CallbackInfoReturnable.class);
        hook.setAccessible(true);
        // An anonymous subclass with empty bodies for the two overridden methods gives an instance
        // to invoke the hook on.
        CameraMixin mixin = new CameraMixin() {
            @Override protected void method_19327(double x, double y, double z) { }
            @Override protected void method_19325(float yaw, float pitch) { }
        };
        // The same callback object is passed both times, so the second call starts from the value
        // the first one left.
        hook.invoke(mixin, in);
        assertEquals(class_5636.field_27886, in.getReturnValue(), "the water fog stays while NoEffects is off");
        TestGame.on(mc, ModuleManager.NO_EFFECTS);
        hook.invoke(mixin, in);
        assertEquals(class_5636.field_27888, in.getReturnValue());
    }

    @Test
    void lowFlamesLowersOnlyTheFireLayersThroughTheOverlayHooks() throws ReflectiveOperationException {
        // The three hooks are private and are invoked with a null target, so they are static and
        // need setAccessible.
        Method start = InGameOverlayRendererMixin.class.getDeclaredMethod("vexo$fireStart", CallbackInfo.class);
        Method end = InGameOverlayRendererMixin.class.getDeclaredMethod("vexo$fireEnd", CallbackInfo.class);
        Method fireY = InGameOverlayRendererMixin.class.getDeclaredMethod("vexo$fireY", float.class);
        start.setAccessible(true);
        end.setAccessible(true);
        fireY.setAccessible(true);
        TestGame.on(mc, ModuleManager.NO_EFFECTS);
        // fireY shifts values only inside the start/end bracket. Both calls hand a CallbackInfo
        // with the same method name.
        start.invoke(null, new CallbackInfo("method_23070", false));
        assertEquals(-0.66f, (float) fireY.invoke(null, -0.3f), 1e-4f, "60 % lowers the fire by 0.36");
        end.invoke(null, new CallbackInfo("method_23070", false));
        assertEquals(-0.3f, (float) fireY.invoke(null, -0.3f), "outside the fire overlay nothing moves");
    }

    @Test
    void weatherAndTimeAreOverriddenOnTheClientAndGivenBack() {
        WeatherTime wt = TestGame.module(WeatherTime.class);
        // Setting indices: the assertions below show that weather 2 brings rain and time 4 gives a
        // clock time of 15000.
        TestGame.set(wt, "weather", 2);
        TestGame.set(wt, "time", 4);
        TestGame.on(mc, wt);
        TestGame.ticks(mc, 10);
        // 1 − 0.9^10 ≈ 0.651 is the level reached when the remaining gap to full rain shrinks by a
        // tenth on each of the ten ticks.
        assertEquals(1 - Math.pow(0.9, 10), mc.field_1687.method_8430(1f), 0.001, "rain eases in");
        assertEquals(15000, mc.field_1687.method_8532());
        wt.setEnabled(mc, false);
        // Right after switching off, the level is 0 again, with no tick in between.
        assertEquals(0f, mc.field_1687.method_8430(1f), "back to the world's clear sky");
    }

    @Test
    void hudCleanupHidesTheHeldItemNameThroughTheWrappedLayer() {
        // Slot 0 gets the item, and one tick passes so its name is drawn before the module goes
        // on.
        inv().method_5447(0, new class_1799(class_1802.field_8802));
        mc.standinTick();
        assertTrue(TestGame.hud(mc).shows("Diamond Sword"));
        TestGame.set(ModuleManager.HUD_CLEAN, "feat.itemname", true);
        TestGame.on(mc, ModuleManager.HUD_CLEAN);
        assertFalse(TestGame.hud(mc).shows("Diamond Sword"));
    }

    /** The middle of the game's 15-pixel crosshair box, in a window tall enough to keep it clear of toasts. */
    private static int[] centre() {
        mc.standinResize(854, 960);
        // Example: at 854 × 960, integer division gives ((854 − 15) / 2 + 7, (960 − 15) / 2 + 7) =
        // (426, 479).
        return new int[] {(mc.method_22683().method_4486() - 15) / 2 + 7, (mc.method_22683().method_4502() - 15) / 2 + 7};
    }

    @Test
    void customCrosshairReplacesTheVanillaOne() {
        // centre() resizes the window, so it has to run before the centre coordinates below are
        // read.
        int[] c0 = centre();
        int cx = mc.method_22683().method_4486() / 2, cy = mc.method_22683().method_4502() / 2;
        // >>> 24 keeps only the alpha byte as 0 to 255; a signed shift would make opaque pixels
        // negative.
        assertTrue(TestGame.hud(mc).pixel(cx - 4, cy) >>> 24 > 0, "vanilla arm");
        CustomCrosshair c = TestGame.on(mc, ModuleManager.CUSTOM_CROSSHAIR);
        TestGame.set(c, "shape", 1);
        TestGame.set(c, "crosscolor", 0xFF00FF00);
        TestGame.Drawn f = TestGame.hud(mc);
        assertEquals(0, f.pixel(cx - 4, cy) >>> 24, "vanilla crosshair hidden");
        // The custom cross must be drawn at the middle of the box, in the colour set just before.
        assertEquals(0xFF00FF00, f.pixel(c0[0], c0[1]));
    }

    @Test
    void customCrosshairFlashesInTheHitColourAfterAHit() {
        CustomCrosshair c = TestGame.on(mc, ModuleManager.CUSTOM_CROSSHAIR);
        TestGame.set(c, "shape", 1);
        int[] c0 = centre();
        zombie(2);
        TestGame.ticks(mc, 6);
        // Button 0 is held for exactly one tick, giving a single hit on the mob two blocks ahead.
        class_304.standinOnMouse(0, true);
        mc.standinTick();
        class_304.standinOnMouse(0, false);
        // Right after the hit the centre shows the hit colour. Eight ticks later it is back to
        // white, since this test never sets crosscolor.
        assertEquals(0xFFFF3B3B, TestGame.hud(mc).pixel(c0[0], c0[1]));
        TestGame.ticks(mc, 8);
        assertEquals(0xFFFFFFFF, TestGame.hud(mc).pixel(c0[0], c0[1]));
    }

    @Test
    void hitFxShowsParticlesAndAFloatingDamageNumber() {
        TestGame.on(mc, ModuleManager.HIT_FX);
        zombie(2);
        TestGame.ticks(mc, 6);
        // Particles are counted before the hit, so only the ones the hit adds are compared.
        int before = mc.field_1713.standinParticles().size();
        class_304.standinOnMouse(0, true);
        mc.standinTick();
        class_304.standinOnMouse(0, false);
        assertTrue(mc.field_1713.standinParticles().size() >= before + 8, "crit particles");
        assertTrue(TestGame.hud(mc).texts.contains("-1"), "damage number over the zombie");
    }

    @Test
    void hitColourIsSavedForTheNextStart() {
        HitColor hc = TestGame.on(mc, TestGame.module(HitColor.class));
        // While the module is enabled, startColor ignores its fallback and returns the saved
        // colour. When it is off, startColor returns the fallback unchanged.
        assertEquals(0xB27C5CFF, HitColor.startColor(0xFFFF0000));
        assertTrue(TestGame.hud(mc).shows("Wirkt nach einem Neustart"));
        hc.setEnabled(mc, false);
        assertEquals(0xFFFF0000, HitColor.startColor(0xFFFF0000));
    }

    @Test
    void hitColourFromAnEditedFileGetsAVisibleAlphaOrFallsBack() throws IOException {
        // Six hex digits without alpha come back with 0x60 as alpha; text that is not hex gives
        // the fallback.
        Files.writeString(VexoPaths.file("vexoclient_hitcolor.txt"), "7c5cff");
        assertEquals(0x607C5CFF, HitColor.startColor(0xFFFF0000));
        Files.writeString(VexoPaths.file("vexoclient_hitcolor.txt"), "lila");
        assertEquals(0xFFFF0000, HitColor.startColor(0xFFFF0000));
    }

    @Test
    void itemScaleAppliesPresetsAndPerItemValuesAndTheEditorOpens() throws IOException {
        ItemScale s = TestGame.on(mc, ModuleManager.ITEM_SCALE);
        TestGame.set(s, "preset", 5);
        // With preset 5, an item without its own entry reads 1.3 at index 6 and -0.04 at index 0.
        float[] v = s.values(false, "minecraft:stick");
        assertEquals(1.3f, v[6], 1e-6);
        assertEquals(-0.04f, v[0], 1e-6);
        // editItem hands out the item's editable array. Writing 50 at index 0 comes back through
        // values() as 0.5 at index 6, so the two arrays differ in order and scale.
        s.editItem("minecraft:diamond_sword")[0] = 50;
        s.save();
        assertEquals(0.5f, s.values(false, "minecraft:diamond_sword")[6], 1e-6);
        assertTrue(Files.readString(VexoPaths.file("itemscale.json")).contains("minecraft:diamond_sword"));
        // The entry is removed again before the editor is opened, so no per-item value is left for
        // later tests.
        s.resetItem("minecraft:diamond_sword");
        TestGame.module(ItemScaleEditor.class).act(mc);
        assertInstanceOf(ItemScaleScreen.class, mc.field_1755);
    }

    @Test
    void darkModeBuildsADarkenedPackOfTheGameTexturesAndSwitchesIt() throws Exception {
        // The game's GUI textures are grey (blank placeholders here): 13 of them under the folders it darkens.
        DarkMode d = ModuleManager.DARK_MODE;
        mc.standinTick();
        TestGame.on(mc, d);
        // Building the pack takes more than one tick, so the test waits for the option list
        // instead of ticking a fixed number of times.
        tickUntil(() -> packOn(DarkMode.PACK));
        Path tex = mc.method_1479().resolve(DarkMode.PACK).resolve("assets/minecraft/textures/gui/container/generic_54.png");
        assertEquals(0xFF2E2E31, ImageIO.read(tex.toFile()).getRGB(3, 3));
        assertTrue(TestGame.hud(mc).shows("13 Menü-Texturen abgedunkelt."));
        d.setEnabled(mc, false);
        // Switching off must take the pack out of the option list at once, with no tick in
        // between.
        assertFalse(packOn(DarkMode.PACK));
    }

    @Test
    void darkModeDarkensGreyPixelsOnly() {
        // Pixel 2 is never written and stays 0; it covers the transparent case.
        class_1011 img = new class_1011(3, 1, true);
        img.method_61941(0, 0, 0xFFC6C6C6);
        img.method_61941(1, 0, 0xFFFF0000);
        assertTrue(DarkMode.darken(img, 0));
        assertEquals(0xFF2E2E31, img.method_61940(0, 0));
        assertEquals(0xFFFF0000, img.method_61940(1, 0), "coloured pixels stay");
        assertEquals(0, img.method_61940(2, 0), "transparent stays");
    }

    @Test
    void graphicsPresetSetsTheGameOptions() {
        GraphicsModule g = ModuleManager.GRAPHICS;
        mc.standinTick();
        // Setting profile 0 must apply its option values immediately, with no tick.
        TestGame.set(g, "profile", 0);
        assertEquals(8, o().method_42503().method_41753());
        assertEquals(6, o().method_42510().method_41753());
        assertEquals(2, GameOpts.getIndex("options.particles"));
        assertFalse(GameOpts.getBool("options.ao", true));
        // act opens a screen, so the only check is that a current screen exists.
        g.act(mc);
        assertTrue(mc.field_1755 != null);
    }

    @Test
    void pvpProfileTurnsEffectsDownAndRestoresThem() {
        // Non-default values are set first, so restoring them can be told apart from a reset to
        // defaults.
        GameOpts.setIndex("options.particles", 1);
        GameOpts.setIndex("options.renderClouds", 2);
        PvpProfile pvp = TestGame.on(mc, TestGame.module(PvpProfile.class));
        assertEquals(2, GameOpts.getIndex("options.particles"), "minimal");
        assertEquals(0, GameOpts.getIndex("options.renderClouds"), "off");
        // Shadows are checked both through GameOpts and through the option object, so both views
        // must agree.
        assertFalse(GameOpts.getBool("options.entityShadows", true) || o().method_42448().method_41753());
        pvp.setEnabled(mc, false);
        assertEquals(1, GameOpts.getIndex("options.particles"), "as before");
        assertEquals(2, GameOpts.getIndex("options.renderClouds"));
        assertTrue(GameOpts.getBool("options.entityShadows", false) && o().method_42448().method_41753());
    }

    @Test
    void fpsSaverLowersTheLimitInTheBackgroundAndRestoresIt() {
        // The module is never switched on in this test; losing focus plus one tick must be enough
        // to lower the limit.
        mc.standinFocus(false);
        mc.standinTick();
        assertEquals(10, GameOpts.getInt("options.framerateLimit", -1));
        mc.standinFocus(true);
        mc.standinTick();
        assertEquals(120, GameOpts.getInt("options.framerateLimit", -1));
    }

    @Test
    void fpsSaverSwitchedOffInTheBackgroundGivesTheLimitBack() {
        mc.standinFocus(false);
        mc.standinTick();
        // No tick follows the refocus, so the limit of 120 must already be back from setEnabled
        // alone.
        TestGame.module(FpsSaver.class).setEnabled(mc, false);
        mc.standinFocus(true);
        assertEquals(120, GameOpts.getInt("options.framerateLimit", -1));
    }
}
