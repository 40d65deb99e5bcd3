package de.soltazo.vexoclient.module;

import com.google.gson.JsonPrimitive;

import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.settings.Setting;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_11909;
import net.minecraft.class_303;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_338;
import net.minecraft.class_437;
import net.minecraft.class_5481;

import standin.host.Loader;

/**
 * Test fixture: the mod started through the loader stand-in in a temp game dir, and ways to see what it did
 * (toasts, chat lines, drawn text) and to click a screen's button.
 */
public final class Play {
    private Play() {}

    /**
     * Starts the mod with every module key unbound: modules ask GLFW directly whether a key is held, and without a
     * window no key can be held (nor, with LWJGL's checks on, even asked for). Tests call the code a key runs.
     */
    public static class_310 start(Path game) {
        System.setProperty("standin.gameDir", game.toString());
        class_310 mc = Loader.start();
        for (Module m : ModuleManager.MODULES) {
            for (Setting<?> s : m.settings()) if (s instanceof Setting.Key) s.fromJson(new JsonPrimitive(-1));
        }
        return mc;
    }

    /** Started and in the flat single-player world. */
    public static class_310 world(Path game) {
        class_310 mc = start(game);
        mc.standinJoinWorld(null);
        return mc;
    }

    public static <T extends Module> T module(Class<T> type) {
        for (Module m : ModuleManager.MODULES) if (type.isInstance(m)) return type.cast(m);
        throw new AssertionError("no module " + type.getSimpleName());
    }

    public static void set(Module m, String setting, Number value) {
        m.setting(setting).fromJson(new JsonPrimitive(value));
    }

    public static void set(Module m, String setting, boolean value) {
        m.setting(setting).fromJson(new JsonPrimitive(value));
    }

    public static void ticks(class_310 mc, int n) {
        for (int i = 0; i < n; i++) mc.standinTick();
    }

    /** The toasts on screen, as "title: text". */
    public static List<String> toasts() {
        List<String> out = new ArrayList<>();
        try {
            Field f = VexoToasts.class.getDeclaredField("TOASTS");
            f.setAccessible(true);
            for (Object t : new ArrayList<>((List<?>) f.get(null))) {
                Method title = t.getClass().getDeclaredMethod("title"), text = t.getClass().getDeclaredMethod("text");
                title.setAccessible(true);
                text.setAccessible(true);
                out.add(title.invoke(t) + ": " + text.invoke(t));
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return out;
    }

    /** The chat's messages, newest first (read as the mod's chat mixin shadows them). */
    public static List<String> chat(class_310 mc) {
        try {
            Field f = class_338.class.getDeclaredField("field_2061");
            f.setAccessible(true);
            List<String> out = new ArrayList<>();
            for (Object line : (List<?>) f.get(mc.field_1705.method_1743())) out.add(((class_303) line).comp_893().getString());
            return out;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen's shown button whose label starts with the text. */
    public static class_339 button(class_437 screen, String label) {
        return button(screen, label, 0);
    }

    /** The n-th (from 0) such button. */
    public static class_339 button(class_437 screen, String label, int n) {
        for (class_339 w : Screens.getButtons(screen)) {
            if (w.field_22764 && w.method_25369().getString().startsWith(label) && n-- == 0) return w;
        }
        throw new AssertionError("no button " + label + " on " + screen);
    }

    public static void click(class_437 screen, String label) {
        click(screen, label, 0);
    }

    /** A left click on the middle of the n-th such button, as the mouse gives it to the screen. */
    public static void click(class_437 screen, String label, int n) {
        class_339 b = button(screen, label, n);
        class_11909 at = new class_11909(b.method_46426() + b.method_25368() / 2.0, b.method_46427() + b.method_25364() / 2.0, 0);
        screen.method_25402(at, false);
        screen.method_25406(at);
    }

    /** One frame of the world and the HUD, as the host draws it; returns the HUD's texts. */
    public static List<String> hud(class_310 mc) {
        Drawn d = new Drawn(mc);
        mc.field_1773.standinRenderWorld(1f);
        HudElementRegistry.render(d, mc.method_61966());
        return d.texts;
    }

    /** The open screen drawn as a frame does it (with the mods' before- and after-render hooks); returns its texts. */
    public static List<String> frame(class_310 mc) {
        Drawn d = new Drawn(mc);
        class_437 s = mc.field_1755;
        ScreenEvents.beforeRender(s).invoker().beforeRender(s, d, -1, -1, 0f);
        s.method_25394(d, -1, -1, 0f);
        ScreenEvents.afterRender(s).invoker().afterRender(s, d, -1, -1, 0f);
        return d.texts;
    }

    /** The screen drawn once; returns its texts. */
    public static List<String> drawn(class_310 mc, class_437 screen) {
        Drawn d = new Drawn(mc);
        screen.method_25394(d, -1, -1, 0f);
        return d.texts;
    }

    /** A draw context that notes every text drawn. */
    public static final class Drawn extends class_332 {
        public final List<String> texts = new ArrayList<>();

        public Drawn(class_310 mc) {
            super(new BufferedImage(mc.method_22683().method_4489(), mc.method_22683().method_4506(), BufferedImage.TYPE_INT_ARGB),
                    mc.method_22683().method_4495());
        }

        @Override
        public void method_51430(class_327 font, class_5481 text, int x, int y, int color, boolean shadow) {
            StringBuilder b = new StringBuilder();
            text.accept((i, style, cp) -> {
                b.appendCodePoint(cp);
                return true;
            });
            texts.add(b.toString());
            super.method_51430(font, text, x, y, color, shadow);
        }
    }
}
