/*
 * Tests the combat and farming HUD modules on one game joined in @BeforeAll and reset after every
 * test. Helpers place another player or a zombie a given number of blocks ahead of the local
 * player, so the distances in the expected texts follow from that argument. Tests either switch a
 * module on with TestGame.on and read its drawn texts or lines(), or call hooks such as onAttack,
 * onDeath, onPop and onShieldDisabled directly. TOTEM_POPS, SHIELD_STATUS and AttackRing are also
 * used without TestGame.on.
 */
package de.soltazo.vexoclient.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soltazo.vexoclient.TestGame;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1661;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3730;
import net.minecraft.class_745;
import net.minecraft.class_746;
import net.minecraft.class_9334;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Farm, input, target and PvP HUDs. The attack and entity-status hooks are called as the mod's
 * AttackMixin and EntityStatusMixin call them (the stand-in applies no mixins).
 */
class CombatHudModulesTest {

    @TempDir
    static Path game;
    private static class_310 mc;

    @BeforeAll
    static void init() {
        mc = TestGame.joinWithoutKeys(game);
    }

    /**
     * Every test shares the one game instance, so TestGame.reset runs after each of them.
     */
    @AfterEach
    void reset() {
        TestGame.reset(mc);
    }

    @AfterAll
    static void stop() {
        TestGame.stop(mc);
    }

    private static class_746 p() {
        return mc.field_1724;
    }

    private static class_1661 inv() {
        return p().method_31548();
    }

    /** Another player, standing the given blocks in front of the local one (who looks along +Z). */
    private static class_745 rival(double ahead) {
        class_745 o = new class_745(mc.field_1687, new GameProfile(UUID.randomUUID(), "Gegner"));
        // Stands at z = 0.5 + ahead, so rival(2) gives the 2.0 m seen in the target texts.
        o.method_5808(0.5, -60, 0.5 + ahead, 180, 0);
        mc.field_1687.method_8649(o);
        return o;
    }

    private static class_1308 zombie(double ahead) {
        class_1308 z = class_1299.field_6051.method_5883(mc.field_1687, class_3730.field_52444);
        z.method_5808(0.5, -60, 0.5 + ahead, 180, 0);
        mc.field_1687.method_8649(z);
        return z;
    }

    /**
     * The button is held for exactly one standinTick.
     */
    private static void click(int button) {
        class_304.standinOnMouse(button, true);
        mc.standinTick();
        class_304.standinOnMouse(button, false);
    }

    @Test
    void farmCounterShowsPickupsPerHour() {
        TestGame.on(mc, ModuleManager.FARM_COUNTER);
        TestGame.ticks(mc, 21);
        inv().method_7394(new class_1799(class_1802.field_8606, 5));
        mc.standinTick();
        TestGame.Drawn f = TestGame.draw(mc, ModuleManager.FARM_COUNTER);
        assertTrue(f.shows("300/h") && f.shows("+5"), f.texts.toString());
    }

    @Test
    void farmCounterStartsOverInAnotherWorld() {
        TestGame.on(mc, ModuleManager.FARM_COUNTER);
        TestGame.ticks(mc, 21);
        inv().method_7394(new class_1799(class_1802.field_8606, 5));
        mc.standinTick();
        // Joining with null and ticking clears the count, so the placeholder text is drawn again.
        mc.standinJoinWorld(null);
        mc.standinTick();
        assertTrue(TestGame.draw(mc, ModuleManager.FARM_COUNTER).shows("Sammle Items"));
    }

    @Test
    void keystrokesAndCpsShowPressedKeysAndClicks() {
        TestGame.on(mc, ModuleManager.KEYSTROKES);
        CpsCounter cps = TestGame.on(mc, ModuleManager.CPS);
        class_304.standinOnMouse(0, true);
        TestGame.Drawn f = TestGame.draw(mc, ModuleManager.KEYSTROKES);
        class_304.standinOnMouse(0, false);
        // The texts are drawn while mouse button 0 is held, so the left counter reads 1 CPS and
        // the right one 0 CPS.
        assertTrue(f.texts.containsAll(List.of("W", "A", "S", "D", "LMB", "RMB", "1 CPS", "0 CPS")), f.texts.toString());
        assertEquals(List.of("1 | 0 CPS"), cps.lines(mc));
        // Mode 1 without label cuts the line down to the left count alone.
        TestGame.set(cps, "mode", 1);
        TestGame.set(cps, "label", false);
        assertEquals(List.of("1"), cps.lines(mc));
    }

