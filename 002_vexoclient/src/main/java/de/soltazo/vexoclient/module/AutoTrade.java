/*
 * Adds a button to the trading screen that starts a per-tick state machine, which repeatedly
 * selects a merchant offer and shift-clicks its output slot. The AFTER_INIT hook places the
 * button, whose click calls toggle to capture the screen and starting offer and move the state out
 * of IDLE. tick then alternates SELECT and TAKE steps, waiting a configurable number of ticks
 * between clicks. It ends through stop or next, which show a toast with the trade count, or ends
 * silently when the screen changes or the module is switched off.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.mixin.HandledScreenAccessor;
import de.soltazo.vexoclient.mixin.MerchantScreenAccessor;
import de.soltazo.vexoclient.settings.Setting;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_1713;
import net.minecraft.class_1728;
import net.minecraft.class_1914;
import net.minecraft.class_2561;
import net.minecraft.class_2863;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_492;
import net.minecraft.class_7919;

/**
 * Automates trading with villagers. Adds a compact "» Max traden" button to the trading screen.
 * One click repeatedly selects the current offer and shift-clicks the output slot until the offer
 * is sold out, the payment runs empty, or the inventory can't accept another trade. Optionally
 * continues down all offers in the list.
 */
public final class AutoTrade extends FeatureModule {
    private boolean showButton = true;
    private boolean allOffers = false;
    private float delay = 2f;            // ticks between trade-slot/take-slot clicks

    private enum Step { IDLE, SELECT, TAKE }
    private Step step = Step.IDLE;
    private int offer;                   // offer index being sold
    /**
     * Countdown of ticks to skip before the next step; tick decrements it on every call, so it
     * sits at -1 while no pause is pending.
     */
    private int wait;
    private int empty;                   // consecutive polls with an empty take-slot
    private int trades;                  // total trades made by this session
    private int startOffer;
    private class_492 screen;

    AutoTrade() {
        super("autotrade", "Auto-Trade");
        enabled = true;
        addSetting(Setting.toggle("button", "Knopf „Max traden“ im Handelsfenster",
            () -> showButton, v -> showButton = v));
        addSetting(Setting.toggle("all", "Alle Angebote nacheinander durchtraden",
            () -> allOffers, v -> allOffers = v)
            .tip("Aus = nur das gerade ausgewählte Angebot."));
        addSetting(Setting.slider("delay", "Pause zwischen den Klicks", 1f, 10f, 1f, " Ticks",
            () -> delay, v -> delay = v)
            .tip("Höher = langsamer, aber sicherer auf strengen Servern."));
    }

    public void registerHooks() {
        // The tooltip text is built once per screen init, so changing allOffers while the screen
        // is open only changes the tooltip after the screen is initialised again.
        ScreenEvents.AFTER_INIT.register((client, current, scaledWidth, scaledHeight) -> {
            if (!(current instanceof class_492 handled) || !enabled || !showButton) return;
            HandledScreenAccessor accessor = (HandledScreenAccessor) handled;
            // Right-aligns the 84-pixel button with the panel's right edge and puts it 17 pixels
            // above the panel, clamped to y = 2: a panel top of 30 gives y = 13, and a top of 10
            // gives max(2, -7) = 2.
            int x = accessor.vexo$getX() + accessor.vexo$getBackgroundWidth() - 84;
            int y = Math.max(2, accessor.vexo$getY() - 17);
            class_4185 button = class_4185
                .method_46430(class_2561.method_43470("» Max traden"), b -> toggle(client, handled))
                .method_46434(x, y, 84, 15).method_46431();
            button.method_47400(class_7919.method_47407(class_2561.method_43470(
                "Handelt das ausgewählte Angebot so oft wie möglich (bis ausverkauft, Bezahlung leer "
                    + "oder Inventar voll)." + (allOffers ? "\nDanach alle weiteren Angebote." : "")
                    + "\nNochmal klicken = stoppen.")));
            Screens.getButtons(handled).add(button);
        });
    }

