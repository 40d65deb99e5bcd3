package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;

/**
 * InGameHud: the game's own HUD layers, drawn plainly: crosshair, hotbar, status effects, the
 * held item's name, the title, the pumpkin overlay, the player list and the chat, all hidden while
 * the HUD is (F1). It holds the chat and the player list and counts the ticks the chat ages by.
 */
public class class_329 {
    private static final class_2960 PUMPKIN_BLUR = class_2960.method_60655("minecraft", "textures/misc/pumpkinblur.png");

    private final class_310 client;
    private final class_338 chatHud;
    private final class_355 playerListHud;
    private int ticks;
    private int heldItemTooltipFade;
    private class_2561 overlayMessage;
    private int overlayRemaining;
    private class_1799 currentStack;
    private class_2561 title;
    private int titleRemaining;

    public class_329(class_310 client) {
        this.client = client;
        this.chatHud = new class_338(client);
        this.playerListHud = new class_355(client);
    }

    /**
     * Registers the game's layers with the HUD registry, before the mods start. Boss bars and
     * scoreboards come from a server; the stand-in's world sends none, so those layers draw nothing.
     */
    public static void standinRegisterVanillaElements() {
        HudElementRegistry.addVanilla(class_2960.method_60655("minecraft", "misc_overlays"), (ctx, tc) -> hud().miscOverlays(ctx));
        HudElementRegistry.addVanilla(VanillaHudElements.CROSSHAIR, (ctx, tc) -> hud().crosshair(ctx));
        HudElementRegistry.addVanilla(VanillaHudElements.HOTBAR, (ctx, tc) -> hud().hotbar(ctx));
        HudElementRegistry.addVanilla(VanillaHudElements.HELD_ITEM_TOOLTIP, (ctx, tc) -> hud().heldItemTooltip(ctx));
        HudElementRegistry.addVanilla(class_2960.method_60655("minecraft", "overlay_message"), (ctx, tc) -> hud().overlayMessage(ctx));
        HudElementRegistry.addVanilla(VanillaHudElements.STATUS_EFFECTS, (ctx, tc) -> hud().statusEffects(ctx));
        HudElementRegistry.addVanilla(VanillaHudElements.BOSS_BAR, (ctx, tc) -> { });
        HudElementRegistry.addVanilla(VanillaHudElements.SCOREBOARD, (ctx, tc) -> { });
        HudElementRegistry.addVanilla(VanillaHudElements.TITLE_AND_SUBTITLE, (ctx, tc) -> hud().title(ctx));
        HudElementRegistry.addVanilla(VanillaHudElements.CHAT, (ctx, tc) -> hud().chat(ctx));
        HudElementRegistry.addVanilla(class_2960.method_60655("minecraft", "player_list"), (ctx, tc) -> hud().playerList(ctx));
    }

    private static class_329 hud() {
        return class_310.method_1551().field_1705;
    }

    /** getChatHud */
    public class_338 method_1743() { return chatHud; }

    /** getPlayerListHud */
    public class_355 method_1750() { return playerListHud; }

    /** getTicks */
    public int method_1738() { return ticks; }

    /** Called by the host every client tick: ages the chat and times the held item's name. */
    public void standinTick() {
        if (overlayRemaining > 0) overlayRemaining--;
        if (titleRemaining > 0) titleRemaining--;
        ticks++;
        if (client.field_1724 == null) return;
        class_1799 stack = client.field_1724.method_31548().method_7391();
        if (stack == null || stack.method_7960()) {
            heldItemTooltipFade = 0;
        } else if (currentStack == null || currentStack.method_7960() || stack.method_7909() != currentStack.method_7909()
                || !stack.method_7964().getString().equals(currentStack.method_7964().getString())) {
            heldItemTooltipFade = 40;
        } else if (heldItemTooltipFade > 0) {
            heldItemTooltipFade--;
        }
        currentStack = stack;
    }

    private boolean shown() {
        return !client.field_1690.field_1842;
    }

    /** renderOverlay: a texture over the whole screen, such as the pumpkin's */
    public void method_31977(class_332 ctx, class_2960 texture, float opacity) {
        int w = ctx.method_51421(), h = ctx.method_51443();
        ctx.method_25293(class_10799.field_56883, texture, 0, 0, 0.0F, 0.0F, w, h, w, h, w, h,
                Math.round(opacity * 255) << 24 | 0xFFFFFF);
    }

    private void miscOverlays(class_332 ctx) {
        if (!shown() || client.field_1724 == null || !client.field_1690.method_31044().method_31034()) return;
        class_1799 head = client.field_1724.method_6118(class_1304.field_6169);
        // Only the carved pumpkin overlay is drawn. Minecraft's misc overlay layer also draws the
        // vignette, the spyglass scope and the powder snow frost.
        if (head != null && !head.method_7960()
                && class_7923.field_41178.method_10221(head.method_7909()).method_12832().equals("carved_pumpkin")) {
            method_31977(ctx, PUMPKIN_BLUR, 1.0F);
        }
    }