    @Test
    void targetInfoTellsWhetherTheHeldToolDropsTheBlock() {
        TestGame.on(mc, ModuleManager.TARGET_INFO);
        mc.field_1687.method_8652(new class_2338(0, -59, 2), class_2246.field_10340.method_9564(), 3);
        mc.standinTick();
        TestGame.Drawn f = TestGame.draw(mc, ModuleManager.TARGET_INFO);
        assertTrue(f.shows("Stone") && f.shows("✖ Kein Drop mit diesem Werkzeug") && f.shows("Minecraft"), f.texts.toString());
        // With no suitable stack held the module reports no drop; once this stack is in slot 0 it
        // shows the right-tool line.
        inv().method_5447(0, new class_1799(class_1802.field_8377));
        assertTrue(TestGame.draw(mc, ModuleManager.TARGET_INFO).shows("✔ Richtiges Werkzeug"));
    }

    @Test
    void targetInfoShowsHealthArmorAndDistanceOfALivingTarget() {
        TestGame.on(mc, ModuleManager.TARGET_INFO);
        class_745 o = rival(2);
        o.standinDamage(5);
        o.method_5673(class_1304.field_6174, new class_1799(class_1802.field_8058));
        mc.standinTick();
        TestGame.Drawn f = TestGame.draw(mc, ModuleManager.TARGET_INFO);
        // 5 damage from 20 gives 15/20; 2.0 m follows from rival(2) and ◆8 from the piece equipped
        // on the rival.
        assertTrue(f.shows("Gegner") && f.shows("Spieler") && f.shows("15/20  2.0 m  ◆8"), f.texts.toString());
    }

    @Test
    void deathInfoShowsTheDeathPointAndRemindsAfterRespawn() {
        TestGame.on(mc, ModuleManager.DEATH_INFO);
        inv().method_5447(9, new class_1799(class_1802.field_8477, 3));
        p().field_7520 = 12;
        TestGame.ticks(mc, 10);
        p().standinDamage(20);
        mc.standinTick();
        TestGame.Drawn f = TestGame.draw(mc, ModuleManager.DEATH_INFO);
        // The death point, the 12 levels set before and a 5:00 countdown are shown, and the first
        // listed item is the stack from slot 9.
        assertTrue(f.shows("Todesort") && f.shows("1 -60 1") && f.shows("12 Lvl") && f.shows("5:00"), f.texts.toString());
        assertTrue(f.items.get(0).method_31574(class_1802.field_8477));
        // After method_7331, a null screen and a tick, the HUD shows the reminder instead.
        p().method_7331();
        mc.method_1507(null);
        mc.standinTick();
        assertTrue(TestGame.hud(mc).shows("Deine Items warten"));
    }

    @Test
    void killCounterCreditsAPlayerDyingRightAfterYourHitAndCountsOwnDeaths() {
        KillCounter kc = TestGame.on(mc, ModuleManager.KILL_COUNTER);
        mc.standinTick();
        class_745 o = rival(2);
        kc.onAttack(o);
        o.standinDamage(20);
        kc.onDeath(o);
        // Recording the attack first is what makes the rival's death count as a kill.
        assertEquals(List.of("Kills: 1  ·  Tode: 0", "Serie: 1  ·  Beste: 1"), kc.lines(mc));
        // A second death of the same rival adds nothing. The player's own death counts, ends the
        // streak at 0 and keeps the best at 1.
        kc.onDeath(o);
        kc.onDeath(p());
        assertEquals(List.of("Kills: 1  ·  Tode: 1", "Serie: 0  ·  Beste: 1"), kc.lines(mc));
    }

    @Test
    void killCounterCountsMobsOnlyWhenAsked() {
        KillCounter kc = TestGame.on(mc, ModuleManager.KILL_COUNTER);
        mc.standinTick();
        class_1308 z = zombie(2);
        kc.onAttack(z);
        kc.onDeath(z);
        assertEquals("Kills: 0  ·  Tode: 0", kc.lines(mc).get(0));
        // The same zombie is credited only once mobs is set.
        TestGame.set(kc, "mobs", true);
        kc.onAttack(z);
        kc.onDeath(z);
        assertEquals("Kills: 1  ·  Tode: 0", kc.lines(mc).get(0));
    }