    private void toggle(class_310 mc, class_492 handled) {
        // A click while a run is active stops it, so the same button both starts and cancels.
        if (step != Step.IDLE) { stop(mc, "Gestoppt"); return; }
        screen = handled;
        // With allOffers the run always starts at the first offer, whatever is selected.
        offer = allOffers ? 0 : selected(handled);
        startOffer = offer;
        trades = 0;
        empty = 0;
        wait = 0;
        step = Step.SELECT;
    }

    private static int selected(class_492 handled) {
        try {
            // A negative selection index is clamped to 0, and a failing accessor cast or call also
            // falls back to offer 0.
            return Math.max(0, ((MerchantScreenAccessor) handled).vexo$getSelected());
        } catch (RuntimeException | LinkageError ignored) {
            return 0;
        }
    }

    private void stop(class_310 mc, String msg) {
        // A toast appears only when a run was active and a message is given, so repeated stops
        // stay quiet.
        if (step != Step.IDLE && msg != null) {
            VexoToasts.push(VexoToasts.Kind.INFO, "Auto-Trade",
                msg + " · " + trades + (trades == 1 ? " Handel" : " Trades"));
        }
        step = Step.IDLE;
        screen = null;
    }

    @Override
    public void tick(class_310 mc) {
        if (step == Step.IDLE) return;
        // Closing or replacing the captured screen, losing the player or interaction manager, or
        // disabling the module ends the run without a toast.
        if (!enabled || mc.field_1724 == null || mc.field_1761 == null || mc.field_1755 != screen) {
            step = Step.IDLE;
            screen = null;
            return;
        }
        // Post-decrement: with wait = 2 this returns on two ticks and acts on the third, leaving
        // wait at -1.
        if (wait-- > 0) return;

        class_1728 handler = screen.method_17577();
        if (offer >= handler.method_17438().size()) { stop(mc, "Fertig"); return; }
        class_1914 entry = (class_1914) handler.method_17438().get(offer);

        if (step == Step.SELECT) {
            // A sold-out offer moves to the next one, or ends the run when only one offer is
            // traded.
            if (entry.method_8255()) { next(mc); return; } // sold out → next offer / stop
            // Select the offer (client-simulated + server packet).
            handler.method_7650(offer);
            handler.method_20215(offer);
            mc.method_1562().method_52787(new class_2863(offer));
            step = Step.TAKE;
            wait = Math.round(delay);
            return;
        }

        // Step.TAKE — shift-click the output; repeat while items still appear.
        if (!handler.method_7611(2).method_7681()) {
            if (++empty >= 3) next(mc); else step = Step.SELECT;
            return;
        }
        empty = 0;
        int stockBefore = entry.method_8249();
        mc.field_1761.method_2906(handler.field_7763, 2, 0, class_1713.field_7794, mc.field_1724);
        // The counter rises by the change in uses during the click, with a minimum of 1. If uses
        // go from 4 to 7, three trades are counted. If they do not change, one is counted.
        trades += Math.max(1, entry.method_8249() - stockBefore); // one click may make several trades
        // If the output stayed full and no uses were consumed, shift-click moved nothing → inventory full.
        if (handler.method_7611(2).method_7681() && entry.method_8249() == stockBefore) {
            stop(mc, "Inventar voll");
            return;
        }
        step = Step.SELECT;
        wait = Math.round(delay);
    }

    private void next(class_310 mc) {
        empty = 0;
        // In single-offer mode, running out of that offer finishes the whole run.
        if (!allOffers) { stop(mc, "Fertig"); return; }
        offer++;
        step = Step.SELECT;
    }

    @Override
    public void onToggle(class_310 mc, boolean on) {
        // Switching the module off drops the run without a toast.
        if (!on) { step = Step.IDLE; screen = null; }
    }
}
