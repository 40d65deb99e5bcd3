/*
 * Drives the mod for integration tests. start sets the game-dir system property, boots through
 * Loader.start and records every module's enabled flag. set notes each setting it changes, so that
 * reset can switch modules back, reset those settings and rejoin a fresh world. Input reaches the
 * client through its standin key, mouse, cursor and char calls or through direct
 * interaction-manager calls. What the player sees is read back from VexoToasts' private TOASTS
 * list, from the chat field by reflection and from the recording Drawn context. Calls go start or
 * join, then actions, reset between tests and stop at the end; DEFAULTS and CHANGED are static and
 * shared by every caller.
 */
package de.soltazo.vexoclient;

import com.google.gson.Gson;

import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.module.Module;
import de.soltazo.vexoclient.module.ModuleManager;
import de.soltazo.vexoclient.settings.Setting;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_11909;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_303;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3965;
import net.minecraft.class_437;
import net.minecraft.class_5481;

import standin.host.Loader;

import org.joml.Vector2f;
import org.lwjgl.glfw.GLFW;

/**
 * Test fixture: the mod started through the loader stand-in in a temp game dir, input as the window gives it, and
 * what the player is shown (toasts, chat lines, the texts a frame draws).
 */
public final class TestGame {
    /**
     * Each module's enabled flag just after start, keyed by the module object; reset switches
     * every module back to it, and stop does not clear the map.
     */
    private static final Map<Module, Boolean> DEFAULTS = new HashMap<>();
    /**
     * Settings changed through set, in call order; reset calls Setting.reset once per entry and
     * then empties the list.
     */
    private static final List<Setting<?>> CHANGED = new ArrayList<>();

    private TestGame() {}

    // ===== Start and stop =====

    /** Starts the client and the mod with the game dir there; the title screen is open. */
    public static class_310 start(Path game) {
        // Must be set before Loader.start, because this property is what points the started client
        // at the temp directory.
        System.setProperty("standin.gameDir", game.toString());
        class_310 mc = Loader.start();
        // Recorded after Loader.start, so the flags are the ones the mod's own start left, not the
        // class defaults.
        for (Module m : ModuleManager.MODULES) DEFAULTS.put(m, m.enabled);
        return mc;
    }

    /** Started and in the flat single-player world. */
    public static class_310 join(Path game) {
        class_310 mc = start(game);
        mc.standinJoinWorld(null);
        return mc;
    }

    /**
     * Started with every module key unbound, and in the flat world: modules ask GLFW directly whether a key is held,
     * and without a window no key can be held (nor, with LWJGL's checks on, even asked for). Tests call the code a
     * key runs.
     */
    public static class_310 joinWithoutKeys(Path game) {
        class_310 mc = start(game);
        for (Module m : ModuleManager.MODULES) {
            // The keys are unbound before the world is joined, and they are not noted in CHANGED,
            // so reset does not bind them again.
            for (Setting<?> s : m.settings()) if (s instanceof Setting.Key k) k.set(-1);
        }
        mc.standinJoinWorld(null);
        return mc;
    }

    /** Stops the client (it saves and waits for its background writes, so the temp dir can go). */
    public static void stop(class_310 mc) {
        // The null check lets an @AfterAll run even when start failed before mc was assigned; the
        // property is cleared in both cases.
        if (mc != null) mc.standinStop();
        System.clearProperty("standin.gameDir");
    }

    /** A fresh flat world, and every module back to its starting state and the options set here. */
    public static void reset(class_310 mc) {
        // Modules are switched back while the old world is still joined, so setEnabled runs with a
        // live world before the disconnect.
        DEFAULTS.forEach((m, on) -> m.setEnabled(mc, on));
        CHANGED.forEach(Setting::reset);
        CHANGED.clear();
        // Back on the title screen for a tick, as between two worlds in the game.
        mc.standinDisconnect();
        mc.standinTick();
        mc.standinJoinWorld(null);
    }

    // ===== Modules =====