    private void crosshair(class_332 ctx) {
        if (!shown() || client.field_1724 == null || !client.field_1690.method_31044().method_31034()) return;
        int cx = ctx.method_51421() / 2, cy = ctx.method_51443() / 2;
        // Only a plain cross is drawn. Minecraft's InGameHud draws a sprite, hides it in spectator
        // mode unless aiming at an entity, and adds the attack indicator below it.
        ctx.method_25294(cx - 4, cy, cx + 5, cy + 1, 0xE0FFFFFF);
        ctx.method_25294(cx, cy - 4, cx + 1, cy + 5, 0xE0FFFFFF);
    }

    private void hotbar(class_332 ctx) {
        if (!shown() || client.field_1724 == null) return;
        class_1661 inv = client.field_1724.method_31548();
        int x = ctx.method_51421() / 2 - 91, y = ctx.method_51443() - 22;
        ctx.method_25294(x, y, x + 182, y + 22, 0x90000000);
        for (int i = 0; i < 9; i++) ctx.method_25294(x + 2 + i * 20, y + 2, x + 20 + i * 20, y + 20, 0x40FFFFFF);
        int sel = x - 1 + inv.method_67532() * 20;
        ctx.method_25294(sel, y - 1, sel + 24, y + 1, 0xFFFFFFFF);
        ctx.method_25294(sel, y + 21, sel + 24, y + 23, 0xFFFFFFFF);
        ctx.method_25294(sel, y - 1, sel + 2, y + 23, 0xFFFFFFFF);
        ctx.method_25294(sel + 22, y - 1, sel + 24, y + 23, 0xFFFFFFFF);
        for (int i = 0; i < 9; i++) {
            class_1799 stack = inv.method_5438(i);
            ctx.method_51427(stack, x + 3 + i * 20, y + 3);
            ctx.method_51431(client.field_1772, stack, x + 3 + i * 20, y + 3);
        }
    }

    private void heldItemTooltip(class_332 ctx) {
        if (!shown() || client.field_1724 == null || heldItemTooltipFade <= 0 || currentStack == null || currentStack.method_7960()) return;
        int alpha = Math.min(255, heldItemTooltipFade * 256 / 10);
        if (alpha <= 0) return;
        class_2561 name = currentStack.method_7964();
        int w = client.field_1772.method_27525(name);
        ctx.method_51439(client.field_1772, name, (ctx.method_51421() - w) / 2, ctx.method_51443() - 59, alpha << 24 | 0xFFFFFF, true);
    }

    /** setOverlayMessage: a message above the hotbar for three seconds */
    public void method_1758(class_2561 message, boolean tinted) {
        // The tinted flag is ignored. Minecraft's InGameHud cycles a tinted message's colour
        // through the hues.
        overlayMessage = message;
        overlayRemaining = 60;
    }

    private void overlayMessage(class_332 ctx) {
        if (!shown() || overlayMessage == null || overlayRemaining <= 0) return;
        int w = client.field_1772.method_27525(overlayMessage);
        // The message is drawn fully opaque until it vanishes. Minecraft fades it out over its
        // last 20 ticks.
        ctx.method_51439(client.field_1772, overlayMessage, (ctx.method_51421() - w) / 2, ctx.method_51443() - 68, 0xFFFFFFFF, true);
    }

    /** setTitle: a title in the middle of the screen, with the game's default times (fades in for 10 ticks, stays 70, fades out in 20) */
    public void method_34004(class_2561 title) {
        this.title = title;
        titleRemaining = 100;
    }

    private void title(class_332 ctx) {
        if (!shown() || title == null || titleRemaining <= 0) return;
        int alpha = Math.min(255, Math.min((100 - titleRemaining) * 255 / 10, titleRemaining * 255 / 20));
        if (alpha <= 8) return;
        ctx.method_51448().pushMatrix();
        ctx.method_51448().translate(ctx.method_51421() / 2f, ctx.method_51443() / 2f).scale(4f);
        ctx.method_51439(client.field_1772, title, -client.field_1772.method_27525(title) / 2, -10, alpha << 24 | 0xFFFFFF, true);
        ctx.method_51448().popMatrix();
    }

    private void statusEffects(class_332 ctx) {
        if (!shown() || client.field_1724 == null) return;
        int x = ctx.method_51421();
        // Every effect goes in one row, leftwards from the right edge. Minecraft's InGameHud puts
        // harmful effects in a second row, skips effects whose icon is hidden, and blinks icons
        // that are about to run out.
        for (Object o : client.field_1724.method_6026()) {
            if (!(o instanceof class_1293 effect)) continue;
            x -= 25;
            ctx.method_25294(x, 1, x + 24, 25, 0x80000000);
            ctx.method_52706(class_10799.field_56883, method_71644(effect.method_5579()), x + 3, 4, 18, 18);
        }
    }

    private void chat(class_332 ctx) {
        if (shown()) chatHud.method_1805(ctx, ticks, client.field_1755 instanceof class_408);
    }

    private void playerList(class_332 ctx) {
        if (shown() && client.field_1724 != null) playerListHud.standinRender(ctx);
    }

    /** getEffectTexture: the effect's sprite, mob_effect/NAME */
    public static class_2960 method_71644(class_6880<class_1291> effect) {
        class_2960 id = class_2960.method_12829(effect.method_55840());
        return class_2960.method_60655(id.method_12836(), "mob_effect/" + id.method_12832());
    }
}
