/*
 * Checks the module registry as it runs inside the client's end-of-tick event, together with the
 * PvP hub that switches its member modules as a group. Both tests use one shared client and change
 * static module state. Any static state that decides the outcome, such as the account, is restored
 * afterwards so other tests are not affected.
 */
package de.soltazo.vexoclient.module;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.api.Products;
import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.config.VexoPaths;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_310;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The registry as VexoClient wires it: the end-of-tick loop over MODULES and the PvP hub. */
class ModuleManagerTest {

    @TempDir
    static Path game;
    private static class_310 mc;

    @BeforeAll
    static void init() {
        mc = TestGame.start(game);
    }

    @AfterAll
    static void clear() {
        TestGame.stop(mc);
    }

    /**
     * Runs every listener registered on the Fabric END_CLIENT_TICK event, which includes the
     * registry's loop over the modules, without ticking the rest of the game.
     */
    private static void endTick() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
    }

    @Test
    void endTickLoopSwitchesOffAModuleLockedByProducts() {
        VexoApi.Account a = new VexoApi.Account();
        // A single product rule for the "vexo:cps" key, which the end-of-tick loop is expected to
        // treat as locking the CPS module.
        a.products = Map.of("vexo:cps", new Products.Rule("cps", "CPS-Anzeige", "vexo:cps", "plus", "active",
                false, "plus", "", List.of(), Map.of(), Map.of()));
        // Account is static and shared, so it is set only for this test.
        VexoApi.account = a;
        try {
            ModuleManager.CPS.enabled = true;
            endTick();
            assertFalse(ModuleManager.CPS.enabled);
        } finally {
            // Cleared in finally so that later tests run with no account, even when the assertion
            // fails.
            VexoApi.account = null;
        }
    }

    @Test
    void pvpHubSwitchesItsMembersOffAndBackOn() throws IOException {
        // Makes sure the shared directory exists before any setEnabled call below runs.
        Files.createDirectories(VexoPaths.shared());
        Module shield = ModuleManager.SHIELD_STATUS, armor = ModuleManager.ENEMY_ARMOR, pops = ModuleManager.TOTEM_POPS;
        // The enabled field is set directly, bypassing setEnabled, so turning the hub on here does
        // not switch its members while they are being arranged.
        ModuleManager.PVP.enabled = true;
        shield.setEnabled(mc, true);
        armor.setEnabled(mc, true);
        // TOTEM_POPS starts off, which proves the hub brings back only the members that were on
        // when it was switched off.
        pops.setEnabled(mc, false);

        // Switching the hub off turns its active members off; switching it back on below restores
        // exactly those members.
        ModuleManager.PVP.setEnabled(mc, false);
        assertFalse(shield.enabled || armor.enabled);
        ModuleManager.PVP.setEnabled(mc, true);
        assertTrue(shield.enabled && armor.enabled);
        assertFalse(pops.enabled, "only the members that were on come back");

        // Members sit behind the hub in the menu; the hub itself stays in the main list.
        assertTrue(ModuleManager.isMember(armor) && ModuleManager.inHub(ModuleManager.PVP, armor));
        assertFalse(ModuleManager.isMember(ModuleManager.PVP));
    }
}