    /** The registered module of that class. */
    public static <T extends Module> T module(Class<T> type) {
        // Returns the first match in registration order; an instance of a subclass also matches
        // its parent type.
        for (Module m : ModuleManager.MODULES) if (type.isInstance(m)) return type.cast(m);
        throw new AssertionError("no module " + type.getSimpleName());
    }

    /** The registered module with that id. */
    public static Module module(String id) {
        for (Module m : ModuleManager.MODULES) if (m.id.equals(id)) return m;
        throw new AssertionError("no module " + id);
    }

    /**
     * Returns the module so that the call can be chained, e.g. on(mc, module(SomeModule.class)).
     */
    public static <T extends Module> T on(class_310 mc, T m) {
        m.setEnabled(mc, true);
        return m;
    }

    /** Sets a module option as the settings menu and the saved config do; reset sets it back. */
    public static void set(Module m, String id, Object value) {
        // The value goes through a Gson tree into fromJson, the same path a loaded config takes,
        // so true becomes a JSON boolean and 5 a JSON number. The setting is noted before it is
        // set, so reset undoes it even if fromJson throws.
        Setting<?> s = m.setting(id);
        CHANGED.add(s);
        s.fromJson(new Gson().toJsonTree(value));
    }

    public static void ticks(class_310 mc, int n) {
        for (int i = 0; i < n; i++) mc.standinTick();
    }

    // ===== What the player does in the world =====

    /** A command typed in chat, which the server runs ("give @s chest"). */
    public static void command(class_310 mc, String command) {
        mc.method_1562().method_45730(command);
    }

