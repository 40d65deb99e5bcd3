/*
 * Runs Economy's shop loading and purchase and VexoApi's code redemption against a RelayRun whose
 * state offers a single cape but grants nothing, for a test account with 1000 coins and no plus.
 * The calls answer through callbacks, so each step ticks the game with tickUntil until its
 * callback has set a value. The test checks that both refusals reach the error callback with their
 * texts and leave coins, plus and items unchanged.
 */
package de.soltazo.vexoclient.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The shop and code paths of CoinsScreen and VexoPlusScreen against a relay that grants nothing. */
class EconomyRelayTest {
    @TempDir
    static Path game;
    private static RelayRun run;

    @BeforeAll
    static void start() throws Exception {
        // Written with single quotes and turned into double quotes before parsing; the state holds
        // one 500-coin cape offer.
        JsonObject state = JsonParser.parseString(("{'offers':[{'id':'cape_red','name':'Roter Umhang','category':'cape',"
            + "'price_coins':500,'contents':[{'type':'item','id':'cape_red','name':'Roter Umhang'}]}]}")
            .replace('\'', '"')).getAsJsonObject();
        run = new RelayRun(game, state);
        run.relay.testAccount(1000, false);
    }

    @AfterAll
    static void stop() {
        run.stop();
    }

    @Test
    void purchaseAndCodeAreRefused() {
        AtomicBoolean loaded = new AtomicBoolean();
        Economy.loadShop(() -> loaded.set(true));
        run.tickUntil(loaded::get);
        assertEquals(1, Economy.offers.size());
        assertEquals(1000, VexoApi.account.coins);

        AtomicReference<String> result = new AtomicReference<>();
        // The success callback prefixes "gekauft", so a purchase that went through would show up
        // as a different text and fail the assert below.
        Economy.buy(Economy.offers.get(0), name -> result.set("gekauft " + name), result::set);
        run.tickUntil(() -> result.get() != null);
        assertEquals("Dieses Angebot gibt es gerade nicht.", result.get());
        assertEquals(1000, VexoApi.account.coins);
        assertFalse(VexoApi.account.plus);
        assertFalse(VexoApi.account.items.contains("cape_red"));

        // Cleared so that tickUntil waits for the redeem answer and not the purchase result still
        // held from before.
        result.set(null);
        VexoApi.redeem("VEXO-PLUS-2025", res -> result.set("eingelöst"), result::set);
        run.tickUntil(() -> result.get() != null);
        assertEquals("Ungültiger Code.", result.get());
        assertFalse(VexoApi.account.plus);
    }
}
