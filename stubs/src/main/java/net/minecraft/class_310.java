package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.loader.api.FabricLoader;

import org.lwjgl.glfw.GLFW;

/**
 * MinecraftClient: the game client singleton. It holds the options, window, font, screen, the
 * world and player once joined, and runs one tick and one frame when the host asks; the host
 * passes the window's input in through the standin* methods.
 */
public class class_310 implements Executor {
    private static class_310 instance;

    /** world */
    public class_638 field_1687;
    /** options */
    public final class_315 field_1690;
    /** runDirectory */
    public final File field_1697;
    /** particleManager */
    public final class_702 field_1713 = new class_702();
    /** player */
    public class_746 field_1724;
    /** chunkCullingEnabled */
    public boolean field_1730 = true;
    /** itemUseCooldown */
    public int field_1752;
    /** currentScreen */
    public class_437 field_1755;
    /** interactionManager */
    public class_636 field_1761;
    /** crosshairTarget */
    public class_239 field_1765;
    /** textRenderer */
    public final class_327 field_1772 = new class_327();
    /** gameRenderer */
    public final class_757 field_1773;
    /** keyboard */
    public final class_309 field_1774;
    /** inGameHud */
    public final class_329 field_1705;
    /** mouse */
    public final class_312 field_1729;

    private final class_1041 window;
    private final class_320 session;
    private final class_1060 textures = new class_1060();
    private final class_1144 sounds = new class_1144();
    private final class_3300 resources = new class_3300();
    private final class_3283 packs;
    private final class_276 framebuffer = new class_276();
    private final class_9779 tickCounter = new class_9779();
    private final class_1092 models = new class_1092();
    private final class_324 blockColors = new class_324();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private class_634 network;
    private class_642 serverInfo;
    private class_1132 server;
    private boolean running = true, focused = true;
    private int heldButton = -1;
    /** keys held down, for the modifier checks without a window */
    private final java.util.Set<Integer> heldKeys = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private int fps, frames;
    private long fpsSecond;

    /** A client without a window, as tests use it. */
    public class_310() {
        this(0, 854, 480);
    }