    /** The first entity of that class in the world (the one a command summoned). */
    public static <T> T entity(class_310 mc, Class<T> type) {
        // Returns the first entity of that type in the order method_18112 yields them, and fails
        // with an AssertionError when none is found.
        for (class_1297 e : mc.field_1687.method_18112()) if (type.isInstance(e)) return type.cast(e);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The item (by id) put in the hand with /item replace, then placed at pos: a right click on the top of the block below. */
    public static void place(class_310 mc, String item, class_2338 pos) {
        command(mc, "item replace entity @s weapon.mainhand with " + item);
        useOn(mc, pos.method_10074());
    }

    /** A right click on the top face of the block at pos (with an empty hand it opens a container there). */
    public static void useOn(class_310 mc, class_2338 pos) {
        // The hit point is the middle of the top face: block (3, 64, -2) gives (3.5, 65, -1.5).
        class_243 top = new class_243(pos.method_10263() + 0.5, pos.method_10264() + 1, pos.method_10260() + 0.5);
        mc.field_1761.method_2896(mc.field_1724, class_1268.field_5808, new class_3965(top, class_2350.field_11036, pos, false));
    }

    /** A shift-click on the open screen's slot, as the interaction manager sends it. */
    public static void shiftClick(class_310 mc, int slot) {
        // Button 0 with class_1713.field_7794 is the click the comment above calls a shift-click,
        // addressed by slot number in the open screen.
        mc.field_1761.method_2906(mc.field_1724.field_7512.field_7763, slot, 0, class_1713.field_7794, mc.field_1724);
    }

    /** A shift-click on the first slot of the player's own inventory in the open screen that holds the item. */
    public static void shiftClick(class_310 mc, class_1792 item) {
        for (class_1735 slot : mc.field_1724.field_7512.field_7761) {
            // Only slots backed by the player's own inventory count, so a matching stack in the
            // opened container is skipped; the first match in slot order is clicked.
            if (slot.field_7871 == mc.field_1724.method_31548() && slot.method_7677().method_31574(item)) {
                shiftClick(mc, slot.field_7874);
                return;
            }
        }
        throw new AssertionError("no " + item + " in the inventory");
    }

    // ===== What the player is shown =====

    /** The toasts still shown, each as "title: text", oldest first. */
    public static List<String> toasts() {
        List<String> out = new ArrayList<>();
        // title and text are read by reflection through no-argument methods on each toast and
        // joined with ": ".
        for (Object t : shownToasts()) out.add(call(t, "title") + ": " + call(t, "text"));
        return out;
    }

    /** Titles of the toasts still shown, oldest first. */
    public static List<String> toastTitles() {
        List<String> out = new ArrayList<>();
        for (Object t : shownToasts()) out.add((String) call(t, "title"));
        return out;
    }

    /** Whether a toast whose "title: text" starts with this is shown. */
    public static boolean toast(String start) {
        // A prefix match, so a test can check only the start of a long toast text.
        return toasts().stream().anyMatch(t -> t.startsWith(start));
    }

    /** Forgets the toasts shown so far, as if they had run out. */
    public static void clearToasts() {
        List<?> all = (List<?>) get(null, VexoToasts.class, "TOASTS");
        // Locks the list object itself, the same lock shownToasts takes while it copies.
        synchronized (all) {
            all.clear();
        }
    }

    private static List<?> shownToasts() {
        List<?> all = (List<?>) get(null, VexoToasts.class, "TOASTS");
        synchronized (all) {
            // The copy is taken under the lock, so callers loop over a snapshot and not the live
            // list.
            return new ArrayList<>(all);
        }
    }

    /** The chat messages, oldest first (read as the mod's chat mixin shadows them). */
    public static List<String> chat(class_310 mc) {
        List<String> out = new ArrayList<>();
        for (Object line : (List<?>) get(mc.field_1705.method_1743(), "field_2061")) {
            // Each line is put at the front, which reverses the stored order into oldest first:
            // stored [c, b, a] gives [a, b, c].
            out.add(0, ((class_303) line).comp_893().getString());
        }
        return out;
    }

    /** The last chat message, or "" without one. */
    public static String lastChat(class_310 mc) {
        List<String> all = chat(mc);
        return all.isEmpty() ? "" : all.getLast();
    }

    /** One frame of the world and the HUD, as the host draws it. */
    public static Drawn hud(class_310 mc) {
        // The world is rendered first, at 0 as the frame's partial tick, and only then are the
        // registered HUD elements drawn into a fresh Drawn.
        mc.field_1773.standinRenderWorld(0f);
        Drawn d = new Drawn(mc);
        HudElementRegistry.render(d, mc.method_61966());
        return d;
    }

    /** What the module's own render draws this frame (the call the mod's HUD layer makes for it). */
    public static Drawn draw(class_310 mc, Module m) {
        Drawn d = new Drawn(mc);
        m.render(d, mc);
        return d;
    }

    /** The open screen drawn as a frame does it, with the mods' before- and after-render hooks. */
    public static Drawn frame(class_310 mc) {
        Drawn d = new Drawn(mc);
        class_437 s = mc.field_1755;
        // The mouse is passed as -1, -1, a point outside the window, and the before-hooks run
        // first, then the screen, then the after-hooks, as in a frame.
        ScreenEvents.beforeRender(s).invoker().beforeRender(s, d, -1, -1, 0f);
        s.method_25394(d, -1, -1, 0f);
        ScreenEvents.afterRender(s).invoker().afterRender(s, d, -1, -1, 0f);
        return d;
    }

    /** The screen drawn once. */
    public static Drawn drawn(class_310 mc, class_437 screen) {
        Drawn d = new Drawn(mc);
        screen.method_25394(d, -1, -1, 0f);
        return d;
    }

    /** A draw context the size of the window that notes every text (with where it starts) and item drawn. */
    public static final class Drawn extends class_332 {
        public record Text(String text, int x, int y) {}

        public final List<String> texts = new ArrayList<>();
        public final List<class_1799> items = new ArrayList<>();
        private final List<Text> placed = new ArrayList<>();
        private final int scale;

        public Drawn(class_310 mc) {
            // The image has the window's method_4489 by method_4506 size, and the scale from
            // method_4495 is kept as well so that pixel can map GUI points into it.
            super(new BufferedImage(mc.method_22683().method_4489(), mc.method_22683().method_4506(),
                    BufferedImage.TYPE_INT_ARGB), mc.method_22683().method_4495());
            scale = mc.method_22683().method_4495();
        }

        @Override
        public void method_51430(class_327 font, class_5481 text, int x, int y, int color, boolean shadow) {
            StringBuilder b = new StringBuilder();
            // Flattens the text code point by code point into a plain string and drops its styles,
            // so tests compare wording only.
            text.accept((i, style, cp) -> {
                b.appendCodePoint(cp);
                return true;
            });
            // The start point goes through the current matrix, so a text drawn inside a translated
            // section is recorded where it lands in the window; it is rounded to whole units.
            Vector2f p = method_51448().transformPosition(x, y, new Vector2f());
            texts.add(b.toString());
            placed.add(new Text(b.toString(), Math.round(p.x), Math.round(p.y)));
            // Still drawn by the parent, so that pixel can see the text's colour in the image.
            super.method_51430(font, text, x, y, color, shadow);
        }

        @Override
        public void method_51427(class_1799 stack, int x, int y) {
            // Null and empty stacks are not recorded but are still passed on to the parent.
            if (stack != null && !stack.method_7960()) items.add(stack);
            super.method_51427(stack, x, y);
        }

        /** Whether a text of exactly this wording was drawn. */
        public boolean has(String text) {
            return texts.contains(text);
        }

        /** Whether a text containing this was drawn. */
        public boolean shows(String part) {
            return texts.stream().anyMatch(t -> t.contains(part));
        }

        public long count(String part) {
            // Counts the drawn texts that contain part, each text once however often part appears
            // in it.
            return texts.stream().filter(t -> t.contains(part)).count();
        }

        /** The first text of exactly this wording; fails when there is none. */
        public Text find(String text) {
            // The failure message lists every text drawn, so a failing test shows what was on
            // screen instead.
            return placed.stream().filter(t -> t.text().equals(text)).findFirst()
                    .orElseThrow(() -> new AssertionError("\"" + text + "\" not drawn, only " + texts));
        }

        /** The colour painted at a GUI point. */
        public int pixel(int x, int y) {
            // A GUI point is scaled into image pixels: at scale 2, GUI (10, 5) reads the image at
            // (20, 10), as an ARGB int.
            return standinImage().getRGB(x * scale, y * scale);
        }
    }

    // ===== Screens and input =====

    /** The screen's n-th (from 0) shown button whose label starts with the text. */
    public static class_339 button(class_437 screen, String label, int n) {
        for (class_339 w : Screens.getButtons(screen)) {
            // Only shown buttons (field_22764) count, and n is decremented only on a match, so n =
            // 1 returns the second shown match in Screens.getButtons order.
            if (w.field_22764 && w.method_25369().getString().startsWith(label) && n-- == 0) return w;
        }
        throw new AssertionError("no button " + label + " on " + screen);
    }

    public static class_339 button(class_437 screen, String label) {
        return button(screen, label, 0);
    }

    /** A left click on the middle of the n-th such button, as the mouse gives it to the screen. */
    public static void click(class_437 screen, String label, int n) {
        class_339 b = button(screen, label, n);
        // The middle is x + width / 2.0 and y + height / 2.0: a 200 by 20 button at (100, 40) is
        // pressed at (200, 50).
        press(screen, b.method_46426() + b.method_25368() / 2.0, b.method_46427() + b.method_25364() / 2.0);
    }

    public static void click(class_437 screen, String label) {
        click(screen, label, 0);
    }

    /** Draws the open screen and clicks on the text of that wording. */
    public static void clickText(class_310 mc, String text) {
        Drawn.Text t = drawn(mc, mc.field_1755).find(text);
        // find gives where the text starts, so the press lands 2 units right and 3 down from it,
        // on the text rather than at its edge.
        press(mc.field_1755, t.x() + 2, t.y() + 3);
    }

    private static void press(class_437 screen, double x, double y) {
        class_11909 at = new class_11909(x, y, 0);
        // Press and release go to the same point in turn, so the screen sees a full click without
        // any move in between.
        screen.method_25402(at, false);
        screen.method_25406(at);
    }

    /** The mouse moved to a GUI point, as the window reports it (in pixels, times the GUI scale). */
    public static void move(class_310 mc, double x, double y) {
        // The window reports the cursor in pixels, so GUI coordinates are multiplied by the scale:
        // GUI (50, 20) at scale 3 becomes (150, 60).
        int s = mc.method_22683().method_4495();
        mc.standinCursor(x * s, y * s);
    }

    public static void click(class_310 mc, double x, double y, int button) {
        move(mc, x, y);
        mc.standinMouseButton(button, GLFW.GLFW_PRESS, 0);
        mc.standinMouseButton(button, GLFW.GLFW_RELEASE, 0);
    }

    public static void click(class_310 mc, double x, double y) {
        click(mc, x, y, 0);
    }

    public static void drag(class_310 mc, double x0, double y0, double x1, double y1) {
        move(mc, x0, y0);
        mc.standinMouseButton(0, GLFW.GLFW_PRESS, 0);
        // A move to the midpoint between press and release gives the screen a drag motion instead
        // of one jump: (0, 0) to (10, 20) passes (5, 10).
        move(mc, (x0 + x1) / 2, (y0 + y1) / 2);
        move(mc, x1, y1);
        mc.standinMouseButton(0, GLFW.GLFW_RELEASE, 0);
    }

    public static void key(class_310 mc, int key) {
        mc.standinKey(key, 0, GLFW.GLFW_PRESS, 0);
        mc.standinKey(key, 0, GLFW.GLFW_RELEASE, 0);
    }

    /** The key pressed while the modifier key is held (the window reports its modifier bit with the key). */
    public static void chord(class_310 mc, int modifier, int key) {
        // Maps the modifier key to the GLFW bit the window sends with the key; any other key gives
        // 0, so it is pressed without a modifier bit.
        int mods = switch (modifier) {
            case GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_RIGHT_CONTROL -> GLFW.GLFW_MOD_CONTROL;
            case GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_RIGHT_SHIFT -> GLFW.GLFW_MOD_SHIFT;
            default -> 0;
        };
        // The modifier's own press and release carry no bits; only the key's press and release
        // carry them, in the order down, key down, key up, up.
        mc.standinKey(modifier, 0, GLFW.GLFW_PRESS, 0);
        mc.standinKey(key, 0, GLFW.GLFW_PRESS, mods);
        mc.standinKey(key, 0, GLFW.GLFW_RELEASE, mods);
        mc.standinKey(modifier, 0, GLFW.GLFW_RELEASE, 0);
    }

    public static void type(class_310 mc, String text) {
        // Sends whole code points, so a character outside the Basic Multilingual Plane arrives as
        // one char event rather than two surrogates.
        text.codePoints().forEach(c -> mc.standinChar(c, 0));
    }

    // ===== What a class keeps to itself =====

    public static Object get(Object o, String field) {
        // Searches from o's runtime class; for a static field, call the three-argument form with
        // null and the declaring class.
        return get(o, o.getClass(), field);
    }

    /** The field of that name, declared in the class or one it extends. */
    public static Object get(Object o, Class<?> c, String field) {
        try {
            // Walks the class and its superclasses, so the most-derived declaration of the name
            // wins; interfaces are not searched. An unknown name ends as a NoSuchFieldException
            // wrapped in an AssertionError.
            for (Class<?> k = c; k != null; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if (f.getName().equals(field)) {
                        f.setAccessible(true);
                        return f.get(o);
                    }
                }
            }
            throw new NoSuchFieldException(field);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Object call(Object o, String method) {
        try {
            // getDeclaredMethod looks only at o's own class and only for a method without
            // parameters, so an inherited title or text would not be found.
            Method m = o.getClass().getDeclaredMethod(method);
            m.setAccessible(true);
            return m.invoke(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