    @Test
    void opponentHudShowsTheLastHitPlayer() {
        PvpTarget t = TestGame.on(mc, ModuleManager.PVP_TARGET);
        class_745 o = rival(2);
        o.standinDamage(6);
        t.onAttack(o);
        ModuleManager.TOTEM_POPS.onPop(o);
        ModuleManager.SHIELD_STATUS.onShieldDisabled(o);
        // 6 damage leaves 14 of 20 health, shown halved as 7.0 of 10 hearts. The local player's 20
        // shows as 10.0, and the shield reads 5.0s right after the hook.
        assertEquals(List.of("Gegner", "Leben: 7.0 / 10 ❤", "Rüstung: 0  ·  2.0 m", "Totems benutzt: 1",
                "Schild gesperrt 5.0s", "Du: 10.0 ❤  ·  vorne"), t.lines(mc));
    }

    @Test
    void opponentHudAddsTheAbsorptionATotemGives() {
        PvpTarget t = TestGame.on(mc, ModuleManager.PVP_TARGET);
        class_745 o = rival(2);
        TestGame.command(mc, "item replace entity Gegner weapon.offhand with totem_of_undying");
        // 30 damage with the totem in the offhand leaves 1 health and 8 absorption, shown as 0.5
        // and +4.0 hearts.
        TestGame.command(mc, "damage Gegner 30");
        t.onAttack(o);
        assertEquals("Leben: 0.5 / 10 (+4.0) ❤", t.lines(mc).get(1));
    }

    @Test
    void opponentHudIgnoresMobsUnlessAskedAndForgetsTheDead() {
        PvpTarget t = TestGame.on(mc, ModuleManager.PVP_TARGET);
        t.onAttack(zombie(2));
        assertEquals(List.of("Gegner: -"), t.lines(mc));
        class_745 o = rival(2);
        t.onAttack(o);
        // A zombie does not become the opponent, and a rival taken to 0 health is dropped again.
        o.standinDamage(20);
        assertEquals(List.of("Gegner: -"), t.lines(mc));
    }

    @Test
    void comboCountsHitsAndEndsWhenYouAreHit() {
        ComboReach c = TestGame.on(mc, TestGame.module(ComboReach.class));
        class_1308 z = zombie(3);
        ComboReach.onAttack(mc, z);
        ComboReach.onAttack(mc, z);
        // The zombie stands 3 blocks ahead and the reach reads 0.30 less, 2.70 m. One hit on the
        // player resets the combo after a tick.
        assertEquals(List.of("Combo: 2", "Reichweite: 2.70 m"), c.lines(mc));
        p().standinDamage(1);
        mc.standinTick();
        assertEquals("Combo: 0", c.lines(mc).get(0));
    }

    @Test
    void attackRingShowsTheChargeOfTheHeldWeaponAfterASwingAtNothing() {
        AttackRing r = TestGame.module(AttackRing.class);
        mc.method_1562().method_45730("give @s iron_sword");
        mc.standinTick();
        click(0);
        // Charge is ticks over 12.5: 1 tick gives 8% and one of ten marks, 12 ticks give 96% and
        // ten marks (9.6 rounded). The 13th tick passes 12.5, so the line reads ready.
        assertEquals(List.of("Schlag 8% ▮▯▯▯▯▯▯▯▯▯"), r.lines(mc), "one tick after the swing; a sword takes 12.5 ticks");
        TestGame.ticks(mc, 11);
        assertEquals(List.of("Schlag 96% ▮▮▮▮▮▮▮▮▮▮"), r.lines(mc));
        mc.standinTick();
        assertEquals(List.of("Schlag bereit ●"), r.lines(mc));
    }

    @Test
    void pearlTimerCountsDownAfterAThrow() {
        PearlTimer t = TestGame.on(mc, TestGame.module(PearlTimer.class));
        inv().method_5447(0, new class_1799(class_1802.field_8634, 4));
        click(1);
        // click(1) with the stack in slot 0 starts the cooldown, which has ended 20 ticks later.
        assertTrue(t.lines(mc).get(0).matches("Perle \\d\\.\\ds [▮▯]{10}"), t.lines(mc).toString());
        TestGame.ticks(mc, 20);
        assertEquals(List.of("Perle bereit"), t.lines(mc));
    }