    /** The client in a GLFW window of the given size (0 for none). */
    public class_310(long windowHandle, int width, int height) {
        instance = this;
        field_1697 = FabricLoader.getInstance().getGameDir().toFile();
        window = new class_1041(windowHandle, width, height);
        session = new class_320(System.getProperty("standin.player", "Spieler"),
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + System.getProperty("standin.player", "Spieler")).getBytes()));
        field_1690 = new class_315(this);
        field_1774 = new class_309(this);
        field_1729 = new class_312(this);
        field_1705 = new class_329(this);
        field_1773 = new class_757(this);
        packs = new class_3283(method_1479());
        field_1690.method_1627(packs);
    }

    /** getInstance */
    public static class_310 method_1551() {
        return instance;
    }

    // ----- what the mod reads

    /** getWindow */
    public class_1041 method_22683() { return window; }
    /** getSession */
    public class_320 method_1548() { return session; }
    /** getTextureManager */
    public class_1060 method_1531() { return textures; }
    /** getSoundManager */
    public class_1144 method_1483() { return sounds; }
    /** getResourceManager */
    public class_3300 method_1478() { return resources; }
    /** getResourcePackManager */
    public class_3283 method_1520() { return packs; }
    /** getBakedModelManager */
    public class_1092 method_1554() { return models; }
    /** getBlockColors */
    public class_324 method_1505() { return blockColors; }
    /** getResourcePackDir */
    public Path method_1479() { return field_1697.toPath().resolve("resourcepacks"); }
    /** getFramebuffer */
    public class_276 method_1522() { return framebuffer; }
    /** getRenderTickCounter */
    public class_9779 method_61966() { return tickCounter; }
    /** getNetworkHandler: null outside a world */
    public class_634 method_1562() { return network; }
    /** getCurrentServerEntry: null in single player */
    public class_642 method_1558() { return serverInfo; }
    /** getServer: the integrated server in single player */
    public class_1132 method_1576() { return server; }
    /** isInSingleplayer */
    public boolean method_1542() { return server != null; }
    /** getCameraEntity */
    public class_1297 method_1560() { return field_1724; }
    /** getCurrentFps */
    public int method_47599() { return fps; }
    /** isWindowFocused */
    public boolean method_1569() { return focused; }
    /** isPaused: a pausing screen in single player */
    public boolean method_1493() { return server != null && field_1755 != null && field_1755.method_25421(); }
    /** isHudEnabled */
    public static boolean method_1498() { return !instance.field_1690.field_1842; }
    /** reloadResources: nothing is cached from the packs here */
    public CompletableFuture<Void> method_1521() { return CompletableFuture.completedFuture(null); }
    /** scheduleStop */
    public void method_1592() { running = false; }

    /** Shift held */
    public boolean method_74187() {
        return keyDown(GLFW.GLFW_KEY_LEFT_SHIFT) || keyDown(GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    /** Control held */
    public boolean method_74188() {
        return keyDown(GLFW.GLFW_KEY_LEFT_CONTROL) || keyDown(GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    private boolean keyDown(int key) {
        if (window.method_4490() == 0) return heldKeys.contains(key);
        return GLFW.glfwGetKey(window.method_4490(), key) == GLFW.GLFW_PRESS;
    }

    /** Runs the task on the client thread at the next tick. */
    @Override
    public void execute(Runnable task) {
        // The task is always queued, even on the client thread, where the game's executor runs it
        // at once.
        tasks.add(task);
    }

    /** Runs the tasks handed to execute; the tick does this first. */
    public void standinRunTasks() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
    }

    /**
     * setScreen: the old screen is told it was removed; no screen and no world shows the title screen. A screen gets
     * the cursor back, none (in a world) has the mouse handler take it.
     */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
            ScreenEvents.remove(field_1755).invoker().onRemove(field_1755);
        }
        if (screen == null && field_1687 == null) screen = new class_442();
        if (screen == null && field_1724 != null && field_1724.method_29504()) screen = standinDeathScreen();
        field_1755 = screen;
        heldButton = -1;
        if (screen != null) {
            field_1729.method_1610();
            class_304.standinUnpressAll();
            screen.method_25423(this, window.method_4486(), window.method_4502());
        } else {
            field_1729.method_1612();
        }
    }

    /** disconnect(reason): leaves the world and shows why. */
    public void method_73360(class_2561 reason) {
        standinDisconnect();
        method_1507(new class_419(new class_442(), class_2561.method_43470("Verbindung getrennt"), reason));
    }

    // ----- the host's part

    /** The mods have started: their key bindings join the options, then the title screen opens (which the mod may replace). */
    public void standinStarted() {
        field_1690.method_1636();
        method_1507(null);
    }

    public boolean standinRunning() { return running; }

    /** The window is closing: the mods are told the client stops. */
    public void standinStop() {
        running = false;
        if (field_1687 != null) standinDisconnect();
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
    }

    /** Joins the flat stand-in world; with server info as the server of that address, else single player. */
    public void standinJoinWorld(class_642 info) {
        if (field_1687 != null) standinDisconnect();
        serverInfo = info;
        field_1687 = new class_638(this);
        field_1724 = new class_746(this, field_1687);
        field_1761 = new class_636(this);
        server = info == null ? new class_1132(field_1687, "Neue Welt") : null;
        network = new class_634(this);
        if (info != null) network.standinSpawnOthers();
        ClientCommandManager.rebuild();
        method_1507(null);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(network, new net.fabricmc.fabric.api.networking.v1.PacketSender() { }, this);
    }

    /**
     * The player goes into another dimension of the same server (a teleport there): the client gets a new world of that
     * dimension, as the game's respawn packet gives it, and the player moves over into it.
     */
    public void standinChangeDimension(String dimension) {
        if (field_1687 == null || field_1724 == null) return;
        class_638 next = new class_638(field_1687, dimension);
        field_1687.storage.entities.remove(field_1724.method_5628());
        next.method_8649(field_1724);
        field_1687 = next;
        field_1765 = null;
        field_1761.method_2925();
    }

    /** Leaves the world and returns to the title screen. */
    public void standinDisconnect() {
        if (network != null) ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(network, this);
        network = null;
        serverInfo = null;
        server = null;
        field_1687 = null;
        field_1724 = null;
        field_1761 = null;
        field_1765 = null;
        ClientCommandManager.clear();
        method_1507(null);
    }

    /** One client tick: queued tasks, start-of-tick events, the screen, input, world and player, end-of-tick events. */
    public void standinTick() {
        standinRunTasks();
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        if (field_1755 != null) field_1755.method_25393();
        if (field_1687 != null && field_1724 != null) {
            if (field_1752 > 0) field_1752--;
            if (field_1755 == null) handleInput();
            field_1687.standinTick();
            field_1724.method_5773();
            field_1765 = field_1724.standinCrosshairTarget(1f);
            if (field_1724.method_29504() && !(field_1755 instanceof class_418)) method_1507(standinDeathScreen());
        }
        field_1705.standinTick();
        field_1713.standinTick();
        sounds.standinTick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** the death screen with the death message, "game over" in a hardcore world */
    private class_418 standinDeathScreen() {
        return new class_418(field_1724.standinDeathMessage(), field_1687.method_28104().method_152());
    }

    /** The game's reaction to key bindings in a world with no screen open. */
    private void handleInput() {
        class_315 o = field_1690;
        while (o.field_1822.method_1436()) method_1507(new class_490(field_1724));
        while (o.field_1890.method_1436()) method_1507(new class_408(""));
        while (o.field_1845.method_1436()) method_1507(new class_408("/"));
        for (int i = 0; i < 9; i++) {
            while (o.field_1852[i].method_1436()) field_1724.method_31548().method_61496(i);
        }
        while (o.field_1869.method_1436()) field_1724.method_7290(method_74188());
        if (field_1724.method_6115()) {
            // while an item is in use (eating, a drawn bow, a raised shield) clicks do nothing, and letting go of use ends it
            if (!o.field_1904.method_1434()) field_1761.method_2897(field_1724);
            while (o.field_1886.method_1436()) { }
            while (o.field_1904.method_1436()) { }
            while (o.field_1871.method_1436()) { }
        } else {
            while (o.field_1886.method_1436()) attack();
            while (o.field_1904.method_1436()) use();
            while (o.field_1871.method_1436()) doItemPick();
        }
        // held down, the use repeats whenever the item-use cooldown has run out
        if (o.field_1904.method_1434() && field_1752 == 0 && !field_1724.method_6115()) use();
        // Here breaking also advances in a tick where an attack press has just struck, and no hand
        // swings; the game's handleBlockBreaking skips that tick and swings the hand while
        // breaking.
        if (o.field_1886.method_1434() && !field_1724.method_6115() && field_1765 instanceof class_3965 hit
                && hit.method_17783() == class_239.class_240.field_1332) {
            field_1761.method_2902(hit.method_17777(), hit.method_17780());
        } else if (field_1761 != null) {
            field_1761.method_2925();
        }
    }

    /**
     * doItemPick: the item of the block under the crosshair into the hand: selected where the hotbar has it, else
     * swapped in from the inventory, else (creative only) a new stack; it goes into an empty hotbar slot from the
     * selected one on, or the selected one.
     */
    private void doItemPick() {
        // Entities under the crosshair are never picked here; the game picks them too.
        if (!(field_1765 instanceof class_3965 hit) || hit.method_17783() != class_239.class_240.field_1332) return;
        class_1792 item = field_1687.method_8320(hit.method_17777()).method_26204().method_8389();
        if (item == class_1802.field_8162) return;
        class_1661 inv = field_1724.method_31548();
        int found = -1;
        for (int i = 0; i < 36 && found < 0; i++) if (inv.method_5438(i).method_31574(item)) found = i;
        if (found >= 0 && found < 9) {
            inv.method_61496(found);
            return;
        }
        if (found < 0 && !field_1724.method_68878()) return;
        int slot = inv.method_67532();
        for (int i = 0; i < 9; i++) {
            if (inv.method_5438((inv.method_67532() + i) % 9).method_7960()) {
                slot = (inv.method_67532() + i) % 9;
                break;
            }
        }
        class_1799 old = inv.method_5438(slot);
        if (found >= 0) {
            inv.method_5447(slot, inv.method_5438(found));
            inv.method_5447(found, old);
        } else {
            int empty = inv.method_7376();
            if (!old.method_7960() && empty >= 0 && empty != slot) inv.method_5447(empty, old);
            inv.method_5447(slot, new class_1799(item));
        }
        inv.method_61496(slot);
    }

    /** doAttack: the entity or block under the crosshair; a swing at nothing starts the attack cooldown over; the hand swings either way */
    private void attack() {
        if (field_1765 instanceof class_3966 e) {
            field_1761.method_2918(field_1724, e.method_17782());
        } else if (field_1765 instanceof class_3965 hit && hit.method_17783() == class_239.class_240.field_1332) {
            field_1761.method_2910(hit.method_17777(), hit.method_17780());
        } else {
            field_1724.method_7350();
        }
        field_1724.method_6104(class_1268.field_5808);
    }

    /** doItemUse: the next use waits 4 ticks (the item-use cooldown); the entity, block or item in each hand in turn */
    private void use() {
        // Unlike the game's doItemUse, this also runs while a block is being broken or the player
        // is riding, never swings the hand on success, and tries the item even when the hand is
        // empty.
        field_1752 = 4;
        for (class_1268 hand : class_1268.values()) {
            if (field_1765 instanceof class_3966 e && field_1761.method_2905(field_1724, e.method_17782(), hand).method_23665()) return;
            if (field_1765 instanceof class_3965 hit && hit.method_17783() == class_239.class_240.field_1332
                    && field_1761.method_2896(field_1724, hand, hit).method_23665()) return;
            if (field_1761.method_2919(field_1724, hand).method_23665()) return;
        }
    }

    /** One frame: the HUD layers in a world, then the screen with its before and after events. */
    public BufferedImage standinFrame(float tickDelta) {
        tickCounter.standinSet(tickDelta);
        BufferedImage image = new BufferedImage(window.method_4489(), window.method_4506(), BufferedImage.TYPE_INT_ARGB);
        class_332 ctx = new class_332(image, window.method_4495());
        int mx = (int) (field_1729.method_1603() / window.method_4495());
        int my = (int) (field_1729.method_1604() / window.method_4495());
        if (field_1687 != null) {
            field_1773.standinRenderWorld(tickDelta);
            ctx.method_25294(0, 0, window.method_4486(), window.method_4502(), field_1773.standinFogColor());
            HudElementRegistry.render(ctx, tickCounter);
        }
        class_437 screen = field_1755;
        if (screen != null) {
            ScreenEvents.beforeRender(screen).invoker().beforeRender(screen, ctx, mx, my, tickDelta);
            screen.method_25420(ctx, mx, my, tickDelta);
            screen.method_25394(ctx, mx, my, tickDelta);
            ScreenEvents.afterRender(screen).invoker().afterRender(screen, ctx, mx, my, tickDelta);
        }
        framebuffer.standinSetImage(image);
        frames++;
        long second = System.currentTimeMillis() / 1000;
        if (second != fpsSecond) {
            fps = frames;
            frames = 0;
            fpsSecond = second;
        }
        return image;
    }

    /** A key went down, up or repeats. */
    public void standinKey(int key, int scancode, int action, int mods) {
        boolean press = action != GLFW.GLFW_RELEASE;
        if (press) heldKeys.add(key);
        else heldKeys.remove(key);
        // The screenshot key is fixed to F2 here; the game uses its rebindable screenshot binding.
        if (action == GLFW.GLFW_PRESS && key == GLFW.GLFW_KEY_F2) {
            class_318.method_1659(field_1697, framebuffer, msg -> field_1705.method_1743().method_1812(msg));
            return;
        }
        if (field_1755 != null) {
            if (press) field_1755.method_25404(new class_11908(key, scancode, mods));
            if (!press) class_304.standinOnKey(key, false);
            return;
        }
        class_304.standinOnKey(key, press);
        if (action != GLFW.GLFW_PRESS || field_1687 == null) return;
        if (key == GLFW.GLFW_KEY_ESCAPE) method_1507(new class_433(true));
    }

    /** A character was typed. */
    public void standinChar(int codePoint, int mods) {
        if (field_1755 != null && Character.isBmpCodePoint(codePoint)) field_1755.method_25400((char) codePoint, mods);
    }

    /** A mouse button went down or up. */
    public void standinMouseButton(int button, int action, int mods) {
        double x = field_1729.method_1603() / window.method_4495(), y = field_1729.method_1604() / window.method_4495();
        if (field_1755 != null) {
            class_11909 click = new class_11909(x, y, button);
            if (action == GLFW.GLFW_PRESS) {
                heldButton = button;
                // Double clicks are never reported here; the game's Mouse flags a second click
                // that comes within a short interval.
                field_1755.method_25402(click, false);
            } else {
                heldButton = -1;
                field_1755.method_25406(click);
            }
            return;
        }
        class_304.standinOnMouse(button, action == GLFW.GLFW_PRESS);
    }

    /** The cursor moved (window pixels); a held button drags. */
    public void standinCursor(double x, double y) {
        double dx = (x - field_1729.method_1603()) / window.method_4495();
        double dy = (y - field_1729.method_1604()) / window.method_4495();
        field_1729.method_1600(window.method_4490(), x, y);
        if (field_1755 != null && heldButton >= 0) {
            field_1755.method_25403(new class_11909(x / window.method_4495(), y / window.method_4495(), heldButton), dx, dy);
        }
    }

    /** The wheel turned: the mouse handler scrolls the open screen or picks the hotbar slot. */
    public void standinScroll(double horizontal, double vertical) {
        field_1729.method_1598(window.method_4490(), horizontal, vertical);
    }

    public void standinResize(int width, int height) {
        window.standinResize(width, height);
        if (field_1755 != null) field_1755.method_25423(this, window.method_4486(), window.method_4502());
    }

    public void standinFocus(boolean focused) {
        this.focused = focused;
    }
}
