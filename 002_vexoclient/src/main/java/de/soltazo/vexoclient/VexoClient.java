/*
 * Client entry point that loads config, registers the menu key and each feature's hooks, then
 * wires client commands, tick handlers, HUD elements, screen listeners, a player feature renderer
 * and shutdown saves. Most tick and render work goes through Safe.run under an id string, so a
 * throwing feature is counted and is skipped after repeated failures. Module ticks and renders go
 * through fail instead, which switches the module off at once. Each end tick also switches off
 * modules locked by Products or ServerRules before ticking them.
 */
package de.soltazo.vexoclient;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import de.soltazo.vexoclient.api.Economy;
import de.soltazo.vexoclient.api.ModCatalog;
import de.soltazo.vexoclient.api.Products;
import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.blockuser.BlockUser;
import de.soltazo.vexoclient.blockuser.BlockUserCommands;
import de.soltazo.vexoclient.config.ConfigManager;
import de.soltazo.vexoclient.config.GlobalConfig;
import de.soltazo.vexoclient.cosmetics.Auras;
import de.soltazo.vexoclient.cosmetics.CosmeticFeatureRenderer;
import de.soltazo.vexoclient.cosmetics.CosmeticsManager;
import de.soltazo.vexoclient.cosmetics.EmoteFx;
import de.soltazo.vexoclient.cosmetics.PetInteract;
import de.soltazo.vexoclient.gui.HudEditorScreen;
import de.soltazo.vexoclient.gui.KeyConflicts;
import de.soltazo.vexoclient.gui.LeaveGuard;
import de.soltazo.vexoclient.gui.PauseMenuBranding;
import de.soltazo.vexoclient.gui.PauseStyle;
import de.soltazo.vexoclient.gui.SchematicHooks;
import de.soltazo.vexoclient.gui.TitleFriendsButton;
import de.soltazo.vexoclient.gui.VexoHomeScreen;
import de.soltazo.vexoclient.gui.VexoMainMenu;
import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.gui.Watermark;
import de.soltazo.vexoclient.gui.WindowBranding;
import de.soltazo.vexoclient.inventory.AutoFetch;
import de.soltazo.vexoclient.inventory.ChestGuide;
import de.soltazo.vexoclient.inventory.ChestIndex;
import de.soltazo.vexoclient.map.MapStore;
import de.soltazo.vexoclient.module.AutoReconnect;
import de.soltazo.vexoclient.module.ChatHelper;
import de.soltazo.vexoclient.module.ChatMacros;
import de.soltazo.vexoclient.module.ChatMemory;
import de.soltazo.vexoclient.module.ChatTabs;
import de.soltazo.vexoclient.module.CustomCrosshair;
import de.soltazo.vexoclient.module.DarkMode;
import de.soltazo.vexoclient.module.FarmCounter;
import de.soltazo.vexoclient.module.Fullbright;
import de.soltazo.vexoclient.module.HitFx;
import de.soltazo.vexoclient.module.HudCleanup;
import de.soltazo.vexoclient.module.HudLayout;
import de.soltazo.vexoclient.module.LiveUpdate;
import de.soltazo.vexoclient.module.ModuleManager;
import de.soltazo.vexoclient.module.ReplayCommands;
import de.soltazo.vexoclient.module.SkinLayers3D;
import de.soltazo.vexoclient.module.SmartPlace;
import de.soltazo.vexoclient.module.TwitchModule;
import de.soltazo.vexoclient.module.Waypoints;
import de.soltazo.vexoclient.printer.ChestFetcher;
import de.soltazo.vexoclient.printer.Printer;
import de.soltazo.vexoclient.schematic.LiveProgress;
import de.soltazo.vexoclient.schematic.SchematicManager;
import de.soltazo.vexoclient.schematic.SchematicPick;
import de.soltazo.vexoclient.schematic.SchematicRenderer;
import de.soltazo.vexoclient.schematic.SharedSchematics;
import de.soltazo.vexoclient.social.ChatGuard;
import de.soltazo.vexoclient.social.FriendPos;
import de.soltazo.vexoclient.social.LauncherNotice;
import de.soltazo.vexoclient.social.MaintGuard;
import de.soltazo.vexoclient.social.RemoteEmotes;
import de.soltazo.vexoclient.social.ServerRules;
import de.soltazo.vexoclient.social.SignCensor;
import de.soltazo.vexoclient.social.VexoUsers;
import de.soltazo.vexoclient.social.WorldShare;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3883;
import net.minecraft.class_433;
import net.minecraft.class_591;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VexoClient implements ClientModInitializer {

    /**
     * Used as the namespace of the key category and of all four HUD element ids registered below.
     */
    public static final String MOD_ID = "vexoclient";
    public static final String NAME = "VexoClient";
    public static final String AUTHOR = "Robin";
    /**
     * Shared logger, also used by Safe.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("VexoClient");

    @Override
    public void onInitializeClient() {
        // Runs first in initialization. Keys.register must have run before the first end tick,
        // because that handler polls Keys.MENU.
        ConfigManager.load();
        Keys.register();

        ModuleManager.INVENTORY.registerHooks();
        ModuleManager.AUTO_TRADE.registerHooks();
        SmartPlace.registerHooks();
        ModuleManager.REDSTONE_TOOLTIP.registerHooks();
        ModuleManager.SHULKER_TOOLTIP.registerHooks();
        ModuleManager.SMART_ENCHANT.registerHooks();
        ModuleManager.FREECAM.registerHooks();
        ModuleManager.WRAPPED.registerHooks();
        ModuleManager.TOOLS.registerHooks();
        SchematicManager.registerHooks();
        SchematicRenderer.register();
        SchematicHooks.register();
        TitleFriendsButton.register();
        TwitchModule.registerHooks();
        ChatMacros.registerHooks();
        ChatHelper.registerHooks();
        ChatGuard.register();
        DarkMode.registerHooks();
        HitFx.registerHooks();
        AutoReconnect.registerHooks();
        FarmCounter.registerHooks();
        SharedSchematics.registerHooks();
        // The output sink is set before ChatMemory.registerHooks, so the hooks registered there
        // already have it.
        ChatMemory.out = ChatTabs::printPlain;
        ChatMemory.registerHooks();
        ChatTabs.registerHooks();
        SignCensor.register();

        // Adds /vexowp add <id>. integer(0) makes the parser reject negative ids, so "/vexowp add
        // 3" calls Waypoints.addFromChat(3) and returns 1 as the success count.
        ClientCommandRegistrationCallback.EVENT.register((d, reg) -> d.register(
                ClientCommandManager.literal("vexowp")
                        .then(ClientCommandManager.literal("add")
                                .then(ClientCommandManager.argument("id", IntegerArgumentType.integer(0))
                                        .executes(c -> {
                                            Waypoints.addFromChat(IntegerArgumentType
                                                    .getInteger(c, "id"));
                                            return 1;
                                        })))));
        // Each command set is registered through its own callback on the same event.
        ClientCommandRegistrationCallback.EVENT.register((d, reg) -> BlockUserCommands.register(d));
        ClientCommandRegistrationCallback.EVENT.register((d, reg) -> ReplayCommands.register(d));

        // SchematicPick alone runs at the start of the tick, ahead of every end-of-tick handler
        // below.
        ClientTickEvents.START_CLIENT_TICK.register(client ->
                Safe.run("de.soltazo.vexoclient.schematic.SchematicPick.tick", () -> SchematicPick.tick(client)));

        // Each feature gets its own Safe.run id, so one failing feature is counted and switched
        // off without stopping the others. Safe's toast text is the segment before the id's last
        // dot.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            Safe.run("de.soltazo.vexoclient.gui.VexoMainMenu.tick", () -> VexoMainMenu.tick(client));
            Safe.run("de.soltazo.vexoclient.cosmetics.PetInteract.tick", () -> PetInteract.tick(client));
            Safe.run("de.soltazo.vexoclient.gui.WindowBranding.tick", () -> WindowBranding.tick(client));
            Safe.run("de.soltazo.vexoclient.gui.KeyConflicts.tick", () -> KeyConflicts.tick(client));
            // Loops until method_1436 returns false, consuming every queued press. The home screen
            // opens only when field_1755 is null; presses made while it is non-null are consumed
            // without effect.
            while (Keys.MENU.method_1436()) {
                if (client.field_1755 == null) client.method_1507(new VexoHomeScreen());
            }
            Safe.run("de.soltazo.vexoclient.social.VexoUsers.tick", () -> VexoUsers.tick(client));
            Safe.run("VexoApi.tick", () -> VexoApi.tick(client));
            Safe.run("de.soltazo.vexoclient.api.Economy.tick", () -> Economy.tick(client));
            Safe.run("de.soltazo.vexoclient.api.ModCatalog.tick", ModCatalog::tick);
            Safe.run("CosmeticsManager.tick", () -> CosmeticsManager.tick(client));
            Safe.run("BlockUser.tick", () -> BlockUser.tick(client));
            Safe.run("Auras.tick", () -> Auras.tick(client));
            Safe.run("de.soltazo.vexoclient.cosmetics.EmoteFx.tick", () -> EmoteFx.tick(client));
            Safe.run("de.soltazo.vexoclient.social.RemoteEmotes.tick", () -> RemoteEmotes.tick(client));
            Safe.run("de.soltazo.vexoclient.social.WorldShare.tick", () -> WorldShare.tick(client));
            Safe.run("de.soltazo.vexoclient.social.FriendPos.tick", () -> FriendPos.tick(client));
            Safe.run("de.soltazo.vexoclient.social.LauncherNotice.tick", () -> LauncherNotice.tick(client));
            Safe.run("de.soltazo.vexoclient.social.ServerRules.tick", () -> ServerRules.tick(client));
            Safe.run("de.soltazo.vexoclient.module.LiveUpdate.tick", () -> LiveUpdate.tick(client));
            Safe.run("de.soltazo.vexoclient.social.MaintGuard.tick", () -> MaintGuard.tick(client));
            Safe.run("de.soltazo.vexoclient.schematic.SharedSchematics.tick", () -> SharedSchematics.tick(client));
            Safe.run("de.soltazo.vexoclient.schematic.LiveProgress.tick", () -> LiveProgress.tick());
            Safe.run("de.soltazo.vexoclient.printer.Printer.resumeTick", () -> Printer.resumeTick(client));
            Safe.run("de.soltazo.vexoclient.schematic.SchematicManager.tick", () -> SchematicManager.tick(client));
            Safe.run("de.soltazo.vexoclient.schematic.SchematicRenderer.tick", () -> SchematicRenderer.tick(client));
            Safe.run("de.soltazo.vexoclient.printer.Printer.tick", () -> Printer.tick(client));
            Safe.run("de.soltazo.vexoclient.printer.ChestFetcher.tick", () -> ChestFetcher.tick(client));
            Safe.run("de.soltazo.vexoclient.inventory.ChestIndex.tick", () -> ChestIndex.tick(client));
            Safe.run("de.soltazo.vexoclient.inventory.AutoFetch.tick", () -> AutoFetch.tick(client));
            // Modules are visited by index in list order, and their state is read and written
            // directly on each entry.
            var mods = ModuleManager.MODULES;
            for (int mi = 0; mi < mods.size(); mi++) {
                var module = mods.get(mi);
                // Planned modules are skipped entirely: no lock checks, no tick.
                if (module.planned) continue;
                // Switching a locked module off clears enabled first, so this branch fires once
                // per enable and not every tick. An onToggle failure is only logged at debug
                // level, and the denial notice still follows.
                if (module.enabled && Products.locked(module.id)) {
                    module.enabled = false;
                    try { module.onToggle(client, false); }
                    catch (RuntimeException e) { LOGGER.debug("Abschalten von {} fehlgeschlagen", module.name, e); }
                    Products.denied(module.name, module.id);
                }
                // Same pattern for server-side rules. This check also runs after the Products
                // check on the same tick, but only if the module is still enabled.
                if (module.enabled && ServerRules.denied(module.id)) {
                    module.enabled = false;
                    try { module.onToggle(client, false); }
                    catch (RuntimeException e) { LOGGER.debug("Abschalten von {} fehlgeschlagen", module.name, e); }
                    ServerRules.warnOnce(module.id, module.name);
                }
                // tick is called for every non-planned module, enabled or not. A throw goes to
                // fail, which switches the module off.
                try { module.tick(client); } catch (RuntimeException e) { fail(module, e); }
            }
        });

        // Layout is arranged before any module draws, with a flag set when the HUD editor screen
        // is open. Only enabled, non-planned modules render, each isolated by fail.
        HudElementRegistry.addLast(class_2960.method_60655(MOD_ID, "hud"), (context, tickCounter) -> {
            var mc = class_310.method_1551();
            var mods = ModuleManager.MODULES;
            Safe.run("de.soltazo.vexoclient.module.HudLayout.arrange",
                    () -> HudLayout.arrange(mc, mods, mc.field_1755 instanceof HudEditorScreen));
            for (int mi = 0; mi < mods.size(); mi++) {
                var module = mods.get(mi);
                if (module.enabled && !module.planned) {
                    try { module.render(context, mc); } catch (RuntimeException e) { fail(module, e); }
                }
            }
        });
        HudElementRegistry.addLast(class_2960.method_60655(MOD_ID, "status_overlay"), (context, tickCounter) -> {
            var mc = class_310.method_1551();
            // The watermark draws only when the config allows it, field_1755 and field_1724 pass
            // their null checks, and field_1690.field_1842 is false.
            if (!GlobalConfig.showIngameOverlay || mc.field_1755 != null || mc.field_1724 == null
                    || mc.field_1690.field_1842) return;
            Safe.run("de.soltazo.vexoclient.gui.Watermark", () -> Watermark.draw(context, mc));
        });
        HudElementRegistry.addLast(class_2960.method_60655(MOD_ID, "twitch_alerts"), (context, tickCounter) ->
                Safe.run("de.soltazo.vexoclient.module.TwitchModule.renderAlerts",
                        () -> TwitchModule.renderAlerts(context, class_310.method_1551())));
        // HUD toasts are drawn only when field_1755 is null. While it is set, the afterRender
        // listener below draws them instead, so they never appear twice in one frame.
        HudElementRegistry.addLast(class_2960.method_60655(MOD_ID, "toasts"), (context, tickCounter) -> {
            if (class_310.method_1551().field_1755 != null) return;
            Safe.run("de.soltazo.vexoclient.gui.VexoToasts.render", () -> VexoToasts.render(context));
            Safe.run("de.soltazo.vexoclient.module.LiveUpdate.render", () -> LiveUpdate.render(context));
            Safe.run("de.soltazo.vexoclient.inventory.ChestGuide.render",
                    () -> ChestGuide.render(context, class_310.method_1551()));
        });
        // Wraps the vanilla crosshair element so it still renders through original unless
        // CustomCrosshair hides it. The wrappers below do the same for the HudCleanup keys
        // "scoreboard", "bossbar", "effects", "itemname" and "title".
        HudElementRegistry.replaceElement(VanillaHudElements.CROSSHAIR, original -> (context, tickCounter) -> {
            if (!CustomCrosshair.hidesVanilla()) {
                original.render(context, tickCounter);
            }
        });
        HudElementRegistry.replaceElement(VanillaHudElements.SCOREBOARD, original -> (context, tickCounter) -> {
            if (!HudCleanup.hides("scoreboard")) {
                original.render(context, tickCounter);
            }
        });
        HudElementRegistry.replaceElement(VanillaHudElements.BOSS_BAR, original -> (context, tickCounter) -> {
            if (!HudCleanup.hides("bossbar")) {
                original.render(context, tickCounter);
            }
        });
        HudElementRegistry.replaceElement(VanillaHudElements.STATUS_EFFECTS, original -> (context, tickCounter) -> {
            if (!HudCleanup.hides("effects")) {
                original.render(context, tickCounter);
            }
        });
        HudElementRegistry.replaceElement(VanillaHudElements.HELD_ITEM_TOOLTIP, original -> (context, tickCounter) -> {
            if (!HudCleanup.hides("itemname")) {
                original.render(context, tickCounter);
            }
        });
        HudElementRegistry.replaceElement(VanillaHudElements.TITLE_AND_SUBTITLE, original -> (context, tickCounter) -> {
            if (!HudCleanup.hides("title")) {
                original.render(context, tickCounter);
            }
        });

        // Runs on each screen init and attaches listeners to that screen instance. Before each
        // frame, SkinLayers3D.restoreAll runs; after it, toasts and LiveUpdate draw.
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            ScreenEvents.beforeRender(screen).register((s, context, mouseX, mouseY, tickDelta) ->
                    SkinLayers3D.restoreAll());
            ScreenEvents.afterRender(screen).register((s, context, mouseX, mouseY, tickDelta) -> {
                Safe.run("de.soltazo.vexoclient.gui.VexoToasts.render", () -> VexoToasts.render(context));
                Safe.run("de.soltazo.vexoclient.module.LiveUpdate.render", () -> LiveUpdate.render(context));
            });
            // Only class_433 screens get the branding button, the leave guard and the optional
            // style. Unlike the leave guard, addClientButton and PauseStyle.install are called
            // directly, not through Safe.run.
            if (screen instanceof class_433) {
                PauseMenuBranding.addClientButton(client, screen);
                Safe.run("de.soltazo.vexoclient.gui.LeaveGuard.install", () -> LeaveGuard.install(screen));
                PauseStyle style = PauseStyle.install(screen);
                // install may return null, and a draw listener is registered only when it does
                // not. It is registered after the toast listener, so it is invoked after it.
                if (style != null) {
                    ScreenEvents.afterRender(screen).register((s, context, mouseX, mouseY, tickDelta) ->
                            style.draw(context, client, s, mouseX, mouseY));
                }
            }
        });

        // Only renderers that are instances of class_1007 receive the cosmetic feature layer.
        LivingEntityFeatureRendererRegistrationCallback.EVENT.register((type, renderer, helper, context) -> {
            if (renderer instanceof class_1007<?> pr) {
                helper.register(new CosmeticFeatureRenderer(castContext(pr)));
            }
        });

        // Runs in this order without try blocks, so each later step runs only if the ones before
        // it return normally.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            Fullbright.restoreOnExit(client);
            ConfigManager.save();
            SchematicManager.save();
            ChestIndex.save();
            MapStore.shutdown();
        });

        // Logged last, so the line appears only after every registration above has returned
        // normally.
        LOGGER.info("{} made by {} geladen", NAME, AUTHOR);
    }

    /**
     * Narrows the wildcard renderer to the typed context that CosmeticFeatureRenderer takes. The
     * same object is returned unchanged.
     */
    private static class_3883<class_10055, class_591> castContext(class_1007<?> r) {
        return r;
    }

    /**
     * Switches the module off at once, then passes the error to Safe under "Modul <name>". That id
     * has no dot in the prefix, so Safe's label keeps it whole; Safe also writes the first failure
     * to its file and adds its own toast at the fifth failure within a minute. A failing toast
     * push is swallowed so that fail cannot throw out of a tick or render.
     */
    private static void fail(de.soltazo.vexoclient.module.Module module, RuntimeException e) {
        LOGGER.error("Modul '{}' verursachte einen Fehler und wurde deaktiviert", module.name, e);
        module.enabled = false;
        Safe.failed("Modul " + module.name, e);
        try {
            VexoToasts.push(VexoToasts.Kind.ERROR, module.name + " ausgeschaltet",
                    "Das Modul hatte einen Fehler. Du kannst es im Mod-Menü wieder einschalten.");
        } catch (RuntimeException ignored) {
        }
    }
}