    @Test
    void totemPopsReportInChatAndLabelTheNametag() {
        TotemPops pops = ModuleManager.TOTEM_POPS;
        class_745 o = rival(2);
        pops.onPop(o);
        pops.onPop(o);
        // Counts are kept per entity id. The rival's death clears its label, and both events also
        // reach the HUD.
        assertEquals("2 Totems benutzt", pops.label(o.method_5628()));
        pops.onDeath(o);
        assertEquals("", pops.label(o.method_5628()));
        TestGame.Drawn f = TestGame.hud(mc);
        assertTrue(f.shows("Gegner hat ein Totem benutzt (2)") && f.shows("Gegner ist gestorben."), f.texts.toString());
    }

    @Test
    void ownTotemPopsAreReportedOnlyWhenAsked() {
        TotemPops pops = ModuleManager.TOTEM_POPS;
        pops.onPop(p());
        // Without self, the player's own pop is not counted at all.
        assertEquals(0, pops.count(p().method_5628()));
        TestGame.set(pops, "self", true);
        pops.onPop(p());
        assertTrue(TestGame.hud(mc).shows("Du hast ein Totem benutzt (1)"));
    }

    @Test
    void ownShieldTurnsRedWhenAnAxeDisablesItAndBackAfterwards() {
        class_1799 shield = new class_1799(class_1802.field_8255);
        p().method_5673(class_1304.field_6171, shield);
        mc.method_1562().method_45730("summon vindicator ~ ~ ~3");
        mc.field_1690.field_1904.method_23481(true);
        // Ticks until the component appears or 60 ticks pass, with field_1904 held the whole time.
        for (int i = 0; i < 60 && shield.method_58694(class_9334.field_49620) == null; i++) mc.standinTick();
        mc.field_1690.field_1904.method_23481(false);
        // Health staying at 20 shows the hit went to the shield. Once the vindicator is killed,
        // 100 ticks are enough for the component to be removed.
        assertEquals(class_1767.field_7964, shield.method_58694(class_9334.field_49620), "the vindicator's axe hit the raised shield");
        assertEquals(20, p().method_6032(), "the shield took the hit");
        mc.method_1562().method_45730("kill @e[type=vindicator]");
        TestGame.ticks(mc, 100);
        assertNull(shield.method_58694(class_9334.field_49620));
    }

    @Test
    void disabledShieldOfAnotherPlayerCountsDownThenShowsReady() {
        ShieldStatus s = ModuleManager.SHIELD_STATUS;
        class_745 o = rival(2);
        s.onShieldDisabled(o);
        mc.standinTick();
        // The hook sets 5.0 s, so one tick later 4.9 s remain. After 100 ticks in all the label
        // reads ready, and by tick 124 it is empty.
        assertEquals("Schild gesperrt 4.9s", s.label(o.method_5628()));
        TestGame.ticks(mc, 99);
        assertEquals("Schild bereit", s.label(o.method_5628()));
        TestGame.ticks(mc, 24);
        assertEquals("", s.label(o.method_5628()));
    }

    @Test
    void enemyArmorLabelsArmorPointsAndTheWeakestPiece() {
        EnemyArmor a = TestGame.on(mc, ModuleManager.ENEMY_ARMOR);
        class_745 o = rival(3);
        class_1799 chest = new class_1799(class_1802.field_8058);
        chest.method_57379(class_9334.field_49629, 264);
        o.method_5673(class_1304.field_6174, chest);
        o.method_5673(class_1304.field_6166, new class_1799(class_1802.field_8285));
        String label = a.label(o.method_5628());
        // The 264 set on the chest piece makes it the weakest at 50 %. The colour is derived from
        // the label text, and the local player gets no label.
        assertEquals("Rüstung 11  ·  schwächstes 50 %", label);
        assertEquals(0xFFFFC83D, a.color(label));
        assertEquals("", a.label(p().method_5628()), "not for yourself");
    }

    @Test
    void nametagPlusShowsHealthAndPingOverPlayersInView() {
        TestGame.on(mc, ModuleManager.NAMETAG_PLUS);
        class_745 o = rival(4);
        o.standinDamage(5);
        // The latency of 42 is set on the rival's list entry, and the health of 15 follows from 5
        // damage.
        mc.method_1562().method_2871(o.method_5667()).standinSetLatency(42);
        TestGame.Drawn f = TestGame.hud(mc);
        assertTrue(f.texts.contains("15") && f.texts.contains("42 ms"), f.texts.toString());
    }
}
